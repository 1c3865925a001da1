/*
 * Turns the parameters from a receipt bill (cas_recbill) operation into RecBillWriteBackParam
 * objects and checks each one against the bill it was raised from. Each input map is read either
 * from its "info" bill object or from its own flat keys. Params that share a source bill id are
 * merged by summing their amounts, then each is routed by its operation value to an overridable
 * hook. Subclasses supply the source bill, its currency and its receivable amount. The shared
 * checkRecBill compares the receipt amount with the receivable amount, less what other live
 * receipt bills of the same source already hold, and also compares the currencies.
 */
package kd.tmc.fbp.service.recwriteback;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 收款单回写抽象基类，实现部分收款单回写逻辑
 *
 */
public abstract class AbstractRecBillWriteBackService implements IRecBillWriteBackService {

    /**
     * Shared with subclasses; execution start and end, the merged params and update failures are
     * logged here.
     */
    protected final static Log logger = LogFactory.getLog(AbstractRecBillWriteBackService.class);
    /**
     * Resource project passed to ResManager when loadKDString looks up localized message
     * templates.
     */
    private static final String TMC_FBP_MSERVICE = "tmc-fbp-mservice";
    /**
     * Entry field holding each entry's source bill id; it drives the one-to-many grouping and
     * overrides the header id in the one-to-one case.
     */
    private static final String E_SOURCEBILLID = "e_sourcebillid";

    @Override
    public void execute(Object params) {
        // Only a List is processed; any other argument is ignored without a log. Elements are cast
        // to maps without a check, so a list of other element types fails later with
        // ClassCastException.
        if (params instanceof List) {
            doExecute((List<Map<String, Object>>)params);
        }
    }

    /**
     * 回写执行
     * @param params
     */
    private void doExecute(List<Map<String, Object>> params) {
        // A null or empty list logs an error and writes nothing back.
        if (EmptyUtil.isEmpty(params)) {
            logger.error("writeback param is empty");
            return;
        }
        doRecBillWriteBack(params);
    }

    /**
     * 执行回写
     *
     * @param params
     */
    private void doRecBillWriteBack(List<Map<String, Object>> params) {
        // All params are built, logged and merged before any is executed, in list order. An
        // exception from one param stops the rest, and the finally block still logs the elapsed
        // time.
        long startTime = System.currentTimeMillis();
        try {
            List<RecBillWriteBackParam> writeBackParams = getRecBillWriteBackParams(params);
            logger.info("recbillwriteback start, recbill:{}", SerializationUtils.toJsonString(writeBackParams));
            // 一对多追加的也合并成一条来回写
            mergeBySourceBillId(writeBackParams);
            writeBackParams.forEach(this::doExecute);
        } finally {
            logger.info("recbillwriteback end, total time :{}ms", System.currentTimeMillis() - startTime);
        }
    }

    /**
     * 构建回写参数
     *
     * @param params
     * @return
     */
    private List<RecBillWriteBackParam> getRecBillWriteBackParams(List<Map<String, Object>> params) {
        List<RecBillWriteBackParam> writeBackParams = new ArrayList<>(10);
        for (Map<String, Object> param : params) {
            // Every map must carry "operation", or toString throws NullPointerException. When
            // "info" holds a bill object it is read; otherwise the map itself is read as flat
            // keys.
            String operate = param.get("operation").toString();
            DynamicObject info = (DynamicObject) param.get("info");
            if (info == null) {
                writeBackParams.addAll(buildWriteBackParams(operate, param));
            } else {
                writeBackParams.addAll(buildWriteBackParams(operate, info));
            }
        }
        return writeBackParams;
    }

