/*
 * Loads the source and target records by their id lists and pairs them by position. For a pair the
 * fields both records hold are compared, id and the save stamp createtime aside: references by
 * their id, numbers by value (1.0 equals 1.00), entry collections row by row, anything else with
 * equals. A position where only one side has a stored record gives a result without a partner.
 */
package kd.tmc.fbp.common.compare.api.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.compare.api.CompareApi;
import kd.tmc.fbp.common.compare.result.CompareResult;
import kd.tmc.fbp.common.util.EmptyUtil;

public class CompareApiImpl implements CompareApi {

    @Override
    public List<CompareResult> compare(List<Object> srcIdList, List<Object> tarIdList,
                                       String srcEntityType, String tarEntityType, String orgProp) {
        // A null id list counts as empty, so every stored record on the other side comes back as a
        // result without a partner.
        List<Object> srcIds = srcIdList == null ? Collections.emptyList() : srcIdList;
        List<Object> tarIds = tarIdList == null ? Collections.emptyList() : tarIdList;
        // Each side is loaded in one query. The maps are keyed by String.valueOf(id), so a Long 5
        // and a String "5" find the same record.
        Map<String, DynamicObject> srcMap = loadById(srcEntityType, srcIds);
        Map<String, DynamicObject> tarMap = loadById(tarEntityType, tarIds);
        List<CompareResult> results = new ArrayList<>();
        // Runs to the length of the longer list. For example, with 3 source ids and 1 target id,
        // positions 1 and 2 have tar null.
        for (int i = 0; i < Math.max(srcIds.size(), tarIds.size()); i++) {
            DynamicObject src = i < srcIds.size() ? srcMap.get(String.valueOf(srcIds.get(i))) : null;
            DynamicObject tar = i < tarIds.size() ? tarMap.get(String.valueOf(tarIds.get(i))) : null;
            // A position where neither id is stored yields nothing.
            if (src == null && tar == null) {
                continue;
            }
            if (src == null || tar == null) {
                DynamicObject one = src == null ? tar : src;
                // The org is read from whichever record exists, and idOf leaves the missing side's
                // id null.
                results.add(new CompareResult(one.get(orgProp), idOf(src), idOf(tar), Collections.<String>emptyList()));
                continue;
            }
            List<String> diffFields = diffFields(src, tar);
            // Pairs whose compared fields all match produce no result.
            if (!diffFields.isEmpty()) {
                results.add(new CompareResult(src.get(orgProp), src.get("id"), tar.get("id"), diffFields));
            }
        }
        return results;
    }

    private static Map<String, DynamicObject> loadById(String entityType, List<Object> ids) {
        Map<String, DynamicObject> map = new HashMap<>();
        if (ids.isEmpty()) {
            return map;
        }
        // Loads all fields. Ids with no stored record are simply absent from the map.
        DynamicObject[] records = BusinessDataServiceHelper.load(entityType, "*", new QFilter("id", "in", ids).toArray());
        for (DynamicObject record : records) {
            map.put(String.valueOf(record.get("id")), record);
        }
        return map;
    }

    private static Object idOf(DynamicObject record) {
        return record == null ? null : record.get("id");
    }

    private static List<String> diffFields(DynamicObject src, DynamicObject tar) {
        List<String> diff = new ArrayList<>();
        for (String name : src.getPropertyNames()) {
            // Only properties of src are walked, so a field that only tar has is never reported.
            if (!"id".equals(name) && !"createtime".equals(name) && tar.containsProperty(name) && !same(src.get(name), tar.get(name))) {
                diff.add(name);
            }
        }
        return diff;
    }

    private static boolean same(Object a, Object b) {
        // Collections match only when they have the same size and each pair of rows at the same
        // index has no differing field. The rows are checked through diffFields, so row id and
        // createtime are ignored too.
        if (a instanceof DynamicObjectCollection && b instanceof DynamicObjectCollection) {
            DynamicObjectCollection rowsA = (DynamicObjectCollection) a;
            DynamicObjectCollection rowsB = (DynamicObjectCollection) b;
            if (rowsA.size() != rowsB.size()) {
                return false;
            }
            for (int i = 0; i < rowsA.size(); i++) {
                if (!diffFields(rowsA.get(i), rowsB.get(i)).isEmpty()) {
                    return false;
                }
            }
            return true;
        }
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            // References count as equal when their ids match, whatever their other fields hold.
            return EmptyUtil.equals(((DynamicObject) a).get("id"), ((DynamicObject) b).get("id"));
        }
        if (a instanceof Number && b instanceof Number) {
            // Compares by value through the text form. For example, Integer 1 and BigDecimal 1.00
            // give compareTo 0, so they count as equal.
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
        }
        // Everything else, including mixed types such as a number against a string, goes to
        // EmptyUtil.equals.
        return EmptyUtil.equals(a, b);
    }
}
