/*
 * Logs and stores data snapshots. A TdaLog is saved as a "fbp_tdalog" record (formid, scheduleid,
 * batchno, orgid, orgviewid, exception, costtime, desc). A data-service snapshot row is saved as a
 * "fbp_dataservicesnap" record (schedule, org, batchno, and data: the row as JSON, field -> value),
 * unless the caller names another entity.
 */
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.bean.Pair;
import kd.tmc.fbp.common.bean.TdaLog;

public class SnapDataHelper {

    public static final String LOG_ENTITY = "fbp_tdalog";
    public static final String SNAP_ENTITY = "fbp_dataservicesnap";

    /** Left: the org id from the "org" filter's value (null without one); right: the "orgview" filter's id, if any. */
    public static Pair<Long, Long> getOrgAndOrgViewId(QFilter[] filters) {
        Long orgId = null;
        Long orgViewId = null;
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            if ("org".equals(filter.getProperty())) {
                orgId = toId(filter.getValue());
            } else if ("orgview".equals(filter.getProperty())) {
                orgViewId = toId(filter.getValue());
            }
        }
        return Pair.of(orgId, orgViewId);
    }

    private static Long toId(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(String.valueOf(value));
    }

    public static TdaLog createScheduleLog(String formid, DynamicObject scheduleSet, String batchno, Pair<Long, Long> orgs) {
        TdaLog log = createDataServiceScheduleLog(scheduleSet.getLong("id"), batchno, orgs);
        log.setFormid(formid);
        return log;
    }

    public static TdaLog createDataServiceScheduleLog(long scheduleId, String batchno, Pair<Long, Long> orgs) {
        TdaLog log = new TdaLog();
        log.setScheduleid(scheduleId);
        log.setBatchno(batchno);
        log.setOrgid(orgs.getLeft());
        log.setOrgviewid(orgs.getRight());
        return log;
    }

    /** Saves one snapshot record per row of ds into entity (SNAP_ENTITY when null). */
    public static void saveDataServiceSnap(long scheduleId, Long orgId, String batchno, DataSet ds, String entity) {
        String[] fields = ds.getRowMeta().getFieldNames();
        List<DynamicObject> records = new ArrayList<>();
        for (Row row : ds) {
            Map<String, Object> data = new LinkedHashMap<>();
            for (String field : fields) {
                data.put(field, row.get(field));
            }
            DynamicObject record = BusinessDataServiceHelper.newDynamicObject(entity == null ? SNAP_ENTITY : entity);
            record.set("schedule", scheduleId);
            record.set("org", orgId);
            record.set("batchno", batchno);
            record.set("data", SerializationUtils.toJsonString(data));
            records.add(record);
        }
        SaveServiceHelper.save(records.toArray(new DynamicObject[0]));
    }

    public static void saveLog(TdaLog log) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject(LOG_ENTITY);
        record.set("formid", log.getFormid());
        record.set("scheduleid", log.getScheduleid());
        record.set("batchno", log.getBatchno());
        record.set("orgid", log.getOrgid());
        record.set("orgviewid", log.getOrgviewid());
        record.set("exception", log.getException());
        record.set("costtime", log.getCosttime());
        record.set("desc", log.getDesc());
        SaveServiceHelper.save(new DynamicObject[] {record});
        log.setId(record.getLong("id"));
    }
}
