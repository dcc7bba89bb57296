/*
 * City node that links up to its province and down to regions and independent towns held in
 * string-keyed maps.
 */
package com.dravetor.kg.planetgraph.base.entity;

import java.util.Map;

/**City
 * 市级行政区
 *
 */
public class City extends AddressEntity {
    public Province province;
    public Map<String, Region> regions;
    public Map<String, Town> independentTowns;
}
