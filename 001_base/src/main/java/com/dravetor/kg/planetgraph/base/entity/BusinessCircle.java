package com.dravetor.kg.planetgraph.base.entity;

/**BusinessCircle
 * 商圈
 *
 */
public class BusinessCircle extends AddressSubEntity {
}
