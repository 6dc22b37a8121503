package com.teltalio.payplugin;

import static com.teltalio.TestSupport.screenText;
import static com.teltalio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.teltalio.TestSupport;
import com.teltalio.device.Device;
import com.teltalio.device.hisense.HI98;
import com.teltalio.model.WorkingKey;
import com.teltalio.payplugin.ui.pay.AccountRechargeOrder;
import com.teltalio.stubserver.AccountActions;
import com.teltalio.stubserver.StubServer;
import com.teltalio.util.FileServer;

import java.io.File;
import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The POS card-payment plug-in, shown by the example host with the HI98 reader stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PosJobsTest extends TestSupport.JobTest {
	private static final String CHIP = "6222021202001234567";
	private static final String STRIPE = "6217001203004567890";

	@Test
	public void signInForTheDayKeepsKeysAndIcParameters() throws Exception {
		StubServer s = TestSupport.server();
		// the day's first sign-in on this device: FileServer (one per process) keeps earlier tests' state
		FileServer.getInstance(RuntimeEnvironment.getApplication()).clearConfig();
		card(CHIP, true);
		ExampleHostActivity host = open("query", "13800000002", "HI98", null);
		waitFor("the PIN screen", () -> screenText(host.getWindow().getDecorView()).contains("银行卡号:" + CHIP));
		FileServer files = FileServer.getInstance(host);
		WorkingKey key = new WorkingKey(files.getWorkingKey("13800000002"));
		assertTrue(DateUtils.isToday(key.getSignTime()));
		assertEquals(AccountActions.publicKey(), key.getData());
		JsonObject ic = s.data.getAsJsonObject("icParams");
		assertEquals(ic.getAsJsonArray("CAKeys").size(), new JSONArray(files.getICCA()).length());
		assertEquals(ic.getAsJsonArray("AIDs").size(), new JSONArray(files.getICAID()).length());
		assertEquals("1", s.find("icSync", "CustomerID", "13800000002").get("Version").getAsString());
	}

	@Test
	public void cardPaymentReadsThePinChargesSignsAndPrints() throws Exception {
		StubServer s = TestSupport.server();
		// unpaid, stripe card: a PIN of 3 digits is refused, then the bank declines
		card(STRIPE, false);
		ExampleHostActivity host = open("recharge", "13800000001", "HI98", "100.00");
		keys(host, "123确定");
		assertEquals("请输入正确的银行卡密码", ShadowToast.getTextOfLatestToast());
		keys(host, "删除删除删除654321确定");
		waitFor("the decline", () -> screenText(host.getWindow().getDecorView()).contains("银行未扣款"));
		assertTrue(screenText(host.getWindow().getDecorView()).contains("错误码:9100"));

		// paid, chip card, on the reader picked from the list: charged, written back to the chip, signed, slip uploaded
		// and printed; the reader is bound to the member
		StubServer.paid = true;
		Device reader = new Device();
		reader.id = "00:1B:35:00:09:98";
		reader.name = "HI98";
		HI98.found = reader;
		card(CHIP, true);
		BigDecimal before = balance(s);
		ExampleHostActivity paid = open("recharge", "13800000001", "HI98", "100.00");
		waitFor("the reader list", () -> paid.getSupportFragmentManager().findFragmentByTag("DeviceList") != null);
		View list = paid.getSupportFragmentManager().findFragmentByTag("DeviceList").getView();
		assertTrue(screenText(list).contains("请选择你的设备名称"));
		key(list, "确定").performClick();
		keys(paid, "123456确定");
		waitFor("the signature", () -> paid.findViewById(R.id.confirm) != null);
		assertTrue(screenText(paid.getWindow().getDecorView()).contains("电子签名"));
		paid.findViewById(R.id.confirm).performClick();
		waitFor("the end", () -> paid.result != null);
		String orderId = ((AccountRechargeOrder) paid.result).orderId;
		waitFor("the slip", () -> s.find("posDeals", "orderId", orderId).has("SignFile"));
		assertEquals(before.subtract(new BigDecimal("100")), balance(s));
		assertTrue(HI98.printed.contains("交易金额100.00"));
		assertEquals(reader.id, new Gson().fromJson(paid.getSharedPreferences("BINDEQUIPMENT", 0)
				.getString("13800000001_Device", ""), Device.class).id);

		// the bound reader is reused without the list, the PIN is keyed on the reader, and the chip refuses the
		// bank's answer: the deal is reversed on the server (the card gets its money back) and PayError shows
		HI98.pinOnReader = "123456";
		HI98.chipRefuses = true;
		ExampleHostActivity refused = open("recharge", "13800000001", "HI98", "100.00");
		waitFor("the error", () -> refused.findViewById(R.id.error_reason) != null);
		assertNull(refused.getSupportFragmentManager().findFragmentByTag("DeviceList"));
		JsonArray deals = s.table("posDeals");
		assertEquals("reversed", deals.get(deals.size() - 1).getAsJsonObject().get("State").getAsString());
		assertEquals(before.subtract(new BigDecimal("100")), balance(s));
	}

	@Test
	public void balanceQueryShowsTheCardBalanceOrTheError() {
		StubServer s = TestSupport.server();
		card(CHIP, true);
		ExampleHostActivity host = open("query", "13800000001", "HI98", null);
		keys(host, "123456确定");
		String balance = s.find("cardAccounts", "CardNumber", CHIP).get("Balance").getAsString();
		waitFor("the balance", () -> screenText(host.getWindow().getDecorView()).contains(balance));
		assertTrue(screenText(host.getWindow().getDecorView()).contains(CHIP));

		ExampleHostActivity wrong = open("query", "13800000001", "HI98", null);
		keys(wrong, "111111确定");
		waitFor("the error", () -> screenText(wrong.getWindow().getDecorView()).contains("密码错误"));
	}

	@Test
	public void cardReadForAnOutsideProcessIsDealtByTheHost() throws Exception {
		StubServer s = TestSupport.server();
		// unpaid: the host gets the card data and PIN, makes the deal, and the plug-in shows the bank's decline
		card(STRIPE, false);
		ExampleHostActivity host = open("swip", "13800000001", "HI98", "50.00");
		keys(host, "654321确定");
		waitFor("the PIN", () -> host.pin != null);
		assertEquals("654321", AccountActions.decrypt(host.pin));
		assertEquals(STRIPE + "=29062010000000000000", host.action.getValue().getString("T2"));
		waitFor("the decline", () -> screenText(host.getWindow().getDecorView()).contains("银行未扣款"));

		// paid, chip card: charged, signed and printed as in the plug-in's own payment
		StubServer.paid = true;
		card(CHIP, true);
		HI98.printed.clear();
		BigDecimal before = balance(s);
		ExampleHostActivity paid = open("swip", "13800000001", "HI98", "50.00");
		keys(paid, "123456确定");
		waitFor("the signature", () -> paid.findViewById(R.id.confirm) != null);
		paid.findViewById(R.id.confirm).performClick();
		waitFor("the receipt", () -> HI98.printed.contains("交易金额50.00"));
		assertEquals(before.subtract(new BigDecimal("50")), balance(s));
	}

	@Test
	public void readerWithoutDriverClassLoadsAsPlugin() {
		TestSupport.server();
		card(CHIP, true);
		ExampleHostActivity host = open("query", "13800000001", "HI98P", null);
		waitFor("the PIN screen", () -> screenText(host.getWindow().getDecorView()).contains("银行卡号:" + CHIP));
		assertTrue(new File(host.getFilesDir(), "plugin/HI98P.apk").length() > 0);
	}

	private static BigDecimal balance(StubServer s) {
		return new BigDecimal(s.find("cardAccounts", "CardNumber", CHIP).get("Balance").getAsString());
	}

	/** The card held to the reader: track 2 from the seed, IC data for a chip card. */
	private static void card(String number, boolean chip) {
		HI98.cardNumber = number;
		HI98.track2 = number + (chip ? "=30122010000000000000" : "=29062010000000000000");
		HI98.icData = chip ? "5A0A" + number + "F" : null;
		HI98.icCardSerial = chip ? "01" : null;
	}

	private static ExampleHostActivity open(String show, String user, String model, String amount) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ExampleHostActivity.class).putExtra("show", show)
				.putExtra("user", user).putExtra("model", model).putExtra("amount", amount);
		return Robolectric.buildActivity(ExampleHostActivity.class, i).setup().get();
	}

	/** Taps the keys of the on-screen PIN pad (shuffled digits, 删除, 确定) once it shows. */
	private static void keys(ExampleHostActivity host, String keys) {
		waitFor("the PIN pad", () -> host.findViewById(R.id.keyboard) != null);
		View pad = host.findViewById(R.id.keyboard);
		for (int i = 0; i < keys.length(); i++) {
			String k = Character.isDigit(keys.charAt(i)) ? keys.substring(i, i + 1) : keys.substring(i, i + 2);
			i += k.length() - 1;
			key(pad, k).performClick();
			TestSupport.idle();
		}
	}

	private static View key(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = key(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
