/*
 * Holds a bound bank card's thirteen fields as strings, read from JSON by onParseResponse or
 * filled through the setters, and is Serializable so a whole card can go where a Serializable
 * value is accepted, such as an Android intent extra.
 */
package com.teltalio.enity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A bound bank card. The JSON keys are the property names, the same ones NativeBankCardList and
 * SharedPreferenceUtils write.
 */
public class BindBankCardEnity implements Serializable {

	/**
	 * Fixed version id checked on deserialization; reading a serialized card with a class that
	 * declares another id fails with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String accountType;
	private String bankCardID;
	private String bankCode;
	private String bankName;
	private String bankCardNumber;
	private String accountName;
	private String accountUserID;
	private String bankSubName;
	private String bankFenName;
	private String province;
	private String city;
	private String mobileNumber;
	private String entryTime;

	/**
	 * Missing keys become "".
	 */
	public static BindBankCardEnity onParseResponse(JSONObject json) {
		BindBankCardEnity enity = new BindBankCardEnity();
		// A null object leaves all thirteen fields null; a present object sets every one of them,
		// with "" for each missing key.
		if (json != null) {
			// Each key is the field name with a capital first letter, so accountType reads
			// "AccountType" and bankFenName reads "BankFenName".
			enity.accountType = json.optString("AccountType");
			enity.bankCardID = json.optString("BankCardID");
			enity.bankCode = json.optString("BankCode");
			enity.bankName = json.optString("BankName");
			enity.bankCardNumber = json.optString("BankCardNumber");
			enity.accountName = json.optString("AccountName");
			enity.accountUserID = json.optString("AccountUserID");
			enity.bankSubName = json.optString("BankSubName");
			enity.bankFenName = json.optString("BankFenName");
			enity.province = json.optString("Province");
			enity.city = json.optString("City");
			enity.mobileNumber = json.optString("MobileNumber");
			enity.entryTime = json.optString("EntryTime");
		}
		return enity;
	}

	public String getAccountType() {
		return accountType;
	}

	/**
	 * Setters store the value as given, with no checks, so a caller can build or edit a card
	 * without any JSON.
	 */
	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getBankCardID() {
		return bankCardID;
	}

	public void setBankCardID(String bankCardID) {
		this.bankCardID = bankCardID;
	}

	public String getBankCode() {
		return bankCode;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankCardNumber() {
		return bankCardNumber;
	}

	public void setBankCardNumber(String bankCardNumber) {
		this.bankCardNumber = bankCardNumber;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getAccountUserID() {
		return accountUserID;
	}

	public void setAccountUserID(String accountUserID) {
		this.accountUserID = accountUserID;
	}

	public String getBankSubName() {
		return bankSubName;
	}

	public void setBankSubName(String bankSubName) {
		this.bankSubName = bankSubName;
	}

	public String getBankFenName() {
		return bankFenName;
	}

	public void setBankFenName(String bankFenName) {
		this.bankFenName = bankFenName;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getEntryTime() {
		return entryTime;
	}

	public void setEntryTime(String entryTime) {
		this.entryTime = entryTime;
	}
}
