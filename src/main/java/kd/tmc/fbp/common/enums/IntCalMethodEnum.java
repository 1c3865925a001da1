package kd.tmc.fbp.common.enums;

/**
 * 算头/算尾: whether the first or the last day of a range carries interest. CalcIntInfo carries it only.
 */
public enum IntCalMethodEnum {
    HEAD, TAIL
}
