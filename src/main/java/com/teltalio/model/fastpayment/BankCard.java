/*
 * Holds one card that the user has bound for fast payment, read from the "id", "bankName" and
 * "cardNumber" keys. Equality and hashing use the binding id alone, so a list lookup finds a card
 * even through a different instance with the same id.
 */
package com.teltalio.model.fastpayment;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 用户快捷支付绑定的银行卡
 */
public class BankCard implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 绑定编号 */
	private String id;
	private String bankName;
	private String cardNumber;
	/** 列表中是否选中 */
	public boolean selected;

	public BankCard(JSONObject json) {
		id = json.optString("id");
		bankName = json.optString("bankName");
		cardNumber = json.optString("cardNumber");
	}

	public String getId() {
		return id;
	}

	public String getBankName() {
		return bankName;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	/**
	 * 绑定编号相同即为同一张卡
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof BankCard)) {
			return false;
		}
		// selected is not compared, so marking a card in a list leaves set membership unchanged;
		// two cards both missing "id" get "" from optString and so compare equal.
		return id != null && id.equals(((BankCard) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
