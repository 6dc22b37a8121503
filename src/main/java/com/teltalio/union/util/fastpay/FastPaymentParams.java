/*
 * Read-only holder of the fast payment parameters from one JSON object; the constructor copies
 * each of the ten fields once, and a getter exposes each.
 */
package com.teltalio.union.util.fastpay;

import org.json.JSONObject;

/**
 * 服务器返回的快捷支付参数(FastParam)，键名与 Pay.parseFastPaymentRechargeResponse 写出的一致
 */
public class FastPaymentParams {
	private String Tag;
	private String AngencyId;
	private String AngencyName;
	private String AngencyKey;
	private String BackUrl;
	private String Verify;
	private String BackOrderID;
	private String PlatID;
	private String PostUrl;
	private String PostData;

	public FastPaymentParams(JSONObject json) {
		// optString turns a missing key into an empty string; the JSON object itself must not be
		// null.
		Tag = json.optString("Tag");
		// Some keys differ from field names: AngencyID fills AngencyId and Verfify fills Verify.
		AngencyId = json.optString("AngencyID");
		AngencyName = json.optString("AngencyName");
		AngencyKey = json.optString("AngencyKey");
		BackUrl = json.optString("BackUrl");
		Verify = json.optString("Verfify");
		BackOrderID = json.optString("BackOrderID");
		PlatID = json.optString("PlatID");
		PostUrl = json.optString("PostUrl");
		PostData = json.optString("PostData");
	}

	public String getTag() {
		return Tag;
	}

	public String getAngencyId() {
		return AngencyId;
	}

	public String getAngencyName() {
		return AngencyName;
	}

	public String getAngencyKey() {
		return AngencyKey;
	}

	public String getBackUrl() {
		return BackUrl;
	}

	public String getVerify() {
		return Verify;
	}

	public String getBackOrderID() {
		return BackOrderID;
	}

	public String getPlatID() {
		return PlatID;
	}

	public String getPostUrl() {
		return PostUrl;
	}

	public String getPostData() {
		return PostData;
	}
}
