/*
 * Static string helpers for matching against keyword arrays and collections, extracting a number
 * with a shared pattern, and splitting text while keeping its delimiters.
 */
package com.dravetor.kg.planetgraph.lib.util;

import com.dravetor.kg.planetgraph.lib.Constant;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("unused")
public class StringUtil {

    public static boolean isIn(String str, String[] strings) {
        for (String string : strings) {
            if (string.equals(str)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isStartsWith(String str, String[] strings) {
        for (String string : strings) {
            if (str.startsWith(string)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isStartsWith(String str, Collection<String> strings) {
        for (String string : strings) {
            if (str.startsWith(string)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEndsWith(String str, String[] strings) {
        for (String string : strings) {
            if (str.endsWith(string)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first suffix match in array order, so it is the longest only if the array is
     * sorted by descending length; it returns "" when nothing matches.
     */
    public static String findLongestEndsWithSorted(String s, String[] sortedWord) {
        for (String w : sortedWord) {
            if (s.endsWith(w)) {
                return w;
            }
        }
        return "";
    }

    /**
     * The strict greater-than keeps the earliest of equal-length keys and never selects an empty
     * key; it returns "" when nothing matches.
     */
    public static String findLongestStartsKeywords(String str, String[] keywords) {
        String bestKeyword = "";
        for (String key : keywords) {
            if (str.startsWith(key) && key.length() > bestKeyword.length()) {
                bestKeyword = key;
            }
        }
        return bestKeyword;
    }

    /**
     * find() returns the first match anywhere in the string unless Constant.RE_NUMBERS_ALL itself
     * anchors at the start; it returns "" when there is no match.
     */
    public static String findStartNum(String str) {
        Matcher matcher = Constant.RE_NUMBERS_ALL.matcher(str);
        if (matcher.find()) {
            return matcher.group(0);
        } else {
            return "";
        }
    }

    /**
     * Alternates pieces and delimiters. Example: "a,b" split on "," gives ["a", ",", "b"]; a
     * leading delimiter yields an empty first piece, and the result always has at least one
     * element.
     */
    public static List<String> splitWithDelimiter(String str, Pattern pattern) {
        Matcher m = pattern.matcher(str);
        ArrayList<String> result = new ArrayList<>();
        int prev = 0;
        while (m.find()) {
            result.add(str.substring(prev, m.start()));
            prev = m.end();
            String delimiter = m.group();
            result.add(delimiter);
        }
        result.add(str.substring(prev));
        return result;
    }
}
