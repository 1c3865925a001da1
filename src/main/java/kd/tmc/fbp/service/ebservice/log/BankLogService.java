/*
 * Builds one bank-log record for a single bank request and fills it in as the exchange goes on.
 * Both constructors first stamp a fresh id, the log type, the current time and user, and a "0"
 * exception flag. setRequest then records the request, and setResponse or the three exception
 * setters record the outcome; any exception path sets the flag to "1". save and update pass the
 * same record to payLogger, differing only in the initSave flag. Callers are expected to save
 * first and update later.
 */
package kd.tmc.fbp.service.ebservice.log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.ExceptionUtils;
import kd.tmc.fbp.common.log.PayLogger;
import kd.tmc.fbp.common.log.bean.BankLog;
import kd.tmc.fbp.common.log.bean.BankLogDetail;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.webapi.ebentity.EBRequest;

public class BankLogService {
    /**
     * One mutable record per service instance; every setter writes into it, so an instance should
     * serve a single request.
     */
    private BankLog bankLog = new BankLog();
    private static final PayLogger payLogger = PayLogger.create(BankLogService.class);

    private static final Log logger = LogFactory.getLog(BankLogService.class);

    public BankLogService() {
        // The id comes from DB.genLongId using the alias of the bei_banklog entity, so it is drawn
        // from that entity's id sequence.
        long bankLogId = DB.genLongId(EntityMetadataCache.getDataEntityType("bei_banklog").getAlias());
        bankLog.setLogType("banklog");
        bankLog.setId(bankLogId);
        bankLog.setIsException("0");
        bankLog.setTime(new Date().getTime());
        bankLog.setExecutor(RequestContext.get().getCurrUserId());
    }

    /**
     * Runs the no-argument constructor first so id, time and executor are set, then copies the
     * caller's source bill, amount and detail fields.
     */
    public BankLogService(BankLogInfo logInfo) {
        this();
        bankLog.setSourceId(logInfo.getSourceId());
        bankLog.setSrcBizId(logInfo.getSrcBizId());
        bankLog.setSourceBillNo(logInfo.getBillNo());
        bankLog.setSourceBillType(logInfo.getEntityName());
        bankLog.setCompanyId(logInfo.getOrgid());
        bankLog.setPayCurrencyId(logInfo.getPayCurrencyId());
        bankLog.setPayTotalAmt(logInfo.getPayTotalAmt());
        bankLog.setDetailList(logInfo.getLogDetailList());
        bankLog.setRequestId(logInfo.getRequestId());
    }

    public void setRequest(EBRequest request) {
//这几类业务的日志类型需带上子类型
        List<String> types = Arrays.asList("notePayable", "noteReceivable", "queryNoteDetail");
        String bizType = request.getHeader().getBizType();
        if (types.contains(bizType)) {
            String subBizType = request.getHeader().getSubBizType();
            bizType = bizType + "_" + subBizType;
        }
        logger.debug("logRequest--request:" + JSON.toJSONString(request));
        bankLog.setBankLogType(bizType);
        bankLog.setTransType("send");
        // The stored send info is pretty-printed JSON, while the debug line above logs the compact
        // form.
        bankLog.setSendInfo(JSON.toJSONString(request, true));
        bankLog.setAccountBankNo(request.getHeader().getAccNo());
    }


    /**
     * initSave true marks the first write of this record; update sends the same object again with
     * initSave false.
     */
    public void save() {
        bankLog.setInitSave(true);
        payLogger.log(bankLog);
    }

    public void update() {
        bankLog.setInitSave(false);
        payLogger.log(bankLog);
    }


