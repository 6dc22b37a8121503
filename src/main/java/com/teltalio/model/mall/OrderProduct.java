/*
 * Holds one product line of an order, read from JSON. OrderDetails builds one for each element of
 * its "OrderProduct" array, and each spec value becomes a SpecValues.
 */
package com.teltalio.model.mall;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**订单中的一件商品*/
public class OrderProduct implements Serializable {
	private String PName;
	private String FacePhoto;
	private String Amount;
	private String Price;
	private List<SpecValues> specValues;

	public OrderProduct(JSONObject json) {
		// A null object leaves every field null, including specValues.
		if (json != null) {
			PName = json.optString("PName");
			FacePhoto = json.optString("FacePhoto");
			Amount = json.optString("Amount");
			Price = json.optString("Price");
			JSONArray array = json.optJSONArray("SpecValues");
			// specValues stays null, not empty, when the array is missing or has no elements, so
			// callers must check for null before iterating.
			if (array != null && array.length() > 0) {
				specValues = new ArrayList<SpecValues>();
				for (int i = 0; i < array.length(); i++) {
					specValues.add(new SpecValues(array.optJSONObject(i)));
				}
			}
		}
	}

	public String getPName() {
		return PName;
	}

	public String getFacePhoto() {
		return FacePhoto;
	}

	public String getAmount() {
		return Amount;
	}

	public String getPrice() {
		return Price;
	}

	public List<SpecValues> getSpecValues() {
		return specValues;
	}
}
