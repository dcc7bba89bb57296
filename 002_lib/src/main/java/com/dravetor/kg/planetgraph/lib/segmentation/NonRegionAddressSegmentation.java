/*
 * Splits the address text that remains after the region part into a list of segments and stores it
 * on the Address. segment runs a fixed pipeline: segmentByWords cuts the cleaned text at stop
 * words, segment words, single key characters and symbols, and passes each piece to
 * segmentByNumber, which splits around numbers and attaches suffixes found by findNumberSuffix.
 * Three repair passes then adjust street numbers, stray single characters and descriptive
 * prefixes. The list is refined further by AddressInfoMatcher, DPSegmentByData and
 * RoadNameMatcher, and checkDescAddress sets the address's description flag from the raw text.
 */
package com.dravetor.kg.planetgraph.lib.segmentation;

import com.dravetor.kg.planetgraph.base.DataManager;
import com.dravetor.kg.planetgraph.base.entity.Region;
import com.dravetor.kg.planetgraph.lib.Address;
import com.dravetor.kg.planetgraph.lib.Constant;
import com.dravetor.kg.planetgraph.lib.SegmentationConfig;
import com.dravetor.kg.planetgraph.lib.TextCleaner;
import com.dravetor.kg.planetgraph.lib.segmentation.segbydata.DPSegmentByData;
import com.dravetor.kg.planetgraph.lib.segmentation.segbydata.SegmentDescription;
import com.dravetor.kg.planetgraph.lib.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * All methods are static and the class has no fields, so each call works only on its arguments and
 * the Address passed in.
 */
public class NonRegionAddressSegmentation {
    public static void segment(Address address, SegmentationConfig config, DataManager dataManager) {
        String input = address.getNonRegionText();
        List<String> addressSeg = segmentByWords(input);
        addressSeg = fixStreets(addressSeg);
        addressSeg = fixSegmentedSingleWord(addressSeg);
        addressSeg = fixDescWord(addressSeg);

        //处理省市区重复的问题
        Region region = address.getRegion();
        // Only the first segment is checked, and it is dropped only when it equals region.name
        // exactly.
        if (region != null && addressSeg.size() > 0 && addressSeg.get(0).equals(region.name)) {
            addressSeg.remove(0);
        }

        // The description flag is computed from the raw non-region text, so the segment repairs
        // above never change it.
        address.setDescription(checkDescAddress(input, false));

        // 使用省、市、区划信息进行分词修复
        AddressInfoMatcher.match(address, config, dataManager);
        // Province, city and region are read only after AddressInfoMatcher.match has run on the
        // same address; the result array holds the repaired segment list at index 0 and its
        // descriptions at index 1.
        Object[] segByData = new DPSegmentByData().segment(addressSeg, address.getProvince(), address.getCity(), address.getRegion(), dataManager);
        addressSeg = (List<String>) segByData[0];
        List<SegmentDescription> segDesc = (List<SegmentDescription>) segByData[1];

        // 通过分词修复，标注原分词中，哪些分词为道路，如：黄龙路 <-> 1002弄 可以认为是两条道路
        // 以及识别某条道路是否为主道
        RoadNameMatcher.match(address, addressSeg, segDesc, dataManager);

        // Segments already on the address are kept, and these are appended after them.
        if (address.getSeg() != null) {
            address.getSeg().addAll(addressSeg);
        } else {
            address.setSeg(addressSeg);
        }
    }

