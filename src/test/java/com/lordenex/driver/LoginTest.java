package com.lordenex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import java.security.Permission;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** Login: log in, its checkboxes and buttons, quit; and Msg_Dialog, the notice it can open. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private static final String HOST_URL = "http://taxi.example:81/awzdrv/";
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = AppHost.prepare();
		AppHost.server().reset();
		CARURL.NEWURL = HOST_URL;
		CARURL.isCM = false;
	}

	@After
	public void tearDown() throws Exception {
		CARURL.NEWURL = HOST_URL;
		AppHost.server().reset(); // leaves the accounts as the data file gives them for later tests
	}

	static Login typed(String mob, String password) {
		Login login = AppHost.run(Login.class, new Intent());
		((EditText) login.findViewById(R.id.mob)).setText(mob);
		((EditText) login.findViewById(R.id.login_passwd_edit)).setText(password);
		return login;
	}

	/** Idles until the latest alert dialog, not a progress one, is another than before; or null. */
	static AlertDialog awaitDialog(AlertDialog before, long ms) {
		long end = System.currentTimeMillis() + ms;
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		while ((d == before || d instanceof ProgressDialog) && System.currentTimeMillis() < end) {
			AppHost.idle(50);
			d = ShadowAlertDialog.getLatestAlertDialog();
		}
		return d == before || d instanceof ProgressDialog ? null : d;
	}

	@Test
	public void goodLoginStoresTheAccountPurgesOldOrdersAndOpensQdSetThenMain() throws Exception {
		SQLiteDatabase db = DBHelper.getInstance(app);
		db.execSQL("INSERT INTO dds(pid,tid,gettime) VALUES(?,?,?)",
				new Object[] {1L, 7, System.currentTimeMillis() / 1000 - 3600});
		Login login = typed("13800000001", "abc123"); // 保存用户 is ticked from the start
		login.findViewById(R.id.bt_login).performClick();

		Intent next = AppHost.awaitStartedActivity(8000);
		assertEquals(QdSet.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
		SharedPreferences p = app.getSharedPreferences("awztaxi", 0);
		assertEquals("13800000001", p.getString("mUser", ""));
		assertEquals("abc123", p.getString("mPassword", ""));
		assertEquals("10001", p.getString("uid", ""));
		assertEquals("鲁L10001", p.getString("Taxi", ""));
		assertEquals("张师傅", p.getString("qdname", ""));
		assertEquals("371102", p.getString("QuXian", ""));
		assertEquals(5000, p.getInt("leftMoney", 0));
		assertEquals("10001", CARURL.UID);
		assertEquals("13800000001", CARURL.USER);
		assertEquals("abc123", CARURL.USERPASS);
		assertEquals(PubUtils.getDeviceId(), AppHost.server().driver("10001").get("imei"));
		try (Cursor c = db.rawQuery("SELECT count(*) FROM dds", null)) {
			c.moveToFirst();
			assertEquals(0, c.getInt(0));
		}

		QdSet qdSet = (QdSet) AppHost.run(next);
		qdSet.locate_back(null);
		assertEquals(MainActivity.class.getName(), AppHost.awaitStartedActivity(3000).getComponent().getClassName());
	}

	@Test
	public void savedPasswordLogsInByItselfOnTheNextStart() throws Exception {
		Login login = typed("13800000002", "abc456");
		login.findViewById(R.id.checkBoxAutoLogin).performClick();
		login.login_main(null);
		assertNotNull(AppHost.awaitStartedActivity(8000));

		Login again = AppHost.run(Login.class, new Intent());
		assertEquals("13800000002", ((EditText) again.findViewById(R.id.mob)).getText().toString());
		Intent next = AppHost.awaitStartedActivity(8000);
		assertEquals(QdSet.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void aRefusedOverlayPermissionIsNotAskedAgainOnReturnAndLoginStillWorks() throws Exception {
		ShadowSettings.setCanDrawOverlays(false);
		ActivityController<Login> c = Robolectric.buildActivity(Login.class, new Intent()).setup();
		Intent ask = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
		c.pause().stop();
		shadowOf(c.get()).receiveResult(ask, Activity.RESULT_CANCELED, null); // the driver refuses and comes back
		c.restart().start().resume();
		assertEquals("您拒绝了后台弹出界面或锁屏显示权限,将导致新订单无法弹出!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(c.get()).getNextStartedActivity());
		((EditText) c.get().findViewById(R.id.mob)).setText("13800000001");
		((EditText) c.get().findViewById(R.id.login_passwd_edit)).setText("abc123");
		c.get().login_main(null);
		assertEquals(QdSet.class.getName(), AppHost.awaitStartedActivity(8000).getComponent().getClassName());
	}

	@Test
	public void emptyFieldIsRefusedLocallyAndAWrongPasswordShowsTheServersMessage() throws Exception {
		Login login = typed("13800000001", "");
		login.login_main(null);
		AlertDialog local = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("登录错误", shadowOf(local).getTitle());

		((EditText) login.findViewById(R.id.login_passwd_edit)).setText("abc999");
		login.login_main(null);
		AlertDialog d = awaitDialog(local, 8000);
		assertEquals("登录失败", shadowOf(d).getTitle());
		assertTrue(shadowOf(d).getMessage().toString().contains("账号或密码错误"));
		assertNull(AppHost.awaitStartedActivity(300));
	}

	@Test
	public void aReplyThatIsNotOkShowsOneFailureDialog() throws Exception {
		CARURL.NEWURL = HOST_URL + "moved/?"; // the stand-in does not serve that path: 404
		Login login = typed("13800000001", "abc123");
		int before = ShadowDialog.getShownDialogs().size();
		login.login_main(null);
		AlertDialog d = awaitDialog(null, 8000);
		AppHost.idle(500);
		assertEquals("登录失败", shadowOf(d).getTitle());
		// the progress dialog and one failure dialog
		assertEquals(before + 2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void checkboxesAndInfoButtons() throws Exception {
		Login login = typed("", "");
		login.findViewById(R.id.checkBoxCM).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("如果您使用的是移动公司"));
		assertEquals(CARURL.NEWURLIP, CARURL.NEWURL);
		assertTrue(app.getSharedPreferences("awztaxi", 0).getBoolean("isCM", false));
		login.findViewById(R.id.checkBoxCM).performClick();
		assertEquals(HOST_URL, CARURL.NEWURL);

		login.findViewById(R.id.cb_checkbox).performClick();
		assertFalse(login.findViewById(R.id.bt_login).isEnabled());
		login.findViewById(R.id.cb_checkbox).performClick();
		assertTrue(login.findViewById(R.id.bt_login).isEnabled());

		login.btnNotice(null);
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(Web.class.getName(), web.getComponent().getClassName());
		assertEquals(HOST_URL + "notice.php", web.getStringExtra("URL"));
		assertEquals("服务标准、隐私政策", web.getStringExtra("TITLE"));

		login.login_reg(null);
		assertEquals("注册", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		login.login_pw(null);
		assertEquals("忘记密码", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		login.login_back(null);
		assertTrue(login.isFinishing());
	}

	/** Stands in for the system: records System.exit instead of ending the JVM. */
	static final class NoExit extends SecurityManager {
		int status = -1;

		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkExit(int status) {
			this.status = status;
			throw new SecurityException("exit " + status);
		}
	}

	@SuppressWarnings("removal")
	static NoExit runCatchingExit(Runnable r) {
		NoExit guard = new NoExit();
		System.setSecurityManager(guard);
		try {
			r.run();
		} catch (SecurityException e) {
			// System.exit was asked for
		} finally {
			System.setSecurityManager(null);
		}
		return guard;
	}

	@Test
	public void quitStopsThePushChannelsFinishesEveryScreenAndExits() throws Exception {
		ActivityManager.RunningAppProcessInfo jpush = new ActivityManager.RunningAppProcessInfo(
				"com.lordenex.driver:pushcore", 40001, null);
		ActivityManager.RunningAppProcessInfo ali = new ActivityManager.RunningAppProcessInfo(
				"com.lordenex.driver:channel", 40002, null);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(jpush, ali));
		Share other = AppHost.run(Share.class, new Intent());
		Login login = typed("", "");
		JPushInterface.resumePush(app);

		NoExit exit = runCatchingExit(() -> login.quit(null));
		assertEquals(0, exit.status);
		assertTrue(JPushInterface.isPushStopped(app));
		assertTrue(ShadowProcess.wasKilled(40001));
		assertTrue(ShadowProcess.wasKilled(40002));
		assertTrue(other.isFinishing());
		assertTrue(login.isFinishing());
	}

	@Test
	public void noticeDialogOkOpensMainAndNoExits() throws Exception {
		Intent i = new Intent().putExtra("Title", "通知").putExtra("Msg", "第一行$第二行").putExtra("newMsgID", "7");
		Msg_Dialog dlg = AppHost.run(Msg_Dialog.class, i);
		assertTrue(AppHost.screen(dlg).contains("第一行\n第二行"));
		dlg.ok(null);
		assertEquals("7", app.getSharedPreferences("awztaxi", 0).getString("newMsgID", ""));
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		Msg_Dialog again = AppHost.run(Msg_Dialog.class, i);
		NoExit exit = runCatchingExit(() -> again.no(null));
		assertEquals(0, exit.status);
		assertEquals("0", app.getSharedPreferences("awztaxi", 0).getString("newMsgID", ""));
		assertTrue(again.isFinishing());
	}
}
