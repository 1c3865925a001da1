/*
 * Maps each receipt-bill write-back operation to its operation value and to a display name loaded
 * through the language bridge. getByValue finds an entry by value, and getName(String) resolves
 * that entry's name, with null for an unknown value.
 */
package kd.tmc.fbp.service.recwriteback;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * 收款单回写操作：操作值与名称
 */
public enum RecBillWriteBackOperateEnum {
    /**
     * Eleven constants. Resource keys run from _0 to _10 in order, and each value is the
     * constant's name in lower case. Values are unique, so the first match in getByValue is the
     * only one.
     */
    SAVE(new MultiLangEnumBridge("暂存", "RecBillWriteBackOperateEnum_0", "tmc-fbp-mservice"), "save"),
    SUBMIT(new MultiLangEnumBridge("提交", "RecBillWriteBackOperateEnum_1", "tmc-fbp-mservice"), "submit"),
    AUDIT(new MultiLangEnumBridge("审核", "RecBillWriteBackOperateEnum_2", "tmc-fbp-mservice"), "audit"),
    RECEIVE(new MultiLangEnumBridge("收款", "RecBillWriteBackOperateEnum_3", "tmc-fbp-mservice"), "receive"),
    CANCELRECEIVE(new MultiLangEnumBridge("取消收款", "RecBillWriteBackOperateEnum_4", "tmc-fbp-mservice"), "cancelreceive"),
    DELETE(new MultiLangEnumBridge("删除", "RecBillWriteBackOperateEnum_5", "tmc-fbp-mservice"), "delete"),
    SAVEVALIDATE(new MultiLangEnumBridge("暂存校验", "RecBillWriteBackOperateEnum_6", "tmc-fbp-mservice"), "savevalidate"),
    SUBMITVALIDATE(new MultiLangEnumBridge("提交校验", "RecBillWriteBackOperateEnum_7", "tmc-fbp-mservice"), "submitvalidate"),
    AUDITVALIDATE(new MultiLangEnumBridge("审核校验", "RecBillWriteBackOperateEnum_8", "tmc-fbp-mservice"), "auditvalidate"),
    RECEIVEVALIDATE(new MultiLangEnumBridge("收款校验", "RecBillWriteBackOperateEnum_9", "tmc-fbp-mservice"), "receivevalidate"),
    CANCELRECEIVEVALIDATE(new MultiLangEnumBridge("取消收款校验", "RecBillWriteBackOperateEnum_10", "tmc-fbp-mservice"), "cancelreceivevalidate");

    private final MultiLangEnumBridge name;
    private final String value;

    RecBillWriteBackOperateEnum(MultiLangEnumBridge name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        // Loaded on each call; the static getName(String) reaches this method after a lookup by
        // value.
        return name.loadKDString();
    }

    /**
     * 通过操作值取枚举，未知的操作值为null
     */
    public static RecBillWriteBackOperateEnum getByValue(String value) {
        for (RecBillWriteBackOperateEnum operateEnum : values()) {
            // Calling equals on the constant's value makes a null argument return null. Matching
            // is case-sensitive: "RECEIVE" gives null, "receive" gives RECEIVE.
            if (operateEnum.value.equals(value)) {
                return operateEnum;
            }
        }
        return null;
    }

    /**
     * 通过操作值取名称，未知的操作值为null
     */
    public static String getName(String value) {
        RecBillWriteBackOperateEnum operateEnum = getByValue(value);
        // Null for an unknown or null value; no exception is thrown.
        return operateEnum == null ? null : operateEnum.getName();
    }
}
