/*
 * Village node with a back link to its town; the name constructor sets only the name.
 */
package com.dravetor.kg.planetgraph.base.entity;

/**Village
 * 村级行政区
 *
 */
public class Village extends AddressSubEntity {
    public Town town;

    public Village() {}

    public Village(String name) {
        this.name = name;
    }
}
