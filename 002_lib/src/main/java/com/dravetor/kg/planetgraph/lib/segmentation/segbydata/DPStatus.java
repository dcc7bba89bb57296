/*
 * Key of the segmentation search: a character position plus the lowest address stage still
 * allowed. Equality and hashing use both fields, so the fields must not change while an instance
 * is a key in a map.
 */
package com.dravetor.kg.planetgraph.lib.segmentation.segbydata;

import java.util.Objects;

/**
 * dynamic programming状态数组
 */
public class DPStatus {
    /**
     * 当前拿到的索引
     */
    public int nowIndex;
    /**
     * 当前遵循的规则, 规则以数字表示, 代表允许出现的最小地址阶段
     */
    public int nowState;
    
    public DPStatus(int nowIndex, int nowState) {
        this.nowIndex = nowIndex;
        this.nowState = nowState;
    }
    
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof DPStatus)) return false;
        DPStatus obj = (DPStatus) o;
        return Objects.equals(nowIndex, obj.nowIndex) && Objects.equals(nowState, obj.nowState); 
    }

    // equal instances get the same hashCode
    @Override
    public int hashCode() {
        return Objects.hash(nowIndex, nowState);
    }
}