    /**
     * 使用几个关键字词进行分词
     */
    private static List<String> segmentByWords(String input) {
        // Empty text returns an empty list before any cleaning.
        if (input.isEmpty()) {
            return new ArrayList<>();
        }
        // 清理不影响路和个的前缀
        input = TextCleaner.cleanPrefixWithoutBar(input);
        // 清理不影响路和个的后缀
        input = TextCleaner.cleanSuffixWithoutBar(input);

        // >0标记进行过个和路的分词码
        int[] isKeyword = new int[input.length() + 1];
        // 分词关键字屏蔽
        for (String word : Constant.STOP_WORDS) {
            // Codes per character index: -2 masked, -1 cut withdrawn, 0 free, 1 cut after a key
            // character, 2 end of a segment word, 3 cut before a symbol, 4 the symbol itself; a
            // positive value means a piece may end there. indexOf masks only the first occurrence
            // of each stop word.
            int index = input.indexOf(word);
            if (index >= 0) {
                for (int i = index; i < index + word.length(); i++)
                    isKeyword[i] = -2;
            }
        }

        for (String word : Constant.SEG_WORDS_LIST) {
            int index = input.indexOf(word);
            if (index >= 0) {
                int pos = index + word.length() - 1;
                // A segment word is applied only if its last character is still unmarked, so one
                // overlapping a stop word or an earlier segment word is ignored; masking the
                // character before it keeps the word joined to the preceding text.
                if (isKeyword[pos] == 0) {
                    for (int i = index; i < pos; i++)
                        isKeyword[i] = -2;
                    isKeyword[pos] = 2;
                    if (index > 0 && isKeyword[index - 1] >= 0)
                        isKeyword[index - 1] = -2;
                }

            }
        }


        // MUST_HAVE_PREFIX, 定义了一个词前面必须的单字前缀
        // 将这样的前缀标记为非关键字
        for (int i = 1; i < input.length(); i++)
            for (String word : Constant.MUST_HAVE_PREFIX) {
                // A cut just before a MUST_HAVE_PREFIX word is withdrawn, overriding any earlier
                // mark, so the preceding single character stays in the same piece.
                String sub = input.substring(i);
                if (sub.startsWith(word)) {
                    isKeyword[i - 1] = -1;
                    break;
                }
            }

        // 进行关键字分词，如：A号B弄C栋D层E室
        for (int i = 1; i < input.length(); i++) {
            String s = String.valueOf(input.charAt(i));
            // Arrays.binarySearch needs SEG_KEY_LIST sorted; index 0 is never a cut, and when two
            // key characters are adjacent the earlier cut is withdrawn so both end one piece.
            if (isKeyword[i] == 0 && Arrays.binarySearch(Constant.SEG_KEY_LIST, s) >= 0) {
                // 找到关键字，且最后一个字符为关键字
                isKeyword[i] = 1;
                if (isKeyword[i - 1] > 0) {
                    isKeyword[i - 1] = -1;
                }
            }

            // 找到符号
            if (Arrays.binarySearch(Constant.SYMBOLS, s) >= 0) {
                // A symbol always overrides earlier marks: the piece ends just before it, and code
                // 4 lets assembly drop the symbol.
                isKeyword[i - 1] = 3;
                isKeyword[i] = 4;
            }
        }
        // The sentinel at index length makes the trailing text form a final piece.
        isKeyword[input.length()] = 1;

        int prefix = -1;
        List<String> segSentence = new ArrayList<>();
        for (int i = 1; i < input.length() + 1; i++) {
            if (isKeyword[i] <= 0) {
                continue;
            }
            // Trace with a symbol at index 2 of a four-character text: i=1 emits characters 0–1,
            // i=2 is a 4 directly after a cut and is skipped, i=4 (sentinel) emits character 3.
            if (prefix != i - 1 || isKeyword[i] <= 3) {
                String addressPiece;
                // At the sentinel index the end bound would be length+1, so the piece is taken to
                // the end of the text.
                if (i < input.length()) {
                    addressPiece = input.substring(prefix + 1, i + 1);
                } else {
                    addressPiece = input.substring(prefix + 1);
                }
                segSentence.addAll(segmentByNumber(addressPiece));
                prefix = i;
                // If the last real character already closed a piece, the sentinel would only yield
                // an empty one, so the loop stops.
                if (i == input.length() - 1) {
                    break;
                }
            } else {
                // A symbol directly after a cut is dropped by moving prefix past it.
                prefix = i;
            }
        }

        return segSentence;
    }

