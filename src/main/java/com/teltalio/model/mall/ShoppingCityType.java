package com.teltalio.model.mall;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**地区: name 为显示的名称, value 为发给服务器的 Area*/
public class ShoppingCityType implements Serializable {
	private String name;
	private String value;

	public ShoppingCityType(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * Reads Name and Value of each item. A null array gives an empty list.
	 */
	public static List<ShoppingCityType> onParse(JSONArray jsonArray) {
		List<ShoppingCityType> list = new ArrayList<ShoppingCityType>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.optJSONObject(i);
				if (json != null) {
					list.add(new ShoppingCityType(json.optString("Name"), json.optString("Value")));
				}
			}
		}
		return list;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
