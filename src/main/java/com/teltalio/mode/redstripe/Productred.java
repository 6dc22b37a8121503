/*
 * One purchase plan read from the JSON keys Money, Day and PlanID, plus a selected flag kept only
 * on the client; missing keys become "" through optString.
 */
package com.teltalio.mode.redstripe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**红条商品的一个购物方案: 认购金额 money, 返还期限 day 天*/
public class Productred implements Serializable {
	private String money;
	private String day;
	private String PlanID;
	/**
	 * Not read from JSON; starts false.
	 */
	private boolean selected;

	public Productred(JSONObject json) {
		money = json.optString("Money");
		day = json.optString("Day");
		PlanID = json.optString("PlanID");
	}

	/**
	 * Returns null for a null or empty array.
	 */
	public static List<Productred> getList(JSONArray jsonArray) {
		// A null or empty array, or one without any objects, returns null, so callers test for
		// null, not for an empty list; non-object entries are skipped, e.g. [1, {...}] gives one
		// item.
		if (jsonArray != null && jsonArray.length() > 0) {
			List<Productred> list = new ArrayList<Productred>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.optJSONObject(i);
				if (json != null) {
					list.add(new Productred(json));
				}
			}
			return list.size() > 0 ? list : null;
		}
		return null;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getMoney() {
		return money;
	}

	public String getDay() {
		return day;
	}

	public String getPlanID() {
		return PlanID;
	}
}
