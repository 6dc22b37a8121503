/*
 * Holds one nearby merchant or business-area entry parsed from a server JSON object, plus a
 * display formatter for its distance. onResponse walks the top-level "list" array, builds each
 * entry through onParseResponse, and then stamps the list-level LogoAndFacePhotoPath onto every
 * entry. onParse is only another name for onResponse. getDistance turns the raw distance string
 * into whole kilometres or a "less than 1" or "unknown" label, using isNumeric to choose the case.
 */
package com.teltalio.model;

import com.teltalio.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商圈信息类
 */
public class Customer implements Serializable {
	private String customerId;
	private String logo;
	private String provice;
	private String addr;
	/**
	 * Raw distance text as received; getDistance formats it instead of returning it unchanged.
	 */
	private String distance;
	private String returnCredit;
	private String commercialTime;
	private String typeId;
	private String email;
	private String customerName;
	private String facePhoto;
	private String intro;
	private String detail;
	private String TypeName;
	private String Discount;
	private String SoloCreditPercent;
	private String coupon;
	private String tel;
	private String mobilePhone;
	private String longitude;
	private String latitude;
	private String city;
	private List<String> listPhoto;
	private String PhotoPath;

	private int showType;// 用来区分附近商家是商圈还是商家
	private String userId;

	public String getPhotoPath() {
		return PhotoPath;
	}

	public void setPhotoPath(String photoPath) {
		PhotoPath = photoPath;
	}

	public List<String> getListPhoto() {
		return listPhoto;
	}

	public void setListPhoto(List<String> listPhoto) {
		this.listPhoto = listPhoto;
	}

	/**
	 * Returns null for a null item; otherwise copies each known key, and absent string keys become
	 * "".
	 */
	public static Customer onParseResponse(JSONObject item) {
		Customer mItem = null;
		if (item == null) {
			mItem = null;
		} else {
			mItem = new Customer();
			mItem.setAddr(item.optString("Addr"));
			mItem.setCity(item.optString("City"));
			mItem.setCommercialTime(item.optString("CommercialTime"));
			mItem.setCoupon(item.optString("Coupon"));
			mItem.setCustomerId(item.optString("CustomerID"));
			// has() tests only whether the key is present, so a present but empty DisplayName
			// still wins over CustomerName.
			if (item.has("DisplayName")) {
				mItem.setCustomerName(item.optString("DisplayName"));
			} else {
				mItem.setCustomerName(item.optString("CustomerName"));
			}
			mItem.setDetail(item.optString("Detail"));
			mItem.setDistance(item.optString("Distance"));
			mItem.setEmail(item.optString("Email"));
			mItem.setFacePhoto(item.optString("FacePhoto"));
			mItem.setIntro(item.optString("Intro"));
			mItem.setLogo(item.optString("Logo"));
			mItem.setTypeId(item.optString("TypeID"));
			mItem.setLatitude(item.optString("Latitude"));
			mItem.setLongitude(item.optString("Longitude"));
			mItem.setProvice(item.optString("Provice"));
			// optInt yields 0 when ShowType is missing or not numeric.
			mItem.setShowType(item.optInt("ShowType"));
			mItem.setMobilePhone(item.optString("MobilePhone"));

			// Entries that carry no ReturnCredit key fall back to the CashCreditPercent value.
			if (item.has("ReturnCredit")) {
				mItem.setReturnCredit(item.optString("ReturnCredit"));
			} else {
				mItem.setReturnCredit(item.optString("CashCreditPercent"));
			}

			if (item.has("SoloCreditPercent")) {
				mItem.setSoloCreditPercent(item.optString("SoloCreditPercent"));
			} else {
				mItem.setSoloCreditPercent(item.optString("SoloCreditPercent"));
			}

			mItem.setTel(item.optString("Tel"));
			mItem.setTypeName(item.optString("TypeName"));
			mItem.setDiscount(item.optString("Discount"));
			mItem.setPhotoPath(item.optString("PhotoPath"));
			// On a Customer created just above this field is still null, so the item's own
			// LogoAndFacePhotoPath is always copied here.
			if (mItem.getLogoAndFacePhotoPath() == null || mItem.getLogoAndFacePhotoPath().length() <= 0) {
				mItem.setLogoAndFacePhotoPath(item.optString("LogoAndFacePhotoPath"));
			}

			// When "Photoes" is missing, photoes and listPhoto both stay null.
			JSONArray photoArray = item.optJSONArray("Photoes");
			if (photoArray != null) {
				mItem.photoes = new ArrayList<String>();
				for (int i = 0; i < photoArray.length(); i++) {
					String u = photoArray.optString(i);
					mItem.photoes.add(u);
				}
				// listPhoto gets its own copy, so later changes to one list are not seen in the
				// other.
				mItem.setListPhoto(new ArrayList<String>(mItem.photoes));
			}
		}
		return mItem;
	}

