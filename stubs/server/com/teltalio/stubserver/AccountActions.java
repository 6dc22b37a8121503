// The account, settings and money part of the back end (seed: account.json): the system config, members and their
// business-area accounts, login and register with SMS codes, sign-in (an RSA key pair made at start; the public key is
// handed out as DataKey and the app encrypts bank data and pay passwords with it), profile and passwords, bank and
// member cards, withdraw, credit and order logs, recharge, face-to-face payment, member coupons, agreements, the
// version file, and on Deal.ashx the daily sign-in (the same data key, plus 3DES working keys) and the fast-payment
// gateway (a billing stand-in: it declines unless StubServer.paid).
// SMS codes are not sent anywhere: they are kept in the table "smsCodes" and printed on the server's console.
package com.teltalio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

public class AccountActions {
	static final String JOIN = "JoinCustomer.ashx";
	static final String DEAL = "Deal.ashx";
	static final String HOST = "http://api.union.example:1800";

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter ORDER_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

	private static final SecureRandom RANDOM = new SecureRandom();
	private static KeyPair keys;
	/** The public key as the app reads it: Base64 of the X.509 encoding. */
	private static String dataKey;
	/** The 3DES parts of the working key (hex), handed out by the sign-in. */
	private static final Map<String, String> desKeys = new LinkedHashMap<String, String>();

	private static StubServer s;

