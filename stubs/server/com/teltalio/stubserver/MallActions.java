// The mall part of the back end (seed: mall.json): products of a business area with categories, areas, sorting,
// keyword search and pages; product details with their variants (prices and stock); the cart and the addresses of
// each member; orders made from the cart or from one product (totals, express fees, shopping credit and coupons
// computed here), paid with the balance (pay password checked, balance lowered), cancelled, deleted, returned,
// received, and their logistics; red-stripe products and their plans.
// All on BusinessPlatServiceHandel.ashx, in the envelope MallResponse reads: {flag: "0000" or an error code,
// errorMessage, data}. The app sends the caller as AccountID: a business-area account id or a member's UserAccount.
// Members, accounts (Credit = balance, SoloCredit = shopping credit), member coupons and the business-area settings
// are the account part's tables (account.json); the shops are the merchant part's "merchants" (merchant.json).
// Paying by fast payment or WeChat is billing: the order stays unpaid unless StubServer.paid.
package com.teltalio.stubserver;

import static com.teltalio.stubserver.AccountActions.dec;
import static com.teltalio.stubserver.AccountActions.money;
import static com.teltalio.stubserver.AccountActions.now;
import static com.teltalio.stubserver.AccountActions.param;
import static com.teltalio.stubserver.AccountActions.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

class MallActions {
	static final String BPSH = "BusinessPlatServiceHandel.ashx";
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final DateTimeFormatter FLOW = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

	static final String PAY_BALANCE = "0";
	static final String PAY_CREDIT = "2";
	static final String PAY_FAST = "4";
	static final String PAY_WEIXIN = "5";

	// order states (MallDefine.OrderStatus ordinals)
	static final String WAIT_PAY = "1";
	static final String PROCESSING = "2";
	static final String PAYED = "3";
	static final String SENDED = "4";
	static final String COMPELETE = "5";
	static final String CANCELED = "6";
	static final String CLOSED = "9";
	static final String RETURN = "8";
	static final String MONEY_RETURNED = "10";
	static final String DELETED = "-1";

	private static final SecureRandom RANDOM = new SecureRandom();

	private final StubServer s;

	private MallActions(StubServer s) {
		this.s = s;
	}

	static void register(StubServer s) {
		MallActions m = new MallActions(s);
		m.resolveSeed();
		// browse
		s.on(BPSH, "getmallproducts", m::products);
		s.on(BPSH, "getproducttypes", m::productTypes);
		s.on(BPSH, "getcitytypes", m::cityTypes);
		s.on(BPSH, "getproductinfo", m::productInfo);
		s.on(BPSH, "getdetailproducts", m::detailProducts);
		s.on(BPSH, "getproductredlist", m::productRedList);
		// cart
		s.on(BPSH, "addshoppingcart", m::addCart);
		s.on(BPSH, "getshoppingcart", m::cart);
		s.on(BPSH, "updateshoppingcart", m::updateCart);
		s.on(BPSH, "delshoppingcart", m::delCart);
		// addresses
		s.on(BPSH, "getaddresses", m::addresses);
		s.on(BPSH, "addaddress", p -> m.saveAddress(p, false));
		s.on(BPSH, "updateaddress", p -> m.saveAddress(p, true));
		s.on(BPSH, "deladdress", m::delAddress);
		// orders
		s.on(BPSH, "makeorderbycart", m::makeOrderByCart);
		s.on(BPSH, "makeorderbyproduct", m::makeOrderByProduct);
		s.on(BPSH, "paymallorder", m::payOrder);
		s.on(BPSH, "cancelpaymallorder", m::cancelPayOrder);
		AccountActions.orderPaid = id -> {
			JsonObject o = s.find("mallOrders", "OrderID", id);
			if (o != null && (WAIT_PAY.equals(str(o, "Status")) || PROCESSING.equals(str(o, "Status")))) {
				m.paid(o, PAY_FAST);
			}
		};
		s.on(BPSH, "getmallorders", m::orders);
		s.on(BPSH, "getmallorderdetail", m::orderDetail);
		s.on(BPSH, "cancelorder", m::cancelOrder);
		s.on(BPSH, "delorder", m::delOrder);
		s.on(BPSH, "returnorder", m::returnOrder);
		s.on(BPSH, "confirmorder", m::confirmOrder);
		s.on(BPSH, "getorderdelivery", m::orderDelivery);
	}

	// ---- envelope and small helpers ----

	static String ok(JsonElement data) {
		JsonObject r = new JsonObject();
		r.addProperty("flag", "0000");
		r.addProperty("errorMessage", "");
		r.add("data", data);
		return r.toString();
	}

	static String ok(String message) {
		JsonObject r = new JsonObject();
		r.addProperty("flag", "0000");
		r.addProperty("errorMessage", "");
		r.addProperty("data", message);
		return r.toString();
	}

	static String fail(String code, String message) {
		JsonObject r = new JsonObject();
		r.addProperty("flag", code);
		r.addProperty("errorMessage", message);
		return r.toString();
	}

	static String fail(String message) {
		return fail("1001", message);
	}

	static String notLogin() {
		return fail("1002", "请先登录");
	}

