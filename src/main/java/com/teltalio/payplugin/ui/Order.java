/*
 * Base order parsed from JSON; only orderId is read, and a missing key gives an empty string.
 */
package com.teltalio.payplugin.ui;

import org.json.JSONObject;

/**
 * 交易订单
 */
public class Order {
	/** 订单号 */
	public String orderId;

	public Order(JSONObject json) {
		orderId = json.optString("orderId");
	}
}
