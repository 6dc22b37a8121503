/*
 * Holds one loan product's detail as twenty-two strings read from a JSON object, including two
 * image paths, the "|" separated image list and fields such as MarketValue, BuyDate, Brand and
 * HSize under their own keys.
 */
package com.teltalio.enity;

import org.json.JSONObject;

/**
 * A loan product's detail. Imgs holds the image names separated by "|".
 */
public class ProductDetailEnity {

	private String name;
	private String loanId;
	private String tenderTime;
	private String loanMoney;
	private String yieldRate;
	private String loanExpect;
	private String repaymentType;
	private String arLoanMoney;
	private String investStatus;
	private String auditProject;
	private String sImgPath;
	private String bImgPath;
	private String imgs;
	private String loanTypeCode;
	private String marketValue;
	private String buyDate;
	private String matterType;
	private String hAddress;
	private String nodel;
	private String hSize;
	private String brand;
	private String mieage;

	/**
	 * Missing keys become "".
	 */
	public static ProductDetailEnity onParseResponse(JSONObject json) {
		ProductDetailEnity enity = new ProductDetailEnity();
		// A null object leaves all twenty-two fields null; a present one sets each, with "" for
		// any missing key.
		if (json != null) {
			enity.name = json.optString("Name");
			enity.loanId = json.optString("LoanId");
			enity.tenderTime = json.optString("TenderTime");
			enity.loanMoney = json.optString("LoanMoney");
			enity.yieldRate = json.optString("YieldRate");
			enity.loanExpect = json.optString("LoanExpect");
			enity.repaymentType = json.optString("RepaymentType");
			enity.arLoanMoney = json.optString("ArLoanMoney");
			enity.investStatus = json.optString("InvestStatus");
			enity.auditProject = json.optString("AuditProject");
			enity.sImgPath = json.optString("SImgPath");
			enity.bImgPath = json.optString("BImgPath");
			// Kept as one string; String.split takes a regular expression, so splitting needs
			// "\\|" rather than "|", and "a.jpg|b.jpg" then gives two names.
			enity.imgs = json.optString("Imgs");
			enity.loanTypeCode = json.optString("LoanTypeCode");
			enity.marketValue = json.optString("MarketValue");
			enity.buyDate = json.optString("BuyDate");
			enity.matterType = json.optString("MatterType");
			enity.hAddress = json.optString("HAddress");
			// Keys are read exactly as spelled, such as "Nodel" and "Mieage"; a reply whose keys
			// differ in spelling or case leaves these fields "".
			enity.nodel = json.optString("Nodel");
			enity.hSize = json.optString("HSize");
			enity.brand = json.optString("Brand");
			enity.mieage = json.optString("Mieage");
		}
		return enity;
	}

	public String getName() {
		return name;
	}

	public String getLoanId() {
		return loanId;
	}

	public String getTenderTime() {
		return tenderTime;
	}

	public String getLoanMoney() {
		return loanMoney;
	}

	public String getYieldRate() {
		return yieldRate;
	}

	public String getLoanExpect() {
		return loanExpect;
	}

	public String getRepaymentType() {
		return repaymentType;
	}

	public String getArLoanMoney() {
		return arLoanMoney;
	}

	public String getInvestStatus() {
		return investStatus;
	}

	public String getAuditProject() {
		return auditProject;
	}

	public String getSImgPath() {
		return sImgPath;
	}

	public String getBImgPath() {
		return bImgPath;
	}

	public String getImgs() {
		// The only getter with a null guard: after a null JSON object it returns "" instead of
		// null, so splitting it gives a single empty name instead of throwing.
		return imgs == null ? "" : imgs;
	}

	public String getLoanTypeCode() {
		return loanTypeCode;
	}

	public String getMarketValue() {
		return marketValue;
	}

	public String getBuyDate() {
		return buyDate;
	}

	public String getMatterType() {
		return matterType;
	}

	public String getHAddress() {
		return hAddress;
	}

	public String getNodel() {
		return nodel;
	}

	public String getHSize() {
		return hSize;
	}

	public String getBrand() {
		return brand;
	}

	public String getMieage() {
		return mieage;
	}
}
