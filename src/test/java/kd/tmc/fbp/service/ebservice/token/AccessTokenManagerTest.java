/*
 * Checks that AccessTokenManager gets a token from the stubbed cloud through /api/getAppToken.do
 * and then /api/login.do, and keeps it until removeAccessToken. It also checks that a wrong
 * secret, missing configuration or a user the cloud rejects each raise EBConnectException with its
 * own error code. fx.config holds the settings, fx.save() stores them and fx.cloud counts the
 * calls made to each endpoint.
 */
package kd.tmc.fbp.service.ebservice.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import kd.bos.stub.StubStore;
import kd.tmc.fbp.service.ebservice.BankTestFixture;
import kd.tmc.fbp.service.ebservice.errorcode.EBErrorCode;
import kd.tmc.fbp.service.ebservice.exception.EBConnectException;

import org.junit.Rule;
import org.junit.Test;

public class AccessTokenManagerTest {

    @Rule
    public final BankTestFixture fx = new BankTestFixture(); // StubStore.reset() and a RequestContext

    @Test
    public void tokenIsFetchedOnceCachedAndFetchedAgainAfterRemoval() {
        fx.save();
        String token = AccessTokenManager.getAccessToken();
        // The second call is served from the cache, so each endpoint stays at one call.
        assertEquals(token, AccessTokenManager.getAccessToken());
        assertEquals(1, fx.cloud.calls("/api/getAppToken.do"));
        assertEquals(1, fx.cloud.calls("/api/login.do"));

        AccessTokenManager.removeAccessToken();
        assertNotEquals(token, AccessTokenManager.getAccessToken());
        assertEquals(2, fx.cloud.calls("/api/getAppToken.do"));
        assertEquals(2, fx.cloud.calls("/api/login.do"));
    }

    @Test
    public void wrongSecretOrNoConfigurationFails() {
        fx.config.set("appsecret", "not-the-secret");
        fx.save();
        EBConnectException e = assertThrows(EBConnectException.class, AccessTokenManager::getAccessToken);
        assertEquals("acctoken_error", e.getErrorCode().getCode());
        // A rejected secret stops at getAppToken, so login is never reached.
        assertEquals(0, fx.cloud.calls("/api/login.do"));

        // Wiping the store removes the saved configuration, and the failure then comes before any
        // cloud call: getAppToken stays at the one call from the first attempt.
        StubStore.reset();
        e = assertThrows(EBConnectException.class, AccessTokenManager::getAccessToken);
        assertEquals(new EBErrorCode().CONFIGURE_NOTFOUND(), e.getErrorCode());
        assertEquals(1, fx.cloud.calls("/api/getAppToken.do"));
    }

    @Test
    public void userTheCloudDoesNotKnowFailsAndCachesNothing() {
        fx.config.set("useraccount", "u2");
        fx.save();
        EBConnectException e = assertThrows(EBConnectException.class, AccessTokenManager::getAccessToken);
        assertEquals("user_error", e.getErrorCode().getCode());

        fx.config.set("useraccount", "u1");
        fx.save();
        AccessTokenManager.getAccessToken();
        // Two logins show that the failed u2 attempt left no cached token behind.
        assertEquals(2, fx.cloud.calls("/api/login.do"));
    }
}
