/*
 * Finds the best xiaoqu, office, mall or business-circle entity named inside an address string.
 * getSubEntity picks the type's dictionary and takes every dictionary key that occurs as a
 * substring of the input. These come from getSubstringMatchedObject, filtered to entities
 * compatible with the known province, city and region. It keeps the winner under
 * compareTwoBuildingStr, which prefers the longer containing name or else the later occurrence.
 * The result pairs the winner with the places of all entities that share its name. The four
 * getters only fix the type.
 */
package com.dravetor.kg.planetgraph.lib.segmentation;

import com.dravetor.kg.planetgraph.base.DataManager;
import com.dravetor.kg.planetgraph.base.entity.AddressSubEntity;
import com.dravetor.kg.planetgraph.base.entity.City;
import com.dravetor.kg.planetgraph.base.entity.Province;
import com.dravetor.kg.planetgraph.base.entity.Region;
import com.dravetor.kg.planetgraph.lib.AddressEntityWithIndex;
import com.dravetor.kg.planetgraph.lib.Constant;
import com.dravetor.kg.planetgraph.lib.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.TreeMap;

public class AddressSubEntityMatcher {
    public enum SubEntityType {Office, Xiaoqu, Mall, BusinessCircle}

    public static Object[] getOffice(Province province, City city, Region region, String input,
                                          DataManager dataManager) {
        return getSubEntity(SubEntityType.Office, province, city, region, input, dataManager);
    }

    public static Object[] getXiaoqu(Province province, City city, Region region, String input,
                                          DataManager dataManager) {
        return getSubEntity(SubEntityType.Xiaoqu, province, city, region, input, dataManager);
    }

    public static Object[] getMall(Province province, City city, Region region, String input,
                                          DataManager dataManager) {
        return getSubEntity(SubEntityType.Mall, province, city, region, input, dataManager);
    }

    public static Object[] getBusinessCircle(Province province, City city, Region region, String input,
                                          DataManager dataManager) {
        return getSubEntity(SubEntityType.BusinessCircle, province, city, region, input, dataManager);
    }

    public static Object[] getSubEntity(SubEntityType type,Province province, City city, Region region, String input,
                                              DataManager dataManager) {
        // Each enum value maps to one dictionary, keyed by entity name to the entities with that
        // name.
        TreeMap<String, List<AddressSubEntity>> obDic = null;
        switch (type) {
            case Office:
                obDic = dataManager.getOfficeDictionary();
                break;
            case Xiaoqu:
                obDic = dataManager.getXiaoquDictionary();
                break;
            case Mall:
                obDic = dataManager.getMallDictionary();
                break;
            case BusinessCircle:
                obDic = dataManager.getBusinessCircleDictionary();
                break;
        }


        AddressSubEntity candidate = null;
        HashSet<Province> provinceSet = new HashSet<>();
        HashSet<City> citySet = new HashSet<>();
        HashSet<Region> regionSet = new HashSet<>();

        // The map holds the same three set objects, so the clearing and adding below show through
        // in the returned map.
        HashMap<String, HashSet> allSets = new HashMap<>();
        allSets.put("province", provinceSet);
        allSets.put("city", citySet);
        allSets.put("region", regionSet);


        // Business-circle mode is detected by comparing dictionary references, which enables the
        // literal-key skip in the substring search.
        List<AddressEntityWithIndex> matchList = getSubstringMatchedObject(input, obDic, province, city, region, obDic == dataManager.getBusinessCircleDictionary());
        for (AddressEntityWithIndex match : matchList) {
            AddressSubEntity obj = match.entity;
            // Entities whose name is this literal are never candidates.
            if ("11".equals(obj.name))
                continue;
            if (candidate == null)
                candidate = obj;
            else {
                // A negative result means the new name beats the current candidate. The places
                // gathered so far belonged to the old winner, so they are discarded.
                int cmpResult = compareTwoBuildingStr(input, candidate.name, obj.name);
                if (cmpResult < 0) {
                    candidate = obj;
                    provinceSet.clear();
                    citySet.clear();
                    regionSet.clear();
                } else if (cmpResult > 0) {
                    // A losing entity contributes no places.
                    continue;
                }
            }

            // Reached for the first candidate, for a new winner and for equal names. For example,
            // two entities named "X" in cities C1 and C2 leave citySet as {C1, C2}.
            if (obj.province != null)
                provinceSet.add(obj.province);

            if (obj.city != null)
                citySet.add(obj.city);

            if (obj.region != null)
                regionSet.add(obj.region);
        }
        // Index 0 is the candidate, or null when nothing matched; index 1 is the map of place sets
        // by level.
        return (new Object[]{candidate, allSets});
    }


