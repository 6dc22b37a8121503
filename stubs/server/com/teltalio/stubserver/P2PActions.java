// The P2P lending part of the back end (P2PServiceHandel.ashx; seed: p2p.json): loan products with their photos, bid
// records and borrowers, the site statistics, P2P accounts (balance, pay password, member information), bids, loan
// schemes, photo upload and loan applications (one rejected, with its reason), repayment plans and repayment, bank
// cards, top-up orders, withdrawals, trade records, fund flows and investments, and the agreements page on
// JoinCustomer.ashx. Top-up goes through a bank: that is billing, it declines unless StubServer.paid.
// The P2P account id the union app hands P2PApplication.start is the P2P MemberID; a P2P account names its union
// member in UnionMemberID, and at start an empty P2PAccountID in that member row is filled in with it.
// When a product is fully bid it is lent at once: the borrower gets the money and a repayment plan; each repayment is
// shared among the investors by their part of the loan.
// Replies: {"flag":"0000","errorMessage":"...","data":{...}}; any other flag is a failure (the app keeps the screen
// open on "0007"); paged lists answer data = {"PageCount":n,"List":[...]}. Pay passwords arrive as their MD5.
package com.teltalio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.teltalio.stubserver.AccountActions.dec;
import static com.teltalio.stubserver.AccountActions.money;
import static com.teltalio.stubserver.AccountActions.now;
import static com.teltalio.stubserver.AccountActions.param;
import static com.teltalio.stubserver.AccountActions.str;

/**
 * Serves the P2P requests from the tables of the StubServer passed to register, which is kept in a
 * static field and shared by all the handlers. register must run before any handler. It first
 * turns the seed's day offsets into timestamps and replays the seeded bids, paid orders, lendings
 * and paid instalments into order, flow and repayment rows; meanwhile the seeding flag keeps every
 * balance as the seed gives it. Only then does it link the union members and map each action name
 * to its handler. Handlers read string parameters and look rows up by id, returning the first
 * failed check through fail or answering through ok, page or an HTML page. Where money moves,
 * addBalance, addOrder and addFlow update the rows in place, and lend and payInstalment add and
 * settle the repayment rows that later requests read back.
 */
public class P2PActions {
	static final String P2P = "P2PServiceHandel.ashx";
	/** What the app sends for an empty pay password (EncrptUtil.getMd5String("")). */
	static final String EMPTY_MD5 = StubServer.md5("");
	static final String[] LOAN_TYPES = { "", "抵押标", "", "信用标", "担保标" };

	private static StubServer s;
	/** While the seed's history is derived, balances (given by the seed) are not moved. */
	private static boolean seeding;

	static void register(StubServer server) {
		s = server;
		seeding = true;
		resolveSeed();
		seeding = false;
		linkMembers();
		s.on(P2P, "P2PProductListV194", P2PActions::productList);
		s.on(P2P, "P2PProductDetail", P2PActions::productDetail);
		s.on(P2P, "P2PBidNotes", P2PActions::bidNotes);
		s.on(P2P, "P2PGetLoanMemberInfo", P2PActions::loanMemberInfo);
		s.on(P2P, "P2PSiteStatistic", P2PActions::siteStatistic);
		s.on(P2P, "P2PAccountBalance", P2PActions::accountBalance);
		s.on(P2P, "P2PCertainBid", P2PActions::certainBid);
		s.on(P2P, "P2PGetSchemes", P2PActions::schemes);
		s.on(P2P, "P2PUpdataPhoto", P2PActions::updataPhoto);
		s.on(P2P, "P2PApplyLoanV194", P2PActions::applyLoan);
		s.on(P2P, "P2PLoanNotesV194", P2PActions::loanNotes);
		s.on(P2P, "P2PFailedInfo", P2PActions::failedInfo);
		s.on(P2P, "P2PGetBankCard", P2PActions::bankCards);
		s.on(P2P, "P2PDelBankCard", P2PActions::delBankCard);
		s.on(P2P, "P2PAlterBankCardV194", p -> saveBankCard(p, true));
		s.on(P2P, "P2PBindingBankCard", p -> saveBankCard(p, false));
		s.on(P2P, "P2PPlaceAnOrder", P2PActions::placeAnOrder);
		s.on(P2P, "P2PGetCode", P2PActions::getCode);
		s.on(P2P, "P2PPay", P2PActions::pay);
		s.on(P2P, "P2PGetMoney", P2PActions::getMoney);
		s.on(P2P, "P2PTradeNotesList", P2PActions::tradeNotes);
		s.on(P2P, "P2PInvestDetail", P2PActions::investDetail);
		s.on(P2P, "P2PInvestNotes", P2PActions::investNotes);
		s.on(P2P, "P2PRepaymentNotesList", P2PActions::repaymentNotes);
		s.on(P2P, "P2PRepayment", P2PActions::repayment);
		s.on(P2P, "P2PMemberInformation", P2PActions::memberInformation);
		s.on(P2P, "P2PAlterMemberInformation", P2PActions::alterMemberInformation);
		s.on(P2P, "P2PVerfiCodeM", P2PActions::verfiCode);
		s.on(P2P, "P2PRePayPWD", P2PActions::rePayPwd);
		s.on(AccountActions.JOIN, "P2PAgreement", P2PActions::agreement);
	}

	// ---- replies ----

	static String ok(String message, JsonObject data) {
		JsonObject r = new JsonObject();
		r.addProperty("flag", "0000");
		r.addProperty("errorMessage", message);
		r.add("data", data == null ? new JsonObject() : data);
		return r.toString();
	}

	static String fail(String message) {
		return fail("0001", message);
	}

	static String fail(String code, String message) {
		JsonObject r = new JsonObject();
		r.addProperty("flag", code);
		r.addProperty("errorMessage", message);
		return r.toString();
	}

	/** One page (Page, PageSize) of the rows: {PageCount, List}. */
	static String page(List<JsonObject> rows, Map<String, String> p) {
		int size = StubServer.intOf(p, "PageSize", 10);
		if (size <= 0) {
			size = 10;
		}
		JsonArray all = new JsonArray();
		for (JsonObject o : rows) {
			all.add(o);
		}
		JsonObject data = new JsonObject();
		data.addProperty("PageCount", StubServer.pageCount(rows.size(), size));
		data.add("List", StubServer.page(all, StubServer.intOf(p, "Page", 1), size));
		return ok("", data);
	}

	// ---- data helpers ----