	static void register(StubServer server) {
		s = server;
		try {
			makeKeys();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		resolveSeedTimes();

		// start, settings, agreements
		s.on(JOIN, "GetSystemConfig", p -> ok(s.data.getAsJsonObject("systemConfig").deepCopy()));
		s.on(JOIN, "GetBusinessAreaSetting", AccountActions::businessAreaSetting);
		s.on(JOIN, "getprotocol", AccountActions::protocol);
		s.on("protocol.html", "", AccountActions::protocolPage);
		for (JsonElement e : s.table("appVersions")) {
			final JsonObject v = e.getAsJsonObject();
			s.on("JoinCustomer" + str(v, "BusinessAreaID") + ".version", "", p -> {
				JsonObject o = new JsonObject();
				o.addProperty("Version", str(v, "Version"));
				o.addProperty("Url", str(v, "Url"));
				o.addProperty("Content", str(v, "Content"));
				return o.toString();
			});
		}

		// login, register, passwords by SMS
		s.on(JOIN, "getVerifCode", AccountActions::getVerifCode);
		s.on(JOIN, "getdealverfycode", AccountActions::getDealVerfyCode);
		s.on(JOIN, "checkvercode", AccountActions::checkVerCode);
		s.on(JOIN, "regist", AccountActions::regist);
		s.on(JOIN, "login", AccountActions::login);
		s.on(JOIN, "signin", AccountActions::signIn);
		s.on(JOIN, "resetloginpassword", AccountActions::resetLoginPassword);
		s.on(JOIN, "resetpaypassword", AccountActions::resetPayPassword);
		s.on(JOIN, "modifyloginpasswd", AccountActions::modifyLoginPasswd);
		s.on(JOIN, "modifypaypasswd", AccountActions::modifyPayPasswd);

		// business areas and the member
		s.on(JOIN, "getUserBusinessAreaList", AccountActions::userBusinessAreaList);
		s.on(JOIN, "GetMemberBusinessInfo", AccountActions::memberBusinessInfo);
		s.on(JOIN, "openBusinessArea", AccountActions::openBusinessArea);
		s.on(JOIN, "getMemberInfo", AccountActions::memberInfo);
		s.on(JOIN, "Updateuserinfo", AccountActions::updateUserInfo);
		s.on(JOIN, "updateuserheadphoto", AccountActions::updateHeadPhoto);

		// bank card for withdraw, member cards
		s.on(JOIN, "getbanks", p -> okList(copyAll(s.table("banks"))));
		s.on(JOIN, "Querybankcard", AccountActions::queryBankCard);
		s.on(JOIN, "Bindbankcard", p -> saveBankCard(p, false));
		s.on(JOIN, "Updatebankcard", p -> saveBankCard(p, true));
		s.on(JOIN, "GetPrepaymentCardCompany", AccountActions::prepaymentCardCompanies);
		s.on(JOIN, "getCards", AccountActions::cards);
		s.on(JOIN, "BindCard", AccountActions::bindCard);
		s.on(JOIN, "UnBindCard", AccountActions::unBindCard);

		// money
		s.on(JOIN, "Withdrawals", AccountActions::withdraw);
		s.on(JOIN, "Getcreditrecorders", AccountActions::creditRecorders);
		s.on(JOIN, "getorders", AccountActions::orders);
		s.on(JOIN, "memberrecharge", AccountActions::memberRecharge);
		s.on(JOIN, "CancelMemberRechargeOrder", AccountActions::cancelRecharge);
		s.on(JOIN, "getOrder", AccountActions::fixPayOrder);
		s.on(JOIN, "payOrder", AccountActions::payFixOrder);
		s.on(JOIN, "GetMemberCoupons", AccountActions::memberCoupons);
		s.on(JOIN, "delMemberCoupons", AccountActions::delMemberCoupon);

		// the sign-in and the fast-payment gateway (Deal.ashx, Deal envelope)
		s.on(DEAL, "signin", AccountActions::dealSignIn);
		s.on(DEAL, "fastpaymentquerysupportbanks", AccountActions::gatewaySupportBanks);
		s.on(DEAL, "fastpaymentqueryuserbindbanks", AccountActions::gatewayUserCards);
		s.on(DEAL, "fastpaymentchannelmakeorder", AccountActions::gatewayMakeOrder);
		s.on(DEAL, "fastpaymentsendsms", AccountActions::gatewaySendSms);
		s.on(DEAL, "fastPaymentpayorder", AccountActions::gatewayPayOrder);
		s.on(DEAL, "fastpaymentqueryorder", AccountActions::gatewayQueryOrder);
		s.on(DEAL, "fastpaymentunbindbankcard", AccountActions::gatewayUnbindCard);
	}

	// ---- keys ----

	/** One RSA pair for the whole server (both sign-ins hand it out) and the 3DES working keys. */
	private static void makeKeys() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024, RANDOM);
		keys = g.generateKeyPair();
		dataKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
		for (String name : new String[] { "MacKey", "PinKey", "EncKey", "PayKey", "MainKey" }) {
			byte[] k = new byte[16];
			RANDOM.nextBytes(k);
			desKeys.put(name, hex(k));
		}
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x & 0xff));
		}
		return sb.toString();
	}

	/** A working key's check value: the first 4 bytes of 8 zero bytes encrypted with it (3DES, K1K2K1). */
	static String kcv(String hexKey) {
		try {
			byte[] k = new byte[24];
			for (int i = 0; i < 16; i++) {
				k[i] = (byte) Integer.parseInt(hexKey.substring(i * 2, i * 2 + 2), 16);
			}
			System.arraycopy(k, 0, k, 16, 8);
			Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(k, "DESede"));
			return hex(c.doFinal(new byte[8])).substring(0, 8);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The 3DES working key of that name (MacKey, PinKey, EncKey, PayKey, MainKey) handed out at sign-in, in hex. */
	public static String workingKey(String name) {
		return desKeys.get(name);
	}

	/** The public key handed out at sign-in (DataKey). */
	public static String publicKey() {
		return dataKey;
	}

	/**
	 * Undoes the app's EncrptUtil.RSAEncode: Base64 of RSA/ECB/PKCS1 blocks, one per (key bytes - 11) bytes of UTF-8.
	 */
	public static String decrypt(String data) throws Exception {
		byte[] all = Base64.getMimeDecoder().decode(data.trim().replace(' ', '+'));
		int block = (((RSAPublicKey) keys.getPublic()).getModulus().bitLength() + 7) / 8;
		if (all.length == 0 || all.length % block != 0) {
			throw new IllegalArgumentException("bad length " + all.length);
		}
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.DECRYPT_MODE, keys.getPrivate());
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		for (int i = 0; i < all.length; i += block) {
			out.write(c.doFinal(all, i, block));
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/** The decrypted text, or null when it was not encrypted with this server's key. */
	private static String tryDecrypt(String data) {
		if (data == null || data.isEmpty()) {
			return null;
		}
		try {
			return decrypt(data);
		} catch (Exception e) {
			return null;
		}
	}

	/** An MD5 (32 hex digits) sent RSA-encrypted; null when it can't be read. */
	private static String encryptedMd5(String data) {
		String md5 = tryDecrypt(data);
		return md5 != null && md5.matches("[0-9a-fA-F]{32}") ? md5.toLowerCase() : null;
	}

	/** An MD5 sent either RSA-encrypted or as is. */
	private static String md5Param(String data) {
		String md5 = encryptedMd5(data);
		if (md5 == null && data != null && data.matches("[0-9a-fA-F]{32}")) {
			md5 = data.toLowerCase();
		}
		return md5;
	}

	/** "A=1& B=2" (the app's request parameter, its values not encoded) as a map. */
	private static Map<String, String> fields(String text) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (String pair : text.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				m.put(pair.substring(0, i).trim(), pair.substring(i + 1).trim());
			}
		}
		return m;
	}

	// ---- envelopes ----

	static String ok(JsonElement data) {
		JsonObject r = new JsonObject();
		r.addProperty("flag", 1);
		r.addProperty("errorMessage", "");
		if (data != null) {
			r.add("data", data);
		}
		return r.toString();
	}

	static String okList(JsonArray list) {
		JsonObject r = new JsonObject();
		r.addProperty("flag", 1);
		r.addProperty("errorMessage", "");
		r.add("list", list);
		return r.toString();
	}

	static String fail(String message) {
		return fail(0, message);
	}

	static String fail(int flag, String message) {
		JsonObject r = new JsonObject();
		r.addProperty("flag", flag);
		r.addProperty("errorMessage", message);
		return r.toString();
	}

	/** Deal.ashx: msgCode "1001" is success; the fields ride at the top level. */
	static String dealOk(JsonObject fields) {
		JsonObject r = fields == null ? new JsonObject() : fields;
		r.addProperty("msgCode", "1001");
		r.addProperty("failInfo", "");
		return r.toString();
	}

	static String dealFail(String code, String message) {
		JsonObject r = new JsonObject();
		r.addProperty("msgCode", code);
		r.addProperty("failInfo", message);
		return r.toString();
	}

	// ---- data helpers ----

	static String param(Map<String, String> p, String... names) {
		for (String n : names) {
			String v = p.get(n);
			if (v != null && !v.trim().isEmpty() && !"null".equals(v.trim())) {
				return v.trim();
			}
		}
		return "";
	}

	static String str(JsonObject o, String f) {
		return o != null && o.has(f) && !o.get(f).isJsonNull() ? o.get(f).getAsString() : "";
	}

	static BigDecimal dec(JsonObject o, String f) {
		String v = str(o, f);
		return v.isEmpty() ? BigDecimal.ZERO : new BigDecimal(v);
	}

	static String money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** A positive amount with at most two decimals, or null. */
	static BigDecimal amount(String text) {
		try {
			BigDecimal v = new BigDecimal(text.trim());
			if (v.signum() <= 0 || v.scale() > 2) {
				return null;
			}
			return v;
		} catch (Exception e) {
			return null;
		}
	}

	static JsonArray copyAll(JsonArray rows) {
		return rows.deepCopy();
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	static JsonObject member(String memberID) {
		return memberID.isEmpty() ? null : s.find("members", "MemberID", memberID);
	}

	static JsonObject memberByAccount(String userAccount) {
		return userAccount.isEmpty() ? null : s.find("members", "UserAccount", userAccount);
	}

	static JsonObject account(String memberID, String businessAreaID) {
		for (JsonElement e : s.table("accounts")) {
			JsonObject a = e.getAsJsonObject();
			if (str(a, "MemberID").equals(memberID) && str(a, "BusinessAreaID").equals(businessAreaID)) {
				return a;
			}
		}
		return null;
	}

	static List<JsonObject> accountsOf(String memberID) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : s.table("accounts")) {
			if (str(e.getAsJsonObject(), "MemberID").equals(memberID)) {
				list.add(e.getAsJsonObject());
			}
		}
		return list;
	}

	/** The member of a request: MemberID, else the account (userAccount). */
	static JsonObject requestMember(Map<String, String> p) {
		JsonObject m = member(param(p, "MemberID"));
		if (m == null) {
			m = memberByAccount(param(p, "userAccount", "UserAccount"));
		}
		return m;
	}

	/** The business-area account of a request: AccountID (of that member), else the member's account in the area. */
	static JsonObject requestAccount(Map<String, String> p, JsonObject member) {
		JsonObject a = s.find("accounts", "AccountID", param(p, "AccountID"));
		if (a != null && (member == null || str(a, "MemberID").equals(str(member, "MemberID")))) {
			return a;
		}
		return member == null ? null : account(str(member, "MemberID"), param(p, "BusinessAreaID"));
	}

	static JsonObject area(String businessAreaID) {
		return s.find("businessAreas", "BusinessAreaID", businessAreaID);
	}

	static boolean isMd5(String v) {
		return v != null && v.matches("[0-9a-fA-F]{32}");
	}

	static boolean luhn(String number) {
		if (number == null || !number.matches("\\d{2,19}")) {
			return false;
		}
		int sum = 0;
		boolean twice = false;
		for (int i = number.length() - 1; i >= 0; i--) {
			int d = number.charAt(i) - '0';
			if (twice) {
				d *= 2;
				if (d > 9) {
					d -= 9;
				}
			}
			sum += d;
			twice = !twice;
		}
		return sum % 10 == 0;
	}

	static boolean isPhone(String v) {
		return v != null && v.matches("1\\d{10}");
	}

	/** An 18-digit ID number with its check character, or a 15-digit one. */
	static boolean isIDs(String v) {
		if (v == null) {
			return false;
		}
		if (v.matches("\\d{15}")) {
			return true;
		}
		if (!v.matches("\\d{17}[0-9X]")) {
			return false;
		}
		int[] w = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (v.charAt(i) - '0') * w[i];
		}
		return v.charAt(17) == "10X98765432".charAt(sum % 11);
	}

	/** Seed rows give DaysAgo (and At, the time of day); they become real times relative to the server's start. */
	private static void resolveSeedTimes() {
		LocalDateTime now = LocalDateTime.now();
		String[][] tables = { { "creditRecords", "EntryTime" }, { "accountOrders", "Time" }, { "memberCoupons", "EntryTime" } };
		for (String[] t : tables) {
			for (JsonElement e : s.table(t[0])) {
				JsonObject o = e.getAsJsonObject();
				if (!o.has("DaysAgo")) {
					continue;
				}
				LocalDate day = now.toLocalDate().minusDays(o.get("DaysAgo").getAsLong());
				String at = o.has("At") ? o.get("At").getAsString() : "10:00:00";
				LocalDateTime time = LocalDateTime.parse(day + "T" + at);
				if (time.isAfter(now)) {
					time = now.minusMinutes(1);
				}
				o.addProperty(t[1], time.format(TIME));
				o.remove("DaysAgo");
				o.remove("At");
			}
		}
		for (JsonElement e : s.table("memberCoupons")) {
			JsonObject o = e.getAsJsonObject();
			if (!o.has("ReleaseTime")) {
				o.addProperty("ReleaseTime", str(o, "EntryTime"));
			}
		}
	}

	// ---- user data as the app parses it (User, MemberBusinessInfo) ----

	static JsonObject userJson(JsonObject m, JsonObject a) {
		JsonObject u = new JsonObject();
		for (String f : new String[] { "MemberID", "UserAccount", "Name", "Email", "MobilePhone", "Sex", "HeadPhoto",
				"Birthday", "IDs", "P2PAccountID" }) {
			u.addProperty(f, str(m, f));
		}
		if (a != null) {
			addAccount(u, a);
		} else {
			u.addProperty("BusinessAreaID", "");
			u.addProperty("AccountID", "");
		}
		return u;
	}

	static void addAccount(JsonObject u, JsonObject a) {
		u.addProperty("BusinessAreaID", str(a, "BusinessAreaID"));
		JsonObject area = area(str(a, "BusinessAreaID"));
		u.addProperty("BusinessAreaName", str(area, "BusinessAreaName"));
		u.addProperty("AccountID", str(a, "AccountID"));
		u.addProperty("SelfPromotionID", str(a, "SelfPromotionID"));
		u.addProperty("PromotionID", str(a, "PromotionID"));
		u.addProperty("Credit", money(dec(a, "Credit")));
		u.addProperty("SoloCredit", str(a, "SoloCredit"));
		u.addProperty("IsPromotion", str(a, "IsPromotion"));
		JsonArray subs = new JsonArray();
		String self = str(a, "SelfPromotionID");
		for (JsonElement e : s.table("accounts")) {
			JsonObject sub = e.getAsJsonObject();
			if (!self.isEmpty() && self.equals(str(sub, "PromotionID"))
					&& str(sub, "BusinessAreaID").equals(str(a, "BusinessAreaID"))) {
				JsonObject sm = member(str(sub, "MemberID"));
				JsonObject o = new JsonObject();
				o.addProperty("MemberID", str(sm, "MemberID"));
				o.addProperty("UserAccount", str(sm, "UserAccount"));
				o.addProperty("Name", str(sm, "Name"));
				o.addProperty("BusinessAreaID", str(sub, "BusinessAreaID"));
				o.addProperty("AccountID", str(sub, "AccountID"));
				subs.add(o);
			}
		}
		u.add("Subs", subs);
	}

	static JsonObject businessInfo(JsonObject a) {
		JsonObject o = new JsonObject();
		addAccount(o, a);
		o.addProperty("MemberID", str(a, "MemberID"));
		return o;
	}

	// ---- start, settings, agreements ----

	static String businessAreaSetting(Map<String, String> p) {
		JsonObject set = s.find("businessAreaSettings", "BusinessAreaID", param(p, "BusinessAreaID"));
		if (set == null) {
			return fail("商圈不存在");
		}
		return ok(set.deepCopy());
	}

	/** The area of an agreement: the one asked for, else the promoter's, else the first. */
	static String protocolArea(Map<String, String> p) {
		String ba = param(p, "BusinessAreaID");
		if (area(ba) != null) {
			return ba;
		}
		JsonObject promoter = s.find("accounts", "SelfPromotionID", param(p, "promotionId", "PromotionID"));
		if (promoter != null) {
			return str(promoter, "BusinessAreaID");
		}
		return str(s.table("businessAreas").get(0).getAsJsonObject(), "BusinessAreaID");
	}

	static String protocol(Map<String, String> p) {
		String ba = protocolArea(p);
		JsonObject o = new JsonObject();
		o.addProperty("content", HOST + "/protocol.html?BusinessAreaID=" + ba + "&type=regist");
		o.addProperty("PayProtocol", HOST + "/protocol.html?BusinessAreaID=" + ba + "&type=pay");
		return ok(o);
	}

	static String protocolPage(Map<String, String> p) {
		for (JsonElement e : s.table("protocolTexts")) {
			JsonObject t = e.getAsJsonObject();
			if (str(t, "BusinessAreaID").equals(param(p, "BusinessAreaID")) && str(t, "type").equals(param(p, "type"))) {
				StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
				sb.append(str(t, "Title")).append("</title></head><body><h3>").append(str(t, "Title")).append("</h3>");
				for (String line : str(t, "Text").split("\n")) {
					sb.append("<p>").append(line).append("</p>");
				}
				return sb.append("</body></html>").toString();
			}
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><p>协议不存在</p></body></html>";
	}

	// ---- SMS codes ----

	static String sendSms(String mobile, String type) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		JsonObject o = new JsonObject();
		o.addProperty("Mobile", mobile);
		o.addProperty("Code", code);
		o.addProperty("SmsType", type);
		o.addProperty("Time", now());
		o.addProperty("Used", false);
		s.table("smsCodes").add(o);
		System.out.println("[短信] " + mobile + " 验证码: " + code);
		return code;
	}

	/** The unused code sent to the phone in the last 30 minutes that matches, or null. */
	static JsonObject smsCode(String mobile, String code) {
		LocalDateTime since = LocalDateTime.now().minus(Duration.ofMinutes(30));
		JsonArray codes = s.table("smsCodes");
		for (int i = codes.size() - 1; i >= 0; i--) {
			JsonObject o = codes.get(i).getAsJsonObject();
			if (str(o, "Mobile").equals(mobile) && !o.get("Used").getAsBoolean()
					&& LocalDateTime.parse(str(o, "Time"), TIME).isAfter(since)) {
				// only the latest code sent to the phone counts
				return str(o, "Code").equals(code) ? o : null;
			}
		}
		return null;
	}

	static String getVerifCode(Map<String, String> p) {
		String mobile = param(p, "userAccount", "UserAccount");
		String type = param(p, "SmsType");
		if (!isPhone(mobile)) {
			return fail("请输入正确的手机号码");
		}
		if ("1".equals(type)) {
			if (memberByAccount(mobile) != null) {
				return fail("该手机号已注册");
			}
			String promotion = param(p, "PromotionID");
			if (!promotion.isEmpty() && promoter(promotion, param(p, "BusinessAreaID")) == null) {
				return fail("推广人号不存在");
			}
		} else if (memberByAccount(mobile) == null) {
			return fail("该手机号未注册");
		}
		sendSms(mobile, type.isEmpty() ? "1" : type);
		return ok(null);
	}

	static String getDealVerfyCode(Map<String, String> p) {
		JsonObject m = requestMember(p);
		if (m == null) {
			return fail("用户不存在");
		}
		sendSms(str(m, "MobilePhone"), "deal");
		return ok(null);
	}

	static String checkVerCode(Map<String, String> p) {
		JsonObject m = requestMember(p);
		if (m == null) {
			return fail("用户不存在");
		}
		if (smsCode(str(m, "MobilePhone"), param(p, "VerfyCode")) == null) {
			return fail("验证码错误");
		}
		return ok(null);
	}

	// ---- register, login, sign-in ----

	/** The account whose promoter number this is: in the area when one is given. */
	static JsonObject promoter(String promotionID, String businessAreaID) {
		for (JsonElement e : s.table("accounts")) {
			JsonObject a = e.getAsJsonObject();
			if (str(a, "SelfPromotionID").equals(promotionID)
					&& (businessAreaID.isEmpty() || str(a, "BusinessAreaID").equals(businessAreaID))) {
				return a;
			}
		}
		return null;
	}

	static String newPromotionID() {
		for (int n = 300001;; n++) {
			if (s.find("accounts", "SelfPromotionID", String.valueOf(n)) == null) {
				return String.valueOf(n);
			}
		}
	}

	static JsonObject openAccount(String memberID, String businessAreaID, String promotionID) {
		JsonObject a = new JsonObject();
		a.addProperty("AccountID", s.newId("AC"));
		a.addProperty("MemberID", memberID);
		a.addProperty("BusinessAreaID", businessAreaID);
		a.addProperty("Credit", "0.00");
		a.addProperty("SoloCredit", "0");
		a.addProperty("SelfPromotionID", newPromotionID());
		a.addProperty("PromotionID", promotionID);
		a.addProperty("IsPromotion", "0");
		s.table("accounts").add(a);
		return a;
	}

	static String regist(Map<String, String> p) {
		String mobile = param(p, "userAccount", "UserAccount");
		String passwd = param(p, "Passwd");
		String promotion = param(p, "PromotionID");
		String ba = param(p, "BusinessAreaID");
		if (!isPhone(mobile)) {
			return fail("请输入正确的手机号码");
		}
		if (memberByAccount(mobile) != null) {
			return fail("该手机号已注册");
		}
		if (!isMd5(passwd)) {
			return fail("登录密码不能为空");
		}
		JsonObject code = smsCode(mobile, param(p, "verfyCode", "VerfyCode"));
		if (code == null) {
			return fail("验证码错误");
		}
		JsonObject promoter = null;
		if (!promotion.isEmpty()) {
			promoter = promoter(promotion, ba);
			if (promoter == null) {
				return fail("推广人号不存在");
			}
			if (ba.isEmpty()) {
				ba = str(promoter, "BusinessAreaID");
			}
		}
		JsonObject setting = s.find("businessAreaSettings", "BusinessAreaID", ba);
		if (promoter == null && (ba.isEmpty() || "1".equals(str(setting, "ForcePromotion")))) {
			return fail("推广人号不能为空");
		}
		if (area(ba) == null) {
			return fail("商圈不存在");
		}
		code.addProperty("Used", true);
		JsonObject m = new JsonObject();
		m.addProperty("MemberID", s.newId("M"));
		m.addProperty("UserAccount", mobile);
		m.addProperty("Passwd", passwd.toLowerCase());
		m.addProperty("PayPasswd", "");
		m.addProperty("Name", "");
		m.addProperty("Email", "");
		m.addProperty("Sex", "1");
		m.addProperty("Birthday", "");
		m.addProperty("IDs", "");
		m.addProperty("MobilePhone", mobile);
		m.addProperty("HeadPhoto", "");
		m.addProperty("P2PAccountID", "");
		m.addProperty("RegistTime", now());
		s.table("members").add(m);
		JsonObject a = openAccount(str(m, "MemberID"), ba, promotion);
		return ok(userJson(m, a));
	}

	static String login(Map<String, String> p) {
		String userAccount = param(p, "userAccount", "UserAccount");
		if (userAccount.isEmpty()) {
			return fail("用户名不能为空");
		}
		JsonObject m = memberByAccount(userAccount);
		if (m == null) {
			return fail("用户不存在");
		}
		if (!str(m, "Passwd").equalsIgnoreCase(param(p, "Passwd"))) {
			return fail("密码错误");
		}
		// one opened business area: logged into it; several (or none): the app lets the member choose
		List<JsonObject> opened = accountsOf(str(m, "MemberID"));
		return ok(userJson(m, opened.size() == 1 ? opened.get(0) : null));
	}

	static JsonObject signInKeys() {
		JsonObject o = new JsonObject();
		o.addProperty("DataKey", dataKey);
		for (Map.Entry<String, String> e : desKeys.entrySet()) {
			o.addProperty(e.getKey(), e.getValue());
		}
		o.addProperty("SignTime", now());
		return o;
	}

	/** signin / SignIn: by the business-area account (AccountID) or by the member (userAccount). */
	static String signIn(Map<String, String> p) {
		String accountID = param(p, "AccountID");
		if (!accountID.isEmpty()) {
			if (s.find("accounts", "AccountID", accountID) == null) {
				return fail("商圈账户不存在");
			}
		} else if (memberByAccount(param(p, "userAccount", "UserAccount", "CustomerID")) == null) {
			return fail("用户不存在");
		}
		return ok(signInKeys());
	}

	/**
	 * Deal.ashx signin (Pay.sign, CustomerID = a member's account or a card-reader merchant of posCustomers): the
	 * keys with their check values; NeedSynICData "1" when the customer has the current IC parameters (icSync).
	 */
	static String dealSignIn(Map<String, String> p) {
		String cid = param(p, "CustomerID", "userAccount");
		if (cid.isEmpty()) {
			return dealFail("9002", "用户名不能为空");
		}
		if (memberByAccount(cid) == null && s.find("posCustomers", "CustomerID", cid) == null) {
			return dealFail("9002", "用户不存在");
		}
		JsonObject o = signInKeys();
		o.addProperty("MKCV", kcv(desKeys.get("MacKey")));
		o.addProperty("PKCV", kcv(desKeys.get("PinKey")));
		o.addProperty("EKCV", kcv(desKeys.get("EncKey")));
		o.addProperty("MainKeyCV", kcv(desKeys.get("MainKey")));
		JsonObject payKeys = s.data.has("payKeys") ? s.data.getAsJsonObject("payKeys") : null;
		o.addProperty("ProductVersion", payKeys == null ? "3.0" : str(payKeys, "ProductVersion"));
		JsonObject sync = s.find("icSync", "CustomerID", cid);
		String version = s.data.has("icParams") ? str(s.data.getAsJsonObject("icParams"), "Version") : "";
		o.addProperty("NeedSynICData", sync != null && version.equals(str(sync, "Version")) ? "1" : "0");
		o.addProperty("CanBindWX", "0");
		return dealOk(o);
	}

	// ---- passwords ----

	static String modifyLoginPasswd(Map<String, String> p) {
		JsonObject m = requestMember(p);
		if (m == null) {
			return fail("用户不存在");
		}
		String oldPasswd = param(p, "oldPasswd");
		String newPasswd = param(p, "newPasswd");
		if (!str(m, "Passwd").equalsIgnoreCase(oldPasswd)) {
			return fail("原登录密码错误");
		}
		if (!isMd5(newPasswd)) {
			return fail("新密码不能为空");
		}
		if (newPasswd.equalsIgnoreCase(oldPasswd)) {
			return fail("新密码不能与原密码相同");
		}
		m.addProperty("Passwd", newPasswd.toLowerCase());
		return ok(null);
	}

	static String modifyPayPasswd(Map<String, String> p) {
		JsonObject m = requestMember(p);
		if (m == null) {
			return fail("用户不存在");
		}
		String oldPasswd = encryptedMd5(param(p, "oldPasswd"));
		String newPasswd = encryptedMd5(param(p, "newPasswd"));
		if (oldPasswd == null || newPasswd == null) {
			return fail("密码解密失败，请重新签到");
		}
		if (!str(m, "PayPasswd").equalsIgnoreCase(oldPasswd)) {
			return fail("原支付密码错误");
		}
		if (newPasswd.equals(oldPasswd)) {
			return fail("新密码不能与原密码相同");
		}
		m.addProperty("PayPasswd", newPasswd);
		return ok(null);
	}

	static String resetPayPassword(Map<String, String> p) {
		JsonObject m = requestMember(p);
		if (m == null) {
			return fail("用户不存在");
		}
		JsonObject code = smsCode(str(m, "MobilePhone"), param(p, "VerfyCode"));
		if (code == null) {
			return fail("验证码错误");
		}
		String passwd = md5Param(param(p, "NewPassword"));
		if (passwd == null) {
			return fail("新密码不能为空");
		}
		code.addProperty("Used", true);
		m.addProperty("PayPasswd", passwd);
		return ok(null);
	}

	/** The member may not be logged in: MemberID, the phone, or the phone the code was sent to. */
	static String resetLoginPassword(Map<String, String> p) {
		String verfyCode = param(p, "VerfyCode", "verfyCode");
		JsonObject m = requestMember(p);
		if (m == null) {
			m = memberByAccount(param(p, "Mobile", "MobilePhone"));
		}
		if (m == null) {
			JsonArray codes = s.table("smsCodes");
			for (int i = codes.size() - 1; i >= 0 && m == null; i--) {
				JsonObject o = codes.get(i).getAsJsonObject();
				if (str(o, "Code").equals(verfyCode) && !o.get("Used").getAsBoolean()) {
					m = memberByAccount(str(o, "Mobile"));
				}
			}
		}
		if (m == null) {
			return fail("用户不存在");
		}
		JsonObject code = smsCode(str(m, "MobilePhone"), verfyCode);
		if (code == null) {
			return fail("验证码错误");
		}
		String passwd = md5Param(param(p, "NewPassword", "Passwd"));
		if (passwd == null) {
			return fail("新密码不能为空");
		}
		code.addProperty("Used", true);
		m.addProperty("Passwd", passwd);
		return ok(null);
	}

	// ---- business areas, member ----

	static String userBusinessAreaList(Map<String, String> p) {
		JsonObject m = memberByAccount(param(p, "UserAccount", "userAccount"));
		if (m == null) {
			return fail("用户不存在");
		}
		JsonArray list = new JsonArray();
		for (JsonElement e : s.table("businessAreas")) {
			JsonObject ba = e.getAsJsonObject();
			JsonObject a = account(str(m, "MemberID"), str(ba, "BusinessAreaID"));
			JsonObject o = new JsonObject();
			o.addProperty("BusinessAreaID", str(ba, "BusinessAreaID"));
			o.addProperty("BusinessAreaName", str(ba, "BusinessAreaName"));
			o.addProperty("AccountID", str(a, "AccountID"));
			list.add(o);
		}
		return okList(list);
	}

	static String memberBusinessInfo(Map<String, String> p) {
		JsonObject m = member(param(p, "MemberID"));
		if (m == null) {
			return fail("用户不存在");
		}
		JsonObject a = account(str(m, "MemberID"), param(p, "BusinessAreaID"));
		if (a == null) {
			return fail("请先开通商圈功能");
		}
		return ok(businessInfo(a));
	}

	static String openBusinessArea(Map<String, String> p) {
		JsonObject m = member(param(p, "MemberID"));
		String ba = param(p, "BusinessAreaID");
		if (m == null) {
			return fail("用户不存在");
		}
		if (area(ba) == null) {
			return fail("商圈不存在");
		}
		if (account(str(m, "MemberID"), ba) != null) {
			return fail("该商圈已开通");
		}
		JsonObject a = openAccount(str(m, "MemberID"), ba, "");
		return ok(businessInfo(a));
	}

	static String memberInfo(Map<String, String> p) {
		JsonObject m = requestMember(p);
		if (m == null) {
			return fail("用户不存在");
		}
		return ok(userJson(m, account(str(m, "MemberID"), param(p, "BusinessAreaID"))));
	}

	static String updateUserInfo(Map<String, String> p) {
		JsonObject m = requestMember(p);
		if (m == null) {
			return fail("用户不存在");
		}
		String email = param(p, "Email");
		String ids = param(p, "IDs");
		String sex = param(p, "Sex");
		String birthday = param(p, "Birthday");
		if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return fail("邮箱格式不正确");
		}
		if (!ids.isEmpty() && !isIDs(ids)) {
			return fail("身份证号不正确");
		}
		if (!sex.isEmpty() && !sex.equals("0") && !sex.equals("1")) {
			return fail("性别不正确");
		}
		if (!birthday.isEmpty()) {
			try {
				LocalDate.parse(birthday);
			} catch (Exception e) {
				return fail("生日格式不正确");
			}
		}
		m.addProperty("Name", param(p, "Name"));
		m.addProperty("Email", email);
		m.addProperty("IDs", ids);
		if (!sex.isEmpty()) {
			m.addProperty("Sex", sex);
		}
		m.addProperty("Birthday", birthday);
		return ok(userJson(m, requestAccount(p, m)));
	}

	/** Multipart upload (FileUploadControler); its reply uses flag "0000". The picture itself is not kept. */
	static String updateHeadPhoto(Map<String, String> p) {
		JsonObject r = new JsonObject();
		JsonObject m = requestMember(p);
		int size = StubServer.intOf(p, "data", 0);
		if (m == null) {
			r.addProperty("flag", "1002");
			r.addProperty("errorMessage", "用户不存在");
		} else if (size <= 0) {
			r.addProperty("flag", "1003");
			r.addProperty("errorMessage", "没有收到图片");
		} else {
			String url = HOST + "/headphoto/" + str(m, "MemberID") + ".png";
			m.addProperty("HeadPhoto", url);
			m.addProperty("HeadPhotoSize", size);
			r.addProperty("flag", "0000");
			r.addProperty("errorMessage", "");
			r.addProperty("data", url);
		}
		return r.toString();
	}

	// ---- bank card (for withdraw) ----

	static JsonObject bankCardOf(String memberID) {
		return s.find("bankCards", "MemberID", memberID);
	}

	static JsonObject cardJson(JsonObject c) {
		JsonObject o = c.deepCopy();
		o.remove("MemberID");
		return o;
	}

	static String queryBankCard(Map<String, String> p) {
		JsonObject m = requestMember(p);
		if (m == null) {
			return fail("用户不存在");
		}
		JsonObject c = bankCardOf(str(m, "MemberID"));
		if (c == null) {
			return fail("您还没有绑定银行卡");
		}
		return ok(cardJson(c));
	}

	/** Bindbankcard / Updatebankcard: RequestParam RSA-encrypted, "CardNumber=..& ZhiHang=..& ...& ID=..". */
	static String saveBankCard(Map<String, String> p, boolean update) {
		JsonObject m = requestMember(p);
		if (m == null) {
			return fail("用户不存在");
		}
		String text = tryDecrypt(param(p, "RequestParam"));
		if (text == null) {
			return fail("数据解密失败，请重新签到");
		}
		Map<String, String> f = fields(text);
		String cardNumber = f.getOrDefault("CardNumber", "");
		String holder = f.getOrDefault("CardHolder", "");
		String phone = f.getOrDefault("MobilePhone", "");
		String ids = f.getOrDefault("IDs", "");
		String province = f.getOrDefault("Province", "");
		String city = f.getOrDefault("City", "");
		JsonObject bank = s.find("banks", "CODE", f.getOrDefault("BankCode", ""));
		if (bank == null) {
			return fail("请选择开户行");
		}
		if (!luhn(cardNumber)) {
			return fail("银行卡号不正确");
		}
		if (holder.isEmpty()) {
			return fail("请输入持卡人姓名");
		}
		if (!isPhone(phone)) {
			return fail("手机号不正确");
		}
		if (!isIDs(ids)) {
			return fail("身份证号不正确");
		}
		if (province.isEmpty() || "null".equals(province) || city.isEmpty() || "null".equals(city)) {
			return fail("请选择开户地区");
		}
		JsonObject c = bankCardOf(str(m, "MemberID"));
		if (update) {
			if (c == null || !str(c, "id").equals(f.getOrDefault("ID", ""))) {
				return fail("银行卡不存在");
			}
		} else {
			if (c != null) {
				return fail(36, "您已绑定银行卡，如需更换请修改银行卡");
			}
			c = new JsonObject();
			c.addProperty("id", s.newId("BC"));
			c.addProperty("MemberID", str(m, "MemberID"));
			s.table("bankCards").add(c);
		}
		c.addProperty("cardHolder", holder);
		c.addProperty("mobilePhone", phone);
		c.addProperty("IDs", ids);
		c.addProperty("province", province);
		c.addProperty("city", city);
		c.addProperty("zhiHang", f.getOrDefault("ZhiHang", ""));
		c.addProperty("fenHang", f.getOrDefault("FenHang", ""));
		c.addProperty("bankName", str(bank, "Name"));
		c.addProperty("bankCard", cardNumber);
		c.addProperty("bankCode", str(bank, "CODE"));
		c.addProperty("accountType", f.getOrDefault("AccountType", ""));
		return ok(cardJson(c));
	}

	// ---- member cards ----

	static String prepaymentCardCompanies(Map<String, String> p) {
		JsonArray list = new JsonArray();
		for (JsonElement e : s.table("prepaidCompanies")) {
			JsonObject c = e.getAsJsonObject();
			if (str(c, "BusinessAreaID").equals(param(p, "BusinessAreaID"))) {
				JsonObject o = new JsonObject();
				o.addProperty("Name", str(c, "Name"));
				o.addProperty("CODE", str(c, "CODE"));
				list.add(o);
			}
		}
		return okList(list);
	}

	static String cards(Map<String, String> p) {
		JsonObject m = requestMember(p);
		if (m == null) {
			return fail("用户不存在");
		}
		JsonArray list = new JsonArray();
		for (JsonElement e : s.table("memberCards")) {
			JsonObject c = e.getAsJsonObject();
			if (str(c, "MemberID").equals(str(m, "MemberID"))) {
				JsonObject o = c.deepCopy();
				o.remove("MemberID");
				list.add(o);
			}
		}
		return okList(list);
	}

	static String bindCard(Map<String, String> p) {
		JsonObject m = requestMember(p);
		if (m == null) {
			return fail("用户不存在");
		}
		String number = param(p, "CardNumber");
		String type = param(p, "CardType");
		String name = param(p, "BankName");
		String code = param(p, "Code");
		if ("0".equals(type)) {
			if (name.isEmpty()) {
				return fail("请选择银行");
			}
			if (!luhn(number)) {
				return fail("银行卡号不正确");
			}
		} else if ("2".equals(type)) {
			JsonObject company = s.find("prepaidCompanies", "CODE", code);
			if (company == null) {
				company = s.find("prepaidCompanies", "Name", name);
			}
			if (company == null) {
				return fail("请选择发卡公司");
			}
			if (!number.matches("[0-9A-Za-z]{6,30}")) {
				return fail("卡号不正确");
			}
			name = str(company, "Name");
			code = str(company, "CODE");
		} else {
			return fail("卡类型不正确");
		}
		for (JsonElement e : s.table("memberCards")) {
			JsonObject c = e.getAsJsonObject();
			if (str(c, "MemberID").equals(str(m, "MemberID")) && str(c, "CardNumber").equals(number)) {
				return fail("该卡已绑定");
			}
		}
		JsonObject c = new JsonObject();
		c.addProperty("ID", s.newId("UC"));
		c.addProperty("MemberID", str(m, "MemberID"));
		c.addProperty("BankName", name);
		c.addProperty("CardNumber", number);
		// the list's card kinds: 0 unknown (a bank card by number alone), 4 prepaid
		c.addProperty("BankCardType", "2".equals(type) ? 4 : 0);
		c.addProperty("Code", code);
		s.table("memberCards").add(c);
		return ok(null);
	}

	static String unBindCard(Map<String, String> p) {
		JsonObject m = requestMember(p);
		if (m == null) {
			return fail("用户不存在");
		}
		for (Iterator<JsonElement> it = s.table("memberCards").iterator(); it.hasNext();) {
			JsonObject c = it.next().getAsJsonObject();
			if (str(c, "ID").equals(param(p, "ID")) && str(c, "MemberID").equals(str(m, "MemberID"))) {
				it.remove();
				return ok(null);
			}
		}
		return fail("会员卡不存在");
	}

	// ---- balance flows and orders ----

	static JsonObject addFlow(JsonObject a, BigDecimal value, boolean in, String moneyType, String typeName,
			String status) {
		JsonObject r = new JsonObject();
		r.addProperty("FlowID", s.newId("F"));
		r.addProperty("AccountID", str(a, "AccountID"));
		r.addProperty("EntryTime", now());
		r.addProperty("Credit", "2".equals(moneyType) ? money(value) : value.stripTrailingZeros().toPlainString());
		r.addProperty("MoneyType", moneyType);
		r.addProperty("Type", in ? "1" : "3");
		r.addProperty("TypeName", typeName);
		r.addProperty("Status", status);
		s.table("creditRecords").add(r);
		return r;
	}

	static JsonObject addOrder(JsonObject a, String prefix, String name, BigDecimal value, BigDecimal fee, String code,
			String codeStr, String state, String stateStr) {
		JsonObject o = new JsonObject();
		o.addProperty("OrderID", s.newId(prefix));
		o.addProperty("AccountID", str(a, "AccountID"));
		o.addProperty("Time", now());
		o.addProperty("OrderName", name);
		o.addProperty("Money", money(value));
		o.addProperty("Fee", money(fee));
		o.addProperty("Code", code);
		o.addProperty("CodeStr", codeStr);
		o.addProperty("State", state);
		o.addProperty("StateStr", stateStr);
		s.table("accountOrders").add(o);
		return o;
	}

	static void setState(JsonObject order, String state, String stateStr) {
		order.addProperty("State", state);
		order.addProperty("StateStr", stateStr);
	}

	static void addBalance(JsonObject a, BigDecimal value) {
		a.addProperty("Credit", money(dec(a, "Credit").add(value)));
	}

	/** Withdrawals: RequestParam RSA-encrypted "Passwd=<MD5 upper>& Money=x"; paid out T+1, fee 0.5%. */
	static String withdraw(Map<String, String> p) {
		JsonObject m = requestMember(p);
		JsonObject a = requestAccount(p, m);
		if (m == null || a == null) {
			return fail("商圈账户不存在");
		}
		String text = tryDecrypt(param(p, "RequestParam"));
		if (text == null) {
			return fail("数据解密失败，请重新签到");
		}
		Map<String, String> f = fields(text);
		if (str(m, "PayPasswd").isEmpty()) {
			return fail("请先设置支付密码");
		}
		if (!str(m, "PayPasswd").equalsIgnoreCase(f.getOrDefault("Passwd", ""))) {
			return fail("支付密码错误");
		}
		BigDecimal value = amount(f.getOrDefault("Money", ""));
		if (value == null) {
			return fail("提现金额不正确");
		}
		JsonObject card = bankCardOf(str(m, "MemberID"));
		if (card == null) {
			return fail("请先绑定银行卡");
		}
		if (value.compareTo(dec(a, "Credit")) > 0) {
			return fail("提现金额超过余额");
		}
		BigDecimal fee = value.multiply(new BigDecimal("0.005")).setScale(2, RoundingMode.HALF_UP);
		addBalance(a, value.negate());
		addFlow(a, value, false, "2", "余额提现", "处理中");
		JsonObject order = addOrder(a, "TX", "余额提现", value, fee, "3", "提现", "2", "处理中");
		JsonObject d = new JsonObject();
		d.addProperty("OrderID", str(order, "OrderID"));
		d.addProperty("CardNumber", str(card, "bankCard"));
		d.addProperty("Money", money(value));
		d.addProperty("Fee", money(fee));
		d.addProperty("PaymentDate", "1");
		d.addProperty("Credit", str(a, "Credit"));
		return ok(d);
	}

	static LocalDate day(String text) {
		if (text.matches("\\d{2}-\\d{2}-\\d{2}")) {
			text = "20" + text;
		}
		return LocalDate.parse(text);
	}

	/** Getcreditrecorders: Type -1 all / 1 in / 3 out; MoneyFlowType -1 all / 2 balance / 4 points; paged by FlowID. */
	static String creditRecorders(Map<String, String> p) {
		JsonObject a = requestAccount(p, requestMember(p));
		if (a == null) {
			return fail("商圈账户不存在");
		}
		LocalDate start = null, end = null;
		try {
			if (!param(p, "StartDate").isEmpty()) {
				start = day(param(p, "StartDate"));
			}
			if (!param(p, "EndDate").isEmpty()) {
				end = day(param(p, "EndDate"));
			}
		} catch (Exception e) {
			return fail("日期格式不正确");
		}
		if (start != null && end != null && end.isBefore(start)) {
			return fail("结束时间不能小于起始时间");
		}
		String type = param(p, "Type");
		String moneyType = param(p, "MoneyFlowType");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : s.table("creditRecords")) {
			JsonObject r = e.getAsJsonObject();
			if (!str(r, "AccountID").equals(str(a, "AccountID"))) {
				continue;
			}
			LocalDate d = LocalDateTime.parse(str(r, "EntryTime"), TIME).toLocalDate();
			if ((start != null && d.isBefore(start)) || (end != null && d.isAfter(end))) {
				continue;
			}
			if (!type.isEmpty() && !"-1".equals(type) && !type.equals(str(r, "Type"))) {
				continue;
			}
			if (!moneyType.isEmpty() && !"-1".equals(moneyType) && !moneyType.equals(str(r, "MoneyType"))) {
				continue;
			}
			rows.add(r);
		}
		rows.sort(Comparator.comparing((JsonObject r) -> str(r, "EntryTime")).thenComparing(r -> str(r, "FlowID"))
				.reversed());
		String last = param(p, "LastestFlowID");
		int from = 0;
		if (!last.isEmpty()) {
			from = rows.size();
			for (int i = 0; i < rows.size(); i++) {
				if (str(rows.get(i), "FlowID").equals(last)) {
					from = i + 1;
					break;
				}
			}
		}
		int size = StubServer.intOf(p, "Size", 20);
		JsonArray list = new JsonArray();
		for (int i = from; i < rows.size() && list.size() < size; i++) {
			JsonObject r = rows.get(i);
			JsonObject o = new JsonObject();
			o.addProperty("FlowID", str(r, "FlowID"));
			boolean in = "1".equals(str(r, "Type"));
			o.addProperty("Credit", (in ? "+" : "-") + str(r, "Credit"));
			o.addProperty("Type", str(r, "Type"));
			o.addProperty("TypeName", str(r, "TypeName"));
			o.addProperty("Status", str(r, "Status"));
			o.addProperty("EntryTime", str(r, "EntryTime"));
			o.addProperty("MoneyType", str(r, "MoneyType"));
			o.addProperty("TradeType", in ? "收入" : "支出");
			list.add(o);
		}
		return okList(list);
	}

	/** getorders / Getorders: one month (date yyyy-MM), newest first; minID asks for newer ones, maxID for older. */
	static String orders(Map<String, String> p) {
		JsonObject a = requestAccount(p, requestMember(p));
		if (a == null) {
			return fail("商圈账户不存在");
		}
		YearMonth month;
		try {
			month = param(p, "date").isEmpty() ? YearMonth.now() : YearMonth.parse(param(p, "date"));
		} catch (Exception e) {
			return fail("月份格式不正确");
		}
		if (month.isAfter(YearMonth.now())) {
			return fail("不能查询未来月份的订单");
		}
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : s.table("accountOrders")) {
			JsonObject o = e.getAsJsonObject();
			if (str(o, "AccountID").equals(str(a, "AccountID"))
					&& YearMonth.from(LocalDateTime.parse(str(o, "Time"), TIME)).equals(month)) {
				rows.add(o);
			}
		}
		rows.sort(Comparator.comparing((JsonObject o) -> str(o, "Time")).thenComparing(o -> str(o, "OrderID"))
				.reversed());
		int from = 0, to = rows.size();
		for (int i = 0; i < rows.size(); i++) {
			String id = str(rows.get(i), "OrderID");
			if (id.equals(param(p, "minID"))) {
				to = i;
			}
			if (id.equals(param(p, "maxID"))) {
				from = i + 1;
			}
		}
		int count = StubServer.intOf(p, "count", 20);
		JsonArray list = new JsonArray();
		for (int i = from; i < to && list.size() < count; i++) {
			JsonObject o = rows.get(i);
			JsonObject r = new JsonObject();
			for (String f : new String[] { "OrderID", "OrderName", "Money", "Fee", "Code", "CodeStr", "State",
					"StateStr" }) {
				r.addProperty(f, str(o, f));
			}
			r.addProperty("OrderTime", LocalDateTime.parse(str(o, "Time"), TIME).format(ORDER_TIME));
			list.add(r);
		}
		return okList(list);
	}

	// ---- recharge ----

	static final String PAY_FAST = "4";
	static final String PAY_WEIXIN = "5";

	/** memberrecharge: makes the order; PayType 4 answers the fast-payment parameters, 5 the WeChat ones. */
	static String memberRecharge(Map<String, String> p) {
		JsonObject m = requestMember(p);
		JsonObject a = requestAccount(p, m);
		if (m == null || a == null) {
			return fail("商圈账户不存在");
		}
		BigDecimal value = amount(param(p, "Money"));
		if (value == null) {
			return fail("充值金额必须大于0");
		}
		if (value.compareTo(new BigDecimal("50000")) > 0) {
			return fail("单笔充值不能超过50000元");
		}
		String payType = param(p, "PayType");
		if (!PAY_FAST.equals(payType) && !PAY_WEIXIN.equals(payType)) {
			return fail("不支持的支付方式");
		}
		JsonObject order = addOrder(a, "CZ", "账户充值", value, BigDecimal.ZERO, "1", "充值", "2", "待支付");
		order.addProperty("Recharge", true);
		order.addProperty("PayType", payType);
		order.addProperty("MemberID", str(m, "MemberID"));
		JsonObject o = new JsonObject();
		o.addProperty("OrderID", str(order, "OrderID"));
		o.addProperty("OrderName", str(order, "OrderName"));
		o.addProperty("Money", str(order, "Money"));
		o.addProperty("ReturnSoloCredit", "0");
		o.addProperty("ReturnCashCredit", "0");
		o.addProperty("OrderTime", str(order, "Time"));
		o.addProperty("Status", "0");
		JsonObject d = new JsonObject();
		d.add("Order", o);
		if (PAY_FAST.equals(payType)) {
			JsonObject agency = s.data.getAsJsonObject("fastPayAgency");
			JsonObject fp = new JsonObject();
			fp.addProperty("Tag", str(agency, "Tag"));
			fp.addProperty("AngencyID", str(agency, "AngencyID"));
			fp.addProperty("AngencyName", str(agency, "AngencyName"));
			fp.addProperty("AngencyKey", str(agency, "AngencyKey"));
			fp.addProperty("BackUrl", str(agency, "BackUrl"));
			fp.addProperty("BackOrderID", str(order, "OrderID"));
			fp.addProperty("PlatID", str(agency, "PlatID"));
			fp.addProperty("PostUrl", str(agency, "PostUrl"));
			fp.addProperty("PostData", str(agency, "PostData"));
			fp.addProperty("Verfify", StubServer.md5(str(agency, "AngencyID") + str(order, "OrderID")
					+ str(order, "Money") + str(agency, "AngencyKey")).toUpperCase());
			d.add("FastParam", fp);
		} else {
			JsonObject set = s.find("businessAreaSettings", "BusinessAreaID", str(a, "BusinessAreaID"));
			java.util.TreeMap<String, String> wx = new java.util.TreeMap<String, String>();
			wx.put("appid", str(set, "WXAppID"));
			wx.put("partnerid", s.data.has("wxPay") ? str(s.data.getAsJsonObject("wxPay"), "PartnerID") : "1900000109");
			// WeChat Pay issues a prepay id through its unified-order API. Here the id is made up
			// locally from "wx", the order ID and a random hex number, so WeChat has no matching
			// order.
			wx.put("prepayid", "wx" + str(order, "OrderID") + Long.toHexString(RANDOM.nextLong()));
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
			pp.addProperty("sign", StubServer.md5(sign.toString()).toUpperCase());
			d.add("PayParam", pp);
			order.addProperty("PrepayID", str(pp, "prepayid"));
			// WeChat tells the server of the payment by itself (its notify); the billing switch stands for it
			if (StubServer.paid) {
				rechargePaid(order);
			}
		}
		return ok(d);
	}

	/** A recharge order (accountOrders row) has been paid: the balance goes up. */
	public static void rechargePaid(JsonObject order) {
		if (!"2".equals(str(order, "State"))) {
			return;
		}
		JsonObject a = s.find("accounts", "AccountID", str(order, "AccountID"));
		setState(order, "4", "充值成功");
		addBalance(a, dec(order, "Money"));
		addFlow(a, dec(order, "Money"), true, "2", "账户充值", "成功");
	}

	static String cancelRecharge(Map<String, String> p) {
		JsonObject m = requestMember(p);
		JsonObject order = s.find("accountOrders", "OrderID", param(p, "OrderID"));
		if (order == null || !order.has("Recharge") || m == null
				|| !str(order, "MemberID").equals(str(m, "MemberID"))) {
			return fail("订单不存在");
		}
		if ("4".equals(str(order, "State"))) {
			return fail("订单已支付，不能取消");
		}
		if ("7".equals(str(order, "State"))) {
			return fail("订单已取消");
		}
		setState(order, "7", "已取消");
		return ok(null);
	}

	// ---- face-to-face payment ----

	static JsonObject fixOrderJson(JsonObject o) {
		JsonObject r = new JsonObject();
		for (String f : new String[] { "OrderID", "CustomerID", "CustomerName", "DueMoney", "OrderStatue" }) {
			r.addProperty(f, str(o, f));
		}
		return r;
	}

	static String fixPayOrder(Map<String, String> p) {
		JsonObject o = s.find("fixpayOrders", "OrderID", param(p, "orderId", "OrderId"));
		if (o == null) {
			return fail("订单不存在");
		}
		String ba = param(p, "BusinessAreaID");
		if (!ba.isEmpty() && !ba.equals(str(o, "BusinessAreaID"))) {
			return fail("该订单不属于当前商圈");
		}
		return ok(fixOrderJson(o));
	}

	/** payOrder: payPassword RSA(MD5); CouponIDs the member coupons (ID) that offset the due money. */
	static String payFixOrder(Map<String, String> p) {
		JsonObject o = s.find("fixpayOrders", "OrderID", param(p, "OrderId", "orderId"));
		if (o == null) {
			return fail("订单不存在");
		}
		if ("4".equals(str(o, "OrderStatue"))) {
			return fail("订单已支付");
		}
		JsonObject m = requestMember(p);
		if (m == null) {
			return fail("用户不存在");
		}
		JsonObject a = s.find("accounts", "AccountID", param(p, "AccountID"));
		if (a == null || !str(a, "MemberID").equals(str(m, "MemberID"))) {
			a = account(str(m, "MemberID"), str(o, "BusinessAreaID"));
		}
		if (a == null || !str(a, "BusinessAreaID").equals(str(o, "BusinessAreaID"))) {
			return fail("该订单不属于当前商圈");
		}
		String passwd = encryptedMd5(param(p, "payPassword"));
		if (passwd == null) {
			return fail("支付密码解密失败，请重新签到");
		}
		if (str(m, "PayPasswd").isEmpty()) {
			return fail("请先设置支付密码");
		}
		if (!str(m, "PayPasswd").equalsIgnoreCase(passwd)) {
			return fail("支付密码错误");
		}
		List<JsonObject> coupons = new ArrayList<JsonObject>();
		BigDecimal offset = BigDecimal.ZERO;
		for (String id : param(p, "CouponIDs").split(",")) {
			if (id.trim().isEmpty()) {
				continue;
			}
			JsonObject c = s.find("memberCoupons", "ID", id.trim());
			if (c == null || !str(c, "MemberID").equals(str(m, "MemberID")) || coupons.contains(c)) {
				return fail("优惠券不存在");
			}
			if (!"5".equals(str(c, "Status"))) {
				return fail("优惠券不可用");
			}
			if (!str(c, "CustomerID").isEmpty() && !str(c, "CustomerID").equals(str(o, "CustomerID"))) {
				return fail("优惠券不能在该商户使用");
			}
			coupons.add(c);
			offset = offset.add(dec(c, "FaceMoney"));
		}
		BigDecimal due = dec(o, "DueMoney");
		BigDecimal pay = due.subtract(offset).max(BigDecimal.ZERO);
		if (pay.compareTo(dec(a, "Credit")) > 0) {
			return fail("余额不足，请先充值");
		}
		for (JsonObject c : coupons) {
			c.addProperty("Status", "6");
			c.addProperty("UseTime", now());
		}
		addBalance(a, pay.negate());
		if (pay.signum() > 0) {
			addFlow(a, pay, false, "2", "当面付", "成功");
		}
		addOrder(a, "DM", str(o, "CustomerName"), pay, BigDecimal.ZERO, "2", "当面付", "4", "支付成功");
		o.addProperty("OrderStatue", "4");
		o.addProperty("PaidBy", str(a, "AccountID"));
		o.addProperty("PaidMoney", money(pay));
		o.addProperty("CouponMoney", money(offset));
		o.addProperty("PaidTime", now());
		JsonObject d = fixOrderJson(o);
		d.addProperty("PayMoney", money(pay));
		d.addProperty("CouponMoney", money(offset));
		d.addProperty("Credit", str(a, "Credit"));
		return ok(d);
	}

	// ---- member coupons ----

	/** GetMemberCoupons: the member's coupons in the area, by merchant and Status ("5" usable, "6" used). */
	static String memberCoupons(Map<String, String> p) {
		JsonObject m = requestMember(p);
		if (m == null) {
			return fail("用户不存在");
		}
		String ba = param(p, "BusinessAreaID");
		String customer = param(p, "CustomerID");
		String status = param(p, "Status");
		JsonArray rows = new JsonArray();
		for (JsonElement e : s.table("memberCoupons")) {
			JsonObject c = e.getAsJsonObject();
			if (!str(c, "MemberID").equals(str(m, "MemberID"))
					|| (!ba.isEmpty() && !ba.equals(str(c, "BusinessAreaID")))
					|| (!customer.isEmpty() && !customer.equals(str(c, "CustomerID")))
					|| (!status.isEmpty() && !"-1".equals(status) && !"0".equals(status) && !status.equals(str(c, "Status")))) {
				continue;
			}
			JsonObject o = c.deepCopy();
			o.remove("MemberID");
			o.addProperty("Distance", "");
			rows.add(o);
		}
		JsonObject d = new JsonObject();
		d.addProperty("total", String.valueOf(rows.size()));
		d.add("list", StubServer.page(rows, StubServer.intOf(p, "Page", 1), StubServer.intOf(p, "Count", 10)));
		return ok(d);
	}

	static String delMemberCoupon(Map<String, String> p) {
		JsonObject m = requestMember(p);
		if (m == null) {
			return fail("用户不存在");
		}
		String number = param(p, "CouponNumber");
		for (Iterator<JsonElement> it = s.table("memberCoupons").iterator(); it.hasNext();) {
			JsonObject c = it.next().getAsJsonObject();
			if (str(c, "MemberID").equals(str(m, "MemberID"))
					&& (str(c, "ID").equals(number) || str(c, "Code").equals(number))) {
				it.remove();
				return ok(null);
			}
		}
		return fail("优惠券不存在");
	}

	// ---- the fast-payment gateway (Deal.ashx) ----

	static String mask(String card) {
		return card.length() > 10 ? card.substring(0, 6) + "******" + card.substring(card.length() - 4) : card;
	}

	static JsonObject gatewayMember(Map<String, String> p) {
		JsonObject a = s.find("accounts", "AccountID", param(p, "AccountID"));
		if (a != null) {
			return member(str(a, "MemberID"));
		}
		// no account sent (the China Bank screens, the unbind): the member whose order the gateway collects
		String orderID = param(p, "OrderID");
		if (!orderID.isEmpty() && !str(gatewayOrder(orderID), "MemberID").isEmpty()) {
			return member(str(gatewayOrder(orderID), "MemberID"));
		}
		return memberByAccount(param(p, "CustomerID", "userAccount"));
	}

	static String gatewaySupportBanks(Map<String, String> p) {
		JsonObject r = new JsonObject();
		r.add("retLt", copyAll(s.table("gatewayBanks")));
		return dealOk(r);
	}

	static String gatewayUserCards(Map<String, String> p) {
		JsonObject m = gatewayMember(p);
		if (m == null) {
			return dealFail("9002", "用户不存在");
		}
		JsonArray list = new JsonArray();
		for (JsonElement e : s.table("fastPayCards")) {
			JsonObject c = e.getAsJsonObject();
			if (str(c, "MemberID").equals(str(m, "MemberID"))) {
				JsonObject o = new JsonObject();
				o.addProperty("ID", str(c, "ID"));
				o.addProperty("BankName", str(c, "BankName"));
				o.addProperty("CardNumber", mask(str(c, "CardNumber")));
				list.add(o);
			}
		}
		JsonObject r = new JsonObject();
		r.add("retLt", list);
		return dealOk(r);
	}

	/**
	 * The gateway's record of an order it is asked to collect (table gatewayOrders): a recharge order here, or another
	 * part's order, known by its ID (that part may set Money, Name and MemberID on the row).
	 */
	public static JsonObject gatewayOrder(String orderID) {
		JsonObject g = s.find("gatewayOrders", "OrderID", orderID);
		if (g == null) {
			g = new JsonObject();
			g.addProperty("OrderID", orderID);
			JsonObject order = s.find("accountOrders", "OrderID", orderID);
			g.addProperty("Money", order == null ? "" : str(order, "Money"));
			g.addProperty("Name", order == null ? "" : str(order, "OrderName"));
			g.addProperty("MemberID", order == null ? "" : str(order, "MemberID"));
			g.addProperty("OrderTime", now());
			g.addProperty("State", "1");
			s.table("gatewayOrders").add(g);
		}
		return g;
	}

	/** Whether an order may still be paid: a recharge order waiting for payment, or one not kept here. */
	public static boolean orderOpen(String orderID) {
		JsonObject order = s.find("accountOrders", "OrderID", orderID);
		return order == null || "2".equals(str(order, "State"));
	}

	static String gatewayMakeOrder(Map<String, String> p) {
		JsonObject m = gatewayMember(p);
		if (m == null) {
			return dealFail("9002", "用户不存在");
		}
		String orderID = param(p, "OrderID");
		if (orderID.isEmpty() || !orderOpen(orderID)) {
			return dealFail("9010", "订单不存在或已关闭");
		}
		String text = tryDecrypt(param(p, "RequestParam"));
		if (text == null) {
			return dealFail("9001", "数据解密失败，请重新签到");
		}
		Map<String, String> f = formFields(text);
		JsonObject card = s.find("fastPayCards", "ID", f.getOrDefault("BindID", ""));
		if (card != null && str(card, "MemberID").equals(str(m, "MemberID"))) {
			card = card.deepCopy();
		} else if (!f.getOrDefault("BindID", "").isEmpty()) {
			return dealFail("9019", "银行卡不存在");
		} else {
			String number = f.getOrDefault("CardNumber", "");
			String cardType = f.getOrDefault("CardType", "");
			JsonObject bank = null;
			for (JsonElement e : s.table("gatewayBanks")) {
				JsonObject b = e.getAsJsonObject();
				if (str(b, "Code").equals(f.getOrDefault("BankCode", "")) && str(b, "Type").equals(cardType)) {
					bank = b;
				}
			}
			if (bank == null) {
				return dealFail("9011", "不支持该银行卡");
			}
			if (!luhn(number)) {
				return dealFail("9012", "银行卡号不正确");
			}
			if (f.getOrDefault("CardHolder", "").isEmpty()) {
				return dealFail("9013", "请输入持卡人姓名");
			}
			if (!isIDs(f.getOrDefault("IDs", ""))) {
				return dealFail("9014", "身份证号不正确");
			}
			if (!isPhone(f.getOrDefault("Mobile", ""))) {
				return dealFail("9015", "手机号不正确");
			}
			if ("2".equals(cardType) && (!f.getOrDefault("Cvv2", "").matches("\\d{3}")
					|| !f.getOrDefault("Validate", "").matches("\\d{4}"))) {
				return dealFail("9016", "信用卡有效期或CVV2不正确");
			}
			card = new JsonObject();
			card.addProperty("MemberID", str(m, "MemberID"));
			card.addProperty("BankName", str(bank, "Name"));
			card.addProperty("BankCode", str(bank, "Code"));
			card.addProperty("CardNumber", number);
			card.addProperty("CardHolder", f.get("CardHolder"));
			card.addProperty("Mobile", f.get("Mobile"));
			card.addProperty("IDs", f.get("IDs"));
			card.addProperty("CardType", cardType);
			card.addProperty("AccountType", f.getOrDefault("AccountType", ""));
		}
		JsonObject g = gatewayOrder(orderID);
		g.addProperty("MemberID", str(m, "MemberID"));
		g.add("Card", card);
		g.addProperty("SmsCode", sendSms(str(card, "Mobile"), "fastpayment"));
		return dealOk(null);
	}

	/** Http.dealParams text: "A=1&B=2" with URL-encoded values. */
	static Map<String, String> formFields(String text) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (String pair : text.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				m.put(pair.substring(0, i), java.net.URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return m;
	}

	static String gatewaySendSms(Map<String, String> p) {
		JsonObject g = s.find("gatewayOrders", "OrderID", param(p, "OrderID"));
		if (g == null || !g.has("Card")) {
			return dealFail("9010", "请先提交银行卡信息");
		}
		g.addProperty("SmsCode", sendSms(str(g.getAsJsonObject("Card"), "Mobile"), "fastpayment"));
		return dealOk(null);
	}

	/** The order as Pay.parseOrderDetailResponse reads it; orderState 4 paid, 3 declined, 1 waiting. */
	static JsonObject gatewayOrderDetail(JsonObject g) {
		String state = str(g, "State");
		JsonObject r = new JsonObject();
		r.addProperty("paName", str(g, "Name"));
		r.addProperty("orderNum", str(g, "OrderID"));
		r.addProperty("orderTime", str(g, "OrderTime"));
		r.addProperty("money", str(g, "Money"));
		r.addProperty("ToCardNumber", g.has("Card") ? mask(str(g.getAsJsonObject("Card"), "CardNumber")) : "");
		r.addProperty("State", state);
		r.addProperty("orderState", state);
		r.addProperty("statusName", "4".equals(state) ? "支付成功" : "3".equals(state) ? "支付失败" : "待支付");
		r.addProperty("fee", "0.00");
		r.addProperty("pCode", "");
		return r;
	}

	/** fastPaymentpayorder: checks the SMS code, then the bank stand-in declines unless StubServer.paid. */
	static String gatewayPayOrder(Map<String, String> p) {
		JsonObject g = s.find("gatewayOrders", "OrderID", param(p, "OrderID"));
		if (g == null || !g.has("Card")) {
			return dealFail("9010", "请先提交银行卡信息");
		}
		if ("4".equals(str(g, "State")) || !orderOpen(str(g, "OrderID"))) {
			return dealFail("9017", "订单已支付或已关闭");
		}
		String text = tryDecrypt(param(p, "RequestParam"));
		if (text == null) {
			return dealFail("9001", "数据解密失败，请重新签到");
		}
		Map<String, String> f = formFields(text);
		JsonObject card = g.getAsJsonObject("Card");
		JsonObject code = smsCode(str(card, "Mobile"), f.getOrDefault("VerifyCode", ""));
		if (code == null || !str(code, "Code").equals(str(g, "SmsCode"))) {
			return dealFail("9018", "短信验证码错误");
		}
		code.addProperty("Used", true);
		if (!StubServer.paid) {
			g.addProperty("State", "3");
			return dealFail("9100", "银行未扣款,支付未成功");
		}
		if (!card.has("ID")) {
			card.addProperty("ID", s.newId("FC"));
			s.table("fastPayCards").add(card.deepCopy());
		}
		gatewayPaid(g);
		return dealOk(gatewayOrderDetail(g));
	}

	/** What the part that made an order other than a recharge does once the gateway collected it (the mall sets it). */
	static java.util.function.Consumer<String> orderPaid = id -> {
	};

	/** The gateway (fast payment, WangYin+) collected the order: a recharge raises the balance, another part is told. */
	public static void gatewayPaid(JsonObject g) {
		g.addProperty("State", "4");
		g.addProperty("PaidTime", now());
		JsonObject order = s.find("accountOrders", "OrderID", str(g, "OrderID"));
		if (order != null && order.has("Recharge")) {
			rechargePaid(order);
		} else {
			orderPaid.accept(str(g, "OrderID"));
		}
	}

	static String gatewayQueryOrder(Map<String, String> p) {
		JsonObject g = s.find("gatewayOrders", "OrderID", param(p, "OrderID"));
		if (g == null) {
			return dealFail("9010", "订单不存在");
		}
		return dealOk(gatewayOrderDetail(g));
	}

	static String gatewayUnbindCard(Map<String, String> p) {
		JsonObject m = gatewayMember(p);
		if (m == null) {
			return dealFail("9002", "用户不存在");
		}
		for (Iterator<JsonElement> it = s.table("fastPayCards").iterator(); it.hasNext();) {
			JsonObject c = it.next().getAsJsonObject();
			if (str(c, "ID").equals(param(p, "bindId", "BindID")) && str(c, "MemberID").equals(str(m, "MemberID"))) {
				it.remove();
				return dealOk(null);
			}
		}
		return dealFail("9019", "银行卡不存在");
	}
}
