/*
 * Drives AbstractPayBillWriteBackService through a subclass whose source bills are stored
 * cfm_loanbill records. It checks how a pay amount is validated against what the source still
 * allows, how write-back params are built and merged, how operations are sent to hooks, and the
 * renote and refund paths. execute takes a list of maps, each holding either loose fields or an
 * info pay bill, or it takes a refund param. Failures come as KDBizException messages, which
 * fail() returns.
 */
package kd.tmc.fbp.service.paywriteback;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.util.*;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.stub.StubStore;
import kd.fi.cas.refund.*;

public class PayBillWriteBackServiceTest {

    /** Source bills are "cfm_loanbill" records: currency, amount payable. */
    static class LoanPayService extends AbstractPayBillWriteBackService {
        /**
         * Each param handed to the save hook, in call order.
         */
        final List<PayBillWriteBackParam> saved = new ArrayList<>();
        /**
         * The operation names that reached doOtherExecute.
         */
        final List<String> others = new ArrayList<>();

        protected DynamicObject getSourceBill(PayBillWriteBackParam.PayBillInfo p) {
            return BusinessDataServiceHelper.loadSingle(p.getSourceBillId(), "cfm_loanbill", "id,billno,currency,amount");
        }
        /**
         * The currency is read through the source's bd_currency reference, so getSourceBill has to
         * load the currency field.
         */
        protected Long getSourceBillCurrencyId(DynamicObject s) { return s.getLong("currency.id"); }
        protected BigDecimal getSourceBillPayAmount(DynamicObject s) { return s.getBigDecimal("amount"); }
        protected void doSaveExecute(PayBillWriteBackParam p, DynamicObject s) { saved.add(p); }
        protected void doOtherExecute(PayBillWriteBackParam p, DynamicObject s) { others.add(p.getOperate()); }
    }

    private final LoanPayService service = new LoanPayService();

    @Before
    public void setUp() {
        StubStore.reset();
        RequestContext ctx = new RequestContext();
        ctx.setCurrUserId(1L);
        ctx.setTenantId("t1");
        RequestContext.set(ctx);
        for (long cur : new long[]{10L, 20L}) {
            DynamicObject c = new DynamicObject("bd_currency");
            c.set("id", cur);
            c.set("amtprecision", 2);
            StubStore.put(c);
        }
        DynamicObject src = new DynamicObject("cfm_loanbill");
        src.set("id", 1L);
        src.set("billno", "S1");
        src.set("currency", ref("bd_currency", 10L));
        src.set("amount", new BigDecimal("1000"));
        StubStore.put(src);
        payBill(50L, "C", 1L, "300");   // live: locks 300
        payBill(51L, "G", 1L, "500");   // status G: ignored
        payBill(52L, "C", 1L, "200");   // the bill being checked: excluded
    }

    private static DynamicObject ref(String entity, long id) {
        DynamicObject o = new DynamicObject(entity);
        o.set("id", id);
        return o;
    }

    /** A "cas_paybill" with one entry of 100 per source id. */
    private static DynamicObject payBill(long id, String status, long... sources) {
        DynamicObject b = ref("cas_paybill", id);
        b.set("billstatus", status);
        b.set("sourcebilltype", "cfm_loanbill");
        b.set("currency", ref("bd_currency", 10L));
        // Entries follow the source ids in argument order, and the params are built in that same
        // order.
        for (long s : sources) {
            DynamicObject e = b.getDynamicObjectCollection("entry").addNew();
            e.set("e_sourcebillid", s);
            e.set("e_actamt", new BigDecimal("100"));
        }
        return b;
    }

    /**
     * Unlike the varargs form, this overload stores the bill and replaces the amount of its single
     * entry.
     */
    private static void payBill(long id, String status, long source, String amt) {
        DynamicObject b = payBill(id, status, source);
        b.getDynamicObjectCollection("entry").get(0).set("e_actamt", new BigDecimal(amt));
        StubStore.put(b);
    }

    /**
     * targetpk 52 names the pay bill under check, which is why setup's bill 52 is left out of the
     * locked total; refundamt 1 makes merging visible.
     */
    private static Map<String, Object> map(String operate, Long source, String amount, long currency) {
        Map<String, Object> m = new HashMap<>();
        m.put("operate", operate);
        m.put("sourcepk", source);
        m.put("targetpk", 52L);
        m.put("amount", new BigDecimal(amount));
        m.put("refundamt", BigDecimal.ONE);
        m.put("currencypk", currency);
        m.put("isdiffcur", false);
        return m;
    }

    private String fail(Object params) {
        try {
            service.execute(params);
        } catch (KDBizException e) {
            return e.getMessage();
        }
        throw new AssertionError("no KDBizException");
    }

