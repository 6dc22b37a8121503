package com.teltalio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.teltalio.device.hisense.HI98;
import com.teltalio.shadows.BackslashUrls;
import com.teltalio.stubserver.StubServer;
import com.teltalio.union.application.UnionApplication;
import com.teltalio.union.login.LoginActivity;
import com.teltalio.union.login.LoginSelectBusinessArea;
import com.teltalio.union.ui.MainActivity;
import com.teltalio.union.yt.R;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zxing.activity.CaptureActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Shared by the tests and the app runner: the server stand-in, waiting on the main looper, following screens. */
public final class TestSupport {
	private TestSupport() {
	}

	/**
	 * Starts the server stand-in with its seeded data, the stand-ins at their defaults and no member logged in, whatever
	 * ran before, and sets the device clock to now, as working keys and configs are dated.
	 */
	public static StubServer server() {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		StubServer.paid = false;
		HI98.cardNumber = HI98.track1 = HI98.track2 = HI98.track3 = HI98.icData = HI98.icCardSerial = null;
		HI98.found = null;
		HI98.pinOnReader = null;
		HI98.chipRefuses = false;
		HI98.printed.clear();
		LocationClient.clearFix();
		WXAPIFactory.respErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		WXAPIFactory.respErrStr = null;
		CaptureActivity.scanResult = null;
		// the app keeps the session and its last fix (for ten minutes) in static fields that outlast one test's application
		UnionApplication.logout();
		UnionApplication.onSaveLocationAdrress("", "");
		UnionApplication.onGetLocationAdrress().setGeoPoint(null);
		try {
			BackslashUrls.install();
			StubServer s = StubServer.start();
			s.reset();
			return s;
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs what is due on the main looper, moving its clock on a little. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Lets the screen's network work finish for about this many milliseconds. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Runs the main looper (and its clock) until the condition holds; network work runs on real threads meanwhile. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for " + what);
	}

	/**
	 * Ends a test with the work its screens started on their own threads over, so that none of it lands in the next
	 * test: waits until no thread is busy twice in a row, and runs what they handed to the main looper.
	 */
	public static void quiet() {
		int[] calm = { 0 };
		waitFor("the screens' work", () -> (calm[0] = busy() ? 0 : calm[0] + 1) > 1);
		idle();
	}

	/** What each job test class extends: the work its screens started on their own threads is over before the next test. */
	public abstract static class JobTest {
		@After
		public void end() {
			quiet();
		}
	}

	/** Whether a thread but this one runs the app's code, an AsyncTask, a Volley request or an app Timer's task due. */
	private static boolean busy() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			String stack = java.util.Arrays.toString(e.getValue()).replace("com.teltalio.stubserver.", "");
			if (e.getKey() != Thread.currentThread() && (stack.contains("com.teltalio.") || stack.contains("android.os.AsyncTask")
					|| stack.contains("com.android.volley.") && !stack.contains("PriorityBlockingQueue.take")
					|| stack.contains("java.util.TimerThread") && !e.getKey().isDaemon()
							&& e.getKey().getState() == Thread.State.TIMED_WAITING)) {
				return true;
			}
		}
		return false;
	}

	/** Waits until the activity starts another one, and creates that one as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		final Intent[] started = new Intent[1];
		waitFor(expected.getSimpleName(), () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
			if (!expected.isAssignableFrom(cls)) {
				fail("expected " + expected.getSimpleName() + " but " + cls.getSimpleName() + " started");
			}
			long checks = updateDialogs();
			T screen = (T) Robolectric.buildActivity(cls, started[0]).setup().get();
			if (screen instanceof MainActivity && !screen.isFinishing()) {
				// the update check it starts is over within the test that opened it: the user sees its dialog
				waitFor("the update check", () -> updateDialogs() > checks);
			}
			return screen;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The version dialogs shown so far (the server stand-in offers a newer version than the app's). */
	private static long updateDialogs() {
		return ShadowDialog.getShownDialogs().stream().filter(d -> "版本更新".equals(String.valueOf(shadowOf(d).getTitle()))).count();
	}

	/**
	 * Logs a member in on the real LoginActivity and returns the MainActivity that opens. A member of several business
	 * areas taps the first opened one on LoginSelectBusinessArea (13800000002: 滨江商圈).
	 */
	public static MainActivity login(String user, String password) {
		Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.login_userAccount)).setText(user);
		((EditText) screen.findViewById(R.id.login_passwd)).setText(password);
		screen.findViewById(R.id.login_login).performClick();
		screen = next(screen, Activity.class);
		if (screen instanceof LoginSelectBusinessArea) {
			((ListView) screen.findViewById(R.id.list_businessArea)).performItemClick(null, 0, 0);
			screen = next(screen, MainActivity.class);
		}
		if (!(screen instanceof MainActivity)) {
			fail("login of " + user + " opened " + screen.getClass().getSimpleName());
		}
		return (MainActivity) screen;
	}

	/** The texts a user sees on the screen, one per line. */
	public static String screenText(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
