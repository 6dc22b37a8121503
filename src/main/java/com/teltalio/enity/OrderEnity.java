package com.teltalio.enity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A top-up or withdraw order as the server returns it.
 */
public class OrderEnity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String orderID;
	private String money;
	private String dateTime;
	/** The card the order is paid with; set by the caller, not read from JSON. */
	private String bankNum;

	/**
	 * Missing keys become "".
	 */
	public static OrderEnity onParseResponse(JSONObject json) {
		OrderEnity enity = new OrderEnity();
		if (json != null) {
			enity.orderID = json.optString("OrderID");
			enity.money = json.optString("Money");
			enity.dateTime = json.optString("DateTime");
		}
		return enity;
	}

	public String getOrderID() {
		return orderID;
	}

	public String getMoney() {
		return money;
	}

	public String getDateTime() {
		return dateTime;
	}

	public String getBankNum() {
		return bankNum;
	}

	public void setBankNum(String bankNum) {
		this.bankNum = bankNum;
	}
}
