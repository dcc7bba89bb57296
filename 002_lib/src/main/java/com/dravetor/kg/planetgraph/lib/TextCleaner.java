/*
 * Static helpers that tidy address and name strings: trimming symbol characters at either end,
 * collapsing runs of symbols, turning full-width characters into half-width ones, completing
 * cut-off company suffixes and removing bracketed parts. Symbol tests look each character up with
 * Arrays.binarySearch in Constant.SYMBOLS_WITH_BAR or Constant.SYMBOLS, so those arrays must be
 * sorted for the lookups to hold. The only state is the fixed suffix table, and each method
 * returns either a new string or its input.
 */
package com.dravetor.kg.planetgraph.lib;

import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;

/**
 * 用于处理开头和结尾的特殊符号
 */
public class TextCleaner {

    /**
     * Maps a cut-off ending to the text that completes it, e.g. "有限" gains "公司"; it is filled once
     * at class load and only read afterwards.
     */
    private static final HashMap<String, String> suffixFixMap = new HashMap<>();

    static {
        suffixFixMap.put("有限", "公司");
        suffixFixMap.put("分公", "司");
        suffixFixMap.put("责任公", "司");
        suffixFixMap.put("有限公", "司");
        suffixFixMap.put("有限责", "任公司");
        suffixFixMap.put("保险股份", "有限公司");
        suffixFixMap.put("商务写", "字楼");
    }

    /**
     * 清理开头和结尾的特殊符号
     */
    public static String cleanPrefixAndSuffix(String address) {
        // A string made only of symbols is empty after the prefix pass, and cleanSuffix then
        // returns it unchanged.
        address = cleanPrefix(address);
        address = cleanSuffix(address);
        return address;
    }

    /**
     * 清理头部
     * 符号见constant
     */
    public static String cleanPrefix(String str) {
        int i = checkSymbolPrefix(str);
        if (i > 0) {
            return str.substring(i);
        }
        return str;
    }

    /**
     * 根据特殊字符前缀，给出需要切除的长度
     */
    public static int checkSymbolPrefix(String str) {
        int i = 0;
        // For a string made only of symbols the count equals the length, so cleanPrefix returns an
        // empty string.
        for (; i < str.length(); i++) {
            if (Arrays.binarySearch(Constant.SYMBOLS_WITH_BAR, String.valueOf(str.charAt(i))) < 0) {
                break;
            }
        }
        return i;
    }

    /**
     * 清理头部，使用 Constant.SYMBOLS
     */
    public static String cleanPrefixWithoutBar(String str) {
        int i = 0;
        for (; i < str.length(); i++) {
            if (Arrays.binarySearch(Constant.SYMBOLS, String.valueOf(str.charAt(i))) < 0) {
                break;
            }
        }
        if (i > 0) {
            return str.substring(i);
        }
        return str;
    }

    /**
     * 清理结尾，使用 Constant.SYMBOLS，首字符始终保留
     */
    public static String cleanSuffixWithoutBar(String str) {
        int i = str.length() - 1;
        // Same backward walk as cleanSuffix, but it tests against Constant.SYMBOLS.
        for (; i > 0; i--) {
            if (Arrays.binarySearch(Constant.SYMBOLS, String.valueOf(str.charAt(i))) < 0) {
                break;
            }
        }
        if (i < str.length() - 1) {
            return str.substring(0, i + 1);
        }
        return str;
    }

    /**
     * 清理结尾
     * 符号见constant
     */
    public static String cleanSuffix(String str) {
        int i = str.length() - 1;
        // The walk stops at index 1, so the first character is kept even when it is a symbol:
        // three symbols in a row shrink to the first one.
        for (; i > 0; i--) {
            if (Arrays.binarySearch(Constant.SYMBOLS_WITH_BAR, String.valueOf(str.charAt(i))) < 0) {
                break;
            }
        }
        // An empty string leaves i at -1, which fails this test, so it comes back unchanged.
        if (i < str.length() - 1) {
            return str.substring(0, i + 1);
        }
        return str;
    }

    /**
     * 清理中间重复出现的特殊符号
     */
    public static String cleanMidSymbol(String str) {
        int size = str.length();
        boolean[] isSymbol = new boolean[size];
        boolean[] isDuplicateSymbol = new boolean[size];
        boolean needRemove = false;

        for (int i = 0; i < size; i++) {
            isSymbol[i] = Arrays.binarySearch(Constant.SYMBOLS_WITH_BAR, String.valueOf(str.charAt(i))) >= 0;
            // Each run of symbols keeps only its first character, so with three symbols in a row
            // the second and third are dropped.
            isDuplicateSymbol[i] = i > 0 && isSymbol[i] && isSymbol[i - 1];
            needRemove = needRemove || isDuplicateSymbol[i];
        }

        if (!needRemove) {
            return str;
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            if (!isDuplicateSymbol[i]) {
                sb.append(str.charAt(i));
            }
        }
        return sb.toString();
    }

    /**
     * 全角字符转半角，另按 Constant.EXTRA_QUANJIAO_TO_BANJIAO 替换其它字符
     */
    public static String cleanQuanjiaoNumber(String str) {
        char[] chars = new char[str.length()];

        int i = 0;
        for (char c : str.toCharArray()) {
            // Characters U+FF01 to U+FF5E sit 65248 above their ASCII forms, e.g. full-width '１'
            // (U+FF11) minus 65248 gives '1' (U+0031).
            if ('！' <= c && c <= '～') {
                c -= 65248;
            } else {
                Character character = Constant.EXTRA_QUANJIAO_TO_BANJIAO.get(c);
                if (character != null) {
                    c = character;
                }
            }

            chars[i] = c;
            i++;
        }

        return String.valueOf(chars);
    }

    /**
     * 补全被截断或写错的名称后缀
     */
    public static String fixSuffix(String str) {
        // This check runs before the table and replaces the last character instead of appending,
        // so "某公可" becomes "某公司".
        if (str.endsWith("公可")) {
            return str.substring(0, str.length() - 1) + "司";
        }

        // HashMap order is unspecified, so the first matching key wins and only one completion is
        // appended, e.g. "某分公" becomes "某分公司".
        for (String key : suffixFixMap.keySet()) {
            if (str.endsWith(key)) {
                return str + suffixFixMap.get(key);
            }
        }
        return str;
    }

    /**
     * 依次删除 RE_BRACKET 和 RE_HALF_BRACKET 匹配的内容
     */
    public static String cleanBracket(String str) {
        Matcher matcher = Constant.RE_BRACKET.matcher(str);
        str = matcher.replaceAll("");
        // The half-bracket pattern runs on what is left after the first replacement.
        matcher = Constant.RE_HALF_BRACKET.matcher(str);
        return matcher.replaceAll("");
    }
}
