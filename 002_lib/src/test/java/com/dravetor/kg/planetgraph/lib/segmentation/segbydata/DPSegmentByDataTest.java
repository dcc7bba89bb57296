/*
 * Tests the dynamic-programming segmenter directly against the data file, without the
 * AddressSegmentation singleton. segment returns an Object array whose first element is the merged
 * segments and whose second is one SegmentDescription per segment, telling whether data or a rule
 * produced it.
 */
package com.dravetor.kg.planetgraph.lib.segmentation.segbydata;

import com.dravetor.kg.planetgraph.base.DataManager;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DPSegmentByDataTest {
    /**
     * Deserialised with a fresh Kryo from the classpath resource data.bin, the same data the
     * segmenter receives as its last argument.
     */
    static final DataManager DATA = new Kryo().readObject(
            new Input(DPSegmentByDataTest.class.getResourceAsStream("/data.bin")), DataManager.class);

    @Test
    void prefersDictionaryOverRuleSplit() {
        // Adjacent pieces found together in the data are merged and tagged as data; the floor
        // piece is tagged as a rule.
        Object[] result = new DPSegmentByData().segment(List.of("湖滨银泰", "in77", "3楼"), null, null, null, DATA);
        assertEquals(List.of("湖滨银泰in77", "3楼"), result[0]);
        List<SegmentDescription> desc = (List<SegmentDescription>) result[1];
        assertEquals(DPSegmentByData.DESC_TYPE_DATA, desc.get(0).descType);
        assertEquals(DPSegmentByData.DESC_TYPE_RULE, desc.get(1).descType);

        result = new DPSegmentByData().segment(List.of("中河", "大院"), null, null, null, DATA);
        // These adjacent pieces are not merged, so merging depends on the data rather than on
        // adjacency alone.
        assertEquals(List.of("中河", "大院"), result[0]);
    }
}
