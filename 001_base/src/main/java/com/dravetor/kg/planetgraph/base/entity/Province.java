/*
 * Province node that holds a short name and its set of cities.
 */
package com.dravetor.kg.planetgraph.base.entity;

import java.util.Set;

/**Province
 * 省级行政区
 *
 */
public class Province extends AddressEntity {
    public String shortName;
    public Set<City> cities;
}
