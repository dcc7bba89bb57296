/*
 * Recognises the administrative levels of an address (province, city, district, town, village) by
 * moving a check point forward through the text. Input is a list of Aho–Corasick trie hits, each
 * with a begin, an end and a set of candidate entities. Most methods first skip filler at the
 * check point, keep only hits that begin exactly there, and sort them longest first. They then
 * pick a candidate by its type, by exact full-name matching and by consistency with parents that
 * earlier calls found. Each returns an Object array that callers read by position: the entity,
 * then the new check point. segmentRegion can call segmentProvince, segmentCity and itself to
 * re-anchor, and findAdditionalProvinceAndCity runs segmentCityBody one hit at a time to fill a
 * missing province or city.
 */
package com.dravetor.kg.planetgraph.lib.segmentation;

import com.dravetor.kg.planetgraph.base.entity.AddressEntity;
import com.dravetor.kg.planetgraph.base.entity.AddressSubEntity;
import com.dravetor.kg.planetgraph.base.entity.City;
import com.dravetor.kg.planetgraph.base.entity.Province;
import com.dravetor.kg.planetgraph.base.entity.Region;
import com.dravetor.kg.planetgraph.base.entity.Town;
import com.dravetor.kg.planetgraph.base.entity.TownGroup;
import com.dravetor.kg.planetgraph.base.entity.Village;
import com.dravetor.kg.planetgraph.base.entity.VillageGroup;
import com.dravetor.kg.planetgraph.lib.Address;
import com.dravetor.kg.planetgraph.lib.Constant;
import com.dravetor.kg.planetgraph.lib.TextCleaner;
import com.dravetor.kg.planetgraph.lib.util.StringUtil;
import com.hankcs.algorithm.AhoCorasickDoubleArrayTrie;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * All methods are static and keep no state between calls; every result is an untyped Object array,
 * or null, that callers must cast by position.
 */
public class RegionSegmentation {


    /**
     * 识别省份
     *
     * @param checkWordNet wordNet
     * @param checkPoint 检查位点
     * @param str 原文
     * @return 分词结果，结果为空时返回null
     */
    public static Object[] segmentProvince(List<AhoCorasickDoubleArrayTrie.Hit<Set<AddressEntity>>> checkWordNet, int checkPoint
            , String str) {
        // 丢弃开头的“中国”
        if(str.substring(checkPoint).startsWith("中国")) checkPoint += 2;

        // The "中国" check runs on the raw text before cleaning, so a symbol or filler word in front
        // of that prefix stops it from being dropped.
        checkPoint = cleanRubbishWords(str, checkPoint);

        // 取当前位置开始的命中，按长度降序
        int finalCheckPoint = checkPoint;
        // All kept hits share the same begin, so sorting by end descending puts the longest match
        // first; e.g. hits [3,5) and [3,7) are ordered [3,7), [3,5).
        List<AhoCorasickDoubleArrayTrie.Hit<Set<AddressEntity>>> checkWordList = checkWordNet.stream()
                .filter(it->it.begin == finalCheckPoint)
                .sorted(Comparator.comparingInt((AhoCorasickDoubleArrayTrie.Hit<Set<AddressEntity>> it)->it.end).reversed())
                .collect(Collectors.toList());

        // No hit starts at the cleaned position, so no province is recognised here and the caller
        // keeps its own check point.
        if (checkWordList.isEmpty()) {
            return null;
        } else {
            // 取最长的命中
            AhoCorasickDoubleArrayTrie.Hit<Set<AddressEntity>> hit = checkWordList.get(0);

            // 判断同一个位置的多重命中
            for(AddressEntity candid:hit.value){
                // Only the longest hit is examined, and the first Province in its value set wins;
                // which one that is depends on the set's iteration order.
                if(candid instanceof Province){
                    // 后接分隔词或关键词且不满足全称条件时，不认作省份
                    String matchedStr = str.substring(hit.begin, hit.end);
                    // A match is rejected only when the text after it starts with a separator or
                    // keyword AND either the province has no cities or the matched text is neither
                    // its full name nor its short name plus "省". A full-name match followed by a
                    // keyword is therefore still accepted.
                    if(StringUtil.isStartsWith(str.substring(hit.end),
                            Constant.SEG_WORDS_LIST_AND_KEY_LIST) &&
                            (((Province)candid).cities==null || ((Province)candid).cities.isEmpty()
                            || (!matchedStr.equals(candid.name)
                            && !matchedStr.equals(((Province)candid).shortName+"省")))){
                        return null;
                    }

                    // The hit end becomes the new check point for the next level.
                    return new Object[]{candid, hit.end};
                }
            }
        }
        // The longest hit carried no Province; shorter hits at the same position are not tried.
        return null;
    }


