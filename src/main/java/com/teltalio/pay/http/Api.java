/*
 * Abstract base for services that POST a parameter map to one endpoint and return a Response.
 * doPost optionally runs the checkSignIn hook first and returns early on a FAIL result. It then
 * normalizes the parameters, adds the "/" + ashx + "?" suffix to baseUrl, sends the request
 * through http and hands the text to onParseResponse. A PayException is turned into
 * getFailResponse. All three hooks return null here, so subclasses override them.
 */
package com.teltalio.pay.http;

import android.content.Context;

import com.teltalio.model.response.Response;
import com.teltalio.util.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 请求服务基类
 *
 */
public abstract class Api {

	protected static final String TAG = "Api";
	/**
	 * When true, dealPostParams logs the outgoing parameters before each POST.
	 */
	protected boolean DEBUG = false;

	protected Context mContext;
	protected Http http;
	protected final String RequestTag = "Request";
	/**
	 * When true, doPost calls checkSignIn() first and stops if that returns a FAIL response.
	 */
	protected boolean checkSignIn = false;

	// 请求地址
	protected String baseUrl;
	// 子地址
	protected String ashx = "";

	protected String userAccount;
	protected String AccountID;

	/**
	 * Has no effect when http was never assigned.
	 */
	public void cancel() {
		if (http != null) {
			http.close();
		}
	}

	protected Response doPost(Map<String, Object> params) {
		Response r = null;

		if (checkSignIn) {
			r = checkSignIn();
			// 检查签到,如果签到失败,则返回错误信息
			if (r != null && r.flag == Response.FLAG.FAIL)
				return r;
		}

		try {
			params = dealPostParams(params);
			if (!baseUrl.contains("ashx")) {
				baseUrl = baseUrl + "/" + ashx + "?";
			}
			String res = http.doRequest("POST", baseUrl, params);
			// With the base hook this yields null, so subclasses must override it to get a result.
			r = onParseResponse(res);
		} catch (PayException e) {
			e.printStackTrace();
			return getFailResponse(e.getMessage());
		}

		return r;
	}

	protected Response onParseResponse(String res) {
		return null;
	}

	protected Response getFailResponse(String errormsg) {
		return null;
	}

	protected Response checkSignIn() {
		return null;
	}

	/**
	 * Returns the same map, or a new empty HashMap for null; in debug mode it logs entries joined
	 * as key=value pairs with '&', e.g. {a=1, b=2} gives "a=1&b=2" in keySet order.
	 */
	private Map<String, Object> dealPostParams(Map<String, Object> params) {
		if (DEBUG) {
			StringBuilder sb = new StringBuilder();
			if (!params.isEmpty()) {
				Set<String> keys = params.keySet();
				int i = 0;
				for (String key : keys) {
					if (i == 0) sb.append(key + "=" + params.get(key));
					else sb.append("&" + key + "=" + params.get(key));
					i++;
				}
			}

			LogUtil.log(TAG, sb.toString());
		}

		return params == null ? new HashMap<String, Object>() : params;
	}

	/**
	 * Builds the same '&'-joined string as the debug log in dealPostParams, always logs it, and
	 * returns it.
	 */
	private String dealGetParams(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (!params.isEmpty()) {
			Set<String> keys = params.keySet();
			int i = 0;
			for (String key : keys) {
				if (i == 0) sb.append(key + "=" + params.get(key));
				else sb.append("&" + key + "=" + params.get(key));
				i++;
			}
		}

		LogUtil.log(TAG, sb.toString());
		return sb.toString();
	}
}
