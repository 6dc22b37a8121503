package com.teltalio.fastpayment;

import android.app.Activity;
import android.content.Intent;

import com.teltalio.chinabankfastpayment.ChinaBankActivity;

public class ChinaBankFastPayment {
	 public static void start(Activity context, FastPaymentParams params) {
		 	    Intent intent = new Intent(context, ChinaBankActivity.class);
                intent.putExtra("customerName", params.getCustomerName());
                // This first "amount" extra is replaced by the later put of the same key, so the
                // activity receives getMoney().
                intent.putExtra("amount", params.getAngencyId());
                intent.putExtra("userAccountID", params.getUserAccountID());
                intent.putExtra("accountId", params.getAccountId());
                intent.putExtra("orderID", params.getOrderId());
                intent.putExtra("amount", params.getMoney());
                intent.putExtra("url", params.getUrl());
                intent.putExtra("deviceModel", params.getDeviceModel());
                intent.putExtra("goodsName", params.getGoodsName());
                intent.putExtra("orderTime",  params.getOrderTime());
                // The result comes back to the caller's onActivityResult with request code 0.
                context.startActivityForResult(intent, 0);
	}
}
