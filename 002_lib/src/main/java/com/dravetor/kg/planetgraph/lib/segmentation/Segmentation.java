/*
 * Turns a raw address string into an Address by cleaning the text, matching province, city,
 * region, town and village names from a checkPoint offset forward, and then passing the same
 * object to NonRegionAddressSegmentation. Matching reads dictionary hits from an Aho-Corasick
 * scan. Each stage starts where the previous one stopped, and a lower level that is found
 * overrides the higher levels it carries. Before town matching, the unconsumed text gets extra
 * commas and optional bracket cleaning and is scanned again. Whatever is left after the last match
 * becomes the non-region text.
 */
package com.dravetor.kg.planetgraph.lib.segmentation;

import com.dravetor.kg.planetgraph.base.DataManager;
import com.dravetor.kg.planetgraph.base.entity.AddressEntity;
import com.dravetor.kg.planetgraph.base.entity.City;
import com.dravetor.kg.planetgraph.base.entity.Province;
import com.dravetor.kg.planetgraph.base.entity.Region;
import com.dravetor.kg.planetgraph.base.entity.Town;
import com.dravetor.kg.planetgraph.base.entity.Village;
import com.dravetor.kg.planetgraph.lib.Address;
import com.dravetor.kg.planetgraph.lib.Constant;
import com.dravetor.kg.planetgraph.lib.SegmentationConfig;
import com.dravetor.kg.planetgraph.lib.TextCleaner;
import com.hankcs.algorithm.AhoCorasickDoubleArrayTrie;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class Segmentation {
    /**
     * NonRegionAddressSegmentation works on the same Address object, so the returned address holds
     * the results of both steps.
     */
    public static Address segment(String input, SegmentationConfig config, DataManager dataManager) {
        // address segment for region related text.
        Address address = segmentRegion(input, config, dataManager);
        NonRegionAddressSegmentation.segment(address, config, dataManager);

        return address;
    }

    /**
     * When the cleaned text is empty, or when province segmentation is off, this returns the
     * address built from the text with no region matching, and no non-region text or segment list
     * is set here.
     */
    private static Address segmentRegion(String input, SegmentationConfig config, DataManager dataManager) {
        // clean input
        input = TextCleaner.cleanPrefixAndSuffix(input);
        input = TextCleaner.cleanMidSymbol(input);
        input = TextCleaner.cleanQuanjiaoNumber(input);
        // replaceAll reads its first argument as a regex, here a single literal character, and
        // replaces it before fixSuffix runs.
        input = input.replaceAll("\u5dff", "\u5e02");
        input = TextCleaner.fixSuffix(input);

        Address address = new Address(input);
        if (input.isEmpty()) {
            return address;
        }

        if (config.isNeedProvinceSegmentation()) {
            // checkPoint is the offset in originText up to which region names are consumed; each
            // matcher below searches from it.
            int checkPoint = 0;
            String originText = address.getOriginText();
            // Each hit carries the set of entities whose name matches its span; every stage reuses
            // this list until the text is rescanned.
            List<AhoCorasickDoubleArrayTrie.Hit<Set<AddressEntity>>> wordNet = dataManager.getAcAutomation().parseText(originText);
            // A non-null result is {entity, end offset}, the same shape the city matcher returns.
            Object[] provinceResult = RegionSegmentation.segmentProvince(wordNet, checkPoint, originText);
            if (provinceResult != null) {
                address.setProvince((Province) provinceResult[0]);
                checkPoint = (int) provinceResult[1];
            }

            Object[] cityResult = RegionSegmentation.segmentCity(wordNet, checkPoint, originText, address.getProvince(), false);
            if (cityResult != null) {
                City city = (City) cityResult[0];
                address.setCity(city);
                address.setProvince(city.province);   // 即使province是null，也要如实传递
                checkPoint = (int) cityResult[1];
            }

            // Always an array: {Region, end offset} when a region is found, otherwise one element
            // holding the offset to continue from.
            Object[] regionResult = RegionSegmentation.segmentRegion(wordNet, checkPoint, originText, address.getProvince(), address.getCity(), false);
            if (regionResult.length == 2) {
                Region r = (Region) regionResult[0];
                address.setRegion(r);
                // A region's own non-null city and province take precedence over earlier matches.
                if (r.city != null) {
                    address.setCity(r.city);
                }
                if (r.province != null) {
                    address.setProvince(r.province);
                }
                checkPoint = (int) regionResult[1];
            } else {
                checkPoint = (int) regionResult[0];
            }

            // Looks for a further province right after the first chain, then a city and region
            // under it.
            Object[] provinceResult2 = RegionSegmentation.segmentProvince(wordNet, checkPoint, originText);
            if (provinceResult2 != null) {
                int checkPoint2 = (int) provinceResult2[1];
                Province province2 = (Province) provinceResult2[0];
                Object[] cityResult2 = RegionSegmentation.segmentCity(wordNet, checkPoint2, originText, province2, false);
                Object[] regionResult2;
                if (cityResult2 != null) {
                    checkPoint2 = (int) cityResult2[1];
                    City c = (City) cityResult2[0];
                    // The region is searched under the city's own province, not province2.
                    regionResult2 = RegionSegmentation.segmentRegion(wordNet, checkPoint2, originText, c.province, c, false);
                } else {
                    regionResult2 = RegionSegmentation.segmentRegion(wordNet, checkPoint2, originText, province2, null, false);
                }

                // The second chain replaces the address levels only when it ends in a region; the
                // city falls back to the second city and then to null, and the province falls back
                // to province2.
                if (regionResult2.length == 2) {
                    Region r = (Region) regionResult2[0];
                    checkPoint = (int) regionResult2[1];
                    address.setRegion(r);
                    if (r.city != null) {
                        address.setCity(r.city);
                    } else if (cityResult2 != null) {
                        address.setCity((City) cityResult2[0]);
                    } else {
                        address.setCity(null);
                    }
                    if (r.province != null) {
                        address.setProvince(r.province);
                    } else {
                        address.setProvince(province2);
                    }
                } else if ((cityResult2 == null && address.getCity() == null) || (cityResult2 != null && cityResult2[0] == address.getCity())) {
                    checkPoint = (int) regionResult2[0];
                }
            } else {
                // With no further province, a city and then a region under it are adopted only if
                // that region is found, falling back to the city and its province.
                Object[] cityResult3 = RegionSegmentation.segmentCity(wordNet, checkPoint, originText, null, true);
                if (cityResult3 != null) {
                    City c = (City) cityResult3[0];
                    Object[] regionResult2 = RegionSegmentation.segmentRegion(wordNet, (int) cityResult3[1], originText, c.province, c, true);
                    if (regionResult2.length == 2) {
                        Region r = (Region) regionResult2[0];
                        address.setRegion(r);
                        if (r.city != null) {
                            address.setCity(r.city);
                        } else {
                            address.setCity(c);
                        }
                        if (r.province != null) {
                            address.setProvince(r.province);
                        } else {
                            address.setProvince(c.province);
                        }
                        checkPoint = (int) regionResult2[1];
                    }
                }
            }

            // find Subdivision
            List<String> hasSubdivision = new ArrayList<>();
            List<String> hasSubdivisionStop = new ArrayList<>();
            // Keeps each SUB_DIVISIONS word found in the text, except one contained in a
            // SUB_DIVISIONS_STOP word that is also present; with ab and stop word xab both
            // present, ab is dropped even if it also occurs alone.
            for (String s : Constant.SUB_DIVISIONS) {
                if (originText.contains(s)) {
                    hasSubdivision.add(s);
                }
            }
            for (String s : Constant.SUB_DIVISIONS_STOP) {
                if (originText.contains(s)) {
                    hasSubdivisionStop.add(s);
                }
            }
            Set<String> removeDivision = new HashSet<>();
            for (String s1 : hasSubdivision) {
                for (String s2 : hasSubdivisionStop) {
                    if (s2.contains(s1)) {
                        removeDivision.add(s1);
                    }
                }
            }
            hasSubdivision.removeAll(removeDivision);

            List<Integer> extraCommaList = new ArrayList<>();

            if (address.getProvince() == null || address.getCity() == null) {
                // Returns {province, city, tail cut offset or null, comma offset or null}; both
                // levels are overwritten with its result, null included.
                Object[] add = RegionSegmentation.findAdditionalProvinceAndCity(wordNet, address.getProvince(), address.getCity(), address.getRegion(), originText, checkPoint, null);
                address.setProvince((Province) add[0]);
                address.setCity((City) add[1]);
                Integer needRemoveTailIndex = (Integer) add[2];
                if (add[3] != null) {
                    extraCommaList.add((Integer) add[3]);
                }
                if (needRemoveTailIndex != null) {
                    originText = originText.substring(0, needRemoveTailIndex);
                    // Hits that end after the cut are dropped, so no later match points past the
                    // new end.
                    wordNet = wordNet.stream().filter(it -> it.end <= needRemoveTailIndex).collect(Collectors.toList());
                }
            }
            // find another province and city exclude already found province and city
            if (!hasSubdivision.isEmpty() && (address.getProvince() == null || !originText.startsWith(address.getProvince().name))
                                    && (address.getCity() == null || !originText.substring(0, checkPoint).contains(address.getCity().name))) {
                // Adopted only for a non-null city that differs from the current one; checkPoint
                // resets to 0, so the whole text is carried forward.
                Object[] add = RegionSegmentation.findAdditionalProvinceAndCity(wordNet, address.getProvince(), null, null, originText, checkPoint, hasSubdivision);
                if (add[1] != null && add[1] != address.getCity()) {
                    address.setProvince((Province) add[0]);
                    address.setCity((City) add[1]);
                    checkPoint = 0;
                    Integer needRemoveTailIndex = (Integer) add[2];
                    if (add[3] != null) {
                        extraCommaList.add((Integer) add[3]);
                    }
                    if (needRemoveTailIndex != null) {
                        originText = originText.substring(0, needRemoveTailIndex);
                    }
                }
            }

            int finalCheckPoint = checkPoint;
            String remainingText = originText.substring(checkPoint);
            // Comma offsets are made relative to remainingText, those before it are dropped, and
            // the rest are sorted; each insertion shifts later ones by one, hence + i. With
            // offsets 5 and 8 and checkPoint 3, commas go in at 2 and 5 + 1 = 6.
            extraCommaList = extraCommaList.stream().map(it -> it - finalCheckPoint).filter(it -> it >= 0).sorted().collect(Collectors.toList());
            for (int i = 0; i < extraCommaList.size(); ++i) {
                int idx = extraCommaList.get(i) + i;
                remainingText = remainingText.substring(0, idx) + "," + remainingText.substring(idx);
            }

            if (config.isClean_bracket()) {
                remainingText = TextCleaner.cleanBracket(remainingText);
            }

            checkPoint = 0;
            // The inserted commas and removed brackets shift offsets, so hits are rebuilt over
            // remainingText and checkPoint restarts at 0 within it.
            wordNet = dataManager.getAcAutomation().parseText(remainingText);
            if (config.isSecondProvinceScan()) {
                if (address.getProvince() != null && address.getRegion() != null && address.getProvince().name.substring(0, 1).equals(originText.substring(0, 1))) {
                    // Skips, in list order, each region keyword the text starts with, then repeats
                    // of the known province, city and region names, so a restated chain is not
                    // matched twice.
                    for (String rk : Constant.REGION_KEYWORDS) {
                        if (remainingText.substring(checkPoint).startsWith(rk)) {
                            checkPoint += rk.length();
                        }
                    }

                    if (remainingText.substring(checkPoint).startsWith(address.getProvince().name)) {
                        checkPoint += address.getProvince().name.length();
                    }

                    if (address.getCity() != null) {
                        if (remainingText.substring(checkPoint).startsWith(address.getCity().name)) {
                            checkPoint += address.getCity().name.length();
                        }
                    }

                    if (remainingText.substring(checkPoint).startsWith(address.getRegion().name)) {
                        checkPoint += address.getRegion().name.length();
                    }

                    Province province2nd = null;
                    City city2nd;
                    Object[] provinceResult2nd = RegionSegmentation.segmentProvince(wordNet, checkPoint, remainingText);
                    if (provinceResult2nd != null) {
                        province2nd = (Province) provinceResult2nd[0];
                        checkPoint = (int) provinceResult2nd[1];
                    }

                    Object[] cityResult2nd = RegionSegmentation.segmentCity(wordNet, checkPoint, remainingText, province2nd, false);
                    if (cityResult2nd != null) {
                        city2nd = (City) cityResult2nd[0];
                        province2nd = city2nd.province;
                        // Checked from the offset before the city match, so it holds when the city
                        // name begins right there.
                        boolean gotExactCity = remainingText.substring(checkPoint).startsWith(city2nd.name);

                        Object[] regionResult2nd = RegionSegmentation.segmentRegion(wordNet, (int) cityResult2nd[1], remainingText, province2nd, city2nd, false);
                        // The new chain replaces the address levels when the city name began at
                        // that offset, or when both a new province and a region matched; the
                        // region is cleared if none followed.
                        if (gotExactCity || (regionResult2nd.length == 2 && provinceResult2nd != null)) {
                            address.setProvince(province2nd);
                            address.setCity(city2nd);
                            if (regionResult2nd.length == 2) {
                                address.setRegion((Region) regionResult2nd[0]);
                                checkPoint = (int) regionResult2nd[1];
                            } else {
                                address.setRegion(null);
                                checkPoint = (int) regionResult2nd[0];
                            }
                        }
                    }
                }

            }

            List<String> fixedSeg = new ArrayList<>();
            Town t;  // set mid level
            // Returns {entity, end offset, segment strings}; the town's non-null higher levels
            // override those on the address.
            Object[] townResult = RegionSegmentation.segTownOrVillage(wordNet, checkPoint, remainingText, address, false);
            if (townResult != null) {
                t = (Town) townResult[0];
                checkPoint = (int) townResult[1];
                address.setTown(t);
                if (t.province != null) {
                    address.setProvince(t.province);
                }
                if (t.city != null) {
                    address.setCity(t.city);
                }
                if (t.region != null) {
                    address.setRegion(t.region);
                }
                fixedSeg.addAll((Collection<? extends String>) townResult[2]);

                // The village search starts after the town, so no village is ever set without a
                // town.
                if (dataManager.isFullData() && !config.isRegionOnly()) {
                    Object[] villageResult = RegionSegmentation.segTownOrVillage(wordNet, checkPoint, remainingText, address, true);
                    if (villageResult != null) {
                        Village v = (Village) villageResult[0];
                        checkPoint = (int) villageResult[1];
                        address.setVillage(v);

                        fixedSeg.addAll((Collection<? extends String>) villageResult[2]);
                    }
                }
            }

            // The segment list is empty when no town matched.
            address.setNonRegionText(remainingText.substring(checkPoint));
            address.setSeg(fixedSeg);
        }
        return address;
    }

}
