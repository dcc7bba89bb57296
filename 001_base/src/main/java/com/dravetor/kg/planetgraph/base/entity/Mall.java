package com.dravetor.kg.planetgraph.base.entity;

/**Mall
 * 商城
 *
 */
public class Mall extends AddressSubEntity {

}
