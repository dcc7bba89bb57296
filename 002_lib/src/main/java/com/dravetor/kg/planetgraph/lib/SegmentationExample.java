/*
 * Command-line demo that segments each argument as an address and prints the matched levels,
 * segment fields and points of interest, then runs region-only segmentation on the same input and
 * prints its segments and coordinates.
 */
package com.dravetor.kg.planetgraph.lib;

import com.dravetor.kg.planetgraph.base.entity.AddressEntity;

import java.util.Arrays;

/**
 * 示例：切分参数中的每个地址并打印结果
 */
public class SegmentationExample {
    public static void main(String[] args) {
        AddressSegmentation segmentation = AddressSegmentation.getInstance();
        for (String input : args) {
            Address address = segmentation.segment(input);
            System.out.println(input);
            System.out.println("  province: " + name(address.getProvince()) + ", city: " + name(address.getCity())
                    + ", region: " + name(address.getRegion()) + ", town: " + name(address.getTown())
                    + ", village: " + name(address.getVillage()));
            System.out.println("  seg: " + address.getSeg() + ", fullSeg: " + address.getFullSeg()
                    + ", description: " + address.isDescription());
            System.out.println("  xiaoqu: " + name(address.getXiaoqu()) + ", office: " + name(address.getOffice())
                    + ", mall: " + name(address.getMall()) + ", businessCircle: " + name(address.getBusinessCircle()));

            // The region-only pass runs on the raw input again, not on the first result.
            RegionAddress regionAddress = segmentation.segmentRegion(input);
            // Arrays.toString prints the coordinate pair, or "null" when there is none.
            System.out.println("  regionSeg: " + regionAddress.getRegionSeg() + ", fullSeg: " + regionAddress.getFullSeg()
                    + ", latlng: " + Arrays.toString(regionAddress.getLatlng()));
        }
    }

    /**
     * Guards against null, since any level may be unmatched and then prints as null.
     */
    private static String name(AddressEntity entity) {
        return entity == null ? null : entity.name;
    }
}
