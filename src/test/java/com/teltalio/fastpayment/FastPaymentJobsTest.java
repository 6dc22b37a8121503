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
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.teltalio.TestSupport;
import com.teltalio.stubserver.StubServer;
import com.teltalio.union.Shopping.OrderDetailsActivity;
import com.teltalio.union.Shopping.pay.ConfirmOrderActivity;
import com.teltalio.union.Shopping.pay.PaySucessActivity;
import com.teltalio.union.Shopping.pay.SelectPayTypeActivity;
import com.teltalio.union.recharge.RechargeInputMoneyActivity;
import com.teltalio.union.yt.R;
import com.teltalio.yjfastpayment.BindBankCardActivity;
import com.teltalio.yjfastpayment.SupportBankActivity;
import com.teltalio.yjfastpayment.YJBankCardInfoActivity;
import com.teltalio.yjfastpayment.YJMainActivity;
import com.teltalio.yjfastpayment.YJOrderActivity;
import com.teltalio.yjfastpayment.YJPayOrder;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 15: the fast-payment channels and WeChat pay, started by the recharge and by the mall order. */
@RunWith(RobolectricTestRunner.class)
public class FastPaymentJobsTest {

	@Test
	public void yjPaysWithABoundOrANewCard() {
		StubServer server = TestSupport.server();
		TestSupport.login("13800000001", "abc123");
		// recharge with the bound card; the bank declines, so the recharge order is cancelled
		SelectPayTypeActivity select = recharge("5", "0");
		YJMainActivity main = open(select, YJMainActivity.class);
		String orderID = main.getIntent().getStringExtra("orderID");
		YJOrderActivity order = open(main, YJOrderActivity.class);
		assertEquals("中国工商银行(尾号4321)", text(order, R.id.bankCard));
		order.findViewById(R.id.next).performClick();
		YJPayOrder pay = open(order, YJPayOrder.class);
		pay.findViewById(R.id.payOrder).performClick();
		assertEquals("请输入短信验证码", tip());
		type(pay, R.id.verifyCode, server.find("gatewayOrders", "OrderID", orderID).get("SmsCode").getAsString());
		pay.findViewById(R.id.payOrder).performClick();
		TestSupport.waitFor("declined", () -> "银行未扣款,支付未成功".equals(tip()));
		okTip();
		back(order, main);
		back(main, select);
		TestSupport.waitFor("取消订单成功", () -> "取消订单成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("7", server.find("accountOrders", "OrderID", orderID).get("State").getAsString());
		// the mall order, paid with a new card after the bound one is unbound
		StubServer.paid = true;
		try {
			ConfirmOrderActivity confirm = mallOrder(server, 4);
			main = open(confirm, YJMainActivity.class);
			order = open(main, YJOrderActivity.class);
			order.findViewById(R.id.bankCard).performClick();
			BindBankCardActivity cards = open(order, BindBankCardActivity.class);
			ListView list = (ListView) cards.findViewById(R.id.list);
			list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
			assertEquals("确定解绑银行卡\n622202******4321?", tip());
			okTip();
			YJBankCardInfoActivity info = open(cards, YJBankCardInfoActivity.class);
			assertEquals(null, server.find("fastPayCards", "ID", "FC0001"));
			info.findViewById(R.id.next).performClick();
			assertEquals("银行名称", tip());
			okTip();
			info.findViewById(R.id.bankName).performClick();
			SupportBankActivity banks = open(info, SupportBankActivity.class);
			tapRow((ListView) banks.findViewById(R.id.list), "中国银行");
			back(banks, info);
			type(info, R.id.cardnumber, "6216600000123456781");
			type(info, R.id.cardHolder, "张三");
			type(info, R.id.ids, "330108198506151236");
			type(info, R.id.mobile, "13800000001");
			info.findViewById(R.id.next).performClick();
			assertEquals("银行卡号不正确，请输入正确的银行卡号", tip());
			okTip();
			type(info, R.id.cardnumber, "6216600000123456782");
			info.findViewById(R.id.next).performClick();
			pay = open(info, YJPayOrder.class);
			// the code is sent again after the countdown
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
			assertEquals("重新获取", text(pay, R.id.reget));
			String first = server.find("gatewayOrders", "OrderID", "SO10004").get("SmsCode").getAsString();
			pay.findViewById(R.id.reget).performClick();
			TestSupport.waitFor("发送成功", () -> "发送成功".equals(tip()));
			okTip();
			String code = server.find("gatewayOrders", "OrderID", "SO10004").get("SmsCode").getAsString();
			assertNotEquals(first, code);
			type(pay, R.id.verifyCode, code);
			pay.findViewById(R.id.payOrder).performClick();
			TestSupport.waitFor("支付成功", () -> "支付成功".equals(tip()));
			okTip();
			back(order, main);
			back(main, confirm);
			TestSupport.next(confirm, PaySucessActivity.class);
		} finally {
			StubServer.paid = false;
		}
		assertEquals("3", server.find("mallOrders", "OrderID", "SO10004").get("Status").getAsString());
		assertEquals("中国银行", server.find("fastPayCards", "CardNumber", "6216600000123456782").get("BankName").getAsString());
	}

	// ---- how the app gets there ----

	/** Enters the amount on the recharge screen and picks 银联(快捷) on the pay-type screen. */
	private static SelectPayTypeActivity recharge(String... keys) {
		RechargeInputMoneyActivity input = Robolectric.buildActivity(RechargeInputMoneyActivity.class).setup().get();
		ViewGroup board = (ViewGroup) input.findViewById(R.id.keyboard);
		for (String k : keys) {
			for (View v : board.getTouchables()) {
				if (v instanceof TextView && ((TextView) v).getText().toString().equals(k)) {
					v.performClick();
				}
			}
		}
		board.findViewById(R.id.keyboard);
		for (View v : board.getTouchables()) {
			if (v instanceof TextView && ((TextView) v).getText().toString().equals("确定")) {
				v.performClick();
			}
		}
		SelectPayTypeActivity select = TestSupport.next(input, SelectPayTypeActivity.class);
		((RadioGroup) select.findViewById(R.id.groups)).getChildAt(4).performClick();
		return select;
	}

	/** Opens the unpaid mall order from its details and picks the pay type (the radio at child) for it. */
	private static ConfirmOrderActivity mallOrder(StubServer server, int child) {
		server.find("mallOrders", "OrderID", "SO10004").addProperty("Status", "1");
		OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class,
				new Intent().putExtra("type", "0").putExtra("order", "SO10004")).setup().get();
		TestSupport.waitFor("the order", () -> TestSupport.screenText(details.getWindow().getDecorView()).contains("SO10004"));
		details.findViewById(R.id.bt_ok).performClick();
		ConfirmOrderActivity confirm = TestSupport.next(details, ConfirmOrderActivity.class);
		TestSupport.idle();
		View dialog = ((DialogFragment) confirm.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
		find(dialog, "支付方式").performClick();
		SelectPayTypeActivity select = open(confirm, SelectPayTypeActivity.class);
		((RadioGroup) select.findViewById(R.id.groups)).getChildAt(child).performClick();
		back(select, confirm);
		return confirm;
	}

	/** The first visible view whose text starts so. */
	private static View find(View v, String start) {
		if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(start)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), start);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** Waits until the list shows a row with the text, and taps it. */
	private static void tapRow(ListView list, String text) {
		final int[] at = { -1 };
		TestSupport.waitFor(text, () -> {
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				if (TestSupport.screenText(list.getAdapter().getView(i, null, list)).contains(text)) {
					at[0] = i;
					return true;
				}
			}
			return false;
		});
		list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], at[0]);
	}

	/** Waits for the screen the activity starts for a result and creates it. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Activity from, Class<T> cls) {
		final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		TestSupport.waitFor(cls.getSimpleName(), () -> (started[0] = shadowOf(from).getNextStartedActivityForResult()) != null
				&& started[0].intent.getComponent().getClassName().equals(cls.getName()));
		return Robolectric.buildActivity(cls, started[0].intent).setup().get();
	}

	/** Hands the result a finished screen set back to the one that started it. */
	private static void back(Activity from, Activity to) {
		assertTrue(from.getClass().getSimpleName() + " still open", from.isFinishing());
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		TestSupport.idle();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The message of the tip dialog showing, or null. */
	private static String tip() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null || !d.isShowing() || d.findViewById(R.id.msg) == null ? null
				: ((TextView) d.findViewById(R.id.msg)).getText().toString();
	}

	private static void okTip() {
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		TestSupport.idle();
	}
}
