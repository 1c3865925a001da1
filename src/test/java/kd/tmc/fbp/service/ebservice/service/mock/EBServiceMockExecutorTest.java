/*
 * Exercises EBServiceMockExecutor, which answers an IEBService from an enabled cdm_bank_mock
 * record instead of a bank: after validate(), it builds the request, takes the record whose type
 * matches the request's bizType and whose creator is the current user, reads the data in
 * response_tag, logs the exchange to bei_banklog and hands the reply body to handleResultBody, or
 * an exception reply to rollback or handleEBException. The test Service appends the name of each
 * callback it receives, so the returned string shows which path ran. checkException maps the
 * exception part of a gateway reply to error codes.
 */
package kd.tmc.fbp.service.ebservice.service.mock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.stub.StubStore;
import kd.tmc.fbp.common.log.bean.BankLogDetail;
import kd.tmc.fbp.service.ebservice.errorcode.EBBizErrorCode;
import kd.tmc.fbp.service.ebservice.exception.EBBizNCException;
import kd.tmc.fbp.service.ebservice.log.BankLogInfo;
import kd.tmc.fbp.service.ebservice.service.IEBRequestBuilder;
import kd.tmc.fbp.service.ebservice.service.IEBService;
import kd.tmc.fbp.webapi.ebentity.EBBody;
import kd.tmc.fbp.webapi.ebentity.EBHeader;
import kd.tmc.fbp.webapi.ebentity.EBRequest;
import kd.tmc.fbp.webapi.ebentity.biz.draftbill.query.DraftBillQueryRequest;
import kd.tmc.fbp.webapi.ebentity.biz.draftbill.query.DraftBillQueryRequestBody;
import kd.tmc.fbp.webapi.ebentity.biz.ping.EBPingRequest;
import org.junit.Before;
import org.junit.Test;

public class EBServiceMockExecutorTest {

    /** Records what the executor asked of it; the result is that record. */
    static class Service implements IEBService<String> {
        /**
         * Setting this false makes the executor stop before building a request, as the last case
         * of the failure test shows.
         */
        boolean valid = true;
        EBRequest request;
        BankLogInfo info = new BankLogInfo();
        StringBuilder calls = new StringBuilder();
        Exception error;

        public BankLogInfo getBankLogInfo() { return info; }
        public boolean validate() { return valid; }
        public String getEBResult() { return calls.toString(); }
        public void beforeRequest() { }
        /**
         * The builder returns whatever request holds when the executor asks, so a test can replace
         * the request after ping() built it.
         */
        public IEBRequestBuilder getRequestBuilder() { return () -> request; }
        public void rollback(String msg, Exception e) { calls.append("rollback"); error = e; }
        public void handleEBException(String response, String msg, Exception e) { calls.append("handle"); error = e; }
        public String getServiceUrl() { return "/mock"; }
        public void handleResultBody(String body) { calls.append(body); }
    }

    @Before
    public void setUp() {
        StubStore.reset();
        RequestContext context = new RequestContext();
        context.setCurrUserId(100L);
        context.setTenantId("tenant1");
        context.setAccountId("acct1");
        context.setTraceId("trace1");
        RequestContext.set(context);
    }

    private static void mock(String type, long creator, String data) {
        StubStore.put(record(type, creator, data));
    }

    /**
     * response_tag wraps the reply text under data; data may be null when the replies sit in entry
     * rows, as in the paged note-detail record.
     */
    private static DynamicObject record(String type, long creator, String data) {
        DynamicObject record = new DynamicObject("cdm_bank_mock");
        record.set("type", type);
        record.set("enable", true);
        record.set("creator", creator);
        record.set("response_tag", new JSONObject().fluentPut("data", data).toJSONString());
        return record;
    }

    /**
     * Only bizType is set on the header, and it selects which mock record answers.
     */
    private static Service ping(String bizType) {
        Service service = new Service();
        EBRequest request = new EBPingRequest();
        EBHeader header = new EBHeader();
        header.setBizType(bizType);
        request.setHeader(header);
        request.setBody(new EBBody());
        service.request = request;
        return service;
    }

    private static String run(Service service) {
        return new EBServiceMockExecutor().execute(service);
    }

    @Test
    public void mockReplyBodyGoesToServiceAndIsLogged() {
        // Creator 100 matches the current user set in setUp, so this record is found.
        mock("ping", 100L, "{\"header\":{\"bizType\":\"ping\"},\"body\":{\"x\":1}}");
        Service service = ping("ping");

        // Only the reply's body object reaches handleResultBody, and it becomes the result.
        assertEquals("{\"x\":1}", run(service));
        List<DynamicObject> logs = StubStore.all("bei_banklog");
        assertEquals(1, logs.size());
        assertEquals("0", logs.get(0).getString("isexception"));
        assertTrue(logs.get(0).getString("sendinfo").contains("\"bizType\":\"ping\""));
        assertTrue(logs.get(0).getString("receiveinfo").contains("\"x\":1"));
    }

