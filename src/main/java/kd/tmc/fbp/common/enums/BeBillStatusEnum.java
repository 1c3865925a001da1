/*
 * Bank-side states written to the bank log: SF the submission failed, TF the transaction failed.
 */
package kd.tmc.fbp.common.enums;

public enum BeBillStatusEnum {
    SF("SF"), TF("TF");

    private final String value;

    BeBillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
