/*
 * Holds shared lookup tables for splitting and normalizing Chinese address text: a character map,
 * keyword arrays and compiled regular expressions, all in static fields. Static fields and blocks
 * run top to bottom when the class first loads. Derived arrays built from earlier ones are
 * therefore computed before the later sort block reorders their sources in place. After loading,
 * most plain keyword arrays are in ascending String order. The *_SORTED copies and REGION_KEYWORDS
 * stay in descending length order, so a longer entry such as "号楼" comes before its shorter prefix
 * "号".
 */
package com.dravetor.kg.planetgraph.lib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Constant {
    // 全角转半角的时候可以转换的，unicode 范围 65281-65374，but 全角空格是 12288
    public static final Map<Character, Character> EXTRA_QUANJIAO_TO_BANJIAO = new HashMap<>();

    static {
        // Each literal is a one-character string, so charAt(0) yields that character as the key or
        // value; the four quote entries map curly quotes onto the ASCII quote characters.
        EXTRA_QUANJIAO_TO_BANJIAO.put("　".charAt(0), " ".charAt(0));
        EXTRA_QUANJIAO_TO_BANJIAO.put("”".charAt(0), "\"".charAt(0)); // 全角的双引号转半角的双引号，单引号转半角的单引号
        EXTRA_QUANJIAO_TO_BANJIAO.put("“".charAt(0), "\"".charAt(0));
        EXTRA_QUANJIAO_TO_BANJIAO.put("’".charAt(0), "'".charAt(0));
        EXTRA_QUANJIAO_TO_BANJIAO.put("‘".charAt(0), "'".charAt(0));
    }

    public static final String[] SYMBOLS = new String[]{" ", "!", "\"", "*", ",", ".", ":", ";", "?", "`", "“", "”", "、", "。", "，"};
    public static final String[] SYMBOLS_WITH_BAR = new String[]{" ", "!", "\"", "*", ",", "-", ".", ":", ";", "?", "`", "“", "”", "、", "。", "，"};

    // 处理时的停用词
    public static final String[] STOP_WORDS = new String[]{"铁路", "村委", "庄子", "巷子", "道沟", "道河", "路灯", "路面", "园丁", "街道办事", "村民委员", "石家庄", "办证", "直辖县级行政区"};

    // 需要分段的关键词
    public static final String[] SEG_WORDS_LIST = new String[]{"街铺镇", "胡同", "小区", "社区", "大厦", "大道", "中路", "东路", "西路", "南路", "北路", "村桥村", "公寓", "街坊", "大街", "公路", "园区", "底商", "委员会", "委会", "街办", "街道办", "办事处", "专卖店", "县办", "广场", "交叉口", "交汇处", "交口"};
    public static final String[] SEG_KEY_LIST = new String[]{"村", "镇", "路", "乡", "街", "巷", "区", "庄", "道", "巷", "屯", "县", "弄", "大厦", "小区", "胡同", "公寓", "宿舍", "园", "街道"};
    /**
     * Not final and not declared with a value; it is filled by the static block just below, which
     * must run before the sort block that sorts it.
     */
    public static String[] SEG_WORDS_LIST_AND_KEY_LIST;
    static {
        // The HashSet drops words that appear in both lists, or twice in one, such as "巷", "小区"
        // and "胡同", so each appears once; its arbitrary order is fixed later by Arrays.sort.
        List<String> t = new ArrayList<String>(Arrays.asList(Constant.SEG_WORDS_LIST));
        t.addAll(Arrays.asList(Constant.SEG_KEY_LIST));
        Set<String> t2 = new HashSet<>(t);
        SEG_WORDS_LIST_AND_KEY_LIST = t2.toArray(new String[0]);
    }

    public static final String[] MUST_HAVE_PREFIX = new String[]{"口", "有限公司", "支行"};



    // 门牌号后缀
    public static final String[] NUMBER_SUFFIX = new String[]{"号楼", "号铺", "号院", "路口", "胡同", "国道", "横巷", "号", "楼", "单元", "弄", "幢", "座", "室", "层", "门", "栋", "商铺", "厂房", "班", "医院", "信箱", "房间", "房", "间", "米", "区", "小组", "度", "组", "处", "期"};

    /**
     * Built from NUMBER_SUFFIX before the sort block sorts that array, and as a new array, so it
     * keeps this length order. Stream sorting is stable, so equal-length words keep their declared
     * order, e.g. "号楼", "号铺", "号院" stay ahead of other two-character suffixes.
     */
    public static final String[] SORTED_NUMBER_SUFFIX = Stream.of(NUMBER_SUFFIX).sorted(Comparator.comparingInt(String::length).reversed()).collect(Collectors.toList()).toArray(new String[0]);

    // 街道和路
    public static final String[] STREET_KEYWORDS = new String[]{"路", "街", "巷", "道", "弄", "胡同", "坊", "街道", "道路"};

    public static final String[] STREET_PREFIX = new String[]{"和", "与"};

    public static final String[] STREET_DESC = new String[]{"交叉口", "交界处", "路口", "十字路口", "交岔口", "交口"}; // 出现在路后面，而不是前面的

    public static final String[] DESC_SEG_KEYWORDS = new String[]{"东侧", "西侧", "南侧", "北侧"};

    public static final String[] DESC_SUFFIX = new String[]{"东首", "南首", "西首", "北首", "东", "南", "西", "北", "公里", "交叉口", "交汇处", "交口", "交叉", "路口", "向东", "向西", "向南", "向北", "东行", "西行", "南行", "北行", "东北角", "西北角", "西南角", "东南角", "旁边", "东侧", "西侧", "南侧", "北侧", "左侧", "外侧", "内侧", "里测", "楼上", "对面", "对过", "门口", "楼内", "右侧", "东边", "西边", "南边", "北边", "左边", "右边", "外边", "里边", "路边", "东门", "西门", "南门", "北门", "边", "站口", "车站", "公交站", "东头", "西头", "南头", "北头", "后", "前", "桥头", "左手", "右手", "道边", "上方", "下方", "下", "上", "傍边", "路口", "岔口", "隔壁", "对过", "后门", "侧门", "交界处", "公园内", "對面", "背面", "前台", "口处", "西邻", "东邻", "南邻", "北邻", "左邻", "右邻", "侧", "后身", "交界", "转盘处", "转盘", "不详"};
    public static final String[] DISTANCE_SUFFIX = new String[]{"米", "千米", "公里", "m"};
    /**
     * Longest first, so "经济技术开发区" is listed before "开发区" and "区" endings. This array is not
     * re-sorted later.
     */
    public static final String[] REGION_KEYWORDS = Stream.of(new String[]{"高新技术产业园区", "高新园区", "高开区", "工业园区", "市区", "郊区", "高新区", "新区", "东区", "开发区", "经济开发区", "高新技术开发区", "经济技术开发区", "市辖区", "直辖县级行政区划", "直辖县级行政区"}).sorted(Comparator.comparingInt(String::length).reversed()).collect(Collectors.toList()).toArray(new String[0]);
    /**
     * Produces one "X段" string per character, e.g. '东' gives "东段" and '三' gives "三段", 13 entries
     * in all.
     */
    public static final String[] AFTER_STREET_WORDS = "东西南北一二三四五六七八九".chars().mapToObj(it -> String.valueOf((char) it) + "段").collect(Collectors.toList()).toArray(new String[0]);
    public static final String[] RUBBISH_WORDS_BETWEEN_REGION = new String[]{"暂缺", "辖区"}; // 想被append在region keyword 后面的清空垃圾

    public static final String[] SUB_DIVISIONS = new String[]{"分公司", "支行", "分部", "子公司", "办事处", "分行", "支部", "分校", "校区", "分院"};
    public static final String[] SUB_DIVISIONS_STOP = new String[]{"街道办事处"};

    // 不可被当作region的词
    public static final String[] REGION_DONT_DROP = new String[]{"中学", "大学", "小学", "政府"};

    // 乡镇级行政区划
    public static final String[] TOWN_ADMINISTRATIVE_REGION_SUFFIX = new String[]{"乡", "民族乡", "少数民族乡", "哈萨克乡", "自治乡", "街道", "镇",
            "苏木", "苏木乡", "民族苏木",
            "地区", "街道办", "街道办事处", "地区办事处",
            "居民委员会", "居委会"
    };
    /**
     * Copied before the source is sorted in place below, so this stays longest-first, e.g. "街道办事处"
     * ahead of "街道办" and "街道".
     */
    public static final String[] TOWN_ADMINISTRATIVE_REGION_SUFFIX_SORTED = Stream.of(TOWN_ADMINISTRATIVE_REGION_SUFFIX).sorted(Comparator.comparingInt(String::length).reversed()).collect(Collectors.toList()).toArray(new String[0]);

    public static final String[] TOWN_ADMINISTRATIVE_REGION_PURE_SUFFIX = new String[]{"街道办", "街道办事处", "办事处", "居民委员会", "居委会"};

    // 村级行政区划
    public static final String[] VILLAGE_ADMINISTRATIVE_REGION_SUFFIX = new String[]{"社区", "村", "嘎查", "嘎查村", "村委", "村委会", "村民委员会", "居委会", "居民委员会", "社区居委会", "社区居民委员会",
            "村村委会", "村村民委员会",
            "嘎查村委会", "嘎查村民委员会",
            "嘎查村村委会", "嘎查村村民委员会",
    };
    public static final String[] VILLAGE_ADMINISTRATIVE_REGION_SUFFIX_SORTED = Stream.of(VILLAGE_ADMINISTRATIVE_REGION_SUFFIX).sorted(Comparator.comparingInt(String::length).reversed()).collect(Collectors.toList()).toArray(new String[0]);
    public static final String[] VILLAGE_ADMINISTRATIVE_REGION_PURE_SUFFIX = new String[]{"村委会", "村民委员会", "居委会", "居民委员会"};

    /**
     * The character at index i is the Chinese numeral for i, e.g. charAt(3) is '三' and charAt(10)
     * is '十'.
     */
    public static final String CONVERT_TO_HANZI = "零一二三四五六七八九十";

    static {
        // Sorts in place by UTF-16 code unit, not by pronunciation, so Chinese words end up in
        // code point order.
        Arrays.sort(SYMBOLS);
        Arrays.sort(SYMBOLS_WITH_BAR);
        Arrays.sort(STOP_WORDS);
        Arrays.sort(SEG_WORDS_LIST);
        Arrays.sort(SEG_KEY_LIST);
        Arrays.sort(SEG_WORDS_LIST_AND_KEY_LIST);

        Arrays.sort(MUST_HAVE_PREFIX);
        Arrays.sort(NUMBER_SUFFIX);

        Arrays.sort(STREET_KEYWORDS);
        Arrays.sort(STREET_PREFIX);
        Arrays.sort(STREET_DESC);

        Arrays.sort(DESC_SEG_KEYWORDS);
        Arrays.sort(DESC_SUFFIX);

        Arrays.sort(DISTANCE_SUFFIX);

        Arrays.sort(AFTER_STREET_WORDS);
        Arrays.sort(RUBBISH_WORDS_BETWEEN_REGION);

        Arrays.sort(SUB_DIVISIONS);
        Arrays.sort(SUB_DIVISIONS_STOP);

        Arrays.sort(REGION_DONT_DROP);

        Arrays.sort(TOWN_ADMINISTRATIVE_REGION_SUFFIX);
        Arrays.sort(TOWN_ADMINISTRATIVE_REGION_PURE_SUFFIX);

        Arrays.sort(VILLAGE_ADMINISTRATIVE_REGION_SUFFIX);
        Arrays.sort(VILLAGE_ADMINISTRATIVE_REGION_PURE_SUFFIX);
    }

    // 门牌号中可能会出现的字符
    public static final Pattern RE_NUMBER = Pattern.compile("([A-Za-z0-9一二三四五六七八九十甲乙丙丁杠#-]+)");
    /**
     * Anchored at the end, so in "建设路12-3" it matches only the trailing "12-3", since "路" is
     * outside the class.
     */
    public static final Pattern RE_NUMBER_$ = Pattern.compile("([A-Za-z0-9一二三四五六七八九十甲乙丙丁杠#-]+)$");
    public static final Pattern RE_HANZI_NUMBER = Pattern.compile("([一二三四五六七八九十甲乙丙丁]+)");
    /**
     * Only uppercase letters and hyphens qualify; lowercase letters and digits do not match.
     */
    public static final Pattern RE_A_Z = Pattern.compile("[A-Z-]+");
    /**
     * Unlike RE_NUMBER it allows "百" and "千" but no Latin letters, "#" or hyphen.
     */
    public static final Pattern RE_NUMBER_ONLY = Pattern.compile("([0-9一二三四五六七八九十百千]+)");

    /**
     * Anchored at the start, so it only finds a run of these characters that begins the text.
     */
    public static final Pattern RE_NUMBERS_ALL = Pattern.compile("^([0-9A-Za-z一二三四五六七八九十百千甲乙丙丁-]+)");

    /**
     * Each alternative pairs one bracket style, and ".*" is greedy, so in "A(x)B(y)" one match
     * covers "(x)B(y)". Brackets of mixed styles such as "(…）" do not match.
     */
    public static final Pattern RE_BRACKET = Pattern.compile("\\(.*\\)|【.*】|\\{.*}|\\[.*]|（.*）");

    /**
     * Catches half-width brackets left unpaired: an opening "(" through to the end, as in "大厦(东门"
     * matching "(东门", or a lone ")".
     */
    public static final Pattern RE_HALF_BRACKET = Pattern.compile("\\(.*$|\\)"); // 对半括号

    // 位置描述关键词
    public static String[] DESC_KEYWORDS;

    static {
        // Gathered in a Set so that the duplicated "路口" and any generated word equal to a listed
        // one are kept once.
        Set<String> t = new HashSet<>(Arrays.asList(new String[]{"对过", "对面", "路口", "楼下", "旁边", "之间", "中间", "十字路口", "交叉", "岔口", "路边", "路旁", "附近", "村口", "交汇", "隔壁",
                "东南角", "西南角", "东北角", "西北角",
                "路口", "左手", "右手", "左首", "右首", "交口", "交界处", "出口", "侧门", "入口", "傍边"}));
        List<String> t2 = Arrays.asList(new String[]{"东", "西", "南", "北", "前", "后", "左", "右"});
        // Each of the eight direction characters gets five suffixes, e.g. "东" gives "东侧", "东面",
        // "东边", "东向" and "东往".
        for (String key : t2) {
            t.add(key + "侧");
            t.add(key + "面");
            t.add(key + "边");
            t.add(key + "向");
            t.add(key + "往");
        }
        // split("") breaks the string into its four single characters, so only the four compass
        // directions get these four suffixes.
        for (String key : "东西南北".split("")) {
            t.add(key + "行");
            t.add(key + "首");
            t.add(key + "口");
            t.add(key + "以");
        }

        // Converted from the set, so the order is arbitrary until the sort on the next line.
        DESC_KEYWORDS = t.toArray(new String[0]);
        Arrays.sort(DESC_KEYWORDS);
    }
}
