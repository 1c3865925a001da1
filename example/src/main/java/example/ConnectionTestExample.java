/*
 * Runs the bank connection test against the stand-in bank servers on 127.0.0.1: service 1 (the
 * bank cloud's auth) and service 2 (the gateway over RPC, or with the argument "openapi" the bank
 * cloud's open API). Prints the map TestConnectService returns.
 */
package example;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.StubStore;
import kd.ebg.stub.BankCloudServer;
import kd.ebg.stub.BankGateway;
import kd.ebg.stub.BankKeys;
import kd.tmc.fbp.service.ebservice.service.TestConnectService;

public class ConnectionTestExample {

    /**
     * The context's tenant and account ids feed the bank registrations and the configuration
     * record below, so they must be set first.
     */
    public static void main(String[] args) throws Exception {
        RequestContext context = new RequestContext();
        context.setTenantId("demo-tenant");
        context.setAccountId("1001");
        context.setCurrUserId(1L);
        context.setTraceId("connection-test-example");
        RequestContext.set(context);

        // The code reads the first element as the customer keys and the second as the gateway
        // keys.
        BankKeys[] keys = BankKeys.make("demo-customer", "demo-bank-gateway");
        BankKeys customer = keys[0];
        BankKeys gateway = keys[1];
        // Try-with-resources closes the cloud server once the test has printed, and also when any
        // step throws.
        try (BankCloudServer cloud = new BankCloudServer("demo-app", "demo-secret")) {
            // The address returned by start() is used for both server addresses (serveraddress and
            // serveraddress2).
            String url = cloud.registerCustomer("C1001", customer.certificate)
                    .registerUser(context.getAccountId(), "UserName", "demo-user").start();
            // The gateway registers the same customer certificate under the tenant id that the
            // config's tenantid carries.
            new BankGateway(gateway).registerCustomer(context.getTenantId(), customer.certificate).register();

            DynamicObject config = new DynamicObject("bei_serviceconfig");
            config.set("isenable", true);
            config.set("isenable2", true);
            // This is true only when the first argument is exactly "openapi". With no arguments or
            // any other value it is false, so the gateway path is tested.
            config.set("isopenapi", args.length > 0 && "openapi".equals(args[0]));
            config.set("tenantid", context.getTenantId());
            config.set("customerid", "C1001");
            config.set("customerid2", "C2001");
            config.set("serveraddress", url);
            config.set("serveraddress2", url);
            config.set("appid", "demo-app");
            config.set("appsecret", "demo-secret");
            config.set("accountid", context.getAccountId());
            config.set("useraccount", "demo-user");
            config.set("usertype", "UserName");
            // The MCUP value and the encoded private key are both derived from the customer keys
            // for this tenant. cafile_tag carries the gateway certificate in Base64.
            config.set("mcup", customer.mcup(context.getTenantId()));
            config.set("customerprivatekey", customer.encodedPassword(context.getTenantId()));
            config.set("cafile_tag", gateway.certificateBase64());
            // The record is stored before testConnect runs, so it is in place when the test is
            // made.
            StubStore.put(config);

            System.out.println(TestConnectService.testConnect());
        }
    }
}
