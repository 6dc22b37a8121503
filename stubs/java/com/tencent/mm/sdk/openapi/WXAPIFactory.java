// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi, libammsdk), together
// with WXApiStandIn: a plain stand-in for the WeChat app. Every request sent is kept in
// sentRequests, and WeChat's answer is the response set here (by tests), by default "user
// cancelled" (so a payment stays unpaid).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {

	public static final List<BaseReq> sentRequests = Collections.synchronizedList(new ArrayList<BaseReq>());
	public static volatile int respErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
	public static volatile String respErrStr;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApiStandIn(context, appId);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApiStandIn(context, appId);
	}
}
