/*
 * Writes the effects of payment bill (cas_paybill) operations back to the bills they were
 * generated from, and checks those operations. Input arrives as a list of maps, a
 * RefundRenoteOrCancelParam, or a single map that is round-tripped through JSON into that object.
 * Every form ends up in the list pipeline: entry-change check, conversion to
 * PayBillWriteBackParam, merge by source bill id, source-id check, then one dispatch per param to
 * an operation hook. Subclasses supply the source bill lookup, its currency and its payable
 * amount, and override only the hooks they need. Renote and delete hooks share a distributed
 * cache, keyed per source bill type, that holds comma-separated payment bill ids.
 */
package kd.tmc.fbp.service.paywriteback;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.cache.DistributeSessionlessCache;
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
import kd.fi.cas.refund.RefundEntryInfo;
import kd.fi.cas.refund.RefundPayBillInfo;
import kd.fi.cas.refund.RefundRenoteOrCancelParam;
import kd.fi.cas.refund.SourceBillInfo;
import kd.tmc.fbp.common.helper.TmcCacheHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @description 付款单回写源单业务逻辑抽象类
 */
public abstract class AbstractPayBillWriteBackService implements IPayBillWriteBackService {

    /**
     * Logs the incoming parameters as JSON and the total time of each write-back run.
     */
    private static final Log logger = LogFactory.getLog(AbstractPayBillWriteBackService.class);

    /**
     * Resource project name that is passed to ResManager with every localized message key in this
     * class.
     */
    private static final String TMC_FBP_MSERVICE = "tmc-fbp-mservice";
    /**
     * Fields read when listing payment bills for a source bill. Because entry.e_actamt is an entry
     * field, the query gives one row per entry, and the lock-amount sums add these rows.
     */
    private static final String SELECT_FIELDS = "id,billno,actpayamt,entry.e_sourcebillid,entry.e_actamt";

    private static final String ENTRY_E_SOURCEBILLID = "entry.e_sourcebillid";
    private static final String E_SOURCEBILLID = "e_sourcebillid";

    /**
     * Entity numbers whose payment bills hold the source id in the header field sourcebillid and
     * not per entry. Only batchGetRepayBillBySourceBill consults this set; getLatestPayBill always
     * filters on the entry field.
     */
    private static final Set<String> HEAD_SOURCEBILLID_ENTITYS = new HashSet<>(
            Arrays.asList("fbd_suretybill",
                    "fbd_suretyreleasebill",
                    "fbd_surety_append",
                    "lc_buyerint",
                    "tm_rateswap",
                    "tm_structdeposit",
                    "tm_bond",
                    "tm_bond_float",
                    "tm_forex_options",
                    "tm_bond_fix",
                    "tm_businessbill"));
    /**
     * 回写入口
     * @param params 回写参数
     */
    @Override
    public void execute(Object params) {
        // Dispatch is by runtime type, and the casts are unchecked. Any other type, null included,
        // is silently ignored, and a list whose elements are not maps fails later with a
        // ClassCastException.
        if (params instanceof List) {
            doExecute((List<Map<String, Object>>) params);
        } else if (params instanceof RefundRenoteOrCancelParam) {
            doExecute((RefundRenoteOrCancelParam) params);
        } else if (params instanceof Map) {
            doExecute((Map<String, Object>) params);
        }
    }

    private void doExecute(List<Map<String, Object>> params) {
        // A null or empty list is only logged, so callers get no error and nothing is written
        // back.
        if (EmptyUtil.isEmpty(params)) {
            logger.error("paybillwriteback in param empty");
            return;
        }
        // 校验付款单分录是否变化
        checkEntryChange(params);
        // The entry check runs before any parameter is built, so a deleted or altered source id
        // aborts the call before any hook touches a source bill.
        doPayBillWriteBack(params);
    }

    /**
     * 校验付款单分录是否变化
     * 1、数据库中查不到分录的付款单，不处理
     * 2、付款单分录的源单id不允许删除
     * 3、源单id不允许修改
     * @param params 参数
     */
    protected void checkEntryChange(List<Map<String, Object>> params) {
        // Only the first map is inspected. Its operate decides whether the check runs and its info
        // is the bill compared, so the caller must pass a non-empty list of maps for one bill.
        Map<String, Object> param = params.get(0);
        String operate = (String) param.get("operate");
        if (PayBillWriteBackOperateEnum.isSaveOrSubmitValidate(operate)) {
            DynamicObject info = (DynamicObject) param.get("info");
            // A map without "info" carries no bill entries to compare, so the check is skipped.
            if (info == null) {
                return;
            }
            // Reads the saved entries of this payment bill. A bill that has never been saved
            // returns no rows, so new bills skip the check.
            DynamicObjectCollection entrys = QueryServiceHelper.query("cas_paybill", ENTRY_E_SOURCEBILLID, new QFilter("id", "=", info.getLong("id")).toArray());
            if(entrys.isEmpty()){
                return;
            }
            // Both sides are sets, so duplicate ids and row counts are not compared. Example:
            // saved {1,2} and incoming {1,3}: old minus new leaves {2}, which raises the delete
            // error. Incoming {1,1,2} would pass. The delete test runs before the tamper test.
            Set<Long> oldSourcebillIds = entrys.stream().map(s -> s.getLong(ENTRY_E_SOURCEBILLID)).collect(Collectors.toSet());
            Set<Long> sourcebillIds = new HashSet<>(oldSourcebillIds);
            Set<Long> newSourcebillIds = info.getDynamicObjectCollection("entry").stream().map(e -> e.getLong(E_SOURCEBILLID)).collect(Collectors.toSet());
            sourcebillIds.removeAll(newSourcebillIds);
            if (!sourcebillIds.isEmpty()) {
                throw new KDBizException(loadKDString("%s失败: 不允许删除付款明细分录。", "AbstractPayBillWriteBackService_09", PayBillWriteBackOperateEnum.getName(operate)));
            }
            newSourcebillIds.removeAll(oldSourcebillIds);
            if (!newSourcebillIds.isEmpty()) {
                throw new KDBizException(loadKDString("%s失败: 付款单的源单id被窜改。", "AbstractPayBillWriteBackService_08", PayBillWriteBackOperateEnum.getName(operate)));
            }
        }
    }

