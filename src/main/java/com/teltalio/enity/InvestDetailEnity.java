/*
 * Holds one fund-flow row as four strings, with MoneyType kept as its raw code text and not mapped
 * here.
 */
package com.teltalio.enity;

import org.json.JSONObject;

/**
 * One row of the fund flow. MoneyType is an integer code.
 */
public class InvestDetailEnity {

	private String moneyType;
	private String moneyCount;
	private String orderID;
	private String entrytime;

	/**
	 * Missing keys become "".
	 */
	public static InvestDetailEnity onParseResponse(JSONObject json) {
		InvestDetailEnity enity = new InvestDetailEnity();
		// A null object leaves every field null.
		if (json != null) {
			enity.moneyType = json.optString("MoneyType");
			enity.moneyCount = json.optString("MoneyCount");
			enity.orderID = json.optString("OrderID");
			// The key is "Entrytime" with a lower-case t, matching the field and getEntrytime;
			// optString matches keys exactly.
			enity.entrytime = json.optString("Entrytime");
		}
		return enity;
	}

	public String getMoneyType() {
		return moneyType;
	}

	public String getMoneyCount() {
		return moneyCount;
	}

	public String getOrderID() {
		return orderID;
	}

	public String getEntrytime() {
		return entrytime;
	}
}
