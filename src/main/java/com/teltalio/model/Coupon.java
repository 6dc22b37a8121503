/*
 * Coupon record parsed from JSON, one String field per key of the same name. optString turns
 * missing keys into "", so a parsed coupon has no null fields, while the no-arg constructor leaves
 * all of them null for setters to fill. isSelected and isUSe are client-side flags that are never
 * read from JSON and start false.
 */
package com.teltalio.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 优惠券(代金券), 会员领取的券另有 ID
 */
public class Coupon implements Serializable {
	/**
	 * Separate from CouponID and read from its own key "ID"; it has a getter but no setter.
	 */
	private String ID;
	private String CouponID;
	private String Code;
	private String CouponName;
	private String CustomerID;
	private String CustomerName;
	private String Distance;
	private String EntryTime;
	private String FaceMoney;
	private String Price;
	private String ReleaseTime;
	private String Status;
	private String CustomerLogo;
	/**
	 * 列表中是否选中
	 */
	public boolean isSelected;
	/**
	 * 下单时是否使用
	 */
	public boolean isUSe;

	/**
	 * Leaves every String field null.
	 */
	public Coupon() {
	}

	/**
	 * Each field reads the JSON key spelled exactly like the field, case included.
	 */
	public Coupon(JSONObject json) {
		ID = json.optString("ID");
		CouponID = json.optString("CouponID");
		Code = json.optString("Code");
		CouponName = json.optString("CouponName");
		CustomerID = json.optString("CustomerID");
		CustomerName = json.optString("CustomerName");
		Distance = json.optString("Distance");
		EntryTime = json.optString("EntryTime");
		FaceMoney = json.optString("FaceMoney");
		Price = json.optString("Price");
		ReleaseTime = json.optString("ReleaseTime");
		Status = json.optString("Status");
		CustomerLogo = json.optString("CustomerLogo");
	}

	/**
	 * 解析列表, 数组为 null 时返回 null
	 */
	public static List<Coupon> onParseResponse(JSONArray ja) {
		// A null array gives null; any other array gives a list, possibly empty.
		if (ja == null) {
			return null;
		}
		List<Coupon> list = new ArrayList<Coupon>();
		for (int i = 0; i < ja.length(); i++) {
			JSONObject json = ja.optJSONObject(i);
			// Non-object entries are skipped, so the list can be shorter than the array.
			if (json != null) {
				list.add(new Coupon(json));
			}
		}
		return list;
	}

	public String getID() {
		return ID;
	}

	public String getCouponID() {
		return CouponID;
	}

	public void setCouponID(String CouponID) {
		this.CouponID = CouponID;
	}

	public String getCode() {
		return Code;
	}

	public void setCode(String Code) {
		this.Code = Code;
	}

	public String getCouponName() {
		return CouponName;
	}

	public void setCouponName(String CouponName) {
		this.CouponName = CouponName;
	}

	public String getCustomerID() {
		return CustomerID;
	}

	public void setCustomerID(String CustomerID) {
		this.CustomerID = CustomerID;
	}

	public String getCustomerName() {
		return CustomerName;
	}

	public void setCustomerName(String CustomerName) {
		this.CustomerName = CustomerName;
	}

	public String getDistance() {
		return Distance;
	}

	public void setDistance(String Distance) {
		this.Distance = Distance;
	}

	public String getEntryTime() {
		return EntryTime;
	}

	public void setEntryTime(String EntryTime) {
		this.EntryTime = EntryTime;
	}

	public String getFaceMoney() {
		return FaceMoney;
	}

	public void setFaceMoney(String FaceMoney) {
		this.FaceMoney = FaceMoney;
	}

	public String getPrice() {
		return Price;
	}

	public void setPrice(String Price) {
		this.Price = Price;
	}

	public String getReleaseTime() {
		return ReleaseTime;
	}

	public void setReleaseTime(String ReleaseTime) {
		this.ReleaseTime = ReleaseTime;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String Status) {
		this.Status = Status;
	}

	public String getCustomerLogo() {
		return CustomerLogo;
	}

	public void setCustomerLogo(String CustomerLogo) {
		this.CustomerLogo = CustomerLogo;
	}

	/**
	 * Reads the same public field that callers may also set directly.
	 */
	public boolean isUSe() {
		return isUSe;
	}

	public void setUSe(boolean isUSe) {
		this.isUSe = isUSe;
	}

}
