/*
 * Sends a WeChat pay request through the WeChat SDK, filled from the prepaid order fields in
 * params. The same app id is used to create the API object, is set on the request and is
 * registered before the request is sent.
 */
package com.teltalio.fastpayment;

import android.app.Activity;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayManager {
	public static void start(Activity context, FastPaymentParams params) {
		
		final String appid=params.getAppId();
		IWXAPI mIWXAPI=WXAPIFactory.createWXAPI(context, appid);
		PayReq mPayReq=new PayReq();
		mPayReq.appId=appid;
		mPayReq.nonceStr=params.getNoncestr();
		mPayReq.partnerId=params.getPartnerid();
		mPayReq.prepayId=params.getPrepayid();
		mPayReq.timeStamp=params.getTimestamp();
		mPayReq.sign= params.getSign();
		mPayReq.packageValue=params.getPackageValue();
		mIWXAPI.registerApp(appid);
		mIWXAPI.sendReq(mPayReq);
	}
}
