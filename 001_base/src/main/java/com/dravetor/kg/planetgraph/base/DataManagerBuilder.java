/*
 * Turns tab-separated text lines into a DataManager and can write it to a Kryo file. Each line
 * becomes one entity, linked to an entity from an earlier line found by its slash path, so parents
 * must come before their children. Each name and alias is then indexed. Provinces, cities, regions
 * and shared town or village groups go into a sorted map that feeds an Aho-Corasick trie. Offices,
 * xiaoqu, malls, business circles and roads go into per-type sorted dictionaries held by the
 * DataManager.
 */
package com.dravetor.kg.planetgraph.base;

import com.dravetor.kg.planetgraph.base.entity.AddressEntity;
import com.dravetor.kg.planetgraph.base.entity.AddressSubEntity;
import com.dravetor.kg.planetgraph.base.entity.BusinessCircle;
import com.dravetor.kg.planetgraph.base.entity.City;
import com.dravetor.kg.planetgraph.base.entity.Mall;
import com.dravetor.kg.planetgraph.base.entity.Office;
import com.dravetor.kg.planetgraph.base.entity.Province;
import com.dravetor.kg.planetgraph.base.entity.Region;
import com.dravetor.kg.planetgraph.base.entity.Road;
import com.dravetor.kg.planetgraph.base.entity.Town;
import com.dravetor.kg.planetgraph.base.entity.TownGroup;
import com.dravetor.kg.planetgraph.base.entity.Village;
import com.dravetor.kg.planetgraph.base.entity.VillageGroup;
import com.dravetor.kg.planetgraph.base.entity.Xiaoqu;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Output;
import com.hankcs.algorithm.AhoCorasickDoubleArrayTrie;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 由文本数据生成 DataManager
 * 每行一个实体，以制表符分隔：类型、名称、别名（以|分隔）、母级全称路径（以/分隔）、纬度、经度
 */
public class DataManagerBuilder {

