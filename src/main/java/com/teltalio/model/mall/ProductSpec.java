/*
 * Holds one spec value of a product, reading the "SpecID", "SpecName" and "Value" keys; onParse
 * maps a JSON array to a list of them.
 */
package com.teltalio.model.mall;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**商品规格明细中的一项规格值, 如 颜色:红*/
public class ProductSpec implements Serializable {
	private String specId;
	private String specName;
	private String specValue;

	public ProductSpec(JSONObject json) {
		if (json != null) {
			specId = json.optString("SpecID");
			specName = json.optString("SpecName");
			// The value comes from the key "Value", not from a key named after the field.
			specValue = json.optString("Value");
		}
	}

	/**
	 * Returns null for a null or empty array.
	 */
	public static List<ProductSpec> onParse(JSONArray jsonArray) {
		if (jsonArray != null && jsonArray.length() > 0) {
			List<ProductSpec> list = new ArrayList<ProductSpec>();
			for (int i = 0; i < jsonArray.length(); i++) {
				// Non-object elements add a spec with all fields null, so positions still match
				// the array.
				list.add(new ProductSpec(jsonArray.optJSONObject(i)));
			}
			return list;
		}
		return null;
	}

	public String getSpecId() {
		return specId;
	}

	public String getSpecName() {
		return specName;
	}

	public String getSpecValue() {
		return specValue;
	}
}
