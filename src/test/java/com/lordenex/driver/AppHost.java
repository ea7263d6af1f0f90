package com.lordenex.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import dispatchstub.DispatchStub;

/**
 * The host's part for runs and tests: what Android and the user would do around the app. It starts
 * the dispatch stand-in and points the JVM's proxy at it, grants what a user grants at the system's
 * prompts (and a mounted storage card), registers the raw sounds with the media player, sets the position, runs the screens that
 * the app starts, and reads a screen back as text.
 */
public final class AppHost {

	/** The host phone's id (ANDROID_ID), which the app sends as its device id. */
	public static final String PHONE_ID = "860000000000003";

	private static DispatchStub server;

	private AppHost() {
	}

	/** The dispatch stand-in, started once on a free port of 127.0.0.1; the app reaches it through the proxy. */
	public static synchronized DispatchStub server() {
		if (server == null) {
			server = DispatchStub.start(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
			AndroidHttp.encodeUrls();
		}
		return server;
	}

	/** Grants what a user grants: every permission the manifest asks for, GPS, notifications, overlay and write-settings. */
	public static Application prepare() throws Exception {
		server();
		Application app = RuntimeEnvironment.getApplication();
		// one phone for every run: the one the stand-in's data file binds driver 10003 to
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, PHONE_ID);
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		shadowOf(app).grantPermissions(info.requestedPermissions);
		ShadowSettings.setCanDrawOverlays(true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
		shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLocationEnabled(true);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(true);
		// each run is a new process: the app keeps its database helper in a static
		Field helper = DBHelper.class.getDeclaredField("dbHelper");
		helper.setAccessible(true);
		helper.set(null, null);
		// and PubPush keeps the context of the first run it met, whose saved login it would reload
		PubPush.context = app;
		// A sound opened by descriptor is known by the file it reads and the offset, as the phone would.
		DataSource.setFileDescriptorTransform(AppHost::fileOf);
		for (Field f : R.raw.class.getFields()) {
			AssetFileDescriptor afd = app.getResources().openRawResourceFd(f.getInt(null));
			ShadowMediaPlayer.MediaInfo sound = new ShadowMediaPlayer.MediaInfo(1000, 0);
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(afd), sound);
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()), sound);
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + f.getInt(null)), sound);
			afd.close();
		}
		return app;
	}

	private static String fileOf(FileDescriptor fd, long offset) {
		try {
			Field n = FileDescriptor.class.getDeclaredField("fd");
			n.setAccessible(true);
			return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + n.getInt(fd))) + "@" + offset;
		} catch (Exception e) {
			return fd + "@" + offset;
		}
	}

	/** Puts the phone at a GPS position (WGS-84), as the location hardware would. */
	public static void setPosition(double lat, double lng) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
	}

	/** Lets the main Looper and the app's worker threads run for a while. */
	public static void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles until the app starts another screen, for at most ms; the Intent it started, or null. */
	public static Intent awaitStartedActivity(long ms) {
		Application app = RuntimeEnvironment.getApplication();
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			idle(50);
		}
		return null;
	}

	/** Idles until no thread runs code of cls's inner classes (its workers), for at most ms; whether none is left. */
	public static boolean threadsEnded(Class<?> cls, long ms) {
		return OrderHost.until(() -> Thread.getAllStackTraces().values().stream().flatMap(java.util.Arrays::stream)
				.noneMatch(frame -> frame.getClassName().startsWith(cls.getName() + "$")), ms);
	}

	/** Runs a screen from its Intent, as Android would: created, started, resumed and shown. */
	@SuppressWarnings("unchecked")
	public static Activity run(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Runs a screen of the app with an Intent of its own. */
	public static <T extends Activity> T run(Class<T> cls, Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), cls);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Lets the main Looper run a fixed span of simulated time (timers and delayed messages). */
	public static void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The screen as text: one line a view with its id, type and text; a list's items below it. */
	public static String screen(Activity activity) {
		StringBuilder sb = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
		describe(activity.getWindow().getDecorView(), sb, 1);
		return sb.toString();
	}

	private static void describe(View v, StringBuilder sb, int depth) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = "";
		if (v.getId() > 0) {
			try {
				id = v.getResources().getResourceEntryName(v.getId());
			} catch (Exception e) {
				id = String.valueOf(v.getId());
			}
		}
		boolean shown = !id.isEmpty() || v instanceof TextView;
		if (shown) {
			sb.append("  ".repeat(depth)).append(v.getClass().getSimpleName());
			if (!id.isEmpty()) {
				sb.append(" #").append(id);
			}
			if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
				sb.append(" \"").append(((TextView) v).getText()).append('"');
			}
			sb.append('\n');
		}
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) v;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				sb.append("  ".repeat(depth + 1)).append("item ").append(i).append(": ")
						.append(list.getAdapter().getItem(i)).append('\n');
			}
			return;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				describe(g.getChildAt(i), sb, shown ? depth + 1 : depth);
			}
		}
	}
}