	/** A decimal of the request (empty or "null" is zero); null when it is not a number. */
	static BigDecimal decParam(String text) {
		if (text.isEmpty()) {
			return BigDecimal.ZERO;
		}
		try {
			return new BigDecimal(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static int intOf(JsonObject o, String f) {
		try {
			return Integer.parseInt(str(o, f).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static double doubleOf(String v) {
		try {
			return Double.parseDouble(v);
		} catch (Exception e) {
			return Double.NaN;
		}
	}

	static List<JsonObject> rows(JsonArray a) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : a) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	static JsonArray array(List<JsonObject> list) {
		JsonArray a = new JsonArray();
		for (JsonObject o : list) {
			a.add(o);
		}
		return a;
	}

	static List<String> ids(String text) {
		List<String> list = new ArrayList<String>();
		for (String id : text.split("[,|]")) {
			if (!id.trim().isEmpty()) {
				list.add(id.trim());
			}
		}
		return list;
	}

	/** Seed rows give DaysAgo; they become times before the server's start. Orders get their totals. */
	private void resolveSeed() {
		LocalDateTime start = LocalDateTime.now();
		for (String table : new String[] { "products", "mallCart", "mallOrders" }) {
			for (JsonObject o : rows(s.table(table))) {
				if (o.has("DaysAgo")) {
					o.addProperty("EntryTime", start.minusDays(o.get("DaysAgo").getAsLong()).format(TIME));
					o.remove("DaysAgo");
				}
				if (o.has("OutDaysAgo")) {
					o.addProperty("OutTime", start.minusDays(o.get("OutDaysAgo").getAsLong()).format(TIME));
					o.remove("OutDaysAgo");
				}
			}
		}
		// the list fields stand in the rows too, for the merchant part's shop tabs, which send these rows as they are
		for (JsonObject p : rows(s.table("products"))) {
			if (!p.has("PayCount")) {
				p.addProperty("PayCount", str(p, "SaledCount"));
			}
			JsonObject out = productOut(p, Double.NaN);
			p.addProperty("Price", str(out, "Price"));
			p.addProperty("SpecialPrice", str(out, "SpecialPrice"));
		}
		for (JsonObject o : rows(s.table("mallOrders"))) {
			if (o.has("Price")) {
				continue;
			}
			JsonObject plan = s.find("redStripePlans", "PlanID", str(o, "PlanID"));
			BigDecimal goods = BigDecimal.ZERO;
			JsonArray lines = new JsonArray();
			for (JsonObject l : rows(o.getAsJsonArray("Lines"))) {
				JsonObject[] pd = detail(str(l, "DetailPID"));
				int n = intOf(l, "Amount");
				BigDecimal unit = plan != null ? BigDecimal.ZERO : unitPrice(pd[1]);
				lines.add(line(pd[0], pd[1], n, unit));
				goods = goods.add(plan != null ? dec(plan, "Money").multiply(BigDecimal.valueOf(n))
						: unit.multiply(BigDecimal.valueOf(n)));
			}
			o.add("Lines", lines);
			o.addProperty("Price", money(goods));
			o.addProperty("CreditUsed", "0");
			o.addProperty("CreditMoney", "0.00");
			o.add("Coupons", new JsonArray());
			o.addProperty("CouponMoney", "0.00");
			BigDecimal due = goods.add(dec(o, "ExpressMoney"));
			o.addProperty("PayMoney", money(due));
			o.addProperty("PaidMoney", "0.00");
			setRewards(o, goods, plan != null);
			String status = str(o, "Status");
			if (!WAIT_PAY.equals(status) && !CANCELED.equals(status)) {
				o.addProperty("PaidMoney", money(due));
				o.addProperty("PayTime", str(o, "EntryTime"));
				o.addProperty("SesntOrderID", "T" + str(o, "EntryTime").replaceAll("[^0-9]", "") + str(o, "Seq"));
				if (plan != null) {
					o.addProperty("ReturnTime", LocalDateTime.parse(str(o, "EntryTime"), TIME)
							.plusDays(Long.parseLong(str(plan, "Day"))).format(DAY));
				}
			}
		}
	}

	// ---- who calls ----

	static class Who {
		JsonObject member;
		JsonObject account;
		/** AccountID named an account (not a member's UserAccount). */
		boolean byAccount;
	}

	/** The member (and account) of AccountID: an account id, or a UserAccount with its account in the area. */
	private Who who(Map<String, String> p, String businessAreaID) {
		Who w = new Who();
		String id = param(p, "AccountID");
		w.account = id.isEmpty() ? null : s.find("accounts", "AccountID", id);
		if (w.account != null) {
			w.byAccount = true;
			w.member = AccountActions.member(str(w.account, "MemberID"));
			return w;
		}
		w.member = AccountActions.memberByAccount(id);
		if (w.member != null) {
			String memberID = str(w.member, "MemberID");
			if (!businessAreaID.isEmpty()) {
				w.account = AccountActions.account(memberID, businessAreaID);
			} else {
				List<JsonObject> accounts = AccountActions.accountsOf(memberID);
				w.account = accounts.isEmpty() ? null : accounts.get(0);
			}
		}
		return w;
	}

	/** The member's account in a business area. */
	private JsonObject accountIn(Who w, String businessAreaID) {
		if (w.account != null && str(w.account, "BusinessAreaID").equals(businessAreaID)) {
			return w.account;
		}
		return AccountActions.account(str(w.member, "MemberID"), businessAreaID);
	}

	// ---- products ----

	private JsonObject product(String pid) {
		return pid.isEmpty() ? null : s.find("products", "ProductID", pid);
	}

	/** {product, detail} of a variant, or null. */
	private JsonObject[] detail(String detailPid) {
		for (JsonObject p : rows(s.table("products"))) {
			for (JsonObject d : rows(p.getAsJsonArray("details"))) {
				if (str(d, "DetailPID").equals(detailPid)) {
					return new JsonObject[] { p, d };
				}
			}
		}
		return null;
	}

	private JsonObject merchant(String customerID) {
		return s.find("merchants", "CustomerID", customerID);
	}

	private JsonObject type(String ptypeID) {
		return ptypeID.isEmpty() ? null : s.find("mallProductTypes", "PTypeID", ptypeID);
	}

	private String facePhotoPath() {
		return s.data.has("mallFacePhotoPath") ? s.data.get("mallFacePhotoPath").getAsString() : "";
	}

	/** The price a variant sells at: its special price when it has one. */
	static BigDecimal unitPrice(JsonObject d) {
		BigDecimal special = dec(d, "SpecialPrice");
		return special.signum() > 0 ? special : dec(d, "Price");
	}

	static int stock(JsonObject d) {
		return intOf(d, "StorageCount");
	}

	/** The lowest selling price of a product. */
	static BigDecimal lowest(JsonObject p) {
		BigDecimal low = null;
		for (JsonObject d : rows(p.getAsJsonArray("details"))) {
			BigDecimal u = unitPrice(d);
			if (low == null || u.compareTo(low) < 0) {
				low = u;
			}
		}
		return low == null ? BigDecimal.ZERO : low;
	}

	/** Distance in metres from the request's position to the product's shop; NaN when either is unknown. */
	private double distance(JsonObject p, double lat, double lng) {
		JsonObject m = merchant(str(p, "CustomerID"));
		double mlat = doubleOf(str(m, "Latitude"));
		double mlng = doubleOf(str(m, "Longitude"));
		if (Double.isNaN(lat) || Double.isNaN(lng) || Double.isNaN(mlat) || Double.isNaN(mlng)) {
			return Double.NaN;
		}
		return StubServer.distance(lat, lng, mlat, mlng);
	}

	private JsonArray specValues(JsonObject d, boolean withId) {
		JsonArray a = new JsonArray();
		for (JsonObject sv : rows(d.getAsJsonArray("Specs"))) {
			JsonObject o = new JsonObject();
			if (withId) {
				o.addProperty("SpecID", str(sv, "SpecID"));
			}
			o.addProperty("SpecName", str(s.find("mallSpecs", "SpecID", str(sv, "SpecID")), "SpecName"));
			o.addProperty("Value", str(sv, "Value"));
			a.add(o);
		}
		return a;
	}

	/** A product as the lists read it (Product(JSONObject)). */
	private JsonObject productOut(JsonObject p, double distance) {
		JsonObject o = new JsonObject();
		o.addProperty("ProductID", str(p, "ProductID"));
		o.addProperty("ProductName", str(p, "ProductName"));
		o.addProperty("CustomerID", str(p, "CustomerID"));
		JsonObject m = merchant(str(p, "CustomerID"));
		o.addProperty("CustomerName", m != null ? str(m, "CustomerName") : str(p, "CustomerName"));
		o.addProperty("ReturnCredit", str(m, "ReturnCredit"));
		BigDecimal price = null;
		int storage = 0;
		for (JsonObject d : rows(p.getAsJsonArray("details"))) {
			if (price == null || dec(d, "Price").compareTo(price) < 0) {
				price = dec(d, "Price");
			}
			storage += stock(d);
		}
		BigDecimal low = lowest(p);
		o.addProperty("Price", money(price == null ? BigDecimal.ZERO : price));
		o.addProperty("SpecialPrice", price != null && low.compareTo(price) < 0 ? money(low) : "0");
		o.addProperty("StorageCount", String.valueOf(storage));
		o.addProperty("FacePhoto", str(p, "FacePhoto"));
		o.addProperty("PlatDes", str(p, "PlatDes"));
		o.addProperty("Distance", Double.isNaN(distance) ? "0" : String.format(Locale.ROOT, "%.1f", distance));
		o.addProperty("SaledCount", str(p, "SaledCount"));
		o.addProperty("PayCount", str(p, "PayCount"));
		o.addProperty("ExpressCost", str(p, "ExpressCost"));
		o.addProperty("ExpressAmount", str(p, "ExpressAmount"));
		o.addProperty("MaxSoloCredit", str(p, "MaxSoloCredit"));
		JsonObject t = type(str(p, "PTypeID"));
		JsonObject parent = type(str(t, "ParentID"));
		o.addProperty("PTypeID", str(p, "PTypeID"));
		o.addProperty("PTypeName", str(t, "TypeName"));
		o.addProperty("ParentPTypeID", str(parent, "PTypeID"));
		o.addProperty("ParentPTypeName", str(parent, "TypeName"));
		o.addProperty("UnitName", str(p, "UnitName"));
		o.addProperty("ProductAddress", str(p, "Prov") + str(p, "City") + str(p, "Area"));
		o.addProperty("EntryTime", str(p, "EntryTime"));
		o.addProperty("Statu", "2");
		return o;
	}

	/** A variant as ProductDetail reads it; StorageCount is the stock the count picker allows. */
	private JsonObject detailOut(JsonObject p, JsonObject d) {
		JsonObject o = new JsonObject();
		o.addProperty("PID", str(p, "ProductID"));
		o.addProperty("DetailPID", str(d, "DetailPID"));
		o.addProperty("Price", money(dec(d, "Price")));
		o.addProperty("SpecialPrice", money(unitPrice(d)));
		o.add("SpecValues", specValues(d, true));
		o.addProperty("StorageCount", String.valueOf(stock(d)));
		return o;
	}

	/** The shop as Customer.onParseResponse reads it. */
	private JsonObject shopOut(String customerID, String fallbackName) {
		JsonObject m = merchant(customerID);
		JsonObject o = new JsonObject();
		o.addProperty("CustomerID", customerID);
		o.addProperty("CustomerName", m != null ? str(m, "CustomerName") : fallbackName);
		if (m != null) {
			String logoPath = s.data.has("mallLogoPath") ? s.data.get("mallLogoPath").getAsString() : "";
			o.addProperty("Logo", str(m, "Logo").isEmpty() ? "" : logoPath + str(m, "Logo"));
			for (String f : new String[] { "MobilePhone", "Tel", "Addr", "City", "Provice", "Latitude", "Longitude",
					"Intro", "TypeID", "ReturnCredit", "SoloCreditPercent", "CommercialTime" }) {
				o.addProperty(f, str(m, f));
			}
		}
		return o;
	}

	private boolean keywordMatch(JsonObject p, String keyword) {
		if (keyword.isEmpty()) {
			return true;
		}
		JsonObject t = type(str(p, "PTypeID"));
		String text = (str(p, "ProductName") + " " + str(p, "Keywords") + " " + str(t, "TypeName") + " "
				+ str(type(str(t, "ParentID")), "TypeName")).toLowerCase(Locale.ROOT);
		for (String word : keyword.toLowerCase(Locale.ROOT).split("\\s+")) {
			if (!word.isEmpty() && !text.contains(word)) {
				return false;
			}
		}
		return true;
	}

	/** The product's type is the one asked for, or a child of it. */
	private boolean typeMatch(JsonObject p, String ptypeID) {
		if (ptypeID.isEmpty()) {
			return true;
		}
		String own = str(p, "PTypeID");
		return own.equals(ptypeID) || str(type(own), "ParentID").equals(ptypeID);
	}

	/** 商城首页商品列表: {list, FacePhotoPath, total}, filtered, sorted and paged. ScreeningConditions "RedGo" = red stripe. */
	private String products(Map<String, String> p) {
		String ba = param(p, "BusinessAreaID");
		if (ba.isEmpty()) {
			Who w = who(p, "");
			ba = str(w.account, "BusinessAreaID");
		}
		String keyword = param(p, "QueryParam");
		String ptype = param(p, "ProductType");
		String area = param(p, "Area");
		String street = param(p, "Street");
		boolean red = "RedGo".equalsIgnoreCase(param(p, "ScreeningConditions"));
		final double lat = doubleOf(param(p, "Latitude"));
		final double lng = doubleOf(param(p, "Longitude"));
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject o : rows(s.table("products"))) {
			if ((!ba.isEmpty() && !ba.equals(str(o, "BusinessAreaID"))) || (red && !isRed(o))
					|| !typeMatch(o, ptype) || (!area.isEmpty() && !area.equals(str(o, "Area")))
					|| (!street.isEmpty() && !str(o, "Street").equals(street)) || !keywordMatch(o, keyword)) {
				continue;
			}
			found.add(o);
		}
		final Map<JsonObject, Double> distances = new LinkedHashMap<JsonObject, Double>();
		for (JsonObject o : found) {
			distances.put(o, distance(o, lat, lng));
		}
		Comparator<JsonObject> order;
		switch (param(p, "SortType")) {
		case "1":
			order = (a, b) -> lowest(a).compareTo(lowest(b));
			break;
		case "2":
			order = (a, b) -> lowest(b).compareTo(lowest(a));
			break;
		case "3":
			order = (a, b) -> Integer.compare(intOf(b, "SaledCount"), intOf(a, "SaledCount"));
			break;
		case "4":
			order = (a, b) -> {
				double x = distances.get(a), y = distances.get(b);
				return Double.compare(Double.isNaN(x) ? Double.MAX_VALUE : x, Double.isNaN(y) ? Double.MAX_VALUE : y);
			};
			break;
		default:
			order = (a, b) -> str(b, "EntryTime").compareTo(str(a, "EntryTime"));
		}
		Collections.sort(found, order);
		int count = StubServer.intOf(p, "Count", 10);
		if (count <= 0) {
			count = 10;
		}
		int page = Math.max(1, StubServer.intOf(p, "Page", 1));
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * count; i < found.size() && i < page * count; i++) {
			list.add(productOut(found.get(i), distances.get(found.get(i))));
		}
		JsonObject data = new JsonObject();
		data.add("list", list);
		data.addProperty("FacePhotoPath", facePhotoPath());
		data.addProperty("total", String.valueOf(found.size()));
		data.addProperty("PageCount", String.valueOf(StubServer.pageCount(found.size(), count)));
		return ok(data);
	}

	static boolean isRed(JsonObject p) {
		return p.has("RedGo") && p.get("RedGo").getAsBoolean();
	}

	/** 商品分类: the top types with their "items" and the number of products of the caller's business area. */
	private String productTypes(Map<String, String> p) {
		Who w = who(p, "");
		String ba = str(w.account, "BusinessAreaID");
		JsonArray out = new JsonArray();
		for (JsonObject t : rows(s.table("mallProductTypes"))) {
			if (!str(t, "ParentID").isEmpty()) {
				continue;
			}
			JsonArray items = new JsonArray();
			int all = 0;
			for (JsonObject c : rows(s.table("mallProductTypes"))) {
				if (!str(c, "ParentID").equals(str(t, "PTypeID"))) {
					continue;
				}
				int n = 0;
				for (JsonObject o : rows(s.table("products"))) {
					if (str(o, "PTypeID").equals(str(c, "PTypeID"))
							&& (ba.isEmpty() || ba.equals(str(o, "BusinessAreaID")))) {
						n++;
					}
				}
				all += n;
				items.add(typeOut(c, n));
			}
			JsonObject o = typeOut(t, all);
			o.add("items", items);
			out.add(o);
		}
		return ok(out);
	}

	static JsonObject typeOut(JsonObject t, int count) {
		JsonObject o = new JsonObject();
		o.addProperty("PTypeID", str(t, "PTypeID"));
		o.addProperty("TypeName", str(t, "TypeName"));
		o.addProperty("ParentID", str(t, "ParentID"));
		o.addProperty("ProductCount", String.valueOf(count));
		return o;
	}

	/** A place name without its 省/市 ending, so that "杭州" and "杭州市" are the same place. */
	static String place(String name) {
		return name.replaceAll("[省市]$", "");
	}

	/** 省、市、区: the places of a level (1 省, 2 市, 3 区) under ParentID (a name); Value is what Area sends. */
	private String cityTypes(Map<String, String> p) {
		String level = param(p, "Level");
		String parent = place(param(p, "ParentID"));
		JsonArray out = new JsonArray();
		for (JsonObject a : rows(s.table("mallAreas"))) {
			if (!str(a, "Level").equals(level) || (!"1".equals(level) && !parent.isEmpty()
					&& !place(str(a, "ParentID")).equals(parent))) {
				continue;
			}
			JsonObject o = new JsonObject();
			o.addProperty("Name", str(a, "Name"));
			o.addProperty("Value", str(a, "Name"));
			out.add(o);
		}
		return ok(out);
	}

	/** 商品详情: the product with its photos, parameters, specs, variants ("productDetial"), shop and its phone. */
	private String productInfo(Map<String, String> p) {
		JsonObject prod = product(param(p, "PID"));
		if (prod == null) {
			return fail("商品不存在或已下架");
		}
		JsonObject o = productOut(prod, Double.NaN);
		o.addProperty("ShowPhotoPath", facePhotoPath());
		o.add("ShowPhotoes", prod.getAsJsonArray("ShowPhotoes").deepCopy());
		o.addProperty("IntroPhotoPath", facePhotoPath());
		o.add("IntroPhotoes", prod.getAsJsonArray("IntroPhotoes").deepCopy());
		o.add("productParam", prod.getAsJsonArray("productParam").deepCopy());
		o.addProperty("ProductDes", str(prod, "ProductDes"));
		JsonArray specList = new JsonArray();
		List<String> seen = new ArrayList<String>();
		JsonObject details = new JsonObject();
		for (JsonObject d : rows(prod.getAsJsonArray("details"))) {
			for (JsonObject sv : rows(d.getAsJsonArray("Specs"))) {
				if (!seen.contains(str(sv, "SpecID"))) {
					seen.add(str(sv, "SpecID"));
					JsonObject spec = new JsonObject();
					spec.addProperty("SpecID", str(sv, "SpecID"));
					specList.add(spec);
				}
			}
			details.add(str(d, "DetailPID"), detailOut(prod, d));
		}
		o.add("specList", specList);
		o.add("productDetial", details);
		JsonObject shop = shopOut(str(prod, "CustomerID"), str(prod, "CustomerName"));
		o.add("joinCustomer", shop);
		JsonObject contact = new JsonObject();
		contact.addProperty("CustomerID", str(shop, "CustomerID"));
		contact.addProperty("MobilePhone", str(shop, "MobilePhone"));
		o.add("SesntBpCustomer", contact);
		return ok(o);
	}

	/** 商品规格明细: the variants of a product with price and stock. */
	private String detailProducts(Map<String, String> p) {
		JsonObject prod = product(param(p, "PID"));
		if (prod == null) {
			return fail("商品不存在或已下架");
		}
		JsonArray out = new JsonArray();
		for (JsonObject d : rows(prod.getAsJsonArray("details"))) {
			out.add(detailOut(prod, d));
		}
		return ok(out);
	}

	/** 红条购物方案: Money (认购金额), Day (返还期限), PlanID. */
	private String productRedList(Map<String, String> p) {
		String pid = param(p, "PID");
		JsonArray out = new JsonArray();
		for (JsonObject plan : rows(s.table("redStripePlans"))) {
			if (str(plan, "ProductID").equals(pid)) {
				JsonObject o = new JsonObject();
				o.addProperty("PlanID", str(plan, "PlanID"));
				o.addProperty("Money", str(plan, "Money"));
				o.addProperty("Day", str(plan, "Day"));
				out.add(o);
			}
		}
		if (out.size() == 0) {
			return fail("该商品没有购物方案");
		}
		return ok(out);
	}

	// ---- cart ----

	private JsonObject cartRow(JsonObject member, String id) {
		JsonObject row = s.find("mallCart", "ID", id);
		return row != null && str(row, "MemberID").equals(str(member, "MemberID")) ? row : null;
	}

	/** 加入购物车: the same variant again adds to its count; the count may not pass the stock. */
	private String addCart(Map<String, String> p) {
		Who w = who(p, "");
		if (w.member == null) {
			return notLogin();
		}
		JsonObject[] pd = detail(param(p, "DetailPID"));
		if (pd == null) {
			return fail("商品规格不存在");
		}
		int amount = StubServer.intOf(p, "Amount", 0);
		if (amount <= 0) {
			return fail("购买数量不正确");
		}
		JsonObject row = null;
		for (JsonObject r : rows(s.table("mallCart"))) {
			if (str(r, "MemberID").equals(str(w.member, "MemberID")) && str(r, "DetailPID").equals(str(pd[1], "DetailPID"))) {
				row = r;
			}
		}
		int total = amount + (row == null ? 0 : intOf(row, "Amount"));
		if (total > stock(pd[1])) {
			return fail("库存不足，仅剩" + stock(pd[1]) + "件");
		}
		if (row == null) {
			row = new JsonObject();
			row.addProperty("ID", s.newId("CT"));
			row.addProperty("MemberID", str(w.member, "MemberID"));
			row.addProperty("DetailPID", str(pd[1], "DetailPID"));
			row.addProperty("EntryTime", now());
			s.table("mallCart").add(row);
		}
		row.addProperty("Amount", total);
		JsonObject data = new JsonObject();
		data.addProperty("ID", str(row, "ID"));
		data.addProperty("Amount", total);
		return ok(data);
	}

	/** 购物车: {list: [{ID, Amount, Customer, Product, ProductDetail}], FacePhotoPath}, the items of one shop together. */
	private String cart(Map<String, String> p) {
		Who w = who(p, "");
		if (w.member == null) {
			return notLogin();
		}
		Map<String, List<JsonObject>> byShop = new LinkedHashMap<String, List<JsonObject>>();
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonObject r : rows(s.table("mallCart"))) {
			if (str(r, "MemberID").equals(str(w.member, "MemberID"))) {
				mine.add(r);
			}
		}
		Collections.sort(mine, (a, b) -> str(b, "EntryTime").compareTo(str(a, "EntryTime")));
		for (JsonObject r : mine) {
			JsonObject[] pd = detail(str(r, "DetailPID"));
			if (pd == null || (w.byAccount && !str(pd[0], "BusinessAreaID").equals(str(w.account, "BusinessAreaID")))) {
				continue;
			}
			JsonObject o = new JsonObject();
			o.addProperty("ID", str(r, "ID"));
			o.addProperty("Amount", intOf(r, "Amount"));
			o.add("Customer", shopOut(str(pd[0], "CustomerID"), str(pd[0], "CustomerName")));
			o.add("Product", productOut(pd[0], Double.NaN));
			o.add("ProductDetail", detailOut(pd[0], pd[1]));
			String shop = str(pd[0], "CustomerID");
			if (!byShop.containsKey(shop)) {
				byShop.put(shop, new ArrayList<JsonObject>());
			}
			byShop.get(shop).add(o);
		}
		JsonArray list = new JsonArray();
		for (List<JsonObject> items : byShop.values()) {
			for (JsonObject o : items) {
				list.add(o);
			}
		}
		JsonObject data = new JsonObject();
		data.add("list", list);
		data.addProperty("FacePhotoPath", facePhotoPath());
		return ok(data);
	}

	private String updateCart(Map<String, String> p) {
		Who w = who(p, "");
		if (w.member == null) {
			return notLogin();
		}
		JsonObject row = cartRow(w.member, param(p, "ID"));
		if (row == null) {
			return fail("购物车商品不存在");
		}
		int amount = StubServer.intOf(p, "Amount", 0);
		if (amount <= 0) {
			return fail("购买数量不正确");
		}
		JsonObject[] pd = detail(str(row, "DetailPID"));
		if (pd == null) {
			return fail("商品已下架");
		}
		if (amount > stock(pd[1])) {
			return fail("库存不足，仅剩" + stock(pd[1]) + "件");
		}
		row.addProperty("Amount", amount);
		JsonObject data = new JsonObject();
		data.addProperty("ID", str(row, "ID"));
		data.addProperty("Amount", amount);
		return ok(data);
	}

	private String delCart(Map<String, String> p) {
		Who w = who(p, "");
		if (w.member == null) {
			return notLogin();
		}
		List<String> wanted = ids(param(p, "IDs"));
		if (wanted.isEmpty()) {
			return fail("请选择要删除的商品");
		}
		// items already gone (made into an order) count as deleted
		int removed = 0;
		for (Iterator<JsonElement> it = s.table("mallCart").iterator(); it.hasNext();) {
			JsonObject r = it.next().getAsJsonObject();
			if (wanted.contains(str(r, "ID")) && str(r, "MemberID").equals(str(w.member, "MemberID"))) {
				it.remove();
				removed++;
			}
		}
		JsonObject data = new JsonObject();
		data.addProperty("Count", removed);
		return ok(data);
	}

	// ---- addresses ----

	private List<JsonObject> addressesOf(JsonObject member) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject a : rows(s.table("mallAddresses"))) {
			if (str(a, "MemberID").equals(str(member, "MemberID"))) {
				list.add(a);
			}
		}
		return list;
	}

