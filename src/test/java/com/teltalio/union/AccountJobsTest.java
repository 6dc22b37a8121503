/*
 * Drives the app's start, login, registration, password reset, area choice, person centre,
 * profile, password and settings screens against StubServer. Tests seed members and accounts
 * straight into the server's tables, and after acting through the screens they read those tables
 * back to see what was saved. SMS codes come from the server's smsCodes table. Helpers type into
 * EditTexts, read field errors and toasts, and follow started Activities through TestSupport.next.
 * Steps that finish on a network reply are polled with waitFor, while form checks are asserted at
 * once.
 */
package com.teltalio.union;

import static com.teltalio.union.MallJobsTest.row;
import static com.teltalio.union.MallJobsTest.rowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.teltalio.TestSupport;
import com.teltalio.model.BusinessAreaSetting;
import com.teltalio.stubserver.StubServer;
import com.teltalio.union.address.PersonCenterActivity;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.login.LoginActivity;
import com.teltalio.union.login.LoginSelectBusinessArea;
import com.teltalio.union.recharge.RechargeInputMoneyActivity;
import com.teltalio.union.ui.AboutActivity;
import com.teltalio.union.ui.FindPWDActivity;
import com.teltalio.union.ui.MainActivity;
import com.teltalio.union.ui.PawPasswordActivity;
import com.teltalio.union.ui.PawPasswordSMSActivity;
import com.teltalio.union.ui.ProfileUserInfoActivity;
import com.teltalio.union.ui.PwdManagerActivity;
import com.teltalio.union.ui.RegistActivity;
import com.teltalio.union.ui.SystemSettingActivity;
import com.teltalio.union.ui.UserCardsActivity;
import com.teltalio.union.ui.WelcomeActivity;
import com.teltalio.union.yt.R;
import com.teltalio.util.FileServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The app's start, account and settings, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends TestSupport.JobTest {
	/**
	 * Server that each test seeds and queries. It is set before every test.
	 */
	private StubServer server;

	@Before
	public void start() {
		// Runs before each @Test, so a test's member() and find() calls use the server that
		// TestSupport.server() hands out for it.
		server = TestSupport.server();
	}

	@Test
	public void startShowsLoginToAVisitor() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// With no member logged in, the welcome screen leads to MainActivity, which sends on to
		// LoginActivity. Both earlier screens must be finishing.
		MainActivity main = TestSupport.next(welcome, MainActivity.class);
		assertTrue(welcome.isFinishing());
		assertEquals("商圈联盟", UnionApplication.getSystemConfig().getApplicationName());
		TestSupport.next(main, LoginActivity.class);
		assertTrue(main.isFinishing());
	}

	@Test
	public void loginRefusesMistakesAndOpensTabsOrAreaList() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// An empty user name is caught on the form as a field error, so it is checked at once. A
		// wrong password only shows as a toast after the server answers, so it is polled.
		submitLogin(login, "", "abc123");
		assertEquals("用户名不能为空!", error(login, R.id.login_userAccount));
		submitLogin(login, "13800000001", "abc999");
		waitForToast("密码错误");

		submitLogin(login, "13800000001", "abc123");
		MainActivity main = TestSupport.next(login, MainActivity.class);
		TestSupport.waitFor("the home tab", () -> text(main).contains("周边商户"));
		main.findViewById(R.drawable.main_tab_account).performClick();
		TestSupport.waitFor("the 我的 tab", () -> text(main).contains("购物积分") && !text(main).contains("周边商户"));
		assertEquals("AC0001", UnionApplication.getBusinessAreaAccountID());

		// Logs out so the next LoginActivity starts as a visitor. The second seeded member, who
		// has more than one area, lands on the area list instead of the tabs.
		UnionApplication.logout();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		submitLogin(login, "13800000002", "abc456");
		LoginSelectBusinessArea areas = TestSupport.next(login, LoginSelectBusinessArea.class);
		// Each name ends in a newline, so it must match a whole line of screen text and not part
		// of a longer one.
		assertTrue(text(areas).contains("滨江商圈\n") && text(areas).contains("西湖商圈\n"));
	}

	@Test
	public void registerChecksTheFormAndTheMemberCanLogIn() {
		// With promotion forced, the promoter number becomes a required field. It is checked after
		// the phone number.
		BusinessAreaSetting.ForcePromotion = "1"; // as on a fresh install
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.header_right_tv).performClick();
		RegistActivity regist = TestSupport.next(login, RegistActivity.class);
		// Each tap on get-code reports the first missing field, first the phone and then the
		// promoter number. The code is sent only when both are filled.
		regist.findViewById(R.id.regist_getCode).performClick();
		assertEquals("手机号码不能为空!", error(regist, R.id.regist_userAccount));
		type(regist, R.id.regist_userAccount, "13900000003");
		regist.findViewById(R.id.regist_getCode).performClick();
		assertEquals("推广人号不能为空!", error(regist, R.id.regist_promotionUserAccount));
		type(regist, R.id.regist_promotionUserAccount, "100001");
		regist.findViewById(R.id.regist_getCode).performClick();
		waitForToast("验证码已经发送到您的手机上，请注意查收");

		regist.findViewById(R.id.regist_submmit).performClick();
		assertEquals("请输入验证码!", error(regist, R.id.regist_code));
		// The code is read from the server's smsCodes table for this phone, so no message has to
		// be received.
		type(regist, R.id.regist_code, smsCode("13900000003"));
		type(regist, R.id.regist_passwd, "abc789");
		type(regist, R.id.regist_passwd_confirm, "abc780");
		regist.findViewById(R.id.regist_submmit).performClick();
		assertEquals("两次密码输入不一致!", error(regist, R.id.regist_passwd_confirm));
		type(regist, R.id.regist_passwd_confirm, "abc789");
		regist.findViewById(R.id.regist_submmit).performClick();
		TestSupport.next(regist, MainActivity.class);
		// The new member row is found by phone, and its account is found by MemberID. The promoter
		// number typed on the form must be stored there as PromotionID.
		JsonObject member = server.find("members", "UserAccount", "13900000003");
		assertEquals("100001", server.find("accounts", "MemberID", member.get("MemberID").getAsString())
				.get("PromotionID").getAsString());

		UnionApplication.logout();
		// Logging in with the new password shows that registration stored it.
		TestSupport.login("13900000003", "abc789");
		assertEquals("13900000003", UnionApplication.getUserAccount());
	}

	@Test
	public void forgottenLoginPasswordIsResetBySms() {
		String phone = member("13900000004", true);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.Findpassword).performClick();
		FindPWDActivity find = TestSupport.next(login, FindPWDActivity.class);
		find.findViewById(R.id.findpwd_getCode).performClick();
		assertEquals("手机号码不能为空!", error(find, R.id.findpwd_userAccount));
		// This number is not seeded, so the server refuses it. The regex accepts either refusal
		// wording.
		type(find, R.id.findpwd_userAccount, "13900000099");
		find.findViewById(R.id.findpwd_getCode).performClick();
		TestSupport.waitFor("a refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).matches("用户不存在|该手机号未注册"));

		type(find, R.id.findpwd_userAccount, phone);
		find.findViewById(R.id.findpwd_getCode).performClick();
		waitForToast("验证码已经发送到您的手机上，请注意查收");
		type(find, R.id.findpwd_code, smsCode(phone));
		type(find, R.id.findpwd_passwd, "abc777");
		type(find, R.id.findpwd_passwd_confirm, "abc777");
		find.findViewById(R.id.findpwd_submit).performClick();
		// A successful reset shows up only as the screen finishing, so that is what is polled. The
		// later login proves the new password works.
		TestSupport.waitFor("密码已重置", find::isFinishing);
		TestSupport.login(phone, "abc777");
	}

	@Test
	public void aMemberOpensAnAreaChoosesItAndSignsIn() {
		// No account is made for this member, so login goes to the area list and no area is open.
		String phone = member("13900000005", false);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		submitLogin(login, phone, "abc123");
		LoginSelectBusinessArea areas = TestSupport.next(login, LoginSelectBusinessArea.class);
		ListView list = (ListView) areas.findViewById(R.id.list_businessArea);
		// The list fills after the server answers, so the test waits for an adapter with exactly
		// the two areas.
		TestSupport.waitFor("the rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		list.performItemClick(null, rowOf(list, "西湖商圈"), 0);
		assertEquals("请先开通商圈功能", ShadowToast.getTextOfLatestToast());
		// an area tapped before it is opened is chosen by the tap after
		list.performItemClick(null, rowOf(list, "滨江商圈"), 0);
		assertEquals("请先开通商圈功能", ShadowToast.getTextOfLatestToast());
		// Opening the area goes through the button in its own row. Afterwards the button is hidden
		// and the member's account ("M" plus the phone) carries that area's ID.
		row(list, "滨江商圈").findViewById(R.id.isOpenBA).performClick();
		waitForToast("开通成功");
		assertEquals(View.GONE, row(list, "滨江商圈").findViewById(R.id.isOpenBA).getVisibility());
		JsonObject account = server.find("accounts", "MemberID", "M" + phone);
		assertEquals("BA011606010001", account.get("BusinessAreaID").getAsString());

		// The third tap, now on an opened area, goes on to MainActivity. The chosen account
		// becomes the session's business-area account.
		list.performItemClick(null, rowOf(list, "滨江商圈"), 0);
		MainActivity main = TestSupport.next(areas, MainActivity.class);
		assertEquals(account.get("AccountID").getAsString(), UnionApplication.getBusinessAreaAccountID());
		// The area details load after MainActivity opens, so they are polled.
		TestSupport.waitFor("the area details", () -> UnionApplication.getCurrentUser().getBAInfo() != null);
		// the key that sign-in stores is the one the encrypting calls read: under the member's account
		TestSupport.waitFor("the working key", () -> !FileServer.getInstance(main).getWorkingKey(phone).isEmpty());
	}

	@Test
	public void personCentreShowsTheMemberAndOpensEachEntry() {
		// A visitor sees the login prompt, and tapping the card entry sends them to LoginActivity.
		PersonCenterActivity visitor = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
		assertTrue(text(visitor).contains("登录/注册"));
		visitor.findViewById(R.id.card).performClick();
		assertStarted(visitor, LoginActivity.class);

		String phone = member("13900000006", true);
		TestSupport.login(phone, "abc123");
		// the balance moved since the login: the centre shows what getMemberInfo reads now
		JsonObject account = server.find("accounts", "AccountID", "AC" + phone);
		// member() seeded 66.00 and 12. Changing them to 77.50 and 15 after login means the centre
		// can only show the new pair if it reads the server again.
		account.addProperty("Credit", "77.50");
		account.addProperty("SoloCredit", "15");
		PersonCenterActivity centre = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
		TestSupport.waitFor("the member", () -> text(centre).contains("15\n购物积分\n77.50\n现金积分\n"));
		assertFalse(text(centre).contains("登录/注册"));
		// Entries and screens are paired by index. assertStarted takes the next started Intent, so
		// each click must be checked before the next one.
		int[] entries = { R.id.card, R.id.userRecharge, R.id.SET, R.id.person_title };
		Class<?>[] screens = { UserCardsActivity.class, RechargeInputMoneyActivity.class, SystemSettingActivity.class,
				ProfileUserInfoActivity.class };
		for (int i = 0; i < entries.length; i++) {
			centre.findViewById(entries[i]).performClick();
			assertStarted(centre, screens[i]);
		}
	}

	@Test
	public void profileChangesSexAndAvatar() {
		String phone = member("13900000007", true);
		TestSupport.login(phone, "abc123");
		ProfileUserInfoActivity profile = Robolectric.buildActivity(ProfileUserInfoActivity.class).setup().get();
		// The phone shows masked: 13900000007 becomes 139****0007, with the middle four digits
		// starred.
		assertTrue(text(profile).contains("姓名:\n张三\n手机号:\n139****0007\n邮箱:\nzhangsan@mail.example\n性别:\n男\n"));

		profile.findViewById(R.id.up_sex).performClick();
		// The sex picker is started for a result. The test builds SexDialog from that same Intent,
		// taps female and hands the dialog's result Intent back to the profile.
		Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
		SexDialog sex = Robolectric.buildActivity(SexDialog.class, pick).setup().get();
		sex.findViewById(R.id.female).performClick();
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, shadowOf(sex).getResultIntent());
		// The change is saved only when the header's back button is tapped. The server then stores
		// female as "0".
		profile.findViewById(R.id.header_left).performClick();
		waitForToast("修改成功!");
		assertEquals("0", server.find("members", "UserAccount", phone).get("Sex").getAsString());

		// A new profile screen is used for the avatar. The chain is: popup pick-photo, gallery
		// result with a content Uri, a crop Intent, then a 250x250 bitmap under "data". The upload
		// is polled until HeadPhoto is no longer empty.
		profile = Robolectric.buildActivity(ProfileUserInfoActivity.class).setup().get();
		profile.findViewById(R.id.headImg).performClick();
		shadowOf(profile.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo)
				.performClick();
		Intent gallery = shadowOf(profile).getNextStartedActivityForResult().intent;
		shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent cut = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", cut.getAction());
		Bitmap photo = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
		shadowOf(profile).receiveResult(cut, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		TestSupport.waitFor("the uploaded photo",
				() -> !server.find("members", "UserAccount", phone).get("HeadPhoto").getAsString().isEmpty());
	}

	@Test
	public void loginAndPayPasswordsAreChangedAndPayPasswordResetBySms() {
		String phone = member("13900000008", true);
		TestSupport.login(phone, "abc123");
		SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
		settings.findViewById(R.id.systemsetting_password).performClick();
		PwdManagerActivity pwd = TestSupport.next(settings, PwdManagerActivity.class);
		// Equal old and new passwords are refused on the form. The server keeps the MD5 of each
		// password, so stored values are compared with StubServer.md5.
		changePassword(pwd, "abc123", "abc123");
		assertEquals("新密码不能和旧密码相同", error(pwd, R.id.password_new));
		changePassword(pwd, "abc123", "abc124");
		TestSupport.waitFor("设置成功", pwd::isFinishing);
		assertEquals(StubServer.md5("abc124"), server.find("members", "UserAccount", phone).get("Passwd").getAsString());

		settings.findViewById(R.id.systemsetting_signin).performClick();
		waitForToast("签到成功!");
		settings.findViewById(R.id.pay_password).performClick();
		PawPasswordActivity chooser = TestSupport.next(settings, PawPasswordActivity.class);
		// The remember branch reuses PwdManagerActivity for the pay password. The old value 123456
		// is the one member() copied in.
		chooser.findViewById(R.id.remember_password).performClick();
		pwd = TestSupport.next(chooser, PwdManagerActivity.class);
		changePassword(pwd, "123456", "654321");
		TestSupport.waitFor("设置成功", pwd::isFinishing);
		assertEquals(StubServer.md5("654321"), server.find("members", "UserAccount", phone).get("PayPasswd").getAsString());

		// The chooser is still open after the change screen finishes, so its forget branch is
		// tapped directly.
		chooser.findViewById(R.id.forget_password).performClick();
		PawPasswordSMSActivity sms = TestSupport.next(chooser, PawPasswordSMSActivity.class);
		sms.findViewById(R.id.paw_sms_getCode).performClick();
		waitForToast("验证码已经发送到您的手机上，请注意查收");
		type(sms, R.id.paw_sms_code, smsCode(phone));
		// Five digits are refused, because the pay password must be exactly six digits.
		type(sms, R.id.paw_sms_passwd, "11223");
		sms.findViewById(R.id.paw_sms_submit).performClick();
		assertEquals("请输入6位数字支付密码", error(sms, R.id.paw_sms_passwd));
		type(sms, R.id.paw_sms_passwd, "112233");
		type(sms, R.id.paw_sms_passwd_confirm, "112233");
		sms.findViewById(R.id.paw_sms_submit).performClick();
		TestSupport.waitFor("支付密码重置成功", sms::isFinishing);
		assertEquals(StubServer.md5("112233"), server.find("members", "UserAccount", phone).get("PayPasswd").getAsString());
	}

	@Test
	public void settingsSignInClearCacheUpdateAboutAndLogout() {
		TestSupport.login("13800000001", "abc123");
		// The version check runs after login, so it is polled before the settings screen is built.
		// The screen then offers version 1.1.
		TestSupport.waitFor("the version check", () -> UnionApplication.getNewVersion() != null);
		SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
		assertTrue(text(settings).contains("新版本:1.1 点击安装"));
		settings.findViewById(R.id.systemsetting_signin).performClick();
		waitForToast("签到成功!");
		// Clearing the cache and exiting each ask for confirmation. The latest dialog's positive
		// button is tapped to go on.
		settings.findViewById(R.id.systemsetting_clearcache).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("缓存已清除");
		settings.findViewById(R.id.systemsetting_upgrade).performClick();
		assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("发现新版本"));
		settings.findViewById(R.id.systemsetting_about).performClick();
		AboutActivity about = TestSupport.next(settings, AboutActivity.class);
		assertTrue(text(about).contains("商圈联盟把会员和本地商户连在一起"));

		// After exit the session is empty: not logged in, and the area account ID is the empty
		// string.
		settings.findViewById(R.id.systemsetting_exit).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.next(settings, LoginActivity.class);
		assertFalse(UnionApplication.isLogin());
		assertEquals("", UnionApplication.getBusinessAreaAccountID());
	}

	@Test
	public void agreementsOpenFromTheRegisterScreen() {
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		// Taps the text's first link. The agreement screen must load protocol.html with the area
		// ID and type=regist, and the second link loads type=pay.
		tapLink(regist, R.id.regist_tv);
		AgreementActivity agreement = TestSupport.next(regist, AgreementActivity.class);
		TestSupport.waitFor("the agreement", () -> String.valueOf(shadowOf(webView(agreement)).getLastLoadedUrl())
				.endsWith("/protocol.html?BusinessAreaID=BA011606010001&type=regist"));
		assertTrue(text(agreement).contains("支付协议"));
		tapLink(regist, R.id.regist_Shop);
		AgreementPayActivity terms = TestSupport.next(regist, AgreementPayActivity.class);
		TestSupport.waitFor("the terms", () -> String.valueOf(shadowOf(webView(terms)).getLastLoadedUrl()).endsWith("type=pay"));
		assertTrue(text(terms).contains("商城交易条款"));
	}

	/** A member made for one test (password abc123, pay password 123456, 66.00), in 滨江商圈 or in no area. */
	private String member(String phone, boolean withArea) {
		// Copies seeded member 13800000001, and with an area its account AC0001, then overrides
		// the IDs. Passwords and other fields are therefore the seed's.
		JsonObject m = server.find("members", "UserAccount", "13800000001").deepCopy();
		m.addProperty("MemberID", "M" + phone);
		m.addProperty("UserAccount", phone);
		m.addProperty("MobilePhone", phone);
		server.table("members").add(m);
		if (withArea) {
			JsonObject a = server.find("accounts", "AccountID", "AC0001").deepCopy();
			// IDs follow "AC" and "M" plus the phone. Tests later look rows up by these keys.
			a.addProperty("AccountID", "AC" + phone);
			a.addProperty("MemberID", "M" + phone);
			a.addProperty("SelfPromotionID", phone);
			a.addProperty("Credit", "66.00");
			a.addProperty("SoloCredit", "12");
			server.table("accounts").add(a);
		}
		return phone;
	}

	private String smsCode(String phone) {
		JsonArray codes = server.table("smsCodes");
		// Searches from the newest entry backwards, so the code sent last to the phone is the one
		// used. It fails the test if no code was sent.
		for (int i = codes.size() - 1; i >= 0; i--) {
			JsonObject o = codes.get(i).getAsJsonObject();
			if (o.get("Mobile").getAsString().equals(phone)) {
				return o.get("Code").getAsString();
			}
		}
		throw new AssertionError("no code sent to " + phone);
	}

	private static void changePassword(Activity pwd, String old, String neu) {
		type(pwd, R.id.password, old);
		type(pwd, R.id.password_new, neu);
		// The new password is typed twice, so the confirm field always matches.
		type(pwd, R.id.password_new_ok, neu);
		pwd.findViewById(R.id.ok_bt).performClick();
	}

	private static void submitLogin(Activity login, String user, String password) {
		type(login, R.id.login_userAccount, user);
		type(login, R.id.login_passwd, password);
		login.findViewById(R.id.login_login).performClick();
	}

	/**
	 * Calls onClick on the first ClickableSpan of the view's text. It throws if the text is not
	 * Spanned or holds no span.
	 */
	private static void tapLink(Activity a, int id) {
		TextView tv = (TextView) a.findViewById(id);
		((Spanned) tv.getText()).getSpans(0, tv.length(), ClickableSpan.class)[0].onClick(tv);
	}

	private static android.webkit.WebView webView(Activity a) {
		return (android.webkit.WebView) a.findViewById(R.id.webview);
	}

	private static void assertStarted(Activity from, Class<?> screen) {
		// Takes, and so uses up, the next Intent this Activity started. A null means no screen was
		// started.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertNotNull(screen.getSimpleName() + " not started", started);
		assertEquals(screen.getName(), started.getComponent().getClassName());
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String error(Activity a, int id) {
		// String.valueOf turns a missing error into "null" rather than throwing, so the equals
		// check fails with a readable value.
		return String.valueOf(((EditText) a.findViewById(id)).getError());
	}

	private static String text(Activity a) {
		// Idles first, so pending posts have updated the views before their text is read.
		TestSupport.idle();
		return TestSupport.screenText(a.getWindow().getDecorView());
	}

	private static void waitForToast(String text) {
		// Polls until the latest toast equals the text, because toasts from server replies appear
		// after the click returns.
		TestSupport.waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
