/*
 * Finds road names, and any house number after them, in a segmented address, and uses them to fill
 * in a missing province and city. match runs only when province or city is unset. It calls
 * getRoadAndHouseNum, which walks the segments with a running character offset and calls
 * getHouseNum at each road's end to read a number from the text that follows. Each road's name is
 * then looked up in the road dictionary to collect possible province and city pairs.
 */
package com.dravetor.kg.planetgraph.lib.segmentation;

import com.dravetor.kg.planetgraph.base.DataManager;
import com.dravetor.kg.planetgraph.base.entity.AddressEntity;
import com.dravetor.kg.planetgraph.base.entity.AddressSubEntity;
import com.dravetor.kg.planetgraph.base.entity.City;
import com.dravetor.kg.planetgraph.base.entity.Province;
import com.dravetor.kg.planetgraph.lib.Address;
import com.dravetor.kg.planetgraph.lib.AddressEntityWithIndex;
import com.dravetor.kg.planetgraph.lib.Constant;
import com.dravetor.kg.planetgraph.lib.segmentation.segbydata.DPSegmentByData;
import com.dravetor.kg.planetgraph.lib.segmentation.segbydata.SegmentDescription;
import com.dravetor.kg.planetgraph.lib.util.NumberUtil;
import com.dravetor.kg.planetgraph.lib.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 道路匹配类，根据address object内容和地址分词结果，对address object内的road进行识别。但是需要在分词结果以及bracket match清除完成之后调用
 */
public class RoadNameMatcher {
    /**
     * Sets province and city only when the roads found point to exactly one distinct province and
     * city pair; zero pairs or two or more leave the address unchanged. When a province is already
     * set, entries under other provinces are skipped. Pairs are compared by reference, so the same
     * pair listed under several roads counts once, while one road listed under two cities gives
     * two pairs and no change.
     */
    public static void match(Address fullAddress, List<String> addressSeg, List<SegmentDescription> segDesc, DataManager dataManager) {
        if (fullAddress.getProvince() == null || fullAddress.getCity() == null) {
            List<InnerStreetDescription> innerStreetList = getRoadAndHouseNum(addressSeg, segDesc, fullAddress, false, dataManager);
            List<AddressEntity[]> complementCandidates = new ArrayList<>();

            for (InnerStreetDescription i : innerStreetList) {
                // For a partial dictionary match the key is the matched entity's name, not the
                // whole segment; unknown names add nothing.
                List<AddressSubEntity> possibleStreets = dataManager.getRoadDictionary().get(i.roadName);
                if (possibleStreets == null) {
                    continue;
                }
                for (AddressSubEntity tmpInfo : possibleStreets) {
                    if (fullAddress.getProvince() != null && tmpInfo.province != fullAddress.getProvince()) {
                        continue;
                    } else if (complementCandidates.stream().noneMatch(c -> c[0] == tmpInfo.province && c[1] == tmpInfo.city)) {
                        complementCandidates.add(new AddressEntity[]{tmpInfo.province, tmpInfo.city});
                    }
                }
            }
            if (complementCandidates.size() == 1) {
                AddressEntity[] candidate = complementCandidates.get(0);
                fullAddress.setProvince((Province) candidate[0]);
                fullAddress.setCity((City) candidate[1]);
            }
        }
    }