    /**
     * Splits one piece into alternating non-number and number parts, merges numbers with their
     * suffixes or neighbours, and returns the resulting segments.
     */
    private static List<String> segmentByNumber(String input) {
        List<String> ans = new ArrayList<>();

        // 将input拆分为 N C N C N的形式，如a1b20c2 -> [a, 1, b, 20, c, 2]
        List<String> parts = StringUtil.splitWithDelimiter(input, Constant.RE_NUMBER).stream().filter(it -> !it.equals("")).collect(Collectors.toList());

        int size = parts.size();

        // One part means no split happened, so the piece is returned unchanged.
        if (size == 1) {
            ans.add(input);
            return ans;
        }

        // 处理特殊情况
        for (int i = 0; i < size; i++) {
            String s = parts.get(i);
            // Parts were filtered, so an empty slot here was blanked by a merge earlier in this
            // loop; from i=2 on, the previous part is shifted into it.
            if (s.equals("")) {
                // 出现""的条件，比如是 A1B1C   M号之M 且M为汉字
                if (i > 1) {
                    // 当这种格式出现时，将M号前的字符后移到M号后
                    parts.set(i, parts.get(i - 1));
                    parts.set(i - 1, "");
                }
                continue;
            }
            // isHanzi is tested on the part before 杠 or 之 inside a longer number part is replaced
            // with "-".
            boolean isHanzi = Constant.RE_HANZI_NUMBER.matcher(s).matches();
            // 也可以在输入的input之前处理"-"
            if (s.contains("杠") && s.length() > 1 && Constant.RE_NUMBER.matcher(s).matches()) {
                s = s.replaceAll("杠", "-");
            }
            if (s.contains("之") && s.length() > 1 && Constant.RE_NUMBER.matcher(s).matches()) {
                s = s.replaceAll("之", "-");
            }

            if (isHanzi) {
                // 处理汉字的情况
                if (i > 0) {
                    String vm1 = parts.get(i - 1);
                    // A trailing 第 on the previous part is moved onto the Chinese-numeral part.
                    if (vm1.endsWith("第")) {
                        // 启明路第二百三十八 -> 启明路  第二百三十八
                        parts.set(i - 1, vm1.substring(0, vm1.length() - 1));
                        s = "第" + s;
                    }
                }
                if (i < size - 1) {
                    String[] ss = findNumberSuffix(parts.get(i + 1));
                    String suf = ss[0];
                    String rest = ss[1];
                    // Without a suffix the numeral absorbs its neighbours and they are blanked;
                    // with one, the suffix moves onto the numeral and the next part keeps the
                    // rest.
                    if (suf.equals("")) {
                        // 只要某个数查找后缀查找不到，有两种情况：
                        // 1. 数字在最关键分段
                        // 2. 数字无分段，但是有编号，这种情况下，需要将数字前后彼此合并
                        if (i == 0) {
                            //惠安第四坊   惠安 -> 第四 -> 坊
                            s = s + parts.get(i + 1);
                        } else {
                            s = parts.get(i - 1) + s + parts.get(i + 1);
                            parts.set(i - 1, "");
                        }
                        parts.set(i + 1, "");
                    } else {
                        s = s + suf;
                        parts.set(i + 1, rest);
                    }
                }
            }
            parts.set(i, s);
        }
        // Blanks are removed so the second pass indexes only the merged parts.
        parts = parts.stream().filter(it -> !it.equals("")).collect(Collectors.toList());
        size = parts.size();

        // processed is the index of the last part already written to ans; parts after it up to i
        // are pending.
        int processed = -1;
        for (int i = 0; i < size; i++) {
            String s = parts.get(i);
            if (s.equals("")) {
                if (i > 1) {
                    parts.set(i, parts.get(i - 1));
                    parts.set(i - 1, "");
                }
                continue;
            }
            boolean isMatched = Constant.RE_NUMBER_$.matcher(s).matches();
            // A number in the last slot is left for the tail loop, which also guarantees that i+1
            // exists below.
            if (isMatched && i == size - 1) {
                break;
            }
            if (!isMatched) {
                continue;
            }

            int extra = 0;
            // 查找后缀
            String[] ss = findNumberSuffix(parts.get(i + 1));
            String findSuf = ss[0];
            if (!findSuf.isEmpty()) {
                s = s + findSuf;
                String n = parts.get(i + 1).substring(findSuf.length());
                parts.set(i + 1, n);
                // For a five-character next part with a three-character suffix, the two-character
                // remainder stays a separate part; a one-character remainder is glued onto the
                // number as well.
                if (n.length() < 2) {
                    s += n;
                    parts.set(i + 1, "");
                }
                extra = 1;
            } else if (!s.endsWith("#") && !(Constant.RE_A_Z.matcher(s).find())) {
                // A Chinese-numeral number with at least one pending part before it absorbs both
                // neighbours.
                if (processed + 1 < i && Constant.RE_HANZI_NUMBER.matcher(s).matches()) {
                    // 弄 133 号
                    s = parts.get(i - 1) + s + parts.get(i + 1);
                    parts.set(i - 1, "");
                    parts.set(i + 1, "");
                    extra = 1;
                } else if (processed + 1 <= i) {
                    int len = parts.get(i + 1).length();
                    // The next part is merged only if it is shorter than 4 characters and either
                    // the previous part was just emitted or the next part is one character long.
                    if (i + 1 < size && (processed == i - 1 || len < 2) && len < 4) {
                        if (i > 0 && parts.get(i - 1).length() == 1 && s.length() == 1
                                && Arrays.binarySearch(Constant.STREET_KEYWORDS, parts.get(i + 1)) >= 0) {
                            // 单个阿拉伯数字转为汉字，并与前后合并
                            char c = s.charAt(0);
                            if (c <= '9' && c >= '0') {
                                // CONVERT_TO_HANZI is indexed by digit value, so only an ASCII
                                // digit is converted.
                                s = String.valueOf(Constant.CONVERT_TO_HANZI.charAt(c - '0'));
                            }
                            s = parts.get(i - 1) + s + parts.get(i + 1);
                            parts.set(i - 1, "");
                            parts.set(i + 1, "");
                        } else {
                            // 该条件下的N&N将作为一条路
                            s += parts.get(i + 1);
                            parts.set(i + 1, "");
                        }
                        extra = 1;
                    } else if (processed + 1 < i) {
                        // Otherwise the number is appended to the first pending part and its own
                        // slot is emptied.
                        parts.set(processed + 1, parts.get(processed + 1) + s);
                        s = "";
                    }
                }
            }
            parts.set(i, s);

            // Writes the pending parts through any part absorbed by this step, skipping blanks and
            // a lone "-".
            for (int j = processed + 1; j < i + extra + 1; j++) {
                String sj = parts.get(j);
                if (!sj.equals("") && !sj.equals("-")) {
                    ans.add(sj);
                }
            }
            processed = i + extra;
        }
        // Writes every part after the last processed index, including a final number.
        for (int j = processed + 1; j < size; j++) {
            String sj = parts.get(j);
            if (!sj.equals("") && !sj.equals("-")) {
                ans.add(sj);
            }
        }
        return ans;
    }

