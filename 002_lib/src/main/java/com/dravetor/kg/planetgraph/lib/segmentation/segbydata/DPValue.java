/*
 * Cost of a search path, where a smaller compareTo result is better. Skipped characters count
 * first, then the dictionary-covered length (longer wins), then the segment count (fewer wins).
 */
package com.dravetor.kg.planetgraph.lib.segmentation.segbydata;

public class DPValue implements Comparable<Object> {
    public int skippedHanzi, segmentCount, dataLength;
    
    public DPValue(int skippedHanzi, int segmentCount, int dataLength) {
        this.skippedHanzi = skippedHanzi;
        this.segmentCount = segmentCount;
        this.dataLength = dataLength;
    }

    @Override
    public int compareTo(Object o) {
        DPValue other = (DPValue) o;
        
        // When the skipped counts are 0 and 1, the comparison uses dataLength minus skipped.
        // Example: (0 skipped, data 3) against (1 skipped, data 5) compares 3 with 4, so the
        // second wins.
        if (skippedHanzi != other.skippedHanzi) {
            if (skippedHanzi + other.skippedHanzi > 1) {
                return skippedHanzi - other.skippedHanzi;
            }
            if ((dataLength - skippedHanzi) != (other.dataLength - other.skippedHanzi)) {
                return -((dataLength - skippedHanzi) - (other.dataLength - other.skippedHanzi));
            }
        }
        if (dataLength != other.dataLength) {
            return -(dataLength - other.dataLength);
        }
        return segmentCount - other.segmentCount;
    }
}