    @Test
    public void saveValidateChecksPayableLessOtherLiveBills() {
        StubStore.put(payBill(53L, "C", 1L, 2L));   // live: locks 100 of source 1; its entry for 2 does not count
        // Allowed: 1000 - 300 (bill 50) - 100 (bill 53) = 600. 600 passes because only an excess
        // fails.
        service.execute(Collections.singletonList(map("savevalidate", 1L, "600", 10L)));

        // 600.499 is rounded to the currency's two decimals, 600.50, before the comparison, so it
        // exceeds 600.00.
        String over = "暂存校验失败: 付款金额（600.50）超过cfm_loanbill单据的源单“S1”可支付金额（600.00）。";
        assertEquals(over, fail(Collections.singletonList(map("savevalidate", 1L, "600.499", 10L))));
        // A wrong currency adds its own message after the amount message, joined by a newline, so
        // both checks run before the exception.
        assertEquals(over + "\n暂存校验失败：付款单的付款币种不等于cfm_loanbill单据的源单“S1”的币种。",
                fail(Collections.singletonList(map("savevalidate", 1L, "600.499", 20L))));
    }

    @Test
    public void paramsAreBuiltPerSourceAndMerged() {
        DynamicObject info = payBill(60L, "A", 1L, 2L);
        // An info bill with entries for sources 1 and 2 becomes one param per source, in entry
        // order.
        service.execute(Collections.singletonList(mapOf("save", info)));
        assertEquals(2, service.saved.size());
        assertEquals(Long.valueOf(1L), service.saved.get(0).getPayBill().getSourceBillId());
        assertEquals(Long.valueOf(2L), service.saved.get(1).getPayBill().getSourceBillId());

        service.saved.clear();
        // Two maps for the same source 1 merge into one param: amounts 100 + 50 = 150 and refund
        // amounts 1 + 1 = 2.
        service.execute(Arrays.asList(map("save", 1L, "100", 10L), map("save", 1L, "50", 10L)));
        assertEquals(1, service.saved.size());
        PayBillWriteBackParam.PayBillInfo merged = service.saved.get(0).getPayBill();
        assertEquals(0, new BigDecimal("150").compareTo(merged.getAmount()));
        assertEquals(0, new BigDecimal("2").compareTo(merged.getRefundamt()));

        // A source id of 0 is rejected as missing.
        assertTrue(fail(Collections.singletonList(map("save", 0L, "1", 10L))).contains("源单id为空"));

        // every known operation calls one hook; unknown ones go to doOtherExecute
        service.execute(Arrays.asList(map("committobevalidate", 1L, "1", 10L), map("custom", 2L, "1", 10L)));
        // committobevalidate goes to its own hook, so only custom is recorded.
        assertEquals(Collections.singletonList("custom"), service.others);
    }

    private static Map<String, Object> mapOf(String operate, DynamicObject info) {
        Map<String, Object> m = new HashMap<>();
        m.put("operate", operate);
        m.put("info", info);
        return m;
    }

    @Test
    public void saveValidateRejectsRemovedSourceEntry() {
        StubStore.put(payBill(70L, "A", 1L, 2L));
        // The stored bill 70 has entries for sources 1 and 2, and the submitted one has 1 and 3.
        // The stored entry for source 2 is therefore gone, and validation fails.
        String msg = fail(Collections.singletonList(mapOf("savevalidate", payBill(70L, "A", 1L, 3L))));
        assertEquals("暂存校验失败: 不允许删除付款明细分录。", msg);
    }

    /**
     * Builds one pay bill 55 with one entry of 100 from source 1; remain sets the amount still
     * open for refund.
     */
    private static RefundRenoteOrCancelParam refund(String operate, String remain) {
        SourceBillInfo source = new SourceBillInfo();
        source.setSourcePk(1L);
        source.setSourceEntity("cfm_loanbill");
        RefundEntryInfo entry = new RefundEntryInfo();
        entry.setSourceInfos(Collections.singletonList(source));
        entry.setAmount(new BigDecimal("100"));
        entry.setRefundAmt(new BigDecimal("100"));
        entry.setCurrencyPk(10L);
        RefundPayBillInfo pay = new RefundPayBillInfo();
        pay.setTargetPk(55L);
        pay.setTotalRemainRefundAmt(new BigDecimal(remain));
        pay.setEntryInfos(Collections.singletonList(entry));
        RefundRenoteOrCancelParam param = new RefundRenoteOrCancelParam();
        param.setOperate(operate);
        param.setRefundPayInfos(Collections.singletonList(pay));
        return param;
    }

    @Test
    public void renoteIsWholeOnlyAndRefundUnsupported() {
        // The JSON round trip hands execute a plain Map instead of the param object. It is still
        // read as a renote, and the 40 still open marks it as partial.
        Map<?, ?> partial = SerializationUtils.fromJsonString(
                SerializationUtils.toJsonString(refund("renote", "40")), Map.class);
        assertEquals("退票失败: cfm_loanbill单据生成的付款单，不支持部分退票。", fail(partial));

        // With nothing left open the renote is whole: it passes and records pay bill 55 under
        // source type cfm_loanbill.
        service.execute(refund("renote", "0"));
        PayBillWriteBackParam probe = new PayBillWriteBackParam();
        probe.getPayBill().setSourceBillType("cfm_loanbill");
        assertEquals(Collections.singleton(55L), service.getCachePayBillIds(probe));

        // Refund is rejected for this source type even with nothing left open.
        assertEquals("退款失败: cfm_loanbill单据生成的付款单，不支持退款。", fail(refund("refund", "0")));
    }
}
