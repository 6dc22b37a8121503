/*
 * Merchant type with an id and name, plus an icon bound and icon image path filled only when
 * parsed from JSON. onPare reads the "list" array of a response and getList builds the types.
 */
package com.teltalio.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商家类型
 */
public class CustomerType {
	private String typeID;
	private String typeName;
	private String bound;
	private String titleIconPath;

	/**
	 * Leaves bound and titleIconPath null; only getList sets them.
	 */
	public CustomerType(String typeID, String typeName) {
		this.typeID = typeID;
		this.typeName = typeName;
	}

	/**
	 * 解析类型数据 {"list": [...]}
	 */
	public static List<CustomerType> onPare(JSONObject json) {
		// json must not be null; a missing "list" gives null.
		return getList(json.optJSONArray("list"));
	}

	/**
	 * 解析列表(键 typeID, typeName, Bound, TitleIconPath), 数组为 null 时返回 null
	 */
	public static List<CustomerType> getList(JSONArray ja) {
		if (ja == null) {
			return null;
		}
		List<CustomerType> list = new ArrayList<CustomerType>();
		for (int i = 0; i < ja.length(); i++) {
			JSONObject json = ja.optJSONObject(i);
			if (json != null) {
				// typeID and typeName use lower-case keys, while Bound and TitleIconPath start
				// with capitals.
				CustomerType type = new CustomerType(json.optString("typeID"), json.optString("typeName"));
				// 各类型的图标在同一张图(TitleIconPath)中, Bound 为该图标的位置
				type.bound = json.optString("Bound");
				type.titleIconPath = json.optString("TitleIconPath");
				list.add(type);
			}
		}
		return list;
	}

	public String getTypeID() {
		return typeID;
	}

	public void setTypeID(String typeID) {
		this.typeID = typeID;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getBound() {
		return bound;
	}

	public String getTitleIconPath() {
		return titleIconPath;
	}
}