	static List<JsonObject> rows(String table) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : s.table(table)) {
			out.add(e.getAsJsonObject());
		}
		return out;
	}

	static List<JsonObject> rows(String table, String field, String value) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : rows(table)) {
			if (str(o, field).equals(value)) {
				out.add(o);
			}
		}
		return out;
	}

	/** Newest first by a "yyyy-MM-dd HH:mm:ss" field; rows of the same time keep the later-added first. */
	static List<JsonObject> newestFirst(List<JsonObject> rows, final String field) {
		List<JsonObject> out = new ArrayList<JsonObject>(rows);
		Collections.reverse(out);
		out.sort(new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return str(b, field).compareTo(str(a, field));
			}
		});
		return out;
	}

	/** The P2P member the request names (MemberID; the union member id also finds it), or null. */
	static JsonObject member(Map<String, String> p) {
		String id = param(p, "MemberID");
		if (id.isEmpty()) {
			return null;
		}
		JsonObject m = s.find("p2pMembers", "MemberID", id);
		return m != null ? m : s.find("p2pMembers", "UnionMemberID", id);
	}

	static JsonObject memberById(String id) {
		return s.find("p2pMembers", "MemberID", id);
	}

	static JsonObject loan(String loanID) {
		return loanID.isEmpty() ? null : s.find("p2pLoans", "LoanID", loanID);
	}

	/** A loan that was published as a product (it has a product status). */
	static boolean published(JsonObject l) {
		return !str(l, "Status").isEmpty();
	}

	/** Null when the MD5 pay password matches, else the message. */
	static String checkPayPwd(JsonObject m, String pwd) {
		if (pwd.isEmpty() || pwd.equalsIgnoreCase(EMPTY_MD5)) {
			return "请输入支付密码";
		}
		if (!pwd.equalsIgnoreCase(str(m, "PayPwd"))) {
			return "支付密码错误";
		}
		return null;
	}

	static String at(long daysAgo, String at) {
		LocalDateTime now = LocalDateTime.now();
		LocalDateTime t = LocalDateTime.parse(now.toLocalDate().minusDays(daysAgo) + "T" + at);
		return (t.isAfter(now) ? now.minusMinutes(1) : t).format(AccountActions.TIME);
	}

	static void addBalance(JsonObject m, BigDecimal value) {
		m.addProperty("Balance", money(dec(m, "Balance").add(value)));
	}

	/** A trade record (交易记录): OrderType 0 借款 1 投资 2 还款 5 充值 6 提现 7 放款...; Status 1 待付款 2 处理中 3 失败 4 成功. */
	static JsonObject addOrder(String prefix, String memberID, String orderType, String status, BigDecimal value,
			String time) {
		JsonObject o = new JsonObject();
		o.addProperty("OrderId", s.newId(prefix));
		o.addProperty("MemberID", memberID);
		o.addProperty("OrderType", orderType);
		o.addProperty("Status", status);
		o.addProperty("OrderMoney", money(value));
		o.addProperty("OrderTime", time);
		s.table("p2pOrders").add(o);
		return o;
	}

	/** A fund flow (资金明细): MoneyType is the order type, InOut "1" money in, "2" money out. */
	static void addFlow(String orderID, String memberID, String moneyType, boolean in, BigDecimal value, String time) {
		JsonObject o = new JsonObject();
		o.addProperty("OrderID", orderID);
		o.addProperty("MemberID", memberID);
		o.addProperty("MoneyType", moneyType);
		o.addProperty("InOut", in ? "1" : "2");
		o.addProperty("MoneyCount", money(value));
		o.addProperty("Entrytime", time);
		s.table("p2pFlows").add(o);
	}

	// ---- seed: times, amounts raised, repayment plans and the history they imply ----

	private static void resolveSeed() {
		for (JsonObject l : rows("p2pLoans")) {
			l.addProperty("SubmitTime", at(l.get("SubmitDaysAgo").getAsLong(), "09:00:00"));
			l.remove("SubmitDaysAgo");
			if (l.has("TenderDaysAgo")) {
				l.addProperty("TenderTime", at(l.get("TenderDaysAgo").getAsLong(), "10:00:00"));
				l.remove("TenderDaysAgo");
			}
		}
		for (JsonObject b : rows("p2pBids")) {
			b.addProperty("BidID", s.newId("TB"));
			b.addProperty("InvestTime", at(b.get("DaysAgo").getAsLong(), str(b, "At")));
			b.remove("DaysAgo");
			b.remove("At");
			JsonObject o = addOrder("TZ", str(b, "MemberID"), "1", "4", dec(b, "InvestMoney"), str(b, "InvestTime"));
			addFlow(str(o, "OrderId"), str(b, "MemberID"), "1", false, dec(b, "InvestMoney"), str(b, "InvestTime"));
		}
		for (JsonObject c : rows("p2pCards")) {
			c.addProperty("EntryTime", at(c.get("DaysAgo").getAsLong(), str(c, "At")));
			c.remove("DaysAgo");
			c.remove("At");
		}
		for (JsonObject o : rows("p2pOrders")) {
			if (!o.has("DaysAgo")) {
				continue;
			}
			o.addProperty("OrderTime", at(o.get("DaysAgo").getAsLong(), str(o, "At")));
			o.remove("DaysAgo");
			o.remove("At");
			if ("4".equals(str(o, "Status"))) {
				addFlow(str(o, "OrderId"), str(o, "MemberID"), str(o, "OrderType"), "5".equals(str(o, "OrderType")),
						dec(o, "OrderMoney"), str(o, "OrderTime"));
			}
		}
		for (JsonObject l : rows("p2pLoans")) {
			BigDecimal raised = raised(str(l, "LoanID"));
			l.addProperty("ArLoanMoney", money(raised));
			if (published(l)) {
				l.addProperty("InvestStatus",
						"6".equals(str(l, "Status")) && raised.compareTo(dec(l, "LoanMoney")) < 0 ? "0" : "1");
			}
			if (l.has("LendDaysAgo")) {
				String lend = at(l.get("LendDaysAgo").getAsLong(), "10:00:00");
				int paid = l.get("PaidTerms").getAsInt();
				l.remove("LendDaysAgo");
				l.remove("PaidTerms");
				lend(l, lend);
				for (JsonObject r : plan(str(l, "LoanID"))) {
					if (r.get("Term").getAsInt() <= paid) {
						String time = str(r, "LastTime") + " 09:30:00";
						payInstalment(l, r, time);
					}
				}
			}
		}
	}

	/** Fills in an empty P2PAccountID of the union member a P2P account names. */
	private static void linkMembers() {
		for (JsonObject m : rows("p2pMembers")) {
			String union = str(m, "UnionMemberID");
			JsonObject u = union.isEmpty() ? null : s.find("members", "MemberID", union);
			if (u != null && str(u, "P2PAccountID").isEmpty()) {
				u.addProperty("P2PAccountID", str(m, "MemberID"));
			}
		}
	}

	static BigDecimal raised(String loanID) {
		BigDecimal sum = BigDecimal.ZERO;
		for (JsonObject b : rows("p2pBids", "LoanID", loanID)) {
			sum = sum.add(dec(b, "InvestMoney"));
		}
		return sum;
	}

	// ---- repayment plans ----

	/**
	 * Instalments of a loan (Term, ReMoney principal, ReAccrual interest, LastTime due date) by repayment type: 1 one
	 * payment of principal and interest at the end, 2 monthly interest and the principal at the end, 3 equal monthly
	 * payments, 4 equal monthly principal.
	 */
	static List<JsonObject> schedule(BigDecimal principal, BigDecimal rate, int months, String type, LocalDate start) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		BigDecimal monthly = rate.divide(BigDecimal.valueOf(12), 10, RoundingMode.HALF_UP);
		if ("1".equals(type)) {
			out.add(instalment(1, principal, principal.multiply(monthly).multiply(BigDecimal.valueOf(months)),
					start.plusMonths(months)));
			return out;
		}
		BigDecimal rest = principal;
		BigDecimal payment = BigDecimal.ZERO;
		if ("3".equals(type)) {
			double i = monthly.doubleValue();
			double f = Math.pow(1 + i, months);
			payment = BigDecimal.valueOf(principal.doubleValue() * i * f / (f - 1)).setScale(2, RoundingMode.HALF_UP);
		}
		for (int k = 1; k <= months; k++) {
			BigDecimal interest = rest.multiply(monthly).setScale(2, RoundingMode.HALF_UP);
			BigDecimal part;
			if (k == months) {
				part = rest;
			} else if ("2".equals(type)) {
				part = BigDecimal.ZERO;
			} else if ("3".equals(type)) {
				part = payment.subtract(interest);
			} else {
				part = principal.divide(BigDecimal.valueOf(months), 2, RoundingMode.HALF_UP);
			}
			out.add(instalment(k, part, interest, start.plusMonths(k)));
			rest = rest.subtract(part);
		}
		return out;
	}

	private static JsonObject instalment(int term, BigDecimal principal, BigDecimal interest, LocalDate due) {
		JsonObject r = new JsonObject();
		r.addProperty("Term", term);
		r.addProperty("ReMoney", money(principal));
		r.addProperty("ReAccrual", money(interest));
		r.addProperty("LastTime", due.toString());
		return r;
	}

	static List<JsonObject> schedule(JsonObject l, BigDecimal principal, LocalDate start) {
		return schedule(principal, dec(l, "LoanAccrualRate"), Integer.parseInt(str(l, "LoanExpect")),
				str(l, "RepaymentType"), start);
	}

	/** The instalments of a loan, by term. */
	static List<JsonObject> plan(String loanID) {
		List<JsonObject> out = rows("p2pRepayments", "LoanID", loanID);
		out.sort(Comparator.comparingInt(r -> r.get("Term").getAsInt()));
		return out;
	}

	/** A fully bid product is lent: the borrower gets the money and the repayment plan starts. */
	static void lend(JsonObject l, String time) {
		l.addProperty("Status", "8");
		l.addProperty("InvestStatus", "1");
		l.addProperty("LendTime", time);
		BigDecimal amount = dec(l, "LoanMoney");
		JsonObject borrower = memberById(str(l, "MemberID"));
		if (borrower != null && !seeding) {
			addBalance(borrower, amount);
		}
		JsonObject o = addOrder("FK", str(l, "MemberID"), "7", "4", amount, time);
		addFlow(str(o, "OrderId"), str(l, "MemberID"), "7", true, amount, time);
		List<JsonObject> rows = schedule(l, amount, LocalDate.parse(time.substring(0, 10)));
		for (JsonObject r : rows) {
			r.addProperty("LoanID", str(l, "LoanID"));
			r.addProperty("Count", rows.size());
			r.addProperty("ReAddAccrual", "0.00");
			r.addProperty("uReMoney", str(r, "ReMoney"));
			r.addProperty("uReAccrual", str(r, "ReAccrual"));
			r.addProperty("uReAddAccrual", "0.00");
			r.addProperty("ReTime", "");
			r.addProperty("Status", "0");
			s.table("p2pRepayments").add(r);
		}
	}

	/** Marks an instalment paid and records it; the investors get their part. Balances are moved by the caller. */
	static BigDecimal payInstalment(JsonObject l, JsonObject r, String time) {
		BigDecimal due = dec(r, "uReMoney").add(dec(r, "uReAccrual")).add(dec(r, "uReAddAccrual"));
		r.addProperty("uReMoney", "0.00");
		r.addProperty("uReAccrual", "0.00");
		r.addProperty("uReAddAccrual", "0.00");
		r.addProperty("ReTime", time);
		r.addProperty("Status", "1");
		JsonObject o = addOrder("HK", str(l, "MemberID"), "2", "4", due, time);
		addFlow(str(o, "OrderId"), str(l, "MemberID"), "2", false, due, time);
		Map<String, BigDecimal> shares = new LinkedHashMap<String, BigDecimal>();
		for (JsonObject b : rows("p2pBids", "LoanID", str(l, "LoanID"))) {
			shares.merge(str(b, "MemberID"), dec(b, "InvestMoney"), BigDecimal::add);
		}
		BigDecimal total = dec(l, "LoanMoney");
		for (Map.Entry<String, BigDecimal> e : shares.entrySet()) {
			BigDecimal part = due.multiply(e.getValue()).divide(total, 2, RoundingMode.HALF_DOWN);
			addFlow(str(o, "OrderId"), e.getKey(), "2", true, part, time);
			JsonObject investor = memberById(e.getKey());
			if (!seeding && investor != null) {
				addBalance(investor, part);
			}
		}
		boolean all = true;
		for (JsonObject x : plan(str(l, "LoanID"))) {
			all &= "1".equals(str(x, "Status"));
		}
		if (all) {
			l.addProperty("Status", "9");
			l.addProperty("ApplyStatus", "2");
		}
		return due;
	}

	// ---- products ----

	static JsonObject productRow(JsonObject l, boolean application) {
		JsonObject o = new JsonObject();
		o.addProperty("LoanID", str(l, "LoanID"));
		o.addProperty("MemberID", str(l, "MemberID"));
		o.addProperty("Name", str(l, "Name"));
		o.addProperty("TPName", str(l, "TPName"));
		String tender = str(l, "TenderTime");
		boolean fresh = "6".equals(str(l, "Status")) && !tender.isEmpty()
				&& tender.compareTo(LocalDateTime.now().minusDays(3).format(AccountActions.TIME)) > 0;
		o.addProperty("ReNew", fresh ? 1 : 0);
		o.addProperty("LoanTypeCode", str(l, "LoanTypeCode"));
		o.addProperty("InvestStatus", str(l, "InvestStatus"));
		o.addProperty("LoanMoney", str(l, "LoanMoney"));
		o.addProperty("YieldRate", str(l, "YieldRate"));
		o.addProperty("LoanAccrualRate", str(l, "LoanAccrualRate"));
		o.addProperty("LoanExpect", str(l, "LoanExpect"));
		o.addProperty("ArLoanMoney", str(l, "ArLoanMoney"));
		o.addProperty("Status", application ? str(l, "ApplyStatus") : str(l, "Status"));
		String first = str(l, "Imgs").split("\\|")[0];
		o.addProperty("MainImage", first.isEmpty() ? "" : imgPath("SImgPath") + first);
		o.addProperty("SubmitTime", str(l, "SubmitTime"));
		return o;
	}

	static String imgPath(String name) {
		return str(s.data.getAsJsonObject("p2pConfig"), name);
	}

	/** 产品列表: Grade "1" 优质标 / "0" 普通标, State "-1" any product status, Type "0" any loan type; open ones first. */
	static String productList(Map<String, String> p) {
		String grade = param(p, "Grade");
		String state = param(p, "State");
		String type = param(p, "Type");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject l : newestFirst(rows("p2pLoans"), "TenderTime")) {
			if (!published(l) || (!grade.isEmpty() && !"-1".equals(grade) && !grade.equals(str(l, "Grade")))
					|| (!state.isEmpty() && !"-1".equals(state) && !state.equals(str(l, "Status")))
					|| (!type.isEmpty() && !"0".equals(type) && !type.equals(str(l, "LoanTypeCode")))) {
				continue;
			}
			list.add(l);
		}
		list.sort(Comparator.comparingInt(l -> "0".equals(str(l, "InvestStatus")) ? 0 : 1));
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject l : list) {
			out.add(productRow(l, false));
		}
		return page(out, p);
	}

	static String productDetail(Map<String, String> p) {
		JsonObject l = loan(param(p, "LoanID"));
		if (l == null || !published(l)) {
			return fail("产品不存在");
		}
		JsonObject o = new JsonObject();
		o.addProperty("Name", str(l, "Name"));
		o.addProperty("LoanId", str(l, "LoanID"));
		o.addProperty("TenderTime", str(l, "TenderTime"));
		for (String f : new String[] { "LoanMoney", "YieldRate", "LoanExpect", "RepaymentType", "ArLoanMoney",
				"InvestStatus", "AuditProject", "Imgs", "LoanTypeCode", "MarketValue", "BuyDate", "MatterType",
				"HAddress", "Nodel", "HSize", "Brand", "Mieage" }) {
			o.addProperty(f, str(l, f));
		}
		o.addProperty("SImgPath", imgPath("SImgPath"));
		o.addProperty("BImgPath", imgPath("BImgPath"));
		return ok("", o);
	}

	/** 投标记录, newest first. */
	static String bidNotes(Map<String, String> p) {
		JsonObject l = loan(param(p, "LoanID"));
		if (l == null || !published(l)) {
			return fail("产品不存在");
		}
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject b : newestFirst(rows("p2pBids", "LoanID", str(l, "LoanID")), "InvestTime")) {
			JsonObject o = new JsonObject();
			o.addProperty("InvestMoney", str(b, "InvestMoney"));
			o.addProperty("FootMoney", str(b, "FootMoney"));
			o.addProperty("MemberName", str(memberById(str(b, "MemberID")), "MemberName"));
			o.addProperty("InvestTime", str(b, "InvestTime"));
			out.add(o);
		}
		return page(out, p);
	}

	/** A member's information (MemberInformationEnity, LoginEnity) with the counts of the loans as a borrower. */
	static JsonObject memberJson(JsonObject m) {
		JsonObject o = new JsonObject();
		for (String f : new String[] { "MemberID", "MobilePhone", "MemberName", "Age", "Provice", "City", "IsMarried",
				"Industry", "IncomeOfYear", "PhoneNumber", "RealName", "UserAccountID", "Education", "OriginProvince",
				"RegistNumber", "MIType", "Assets", "CreditLevel" }) {
			o.addProperty(f, str(m, f));
		}
		int total = 0, faBu = 0, fangKuan = 0, complate = 0, yuQi = 0;
		String today = LocalDate.now().toString();
		for (JsonObject l : rows("p2pLoans", "MemberID", str(m, "MemberID"))) {
			total++;
			if (published(l)) {
				faBu++;
			}
			if (l.has("LendTime")) {
				fangKuan++;
			}
			if ("9".equals(str(l, "Status"))) {
				complate++;
			}
			for (JsonObject r : plan(str(l, "LoanID"))) {
				if ("0".equals(str(r, "Status")) && str(r, "LastTime").compareTo(today) < 0) {
					yuQi++;
				}
			}
		}
		o.addProperty("Total", String.valueOf(total));
		o.addProperty("FaBu", String.valueOf(faBu));
		o.addProperty("FangKuan", String.valueOf(fangKuan));
		o.addProperty("Complate", String.valueOf(complate));
		o.addProperty("YuQi", String.valueOf(yuQi));
		return o;
	}

	/** 借款人信息 of a product. */
	static String loanMemberInfo(Map<String, String> p) {
		JsonObject l = loan(param(p, "LoanID"));
		JsonObject m = l == null ? null : memberById(str(l, "MemberID"));
		if (m == null) {
			return fail("借款人不存在");
		}
		return ok("", memberJson(m));
	}

	/** 平台统计: the money and the number of bids today, yesterday, this and last month, this year and ever. */
	static String siteStatistic(Map<String, String> p) {
		LocalDate today = LocalDate.now();
		String[] keys = { "Today", "Yesterday", "Month", "LastMonth", "Year", "History" };
		String[] prefixes = { today.toString(), today.minusDays(1).toString(), today.toString().substring(0, 7),
				today.minusMonths(1).toString().substring(0, 7), today.toString().substring(0, 4), "" };
		BigDecimal[] sums = new BigDecimal[keys.length];
		int[] counts = new int[keys.length];
		java.util.Arrays.fill(sums, BigDecimal.ZERO);
		for (JsonObject b : rows("p2pBids")) {
			for (int i = 0; i < keys.length; i++) {
				if (str(b, "InvestTime").startsWith(prefixes[i])) {
					sums[i] = sums[i].add(dec(b, "InvestMoney"));
					counts[i]++;
				}
			}
		}
		JsonObject o = new JsonObject();
		for (int i = 0; i < keys.length; i++) {
			o.addProperty(keys[i] + "Money", money(sums[i]));
			o.addProperty(keys[i] + "Count", String.valueOf(counts[i]));
		}
		return ok("", o);
	}

	// ---- account and bid ----

	static String accountBalance(Map<String, String> p) {
		JsonObject m = member(p);
		if (m == null) {
			return fail("请先登录");
		}
		JsonObject o = new JsonObject();
		o.addProperty("Balance", money(dec(m, "Balance")));
		return ok("", o);
	}

	/** 确认投标: checks the pay password, lowers the balance, records the bid; a full product is lent. */
	static String certainBid(Map<String, String> p) {
		JsonObject m = member(p);
		if (m == null) {
			return fail("请先登录");
		}
		JsonObject l = loan(param(p, "LoanID"));
		if (l == null || !published(l)) {
			return fail("产品不存在");
		}
		if (!"6".equals(str(l, "Status")) || !"0".equals(str(l, "InvestStatus"))) {
			return fail("该标已满标或已结束，不能投标");
		}
		if (str(l, "MemberID").equals(str(m, "MemberID"))) {
			return fail("不能投资自己的借款");
		}
		BigDecimal value = AccountActions.amount(param(p, "Money"));
		if (value == null) {
			return fail("请输入正确的投资金额");
		}
		String wrong = checkPayPwd(m, param(p, "PayPwd"));
		if (wrong != null) {
			return fail(wrong);
		}
		BigDecimal rest = dec(l, "LoanMoney").subtract(dec(l, "ArLoanMoney"));
		if (value.compareTo(rest) > 0) {
			return fail("投资金额超过剩余可投金额" + money(rest) + "元");
		}
		if (value.compareTo(dec(m, "Balance")) > 0) {
			return fail("账户余额不足，请先充值");
		}
		String time = now();
		addBalance(m, value.negate());
		JsonObject b = new JsonObject();
		b.addProperty("BidID", s.newId("TB"));
		b.addProperty("LoanID", str(l, "LoanID"));
		b.addProperty("MemberID", str(m, "MemberID"));
		b.addProperty("InvestMoney", money(value));
		b.addProperty("FootMoney", money(value));
		b.addProperty("InvestTime", time);
		s.table("p2pBids").add(b);
		JsonObject o = addOrder("TZ", str(m, "MemberID"), "1", "4", value, time);
		addFlow(str(o, "OrderId"), str(m, "MemberID"), "1", false, value, time);
		l.addProperty("ArLoanMoney", money(dec(l, "ArLoanMoney").add(value)));
		if (value.compareTo(rest) == 0) {
			lend(l, time);
		}
		JsonObject data = new JsonObject();
		data.addProperty("Balance", str(m, "Balance"));
		data.addProperty("ArLoanMoney", str(l, "ArLoanMoney"));
		return ok("投标成功", data);
	}

	// ---- loans ----

	static String schemes(Map<String, String> p) {
		JsonObject o = new JsonObject();
		o.add("Schemes", s.table("p2pSchemes").deepCopy());
		return ok("", o);
	}

	/** 上传借款图片: the photo (multipart part "Photo") gets a file name the application names it by. */
	static String updataPhoto(Map<String, String> p) {
		if (StubServer.intOf(p, "Photo", 0) <= 0) {
			return fail("请选择图片");
		}
		JsonObject o = new JsonObject();
		o.addProperty("FileName", s.newId("P2PIMG") + ".png");
		o.addProperty("Size", p.get("Photo"));
		o.addProperty("UploadTime", now());
		s.table("p2pPhotos").add(o);
		JsonObject data = new JsonObject();
		data.addProperty("FileName", str(o, "FileName"));
		return ok("上传成功", data);
	}

	/** 申请借款: stored as an application waiting for review (status 0). */
	static String applyLoan(Map<String, String> p) {
		JsonObject m = member(p);
		if (m == null) {
			return fail("请先登录");
		}
		String wrong = checkPayPwd(m, param(p, "APass"));
		if (wrong != null) {
			return fail(wrong);
		}
		JsonObject scheme = s.find("p2pSchemes", "SchemeID", param(p, "SchemeID"));
		if (scheme == null) {
			return fail("请选择借款方案");
		}
		String code = param(p, "AProductCode");
		if (!code.equals(str(scheme, "LoanType"))) {
			return fail("借款方案与借款类型不符");
		}
		BigDecimal value = AccountActions.amount(param(p, "AMoney"));
		if (value == null) {
			return fail("请输入正确的借款金额");
		}
		String purpose = param(p, "APurpose");
		if (purpose.isEmpty()) {
			return fail("请填写借款用途");
		}
		String photos = param(p, "PhotoNames");
		if (photos.isEmpty()) {
			return fail("请上传图片！");
		}
		for (String name : photos.split("\\|")) {
			if (s.find("p2pPhotos", "FileName", name) == null) {
				return fail("图片不存在，请重新上传");
			}
		}
		String matter = param(p, "AMatterType");
		String plot = param(p, "APlotName");
		if ("1".equals(code)) {
			if (!"1".equals(matter) && !"2".equals(matter)) {
				return fail("请选择抵押物品");
			}
			if (plot.isEmpty()) {
				return fail("1".equals(matter) ? "请填写房产地段" : "请填写车辆品牌");
			}
			if (AccountActions.amount(param(p, "ABuyPrice")) == null) {
				return fail("请输入正确的购买价格");
			}
			if (param(p, "ABuyDate").isEmpty()) {
				return fail("购买日期不能为空");
			}
		}
		JsonObject l = new JsonObject();
		l.addProperty("LoanID", s.newId("L"));
		l.addProperty("MemberID", str(m, "MemberID"));
		l.addProperty("Name", purpose.length() > 12 ? LOAN_TYPES[Integer.parseInt(code)] + "借款申请" : purpose);
		l.addProperty("TPName", "");
		l.addProperty("Grade", "");
		l.addProperty("SchemeID", str(scheme, "SchemeID"));
		l.addProperty("LoanTypeCode", code);
		l.addProperty("LoanMoney", money(value));
		l.addProperty("YieldRate", str(scheme, "LoanRate"));
		l.addProperty("LoanAccrualRate", str(scheme, "LoanRate"));
		l.addProperty("LoanExpect", str(scheme, "PaymentTerm"));
		l.addProperty("RepaymentType", str(scheme, "PaymentType"));
		l.addProperty("ApplyStatus", "0");
		l.addProperty("Status", "");
		l.addProperty("Purpose", purpose);
		l.addProperty("HouseDesc", param(p, "HouseDesc"));
		l.addProperty("AuditProject", "");
		l.addProperty("Imgs", photos);
		if ("1".equals(code)) {
			l.addProperty("MatterType", matter);
			l.addProperty("1".equals(matter) ? "HAddress" : "Brand", plot);
			l.addProperty("Nodel", param(p, "HouseType"));
			l.addProperty("1".equals(matter) ? "HSize" : "Mieage", param(p, "ADrivingMileage"));
			l.addProperty("MarketValue", param(p, "ABuyPrice"));
			l.addProperty("BuyDate", param(p, "ABuyDate"));
		}
		l.addProperty("SubmitTime", now());
		l.addProperty("ArLoanMoney", "0.00");
		s.table("p2pLoans").add(l);
		JsonObject data = new JsonObject();
		data.addProperty("LoanID", str(l, "LoanID"));
		return ok("借款申请已提交，请等待审核", data);
	}

	/** 借款记录: the member's loans, newest first, Status being the application status (0 待审核 ... 6 驳回). */
	static String loanNotes(Map<String, String> p) {
		JsonObject m = member(p);
		if (m == null) {
			return fail("请先登录");
		}
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject l : newestFirst(rows("p2pLoans", "MemberID", str(m, "MemberID")), "SubmitTime")) {
			out.add(productRow(l, true));
		}
		return page(out, p);
	}

	static String failedInfo(Map<String, String> p) {
		JsonObject l = loan(param(p, "LoanID"));
		if (l == null) {
			return fail("借款不存在");
		}
		if (!"6".equals(str(l, "ApplyStatus"))) {
			return fail("该借款未被驳回");
		}
		JsonObject o = new JsonObject();
		o.addProperty("LoanID", str(l, "LoanID"));
		o.addProperty("Reason", str(l, "RejectReason"));
		return ok("", o);
	}

	// ---- bank cards ----

	static final String[] CARD_FIELDS = { "AccountType", "BankCardID", "BankCode", "BankName", "BankCardNumber",
			"AccountName", "AccountUserID", "BankSubName", "BankFenName", "Province", "City", "MobileNumber",
			"EntryTime" };

	static JsonObject cardOf(JsonObject m, String bankCardID) {
		for (JsonObject c : rows("p2pCards", "MemberID", str(m, "MemberID"))) {
			if (str(c, "BankCardID").equals(bankCardID)) {
				return c;
			}
		}
		return null;
	}

	/** The member's cards as {Cards:[...]}; a member without a card gets no Cards (the app then offers to bind one). */
	static String bankCards(Map<String, String> p) {
		JsonObject m = member(p);
		if (m == null) {
			return fail("请先登录");
		}
		JsonArray cards = new JsonArray();
		for (JsonObject c : rows("p2pCards", "MemberID", str(m, "MemberID"))) {
			JsonObject o = new JsonObject();
			for (String f : CARD_FIELDS) {
				o.addProperty(f, str(c, f));
			}
			cards.add(o);
		}
		JsonObject data = new JsonObject();
		if (cards.size() > 0) {
			data.add("Cards", cards);
		}
		return ok("", data);
	}

	static String delBankCard(Map<String, String> p) {
		JsonObject m = member(p);
		if (m == null) {
			return fail("请先登录");
		}
		JsonObject c = cardOf(m, param(p, "BankCardID"));
		if (c == null) {
			return fail("银行卡不存在");
		}
		s.table("p2pCards").remove(c);
		return ok("删除成功", null);
	}

	static String bankName(String code) {
		for (JsonObject b : rows("gatewayBanks")) {
			if (str(b, "Code").equalsIgnoreCase(code)) {
				return str(b, "Name");
			}
		}
		for (JsonObject b : rows("banks")) {
			if (str(b, "CODE").equalsIgnoreCase(code)) {
				return str(b, "Name");
			}
		}
		return null;
	}

	/** 修改银行卡 (pay password; changes the member's card, or binds one if there is none) and 绑定银行卡. */
	static String saveBankCard(Map<String, String> p, boolean alter) {
		JsonObject m = member(p);
		if (m == null) {
			return fail("请先登录");
		}
		if (alter) {
			String wrong = checkPayPwd(m, param(p, "PayPwd"));
			if (wrong != null) {
				return fail(wrong);
			}
		}
		String name = bankName(param(p, "BankCode"));
		if (name == null) {
			return fail("请选择银行");
		}
		String number = param(p, "BankCardNumber");
		if (!AccountActions.luhn(number) || number.length() < 12) {
			return fail("银行卡号不正确");
		}
		if (param(p, "AccountName").isEmpty()) {
			return fail("请输入持卡人姓名");
		}
		if (!AccountActions.isIDs(param(p, "AccountUserID").toUpperCase())) {
			return fail("请输入正确的身份证号码");
		}
		if (!AccountActions.isPhone(param(p, "MobileNumber"))) {
			return fail("请输入正确的手机号码");
		}
		String type = param(p, "AccountType");
		if (!"1".equals(type) && !"2".equals(type)) {
			return fail("请选择账户类型");
		}
		List<JsonObject> mine = rows("p2pCards", "MemberID", str(m, "MemberID"));
		JsonObject c = alter && !mine.isEmpty() ? mine.get(0) : null;
		for (JsonObject other : mine) {
			if (other != c && str(other, "BankCardNumber").equals(number)) {
				return fail("该银行卡已绑定");
			}
		}
		if (c == null) {
			c = new JsonObject();
			c.addProperty("BankCardID", s.newId("BK"));
			c.addProperty("MemberID", str(m, "MemberID"));
			s.table("p2pCards").add(c);
		}
		c.addProperty("AccountType", type);
		c.addProperty("BankCode", param(p, "BankCode").toUpperCase());
		c.addProperty("BankName", name);
		c.addProperty("BankCardNumber", number);
		for (String f : new String[] { "AccountName", "AccountUserID", "BankSubName", "BankFenName", "Province", "City",
				"MobileNumber" }) {
			c.addProperty(f, param(p, f));
		}
		c.addProperty("EntryTime", now());
		JsonObject data = new JsonObject();
		data.addProperty("BankCardID", str(c, "BankCardID"));
		return ok(alter ? "修改成功" : "绑定成功", data);
	}

	// ---- top-up and withdraw ----

	static JsonObject orderJson(JsonObject o) {
		JsonObject data = new JsonObject();
		data.addProperty("OrderID", str(o, "OrderId"));
		data.addProperty("Money", str(o, "OrderMoney"));
		data.addProperty("DateTime", str(o, "OrderTime"));
		return data;
	}

	/** 充值下单: an unpaid top-up order on the card; the SMS code goes to the card's phone. */
	static String placeAnOrder(Map<String, String> p) {
		JsonObject m = member(p);
		if (m == null) {
			return fail("请先登录");
		}
		JsonObject c = cardOf(m, param(p, "BankCardID"));
		if (c == null) {
			return fail("请选择银行卡");
		}
		BigDecimal value = AccountActions.amount(param(p, "Money"));
		if (value == null) {
			return fail("请输入正确的充值金额");
		}
		JsonObject o = addOrder("CZ", str(m, "MemberID"), "5", "1", value, now());
		o.addProperty("BankCardID", str(c, "BankCardID"));
		o.addProperty("Mobile", str(c, "MobileNumber"));
		AccountActions.sendSms(str(c, "MobileNumber"), "P2PPay");
		return ok("下单成功，验证码已发送", orderJson(o));
	}

	static JsonObject unpaidOrder(JsonObject m, String orderID) {
		JsonObject o = s.find("p2pOrders", "OrderId", orderID);
		return o != null && str(o, "MemberID").equals(str(m, "MemberID")) && "5".equals(str(o, "OrderType")) ? o : null;
	}

	static String getCode(Map<String, String> p) {
		JsonObject m = member(p);
		if (m == null) {
			return fail("请先登录");
		}
		JsonObject o = unpaidOrder(m, param(p, "OrderID"));
		if (o == null) {
			return fail("订单不存在");
		}
		if (!"1".equals(str(o, "Status"))) {
			return fail("订单已处理");
		}
		AccountActions.sendSms(str(o, "Mobile"), "P2PPay");
		return ok("验证码已发送", null);
	}

	/**
	 * 充值支付: the SMS code and the pay password (a mistake answers "0007": the screen stays for another try), then the
	 * bank: declined unless StubServer.paid; paid raises the balance. OrderStatus 2 success, 3 failure.
	 */
	static String pay(Map<String, String> p) {
		JsonObject m = member(p);
		if (m == null) {
			return fail("请先登录");
		}
		JsonObject o = unpaidOrder(m, param(p, "OrderID"));
		if (o == null) {
			return fail("订单不存在");
		}
		if (!"1".equals(str(o, "Status"))) {
			return fail("订单已处理");
		}
		JsonObject code = AccountActions.smsCode(str(o, "Mobile"), param(p, "VerifyCode"));
		if (code == null) {
			return fail("0007", "验证码错误或已过期");
		}
		String wrong = checkPayPwd(m, param(p, "PayPwd"));
		if (wrong != null) {
			return fail("0007", wrong);
		}
		code.addProperty("Used", true);
		String message;
		if (StubServer.paid) {
			o.addProperty("Status", "4");
			addBalance(m, dec(o, "OrderMoney"));
			addFlow(str(o, "OrderId"), str(m, "MemberID"), "5", true, dec(o, "OrderMoney"), now());
			message = "充值成功";
		} else {
			o.addProperty("Status", "3");
			message = "银行扣款失败";
		}
		JsonObject data = orderJson(o);
		data.addProperty("OrderStatus", "4".equals(str(o, "Status")) ? "2" : "3");
		data.addProperty("AccountMoney", money(dec(m, "Balance")));
		return ok(message, data);
	}

	/** 提现: checks the pay password and the balance, lowers it and records the order (处理中). */
	static String getMoney(Map<String, String> p) {
		JsonObject m = member(p);
		if (m == null) {
			return fail("请先登录");
		}
		JsonObject c = cardOf(m, param(p, "BankCardID"));
		if (c == null) {
			return fail("请选择银行卡");
		}
		BigDecimal value = AccountActions.amount(param(p, "Money"));
		if (value == null) {
			return fail("请输入正确的提现金额");
		}
		String wrong = checkPayPwd(m, param(p, "PayPwd"));
		if (wrong != null) {
			return fail(wrong);
		}
		if (value.compareTo(dec(m, "Balance")) > 0) {
			return fail("账户余额不足");
		}
		addBalance(m, value.negate());
		JsonObject o = addOrder("TX", str(m, "MemberID"), "6", "2", value, now());
		o.addProperty("BankCardID", str(c, "BankCardID"));
		addFlow(str(o, "OrderId"), str(m, "MemberID"), "6", false, value, str(o, "OrderTime"));
		JsonObject data = orderJson(o);
		data.addProperty("AccountMoney", str(m, "Balance"));
		return ok("提现申请已提交", data);
	}

	// ---- records ----

	/** 交易记录, newest first; OrderType and Status filter when given. */
	static String tradeNotes(Map<String, String> p) {
		JsonObject m = member(p);
		if (m == null) {
			return fail("请先登录");
		}
		String type = param(p, "OrderType");
		String status = param(p, "Status");
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : newestFirst(rows("p2pOrders", "MemberID", str(m, "MemberID")), "OrderTime")) {
			if ((type.isEmpty() || type.equals(str(o, "OrderType")))
					&& (status.isEmpty() || status.equals(str(o, "Status")))) {
				JsonObject r = new JsonObject();
				for (String f : new String[] { "OrderType", "Status", "OrderMoney", "OrderId", "OrderTime" }) {
					r.addProperty(f, str(o, f));
				}
				out.add(r);
			}
		}
		return page(out, p);
	}

	/** 资金明细, newest first: Type "1" money in, "2" money out (支出明细), anything else all. */
	static String investDetail(Map<String, String> p) {
		JsonObject m = member(p);
		if (m == null) {
			return fail("请先登录");
		}
		String type = param(p, "Type");
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject f : newestFirst(rows("p2pFlows", "MemberID", str(m, "MemberID")), "Entrytime")) {
			if (!("1".equals(type) || "2".equals(type)) || type.equals(str(f, "InOut"))) {
				JsonObject r = new JsonObject();
				for (String k : new String[] { "MoneyType", "MoneyCount", "OrderID", "Entrytime" }) {
					r.addProperty(k, str(f, k));
				}
				out.add(r);
			}
		}
		return page(out, p);
	}

	/** 投资记录 by Status: "0" 投标中, "1" 回款中, "2" 已结束; newest first. */
	static String investNotes(Map<String, String> p) {
		JsonObject m = member(p);
		if (m == null) {
			return fail("请先登录");
		}
		String status = param(p, "Status");
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject b : newestFirst(rows("p2pBids", "MemberID", str(m, "MemberID")), "InvestTime")) {
			JsonObject l = loan(str(b, "LoanID"));
			if (l == null) {
				continue;
			}
			String ls = str(l, "Status");
			String state = "6".equals(ls) ? "0" : "7".equals(ls) || "8".equals(ls) ? "1" : "2";
			if (!status.isEmpty() && !status.equals(state)) {
				continue;
			}
			List<JsonObject> plan = plan(str(l, "LoanID"));
			String term = "";
			for (JsonObject r : plan) {
				term = str(r, "Term");
				if ("0".equals(str(r, "Status"))) {
					break;
				}
			}
			BigDecimal interest = BigDecimal.ZERO;
			for (JsonObject r : schedule(l, dec(b, "InvestMoney"), LocalDate.now())) {
				interest = interest.add(dec(r, "ReAccrual"));
			}
			JsonObject o = new JsonObject();
			o.addProperty("LoanId", str(l, "LoanID"));
			o.addProperty("Name", str(l, "Name"));
			o.addProperty("Term", term);
			o.addProperty("LoanMoney", str(l, "LoanMoney"));
			o.addProperty("InvestMoney", str(b, "InvestMoney"));
			o.addProperty("InterestMoney", money(interest));
			o.addProperty("YearRate", str(l, "YieldRate"));
			o.addProperty("InvestTime", str(b, "InvestTime"));
			o.addProperty("FootTime", plan.isEmpty() ? "" : str(plan.get(plan.size() - 1), "LastTime"));
			out.add(o);
		}
		return page(out, p);
	}

	// ---- repayment ----

	static JsonObject repaymentJson(JsonObject l, JsonObject r) {
		JsonObject o = new JsonObject();
		o.addProperty("Name", str(l, "Name"));
		o.addProperty("LoanId", str(l, "LoanID"));
		o.addProperty("CurrentTerm", str(r, "Term"));
		o.addProperty("LoanExpect", str(r, "Count"));
		o.addProperty("LoanMoney", str(l, "LoanMoney"));
		o.addProperty("LoanRate", str(l, "LoanAccrualRate"));
		for (String f : new String[] { "ReMoney", "ReAccrual", "ReAddAccrual", "uReMoney", "uReAccrual",
				"uReAddAccrual", "LastTime" }) {
			o.addProperty(f, str(r, f));
		}
		o.addProperty("ReTime", "1".equals(str(r, "Status")) ? str(r, "ReTime") : str(r, "LastTime"));
		o.addProperty("SubmitTime", str(l, "SubmitTime"));
		return o;
	}

	/** 还款记录 of the member's loans: Type "2" the plan (unpaid, next due first), "1" the paid ones (latest first). */
	static String repaymentNotes(Map<String, String> p) {
		JsonObject m = member(p);
		if (m == null) {
			return fail("请先登录");
		}
		boolean paid = "1".equals(param(p, "Type"));
		List<JsonObject[]> found = new ArrayList<JsonObject[]>();
		for (JsonObject l : rows("p2pLoans", "MemberID", str(m, "MemberID"))) {
			for (JsonObject r : plan(str(l, "LoanID"))) {
				if ("1".equals(str(r, "Status")) == paid) {
					found.add(new JsonObject[] { l, r });
				}
			}
		}
		if (paid) {
			found.sort((a, b) -> str(b[1], "ReTime").compareTo(str(a[1], "ReTime")));
		} else {
			found.sort(Comparator.comparing((JsonObject[] a) -> str(a[1], "LastTime"))
					.thenComparing(a -> str(a[0], "LoanID")));
		}
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject[] x : found) {
			out.add(repaymentJson(x[0], x[1]));
		}
		return page(out, p);
	}

	/**
	 * 还款 of one instalment (the loan's earliest unpaid one): Money must cover what is due; the due amount leaves the
	 * balance and goes to the investors.
	 */
	static String repayment(Map<String, String> p) {
		JsonObject m = member(p);
		if (m == null) {
			return fail("请先登录");
		}
		JsonObject l = loan(param(p, "LoanID"));
		if (l == null || !str(l, "MemberID").equals(str(m, "MemberID"))) {
			return fail("借款不存在");
		}
		JsonObject next = null;
		for (JsonObject r : plan(str(l, "LoanID"))) {
			if ("0".equals(str(r, "Status"))) {
				next = r;
				break;
			}
		}
		if (next == null) {
			return fail("该借款已还清");
		}
		if (!str(next, "Term").equals(param(p, "Term"))) {
			return fail("请先偿还第" + str(next, "Term") + "期");
		}
		BigDecimal due = dec(next, "uReMoney").add(dec(next, "uReAccrual")).add(dec(next, "uReAddAccrual"));
		// the screen sends the amount as it shows it, with thousands separators ("5,206.14")
		BigDecimal value = AccountActions.amount(param(p, "Money").replace(",", ""));
		if (value == null) {
			return fail("请输入正确的还款金额");
		}
		if (value.compareTo(due) < 0) {
			return fail("还款金额不足，本期应还" + money(due) + "元");
		}
		if (due.compareTo(dec(m, "Balance")) > 0) {
			return fail("账户余额不足，请先充值");
		}
		addBalance(m, due.negate());
		payInstalment(l, next, now());
		JsonObject data = new JsonObject();
		data.addProperty("RepayMoney", money(due));
		data.addProperty("Balance", str(m, "Balance"));
		return ok("还款成功", data);
	}

	// ---- member information and pay password ----

	static String memberInformation(Map<String, String> p) {
		JsonObject m = member(p);
		if (m == null) {
			return fail("会员不存在");
		}
		return ok("", memberJson(m));
	}

	static String alterMemberInformation(Map<String, String> p) {
		JsonObject m = member(p);
		if (m == null) {
			return fail("请先登录");
		}
		if (param(p, "MemberName").isEmpty()) {
			return fail("会员名不能为空");
		}
		String age = param(p, "Age");
		if (!age.isEmpty() && !age.matches("\\d{1,3}")) {
			return fail("年龄格式不正确");
		}
		String income = param(p, "IncomeOfYear");
		if (!income.isEmpty() && !income.matches("\\d+(\\.\\d{1,2})?")) {
			return fail("收入格式不正确");
		}
		String phone = param(p, "PhoneNumber");
		if (!phone.isEmpty() && !phone.matches("[0-9-]{7,13}")) {
			return fail("联系电话格式不正确");
		}
		for (String f : new String[] { "MemberName", "Age", "Provice", "City", "IsMarried", "Industry", "IncomeOfYear",
				"PhoneNumber", "Education", "OriginProvince" }) {
			m.addProperty(f, param(p, f));
		}
		return ok("保存成功", memberJson(m));
	}

	/** 修改支付密码的短信验证码, sent to the member's phone. */
	static String verfiCode(Map<String, String> p) {
		JsonObject m = member(p);
		if (m == null) {
			return fail("请先登录");
		}
		AccountActions.sendSms(str(m, "MobilePhone"), "P2PPayPwd");
		return ok("验证码已发送", null);
	}

	static String rePayPwd(Map<String, String> p) {
		JsonObject m = member(p);
		if (m == null) {
			return fail("请先登录");
		}
		String pwd = param(p, "NewPayPwd");
		if (pwd.isEmpty() || pwd.equalsIgnoreCase(EMPTY_MD5)) {
			return fail("请输入新密码");
		}
		JsonObject code = AccountActions.smsCode(str(m, "MobilePhone"), param(p, "VerifyCode"));
		if (code == null) {
			return fail("验证码错误或已过期");
		}
		code.addProperty("Used", true);
		m.addProperty("PayPwd", pwd.toLowerCase());
		return ok("支付密码修改成功", null);
	}

	/** The loan ("1") or invest ("2") agreement as a page (P2PAgreementActivity's WebView). */
	static String agreement(Map<String, String> p) {
		JsonObject a = s.find("p2pAgreements", "Type", param(p, "Type"));
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
		if (a == null) {
			return sb.append("协议</title></head><body><p>协议不存在</p></body></html>").toString();
		}
		sb.append(str(a, "Title")).append("</title></head><body><h3>").append(str(a, "Title")).append("</h3>");
		for (String line : str(a, "Text").split("\n")) {
			sb.append("<p>").append(line).append("</p>");
		}
		return sb.append("</body></html>").toString();
	}
}
