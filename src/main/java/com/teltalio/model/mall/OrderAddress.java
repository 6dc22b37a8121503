/*
 * Holds the consignee of an order, copied as strings from the Consignee* keys of a JSON object;
 * OrderDetails builds it from its "OrderAddress" member.
 */
package com.teltalio.model.mall;

import java.io.Serializable;

import org.json.JSONObject;

/**订单的收货人信息*/
public class OrderAddress implements Serializable {
	private String ConsigneeName;
	private String ConsigneePhone;
	private String ConsigneeArea;
	private String ConsigneeStreet;
	private String ConsigneeAddress;

	public OrderAddress(JSONObject json) {
		// A null object, which OrderDetails passes when the key is missing, leaves every field
		// null instead of throwing.
		if (json != null) {
			ConsigneeName = json.optString("ConsigneeName");
			ConsigneePhone = json.optString("ConsigneePhone");
			ConsigneeArea = json.optString("ConsigneeArea");
			ConsigneeStreet = json.optString("ConsigneeStreet");
			ConsigneeAddress = json.optString("ConsigneeAddress");
		}
	}

	public String getConsigneeName() {
		return ConsigneeName;
	}

	public String getConsigneePhone() {
		return ConsigneePhone;
	}

	public String getConsigneeArea() {
		return ConsigneeArea;
	}

	public String getConsigneeStreet() {
		return ConsigneeStreet;
	}

	public String getConsigneeAddress() {
		return ConsigneeAddress;
	}
}
