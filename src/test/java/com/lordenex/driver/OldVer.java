package com.lordenex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.security.Permission;

import org.robolectric.RuntimeEnvironment;

/**
 * The host's part for the other-version classes' tests: the session a login leaves for driver
 * 10001, a tap on a button by its text, the phone's home screen, and System.exit caught.
 */
final class OldVer {

	static final String HOME = "com.example.home.Home";

	private OldVer() {
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("awztaxi", 0);
	}

	/** What Login leaves for driver 10001 (stubs/server/drivers.txt): CARURL and the saved preferences. */
	static void login() throws Exception {
		AppHost.prepare();
		CARURL.UID = "10001";
		CARURL.MOB = CARURL.USER = CARURL.ALIAS = "13800000001";
		CARURL.USERPASS = "abc123";
		CARURL.TAG = "272";
		CARURL.TAXI = "鲁L10001";
		CARURL.IMEI = PubUtils.getDeviceId();
		CARURL.QuXian = "371102";
		CARURL.qdname = "张师傅";
		CARURL.SMS = false;
		CARURL.P_P_IP = "127.0.0.1";
		CARURL.P_P_PORT = AppHost.server().udpPort();
		CARURL.bdlat = CARURL.bdlng = CARURL.LocTime = 0;
		prefs().edit().putString("uid", "10001").putString("mob", "13800000001").putString("mUser", "13800000001")
				.putString("mPassword", "abc123").putString("NewTag", "272").putString("Taxi", "鲁L10001")
				.putString("QuXian", "371102").putString("qdname", "张师傅").putString("IMEI", CARURL.IMEI)
				.putString("P_P_IP", "127.0.0.1").putString("P_P_PORT", "" + CARURL.P_P_PORT).commit();
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "com.example.home";
		home.activityInfo.name = HOME;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
	}

	/** The next screen the app started, or null. */
	static Intent next() {
		AppHost.idle(0);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The shown view with that text, or null. */
	static View find(View v, String text) {
		if (!v.isShown()) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the shown button with that text (its android:onClick runs); the screen it started, or null. */
	static Intent tap(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		assertTrue("no button " + text, v != null);
		v.performClick();
		return next();
	}

	/** The started screen's class name, or "" when none was started. */
	static String cls(Intent i) {
		return i == null || i.getComponent() == null ? "" : i.getComponent().getClassName().replace("com.lordenex.driver.", "");
	}

	static void assertBackGoesHome(Activity a) {
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Intent home = next();
		assertEquals(HOME, home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	/** Runs r and answers the status it ends the process with (System.exit), or -1 when it does not. */
	@SuppressWarnings("removal")
	static int exitStatus(Runnable r) {
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("" + status);
			}
		});
		try {
			r.run();
			return -1;
		} catch (RuntimeException e) {
			Throwable t = e;
			while (!(t instanceof SecurityException)) {
				t = t.getCause();
			}
			return Integer.parseInt(t.getMessage());
		} finally {
			System.setSecurityManager(old);
		}
	}
}
