/*
 * Town node; the name constructor leaves every inherited parent link null.
 */
package com.dravetor.kg.planetgraph.base.entity;

/**Town
 * 镇级行政区
 *
 */
public class Town extends AddressSubEntity {
    public Town() {}

    public Town(String name) {
        this.name = name;
    }
}
