package com.lordenex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The older start (LoadingBK, InitPermissionsBkk), location reporters (LocService, LocServiceBK) and DBManagerBK. */
@RunWith(RobolectricTestRunner.class)
public class OldStartTest {

	@Before
	public void setUp() throws Exception {
		OldVer.login();
	}

	@Test
	public void olderLoadingChecksTheVersionThenOpensLogin() throws Exception {
		LoadingBK loading = AppHost.run(LoadingBK.class, new Intent());
		assertNull(OldVer.find(loading.getWindow().getDecorView(), "关闭页面"));
		assertEquals("Login", OldVer.cls(AppHost.awaitStartedActivity(8000)));
		assertEquals(0, OldVer.prefs().getInt("isQiang", 1));

		AppHost.server().setVersion("1.9.30", "0", "");
		try {
			AppHost.run(LoadingBK.class, new Intent());
			AlertDialog d = null;
			for (int i = 0; i < 160 && (d = ShadowAlertDialog.getLatestAlertDialog()) == null; i++) {
				AppHost.idle(50);
			}
			assertEquals("发现新版本1.9.30", shadowOf(d).getMessage().toString());
			d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			assertEquals("Login", OldVer.cls(OldVer.next()));
		} finally {
			AppHost.server().setVersion(null, null, null);
		}
	}

	@Test
	public void olderPermissionGateAsksForWhatIsMissing() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
		InitPermissionsBkk gate = AppHost.run(InitPermissionsBkk.class, new Intent());
		OldVer.tap(gate, "关闭页面");
		ShadowActivity.IntentForResult ask = shadowOf(gate).getNextStartedActivityForResult();
		assertEquals("PermissionsActivity", OldVer.cls(ask.intent));
		PermissionsActivity page = (PermissionsActivity) AppHost.run(ask.intent);
		String[] asked = shadowOf(page).getLastRequestedPermission().requestedPermissions;
		assertEquals(InitPermissionsBkk.PERMISSIONS.length, asked.length);
		int[] answers = new int[asked.length];
		answers[0] = PackageManager.PERMISSION_DENIED;
		page.onRequestPermissionsResult(0, asked, answers);
		assertTrue(page.isFinishing());
		assertEquals(PermissionsActivity.PERMISSIONS_DENIED, shadowOf(page).getResultCode());
		shadowOf(gate).receiveResult(ask.intent, shadowOf(page).getResultCode(), null);
		assertTrue(gate.isFinishing());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		InitPermissionsBkk granted = AppHost.run(InitPermissionsBkk.class, new Intent());
		assertEquals("Loading", OldVer.cls(OldVer.next()));
		assertTrue(granted.isFinishing());
	}

	/** Starts the service, waits for the stand-in to hold a new position of driver 10001; its GPS latitude, degrees x 1e6. */
	private static int reported(Class<? extends Service> cls) {
		AppHost.server().setPosition("10001", 0, 0);
		ServiceController<? extends Service> c = Robolectric.buildService(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
		c.create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(2);
		assertEquals("Main", OldVer.cls(shadowOf(n.contentIntent).getSavedIntent()));
		for (int i = 0; i < 200 && "0".equals(AppHost.server().driver("10001").get("gpsLat")); i++) {
			AppHost.idle(25);
		}
		c.destroy();
		return Integer.parseInt(AppHost.server().driver("10001").get("gpsLat"));
	}

	@Test
	public void olderLocationServicesReportThePosition() throws Exception {
		AppHost.setPosition(35.4200, 119.5300);
		assertEquals(35420000, reported(LocService.class), 100);
		assertEquals(35420000, reported(LocServiceBK.class), 100);
		Map<String, String> me = AppHost.server().driver("10001");
		assertEquals(119530000, Integer.parseInt(me.get("gpsLng")), 100);
		assertTrue(Integer.parseInt(me.get("bdLat")) > 35420000);
	}

	@Test
	public void olderOrderStoreKeepsMarksAndPrunesOrders() throws Exception {
		DBManagerBK db = new DBManagerBK(RuntimeEnvironment.getApplication());
		int now = (int) (System.currentTimeMillis() / 1000);
		db.add1("万平口", "日照站", "3000000001", "0", "2", (short) 0, "13912345678", "35.4", "119.5", 800, "0", 0, now);
		db.add1("东港区", "火车站", "3000000002", "v.wav", "15", (short) 0, "13900000000", "35.4", "119.5", 900, "0", 0, now - 100);
		db.add1("坏单", "", "x", "0", "0", (short) 0, "", "", "", 0, "0", 0, now);
		List<Dds> rows = db.query3();
		assertEquals(2, rows.size());
		assertEquals("3000000002", rows.get(0).getPid());
		assertEquals("15", rows.get(0).getTime());
		assertEquals("3000000001", rows.get(1).getTime());
		assertTrue(db.queryByTag(3000000002L, ""));
		assertTrue(db.queryByTag(1L, "13912345678"));
		assertFalse(db.queryByTag(1L, "13900000000"));
		db.isQD(3000000001L, "鲁L10001", 10001);
		rows = db.query3();
		assertEquals(4, rows.get(1).getIsread());
		assertEquals("鲁L10001", rows.get(1).getTaxi());
		db.deleteOldOrders();
		rows = db.query3();
		assertEquals(1, rows.size());
		assertEquals("3000000002", rows.get(0).getPid());
	}
}
