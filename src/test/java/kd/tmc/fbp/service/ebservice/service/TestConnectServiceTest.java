/*
 * Exercises TestConnectService.testConnect, which tries both configured bank services and returns
 * a map with iserror, the ids of the services that connected in successPkIds, and a message
 * joining each service's outcome with a semicolon, service 1 first. Service 1 authenticates
 * against the bank cloud's /services/auth. The cases show iserror false while one service still
 * connects, true when none does, and a configuration of another tenant stopping the call with an
 * exception before any request.
 */
package kd.tmc.fbp.service.ebservice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import kd.bos.stub.StubStore;
import kd.tmc.fbp.service.ebservice.BankTestFixture;
import kd.tmc.fbp.service.ebservice.errorcode.BeErrorCode;
import kd.tmc.fbp.service.ebservice.exception.BEBizException;

import org.junit.Rule;
import org.junit.Test;

public class TestConnectServiceTest {

    @Rule
    public final BankTestFixture fx = new BankTestFixture(); // StubStore.reset() and a RequestContext

    @Test
    public void bothServicesConnectOverRpcAndOpenApi() throws Exception {
        // The store is emptied in each pass because save() puts the configuration again; both
        // transport modes must give the same result.
        for (boolean openApi : new boolean[] {false, true}) {
            StubStore.reset();
            fx.config.set("isopenapi", openApi);
            fx.save();
            Map<String, Object> result = TestConnectService.testConnect();
            assertEquals(Boolean.FALSE, result.get("iserror"));
            assertEquals(Arrays.asList(1, 2), result.get("successPkIds"));
            assertEquals("独立版银企云连接成功。;银企云连接成功。", result.get("message"));
        }
    }

    @Test
    public void certificateUnknownToTheBankCloudFailsOnlyService1() throws Exception {
        // The cloud now holds the stranger's certificate for C1, so service 1's signed request is
        // refused with status 401 while service 2 still connects.
        fx.cloud.registerCustomer("C1", fx.stranger.certificate);
        fx.save();
        Map<String, Object> result = TestConnectService.testConnect();
        assertEquals(Boolean.FALSE, result.get("iserror"));
        assertEquals(Collections.singletonList(2), result.get("successPkIds"));
        String message = (String) result.get("message");
        assertTrue(message, message.startsWith("独立版银企云错误的响应码：") && message.contains(" 401 ") && message.endsWith(";银企云连接成功。"));
    }

    @Test
    public void errorCodeInAStatus200BodyFailsService1() throws Exception {
        fx.config.set("customerid", "C9"); // unknown to the bank cloud, which answers 200 with auth_error
        fx.config.set("isenable2", false);
        fx.save();
        Map<String, Object> result = TestConnectService.testConnect();
        assertEquals(Boolean.TRUE, result.get("iserror"));
        assertEquals(Collections.emptyList(), result.get("successPkIds"));
        // The bank's error code is followed by its message in braces after the prefix.
        assertEquals("银企异常：auth_error{customer is not registered: C9}", result.get("message"));
    }

    @Test
    public void recordOfAnotherTenantStopsBeforeAnyRequest() {
        fx.config.set("tenantid", "another-tenant");
        fx.save();
        BEBizException e = assertThrows(BEBizException.class, TestConnectService::testConnect);
        // TENANTID_ERROR is called only to obtain the code, so the test does not depend on the
        // tenant text in the message.
        assertEquals(new BeErrorCode().TENANTID_ERROR("").getCode(), e.getErrorCode().getCode());
        // No call reached the auth endpoint, so the tenant check runs before any request is sent.
        assertEquals(0, fx.cloud.calls("/services/auth"));
    }
}
