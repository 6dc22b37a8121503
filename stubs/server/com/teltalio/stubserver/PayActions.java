// The payment side of the back end (seed: pay.json) on Deal.ashx and AndroidDeviceJar.ashx: the IC parameters loaded
// after the daily sign-in; the card reader's deals for the merchants (recharge, balance query, deal query, reversal,
// D0 withdrawal, signed slip) against the card accounts; WangYin+ web pay (FastParam.PostUrl) of a gateway order; and
// the reader-driver plug-ins. The Deal.ashx sign-in with its data key and the fast-payment gateway are AccountActions'.
// Replies are Pay's envelope: msgCode "1001" is success, any other code a failure with failInfo. Moving money (a card
// deal, a web payment, a withdrawal) answers unpaid (msgCode 9100) unless StubServer.paid.
package com.teltalio.stubserver;

import static com.teltalio.stubserver.AccountActions.hex;
import static com.teltalio.stubserver.AccountActions.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PayActions {
	static final String DEAL = "Deal.ashx";
	static final String DEVICE = "AndroidDeviceJar.ashx";
	/** The WangYin+ web-pay address that FastParam.PostUrl gives. */
	public static final String WANGYIN_URL = "http://api.pay-gateway.example:1800/Deal.ashx?action=wangyinpluspay";

	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(StubServer s) {
		deal(s, "iccarddatadownload", p -> icDownload(s, p));
		deal(s, "recharge", p -> recharge(s, p));
		deal(s, "querydealresult", p -> queryDealResult(s, p));
		deal(s, "reverse", p -> reverse(s, p));
		deal(s, "bankcardquery", p -> bankCardQuery(s, p));
		deal(s, "AutoDeposit", p -> autoDeposit(s, p));
		deal(s, "uploadsigndata", p -> uploadSignData(s, p));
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

	/** The PIN, sent encrypted with the sign-in's data key (RSA), against the card's; a card without a PIN takes none. */
	private static boolean pinOk(JsonObject card, String password) {
		String pin = str(card, "Pin");
		if (pin.isEmpty()) {
			return true;
		}
		if (password == null || password.isEmpty()) {
			return false;
		}
		try {
			return pin.equals(AccountActions.decrypt(password));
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
		if (!pinOk(card, p.get("password"))) {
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
		if (!pinOk(card, p.get("password"))) {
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

	// ---- WangYin+ web pay (FastParam.PostUrl) ----

	/**
	 * The web-pay client posts the order (orderno is FastParam.BackOrderID, the gateway order's ID) with the
	 * merchant's fields and identitycode (FastParam.Verfify); the bank behind it is billing.
	 */
	private static String wangYinPay(StubServer s, Map<String, String> p) {
		JsonObject agency = s.data.getAsJsonObject("fastPayAgency");
		String orderId = p.getOrDefault("orderno", "");
		JsonObject order = s.find("accountOrders", "OrderID", orderId);
		JsonObject g = s.find("gatewayOrders", "OrderID", orderId);
		if (order == null && (g == null || str(g, "Money").isEmpty())) {
			return fail("9010", "订单不存在");
		}
		if (!AccountActions.orderOpen(orderId) || (g != null && "4".equals(str(g, "State")))) {
			return fail("9017", "订单已支付或已关闭");
		}
		g = AccountActions.gatewayOrder(orderId);
		if (!str(agency, "AngencyID").equals(p.get("merchantid"))
				|| !p.getOrDefault("merchantuserid", "").startsWith(str(agency, "PlatID"))) {
			return fail("9021", "商户信息有误");
		}
		String verify = StubServer.md5(str(agency, "AngencyID") + orderId + str(g, "Money") + str(agency, "AngencyKey"));
		if (!verify.equalsIgnoreCase(p.getOrDefault("identitycode", ""))) {
			return fail("9022", "订单校验失败");
		}
		if (amount(p.get("amount")).compareTo(amount(str(g, "Money"))) != 0) {
			return fail("9023", "支付金额有误");
		}
		if (!StubServer.paid) {
			g.addProperty("State", "3");
			return fail("9100", "银行未扣款,支付未成功");
		}
		AccountActions.gatewayPaid(g);
		JsonObject r = ok();
		r.addProperty("orderNum", orderId);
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

	private static String randomDigits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(RANDOM.nextInt(10));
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
}
