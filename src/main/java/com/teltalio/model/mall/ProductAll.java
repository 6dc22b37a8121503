/*
 * Wraps the mall home product list together with the image path that the products share; onpuse
 * hands the whole reply object to Product.onParse.
 */
package com.teltalio.model.mall;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**商城首页商品列表*/
public class ProductAll implements Serializable {
	private String FacePhotoPath;
	private List<Product> products;

	/**
	 * products is null when the reply holds no product.
	 */
	public static ProductAll onpuse(JSONObject jsonObject) {
		// Always returns an object; a null reply leaves both fields null.
		ProductAll all = new ProductAll();
		if (jsonObject != null) {
			all.FacePhotoPath = jsonObject.optString("FacePhotoPath");
			all.products = Product.onParse(jsonObject);
		}
		return all;
	}

	public String getFacePhotoPath() {
		return FacePhotoPath;
	}

	public List<Product> getProducts() {
		return products;
	}
}
