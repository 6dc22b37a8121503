/*
 * Builds a full order from the server's JSON through the static onpase, which fills the fields
 * directly, wraps the consignee in OrderAddress, each product in OrderProduct and the shop's
 * customer in Customer. Amounts, credits and times stay as the server's strings. Only onpase sets
 * address and the shop customer, so an instance made with the implicit constructor keeps both
 * null.
 */
package com.teltalio.model.mall;

import com.teltalio.model.Customer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**订单详情*/
public class OrderDetails implements Serializable {
	private OrderAddress address;
	private String Status;
	private String StatusText;
	private String ReturnTime;
	private String Price;
	private String ExpressMoney;
	private String PayedSoloCredit;
	private String PayedMoney;
	/**
	 * Created with the object, so getOrderProduct returns an empty list rather than null when no
	 * products arrive.
	 */
	private List<OrderProduct> orderProduct = new ArrayList<OrderProduct>();
	private String CustomerName;
	private String EntryTime;
	private String InSoloCredit;
	private String InMoneyCredit;
	private String OrderID;
	private String BuyersMessage;
	private String SesntOrderID;
	private Customer sesntBpCustomer;

	/**
	 * Returns null for a null object.
	 */
	public static OrderDetails onpase(JSONObject json) {
		if (json == null) return null;
		OrderDetails o = new OrderDetails();
		// Always set, even when "OrderAddress" is missing; in that case every consignee field is
		// null.
		o.address = new OrderAddress(json.optJSONObject("OrderAddress"));
		o.Status = json.optString("Status");
		o.StatusText = json.optString("StatusText");
		o.ReturnTime = json.optString("ReturnTime");
		o.Price = json.optString("Price");
		o.ExpressMoney = json.optString("ExpressMoney");
		o.PayedSoloCredit = json.optString("PayedSoloCredit");
		o.PayedMoney = json.optString("PayedMoney");
		JSONArray products = json.optJSONArray("OrderProduct");
		if (products != null) {
			for (int i = 0; i < products.length(); i++) {
				// A non-object element gives an OrderProduct with null fields, so the list has one
				// entry per array element.
				o.orderProduct.add(new OrderProduct(products.optJSONObject(i)));
			}
		}
		o.CustomerName = json.optString("CustomerName");
		o.EntryTime = json.optString("EntryTime");
		o.InSoloCredit = json.optString("InSoloCredit");
		o.InMoneyCredit = json.optString("InMoneyCredit");
		o.OrderID = json.optString("OrderID");
		o.BuyersMessage = json.optString("BuyersMessage");
		o.SesntOrderID = json.optString("SesntOrderID");
		// An order without shop data still answers getMobilePhone, with null.
		o.sesntBpCustomer = Customer.onParseResponse(json.optJSONObject("SesntBpCustomer"));
		// Putting an empty Customer in place of null means getSesntBpCustomerBean never returns
		// null for an order built here.
		if (o.sesntBpCustomer == null) {
			o.sesntBpCustomer = new Customer();
		}
		return o;
	}

	public OrderAddress getAddress() {
		return address;
	}

	public String getStatus() {
		return Status;
	}

	public String getStatusText() {
		return StatusText;
	}

	public String getReturnTime() {
		return ReturnTime;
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

	public String getPayedMoney() {
		return PayedMoney;
	}

	public List<OrderProduct> getOrderProduct() {
		return orderProduct;
	}

	public String getCustomerName() {
		return CustomerName;
	}

	public String getEntryTime() {
		return EntryTime;
	}

	public String getInSoloCredit() {
		return InSoloCredit;
	}

	public String getInMoneyCredit() {
		return InMoneyCredit;
	}

	public String getOrderID() {
		return OrderID;
	}

	public String getBuyersMessage() {
		return BuyersMessage;
	}

	public String getSesntOrderID() {
		return SesntOrderID;
	}

	public Customer getSesntBpCustomerBean() {
		return sesntBpCustomer;
	}
}
