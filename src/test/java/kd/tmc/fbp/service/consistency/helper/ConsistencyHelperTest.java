/*
 * Exercises ConsistencyHelper.asyncDeleteRecPayInfo for the DELETE_REC_PAY_INFO scene: from
 * business bill ids it cancels their handling bills once to validate and once for real, releases
 * their transaction details through the TransDetailMatchService registered for bei, and then moves
 * the receipt or payment bills back step by step until they are deleted. OperationServiceHelper's
 * log holds each operation call, and the tests check it entry by entry. Bei records when
 * cancelMatch runs relative to those operations. With async set, the work runs on another thread
 * and ends in the context's callback, which reports success and a message.
 */
package kd.tmc.fbp.service.consistency.helper;

import static kd.tmc.fbp.common.enums.ConsistencySceneEnum.DELETE_REC_PAY_INFO;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

import kd.bei.stub.TransDetailMatchService;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper.Call;
import kd.bos.stub.StubStore;
import kd.tmc.fbp.service.consistency.bean.RecPayConsistencyCtx;

public class ConsistencyHelperTest {

    /** Notes how many operations had run when cancelMatch was called. */
    public static class Bei extends TransDetailMatchService {
        /**
         * Stays -1 when cancelMatch is never called, which the test without handling bills relies
         * on.
         */
        int opsBefore = -1;

        @Override
        public void cancelMatch(RecPayConsistencyCtx context) {
            // The log size is read before calling super, so it counts only the operations that ran
            // before the match was cancelled.
            opsBefore = OperationServiceHelper.getLog().size();
            super.cancelMatch(context);
        }
    }

    private Bei bei;
    /**
     * The ids are filled by build; other belongs to source 999, outside the context's business
     * ids, and must survive every deletion.
     */
    private Object biz1, biz2, h1, h2, d1, d2, pD, pC, pB, pA, other;

    @Before
    public void setUp() {
        StubStore.reset();
        RequestContext rc = new RequestContext();
        rc.setCurrUserId(7L);
        RequestContext.set(rc);
        bei = new Bei();
        // Dispatch calls for app bei and service TransDetailMatchService now reach this instance;
        // the async test later registers a plain Object under the same key.
        DispatchServiceHelper.register("bei", "TransDetailMatchService", bei);
    }

    /**
     * Puts the record straight into StubStore, so the only logged operations are the ones the
     * helper under test runs.
     */
    private static Object rec(String entity, Object... kv) {
        DynamicObject o = new DynamicObject(entity);
        for (int i = 0; i < kv.length; i += 2) {
            o.set((String) kv[i], kv[i + 1]);
        }
        StubStore.put(o);
        return o.get("id");
    }

    /** Business bills and their receipt/payment bills in D, C, B, A, optionally with handling bills and details. */
    private void build(String recPayEntity, boolean handling) {
        biz1 = rec("ifm_bizbill");
        biz2 = rec("ifm_bizbill");
        // biz1 gets bills in statuses D and C and biz2 in B and A, so every backward step has
        // exactly one or two bills to act on.
        pD = rec(recPayEntity, "sourcebillid", biz1, "billstatus", "D");
        pC = rec(recPayEntity, "sourcebillid", biz1, "billstatus", "C");
        pB = rec(recPayEntity, "sourcebillid", biz2, "billstatus", "B");
        pA = rec(recPayEntity, "sourcebillid", biz2, "billstatus", "A");
        other = rec(recPayEntity, "sourcebillid", 999L, "billstatus", "A");
        if (!handling) {
            return;
        }
        h1 = rec("ifm_transhandlebill", "sourcebillid", biz1);
        h2 = rec("ifm_transhandlebill", "sourcebillid", biz2);
        d1 = rec("ifm_transdetail", "sourcebillid", h1, "sourcebilltype", "ifm_transhandlebill");
        d2 = rec("ifm_transdetail", "sourcebillid", h2, "sourcebilltype", "ifm_transhandlebill");
        // This detail belongs to h1 but its sourcebilltype is ifm_recbill, so it is expected to be
        // left out of the released detail ids.
        rec("ifm_transdetail", "sourcebillid", h1, "sourcebilltype", "ifm_recbill");
    }

    private RecPayConsistencyCtx ctx(String recPayName, boolean async) {
        RecPayConsistencyCtx ctx = RecPayConsistencyCtx.newInstance().setBusinessIds(Arrays.asList(biz1, biz2))
                .setRecPayName(recPayName).setTransHandleName("ifm_transhandlebill");
        ctx.setAsync(async);
        return ctx;
    }

