/*
 * Defines the fixed set of return states for a bank transaction. Each state pairs a localized
 * display name, a stored string value and a short code used in logs. The two static lookups scan
 * the constants in declaration order to turn a stored value into its name or its log code.
 */
package kd.tmc.fbp.service.ebservice.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * <pre>
 * 功能说明	银行返回状态枚举类,该枚举类即为银行返回状态的定义
 * </pre>
 */
public enum BankReturnStatusEnum {
	
	EB_PROCESSING(new MultiLangEnumBridge("银企中间件处理中", "BankReturnStatusEnum_0", "tmc-fbp-mservice"), "EB_PROCESSING", "OS"),
	BANK_PROCESSING(new MultiLangEnumBridge("银行处理中", "BankReturnStatusEnum_1", "tmc-fbp-mservice"), "BANK_PROCESSING", "BP"),
	BANK_SUCCESS(new MultiLangEnumBridge("银行交易成功", "BankReturnStatusEnum_2", "tmc-fbp-mservice"), "BANK_SUCCESS", "TS"),
	BANK_FAIL(new MultiLangEnumBridge("银行交易失败", "BankReturnStatusEnum_3", "tmc-fbp-mservice"), "BANK_FAIL", "TF"),
	BANK_UNKNOWN(new MultiLangEnumBridge("银行交易未确认", "BankReturnStatusEnum_4", "tmc-fbp-mservice"), "BANK_UNKNOWN", "NC"),
	COMMIT_FAIL(new MultiLangEnumBridge("交易失败", "BankReturnStatusEnum_5", "tmc-fbp-mservice"), "COMMIT_FAIL", "SF");
	
	// 名称
	private MultiLangEnumBridge name;
	// 值
	private String value;
	// 日志用的简码
	private String logValue;
	
	private BankReturnStatusEnum(MultiLangEnumBridge name, String value, String logValue) {
		this.name = name;
		this.value = value;
		this.logValue = logValue;
	}

	/**
	 * Resolves the text through the bridge on every call instead of keeping a plain string.
	 */
	public String getName() {
		return name.loadKDString();
	}

	public String getValue() {
		return value;
	}

	public String getLogValue() {
		return logValue;
	}

	/**
	 * <pre>
	 * 功能说明	通过value获取name
	 * </pre>
	 */
	public static String getName(String value) {
		// Matching is exact and case-sensitive, and it runs as constant.equals(value), so a null
		// or unknown value returns null. For example, "BANK_FAIL" yields the display text of
		// BANK_FAIL.
		String name = null;
		for (BankReturnStatusEnum bankStatusEnum : values()) {
			if (bankStatusEnum.getValue().equals(value)) {
				name = bankStatusEnum.getName();
				break;
			}
		}
		return name;
	}
	
	/**
	 * <pre>
	 * 功能说明	通过value获取logValue
	 * </pre>
	 */
	public static String getLogValue(String value) {
		// Uses the same scan as getName(String): "BANK_SUCCESS" gives "TS", while an unknown or
		// null value gives null.
		String logValue = null;
		for (BankReturnStatusEnum bankStatusEnum : values()) {
			if (bankStatusEnum.getValue().equals(value)) {
				logValue = bankStatusEnum.getLogValue();
				break;
			}
		}
		return logValue;
	}
}
