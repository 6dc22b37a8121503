/*
 * Drives the recharge and mall-order payment screens end to end under Robolectric against
 * StubServer, covering the YJ channel with a bound and a new card, the ChinaBank channel fed by
 * the HI98 reader, the WangYin web page, WeChat and giving up on the order screen. Each test
 * resets the server and logs a member in through TestSupport, then reaches a pay screen through
 * recharge or mallOrder, the latter built on confirmOrder and its shared mallOrderID. Screens
 * started for a result are created by open and handed their results back by back, which requires
 * the child to have finished. tip and okTip read and dismiss the latest dialog, and assertions
 * read the server's tables, toasts and result intents.
 */
package com.teltalio.fastpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.teltalio.TestSupport;
import com.teltalio.chinabankfastpayment.ChinaBankActivity;
import com.teltalio.chinabankfastpayment.ChinaBankPayOrder;
import com.teltalio.device.hisense.HI98;
import com.teltalio.stubserver.StubServer;
import com.teltalio.union.Shopping.OrderDetailsActivity;
import com.teltalio.union.Shopping.pay.ConfirmOrderActivity;
import com.teltalio.union.Shopping.pay.PaySucessActivity;
import com.teltalio.union.Shopping.pay.SelectPayTypeActivity;
import com.teltalio.union.recharge.RechargeInputMoneyActivity;
import com.teltalio.union.view.MallCancelDialog;
import com.teltalio.union.view.MallInputPasswordDialog;
import com.teltalio.union.wxapi.WXEntryHomeActivity;
import com.teltalio.union.yt.R;
import com.teltalio.yjfastpayment.BindBankCardActivity;
import com.teltalio.yjfastpayment.SupportBankActivity;
import com.teltalio.yjfastpayment.YJBankCardInfoActivity;
import com.teltalio.yjfastpayment.YJMainActivity;
import com.teltalio.yjfastpayment.YJOrderActivity;
import com.teltalio.yjfastpayment.YJPayOrder;