    /**
     * Returns {suffix, rest}, with the first match in NUMBER_SUFFIX order, or {"", input}; a
     * leading 号 is combined with a suffix that follows it, and the whole input is checked again if
     * none does.
     */
    private static String[] findNumberSuffix(String input) {
        if (input.startsWith("号")) {
            String[] result = findNumberSuffix(input.substring(1));
            String suf = result[0];
            if (!suf.isEmpty()) {
                return new String[]{"号" + suf, result[1]};
            }
        }
        for (String suf : Constant.NUMBER_SUFFIX) {
            if (input.startsWith(suf)) {
                return new String[]{suf, input.substring(suf.length())};
            }
        }
        return new String[]{"", input};
    }

    /**
     * Splits a street-keyword segment into its first character, the remainder and a leading
     * STREET_DESC word taken from the next segment.
     */
    private static List<String> fixStreets(List<String> address) {
        // 修复诸如 1330弄 的格式
        List<String> cleanAddress = new ArrayList<>();
        String key;
        boolean prev = false;
        for (int i = 0; i < address.size(); i++) {
            key = address.get(i);
            if (StringUtil.isEndsWith(key, Constant.STREET_KEYWORDS)) {
                // 尝试修复1330弄天台
                if (prev && i < address.size() - 1 && StringUtil.isStartsWith(key, Constant.STREET_PREFIX)
                        && key.length() > 3 && StringUtil.isStartsWith(address.get(i + 1), Constant.STREET_DESC)) {
                    // Needs an earlier street-keyword segment, a following segment, a length over
                    // 3 and STREET_PREFIX and STREET_DESC matches; the next segment is shortened
                    // inside the caller's list, and clearing key keeps the original segment from
                    // being added again.
                    cleanAddress.add(key.substring(0, 1));
                    cleanAddress.add(key.substring(1));
                    for (String v : Constant.STREET_DESC) {
                        if (address.get(i + 1).startsWith(v)) {
                            cleanAddress.add(v);
                            address.set(i + 1, address.get(i + 1).substring(v.length()));
                            key = "";
                            break;
                        }
                    }
                }
                // prev becomes true for every street-keyword segment, so the split never applies
                // to the first one.
                prev = true;
            }
            if (!key.isEmpty()) {
                cleanAddress.add(key);
            }
        }
        return cleanAddress;
    }

