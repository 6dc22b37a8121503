/*
 * Holds a product parameter's name and value from the "Name" and "Value" keys. onParse maps a JSON
 * array to a list of them, and ToUploadString joins the pair for sending.
 */
package com.teltalio.model.mall;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**商品参数*/
public class ProductParam implements Serializable {
	private String name;
	private String value;

	public ProductParam(JSONObject json) {
		if (json != null) {
			name = json.optString("Name");
			value = json.optString("Value");
		}
	}

	/**
	 * Returns null for a null or empty array.
	 */
	public static List<ProductParam> onParse(JSONArray jsonArray) {
		if (jsonArray != null && jsonArray.length() > 0) {
			List<ProductParam> list = new ArrayList<ProductParam>();
			for (int i = 0; i < jsonArray.length(); i++) {
				// Non-object elements add a parameter with null fields, keeping positions aligned
				// with the array.
				list.add(new ProductParam(jsonArray.optJSONObject(i)));
			}
			return list;
		}
		return null;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/**
	 * "名称|值", e.g. "产地|山东".
	 */
	public String ToUploadString() {
		// Java turns a null field into "null", so a parameter built from a null object gives
		// "null|null".
		return name + "|" + value;
	}
}