    /**
     * 以sourceBillId合并回写参数
     * @param writeBackParams
     */
    protected void mergeBySourceBillId(List<RecBillWriteBackParam> writeBackParams) {
        Map<Long, RecBillWriteBackParam> writeBackParamMap = new HashMap<>(writeBackParams.size());
        // Walks backwards so that remove(i) never shifts an element not yet visited. The last
        // param for each source id is kept and earlier ones add their amount to it. Example:
        // [A(src 5, 100), B(src 7, 30), C(src 5, 20)] becomes [B, C(120)].
        for (int i = writeBackParams.size() - 1; i >= 0; i--) {
            RecBillWriteBackParam writeBackParam = writeBackParams.get(i);
            RecBillWriteBackParam.RecBillInfo recBill = writeBackParam.getRecBill();
            Long sourceBillId = recBill.getSourceBillId();
            // Params without a source bill id are never merged and stay in the list unchanged.
            if (EmptyUtil.isEmpty(sourceBillId)) {
                continue;
            }
            if (writeBackParamMap.containsKey(sourceBillId)) {
                RecBillWriteBackParam.RecBillInfo recBill2 = writeBackParamMap.get(sourceBillId).getRecBill();
                // Only amount is summed; local amount, entry id and other fields stay those of the
                // kept param. A null amount on either side throws NullPointerException.
                recBill2.setAmount(recBill2.getAmount().add(recBill.getAmount()));
                writeBackParams.remove(i);
            } else {
                writeBackParamMap.put(sourceBillId, writeBackParam);
            }
        }
    }

    /**
     * 构建回写参数
     *
     * @param operate
     * @param info
     * @return
     */
    private List<RecBillWriteBackParam> buildWriteBackParams(String operate, DynamicObject info) {
        List<RecBillWriteBackParam> writeBackParams = new ArrayList<>(10);
        // 根据单据体的e_sourcebillid进行分组
        DynamicObjectCollection entrys = info.getDynamicObjectCollection("entry");
        // Groups by the primitive getLong value, so entries without a source id fall under 0. More
        // than one distinct id means one param per entry. Entries sharing an id stay separate here
        // and are summed later by mergeBySourceBillId. Example: ids 11, 11, 12 give three params
        // and, after merging, two.
        Map<Long, List<DynamicObject>> entryMap = entrys.stream().collect(Collectors.groupingBy(e -> e.getLong(E_SOURCEBILLID)));
        if (entryMap.size() > 1) {// 一对多，单据体的e_sourcebillid取值：关联单据
            RecBillWriteBackParam writeBackParam;
            for (DynamicObject entry : entrys) {
                writeBackParam = buildWriteBackParam(operate, info);
                RecBillWriteBackParam.RecBillInfo recBill = writeBackParam.getRecBill();
                // Per-entry params take amount from e_actamt and local amount from e_localamt, and
                // clear the source bill number.
                recBill.setSourceBillId(entry.getLong(E_SOURCEBILLID))
                        .setSourceBillNumber(null)
                        .setAmount(entry.getBigDecimal("e_actamt"))
                        .setLocalamt(entry.getBigDecimal("e_localamt"))
                        .setSourceBillEntryId(entry.getLong("e_sourcebillentryid"));
                writeBackParams.add(writeBackParam);
            }
        } else {// 一对一
            // Covers zero or one distinct entry id, including a bill with no entries. Amounts come
            // from the header actrecamt and localamt.
            RecBillWriteBackParam writeBackParam = buildWriteBackParam(operate, info);
            long sourcebillid = info.getLong("sourcebillid");
            long sourcebillEntryId = 0;
            if (!entrys.isEmpty()) {
                DynamicObject entry = entrys.get(0);
                // The first entry's source id replaces the header sourcebillid only when it is
                // positive. The entry id stays 0 when there are no entries.
                if (entry.getLong(E_SOURCEBILLID) > 0) {
                    sourcebillid = entry.getLong(E_SOURCEBILLID);
                }
                sourcebillEntryId = entry.getLong("e_sourcebillentryid");
            }
            writeBackParam.getRecBill()
                    .setSourceBillId(sourcebillid)
                    .setSourceBillNumber(info.getString("sourcebillnumber"))
                    .setAmount(info.getBigDecimal("actrecamt"))
                    .setLocalamt(info.getBigDecimal("localamt"))
                    .setSourceBillEntryId(sourcebillEntryId);
            writeBackParams.add(writeBackParam);
        }
        return writeBackParams;
    }