    public static List<AddressEntityWithIndex> getSubstringMatchedObject(String address, TreeMap<String, List<AddressSubEntity>> dic, Province province, City city, Region region, boolean isBusinessCircle) {
        // Defaults the shortest substring tried to two characters.
        return getSubstringMatchedObject(address, dic, province, city, region, 2, isBusinessCircle);
    }

    public static List<AddressEntityWithIndex> getSubstringMatchedObject(String address, TreeMap<String, List<AddressSubEntity>> dic, Province province, City city, Region region, int minLength, boolean isBusinessCircle) {
        List<AddressEntityWithIndex> resultArray = new ArrayList<>();
        // Tries every substring of at least minLength characters. For a 4-character address with
        // minLength 2, starts 0 to 2 give 3 + 2 + 1 = 6 lookups. An address shorter than minLength
        // yields an empty list.
        for (int startIndex = 0; startIndex < address.length() - minLength + 1; startIndex++) {
            String subStr = address.substring(startIndex);

            for (int endIndex = minLength; endIndex < subStr.length() + 1; endIndex++) {
                String tmpStr = subStr.substring(0, endIndex);
                // This literal key is never looked up when searching business circles.
                if ("保利温泉新城".equals(tmpStr) && isBusinessCircle)
                    continue;
                List<AddressSubEntity> objList = dic.get(tmpStr);
                if (objList == null)
                    continue;
                for (AddressSubEntity obj : objList) {
                    boolean regionNotInKeyWords;
                    boolean inRegionList;
                    // Province and city are compared by reference, and an unknown value on either
                    // side counts as compatible.
                    if ((province == null || obj.province == null || province == obj.province) &&
                            (city == null || obj.city == null || city == obj.city)) {
                        if (region != null) {
                            // Region names listed in Constant.REGION_KEYWORDS disable both region
                            // checks below.
                            regionNotInKeyWords = !StringUtil.isIn(region.name, Constant.REGION_KEYWORDS);
                            // A known region must match the entity's region by name, unless the
                            // entity has no region.
                            if (obj.region != null && !region.name.equals(obj.region.name) && regionNotInKeyWords) {
                                continue;
                            }
                            // With the city unknown, the entity's city must contain a region with
                            // the same name as the known one.
                            if (city == null && obj.city != null) {
                                if (regionNotInKeyWords) {
                                    inRegionList = false;
                                    if (obj.city.regions != null) {
                                        for (Region r : obj.city.regions.values()) {
                                            if (r.name.equals(region.name)) {
                                                inRegionList = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (!inRegionList)
                                        continue;
                                }
                            }
                        }
                    } else {
                        continue;
                    }
                    // The end index is exclusive and counts from the start of the full address.
                    resultArray.add(new AddressEntityWithIndex(obj, startIndex, startIndex + endIndex));
                }
            }
        }
        return resultArray;
    }

    /**
     * Returns 0 for equal names, -1 when s2 contains s1 and 1 when s1 contains s2, so the longer
     * containing name wins.
     */
    public static int compareTwoBuildingStr(String address, String s1, String s2) {
        if (Objects.equals(s1, s2))
            return 0;
        else if (s2.contains(s1))
            return -1;
        else if (s1.contains(s2))
            return 1;
        else {
            // Otherwise the name occurring later in the address wins. For example, in "aXbY" s1
            // "X" at 1 and s2 "Y" at 3 give -1, favouring s2. A name absent from the address
            // scores -1.
            int rindex1 = address.lastIndexOf(s1);
            int rindex2 = address.lastIndexOf(s2);
            return Integer.compare(rindex1, rindex2);
        }
    }
}
