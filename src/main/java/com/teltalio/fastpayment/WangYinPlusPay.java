/*
 * Opens WangYinPlusActivity for a result, with request code 0, passing the merchant, order and
 * callback details from params as intent extras. It also adds a request timestamp taken at call
 * time and a fixed command string.
 */
package com.teltalio.fastpayment;

import android.app.Activity;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WangYinPlusPay {
	/** 请求日期的格式. */
	private static SimpleDateFormat sf=new SimpleDateFormat("yyyyMMddHHmmss");
	public static void start(Activity context,FastPaymentParams params){
		Intent intent = new Intent(context, WangYinPlusActivity.class);
		intent.putExtra("merchantname", params.getAngencyName());
		intent.putExtra("merchantid", params.getAngencyId());
    	// The empty string makes the + join the platform id and the account id as text, producing
    	// one combined merchant user id.
    	intent.putExtra("merchantuserid", params.getPlatID()+""+params.getUserAccountID());
    	intent.putExtra("orderno", params.getBackOrderID());
    	intent.putExtra("amount", params.getMoney());
    	intent.putExtra("identitycode", params.getVerify());
    	intent.putExtra("goodname",params.getGoodsName());
    	intent.putExtra("shopname", params.getAngencyName()); 
    	intent.putExtra("appreqdate",sf.format(new Date()));
    	intent.putExtra("notifyurlforpay",params.getBackUrl());
    	intent.putExtra("orderdesc", params.getGoodsName());
    	// The command is passed as this literal text.
    	intent.putExtra("cmd", "PayService.CMD_PAY");
    	intent.putExtra("postUrl",params.getPostUrl());
    	intent.putExtra("postData",params.getPostData());
        context.startActivityForResult(intent, 0);
	}
}