    /**
     * 构建回写参数
     * @param operate
     * @param applyMap
     * @return
     */
    private List<RecBillWriteBackParam> buildWriteBackParams(String operate, Map<String, Object> applyMap) {
        // Map input always yields exactly one param. Each value is cast directly, so a value of
        // the wrong type throws ClassCastException.
        RecBillWriteBackParam writeBackParam = new RecBillWriteBackParam();
        writeBackParam.setOperate(operate);
        RecBillWriteBackParam.RecBillInfo recBill = writeBackParam.getRecBill();
        // sourcepk is preferred, and sourcebillid is used only when sourcepk is empty.
        Long sourceBillId = (Long)applyMap.get("sourcepk");// 源单id
        if (EmptyUtil.isEmpty(sourceBillId)) {// 其他情况
            sourceBillId = (Long)applyMap.get("sourcebillid");
        }
        recBill
                .setRecBillId((Long)applyMap.get("targetpk"))// 收款单id
                .setRecBillNo((String)applyMap.get("targetbillno"))// 收款单编号
                .setSourceBillId(sourceBillId)
                .setSourceBillEntryId((Long)applyMap.get("sourceentrypk"))// 源单分录id
                .setSourceBillType((String)applyMap.get("sourceentity"))// 源单类型
                .setSourceBillNumber(null)
                .setAmount((BigDecimal)applyMap.get("amount"))
                .setBizDate((Date)applyMap.get("bizdate"))// 收款日期
                .setCurrencyId((Long)applyMap.get("currencypk"))// 币种
                .setFee((BigDecimal)applyMap.get("fee"))// 手续费
                .setSettletNumber((String) applyMap.get("settletnumber"))// 交易流水号
                .setPayeeDate((Date) applyMap.get("payeedate"))// 到账日期
                .setDescription((String) applyMap.get("txt_description"));// 摘要

        // When neither key gives a source id, the stored receipt bill found by targetpk fills in
        // the source id, type and number. This overwrites the type taken from sourceentity.
        if (EmptyUtil.isEmpty(recBill.getSourceBillId())) {
            DynamicObject receiveBill = QueryServiceHelper.queryOne("cas_recbill", "sourcebillid,sourcebilltype,sourcebillnumber",
                    new QFilter("id", "=", recBill.getRecBillId()).toArray());
            recBill.setSourceBillId(receiveBill.getLong("sourcebillid"));
            recBill.setSourceBillType(receiveBill.getString("sourcebilltype"));
            recBill.setSourceBillNumber(receiveBill.getString("sourcebillnumber"));
        }

        // Optional flags are set only when their key is present, so absent keys leave the
        // RecBillInfo defaults.
        if (applyMap.containsKey("isfromwriteoff")) {
            recBill.setFromWriteOff((Boolean)applyMap.get("isfromwriteoff"));// 核销
        }
        if (applyMap.containsKey("matchflag")) {
            recBill.setMatchFlag((String)applyMap.get("matchflag"));// 日记账匹配标识
        }
        if (applyMap.containsKey("settletag")) {
            recBill.setSettleTag((String)applyMap.get("settletag"));// 对账标识
        }
        return Collections.singletonList(writeBackParam);
    }

    /**
     * 构建回写参数
     *
     * @param operate
     * @param info
     * @return
     */
    private RecBillWriteBackParam buildWriteBackParam(String operate, DynamicObject info) {
        // Fills the fields common to both bill-object paths. Source id, entry id and amount are
        // set by the caller, which also sets local amount again.
        RecBillWriteBackParam param = new RecBillWriteBackParam();
        param.setOperate(operate);
        RecBillWriteBackParam.RecBillInfo recBill = param.getRecBill();
        recBill
                .setRecBillId(info.getLong("id"))
                .setRecBillNo(info.getString("billno"))
                .setSourceBillType(info.getString("sourcebilltype"))
                .setBizDate(info.getDate("bizdate"))
                .setCurrencyId(info.getLong("currency.id"))
                .setSettletNumber(info.getString("settletnumber")) // 交易流水号
                .setPayeeDate(info.getDate("payeedate")) // 到账日期
                .setLocalamt(info.getBigDecimal("localamt"))
                .setFee(info.getBigDecimal("fee"))
                .setDescription(info.getString("txt_description"));

        if (info.containsProperty("isfromwriteoff")) {
            recBill.setFromWriteOff(info.getBoolean("isfromwriteoff"));// 核销
        }

        if (info.containsProperty("matchflag")) {
            recBill.setMatchFlag(info.getString("matchflag"));// 日记账匹配标识
        }

        if (info.containsProperty("settletag")) {
            recBill.setSettleTag(info.getString("settletag"));// 对账标识
        }

        // The org id is set only when the property exists and holds a value.
        if (info.containsProperty("org") && info.getDynamicObject("org") != null) {
            recBill.setOrgId(info.getDynamicObject("org").getLong("id"));
        }

        // 汇票相关
        DynamicObjectCollection draftCols = info.getDynamicObjectCollection("draftbill");
        if (EmptyUtil.isNoEmpty(draftCols)) {
            // Header draft ids are read through each multi-basedata row's fbasedataid; collecting
            // into a Set drops duplicates.
            Set<Long> headDraftIdSet = draftCols.stream()
                    .map(r -> r.getDynamicObject("fbasedataid"))
                    .map(r -> r.getLong("id"))
                    .collect(Collectors.toSet());
            recBill.setDraftIdSet(headDraftIdSet);
        }
        DynamicObjectCollection draftEntryCols = info.getDynamicObjectCollection("cas_draftinfo");
        // Entry draft ids come from the cas_draftinfo rows' draftbillinfo.id, also deduplicated.
        if (EmptyUtil.isNoEmpty(draftEntryCols)) {
            Set<Long> entryDraftIdSet = draftEntryCols.stream()
                    .map(r -> r.getLong("draftbillinfo.id"))
                    .collect(Collectors.toSet());
            recBill.setEntryDraftIdSet(entryDraftIdSet);
        }

        return param;
    }

