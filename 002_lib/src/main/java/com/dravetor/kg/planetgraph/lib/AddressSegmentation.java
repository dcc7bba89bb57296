/*
 * Exposes address segmentation as a lazily created singleton that shares one DataManager,
 * deserialized with Kryo from the classpath resource /data.bin. The segment methods forward to
 * Segmentation.segment with that data. The region variants force region-only mode and convert the
 * result to a RegionAddress.
 */
package com.dravetor.kg.planetgraph.lib;

import com.dravetor.kg.planetgraph.base.DataManager;
import com.dravetor.kg.planetgraph.lib.segmentation.Segmentation;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;

public class AddressSegmentation {
    private static AddressSegmentation instance;
    private static DataManager dataManager;
    private SegmentationConfig defaultConfig;
    private SegmentationConfig regionOnlyConfig;

    private AddressSegmentation() {
    }

    /**
     * Reads the DataManager from /data.bin in one readObject call, then closes the input.
     */
    private static void loadData() {
        Kryo kryo = new Kryo();
        Input input = new Input(AddressSegmentation.class.getResourceAsStream("/data.bin"));
        dataManager = kryo.readObject(input, DataManager.class);
        input.close();
    }

    /**
     * synchronized, so concurrent first calls load the data and build the instance once, and every
     * later call returns the same object.
     */
    public synchronized static AddressSegmentation getInstance() {
        // 懒加载
        if (instance == null) {
            if (dataManager == null) {
                loadData();
            }
            instance = new AddressSegmentation();
            instance.defaultConfig = new SegmentationConfig();
            instance.regionOnlyConfig = new SegmentationConfig();
            instance.regionOnlyConfig.setRegionOnly(true);
            if (dataManager.isFullData()) {
                System.out.println("address segmentation full mode");
            }
            else {
                System.out.println("address segmentation mini mode");
            }
        }

        return instance;
    }

    public Address segment(String input) {
        return this.segment(input, this.defaultConfig);
    }

    /**
     * A null config falls back to the default one.
     */
    public Address segment(String input, SegmentationConfig config) {
        if (config == null) {
            config = this.defaultConfig;
        }
        return Segmentation.segment(input, config, dataManager);
    }

    public RegionAddress segmentRegion(String input) {
        return this.segmentRegion(input, this.regionOnlyConfig);
    }

    /**
     * config must be non-null here, unlike in segment, because withRegionOnly is called on it
     * directly.
     */
    public RegionAddress segmentRegion(String input, SegmentationConfig config) {
        return this.segment(input, config.withRegionOnly(true)).toRegionAddress();
    }
}
