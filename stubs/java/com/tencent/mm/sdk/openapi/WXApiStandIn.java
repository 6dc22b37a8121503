// Stand-in for the WeChat SDK's IWXAPI implementation (com.tencent.mm.sdk.openapi, libammsdk) and
// for the WeChat app behind it. sendReq takes a complete request from a registered app, records
// it in WXAPIFactory.sentRequests and answers as WeChat does: it starts the app's entry activity
// (<package>.wxapi.WXEntryActivity, or <package>.wxapi.WXPayEntryActivity for a payment) with
// the response set in WXAPIFactory; that activity reads it back with handleIntent.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

final class WXApiStandIn implements IWXAPI {

	private static final String EXTRA_COMMAND = "_wxapi_command_type";
	private static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";
	private static final String EXTRA_ERRSTR = "_wxapi_baseresp_errstr";
	private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";

	private final Context context;
	private String registeredAppId;

	WXApiStandIn(Context context, String appId) {
		this.context = context;
	}

	@Override
	public boolean registerApp(String appId) {
		registeredAppId = appId;
		return appId != null;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		if (registeredAppId == null || req == null || !req.checkArgs()) {
			return false;
		}
		WXAPIFactory.sentRequests.add(req);
		String pkg = context.getPackageName();
		Intent answer = new Intent();
		answer.setClassName(pkg, pkg + (req.getType() == PayReq.COMMAND_PAY_BY_WX
				? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity"));
		answer.putExtra(EXTRA_COMMAND, req.getType());
		answer.putExtra(EXTRA_ERRCODE, WXAPIFactory.respErrCode);
		answer.putExtra(EXTRA_ERRSTR, WXAPIFactory.respErrStr);
		answer.putExtra(EXTRA_TRANSACTION, req.transaction);
		if (!(context instanceof Activity)) {
			answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(answer);
		} catch (ActivityNotFoundException e) {
			// the app has no entry activity: WeChat took the request but cannot answer
		}
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || handler == null || !intent.hasExtra(EXTRA_COMMAND)) {
			return false;
		}
		BaseResp resp;
		int type = intent.getIntExtra(EXTRA_COMMAND, 0);
		if (type == PayReq.COMMAND_PAY_BY_WX) {
			resp = new PayResp();
		} else if (type == SendMessageToWX.COMMAND_SENDMESSAGE_TO_WX) {
			resp = new SendMessageToWX.Resp();
		} else {
			return false;
		}
		resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_COMM);
		resp.errStr = intent.getStringExtra(EXTRA_ERRSTR);
		resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
		handler.onResp(resp);
		return true;
	}
}