	private JsonObject address(JsonObject member, String id) {
		JsonObject a = id.isEmpty() ? null : s.find("mallAddresses", "ID", id);
		return a != null && str(a, "MemberID").equals(str(member, "MemberID")) ? a : null;
	}

	static JsonObject addressOut(JsonObject a) {
		JsonObject o = a.deepCopy();
		o.remove("MemberID");
		return o;
	}

	private void makeDefault(JsonObject member, JsonObject chosen) {
		for (JsonObject a : addressesOf(member)) {
			a.addProperty("IsDefault", a == chosen ? "1" : "0");
		}
	}

	/** 收货地址列表: the default first. */
	private String addresses(Map<String, String> p) {
		Who w = who(p, "");
		if (w.member == null) {
			return notLogin();
		}
		List<JsonObject> list = addressesOf(w.member);
		Collections.sort(list, (a, b) -> str(b, "IsDefault").compareTo(str(a, "IsDefault")));
		JsonArray out = new JsonArray();
		for (JsonObject a : list) {
			out.add(addressOut(a));
		}
		return ok(out);
	}

	/** 新增/修改收货地址: the fields checked as the screens check them; the first address is the default. */
	private String saveAddress(Map<String, String> p, boolean edit) {
		Who w = who(p, "");
		if (w.member == null) {
			return notLogin();
		}
		JsonObject a = null;
		if (edit) {
			a = address(w.member, param(p, "ID"));
			if (a == null) {
				return fail("收货地址不存在");
			}
		}
		String name = param(p, "Name");
		String contact = param(p, "ContactName");
		String phone = param(p, "ContactPhone");
		String area = param(p, "Area");
		String street = param(p, "Street");
		String detail = param(p, "Address");
		String postCode = param(p, "PostCode");
		if (name.isEmpty()) {
			return fail("收货地址名称不能为空");
		}
		if (contact.isEmpty()) {
			return fail("收货人姓名不能为空");
		}
		if (!phone.matches("1\\d{10}")) {
			return fail("手机号码格式不正确");
		}
		if (!postCode.matches("\\d{6}")) {
			return fail("邮编须为6位数字");
		}
		if (area.isEmpty()) {
			return fail("省、市、区不能为空");
		}
		if (street.isEmpty()) {
			return fail("街道不能为空");
		}
		if (detail.isEmpty()) {
			return fail("详细地址不能为空");
		}
		if (a == null) {
			a = new JsonObject();
			a.addProperty("ID", s.newId("AD"));
			a.addProperty("MemberID", str(w.member, "MemberID"));
			a.addProperty("IsDefault", "0");
			s.table("mallAddresses").add(a);
		}
		a.addProperty("Name", name);
		a.addProperty("ContactName", contact);
		a.addProperty("ContactPhone", phone);
		a.addProperty("Area", area);
		a.addProperty("Street", street);
		a.addProperty("Address", detail);
		a.addProperty("PostCode", postCode);
		boolean hasDefault = false;
		for (JsonObject o : addressesOf(w.member)) {
			hasDefault |= o != a && "1".equals(str(o, "IsDefault"));
		}
		if ("1".equals(param(p, "IsDefault")) || !hasDefault) {
			makeDefault(w.member, a);
		} else {
			a.addProperty("IsDefault", "0");
		}
		return ok(addressOut(a));
	}

