/*
 * Holds a member's profile as twenty-one strings read from one JSON object, with no parsing of
 * numbers or codes, where MIType tells a person from a company in the same "1" test that
 * PersonOrCompanyEntity.getName uses.
 */
package com.teltalio.enity;

import org.json.JSONObject;

/**
 * A member's information. MIType is "1" for a person and "2" for a company.
 */
public class MemberInformationEnity {

	private String memberName;
	private String age;
	private String provice;
	private String city;
	private String isMarried;
	private String industry;
	private String incomeOfYear;
	private String phoneNumber;
	private String realName;
	private String userAccountID;
	private String education;
	private String originProvince;
	private String registNumber;
	private String mIType;
	private String assets;
	private String total;
	private String faBu;
	private String fangKuan;
	private String complate;
	private String yuQi;
	private String creditLevel;

	/**
	 * Missing keys become "".
	 */
	public static MemberInformationEnity onParseResponse(JSONObject json) {
		MemberInformationEnity enity = new MemberInformationEnity();
		// A null object leaves all twenty-one fields null; otherwise each missing key gives "", so
		// a caller reading a field has to allow for both.
		if (json != null) {
			enity.memberName = json.optString("MemberName");
			enity.age = json.optString("Age");
			// Reads the key "Provice" exactly as spelled; optString matches keys by exact spelling
			// and case, so any other key name leaves this field "".
			enity.provice = json.optString("Provice");
			enity.city = json.optString("City");
			enity.isMarried = json.optString("IsMarried");
			enity.industry = json.optString("Industry");
			enity.incomeOfYear = json.optString("IncomeOfYear");
			enity.phoneNumber = json.optString("PhoneNumber");
			enity.realName = json.optString("RealName");
			enity.userAccountID = json.optString("UserAccountID");
			enity.education = json.optString("Education");
			enity.originProvince = json.optString("OriginProvince");
			enity.registNumber = json.optString("RegistNumber");
			// Read as text, so the type is compared as a string such as "1" or "2", never as a
			// number.
			enity.mIType = json.optString("MIType");
			enity.assets = json.optString("Assets");
			// Total, FaBu, FangKuan, Complate and YuQi are kept as the raw strings the server
			// sent; a caller that needs numbers must parse them itself.
			enity.total = json.optString("Total");
			enity.faBu = json.optString("FaBu");
			enity.fangKuan = json.optString("FangKuan");
			enity.complate = json.optString("Complate");
			enity.yuQi = json.optString("YuQi");
			enity.creditLevel = json.optString("CreditLevel");
		}
		return enity;
	}

	public String getMemberName() {
		return memberName;
	}

	public String getAge() {
		return age;
	}

	public String getProvice() {
		return provice;
	}

	public String getCity() {
		return city;
	}

	public String getIsMarried() {
		return isMarried;
	}

	public String getIndustry() {
		return industry;
	}

	public String getIncomeOfYear() {
		return incomeOfYear;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getRealName() {
		return realName;
	}

	public String getUserAccountID() {
		return userAccountID;
	}

	public String getEducation() {
		return education;
	}

	public String getOriginProvince() {
		return originProvince;
	}

	public String getRegistNumber() {
		return registNumber;
	}

	public String getMIType() {
		return mIType;
	}

	public String getAssets() {
		return assets;
	}

	public String getTotal() {
		return total;
	}

	public String getFaBu() {
		return faBu;
	}

	public String getFangKuan() {
		return fangKuan;
	}

	public String getComplate() {
		return complate;
	}

	public String getYuQi() {
		return yuQi;
	}

	public String getCreditLevel() {
		return creditLevel;
	}
}
