package com.teltalio.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.teltalio.TestSupport;
import com.teltalio.stubserver.StubServer;
import com.teltalio.union.login.LoginActivity;
import com.teltalio.union.login.LoginSelectBusinessArea;
import com.teltalio.union.ui.BankActivity;
import com.teltalio.union.ui.BankCardActivity;
import com.teltalio.union.ui.BindBankActivity;
import com.teltalio.union.ui.CityActivity;
import com.teltalio.union.ui.MainActivity;
import com.teltalio.union.ui.ProviceActivity;
import com.teltalio.union.ui.SystemSettingActivity;
import com.teltalio.union.yt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Issue 12: bank cards, member cards, withdraw, logs, recharge, face-to-face payment, my coupons. */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest {

	@Test
	public void bankCardIsBoundViewedAndChanged() {
		StubServer server = TestSupport.server();
		login("13800000002", "abc456");
		// no card yet: the card screen sends the member on to bind one
		BankCardActivity view = Robolectric.buildActivity(BankCardActivity.class).setup().get();
		BindBankActivity bind = openForResult(view, BindBankActivity.class);
		bind.findViewById(R.id.bankcard_bind).performClick();
		assertEquals("请选择开户行", ShadowToast.getTextOfLatestToast());
		pick(bind, R.id.bank_bname, BankActivity.class, "中国银行");
		type(bind, R.id.bank_number, "6228480402564890011");
		type(bind, com.teltalio.p2p.R.id.bank_name, "李四");
		type(bind, R.id.bank_phone, "13800000002");
		type(bind, R.id.bank_idno, "330106199003122427");
		bind.findViewById(R.id.bankcard_bind).performClick();
		assertEquals("请输入正确的银行卡号", ((EditText) bind.findViewById(R.id.bank_number)).getError().toString());
		type(bind, R.id.bank_number, "6228480402564890018");
		bind.findViewById(R.id.bank_area).performClick();
		ProviceActivity provice = openForResult(bind, ProviceActivity.class);
		clickRow((ListView) provice.findViewById(R.id.list), "浙江省");
		CityActivity city = openForResult(provice, CityActivity.class);
		clickRow((ListView) city.findViewById(R.id.list), "宁波市");
		returnResult(provice, city);
		returnResult(bind, provice);
		bind.findViewById(R.id.bankcard_bind).performClick();
		TestSupport.waitFor("绑定成功", bind::isFinishing);
		JsonObject card = server.find("bankCards", "MemberID", "M0002");
		assertEquals("6228480402564890018", card.get("bankCard").getAsString());
		assertEquals("宁波市", card.get("city").getAsString());

		// the card screen shows it; "修改" changes the phone
		view = Robolectric.buildActivity(BankCardActivity.class).setup().get();
		BankCardActivity shown = view;
		TestSupport.waitFor("the card", () -> screen(shown).contains("622848******0018"));
		assertTrue(screen(view).contains("浙江省-宁波市"));
		view.findViewById(R.id.header_right_tv).performClick();
		bind = openForResult(view, BindBankActivity.class);
		type(bind, R.id.bank_phone, "13900000002");
		bind.findViewById(R.id.bankcard_bind).performClick();
		TestSupport.waitFor("修改成功", bind::isFinishing);
		assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("13900000002", server.find("bankCards", "MemberID", "M0002").get("mobilePhone").getAsString());
	}

	// ---- how the app gets there ----

	/** Logs in on the login screen (choosing the first area when asked) and holds today's working key. */
	private static void login(String user, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_userAccount, user);
		type(login, R.id.login_passwd, password);
		login.findViewById(R.id.login_login).performClick();
		final android.content.Intent[] next = new android.content.Intent[1];
		TestSupport.waitFor("login", () -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		if (next[0].getComponent().getClassName().equals(LoginSelectBusinessArea.class.getName())) {
			// the area list signs in for the key itself
			LoginSelectBusinessArea areas = Robolectric.buildActivity(LoginSelectBusinessArea.class, next[0]).setup().get();
			clickRow((ListView) areas.findViewById(R.id.list_businessArea), "滨江商圈");
			TestSupport.waitFor("main", () -> shadowOf(areas).getNextStartedActivity() != null);
			TestSupport.settle(1000);
		} else {
			assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
			SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
			settings.findViewById(R.id.systemsetting_signin).performClick();
			TestSupport.waitFor("签到成功", () -> "签到成功!".equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String screen(Activity a) {
		return TestSupport.screenText(a.getWindow().getDecorView());
	}

	/** Waits until the list shows a row with the text, and taps it. */
	private static void clickRow(ListView list, String text) {
		final int[] at = { -1 };
		TestSupport.waitFor(text, () -> (at[0] = rowOf(list, text)) >= 0);
		View row = list.getAdapter().getView(at[0], null, list);
		list.performItemClick(row, at[0], list.getAdapter().getItemId(at[0]));
	}

	private static int rowOf(ListView list, String text) {
		if (list.getAdapter() == null) {
			return -1;
		}
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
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
		TestSupport.waitFor(cls.getSimpleName(), () -> (started[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
		assertEquals(cls.getName(), started[0].intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, started[0].intent).setup().get();
	}

	/** Hands the result a screen set back to the one that started it. */
	private static void returnResult(Activity from, Activity to) {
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
}
