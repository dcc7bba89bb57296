/*
 * Checks the building-name comparison used in sub-entity matching, and that a known estate is not
 * attached when the text names a different district.
 */
package com.dravetor.kg.planetgraph.lib.segmentation;

import com.dravetor.kg.planetgraph.lib.AddressSegmentation;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class AddressSubEntityMatcherTest {
    @Test
    void longerNameWinsAndOtherRegionsAreSkipped() {
        // Whatever the argument order, the longer candidate wins: -1 selects the third argument, 1
        // the second.
        assertEquals(-1, AddressSubEntityMatcher.compareTwoBuildingStr("黄龙国际中心", "黄龙", "黄龙国际中心"));
        assertEquals(1, AddressSubEntityMatcher.compareTwoBuildingStr("黄龙国际中心", "黄龙国际中心", "黄龙"));
        // 嘉绿苑在杭州西湖区，不属于北京朝阳区
        assertNull(AddressSegmentation.getInstance().segment("北京朝阳区嘉绿苑3幢").getXiaoqu());
    }
}