    /**
     * 识别城市
     * @param checkWordList 词网命中列表
     * @param checkPoint 检查位点
     * @param str 原文
     * @param candidateProvince 候选母级省份，可为null
     * @param fullOnly 是否只做全称匹配
     * @return 分词结果，结果为空时返回null，返回结构为  [ City , city命中的末尾值 ]
     */
    public static Object[] segmentCity(List<AhoCorasickDoubleArrayTrie.Hit<Set<AddressEntity>>> checkWordList,
                                       int checkPoint, String str, Province candidateProvince, boolean fullOnly) {
        // 丢弃开头的“中国”
        if(str.substring(checkPoint).startsWith("中国")) checkPoint += 2;

        // Cleaning happens after the "中国" skip, as in segmentProvince, so the prefix must come
        // first in the raw text.
        checkPoint = cleanRubbishWords(str, checkPoint);

        // 取当前位置开始的命中，按长度降序
        int finalCheckPoint = checkPoint;
        // The parameter is replaced by the filtered, longest-first list, so segmentCityBody sees
        // only hits beginning at the cleaned position.
        checkWordList = checkWordList.stream().filter(it->it.begin == finalCheckPoint)
                .sorted(Comparator.comparingInt((AhoCorasickDoubleArrayTrie.Hit<Set<AddressEntity>> it)->it.end).reversed())
                .collect(Collectors.toList());

        // 识别
        Object[] result = segmentCityBody(checkWordList, str, candidateProvince, fullOnly);
        // Fallback for a parent province whose name contains "市": its first city, in the iteration
        // order of cities, is returned with the cleaned check point, so no text is consumed.
        if(result == null){
            // 直辖市省份后未写市名时，直接取其第一个市
            if(candidateProvince != null && candidateProvince.name.contains("市")){
                return new Object[]{candidateProvince.cities.iterator().next(), checkPoint};
            }else{
                return null;
            }
        }else{
            // The third element (hit begin) from segmentCityBody is dropped, so callers of
            // segmentCity get exactly [City, end].
            return new Object[]{result[0], result[1]};
        }
    }

    /**
     * 在给定命中中识别城市
     * @return 结果为空时返回null，返回结构为  [ City , city命中的末尾值, city命中的开始值 ]
     */
    public static Object[] segmentCityBody(List<AhoCorasickDoubleArrayTrie.Hit<Set<AddressEntity>>> checkWordList,
                                            String str, Province candidateProvince, boolean fullOnly) {
        // Two passes run over the same longest-first list: an exact full-name pass, then, unless
        // fullOnly, a looser pass that accepts short forms.
        if(!checkWordList.isEmpty()) {
            // 判断同一个位置的多重命中
            for(AhoCorasickDoubleArrayTrie.Hit<Set<AddressEntity>> hit:checkWordList) {
                for (AddressEntity candid : hit.value) {
                    if (candid instanceof City) {
                        // In the exact pass a city counts only if its province field is the very
                        // same object as the candidate province.
                        if (candidateProvince != null && ((City) candid).province != candidateProvince) {
                            continue;
                        }
                        // 全称匹配，且须属于候选省份
                        if (str.substring(hit.begin, hit.end).equals(candid.name)) {
                            // The first exact full-name match, in longest-first order, wins
                            // outright and is returned as [City, end, begin].
                            return new Object[]{candid, hit.end, hit.begin};
                        }
                    }
                }
            }

            // 全称识别模式结束
            if(fullOnly) return null;

            // Holds the first city accepted by the loose pass, with the end and begin of its hit.
            City survivedCity = null;
            int survivedCheckPoint = 0;
            int survivedBegin = 0;
            for(AhoCorasickDoubleArrayTrie.Hit<Set<AddressEntity>> hit:checkWordList) {
                // 无母级时跳过以“朝阳”开头的命中
                if(candidateProvince == null){
                    String subStr = str.substring(hit.begin);
                    // With no parent province, any hit whose text begins with "朝阳" is skipped in
                    // the loose pass, though the exact pass above could still have accepted it.
                    if(subStr.startsWith("朝阳")) continue;
                }

                for(AddressEntity candid:hit.value) {
                    if (candid instanceof City) {
                        // 搜索子文本 当前点之后
                        String left = str.substring(hit.end);
                        // valid means the text right after the hit starts with a separator or
                        // keyword, which marks the hit as a qualifier rather than a city.
                        boolean valid = StringUtil.isStartsWith(left, Constant.SEG_WORDS_LIST_AND_KEY_LIST);

                        // 后接本市下辖区县名时，不作为限定词处理
                        if(valid && StringUtil.isStartsWith(left, ((City)candid).regions.keySet())){
                            valid = false;
                        }

                        // 后接常用子区划词时，同样不作为限定词处理
                        if(valid && StringUtil.isStartsWith(left, Constant.SUB_DIVISIONS)){
                            valid = false;
                        }

                        // valid为真表示后接限定词，不可作为市级
                        if (!valid && (candidateProvince == null || candidateProvince.cities.contains(candid))) {
                            survivedCity = (City) candid;
                            survivedCheckPoint = hit.end;
                            survivedBegin = hit.begin;
                            // Stops scanning this hit's candidates; the outer break below then
                            // stops at the first hit that yielded a city.
                            break;
                        }
                    }
                }
                if (survivedCity != null) {
                    break;
                }
            }

            if (survivedCity != null) {
                // 补全名称中“自治”之后的部分
                if(survivedCity.name.contains("自治")){
                    String matched = str.substring(survivedBegin, survivedCheckPoint);
                    if(!matched.contains("自治")){
                        String zizhiPart = survivedCity.name.substring(survivedCity.name.indexOf("自治"));
                        String left = str.substring(survivedCheckPoint);
                        if(left.startsWith(zizhiPart)){
                            return new Object[]{survivedCity, survivedCheckPoint + zizhiPart.length(), survivedBegin};
                        }
                    }
                }

                // Without that completion the raw hit end and begin are returned.
                return new Object[]{survivedCity, survivedCheckPoint, survivedBegin};

            } else {
                return null;
            }
        }else{
            // No hits at this position means no city.
            return null;
        }
    }


