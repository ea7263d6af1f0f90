package com.lordenex.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.floatWindow.FloatWindow;
import com.lordenex.Utils.TTSUtils;
import com.lordenex.keepLiveService.LocService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The host's part around listening: a driver logged in and listening,
 * the system's lists of running tasks and services, the keyguard, pushes delivered as their SDKs
 * deliver them, and what was said, notified and started.
 */
final class Listen {

	/** The driver (stubs/server/drivers.txt: 鲁L10003 of area 371103, whose phone is bound) and where the phone is. */
	static final String MOB_NO = "13800000003", PASSWORD = "abc789", UID = "10003", TAXI = "鲁L10003", QX = "371103";
	static final double LAT = 35.1160, LNG = 119.3070;
	private static final AtomicInteger MOB = new AtomicInteger();
	private static ServiceController<LocService> loc;

	private Listen() {
	}

	/** Resets the app's statics a new process would not have, then logs in and starts listening. */
	static MainActivity listening() throws Exception {
		Application app = AppHost.prepare();
		fresh();
		CARURL.isQiang = 0;
		CARURL.QuXian = "0";
		CARURL.FloatTo = -1;
		CARURL.isPlaying = false;
		CARURL.lastPlay = 0;
		CARURL.bdlat = 0;
		CARURL.bdlng = 0;
		CARURL.LocTime = 0;
		LocService.LastPostPos = 0;
		TraceServiceImpl.stopService();
		FloatWindow.destroy();
		AppHost.setPosition(LAT, LNG);
		top(MainActivity.class);
		locked(false);
		app.getSharedPreferences("awztaxi", 0).edit().putInt("setPower", 3).commit();
		MainActivity main = (MainActivity) AppHost.run(login());
		main.findViewById(R.id.bt_start).performClick();
		for (int i = 0; i < 100 && !"正在听单".equals(text(main, R.id.tv_login_info)); i++) {
			AppHost.idle(50);
		}
		AppHost.advance(1000); // the "start listening" prompt plays out
		return main;
	}

	/** Logs in from the Login screen, keeping the password; the MainActivity it opens. */
	static Intent login() {
		Login login = AppHost.run(Login.class, new Intent());
		((EditText) login.findViewById(R.id.mob)).setText(MOB_NO);
		((EditText) login.findViewById(R.id.login_passwd_edit)).setText(PASSWORD);
		((CheckBox) login.findViewById(R.id.checkBoxSaveUser)).setChecked(true);
		login.findViewById(R.id.bt_login).performClick();
		return next(MainActivity.class);
	}

	/** Ends what the last test left running (timers, location reports). */
	private static void fresh() throws Exception {
		for (Class<?> c : new Class<?>[] {MainActivity.class, My_DD_Dlg.class, My_DD_Lock.class, My_VDD_Dlg.class,
				My_VDD_Lock.class, My_Money_Dlg.class, My_Money_Lock.class}) {
			Field f = c.getDeclaredField("mTimer");
			f.setAccessible(true);
			if (f.get(null) != null) {
				((Timer) f.get(null)).cancel();
			}
		}
		if (loc != null && loc.get().timer != null) {
			loc.get().timer.cancel();
		}
		loc = null;
	}

	/** Runs the location service the start asked for, as Android would, and lists it as running. */
	static ServiceController<LocService> runLoc() {
		Intent start = null;
		for (Intent i : shadowOf(app()).getAllStartedServices()) {
			if (LocService.class.getName().equals(i.getComponent().getClassName())) {
				start = i;
			}
		}
		loc = Robolectric.buildService(LocService.class, start).create().startCommand(0, 1);
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app(), LocService.class);
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
		return loc;
	}

	/** Runs the location service until its first report has gone out. */
	static ServiceController<LocService> located() {
		runLoc();
		for (int i = 0; i < 100 && CARURL.LocTime == 0; i++) {
			AppHost.idle(50);
		}
		AppHost.idle(200);
		return loc;
	}

	/** The screen the system shows on top, as getRunningTasks reports it. */
	static void top(Class<? extends Activity> cls) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app(), cls);
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	static void locked(boolean locked) {
		shadowOf((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(locked);
	}

	/** An order north of the phone's last fix (offset in degrees times 1e6: 1000 is 111 m), with a passenger mobile of its own. */
	static String order(int dLat, String... kv) {
		Map<String, String> f = new HashMap<>();
		f.put("Mob", "139" + String.format("%08d", MOB.incrementAndGet()));
		f.put("Add", "东港区政府");
		f.put("ToAdd", "日照站");
		f.put("Lat", "" + (CARURL.bdlat + dLat));
		f.put("Lng", "" + CARURL.bdlng);
		f.put("QX", QX);
		for (int i = 0; i < kv.length; i += 2) {
			f.put(kv[i], kv[i + 1]);
		}
		return AppHost.server().createOrder(f);
	}

	/** A message of the Ali channel, as its SDK broadcasts it to the app's MessageReceiver. */
	static void ali(String text) {
		app().sendBroadcast(new Intent(MessageReceiver.ACTION).setPackage(app().getPackageName())
				.putExtra("messageId", "m" + text.hashCode()).putExtra("title", "").putExtra("content", text));
		AppHost.idle(100);
	}

	/** A custom message of JPush, as its SDK broadcasts it to MyReceiver. */
	static void jpush(String text) {
		app().sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory(app().getPackageName())
				.setPackage(app().getPackageName()).putExtra("cn.jpush.android.MESSAGE", text));
		AppHost.idle(100);
	}

	/** The next screen the app starts of that class, skipping others; fails when none comes. */
	static Intent next(Class<? extends Activity> cls) {
		for (Intent i = AppHost.awaitStartedActivity(5000); i != null; i = AppHost.awaitStartedActivity(5000)) {
			if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		throw new AssertionError("no " + cls.getSimpleName() + " started");
	}

	/** Screens started so far (class names), taken off the list. */
	static List<String> started() {
		List<String> l = new ArrayList<>();
		for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
			l.add(i.getComponent() == null ? i.getAction() : i.getComponent().getShortClassName());
		}
		return l;
	}

	/** The service of that class the app last asked to start, or null. */
	static Intent service(Class<?> cls) {
		Intent last = null;
		for (Intent i : shadowOf(app()).getAllStartedServices()) {
			if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
				last = i;
			}
		}
		return last;
	}

	/** What the app's speech engine was last asked to say. */
	static String spoken() throws Exception {
		Field f = TTSUtils.class.getDeclaredField("tts");
		f.setAccessible(true);
		TextToSpeech tts = (TextToSpeech) f.get(TTSUtils.getInstance());
		return tts == null ? null : shadowOf(tts).getLastSpokenText();
	}

	/** The text of the app's notification (they all share id 1, so this is the latest). */
	static String notice() {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(1);
		return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
