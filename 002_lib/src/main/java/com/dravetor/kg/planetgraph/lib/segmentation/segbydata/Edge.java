/*
 * One candidate segment over the half-open range [startIndex, endIndex), with the config that
 * produced it and any matched dictionary entity.
 */
package com.dravetor.kg.planetgraph.lib.segmentation.segbydata;

public class Edge {
    public int startIndex;
    public int endIndex;
    public DataConfig config;
    public Object data;
    
    /**
     * 什么都没有为规则分词，社区是数据拆词，data为对应数据字典内的节点
     */
    public Edge(int startIndex, int endIndex, DataConfig config, Object data) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.config = config;
        this.data = data;
    }

}
