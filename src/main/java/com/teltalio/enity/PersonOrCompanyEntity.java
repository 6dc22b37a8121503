/*
 * Builds a set of six localized field labels from string resources, picking the person set or the
 * company set from a member type code.
 */
package com.teltalio.enity;

import android.content.Context;

import com.teltalio.p2p.R;

/**
 * The field labels of a member's information, which differ for a person ("1") and a company
 * (any other type).
 */
public class PersonOrCompanyEntity {

	private String accountName;
	private String birthday;
	private String incomeMoney;
	private String phoneNumber;
	private String realName;
	private String userAccountID;

	public static PersonOrCompanyEntity getName(Context context, String type) {
		// Each call makes a new object holding resolved strings, so the labels follow the
		// context's resources at the time of the call.
		PersonOrCompanyEntity entity = new PersonOrCompanyEntity();
		// Only the exact string "1" picks the person labels; null, "2" or any other value falls to
		// the company set, and calling equals on the literal keeps a null type from throwing.
		if ("1".equals(type)) {
			entity.accountName = context.getString(R.string.info_person_name);
			entity.birthday = context.getString(R.string.info_person_birthday);
			entity.incomeMoney = context.getString(R.string.info_person_income_money);
			entity.phoneNumber = context.getString(R.string.info_person_phone);
			entity.realName = context.getString(R.string.info_person_real_name);
			entity.userAccountID = context.getString(R.string.info_person_id);
		} else {
			entity.accountName = context.getString(R.string.info_company_name);
			entity.birthday = context.getString(R.string.info_company_birthday);
			entity.incomeMoney = context.getString(R.string.info_company_income_money);
			entity.phoneNumber = context.getString(R.string.info_company_phone);
			entity.realName = context.getString(R.string.info_company_real_name);
			entity.userAccountID = context.getString(R.string.info_company_id);
		}
		return entity;
	}

	public String getAccountName() {
		return accountName;
	}

	/**
	 * The getters return labels, not member data; getBirthday gives the birthday label of the
	 * chosen set.
	 */
	public String getBirthday() {
		return birthday;
	}

	public String getIncomeMoney() {
		return incomeMoney;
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
}
