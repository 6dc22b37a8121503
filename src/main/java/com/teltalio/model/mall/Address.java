/*
 * Models a delivery address that can be built empty and filled through setters, or read from a
 * server JSON object. onParse turns a JSON array into a list of them. Each field maps to one key
 * such as "ContactName" or "PostCode", and the default flag is derived from "IsDefault".
 */
package com.teltalio.model.mall;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**收货地址*/
public class Address implements Serializable {
	private String Id;
	private String Name;//地址名称
	private String ContactName;//收货人
	private String ContactPhone;
	private String Area;//省、市、区
	private String Street;
	private String Address;//详细地址
	private String PostCode;
	private boolean Default;

	public Address() {
	}

	public Address(JSONObject json) {
		// A null object leaves every field null and Default false instead of throwing.
		if (json != null) {
			Id = json.optString("ID");
			Name = json.optString("Name");
			ContactName = json.optString("ContactName");
			ContactPhone = json.optString("ContactPhone");
			Area = json.optString("Area");
			Street = json.optString("Street");
			Address = json.optString("Address");
			PostCode = json.optString("PostCode");
			String d = json.optString("IsDefault");
			// Only "1", or "true" in any case, counts as default: "TRUE" gives true, while "0",
			// "yes" or a missing key (optString returns "") give false.
			Default = "1".equals(d) || "true".equalsIgnoreCase(d);
		}
	}

	/**
	 * Returns null for a null or empty array.
	 */
	public static List<Address> onParse(JSONArray jsonArray) {
		if (jsonArray != null && jsonArray.length() > 0) {
			List<Address> list = new ArrayList<Address>();
			for (int i = 0; i < jsonArray.length(); i++) {
				// A non-object element makes optJSONObject return null, which adds an address with
				// all fields null, so list positions still match the array.
				list.add(new Address(jsonArray.optJSONObject(i)));
			}
			return list;
		}
		return null;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getContactName() {
		return ContactName;
	}

	public void setContactName(String contactName) {
		ContactName = contactName;
	}

	public String getContactPhone() {
		return ContactPhone;
	}

	public void setContactPhone(String contactPhone) {
		ContactPhone = contactPhone;
	}

	public String getArea() {
		return Area;
	}

	public void setArea(String area) {
		Area = area;
	}

	public String getStreet() {
		return Street;
	}

	public void setStreet(String street) {
		Street = street;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getPostCode() {
		return PostCode;
	}

	public void setPostCode(String postCode) {
		PostCode = postCode;
	}

	public boolean isDefault() {
		return Default;
	}

	public void setDefault(boolean isDefault) {
		Default = isDefault;
	}
}
