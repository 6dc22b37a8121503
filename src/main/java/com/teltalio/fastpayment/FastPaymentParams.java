/*
 * Holds one fast-payment order's fields, filled through setters, together with the WeChat payment
 * parameters that onParseWXParam copies out of a JSON reply, and none of the values are checked
 * here.
 */
package com.teltalio.fastpayment;

import org.json.JSONObject;

import java.util.Date;

/**
 * 快捷支付订单参数，由调用方填写后交给 FastPaymentController.start
 */
public class FastPaymentParams {
	/** 支付渠道 */
	private String Tag;
	/**
	 * Order fields are stored exactly as the setters receive them, with no trimming, format check
	 * or null check.
	 */
	private String AngencyId;
	private String AngencyKey;
	private String AngencyName;
	private String PlatID;
	private String UserAccountID;
	private String AccountId;
	private String OrderId;
	private String Url;
	private String BackOrderID;
	private String BackUrl;
	/**
	 * Money is a string, so the number format of the amount is whatever the caller sets.
	 */
	private String Money;
	private String Verify;
	private String GoodsName;
	private String CustomerName;
	private String PostUrl;
	private String PostData;
	private String ShopeName;
	private String DeviceModel;
	/**
	 * Kept as a Date, unlike the string fields; the getter and setter pass the same instance, so a
	 * change to that Date also shows in this object.
	 */
	private Date OrderTime;

	/** 微信支付参数 */
	private String AppId;
	/**
	 * These seven fields are set only by onParseWXParam; there are getters for them but no
	 * setters.
	 */
	private String Noncestr;
	private String Partnerid;
	private String Prepayid;
	private String Timestamp;
	private String Sign;
	private String PackageValue;

	/**
	 * 解析微信支付参数
	 */
	public void onParseWXParam(JSONObject json) {
		// json must not be null, since optString is called on it directly; each missing key sets
		// its field to "" and overwrites any value parsed before.
		AppId = json.optString("appid");
		Noncestr = json.optString("noncestr");
		Partnerid = json.optString("partnerid");
		Prepayid = json.optString("prepayid");
		Timestamp = json.optString("timestamp");
		Sign = json.optString("sign");
		// Read from the key "package" into PackageValue; the other six keys are the field names in
		// lower case, such as "appid" for AppId.
		PackageValue = json.optString("package");
	}

	public String getTag() {
		return Tag;
	}

	public void setTag(String tag) {
		Tag = tag;
	}

	public String getAngencyId() {
		return AngencyId;
	}

	public void setAngencyId(String angencyId) {
		AngencyId = angencyId;
	}

	public void setAngencyKey(String angencyKey) {
		AngencyKey = angencyKey;
	}

	public String getAngencyName() {
		return AngencyName;
	}

	public void setAngencyName(String angencyName) {
		AngencyName = angencyName;
	}

	public String getPlatID() {
		return PlatID;
	}

	public void setPlatID(String platID) {
		PlatID = platID;
	}

	public String getUserAccountID() {
		return UserAccountID;
	}

	public void setUserAccountID(String userAccountID) {
		UserAccountID = userAccountID;
	}

	public String getAccountId() {
		return AccountId;
	}

	public void setAccountId(String accountId) {
		AccountId = accountId;
	}

	public String getOrderId() {
		return OrderId;
	}

	public void setOrderId(String orderId) {
		OrderId = orderId;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}

	public String getBackOrderID() {
		return BackOrderID;
	}

	public void setBackOrderID(String backOrderID) {
		BackOrderID = backOrderID;
	}

	public String getBackUrl() {
		return BackUrl;
	}

	public void setBackUrl(String backUrl) {
		BackUrl = backUrl;
	}

	public String getMoney() {
		return Money;
	}

	public void setMoney(String money) {
		Money = money;
	}

	public String getVerify() {
		return Verify;
	}

	public void setVerify(String verify) {
		Verify = verify;
	}

	public String getGoodsName() {
		return GoodsName;
	}

	public void setGoodsName(String goodsName) {
		GoodsName = goodsName;
	}

	public String getCustomerName() {
		return CustomerName;
	}

	public void setCustomerName(String customerName) {
		CustomerName = customerName;
	}

	public String getPostUrl() {
		return PostUrl;
	}

	public void setPostUrl(String postUrl) {
		PostUrl = postUrl;
	}

	public String getPostData() {
		return PostData;
	}

	public void setPostData(String postData) {
		PostData = postData;
	}

	public void setShopeName(String shopeName) {
		ShopeName = shopeName;
	}

	public String getDeviceModel() {
		return DeviceModel;
	}

	public Date getOrderTime() {
		return OrderTime;
	}

	public void setOrderTime(Date orderTime) {
		OrderTime = orderTime;
	}

	public String getAppId() {
		return AppId;
	}

	public String getNoncestr() {
		return Noncestr;
	}

	public String getPartnerid() {
		return Partnerid;
	}

	public String getPrepayid() {
		return Prepayid;
	}

	public String getTimestamp() {
		return Timestamp;
	}

	public String getSign() {
		return Sign;
	}

	public String getPackageValue() {
		return PackageValue;
	}
}
