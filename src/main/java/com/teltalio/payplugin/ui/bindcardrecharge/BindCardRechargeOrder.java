/*
 * Order subtype that adds no fields; it parses only orderId through Order.
 */
package com.teltalio.payplugin.ui.bindcardrecharge;

import com.teltalio.payplugin.ui.Order;

import org.json.JSONObject;

/**
 * 绑定卡充值订单
 */
public class BindCardRechargeOrder extends Order {

	public BindCardRechargeOrder(JSONObject json) {
		super(json);
	}
}