    protected void doExecute(RecBillWriteBackParam param) {
        // The source bill is loaded before dispatch, even for hooks that do nothing by default. It
        // may be null; checkRecBill rejects a null bill.
        DynamicObject sourceBill = getSourceBill(param);
        // An operation value unknown to RecBillWriteBackOperateEnum goes to doOtherExecute, which
        // does nothing by default.
        RecBillWriteBackOperateEnum operateEnum = RecBillWriteBackOperateEnum.getByValue(param.getOperate());
        if (operateEnum == null) {
            doOtherExecute(param, sourceBill);
        } else {
            switch (operateEnum) {
                case SAVE:
                    doSaveExecute(param, sourceBill);
                    break;
                case SUBMIT:
                    doSubmitExecute(param, sourceBill);
                    break;
                case AUDIT:
                    doAuditExecute(param, sourceBill);
                    break;
                case RECEIVE:
                    doReceiveExecute(param, sourceBill);
                    break;
                case CANCELRECEIVE:
                    doCancelReceiveExecute(param, sourceBill);
                    break;
                case DELETE:
                    doDeleteExecute(param, sourceBill);
                    break;
                case SAVEVALIDATE:
                    doSaveValidateExecute(param, sourceBill);
                    break;
                case SUBMITVALIDATE:
                    doSubmitValidateExecute(param, sourceBill);
                    break;
                case AUDITVALIDATE:
                    doAuditValidateExecute(param, sourceBill);
                    break;
                case RECEIVEVALIDATE:
                    doReceiveValidateExecute(param, sourceBill);
                    break;
                case CANCELRECEIVEVALIDATE:
                    doCancelReceiveValidateExecute(param, sourceBill);
                    break;
                default:
                    doOtherExecute(param, sourceBill);
                    break;
            }
        }
    }

    /**
     * By default, save and submit run their validation hooks, receive runs checkRecBill, and
     * audit, cancel receive, delete and other operations do nothing. Subclasses override
     * individual hooks.
     */
    protected void doSaveExecute(RecBillWriteBackParam param, DynamicObject sourceBill) {
        doSaveValidateExecute(param, sourceBill);
    }

    protected void doSubmitExecute(RecBillWriteBackParam param, DynamicObject sourceBill) {
        doSubmitValidateExecute(param, sourceBill);
    }

    protected void doAuditExecute(RecBillWriteBackParam param, DynamicObject sourceBill) {}

    protected void doReceiveExecute(RecBillWriteBackParam param, DynamicObject sourceBill) {
        checkRecBill(param, sourceBill);
    }

    protected void doCancelReceiveExecute(RecBillWriteBackParam param, DynamicObject sourceBill) {}

    protected void doDeleteExecute(RecBillWriteBackParam param, DynamicObject sourceBill) {}

    protected void doOtherExecute(RecBillWriteBackParam param, DynamicObject sourceBill) {}

    protected void doSaveValidateExecute(RecBillWriteBackParam param, DynamicObject sourceBill) {
        checkRecBill(param, sourceBill);
    }

    protected void doSubmitValidateExecute(RecBillWriteBackParam param, DynamicObject sourceBill) {
        checkRecBill(param, sourceBill);
    }

