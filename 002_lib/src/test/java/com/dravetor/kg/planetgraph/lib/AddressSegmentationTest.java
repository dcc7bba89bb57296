/*
 * Exercises the shared AddressSegmentation instance end to end: each test passes raw address text
 * to segment or segmentRegion and checks the resulting province-to-village levels, the leftover
 * segments, named places and flags. The expected values depend on the data bundled with
 * getInstance, so they pin down the data as well as the algorithm. The helpers name and levels
 * turn results into plain name lists so that a whole hierarchy can be compared in one assertion.
 * Later tests check that a SegmentationConfig switches individual steps on or off.
 */
package com.dravetor.kg.planetgraph.lib;

import com.dravetor.kg.planetgraph.base.entity.AddressEntity;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AddressSegmentationTest {
    /**
     * Shared by every test, so data is loaded once for the class; loadsOnceInFullMode checks that
     * getInstance hands back this same object.
     */
    static final AddressSegmentation SEG = AddressSegmentation.getInstance();

    static String name(AddressEntity entity) {
        // Unrecognised levels come back null, so null maps to null instead of throwing.
        return entity == null ? null : entity.name;
    }

    /** 省、市、区、镇、村的名称 */
    static List<String> levels(Address address) {
        // Arrays.asList is used because unresolved levels are null and List.of rejects nulls; for
        // the same reason the tests compare only a leading subList where later levels may be
        // missing.
        return java.util.Arrays.asList(name(address.getProvince()), name(address.getCity()), name(address.getRegion()),
                name(address.getTown()), name(address.getVillage()));
    }

    @Test
    void loadsOnceInFullMode() {
        assertSame(SEG, AddressSegmentation.getInstance());
        // 村级只在完整数据下识别
        assertEquals("彭公村", name(SEG.segment("余杭区瓶窑镇彭公村5组").getVillage()));
    }

    @Test
    void segmentsFullAddressAfterCleaning() {
        // The input checks cleaning: leading commas dropped, the doubled comma collapsed to one,
        // full-width digits made ASCII, the look-alike character before 余杭区 replaced by 市, and
        // trailing punctuation removed.
        Address address = SEG.segment("，，浙江省杭州巿余杭区瓶窑镇彭公村,,文一西路９０号3幢!");
        assertEquals("浙江省杭州市余杭区瓶窑镇彭公村,文一西路90号3幢", address.getOriginText());
        assertEquals(List.of("浙江省", "杭州市", "余杭区", "瓶窑镇", "彭公村"), levels(address));
        // getSeg holds only what follows the region levels, while getFullSeg is the five level
        // names followed by those same segments.
        assertEquals(List.of("文一西路", "90号", "3幢"), address.getSeg());
        assertEquals(List.of("浙江省", "杭州市", "余杭区", "瓶窑镇", "彭公村", "文一西路", "90号", "3幢"), address.getFullSeg());
        // Cleaning can also complete a truncated organisation suffix, as the expected originText
        // shows.
        assertEquals("杭州西湖华星科技有限公司", SEG.segment("杭州西湖华星科技有限").getOriginText());
    }

    @Test
    void fillsMissingLevels() {
        // Short city and district names alone are enough to resolve all three levels, with the
        // province inferred.
        assertEquals(List.of("浙江省", "杭州市", "西湖区"), levels(SEG.segment("杭州西湖文三路90号")).subList(0, 3));
        // 直辖市未写市名
        assertEquals(List.of("北京市", "北京市", "朝阳区", "望京街道"), levels(SEG.segment("北京朝阳区望京街道")).subList(0, 4));
        // The city is the municipality, so its name repeats at province and city level, and the
        // road named after it stays a segment.
        Address road = SEG.segment("北京市北京路10号");
        assertEquals(List.of("北京市", "北京市"), levels(road).subList(0, 2));
        assertEquals(List.of("北京路", "10号"), road.getSeg());
        // 自治州以简称加“自治州”写出
        Address enshi = SEG.segment("湖北恩施自治州巴东县信陵镇");
        assertEquals(List.of("湖北省", "恩施土家族苗族自治州", "巴东县", "信陵镇"), levels(enshi).subList(0, 4));
        // Empty non-region text means the region levels consumed the whole input.
        assertEquals("", enshi.getNonRegionText());
        // 市名写在后面
        Address later = SEG.segment("西溪街道文三路90号杭州市");
        assertEquals(List.of("浙江省", "杭州市", "西湖区", "西溪街道"), levels(later).subList(0, 4));
        assertEquals(List.of("文三路", "90号"), later.getSeg());
        // 省名写在后面，定下两地同名的街道
        assertEquals(List.of("吉林省", "长春市", "朝阳区", "南湖街道"), levels(SEG.segment("南湖街道100号吉林省")).subList(0, 4));
        // 仅一个城市有的道路补全省市，两个城市都有的不补
        assertEquals(List.of("浙江省", "杭州市"), levels(SEG.segment("文三路90号")).subList(0, 2));
        assertNull(SEG.segment("解放路10号").getCity());
        // Naming the province narrows the two-city road to the one city inside it.
        assertEquals("武汉市", name(SEG.segment("湖北省解放路").getCity()));
        // 道路名止于分词中间
        assertEquals(List.of("浙江省", "杭州市"), levels(SEG.segment("文三路巷10号")).subList(0, 2));
    }

    @Test
    void findsNamedPlaces() {
        assertEquals("华星时代广场", name(SEG.segment("杭州西湖文三路478号华星时代广场").getOffice()));
        // A residential estate alone implies its province, city and district.
        Address xiaoqu = SEG.segment("嘉绿苑3幢");
        assertEquals("嘉绿苑", name(xiaoqu.getXiaoqu()));
        assertEquals(List.of("浙江省", "杭州市", "西湖区"), levels(xiaoqu).subList(0, 3));
        Address wuhan = SEG.segment("武汉光谷商圈群光广场");
        // Both the mall and the business circle are found, and together they fix the district as
        // 洪山区.
        assertEquals("群光广场", name(wuhan.getMall()));
        assertEquals("光谷商圈", name(wuhan.getBusinessCircle()));
        assertEquals("洪山区", name(wuhan.getRegion()));
        // 小区与楼宇所属区县冲突时取后出现的
        Address conflict = SEG.segment("嘉绿苑望京SOHO");
        // The earlier estate is dropped outright rather than kept alongside the later building.
        assertNull(conflict.getXiaoqu());
        assertEquals("望京SOHO", name(conflict.getOffice()));
        assertEquals(List.of("北京市", "北京市", "朝阳区"), levels(conflict).subList(0, 3));
    }

    @Test
    void marksDescription() {
        // A direction word, a position word before a floor, or a distance after the road each mark
        // the text as a description; a bare house number does not.
        assertTrue(SEG.segment("杭州市西湖区文三路90号东侧").isDescription());
        assertTrue(SEG.segment("杭州市西湖区文三路90号对面3楼").isDescription());
        assertTrue(SEG.segment("杭州市西湖区文三路100米").isDescription());
        assertFalse(SEG.segment("杭州市西湖区文三路90号").isDescription());
    }

    @Test
    void segmentsRegionOnly() {
        RegionAddress full = SEG.segmentRegion("余杭区瓶窑镇彭公村5组");
        // getRegionSeg stops at town level, and the village and group stay together as one tail
        // segment of getFullSeg.
        assertEquals(List.of("浙江省", "杭州市", "余杭区", "瓶窑镇"), full.getRegionSeg());
        assertEquals(List.of("浙江省", "杭州市", "余杭区", "瓶窑镇", "彭公村5组"), full.getFullSeg());
        // Coordinates are latitude then longitude; a bare road or a bare province still resolves
        // to a point.
        assertArrayEquals(new double[]{30.42, 120.30}, full.getLatlng());
        assertArrayEquals(new double[]{30.27, 120.16}, SEG.segmentRegion("文三路90号").getLatlng());
        assertArrayEquals(new double[]{30.55, 114.34}, SEG.segmentRegion("湖北省").getLatlng());
        // 调用方的配置不被改为仅省市县
        SegmentationConfig config = new SegmentationConfig();
        // The result is discarded; only what the call does to config matters here.
        SEG.segmentRegion("余杭区瓶窑镇彭公村5组", config);
        assertEquals("彭公村", name(SEG.segment("余杭区瓶窑镇彭公村5组", config).getVillage()));
    }

    @Test
    void followsConfig() {
        String office = "杭州西湖文三路478号华星时代广场";
        SegmentationConfig config = new SegmentationConfig();
        config.setNo_xiaoqu_or_office(true);
        assertNull(SEG.segment(office, config).getOffice());
        // A null config falls back to defaults, under which the office is found.
        assertEquals("华星时代广场", name(SEG.segment(office, null).getOffice()));

        // By default the unclosed bracket and the text after it are dropped.
        assertEquals(List.of("文三路", "90号"), SEG.segment("西湖区文三路90号(华星").getSeg());
        config = new SegmentationConfig();
        config.setClean_bracket(false);
        assertEquals("文三路90号(华星", SEG.segment("西湖区文三路90号(华星", config).getNonRegionText());

        config = new SegmentationConfig();
        config.setNeedProvinceSegmentation(false);
        Address noRegion = SEG.segment("浙江省杭州市西湖区文三路", config);
        assertNull(noRegion.getRegion());
        // With region segmentation off, nothing is recognised and the whole input stays as
        // non-region text.
        assertEquals("浙江省杭州市西湖区文三路", noRegion.getNonRegionText());

        String twoCities = "浙江省杭州市西湖区宁波市海曙解放路";
        // By default a second province or city later in the text replaces the first, so 宁波市 and
        // 海曙区 win.
        assertEquals(List.of("浙江省", "宁波市", "海曙区"), levels(SEG.segment(twoCities)).subList(0, 3));
        config = new SegmentationConfig();
        config.setSecondProvinceScan(false);
        Address firstOnly = SEG.segment(twoCities, config);
        assertEquals(List.of("浙江省", "杭州市", "西湖区"), levels(firstOnly).subList(0, 3));
        // With the second scan off, the first match stands and the later city name is left as
        // plain text.
        assertEquals("宁波市海曙解放路", firstOnly.getNonRegionText());

        config = new SegmentationConfig();
        config.setRegionOnly(true);
        // regionOnly stops before village level.
        assertNull(SEG.segment("余杭区瓶窑镇彭公村5组", config).getVillage());
    }
}