    /**
     * The map is serialized and parsed back as RefundRenoteOrCancelParam, so its keys must match
     * that class's JSON fields. Only refund or renote operations continue; any other operate is
     * logged and dropped.
     */
    private void doExecute(Map<String, Object> param) {
        String paramJson = SerializationUtils.toJsonString(param);
        logger.info("refund or renote param:{}", paramJson);
        String operate = (String) param.get("operate");
        if (PayBillWriteBackOperateEnum.isRefundOrRenote(operate)) {
            RefundRenoteOrCancelParam params = SerializationUtils.fromJsonString(paramJson, RefundRenoteOrCancelParam.class);
            doExecute(params);
        }
    }

    /**
     * Flattens the refund request into one map per distinct source id of each payment bill. The
     * keys written here are the ones buildWriteBackParams(String, Map) reads.
     */
    private void doExecute(RefundRenoteOrCancelParam param) {
        logger.info("RefundRenoteOrCancelParam:{}", SerializationUtils.toJsonString(param));
        String operate = param.getOperate();
        List<RefundPayBillInfo> refundPayInfos = param.getRefundPayInfos();
        // Sized by the number of payment bills, though one map is added per distinct source id, so
        // the list may grow beyond this.
        List<Map<String, Object>> params = new ArrayList<>(refundPayInfos.size());
        for (RefundPayBillInfo refundPayInfo : refundPayInfos) {
            List<RefundEntryInfo> entryInfos = refundPayInfo.getEntryInfos();
            // 根据源单id构建map
            Map<Long, Map<String, Object>> entryInfoMap = new HashMap<>(entryInfos.size());
            for (RefundEntryInfo entryInfo : entryInfos) {
                Map<String, Object> map = new HashMap<>(20);
                map.put("operate", operate);
                List<SourceBillInfo> sourceInfos = entryInfo.getSourceInfos();
                // Every entry must carry at least one source, and only the first SourceBillInfo is
                // used.
                if (EmptyUtil.isEmpty(sourceInfos)) {
                    throw new KDBizException(loadKDString("%s失败: 传入源单信息参数为空。", "AbstractPayBillWriteBackService_10", PayBillWriteBackOperateEnum.getName(operate)));
                }
                SourceBillInfo sourceBillInfo = sourceInfos.get(0);
                Long sourceBillId = sourceBillInfo.getSourcePk();
                Map<String, Object> entryMap = entryInfoMap.get(sourceBillId);
                // 已经存在同源单id,退款累加
                if (entryMap != null) {
                    entryMap.put("refundamt", entryInfo.getRefundAmt().add((BigDecimal) entryMap.get("refundamt")));
                    continue;
                }
                // 源单id
                map.put("sourcebillid", sourceBillId);
                // 付款单id
                map.put("targetpk", refundPayInfo.getTargetPk());
                // 付款单编号
                map.put("targetbillno", entryInfo.getTargetBillNo());
                // 源单类型
                map.put("sourceentity", sourceBillInfo.getSourceEntity());
                // 收款金额
                map.put("amount", entryInfo.getAmount());
                // 业务日期
                map.put("bizdate", entryInfo.getBizdate());
                // 币种
                map.put("currencypk", entryInfo.getCurrencyPk());
                // 是否汇兑
                map.put("isdiffcur", entryInfo.getDiffCur());
                // 结算金额
                map.put("dpamt", entryInfo.getDpAmt());
                // 结算币种
                map.put("dpcurrency", entryInfo.getDpCurrency());
                // 退款金额
                map.put("refundamt", entryInfo.getRefundAmt());
                // 剩余可退款金额
                map.put("remainRefundAmt", refundPayInfo.getTotalRemainRefundAmt());
                // 退款说明
                map.put("refunddes", entryInfo.getReason());

                // 付款单的其他字段
                // 结算号
                map.put("settletnumber", refundPayInfo.getSettletnumber());
                // 付款日期
                map.put("paydate", entryInfo.getPaydate());
                // 约定汇率
                map.put("agreedrate", entryInfo.getAgreedRate());
                // 付款说明
                map.put("description", null);
                // 付款标识
                map.put("paymentidentify", null);
                // Maps built here have no "info" key, so getPayBillWriteBackParams builds them
                // from map keys. They also have no "sourcepk", so the builder falls back to
                // "sourcebillid". Registering the map by source id lets later duplicates find it.
                params.add(map);
                entryInfoMap.put(sourceBillId, map);
            }
        }
        // Re-enters the list pipeline, so refund and renote requests pass the same entry check,
        // merge and dispatch as direct list callers.
        doExecute(params);
    }

    /**
     * The order is fixed: build params, merge duplicates by source id, reject empty source ids,
     * then dispatch. The timing log is in finally, so it is written even when a check throws.
     */
    private void doPayBillWriteBack(List<Map<String, Object>> params) {
        long startTime = System.currentTimeMillis();
        try {
            List<PayBillWriteBackParam> writeBackParams = getPayBillWriteBackParams(params);
            logger.info("paybillwriteback start, paybill:{}", SerializationUtils.toJsonString(writeBackParams));
            mergeBySourceBillId(writeBackParams);
            beforePayBillWriteBack(writeBackParams);
            // Params are dispatched one at a time in list order. An exception from one stops the
            // remaining ones, and the write-backs already done are not undone here.
            writeBackParams.forEach(this::doExecute);
        } finally {
            logger.info("paybillwriteback end, total time :{}ms", (System.currentTimeMillis() - startTime));
        }
    }