    /**
     * 识别区域
     * @param wordList 词网命中列表
     * @param checkPoint 检查位点
     * @param str 原文
     * @param candidateProvince 候选母级省份，可为null
     * @param candidateCity 候选母级市，可为null
     * @param fullOnly 是否只做全称匹配
     * @return 分词结果 [ Region , 检查点 ]，未识别时返回仅含检查点的数组
     */
    public static Object[] segmentRegion(List<AhoCorasickDoubleArrayTrie.Hit<Set<AddressEntity>>> wordList, int checkPoint
            , String str
            , Province candidateProvince
            , City candidateCity, boolean fullOnly) {

        // Unlike segmentProvince and segmentCity, this method does not drop a leading "中国".
        checkPoint = cleanRubbishWords(str, checkPoint);

        // 取当前位置开始的命中，按长度降序
        int finalCheckPoint = checkPoint;
        // Same position filter and longest-first sort as the other recognisers; wordList itself
        // stays unfiltered for the recursive and fallback calls below.
        List<AhoCorasickDoubleArrayTrie.Hit<Set<AddressEntity>>> checkWordList = wordList.stream().filter(it->it.begin == finalCheckPoint)
                .sorted(Comparator.comparingInt((AhoCorasickDoubleArrayTrie.Hit<Set<AddressEntity>> it)->it.end).reversed())
                .collect(Collectors.toList());

        // 判断同一个位置的多重命中 —— 全称完全匹配
        {
            // 有可能出现多个选项，暂存，后续按母级选择合适的县级。
            List<Object[]> regionCandidates = new ArrayList<>();
            // Exact pass: a full-name Region whose city is the candidate city returns at once, and
            // any other full-name match is kept for parent-based choice.
            for (AhoCorasickDoubleArrayTrie.Hit<Set<AddressEntity>> hit : checkWordList) {
                String matchedStr = str.substring(hit.begin, hit.end);
                for (AddressEntity candid : hit.value) {
                    if (candid instanceof Region) {
                        if (matchedStr.equals(candid.name)) {
                            if (candidateCity != null && ((Region) candid).city == candidateCity) {
                                return new Object[]{candid, hit.end};
                            } else {
                                regionCandidates.add(new Object[]{candid, hit.end});
                            }
                        }
                    }
                }
            }

            // 只有一个选择
            if(regionCandidates.size() == 1 ){
                // A single exact match is returned even if its city or province differs from the
                // candidates.
                return regionCandidates.get(0);
            }else if(regionCandidates.size() > 1){
                // 如果省级为空，则取第一个，因为没有额外信息。
                if(candidateProvince==null){
                    Object[] candid = regionCandidates.get(0);
                    // With several matches and no province, a new Region built only from the first
                    // match's name is returned instead of any of the candidates.
                    return new Object[]{new Region(((Region)candid[0]).name),candid[1]};
                }else{
                    // 只有省级不为空 才做筛选
                    Province finalProvince = candidateProvince;
                    // Keeps only regions whose province is the same object as the candidate; if
                    // none remain, control falls through to the keyword and loose passes below.
                    regionCandidates = regionCandidates.stream().filter(it->((Region)it[0]).province == finalProvince)
                            .collect(Collectors.toList());

                    if(regionCandidates.size() == 1){
                        return regionCandidates.get(0);

                    }else if (regionCandidates.size() > 1){
                        // 仍有多个时只取名称
                        Object[] candid = regionCandidates.get(0);
                        return new Object[]{new Region(((Region)candid[0]).name),candid[1]};
                    }
                }
            }
        }

        // 当前点开始的表面匹配的全文
        String subStr = str.substring(checkPoint);

        // 全称模式下只识别区县关键词
        if (fullOnly) {
            boolean isFound = false;
            Region ret = null;
            // The first entry of REGION_KEYWORDS that the remaining text starts with wins, so the
            // array's order decides between overlapping keywords.
            for (String word : Constant.REGION_KEYWORDS) {
                if (subStr.startsWith(word)) {
                    isFound = true;
                    ret = new Region(word);
                    checkPoint = checkPoint + word.length();
                    break;
                }
            }
            if (isFound) {
                return new Object[]{ret, checkPoint};
            }
            // A one-element array means no region was found; it carries the cleaned check point so
            // the caller can continue from there.
            return new Object[]{finalCheckPoint};
        }


        // 搜索子文本 当前点之后，也包含候选母名称
        {
            // The loose pass is skipped when the text starts with the candidate city's name; the
            // city-skip recursion further down handles that case.
            if (candidateCity == null || !subStr.startsWith(candidateCity.name)) {
                List<Object[]> regionCandidates = new ArrayList<>();
                for(AhoCorasickDoubleArrayTrie.Hit<Set<AddressEntity>> hit:checkWordList) {
                    String leftStr = str.substring(hit.end);

                    // 后接限定词的命中不采用
                    if(StringUtil.isStartsWith(leftStr,
                            Constant.SEG_WORDS_LIST_AND_KEY_LIST)){
                        // A hit followed by a separator or keyword is a qualifier, not a region,
                        // in this pass.
                        continue;
                    }

                    for(AddressEntity candid:hit.value) {
                        if (candid instanceof Region) {
                            if (candidateCity !=null && ((Region)candid).city == candidateCity) {
                                int nextPos = hit.end;
                                // 后接不可丢弃词时，检查点停在命中开头
                                if (StringUtil.isStartsWith(leftStr,
                                        Constant.REGION_DONT_DROP)) {
                                    // When a word that must not be dropped follows, the check
                                    // point stays at the hit begin so the next step reads the
                                    // region text again instead of consuming it.
                                    nextPos = hit.begin;
                                }
                                return new Object[]{candid, nextPos};
                            }else{
                                // Each candidate is stored as [Region, end, begin, following text]
                                // so the same keep-or-consume rule can be applied once one is
                                // chosen.
                                regionCandidates.add(new Object[]{candid, hit.end, hit.begin, leftStr});
                            }
                        }
                    }
                }

                // 只有一个选择
                if(regionCandidates.size() == 1 ){
                    Object[] candid = regionCandidates.get(0);
                    // Same rule as above: begin if the following text starts with a must-keep
                    // word, otherwise end.
                    int nextPos =(int)(StringUtil.isStartsWith((String)candid[3],
                            Constant.REGION_DONT_DROP)?candid[2]:candid[1]);
                    return new Object[]{candid[0], nextPos};
                }else if(regionCandidates.size() > 1){
                    // 如果省级为空，则取第一个，因为没有额外信息。
                    if(candidateProvince==null){
                        Object[] candid = regionCandidates.get(0);
                        int nextPos =(int)(StringUtil.isStartsWith((String)candid[3],
                                Constant.REGION_DONT_DROP)?candid[2]:candid[1]);
                        return new Object[]{new Region(((Region)candid[0]).name), nextPos};
                    }else{
                        // 只有省级不为空 才做筛选
                        Province finalProvince = candidateProvince;
                        // As in the exact pass, filtering by province identity may empty the list,
                        // and then control goes on to the keyword pass.
                        regionCandidates = regionCandidates.stream().filter(it->((Region)it[0]).province == finalProvince)
                                .collect(Collectors.toList());

                        if(regionCandidates.size() == 1){
                            Object[] candid = regionCandidates.get(0);
                            int nextPos =(int)(StringUtil.isStartsWith((String)candid[3],
                                    Constant.REGION_DONT_DROP)?candid[2]:candid[1]);
                            return new Object[]{candid[0], nextPos};

                        }else if (regionCandidates.size() > 1){
                            // 仍有多个时只取名称
                            Object[] candid = regionCandidates.get(0);
                            int nextPos =(int)(StringUtil.isStartsWith((String)candid[3],
                                    Constant.REGION_DONT_DROP)?candid[2]:candid[1]);
                            return new Object[]{new Region(((Region)candid[0]).name), nextPos};
                        }

                    }
                }
            }

            // 识别区县关键词
            {
                boolean isFound = false;
                Region ret = null;
                // Fallback: a generic region keyword at the position yields a Region built from
                // that keyword and consumes it.
                for (String word : Constant.REGION_KEYWORDS) {
                    if (subStr.startsWith(word)) {
                        isFound = true;
                        ret = new Region(word);
                        checkPoint = checkPoint + word.length();
                        break;
                    }
                }
                if (isFound) {
                    return new Object[]{ret, checkPoint};
                }
            }

            // 母级检查 ******************************

            // 无母级
            if (candidateProvince == null && candidateCity == null) {
                // Without any parent there is nothing to re-anchor on, so recognition fails here.
                return new Object[]{finalCheckPoint};
            }
            if(candidateCity != null) {
                // 当前位置是省市全称时，跳过后递归识别
                if (candidateProvince != null) {
                    // If the text repeats the full province and city names, e.g. a 3-character
                    // province and a 3-character city, they are skipped and recognition restarts 6
                    // characters later.
                    String preWord = candidateProvince.name + candidateCity.name;

                    if (subStr.startsWith(preWord)) {
                        return segmentRegion(wordList, checkPoint + preWord.length(), str, candidateProvince, candidateCity, false);
                    }
                }
                // 当前位置是市名且后面不紧跟不可丢弃词时，跳过后递归识别
                if (subStr.startsWith(candidateCity.name) && !StringUtil.isStartsWith(str.substring(checkPoint + candidateCity.name.length()),
                        Constant.REGION_DONT_DROP)) {
                    // A repeated city name is skipped, unless a must-keep word follows it; each
                    // such recursion advances the check point by the name's length.
                    return segmentRegion(wordList, checkPoint + candidateCity.name.length(), str, candidateProvince, candidateCity, false);
                }
            }

            // 当前位置像是省名时重新识别省份
            if(candidateProvince != null && subStr.startsWith(candidateProvince.name.substring(0, 2))) {
                Object[] seg = segmentProvince(wordList, checkPoint, str);
                if (seg != null) {
                    candidateProvince = (Province) seg[0];
                    checkPoint = (int) seg[1];
                    subStr = str.substring(checkPoint);
                }
            }
            // 当前位置像是市名时重新识别城市
            City secCity = null;
            // The city is re-recognised with the possibly updated province, using loose matching.
            if(candidateCity != null && subStr.startsWith(candidateCity.name.substring(0, 2))) {
                Object[] seg = segmentCity(wordList, checkPoint, str, candidateProvince, false);
                if (seg != null) {
                    secCity = (City) seg[0];
                    checkPoint = (int) seg[1];
                }
            }

            // Recursion happens only if a city was found and the check point moved past where this
            // call started, so it cannot loop at one position; the new city's own province becomes
            // the candidate.
            if (secCity != null && checkPoint > finalCheckPoint) {
                // 以重新识别的城市递归识别区县
                return segmentRegion(wordList, checkPoint, str, secCity.province, secCity, false);
            }

        }

        // No region was recognised after every fallback.
        return new Object[]{finalCheckPoint};
    }

