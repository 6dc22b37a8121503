/*
 * Holds one bid's two amounts, member name and time as strings read from a JSON object.
 */
package com.teltalio.enity;

import org.json.JSONObject;

/**
 * One bid on a product.
 */
public class BidNotesEnity {

	private String investMoney;
	private String footMoney;
	private String memberName;
	private String investTime;

	/**
	 * Missing keys become "".
	 */
	public static BidNotesEnity onParseResponse(JSONObject json) {
		BidNotesEnity enity = new BidNotesEnity();
		// With a null object every field stays null, so the getters can return null as well as "".
		if (json != null) {
			enity.investMoney = json.optString("InvestMoney");
			enity.footMoney = json.optString("FootMoney");
			enity.memberName = json.optString("MemberName");
			enity.investTime = json.optString("InvestTime");
		}
		return enity;
	}

	public String getInvestMoney() {
		return investMoney;
	}

	public String getFootMoney() {
		return footMoney;
	}

	public String getMemberName() {
		return memberName;
	}

	public String getInvestTime() {
		return investTime;
	}
}