	private String delAddress(Map<String, String> p) {
		Who w = who(p, "");
		if (w.member == null) {
			return notLogin();
		}
		JsonObject a = address(w.member, param(p, "ID"));
		if (a == null) {
			return fail("收货地址不存在");
		}
		s.table("mallAddresses").remove(a);
		List<JsonObject> left = addressesOf(w.member);
		if ("1".equals(str(a, "IsDefault")) && !left.isEmpty()) {
			makeDefault(w.member, left.get(0));
		}
		JsonObject data = new JsonObject();
		data.addProperty("ID", str(a, "ID"));
		return ok(data);
	}

	// ---- orders ----

	/** An order line as the order lists (Product) and details (OrderProduct) read it. */
	private JsonObject line(JsonObject p, JsonObject d, int amount, BigDecimal unit) {
		JsonObject l = new JsonObject();
		l.addProperty("PID", str(p, "ProductID"));
		l.addProperty("PName", str(p, "ProductName"));
		l.addProperty("CustomerId", str(p, "CustomerID"));
		l.addProperty("DetailPID", str(d, "DetailPID"));
		l.addProperty("FacePhoto", str(p, "FacePhoto"));
		l.addProperty("Amount", String.valueOf(amount));
		l.addProperty("Price", money(unit));
		l.add("SpecValues", specValues(d, false));
		return l;
	}