    /**
     * Only a non-empty "exception" object sets the flag. Example: {"exception":{"message":"..."}}
     * stores that object's JSON, cut at 10000 characters, and the message, cut to 48 characters.
     */
    public void setResponse(String response) {
        bankLog.setReceiveInfo(response);
        JSONObject resp = JSON.parseObject(response);
        if (EmptyUtil.isNoEmpty(resp) && resp.containsKey("exception")) {
            JSONObject exception = (JSONObject) resp.get("exception");
            if (!EmptyUtil.isEmpty(exception)) {
                bankLog.setReceiveExceptionInfo(subExceptionMsg(JSONObject.toJSONString(exception), 10000));
                bankLog.setIsException("1");
                if (exception.containsKey("message")) {
                    String exceptionMsg = getExceptionMsg((String) exception.get("message"));
                    bankLog.setExceptionMsg(exceptionMsg);
                }
            }
        }
    }

    /**
     * The full stack trace goes to the send-side field, cut at 10000 characters, and the short
     * message is kept for display.
     */
    public void setRequestException(Exception e) {
        bankLog.setSendExceptionInfo(subExceptionMsg(ExceptionUtils.getExceptionStackTraceMessage(e), 10000));
        bankLog.setExceptionMsg(getExceptionMsg(e.getMessage()));
        bankLog.setIsException("1");
    }

    public void setResponseException(Exception e) {
        bankLog.setReceiveExceptionInfo(subExceptionMsg(ExceptionUtils.getExceptionStackTraceMessage(e), 10000));
        bankLog.setIsException("1");
        bankLog.setExceptionMsg(getExceptionMsg(e.getMessage()));
    }

    /**
     * Appends the new trace to the earlier business-exception text. The earlier text is first cut
     * back to 10000 characters, so repeated calls keep the stored text bounded.
     */
    public void setBizException(Exception e) {
        bankLog.setBizexceptioninfo(subExceptionMsg(bankLog.getBizexceptioninfo(), 10000) + subExceptionMsg(ExceptionUtils.getExceptionStackTraceMessage(e), 10000));
        bankLog.setIsException("1");
        bankLog.setExceptionMsg(getExceptionMsg(e.getMessage()));
    }

    public void setComment(String comment) {
        bankLog.setComment(comment);
    }

    /**
     * Writes the header bank state and gives every detail line the same payState; a null detail
     * list leaves the details untouched.
     */
    public void setBankayState(String bankPayState, String payState) {
        bankLog.setBankPayState(bankPayState);
        List<BankLogDetail> detailList = bankLog.getDetailList();
        if (detailList != null) {
            for (BankLogDetail detail : detailList) {
                detail.setPayState(payState);
            }
        }
    }

    public void setBankLogDetailPayState(String detailBizId, String state) {
        List<BankLogDetail> detailList = bankLog.getDetailList();
        if (detailList != null) {
            for (BankLogDetail detail : detailList) {
                // Ids are compared as text, so payBillId 123 matches "123". Every matching detail
                // is updated, not only the first one.
                if (detailBizId.equals(String.valueOf(detail.getPayBillId()))) {
                    detail.setPayState(state);
                }
            }
        }
    }

    /**
     * Example: a 60-character message becomes its first 45 characters plus "...", which is 48
     * characters. A 50-character or null message is returned unchanged.
     */
    private String getExceptionMsg(String errMessage) {
        if (errMessage != null && errMessage.length() > 50) {
            errMessage = errMessage.substring(0, 45) + "...";
        }
        return errMessage;
    }

    /**
     * Logs the input at error level on every call. Only text longer than maxLength is cut, and the
     * cut text is prefixed with the current trace id. Example: 12000 characters become
     * "traceId:<id> errMessage: " plus 10000 characters plus "...".
     */
    private String subExceptionMsg(String errMessage, int maxLength) {
        logger.error("subExceptionMsg--errMessage:" + errMessage);
        String traceId = RequestContext.get().getTraceId();
        if (errMessage != null && errMessage.length() > maxLength) {
            errMessage = "traceId:" + traceId + " errMessage: " + errMessage.substring(0, maxLength) + "...";
        }
        return errMessage;
    }

}