    /**
     * 执行回写操作之前的处理，校验源单id不能为空
     * @param writeBackParams 回写参数
     */
    protected boolean beforePayBillWriteBack(List<PayBillWriteBackParam> writeBackParams) {
        // Collects params whose source bill id EmptyUtil treats as empty. These survive merging
        // because merge skips them. The return value is always true when nothing is thrown, and
        // the caller ignores it.
        List<PayBillWriteBackParam> sourceBillIds = writeBackParams.stream().filter(p -> EmptyUtil.isEmpty(p.getPayBill().getSourceBillId()))
                .collect(Collectors.toList());
        if (!sourceBillIds.isEmpty()) {
            // The message uses the first param's operate, on the assumption that the whole batch
            // shares one operation.
            String operate = writeBackParams.get(0).getOperate();
            throw new KDBizException(loadKDString("%s失败: 生成付款单存在源单id为空，请检查botp是否有配置单据头和付款明细的源单ID字段映射。", "AbstractPayBillWriteBackService_07", PayBillWriteBackOperateEnum.getName(operate)));
        }
        return true;
    }

    /**
     * Each map chooses its own builder. A map carrying a DynamicObject under "info" is read from
     * the bill entity, and any other map is read from its keys. The output keeps input order,
     * which the merge relies on to choose which param survives.
     */
    private List<PayBillWriteBackParam> getPayBillWriteBackParams(List<Map<String, Object>> params) {
        List<PayBillWriteBackParam> writeBackParams = new ArrayList<>(10);
        for (Map<String, Object> param : params) {
            // "operate" must be present in every map. Its string form is copied into each param
            // built from that map.
            String operate = param.get("operate").toString();
            DynamicObject info = (DynamicObject) param.get("info");
            if (info == null) {
                writeBackParams.addAll(buildWriteBackParams(operate, param));
                continue;
            }
            writeBackParams.addAll(buildWriteBackParams(operate, info));
        }
        return writeBackParams;
    }

    /**
     * 按源单id合并回写参数
     * @param writeBackParams 回写参数
     */
    protected void mergeBySourceBillId(List<PayBillWriteBackParam> writeBackParams) {
        // Joins params that share a source id by adding their amount and refundamt into one
        // survivor, which is the last occurrence in the list. Walking backwards keeps remove(i)
        // from shifting indexes not yet visited. Example: [A(src 7, 100), B(src 8), C(src 7, 50)]
        // becomes [B, C] with C's amount at 150.
        Map<Long, PayBillWriteBackParam> writeBackParamMap = new HashMap<>(writeBackParams.size());
        for (int i = writeBackParams.size() - 1; i >= 0; i--) {
            PayBillWriteBackParam writeBackParam = writeBackParams.get(i);
            PayBillWriteBackParam.PayBillInfo payBill = writeBackParam.getPayBill();
            Long sourceBillId = payBill.getSourceBillId();
            // Params with an empty source id are left in place unmerged so beforePayBillWriteBack
            // can report them.
            if (EmptyUtil.isEmpty(sourceBillId)) {
                continue;
            }
            if (writeBackParamMap.containsKey(sourceBillId)) {
                // 合并付款金额、退款金额
                PayBillWriteBackParam.PayBillInfo payBill2 = writeBackParamMap.get(sourceBillId).getPayBill();
                // Both amount and refundamt must be non-null on each param of a merged pair. All
                // other fields of the survivor keep its own values.
                payBill2.setAmount(payBill2.getAmount().add(payBill.getAmount()))
                        .setRefundamt(payBill2.getRefundamt().add(payBill.getRefundamt()));
                writeBackParams.remove(i);
            } else {
                writeBackParamMap.put(sourceBillId, writeBackParam);
            }
        }
    }
    /**
     * 根据入参map拼装回写参数
     * @param operate 回写操作
     * @param applyMap 入参
     */
    private List<PayBillWriteBackParam> buildWriteBackParams(String operate, Map<String, Object> applyMap) {
        PayBillWriteBackParam writeBackParam = new PayBillWriteBackParam();
        writeBackParam.setOperate(operate);
        PayBillWriteBackParam.PayBillInfo payBill = writeBackParam.getPayBill();
        // "sourcepk" is preferred. "sourcebillid", the key the refund flattening writes, is used
        // only when sourcepk is empty.
        Long sourceBillId = (Long) applyMap.get("sourcepk");
        if (EmptyUtil.isEmpty(sourceBillId)) {
            sourceBillId = (Long) applyMap.get("sourcebillid");
        }
        // The setters return the PayBillInfo, which allows chaining. The source bill number is
        // always cleared on this path, and keys missing from the map leave their fields null.
        payBill.setPayBillId((Long) applyMap.get("targetpk"))
                .setSourceBillEntryId((Long) applyMap.get("sourceentrypk"))
                .setPayBillNo((String) applyMap.get("targetbillno"))
                .setSourceBillId(sourceBillId)
                .setSourceBillType((String) applyMap.get("sourceentity"))
                .setSourceBillNumber(null)
                .setAmount((BigDecimal) applyMap.get("amount"))
                .setBizDate((Date) applyMap.get("bizdate"))
                .setCurrencypk((Long) applyMap.get("currencypk"))
                .setDiffCur((Boolean) applyMap.get("isdiffcur"))
                .setDpAmt((BigDecimal) applyMap.get("dpamt"))
                .setDpcurrency((Long) applyMap.get("dpcurrency"))
                .setRefundamt((BigDecimal) applyMap.get("refundamt"))
                .setRemainRefundAmt((BigDecimal) applyMap.get("remainRefundAmt"))
                .setRefundDesc((String) applyMap.get("refunddes"))
                .setSettletNumber((String) applyMap.get("settletnumber"))
                .setPayDate((Date) applyMap.get("paydate"))
                .setAgreedrate((BigDecimal) applyMap.get("agreedrate"))
                .setDescription((String) applyMap.get("description"))
                .setPaymentidentify((Long) applyMap.get("paymentidentify"))
                .setSettleTag((String) applyMap.get("settletag"))
                .setEntrySrcBillId((Long) applyMap.get("e_sourcebillid"));
        // These four flags are set only when their key is present, so a missing key keeps
        // PayBillInfo's own default, while a key present with a null value sets null.
        if(applyMap.containsKey("iscommitbe")){
            payBill.setCommitBe((Boolean) applyMap.get("iscommitbe"));
        }
        if(applyMap.containsKey("bankreturnmsg")){
            payBill.setBankReturnMsg((String) applyMap.get("bankreturnmsg"));
        }
        if(applyMap.containsKey("isfromwriteoff")){
            payBill.setFromWriteOff((Boolean) applyMap.get("isfromwriteoff"));
        }
        if(applyMap.containsKey("matchflag")){
            payBill.setMatchFlag((String) applyMap.get("matchflag"));
        }
        return Collections.singletonList(writeBackParam);
    }