	/** Credit the order gives back (shown on the order): the shop's percentages of the goods. */
	private void setRewards(JsonObject o, BigDecimal goods, boolean red) {
		JsonObject m = merchant(str(o, "CustomerID"));
		BigDecimal solo = red ? BigDecimal.ZERO : goods.multiply(dec(m, "SoloCreditPercent")).movePointLeft(2);
		BigDecimal cash = red ? BigDecimal.ZERO : goods.multiply(dec(m, "ReturnCredit")).movePointLeft(2);
		o.addProperty("InSoloCredit", money(solo));
		o.addProperty("InMoneyCredit", money(cash));
	}

	static String statusText(String status) {
		switch (status) {
		case WAIT_PAY:
			return "待付款";
		case PROCESSING:
			return "处理中";
		case PAYED:
			return "已付款";
		case SENDED:
			return "已发货";
		case COMPELETE:
			return "已完成";
		case CANCELED:
			return "已取消";
		case "7":
			return "交易异常";
		case RETURN:
			return "申请退货";
		case CLOSED:
			return "交易关闭";
		case MONEY_RETURNED:
			return "已回款";
		default:
			return "已删除";
		}
	}

	private JsonObject orderOf(Who w, String orderID) {
		JsonObject o = orderID.isEmpty() ? null : s.find("mallOrders", "OrderID", orderID);
		if (o == null || w.member == null || !str(o, "MemberID").equals(str(w.member, "MemberID"))
				|| DELETED.equals(str(o, "Status"))) {
			return null;
		}
		return o;
	}

	/** What the order's credit and coupons took off, and what was paid besides. */
	static BigDecimal discount(JsonObject o) {
		return dec(o, "CreditMoney").add(dec(o, "CouponMoney"));
	}

	private JsonObject orderListOut(JsonObject o) {
		JsonObject r = new JsonObject();
		r.addProperty("OrderID", str(o, "OrderID"));
		r.addProperty("CustomerID", str(o, "CustomerID"));
		r.addProperty("CustomerName", str(shopOut(str(o, "CustomerID"), ""), "CustomerName"));
		int amount = 0;
		for (JsonObject l : rows(o.getAsJsonArray("Lines"))) {
			amount += intOf(l, "Amount");
		}
		r.addProperty("Amount", String.valueOf(amount));
		r.addProperty("Price", str(o, "Price"));
		r.addProperty("ExpressMoney", str(o, "ExpressMoney"));
		r.addProperty("PayedSoloCredit", money(discount(o)));
		r.addProperty("Status", str(o, "Status"));
		r.addProperty("StatusText", statusText(str(o, "Status")));
		r.addProperty("Types", str(o, "Types"));
		r.addProperty("EntryTime", str(o, "EntryTime"));
		r.add("OrderProduct", o.getAsJsonArray("Lines").deepCopy());
		return r;
	}

	private JsonObject orderDetailOut(JsonObject o) {
		JsonObject r = orderListOut(o);
		JsonArray lines = new JsonArray();
		for (JsonObject l : rows(o.getAsJsonArray("Lines"))) {
			JsonObject c = l.deepCopy();
			c.addProperty("FacePhoto", facePhotoPath() + str(l, "FacePhoto"));
			lines.add(c);
		}
		r.add("OrderProduct", lines);
		r.addProperty("PayedMoney", money(discount(o).add(dec(o, "PaidMoney"))));
		r.addProperty("PayMoney", str(o, "PayMoney"));
		r.addProperty("InSoloCredit", str(o, "InSoloCredit"));
		r.addProperty("InMoneyCredit", str(o, "InMoneyCredit"));
		r.addProperty("BuyersMessage", str(o, "BuyersMessage"));
		r.addProperty("SesntOrderID", str(o, "SesntOrderID"));
		r.addProperty("ReturnTime", str(o, "ReturnTime"));
		r.addProperty("PayTime", str(o, "PayTime"));
		r.addProperty("ReceivingMode", str(o, "ReceivingMode"));
		r.add("OrderAddress", o.getAsJsonObject("Address").deepCopy());
		r.add("SesntBpCustomer", shopOut(str(o, "CustomerID"), ""));
		return r;
	}

	/** One line of a new order: a variant and how many. */
	static class Want {
		JsonObject product, detail;
		int amount;
	}

	/** 下单-----购物车: the chosen cart items (one shop) become an order and leave the cart. */
	private String makeOrderByCart(Map<String, String> p) {
		Who w = who(p, "");
		if (w.member == null) {
			return notLogin();
		}
		List<String> carIds = ids(param(p, "CarIDs"));
		if (carIds.isEmpty()) {
			return fail("请选择商品");
		}
		List<Want> wants = new ArrayList<Want>();
		List<JsonObject> cartRows = new ArrayList<JsonObject>();
		for (String id : carIds) {
			JsonObject row = cartRow(w.member, id);
			if (row == null) {
				return fail("购物车商品不存在，请刷新购物车");
			}
			JsonObject[] pd = detail(str(row, "DetailPID"));
			if (pd == null) {
				return fail("购物车中有已下架的商品");
			}
			Want want = new Want();
			want.product = pd[0];
			want.detail = pd[1];
			want.amount = intOf(row, "Amount");
			wants.add(want);
			cartRows.add(row);
		}
		return makeOrder(p, w, wants, null, cartRows);
	}

