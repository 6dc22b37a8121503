/*
 * Drives the app's money screens under Robolectric against the stub server: binding and changing a
 * bank card, adding and deleting member cards, withdrawing, filtering the credit and order logs,
 * recharging, paying a scanned face-to-face order with or without a coupon, and deleting coupons.
 * Each test first calls login, then works the screens through the private helpers below, and
 * finally checks the rows the stub server holds. Screens started for a result are built by
 * openForResult from the intent the caller fired. returnResult then hands the result back,
 * innermost screen first. Several tests set static switches on stubbed libraries before the tap
 * that reaches them.
 */
package com.teltalio.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.teltalio.TestSupport;
import com.teltalio.stubserver.StubServer;
import com.teltalio.union.Shopping.pay.SelectPayTypeActivity;
import com.teltalio.union.fixpay.FixPayCouponsActivity;
import com.teltalio.union.fixpay.FixPayDetailActivity;
import com.teltalio.union.recharge.RechargeInputMoneyActivity;
import com.teltalio.union.ui.AddBankActivity;
import com.teltalio.union.ui.BankActivity;
import com.teltalio.union.ui.BankCardActivity;
import com.teltalio.union.ui.BindBankActivity;
import com.teltalio.union.ui.CityActivity;
import com.teltalio.union.ui.CreditLogActivity;
import com.teltalio.union.ui.MCouponActivity;
import com.teltalio.union.ui.OrderLogActivity;
import com.teltalio.union.ui.PrepaymentCardCompanyActivity;
import com.teltalio.union.ui.ProfileExtractionActivity;
import com.teltalio.union.ui.ProfileExtractionInfoActivity;
import com.teltalio.union.ui.ProviceActivity;
import com.teltalio.union.ui.SystemSettingActivity;
import com.teltalio.union.ui.UnionActivity;
import com.teltalio.union.ui.UserCardsActivity;
import com.teltalio.union.view.CalendarActivity;
import com.teltalio.union.view.InputPasswordDialog;
import com.teltalio.union.yt.R;
import com.teltalio.yjfastpayment.YJMainActivity;
import com.zxing.activity.CaptureActivity;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Bank cards, member cards, withdraw, logs, recharge, face-to-face payment, my coupons. */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest extends TestSupport.JobTest {
	@Test
	public void bankCardIsBoundViewedAndChanged() {
		StubServer server = TestSupport.server();
		login("13800000002", "abc456");
		// no card yet: the card screen sends the member on to bind one
		BankCardActivity view = Robolectric.buildActivity(BankCardActivity.class).setup().get();
		// With no card bound, the card screen is expected to start the bind screen for a result,
		// so the test picks that intent up instead of tapping anything.
		BindBankActivity bind = openForResult(view, BindBankActivity.class);
		bind.findViewById(R.id.bankcard_bind).performClick();
		// Tapping bind before any field is filled is refused with a toast naming the bank as the
		// first missing field.
		assertEquals("请选择开户行", ShadowToast.getTextOfLatestToast());
		pick(bind, R.id.bank_bname, BankActivity.class, "中国银行");
		type(bind, R.id.bank_number, "6228480402564890018");
		// The holder-name field comes from the p2p module's R class, not this app's R, so the id
		// must be taken from there.
		type(bind, com.teltalio.p2p.R.id.bank_name, "李四");
		type(bind, R.id.bank_phone, "13800000002");
		type(bind, R.id.bank_idno, "330106199003122427");
		bind.findViewById(R.id.bank_area).performClick();
		ProviceActivity provice = openForResult(bind, ProviceActivity.class);
		clickRow((ListView) provice.findViewById(R.id.list), "浙江省");
		CityActivity city = openForResult(provice, CityActivity.class);
		clickRow((ListView) city.findViewById(R.id.list), "宁波市");
		// Results go back innermost first: the city reaches the province screen, and only then
		// does the province screen's result reach the bind screen.
		returnResult(provice, city);
		returnResult(bind, provice);
		bind.findViewById(R.id.bankcard_bind).performClick();
		TestSupport.waitFor("绑定成功", bind::isFinishing);
		JsonObject card = server.find("bankCards", "MemberID", "M0002");
		assertEquals("6228480402564890018", card.get("bankCard").getAsString());
		assertEquals("宁波市", card.get("city").getAsString());

		// the card screen shows it; "修改" changes the phone
		BankCardActivity shown = Robolectric.buildActivity(BankCardActivity.class).setup().get();
		// The card is shown masked, keeping its first six and last four digits:
		// 6228480402564890018 becomes 622848******0018.
		TestSupport.waitFor("the card", () -> screen(shown).contains("622848******0018"));
		// Province and city are joined by a hyphen, from the two picks made above.
		assertTrue(screen(shown).contains("浙江省-宁波市"));
		shown.findViewById(R.id.header_right_tv).performClick();
		bind = openForResult(shown, BindBankActivity.class);
		// Only the phone is retyped; the other fields are expected to come back filled from the
		// bound card, and the server row must show the new number.
		type(bind, R.id.bank_phone, "13900000002");
		bind.findViewById(R.id.bankcard_bind).performClick();
		TestSupport.waitFor("修改成功", bind::isFinishing);
		assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("13900000002", server.find("bankCards", "MemberID", "M0002").get("mobilePhone").getAsString());
	}

	@Test
	public void memberCardsAreListedAddedAndDeleted() {
		StubServer server = TestSupport.server();
		login("13800000001", "abc123");
		ActivityController<UserCardsActivity> ctl = Robolectric.buildActivity(UserCardsActivity.class).setup();
		UserCardsActivity cards = ctl.get();
		TestSupport.waitFor("the cards", () -> screen(cards).contains("621700******7890"));
		assertTrue(screen(cards).contains("滨江百货储值卡"));
		// a bank card: the bank must be chosen first
		cards.findViewById(R.id.bankcards_add).performClick();
		AddBankActivity add = TestSupport.next(cards, AddBankActivity.class);
		add.findViewById(R.id.bankcards_add).performClick();
		// Here the missing bank is reported as an error on the bank field rather than as a toast.
		assertEquals("请选择开户行", ((TextView) add.findViewById(R.id.bankName)).getError().toString());
		pick(add, R.id.bankName, BankActivity.class, "招商银行");
		type(add, R.id.banknumber, "4111111111111111");
		add.findViewById(R.id.bankcards_add).performClick();
		TestSupport.waitFor("添加成功", add::isFinishing);
		// a prepaid card of a company the area has
		add = Robolectric.buildActivity(AddBankActivity.class).setup().get();
		Spinner type = (Spinner) add.findViewById(R.id.spinner_company);
		TestSupport.waitFor("the card types", () -> type.getAdapter() != null);
		// The spinner's listener is called directly with position 2 so the company picker field is
		// used for the prepaid card; the adapter must already be set, hence the wait above.
		type.getOnItemSelectedListener().onItemSelected(type, null, 2, 2);
		pick(add, R.id.companyName, PrepaymentCardCompanyActivity.class, "滨江超市购物卡");
		type(add, R.id.banknumber, "8800654321");
		add.findViewById(R.id.bankcards_add).performClick();
		TestSupport.waitFor("添加成功", add::isFinishing);
		// The card list is expected to hold the two new cards after this pause and resume.
		ctl.pause().resume();
		ListView list = (ListView) cards.findViewById(R.id.bankcards_list);
		TestSupport.waitFor("the new cards", () -> rowOf(list, "411111******1111") >= 0 && rowOf(list, "滨江超市购物卡") >= 0);
		// delete the bank card just added
		cards.findViewById(R.id.header_right_tv).performClick();
		// Each row is built fresh through getView, so the delete button tapped belongs to the row
		// found by rowOf; header_right_tv is tapped before it.
		View row = list.getAdapter().getView(rowOf(list, "411111******1111"), null, list);
		row.findViewById(R.id.bankcard_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor("deleted", () -> rowOf(list, "411111******1111") < 0);
		// The deletion is checked on the server by card number, since the list only shows the
		// masked form.
		assertEquals(null, server.find("memberCards", "CardNumber", "4111111111111111"));
		assertTrue(TestSupport.screenText(list.getAdapter().getView(rowOf(list, "滨江超市购物卡"), null, list)).contains("预付费卡"));
	}

	@Test
	public void withdrawLowersTheBalance() {
		StubServer server = TestSupport.server();
		login("13800000001", "abc123");
		JsonObject account = server.find("accounts", "AccountID", "AC0001");
		BigDecimal before = account.get("Credit").getAsBigDecimal();
		ProfileExtractionActivity out = Robolectric.buildActivity(ProfileExtractionActivity.class).setup().get();
		TestSupport.waitFor("the card", () -> screen(out).contains("622202******4567"));
		Button now = (Button) out.findViewById(R.id.tixian_now);
		// Typing one more than the balance must disable the withdraw button; with a balance of
		// 300, 301 is typed.
		type(out, R.id.tixian_size_edit, before.add(BigDecimal.ONE).toPlainString());
		assertFalse("more than the balance", now.isEnabled());
		type(out, R.id.tixian_size_edit, "100");
		now.performClick();
		enterPin(out, "123456");
		ProfileExtractionInfoActivity info = TestSupport.next(out, ProfileExtractionInfoActivity.class);
		String shown = screen(info);
		// A 100 withdrawal shows a 0.50 fee, T+1 settlement and the masked card on the result
		// screen.
		assertTrue(shown, shown.contains("100.00元") && shown.contains("0.50 元") && shown.contains("T+1")
				&& shown.contains("622202******4567"));
		// The balance drops by the amount alone; the fee is not taken from Credit, so 300 becomes
		// 200.
		assertEquals(before.subtract(new BigDecimal("100")), account.get("Credit").getAsBigDecimal());
	}

	@Test
	public void creditLogIsFilteredByDatesAndPaged() {
		TestSupport.server();
		login("13800000001", "abc123");
		CreditLogActivity log = Robolectric.buildActivity(CreditLogActivity.class).setup().get();
		ListView list = (ListView) log.findViewById(R.id.allNotesListList);
		TestSupport.waitFor("today's records", () -> screen(log).contains("当面付(余额)"));
		// from the first of the month four months ago to today; an end before the start is refused
		log.findViewById(R.id.header_right_tv).performClick();
		// The filter is a popup window, so its content view is fetched from the application
		// shadow; the same view is reused for the second filter pass below.
		View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		pickDay(log, filter.findViewById(R.id.tv_starttime), -4, 1);
		// An end month before the start month must be refused when confirmed.
		pickDay(log, filter.findViewById(R.id.tv_endtime), -5, 1);
		filter.findViewById(R.id.tv_ok).performClick();
		assertEquals("结束时间不能小于起始时间", ShadowToast.getTextOfLatestToast());
		pickDay(log, filter.findViewById(R.id.tv_endtime), 0, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		filter.findViewById(R.id.tv_ok).performClick();
		// A full first page holds 20 data rows, with header and footer views left out of the
		// count.
		TestSupport.waitFor("a page", () -> rows(list) == 20);
		Button more = (Button) log.findViewById(R.id.credit_more);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		TestSupport.waitFor("the next page", () -> rows(list) > 20);
		assertTrue(rowOf(list, "积分抵扣(积分)") >= 0);
		// only what went out
		log.findViewById(R.id.header_right_tv).performClick();
		((RadioGroup) filter.findViewById(R.id.rg_all)).check(R.id.rb_out);
		filter.findViewById(R.id.tv_ok).performClick();
		// With only outgoing records chosen, no row may contain 收入 while at least one contains 支出.
		TestSupport.waitFor("the out records", () -> rows(list) > 0 && rowOf(list, "收入") < 0);
		assertTrue(rowOf(list, "支出") >= 0);
	}

	@Test
	public void orderLogShowsTheChosenMonth() {
		StubServer server = TestSupport.server();
		login("13800000001", "abc123");
		OrderLogActivity log = Robolectric.buildActivity(OrderLogActivity.class).setup().get();
		ListView list = (ListView) log.findViewById(R.id.order_list);
		// this month's orders, with no "no data" under them
		TestSupport.waitFor("this month's orders", () -> list.getAdapter().getCount() > 0);
		// Idles after the first rows appear so a late empty-state label would already be on
		// screen.
		TestSupport.idle();
		assertFalse(TestSupport.screenText(log.getWindow().getDecorView()).contains("没有数据"));
		Calendar month = Calendar.getInstance();
		month.add(Calendar.MONTH, -2);
		log.findViewById(R.id.sp_time).performClick();
		chooseMonth(log, month);
		// The expected count is worked out from the server's accountOrders table: rows of AC0001
		// whose Time starts with the chosen yyyy-MM.
		String ym = new SimpleDateFormat("yyyy-MM").format(month.getTime());
		int expected = 0;
		for (com.google.gson.JsonElement e : server.table("accountOrders")) {
			JsonObject o = e.getAsJsonObject();
			expected += o.get("AccountID").getAsString().equals("AC0001") && o.get("Time").getAsString().startsWith(ym) ? 1 : 0;
		}
		assertTrue(expected > 0);
		// Copied into a final local so the lambdas can use it.
		final int n = expected;
		TestSupport.waitFor("the month's orders", () -> list.getAdapter().getCount() == n);
		assertEquals(ym, ((TextView) log.findViewById(R.id.sp_time)).getText().toString());
		assertTrue(TestSupport.screenText(list.getAdapter().getView(0, null, list)).contains(ym));
		// pulling up for more lists no order twice
		log.onFooterLoad(null);
		TestSupport.quiet();
		assertEquals(n, list.getAdapter().getCount());
		// a month still to come is refused
		month.add(Calendar.MONTH, 3);
		log.findViewById(R.id.sp_time).performClick();
		chooseMonth(log, month);
		assertEquals("查询时间不能,大于当前日期", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rechargeMakesAnOrderThatIsCancelledOrPaid() {
		StubServer server = TestSupport.server();
		login("13800000001", "abc123");
		JsonObject account = server.find("accounts", "AccountID", "AC0001");
		RechargeInputMoneyActivity input = Robolectric.buildActivity(RechargeInputMoneyActivity.class).setup().get();
		// Pressing 确定 on an empty amount and then on 0 gives the two different refusals.
		keys(input, "确定");
		assertEquals("付款金额不能为空", ShadowToast.getTextOfLatestToast());
		keys(input, "0", "确定");
		assertEquals("付款金额必须大于0", ShadowToast.getTextOfLatestToast());
		// fast payment: the member gives up in the channel, so the order is cancelled
		input.findViewById(com.teltalio.p2p.R.id.pay_del).performClick();
		keys(input, "确定");
		assertEquals("付款金额不能为空", ShadowToast.getTextOfLatestToast());
		keys(input, "5", "0", "确定");
		SelectPayTypeActivity select = TestSupport.next(input, SelectPayTypeActivity.class);
		((RadioGroup) select.findViewById(R.id.groups)).getChildAt(4).performClick();
		final ShadowActivity.IntentForResult[] channel = new ShadowActivity.IntentForResult[1];
		// Captured in a one-element array because a lambda cannot assign a local.
		TestSupport.waitFor("the channel", () -> (channel[0] = shadowOf(select).getNextStartedActivityForResult()) != null
				&& channel[0].intent.getComponent().getClassName().equals(YJMainActivity.class.getName()));
		String orderID = channel[0].intent.getStringExtra("orderID");
		// Handing back RESULT_CANCELED makes the app cancel the order, which the server then holds
		// in state 7.
		shadowOf(select).receiveResult(channel[0].intent, Activity.RESULT_CANCELED, null);
		TestSupport.waitFor("取消订单成功", () -> "取消订单成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("7", server.find("accountOrders", "OrderID", orderID).get("State").getAsString());
		// WeChat pays: the balance goes up
		BigDecimal before = account.get("Credit").getAsBigDecimal();
		input = Robolectric.buildActivity(RechargeInputMoneyActivity.class).setup().get();
		keys(input, "2", "0", "确定");
		SelectPayTypeActivity wx = TestSupport.next(input, SelectPayTypeActivity.class);
		// The count of sent WeChat requests is taken before the tap so a new request can be told
		// apart.
		int sent = WXAPIFactory.sentRequests.size();
		// The stub server is switched to paid and the WeChat stub to ERR_OK before the third radio
		// child is tapped; set afterwards, the payment flow could read the old values.
		StubServer.paid = true;
		WXAPIFactory.respErrCode = BaseResp.ErrCode.ERR_OK;
		((RadioGroup) wx.findViewById(R.id.groups)).getChildAt(2).performClick();
		TestSupport.waitFor("WeChat", () -> WXAPIFactory.sentRequests.size() > sent);
		// A 20 recharge raises Credit by exactly 20.
		assertEquals(before.add(new BigDecimal("20")), account.get("Credit").getAsBigDecimal());
	}

	@Test
	public void faceToFaceOrderIsPaidWithCoupons() {
		StubServer server = TestSupport.server();
		login("13800000001", "abc123");
		JsonObject account = server.find("accounts", "AccountID", "AC0001");
		BigDecimal before = account.get("Credit").getAsBigDecimal();
		// A location fix is set before the home screen is built.
		LocationClient.setFix(30.2741, 120.1551, "浙江省", "杭州市", "浙江省杭州市滨江区");
		UnionActivity home = Robolectric.buildActivity(UnionActivity.class).setup().get();
		TestSupport.waitFor("the scan button", () -> home.findViewById(R.id.man_scan) != null);
		home.findViewById(R.id.man_scan).performClick();
		// The scan result must be set before the capture screen's result is handed back; it names
		// the order that the detail screen then loads.
		CaptureActivity.scanResult = "FP0001";
		returnResult(home, openForResult(home, CaptureActivity.class));
		FixPayDetailActivity pay = TestSupport.next(home, FixPayDetailActivity.class);
		TestSupport.waitFor("the order", () -> screen(pay).contains("滨江小馆"));
		takeCoupon(pay, "10.00");
		// The order total is 58, so a 10.00 coupon leaves 48.00 to pay.
		assertEquals("48.00", ((TextView) pay.findViewById(R.id.fixpay_money)).getText().toString());
		type(pay, R.id.fixpay_code, "123");
		pay.findViewById(R.id.fixpay_pay).performClick();
		// A three-digit password is refused; exactly six digits are needed.
		assertEquals("请输入6位密码！", ShadowToast.getTextOfLatestToast());
		type(pay, R.id.fixpay_code, "123456");
		pay.findViewById(R.id.fixpay_pay).performClick();
		TestSupport.waitFor("支付成功", pay::isFinishing);
		// After payment the order is in state 4, the used coupon in status 6, and Credit has
		// fallen by 48, not 58.
		assertEquals("4", server.find("fixpayOrders", "OrderID", "FP0001").get("OrderStatue").getAsString());
		assertEquals("6", server.find("memberCoupons", "ID", "MC0001").get("Status").getAsString());
		assertEquals(before.subtract(new BigDecimal("48")), account.get("Credit").getAsBigDecimal());
		// a paid order can't be paid again
		FixPayDetailActivity paid = Robolectric.buildActivity(FixPayDetailActivity.class,
				new Intent().putExtra("orderId", "FP0003")).setup().get();
		TestSupport.waitFor("订单已支付", () -> "订单已支付".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, paid.findViewById(R.id.fixpay_pay).getVisibility());
	}

	@Test
	public void aCouponTakenOffAgainIsNotSpent() {
		StubServer server = TestSupport.server();
		login("13800000001", "abc123");
		JsonObject account = server.find("accounts", "AccountID", "AC0001");
		BigDecimal before = account.get("Credit").getAsBigDecimal();
		FixPayDetailActivity pay = Robolectric.buildActivity(FixPayDetailActivity.class,
				new Intent().putExtra("orderId", "FP0001")).setup().get();
		TestSupport.waitFor("the order", () -> screen(pay).contains("滨江小馆"));
		takeCoupon(pay, "10.00");
		((CheckBox) pay.findViewById(R.id.fixpay_check_offset)).setChecked(false);
		assertEquals("58.00", ((TextView) pay.findViewById(R.id.fixpay_money)).getText().toString());
		type(pay, R.id.fixpay_code, "123456");
		pay.findViewById(R.id.fixpay_pay).performClick();
		TestSupport.waitFor("支付成功", pay::isFinishing);
		// The coupon ends in status 5, not the 6 a spent coupon gets, and Credit falls by the full
		// 58.
		assertEquals("5", server.find("memberCoupons", "ID", "MC0001").get("Status").getAsString());
		assertEquals(before.subtract(new BigDecimal("58")), account.get("Credit").getAsBigDecimal());
	}

	/** Ticks the coupon offset on the face-to-face order and picks the coupon of that face value. */
	private static void takeCoupon(FixPayDetailActivity pay, String faceValue) {
		((CheckBox) pay.findViewById(R.id.fixpay_check_offset)).setChecked(true);
		pay.findViewById(R.id.fixpay_addcoupon).performClick();
		FixPayCouponsActivity coupons = openForResult(pay, FixPayCouponsActivity.class);
		clickRow((ListView) coupons.findViewById(R.id.fixpay_detail_mcoupon_list), faceValue);
		coupons.findViewById(R.id.fixpay_ok).performClick();
		returnResult(pay, coupons);
	}

	@Test
	public void myCouponsAreListedAndDeleted() {
		StubServer server = TestSupport.server();
		login("13800000001", "abc123");
		MCouponActivity mine = Robolectric.buildActivity(MCouponActivity.class).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.mcoupons_list);
		TestSupport.waitFor("the coupons", () -> rowOf(list, "滨江小馆5元代金券") >= 0);
		assertTrue(rowOf(list, "滨江水果铺8元代金券") >= 0);
		int at = rowOf(list, "滨江小馆5元代金券");
		// The long-click listener is called directly with the row's position, and the confirm
		// dialog that follows is accepted.
		list.getOnItemLongClickListener().onItemLongClick(list, null, at, at);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor("删除成功", () -> rowOf(list, "滨江小馆5元代金券") < 0);
		// The 滨江小馆 coupon is the server row MC0003.
		assertEquals(null, server.find("memberCoupons", "ID", "MC0003"));
	}

	// ---- how the app gets there ----

	/** Logs in on the login screen and signs in on the settings screen for the day's working key. */
	private static void login(String user, String password) {
		// After the shared login, sign-in on the settings screen must succeed before the money
		// screens are used.
		TestSupport.login(user, password);
		SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
		settings.findViewById(R.id.systemsetting_signin).performClick();
		TestSupport.waitFor("签到成功", () -> "签到成功!".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String screen(Activity a) {
		return TestSupport.screenText(a.getWindow().getDecorView());
	}

	/** Waits until the list shows a row with the text, and taps it. */
	private static void clickRow(ListView list, String text) {
		// A one-element array lets the waiting lambda hand the found row index back out.
		final int[] at = { -1 };
		TestSupport.waitFor(text, () -> (at[0] = rowOf(list, text)) >= 0);
		View row = list.getAdapter().getView(at[0], null, list);
		// The row view and item id are passed so the list's click listener sees a normal tap.
		list.performItemClick(row, at[0], list.getAdapter().getItemId(at[0]));
	}

	private static int rowOf(ListView list, String text) {
		// No adapter yet counts as not found, so callers can keep waiting on a list that is still
		// loading.
		if (list.getAdapter() == null) {
			return -1;
		}
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is inflated anew and its whole text searched; the first match wins, and its
			// index is an adapter position.
			if (TestSupport.screenText(list.getAdapter().getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	/** Waits for the screen the activity starts for a result and creates it. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T openForResult(Activity from, Class<T> cls) {
		final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		// getNextStartedActivityForResult takes intents off the queue one at a time, so intents
		// for other screens are skipped until one for cls turns up.
		TestSupport.waitFor(cls.getSimpleName(), () -> (started[0] = shadowOf(from).getNextStartedActivityForResult()) != null
				&& started[0].intent.getComponent().getClassName().equals(cls.getName()));
		// The screen is built from the started intent so it gets the caller's extras.
		return Robolectric.buildActivity(cls, started[0].intent).setup().get();
	}

	/** Hands the result a screen set back to the one that started it. */
	private static void returnResult(Activity from, Activity to) {
		// The child's own intent is passed back so the shadow can match it to the request code it
		// was started with.
		shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
		TestSupport.idle();
	}

	/** Taps the field that opens a picker, picks the row with the text and hands the pick back. */
	private static void pick(Activity from, int field, Class<? extends Activity> picker, String row) {
		from.findViewById(field).performClick();
		Activity p = openForResult(from, picker);
		clickRow((ListView) p.findViewById(R.id.list), row);
		returnResult(from, p);
	}

	private static int rows(ListView list) {
		// Header and footer views sit in the adapter count, so they are taken off: 22 entries with
		// one header and one footer give 20 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Types the pay password into the dialog the screen shows and confirms it. */
	private static void enterPin(FragmentActivity a, String pin) {
		// Idles first so the password dialog fragment has been added under the tag dialog.
		TestSupport.idle();
		InputPasswordDialog d = (InputPasswordDialog) a.getSupportFragmentManager().findFragmentByTag("dialog");
		ViewGroup v = (ViewGroup) d.getContentView();
		// Only direct children of the dialog's content view are filled; every EditText among them
		// gets the whole pin.
		for (int i = 0; i < v.getChildCount(); i++) {
			if (v.getChildAt(i) instanceof EditText) {
				((EditText) v.getChildAt(i)).setText(pin);
			}
		}
		for (View b : v.getTouchables()) {
			// Only an enabled button whose text equals the confirm string is clicked.
			if (b instanceof Button && b.isEnabled() && ((Button) b).getText().toString().equals(a.getString(R.string.confirm))) {
				b.performClick();
			}
		}
	}

	/** Presses the keys of the screen's keyboard. */
	private static void keys(Activity a, String... keys) {
		// Each key is pressed once, in the order given, by matching a touchable view's text
		// exactly.
		ViewGroup board = (ViewGroup) a.findViewById(R.id.keyboard);
		for (String k : keys) {
			for (View v : board.getTouchables()) {
				if (v instanceof TextView && ((TextView) v).getText().toString().equals(k)) {
					v.performClick();
					// Stops at the first match so a key is not pressed twice when several views
					// carry the same text.
					break;
				}
			}
		}
	}

	/** Opens the calendar from the field, moves months (negative: back) and taps the day. */
	private static void pickDay(Activity from, View field, int months, int day) {
		field.performClick();
		CalendarActivity cal = openForResult(from, CalendarActivity.class);
		// Moves back one month per step; a zero or positive months value moves nothing.
		for (int i = 0; i < -months; i++) {
			cal.findViewById(R.id.calendarLeft).performClick();
		}
		Calendar first = Calendar.getInstance();
		first.add(Calendar.MONTH, months);
		first.set(Calendar.DAY_OF_MONTH, 1);
		// The grid starts its month on Sunday, so the cell index is the first day's weekday offset
		// plus day minus one: a month starting on Wednesday puts day 1 at index 3 and day 10 at
		// index 12.
		int index = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day - 1;
		View grid = cal.findViewById(R.id.calendar);
		// Touches the centre of the cell: index 12 gives column 5 at x = width/7·5.5 and, with the
		// row shifted down one, y = height/7·2.5.
		float x = grid.getWidth() / 7f * (index % 7 + 0.5f);
		float y = grid.getHeight() / 7f * (index / 7 + 1.5f);
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, make a tap on the grid.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		returnResult(from, cal);
	}

	/** Sets the month in the year-and-month dialog the screen shows and confirms it. */
	private static void chooseMonth(FragmentActivity a, Calendar month) {
		TestSupport.idle();
		DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog");
		List<NumberPicker> pickers = new ArrayList<NumberPicker>();
		Button ok = null;
		// The dialog's views are flattened; NumberPicker insides are left out, so the only 确定
		// found is the dialog's button.
		for (View v : all(d.getView())) {
			if (v instanceof NumberPicker) {
				pickers.add((NumberPicker) v);
			} else if (v instanceof Button && ((Button) v).getText().toString().equals("确定")) {
				ok = (Button) v;
			}
		}
		// The first picker is the year and the second the month; Calendar months run from 0, so
		// March (2) is set as 3.
		pickers.get(0).setValue(month.get(Calendar.YEAR));
		pickers.get(1).setValue(month.get(Calendar.MONTH) + 1);
		ok.performClick();
		TestSupport.idle();
	}

	private static List<View> all(View v) {
		List<View> out = new ArrayList<View>();
		out.add(v);
		// Recursion stops at NumberPicker so its own inner views are not collected.
		if (v instanceof ViewGroup && !(v instanceof NumberPicker)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(all(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}
}
