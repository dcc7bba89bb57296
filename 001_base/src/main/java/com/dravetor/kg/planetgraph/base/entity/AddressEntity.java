/*
 * Base node of the address hierarchy: a name, aliases and coordinates.
 */
package com.dravetor.kg.planetgraph.base.entity;

/**
 * 行政区划、商圈
 *
 */
public class AddressEntity {
   public String name;
   public String[] alias;
   public double[] latlng;
}
