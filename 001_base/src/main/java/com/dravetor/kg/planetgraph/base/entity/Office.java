package com.dravetor.kg.planetgraph.base.entity;

/**Office
 * 楼宇
 *
 */
public class Office extends AddressSubEntity {
}
