/*
 * The customer key that the stored key material is XOR-encoded with, and the stored PKCS12 text.
 */
package kd.tmc.fbp.service.ebservice.security.utils;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;

public class HufuManager {

    /** The current tenant id. */
    public static String getCustomerKey() {
        return RequestContext.get().getTenantId();
    }

    /** The "mcup" text of a bei_serviceconfig record: the customer's PKCS12, XOR-encoded and Base64. */
    public static String getValueByMcUp(DynamicObject config) {
        return config.getString("mcup");
    }
}
