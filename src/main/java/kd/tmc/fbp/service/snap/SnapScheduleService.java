/*
 * Runs data snapshot jobs over a list of schedule settings, one entry at a time. For each entry it
 * marks the thread as a snapshot run in ThreadCache, builds a TdaLog, loads the configured plugin
 * class by reflection and lets it fetch and store data under the given batch number. Any failure,
 * including an Error, is written into that entry's log instead of stopping the loop. The finally
 * block always stamps the elapsed time, picks up an optional description from ThreadCache and
 * saves the log.
 */
package kd.tmc.fbp.service.snap;

import com.alibaba.fastjson.JSON;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bd.gbs.plugin.largeboard.api.IDataSnapExecute;
import kd.bos.algo.DataSet;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.ExceptionUtils;
import kd.tmc.fbp.common.bean.TdaLog;
import kd.tmc.fbp.common.helper.SnapDataHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.snap.ITmcDataSnapExecute;
import kd.tmc.fbp.common.util.EmptyUtil;

public class SnapScheduleService {
	
	private static final Log logger = LogFactory.getLog(SnapScheduleService.class);
	
	public void schedule(List<DynamicObject> setList,QFilter[] filters,String batchno){
		for(DynamicObject scheduleSet:setList) {
			long time = System.nanoTime();
			TdaLog tdaLog = new TdaLog();
			// Both keys are set before the plugin runs, so code on the same thread can see that it
			// is inside a snapshot run and which batch it belongs to.
			ThreadCache.put("isSnapExcute", "true");
			ThreadCache.put("bathno", batchno);
			String formid = null;
			try {
				String queryplugin = scheduleSet.getString("queryplugin");
				String schemeid = scheduleSet.getString("queryitem");
				if (EmptyUtil.isNoEmpty(scheduleSet.getDynamicObject("reportform"))) {
					formid = scheduleSet.getDynamicObject("reportform").getString("number");
				}
				// The log is created before the plugin class is loaded, so a bad class name or a
				// failed cast is recorded against it. If this call itself throws, the blank TdaLog
				// made at the start of the loop receives the error.
				tdaLog = SnapDataHelper.createScheduleLog(formid, scheduleSet, batchno, SnapDataHelper.getOrgAndOrgViewId(filters));
				ITmcDataSnapExecute service = (ITmcDataSnapExecute) Class.forName(queryplugin).newInstance();
				// The continue still passes through finally, so an entry with no report form still
				// gets a saved log with its elapsed time.
				if (EmptyUtil.isEmpty(formid)) {
					logger.info("formid 为空" + queryplugin);
					continue;
				}
				
				//数据快照取数
				service.execute(formid, schemeid, filters, batchno);
				
			} catch (Exception e) {
				tdaLog.setException(ExceptionUtils.getExceptionStackTraceMessage(e));
				logger.error(ExceptionUtils.getExceptionStackTraceMessage(e));
			} catch (Throwable throwable) {
				tdaLog.setException(JSON.toJSONString(throwable.getStackTrace()));
				logger.error(JSON.toJSONString(throwable.getStackTrace()));
			} finally {
				
				// Converts nanoseconds to milliseconds: 2,500,000,000 ns / 1000 / 1000 gives 2500
				// ms.
				Long costMs = (System.nanoTime() - time) / 1000L /1000L;
				if (EmptyUtil.isNoEmpty(tdaLog)) {
					tdaLog.setCosttime(costMs);
					if (ThreadCache.exists("tdalogdesc"))
						tdaLog.setDesc((String) ThreadCache.get("tdalogdesc"));
					// Removed on every pass, so a description left by one entry is not copied into
					// the next entry's log.
					ThreadCache.remove("tdalogdesc");
					SnapDataHelper.saveLog(tdaLog);
				}
			}
		}
	}

	public void scheduleDataService(List<DynamicObject> setList,QFilter[] filters,String batchno){
		for(DynamicObject scheduleSet:setList) {
			long time = System.nanoTime();
			TdaLog tdaLog = new TdaLog();
			ThreadCache.put("isSnapExcute", "true");
			ThreadCache.put("bathno", batchno);
			try {
			    String queryplugin = scheduleSet.getString("plugin");
				tdaLog = SnapDataHelper.createDataServiceScheduleLog(scheduleSet.getLong("id"), batchno , SnapDataHelper.getOrgAndOrgViewId(filters));
				//数据快照取数
                IDataSnapExecute service = (IDataSnapExecute) Class.forName(queryplugin).newInstance();
                // Passes the plugin an empty map, the caller's filters and the setting's id as the
                // only extra argument.
                DataSet ds = service.data(new HashMap<>(), filters, new Object[]{scheduleSet.getLong("id")});
                // Takes the org id from the filter whose property is org. If no such filter
                // exists, get() throws NoSuchElementException, which the catch below records for
                // this entry only.
                Long orgId = ((DynamicObject) Arrays.stream(filters).filter(f -> f.getProperty().equals("org")).findFirst().get().getValue()).getLong("id");
                SnapDataHelper.saveDataServiceSnap(scheduleSet.getLong("id"), orgId, batchno, ds, null);
                logger.info("-----------数据服务对象数据快照取数接口结束 ="+ queryplugin + "; batchno="+batchno);
			} catch (Exception e) {
				tdaLog.setException(ExceptionUtils.getExceptionStackTraceMessage(e));
				logger.error(ExceptionUtils.getExceptionStackTraceMessage(e));
			} catch (Throwable throwable) {
				tdaLog.setException(JSON.toJSONString(throwable.getStackTrace()));
				logger.error(JSON.toJSONString(throwable.getStackTrace()));
			} finally {
				Long costMs = (System.nanoTime() - time) / 1000L /1000L;
				if (EmptyUtil.isNoEmpty(tdaLog)) {
					tdaLog.setCosttime(costMs);
					if (ThreadCache.exists("tdalogdesc"))
						tdaLog.setDesc((String) ThreadCache.get("tdalogdesc"));
					ThreadCache.remove("tdalogdesc");
					SnapDataHelper.saveLog(tdaLog);
				}
			}
		}
	}

	private List<DynamicObject> loadSnapScheduleSet(List<String> reports) {
		QFilter filter = new QFilter("enable", "=", true);
		filter.and(new QFilter("reportform.number", "in", reports));
		Map<Object, DynamicObject> snapSchedules = TmcDataServiceHelper.loadFromCache("fcs_snapschedule",
				"reportform,queryitem,queryparam,queryplugin", filter.toArray());
		return snapSchedules.values().stream().collect(Collectors.toList());
	}


}
