package com.dravetor.kg.planetgraph.lib;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.With;

/**
 * 省市县切分的一些配置选项
 */
@Data
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SegmentationConfig {
    /**
     * 模块 -- 分割地址
     */
    public static final String SEG_ONLY = "seg_only";
    /**
     * 模块 -- 分割地址+提取部门后缀
     */
    public static final String SEG_CLEAN = "seg_clean";
    /**
     * 模块 -- 分割地址+提取部门后缀+提取公司名后缀
     */
    public static final String SEG_FULL = "seg_full";

    /** 分割地址+其它功能 */
    private String mode = SEG_ONLY;
    /** 是否需要以省为开头的致命切分 */
    private boolean needProvinceSegmentation = true;
    /**
     * 除了以省为开头的切分方式外，是否进行第二次全局的省市县/乡街道搜索
     * 可能决定了会不会切错地址，避免一些不必要的第二次提取
     */
    private boolean secondProvinceScan = true;
    /**
     * 不进行小区或者商务楼切分
     * 可能会带来一些问题，但是很多时候还不错
     */
    private boolean no_xiaoqu_or_office = false;
    /** 最后仅保留省市县或者省市县乡，不要经纬度信息 */
    @With
    private boolean regionOnly = false;
    /** 是否清理括号 */
    private boolean clean_bracket = true;
    /** 是否进行部门名称提取 */
    private boolean clean_dept = true;
}
