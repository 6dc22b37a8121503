/*
 * Holds one repayment term of a loan as fifteen strings read from JSON, covering the term number,
 * total terms, the Re amounts with their u counterparts and three times, and is Serializable so a
 * whole term can go where a Serializable value is accepted.
 */
package com.teltalio.enity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One repayment term of a loan. Fields starting with u are the amounts still unpaid.
 */
public class RepaymentNotesEnity implements Serializable {

	/**
	 * Fixed version id checked on deserialization; reading a serialized term with a class that
	 * declares another id fails with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String loanId;
	private String currentTerm;
	private String loanExpect;
	private String loanMoney;
	private String loanRate;
	private String reMoney;
	private String reAccrual;
	private String reAddAccrual;
	private String uReMoney;
	private String uReAccrual;
	private String uReAddAccrual;
	private String reTime;
	private String lastTime;
	private String submitTime;

	/**
	 * Missing keys become "".
	 */
	public static RepaymentNotesEnity onParseResponse(JSONObject json) {
		RepaymentNotesEnity enity = new RepaymentNotesEnity();
		// A null object leaves all fifteen fields null; a present one sets each, with "" for any
		// missing key.
		if (json != null) {
			enity.name = json.optString("Name");
			enity.loanId = json.optString("LoanId");
			enity.currentTerm = json.optString("CurrentTerm");
			enity.loanExpect = json.optString("LoanExpect");
			enity.loanMoney = json.optString("LoanMoney");
			enity.loanRate = json.optString("LoanRate");
			enity.reMoney = json.optString("ReMoney");
			enity.reAccrual = json.optString("ReAccrual");
			enity.reAddAccrual = json.optString("ReAddAccrual");
			// These three keys start with a lower-case "u", unlike the rest; optString matches
			// case exactly, so a reply using "UReMoney" would leave uReMoney "".
			enity.uReMoney = json.optString("uReMoney");
			enity.uReAccrual = json.optString("uReAccrual");
			enity.uReAddAccrual = json.optString("uReAddAccrual");
			enity.reTime = json.optString("ReTime");
			enity.lastTime = json.optString("LastTime");
			enity.submitTime = json.optString("SubmitTime");
		}
		return enity;
	}

	public String getName() {
		return name;
	}

	public String getLoanId() {
		return loanId;
	}

	public String getCurrentTerm() {
		return currentTerm;
	}

	public String getLoanExpect() {
		return loanExpect;
	}

	public String getLoanMoney() {
		return loanMoney;
	}

	public String getLoanRate() {
		return loanRate;
	}

	public String getReMoney() {
		return reMoney;
	}

	public String getReAccrual() {
		return reAccrual;
	}

	public String getReAddAccrual() {
		return reAddAccrual;
	}

	/**
	 * The getters keep the lower-case u right after get, as in getuReMoney, so callers use that
	 * exact spelling.
	 */
	public String getuReMoney() {
		return uReMoney;
	}

	public String getuReAccrual() {
		return uReAccrual;
	}

	public String getuReAddAccrual() {
		return uReAddAccrual;
	}

	public String getReTime() {
		return reTime;
	}

	public String getLastTime() {
		return lastTime;
	}

	public String getSubmitTime() {
		return submitTime;
	}
}
