/*
 * Holds the matching data for addresses: an Aho-Corasick double-array trie whose hits map to sets
 * of address entities, plus five string-keyed TreeMap dictionaries of sub-entity lists. Lombok's
 * @Data generates the accessors.
 */
package com.dravetor.kg.planetgraph.base;

import com.dravetor.kg.planetgraph.base.entity.AddressEntity;
import com.dravetor.kg.planetgraph.base.entity.AddressSubEntity;
import com.hankcs.algorithm.AhoCorasickDoubleArrayTrie;
import lombok.Data;

import java.util.List;
import java.util.Set;
import java.util.TreeMap;

@Data
public class DataManager {
    private boolean fullData;
    /**
     * One pass of Aho-Corasick matching over a text finds every stored keyword, and each hit
     * yields its entity set.
     */
    private AhoCorasickDoubleArrayTrie<Set<AddressEntity>> acAutomation;

    private TreeMap<String, List<AddressSubEntity>> officeDictionary;
    private TreeMap<String, List<AddressSubEntity>> xiaoquDictionary;
    private TreeMap<String, List<AddressSubEntity>> mallDictionary;
    private TreeMap<String, List<AddressSubEntity>> businessCircleDictionary;
    private TreeMap<String, List<AddressSubEntity>> roadDictionary;
}