	/** 下单-----商品: DetailPIDs and Numbers (comma lists); a PlanID makes a red-stripe order. */
	private String makeOrderByProduct(Map<String, String> p) {
		Who w = who(p, "");
		if (w.member == null) {
			return notLogin();
		}
		List<String> details = ids(param(p, "DetailPIDs"));
		List<String> numbers = ids(param(p, "Numbers"));
		if (details.isEmpty()) {
			return fail("请选择商品");
		}
		List<Want> wants = new ArrayList<Want>();
		for (int i = 0; i < details.size(); i++) {
			JsonObject[] pd = detail(details.get(i));
			if (pd == null) {
				return fail("商品规格不存在");
			}
			Want want = new Want();
			want.product = pd[0];
			want.detail = pd[1];
			try {
				want.amount = Integer.parseInt(i < numbers.size() ? numbers.get(i) : "");
			} catch (NumberFormatException e) {
				want.amount = 0;
			}
			if (want.amount <= 0) {
				return fail("购买数量不正确");
			}
			wants.add(want);
		}
		JsonObject plan = null;
		String planID = param(p, "PlanID");
		if (!planID.isEmpty() && !"0".equals(planID)) {
			plan = s.find("redStripePlans", "PlanID", planID);
			if (plan == null || wants.size() != 1 || !str(plan, "ProductID").equals(str(wants.get(0).product, "ProductID"))) {
				return fail("红条购物方案不存在");
			}
		}
		return makeOrder(p, w, wants, plan, null);
	}

	private String makeOrder(Map<String, String> p, Who w, List<Want> wants, JsonObject plan, List<JsonObject> cartRows) {
		String shop = str(wants.get(0).product, "CustomerID");
		String ba = str(wants.get(0).product, "BusinessAreaID");
		for (Want want : wants) {
			if (!str(want.product, "CustomerID").equals(shop)) {
				return fail("不支持多家商铺同时付款");
			}
		}
		JsonObject account = accountIn(w, ba);
		if (account == null) {
			return fail("您还未开通该商圈的账户");
		}
		// stock, per variant
		Map<String, Integer> perDetail = new LinkedHashMap<String, Integer>();
		Map<String, Integer> perProduct = new LinkedHashMap<String, Integer>();
		for (Want want : wants) {
			perDetail.merge(str(want.detail, "DetailPID"), want.amount, Integer::sum);
			perProduct.merge(str(want.product, "ProductID"), want.amount, Integer::sum);
		}
		for (Map.Entry<String, Integer> e : perDetail.entrySet()) {
			JsonObject[] pd = detail(e.getKey());
			if (e.getValue() > stock(pd[1])) {
				return fail(str(pd[0], "ProductName") + "库存不足，仅剩" + stock(pd[1]) + "件");
			}
		}
		// receiving
		String mode = param(p, "ReceivingMode");
		JsonObject consignee = new JsonObject();
		JsonObject chosen = null;
		if ("1".equals(mode)) {
			JsonObject m = merchant(shop);
			consignee.addProperty("ConsigneeName", str(w.member, "Name"));
			consignee.addProperty("ConsigneePhone", str(w.member, "MobilePhone"));
			consignee.addProperty("ConsigneeArea", "");
			consignee.addProperty("ConsigneeStreet", "");
			consignee.addProperty("ConsigneeAddress", "到店自取：" + str(m, "Addr"));
		} else if ("0".equals(mode) || mode.isEmpty()) {
			mode = "0";
			chosen = address(w.member, param(p, "ReceiveID"));
			if (chosen == null) {
				return fail("请选择收货地址");
			}
			consignee.addProperty("ConsigneeName", str(chosen, "ContactName"));
			consignee.addProperty("ConsigneePhone", str(chosen, "ContactPhone"));
			consignee.addProperty("ConsigneeArea", str(chosen, "Area"));
			consignee.addProperty("ConsigneeStreet", str(chosen, "Street"));
			consignee.addProperty("ConsigneeAddress", str(chosen, "Address"));
		} else {
			return fail("请选择收货方式");
		}
		// goods and express
		BigDecimal goods = BigDecimal.ZERO;
		JsonArray lines = new JsonArray();
		BigDecimal maxCredit = BigDecimal.ZERO;
		for (Want want : wants) {
			BigDecimal unit = plan != null ? BigDecimal.ZERO : unitPrice(want.detail);
			lines.add(line(want.product, want.detail, want.amount, unit));
			goods = goods.add(plan != null ? dec(plan, "Money").multiply(BigDecimal.valueOf(want.amount))
					: unit.multiply(BigDecimal.valueOf(want.amount)));
			maxCredit = maxCredit.add(dec(want.product, "MaxSoloCredit").multiply(BigDecimal.valueOf(want.amount)));
		}
		BigDecimal express = BigDecimal.ZERO;
		if ("0".equals(mode) && plan == null) {
			for (Map.Entry<String, Integer> e : perProduct.entrySet()) {
				JsonObject prod = product(e.getKey());
				int per = Math.max(1, intOf(prod, "ExpressAmount"));
				int parcels = (e.getValue() + per - 1) / per;
				express = express.add(dec(prod, "ExpressCost").multiply(BigDecimal.valueOf(parcels)));
			}
		}
		// shopping credit
		BigDecimal credit = decParam(param(p, "SoloCredit"));
		if (credit == null || credit.signum() < 0) {
			return fail("购物积分不正确");
		}
		BigDecimal creditMoney = BigDecimal.ZERO;
		if (credit.signum() > 0) {
			if (plan != null) {
				return fail("红条商品不能使用购物积分");
			}
			if (credit.compareTo(maxCredit) > 0) {
				return fail("本单最多可使用" + maxCredit.stripTrailingZeros().toPlainString() + "购物积分");
			}
			if (credit.compareTo(dec(account, "SoloCredit")) > 0) {
				return fail("购物积分不足，当前可用" + str(account, "SoloCredit"));
			}
			BigDecimal percent = dec(s.find("businessAreaSettings", "BusinessAreaID", ba), "SoloCreditPercent");
			if (percent.signum() <= 0) {
				percent = BigDecimal.ONE;
			}
			creditMoney = credit.divide(percent, 2, RoundingMode.HALF_UP);
		}
		// coupons
		List<JsonObject> coupons = new ArrayList<JsonObject>();
		BigDecimal couponMoney = BigDecimal.ZERO;
		for (String code : ids(param(p, "CouponCodes"))) {
			JsonObject c = s.find("memberCoupons", "ID", code);
			if (c == null) {
				c = s.find("memberCoupons", "Code", code);
			}
			if (c == null || !str(c, "MemberID").equals(str(w.member, "MemberID")) || coupons.contains(c)) {
				return fail("优惠券不存在");
			}
			if (!"5".equals(str(c, "Status"))) {
				return fail("优惠券不可用");
			}
			if (plan != null || (!str(c, "CustomerID").isEmpty() && !str(c, "CustomerID").equals(shop))) {
				return fail("优惠券不能在该商户使用");
			}
			coupons.add(c);
			couponMoney = couponMoney.add(dec(c, "FaceMoney"));
		}
		BigDecimal due = goods.add(express).subtract(creditMoney).subtract(couponMoney).max(BigDecimal.ZERO);
		String message = param(p, "BuyersMessage");
		if (message.length() > 300) {
			return fail("买家留言不能超过300字");
		}
		// the order takes the stock, the credit, the coupons and the cart items
		for (Map.Entry<String, Integer> e : perDetail.entrySet()) {
			JsonObject d = detail(e.getKey())[1];
			d.addProperty("StorageCount", stock(d) - e.getValue());
		}
		if (credit.signum() > 0) {
			account.addProperty("SoloCredit", dec(account, "SoloCredit").subtract(credit).stripTrailingZeros().toPlainString());
			AccountActions.addFlow(account, credit, false, "4", "积分抵扣", "成功");
		}
		for (JsonObject c : coupons) {
			c.addProperty("Status", "6");
			c.addProperty("UseTime", now());
		}
		if (cartRows != null) {
			for (JsonObject row : cartRows) {
				s.table("mallCart").remove(row);
			}
		}
		if (chosen != null && "1".equals(param(p, "SetDefault"))) {
			makeDefault(w.member, chosen);
		}
		int seq = s.data.has("mallOrderSeq") ? s.data.get("mallOrderSeq").getAsInt() + 1 : 1;
		s.data.addProperty("mallOrderSeq", seq);
		JsonObject o = new JsonObject();
		o.addProperty("OrderID", "SO" + (10000 + seq));
		o.addProperty("Seq", seq);
		o.addProperty("MemberID", str(w.member, "MemberID"));
		o.addProperty("AccountID", str(account, "AccountID"));
		o.addProperty("BusinessAreaID", ba);
		o.addProperty("CustomerID", shop);
		o.addProperty("Types", plan != null ? "1" : "0");
		o.addProperty("PlanID", str(plan, "PlanID"));
		o.addProperty("Status", WAIT_PAY);
		o.add("Lines", lines);
		o.addProperty("Price", money(goods));
		o.addProperty("ExpressMoney", money(express));
		o.addProperty("CreditUsed", credit.stripTrailingZeros().toPlainString());
		o.addProperty("CreditMoney", money(creditMoney));
		JsonArray couponIds = new JsonArray();
		for (JsonObject c : coupons) {
			couponIds.add(str(c, "ID"));
		}
		o.add("Coupons", couponIds);
		o.addProperty("CouponMoney", money(couponMoney));
		o.addProperty("PayMoney", money(due));
		o.addProperty("PaidMoney", "0.00");
		o.addProperty("ReceivingMode", mode);
		o.add("Address", consignee);
		o.addProperty("BuyersMessage", message);
		o.addProperty("EntryTime", now());
		setRewards(o, goods, plan != null);
		s.table("mallOrders").add(o);
		if (due.signum() <= 0) {
			paid(o, PAY_CREDIT);
		}
		JsonObject data = new JsonObject();
		data.addProperty("OrderID", str(o, "OrderID"));
		data.addProperty("PayMoney", money(due));
		data.addProperty("OrderPrice", money(goods.add(express)));
		return ok(data);
	}

