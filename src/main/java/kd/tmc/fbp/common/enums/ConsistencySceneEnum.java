/*
 * Scenes run through the consistency service: each names its business type and the class of the
 * AbstractConsistencyService that MsProcessUtils instantiates to do the work.
 */
package kd.tmc.fbp.common.enums;

public enum ConsistencySceneEnum {

    DELETE_REC_PAY_INFO("recpay_delete", "kd.tmc.fbp.service.consistency.service.RecPayBillDeleteService");

    private final String businessType;

    private final String serviceClass;

    ConsistencySceneEnum(String businessType, String serviceClass) {
        this.businessType = businessType;
        this.serviceClass = serviceClass;
    }

    public String getBusinessType() {
        return businessType;
    }

    public String getServiceClass() {
        return serviceClass;
    }
}
