/*
 * Holds a product spec type by its "SpecID" only; onParse maps a JSON array to a list of them.
 */
package com.teltalio.model.mall;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**商品规格类型, 如颜色、尺码*/
public class Spec implements Serializable {
	private String specId;

	public Spec(JSONObject json) {
		if (json != null) {
			specId = json.optString("SpecID");
		}
	}

	/**
	 * Returns null for a null or empty array.
	 */
	public static List<Spec> onParse(JSONArray jsonArray) {
		if (jsonArray != null && jsonArray.length() > 0) {
			List<Spec> list = new ArrayList<Spec>();
			for (int i = 0; i < jsonArray.length(); i++) {
				// Non-object elements add a Spec whose id is null, keeping list positions aligned
				// with the array.
				list.add(new Spec(jsonArray.optJSONObject(i)));
			}
			return list;
		}
		return null;
	}

	public String getSpecId() {
		return specId;
	}
}
