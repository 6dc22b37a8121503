/*
 * Holds one bank that fast payment supports, read from the "Code" and "Name" keys of a JSON
 * object; equality and hashing use the code alone, so sets and list lookups treat banks with the
 * same code as one bank.
 */
package com.teltalio.model.fastpayment;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 快捷支付支持的银行
 */
public class Bank implements Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private String name;
	/** 列表中是否选中 */
	public boolean selected;

	public Bank(JSONObject json) {
		code = json.optString("Code");
		name = json.optString("Name");
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	/**
	 * 银行编码相同即为同一银行
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Bank)) {
			return false;
		}
		// The public selected flag is not compared, so toggling it never changes equality or the
		// hash.
		return code != null && code.equals(((Bank) o).code);
	}

	@Override
	public int hashCode() {
		return code == null ? 0 : code.hashCode();
	}
}
