package com.teltalio.model.response;

import org.json.JSONObject;

/**
 * Deal.ashx reply: msgCode "1001" (or flag "0000") is success, failInfo the message, msgCode
 * the error code, flowid the flow; data is the whole reply object (e.g. retLt inside).
 */
public class PayResponse extends Response {

	@Override
	public void onParse(String res) {
		try {
			JSONObject json = new JSONObject(res);
			boolean success = false;
			if (json.has("msgCode")) {
				success = "1001".equals(json.optString("msgCode"));
			}
			if (json.has("flag")) {
				success = "0000".equals(json.optString("flag"));
			}
			flag = success ? FLAG.SUCCESS : FLAG.FAIL;
			errorMessage = json.optString("failInfo");
			if (!success) {
				errorCode = json.has("msgCode") ? json.optString("msgCode") : json.optString("flag");
				mExceptionCode = errorCode;
			}
			flowId = json.optString("flowid");
			data = json;
		} catch (Exception e) {
			flag = FLAG.FAIL;
			errorMessage = "返回数据格式有误!";
		}
	}
}
