/*
 * Checks the lookups of BankReturnStatusEnum and EBExceptionMsgEnum. A status value maps to a
 * display name and a two-letter log code, and an unknown value gives null for both. A bank message
 * that contains a known error code selects that code's ErrorCode; any other message falls back to
 * ebgcloud_error with the text appended.
 */
package kd.tmc.fbp.service.ebservice.enums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import kd.bos.context.RequestContext;
import kd.bos.exception.ErrorCode;
import kd.bos.stub.StubStore;
import org.junit.Before;
import org.junit.Test;

public class EBEnumsTest {

    @Before
    public void setUp() {
        StubStore.reset();
        RequestContext context = new RequestContext();
        context.setTenantId("tenant1");
        RequestContext.set(context);
    }

    @Test
    public void statusValueGivesNameAndLogCode() {
        assertEquals("银行交易成功", BankReturnStatusEnum.getName("BANK_SUCCESS"));
        assertEquals("TS", BankReturnStatusEnum.getLogValue("BANK_SUCCESS"));
        assertNull(BankReturnStatusEnum.getName("NO_SUCH"));
        assertNull(BankReturnStatusEnum.getLogValue("NO_SUCH"));
    }

    @Test
    public void bankMessageSelectsTheErrorCodeItCarries() {
        // The message starts with the code followed by other text, and the code is still found
        // within it.
        ErrorCode signFailed = EBExceptionMsgEnum.getErrorCodeByCode(false, "EBGCLOUD_KD_000003 verify failed");
        assertEquals(EBExceptionMsgEnum.getErrorCode(EBExceptionMsgEnum.EBGCLOUD_KD_000003.getErrorCode()), signFailed);
        assertEquals(EBExceptionMsgEnum.getErrorCode("EBGCLOUD_KD_000003").getMessage(), signFailed.getMessage());
        // No known code appears, so the fallback code is used and the raw message ends its text.
        ErrorCode other = EBExceptionMsgEnum.getErrorCodeByCode(false, "disk full");
        assertEquals("ebgcloud_error", other.getCode());
        assertTrue(other.getMessage().endsWith("disk full"));
        // The extra message is expected after a space at the end of the code's message.
        assertTrue(EBExceptionMsgEnum.getErrorCodeWithMessage("url_error", "refused").getMessage().endsWith(" refused"));
    }
}
