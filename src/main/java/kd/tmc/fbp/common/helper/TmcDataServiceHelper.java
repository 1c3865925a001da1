/*
 * Loads business records through the platform's data service. The "FromCache" forms are served
 * by the same store; single loads give the first match or null.
 */
package kd.tmc.fbp.common.helper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TmcDataServiceHelper {

    public static DynamicObject[] load(String entityName, String fields, QFilter[] filters) {
        return BusinessDataServiceHelper.load(entityName, fields, filters);
    }

    /**
     * Loads every match and keeps the first, so with several matches the result depends on the
     * order the data service returns them; an empty result gives null.
     */
    public static DynamicObject loadSingle(String entityName, String fields, QFilter[] filters) {
        DynamicObject[] objects = load(entityName, fields, filters);
        return objects.length == 0 ? null : objects[0];
    }

    /**
     * Despite the name, this goes straight to the same filtered load as loadSingle; no cache is
     * consulted here.
     */
    public static DynamicObject loadSingleFromCache(String entityName, String fields, QFilter[] filters) {
        return loadSingle(entityName, fields, filters);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String fields) {
        return BusinessDataServiceHelper.loadSingle(pk, entityName, fields);
    }

    /**
     * Keys each record by its "id" value in load order. LinkedHashMap keeps that order, and a
     * repeated id keeps the later record in the first one's position.
     */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, String fields, QFilter[] filters) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject object : load(entityName, fields, filters)) {
            result.put(object.get("id"), object);
        }
        return result;
    }
}
