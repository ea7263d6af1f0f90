package com.lordenex.driver;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** What a driver does around the main screen, shared by its tests: log in, reach it, tap. */
final class MainSteps {

	static final String MOB = "13800000001", PW = "abc123"; // driver 10001, 鲁L10001, 80 points, 50 yuan

	private MainSteps() {
	}

	/** The host's part and the app state one process would start with. */
	static void prepare() throws Exception {
		AppHost.prepare();
		CARURL.isQiang = 0;
		CARURL.isPlaying = false;
		CARURL.isGetCustomer = true;
		CARURL.lastPlay = (int) (System.currentTimeMillis() / 1000);
		CARURL.bdlat = 0;
		CARURL.bdlng = 0;
		CARURL.LocTime = 0;
		CARURL.FloatTo = -1;
	}

	/** Types the login on the Login screen, keeps it (保存用户) and taps 登陆; answers the screen it opens. */
	static Intent login(String mob, String pw) {
		Login login = AppHost.run(Login.class, new Intent());
		((EditText) login.findViewById(R.id.mob)).setText(mob);
		((EditText) login.findViewById(R.id.login_passwd_edit)).setText(pw);
		((CheckBox) login.findViewById(R.id.checkBoxSaveUser)).setChecked(true);
		tap(login, "login_main");
		return next();
	}

	/** Login, then QdSet's back: the main screen as a driver reaches it. */
	static ActivityController<MainActivity> main(String mob, String pw) throws Exception {
		tap(AppHost.run(login(mob, pw)), "locate_back");
		return Robolectric.buildActivity(MainActivity.class, next()).setup();
	}

	static Intent next() {
		Intent i = AppHost.awaitStartedActivity(5000);
		assertNotNull("no screen was started", i);
		return i;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the view whose android:onClick names method (fails when the layout has none). */
	static void tap(Activity a, String method) {
		View v = find(a.getWindow().getDecorView(), method);
		assertNotNull("no view with android:onClick=" + method, v);
		v.performClick();
	}

	private static View find(View v, String method) {
		try {
			Field f = View.class.getDeclaredField("mListenerInfo");
			f.setAccessible(true);
			Object info = f.get(v);
			if (info != null) {
				Field l = info.getClass().getDeclaredField("mOnClickListener");
				l.setAccessible(true);
				Object listener = l.get(info);
				if (listener != null && listener.getClass().getSimpleName().equals("DeclaredOnClickListener")) {
					Field m = listener.getClass().getDeclaredField("mMethodName");
					m.setAccessible(true);
					if (method.equals(m.get(listener))) {
						return v;
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), method);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
