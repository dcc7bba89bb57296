/*
 * Parses a leading road-style number from text. The ASCII prefix is tried first; failing that, a
 * string made only of mapped characters is evaluated as a Chinese numeral.
 */
package com.dravetor.kg.planetgraph.lib.util;

import java.util.HashMap;
import java.util.Map;

public class NumberUtil {

    /**
     * Maps ASCII, full-width, plain and formal Chinese digits to their values, and the unit
     * characters to 10, 100, 1000, 10000 and 100000000.
     */
    public static Map<Character,Long> DIGIT_DICT = new HashMap<>();
    static {
        DIGIT_DICT.put("0".charAt(0), 0L);
        DIGIT_DICT.put("1".charAt(0), 1L);
        DIGIT_DICT.put("2".charAt(0), 2L);
        DIGIT_DICT.put("3".charAt(0), 3L);
        DIGIT_DICT.put("4".charAt(0), 4L);
        DIGIT_DICT.put("5".charAt(0), 5L);
        DIGIT_DICT.put("6".charAt(0), 6L);
        DIGIT_DICT.put("7".charAt(0), 7L);
        DIGIT_DICT.put("8".charAt(0), 8L);
        DIGIT_DICT.put("9".charAt(0), 9L);

        DIGIT_DICT.put("〇".charAt(0), 0L);
        DIGIT_DICT.put("一".charAt(0), 1L);
        DIGIT_DICT.put("二".charAt(0), 2L);
        DIGIT_DICT.put("三".charAt(0), 3L);
        DIGIT_DICT.put("四".charAt(0), 4L);
        DIGIT_DICT.put("五".charAt(0), 5L);
        DIGIT_DICT.put("六".charAt(0), 6L);
        DIGIT_DICT.put("七".charAt(0), 7L);
        DIGIT_DICT.put("八".charAt(0), 8L);
        DIGIT_DICT.put("九".charAt(0), 9L);
        DIGIT_DICT.put("十".charAt(0), 10L);
        DIGIT_DICT.put("百".charAt(0), 100L);
        DIGIT_DICT.put("千".charAt(0), 1000L);
        DIGIT_DICT.put("万".charAt(0), 10000L);

        DIGIT_DICT.put("０".charAt(0), 0L);
        DIGIT_DICT.put("１".charAt(0), 1L);
        DIGIT_DICT.put("２".charAt(0), 2L);
        DIGIT_DICT.put("３".charAt(0), 3L);
        DIGIT_DICT.put("４".charAt(0), 4L);
        DIGIT_DICT.put("５".charAt(0), 5L);
        DIGIT_DICT.put("６".charAt(0), 6L);
        DIGIT_DICT.put("７".charAt(0), 7L);
        DIGIT_DICT.put("８".charAt(0), 8L);
        DIGIT_DICT.put("９".charAt(0), 9L);

        DIGIT_DICT.put("零".charAt(0), 0L);
        DIGIT_DICT.put("壹".charAt(0), 1L);
        DIGIT_DICT.put("贰".charAt(0), 2L);
        DIGIT_DICT.put("叁".charAt(0), 3L);
        DIGIT_DICT.put("肆".charAt(0), 4L);
        DIGIT_DICT.put("伍".charAt(0), 5L);
        DIGIT_DICT.put("陆".charAt(0), 6L);
        DIGIT_DICT.put("柒".charAt(0), 7L);
        DIGIT_DICT.put("捌".charAt(0), 8L);
        DIGIT_DICT.put("玖".charAt(0), 9L);
        DIGIT_DICT.put("拾".charAt(0), 10L);
        DIGIT_DICT.put("佰".charAt(0), 100L);
        DIGIT_DICT.put("仟".charAt(0), 1000L);
        DIGIT_DICT.put("萬".charAt(0), 10000L);
        DIGIT_DICT.put("亿".charAt(0), 100000000L);
    }

    /**
     * 提取路号
     */
    public static long extractNum(String s) {
        // "1-3" nums represent ranges and are not supported right now
        int dash = s.indexOf("-");
        if (dash >= 0) {
            s = s.substring(0, dash);
        }
        // Tries the longest prefix first and shortens it one character at a time. Example: "12号"
        // fails, then "12" parses to 12.
        int preLen = s.length();
        while (preLen > 0) {
            try {
                return Long.valueOf(s.substring(0, preLen));
            } catch (Exception e) {
                preLen--;
            }
        }
        // Any unmapped character gives -1. An empty string, such as one left by cutting "-5" at
        // the dash, passes this check and evaluates to 0.
        for (char x : s.toCharArray()) {
            if (!DIGIT_DICT.containsKey(x)) {
                return -1;
            }
        }
        return hanziToNumber(s);
    }

    /**
     * Keeps a pending digit run in tmp, a section total in result and a completed hundred-million
     * part in billion. Example: "三百二十" gives tmp 3, result 300, tmp 2, result 320.
     */
    private static long hanziToNumber(String text) {
        long result = 0;
        long tmp = 0;
        long billion = 0;
        for (int count = 0;count < text.length();count++) {
            char tmpChar = text.charAt(count);
            Long tmpNum = DIGIT_DICT.get(tmpChar);
            if (tmpNum != null) {
                // A hundred-million unit scales the whole section into billion and restarts.
                // Example: "三亿" stores 300000000 and leaves result at 0.
                if (tmpNum == 100000000L) {
                    result += tmp;
                    result *= tmpNum;
                    billion = billion * 100000000L + result;
                    result = 0;
                    tmp = 0;
                } else if (tmpNum == 10000L) {
                    result += tmp;
                    result *= tmpNum;
                    tmp = 0;
                } else if (tmpNum >= 10) {
                    // A unit with no digit before it counts as one, so "十五" gives 10 and then 5,
                    // for 15.
                    if (tmp == 0) {
                        tmp = 1;
                    }
                    result += tmpNum * tmp;
                    tmp = 0;
                } else {
                    // Bare digit runs read positionally, so "二〇一" becomes 2, 20, then 201.
                    tmp = tmp * 10 + tmpNum;
                }
            }
        }
        result += tmp;
        result += billion;
        return result;
    }

}
