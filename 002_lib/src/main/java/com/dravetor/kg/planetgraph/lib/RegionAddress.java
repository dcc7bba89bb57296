/*
 * Holds one address split into administrative levels, plus leftover text and coordinates, with
 * Lombok generating the accessors; the two list methods join whichever levels are set, the second
 * building on the first.
 */
package com.dravetor.kg.planetgraph.lib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.Data;

/**
 * 切分出的行政区
 */
@Data
public class RegionAddress {
    /** 省，"省" or "市" or "区" */
    private String province;
    /** 地级市，"市" or "自治州" */
    private String city;
    /** 县级 */
    private String region;
    /** 乡级 */
    private String town;

    /** 剩余文字 */
    private String nonRegionText;
    /** 经纬度 */
    private double[] latlng;

    /**
     * 联合名称，仅行政区部分
     */
    public List<String> getRegionSeg() {
        // Each call builds a new list, so getFullSeg can append to it without changing this
        // object; null levels are skipped and province-to-town order is kept.
        List<String> seg = new ArrayList<>();
        if (province != null) {
            seg.add(province);
        }
        if (city != null) {
            seg.add(city);
        }
        if (region != null) {
            seg.add(region);
        }
        if (town != null) {
            seg.add(town);
        }
        return seg;
    }

    /**
     * 联合名称，行政区加非空的剩余文字
     */
    public List<String> getFullSeg() {
        List<String> seg = getRegionSeg();
        // Empty leftover text is left out as well as null.
        if (nonRegionText != null && !nonRegionText.isEmpty()) {
            seg.add(nonRegionText);
        }
        return seg;
    }

}
