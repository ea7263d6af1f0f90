package com.lordenex.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lordenex.Utils.TTSUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import dispatchstub.DispatchStub;

/** The order tests' part: a driver logged in as Login leaves it, an order made and grabbed in the stand-in. */
final class OrderHost {

	static final String UID = "10001", MOB = "13800000001", PASS = "abc123", TAXI = "鲁L10001";

	private OrderHost() {
	}

	/** Driver 10001 logged in (the prefs and CARURL fields Login sets), listening, no auto-dial. */
	static Application login() throws Exception {
		Application app = AppHost.prepare();
		app.getSharedPreferences("awztaxi", 0).edit().putString("mUser", MOB).putString("mPassword", PASS)
				.putString("uid", UID).putString("Taxi", TAXI).putString("mob", MOB).putString("QuXian", "371102")
				.putString("NewTag", "272").putString("IMEI", "860000000000001").putString("mALIAS", MOB)
				.putString("mCOM", "1001").commit();
		for (String f : new String[] { "v1001.amr", "v2001.amr" }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CARURL.VURL + f), new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
		PubUtils.getCfgIni();
		Field f = TTSUtils.class.getDeclaredField("tts");
		f.setAccessible(true);
		if (f.get(TTSUtils.getInstance()) != null) {
			shadowOf((TextToSpeech) f.get(TTSUtils.getInstance())).clearLastSpokenText();
		}
		CARURL.isQiang = 1;
		CARURL.DailAuTo = false;
		CARURL.bdlat = 0;
		CARURL.LocTime = 0;
		return app;
	}

	static DispatchStub server() {
		return AppHost.server();
	}

	/** An order in the stand-in from push fields (k, v, ...): its Tag. */
	static String order(String... kv) {
		Map<String, String> f = new HashMap<>();
		f.put("Mob", "13912345678");
		f.put("Add", "东港区海曲东路1号");
		f.put("ToAdd", "日照火车站");
		f.put("Lat", "35416000");
		f.put("Lng", "119527000");
		for (int i = 0; i < kv.length; i += 2) {
			f.put(kv[i], kv[i + 1]);
		}
		return server().createOrder(f);
	}

	/**
	 * Order tag pushed to the phone (kept in dds as MyReceiver keeps it), then grabbed by driver 10001
	 * in the stand-in (kept in mydds as MyPostPushService keeps it); then open().
	 */
	static Activity grab(String tag, Class<? extends Activity> cls) throws Exception {
		grab(tag);
		return open(tag, cls);
	}

	static void grab(String tag) {
		Map<String, String> o = server().order(tag);
		int tid = Integer.parseInt(o.get("TID"));
		DBManager mgr = new DBManager(RuntimeEnvironment.getApplication());
		mgr.add1(o.get("Add"), o.get("ToAdd"), tag, o.get("fName"), o.get("UseTime"), (short) 0, o.get("Mob"), o.get("Lat"),
				o.get("Lng"), "0", "0", 800, "0", 0, (int) (System.currentTimeMillis() / 1000), Integer.parseInt(o.get("Fw")), tid, 0, "");
		server().grabFor(tag, UID);
		mgr.addMy(tid, Long.parseLong(tag), Integer.parseInt(o.get("mTag")));
	}

	/** Screen cls opened on order tag with the extras MyPostPushService puts after a grab. */
	static Activity open(String tag, Class<? extends Activity> cls) throws Exception {
		Map<String, String> o = server().order(tag);
		Bundle b = new Bundle();
		for (String[] k : new String[][] { { "ID", "Tag" }, { "TID", "TID" }, { "Tag", "Tag" }, { "mTag", "mTag" },
				{ "Mob", "Mob" }, { "Place", "Add" }, { "GotoPlace", "ToAdd" }, { "fName", "fName" },
				{ "NeedTime", "UseTime" }, { "iLAT", "Lat" }, { "iLNG", "Lng" }, { "Fuwu", "Fw" }, { "fASt", "fASt" } }) {
			b.putString(k[0], o.get(k[1]));
		}
		b.putString("Fee", "0");
		b.putString("iLAT2", "0");
		b.putString("iLNG2", "0");
		b.putString("PinChe", "0");
		b.putString("isOK", "0");
		b.putBoolean("isTest", false);
		b.putInt("DIS", 800);
		b.putString("strNotGet", "0");
		return AppHost.run(cls, new Intent().putExtras(b));
	}

	/** Idles until TTSUtils speaks a text that holds part (at most 3 s); whether it did. */
	static boolean said(String part) throws Exception {
		Field f = TTSUtils.class.getDeclaredField("tts");
		f.setAccessible(true);
		return until(() -> {
			try {
				TextToSpeech tts = (TextToSpeech) f.get(TTSUtils.getInstance());
				return tts != null && String.valueOf(shadowOf(tts).getLastSpokenText()).contains(part);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}, 3000);
	}

	/** Idles until the condition holds, for at most ms; whether it held. */
	static boolean until(BooleanSupplier c, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!c.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			AppHost.idle(50);
		}
		return true;
	}

	/** Idles until that toast was shown (at most 8 s); whether it was. */
	static boolean toast(String text) {
		return until(() -> ShadowToast.showedToast(text), 8000);
	}

	/** Taps the shown view whose text is text, as a finger would. */
	static void tap(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		if (v == null) {
			throw new AssertionError("no view \"" + text + "\" on " + AppHost.screen(a));
		}
		v.performClick();
		AppHost.idle(50);
	}

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Whether the player (field name of owner, an object or a class) was given the voice file f of VURL. */
	static boolean plays(Object owner, String name, String f) throws Exception {
		Field fd = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
		fd.setAccessible(true);
		Object p = fd.get(owner instanceof Class ? null : owner);
		MediaPlayer mp = p instanceof MediaPlayerUtil ? ((MediaPlayerUtil) p).getPlayer() : (MediaPlayer) p;
		return DataSource.toDataSource(CARURL.VURL + f).equals(shadowOf(mp).getDataSource());
	}

	/** A list screen's rows (plc_list), one text a row. */
	static String rows(Activity a) {
		ListView l = a.findViewById(R.id.plc_list);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
			sb.append(l.getAdapter().getItem(i)).append('\n');
		}
		return sb.toString();
	}

	/** The row of order tag in a list screen, or -1. */
	static int row(Activity a, String tag) {
		ListView l = a.findViewById(R.id.plc_list);
		for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
			if (l.getAdapter().getItem(i).toString().contains("PrvTag=" + tag + ",")
					|| l.getAdapter().getItem(i).toString().contains("PrvTag=" + tag + "}")) {
				return i;
			}
		}
		return -1;
	}

	/** Taps row i of a list screen. */
	static void tapRow(Activity a, int i) {
		ListView l = a.findViewById(R.id.plc_list);
		l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
	}

	/** Long-presses row i and picks item of the menu that opens. */
	static void menu(Activity a, int i, int item) {
		ListView l = a.findViewById(R.id.plc_list);
		l.getOnItemLongClickListener().onItemLongClick(l, null, i, i);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Taps the positive button of the dialog shown last. */
	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(50);
	}

	/** The next screen the app started (null if none). */
	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
