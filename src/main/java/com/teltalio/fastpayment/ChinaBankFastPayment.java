/*
 * Opens ChinaBankActivity for a result, with request code 0, passing the order fields from params
 * as intent extras. The card reader model is taken from the device the user has bound, when one is
 * stored, and otherwise from params.
 */
package com.teltalio.fastpayment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.teltalio.chinabankfastpayment.ChinaBankActivity;
import com.teltalio.device.Device;

public class ChinaBankFastPayment {
	 public static void start(Activity context, FastPaymentParams params) {
		 	    Intent intent = new Intent(context, ChinaBankActivity.class);
                intent.putExtra("customerName", params.getCustomerName());
                intent.putExtra("amount", params.getAngencyId());
                intent.putExtra("userAccountID", params.getUserAccountID());
                intent.putExtra("accountId", params.getAccountId());
                intent.putExtra("orderID", params.getOrderId());
                // This replaces the "amount" extra put a few lines above, so the activity receives
                // getMoney under that key.
                intent.putExtra("amount", params.getMoney());
                intent.putExtra("url", params.getUrl());
                // The card reader is the device the member bound on the swipe screens (BINDEQUIPMENT
                // "<user>_Device"), which is named by its model.
                Device device = new Gson().fromJson(context.getSharedPreferences("BINDEQUIPMENT",
                		Context.MODE_PRIVATE).getString(params.getUserAccountID() + "_Device", ""), Device.class);
                // When no device JSON is stored, Gson yields null here and the model from params
                // is used instead.
                intent.putExtra("deviceModel", device == null ? params.getDeviceModel() : device.name);
                intent.putExtra("goodsName", params.getGoodsName());
                intent.putExtra("orderTime",  params.getOrderTime());
                context.startActivityForResult(intent, 0);
	}
}
