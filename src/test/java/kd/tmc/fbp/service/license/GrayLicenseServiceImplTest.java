/*
 * Runs the upgrade hook afterExecuteSqlWithResult against an empty store and a bare request
 * context, and expects it to report success.
 */
package kd.tmc.fbp.service.license;

import static org.junit.Assert.assertTrue;

import kd.bos.context.RequestContext;
import kd.bos.stub.StubStore;

import org.junit.Before;
import org.junit.Test;

public class GrayLicenseServiceImplTest {

    @Before
    public void setUp() {
        StubStore.reset();
        RequestContext.set(new RequestContext());
    }

    @Test
    public void upgradeHookSucceedsWithShippedFile() {
        assertTrue(new GrayLicenseServiceImpl().afterExecuteSqlWithResult("1", "1", "fbp", "x.sql").isSuccess());
    }
}