    /**
     * 搜索母级信息，Region识别前置检查。
     * @param checkWordList 词网命中列表
     * @param province 初始省
     * @param city 初始市
     * @param region 初始区
     * @param str 原文
     * @param checkPoint 原检查点
     * @param limitStr 限定词列表，市级命中后紧跟其中之一时直接采用该市
     * @return [province, city, 尾部切除位置, 需加逗号的位置]
     */
    public static Object[] findAdditionalProvinceAndCity (
            List<AhoCorasickDoubleArrayTrie.Hit<Set<AddressEntity>>> checkWordList, Province province, City city, Region region,
                                                  String str, int checkPoint, List<String> limitStr) {


        // 限制范围
        checkWordList = checkWordList.stream().filter(it->it.begin>checkPoint)
                // 先按结尾降序，再按开头升序
                .sorted(Comparator.comparingInt((AhoCorasickDoubleArrayTrie.Hit<Set<AddressEntity>> it)->-it.end)
                        .thenComparingInt(it->it.begin))
                .collect(Collectors.toList());

        // Hits were reduced to those beginning strictly after checkPoint and ordered by end
        // descending, then begin ascending. With checkPoint 3, hits [4,9), [6,7) and [5,9) become
        // [4,9), [5,9), [6,7), so matches nearer the end of the text are tried first. needAddComma
        // records the begin of the province hit that is chosen.
        Integer needAddComma = null;
        // 省级缺省检查
        if (province == null) {
            List<Province> pList = new ArrayList<>();
            List<Integer> commaList = new ArrayList<>();
            // The labelled break ends both loops at the first full-name province; non-full matches
            // are only collected until then.
            L:for(AhoCorasickDoubleArrayTrie.Hit<Set<AddressEntity>> hit:checkWordList) {
                for(AddressEntity candid:hit.value) {
                    if (candid instanceof Province) {
                        // 全称匹配直接采用
                        if (str.substring(hit.begin, hit.end).equals(candid.name)) {
                            province = (Province)candid;
                            needAddComma = hit.begin;
                            break L;
                        }
                        // 非全称先收集
                        pList.add((Province) candid);
                        commaList.add(hit.begin);
                    }
                }
            }
            // 尚未找到全称匹配 使用缺省候选
            if(province == null && !pList.isEmpty()){
                // Without a full-name match, the first collected province is used, i.e. the one
                // from the hit nearest the end.
                province = pList.get(0);
                needAddComma = commaList.get(0);

            }
        }

        // 市级缺省检查
        Integer needRemoveTailIndex = null;
        if (city == null) {

            // Wrapping each hit in its own list makes segmentCityBody judge one hit at a time in
            // tail-first order, instead of choosing the longest hit by itself.
            List<List<AhoCorasickDoubleArrayTrie.Hit<Set<AddressEntity>>>> hitList = new ArrayList<>();
            for(AhoCorasickDoubleArrayTrie.Hit<Set<AddressEntity>> hit:checkWordList) {
                hitList.add(Collections.singletonList(hit));
            }

            // 市级收集，可能多次命中
            LinkedHashSet<City> cList = new LinkedHashSet<>();

            // 与cList一一对应的尾部切除位置
            ArrayList<Integer> pendingRemoveTailIdxList = new ArrayList<>();

            for (List<AhoCorasickDoubleArrayTrie.Hit<Set<AddressEntity>>> hits : hitList) {
                Object[] cityResult;
                if(province == null) {
                    // 无母级识别
                    cityResult = segmentCityBody(hits, str, null, false);
                }else {
                    // 限定母级识别
                    cityResult = segmentCityBody(hits, str, province, false);

                    // 有限定词且未识别出或识别为直辖市下的市时，再做无母级识别
                    if(limitStr!=null && !limitStr.isEmpty() && (cityResult==null || ((City)cityResult[0]).province.name.contains("市"))) {
                        cityResult = segmentCityBody(hits, str, null, false);
                    }
                }

                if(cityResult==null){
                    continue;
                }
                City tCity = (City)cityResult[0];
                String subs = str.substring(hits.get(0).begin);
                // If the text from this hit onward contains the city's full name anywhere, that
                // city and its province are taken at once and pending candidates are discarded.
                if(subs.contains(tCity.name)){
                    // 后文含市全称，直接采用
                    province = tCity.province;
                    city = tCity;

                    // A tail-removal index is set only when the whole text ends with the matched
                    // string; it records where that match began.
                    if(str.endsWith(str.substring(((int)cityResult[2]), ((int)cityResult[1])))){
                        needRemoveTailIndex = ((int)cityResult[2]);
                    }
                    cList.clear();
                    pendingRemoveTailIdxList.clear();
                    break;
                }else {
                    boolean isDead = false;
                    if(limitStr!=null && !limitStr.isEmpty()) {
                        // 命中后紧跟限定词
                        if (StringUtil.isStartsWith(str.substring(((int) cityResult[1])), limitStr)) {
                            isDead = true;
                        }
                    }

                    if (isDead) {
                        province = tCity.province;
                        city = tCity;

                        cList.clear();
                        pendingRemoveTailIdxList.clear();
                        break;

                    } else {
                        // The LinkedHashSet keeps first-found order and rejects duplicates; the
                        // tail index is appended only when add succeeds, keeping the list aligned
                        // by position with cList.
                        if (cList.add(tCity)) {

                            // 记录尾部切除位置
                            if (str.endsWith(str.substring(((int) cityResult[2]), ((int) cityResult[1])))) {
                                pendingRemoveTailIdxList.add(((int) cityResult[2]));
                            } else {
                                pendingRemoveTailIdxList.add(null);
                            }
                        }
                    }
                }
            }

            if(!cList.isEmpty()){
                int i = 0;
                // 逐个检查候选市是否与已识别的区县相符
                for(City candid:cList){
                    // The first collected city is chosen that fits the known region: no region, a
                    // region named by a bare keyword, or a region whose city is that candidate. If
                    // none fits, city stays null.
                    if(region == null || StringUtil.isIn(region.name, Constant.REGION_KEYWORDS) || region.city == candid){

                        city = candid;
                        province = city.province;
                        needRemoveTailIndex = pendingRemoveTailIdxList.get(i);
                        break;
                    }
                    i++;
                }
            }
        }

        // Result layout is [Province, City, tail-removal index or null, comma position or null];
        // any of these may be null.
        return new Object[]{province, city, needRemoveTailIndex, needAddComma};
    }


