/*
 * Parses a sign-in response: the whole JSON object is handed to WorkingKey, and the "CanBindWX"
 * value is read as a string.
 */
package com.teltalio.model;

import org.json.JSONObject;

public class SignInfo {
	private String CanBindWX;

	public SignInfo(JSONObject json) {
		setmWorkingKey(new WorkingKey(json));
		// optString gives "" when CanBindWX is absent.
		setCanBindWX(json.optString("CanBindWX"));
	}

	public String getCanBindWX() {
		return CanBindWX;
	}

	public void setCanBindWX(String canBindWX) {
		CanBindWX = canBindWX;
	}

	public WorkingKey getmWorkingKey() {
		return mWorkingKey;
	}

	public void setmWorkingKey(WorkingKey mWorkingKey) {
		this.mWorkingKey = mWorkingKey;
	}

	private WorkingKey mWorkingKey;

}
