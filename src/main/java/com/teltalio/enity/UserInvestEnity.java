/*
 * Turns the "List" array of a page reply into UserInvestEnity objects, one per array element, each
 * holding nine strings of amounts, rate, term and times read under their own keys.
 */
package com.teltalio.enity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One of the member's investments. YearRate is a fraction (0.12 = 12%).
 */
public class UserInvestEnity {

	private String loanId;
	private String name;
	private String term;
	private String loanMoney;
	private String investMoney;
	private String interestMoney;
	private String yearRate;
	private String investTime;
	private String footTime;

	/**
	 * Private, so single items are built only through onParseResponse4List; a null element leaves
	 * all fields of its object null.
	 */
	private static UserInvestEnity onParseResponse(JSONObject json) {
		UserInvestEnity enity = new UserInvestEnity();
		if (json != null) {
			enity.loanId = json.optString("LoanId");
			enity.name = json.optString("Name");
			enity.term = json.optString("Term");
			enity.loanMoney = json.optString("LoanMoney");
			enity.investMoney = json.optString("InvestMoney");
			enity.interestMoney = json.optString("InterestMoney");
			enity.yearRate = json.optString("YearRate");
			enity.investTime = json.optString("InvestTime");
			enity.footTime = json.optString("FootTime");
		}
		return enity;
	}

	/**
	 * Reads the "List" array of a page reply; a missing list gives an empty one.
	 */
	public static List<UserInvestEnity> onParseResponse4List(JSONObject page) {
		List<UserInvestEnity> list = new ArrayList<UserInvestEnity>();
		// A null page, or a "List" value that is not an array, also gives null here, so the result
		// is then an empty list and never null.
		JSONArray array = page == null ? null : page.optJSONArray("List");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// optJSONObject returns null for an element that is not an object, which still
				// adds an entry with all fields null, so the list length always equals the array
				// length.
				list.add(onParseResponse(array.optJSONObject(i)));
			}
		}
		return list;
	}

	public String getLoanId() {
		return loanId;
	}

	public String getName() {
		return name;
	}

	public String getTerm() {
		return term;
	}

	public String getLoanMoney() {
		return loanMoney;
	}

	public String getInvestMoney() {
		return investMoney;
	}

	public String getInterestMoney() {
		return interestMoney;
	}

	public String getYearRate() {
		return yearRate;
	}

	public String getInvestTime() {
		return investTime;
	}

	public String getFootTime() {
		return footTime;
	}
}
