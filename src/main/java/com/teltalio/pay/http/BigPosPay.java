/*
 * POS payment client built on Pay, adding a sign-in step. All three constructors pass their
 * arguments straight to Pay. sign rejects an empty account before any request. It then posts a
 * "signin" action with SourceType "2" and the account as CustomerID, and parses the reply. On
 * success it records the account and saves the working key; any other outcome throws PayException.
 */
package com.teltalio.pay.http;

import android.content.Context;

import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 大POS支付
 *
 */
public class BigPosPay extends Pay {
	private static final String TAG = "BigPosPay";

	BigPosPay(Context mContext, String baseUrl) {
		super(mContext, baseUrl);
	}

	/**
	 * Passes any PayException from the Pay constructor through to the caller.
	 */
	BigPosPay(Context mContext, String baseUrl, String account) throws PayException {
		super(mContext, baseUrl, account);
	}
	
	BigPosPay(Context mContext, String baseUrl, String account, boolean checkSign) 
			throws PayException {
		super(mContext, baseUrl, account, checkSign);
	}

	/**
	 * Overridden only to return BigPosPay, so calls can be chained on this type.
	 */
	@Override
	BigPosPay setFlowId(String flowId) {
		super.setFlowId(flowId);
		return this;
	}

	// 大POS签到
	@Override
	void sign(Context context, String signAccount) throws PayException {
		// An empty account is logged and rejected with a PayException before any network call is
		// made.
		if (StringUtil.isEmpty(signAccount)) {
			String errorMsg = "签到时,用户名不能为空";
			log(errorMsg+signAccount);
			throw new PayException(errorMsg);
		}

		String url = baseUrl;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "signin");
		params.put("SourceType", "2");
		params.put("CustomerID", signAccount);
		String res = doRequest(url, params);

		Response response = parseSignResponse(res, signAccount);
		// Only flag 1 counts as success; a null response or any other flag throws. userAccount is
		// set before the working key is saved.
		if (response != null && response.flag == 1) {
			userAccount = signAccount;
			saveWorkingKey(context, response, signAccount);
		} else {
			throw new PayException("签到失败");
		}
	}
	
	/**
	 * Logs under this class's own TAG, "BigPosPay".
	 */
	protected static void log(String msg) {
		LogUtil.log(TAG, msg);
	}
}