	/** The order is paid: its state, the sales of its products, the red-stripe return day. */
	private void paid(JsonObject o, String payType) {
		LocalDateTime at = LocalDateTime.now();
		o.addProperty("Status", PAYED);
		o.addProperty("PayType", payType);
		o.addProperty("PayTime", at.format(TIME));
		o.addProperty("PaidMoney", str(o, "PayMoney"));
		o.addProperty("SesntOrderID", "T" + at.format(FLOW) + str(o, "Seq"));
		countSales(o, 1);
		JsonObject plan = s.find("redStripePlans", "PlanID", str(o, "PlanID"));
		if (plan != null) {
			o.addProperty("ReturnTime", at.plusDays(Long.parseLong(str(plan, "Day"))).format(DAY));
		}
	}

	private void countSales(JsonObject o, int sign) {
		for (JsonObject l : rows(o.getAsJsonArray("Lines"))) {
			JsonObject prod = product(str(l, "PID"));
			if (prod != null) {
				int n = Math.max(0, intOf(prod, "SaledCount") + sign * intOf(l, "Amount"));
				prod.addProperty("SaledCount", String.valueOf(n));
				prod.addProperty("PayCount", String.valueOf(n));
			}
		}
	}

	/** The MD5 of the pay password: RSA-encrypted with the sign-in key as the app sends it, or plain. */
	static String payPasswdMd5(String sent) {
		try {
			String md5 = AccountActions.decrypt(sent).trim();
			if (md5.matches("[0-9a-fA-F]{32}")) {
				return md5.toLowerCase(Locale.ROOT);
			}
		} catch (Exception e) {
			// not encrypted with this server's key
		}
		return sent.matches("[0-9a-fA-F]{32}") ? sent.toLowerCase(Locale.ROOT) : null;
	}

	private JsonObject payResult(JsonObject o) {
		JsonObject info = new JsonObject();
		info.addProperty("OrderID", str(o, "OrderID"));
		info.addProperty("OrderPrice", str(o, "PayMoney"));
		info.addProperty("OrderTime", LocalDateTime.parse(str(o, "EntryTime"), TIME).format(MINUTE));
		JsonObject data = new JsonObject();
		data.add("OrderInfo", info);
		data.add("OrderAddress", o.getAsJsonObject("Address").deepCopy());
		return data;
	}

	/** 订单付款: PayType 0 is the balance (pay password checked, balance lowered); 4 and 5 hand out the gateway's or
	 * WeChat's parameters (billing: the order is paid only when StubServer.paid). */
	private String payOrder(Map<String, String> p) {
		Who w = who(p, "");
		JsonObject o = orderOf(w, param(p, "OrderID"));
		if (o == null) {
			return w.member == null ? notLogin() : fail("订单不存在");
		}
		String status = str(o, "Status");
		if (!WAIT_PAY.equals(status) && !PROCESSING.equals(status)) {
			return fail(CANCELED.equals(status) ? "订单已取消" : "订单已支付");
		}
		BigDecimal due = dec(o, "PayMoney");
		String payType = param(p, "PayType");
		if (PAY_BALANCE.equals(payType) || payType.isEmpty()) {
			String sent = param(p, "PayPasswd");
			if (sent.isEmpty()) {
				return fail("2001", "请输入支付密码");
			}
			String md5 = payPasswdMd5(sent);
			if (md5 == null) {
				return fail("2001", "支付密码解密失败，请重新签到");
			}
			if (str(w.member, "PayPasswd").isEmpty()) {
				return fail("2001", "请先设置支付密码");
			}
			if (!str(w.member, "PayPasswd").equalsIgnoreCase(md5)) {
				return fail("2001", "支付密码错误");
			}
			JsonObject account = s.find("accounts", "AccountID", str(o, "AccountID"));
			if (account == null) {
				return fail("商圈账户不存在");
			}
			if (due.compareTo(dec(account, "Credit")) > 0) {
				return fail("2002", "余额不足，请先充值或选择其他支付方式");
			}
			AccountActions.addBalance(account, due.negate());
			if (due.signum() > 0) {
				AccountActions.addFlow(account, due, false, "2", "商城购物", "成功");
			}
			paid(o, PAY_BALANCE);
			return ok(payResult(o));
		}
		if (!PAY_FAST.equals(payType) && !PAY_WEIXIN.equals(payType)) {
			return fail("不支持的支付方式");
		}
		// the gateway or WeChat moves the money: unpaid, the order waits and the app calls cancelpaymallorder; the
		// gateway marks a fast-paid order paid itself (AccountActions.orderPaid), WeChat's notify is the switch
		if (StubServer.paid && PAY_WEIXIN.equals(payType)) {
			paid(o, payType);
		}
		JsonObject data = payResult(o);
		if (PAY_FAST.equals(payType)) {
			JsonObject agency = s.data.has("fastPayAgency") ? s.data.getAsJsonObject("fastPayAgency") : new JsonObject();
			JsonObject fp = new JsonObject();
			for (String f : new String[] { "Tag", "AngencyID", "AngencyName", "AngencyKey", "BackUrl", "PlatID",
					"PostUrl", "PostData" }) {
				fp.addProperty(f, str(agency, f));
			}
			fp.addProperty("BackOrderID", str(o, "OrderID"));
			JsonObject g = AccountActions.gatewayOrder(str(o, "OrderID"));
			g.addProperty("Money", str(o, "PayMoney"));
			g.addProperty("MemberID", str(o, "MemberID"));
			fp.addProperty("Verfify", StubServer.md5(str(agency, "AngencyID") + str(o, "OrderID") + str(o, "PayMoney")
					+ str(agency, "AngencyKey")).toUpperCase(Locale.ROOT));
			data.add("FastParam", fp);
		} else {
			JsonObject set = s.find("businessAreaSettings", "BusinessAreaID", str(o, "BusinessAreaID"));
			TreeMap<String, String> wx = new TreeMap<String, String>();
			wx.put("appid", str(set, "WXAppID"));
			wx.put("partnerid", "1900000109");
			// WeChat only issues a prepayid through its own unified-order call. This one is built
			// here from the order id and a random number, so the WeChat SDK cannot complete a real
			// payment with it.
			wx.put("prepayid", "wx" + str(o, "OrderID") + Long.toHexString(RANDOM.nextLong()));
			wx.put("noncestr", Long.toHexString(RANDOM.nextLong()));
			wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			wx.put("package", "Sign=WXPay");
			StringBuilder sign = new StringBuilder();
			JsonObject pp = new JsonObject();
			for (Map.Entry<String, String> e : wx.entrySet()) {
				sign.append(e.getKey()).append('=').append(e.getValue()).append('&');
				pp.addProperty(e.getKey(), e.getValue());
			}
			sign.append("key=").append(str(set, "WXAppKey"));
			pp.addProperty("sign", StubServer.md5(sign.toString()).toUpperCase(Locale.ROOT));
			data.add("PayParam", pp);
			// the red-stripe screen reads the same parameters as a JSON text in FastParam.printReturnValue
			JsonObject fp = new JsonObject();
			fp.addProperty("printReturnValue", pp.toString());
			data.add("FastParam", fp);
		}
		return ok(data);
	}

