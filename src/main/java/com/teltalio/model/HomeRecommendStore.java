/*
 * Parses the stores recommended on the home screen from a JSON response and formats their distance
 * for display. getList(JSONObject) stores the response's LogoAndFacePhotoPath in a static field
 * shared by every instance, then builds one store per element of "list" through the JSONObject
 * constructor. getListAll builds the same list without touching that static path. getDistance
 * converts metres to kilometres with two decimals, relying on isNumeric to reject text that cannot
 * be parsed.
 */
package com.teltalio.model;

import com.teltalio.util.LogUtil;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeRecommendStore implements Serializable {
	private String TypeName;
	private String Discount;
	private String Coupon;
	private String ReturnCredit;
	private String SoloCreditPercent;
	private String Logo;
	private String Intro;
	private String CustomerName;
	private String Distance;
	private String CustomerID;
	private String FacePhoto;
	private String PhotoPath;
	private String Detail;
	private List<String> listPhoto;
	/**
	 * Static, so one value is shared by all instances: the latest getList(JSONObject) call or
	 * setter on any instance decides what every store returns.
	 */
	private static String LogoAndFacePhotoPath;

	/**
	 * Non-numeric text gives "未知" and "" is returned unchanged; otherwise metres become kilometres
	 * with two decimals, e.g. "2500" gives "2.50km".
	 */
	public String getDistance() {

		DecimalFormat df = new DecimalFormat("###.00");
		String result = "";
		if (!isNumeric(Distance)) {
			result = "未知";
		} else {
			if (Distance != null && !"".equals(Distance)) {

				// 米换算成公里
				double DDistance = Double.parseDouble(Distance) / 1000;

				// The "###.00" pattern drops a zero integer part, so 500 metres formats as ".50"
				// and gets a leading "0" here to read "0.50km".
				if (!Character.isDigit(df.format(DDistance).charAt(0))) {
					result = "0" + df.format(DDistance) + "km";
				} else {
					result = "" + df.format(DDistance) + "km";
				}

			} else {
				LogUtil.log("abs", Distance + "   ");
				result = Distance;
			}
		}

		return result;
	}

	/**
	 * Digit-only text, including "", is accepted by the regex; other text is accepted only if it
	 * contains "." and Double.parseDouble takes it, so "1.5" and ".5" pass while "1a" fails.
	 */
	public boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (isNum.matches()) {
			return true;
		}
		if (str.contains(".")) {
			try {
				Double.parseDouble(str);
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return false;
	}

	public void setDistance(String distance) {
		Distance = distance;
	}

	public String getDetail() {
		return Detail;
	}

	public void setDetail(String detail) {
		Detail = detail;
	}

	public String getFacePhoto() {
		return FacePhoto;
	}

	public void setFacePhoto(String facePhoto) {
		FacePhoto = facePhoto;
	}

	public String getPhotoPath() {
		return PhotoPath;
	}

	public void setPhotoPath(String photoPath) {
		PhotoPath = photoPath;
	}

	public String getCustomerID() {
		return CustomerID;
	}

	public void setCustomerID(String customerID) {
		CustomerID = customerID;
	}

	public String getLogo() {
		return Logo;
	}

	public void setLogo(String logo) {
		Logo = logo;
	}

	/**
	 * A null item leaves every field null, including listPhoto.
	 */
	public HomeRecommendStore(JSONObject item) {
		if (item != null) {
			this.TypeName = item.optString("TypeName");
			this.Discount = item.optString("Discount");
			this.Coupon = item.optString("Coupon");
			this.ReturnCredit = item.optString("ReturnCredit");
			this.SoloCreditPercent = item.optString("SoloCreditPercent");
			this.Logo = item.optString("Logo");
			this.Intro = item.optString("Intro");
			this.CustomerName = item.optString("CustomerName");
			this.Distance = item.optString("Distance");
			this.CustomerID = item.optString("CustomerID");
			this.FacePhoto = item.optString("FacePhoto");
			this.PhotoPath = item.optString("PhotoPath");
			JSONArray photoes = item.optJSONArray("Photoes");
			if (photoes != null) {
				List<String> photos = new ArrayList<String>();
				for (int i = 0; i < photoes.length(); i++) {
					photos.add(photoes.optString(i));
				}
				setListPhoto(photos);
			}
		}
	}

	/**
	 * The static path is set before any store is built, so it changes even when "list" is absent
	 * and the result is null.
	 */
	public static List<HomeRecommendStore> getList(JSONObject jb) {
		LogoAndFacePhotoPath = jb.optString("LogoAndFacePhotoPath");
		return getList(jb.optJSONArray("list"));

	}

	/**
	 * Returns null for a null or empty array; elements that are not JSON objects still add a store
	 * whose fields are all null.
	 */
	public static List<HomeRecommendStore> getList(JSONArray ja) {
		List<HomeRecommendStore> list = null;
		if (ja != null && ja.length() > 0) {
			list = new ArrayList<HomeRecommendStore>();
			for (int i = 0; i < ja.length(); i++) {
				list.add(new HomeRecommendStore(ja.optJSONObject(i)));
			}
		}
		return list;
	}

	/**
	 * Returns null for a null jo or an empty "list" array, and an empty list when "list" is
	 * missing.
	 */
	public static List<HomeRecommendStore> getListAll(JSONObject jo) {
		List<HomeRecommendStore> list = null;
		if (jo == null) {
			list = null;
		} else {
			list = new ArrayList<HomeRecommendStore>();
			try {
				 // jo.get throws JSONException when "list" is absent, so the empty list made above
				 // is returned; otherwise it is replaced by getList's result, which may be null.
				 list = HomeRecommendStore.getList((JSONArray) jo.get("list"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return list;
	}

	public String getIntro() {
		return Intro;
	}

	public void setIntro(String intro) {
		Intro = intro;
	}

	public String getCustomerName() {
		return CustomerName;
	}

	public void setCustomerName(String customerName) {
		CustomerName = customerName;
	}

	public String getTypeName() {
		return TypeName;
	}

	public void setTypeName(String typeName) {
		TypeName = typeName;
	}

	public String getDiscount() {
		return Discount;
	}

	public void setDiscount(String discount) {
		Discount = discount;
	}

	public String getCoupon() {
		return Coupon;
	}

	public void setCoupon(String coupon) {
		Coupon = coupon;
	}

	public String getReturnCredit() {
		return ReturnCredit;
	}

	public void setReturnCredit(String returnCredit) {
		ReturnCredit = returnCredit;
	}

	public String getSoloCreditPercent() {
		return SoloCreditPercent;
	}

	public void setSoloCreditPercent(String soloCreditPercent) {
		SoloCreditPercent = soloCreditPercent;
	}

	public List<String> getListPhoto() {
		return listPhoto;
	}

	public void setListPhoto(List<String> listPhoto) {
		this.listPhoto = listPhoto;
	}

	public String getLogoAndFacePhotoPath() {
		return LogoAndFacePhotoPath;
	}

	public void setLogoAndFacePhotoPath(String logoAndFacePhotoPath) {
		LogoAndFacePhotoPath = logoAndFacePhotoPath;
	}

}
