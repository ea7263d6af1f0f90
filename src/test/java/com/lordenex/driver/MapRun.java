package com.lordenex.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapView;
import com.lordenex.keepLiveService.LocService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** What a user does around the map screens: logs in, starts listening, reads the map, toasts and dialogs. */
final class MapRun {

	private MapRun() {
	}

	/** Logs in on the Login screen with "保存用户" ticked; the Intent of the screen Login opens next. */
	static Intent login(String mob, String password) throws Exception {
		// the same phone in every test, so the stand-in's device binding holds
		android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID, "5a3c0d9e1f2b4c67");
		Login login = AppHost.run(Login.class, new Intent());
		((EditText) login.findViewById(R.id.mob)).setText(mob);
		((EditText) login.findViewById(R.id.login_passwd_edit)).setText(password);
		((CheckBox) login.findViewById(R.id.checkBoxSaveUser)).setChecked(true);
		login.findViewById(R.id.bt_login).performClick();
		return AppHost.awaitStartedActivity(8000);
	}

	private static MainActivity main;
	private static ServiceController<LocService> loc;

	/** Logs in to the main screen (the power settings already seen). */
	static MainActivity main(String mob, String password) throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("awztaxi", 0).edit().putInt("setPower", 3).commit();
		main = (MainActivity) AppHost.run(login(mob, password));
		return main;
	}

	/** Logs in to the main screen and taps "开始抢单"; runs the location service it starts until it has a fix. */
	static MainActivity listen(String mob, String password) throws Exception {
		main(mob, password).findViewById(R.id.bt_start).performClick();
		AppHost.idle(200);
		for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			if (s.getComponent().getClassName().equals(LocService.class.getName())) {
				loc = Robolectric.buildService(LocService.class, s).create().startCommand(0, 1);
			}
		}
		for (long end = System.currentTimeMillis() + 8000; CARURL.LocTime == 0 && System.currentTimeMillis() < end;) {
			AppHost.idle(100);
		}
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return main;
	}

	/** Stops listening (the location service ends) and leaves the main screen, so no timer of it runs on. */
	static void leave() {
		if (loc != null) {
			main.taxiGo(null);
			AppHost.advance(1500); // its "暂停听单" sound plays to the end
			loc.destroy();
			loc = null;
		}
		if (main != null) {
			main.locate_back(null);
			main = null;
		}
	}

	/** Opens the screen that the tap just asked for. */
	static Activity next() throws Exception {
		Intent i = AppHost.awaitStartedActivity(3000);
		return i == null ? null : AppHost.run(i);
	}

	static BaiduMap map(Activity a) {
		return ((MapView) a.findViewById(R.id.bmapView)).getMap();
	}

	/** The text of the info window shown on the map (a Button made into the window's bitmap). */
	static String window(BaiduMap map) {
		InfoWindow w = map.getShownInfoWindow();
		return w == null ? null : ((TextView) w.getBitmapDescriptor().getView()).getText().toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Idles until the view's text changes from what it was, for at most ms. */
	static String awaitText(Activity a, int id, String from, long ms) {
		for (long end = System.currentTimeMillis() + ms; text(a, id).equals(from) && System.currentTimeMillis() < end;) {
			AppHost.idle(50);
		}
		return text(a, id);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Idles until the latest toast says text, for at most ms; the latest toast. */
	static String awaitToast(String text, long ms) {
		for (long end = System.currentTimeMillis() + ms; !text.equals(toast()) && System.currentTimeMillis() < end;) {
			AppHost.idle(50);
		}
		return toast();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Taps the dialog's button (AlertDialog.BUTTON_POSITIVE ...). */
	static void press(int which) {
		dialog().getButton(which).performClick();
		AppHost.idle(0);
	}

	/** Taps an item of the latest list dialog. */
	static void choose(int item) {
		shadowOf(dialog()).clickOnItem(item);
		AppHost.idle(0);
	}

	static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
	}

	/** A free port on 127.0.0.1 where nothing listens: the network is down while the proxy points there. */
	static void networkDown(boolean down) throws Exception {
		if (down) {
			java.net.ServerSocket s = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
			System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
			s.close();
		} else {
			System.setProperty("http.proxyPort", String.valueOf(AppHost.server().port()));
		}
	}
}
