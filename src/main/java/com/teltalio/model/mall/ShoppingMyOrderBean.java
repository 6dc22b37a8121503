/*
 * Holds one order from the order list, parsed from JSON together with its products as Product
 * objects; getShoppingMyOrderBeanAll turns the reply's "list" into orders. The status stays a raw
 * string, and getState maps it through MallDefine.getOrderStatus on every call, so setStatus
 * changes what getState returns.
 */
package com.teltalio.model.mall;

import com.teltalio.systemdefine.MallDefine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**订单列表中的一个订单*/
public class ShoppingMyOrderBean implements Serializable {
	private String OrderID;
	private String CustomerName;
	private String Amount;
	private String Price;
	private String ExpressMoney;
	private String PayedSoloCredit;
	private String StatusText;
	private String Status;
	private List<Product> list = new ArrayList<Product>();

	public ShoppingMyOrderBean(JSONObject json) {
		// The object must not be null; getShoppingMyOrderBeanAll skips non-object elements, so it
		// never passes null here.
		OrderID = json.optString("OrderID");
		CustomerName = json.optString("CustomerName");
		Amount = json.optString("Amount");
		Price = json.optString("Price");
		ExpressMoney = json.optString("ExpressMoney");
		PayedSoloCredit = json.optString("PayedSoloCredit");
		StatusText = json.optString("StatusText");
		Status = json.optString("Status");
		JSONArray products = json.optJSONArray("OrderProduct");
		if (products != null) {
			for (int i = 0; i < products.length(); i++) {
				// Each element goes to the Product constructor as given, including null for a
				// non-object element.
				list.add(new Product(products.optJSONObject(i)));
			}
		}
	}

	/**
	 * Reads the orders under "list". Never null: no orders give an empty list.
	 */
	public static List<ShoppingMyOrderBean> getShoppingMyOrderBeanAll(JSONObject jsonObject) {
		// The list is created first, so a null reply or a missing "list" still returns an empty
		// list.
		List<ShoppingMyOrderBean> orders = new ArrayList<ShoppingMyOrderBean>();
		if (jsonObject != null) {
			JSONArray array = jsonObject.optJSONArray("list");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.optJSONObject(i);
					if (item != null) {
						orders.add(new ShoppingMyOrderBean(item));
					}
				}
			}
		}
		return orders;
	}

	public String getOrderID() {
		return OrderID;
	}

	public String getCustomerName() {
		return CustomerName;
	}

	public String getAmount() {
		return Amount;
	}

	public String getPrice() {
		return Price;
	}

	public String getExpressMoney() {
		return ExpressMoney;
	}

	public String getPayedSoloCredit() {
		return PayedSoloCredit;
	}

	public String getStatusText() {
		return StatusText;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public MallDefine.OrderStatus getState() {
		// Computed on every call rather than stored, so a later setStatus shows up at once.
		return MallDefine.getOrderStatus(Status);
	}

	public List<Product> getList() {
		return list;
	}
}
