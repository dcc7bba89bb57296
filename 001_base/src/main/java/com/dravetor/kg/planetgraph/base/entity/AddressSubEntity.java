/*
 * Extends the base entity with province, city and region links and a property map.
 */
package com.dravetor.kg.planetgraph.base.entity;

import java.util.Map;

/**
 * 楼宇、商城、商圈
 *
 */
public class AddressSubEntity extends AddressEntity {
   public Province province;
   public City city;
   public Region region;
   public Map<String, Object> property;
}