    protected void doAuditValidateExecute(RecBillWriteBackParam param, DynamicObject sourceBill) {
        checkRecBill(param, sourceBill);
    }

    protected void doReceiveValidateExecute(RecBillWriteBackParam param, DynamicObject sourceBill) {
        checkRecBill(param, sourceBill);
    }

    protected void doCancelReceiveValidateExecute(RecBillWriteBackParam param, DynamicObject sourceBill) {}

    /**
     * 获取源头单据
     *
     * @param param
     * @return
     */
    protected abstract DynamicObject getSourceBill(RecBillWriteBackParam param);

    /**
     * 获取源头单据的币种
     *
     * @param param
     * @param sourceBill
     * @return
     */
    protected abstract Long getSourceBillCurrencyId(RecBillWriteBackParam param, DynamicObject sourceBill);

    /**
     * 获取源头单据的应收金额
     *
     * @param param
     * @param sourceBill
     * @return
     */
    protected abstract BigDecimal getSourceBillRecAmount(RecBillWriteBackParam param, DynamicObject sourceBill);

    /**
     * 根据源头单据查询收款单
     *
     * @param sourceBill
     * @return
     */
    protected DynamicObjectCollection getRecBillBySourceBill(DynamicObject sourceBill, String selectProps, Long excludeRecbillId) {
        // Bills in status G are excluded, and so is the given receipt bill id when present.
        // Results come newest first by createtime.
        QFilter filter = new QFilter("sourcebillid", "=", sourceBill.get("id")).and("billstatus", "!=", "G");
        if (EmptyUtil.isNoEmpty(excludeRecbillId)) {
            filter = filter.and("id", "!=", excludeRecbillId);
        }
        return QueryServiceHelper.query("cas_recbill", selectProps, filter.toArray(), "createtime desc");
    }

    protected DynamicObjectCollection getRecBillBySourceBill(DynamicObject sourceBill, Long excludeRecbillId) {
        // The default columns include actrecamt and fee, which getSourceBillLockRecAmount sums.
        return getRecBillBySourceBill(sourceBill, "id,billno,actrecamt,fee", excludeRecbillId);
    }

    /**
     * 获取源头单据的已收金额（含手续费）
     *
     * @param param
     * @param sourceBill
     * @return
     */
    protected BigDecimal getSourceBillLockRecAmount(RecBillWriteBackParam param, DynamicObject sourceBill) {
        // The receipt bill being written back is excluded, so its own earlier saved amount is not
        // counted against it when it is validated again.
        return getSourceBillLockRecAmount(sourceBill, param.getRecBill().getRecBillId());
    }

