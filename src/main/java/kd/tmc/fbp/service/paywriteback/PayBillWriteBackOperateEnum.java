/*
 * Maps each payment-bill write-back operation to the operation value it is identified by and to a
 * display name loaded through the language bridge. getByValue finds an entry by a linear scan, and
 * getName(String) builds on it. The two predicates compare directly against fixed constants.
 * CHARGEBACK and RENOTE share one display text, as do RENOTEVALIDATE and CHARGEBACKVALIDATE, so a
 * name does not identify an entry.
 */
package kd.tmc.fbp.service.paywriteback;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * 付款单回写操作：操作值与名称
 */
public enum PayBillWriteBackOperateEnum {
    /**
     * Each value is the constant's name in lower case, and the resource keys run from _0 to _23 in
     * declaration order. No two values are equal.
     */
    SAVE(new MultiLangEnumBridge("暂存", "PayBillWriteBackOperateEnum_0", "tmc-fbp-mservice"), "save"),
    SUBMIT(new MultiLangEnumBridge("提交", "PayBillWriteBackOperateEnum_1", "tmc-fbp-mservice"), "submit"),
    AUDIT(new MultiLangEnumBridge("审核", "PayBillWriteBackOperateEnum_2", "tmc-fbp-mservice"), "audit"),
    PAY(new MultiLangEnumBridge("付款", "PayBillWriteBackOperateEnum_3", "tmc-fbp-mservice"), "pay"),
    CANCELPAY(new MultiLangEnumBridge("取消付款", "PayBillWriteBackOperateEnum_4", "tmc-fbp-mservice"), "cancelpay"),
    CHARGEBACK(new MultiLangEnumBridge("退票", "PayBillWriteBackOperateEnum_5", "tmc-fbp-mservice"), "chargeback"),
    REFUND(new MultiLangEnumBridge("退款", "PayBillWriteBackOperateEnum_6", "tmc-fbp-mservice"), "refund"),
    RENOTE(new MultiLangEnumBridge("退票", "PayBillWriteBackOperateEnum_7", "tmc-fbp-mservice"), "renote"),
    RENOTEVALIDATE(new MultiLangEnumBridge("退票校验", "PayBillWriteBackOperateEnum_8", "tmc-fbp-mservice"), "renotevalidate"),
    REFUNDVALIDATE(new MultiLangEnumBridge("退款校验", "PayBillWriteBackOperateEnum_9", "tmc-fbp-mservice"), "refundvalidate"),
    CANCELREFUND(new MultiLangEnumBridge("取消退款", "PayBillWriteBackOperateEnum_10", "tmc-fbp-mservice"), "cancelrefund"),
    CANCELRENOTE(new MultiLangEnumBridge("取消退票", "PayBillWriteBackOperateEnum_11", "tmc-fbp-mservice"), "cancelrenote"),
    DELETE(new MultiLangEnumBridge("删除", "PayBillWriteBackOperateEnum_12", "tmc-fbp-mservice"), "delete"),
    SAVEVALIDATE(new MultiLangEnumBridge("暂存校验", "PayBillWriteBackOperateEnum_13", "tmc-fbp-mservice"), "savevalidate"),
    SUBMITVALIDATE(new MultiLangEnumBridge("提交校验", "PayBillWriteBackOperateEnum_14", "tmc-fbp-mservice"), "submitvalidate"),
    AUDITVALIDATE(new MultiLangEnumBridge("审核校验", "PayBillWriteBackOperateEnum_15", "tmc-fbp-mservice"), "auditvalidate"),
    PAYVALIDATE(new MultiLangEnumBridge("付款校验", "PayBillWriteBackOperateEnum_16", "tmc-fbp-mservice"), "payvalidate"),
    CANCELPAYVALIDATE(new MultiLangEnumBridge("取消付款校验", "PayBillWriteBackOperateEnum_17", "tmc-fbp-mservice"), "cancelpayvalidate"),
    CANCELRENOTEVALIDATE(new MultiLangEnumBridge("取消退票校验", "PayBillWriteBackOperateEnum_18", "tmc-fbp-mservice"), "cancelrenotevalidate"),
    REBACK(new MultiLangEnumBridge("退单", "PayBillWriteBackOperateEnum_19", "tmc-fbp-mservice"), "reback"),
    CHARGEBACKVALIDATE(new MultiLangEnumBridge("退票校验", "PayBillWriteBackOperateEnum_20", "tmc-fbp-mservice"), "chargebackvalidate"),
    CANCELREFUNDVALIDATE(new MultiLangEnumBridge("取消退款校验", "PayBillWriteBackOperateEnum_21", "tmc-fbp-mservice"), "cancelrefundvalidate"),
    SYNCSTATUS(new MultiLangEnumBridge("同步状态", "PayBillWriteBackOperateEnum_22", "tmc-fbp-mservice"), "syncstatus"),
    COMMITTOBEVALIDATE(new MultiLangEnumBridge("提交银企校验", "PayBillWriteBackOperateEnum_23", "tmc-fbp-mservice"), "committobevalidate");

    /**
     * Holds the resource key and default text; getName loads the text on each call instead of
     * keeping it.
     */
    private final MultiLangEnumBridge name;
    private final String value;

    PayBillWriteBackOperateEnum(MultiLangEnumBridge name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * The display name of this constant. The static getName(String) below looks the constant up by
     * operation value first.
     */
    public String getName() {
        return name.loadKDString();
    }

    /**
     * 通过操作值取枚举，未知的操作值为null
     */
    public static PayBillWriteBackOperateEnum getByValue(String value) {
        for (PayBillWriteBackOperateEnum operateEnum : values()) {
            // Calling equals on the constant's value makes a null argument return null instead of
            // throwing. Matching is case-sensitive, so "PAY" gives null while "pay" gives PAY.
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
        PayBillWriteBackOperateEnum operateEnum = getByValue(value);
        // An unknown or null value yields null here, never an exception.
        return operateEnum == null ? null : operateEnum.getName();
    }

    /**
     * 是否暂存校验或提交校验
     */
    public static boolean isSaveOrSubmitValidate(String value) {
        // Null gives false. For example, "submitvalidate" gives true and "submit" gives false.
        return SAVEVALIDATE.value.equals(value) || SUBMITVALIDATE.value.equals(value);
    }

    /**
     * 是否退款或退票
     */
    public static boolean isRefundOrRenote(String value) {
        // Only these two count: "chargeback" gives false, even though CHARGEBACK shows the same
        // text as RENOTE.
        return REFUND.value.equals(value) || RENOTE.value.equals(value);
    }
}
