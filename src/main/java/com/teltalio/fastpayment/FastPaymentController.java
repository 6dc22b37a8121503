/*
 * Sends a fast-payment order to one of four launchers, chosen by an exact, case-sensitive match on
 * its tag. Null params or a missing or empty tag throws an Exception, while an unrecognised tag
 * returns without doing anything.
 */
package com.teltalio.fastpayment;

import android.app.Activity;

public class FastPaymentController {
	/**
	 * @param params 订单信息
	 * @exception Exception tag有误
	 */
	public static void start(Activity context,FastPaymentParams params) throws Exception {
		if(params==null||params.getTag()==null||params.getTag().length()<=0) throw new Exception("快捷支付订单有误,未返回tag");
		final String tag=params.getTag();
		if(tag.equals("ChinaBankFastPayment")){
			 ChinaBankFastPayment.start(context,params);
		}else if(tag.equals("19PlatformPayFastPayment")){
			YJFastPayment.start(context,params);	
		}else if(tag.equals("WangyinWepayClient")){
			WangYinPlusPay.start(context, params);
		}else if(tag.equals("WXPayMent")){
			WXPayManager.start(context, params);
		}
	}
}
