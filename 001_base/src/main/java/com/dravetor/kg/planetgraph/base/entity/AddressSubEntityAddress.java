/*
 * Street-level address record; Lombok's @Data generates its accessors, equals and hashCode.
 */
package com.dravetor.kg.planetgraph.base.entity;

import lombok.Data;

@Data
public class AddressSubEntityAddress {
    private Integer house_number;
    private String street;
    private String full_address;
}
