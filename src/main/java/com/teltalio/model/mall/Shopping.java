/*
 * Models one shopping-cart entry built from a cart reply. onParse reads the shared "FacePhotoPath"
 * once and passes it to each item built from "list"; each item nests a Customer, a Product and a
 * ProductDetail. Entries compare by cart id, so setAmount changes the quantity locally without
 * affecting equality.
 */
package com.teltalio.model.mall;

import com.teltalio.model.Customer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**购物车中的一件商品*/
public class Shopping implements Serializable {
	private String id;//购物车id
	private int amount;
	private Customer mCustomer;
	private Product mProduct;
	private ProductDetail mProductDetail;
	private String FacePhotoPath;

	public Shopping(JSONObject json, String facePhotoPath) {
		// The object must not be null; onParse skips non-object elements, so it never passes null
		// here.
		id = json.optString("ID");
		// A missing or non-numeric "Amount" gives 1, while an explicit 0 stays 0.
		amount = json.optInt("Amount", 1);
		mCustomer = Customer.onParseResponse(json.optJSONObject("Customer"));
		mProduct = new Product(json.optJSONObject("Product"));
		mProductDetail = new ProductDetail(json.optJSONObject("ProductDetail"));
		FacePhotoPath = facePhotoPath;
	}

	/**
	 * Reads "list" and the shared "FacePhotoPath". Returns null when the list is missing or empty.
	 */
	public static List<Shopping> onParse(JSONObject jsonObject) {
		if (jsonObject == null) return null;
		String facePhotoPath = jsonObject.optString("FacePhotoPath");
		JSONArray array = jsonObject.optJSONArray("list");
		// Returns null here, not an empty list, so callers must check for null before iterating.
		if (array == null || array.length() <= 0) return null;
		List<Shopping> list = new ArrayList<Shopping>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null) {
				list.add(new Shopping(item, facePhotoPath));
			}
		}
		return list;
	}

	public String getId() {
		return id;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public Customer getmCustomer() {
		return mCustomer;
	}

	public Product getmProduct() {
		return mProduct;
	}

	public ProductDetail getmProductDetail() {
		return mProductDetail;
	}

	public String getFacePhotoPath() {
		return FacePhotoPath;
	}

	/**
	 * Two items are the same cart entry when their ids match, also for copies that went through
	 * an Intent.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Shopping)) return false;
		Shopping other = (Shopping) o;
		// Two entries with null ids count as equal, which matches hashCode returning 0 for both.
		return id == null ? other.id == null : id.equals(other.id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
