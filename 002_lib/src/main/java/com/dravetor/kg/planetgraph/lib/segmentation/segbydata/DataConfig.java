/*
 * Pairs a dictionary name with its match dictionary and its stage order. A null dictionary marks
 * rule edges, and order -1 exempts an edge from the stage check.
 */
package com.dravetor.kg.planetgraph.lib.segmentation.segbydata;

import com.dravetor.kg.planetgraph.base.entity.AddressSubEntity;

import java.util.List;
import java.util.TreeMap;

public class DataConfig {
    
    public String name;
    public TreeMap<String, List<AddressSubEntity>> dictionary;
    public int order;

    public DataConfig(String name, TreeMap<String, List<AddressSubEntity>> dictionary, int order) {
        this.name = name;
        this.dictionary = dictionary;
        this.order = order;
    }

}
