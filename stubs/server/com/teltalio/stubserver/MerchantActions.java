// Merchant part of the back-end stand-in: home page data, merchant types and nearby merchants
// (distances computed from the request's position), merchant pages, comments, coupons and buying
// them with the member's balance, brands, and the merchant tabs of the mall handler.
// Seed: merchant.json (merchants, merchantTypes, merchantCoupons, merchantComments,
// merchantActivities, brandTypes, brands, homeRecommends, homeAds, adPages, merchantConfig).
// Members, accounts and member coupons are the account part's tables (account.json).
package com.teltalio.stubserver;

import static com.teltalio.stubserver.AccountActions.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class MerchantActions {
	private static final String JC = "JoinCustomer.ashx";
	private static final String BPSH = "BusinessPlatServiceHandel.ashx";
	/** Status of a merchant that is open (others, e.g. "5" 停用, are hidden). */
	private static final String OPEN = "3";
	/** The mall part's product table. */
	private static final String PRODUCTS = "products";

	private final StubServer s;

	private MerchantActions(StubServer s) {
		this.s = s;
	}

	static void register(StubServer s) {
		MerchantActions m = new MerchantActions(s);
		m.resolveSeedTimes();
		s.on(JC, "gethomeviewshowdata", m::homeViewShowData);
		s.on(JC, "getcustomertypes", m::customerTypes);
		s.on(JC, "getNearByCustomers", m::nearByCustomers);
		s.on(JC, "getCityCustomers", m::cityCustomers);
		s.on(JC, "GetCustomerInfo", m::customerInfo);
		s.on(JC, "GetCommentes", m::comments);
		s.on(JC, "SendComment", m::sendComment);
		s.on(JC, "DelComment", m::delComment);
		s.on(JC, "Getcoupons", m::coupons);
		s.on(JC, "buycoupon", m::buyCoupon);
		s.on(JC, "getbrandtypes", m::brandTypes);
		s.on(JC, "GetBrands", m::brands);
		s.on(BPSH, "getcustomerindexinfo", m::customerIndexInfo);
		s.on(BPSH, "getcustomerproducts", m::customerProducts);
		s.on(BPSH, "getcustomernewproducts", m::customerNewProducts);
		s.on(BPSH, "getcustomerpromotionproducts", m::customerPromotionProducts);
		// the web pages that home ads of type "2" open
		for (JsonElement e : s.table("adPages")) {
			final JsonObject page = e.getAsJsonObject();
			s.on(str(page, "Name"), "", p -> "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + str(page, "Title")
					+ "</title></head><body><h1>" + str(page, "Title") + "</h1><p>" + str(page, "Body")
					+ "</p></body></html>");
		}
	}

	/** Seed times are relative (DaysAgo and At, StartDaysAgo, EndInDays): they become times around the start. */
	private void resolveSeedTimes() {
		LocalDate today = LocalDate.now();
		for (JsonElement e : s.table("merchantComments")) {
			JsonObject c = e.getAsJsonObject();
			if (c.has("DaysAgo")) {
				c.addProperty("EntryTime", today.minusDays(c.get("DaysAgo").getAsLong()) + " " + str(c, "At"));
				c.remove("DaysAgo");
				c.remove("At");
			}
		}
		for (JsonElement e : s.table("merchantCoupons")) {
			JsonObject c = e.getAsJsonObject();
			if (c.has("DaysAgo")) {
				String time = today.minusDays(c.get("DaysAgo").getAsLong()) + " 10:00:00";
				c.addProperty("EntryTime", time);
				c.addProperty("ReleaseTime", time);
				c.remove("DaysAgo");
			}
		}
		for (JsonElement e : s.table("merchantActivities")) {
			JsonObject a = e.getAsJsonObject();
			if (a.has("StartDaysAgo")) {
				a.addProperty("StartTime", today.minusDays(a.get("StartDaysAgo").getAsLong()) + " 00:00:00");
				a.addProperty("EndTime", today.plusDays(a.get("EndInDays").getAsLong()) + " 23:59:59");
				a.remove("StartDaysAgo");
				a.remove("EndInDays");
			}
		}
	}

	// ---- envelopes ----

	/** JoinCustomer.ashx: {flag:1, errorMessage, data}. */
	private static String ok(JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("flag", 1);
		o.addProperty("errorMessage", "");
		o.add("data", data);
		return StubServer.GSON.toJson(o);
	}

	private static String fail(String message) {
		JsonObject o = new JsonObject();
		o.addProperty("flag", 0);
		o.addProperty("errorMessage", message);
		return StubServer.GSON.toJson(o);
	}

	/** BusinessPlatServiceHandel.ashx: {flag:"0000", errorMessage, data}. */
	private static String mallOk(JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("flag", "0000");
		o.addProperty("errorMessage", "");
		o.add("data", data);
		return StubServer.GSON.toJson(o);
	}

	private static String mallFail(String code, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("flag", code);
		o.addProperty("errorMessage", message);
		return StubServer.GSON.toJson(o);
	}

	// ---- small helpers ----

	private static String param(Map<String, String> p, String name) {
		String v = p.get(name);
		return v == null ? "" : v.trim();
	}

	/** A coordinate from the request, or null when absent or not a number. */
	private static Double coordinate(String v) {
		try {
			return v == null || v.trim().isEmpty() ? null : Double.valueOf(v.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	private JsonObject config() {
		return s.data.has("merchantConfig") ? s.data.getAsJsonObject("merchantConfig") : new JsonObject();
	}

	private String logoPath() {
		return str(config(), "LogoAndFacePhotoPath");
	}

	private static JsonObject page(String total, JsonArray list) {
		JsonObject o = new JsonObject();
		o.addProperty("total", total);
		o.add("list", list);
		return o;
	}

	private JsonObject merchant(String customerId) {
		return s.find("merchants", "CustomerID", customerId);
	}

	private JsonObject openMerchant(String customerId) {
		JsonObject m = merchant(customerId);
		return m != null && OPEN.equals(str(m, "Status")) ? m : null;
	}

	private String typeName(String typeId) {
		JsonObject t = s.find("merchantTypes", "typeID", typeId);
		return t == null ? "" : str(t, "typeName");
	}

	/** Metres from the given point to the merchant, or -1 when either position is unknown. */
	private static double metres(JsonObject m, Double lat, Double lng) {
		Double mlat = coordinate(str(m, "Latitude"));
		Double mlng = coordinate(str(m, "Longitude"));
		if (lat == null || lng == null || mlat == null || mlng == null) {
			return -1;
		}
		return StubServer.distance(lat, lng, mlat, mlng);
	}

	private static String distanceText(double metres) {
		return metres < 0 ? "" : String.format(Locale.ROOT, "%.2f", metres);
	}

	/** A merchant as the app reads it (Customer.onParseResponse): type name, distance, image path. */
	private JsonObject merchantOut(JsonObject m, Double lat, Double lng) {
		JsonObject o = m.deepCopy();
		o.remove("Status");
		o.remove("BusinessAreaID");
		o.addProperty("TypeName", typeName(str(m, "TypeID")));
		o.addProperty("Distance", distanceText(metres(m, lat, lng)));
		o.addProperty("LogoAndFacePhotoPath", logoPath());
		return o;
	}

	/** Open merchants of the business area (all areas when none is given), in seed order. */
	private List<JsonObject> openMerchants(String businessAreaId) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : s.table("merchants")) {
			JsonObject m = e.getAsJsonObject();
			if (OPEN.equals(str(m, "Status"))
					&& (businessAreaId.isEmpty() || businessAreaId.equals(str(m, "BusinessAreaID")))) {
				out.add(m);
			}
		}
		return out;
	}

	private static boolean inCity(JsonObject m, String province, String city) {
		return (province.isEmpty() || province.equals(str(m, "Provice")))
				&& (city.isEmpty() || city.equals(str(m, "City")));
	}

	/** Nearest first when a position is given; merchants without a known distance go last. */
	private static void sortByDistance(List<JsonObject> rows, final Double lat, final Double lng) {
		if (lat == null || lng == null) {
			return;
		}
		Collections.sort(rows, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				double da = metres(a, lat, lng), db = metres(b, lat, lng);
				if (da < 0 || db < 0) {
					return da < 0 ? (db < 0 ? 0 : 1) : -1;
				}
				return Double.compare(da, db);
			}
		});
	}

	private static JsonArray pageOf(List<JsonObject> rows, Map<String, String> p, String pageName,
			String countName, int defaultCount) {
		JsonArray all = new JsonArray();
		for (JsonObject o : rows) {
			all.add(o);
		}
		return StubServer.page(all, StubServer.intOf(p, pageName, 1),
				StubServer.intOf(p, countName, defaultCount));
	}

	// ---- home ----

	/** 首页: recommended stores of the area in the chosen city, and the area's ad slots. */
	private String homeViewShowData(Map<String, String> p) {
		String ba = param(p, "BusinessAreaID");
		String province = param(p, "Province");
		String city = param(p, "City");
		Double lat = coordinate(p.get("Latitude"));
		Double lng = coordinate(p.get("Longitude"));
		List<JsonObject> stores = new ArrayList<JsonObject>();
		for (JsonElement e : s.table("homeRecommends")) {
			JsonObject r = e.getAsJsonObject();
			if (!ba.isEmpty() && !ba.equals(str(r, "BusinessAreaID"))) {
				continue;
			}
			JsonObject m = openMerchant(str(r, "CustomerID"));
			if (m != null && inCity(m, province, city) && !stores.contains(m)) {
				stores.add(m);
			}
		}
		sortByDistance(stores, lat, lng);
		JsonArray list = new JsonArray();
		for (JsonElement e : pageOf(stores, p, "Page", "Count", 10)) {
			list.add(storeOut(e.getAsJsonObject(), lat, lng));
		}
		JsonObject recommend = new JsonObject();
		recommend.addProperty("LogoAndFacePhotoPath", logoPath());
		recommend.addProperty("total", stores.size() + "");
		recommend.add("list", list);

		Map<String, JsonArray> slots = new LinkedHashMap<String, JsonArray>();
		List<String> keys = new ArrayList<String>();
		for (JsonElement e : s.table("homeAds")) {
			JsonObject a = e.getAsJsonObject();
			if (!ba.isEmpty() && !ba.equals(str(a, "BusinessAreaID"))) {
				continue;
			}
			String key = str(a, "ADKey");
			if (!slots.containsKey(key)) {
				slots.put(key, new JsonArray());
				keys.add(key);
			}
			JsonObject ad = new JsonObject();
			ad.addProperty("ADType", str(a, "ADType"));
			ad.addProperty("PID", str(a, "PID"));
			ad.addProperty("CID", str(a, "CID"));
			ad.addProperty("Url", str(a, "Url"));
			ad.addProperty("ADImage", str(a, "ADImage"));
			slots.get(key).add(ad);
		}
		Collections.sort(keys);
		JsonArray ads = new JsonArray();
		for (String key : keys) {
			JsonObject slot = new JsonObject();
			slot.addProperty("ADKey", key);
			slot.add("list", slots.get(key));
			ads.add(slot);
		}

		JsonObject data = new JsonObject();
		data.add("HomeRecommendStores", recommend);
		data.addProperty("ADImagePath", str(config(), "ADImagePath"));
		data.add("Advertisings", ads);
		return ok(data);
	}

	/** A store row of the home and all-stores lists (HomeRecommendStore): no photo list. */
	private JsonObject storeOut(JsonObject m, Double lat, Double lng) {
		JsonObject o = merchantOut(m, lat, lng);
		o.remove("Photoes");
		return o;
	}

	/** 全部店铺: the area's open merchants in the city, nearest first, paged. */
	private String cityCustomers(Map<String, String> p) {
		Double lat = coordinate(p.get("latitude"));
		Double lng = coordinate(p.get("longitude"));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject m : openMerchants(param(p, "BusinessAreaID"))) {
			if (inCity(m, param(p, "provice"), param(p, "city"))) {
				rows.add(m);
			}
		}
		sortByDistance(rows, lat, lng);
		JsonArray list = new JsonArray();
		for (JsonElement e : pageOf(rows, p, "page", "count", 15)) {
			list.add(storeOut(e.getAsJsonObject(), lat, lng));
		}
		JsonObject data = page(rows.size() + "", list);
		data.addProperty("LogoAndFacePhotoPath", logoPath());
		return ok(data);
	}

	// ---- nearby ----

	/** 商户类型: {list:[{typeID, typeName, Bound, TitleIconPath}]}; all icons are cut from one image. */
	private String customerTypes(Map<String, String> p) {
		JsonArray list = new JsonArray();
		for (JsonElement e : s.table("merchantTypes")) {
			JsonObject t = e.getAsJsonObject().deepCopy();
			t.addProperty("TitleIconPath", str(config(), "TitleIconPath"));
			list.add(t);
		}
		JsonObject data = new JsonObject();
		data.add("list", list);
		return ok(data);
	}

	/** 附近商户: open merchants within radius metres of (latitude, longitude), of one type or all. */
	private String nearByCustomers(Map<String, String> p) {
		Double lat = coordinate(p.get("latitude"));
		Double lng = coordinate(p.get("longitude"));
		if (lat == null || lng == null) {
			return fail("没有获取到您的位置");
		}
		String radiusText = param(p, "radius");
		double radius = -1;
		if (!radiusText.isEmpty()) {
			try {
				radius = Double.parseDouble(radiusText);
			} catch (NumberFormatException e) {
				return fail("搜索范围不正确");
			}
		}
		String typeId = param(p, "typeID");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject m : openMerchants(param(p, "BusinessAreaID"))) {
			double d = metres(m, lat, lng);
			if (d < 0 || (radius >= 0 && d > radius)) {
				continue;
			}
			if (!typeId.isEmpty() && !typeId.equals(str(m, "TypeID"))) {
				continue;
			}
			rows.add(m);
		}
		sortByDistance(rows, lat, lng);
		JsonArray list = new JsonArray();
		for (JsonElement e : pageOf(rows, p, "Page", "Count", 10)) {
			list.add(merchantOut(e.getAsJsonObject(), lat, lng));
		}
		JsonObject data = page(rows.size() + "", list);
		data.addProperty("LogoAndFacePhotoPath", logoPath());
		return ok(data);
	}

	// ---- merchant page ----

	private String customerInfo(Map<String, String> p) {
		JsonObject m = openMerchant(param(p, "CustomerID"));
		if (m == null) {
			return fail("商户不存在或已停用");
		}
		return ok(merchantOut(m, coordinate(p.get("latitude")), coordinate(p.get("Longitude"))));
	}

	/** Comments of a merchant, newest first: {total, list}. */
	private String comments(Map<String, String> p) {
		String customerId = param(p, "CustomerID");
		JsonObject m = merchant(customerId);
		if (m == null) {
			return fail("商户不存在");
		}
		List<JsonObject> rows = commentsOf(customerId);
		JsonArray list = new JsonArray();
		for (JsonElement e : pageOf(rows, p, "Page", "Count", 20)) {
			JsonObject c = e.getAsJsonObject().deepCopy();
			c.addProperty("CustomerName", str(m, "CustomerName"));
			list.add(c);
		}
		return ok(page(rows.size() + "", list));
	}

	/** A merchant's comments, newest first. */
	private List<JsonObject> commentsOf(String customerId) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : s.table("merchantComments")) {
			JsonObject c = e.getAsJsonObject();
			if (customerId.equals(str(c, "CustomerID"))) {
				rows.add(c);
			}
		}
		Collections.sort(rows, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				int t = str(b, "EntryTime").compareTo(str(a, "EntryTime"));
				return t != 0 ? t : str(b, "CommentID").compareTo(str(a, "CommentID"));
			}
		});
		return rows;
	}

	/** Content arrives URL-encoded (the app encodes it and reads it back decoded); it is kept so. */
	private String sendComment(Map<String, String> p) {
		JsonObject member = s.find("members", "MemberID", param(p, "MemberID"));
		if (member == null) {
			return fail("请先登录");
		}
		JsonObject m = openMerchant(param(p, "CustomerID"));
		if (m == null) {
			return fail("商户不存在或已停用");
		}
		String content = p.get("Content") == null ? "" : p.get("Content");
		String text;
		try {
			text = URLDecoder.decode(content, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			text = content;
		}
		if (text.trim().isEmpty()) {
			return fail("评论内容不能为空");
		}
		JsonObject c = new JsonObject();
		c.addProperty("CommentID", s.newId("CM"));
		c.addProperty("CustomerID", str(m, "CustomerID"));
		c.addProperty("MemberID", str(member, "MemberID"));
		String name = str(member, "Name");
		c.addProperty("MemberName", name.isEmpty() ? str(member, "UserAccount") : name);
		c.addProperty("Content", content);
		c.addProperty("EntryTime", now());
		s.table("merchantComments").add(c);
		return ok(c);
	}

	/** Deletes one of the member's own comments, the one named by CommentID. */
	private String delComment(Map<String, String> p) {
		String memberId = param(p, "MemberID");
		if (s.find("members", "MemberID", memberId) == null) {
			return fail("请先登录");
		}
		JsonObject target = s.find("merchantComments", "CommentID", param(p, "CommentID"));
		if (target == null) {
			return fail("评论不存在");
		}
		if (!memberId.equals(str(target, "MemberID"))) {
			return fail("只能删除自己的评论");
		}
		s.table("merchantComments").remove(target);
		return ok(new JsonObject());
	}

	// ---- coupons ----

	private JsonObject couponOut(JsonObject c, JsonObject m, Double lat, Double lng) {
		JsonObject o = c.deepCopy();
		o.addProperty("CustomerName", str(m, "CustomerName"));
		o.addProperty("CustomerLogo", logoPath() + str(m, "Logo"));
		o.addProperty("Distance", distanceText(metres(m, lat, lng)));
		return o;
	}

	/**
	 * Coupons on sale: one merchant's (CustomerID), or those of the area's merchants in the city,
	 * nearest merchant first. {total, list}.
	 */
	private String coupons(Map<String, String> p) {
		String customerId = param(p, "CustomerID");
		String ba = param(p, "BusinessAreaID");
		Double lat = coordinate(p.get("Latitude"));
		Double lng = coordinate(p.get("Longitude"));
		final List<JsonObject> merchants = new ArrayList<JsonObject>();
		if (!customerId.isEmpty()) {
			JsonObject m = openMerchant(customerId);
			if (m == null) {
				return fail("商户不存在或已停用");
			}
			merchants.add(m);
		} else {
			for (JsonObject m : openMerchants(ba)) {
				if (inCity(m, param(p, "Province"), param(p, "City"))) {
					merchants.add(m);
				}
			}
			sortByDistance(merchants, lat, lng);
		}
		List<JsonObject> rows = new ArrayList<JsonObject>();
		List<JsonObject> owners = new ArrayList<JsonObject>();
		for (JsonObject m : merchants) {
			for (JsonElement e : s.table("merchantCoupons")) {
				JsonObject c = e.getAsJsonObject();
				if (str(m, "CustomerID").equals(str(c, "CustomerID")) && "1".equals(str(c, "Status"))) {
					rows.add(c);
					owners.add(m);
				}
			}
		}
		int pageIndex = StubServer.intOf(p, "Page", 1);
		int count = StubServer.intOf(p, "Count", 10);
		JsonArray list = new JsonArray();
		for (int i = Math.max(0, (pageIndex - 1) * count); i < rows.size() && i < pageIndex * count; i++) {
			list.add(couponOut(rows.get(i), owners.get(i), lat, lng));
		}
		return ok(page(rows.size() + "", list));
	}

	/**
	 * 购买优惠券 with the member's balance. requestParam is "PayType=..&CouponID=..&PayPassword=md5"
	 * RSA-encrypted under the key handed out at sign-in. The price comes off the account's Credit,
	 * the member gets the coupon (memberCoupons, shown in 我的优惠券) and a credit record is kept.
	 */
	private String buyCoupon(Map<String, String> p) {
		JsonObject member = AccountActions.requestMember(p);
		if (member == null) {
			return fail("请先登录");
		}
		JsonObject account = AccountActions.requestAccount(p, member);
		if (account == null) {
			return fail("商圈账户不存在");
		}
		String plain = null;
		try {
			plain = AccountActions.decrypt(param(p, "requestParam"));
		} catch (Exception e) {
			plain = null;
		}
		if (plain == null) {
			return fail("用户当前的密钥不正确，请重新签到");
		}
		Map<String, String> req = new LinkedHashMap<String, String>();
		for (String pair : plain.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				req.put(pair.substring(0, i).trim(), pair.substring(i + 1).trim());
			}
		}
		JsonObject coupon = s.find("merchantCoupons", "CouponID", param(req, "CouponID"));
		JsonObject m = coupon == null ? null : openMerchant(str(coupon, "CustomerID"));
		if (coupon == null || m == null || !"1".equals(str(coupon, "Status"))) {
			return fail("该优惠券已下架");
		}
		if (!str(account, "BusinessAreaID").equals(str(m, "BusinessAreaID"))) {
			return fail("该优惠券不属于当前商圈");
		}
		String payType = param(req, "PayType");
		if (!payType.isEmpty() && !"0".equals(payType)) {
			// paying through a bank, card or WeChat is billing: the stand-in answers unpaid
			if (!StubServer.paid) {
				return fail("支付未完成");
			}
		} else {
			if (str(member, "PayPasswd").isEmpty()) {
				return fail("请先设置支付密码");
			}
			if (!param(req, "PayPassword").equalsIgnoreCase(str(member, "PayPasswd"))) {
				return fail("支付密码错误");
			}
			BigDecimal price = AccountActions.dec(coupon, "Price");
			if (price.compareTo(AccountActions.dec(account, "Credit")) > 0) {
				return fail("余额不足，请先充值");
			}
			AccountActions.addBalance(account, price.negate());
			AccountActions.addFlow(account, price, false, "2", "购买优惠券", "成功");
		}
		String time = AccountActions.now();
		JsonObject mc = new JsonObject();
		mc.addProperty("ID", s.newId("MC"));
		mc.addProperty("MemberID", str(member, "MemberID"));
		mc.addProperty("BusinessAreaID", str(account, "BusinessAreaID"));
		mc.addProperty("CouponID", str(coupon, "CouponID"));
		mc.addProperty("Code", "YH" + time.substring(0, 4) + s.newId(""));
		mc.addProperty("CouponName", str(coupon, "CouponName"));
		mc.addProperty("CustomerID", str(m, "CustomerID"));
		mc.addProperty("CustomerName", str(m, "CustomerName"));
		mc.addProperty("CustomerLogo", logoPath() + str(m, "Logo"));
		mc.addProperty("FaceMoney", str(coupon, "FaceMoney"));
		mc.addProperty("Price", str(coupon, "Price"));
		mc.addProperty("Status", "5");
		mc.addProperty("EntryTime", time);
		mc.addProperty("ReleaseTime", time);
		s.table("memberCoupons").add(mc);
		JsonObject data = mc.deepCopy();
		data.remove("MemberID");
		data.addProperty("Credit", str(account, "Credit"));
		return ok(data);
	}

	// ---- brands ----

	/** 品牌类别 of the area: a plain array [{typeID, typeName}]. */
	private String brandTypes(Map<String, String> p) {
		JsonArray out = new JsonArray();
		for (JsonObject t : brandTypesOf(param(p, "BusinessAreaID"))) {
			JsonObject o = new JsonObject();
			o.addProperty("typeID", str(t, "typeID"));
			o.addProperty("typeName", str(t, "typeName"));
			out.add(o);
		}
		return ok(out);
	}

	private List<JsonObject> brandTypesOf(String ba) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : s.table("brandTypes")) {
			JsonObject t = e.getAsJsonObject();
			if (ba.isEmpty() || ba.equals(str(t, "BusinessAreaID"))) {
				out.add(t);
			}
		}
		return out;
	}

	/** 品牌街: TypeID "" is all, "-1" the brands of no listed type (其他); paged {total, list}. */
	private String brands(Map<String, String> p) {
		String ba = param(p, "BusinessAreaID");
		String typeId = param(p, "TypeID");
		List<JsonObject> types = brandTypesOf(ba);
		List<JsonObject> rows = new ArrayList<JsonObject>();
		List<String> typeNames = new ArrayList<String>();
		for (JsonElement e : s.table("brands")) {
			JsonObject b = e.getAsJsonObject();
			if (!ba.isEmpty() && !ba.equals(str(b, "BusinessAreaID"))) {
				continue;
			}
			if (openMerchant(str(b, "CustomerID")) == null) {
				continue;
			}
			String name = null;
			for (JsonObject t : types) {
				if (str(t, "typeID").equals(str(b, "TypeID"))) {
					name = str(t, "typeName");
				}
			}
			boolean match = typeId.isEmpty() || ("-1".equals(typeId) ? name == null : typeId.equals(str(b, "TypeID")));
			if (match) {
				rows.add(b);
				typeNames.add(name == null ? "其他" : name);
			}
		}
		int pageIndex = StubServer.intOf(p, "Page", 1);
		int count = StubServer.intOf(p, "Count", 10);
		JsonArray list = new JsonArray();
		for (int i = Math.max(0, (pageIndex - 1) * count); i < rows.size() && i < pageIndex * count; i++) {
			JsonObject b = rows.get(i);
			JsonObject m = merchant(str(b, "CustomerID"));
			JsonObject o = new JsonObject();
			o.addProperty("BrandName", str(b, "BrandName"));
			o.addProperty("CustomerID", str(m, "CustomerID"));
			o.addProperty("CustomerName", str(m, "CustomerName"));
			o.addProperty("Logo", str(m, "Logo"));
			o.addProperty("Intro", str(m, "Intro"));
			o.addProperty("Type", str(b, "TypeID"));
			o.addProperty("TypeName", typeNames.get(i));
			o.addProperty("Discount", str(m, "Discount"));
			o.addProperty("Coupon", str(m, "Coupon"));
			o.addProperty("ReturnCredit", str(m, "ReturnCredit"));
			o.addProperty("SoloCreditPercent", str(m, "SoloCreditPercent"));
			o.addProperty("Distance", "");
			list.add(o);
		}
		JsonObject data = page(rows.size() + "", list);
		data.addProperty("LogoAndFacePhotoPath", logoPath());
		return ok(data);
	}

	// ---- merchant tabs of the mall handler ----

	/** The mall part's products of a merchant, newest first, as its rows stand (they carry the list fields). */
	private List<JsonObject> products(String customerId) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : s.table(PRODUCTS)) {
			JsonObject o = e.getAsJsonObject();
			if (customerId.equals(str(o, "CustomerID"))) {
				out.add(o.deepCopy());
			}
		}
		Collections.sort(out, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return str(b, "EntryTime").compareTo(str(a, "EntryTime"));
			}
		});
		return out;
	}

	private String facePhotoPath() {
		return s.data.has("mallFacePhotoPath") ? s.data.get("mallFacePhotoPath").getAsString() : "";
	}

	/** The day a product was put on sale, yyyyMMdd. */
	private static String day(JsonObject o) {
		String t = str(o, "EntryTime").replaceAll("[^0-9]", "");
		return t.length() >= 8 ? t.substring(0, 8) : "";
	}

	private static double number(JsonObject o, String f) {
		try {
			return Double.parseDouble(str(o, f));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 店铺首页: the merchant's current activities, coupons on sale and best-selling products. */
	private String customerIndexInfo(Map<String, String> p) {
		JsonObject m = openMerchant(param(p, "CustomerID"));
		if (m == null) {
			return mallFail("1001", "商户不存在或已停用");
		}
		String customerId = str(m, "CustomerID");
		JsonArray activities = new JsonArray();
		String today = now();
		for (JsonElement e : s.table("merchantActivities")) {
			JsonObject a = e.getAsJsonObject();
			if (customerId.equals(str(a, "CustomerID")) && str(a, "EndTime").compareTo(today) >= 0) {
				JsonObject o = a.deepCopy();
				o.addProperty("CustomerName", str(m, "CustomerName"));
				activities.add(o);
			}
		}
		JsonArray coupons = new JsonArray();
		for (JsonElement e : s.table("merchantCoupons")) {
			JsonObject c = e.getAsJsonObject();
			if (customerId.equals(str(c, "CustomerID")) && "1".equals(str(c, "Status"))) {
				coupons.add(couponOut(c, m, null, null));
			}
		}
		List<JsonObject> hot = products(customerId);
		Collections.sort(hot, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Double.compare(number(b, "SaledCount"), number(a, "SaledCount"));
			}
		});
		JsonArray products = new JsonArray();
		for (int i = 0; i < hot.size() && i < 6; i++) {
			products.add(hot.get(i));
		}
		JsonObject data = new JsonObject();
		data.add("Activities", activities);
		data.add("Coupons", coupons);
		data.add("Products", products);
		data.addProperty("FacePhotoPath", facePhotoPath());
		return mallOk(data);
	}

	/** 全部商品: {total, list, FacePhotoPath}, paged. */
	private String customerProducts(Map<String, String> p) {
		JsonObject m = openMerchant(param(p, "CustomerID"));
		if (m == null) {
			return mallFail("1001", "商户不存在或已停用");
		}
		List<JsonObject> rows = products(str(m, "CustomerID"));
		JsonObject data = page(rows.size() + "", pageOf(rows, p, "Page", "Count", 20));
		data.addProperty("FacePhotoPath", facePhotoPath());
		return mallOk(data);
	}

	/** 新品上架: list of {yyyyMMdd: [products put on sale that day]}, newest day first, paged by day. */
	private String customerNewProducts(Map<String, String> p) {
		JsonObject m = openMerchant(param(p, "CustomerID"));
		if (m == null) {
			return mallFail("1001", "商户不存在或已停用");
		}
		List<JsonObject> rows = products(str(m, "CustomerID"));
		Map<String, JsonArray> days = new LinkedHashMap<String, JsonArray>();
		for (JsonObject o : rows) {
			String day = day(o);
			if (day.isEmpty()) {
				continue;
			}
			if (!days.containsKey(day)) {
				days.put(day, new JsonArray());
			}
			days.get(day).add(o);
		}
		List<String> keys = new ArrayList<String>(days.keySet());
		Collections.sort(keys, Collections.reverseOrder());
		List<JsonObject> groups = new ArrayList<JsonObject>();
		for (String key : keys) {
			JsonObject g = new JsonObject();
			g.add(key, days.get(key));
			groups.add(g);
		}
		JsonObject data = page(groups.size() + "", pageOf(groups, p, "Page", "Count", 3));
		data.addProperty("FacePhotoPath", facePhotoPath());
		return mallOk(data);
	}

	/** 促销商品: the merchant's products with a special price: {list, FacePhotoPath}. */
	private String customerPromotionProducts(Map<String, String> p) {
		JsonObject m = openMerchant(param(p, "CustomerID"));
		if (m == null) {
			return mallFail("1001", "商户不存在或已停用");
		}
		JsonArray list = new JsonArray();
		for (JsonObject o : products(str(m, "CustomerID"))) {
			if (number(o, "SpecialPrice") > 0) {
				list.add(o);
			}
		}
		JsonObject data = new JsonObject();
		data.add("list", list);
		data.addProperty("FacePhotoPath", facePhotoPath());
		return mallOk(data);
	}
}