    /**
     * nowStartIndex is the offset of segment i in the joined text. One entry is returned per
     * segment that is either a data segment with end state 5 or ends with a street keyword; other
     * segments only advance the offset.
     */
    private static List<InnerStreetDescription> getRoadAndHouseNum(List<String> addressSeg, List<SegmentDescription> segDesc, Address address,
                                                                    boolean numberMustHaveSuffix, DataManager dataManager) {
        int nowStartIndex = 0;
        List<InnerStreetDescription> resultList = new ArrayList<>();
        for (int i = 0; i < addressSeg.size(); i++) {
            SegmentDescription addressDescI = segDesc.get(i);
            if (addressDescI.descType.equals(DPSegmentByData.DESC_TYPE_DATA) && addressDescI.endState == 5) {
                long[] numberTuple = getHouseNum(nowStartIndex + addressSeg.get(i).length(), addressSeg, numberMustHaveSuffix);
                Long number = null;
                if (numberTuple[0] != -1) {
                    number = Long.valueOf(numberTuple[0]);
                }
                resultList.add(new InnerStreetDescription(addressSeg.get(i), number, nowStartIndex, (int) numberTuple[1], 2, addressDescI.data));
            } else if (StringUtil.isEndsWith(addressSeg.get(i), Constant.STREET_KEYWORDS)) {
                List<AddressEntityWithIndex> matchList = AddressSubEntityMatcher.getSubstringMatchedObject(addressSeg.get(i), dataManager.getRoadDictionary(), address.getProvince(), address.getCity(), address.getRegion(), false);
                if (!matchList.isEmpty()) {
                    // Moves the best match to index 0: the longest span wins, and on equal length
                    // the one ending later, so [1,3) beats [0,2).
                    for (int j = 1; j < matchList.size(); j++) {
                        AddressEntityWithIndex current = matchList.get(j);
                        int nowLen = current.endIndex - current.startIndex;
                        AddressEntityWithIndex first = matchList.get(0);
                        int bestLen = first.endIndex - first.startIndex;
                        if (nowLen > bestLen) {
                            matchList.set(0, current);
                            matchList.set(j, first);
                        } else if (nowLen == bestLen) {
                            if (current.endIndex > first.endIndex) {
                                matchList.set(0, current);
                                matchList.set(j, first);
                            }
                        }
                    }
                    // The number search starts right after the matched part, which may lie inside
                    // the same segment.
                    long[] numberTuple = getHouseNum(matchList.get(0).endIndex + nowStartIndex, addressSeg, numberMustHaveSuffix);
                    Long number = null;
                    if (numberTuple[0] != -1) {
                        number = Long.valueOf(numberTuple[0]);
                    }
                    // 2 when the match covers the whole segment, 1 when it covers only part of it.
                    int verificationAttr = 1;
                    if (matchList.get(0).endIndex - matchList.get(0).startIndex == addressSeg.get(i).length()) {
                        verificationAttr = 2;
                    }
                    resultList.add(new InnerStreetDescription(matchList.get(0).entity.name, number, nowStartIndex + matchList.get(0).startIndex, (int) numberTuple[1], verificationAttr, matchList.get(0).entity));
                } else {
                    // Without a dictionary match the whole segment becomes the road name, with
                    // verificationAttr 0 and no road data.
                    long[] numberTuple = getHouseNum(nowStartIndex + addressSeg.get(i).length(), addressSeg, numberMustHaveSuffix);
                    Long number = null;
                    if (numberTuple[0] != -1) {
                        number = Long.valueOf(numberTuple[0]);
                    }
                    resultList.add(new InnerStreetDescription(addressSeg.get(i), number, nowStartIndex, (int) numberTuple[1], 0, null));
                }
            }
            nowStartIndex += addressSeg.get(i).length();
        }

        return resultList;
    }

