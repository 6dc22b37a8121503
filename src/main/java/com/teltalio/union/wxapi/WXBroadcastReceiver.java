/*
 * Logs each broadcast's action, then hands the intent to a WeChat API created with a null app ID.
 * The SDK can then dispatch it to onReq or onResp, and both of those only write a log line.
 */
package com.teltalio.union.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.teltalio.util.LogUtil;

public class WXBroadcastReceiver extends BroadcastReceiver implements IWXAPIEventHandler {

	@Override
	public void onReq(BaseReq req) {
		LogUtil.log("WXBroadcastReceiver", "onReq...........");
		
	}

	@Override
	public void onResp(BaseResp resp) {
		LogUtil.log("WXBroadcastReceiver", "onResp...........");
		
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LogUtil.log("WXBroadcastReceiver", action);
		IWXAPI wxapi= WXAPIFactory.createWXAPI(context, null);
		wxapi.handleIntent(intent, this);
	}

}