    /**
     * 根据付款单数据实体拼装回写参数
     * @param operate 回写操作
     * @param info 付款单数据实体
     */
    private List<PayBillWriteBackParam> buildWriteBackParams(String operate, DynamicObject info) {
        // When entries point to more than one distinct source id, each entry row becomes its own
        // param, and e_actamt is used as both amount and dpAmt. Otherwise one param is built from
        // the header amounts actpayamt and dpamt.
        List<PayBillWriteBackParam> writeBackParams = new ArrayList<>(10);
        DynamicObjectCollection entrys = info.getDynamicObjectCollection("entry");
        //根据源单分组后数量
        Map<Long, List<DynamicObject>> entryMap = entrys.stream().collect(Collectors.groupingBy(e -> e.getLong(E_SOURCEBILLID)));
        if (entryMap.size() > 1) {
            for (DynamicObject entry : entrys) {
                PayBillWriteBackParam writeBackParam = buildWriteBackParam(operate, info);
                writeBackParam.getPayBill()
                        .setSourceBillId(entry.getLong(E_SOURCEBILLID))
                        .setSourceBillNumber(null)
                        .setAmount(entry.getBigDecimal("e_actamt"))
                        .setDpAmt(entry.getBigDecimal("e_actamt"))
                        .setSourceBillEntryId(entry.getLong("e_sourcebillentryid"));
                writeBackParams.add(writeBackParam);
            }
        } else {
            PayBillWriteBackParam writeBackParam = buildWriteBackParam(operate, info);
            // The header sourcebillid is the default. A positive e_sourcebillid on the first entry
            // replaces it. With no entries, the entry id stays 0.
            long sourcebillid = info.getLong("sourcebillid");
            long sourceBillEntryId = 0L;
            if(!entrys.isEmpty()){
                DynamicObject entry = entrys.get(0);
                if(entry.getLong(E_SOURCEBILLID) > 0L) {
                    sourcebillid = entry.getLong(E_SOURCEBILLID);
                }
                sourceBillEntryId = entry.getLong("e_sourcebillentryid");
            }
            writeBackParam.getPayBill()
                    .setSourceBillId(sourcebillid)
                    .setSourceBillEntryId(sourceBillEntryId)
                    .setSourceBillNumber(info.getString("sourcebillnumber"))
                    .setAmount(info.getBigDecimal("actpayamt"))
                    .setDpAmt(info.getBigDecimal("dpamt"));
            writeBackParams.add(writeBackParam);
        }
        return writeBackParams;
    }

    /**
     * Copies the header fields shared by every param of one bill. currency must be set on the
     * bill, while dpcurrency and paymentidentify may be missing and then become null.
     */
    private PayBillWriteBackParam buildWriteBackParam(String operate, DynamicObject info) {
        PayBillWriteBackParam param = new PayBillWriteBackParam();
        param.setOperate(operate);
        PayBillWriteBackParam.PayBillInfo payBill = param.getPayBill();
        payBill.setPayBillId(info.getLong("id"))
                .setPayBillNo(info.getString("billno"))
                .setSourceBillType(info.getString("sourcebilltype"))
                .setBizDate(info.getDate("bizdate"))
                .setCurrencypk(info.getDynamicObject("currency").getLong("id"))
                .setDiffCur(info.getBoolean("isdiffcur"))
                .setDpcurrency(info.getDynamicObject("dpcurrency") != null ? info.getDynamicObject("dpcurrency").getLong("id") : null)
                .setSettletNumber(info.getString("settletnumber"))
                .setPayDate(info.getDate("paydate"))
                .setDescription(info.getString("description"))
                .setPaymentidentify(info.getDynamicObject("paymentidentify") != null ? info.getDynamicObject("paymentidentify").getLong("id") : null)
                .setSettleTag(info.getString("settletag"))
                .setPayerId(info.getLong("org.id"));

        // Draft ids from the header multi-select field draftbill. Every row must hold an
        // fbasedataid object, and duplicates collapse into the set.
        DynamicObjectCollection draftCols = info.getDynamicObjectCollection("draftbill");
        if (EmptyUtil.isNoEmpty(draftCols)) {

            Set<Long> headDraftIdSet = draftCols.stream().map(r -> r.getDynamicObject("fbasedataid")).map(r -> r.getLong("id"))
                    .collect(Collectors.toSet());

            payBill.setDraftIdSet(headDraftIdSet);
        }

        // Draft ids from the cas_draftinfo rows, read through their draftbillinfo reference. These
        // are kept apart from the header set.
        DynamicObjectCollection draftEntryCols = info.getDynamicObjectCollection("cas_draftinfo");
        if (EmptyUtil.isNoEmpty(draftEntryCols)) {
            Set<Long> entryDraftIdSet = draftEntryCols.stream().map(r -> r.getLong("draftbillinfo.id")).collect(Collectors.toSet());
            payBill.setEntryDraftIdSet(entryDraftIdSet);
        }

        // 取付款明细第一行的源单id
        DynamicObjectCollection payDetailCols = info.getDynamicObjectCollection("entry");
        // Only the first detail row's source id is recorded, even when the bill spans several
        // sources.
        if(EmptyUtil.isNoEmpty(payDetailCols)) {
            DynamicObject payDetailCol = payDetailCols.get(0);
            long eSourcebillid = payDetailCol.getLong("e_sourcebillid");
            payBill.setEntrySrcBillId(eSourcebillid);
        }
        // containsProperty guards these reads because not every bill entity passed in defines
        // these fields.
        if(info.containsProperty("isfromwriteoff")){
            payBill.setFromWriteOff(info.getBoolean("isfromwriteoff"));
        }
        if(info.containsProperty("matchflag")){
            payBill.setMatchFlag(info.getString("matchflag"));
        }
        return param;
    }

