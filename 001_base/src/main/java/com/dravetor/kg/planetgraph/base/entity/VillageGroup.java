/*
 * Groups a set of villages under one named address entity.
 */
package com.dravetor.kg.planetgraph.base.entity;

import java.util.Set;

/**VillageGroup
 * 类村级
 *
 */
public class VillageGroup extends AddressEntity {
    public Set<Village> villages;
}
