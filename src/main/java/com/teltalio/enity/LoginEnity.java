package com.teltalio.enity;

import org.json.JSONObject;

/**
 * The logged-in P2P member, read from the member-information reply that P2PApplication stores.
 */
public class LoginEnity {

	private String memberId = "";
	private String mobilePhone = "";

	public LoginEnity() {
	}

	/**
	 * A null object gives an empty member (memberId ""), so callers can read it without a check.
	 */
	public static LoginEnity onParseResponse(JSONObject json) {
		LoginEnity enity = new LoginEnity();
		if (json != null) {
			enity.memberId = json.optString("MemberID");
			enity.mobilePhone = json.optString("MobilePhone");
		}
		return enity;
	}

	public String getMemberId() {
		return memberId;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}
}