    /**
     * The source bill is loaded before the operation is looked up, so getSourceBill runs even for
     * custom operations. An operate value that matches no enum constant goes straight to
     * doOtherExecute.
     */
    protected void doExecute(PayBillWriteBackParam param) {
        DynamicObject sourceBill = getSourceBill(param);
        PayBillWriteBackOperateEnum operateEnum = PayBillWriteBackOperateEnum.getByValue(param.getOperate());
        // 非基础操作回写指令则走自定义领域的业务
        if (operateEnum == null) {
            doOtherExecute(param, sourceBill);
            return;
        }
        // 填充源单类型
        PayBillWriteBackParam.PayBillInfo payBill = param.getPayBill();
        // A missing source type is taken from the loaded source bill's entity name, so sourceBill
        // must be non-null here whenever the type is empty. This type later keys the id cache and
        // the metadata lookup in getEntityName.
        if(EmptyUtil.isEmpty(payBill.getSourceBillType())){
            payBill.setSourceBillType(sourceBill.getDataEntityType().getName());
        }

        // Each known operation calls exactly one overridable hook. The defaults are empty, run
        // checkPayBill, or throw to reject operations this base class does not support.
        switch (operateEnum) {
            case SAVE:
                //暂存操作
                doSaveExecute(param, sourceBill);
                break;
            case SUBMIT:
                //提交操作
                doSubmitExecute(param, sourceBill);
                break;
            case AUDIT:
                //审核操作
                doAuditExecute(param, sourceBill);
                break;
            case PAY:
                //付款操作
                doPayExecute(param, sourceBill);
                break;
            case CANCELPAY:
                //取消付款操作
                doCancelPayExecute(param, sourceBill);
                break;
            case CHARGEBACK:
                //退票操作
                doChargebackExecute(param, sourceBill);
                break;
            case REFUND:
                //退款操作
                doRefundExecute(param, sourceBill);
                break;
            case RENOTE:
                //退票操作
                doRenoteExecute(param, sourceBill);
                break;
            case RENOTEVALIDATE:
                //退票校验金额操作
                doRenoteValidateExecute(param, sourceBill);
                break;
            case REFUNDVALIDATE:
                //退款校验
                doRefundValidateExecute(param, sourceBill);
                break;
            case CANCELREFUND:
                //取消退款操作
                doCancelRefundExecute(param, sourceBill);
                break;
            case CANCELRENOTE:
                // 取消退票
                doCancelRenoteExecute(param, sourceBill);
                break;
            case DELETE:
                // 删除
                doDeleteExecute(param, sourceBill);
                break;
            case SAVEVALIDATE:
                //暂存校验操作
                doSaveValidateExecute(param, sourceBill);
                break;
            case SUBMITVALIDATE:
                //提交校验操作
                doSubmitValidateExecute(param, sourceBill);
                break;
            case AUDITVALIDATE:
                //审核校验操作
                doAuditValidateExecute(param, sourceBill);
                break;
            case PAYVALIDATE:
                //付款校验操作
                doPayValidateExecute(param, sourceBill);
                break;
            case CANCELPAYVALIDATE:
                //取消付款校验操作
                doCancelPayValidateExecute(param, sourceBill);
                break;
            case CANCELRENOTEVALIDATE:
                //取消退票校验操作
                doCancelRenoteValidateExecute(param, sourceBill);
                break;
            case REBACK:
                // 退单操作
                doRebackExecute(param, sourceBill);
                break;
            case CHARGEBACKVALIDATE:
                // 退票校验
                doChargeBackValidateExecute(param, sourceBill);
                break;
            case CANCELREFUNDVALIDATE:
                // 取消退款校验
                doCancelRefundValidateExecute(param, sourceBill);
                break;
            case SYNCSTATUS:
                // 同步状态
                doSyncStatusExecute(param, sourceBill);
                break;
            case COMMITTOBEVALIDATE:
                // 提交银企校验
                doCommitToBeValidateExecute(param, sourceBill);
                break;
            default:
                //其他操作，自定义业务
                doOtherExecute(param, sourceBill);
                break;
        }
    }