	private List<String> photoes;
	/**
	 * Set per item by onParseResponse, then replaced by the list-level value when the item comes
	 * through onResponse.
	 */
	private String LogoAndFacePhotoPath;
	/**
	 * Set only through its setter; none of the parsing here writes it.
	 */
	private String LogoAndFacePath;

	public static List<Customer> onParse(JSONObject obj) {
		return onResponse(obj);
	}

	/**
	 * Returns null when "list" is absent or empty; array elements that are not JSON objects come
	 * back null from onParseResponse and are skipped.
	 */
	public static List<Customer> onResponse(JSONObject obj) {
		List<Customer> mList = null;
		JSONArray mJSONArray = obj.optJSONArray("list");
		if (mJSONArray != null && mJSONArray.length() > 0) {
			mList = new ArrayList<Customer>();
			for (int i = 0; i < mJSONArray.length(); i++) {
				Customer item = onParseResponse(mJSONArray.optJSONObject(i));
				if (item != null) {
					// This overwrites the value taken from the item itself, even when the
					// top-level key is absent and reads "".
					item.setLogoAndFacePhotoPath(obj.optString("LogoAndFacePhotoPath"));
					mList.add(item);
				}
			}
		}
		return mList;
	}

	public String getSoloCreditPercent() {
		return SoloCreditPercent;
	}

	public void setSoloCreditPercent(String soloCreditPercent) {
		SoloCreditPercent = soloCreditPercent;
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

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setPhotoes(List<String> photoes) {
		this.photoes = photoes;
	}

	public String getCustomerId() {
		return customerId;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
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

	public String getProvice() {
		return provice;
	}

	public void setProvice(String provice) {
		this.provice = provice;
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	/**
	 * Text that fails isNumeric gives "未知"; "" passes isNumeric and is returned as it is;
	 * otherwise the integer part is taken as metres and shown as whole kilometres, e.g. "2500.7"
	 * gives "2.0" and "800" gives "小于1".
	 */
	public String getDistance() {

		String Distance = "";
		if (!isNumeric(distance)) {
			Distance = "未知";
		} else {
			if (distance != null && !"".equals(distance)) {
				// 整数部分按米计，换算成整公里
				String[] str = distance.split("\\.");
				// The division happens in int before widening, so 2500 / 1000 is 2 and the result
				// is always a whole number shown as "2.0"; an integer part beyond int range makes
				// parseInt throw NumberFormatException.
				double DDistance = Integer.parseInt(str[0]) / 1000;
				String[] str1 = (DDistance + "").split("\\.");
				// A quotient of 0 (under 1000 metres) prints as "0.0", so its part before the dot
				// is checked instead of the double itself.
				if (str1[0].equals("0")) {
					Distance = "小于1";
				} else {
					Distance = DDistance + "";
				}
			} else {
				// Reached only for "", since a null distance never gets past isNumeric.
				LogUtil.log("abs", (distance) + "   ");
				Distance = distance;
			}
		}

		return Distance;
	}

	/**
	 * True for digit-only text, including "", or for digits followed by one "." and digits. So
	 * "12" and "1.5" are true and "1a" and "1a.5" are false.
	 */
	public boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*|[0-9]+\\.[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (isNum.matches()) {
			return true;
		}
		return false;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getCoupon() {
		return coupon;
	}

	public void setCoupon(String coupon) {
		this.coupon = coupon;
	}

	public String getReturnCredit() {
		return returnCredit;
	}

	public void setReturnCredit(String returnCredit) {
		this.returnCredit = returnCredit;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getCommercialTime() {
		return commercialTime;
	}

	public void setCommercialTime(String commercialTime) {
		this.commercialTime = commercialTime;
	}

	public String getFacePhoto() {
		return facePhoto;
	}

	public void setFacePhoto(String facePhoto) {
		this.facePhoto = facePhoto;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public List<String> getPhotoes() {
		return photoes;
	}

	public String getLogoAndFacePhotoPath() {
		return LogoAndFacePhotoPath;
	}

	public void setLogoAndFacePhotoPath(String logoAndFacePhotoPath) {
		LogoAndFacePhotoPath = logoAndFacePhotoPath;
	}

	public String getLogoAndFacePath() {
		return LogoAndFacePath;
	}

	public void setLogoAndFacePath(String logoAndFacePath) {
		LogoAndFacePath = logoAndFacePath;
	}

}
