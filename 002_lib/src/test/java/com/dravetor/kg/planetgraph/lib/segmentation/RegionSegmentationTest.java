/*
 * Covers ambiguity in region matching, where a district or town name exists under more than one
 * parent, and the empty-input edge case. Without a province, the name is kept but no city is
 * chosen; with one, the parent is resolved. A province name followed directly by a keyword such as
 * 路 is not taken as a province.
 */
package com.dravetor.kg.planetgraph.lib.segmentation;

import com.dravetor.kg.planetgraph.lib.Address;
import com.dravetor.kg.planetgraph.lib.AddressSegmentation;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class RegionSegmentationTest {
    static final AddressSegmentation SEG = AddressSegmentation.getInstance();

    @Test
    void regionUnderTwoCitiesNeedsProvince() {
        // 无省级时只取名称
        for (String input : new String[]{"朝阳区", "朝阳望京街道"}) {
            Address address = SEG.segment(input);
            assertEquals("朝阳区", address.getRegion().name);
            assertNull(address.getRegion().city);
            assertNull(address.getCity());
        }
        // The province picks the one 朝阳区 in its territory, even with short names.
        assertEquals("长春市", SEG.segment("吉林省朝阳区").getCity().name);
        assertEquals("长春市", SEG.segment("吉林朝阳南湖街道").getCity().name);
    }

    @Test
    void townWithAmbiguousParentsIsRefused() {
        // An ambiguous town is not set at all, but it still survives as a plain segment.
        Address address = SEG.segment("南湖街道100号");
        assertNull(address.getTown());
        assertEquals(List.of("南湖街道", "100号"), address.getSeg());
        Address changchun = SEG.segment("吉林省朝阳区南湖街道");
        assertEquals("南湖街道", changchun.getTown().name);
        assertEquals("长春市", changchun.getTown().city.name);
    }

    @Test
    void provinceFollowedByKeywordIsRefused() {
        Address address = SEG.segment("浙江路10号");
        assertNull(address.getProvince());
        // The province-like prefix stays inside the road name, and no level is filled.
        assertEquals(List.of("浙江路", "10号"), address.getFullSeg());
    }

    @Test
    void emptyInput() {
        // Input made only of spaces and commas cleans to an empty string and yields no levels and
        // an empty segment list, for segmentRegion as well.
        Address address = SEG.segment(" ,, ");
        assertEquals("", address.getOriginText());
        assertNull(address.getProvince());
        assertEquals(List.of(), address.getFullSeg());
        assertEquals(List.of(), SEG.segmentRegion("").getFullSeg());
    }
}