    /**
     * The base hooks for save, submit, audit, pay, chargeback and cancel-pay do nothing. A
     * subclass overrides the ones whose source bill must change.
     */
    protected void doSaveExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
    }

    protected void doSubmitExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
    }

    protected void doAuditExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
    }

    protected void doPayExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
    }

    protected void doChargebackExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
    }

    protected void doCancelPayExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
    }

    /**
     * By default a refund is rejected, because the refund validate hook always throws.
     */
    protected void doRefundExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        doRefundValidateExecute(param, sourceBill);
    }

    /**
     * A renote is validated first, so the payment bill id is cached only when the renote is
     * allowed.
     */
    protected void doRenoteExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        doRenoteValidateExecute(param, sourceBill);
        cachePayBillIds(param);
    }

    /**
     * Resolves the source entity's display name for messages. When the source bill is missing or
     * its type is named PlainObject, the name comes from metadata for the param's sourceBillType,
     * so that type must then be set.
     */
    private String getEntityName(PayBillWriteBackParam param, DynamicObject sourceBill) {
        IDataEntityType dataEntityType;
        if (sourceBill == null || sourceBill.getDataEntityType().getName().equals("PlainObject")) {
            dataEntityType = MetadataServiceHelper.getDataEntityType(param.getPayBill().getSourceBillType());
        } else {
            dataEntityType = sourceBill.getDataEntityType();
        }
        return dataEntityType.getDisplayName().toString();
    }

    /**
     * By default, cancelling a refund always throws through its validate hook.
     */
    protected void doCancelRefundExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        doCancelRefundValidateExecute(param, sourceBill);
    }

    /**
     * By default, cancelling a renote always throws through its validate hook.
     */
    protected void doCancelRenoteExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        doCancelRenoteValidateExecute(param, sourceBill);
    }

    /**
     * Deleting only records the payment bill id in the cache for its source bill type.
     */
    protected void doDeleteExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        cachePayBillIds(param);
    }

    /**
     * One key per source bill type, so ids recorded for different source types never mix.
     */
    private String getCacheKey(String sourceBillType) {
        return String.format("tmc_paybillwriteback_%s", sourceBillType);
    }

    /**
     * Appends the payment bill id to the comma-separated list under the type's key and passes 60
     * as the expiry argument on every put. Example: cached "11,12" plus id 13 stores "11,12,13".
     * Nothing happens when the source type is empty, and the id itself must be non-null.
     */
    private void cachePayBillIds(PayBillWriteBackParam param) {
        PayBillWriteBackParam.PayBillInfo payBill = param.getPayBill();
        if (EmptyUtil.isNoEmpty(payBill.getSourceBillType())) {
            DistributeSessionlessCache cache = TmcCacheHelper.getSessionlessCacheInstance();
            String cacheKey = getCacheKey(payBill.getSourceBillType());
            String payBillIds = cache.get(cacheKey);
            String payBillId = payBill.getPayBillId().toString();
            cache.put(cacheKey, EmptyUtil.isNoEmpty(payBillIds) ? payBillIds + "," + payBillId : payBillId, 60);
        }
    }

    /**
     * Parses the cached list back into a set of ids. Repeated ids collapse, and an empty set comes
     * back when the type or the cached value is empty. The result fits the excludePayBillIds
     * argument of the lock-amount queries.
     */
    protected Set<Long> getCachePayBillIds(PayBillWriteBackParam param) {
        String sourceBillType = param.getPayBill().getSourceBillType();
        if (EmptyUtil.isNoEmpty(sourceBillType)) {
            String payBillIds = TmcCacheHelper.getSessionlessCacheInstance().get(getCacheKey(sourceBillType));
            return EmptyUtil.isNoEmpty(payBillIds) ? Arrays.stream(payBillIds.split(",")).map(Long::parseLong).collect(Collectors.toSet())
                    : new HashSet<>(1);
        } else {
            return new HashSet<>(1);
        }
    }

    /**
     * Hook for operations outside the known set. The base version does nothing.
     */
    protected void doOtherExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
    }

    /**
     * The save validate hook runs the shared amount and currency check in checkPayBill.
     */
    protected void doSaveValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        checkPayBill(param, sourceBill);
    }

    /**
     * The submit validate hook runs the same checks as save validate.
     */
    protected void doSubmitValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        checkPayBill(param, sourceBill);
    }

    /**
     * The audit validate hook runs the same checks as save validate.
     */
    protected void doAuditValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        checkPayBill(param, sourceBill);
    }

    /**
     * Always throws, naming the cancel-renote operation and the source entity. A subclass that
     * allows cancelling a renote must override this hook.
     */
    protected void doCancelRenoteValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        throw new KDBizException(String.format(ResManager.loadKDString("%1$s失败: %2$s单据生成的付款单，不支持取消退票。", "AbstractPayBillWriteBackService_05", TMC_FBP_MSERVICE),
                PayBillWriteBackOperateEnum.CANCELRENOTE.getName(), getEntityName(param, sourceBill)));
    }

    /**
     * Always throws by default. A subclass that allows cancelling a refund must override this
     * hook.
     */
    protected void doCancelRefundValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        throw new KDBizException(String.format(ResManager.loadKDString("%1$s失败: %2$s单据生成的付款单，不支持取消退款。", "AbstractPayBillWriteBackService_14", TMC_FBP_MSERVICE),
                PayBillWriteBackOperateEnum.CANCELREFUND.getName(), getEntityName(param, sourceBill)));
    }

    /**
     * The pay validate hook runs the same amount and currency check as the other validate hooks.
     */
    protected void doPayValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        checkPayBill(param, sourceBill);
    }

    /**
     * Cancel-pay validate, reback and chargeback validate accept everything unless a subclass
     * overrides them.
     */
    protected void doCancelPayValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
    }

    protected void doRebackExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
    }

    protected void doChargeBackValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
    }

    /**
     * Only a full renote is allowed. Example: a remaining refundable amount of 0 passes, while 100
     * throws. remainRefundAmt must be set, which the refund/renote flattening does from
     * getTotalRemainRefundAmt.
     */
    protected void doRenoteValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        PayBillWriteBackParam.PayBillInfo payBill = param.getPayBill();
        if (payBill.getRemainRefundAmt().compareTo(BigDecimal.ZERO) > 0) {
            throw new KDBizException(loadKDString("%1$s失败: %2$s单据生成的付款单，不支持部分退票。",
                    "AbstractPayBillWriteBackService_11", PayBillWriteBackOperateEnum.RENOTE.getName(), getEntityName(param, sourceBill)));
        }
    }

    /**
     * Always throws by default, so source types that allow refunds must override this hook and
     * doRefundExecute.
     */
    protected void doRefundValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        throw new KDBizException(String.format(ResManager.loadKDString("%1$s失败: %2$s单据生成的付款单，不支持退款。", "AbstractPayBillWriteBackService_13", TMC_FBP_MSERVICE),
                PayBillWriteBackOperateEnum.REFUND.getName(), getEntityName(param, sourceBill)));
    }

    /**
     * Status sync does nothing in the base class.
     */
    protected void doSyncStatusExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
    }

    /**
     * The commit-to-bank validate hook reuses the same amount and currency check as pay.
     */
    protected void doCommitToBeValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        checkPayBill(param, sourceBill);
    }

    /**
     * 获取源单对象
     * @param payBillInfo 付款单信息
     * @return 源单对象
     */
    protected abstract DynamicObject getSourceBill(PayBillWriteBackParam.PayBillInfo payBillInfo);

    /**
     * 获取源单对象，引入付款单参数，必要时重写该方法
     * @param param 入参
     * @return 源单对象
     */
    protected DynamicObject getSourceBill(PayBillWriteBackParam param) {
        // The default ignores the operation and uses only the PayBillInfo. Override this when the
        // lookup needs the operation.
        return getSourceBill(param.getPayBill());
    }

    /**
     * 获取源单币种
     * @param sourceBill 源单
     * @return 源单币种
     */
    protected abstract Long getSourceBillCurrencyId(DynamicObject sourceBill);

    /**
     * 获取源单币种，引入付款单参数，必要时重写该方法
     * @param param 入参
     * @param sourceBill 源单
     * @return 源单币种
     */
    protected Long getSourceBillCurrencyId(PayBillWriteBackParam param, DynamicObject sourceBill) {
        // Delegates to the single-argument form. checkPayBill calls this overload.
        return getSourceBillCurrencyId(sourceBill);
    }

    /**
     * 获取源单付款金额
     * @param sourceBill 源单
     * @return 源单付款金额
     */
    protected abstract BigDecimal getSourceBillPayAmount(DynamicObject sourceBill);

    /**
     * 获取源单付款金额，引入付款单参数，必要时重写该方法
     * @param param 入参
     * @param sourceBill 源单
     * @return 源单付款金额
     */
    protected BigDecimal getSourceBillPayAmount(PayBillWriteBackParam param, DynamicObject sourceBill) {
        // Delegates to the single-argument form. checkPayBill calls this overload, which makes it
        // the point to override for operation-aware amounts.
        return getSourceBillPayAmount(sourceBill);
    }

    /**
     * 根据源单获取付款单
     * @param sourceBill 源单
     * @param excludePayBillIds 排除的付款单id
     * @return 付款单
     */
    protected DynamicObjectCollection batchGetRepayBillBySourceBill(DynamicObject sourceBill, Set<Long> excludePayBillIds) {
        // Lists the payment bills of one source bill whose status is outside the two listed codes,
        // newest first. The source id is matched on the header or on the entry field depending on
        // HEAD_SOURCEBILLID_ENTITYS, and excluded ids are skipped.
        List<String> billStatus = new ArrayList<>(4);
        billStatus.addAll(Arrays.asList("G", "F"));
        String entityNumber = sourceBill.getDataEntityType().getName();
        QFilter filter = new QFilter("billstatus", "not in", billStatus);
        QFilter sourceFilter;
        if (HEAD_SOURCEBILLID_ENTITYS.contains(entityNumber)) {
            // 表头源单id
            sourceFilter = new QFilter("sourcebillid", "=", sourceBill.get("id"));
        } else {
            sourceFilter = new QFilter(ENTRY_E_SOURCEBILLID, "=", sourceBill.get("id"));
        }
        filter = filter.and(sourceFilter);
        // The id exclusion is added only when ids are given, so an empty or null set counts every
        // payment bill.
        if (EmptyUtil.isNoEmpty(excludePayBillIds)) {
            filter = filter.and("id", "not in", excludePayBillIds);
        }
        return QueryServiceHelper.query("cas_paybill", SELECT_FIELDS, filter.toArray(), "createtime desc");
    }

    /**
     * 获取源单锁定金额
     * @param sourceBill 源单
     * @param excludePayBillIds 排除的付款单id
     * @return 源单锁定金额
     */
    protected BigDecimal batchGetSourceBillLockPayAmount(DynamicObject sourceBill, Set<Long> excludePayBillIds) {
        // Adds entry.e_actamt over all returned rows. No rows give zero, and every row must have a
        // non-null amount.
        DynamicObjectCollection paybills = batchGetRepayBillBySourceBill(sourceBill, excludePayBillIds);
        return paybills.stream().map(p -> p.getBigDecimal("entry.e_actamt"))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    protected DynamicObjectCollection getRepayBillBySourceBill(DynamicObject sourceBill, Long excludePayBillId) {
        // A null or empty id becomes an empty set, which means no exclusion.
        return batchGetRepayBillBySourceBill(sourceBill, EmptyUtil.isNoEmpty(excludePayBillId) ?
                Collections.singleton(excludePayBillId) : Collections.emptySet());
    }

    /**
     * 获取源单锁定金额，引入付款单参数
     * @param param 入参
     * @param sourceBill 源单
     * @return 源单锁定金额
     */
    protected BigDecimal getSourceBillLockPayAmount(PayBillWriteBackParam param, DynamicObject sourceBill) {
        // Excludes the current payment bill so its own saved amount is not counted as locked
        // against itself. Without this, re-saving a bill would block its own amount.
        return getSourceBillLockPayAmount(sourceBill, param.getPayBill().getPayBillId());
    }

    protected BigDecimal getSourceBillLockPayAmount(DynamicObject sourceBill, Long payBillId) {
        DynamicObjectCollection paybills = getRepayBillBySourceBill(sourceBill, payBillId);
        // Same sum as the batch form, using the single excluded id.
        return paybills.stream().map(p -> p.getBigDecimal("entry.e_actamt"))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * Returns the newest payment bill whose entry field points to this source bill, or null when
     * there is none. Unlike the batch query, this one never uses the header field and never
     * filters by status.
     */
    protected DynamicObject getLatestPayBill(DynamicObject sourceBill, Set<Long> payBillIds) {
        QFilter filter = new QFilter(ENTRY_E_SOURCEBILLID, "=", sourceBill.get("id"));
        if (EmptyUtil.isNoEmpty(payBillIds)) {
            filter = filter.and("id", "not in", payBillIds);
        }
        DynamicObjectCollection cols = QueryServiceHelper.query("cas_paybill", "id,billno,actpayamt", filter.toArray(), "createtime desc", 1);
        return EmptyUtil.isNoEmpty(cols) ? cols.get(0) : null;
    }

    /**
     * 获取源单编号
     * @param sourceBill 源单
     * @return 源单编号
     */
    protected String getSourceBillNo(DynamicObject sourceBill) {
        // Reads billno. Override this for source entities that store their number in another
        // field.
        return sourceBill.getString("billno");
    }

    /**
     * 校验付款单
     * @param param 回写入参
     * @param sourceBill 源单
     */
    protected void checkPayBill(PayBillWriteBackParam param, DynamicObject sourceBill) {
        //出现异常，操作不成功
        //源单必须存在，否则抛出异常
        String operate = PayBillWriteBackOperateEnum.getName(param.getOperate());
        // The entity name is resolved before the null check so the "does not exist" message can
        // still name the source type, which it gets from metadata.
        String entityName = getEntityName(param, sourceBill);
        if (sourceBill == null) {
            throw new KDBizException(loadKDString("%1$s失败: %2$s单据不存在。", "AbstractPayBillWriteBackService_12", operate, entityName));
        }
        //付款单
        PayBillWriteBackParam.PayBillInfo payBillInfo = param.getPayBill();
        //源单币种
        Long currencyId = getSourceBillCurrencyId(param, sourceBill);
        //本次付款金额
        BigDecimal payAmount = payBillInfo.getAmount();
        // Only strictly positive amounts pass. Zero and negative amounts throw before any source
        // amount is read.
        if (payAmount.compareTo(BigDecimal.ZERO) <= 0) {
            throw new KDBizException(loadKDString("%s失败: 不允许付款单分录行金额小于或等于0。",
                    "AbstractPayBillWriteBackService_06", operate));
        }
        // 源单支付金额
        BigDecimal billPayAmount = getSourceBillPayAmount(param, sourceBill);
        // 源单锁定金额
        BigDecimal lockPayAmount = getSourceBillLockPayAmount(param, sourceBill);
        // The payable remainder is floored at zero. Example: source payable 1000 and locked 700
        // leave 300, so a payment of 350 fails. Locked 1200 gives -200, which becomes 0, so any
        // positive payment fails.
        BigDecimal canPayAmount = billPayAmount.subtract(lockPayAmount);
        canPayAmount = (canPayAmount.compareTo(BigDecimal.ZERO) < 0) ? BigDecimal.ZERO : canPayAmount;
        // 源单编号
        String sourceBillNo = getSourceBillNo(sourceBill);
        // 校验是否允许付款
        StringBuilder sb = new StringBuilder();
        // 币种相同
        if (!payBillInfo.isDiffCur()) {
            if (payAmount.compareTo(canPayAmount) > 0) {
                // The amounts shown are rounded HALF_UP to the source currency's precision.
                // Example: at precision 2, 300.005 is shown as 300.01.
                int curPrecision = getCurPrecision(currencyId);
                sb.append(loadKDString("%1$s失败: 付款金额（%2$s）超过%3$s单据的源单“%4$s”可支付金额（%5$s）。",
                        "AbstractPayBillWriteBackService_01", operate,
                        payAmount.setScale(curPrecision, RoundingMode.HALF_UP), entityName, sourceBillNo, canPayAmount.setScale(curPrecision, RoundingMode.HALF_UP).toPlainString()));
            }
            if (payBillInfo.getCurrencypk().compareTo(currencyId) != 0) {
                // Both failures are gathered into one message, separated by a newline, so the user
                // sees every problem at once.
                if(sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(loadKDString("%1$s失败：付款单的付款币种不等于%2$s单据的源单“%3$s”的币种。",
                        "AbstractPayBillWriteBackService_02", operate, entityName, sourceBillNo));
            }
        } else {
            if (payAmount.compareTo(canPayAmount) > 0) {
                int curPrecision = getCurPrecision(currencyId);
                sb.append(loadKDString("%1$s失败: 收款金额（%2$s）超过%3$s单据的源单“%4$s”可支付金额（%5$s）。",
                        "AbstractPayBillWriteBackService_03", operate,
                        payAmount.setScale(curPrecision, RoundingMode.HALF_UP), entityName, sourceBillNo, canPayAmount.setScale(curPrecision, RoundingMode.HALF_UP)));
            }
            if (payBillInfo.getCurrencypk().compareTo(currencyId) != 0) {
                if(sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(loadKDString("%1$s失败: 付款单的收款币种不等于%2$s单据的源单“%3$s”的币种。",
                        "AbstractPayBillWriteBackService_04", operate, entityName, sourceBillNo));
            }
        }
        // Throws once with every collected message. When the builder is empty, the payment bill
        // passes.
        if (sb.length() > 0) {
            throw new KDBizException(sb.toString());
        }
    }

    /**
     * Loads the localized template for the key and then fills in its placeholders, which may be
     * positional (%s) or indexed (%1$s).
     */
    private String loadKDString(String description, String resourceID, Object... args) {
        return String.format(ResManager.loadKDString(description, resourceID, TMC_FBP_MSERVICE), args);
    }

    /**
     * 在新事务中更新业务单据
     *
     * @param sourceBill 源单
     */
    protected void DBTxBizUpdate(DynamicObject sourceBill) {
        // Saves the source bill in a new transaction separate from the caller's. On failure it
        // logs, marks the new transaction for rollback and rethrows, and try-with-resources always
        // closes the handle.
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

    private int getCurPrecision(Long currencyId) {
        // Reads amtprecision of the currency from bd_currency through the cache. The currency must
        // exist, and the value sets the scale of amounts in messages.
        DynamicObject currency = TmcDataServiceHelper.loadSingleFromCache(currencyId, "bd_currency", "amtprecision");
        return currency.getInt("amtprecision");
    }

}
