/*
 * Holds an order's numeric state read from "state"; optInt makes it 0 when the key is missing or
 * not a number.
 */
package com.teltalio.model.order;

import org.json.JSONObject;

/**
 * 订单详情，state 为订单状态
 */
public class BaseOrder {
	private int state;

	public BaseOrder(JSONObject json) {
		state = json.optInt("state");
	}

	public int getState() {
		return state;
	}
}
