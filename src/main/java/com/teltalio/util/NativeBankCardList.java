/*
 * Stores a JSON array of bank cards per id in a preferences file named after that id, reads it
 * back, and converts a card entity into a JSON object keyed by its field names.
 */
package com.teltalio.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.teltalio.enity.BindBankCardEnity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeBankCardList
{

	public void saveBankCards(Context mContext, JSONArray jsonArray, String mID)
	{
		// Both the file name and the key derive from mID, so an id of 42 uses file "42" and key
		// "42BankCards".
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(mID,Activity.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString(mID + "BankCards", jsonArray.toString());
		mEditor.commit();
	}

	public JSONArray getBankCards(Context mContext, String mID)
	{
		JSONArray mJsonArray = null;
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(mID,Activity.MODE_PRIVATE);
		String index = mID + "BankCards";
		String str = mSharedPreferences.getString(index, null);
		// Absent, empty or unparseable stored text all return null, never an empty array.
		if (TextUtils.isEmpty(str))
		{
			mJsonArray = null;
		} else
		{
			try
			{
				mJsonArray = new JSONArray(str);
			} catch (Exception e)
			{
				mJsonArray = null;
			}
		}
		return mJsonArray;
	}
	
	public JSONObject bankCardEnityChangeJsonArray(BindBankCardEnity bankCard) {

		JSONObject jsonObj = new JSONObject();
		// A null getter value makes JSONObject.put remove that key, so unset fields are simply
		// missing; a JSONException is printed and the partly filled object is still returned.
		try {
			jsonObj.put("AccountType", bankCard.getAccountType());
			jsonObj.put("BankCardID", bankCard.getBankCardID());
			jsonObj.put("BankCode", bankCard.getBankCode());
			jsonObj.put("BankName", bankCard.getBankName());
			jsonObj.put("BankCardNumber", bankCard.getBankCardNumber());
			jsonObj.put("AccountName", bankCard.getAccountName());
			jsonObj.put("AccountUserID", bankCard.getAccountUserID());
			jsonObj.put("BankSubName", bankCard.getBankSubName());
			jsonObj.put("BankFenName", bankCard.getBankFenName());
			jsonObj.put("Province", bankCard.getProvince());
			jsonObj.put("City", bankCard.getCity());
			jsonObj.put("MobileNumber", bankCard.getMobileNumber());
			jsonObj.put("EntryTime", bankCard.getEntryTime());
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return jsonObj;
	}
}
