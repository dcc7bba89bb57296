package com.dravetor.kg.planetgraph.base.entity;

/**Road
 * 道路
 *
 */
public class Road extends AddressSubEntity {

}
