/*
 * Turns order records from JSON into UnionFastParamOrder objects, one at a time or from an array,
 * keeping every value as its raw string.
 */
package com.teltalio.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnionFastParamOrder {
	private String OrderID;
	private String OrderName;
	private String Money;
	private String ReturnSoloCredit;
	private String ReturnCashCredit;
	private String OrderTime;
	private String Status;
	
	/**
	 * Returns null for a null object; missing keys become empty strings through optString, and
	 * Money and the credit fields are not converted to numbers.
	 */
	public static UnionFastParamOrder onParseResponse(
			JSONObject jObj) {
		if (jObj == null)
			return null;

		UnionFastParamOrder order = new UnionFastParamOrder();
		order.OrderID = jObj.optString("OrderID");
		order.OrderName = jObj.optString("OrderName");
		order.Money = jObj.optString("Money");
		order.setReturnSoloCredit(jObj.optString("ReturnSoloCredit"));
		order.ReturnCashCredit = jObj.optString("ReturnCashCredit");
		order.OrderTime = jObj.optString("OrderTime");
		order.setStatus(jObj.optString("Status"));
		
		return order;
	}

	public static List<UnionFastParamOrder> onParseResponse(
			JSONArray jArray) {
		// A null or empty array gives null, not an empty list.
		if (jArray == null || jArray.length() <= 0)
			return null;

		// The capacity is the array length, which is the most entries the result can hold.
		List<UnionFastParamOrder> listDem = new ArrayList<UnionFastParamOrder>(jArray.length());
		
		UnionFastParamOrder m;
		int mJsonArrayLength = jArray.length();
		for (int i = 0; i < mJsonArrayLength; i++) {
			// optJSONObject yields null for an element that is not an object, the single-object
			// parser turns that into null, and the loop skips it; an array of three numbers
			// therefore returns an empty list.
			m = onParseResponse(jArray.optJSONObject(i));
			if (m != null) {
				listDem.add(m);
			}
		}

		return listDem;
	}

	public String getOrderID() {
		return OrderID;
	}

	public void setOrderID(String orderID) {
		OrderID = orderID;
	}

	public String getMoney() {
		return Money;
	}

	public void setMoney(String money) {
		Money = money;
	}

	public String getOrderTime() {
		return OrderTime;
	}

	public void setOrderTime(String orderTime) {
		OrderTime = orderTime;
	}

	public String getOrderName() {
		return OrderName;
	}

	public void setOrderName(String orderName) {
		OrderName = orderName;
	}

	public String getReturnSoloCredit() {
		return ReturnSoloCredit;
	}

	public void setReturnSoloCredit(String returnSoloCredit) {
		ReturnSoloCredit = returnSoloCredit;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public String getReturnCashCredit() {
		return ReturnCashCredit;
	}

	public void setReturnCashCredit(String returnCashCredit) {
		ReturnCashCredit = returnCashCredit;
	}

	

}
