package com.lordenex.driver;

import static com.lordenex.driver.MainSteps.next;
import static com.lordenex.driver.MainSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

/** BottomRightDialog, the popup MainActivity's 更多功能 opens: each entry, and quit through the main screen. */
@RunWith(RobolectricTestRunner.class)
public class BottomRightDialogTest {

	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		MainSteps.prepare();
		main = MainSteps.main(MainSteps.MOB, MainSteps.PW).get();
	}

	/** Opens the popup and taps one of its entries; the popup closes with every entry. */
	private Intent entry(String method) throws Exception {
		ShadowToast.reset();
		tap(main, "openFun");
		BottomRightDialog menu = (BottomRightDialog) AppHost.run(next());
		tap(menu, method);
		assertTrue(method, menu.isFinishing());
		return AppHost.awaitStartedActivity(200);
	}

	@Test
	public void entriesOpenTheirPagesWhenTheirRulesAllow() throws Exception {
		String[][] pages = {{"search_sudi", "/sudi.php?quxian=371102&u=13800000001&", "速运订单"},
				{"shoukuan", "/my_money_code.php?quxian=371102&u=13800000001&", "我的收款码"},
				{"renwu", "http://rw.example:81/task//my_task.php?qx=371102&ID=10001", "做任务得奖励"},
				{"gongzhong", "/gongzhong.php?quxian=371102&u=13800000001&taxi=鲁L10001&", "关注公众号，更快打车"}};
		for (String[] p : pages) {
			Intent web = entry(p[0]);
			assertTrue(web.getStringExtra("URL"), web.getStringExtra("URL").contains(p[1]));
			assertEquals(p[2], web.getStringExtra("TITLE"));
		}
		CARURL.USER = "";
		CARURL.UID = "";
		assertTrue("after a restart the driver comes back from the store", entry("search_sudi").getStringExtra("URL").contains(pages[0][1]));
		assertEquals("com.tencent.mm.ui.LauncherUI", entry("openWx").getComponent().getClassName());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		entry("openWx");
		assertEquals("检查到您手机没有安装微信，请安装后使用该功能", ShadowToast.getTextOfLatestToast());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

		String[][] notListening = {{"notget", "开启接单后，才能查看空闲订单"}, {"zhushou", "开始抢单后才能查看未抢订单信息"},
				{"search_cars", "开始抢单并允许定位权限15秒后才有位置信息，请再试一次"}};
		for (String[] t : notListening) {
			entry(t[0]);
			assertEquals(t[1], ShadowToast.getTextOfLatestToast());
		}
		CARURL.isQiang = 1;
		assertEquals(DD_NotGet.class.getName(), entry("notget").getComponent().getClassName());
		assertEquals("司机小助手", entry("zhushou").getStringExtra("TITLE"));
		tap(main, "openFun");
		BottomRightDialog menu = (BottomRightDialog) AppHost.run(next());
		tap(menu, "quit");
		assertEquals("请先停止抢单再退出！", ShadowToast.getTextOfLatestToast());
		long now = SystemClock.uptimeMillis();
		menu.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue("a tap on the popup closes it", menu.isFinishing());
	}

	@Test
	public void quitExitsTheAppThroughTheMainScreen() {
		SecurityManager was = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("System.exit(" + status + ")");
			}
		});
		Throwable exit = null;
		try {
			entry("quit");
			AppHost.idle(100);
		} catch (Throwable t) {
			exit = t;
		} finally {
			System.setSecurityManager(was);
		}
		while (exit != null && !(exit instanceof SecurityException)) {
			exit = exit.getCause();
		}
		assertEquals("System.exit(0)", exit.getMessage());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(main.isFinishing());
		assertEquals(0, main.getSharedPreferences("awztaxi", 0).getInt("isQiang", 1));
	}
}
