/*
 * Pairs an address sub-entity with a start and an end index.
 */
package com.dravetor.kg.planetgraph.lib;

import com.dravetor.kg.planetgraph.base.entity.AddressSubEntity;

public class AddressEntityWithIndex {
    public AddressSubEntity entity;
    public int startIndex;
    public int endIndex;

    public AddressEntityWithIndex(AddressSubEntity entity, int startIndex, int endIndex) {
        this.entity = entity;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }
}
