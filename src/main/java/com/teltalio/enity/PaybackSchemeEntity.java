package com.teltalio.enity;

import org.json.JSONObject;

/**
 * A loan scheme offered to the borrower. LoanType is the loan product ("1", "3" or "4"),
 * PaymentType the repayment style (1 to 4), LoanRate a fraction and PaymentTerm the number of
 * terms.
 */
public class PaybackSchemeEntity {

	private String schemeId;
	private String schemeName;
	private String loanType;
	private String paymentType;
	private String loanRate;
	private String paymentTerm;

	public static PaybackSchemeEntity Purse(JSONObject json) {
		PaybackSchemeEntity entity = new PaybackSchemeEntity();
		if (json != null) {
			entity.schemeId = json.optString("SchemeID");
			entity.schemeName = json.optString("SchemeName");
			entity.loanType = json.optString("LoanType");
			entity.paymentType = json.optString("PaymentType");
			entity.loanRate = json.optString("LoanRate");
			entity.paymentTerm = json.optString("PaymentTerm");
		}
		return entity;
	}

	public String getSchemeId() {
		return schemeId;
	}

	public String getLoanType() {
		return loanType;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public String getLoanRate() {
		return loanRate;
	}

	public String getPaymentTerm() {
		return paymentTerm;
	}

	/**
	 * The label shown in the scheme drop-down.
	 */
	@Override
	public String toString() {
		return schemeName;
	}
}