    protected BigDecimal getSourceBillLockRecAmount(DynamicObject sourceBill, Long recbillId) {
        DynamicObjectCollection recBills = getRecBillBySourceBill(sourceBill, recbillId);
        // Each bill contributes actrecamt plus fee, and no matching bills gives zero. Example:
        // bills of 600+50 and 200+0 give 850.
        return recBills.stream()
                .map(p -> p.getBigDecimal("actrecamt").add(p.getBigDecimal("fee")))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * 获取源头单据编号
     *
     * @param sourceBill
     * @return
     */
    protected String getSourceBillNo(DynamicObject sourceBill) {
        return sourceBill.getString("billno");
    }

    protected void checkRecBill(RecBillWriteBackParam param, DynamicObject sourceBill) {
        // Operation and entity names are resolved first because every message uses them.
        // getEntityName handles a null source bill through metadata.
        String operate = RecBillWriteBackOperateEnum.getName(param.getOperate());
        String entityName = getEntityName(param, sourceBill);
        if (sourceBill == null) {
            throw new KDBizException(loadKDString("%1$s失败: %2$s单据不存在。", "AbstractRecBillWriteBackService_01", operate, entityName));
        }
        RecBillWriteBackParam.RecBillInfo recBillInfo = param.getRecBill();
        BigDecimal recAmount = recBillInfo.getRecAmount();
        // Bills of source type ifm_currentintbill skip the positive-amount rule. Every other type
        // must have a receipt amount above zero.
        if (!EmptyUtil.equals(param.getRecBill().getSourceBillType(), "ifm_currentintbill")
                && recAmount.compareTo(BigDecimal.ZERO) <= 0) {
            throw new KDBizException(loadKDString("%s失败: 不允许收款单分录行金额小于或等于0。", "AbstractRecBillWriteBackService_02", operate));
        }
        Long currencyId = getSourceBillCurrencyId(param, sourceBill);
        BigDecimal billRecAmount = getSourceBillRecAmount(param, sourceBill);
        BigDecimal lockRecAmount = getSourceBillLockRecAmount(param, sourceBill);
        // Example: receivable 1000 and other bills holding 650 leave 350, so a receipt of 400
        // fails. If other bills hold 1200, the available amount clamps to 0, and any positive
        // receipt then fails.
        BigDecimal canRecAmount = billRecAmount.subtract(lockRecAmount);
        canRecAmount = canRecAmount.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : canRecAmount;
        String sourceBillNo = getSourceBillNo(sourceBill);
        StringBuilder sb = new StringBuilder();
        if (recAmount.compareTo(canRecAmount) > 0) {
            // Currency precision is looked up only to format the message. Both amounts are rounded
            // HALF_UP for display only; the comparison above uses the unrounded values.
            int curPrecision = getCurPrecision(currencyId);
            sb.append(loadKDString("%1$s失败: 应收金额（%2$s）超过%3$s单据的源单（%4$s）可收款金额（%5$s）。",
                    "AbstractRecBillWriteBackService_03",
                    operate, recAmount.setScale(curPrecision, RoundingMode.HALF_UP).toPlainString(),
                    entityName, sourceBillNo,
                    canRecAmount.setScale(curPrecision, RoundingMode.HALF_UP).toPlainString()));
        }
        // The amount and currency errors are collected into one newline-separated message, so one
        // exception reports both problems.
        if (recBillInfo.getCurrencyId().compareTo(currencyId) != 0) {
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append(loadKDString("%1$s失败: 收款单的收款币种不等于%2$s单据的源单（%3$s）的币种。",
                    "AbstractRecBillWriteBackService_04", operate, entityName, sourceBillNo));
        }
        if (sb.length() > 0) {
            throw new KDBizException(sb.toString());
        }
    }

    /**
     * 加载多语言文本并格式化
     *
     * @param description
     * @param resourceID
     * @param args
     * @return
     */
    private String loadKDString(String description, String resourceID, Object... args) {
        // The localized template is loaded by resource id and then filled with String.format, so
        // the templates must use matching %s or %n$s placeholders.
        return String.format(ResManager.loadKDString(description, resourceID, TMC_FBP_MSERVICE), args);
    }

    /**
     * 提醒消息中源头单据实体名称展示
     *
     * @param param
     * @param sourceBill
     * @return
     */
    private String getEntityName(RecBillWriteBackParam param, DynamicObject sourceBill) {
        IDataEntityType dataEntityType;
        // When the source bill is null or its type is named PlainObject, the display name comes
        // from the metadata of the param's source bill type instead.
        if (sourceBill != null && !sourceBill.getDataEntityType().getName().equals("PlainObject")) {
            dataEntityType = sourceBill.getDataEntityType();
        } else {
            dataEntityType = MetadataServiceHelper.getDataEntityType(param.getRecBill().getSourceBillType());
        }
        return dataEntityType.getDisplayName().toString();
    }

    protected void DBTxBizUpdate(DynamicObject sourceBill) {
        // TX.requiresNew runs the update in its own transaction, apart from the caller's. A
        // failure is logged, marked for rollback and rethrown, so the caller still sees it.
        try (TXHandle handle = TX.requiresNew()) {
            try {
                SaveServiceHelper.update(sourceBill);
            } catch (Exception e) {
                logger.error(e);
                handle.markRollback();
                throw e;
            }
        }
    }

    protected void DBTxBizSave(DynamicObject sourceBill) {
        // Same pattern as DBTxBizUpdate but calls save and catches any Throwable; nothing is
        // logged before the rethrow.
        try (TXHandle h = TX.requiresNew()) {
            try {
                SaveServiceHelper.save(new DynamicObject[] {sourceBill});
            } catch (Throwable t) {
                h.markRollback();
                throw t;
            }
        }
    }

    private int getCurPrecision(Long currencyId) {
        // Only the amtprecision field of the currency is loaded, through the cache helper, and it
        // sets the scale of the amounts in the error message.
        DynamicObject currency = TmcDataServiceHelper.loadSingleFromCache(currencyId, "bd_currency", "amtprecision");
        return currency.getInt("amtprecision");
    }

}