	/** 取消付款: the payment by another way failed; the order waits for payment again. */
	private String cancelPayOrder(Map<String, String> p) {
		Who w = who(p, "");
		JsonObject o = orderOf(w, param(p, "OrderID"));
		if (o == null) {
			return w.member == null ? notLogin() : fail("订单不存在");
		}
		String status = str(o, "Status");
		if (PAYED.equals(status) && (PAY_FAST.equals(str(o, "PayType")) || PAY_WEIXIN.equals(str(o, "PayType")))) {
			countSales(o, -1);
			o.addProperty("PaidMoney", "0.00");
			for (String f : new String[] { "PayTime", "SesntOrderID", "ReturnTime", "PayType" }) {
				o.remove(f);
			}
		} else if (!WAIT_PAY.equals(status) && !PROCESSING.equals(status)) {
			return fail("订单已支付，不能取消付款");
		}
		o.addProperty("Status", WAIT_PAY);
		JsonObject data = new JsonObject();
		data.addProperty("OrderID", str(o, "OrderID"));
		data.addProperty("Status", WAIT_PAY);
		return ok(data);
	}

	/** 订单列表: by state ("" all), Types 0 mall / 1 red stripe, newest first; MaxID gives the orders after it. */
	private String orders(Map<String, String> p) {
		Who w = who(p, "");
		if (w.member == null) {
			return notLogin();
		}
		String status = param(p, "Status");
		if ("0".equals(status)) {
			// MallDefine.OrderStatus.All
			status = "";
		}
		String types = param(p, "Types");
		if (types.isEmpty()) {
			types = "0";
		}
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonObject o : rows(s.table("mallOrders"))) {
			if (!str(o, "MemberID").equals(str(w.member, "MemberID")) || DELETED.equals(str(o, "Status"))
					|| (w.byAccount && !str(o, "AccountID").equals(str(w.account, "AccountID")))
					|| !str(o, "Types").equals(types) || (!status.isEmpty() && !status.equals(str(o, "Status")))) {
				continue;
			}
			mine.add(o);
		}
		Collections.sort(mine, (a, b) -> Integer.compare(intOf(b, "Seq"), intOf(a, "Seq")));
		JsonObject max = s.find("mallOrders", "OrderID", param(p, "MaxID"));
		JsonObject min = s.find("mallOrders", "OrderID", param(p, "MinID"));
		int count = StubServer.intOf(p, "Count", 10);
		if (count <= 0) {
			count = 10;
		}
		JsonArray list = new JsonArray();
		for (JsonObject o : mine) {
			if (max != null ? intOf(o, "Seq") >= intOf(max, "Seq") : min != null && intOf(o, "Seq") <= intOf(min, "Seq")) {
				continue;
			}
			if (list.size() < count) {
				list.add(orderListOut(o));
			}
		}
		JsonObject data = new JsonObject();
		data.add("list", list);
		data.addProperty("FacePhotoPath", facePhotoPath());
		data.addProperty("total", String.valueOf(mine.size()));
		return ok(data);
	}

	private String orderDetail(Map<String, String> p) {
		Who w = who(p, "");
		JsonObject o = orderOf(w, param(p, "OrderID"));
		if (o == null) {
			return w.member == null ? notLogin() : fail("订单不存在");
		}
		return ok(orderDetailOut(o));
	}

	/** 取消订单 (unpaid only): the stock, the shopping credit and the coupons come back. */
	private String cancelOrder(Map<String, String> p) {
		Who w = who(p, "");
		JsonObject o = orderOf(w, param(p, "OrderID"));
		if (o == null) {
			return w.member == null ? notLogin() : fail("订单不存在");
		}
		String status = str(o, "Status");
		if (!WAIT_PAY.equals(status) && !PROCESSING.equals(status)) {
			return fail("只有待付款的订单可以取消");
		}
		for (JsonObject l : rows(o.getAsJsonArray("Lines"))) {
			JsonObject[] pd = detail(str(l, "DetailPID"));
			if (pd != null) {
				pd[1].addProperty("StorageCount", stock(pd[1]) + intOf(l, "Amount"));
			}
		}
		BigDecimal credit = dec(o, "CreditUsed");
		JsonObject account = s.find("accounts", "AccountID", str(o, "AccountID"));
		if (credit.signum() > 0 && account != null) {
			account.addProperty("SoloCredit", dec(account, "SoloCredit").add(credit).stripTrailingZeros().toPlainString());
			AccountActions.addFlow(account, credit, true, "4", "取消订单退还积分", "成功");
		}
		for (JsonElement id : o.getAsJsonArray("Coupons")) {
			JsonObject c = s.find("memberCoupons", "ID", id.getAsString());
			if (c != null) {
				c.addProperty("Status", "5");
				c.remove("UseTime");
			}
		}
		o.addProperty("Status", CANCELED);
		o.addProperty("CancelTime", now());
		return ok("订单已取消");
	}

	/** 删除订单: finished, cancelled or closed orders leave the lists. */
	private String delOrder(Map<String, String> p) {
		Who w = who(p, "");
		JsonObject o = orderOf(w, param(p, "OrderID"));
		if (o == null) {
			return w.member == null ? notLogin() : fail("订单不存在");
		}
		String status = str(o, "Status");
		if (!COMPELETE.equals(status) && !CANCELED.equals(status) && !CLOSED.equals(status)
				&& !MONEY_RETURNED.equals(status)) {
			return fail("该订单不能删除");
		}
		o.addProperty("Status", DELETED);
		return ok("订单已删除");
	}

	/** 申请退货/退款: a paid or sent order. */
	private String returnOrder(Map<String, String> p) {
		Who w = who(p, "");
		JsonObject o = orderOf(w, param(p, "OrderID"));
		if (o == null) {
			return w.member == null ? notLogin() : fail("订单不存在");
		}
		String status = str(o, "Status");
		if (!PAYED.equals(status) && !SENDED.equals(status)) {
			return fail("该订单不能申请退货");
		}
		o.addProperty("Status", RETURN);
		o.addProperty("ReturnApplyTime", now());
		return ok("退货申请已提交");
	}

	/** 确认收货: a sent order is finished. */
	private String confirmOrder(Map<String, String> p) {
		Who w = who(p, "");
		JsonObject o = orderOf(w, param(p, "OrderID"));
		if (o == null) {
			return w.member == null ? notLogin() : fail("订单不存在");
		}
		if (!SENDED.equals(str(o, "Status"))) {
			return fail("订单尚未发货，不能确认收货");
		}
		o.addProperty("Status", COMPELETE);
		o.addProperty("ReceiveTime", now());
		return ok("确认收货成功");
	}

	/** 物流信息 of a sent order. */
	private String orderDelivery(Map<String, String> p) {
		Who w = who(p, "");
		JsonObject o = orderOf(w, param(p, "OrderID"));
		if (o == null) {
			return w.member == null ? notLogin() : fail("订单不存在");
		}
		if (str(o, "ExpressNo").isEmpty()) {
			return fail("订单尚未发货");
		}
		JsonObject data = new JsonObject();
		data.addProperty("ExpressCompany", str(o, "ExpressCompany"));
		data.addProperty("ExpressNo", str(o, "ExpressNo"));
		data.addProperty("OutTime", str(o, "OutTime"));
		data.addProperty("StatuText", SENDED.equals(str(o, "Status")) ? "运输中" : "已签收");
		return ok(data);
	}
}
