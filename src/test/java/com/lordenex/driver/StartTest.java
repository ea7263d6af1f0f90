package com.lordenex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dispatchstub.DispatchStub;

/** The start (launcher to Login) and the version check's branches, against the dispatch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private DispatchStub server;

	@Before
	public void setUp() throws Exception {
		AppHost.prepare();
		server = AppHost.server();
	}

	@After
	public void tearDown() {
		server.setVersion(null, "0", "");
		server.setDown("taxi.example", false);
		server.refuseVersionCheck(false);
	}

	@Test
	public void launcherGoesThroughLoadingToLogin() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
		assertEquals(InitPermissions.class.getName(), info.activityInfo.name);
		AppHost.run(launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name));
		Intent next = AppHost.awaitStartedActivity(8000);
		assertEquals(Loading.class.getName(), next.getComponent().getClassName());
		AppHost.run(next);
		assertEquals(Login.class.getName(), AppHost.awaitStartedActivity(8000).getComponent().getClassName());
		assertNull("Login is started once", AppHost.awaitStartedActivity(500));
	}

	@Test
	public void sameVersionOrRefusedCheckGoesOnToLogin() throws Exception {
		AppHost.run(Loading.class, new Intent());
		assertEquals(Login.class.getName(), AppHost.awaitStartedActivity(8000).getComponent().getClassName());
		server.refuseVersionCheck(true);
		AppHost.run(Loading.class, new Intent());
		assertEquals(Login.class.getName(), AppHost.awaitStartedActivity(8000).getComponent().getClassName());
	}

	@Test
	public void newerVersionIsOfferedAndCancelGoesToLogin() throws Exception {
		server.setVersion("9.9.9", "0", "");
		AppHost.run(Loading.class, new Intent());
		AlertDialog dialog = awaitDialog(AlertDialog.class);
		assertNotNull("the update dialog", dialog);
		assertNull(AppHost.awaitStartedActivity(300));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(Login.class.getName(), AppHost.awaitStartedActivity(8000).getComponent().getClassName());
	}

	@Test
	public void forcedUpdateDownloadsAndInstallsOrOpensTheOldVersion() throws Exception {
		server.setVersion("9.9.9", "1", "");
		AppHost.run(Loading.class, new Intent());
		assertNotNull("the download's progress", awaitDialog(ProgressDialog.class));
		Intent install = AppHost.awaitStartedActivity(8000);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().toString().startsWith("content://com.lordenex.driver.fileprovider/"));

		server.setDown("taxi.example", true); // the backup answers the check; the package's host is down
		AppHost.run(Loading.class, new Intent());
		assertEquals(Login.class.getName(), AppHost.awaitStartedActivity(8000).getComponent().getClassName());
		assertEquals("下载新版本失败,请检查您的网络连接.系统将打开原有版本程序", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mainServerDownAsksTheBackup() throws Exception {
		server.setDown("taxi.example", true);
		AppHost.run(Loading.class, new Intent());
		assertEquals(Login.class.getName(), AppHost.awaitStartedActivity(8000).getComponent().getClassName());
		assertTrue("the backup server answered",
				RuntimeEnvironment.getApplication().getSharedPreferences("awztaxi", 0).getBoolean("isCM", false));
	}

	private static <T extends Dialog> T awaitDialog(Class<T> type) {
		for (int i = 0; i < 160; i++) {
			Dialog d = ShadowDialog.getLatestDialog();
			if (type.isInstance(d) && d.isShowing()) {
				return type.cast(d);
			}
			AppHost.idle(50);
		}
		return null;
	}
}
