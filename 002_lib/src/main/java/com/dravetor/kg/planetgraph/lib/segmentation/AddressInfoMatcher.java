/*
 * Picks which xiaoqu, office, mall and business-circle entities an address refers to, and uses
 * their places to fill in a missing province, city or region. Each type is looked up in the
 * address text left after the province, city and region are removed, through
 * AddressSubEntityMatcher. Each lookup gives one candidate plus the sets of places it belongs to.
 * When two types' place sets disagree, their names are compared to drop the weaker type. The
 * places of the remaining types are then merged. A unique value at a level fills that level when
 * the address lacks it, and an ambiguous value voids every match.
 */
package com.dravetor.kg.planetgraph.lib.segmentation;

import com.dravetor.kg.planetgraph.base.DataManager;
import com.dravetor.kg.planetgraph.base.entity.AddressSubEntity;
import com.dravetor.kg.planetgraph.base.entity.BusinessCircle;
import com.dravetor.kg.planetgraph.base.entity.City;
import com.dravetor.kg.planetgraph.base.entity.Mall;
import com.dravetor.kg.planetgraph.base.entity.Office;
import com.dravetor.kg.planetgraph.base.entity.Province;
import com.dravetor.kg.planetgraph.base.entity.Region;
import com.dravetor.kg.planetgraph.base.entity.Xiaoqu;
import com.dravetor.kg.planetgraph.lib.Address;
import com.dravetor.kg.planetgraph.lib.SegmentationConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class AddressInfoMatcher {

    /**
     * The order province, city, region decides which level is checked first, both in the conflict
     * test and when filling the address.
     */
    private static final String[] setKeys = {"province", "city", "region"};
    /**
     * Used as the place sets of types that are not matched at all. It is shared across calls and
     * only read here, so nothing may add to these sets.
     */
    private static final HashMap<String, HashSet> emptySets;

    static {
        emptySets = new HashMap<>();
        emptySets.put("province", new HashSet<>());
        emptySets.put("city", new HashSet<>());
        emptySets.put("region", new HashSet<>());
    }

    public static void match(Address address, SegmentationConfig segConfig, DataManager dataManager) {
        // input是过滤掉省市区字符串后的文本
        String input = address.getNonRegionText();

        AddressSubEntity xiaoquInfo, officeInfo, mallInfo;
        HashMap<String, HashSet> xiaoquRegionSets, officeRegionSets, mallRegionSets;
        // With the flag set, only business circles are looked up; the other three types get null
        // entities and so start out excluded.
        if (!segConfig.isNo_xiaoqu_or_office()) {
            Object[] objList = AddressSubEntityMatcher.getXiaoqu(address.getProvince(), address.getCity(), address.getRegion(), input, dataManager);
            xiaoquInfo = (AddressSubEntity) objList[0];
            xiaoquRegionSets = (HashMap<String, HashSet>) objList[1];

            objList = AddressSubEntityMatcher.getOffice(address.getProvince(), address.getCity(), address.getRegion(), input, dataManager);
            officeInfo = (AddressSubEntity) objList[0];
            officeRegionSets = (HashMap<String, HashSet>) objList[1];

            objList = AddressSubEntityMatcher.getMall(address.getProvince(), address.getCity(), address.getRegion(), input, dataManager);
            mallInfo = (AddressSubEntity) objList[0];
            mallRegionSets = (HashMap<String, HashSet>) objList[1];
        } else {
            xiaoquInfo = null;
            officeInfo = null;
            mallInfo = null;
            xiaoquRegionSets = emptySets;
            officeRegionSets = emptySets;
            mallRegionSets = emptySets;
        }
        Object[] objList = AddressSubEntityMatcher.getBusinessCircle(address.getProvince(), address.getCity(), address.getRegion(), input, dataManager);
        AddressSubEntity businessCircleInfo = (AddressSubEntity) objList[0];
        HashMap<String, HashSet> businessCircleRegionSets = (HashMap<String, HashSet>) objList[1];

        // Each row holds the entity at index 0, its place sets at index 1 and a type tag at index
        // 2; the loops below rely on these positions.
        List<List> infoPkg = Arrays.asList(
                Arrays.asList(xiaoquInfo, xiaoquRegionSets, "xiaoqu"),
                Arrays.asList(officeInfo, officeRegionSets, "office"),
                Arrays.asList(mallInfo, mallRegionSets, "mall"),
                Arrays.asList(businessCircleInfo, businessCircleRegionSets, "business_circle")
        );

        // A true entry means the type is excluded; types with no candidate start excluded.
        List<Boolean> beat = infoPkg.stream().map(it -> it.get(0) == null).collect(Collectors.toList());

        // Compares each pair of surviving types once. A pair is only judged when their places
        // conflict, so types pointing at the same places all survive.
        for (int i = 0; i < infoPkg.size() - 1; i++) {
            if (beat.get(i))
                continue;
            for (int j = i + 1; j < infoPkg.size(); j++) {
                if (beat.get(j))
                    continue;
                // 两种类型的AddressSubEntity，如果所属的province、city、region集合冲突的话，再判断重叠，选一个
                if (isTwoSetsConflicted((HashMap<String, HashSet>) infoPkg.get(i).get(1), (HashMap<String, HashSet>) infoPkg.get(j).get(1))) {
                    // A result of -1 means j's name contains i's, or appears later in the input.
                    // Then i drops out, and the inner loop stops because i needs no more
                    // comparisons. A result of 1 drops j and keeps comparing i with the rest. A
                    // result of 0 means equal names, and both types stay.
                    int cmpResult = AddressSubEntityMatcher.compareTwoBuildingStr(input, ((AddressSubEntity) infoPkg.get(i).get(0)).name, ((AddressSubEntity) infoPkg.get(j).get(0)).name);
                    if (cmpResult == 0)
                        continue;
                    else if (cmpResult == -1) {
                        beat.set(i, true);
                        break;
                    } else {
                        beat.set(j, true);
                    }
                }
            }
        }
        // Union, per level, of the places of every surviving type.
        HashMap<String, HashSet> totalSets = new HashMap<>();
        for (int i = 0; i < infoPkg.size(); i++) {
            if (beat.get(i))
                continue;
            HashMap<String, HashSet> sets = (HashMap<String, HashSet>) infoPkg.get(i).get(1);
            for (Map.Entry<String, HashSet> it : sets.entrySet()) {
                String key = it.getKey();
                HashSet update = totalSets.computeIfAbsent(key, k -> new HashSet());
                update.addAll(it.getValue());
            }
        }
        if (!totalSets.isEmpty()) {
            for (String key : setKeys) {
                HashSet sets = totalSets.get(key);
                if (sets != null) {
                    // More than one distinct place at a level makes the survivors ambiguous. Every
                    // entity slot is nulled, so the final loop passes null to the setter of each
                    // non-excluded type. The break leaves any level already filled by an earlier
                    // key untouched.
                    if (sets.size() > 1) {
                        for (List anInfoPkg : infoPkg) {
                            anInfoPkg.set(0, null);
                        }
                        break;
                    } else if (sets.size() == 1) {
                        // Exactly one place fills that level only when the address has none yet,
                        // so values parsed earlier always take precedence.
                        switch (key) {
                            case "province":
                                if (address.getProvince() == null)
                                    address.setProvince((Province) sets.iterator().next());
                                break;
                            case "city":
                                if (address.getCity() == null)
                                    address.setCity((City) sets.iterator().next());
                                break;
                            case "region":
                                if (address.getRegion() == null)
                                    address.setRegion((Region) sets.iterator().next());
                                break;
                        }
                    }
                }
            }
        }

        // Each surviving entity is stored through the setter chosen by its type tag; the cast
        // relies on the tag matching the entity's class.
        for (int i = 0; i < infoPkg.size(); i++) {
            if (beat.get(i))
                continue;
            switch ((String) infoPkg.get(i).get(2)) {
                case "xiaoqu":
                    address.setXiaoqu(((Xiaoqu) infoPkg.get(i).get(0)));
                    break;
                case "office":
                    address.setOffice(((Office) infoPkg.get(i).get(0)));
                    break;
                case "mall":
                    address.setMall(((Mall) infoPkg.get(i).get(0)));
                    break;
                case "business_circle":
                    address.setBusinessCircle(((BusinessCircle) infoPkg.get(i).get(0)));
                    break;
            }
        }
    }


    /**
     * Two types conflict when, at some level, both sets are non-empty and not equal. For example,
     * cities {A} and {B} conflict, while cities {A} and {} do not. Both maps must hold all three
     * keys, since each looked-up set is read without a null check.
     */
    private static boolean isTwoSetsConflicted(HashMap<String, HashSet> s1, HashMap<String, HashSet> s2) {
        for (String key: setKeys) {
            HashSet ss1 = s1.get(key);
            HashSet ss2 = s2.get(key);
            int ss1Size = ss1.size();
            int ss2Size = ss2.size();
            if (ss1Size != 0 && ss2Size != 0
                    && (ss1Size != ss2Size || !ss1.containsAll(ss2)))
                return true;
        }
        return false;
    }
}
