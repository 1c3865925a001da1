/* Stand-in for the hosting platform: the current request context (user, tenant, account, trace). */
package kd.bos.context;

public class RequestContext {

    private static volatile RequestContext current = new RequestContext();

    private long currUserId;
    private String tenantId;
    private String accountId;
    private String traceId;

    public static RequestContext get() {
        return current;
    }

    /** Host only: one global current context, visible from all threads. */
    public static void set(RequestContext context) {
        current = context;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }
}
