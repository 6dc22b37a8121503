/*
 * Reads the JoinCustomer reply envelope into the Response fields.
 */
package com.teltalio.model.response;

import org.json.JSONObject;

/**
 * JoinCustomer.ashx reply: {flag: 1 (0 = fail), errorMessage, data (object or array) or list}.
 */
public class UnionResponse extends Response {

	@Override
	public void onParse(String res) {
		try {
			JSONObject json = new JSONObject(res);
			// optInt gives 0 for a missing or non-numeric flag, which counts as failure.
			flag = json.optInt("flag") == 1 ? FLAG.SUCCESS : FLAG.FAIL;
			// errorCode holds the raw flag text on success and on failure alike.
			errorCode = json.optString("flag");
			errorMessage = json.optString("errorMessage");
			// When "data" is absent, "list" is used, and data stays null unless "list" is an
			// array.
			if (json.has("data")) {
				data = json.opt("data");
			} else {
				data = json.optJSONArray("list");
			}
		} catch (Exception e) {
			flag = FLAG.FAIL;
			errorMessage = "服务器返回的数据错误!";
		}
	}
}
