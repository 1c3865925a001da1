/*
 * Exercises the two handlers that send an EBRequest to the bank and return the reply as JSON text.
 * RPCRequestHandler signs and encrypts for the gateway, checks the reply against the configured
 * certificate, retries once with the other signature algorithm and keeps the one that worked in
 * the fbp AppCache under beiSignAlgorithm. NewEBRequestHandler logs in to the cloud's open API and
 * sends the request with the access token. Each test saves the fixture's configuration first,
 * since each constructor reads it.
 */
package kd.tmc.fbp.service.ebservice.http.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.cache.AppCache;
import kd.bos.stub.StubStore;
import kd.tmc.fbp.service.ebservice.BankTestFixture;
import kd.tmc.fbp.service.ebservice.errorcode.BeErrorCode;
import kd.tmc.fbp.service.ebservice.errorcode.EBBizErrorCode;
import kd.tmc.fbp.service.ebservice.exception.EBBizNCException;
import kd.tmc.fbp.service.ebservice.exception.EBConnectException;
import kd.tmc.fbp.service.ebservice.http.IEBRequestHandler;
import kd.tmc.fbp.service.ebservice.log.BankLogService;
import kd.tmc.fbp.webapi.ebentity.biz.ping.EBPingRequest;

import org.junit.Rule;
import org.junit.Test;

public class EBRequestHandlerTest {

    @Rule
    public final BankTestFixture fx = new BankTestFixture(); // StubStore.reset() and a RequestContext

    /**
     * The gateway echoes the header, so the reply header must equal the ping header after the same
     * JSON round trip, and no exception key may appear.
     */
    private static void assertPingAnswered(IEBRequestHandler handler, String url) {
        EBPingRequest ping = BankTestFixture.ping(handler.getCustomerId());
        JSONObject reply = JSON.parseObject(handler.executeEBRequest(ping, url, 5000));
        assertEquals(JSON.parseObject(JSON.toJSONString(ping.getHeader())), reply.getJSONObject("header"));
        assertFalse(reply.containsKey("exception"));
    }

    @Test
    public void rpcPingComesBackDecryptedAndVerified() {
        fx.save();
        assertPingAnswered(new RPCRequestHandler(new BankLogService()), "/kapi/app/aqap/aqap_service");
        // After a first-try success the default SHA256withRSA is the algorithm stored.
        assertEquals("SHA256withRSA", AppCache.get("fbp").get("beiSignAlgorithm", String.class));
    }

    @Test
    public void rpcRetriesOnceWithTheOtherAlgorithmAndRemembersIt() {
        // The gateway now accepts only SHA1withRSA, so the first attempt fails and the single
        // retry with the other algorithm must succeed.
        fx.gateway.expectAlgorithm("SHA1withRSA");
        fx.save();
        assertPingAnswered(new RPCRequestHandler(new BankLogService()), "");
        assertEquals("SHA1withRSA", AppCache.get("fbp").get("beiSignAlgorithm", String.class));
    }

    @Test
    public void rpcFailures() throws Exception {
        // the gateway does not accept the customer's signature in either algorithm
        fx.gateway.registerCustomer(BankTestFixture.TENANT, fx.stranger.certificate);
        fx.save();
        RPCRequestHandler handler = new RPCRequestHandler(new BankLogService());
        EBBizNCException e = assertThrows(EBBizNCException.class, () -> handler.executeEBRequest(BankTestFixture.ping(handler.getCustomerId()), "", 5000));
        // The outer exception wraps the gateway's refusal; its cause carries the
        // signature-verification code EBGCLOUD_KD_000003.
        assertEquals("EBGCLOUD_KD_000003", ((EBBizNCException) e.getCause()).getErrorCode().getCode());

        // a cafile_tag that is not the gateway's certificate
        fx.gateway.registerCustomer(BankTestFixture.TENANT, fx.customer.certificate);
        // Emptying the store before saving again leaves just the altered configuration stored.
        StubStore.reset();
        fx.config.set("cafile_tag", fx.stranger.certificateBase64());
        fx.save();
        RPCRequestHandler other = new RPCRequestHandler(new BankLogService());
        assertThrows(EBBizNCException.class, () -> other.executeEBRequest(BankTestFixture.ping(other.getCustomerId()), "", 5000));

        // no configuration enabled by isenable2
        StubStore.reset();
        fx.config.set("isenable2", false);
        fx.save();
        // The constructor itself throws with BE5000 when no configuration is enabled, before any
        // request is built.
        e = assertThrows(EBBizNCException.class, () -> new RPCRequestHandler(new BankLogService()));
        assertEquals(new BeErrorCode().BE5000(), e.getErrorCode());
    }

    @Test
    public void openApiPingIsSentWithTheAccessToken() {
        fx.save();
        NewEBRequestHandler handler = new NewEBRequestHandler(new BankLogService());
        // This handler uses service 2, so its customer id is C2.
        assertEquals("C2", handler.getCustomerId());
        assertPingAnswered(handler, "/kapi/app/aqap/aqap_service");
        // One login and one service call show the access token is fetched once and then used for
        // the request.
        assertEquals(1, fx.cloud.calls("/api/login.do"));
        assertEquals(1, fx.cloud.calls("/kapi/app/aqap/aqap_service"));
    }

    @Test
    public void openApiUnreachableServerIsAConnectFailure() {
        fx.save();
        // The server is stopped before the handler is built; construction still succeeds and only
        // the request fails, with the CONNECT error code.
        fx.close();
        NewEBRequestHandler handler = new NewEBRequestHandler(new BankLogService());
        EBConnectException e = assertThrows(EBConnectException.class, () -> handler.executeEBRequest(BankTestFixture.ping("C2"), "/kapi/app/aqap/aqap_service", 5000));
        assertEquals(new EBBizErrorCode().CONNECT(), e.getErrorCode());
    }
}
