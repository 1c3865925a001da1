/*
 * Persists bank logs as "bei_banklog" records with the log's id: the first write inserts the
 * record, later writes replace it with the log's current state. Each write runs in its own
 * transaction so the log survives a rollback of the business around it.
 */
package kd.tmc.fbp.common.log;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.log.bean.BankLog;
import kd.tmc.fbp.common.log.bean.BankLogDetail;

public class PayLogger {

    private static final String ENTITY = "bei_banklog";

    private final Log logger;

    /**
     * Instances come only from create; the platform logger is bound to the caller's class, so the
     * debug line names that owner.
     */
    private PayLogger(Class<?> owner) {
        this.logger = LogFactory.getLog(owner);
    }

    public static PayLogger create(Class<?> owner) {
        return new PayLogger(owner);
    }

    /**
     * The choice between save and update comes only from isInitSave, not from whether a record
     * with this id is already stored.
     */
    public void log(BankLog bankLog) {
        // The handle is closed when the block ends, even when save or update throws; the debug
        // line after it runs only when the write did not throw.
        try (TXHandle tx = TX.requiresNew()) {
            DynamicObject record = toRecord(bankLog);
            if (bankLog.isInitSave()) {
                SaveServiceHelper.save(new DynamicObject[]{record});
            } else {
                SaveServiceHelper.update(record);
            }
        }
        logger.debug("bank log {} written, initSave={}", bankLog.getId(), bankLog.isInitSave());
    }

    private static DynamicObject toRecord(BankLog log) {
        // A fresh object is built on every write, so the record passed to update carries only what
        // the log holds now.
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject(ENTITY);
        record.set("id", log.getId());
        record.set("logtype", log.getLogType());
        record.set("banklogtype", log.getBankLogType());
        record.set("transtype", log.getTransType());
        record.set("isexception", log.getIsException());
        // time holds epoch milliseconds; for example 0 becomes the Date at the epoch instant,
        // shown in the default time zone.
        record.set("time", new Date(log.getTime()));
        record.set("executor", log.getExecutor());
        record.set("sourceid", log.getSourceId());
        record.set("srcbizid", log.getSrcBizId());
        record.set("sourcebillno", log.getSourceBillNo());
        record.set("sourcebilltype", log.getSourceBillType());
        record.set("companyid", log.getCompanyId());
        record.set("paycurrencyid", log.getPayCurrencyId());
        record.set("paytotalamt", log.getPayTotalAmt());
        record.set("requestid", log.getRequestId());
        record.set("accountbankno", log.getAccountBankNo());
        record.set("sendinfo", log.getSendInfo());
        record.set("receiveinfo", log.getReceiveInfo());
        record.set("sendexceptioninfo", log.getSendExceptionInfo());
        record.set("receiveexceptioninfo", log.getReceiveExceptionInfo());
        record.set("bizexceptioninfo", log.getBizexceptioninfo());
        record.set("exceptionmsg", log.getExceptionMsg());
        record.set("comment", log.getComment());
        record.set("bankpaystate", log.getBankPayState());
        // A null detail list leaves the "detaillist" entry with no rows, the same as an empty
        // list.
        if (log.getDetailList() != null) {
            DynamicObjectCollection rows = record.getDynamicObjectCollection("detaillist");
            for (BankLogDetail detail : log.getDetailList()) {
                // Each detail becomes a new row of the entry in list order; only the pay bill id
                // and the pay state are copied.
                DynamicObject row = rows.addNew();
                row.set("paybillid", detail.getPayBillId());
                row.set("paystate", detail.getPayState());
            }
        }
        return record;
    }
}