    /**
     * The three parts are compared as one string, so a failure shows the operation, entity and ids
     * together.
     */
    private static void assertCall(Call call, String op, String entity, Object... ids) {
        assertEquals(op + " " + entity + " " + Arrays.asList(ids), call.op + " " + call.entity + " " + call.ids);
    }

    /**
     * Expects, from index from on: the cancel operation only on the D bill, unaudit on C and D,
     * unsubmit on B, then delete of all four in the order A, C, D, B, and nothing after those four
     * calls.
     */
    private void assertRecPaySteps(List<Call> log, int from, String cancelOp, String entity) {
        assertCall(log.get(from), cancelOp, entity, pD);
        assertCall(log.get(from + 1), "unaudit", entity, pC, pD);
        assertCall(log.get(from + 2), "unsubmit", entity, pB);
        assertCall(log.get(from + 3), "delete", entity, pA, pC, pD, pB);
        assertEquals(from + 4, log.size());
    }

    @Test
    public void deletesHandlingAndRecPayDataInOrder() {
        build("cas_paybill", true);
        ConsistencyHelper.asyncDeleteRecPayInfo(ctx("cas_paybill", false), DELETE_REC_PAY_INFO);

        List<Call> log = OperationServiceHelper.getLog();
        // The first call carries onlyvalidate true, a validating pass over both handling bills
        // before anything changes.
        assertCall(log.get(0), "canclepay", "ifm_transhandlebill", h1, h2);
        assertEquals("true", log.get(0).options.get("onlyvalidate"));
        // One operation, the validating cancel, had run when cancelMatch was called, so details
        // are released between the validating and the real cancel.
        assertEquals(1, bei.opsBefore);
        assertEquals(Arrays.asList(d1, d2), bei.getReleasedDetailIds());
        assertCall(log.get(1), "canclepay", "ifm_transhandlebill", h1, h2);
        assertNull(log.get(1).options.get("onlyvalidate"));
        // Payment bills are reversed with cancelpay; receipt bills use cancelrec instead.
        assertRecPaySteps(log, 2, "cancelpay", "cas_paybill");
        List<DynamicObject> left = StubStore.all("cas_paybill");
        assertEquals(1, left.size());
        assertEquals(other, left.get(0).get("id"));
    }

    /**
     * The callback records its thread, the success flag and the message; waiting at most five
     * seconds makes a callback that never arrives fail the test instead of hanging it.
     */
    private List<Object> runAsync() throws InterruptedException {
        List<Object> seen = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        RecPayConsistencyCtx ctx = ctx("cas_paybill", true).setCallback((success, message) -> {
            seen.addAll(Arrays.asList(Thread.currentThread(), success, message));
            done.countDown();
        });
        ConsistencyHelper.asyncDeleteRecPayInfo(ctx, DELETE_REC_PAY_INFO);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return seen;
    }

    @Test
    public void asyncRunsOnAnotherThreadAndReportsFailures() throws Exception {
        build("cas_paybill", true);
        List<Object> seen = runAsync();
        assertNotSame(Thread.currentThread(), seen.get(0));
        assertEquals(true, seen.get(1));
        // Six calls: two handling-bill cancels and the four receipt/payment steps.
        assertEquals(6, OperationServiceHelper.getLog().size());
        assertEquals(1, StubStore.all("cas_paybill").size());

        // A service without cancelMatch makes the consistency service throw.
        StubStore.reset();
        build("cas_paybill", true);
        // An Object has no cancelMatch method, so the consistency service throws when it tries to
        // release the details.
        DispatchServiceHelper.register("bei", "TransDetailMatchService", new Object());
        seen = runAsync();
        assertEquals(false, seen.get(1));
        assertTrue(String.valueOf(seen.get(2)).contains("cancelMatch"));
        // All five payment bills remain, so the failure came before any receipt/payment step
        // deleted one.
        assertEquals(5, StubStore.all("cas_paybill").size());
    }

    @Test
    public void withoutHandlingBillsOnlyRecPayStepsRun() {
        build("cas_recbill", false);
        ConsistencyHelper.asyncDeleteRecPayInfo(ctx("cas_recbill", false), DELETE_REC_PAY_INFO);
        assertRecPaySteps(OperationServiceHelper.getLog(), 0, "cancelrec", "cas_recbill");
        // Without handling bills there is nothing to release and cancelMatch is never reached.
        assertTrue(bei.getReleasedDetailIds().isEmpty());
        assertEquals(-1, bei.opsBefore);
        // A null argument is expected to give an empty list rather than an exception.
        assertTrue(ConsistencyHelper.getBillIdList(null).isEmpty());
    }
}