    /**
     * 识别乡镇或村
     * @param checkWordList 词网命中列表
     * @param checkPoint 检查位点
     * @param str 原文
     * @param address 已识别的地址，用于母级筛选
     * @param useVillage true:识别村,false:识别镇
     * @return index0:识别结果 index1:checkPoint index2:补充的片段列表
     */
    public static Object[] segTownOrVillage(List<AhoCorasickDoubleArrayTrie.Hit<Set<AddressEntity>>> checkWordList
            , int checkPoint
            , String str
            , Address address, boolean useVillage) {
        // Filler is skipped before filtering, so every kept hit begins at the cleaned check point,
        // which the match lengths below rely on.
        checkPoint = cleanRubbishWords(str, checkPoint);

        int finalCheckPoint = checkPoint;
        checkWordList = checkWordList.stream().filter(it->it.begin == finalCheckPoint)
                .sorted(Comparator.comparingInt((AhoCorasickDoubleArrayTrie.Hit<Set<AddressEntity>> it)->it.end).reversed())
                .collect(Collectors.toList());



        // Village mode looks for VillageGroup candidates and town mode for TownGroup candidates; a
        // group expands into the concrete entities sharing a name.
        Class matchType;
        if(useVillage) {
            matchType = VillageGroup.class;
        }else{
            matchType = TownGroup.class;
        }

        // 命中结果：[实体, 结束位置, 开始位置]
        List<Object[]> results = new ArrayList<>();

        // The distinct parents of all matching candidates are gathered to detect ambiguity; the
        // town set exists only in village mode.
        Set<Province> provinceOfObject = new HashSet<>();
        Set<City> cityOfObject = new HashSet<>();
        Set<Region> regionOfObject = new HashSet<>();
        Set<Town> townOfObject = null;
        if(useVillage) {
            townOfObject = new HashSet<>();
        }

        // 收集与已识别母级相符的候选
        for(AhoCorasickDoubleArrayTrie.Hit<Set<AddressEntity>> hit:checkWordList) {
            for(AddressEntity obj:hit.value) {
                if(matchType.isInstance(obj)){
                    Set group;
                    if(useVillage) {
                        group = ((VillageGroup)obj).villages;
                    }else{
                        group = ((TownGroup)obj).towns;
                    }

                    for (Object candidO : group) {
                        AddressSubEntity candid = (AddressSubEntity) candidO;
                        boolean isMatched = true;
                        // Each parent level already on the address must be the identical object on
                        // the candidate; a level the address lacks filters nothing.
                        if (address.getProvince() != null && address.getProvince() != candid.province) {
                            isMatched = false;
                        }

                        if (address.getCity() != null && address.getCity() != candid.city) {
                            isMatched = false;
                        }

                        if (address.getRegion() != null && address.getRegion() != candid.region) {
                            isMatched = false;
                        }

                        if (isMatched) {
                            // Entries are [entity, hit end, hit begin], added in longest-hit-first
                            // order.
                            results.add(new Object[]{candid, hit.end, hit.begin});

                            // Null parents are not added, so a candidate missing a level does not
                            // count towards ambiguity.
                            if (candid.province != null) provinceOfObject.add(candid.province);
                            if (candid.city != null) cityOfObject.add(candid.city);
                            if (candid.region != null) regionOfObject.add(candid.region);
                            if(useVillage) {
                                if (((Village)candid).town != null) townOfObject.add(((Village) candid).town);
                            }
                        }
                    }
                }
            }
        }

        // 完全无命中
        if (results.size() == 0) {
            return null;
        }


        // 母级无歧义时才处理
        if (provinceOfObject.size() <= 1 && cityOfObject.size() <= 1 && regionOfObject.size() <= 1
                && (!useVillage ||(useVillage && townOfObject.size() <= 1))) {

            // Reached only when candidates share at most one distinct province, city, region and,
            // for villages, town; otherwise the method returns null below.
            int bestMatchLen = 0;
            Object[] bestResult = null;

            String[] suffixArray;
            String[] pureSuffixArray;
            if(useVillage){
                suffixArray = Constant.VILLAGE_ADMINISTRATIVE_REGION_SUFFIX_SORTED;
                pureSuffixArray = Constant.VILLAGE_ADMINISTRATIVE_REGION_PURE_SUFFIX;

            }else{
                suffixArray = Constant.TOWN_ADMINISTRATIVE_REGION_SUFFIX_SORTED;
                pureSuffixArray = Constant.TOWN_ADMINISTRATIVE_REGION_PURE_SUFFIX;

            }

            for(Object[] result:results) {

                // 检查前向匹配得到有效的尾端，检查原文的头端
                String matchedName = str.substring(((int)result[2]), ((int)result[1]));

                // endswith最长
                String existedSuffix = StringUtil.findLongestEndsWithSorted(matchedName, suffixArray);
                // 测试头重叠
                String allSuffix = StringUtil.findLongestStartsKeywords(existedSuffix + str.substring(((int)result[1])), suffixArray);
                // existedSuffix is the longest listed suffix the matched text already ends with.
                // allSuffix is the longest listed suffix at the start of that suffix joined to the
                // text after the hit, so a suffix split across the hit end is still found. With no
                // suffix the candidate is skipped.
                if(allSuffix.isEmpty()){
                    continue;
                }
                // The existing suffix is replaced by the longer one; e.g. a 3-character match
                // ending in a 1-character suffix that extends to a 2-character suffix gives 3 - 1
                // + 2 = 4.
                int matchedLength = matchedName.length() - existedSuffix.length() + allSuffix.length();
                // Strictly greater, so on equal length the earlier result, from the longer hit, is
                // kept.
                if(matchedLength>bestMatchLen){
                    bestMatchLen = matchedLength;
                    bestResult = result;
                }


                // 已有后缀时，再尝试命中之后直接接后缀
                if(!existedSuffix.isEmpty()) {

                    // Second try: a different suffix directly after the full match, as when the
                    // name already ends in one suffix and another follows.
                    allSuffix = StringUtil.findLongestStartsKeywords(str.substring(((int) result[1])), suffixArray);
                    if(allSuffix.isEmpty() || allSuffix.equals(existedSuffix)){
                        continue;
                    }

                    // Here the whole matched text is kept and the new suffix is added on; e.g. 3 +
                    // 2 = 5.
                    matchedLength = matchedName.length() + allSuffix.length();
                    if(matchedLength>bestMatchLen){
                        bestMatchLen = matchedLength;
                        bestResult = result;
                    }

                }
            }

            // Every candidate lacked a usable suffix.
            if(bestResult == null){
                return null;
            }else{
                AddressSubEntity entity = (AddressSubEntity) bestResult[0];

                // 后接不可丢弃词时，检查点不前移
                int checkPointResult = checkPoint;
                // bestMatchLen is counted from checkPoint, which is valid because every hit begins
                // there; it is consumed only when no must-keep word follows.
                if(!StringUtil.isStartsWith(str.substring(checkPoint + bestMatchLen), Constant.REGION_DONT_DROP)) {
                    checkPointResult += bestMatchLen;
                }

                String bestMatchedStr = str.substring(checkPoint, checkPoint + bestMatchLen);
                // 以纯后缀结尾但与实体名不同，且其后为空或以数字开头时，记录该片段
                List<String> fixedSegList = new ArrayList<>();

                String tempAddr = str.substring(checkPointResult);
                // A matched text ending in a pure suffix but different from the entity's name is
                // recorded as an extra segment, but only if nothing follows or the cleaned
                // remainder starts with a number.
                if(StringUtil.isEndsWith(bestMatchedStr, pureSuffixArray) && !(bestMatchedStr.equals(entity.name))){
                    if(tempAddr.length() == 0){
                        fixedSegList.add(bestMatchedStr);

                    }else if(!StringUtil.findStartNum(TextCleaner.cleanPrefixAndSuffix(tempAddr)).isEmpty()){
                        // 数字开头
                        fixedSegList.add(bestMatchedStr);
                    }
                }


                // Result layout is [entity, new check point, list of extra segments, possibly
                // empty].
                return new Object[]{
                        bestResult[0]
                        , checkPointResult
                        , fixedSegList
                };

            }


        } else {

            // 母级有歧义时不识别
            return null;
        }

    }


    /**
     * 清理邻接区域之间的垃圾词
     * @param str 原文
     * @param checkPoint 检查点
     * @return checkPoint 抛弃无用词句的检查点
     */
    private static int cleanRubbishWords(String str, int checkPoint) {
        // 跳过开头的符号
        String tmpStr = str.substring(checkPoint);
        // Symbols are skipped first, so a symbol before a filler word does not block that word's
        // removal.
        checkPoint += TextCleaner.checkSymbolPrefix(tmpStr);

        // 跳过区划之间的无用词
        tmpStr = str.substring(checkPoint);
        // Only the single longest filler word at the position is skipped; a symbol or second
        // filler word after it stays.
        checkPoint += StringUtil.findLongestStartsKeywords(tmpStr,
                Constant.RUBBISH_WORDS_BETWEEN_REGION).length();
        // The returned position is never before the input check point.
        return checkPoint;
    }


}
