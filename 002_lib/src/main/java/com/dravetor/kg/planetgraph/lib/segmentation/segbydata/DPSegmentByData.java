/*
 * Splits an address string into labelled segments by searching for the best path over character
 * positions. The rule segmentation and the dictionary matches become edges. A queue-driven
 * relaxation over (index, state) pairs then keeps the best DPValue for each pair and records its
 * predecessor in preDic. segment builds the edges, runs the search, picks a final status and hands
 * it to getSegResult, which walks preDic backwards. It returns an Object[] holding the list of
 * segment strings and the matching list of SegmentDescription.
 */
package com.dravetor.kg.planetgraph.lib.segmentation.segbydata;

import com.dravetor.kg.planetgraph.base.DataManager;
import com.dravetor.kg.planetgraph.base.entity.City;
import com.dravetor.kg.planetgraph.base.entity.Province;
import com.dravetor.kg.planetgraph.base.entity.Region;
import com.dravetor.kg.planetgraph.lib.AddressEntityWithIndex;
import com.dravetor.kg.planetgraph.lib.segmentation.AddressSubEntityMatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DPSegmentByData {
    /**
     * 标签空为分词达成的，其余标签地址使用数据进行结构化
     */
    public final static String DESC_TYPE_DATA = "--";
    /**
     * Markers that getSegResult writes into SegmentDescription.descType: RULE for a rule edge,
     * SINGLE for a one-character step, SUFFIX for the unconsumed tail; DATA marks dictionary
     * edges.
     */
    public final static String DESC_TYPE_RULE = "-";
    public final static String DESC_TYPE_SINGLE = "=";
    public final static String DESC_TYPE_SUFFIX = "==";
    
    /**
     * 用于规则分词所带来的边setData
     */
    private static DataConfig ruleConfig = new DataConfig("rule", null, -1);
    
    /**
     * Working state shared by segment, update and getSegResult; nothing here clears it, so one
     * instance holds the search of one segment call.
     */
    private LinkedList<DPStatus> queue = new LinkedList<>();
    private HashMap<DPStatus, DPValue> bestValue = new HashMap<>();
    private HashSet<DPStatus> inQueueSet = new HashSet<>();

    /**
     * preNode, edgeUsed
     */
    private HashMap<DPStatus, Object[]> preDic = new HashMap<>();
    
    public Object[] segment(
        List<String> segAddress,
        Province province,
        City city,
        Region region,
        DataManager dataManager
    ) {
        // 每个地址结构的顺序按照我们的设计进行
        int[] stateChange = new int[] {
            1, 1, 1, 1,
            0, 0, 0, 1,
            0, 0
        };

        // Indexes into this joined string line up with the part boundaries of segAddress, so rule
        // edges and dictionary matches share one coordinate system.
        String address = String.join("", segAddress);
        
        // 记录每个结构前面如何切才是正确的，edge中为起始位置（包含），结束位置（不包含）
        @SuppressWarnings("unchecked")
        List<Edge>[] edges = new List[address.length()];
        for (int i = 0; i < edges.length; i++) {
            edges[i] = new LinkedList<Edge>();
        }

        // Single-character parts get no rule edge, because the one-character step in the search
        // already covers them.
        int lastEnd = 0;
        // 我们相信规则，已切的词语一定不会改变它的结果
        for (String onePart : segAddress) {
            int nextEnd = onePart.length() + lastEnd;
            if (nextEnd - lastEnd > 1) {
                edges[lastEnd].add(new Edge(lastEnd, nextEnd, ruleConfig, null));
            }
            lastEnd = nextEnd;
        }
        
        // The third argument is the edge order that the state check compares against, and only the
        // "circle" dictionary gets the extra matcher flag.
        DataConfig[] dataConfigList = new DataConfig[] {
            new DataConfig("office", dataManager.getOfficeDictionary(), 7),
            new DataConfig("xiaoqu", dataManager.getXiaoquDictionary(), 7),
            new DataConfig("mall", dataManager.getMallDictionary(), 7),
            new DataConfig("road", dataManager.getRoadDictionary(), 5),
            new DataConfig("circle", dataManager.getBusinessCircleDictionary(), 3)
        };
        for (DataConfig config : dataConfigList) {
            List<AddressEntityWithIndex> matchList = AddressSubEntityMatcher.getSubstringMatchedObject(
                address, config.dictionary, province, city, region, config.name.equals("circle")
            );
            for (AddressEntityWithIndex match : matchList) {
                edges[match.startIndex].add(new Edge(
                    match.startIndex, match.endIndex, config, match.entity
                ));
            }
        }

        // 结构按顺序，第三位对应我们的阶段，每处理完一个阶段才能进行下一个
        DPStatus initStatus = new DPStatus(0, 3);
        // Starting state 3 at index 0 with zero cost; every later status is reached only through
        // update.
        queue.add(initStatus);
        bestValue.put(initStatus, new DPValue(0, 0, 0));
        inQueueSet.add(initStatus);
        // A status can be re-queued whenever update improves it, so this runs until no value
        // improves rather than in one pass.
        while (queue.size() > 0) {
            // BFS每次由头部取出节点进行
            DPStatus headNode = queue.pollFirst();
            DPValue headValue = bestValue.get(headNode);
            
            inQueueSet.remove(headNode);
            
            int nowIndex = headNode.nowIndex;
            int nowState = headNode.nowState;
            int skippedHanzi = headValue.skippedHanzi;
            int segmentCount = headValue.segmentCount;
            int dataLength = headValue.dataLength;

            if (nowIndex < address.length()) {
                // 这里假设单个汉字为一个结构（小区门，小区房间等），这样方便后期禁止结构可以跳过一个字
                update(
                    new DPStatus(nowIndex + 1, nowState),
                    // skippedHanzi和dataLength会参与最终结果的计算，这里是一个边权
                    new DPValue(skippedHanzi + 1, segmentCount, dataLength),
                    headNode, null
                );

                for (Edge edge : edges[nowIndex]) {
                    // 如果边权的阶段, 小于状态, 则边权ban掉不继续运行, 也就是不允许出现地址阶段的倒退
                    int edgeOrder = edge.config.order;
                    // Rule edges have order -1 and are never banned; they also leave the state
                    // unchanged.
                    if (edgeOrder < nowState && edgeOrder != -1) {
                        continue;
                    }
                    int tmpDataLength = dataLength;
                    int nextState = nowState;

                    // 这里rule项的边要进行拆分，他相当于是0权值的另一条边
                    if (edgeOrder != -1) {
                        // Example: an edge of order 3 gives 3 + stateChange[3] = 4, order 5 stays
                        // 5, and order 7 moves to 8, which then bans any further order-7 edge.
                        nextState = edgeOrder + stateChange[edgeOrder];
                    }
                    // dataLength counts only characters covered by dictionary edges, so rule edges
                    // add a segment but no data length.
                    if (edge.config.dictionary != null) {
                        tmpDataLength += edge.endIndex - nowIndex;
                    }
                    update(
                        new DPStatus(edge.endIndex, nextState),
                        new DPValue(skippedHanzi, segmentCount + 1, tmpDataLength),
                        headNode, edge
                    );
                }
            }
        }
        
        DPStatus chosenStatus = null;
        DPValue chosenValue = null;
        // Every reached status is a candidate, not just those at the end of the string; unconsumed
        // characters are charged like skipped ones, at 1 each against 2 per skipped character.
        for (Map.Entry<DPStatus, DPValue> entry : bestValue.entrySet()) {
            DPStatus status = entry.getKey();
            DPValue value = entry.getValue();

            // 这个DPValue的重新赋值中, 可以对各个参数进行一些调整, 也就是可以对各因素的权值进行一些调整
            DPValue finalValue = new DPValue(
                value.skippedHanzi * 2 + address.length() - status.nowIndex,
                value.segmentCount,
                value.dataLength
            );
            // With >=, a tie keeps the earlier entry, so ties fall to HashMap iteration order.
            if (chosenValue != null && finalValue.compareTo(chosenValue) >= 0) {
                continue;
            }
            chosenValue = finalValue;
            chosenStatus = status;
        }
        return getSegResult(chosenStatus, address);
    }

    /**
     * Stores the value and predecessor only when the status is new or strictly better by
     * DPValue.compareTo; inQueueSet stops a status from sitting in the queue twice.
     */
    private void update(DPStatus status, DPValue value, DPStatus preStatus, Edge edge) {
        if (!bestValue.containsKey(status) || value.compareTo(bestValue.get(status)) < 0) {
            bestValue.put(status, value);
            preDic.put(status, new Object[] {preStatus, edge});
            if (!inQueueSet.contains(status)) {
                inQueueSet.add(status);
                queue.add(status);
            }
        }
    }
    
    /**
     * A chosen status short of the string end yields the rest as one SUFFIX segment whose start
     * and end states are both the final state.
     */
    private Object[] getSegResult(DPStatus chosenStatus, String address) {
        List<String> result = new ArrayList<>();
        List<SegmentDescription> stateDesc = new ArrayList<>();
        if (chosenStatus.nowIndex < address.length()) {
            result.add(address.substring(chosenStatus.nowIndex));
            stateDesc.add(new SegmentDescription(
                chosenStatus.nowState, chosenStatus.nowState, DESC_TYPE_SUFFIX, null
            ));
        }
        // The walk stops at the initial status, the only reached status that update never stores a
        // predecessor for; a null edge marks a one-character step.
        while (preDic.containsKey(chosenStatus)) {
            Object[] edgeArray = preDic.get(chosenStatus);
            DPStatus preStatus = (DPStatus) edgeArray[0];
            Edge edge = (Edge) edgeArray[1];
            result.add(address.substring(preStatus.nowIndex, chosenStatus.nowIndex));
            
            String symbol = DESC_TYPE_RULE;
            Object data = null;
            if (edge == null) {
                symbol = DESC_TYPE_SINGLE;
            } else if (edge.config.dictionary != null) {
                symbol = DESC_TYPE_DATA;
                data = edge.data;
            }
            stateDesc.add(new SegmentDescription(
                preStatus.nowState, chosenStatus.nowState, symbol, data
            ));
            chosenStatus = preStatus;
        }
        // Segments were collected from the end backwards, so reversing restores address order and
        // puts any suffix last.
        Collections.reverse(result);
        Collections.reverse(stateDesc);
        return new Object[] {result, stateDesc};
    }
}
