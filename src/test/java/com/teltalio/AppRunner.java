package com.teltalio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.teltalio.union.enity.SlideADEnity;
import com.teltalio.union.ui.WelcomeActivity;
import com.teltalio.union.view.SlideADView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as a user would: WelcomeActivity under Robolectric with the server stand-in running, then follows
 * each screen that opens and prints what it shows. With -Dapp.user and -Dapp.password it logs in on the login screen.
 * Run alone: mvn test -Dtest=AppRunner [-Dapp.user=13800000001 -Dapp.password=abc123] [-Dapp.open=<activity class>]
 * [-Dapp.tap=<text>]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class AppRunner {
	@Test
	public void run() throws Exception {
		TestSupport.server();
		LocationClient.setFix(30.2741, 120.1551, "浙江省", "杭州市", "浙江省杭州市西湖区");
		Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		String user = System.getProperty("app.user");
		Activity last = screen;
		for (int i = 0; i < 8 && screen != null; i++) {
			show(screen);
			last = screen;
			if (screen.getClass().getSimpleName().equals("LoginActivity") && user != null) {
				((EditText) screen.findViewById(com.teltalio.union.yt.R.id.login_userAccount)).setText(user);
				((EditText) screen.findViewById(com.teltalio.union.yt.R.id.login_passwd)).setText(System.getProperty("app.password", ""));
				screen.findViewById(com.teltalio.union.yt.R.id.login_login).performClick();
				user = null;
			}
			screen = next(screen);
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("(提示) " + ShadowToast.getTextOfLatestToast());
		}
		// -Dapp.tap=<text>: then taps what shows that text on the last screen (a tab such as 商城, 我的 or 理财) and shows
		// what opens, or the same screen with the tab's content
		if (System.getProperty("app.tap") != null) {
			tap(last.getWindow().getDecorView(), System.getProperty("app.tap"));
			screen = next(last);
			show(screen != null ? screen : last);
		}
		// -Dapp.open=<activity class>: then opens that screen, as its menu entry does, and shows what it loads
		if (System.getProperty("app.open") != null) {
			screen = Robolectric.buildActivity(Class.forName(System.getProperty("app.open")).asSubclass(Activity.class)).setup().get();
			TestSupport.settle(3000);
			show(screen);
		}
	}

	private static boolean tap(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v.performClick();
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (tap(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	private static void show(Activity a) throws Exception {
		System.out.println("== " + a.getClass().getSimpleName() + " ==");
		System.out.print(TestSupport.screenText(a.getWindow().getDecorView()));
		showAds(a.getWindow().getDecorView());
	}

	/** The slideshow ads shown (pictures, so their image addresses). */
	private static void showAds(View v) throws Exception {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof SlideADView) {
			java.lang.reflect.Field slides = SlideADView.class.getDeclaredField("slides");
			slides.setAccessible(true);
			for (Object slide : (java.util.List<?>) slides.get(v)) {
				System.out.println("(广告) " + ((SlideADEnity) slide).getPath());
			}
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			showAds(((ViewGroup) v).getChildAt(i));
		}
	}

	/** The screen the activity opens within a few seconds, created as Android would, or null. */
	private static Activity next(Activity from) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			TestSupport.idle();
			Intent started = shadowOf(from).getNextStartedActivity();
			if (started != null) {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
				Activity a = Robolectric.buildActivity(cls, started).setup().get();
				TestSupport.settle(2000);
				return a;
			}
			Thread.sleep(20);
		}
		return null;
	}
}
