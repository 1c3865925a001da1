/*
 * JUnit rule that prepares each bank-service test: before() empties StubStore, sets a
 * RequestContext for tenant-7, account 88 and user 5, creates key material, registers the
 * customer's certificate with a BankGateway and starts a BankCloudServer that knows customer C1
 * and user u1. It then fills bei_serviceconfig so both services point at the cloud's URL and carry
 * the customer's keys and the gateway's certificate. The configuration is stored only when save()
 * is called, so tests can change fields first; after() stops the cloud server.
 */
package kd.tmc.fbp.service.ebservice;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.StubStore;
import kd.ebg.stub.BankCloudServer;
import kd.ebg.stub.BankGateway;
import kd.ebg.stub.BankKeys;
import kd.tmc.fbp.webapi.ebentity.EBBody;
import kd.tmc.fbp.webapi.ebentity.EBHeader;
import kd.tmc.fbp.webapi.ebentity.biz.ping.EBPingRequest;

import org.junit.rules.ExternalResource;

/** Test rule: clean store and context, key material, the two bank stand-ins on 127.0.0.1 and an unsaved bei_serviceconfig. */
public final class BankTestFixture extends ExternalResource {

    public static final String TENANT = "tenant-7";
    /** customer, bank gateway, a stranger. */
    private static BankKeys[] keys;
    public BankKeys customer;
    public BankKeys stranger;
    public final BankCloudServer cloud = new BankCloudServer("app-1", "secret-1");
    public BankGateway gateway;
    public final DynamicObject config = new DynamicObject("bei_serviceconfig");

    @Override
    protected void before() throws Exception {
        StubStore.reset();
        RequestContext context = new RequestContext();
        context.setTenantId(TENANT);
        context.setAccountId("88");
        context.setCurrUserId(5L);
        context.setTraceId("trace-1");
        RequestContext.set(context);
        // Locking on the class keeps two rule instances from both creating the keys when tests run
        // in parallel.
        synchronized (BankTestFixture.class) {
            if (keys == null) {
                keys = BankKeys.make("customer", "gateway", "stranger");
            }
        }
        customer = keys[0];
        stranger = keys[2];
        // The gateway accepts signatures from the customer's certificate for TENANT; tests can
        // re-register another certificate to make verification fail.
        gateway = new BankGateway(keys[1]).registerCustomer(TENANT, customer.certificate).register();
        // start() returns the server's base URL, which becomes the server address of both services
        // below.
        String url = cloud.registerCustomer("C1", customer.certificate).registerUser("88", "UserName", "u1").start();
        config.set("isenable", true);
        // Both services are enabled; service 1 uses customer C1 and service 2 customer C2, and
        // only C1 is registered with the cloud.
        config.set("isenable2", true);
        config.set("tenantid", TENANT);
        config.set("customerid", "C1");
        config.set("customerid2", "C2");
        config.set("serveraddress", url);
        config.set("serveraddress2", url);
        config.set("appid", "app-1");
        config.set("appsecret", "secret-1");
        config.set("accountid", "88");
        config.set("useraccount", "u1");
        config.set("usertype", "UserName");
        // The customer's mcup and encoded private key are tied to TENANT, and cafile_tag holds the
        // gateway's certificate so replies can be checked against it.
        config.set("mcup", customer.mcup(TENANT));
        config.set("customerprivatekey", customer.encodedPassword(TENANT));
        config.set("cafile_tag", keys[1].certificateBase64());
    }

    /** Stores the configuration as it is now. */
    public BankTestFixture save() {
        StubStore.put(config);
        return this;
    }

    /**
     * Builds a ping for the given customer with the current time and an empty body, which the
     * gateway answers by echoing the header.
     */
    public static EBPingRequest ping(String customId) {
        EBHeader header = new EBHeader();
        header.setBizType("ping");
        header.setCustomId(customId);
        header.setRequestTime(System.currentTimeMillis());
        EBPingRequest request = new EBPingRequest();
        request.setHeader(header);
        request.setBody(new EBBody());
        return request;
    }

    @Override
    protected void after() {
        close();
    }

    /** Stops the bank cloud server. */
    public void close() {
        cloud.close();
    }
}
