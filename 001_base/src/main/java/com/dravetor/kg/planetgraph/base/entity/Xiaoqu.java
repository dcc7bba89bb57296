package com.dravetor.kg.planetgraph.base.entity;

/**Xiaoqu
 * 小区
 *
 */
public class Xiaoqu extends AddressSubEntity {
}
