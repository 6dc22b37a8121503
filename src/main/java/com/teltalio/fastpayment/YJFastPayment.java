/*
 * Opens YJMainActivity for a result, with request code 0, passing the order fields from params as
 * intent extras. It sends the same keys as the China Bank launcher, but the device model here
 * always comes from params.
 */
package com.teltalio.fastpayment;

import android.app.Activity;
import android.content.Intent;

import com.teltalio.yjfastpayment.YJMainActivity;

public class YJFastPayment {
	 public static void start(Activity context, FastPaymentParams params) {
		 	    Intent intent = new Intent(context, YJMainActivity.class);
                intent.putExtra("customerName", params.getCustomerName());
                intent.putExtra("amount", params.getAngencyId());
                intent.putExtra("userAccountID", params.getUserAccountID());
                intent.putExtra("accountId", params.getAccountId());
                intent.putExtra("orderID", params.getOrderId());
                // This replaces the "amount" extra put a few lines above, so the activity receives
                // getMoney under that key.
                intent.putExtra("amount", params.getMoney());
                intent.putExtra("url", params.getUrl());
                intent.putExtra("deviceModel", params.getDeviceModel());
                intent.putExtra("goodsName", params.getGoodsName());
                intent.putExtra("orderTime",  params.getOrderTime());
                context.startActivityForResult(intent, 0);
	}
}
