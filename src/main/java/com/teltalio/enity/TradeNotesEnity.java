/*
 * Holds one transaction record read from JSON as five strings, with OrderType and Status kept as
 * raw code text for the caller to map.
 */
package com.teltalio.enity;

import org.json.JSONObject;

/**
 * One row of the transaction records. OrderType and Status are integer codes.
 */
public class TradeNotesEnity {

	private String orderType;
	private String status;
	private String orderMoney;
	private String orderId;
	private String orderTime;

	/**
	 * Missing keys become "".
	 */
	public static TradeNotesEnity onParseResponse(JSONObject json) {
		TradeNotesEnity enity = new TradeNotesEnity();
		// A null object leaves every field null; the id key is "OrderId" with a lower-case d,
		// unlike "OrderID" in OrderEnity.
		if (json != null) {
			enity.orderType = json.optString("OrderType");
			enity.status = json.optString("Status");
			enity.orderMoney = json.optString("OrderMoney");
			enity.orderId = json.optString("OrderId");
			enity.orderTime = json.optString("OrderTime");
		}
		return enity;
	}

	public String getOrderType() {
		return orderType;
	}

	public String getStatus() {
		return status;
	}

	public String getOrderMoney() {
		return orderMoney;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getOrderTime() {
		return orderTime;
	}
}
