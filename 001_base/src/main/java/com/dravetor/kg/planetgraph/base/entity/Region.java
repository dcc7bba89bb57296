/*
 * Region node that links to its province and city and holds its towns in a string-keyed map.
 */
package com.dravetor.kg.planetgraph.base.entity;

import java.util.Map;

/**Region
 * 区级行政区
 *
 */
public class Region extends AddressEntity {
   public Province province;
   public City city;
   public Map<String, Town> towns;

   public Region() {}

   /**
    * Sets only the name, so the links and the towns map stay null.
    */
   public Region(String name) {
       this.name = name;
   }
}