    /**
     * 号处理函数，用于提取地址中的号。一般来讲，address中的括号已经被清除了。所以是简单的根据保存的边界（segment结果的endIndex）进行判断，而不需要进行更复杂的验证，保证语义和谐完整。
     *
     * @param endIndex               道路名称结束的index
     * @param addressSeg             原始的地址分词结果
     * @param numberMustHaveSuffix   是否必须有suffix，如 --> 号
     * @return {号码, 号码结束的index}；没有找到号码时为 {-1, endIndex}
     */
    private static long[] getHouseNum(int endIndex, List<String> addressSeg, boolean numberMustHaveSuffix) {
        // Afterwards i is the first segment starting at or after endIndex, and nowIndex is where
        // that segment starts.
        int nowIndex = 0, i;
        for (i = 0; nowIndex < endIndex && i < addressSeg.size(); nowIndex += addressSeg.get(i).length(),i++) {
        }

        if (i >= addressSeg.size() && nowIndex == endIndex) {
            return new long[]{-1, endIndex};
        }

        String mayBeNumStr;
        int nowNumberIndex;
        // At a segment boundary the candidate is the next whole segment; otherwise it is the tail
        // of segment i - 1. For the single segment 中山路12号 and endIndex 3, nowIndex is 6 and the
        // candidate is the last 6 - 3 = 3 characters, 12号.
        if (nowIndex == endIndex) {
            mayBeNumStr = addressSeg.get(i);
            nowNumberIndex = i;
        } else {
            mayBeNumStr = addressSeg.get(i - 1).substring(addressSeg.get(i - 1).length() - (nowIndex - endIndex));
            nowNumberIndex = i - 1;
        }

        int exLen = 0;
        // Whole segments found in AFTER_STREET_WORDS (which must be sorted for binarySearch) are
        // skipped, and their lengths go into exLen so the returned end still covers them.
        while (Arrays.binarySearch(Constant.AFTER_STREET_WORDS, mayBeNumStr) >= 0) {
            exLen += mayBeNumStr.length();
            nowNumberIndex++;
            if (nowNumberIndex >= addressSeg.size()) {
                return new long[]{-1, endIndex};
            }
            mayBeNumStr = addressSeg.get(nowNumberIndex);
        }

        // Takes the longest listed suffix; a listed suffix is cut off before parsing and its
        // length is added back to the end offset.
        String suffix = StringUtil.findLongestEndsWithSorted(mayBeNumStr, Constant.SORTED_NUMBER_SUFFIX);
        if (suffix.isEmpty() && numberMustHaveSuffix) {
            return new long[]{-1, endIndex};
        } else if (!suffix.isEmpty()) {
            mayBeNumStr = mayBeNumStr.substring(0, mayBeNumStr.length() - suffix.length());
        }

        // The leading character is dropped before parsing but still counted in exLen.
        if (!mayBeNumStr.isEmpty() && "\u7532\u4e59\u4e19\u4e01\u620a".contains(String.valueOf(mayBeNumStr.charAt(0)))) {  // 甲乙丙丁戊
            mayBeNumStr = mayBeNumStr.substring(1);
            exLen++;
        }

        long num = NumberUtil.extractNum(mayBeNumStr);
        // Zero is treated the same as no number.
        if (num <= 0) {
            return new long[]{-1, endIndex};
        }
        // For 12号 above, if 号 is a listed suffix and extractNum reads 12, the end is 3 + 2 + 0 + 1
        // = 6.
        return new long[]{num, endIndex + mayBeNumStr.length() + exLen + suffix.length()};
    }

    /**
     * 道路描述类，用于表示从address文本中提取道路的对象。
     */
    public static class InnerStreetDescription {
        public String roadName;
        /**
         * Null when no positive number follows the road.
         */
        public Long houseNumber;
        /**
         * Offset of the road's first character in the joined segments.
         */
        public int roadStartIndex;
        /**
         * The end offset from getHouseNum: the end of the house number when one was read,
         * otherwise the road's end.
         */
        public int roadEndIndex;
        /**
         * 2 for a data segment or a whole-segment dictionary match, 1 for a partial match, 0 for
         * no match.
         */
        public int verificationAttr;
        /**
         * The segment's data, the matched dictionary entity, or null.
         */
        public Object roadData;
        public InnerStreetDescription(String roadName, Long houseNumber, int roadStartIndex, int roadEndIndex, int verificationAttr, Object roadData) {
            this.roadName = roadName;
            this.houseNumber = houseNumber;
            this.roadStartIndex = roadStartIndex;
            this.roadEndIndex = roadEndIndex;
            this.verificationAttr = verificationAttr;
            this.roadData = roadData;
        }
    }
}
