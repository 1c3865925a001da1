/*
 * Drives AbstractRecBillWriteBackService through a subclass that loads each source bill by the
 * param's own source type and id. It checks save validation of a receipt against what the source
 * still allows. A param map carries either an info receipt bill or loose fields keyed by
 * operation, targetpk, sourcepk and sourceentity. Setup stores currency 10 at two decimals,
 * sources 1 (cfm_loanbill, 1000) and 2 (ifm_currentintbill, 0), and three receipts against source
 * 1.
 */
package kd.tmc.fbp.service.recwriteback;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.util.*;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.stub.StubStore;

public class RecBillWriteBackServiceTest {

    /** Source bills are records of the param's source type: currency, amount receivable. */
    static class SourceRecService extends AbstractRecBillWriteBackService {
        protected DynamicObject getSourceBill(RecBillWriteBackParam p) {
            RecBillWriteBackParam.RecBillInfo r = p.getRecBill();
            // Loading by the param's source type lets one service check sources of both entity
            // types.
            return BusinessDataServiceHelper.loadSingle(r.getSourceBillId(), r.getSourceBillType(), "id,billno,currency,amount");
        }
        protected Long getSourceBillCurrencyId(RecBillWriteBackParam p, DynamicObject s) { return s.getLong("currency.id"); }
        protected BigDecimal getSourceBillRecAmount(RecBillWriteBackParam p, DynamicObject s) { return s.getBigDecimal("amount"); }
    }

    private final SourceRecService service = new SourceRecService();

    @Before
    public void setUp() {
        StubStore.reset();
        RequestContext ctx = new RequestContext();
        ctx.setCurrUserId(1L);
        ctx.setTenantId("t1");
        RequestContext.set(ctx);
        DynamicObject cur = ref("bd_currency", 10L);
        cur.set("amtprecision", 2);
        StubStore.put(cur, source("cfm_loanbill", 1L, "1000"), source("ifm_currentintbill", 2L, "0"));
        StubStore.put(recBill(200L, "C", "900", "0"),   // the bill being checked: excluded
                recBill(201L, "C", "200", "50"),        // live: locks 250
                recBill(202L, "G", "500", "0"));        // status G: ignored
    }

    private static DynamicObject ref(String entity, long id) {
        DynamicObject o = new DynamicObject(entity);
        o.set("id", id);
        return o;
    }

    private static DynamicObject source(String entity, long id, String amount) {
        DynamicObject s = ref(entity, id);
        s.set("billno", "S" + id);
        s.set("currency", ref("bd_currency", 10L));
        s.set("amount", new BigDecimal(amount));
        return s;
    }

    private static DynamicObject recBill(long id, String status, String actrecamt, String fee) {
        DynamicObject b = ref("cas_recbill", id);
        b.set("billstatus", status);
        b.set("sourcebillid", 1L);
        b.set("sourcebilltype", "cfm_loanbill");
        b.set("currency", ref("bd_currency", 10L));
        b.set("actrecamt", new BigDecimal(actrecamt));
        b.set("fee", new BigDecimal(fee));
        return b;
    }

    /**
     * The receipt amount is counted together with its fee. targetpk 200 names the bill under
     * check, so setup's receipt 200 is not subtracted.
     */
    private static Map<String, Object> map(String entity, long source, String amount, String fee) {
        Map<String, Object> m = new HashMap<>();
        m.put("operation", "savevalidate");
        m.put("targetpk", 200L);
        m.put("sourcepk", source);
        m.put("sourceentity", entity);
        m.put("amount", new BigDecimal(amount));
        m.put("fee", new BigDecimal(fee));
        m.put("currencypk", 10L);
        return m;
    }

    /**
     * Wraps one param in a list and returns the KDBizException message, failing the test if none
     * is thrown.
     */
    private String fail(Map<String, Object> param) {
        try {
            service.execute(Collections.singletonList(param));
        } catch (KDBizException e) {
            return e.getMessage();
        }
        throw new AssertionError("no KDBizException");
    }

    @Test
    public void saveValidateFromBillObject() {
        Map<String, Object> param = new HashMap<>();
        param.put("operation", "savevalidate");
        param.put("info", recBill(200L, "A", "650", "100"));
        service.execute(Collections.singletonList(param));   // 650 + 100 = 750 = 1000 - 250
        param.put("info", recBill(200L, "A", "650", "100.01"));
        // One more cent of fee makes 750.01, which is over the 750 left.
        assertTrue(fail(param).contains("应收金额（750.01）"));
    }

    @Test
    public void saveValidateFromMapCountsFeeAndChecksSource() {
        // 700 + 50 = 750 exactly fills what is left: 1000 less bill 201's 200 + 50.
        service.execute(Collections.singletonList(map("cfm_loanbill", 1L, "700", "50")));
        // With a fee of 100 the total is 800, shown at the currency's two decimals.
        assertEquals("暂存校验失败: 应收金额（800.00）超过cfm_loanbill单据的源单（S1）可收款金额（750.00）。",
                fail(map("cfm_loanbill", 1L, "700", "100")));

        // A zero amount passes against source 2, whose receivable is also zero. The same zero
        // amount against source 1 is rejected as an entry amount of 0 or less.
        service.execute(Collections.singletonList(map("ifm_currentintbill", 2L, "0", "0")));
        assertEquals("暂存校验失败: 不允许收款单分录行金额小于或等于0。", fail(map("cfm_loanbill", 1L, "0", "0")));

        // A source id with no stored record fails with the missing-source message.
        assertEquals("暂存校验失败: cfm_loanbill单据不存在。", fail(map("cfm_loanbill", 99L, "1", "0")));
    }
}
