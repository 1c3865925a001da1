/*
 * Checks BalanceModelService's balance and count queries against one stored model and five detail
 * lines. Each query filters the lines by model, balance type, account, currency and bill. The
 * expected totals show which filters apply, which arguments switch a filter off, and how a given
 * bill id is left out.
 */
package kd.tmc.fbp.service.model;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.StubStore;
import kd.tmc.fbp.common.bean.BalanceModelBean;
import kd.tmc.fbp.common.bean.ModelRequestBean;

import org.junit.Before;
import org.junit.Test;

public class BalanceModelServiceTest {

    private final BalanceModelService service = new BalanceModelService();
    private long l1, l2;

    @Before
    public void setUp() {
        StubStore.reset();
        RequestContext ctx = new RequestContext();
        ctx.setCurrUserId(1L);
        RequestContext.set(ctx);
        DynamicObject model = new DynamicObject("fbp_balancemodel");
        model.set("id", 1L);
        model.set("number", "m1");
        model.set("balancetype", "aval");
        model.set("count", 5);
        StubStore.put(model);
        // Only l1 and l2 match model 1, account 10 and currency 1; the other lines differ by
        // account, by model or by currency.
        l1 = line(1L, "m1", "aval", 10L, 1L, 100L, "10");
        l2 = line(1L, "m1", "aval", 10L, 1L, 101L, "20");
        line(1L, "m1", "aval", 20L, 1L, 102L, "40");
        line(2L, "m2", "other", 10L, 1L, 100L, "80");
        line(1L, "m1", "aval", 10L, 2L, 103L, "160");
    }

    private long line(long model, String type, String balanceType, long account, long currency, long bill, String amount) {
        DynamicObject line = new DynamicObject("fbp_balancemodeldetail");
        line.set("model", model);
        line.set("modeltype", type);
        line.set("balancetype", balanceType);
        line.set("bizbill", "cas_paybill");
        line.set("accountprop", "pay");
        line.set("accountbank", account);
        line.set("currency", currency);
        line.set("billid", bill);
        line.set("amount", new BigDecimal(amount));
        StubStore.put(line);
        return line.getLong("id");
    }

    @Test
    public void balanceModelQueriesOverTwoAccounts() throws Exception {
        // Running balance for aval, account 10, currency 1: l1's 10 + l2's 20 = 30; the model-2
        // line has balance type other and is left out.
        assertEquals(0, new BigDecimal("30").compareTo(service.getRunningBalance("aval", 10L, 1L).getAmount()));
        ModelRequestBean batch = service.getRunningBalanceBatch("{\"beans\":[{\"balanceType\":\"aval\",\"accountId\":10,"
            + "\"currencyId\":1},{\"balanceType\":\"aval\",\"accountId\":20,\"currencyId\":1}]}");
        assertEquals(0, new BigDecimal("30").compareTo(batch.getBeans().get(0).getAmount()));
        assertEquals(0, new BigDecimal("40").compareTo(batch.getBeans().get(1).getAmount()));
        // Passing bill 100 leaves out l1, whose billid is 100, so only l2's 20 remains.
        assertEquals(0, new BigDecimal("20").compareTo(service.getBalanceModelAmount(1L, 10L, 1L, 100L)));
        // The count is the model's count less the matching lines outside the given bill: 5 - 1
        // (l2) = 4; with no bill it is 5 - 2 = 3.
        assertEquals(4, service.getCountModelNum(1L, 10L, 1L, 100L));
        assertEquals(new HashSet<>(Arrays.asList(l1, l2)), service.getBalanceModelIdsAndAmount(1L, 10L, 1L).getLeft());
        assertEquals(0, new BigDecimal("30").compareTo(service.getBalanceModelIdsAndAmount(1L, 10L, 1L).getRight()));
        // The lines of bill 100 on account 10 and currency 1 are l1 (model m1) and the model-2
        // line of 80, giving one bean each.
        List<BalanceModelBean> beans = service.getBalaceModelBeanList(100L, 10L, 1L);
        assertEquals(2, beans.size());
        assertEquals("m1", beans.get(0).getModelType());
        assertEquals(Long.valueOf(2L), beans.get(1).getModelId());
        assertEquals(0, new BigDecimal("80").compareTo(beans.get(1).getAmount()));
    }

    @Test
    public void onlyGivenArgumentsFilterAndNoBillKeepsAllLines() {
        // A null bill type and an empty account property are not used as filters, which leaves l1
        // + l2 = 30.
        assertEquals(0, new BigDecimal("30").compareTo(service.getBalanceModelAmount("m1", null, "", "aval", 10L, 1L)));
        // A null balance type and a zero account and currency drop those filters: all four m1
        // lines give 10 + 20 + 40 + 160 = 230.
        assertEquals(0, new BigDecimal("230").compareTo(service.getBalanceModelAmount("m1", "cas_paybill", "pay", null, 0L, 0L)));
        // No line has bizbill cas_recbill, so the sum comes back as zero rather than null.
        assertEquals(0, BigDecimal.ZERO.compareTo(service.getBalanceModelAmount("m1", "cas_recbill", null, null, 0L, 0L)));
        assertEquals(0, new BigDecimal("30").compareTo(service.getBalanceModelAmount(1L, 10L, 1L, null)));
        assertEquals(3, service.getCountModelNum(1L, 10L, 1L, null));
    }
}
