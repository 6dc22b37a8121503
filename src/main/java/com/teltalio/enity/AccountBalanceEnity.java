/*
 * Holds the account balance as text read from the "Balance" key, where a null object leaves the
 * balance null rather than "".
 */
package com.teltalio.enity;

import org.json.JSONObject;

/**
 * The account balance.
 */
public class AccountBalanceEnity {

	private String balance;

	/**
	 * Missing keys become "".
	 */
	public static AccountBalanceEnity onParseResponse(JSONObject json) {
		AccountBalanceEnity enity = new AccountBalanceEnity();
		if (json != null) {
			enity.balance = json.optString("Balance");
		}
		return enity;
	}

	public String getBalance() {
		return balance;
	}
}
