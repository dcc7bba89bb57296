/*
 * Output label for one segment: the search states before and after it, its marker type, and any
 * matched dictionary entity.
 */
package com.dravetor.kg.planetgraph.lib.segmentation.segbydata;

public class SegmentDescription {
    public int startState, endState;
    public String descType;
    public Object data;
    
    public SegmentDescription(int startState, int endState, String descType, Object data) {
        this.startState = startState;
        this.endState = endState;
        this.descType = descType;
        this.data = data;
    }

}
