/*
 * Each constructor writes the parsed settings into the static fields shared by the whole process,
 * so the instance itself holds nothing and every new parse replaces the last one. A key missing
 * from the JSON becomes "" through optString, which also replaces the initial defaults such as
 * ForcePromotion "1".
 */
package com.teltalio.model;

import com.teltalio.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商圈设置，解析后保存在静态字段中
 */
public class BusinessAreaSetting {
	public static String ForcePromotion = "1"; //强推优惠：1开启0关闭
	public static String UnionP2PSetting = "0"; //联盟转账：1开启0关闭
	public static String RedGoLogo = ""; // 图片路径
	public static String RedGo = ""; // 标题
	public static String RedUrl = ""; // 跳转
	public static String RedGoProdocol = ""; // 数据传递
	public static String WXAppID = "";
	public static String WXAppKey = "";
	public static String WXZAppID = "";
	public static String WXZAppKey = "";
	public static float SoloCreditPercent = 1.0F;

	/**
	 * new JSONObject(json) throws JSONException on malformed text before any static field is
	 * touched, so a bad string leaves the previous settings in place.
	 */
	public BusinessAreaSetting(String json) throws JSONException {
		this(new JSONObject(json));
	}

	public BusinessAreaSetting(JSONObject jb) {
		ForcePromotion = jb.optString("ForcePromotion");
		UnionP2PSetting = jb.optString("UnionP2PSetting");
		RedGoLogo = jb.optString("RedGoLogo");
		RedGo = jb.optString("RedGo");
		RedUrl = jb.optString("RedUrl");
		WXAppID = jb.optString("WXAppID");
		WXAppKey = jb.optString("WXAppKey");
		WXZAppID = jb.optString("WXZAppID");
		WXZAppKey = jb.optString("WXZAppKey");
		RedGoProdocol = jb.optString("RedGoProdocol");
		// An empty or missing value keeps the previous SoloCreditPercent; "0.8" sets 0.8F, and an
		// unparsable value such as "abc" resets it to 1.
		String creditRatio = jb.optString("SoloCreditPercent");
		if (!StringUtil.isEmpty(creditRatio)) {
			try {
				SoloCreditPercent = Float.parseFloat(creditRatio);
			} catch (Exception e) {
				SoloCreditPercent = 1;
			}
		}
	}

	public BusinessAreaSetting() {

	}

}