    /**
     * @param args [文本数据文件, 输出的 Kryo 文件]
     */
    public static void main(String[] args) throws IOException {
        // Reads the whole file into memory as UTF-8, builds, then serializes the result; the try
        // block closes and flushes the Kryo output.
        DataManager dataManager = build(Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8));
        try (Output output = new Output(new FileOutputStream(args[1]))) {
            new Kryo().writeObject(output, dataManager);
        }
    }

    public static DataManager build(List<String> lines) {
        // Maps each entity's full path to the entity. A province is keyed by its bare name, a
        // child by its parent path plus "/" plus its name, e.g. city B under province A is stored
        // as "A/B", which a region line then gives in its path field.
        Map<String, AddressEntity> entityByPath = new HashMap<>();
        // Keys are kept sorted because the trie is built from this map; each key holds every
        // entity or group that has that name or alias.
        TreeMap<String, Set<AddressEntity>> acMap = new TreeMap<>();
        // One group per distinct town or village name, so towns with the same name in different
        // regions share one trie entry.
        Map<String, TownGroup> townGroups = new HashMap<>();
        Map<String, VillageGroup> villageGroups = new HashMap<>();
        DataManager dataManager = new DataManager();
        // The dictionaries must exist before the loop, since dictionaryOf hands them out to be
        // filled.
        dataManager.setOfficeDictionary(new TreeMap<>());
        dataManager.setXiaoquDictionary(new TreeMap<>());
        dataManager.setMallDictionary(new TreeMap<>());
        dataManager.setBusinessCircleDictionary(new TreeMap<>());
        dataManager.setRoadDictionary(new TreeMap<>());

        for (String line : lines) {
            // Blank lines and lines starting with # are skipped.
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            // The -1 limit keeps trailing empty fields, so a line with empty coordinates still
            // yields six fields; at least four are needed for the path lookup.
            String[] fields = line.split("\t", -1);
            // A path not seen on an earlier line gives a null parent, which only a province can
            // take.
            AddressEntity parent = entityByPath.get(fields[3]);
            AddressEntity entity = newEntity(fields[0], parent);
            entity.name = fields[1];
            // An empty alias field gives no aliases rather than one empty alias.
            entity.alias = fields[2].isEmpty() ? new String[0] : fields[2].split("\\|");
            // Coordinates are set only when both columns exist and latitude is non-empty, latitude
            // first, e.g. "31.2" and "121.5" give {31.2, 121.5}.
            if (fields.length > 5 && !fields[4].isEmpty()) {
                entity.latlng = new double[]{Double.parseDouble(fields[4]), Double.parseDouble(fields[5])};
            }
            entityByPath.put(parent == null ? entity.name : fields[3] + "/" + entity.name, entity);

            // Aliases first, then the name; the set drops a name that repeats an alias, so the
            // entity is added once per distinct key.
            Set<String> keys = new LinkedHashSet<>(Arrays.asList(entity.alias));
            keys.add(entity.name);
            for (String key : keys) {
                if (entity instanceof Province || entity instanceof City || entity instanceof Region) {
                    acMap.computeIfAbsent(key, k -> new LinkedHashSet<>()).add(entity);
                } else if (entity instanceof Town) {
                    // The group is created and put into acMap only for the first town with this
                    // key; later towns just join its set.
                    townGroups.computeIfAbsent(key, k -> group(new TownGroup(), k, acMap)).towns.add((Town) entity);
                } else if (entity instanceof Village) {
                    villageGroups.computeIfAbsent(key, k -> group(new VillageGroup(), k, acMap)).villages.add((Village) entity);
                } else {
                    // Every other type is a sub-entity, listed under each key in the dictionary
                    // for its own type.
                    dictionaryOf(entity, dataManager).computeIfAbsent(key, k -> new ArrayList<>()).add((AddressSubEntity) entity);
                }
            }
            // A province's short name is its first alias, or null if it has no aliases. Cities and
            // regions are linked into their parent's collections, and a region replaces an earlier
            // one of the same name in its city.
            if (entity instanceof Province) {
                ((Province) entity).shortName = entity.alias.length > 0 ? entity.alias[0] : null;
            } else if (entity instanceof City) {
                ((City) entity).province.cities.add((City) entity);
            } else if (entity instanceof Region) {
                ((Region) entity).city.regions.put(entity.name, (Region) entity);
            }
        }

        // The trie can only be built after the loop, once every key is in acMap.
        AhoCorasickDoubleArrayTrie<Set<AddressEntity>> acAutomation = new AhoCorasickDoubleArrayTrie<>();
        acAutomation.build(acMap);
        dataManager.setAcAutomation(acAutomation);
        // Full data means at least one village line was loaded.
        dataManager.setFullData(!villageGroups.isEmpty());
        return dataManager;
    }

    /**
     * 按类型新建实体，并挂接母级
     */
    private static AddressEntity newEntity(String type, AddressEntity parent) {
        // An unknown type fails the whole build. The casts need each parent to be of the matching
        // type: a city under a province, a region under a city, a village under a town, and every
        // other type under a region.
        switch (type) {
            case "province":
                Province province = new Province();
                province.cities = new LinkedHashSet<>();
                return province;
            case "city":
                City city = new City();
                city.province = (Province) parent;
                city.regions = new LinkedHashMap<>();
                return city;
            case "region":
                Region region = new Region();
                region.city = (City) parent;
                region.province = region.city.province;
                return region;
            case "village":
                Village village = new Village();
                village.town = (Town) parent;
                // A village takes its region, city and province from its town.
                return withParent(village, village.town.region);
            case "town":
                return withParent(new Town(), (Region) parent);
            case "office":
                return withParent(new Office(), (Region) parent);
            case "xiaoqu":
                return withParent(new Xiaoqu(), (Region) parent);
            case "mall":
                return withParent(new Mall(), (Region) parent);
            case "business_circle":
                return withParent(new BusinessCircle(), (Region) parent);
            case "road":
                return withParent(new Road(), (Region) parent);
            default:
                throw new IllegalArgumentException("unknown type: " + type);
        }
    }

    /**
     * Copies the region's city and province, so a sub-entity holds its whole chain without walking
     * up.
     */
    private static AddressSubEntity withParent(AddressSubEntity entity, Region region) {
        entity.region = region;
        entity.city = region.city;
        entity.province = region.province;
        return entity;
    }

    /**
     * Names the group by its key, gives it an empty member set and registers it in acMap under
     * that key, so the trie finds the group rather than single towns or villages.
     */
    private static <T extends AddressEntity> T group(T group, String key, TreeMap<String, Set<AddressEntity>> acMap) {
        group.name = key;
        if (group instanceof TownGroup) {
            ((TownGroup) group).towns = new LinkedHashSet<>();
        } else {
            ((VillageGroup) group).villages = new LinkedHashSet<>();
        }
        acMap.computeIfAbsent(key, k -> new LinkedHashSet<>()).add(group);
        return group;
    }

    /**
     * Picks the dictionary by type; anything not matched here falls to roads, and among the types
     * newEntity creates that leaves only Road.
     */
    private static TreeMap<String, List<AddressSubEntity>> dictionaryOf(AddressEntity entity, DataManager dataManager) {
        if (entity instanceof Office) {
            return dataManager.getOfficeDictionary();
        } else if (entity instanceof Xiaoqu) {
            return dataManager.getXiaoquDictionary();
        } else if (entity instanceof Mall) {
            return dataManager.getMallDictionary();
        } else if (entity instanceof BusinessCircle) {
            return dataManager.getBusinessCircleDictionary();
        }
        return dataManager.getRoadDictionary();
    }
}
