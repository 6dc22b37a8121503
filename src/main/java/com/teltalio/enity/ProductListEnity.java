/*
 * Holds one loan product row of a list, read from a JSON object, with every value kept as a string
 * except ReNew, which is read as an int so callers can test it against zero.
 */
package com.teltalio.enity;

import org.json.JSONObject;

/**
 * One loan product of a list. Status and InvestStatus are integer codes; ReNew is non-zero for a
 * new product.
 */
public class ProductListEnity {

	private String loanID;
	private String memberId;
	private String name;
	private String tPName;
	/**
	 * An int, not a String: optInt turns a numeric string such as "1" into 1, and a missing or
	 * non-numeric ReNew into 0.
	 */
	private int reNew;
	private String loanTypeCode;
	private String investStatus;
	private String loanMoney;
	private String yieldRate;
	private String loanAccrualRate;
	private String loanExpect;
	private String arLoanMoney;
	private String status;
	private String mainImage;
	private String submitTime;

	/**
	 * Missing keys become "" (ReNew 0).
	 */
	public static ProductListEnity onParseResponse(JSONObject json) {
		ProductListEnity enity = new ProductListEnity();
		// A null object leaves the fourteen String fields null and reNew at its default 0.
		if (json != null) {
			enity.loanID = json.optString("LoanID");
			// The key "MemberID" with a capital ID fills the field memberId; keys must match
			// exactly in spelling and case.
			enity.memberId = json.optString("MemberID");
			enity.name = json.optString("Name");
			enity.tPName = json.optString("TPName");
			enity.reNew = json.optInt("ReNew");
			enity.loanTypeCode = json.optString("LoanTypeCode");
			enity.investStatus = json.optString("InvestStatus");
			enity.loanMoney = json.optString("LoanMoney");
			enity.yieldRate = json.optString("YieldRate");
			enity.loanAccrualRate = json.optString("LoanAccrualRate");
			enity.loanExpect = json.optString("LoanExpect");
			enity.arLoanMoney = json.optString("ArLoanMoney");
			// Status is kept as the raw code string, so compare it as text such as "1" or parse it
			// before any numeric test.
			enity.status = json.optString("Status");
			enity.mainImage = json.optString("MainImage");
			enity.submitTime = json.optString("SubmitTime");
		}
		return enity;
	}

	public String getLoanID() {
		return loanID;
	}

	public String getMemberId() {
		return memberId;
	}

	public String getName() {
		return name;
	}

	public String getTPName() {
		return tPName;
	}

	public int getReNew() {
		return reNew;
	}

	public String getLoanTypeCode() {
		return loanTypeCode;
	}

	public String getInvestStatus() {
		return investStatus;
	}

	public String getLoanMoney() {
		return loanMoney;
	}

	public String getYieldRate() {
		return yieldRate;
	}

	public String getLoanAccrualRate() {
		return loanAccrualRate;
	}

	public String getLoanExpect() {
		return loanExpect;
	}

	public String getArLoanMoney() {
		return arLoanMoney;
	}

	public String getStatus() {
		return status;
	}

	public String getMainImage() {
		return mainImage;
	}

	public String getSubmitTime() {
		return submitTime;
	}
}