    /**
     * Edits the given list in place and returns it.
     */
    private static List<String> fixSegmentedSingleWord(List<String> address) {
        // 长度为1的分词，若前一分词以两个分词关键字结尾，则将前一分词的末字移入该分词
        int size = address.size();

        // 末尾单独的"组"合并到前一个分词
        if (size > 1 && address.get(size - 1).equals("组")) {
            // A trailing lone 组 is merged into the segment before it.
            address.set(size - 2, address.get(size - 2) + "组");
            address.remove(size - 1);
        }
        for (int i = 1; i < address.size(); i++) {
            String v = address.get(i);
            if (v.length() == 1) {
                String prev = address.get(i - 1);
                int prevSize = prev.length();
                // If a five-character previous segment ends in two key characters, its last
                // character moves forward: the previous segment keeps four characters and the
                // single one becomes two.
                if (prevSize > 3 && StringUtil.isEndsWith(prev, Constant.SEG_KEY_LIST)
                        && StringUtil.isEndsWith(prev.substring(0, prevSize - 1), Constant.SEG_KEY_LIST)) {
                    address.set(i, prev.charAt(prevSize - 1) + v);
                    address.set(i - 1, prev.substring(0, prevSize - 1));
                }
            }
        }
        return address;
    }

    /**
     * Segments longer than 3 characters that start with a DESC_SEG_KEYWORDS entry are split once,
     * at the first match in list order; shorter segments are kept whole.
     */
    private static List<String> fixDescWord(List<String> address) {
        List<String> tmpAddress = new ArrayList<>();
        for (String k : address) {
            if (k.length() <= 3) {
                tmpAddress.add(k);
                continue;
            }
            boolean found = false;
            for (String v : Constant.DESC_SEG_KEYWORDS) {
                if (k.startsWith(v)) {
                    tmpAddress.add(v);
                    tmpAddress.add(k.substring(v.length()));
                    found = true;
                    break;
                }
            }
            if (!found) {
                tmpAddress.add(k);
            }
        }
        return tmpAddress;
    }

    /**
     * Returns true when the text reads as a relative location; endsOnly skips the 路/与 and
     * DESC_KEYWORDS checks, and segment passes false.
     */
    private static boolean checkDescAddress(String input, boolean endsOnly) {
        if (!endsOnly && input.contains("路/与")) {
            return true;
        }
        // A 旁 counts anywhere unless the text contains 旁氏; the next check still accepts a text
        // that ends in 旁.
        if (input.contains("旁") && !input.contains("旁氏")) {
            return true;
        }
        if (input.endsWith("旁")) {
            return true;
        }
        for (String key : Constant.DESC_SUFFIX) {
            if (input.endsWith(key)) {
                // The suffix 后 is ignored after 售 or 皇, and later DESC_SUFFIX entries are still
                // tried.
                if (key.equals("后")) {
                    if (input.endsWith("售后") || input.endsWith("皇后")) // 售后公寓，皇后公园
                        continue;
                }
                return true;
            }
        }

        if (!endsOnly) {
            for (String k : Constant.DESC_KEYWORDS) {
                if (input.contains(k)) {
                    // continue skips only 出口 inside 进出口; later keywords are still checked.
                    if (k.equals("出口")) {
                        if (input.contains("进出口")) // 江南区进出口街道
                            continue;
                    }
                    return true;
                }
            }
        }

        // 检查距离
        List<String> nums = StringUtil.splitWithDelimiter(input, Constant.RE_NUMBER_ONLY);
        // prev is never reset, so after the first number every later non-number piece is tested
        // for a DISTANCE_SUFFIX start.
        boolean prev = false;
        for (String v : nums) {
            if (Constant.RE_NUMBER_ONLY.matcher(v).matches()) {
                prev = true;
            } else if (prev) {
                for (String s : Constant.DISTANCE_SUFFIX) {
                    if (v.startsWith(s)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
