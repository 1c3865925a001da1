/*
 * Application numbers used when calling services of other apps.
 */
package kd.tmc.fbp.common.enums;

public enum TmcAppEnum {
    TMC("tmc"), BEI("bei");

    private final String value;

    TmcAppEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
