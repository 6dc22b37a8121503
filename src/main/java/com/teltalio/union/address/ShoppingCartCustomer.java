/*
 * Serializable holder for one merchant group in a shopping cart: id and name behind getters and
 * setters, and a public selection flag that has no accessor.
 */
package com.teltalio.union.address;

import java.io.Serializable;

/**
 * 购物车中的商家分组
 */
public class ShoppingCartCustomer implements Serializable {
	private String customerId;
	private String customerName;
	/**该商家的商品是否全部选中*/
	public boolean isChoosed;

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
}
