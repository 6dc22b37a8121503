/*
 * Reads the mall server's reply envelope into the Response fields.
 */
package com.teltalio.model.response;

import org.json.JSONObject;

/**
 * Mall reply (BusinessPlatServiceHandel.ashx): {flag: "0000" (else the error code),
 * errorMessage, data}.
 */
public class MallResponse extends Response {

	@Override
	public void onParse(String res) {
		try {
			JSONObject json = new JSONObject(res);
			// errorCode takes the raw flag even on success, so it reads "0000" then.
			errorCode = json.optString("flag");
			flag = "0000".equals(errorCode) ? FLAG.SUCCESS : FLAG.FAIL;
			errorMessage = json.optString("errorMessage");
			// opt keeps whatever type the server sent: an object, an array, a string or null.
			data = json.opt("data");
		} catch (Exception e) {
			flag = FLAG.FAIL;
			errorMessage = "返回数据格式有误!";
		}
	}
}
