/*
 * Order record parsed from JSON, one String per key of the same name; missing keys become "", and
 * onParseResponse skips non-object entries.
 */
package com.teltalio.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单流水, OrderTime 格式 yyyyMMddHHmmss
 */
public class Order {
	private String OrderID;
	private String OrderName;
	/**
	 * Kept as the raw string; it is never parsed into a date here.
	 */
	private String OrderTime;
	private String Money;
	private String Fee;
	private String Code;
	private String CodeStr;
	private String State;
	private String StateStr;

	/**
	 * Leaves every field null.
	 */
	public Order() {
	}

	public Order(JSONObject json) {
		OrderID = json.optString("OrderID");
		OrderName = json.optString("OrderName");
		OrderTime = json.optString("OrderTime");
		Money = json.optString("Money");
		Fee = json.optString("Fee");
		Code = json.optString("Code");
		CodeStr = json.optString("CodeStr");
		State = json.optString("State");
		StateStr = json.optString("StateStr");
	}

	/**
	 * 解析列表, 数组为 null 时返回 null
	 */
	public static List<Order> onParseResponse(JSONArray ja) {
		// A null array gives null; otherwise a list, empty when the array has no objects.
		if (ja == null) {
			return null;
		}
		List<Order> list = new ArrayList<Order>();
		for (int i = 0; i < ja.length(); i++) {
			JSONObject json = ja.optJSONObject(i);
			if (json != null) {
				list.add(new Order(json));
			}
		}
		return list;
	}

	public String getOrderID() {
		return OrderID;
	}

	public void setOrderID(String OrderID) {
		this.OrderID = OrderID;
	}

	public String getOrderName() {
		return OrderName;
	}

	public void setOrderName(String OrderName) {
		this.OrderName = OrderName;
	}

	public String getOrderTime() {
		return OrderTime;
	}

	public void setOrderTime(String OrderTime) {
		this.OrderTime = OrderTime;
	}

	public String getMoney() {
		return Money;
	}

	public void setMoney(String Money) {
		this.Money = Money;
	}

	public String getFee() {
		return Fee;
	}

	public void setFee(String Fee) {
		this.Fee = Fee;
	}

	public String getCode() {
		return Code;
	}

	public void setCode(String Code) {
		this.Code = Code;
	}

	public String getCodeStr() {
		return CodeStr;
	}

	public void setCodeStr(String CodeStr) {
		this.CodeStr = CodeStr;
	}

	public String getState() {
		return State;
	}

	public void setState(String State) {
		this.State = State;
	}

	public String getStateStr() {
		return StateStr;
	}

	public void setStateStr(String StateStr) {
		this.StateStr = StateStr;
	}

}
