/*
 * Balance query result parsed from JSON: orderId via Order, plus card number, balance and returned
 * IC data, each an empty string when its key is missing.
 */
package com.teltalio.payplugin.ui.querycardbalance;

import com.teltalio.payplugin.ui.Order;

import org.json.JSONObject;

/**
 * 银行卡余额查询结果
 */
public class QueryCardBalanceOrder extends Order {
	/** 银行卡号 */
	public String cardNumber;
	/** 卡余额 */
	public String cardBalance;
	/** 返回的IC卡数据 */
	public String backICData;

	public QueryCardBalanceOrder(JSONObject json) {
		super(json);
		cardNumber = json.optString("cardNumber");
		cardBalance = json.optString("cardBalance");
		backICData = json.optString("backICData");
	}
}
