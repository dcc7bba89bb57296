/*
 * Groups a set of towns under one named address entity.
 */
package com.dravetor.kg.planetgraph.base.entity;

import java.util.Set;

/**TownGroup
 * 类街道
 *
 */
public class TownGroup extends AddressEntity {
    public Set<Town> towns;
}