import java.math.BigDecimal;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The fast-payment channels and WeChat pay, started by the recharge and by the mall order. */
@RunWith(RobolectricTestRunner.class)
public class FastPaymentJobsTest extends TestSupport.JobTest {
	@Test
	public void yjPaysWithABoundOrANewCard() {
		StubServer server = TestSupport.server();
		TestSupport.login("13800000001", "abc123");
		// recharge with the bound card; the bank declines, so the recharge order is cancelled
		SelectPayTypeActivity select = recharge(4, "5", "0");
		YJMainActivity main = open(select, YJMainActivity.class);
		// The order ID comes from the channel's intent so the server's rows for it can be looked
		// up afterwards.
		String orderID = main.getIntent().getStringExtra("orderID");
		YJOrderActivity order = open(main, YJOrderActivity.class);
		assertEquals("中国工商银行(尾号4321)", text(order, R.id.bankCard));
		order.findViewById(R.id.next).performClick();
		YJPayOrder pay = open(order, YJPayOrder.class);
		pay.findViewById(R.id.payOrder).performClick();
		assertEquals("请输入短信验证码", tip());
		// No phone receives the SMS, so the code is read from the server's gatewayOrders row for
		// this order.
		type(pay, R.id.verifyCode, server.find("gatewayOrders", "OrderID", orderID).get("SmsCode").getAsString());
		pay.findViewById(R.id.payOrder).performClick();
		// Payment runs off the main thread, so the test polls until the latest dialog shows the
		// decline.
		TestSupport.waitFor("declined", () -> "银行未扣款,支付未成功".equals(tip()));
		okTip();
		// Results are handed back child by child; SelectPayTypeActivity cancels the order once the
		// channel's result reaches it.
		back(order, main);
		back(main, select);
		TestSupport.waitFor("取消订单成功", () -> "取消订单成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("7", server.find("accountOrders", "OrderID", orderID).get("State").getAsString());
		// the mall order, paid with a new card after the bound one is unbound
		StubServer.paid = true;
		ConfirmOrderActivity confirm = mallOrder(server, 4);
		main = open(confirm, YJMainActivity.class);
		order = open(main, YJOrderActivity.class);
		order.findViewById(R.id.bankCard).performClick();
		BindBankCardActivity cards = open(order, BindBankCardActivity.class);
		ListView list = (ListView) cards.findViewById(R.id.list);
		// getView builds the first row outside any layout, which is enough to click its delete
		// button.
		list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
		assertEquals("确定解绑银行卡\n622202******4321?", tip());
		okTip();
		// Once the only card is unbound, the channel moves on to the new-card form, and the card's
		// row is gone from fastPayCards.
		YJBankCardInfoActivity info = open(cards, YJBankCardInfoActivity.class);
		assertEquals(null, server.find("fastPayCards", "ID", "FC0001"));
		info.findViewById(R.id.next).performClick();
		// With an empty form the bank name is the first field asked for.
		assertEquals("银行名称", tip());
		okTip();
		info.findViewById(R.id.bankName).performClick();
		SupportBankActivity banks = open(info, SupportBankActivity.class);
		// The bank list loads asynchronously, so tapRow waits for the row before tapping it.
		tapRow((ListView) banks.findViewById(R.id.list), "中国银行");
		back(banks, info);
		type(info, R.id.cardnumber, "6216600000123456781");
		type(info, R.id.cardHolder, "张三");
		type(info, R.id.ids, "330108198506151236");
		type(info, R.id.mobile, "13800000001");
		info.findViewById(R.id.next).performClick();
		// This card number is refused by the form, while the one typed next is accepted.
		assertEquals("银行卡号不正确，请输入正确的银行卡号", tip());
		okTip();
		type(info, R.id.cardnumber, "6216600000123456782");
		info.findViewById(R.id.next).performClick();
		pay = open(info, YJPayOrder.class);
		// the code is sent again after the countdown
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("重新获取", text(pay, R.id.reget));
		// The first code is kept so the later check proves that resending issued a new one.
		String first = server.find("gatewayOrders", "OrderID", mallOrderID).get("SmsCode").getAsString();
		pay.findViewById(R.id.reget).performClick();
		TestSupport.waitFor("发送成功", () -> "发送成功".equals(tip()));
		okTip();
		String code = server.find("gatewayOrders", "OrderID", mallOrderID).get("SmsCode").getAsString();
		assertNotEquals(first, code);
		type(pay, R.id.verifyCode, code);
		pay.findViewById(R.id.payOrder).performClick();
		TestSupport.waitFor("支付成功", () -> "支付成功".equals(tip()));
		okTip();
		back(order, main);
		back(main, confirm);
		// TestSupport.next fails the test unless PaySucessActivity is what the order screen
		// starts.
		TestSupport.next(confirm, PaySucessActivity.class);
		assertEquals("3", server.find("mallOrders", "OrderID", mallOrderID).get("Status").getAsString());
		// The new card is stored with the bank picked in the list.
		assertEquals("中国银行", server.find("fastPayCards", "CardNumber", "6216600000123456782").get("BankName").getAsString());
	}

	@Test
	public void chinaBankPaysWithTheCardTheReaderReads() {
		StubServer server = TestSupport.server();
		JsonObject agency = server.data.getAsJsonObject("fastPayAgency");
		// Changing the agency's Tag changes which screen radio 4 opens: ChinaBankActivity here
		// instead of YJMainActivity.
		agency.addProperty("Tag", "ChinaBankFastPayment");
		TestSupport.login("13800000001", "abc123");
		// no card reader bound yet: the channel gives up and the recharge order is cancelled
		SelectPayTypeActivity select = recharge(4, "3", "0");
		ChinaBankActivity reader = open(select, ChinaBankActivity.class);
		String orderID = reader.getIntent().getStringExtra("orderID");
		// Without a bound reader the screen finishes at once and reports the missing parameters in
		// its result intent.
		assertEquals("系统所需参数不全", shadowOf(reader).getResultIntent().getStringExtra("errorMessage"));
		back(reader, select);
		TestSupport.waitFor("取消订单成功", () -> "取消订单成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("7", server.find("accountOrders", "OrderID", orderID).get("State").getAsString());
		// the HI98 reader the member bound on the swipe screens reads the card; the mall order is paid
		RuntimeEnvironment.getApplication().getSharedPreferences("BINDEQUIPMENT", 0).edit()
				.putString("13800000001_Device", "{\"id\":\"88:1B:99:00:00:98\",\"name\":\"HI98\"}").commit();
		// The screen takes the card number from track2, and the wait below checks that it shows
		// the digits before '='.
		HI98.track2 = "6013820000123456787=30122010000000000000";
		StubServer.paid = true;
		ConfirmOrderActivity confirm = mallOrder(server, 4);
		ChinaBankActivity card = open(confirm, ChinaBankActivity.class);
		// The reader is polled asynchronously, so the test waits until the number reaches the
		// field.
		TestSupport.waitFor("the card", () -> "6013820000123456787".equals(text(card, R.id.cardnumber)));
		card.findViewById(R.id.next).performClick();
		// The card number is filled in by the reader, yet the form still asks for the bank first.
		assertEquals("请选择银行名称", tip());
		okTip();
		card.findViewById(R.id.bankName).performClick();
		com.teltalio.chinabankfastpayment.SupportBankActivity banks = open(card,
				com.teltalio.chinabankfastpayment.SupportBankActivity.class);
		tapRow((ListView) banks.findViewById(R.id.list), "中国银行");
		back(banks, card);
		type(card, R.id.cardHolder, "张三");
		type(card, R.id.ids, "330108198506151236");
		type(card, R.id.mobile, "13800000001");
		card.findViewById(R.id.next).performClick();
		ChinaBankPayOrder pay = open(card, ChinaBankPayOrder.class);
		pay.findViewById(R.id.payOrder).performClick();
		assertEquals("请输入短信验证码", tip());
		okTip();
		type(pay, R.id.verifyCode, server.find("gatewayOrders", "OrderID", mallOrderID).get("SmsCode").getAsString());
		pay.findViewById(R.id.payOrder).performClick();
		TestSupport.waitFor("支付成功", () -> "支付成功".equals(tip()));
		okTip();
		// The pay screen is not handed back here; the card screen's result alone lets the order
		// screen go on.
		back(card, confirm);
		TestSupport.next(confirm, PaySucessActivity.class);
		assertEquals("3", server.find("mallOrders", "OrderID", mallOrderID).get("Status").getAsString());
	}

	@Test
	public void wangYinPaysOnTheWebPage() {
		StubServer server = TestSupport.server();
		JsonObject agency = server.data.getAsJsonObject("fastPayAgency");
		agency.addProperty("Tag", "WangyinWepayClient");
		TestSupport.login("13800000001", "abc123");
		JsonObject account = server.find("accounts", "AccountID", "AC0001");
		// The same account object is read again after the payment, so the check expects the server
		// to update this row in place.
		BigDecimal before = account.get("Credit").getAsBigDecimal();
		// the recharge is paid: the balance goes up
		SelectPayTypeActivity select = recharge(4, "2", "0");
		WangYinPlusActivity web = open(select, WangYinPlusActivity.class);
		// The amount shown comes from the keys 2 and 0 typed on the recharge keypad.
		assertEquals("商圈联盟快捷支付\n20.00", text(web, R.id.wangyin_shopname) + "\n" + text(web, R.id.wangyin_amount));
		StubServer.paid = true;
		web.findViewById(R.id.wangyin_pay).performClick();
		// The web page pays on another thread and finishes with its result, so the test waits on
		// isFinishing.
		TestSupport.waitFor("paid", web::isFinishing);
		// Turned off again so the mall order below is declined.
		StubServer.paid = false;
		assertEquals("0", shadowOf(web).getResultIntent().getStringExtra("errorCode"));
		back(web, select);
		assertEquals(before.add(new BigDecimal("20")), account.get("Credit").getAsBigDecimal());
		// the mall order is declined: it waits to be paid another way
		ConfirmOrderActivity confirm = mallOrder(server, 4);
		WangYinPlusActivity mall = open(confirm, WangYinPlusActivity.class);
		mall.findViewById(R.id.wangyin_pay).performClick();
		TestSupport.waitFor("declined", mall::isFinishing);
		// The declined payment's result carries an error code other than the 0 a successful one
		// carries.
		assertEquals("9100", shadowOf(mall).getResultIntent().getStringExtra("errorCode"));
		back(mall, confirm);
		TestSupport.waitFor("请选择别的支付方式支付", () -> "请选择别的支付方式支付".equals(ShadowToast.getTextOfLatestToast()));
		// The mall order keeps the status confirmOrder gave it, so it can still be paid another
		// way.
		assertEquals("1", server.find("mallOrders", "OrderID", mallOrderID).get("Status").getAsString());
	}

	@Test
	public void weChatAnswerReachesTheScreenThatPays() {
		StubServer server = TestSupport.server();
		TestSupport.login("13800000001", "abc123");
		// the member cancels in WeChat: the recharge order is cancelled
		SelectPayTypeActivity select = recharge(2, "1", "0");
		weChatAnswers(select);
		// The last request sent to WeChat carries the prepay ID, which is how the recharge order
		// is found in accountOrders.
		String prepay = ((PayReq) WXAPIFactory.sentRequests.get(WXAPIFactory.sentRequests.size() - 1)).prepayId;
		TestSupport.waitFor("取消订单成功", () -> "取消订单成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("7", server.find("accountOrders", "PrepayID", prepay).get("State").getAsString());
		// the mall order is paid in WeChat
		StubServer.paid = true;
		// WXAPIFactory now answers with success; TestSupport.server() puts back the user-cancel
		// answer.
		WXAPIFactory.respErrCode = BaseResp.ErrCode.ERR_OK;
		ConfirmOrderActivity confirm = mallOrder(server, 2);
		weChatAnswers(confirm);
		TestSupport.next(confirm, PaySucessActivity.class);
		assertEquals("3", server.find("mallOrders", "OrderID", mallOrderID).get("Status").getAsString());
	}

	@Test
	public void giveUpPaymentIsAskedOnTheOrderScreen() {
		StubServer server = TestSupport.server();
		TestSupport.login("13800000001", "abc123");
		// Without a pay type chosen, the order screen opens with the pay password dialog.
		ConfirmOrderActivity confirm = confirmOrder(server);
		// Back asks; 否 goes back to the password
		pressBack(confirm);
		// Back shows MallCancelDialog, whose first visible line is the question.
		assertEquals("是否放弃付款?", TestSupport.screenText(fragment(confirm, MallCancelDialog.class).getView()).split("\n")[0]);
		find(fragment(confirm, MallCancelDialog.class).getView(), "否").performClick();
		// The fragment transactions run on the main looper before the password dialog can show as
		// visible again.
		TestSupport.idle();
		assertTrue(fragment(confirm, MallInputPasswordDialog.class).isVisible());
		// the password dialog's cancel asks again; 是 leaves the order screen, the order still to pay
		find(fragment(confirm, MallInputPasswordDialog.class).getView(), "取消").performClick();
		TestSupport.idle();
		find(fragment(confirm, MallCancelDialog.class).getView(), "是").performClick();
		assertTrue(confirm.isFinishing());
		// Leaving the order screen does not cancel the order, so its status stays unpaid.
		assertEquals("1", server.find("mallOrders", "OrderID", mallOrderID).get("Status").getAsString());
	}

	// ---- how the app gets there ----

	/** Enters the amount on the recharge screen and picks the pay type (the radio at child) on the next screen. */
	private static SelectPayTypeActivity recharge(int child, String... keys) {
		// A fresh recharge screen is built with no intent, so the test starts from an empty
		// amount.
		RechargeInputMoneyActivity input = Robolectric.buildActivity(RechargeInputMoneyActivity.class).setup().get();
		ViewGroup board = (ViewGroup) input.findViewById(R.id.keyboard);
		for (String k : keys) {
			// Every touchable view with the key's text is clicked, so a label that appears twice
			// would be entered twice.
			for (View v : board.getTouchables()) {
				if (v instanceof TextView && ((TextView) v).getText().toString().equals(k)) {
					v.performClick();
				}
			}
		}
		find(board, "确定").performClick();
		SelectPayTypeActivity select = TestSupport.next(input, SelectPayTypeActivity.class);
		((RadioGroup) select.findViewById(R.id.groups)).getChildAt(child).performClick();
		return select;
	}

	/** The mall order the last confirmOrder pays. */
	private static String mallOrderID;

	/**
	 * Pays an unpaid mall order of the member (a new one like SO10004) from its details: the order screen asks for the
	 * pay password.
	 */
	private static ConfirmOrderActivity confirmOrder(StubServer server) {
		// The seeded SO10004 row is copied rather than changed, so every call gets a new order
		// with a fresh ID.
		JsonObject o = server.find("mallOrders", "OrderID", "SO10004").deepCopy();
		o.addProperty("OrderID", server.newId("SO"));
		o.addProperty("Status", "1");
		server.table("mallOrders").add(o);
		// Each call overwrites the static ID, which the tests' later lookups use for the order
		// just opened.
		String id = mallOrderID = o.get("OrderID").getAsString();
		OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class,
				new Intent().putExtra("type", "0").putExtra("order", id)).setup().get();
		// The details load over the network, so the test waits until the screen shows the order's
		// ID.
		TestSupport.waitFor("the order", () -> TestSupport.screenText(details.getWindow().getDecorView()).contains(id));
		details.findViewById(R.id.bt_ok).performClick();
		ConfirmOrderActivity confirm = TestSupport.next(details, ConfirmOrderActivity.class);
		// Lets the order screen's posted work run, such as attaching the password dialog that
		// callers look up right after.
		TestSupport.idle();
		return confirm;
	}

	/** Opens the unpaid mall order and picks the pay type (the radio at child) instead of the password. */
	private static ConfirmOrderActivity mallOrder(StubServer server, int child) {
		ConfirmOrderActivity confirm = confirmOrder(server);
		// Tapping the pay-type line of the password dialog opens SelectPayTypeActivity for a
		// result; the text must match exactly, spaces and arrow included.
		find(fragment(confirm, MallInputPasswordDialog.class).getView(), "支付方式：账户余额付款  >").performClick();
		SelectPayTypeActivity select = open(confirm, SelectPayTypeActivity.class);
		((RadioGroup) select.findViewById(R.id.groups)).getChildAt(child).performClick();
		// Handing the choice back makes the order screen start the chosen channel, which callers
		// then open.
		back(select, confirm);
		return confirm;
	}

	private static <T extends DialogFragment> T fragment(FragmentActivity a, Class<T> cls) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return cls.cast(f);
			}
		}
		// No attached fragment of that class gives null, and callers then fail on getView.
		return null;
	}

	private static void pressBack(Activity a) {
		// Only the key-down event is sent, and idle runs whatever it posted.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TestSupport.idle();
	}

	/** WeChat's answer comes to the app's pay entry (an alias of WXEntryHomeActivity), which is created. */
	private static void weChatAnswers(Activity payer) {
		final Intent[] answer = new Intent[1];
		// getNextStartedActivity removes each intent it returns, so started screens that are not
		// the pay entry are dropped while waiting.
		TestSupport.waitFor("WeChat's answer", () -> (answer[0] = shadowOf(payer).getNextStartedActivity()) != null
				&& answer[0].getComponent().getClassName().endsWith(".wxapi.WXPayEntryActivity"));
		// The pay entry must finish after passing WeChat's answer on to the screen that paid.
		assertTrue(Robolectric.buildActivity(WXEntryHomeActivity.class, answer[0]).setup().get().isFinishing());
		TestSupport.idle();
	}

	/** The first view showing the text. */
	private static View find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		// Depth first in child order, so the first match wins and hidden views count too.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** Waits until the list shows a row with the text, and taps it. */
	private static void tapRow(ListView list, String text) {
		// An array holds the row index because the lambda can only capture effectively final
		// locals.
		final int[] at = { -1 };
		TestSupport.waitFor(text, () -> {
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				// Each row view is built fresh by the adapter and its texts are matched as one
				// string.
				if (TestSupport.screenText(list.getAdapter().getView(i, null, list)).contains(text)) {
					at[0] = i;
					return true;
				}
			}
			return false;
		});
		// The row index serves as both position and ID for the click.
		list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], at[0]);
	}

	/** Waits for the screen the activity starts for a result and creates it. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Activity from, Class<T> cls) {
		final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		// Intents that start other screens for a result are consumed and dropped while waiting for
		// this class.
		TestSupport.waitFor(cls.getSimpleName(), () -> (started[0] = shadowOf(from).getNextStartedActivityForResult()) != null
				&& started[0].intent.getComponent().getClassName().equals(cls.getName()));
		return Robolectric.buildActivity(cls, started[0].intent).setup().get();
	}

	/** Hands the result a finished screen set back to the one that started it. */
	private static void back(Activity from, Activity to) {
		// The child must have finished, or the test fails naming it.
		assertTrue(from.getClass().getSimpleName() + " still open", from.isFinishing());
		// Robolectric matches the result to the request through the intent the child was started
		// with.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		TestSupport.idle();
	}

	/**
	 * Only the text is set; no key events reach the field.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The message of the tip dialog showing, or null. */
	private static String tip() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Null when no dialog exists, the latest one is hidden, or it has no R.id.msg view, so
		// only tip dialogs count.
		return d == null || !d.isShowing() || d.findViewById(R.id.msg) == null ? null
				: ((TextView) d.findViewById(R.id.msg)).getText().toString();
	}

	private static void okTip() {
		// Assumes the latest dialog is a tip with an R.id.ok button; idle runs what its click
		// posted.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		TestSupport.idle();
	}
}
