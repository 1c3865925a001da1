/*
 * Checks that BankLogService.save writes a bei_banklog record whose exception flag and shortened
 * message come from the response's exception field, with one detail row per BankLogDetail carrying
 * its pay state after setBankLogDetailPayState updated the rows of a given bill id.
 */
package kd.tmc.fbp.service.ebservice.log;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.StubStore;
import kd.tmc.fbp.common.log.bean.BankLogDetail;
import org.junit.Before;
import org.junit.Test;

public class BankLogServiceTest {

    @Before
    public void setUp() {
        StubStore.reset();
        RequestContext context = new RequestContext();
        context.setCurrUserId(100L);
        context.setTenantId("tenant1");
        context.setTraceId("trace1");
        RequestContext.set(context);
    }

    @Test
    public void responseExceptionAndDetailStateAreRecorded() {
        List<BankLogDetail> details = new ArrayList<>();
        // Bill 123 appears twice, so the test shows that every detail row with that id is updated,
        // not only the first.
        for (long id : new long[]{123L, 456L, 123L}) {
            BankLogDetail detail = new BankLogDetail();
            detail.setPayBillId(id);
            detail.setPayState("A");
            details.add(detail);
        }
        BankLogInfo info = new BankLogInfo();
        info.setLogDetailList(details);
        BankLogService service = new BankLogService(info);
        // The message is 60 characters, longer than the 45 kept in exceptionmsg.
        String message = "012345678901234567890123456789012345678901234567890123456789";

        service.setResponse("{\"exception\":{\"message\":\"" + message + "\"}}");
        service.setBankLogDetailPayState("123", "TS");
        service.save();

        DynamicObject log = StubStore.all("bei_banklog").get(0);
        assertEquals("1", log.getString("isexception"));
        // The first 45 characters are kept and three dots are appended.
        assertEquals(message.substring(0, 45) + "...", log.getString("exceptionmsg"));
        StringBuilder states = new StringBuilder();
        for (DynamicObject row : log.getDynamicObjectCollection("detaillist")) {
            states.append(row.getString("paystate"));
        }
        // Both rows for 123 become TS while the row for 456 keeps A.
        assertEquals("TSATS", states.toString());
    }
}
