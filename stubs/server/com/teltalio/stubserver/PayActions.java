// The payment side of the back end (seed: pay.json) on Deal.ashx and AndroidDeviceJar.ashx: the daily sign-in with
// its working keys (the data key is the server's one RSA pair in payKeys, which AccountActions shares) and the IC
// parameters; the card reader's deals for the merchants (recharge, balance query, deal query, reversal, D0
// withdrawal, signed slip) against the card accounts; the fast-payment gateway (bound cards, supported banks,
// pre-order with an SMS code, pay, query, unbind), WangYin+ web pay and WeChat prepay parameters for the orders other
// parts make payable (payable / onPaid); and the reader-driver plug-ins. Replies are Pay's envelope: msgCode "1001" is
// success, any other code a failure with failInfo. Moving money (a card deal, a gateway or WeChat payment, a
// withdrawal) answers unpaid (msgCode 9100) unless StubServer.paid. SMS codes go to the table smsOutbox and the console.
package com.teltalio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PayActions {
	static final String DEAL = "Deal.ashx";
	static final String DEVICE = "AndroidDeviceJar.ashx";
	/** The WangYin+ web-pay address that FastParam.PostUrl gives. */
	public static final String WANGYIN_URL = "http://api.pay-gateway.example:1800/Deal.ashx?action=wangyinpluspay";
	/** An SMS code is good for five minutes. */
	static final long SMS_VALID = 5 * 60 * 1000L;

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Map<String, Consumer<JsonObject>> paidHandlers = new HashMap<String, Consumer<JsonObject>>();

	static void register(StubServer s) {
		deal(s, "signin", p -> signin(s, p));
		deal(s, "iccarddatadownload", p -> icDownload(s, p));
		deal(s, "recharge", p -> recharge(s, p));
		deal(s, "querydealresult", p -> queryDealResult(s, p));
		deal(s, "reverse", p -> reverse(s, p));
		deal(s, "bankcardquery", p -> bankCardQuery(s, p));
		deal(s, "AutoDeposit", p -> autoDeposit(s, p));
		deal(s, "uploadsigndata", p -> uploadSignData(s, p));
		deal(s, "fastpaymentqueryuserbindbanks", p -> userBindBanks(s, p));
		deal(s, "fastpaymentquerysupportbanks", p -> supportBanks(s));
		deal(s, "fastpaymentchannelmakeorder", p -> channelMakeOrder(s, p));
		deal(s, "fastpaymentsendsms", p -> sendSms(s, p));
		deal(s, "fastPaymentpayorder", p -> fastPayOrder(s, p));
		deal(s, "fastpaymentqueryorder", p -> fastQueryOrder(s, p));
		deal(s, "fastpaymentunbindbankcard", p -> unbindBankCard(s, p));
		deal(s, "wangyinpluspay", p -> wangYinPay(s, p));
		s.on(DEVICE, "config", p -> pluginConfig(s, p));
		s.onFile(DEVICE, "DOWNLOAD", p -> pluginFile(s, p));
	}

	/** A Deal.ashx action; the IC result of the last deal (LastTimeDeal) is filed first. */
	private static void deal(StubServer s, String action, StubServer.Action a) {
		s.on(DEAL, action, p -> {
			lastDeal(s, p);
			return a.run(p);
		});
	}

	// ---- for the parts that make orders payable (mall, red stripe, member recharge) ----

	/**
	 * Makes an order payable through the gateways (fast payment, WangYin+, WeChat): the part that made the order calls
	 * this before it answers with FastParam or PayParam, and gets the payment row. Once it is paid, the handler
	 * registered with onPaid for source gets the row.
	 */
	public static JsonObject payable(StubServer s, String source, String orderId, String memberId, String accountId,
			String name, String money) {
		JsonObject pay = s.find("payments", "OrderID", orderId);
		if (pay == null) {
			pay = new JsonObject();
			pay.addProperty("OrderID", orderId);
			pay.addProperty("BackOrderID", s.newId("GW"));
			pay.addProperty("Verify", randomHex(4));
			pay.addProperty("OrderTime", now("yyyy-MM-dd HH:mm:ss"));
			pay.addProperty("orderState", "1");
			s.table("payments").add(pay);
		}
		pay.addProperty("Source", source);
		pay.addProperty("MemberID", memberId);
		pay.addProperty("AccountID", accountId);
		pay.addProperty("Name", name);
		pay.addProperty("Money", amount(money).toPlainString());
		return pay;
	}

	/** What the part that made orders of source does once one is paid (called with the payment row). */
	public static void onPaid(String source, Consumer<JsonObject> handler) {
		paidHandlers.put(source, handler);
	}

	/**
	 * The FastParam object of a reply (keys as union.util.fastpay.FastPaymentParams reads them): the channel is the Tag
	 * of fastPayAgency.
	 */
	public static JsonObject fastParam(StubServer s, JsonObject pay) {
		JsonObject agency = s.data.getAsJsonObject("fastPayAgency");
		JsonObject fp = new JsonObject();
		fp.addProperty("Tag", str(agency, "Tag"));
		fp.addProperty("AngencyID", str(agency, "AngencyID"));
		fp.addProperty("AngencyName", str(agency, "AngencyName"));
		fp.addProperty("AngencyKey", str(agency, "AngencyKey"));
		fp.addProperty("BackUrl", str(agency, "BackUrl"));
		fp.addProperty("Verfify", str(pay, "Verify"));
		fp.addProperty("BackOrderID", str(pay, "BackOrderID"));
		fp.addProperty("PlatID", str(agency, "PlatID"));
		fp.addProperty("PostUrl", WANGYIN_URL);
		fp.addProperty("PostData", "sign=" + wangYinSign(agency, pay));
		return fp;
	}

	/**
	 * The WeChat app-pay parameters (PayParam) of a payment, as WeChat's unified order gives them for the app appId
	 * with its API key appKey: the prepay id is kept on the payment.
	 */
	public static JsonObject wxPayParam(StubServer s, JsonObject pay, String appId, String appKey) {
		String partner = str(s.data.getAsJsonObject("wxPay"), "PartnerID");
		String prepay = "wx" + now("yyyyMMddHHmmss") + randomHex(8);
		String nonce = randomHex(16);
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		pay.addProperty("PrepayID", prepay);
		pay.addProperty("WXAppID", appId);
		JsonObject wx = new JsonObject();
		wx.addProperty("appid", appId);
		wx.addProperty("partnerid", partner);
		wx.addProperty("prepayid", prepay);
		wx.addProperty("noncestr", nonce);
		wx.addProperty("timestamp", time);
		wx.addProperty("package", "Sign=WXPay");
		wx.addProperty("sign", StubServer.md5("appid=" + appId + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid="
				+ partner + "&prepayid=" + prepay + "&timestamp=" + time + "&key=" + appKey).toUpperCase(Locale.ROOT));
		return wx;
	}

	// ---- sign-in ----

	/** The working keys of the day for a member or merchant; the data key is the server's RSA public key. */
	private static String signin(StubServer s, Map<String, String> p) {
		String cid = p.getOrDefault("CustomerID", "");
		if (cid.isEmpty()) {
			return fail("9002", "用户名不能为空");
		}
		if (s.find("members", "UserAccount", cid) == null && s.find("posCustomers", "CustomerID", cid) == null) {
			return fail("9002", "用户不存在");
		}
		JsonObject wk = s.find("workingKeys", "CustomerID", cid);
		if (wk == null) {
			wk = new JsonObject();
			wk.addProperty("CustomerID", cid);
			s.table("workingKeys").add(wk);
		}
		wk.addProperty("SignDate", now("yyyy-MM-dd"));
		JsonObject r = ok();
		for (String k : new String[] { "MacKey", "PinKey", "EncKey", "PayKey", "MainKey" }) {
			String key = randomHex(16);
			wk.addProperty(k, key);
			r.addProperty(k, key);
		}
		JsonObject keys = s.data.getAsJsonObject("payKeys");
		r.addProperty("DataKey", str(keys, "DataPublicKey"));
		r.addProperty("MKCV", kcv(str(wk, "MacKey")));
		r.addProperty("PKCV", kcv(str(wk, "PinKey")));
		r.addProperty("EKCV", kcv(str(wk, "EncKey")));
		r.addProperty("MainKeyCV", kcv(str(wk, "MainKey")));
		r.addProperty("ProductVersion", str(keys, "ProductVersion"));
		JsonObject sync = s.find("icSync", "CustomerID", cid);
		String version = str(s.data.getAsJsonObject("icParams"), "Version");
		r.addProperty("NeedSynICData", sync != null && version.equals(str(sync, "Version")) ? "1" : "0");
		r.addProperty("CanBindWX", "0");
		return r.toString();
	}

	// ---- IC parameters ----

	/**
	 * requestType 0 lists (dataType 0: CA keys as 9F06/9F22 pairs, 1: AIDs as 9F06), 1 gives one entry (content
	 * "RID|index" or the AID) and 2 ends the pass; the end of the AID pass marks the customer up to date.
	 */
	private static String icDownload(StubServer s, Map<String, String> p) {
		String cid = p.getOrDefault("CustomerID", "");
		if (s.find("members", "UserAccount", cid) == null && s.find("posCustomers", "CustomerID", cid) == null) {
			return fail("9002", "用户不存在");
		}
		JsonObject ic = s.data.getAsJsonObject("icParams");
		boolean ca = "0".equals(p.get("dataType"));
		if (!ca && !"1".equals(p.get("dataType"))) {
			return fail("9006", "参数类型有误");
		}
		JsonArray rows = ic.getAsJsonArray(ca ? "CAKeys" : "AIDs");
		String type = p.getOrDefault("requestType", "");
		String content = p.getOrDefault("content", "");
		JsonObject r = ok();
		if ("0".equals(type)) {
			StringBuilder sb = new StringBuilder();
			for (JsonElement e : rows) {
				JsonObject o = e.getAsJsonObject();
				sb.append(ca ? tlv("9F06", str(o, "RID")) + tlv("9F22", str(o, "Index")) : tlv("9F06", str(o, "AID")));
			}
			r.addProperty("backData", sb.toString());
		} else if ("1".equals(type)) {
			for (JsonElement e : rows) {
				JsonObject o = e.getAsJsonObject();
				String id = ca ? str(o, "RID") + "|" + str(o, "Index") : str(o, "AID");
				if (id.equalsIgnoreCase(content)) {
					r.addProperty("backData", ca ? caTlv(o) : aidTlv(o));
					return r.toString();
				}
			}
			return fail("9006", "没有该参数:" + content);
		} else if ("2".equals(type)) {
			if (!ca) {
				JsonObject sync = s.find("icSync", "CustomerID", cid);
				if (sync == null) {
					sync = new JsonObject();
					sync.addProperty("CustomerID", cid);
					s.table("icSync").add(sync);
				}
				sync.addProperty("Version", str(ic, "Version"));
			}
		} else {
			return fail("9006", "请求类型有误");
		}
		return r.toString();
	}

	private static String caTlv(JsonObject o) {
		String check = sha1(str(o, "RID") + str(o, "Index") + str(o, "Modulus") + str(o, "Exponent"));
		return tlv("9F06", str(o, "RID")) + tlv("9F22", str(o, "Index")) + tlv("DF05", str(o, "Expiry"))
				+ tlv("DF06", str(o, "HashAlg")) + tlv("DF07", str(o, "KeyAlg")) + tlv("DF02", str(o, "Modulus"))
				+ tlv("DF04", str(o, "Exponent")) + tlv("DF03", check);
	}

	private static String aidTlv(JsonObject o) {
		return tlv("9F06", str(o, "AID")) + tlv("DF01", str(o, "ASI")) + tlv("9F09", str(o, "AppVersion"))
				+ tlv("DF11", str(o, "TACDefault")) + tlv("DF12", str(o, "TACOnline")) + tlv("DF13", str(o, "TACDenial"))
				+ tlv("9F1B", str(o, "FloorLimit")) + tlv("DF15", str(o, "RoundValue"))
				+ tlv("DF16", str(o, "RoundMaxValue")) + tlv("DF17", str(o, "RoundTargetValue"))
				+ tlv("DF14", str(o, "DDOL")) + tlv("DF18", str(o, "OnlinePin")) + tlv("9F7B", str(o, "ECLimit"))
				+ tlv("DF19", str(o, "CLFloorLimit")) + tlv("DF20", str(o, "CLLimit")) + tlv("DF21", str(o, "CLCvmLimit"));
	}

	// ---- the card reader's deals ----

	/** The IC result of the previous deal (TC, script result) is kept on that deal. */
	private static void lastDeal(StubServer s, Map<String, String> p) {
		String last = p.get("LastTimeDeal");
		if (last == null || last.trim().isEmpty()) {
			return;
		}
		try {
			JsonObject j = JsonParser.parseString(last).getAsJsonObject();
			JsonObject d = s.find("posDeals", "orderId", str(j, "tcOrderId"));
			if (d != null && "1".equals(str(j, "haveTc"))) {
				d.addProperty("TC", str(j, "tcValue"));
				d.addProperty("IVR", str(j, "ivr"));
				d.addProperty("TSI", str(j, "tsi"));
			}
			d = s.find("posDeals", "orderId", str(j, "scOrderId"));
			if (d != null && "1".equals(str(j, "haveScript"))) {
				d.addProperty("ScriptResult", str(j, "scriptResult"));
			}
		} catch (Exception e) {
			// not JSON: nothing to file
		}
	}

	/** The merchant of the request, or null. */
	private static JsonObject customer(StubServer s, Map<String, String> p) {
		return s.find("posCustomers", "CustomerID", p.getOrDefault("CustomerID", ""));
	}

	private static boolean signedToday(StubServer s, String cid) {
		JsonObject wk = s.find("workingKeys", "CustomerID", cid);
		return wk != null && now("yyyy-MM-dd").equals(str(wk, "SignDate"));
	}

	private static boolean hasProduct(JsonObject cust, String pid) {
		if (pid == null || pid.isEmpty() || !cust.has("PIDs")) {
			return false;
		}
		for (JsonElement e : cust.getAsJsonArray("PIDs")) {
			if (pid.equals(e.getAsString())) {
				return true;
			}
		}
		return false;
	}

	/** The checks before a card deal, or null when they pass. */
	private static String cardDealCheck(StubServer s, Map<String, String> p, JsonObject cust) {
		if (cust == null) {
			return fail("9002", "商户不存在");
		}
		if (!signedToday(s, str(cust, "CustomerID"))) {
			return fail("9001", "请重新签到");
		}
		if (!hasProduct(cust, p.get("PID"))) {
			return fail("9003", "当前账户不支持该功能");
		}
		return null;
	}

	/** The card the reader read: its number from track 2, else from the IC data (tag 5A or 57). */
	private static JsonObject card(StubServer s, Map<String, String> p) {
		String pan = "";
		String t2 = p.getOrDefault("T2", "");
		if (!t2.isEmpty()) {
			pan = t2.split("[=Dd]")[0];
		}
		if (pan.isEmpty()) {
			String t = icTag(p.getOrDefault("ICData", ""), "5A");
			if (t == null) {
				t = icTag(p.getOrDefault("ICData", ""), "57");
				t = t == null ? null : t.split("[Dd]")[0];
			}
			pan = t == null ? "" : t.replaceAll("[Ff]+$", "");
		}
		return pan.isEmpty() ? null : s.find("cardAccounts", "CardNumber", pan);
	}

	/** The PIN, sent encrypted with the data key (RSA), against the card's; a card without a PIN takes none. */
	private static boolean pinOk(StubServer s, JsonObject card, String password) {
		String pin = str(card, "Pin");
		if (pin.isEmpty()) {
			return true;
		}
		if (password == null || password.isEmpty()) {
			return false;
		}
		try {
			return pin.equals(rsaDecrypt(s, password));
		} catch (Exception e) {
			return false;
		}
	}

	private static String recharge(StubServer s, Map<String, String> p) {
		JsonObject cust = customer(s, p);
		String err = cardDealCheck(s, p, cust);
		if (err != null) {
			return err;
		}
		BigDecimal money = amount(p.get("rechargeSum"));
		if (money.signum() <= 0) {
			return fail("13", "交易金额有误");
		}
		JsonObject card = card(s, p);
		if (card == null) {
			return fail("14", "无效卡号");
		}
		if (!pinOk(s, card, p.get("password"))) {
			return fail("55", "密码错误");
		}
		JsonObject product = s.find("posProducts", "PID", p.get("PID"));
		JsonObject d = new JsonObject();
		String flow = s.newId("SF");
		d.addProperty("flowid", flow);
		d.addProperty("RequestFlow", p.getOrDefault("RequestFlow", ""));
		d.addProperty("CustomerID", str(cust, "CustomerID"));
		d.addProperty("PID", p.get("PID"));
		d.addProperty("CardNumber", str(card, "CardNumber"));
		d.addProperty("Money", money.toPlainString());
		d.addProperty("Time", now("yyyy-MM-dd HH:mm:ss"));
		s.table("posDeals").add(d);
		JsonObject r;
		if (!StubServer.paid) {
			d.addProperty("State", "declined");
			r = failObject("9100", "银行未扣款,交易未成功");
		} else if (new BigDecimal(str(card, "Balance")).compareTo(money) < 0) {
			d.addProperty("State", "declined");
			r = failObject("51", "余额不足");
		} else {
			addMoney(card, "Balance", money.negate());
			addMoney(cust, "Balance", money);
			String orderId = s.newId("PO");
			d.addProperty("State", "paid");
			d.addProperty("orderId", orderId);
			r = ok();
			r.addProperty("orderId", orderId);
			r.addProperty("orderNum", String.format("%06d", s.table("posDeals").size()));
			r.addProperty("internalCustomerID", str(cust, "CustomerID"));
			r.addProperty("customerID", str(cust, "CustomerNumber"));
			r.addProperty("customerName", str(cust, "CustomerName"));
			r.addProperty("terminalID", str(cust, "TerminalID"));
			r.addProperty("cardNo", mask(str(card, "CardNumber")));
			r.addProperty("productContent", str(product, "DealType"));
			r.addProperty("acquirer", str(cust, "Acquirer"));
			r.addProperty("cardIssuers", str(card, "Issuer"));
			r.addProperty("date", now("yyyy/M/d HH:mm:ss"));
			r.addProperty("money", money.toPlainString());
			r.addProperty("banNo", str(cust, "BatchNo"));
			r.addProperty("assignNo", randomDigits(6));
			r.addProperty("refNo", randomDigits(12));
			r.addProperty("BackICData", backICData(p, flow));
			String t2 = str(card, "Track2");
			r.addProperty("CardDate", t2.contains("=") ? t2.substring(t2.indexOf('=') + 1, t2.indexOf('=') + 5) : "");
			if ("1".equals(str(cust, "AutoDeposit"))) {
				r.addProperty("DepositPID", str(cust, "DepositPID"));
				r.addProperty("DepositMoney", money.toPlainString());
			}
			for (String k : new String[] { "UCashCredit", "USoloCredit", "RCashCredit", "RSoloCredit" }) {
				r.addProperty(k, "0");
			}
		}
		r.addProperty("flowid", flow);
		d.add("Reply", r);
		return r.toString();
	}

	/** The issuer's answer for a chip card: ARPC with answer code "00", and the answer code again (tag 8A). */
	private static String backICData(Map<String, String> p, String flow) {
		if (!"1".equals(p.get("ISIC"))) {
			return "";
		}
		String arpc = StubServer.md5(p.getOrDefault("ICData", "") + flow).substring(0, 16).toUpperCase(Locale.ROOT);
		return tlv("91", arpc + "3030") + tlv("8A", "3030");
	}

	/** After a timeout: the deal of the request flow DealFlowID as it was answered. */
	private static String queryDealResult(StubServer s, Map<String, String> p) {
		JsonObject found = null;
		for (JsonElement e : s.table("posDeals")) {
			JsonObject d = e.getAsJsonObject();
			if (str(d, "RequestFlow").equals(p.getOrDefault("DealFlowID", ""))
					&& str(d, "CustomerID").equals(p.getOrDefault("CustomerID", "")) && d.has("Reply")) {
				found = d;
			}
		}
		return found == null ? fail("25", "原交易不存在") : found.get("Reply").toString();
	}

	/** Undoes a paid deal: the card gets the money back and the merchant loses it. */
	private static String reverse(StubServer s, Map<String, String> p) {
		JsonObject d = null;
		for (JsonElement e : s.table("posDeals")) {
			JsonObject o = e.getAsJsonObject();
			if (str(o, "flowid").equals(p.getOrDefault("oldflowid", ""))
					&& str(o, "CustomerID").equals(p.getOrDefault("CustomerID", ""))) {
				d = o;
			}
		}
		if (d == null) {
			return fail("25", "原交易不存在");
		}
		if ("paid".equals(str(d, "State"))) {
			BigDecimal money = new BigDecimal(str(d, "Money"));
			addMoney(s.find("cardAccounts", "CardNumber", str(d, "CardNumber")), "Balance", money);
			addMoney(s.find("posCustomers", "CustomerID", str(d, "CustomerID")), "Balance", money.negate());
			d.addProperty("State", "reversed");
		}
		JsonObject r = ok();
		r.addProperty("flowid", str(d, "flowid"));
		return r.toString();
	}

	private static String bankCardQuery(StubServer s, Map<String, String> p) {
		String err = cardDealCheck(s, p, customer(s, p));
		if (err != null) {
			return err;
		}
		JsonObject card = card(s, p);
		if (card == null) {
			return fail("14", "无效卡号");
		}
		if (!pinOk(s, card, p.get("password"))) {
			return fail("55", "密码错误");
		}
		JsonObject r = ok();
		r.addProperty("money", str(card, "Balance"));
		r.addProperty("BackICData", backICData(p, s.newId("SF")));
		return r.toString();
	}

	/** D0 withdrawal of the merchant's balance to the merchant's bank card. */
	private static String autoDeposit(StubServer s, Map<String, String> p) {
		JsonObject cust = customer(s, p);
		String err = cardDealCheck(s, p, cust);
		if (err != null) {
			return err;
		}
		BigDecimal money = amount(p.get("money"));
		if (money.signum() <= 0) {
			return fail("13", "提现金额有误");
		}
		if (str(cust, "DepositCardNumber").isEmpty()) {
			return fail("9007", "未绑定提现银行卡");
		}
		if (new BigDecimal(str(cust, "Balance")).compareTo(money) < 0) {
			return fail("51", "余额不足");
		}
		if (!StubServer.paid) {
			return fail("9100", "银行未入账,提现未成功");
		}
		addMoney(cust, "Balance", money.negate());
		JsonObject card = s.find("cardAccounts", "CardNumber", str(cust, "DepositCardNumber"));
		if (card != null) {
			addMoney(card, "Balance", money);
		}
		JsonObject r = ok();
		r.addProperty("customerID", str(cust, "CustomerNumber"));
		r.addProperty("customerName", str(cust, "CustomerName"));
		r.addProperty("consumeType", "D0提现");
		r.addProperty("orderNums", s.newId("DP"));
		r.addProperty("date", now("yyyy/M/d HH:mm:ss"));
		r.addProperty("realMoney", money.toPlainString());
		r.addProperty("ShouXu", "0.00");
		r.addProperty("ToCardNumber", mask(str(cust, "DepositCardNumber")));
		return r.toString();
	}

	/** The signed slip of a deal (multipart "data", a PNG). */
	private static String uploadSignData(StubServer s, Map<String, String> p) {
		JsonObject d = s.find("posDeals", "orderId", p.getOrDefault("orderId", ""));
		if (d == null || !str(d, "CustomerID").equals(p.getOrDefault("CustomerID", ""))) {
			return fail("25", "原交易不存在");
		}
		if (StubServer.intOf(p, "data", 0) <= 0) {
			return fail("9008", "签名数据不能为空");
		}
		d.addProperty("SignFile", p.getOrDefault("fileName", ""));
		d.addProperty("SignSize", p.get("data"));
		return ok().toString();
	}

	// ---- the fast-payment gateway ----

	private static JsonObject account(StubServer s, Map<String, String> p) {
		return s.find("accounts", "AccountID", p.getOrDefault("AccountID", ""));
	}

	private static String userBindBanks(StubServer s, Map<String, String> p) {
		JsonObject acc = account(s, p);
		if (acc == null) {
			return fail("9005", "账户不存在");
		}
		JsonArray list = new JsonArray();
		for (JsonElement e : s.table("fastPayCards")) {
			JsonObject c = e.getAsJsonObject();
			if (str(c, "MemberID").equals(str(acc, "MemberID"))) {
				JsonObject o = new JsonObject();
				o.addProperty("ID", str(c, "ID"));
				o.addProperty("BankName", str(c, "BankName"));
				o.addProperty("CardNumber", mask(str(c, "CardNumber")));
				list.add(o);
			}
		}
		JsonObject r = ok();
		r.add("retLt", list);
		return r.toString();
	}

	private static String supportBanks(StubServer s) {
		JsonArray list = new JsonArray();
		for (JsonElement e : s.table("gatewayBanks")) {
			JsonObject b = e.getAsJsonObject();
			JsonObject o = new JsonObject();
			o.addProperty("Code", str(b, "Code"));
			o.addProperty("Name", str(b, "Name"));
			o.addProperty("Type", str(b, "Type"));
			list.add(o);
		}
		JsonObject r = ok();
		r.add("retLt", list);
		return r.toString();
	}

	/** The payment of the request's order and account, or a failure reply in "error". */
	private static JsonObject payment(StubServer s, Map<String, String> p) {
		JsonObject acc = account(s, p);
		JsonObject pay = s.find("payments", "OrderID", p.getOrDefault("OrderID", ""));
		JsonObject err = null;
		if (acc == null) {
			err = failObject("9005", "账户不存在");
		} else if (pay == null || !str(pay, "MemberID").equals(str(acc, "MemberID"))) {
			err = failObject("9201", "订单不存在");
		} else if ("4".equals(str(pay, "orderState"))) {
			err = failObject("9203", "订单已支付");
		}
		if (err != null) {
			JsonObject o = new JsonObject();
			o.add("error", err);
			return o;
		}
		return pay;
	}

	/** The card fields of RequestParam (Http.dealParams of the card block, RSA with the data key). */
	private static Map<String, String> requestParam(StubServer s, Map<String, String> p) throws Exception {
		Map<String, String> f = new HashMap<String, String>();
		for (String pair : rsaDecrypt(s, p.getOrDefault("RequestParam", "")).split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				f.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return f;
	}

	/** Pre-order: a bound card (BindID) or a new one, checked; the SMS code goes to the card's phone. */
	private static String channelMakeOrder(StubServer s, Map<String, String> p) {
		JsonObject pay = payment(s, p);
		if (pay.has("error")) {
			return pay.get("error").toString();
		}
		Map<String, String> f;
		try {
			f = requestParam(s, p);
		} catch (Exception e) {
			return fail("9004", "数据解密失败");
		}
		String member = str(pay, "MemberID");
		JsonObject card;
		String bind = f.getOrDefault("BindID", "");
		if (!bind.isEmpty()) {
			card = s.find("fastPayCards", "ID", bind);
			if (card == null || !str(card, "MemberID").equals(member)) {
				return fail("9206", "银行卡不存在");
			}
		} else {
			String number = f.getOrDefault("CardNumber", "");
			String type = f.getOrDefault("CardType", "");
			JsonObject bank = null;
			for (JsonElement e : s.table("gatewayBanks")) {
				JsonObject b = e.getAsJsonObject();
				if (str(b, "Code").equals(f.get("BankCode")) && str(b, "Type").equals(type)) {
					bank = b;
				}
			}
			if (bank == null) {
				return fail("9210", "不支持该银行卡");
			}
			if (!number.matches("\\d{13,19}") || !luhn(number)) {
				return fail("9211", "银行卡号有误");
			}
			if (f.getOrDefault("CardHolder", "").trim().isEmpty()) {
				return fail("9212", "持卡人姓名不能为空");
			}
			if (!f.getOrDefault("IDs", "").matches("\\d{15}|\\d{17}[\\dXx]")) {
				return fail("9213", "身份证号有误");
			}
			if (!f.getOrDefault("Mobile", "").matches("1\\d{10}")) {
				return fail("9214", "手机号有误");
			}
			if ("2".equals(type) && (!f.getOrDefault("Cvv2", "").matches("\\d{3}")
					|| !f.getOrDefault("Validate", "").matches("\\d{4}"))) {
				return fail("9215", "信用卡信息有误");
			}
			JsonObject known = s.find("cardAccounts", "CardNumber", number);
			if (known != null && !str(known, "Holder").equals(f.get("CardHolder").trim())) {
				return fail("9216", "持卡人信息与银行预留不符");
			}
			card = null;
			for (JsonElement e : s.table("fastPayCards")) {
				JsonObject c = e.getAsJsonObject();
				if (str(c, "MemberID").equals(member) && str(c, "CardNumber").equals(number)) {
					card = c;
				}
			}
			if (card == null) {
				card = new JsonObject();
				card.addProperty("MemberID", member);
				card.addProperty("BankName", str(bank, "Name"));
				card.addProperty("BankCode", str(bank, "Code"));
				card.addProperty("CardNumber", number);
				card.addProperty("CardHolder", f.get("CardHolder").trim());
				card.addProperty("Mobile", f.get("Mobile"));
				card.addProperty("IDs", f.get("IDs"));
				card.addProperty("CardType", type);
				card.addProperty("AccountType", f.getOrDefault("AccountType", ""));
			}
		}
		pay.add("Card", card);
		pay.addProperty("orderState", "1");
		sms(s, pay);
		return ok().toString();
	}

	private static void sms(StubServer s, JsonObject pay) {
		String code = randomDigits(6);
		String mobile = str(pay.getAsJsonObject("Card"), "Mobile");
		pay.addProperty("SmsCode", code);
		pay.addProperty("SmsTime", System.currentTimeMillis());
		JsonObject m = new JsonObject();
		m.addProperty("Mobile", mobile);
		m.addProperty("Code", code);
		m.addProperty("Text", "【快捷支付】验证码" + code + "，用于订单" + str(pay, "OrderID") + "支付" + str(pay, "Money")
				+ "元，5分钟内有效。");
		m.addProperty("Time", now("yyyy-MM-dd HH:mm:ss"));
		s.table("smsOutbox").add(m);
		System.out.println("SMS to " + mobile + ": " + str(m, "Text"));
	}

	private static String sendSms(StubServer s, Map<String, String> p) {
		JsonObject pay = payment(s, p);
		if (pay.has("error")) {
			return pay.get("error").toString();
		}
		if (!pay.has("Card")) {
			return fail("9204", "请先提交银行卡信息");
		}
		sms(s, pay);
		return ok().toString();
	}

	/** Pays with the SMS code: the card must be the pre-order's; the gateway is billing. */
	private static String fastPayOrder(StubServer s, Map<String, String> p) {
		JsonObject pay = payment(s, p);
		if (pay.has("error")) {
			return pay.get("error").toString();
		}
		Map<String, String> f;
		try {
			f = requestParam(s, p);
		} catch (Exception e) {
			return fail("9004", "数据解密失败");
		}
		if (!pay.has("Card")) {
			return fail("9204", "请先提交银行卡信息");
		}
		JsonObject card = pay.getAsJsonObject("Card");
		String bind = f.getOrDefault("BindID", "");
		if (bind.isEmpty() ? !f.getOrDefault("CardNumber", "").equals(str(card, "CardNumber"))
				: !bind.equals(str(card, "ID"))) {
			return fail("9205", "银行卡信息与下单时不一致");
		}
		String code = f.getOrDefault("VerifyCode", "");
		if (code.isEmpty() || !code.equals(str(pay, "SmsCode"))) {
			return fail("9202", "短信验证码错误");
		}
		pay.remove("SmsCode");
		if (System.currentTimeMillis() - pay.get("SmsTime").getAsLong() > SMS_VALID) {
			return fail("9207", "短信验证码已过期");
		}
		if (!StubServer.paid) {
			pay.addProperty("orderState", "3");
			return fail("9100", "银行未扣款,支付未成功");
		}
		BigDecimal money = new BigDecimal(str(pay, "Money"));
		JsonObject bank = s.find("cardAccounts", "CardNumber", str(card, "CardNumber"));
		if (bank != null) {
			if (new BigDecimal(str(bank, "Balance")).compareTo(money) < 0) {
				pay.addProperty("orderState", "3");
				return fail("51", "余额不足");
			}
			addMoney(bank, "Balance", money.negate());
		}
		if (!card.has("ID")) {
			card.addProperty("ID", s.newId("FC"));
			s.table("fastPayCards").add(card);
		}
		paid(pay);
		return orderDetail(pay);
	}

	private static String fastQueryOrder(StubServer s, Map<String, String> p) {
		JsonObject acc = account(s, p);
		JsonObject pay = s.find("payments", "OrderID", p.getOrDefault("OrderID", ""));
		if (acc == null) {
			return fail("9005", "账户不存在");
		}
		if (pay == null || !str(pay, "MemberID").equals(str(acc, "MemberID"))) {
			return fail("9201", "订单不存在");
		}
		return orderDetail(pay);
	}

	private static String orderDetail(JsonObject pay) {
		String state = str(pay, "orderState");
		JsonObject r = ok();
		r.addProperty("paName", str(pay, "Name"));
		r.addProperty("orderNum", str(pay, "OrderID"));
		r.addProperty("orderTime", str(pay, "OrderTime"));
		r.addProperty("money", str(pay, "Money"));
		r.addProperty("ToCardNumber", pay.has("Card") ? mask(str(pay.getAsJsonObject("Card"), "CardNumber")) : "");
		r.addProperty("State", state);
		r.addProperty("orderState", state);
		r.addProperty("statusName", "4".equals(state) ? "支付成功" : "3".equals(state) ? "支付失败" : "未支付");
		r.addProperty("fee", "0.00");
		return r.toString();
	}

	private static String unbindBankCard(StubServer s, Map<String, String> p) {
		JsonObject acc = account(s, p);
		if (acc == null) {
			return fail("9005", "账户不存在");
		}
		JsonArray cards = s.table("fastPayCards");
		for (Iterator<JsonElement> it = cards.iterator(); it.hasNext();) {
			JsonObject c = it.next().getAsJsonObject();
			if (str(c, "ID").equals(p.getOrDefault("bindId", "")) && str(c, "MemberID").equals(str(acc, "MemberID"))) {
				it.remove();
				return ok().toString();
			}
		}
		return fail("9206", "银行卡不存在");
	}

	private static void paid(JsonObject pay) {
		pay.addProperty("orderState", "4");
		pay.addProperty("PaidTime", now("yyyy-MM-dd HH:mm:ss"));
		Consumer<JsonObject> h = paidHandlers.get(str(pay, "Source"));
		if (h != null) {
			h.accept(pay);
		}
	}

	// ---- WangYin+ web pay (FastParam.PostUrl) ----

	private static String wangYinSign(JsonObject agency, JsonObject pay) {
		return StubServer.md5(str(agency, "AngencyID") + str(pay, "BackOrderID") + str(pay, "Money")
				+ str(agency, "AngencyKey"));
	}

	/**
	 * The web-pay client posts the order (orderno is FastParam.BackOrderID) with the merchant's fields, identitycode
	 * (FastParam.Verfify) and PostData (the sign); the bank behind it is billing.
	 */
	private static String wangYinPay(StubServer s, Map<String, String> p) {
		JsonObject agency = s.data.getAsJsonObject("fastPayAgency");
		JsonObject pay = s.find("payments", "BackOrderID", p.getOrDefault("orderno", ""));
		if (pay == null) {
			return fail("9201", "订单不存在");
		}
		if (!str(agency, "AngencyID").equals(p.get("merchantid"))
				|| !p.getOrDefault("merchantuserid", "").startsWith(str(agency, "PlatID"))) {
			return fail("9220", "商户信息有误");
		}
		if (!str(pay, "Verify").equals(p.get("identitycode")) || !wangYinSign(agency, pay).equals(p.get("sign"))) {
			return fail("9221", "订单校验失败");
		}
		if (amount(p.get("amount")).compareTo(new BigDecimal(str(pay, "Money"))) != 0) {
			return fail("9223", "支付金额有误");
		}
		if ("4".equals(str(pay, "orderState"))) {
			return fail("9203", "订单已支付");
		}
		if (!StubServer.paid) {
			pay.addProperty("orderState", "3");
			return fail("9100", "银行未扣款,支付未成功");
		}
		paid(pay);
		JsonObject r = ok();
		r.addProperty("orderNum", str(pay, "OrderID"));
		return r.toString();
	}

	// ---- reader-driver plug-ins (AndroidDeviceJar.ashx, UnionResponse envelope) ----

	private static String pluginConfig(StubServer s, Map<String, String> p) {
		String model = p.getOrDefault("DeviceModel", "");
		JsonArray list = new JsonArray();
		for (JsonElement e : s.table("devicePlugins")) {
			JsonObject d = e.getAsJsonObject();
			if (str(d, "Model").equals(model)) {
				JsonObject o = new JsonObject();
				o.addProperty("Type", d.get("Type").getAsInt());
				o.addProperty("Path", str(d, "Path"));
				o.addProperty("Name", str(d, "Name"));
				o.addProperty("Ver", str(d, "Ver"));
				o.addProperty("Lanuch", str(d, "Lanuch"));
				list.add(o);
			}
		}
		JsonObject r = new JsonObject();
		r.addProperty("flag", model.isEmpty() ? 0 : 1);
		r.addProperty("errorMessage", model.isEmpty() ? "设备型号不能为空" : "");
		r.add("data", list);
		return r.toString();
	}

	/** The plug-in file (DeviceModel carries the plug-in's Path): a package holding its description. */
	private static String pluginFile(StubServer s, Map<String, String> p) throws Exception {
		JsonObject d = s.find("devicePlugins", "Path", p.getOrDefault("DeviceModel", ""));
		if (d == null) {
			throw new IllegalArgumentException("没有该插件:" + p.get("DeviceModel"));
		}
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bo);
		zip.putNextEntry(new ZipEntry("plugin.json"));
		zip.write(d.toString().getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return new String(bo.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	// ---- helpers ----

	private static JsonObject ok() {
		JsonObject r = new JsonObject();
		r.addProperty("msgCode", "1001");
		r.addProperty("failInfo", "");
		return r;
	}

	private static JsonObject failObject(String code, String msg) {
		JsonObject r = new JsonObject();
		r.addProperty("msgCode", code);
		r.addProperty("failInfo", msg);
		return r;
	}

	private static String fail(String code, String msg) {
		return failObject(code, msg).toString();
	}

	static String str(JsonObject o, String f) {
		return o != null && o.has(f) && !o.get(f).isJsonNull() ? o.get(f).getAsString() : "";
	}

	/** A sum of money with two decimals; zero when it is not a number. */
	static BigDecimal amount(String s) {
		try {
			return new BigDecimal(s.trim()).setScale(2, RoundingMode.HALF_UP);
		} catch (Exception e) {
			return BigDecimal.ZERO.setScale(2);
		}
	}

	private static void addMoney(JsonObject o, String field, BigDecimal d) {
		if (o != null) {
			o.addProperty(field, amount(str(o, field)).add(d).setScale(2, RoundingMode.HALF_UP).toPlainString());
		}
	}

	private static String now(String format) {
		return new SimpleDateFormat(format, Locale.CHINA).format(new Date());
	}

	static String mask(String card) {
		return card.length() < 10 ? card : card.substring(0, 6) + "******" + card.substring(card.length() - 4);
	}

	private static boolean luhn(String n) {
		int sum = 0;
		for (int i = 0; i < n.length(); i++) {
			int d = n.charAt(n.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				d *= 2;
				if (d > 9) {
					d -= 9;
				}
			}
			sum += d;
		}
		return sum % 10 == 0;
	}

	private static String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		return hex(b);
	}

	private static String randomDigits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(RANDOM.nextInt(10));
		}
		return sb.toString();
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x & 0xff));
		}
		return sb.toString();
	}

	private static byte[] unhex(String h) {
		byte[] b = new byte[h.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	/** One TLV with a one-byte length (values stay under 128 bytes). */
	private static String tlv(String tag, String value) {
		return tag + String.format("%02X", value.length() / 2) + value;
	}

	/** The value of a tag among the TLVs of IC data (field 55), or null. */
	private static String icTag(String data, String want) {
		int i = 0;
		try {
			while (i + 4 <= data.length()) {
				int start = i;
				i += 2;
				if ((Integer.parseInt(data.substring(start, start + 2), 16) & 0x1F) == 0x1F) {
					while ((Integer.parseInt(data.substring(i, i + 2), 16) & 0x80) != 0) {
						i += 2;
					}
					i += 2;
				}
				String tag = data.substring(start, i);
				int len = Integer.parseInt(data.substring(i, i + 2), 16);
				i += 2;
				if (len > 0x80) {
					int n = len - 0x80;
					len = Integer.parseInt(data.substring(i, i + 2 * n), 16);
					i += 2 * n;
				}
				if (tag.equalsIgnoreCase(want)) {
					return data.substring(i, i + 2 * len);
				}
				i += 2 * len;
			}
		} catch (RuntimeException e) {
			// malformed data: no such tag
		}
		return null;
	}

	private static String sha1(String hexData) {
		try {
			return hex(MessageDigest.getInstance("SHA-1").digest(unhex(hexData)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Key check value: the first 4 bytes of zeros encrypted with the (double-length 3DES) key. */
	private static String kcv(String key) {
		try {
			byte[] k = unhex(key);
			byte[] k24 = new byte[24];
			System.arraycopy(k, 0, k24, 0, 16);
			System.arraycopy(k, 0, k24, 16, 8);
			Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k24, "DESede"));
			return hex(c.doFinal(new byte[8])).substring(0, 8);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Undoes EncrptUtil.RSAEncode: Base64 of RSA/PKCS#1 blocks made with the data key handed out at sign-in. */
	private static String rsaDecrypt(StubServer s, String data) throws Exception {
		byte[] der = Base64.getDecoder().decode(str(s.data.getAsJsonObject("payKeys"), "DataPrivateKey"));
		PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
		int block = (((RSAPrivateKey) key).getModulus().bitLength() + 7) / 8;
		byte[] src = Base64.getMimeDecoder().decode(data);
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < src.length; i += block) {
			c.init(Cipher.DECRYPT_MODE, key);
			out.write(c.doFinal(src, i, Math.min(block, src.length - i)));
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
