/*
 * Balance or points ledger entry parsed from JSON, one String per key of the same name; missing
 * keys become "". onParseResponse turns an array into entries, skipping non-objects.
 */
package com.teltalio.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 积分/余额流水
 */
public class Credit {
	private String FlowID;
	private String Credit;
	private String Type;
	private String TypeName;
	private String Status;
	private String EntryTime;
	private String MoneyType;
	private String TradeType;

	/**
	 * Leaves every field null.
	 */
	public Credit() {
	}

	public Credit(JSONObject json) {
		FlowID = json.optString("FlowID");
		Credit = json.optString("Credit");
		Type = json.optString("Type");
		TypeName = json.optString("TypeName");
		Status = json.optString("Status");
		EntryTime = json.optString("EntryTime");
		MoneyType = json.optString("MoneyType");
		TradeType = json.optString("TradeType");
	}

	/**
	 * 解析列表, 数组为 null 时返回 null
	 */
	public static List<Credit> onParseResponse(JSONArray ja) {
		// A null array gives null; otherwise a list, empty if the array has no objects.
		if (ja == null) {
			return null;
		}
		List<Credit> list = new ArrayList<Credit>();
		for (int i = 0; i < ja.length(); i++) {
			JSONObject json = ja.optJSONObject(i);
			if (json != null) {
				list.add(new Credit(json));
			}
		}
		return list;
	}

	public String getFlowID() {
		return FlowID;
	}

	public void setFlowID(String FlowID) {
		this.FlowID = FlowID;
	}

	public String getCredit() {
		return Credit;
	}

	public void setCredit(String Credit) {
		this.Credit = Credit;
	}

	public String getType() {
		return Type;
	}

	public void setType(String Type) {
		this.Type = Type;
	}

	public String getTypeName() {
		return TypeName;
	}

	public void setTypeName(String TypeName) {
		this.TypeName = TypeName;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String Status) {
		this.Status = Status;
	}

	public String getEntryTime() {
		return EntryTime;
	}

	public void setEntryTime(String EntryTime) {
		this.EntryTime = EntryTime;
	}

	public String getMoneyType() {
		return MoneyType;
	}

	/**
	 * MoneyType and TradeType only come from JSON; they have no setters.
	 */
	public String getTradeType() {
		return TradeType;
	}

}