    @Test
    public void failuresGoToRollbackOrExceptionHandler() {
        // preException is expected to lead to rollback and serviceException to handleEBException.
        mock("pay", 100L, "{\"exception\":{\"errorCode\":\"preException\",\"message\":\"no money\"}}");
        mock("query", 100L, "{\"exception\":{\"errorCode\":\"serviceException\",\"message\":\"busy\"}}");
        // Its creator 200 is not the current user, so no reply is found for type other and
        // RESPONSE_ISNULL is raised.
        mock("other", 200L, "{\"body\":{}}");
        BankLogDetail detail = new BankLogDetail();
        detail.setPayBillId(7L);
        Service pay = ping("pay");
        pay.info.setLogDetailList(Collections.singletonList(detail));

        assertEquals("rollback", run(pay));
        DynamicObject log = StubStore.all("bei_banklog").get(0);
        // The rollback path marks the log's bank pay state SF and each detail row TF.
        assertEquals("SF", log.getString("bankpaystate"));
        assertEquals("TF", log.getDynamicObjectCollection("detaillist").get(0).getString("paystate"));
        assertEquals("handle", run(ping("query")));
        Service other = ping("other");
        assertEquals("handle", run(other));
        assertEquals(new EBBizErrorCode().RESPONSE_ISNULL(), ((KDException) other.error).getErrorCode());

        StubStore.reset();
        Service invalid = ping("query");
        invalid.valid = false;
        // An invalid service gets no callbacks and leaves no log record.
        assertEquals("", run(invalid));
        assertTrue(StubStore.all("bei_banklog").isEmpty());
    }

    @Test
    public void noteDetailQueryServesOneRowPerPage() {
        // The note-detail record keeps one reply per page in its entry rows instead of a single
        // reply.
        DynamicObject record = record("queryNoteDetail", 100L, null);
        for (int row = 1; row <= 3; row++) {
            record.getDynamicObjectCollection("entryentity").addNew().set("page_response_tag",
                    new JSONObject().fluentPut("data", "{\"body\":{\"row\":" + row + "}}").toJSONString());
        }
        StubStore.put(record);
        List<String> bodies = new ArrayList<>();
        for (String page : new String[]{"2", "3", "x"}) {
            Service service = ping("queryNoteDetail");
            DraftBillQueryRequest request = new DraftBillQueryRequest();
            request.setHeader(service.request.getHeader());
            DraftBillQueryRequestBody body = new DraftBillQueryRequestBody();
            body.setPageNum(page);
            request.setBody(body);
            service.request = request;
            JSONObject reply = JSON.parseObject(run(service));
            bodies.add(reply.getString("row") + reply.getString("keepFlag"));
        }
        // Page 2 of 3 returns row 2 with keepFlag 0, page 3 returns row 3 with keepFlag 1, and the
        // page text x falls back to row 1 with keepFlag 0.
        assertEquals("[20, 31, 10]", bodies.toString());
    }

    @Test
    public void gatewayExceptionsMapToTheirErrorCodes() {
        EBBizErrorCode codes = new EBBizErrorCode();
        // An exception with neither code nor message gives EC_ISNULL, a message alone EC_ISNULL_P,
        // afterException AFTER_PROCESS, unknown_batch UNKNOWN_BATCH, any other code EC_UNKNOW, and
        // an empty response RESPONSE_ISNULL.
        String[][] cases = {
            {"{\"exception\":{}}", codes.EC_ISNULL().getCode()},
            {"{\"exception\":{\"message\":\"m\"}}", codes.EC_ISNULL_P().getCode()},
            {"{\"exception\":{\"errorCode\":\"afterException\",\"message\":\"m\"}}", codes.AFTER_PROCESS().getCode()},
            {"{\"exception\":{\"errorCode\":\"unknown_batch\",\"message\":\"m\"}}", codes.UNKNOWN_BATCH().getCode()},
            {"{\"exception\":{\"errorCode\":\"E42\",\"message\":\"m\"}}", codes.EC_UNKNOW().getCode()},
            {"", codes.RESPONSE_ISNULL().getCode()},
        };
        for (String[] c : cases) {
            try {
                new EBServiceMockExecutor().checkException(c[0]);
                // AssertionError is not a KDException, so the catch below leaves it to fail the
                // test.
                throw new AssertionError("no exception for " + c[0]);
            } catch (KDException e) {
                assertEquals(c[0], c[1], e.getErrorCode().getCode());
                assertTrue(e instanceof EBBizNCException);
                // When the reply carries message m, the error message must end with it; otherwise
                // no unfilled %s placeholder may remain.
                assertTrue(c[0].contains("\"m\"") ? e.getMessage().endsWith("m") : !e.getMessage().contains("%s"));
            }
        }
        // A reply with a body and no exception must pass without throwing.
        new EBServiceMockExecutor().checkException("{\"body\":{}}");
    }
}
