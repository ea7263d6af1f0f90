package com.lordenex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.Menu;
import android.widget.TabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** The older tabbed main screen Main, its tabs A..E and Detail. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

	@Before
	public void setUp() throws Exception {
		OldVer.login();
	}

	private static String msg(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	@Test
	public void mainFromDetailTabsMenuBackAndFirstRunDialog() throws Exception {
		Detail back = AppHost.run(Detail.class, new Intent().putExtra("x", "y"));
		back.findViewById(R.id.BtnBack).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(back).getResultCode());
		assertEquals("y", shadowOf(back).getResultIntent().getStringExtra("x"));
		Detail detail = AppHost.run(Detail.class, new Intent());
		detail.findViewById(R.id.BtnHome).performClick();
		Intent toMain = OldVer.next();
		assertEquals("Main", OldVer.cls(toMain));
		assertTrue(detail.isFinishing());

		Main main = (Main) AppHost.run(toMain);
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(msg(first).startsWith("卸载重装或第一次安装"));
		assertEquals(1, OldVer.prefs().getInt("isFirst", 0));
		first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, OldVer.next().getAction());

		int[] radios = {R.id.radio_button1, R.id.radio_button2, R.id.radio_button3, R.id.radio_button4, R.id.radio_button5};
		String[] tabs = {"AActivity", "BActivity", "CActivity", "DActivity", "EActivity"};
		TabHost host = main.getTabHost();
		ShadowTabHost shown = Shadow.extract(host);
		Intent tab = null;
		for (int i = radios.length - 1; i >= 0; i--) {
			main.findViewById(radios[i]).performClick();
			assertEquals("tabItem" + (i + 1), host.getCurrentTabTag());
			tab = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(shown.getCurrentTabSpec())).getContentAsIntent();
			assertEquals(tabs[i], OldVer.cls(tab));
		}
		assertTrue(AppHost.screen(AppHost.run(tab)).contains("车牌:鲁L10001"));

		shadowOf(main).clickMenuItem(Menu.FIRST);
		assertEquals("About", OldVer.cls(OldVer.next()));
		OldVer.assertBackGoesHome(main);
		OldVer.prefs().edit().putInt("isQiang", 1).commit();
		assertEquals(0, OldVer.exitStatus(() -> shadowOf(main).clickMenuItem(Menu.FIRST + 1)));
		assertEquals(0, OldVer.prefs().getInt("isQiang", 1));

		AppHost.run(Main.class, new Intent());
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(msg(second).startsWith("经常检查权限设置"));
		assertTrue(second.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
		ShadowAlertDialog.reset();
		AppHost.run(Main.class, new Intent());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void ordersTabOpensTheListsAndPagesWithTheSessionReadBack() throws Exception {
		CARURL.UID = "";
		BActivity b = AppHost.run(BActivity.class, new Intent());
		assertEquals("10001", CARURL.UID);
		String[][] taps = {{"我的订单", "DD_My"}, {"货运订单", "DD_My_Sd"}, {"拼车订单", "DD_My_Pc"}, {"推送订单", "DD_My_Push"}};
		for (String[] t : taps) {
			assertEquals(t[1], OldVer.cls(OldVer.tap(b, t[0])));
		}
		String[][] pages = {{"我的速递订单", "/mysudi.php?quxian=371102&u=13800000001&p="}, {"信息发布", "/info.php?quxian=371102&u=13800000001&ID=10001&t="},
				{"订单大厅", "/yy.php?quxian=371102&u=13800000001&ID=10001&t="}};
		for (String[] p : pages) {
			Intent web = OldVer.tap(b, p[0]);
			assertEquals("Web", OldVer.cls(web));
			assertEquals(p[0], web.getStringExtra("TITLE"));
			assertTrue(web.getStringExtra("URL"), web.getStringExtra("URL").startsWith(CARURL.NEWURL + p[1]));
		}
		OldVer.assertBackGoesHome(b);
	}

	@Test
	public void placesTabNeedsOwnerPointsAndAFreshFix() throws Exception {
		OldVer.prefs().edit().putInt("jifen", 60).putString("CheZhu", "0").commit();
		CActivity c = AppHost.run(CActivity.class, new Intent());
		for (String other : new String[] {"返回", "清空", "刷新", "通知", "指定位置出租车"}) {
			assertNull(other, OldVer.find(c.getWindow().getDecorView(), other));
		}
		assertNull(OldVer.tap(c, "车辆位置"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您不是车主"));
		assertNull(OldVer.tap(c, "周边出租车"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请先确定您的位置"));
		CARURL.bdlat = 35422821;
		CARURL.bdlng = 119533261;
		CARURL.LocTime = (int) (System.currentTimeMillis() / 1000) - 30;
		assertEquals("Plc_Around", OldVer.cls(OldVer.tap(c, "周边出租车")));
		assertEquals("Plc_Choose", OldVer.cls(OldVer.tap(c, "常用地点")));
		assertEquals("Plc_My_GPS", OldVer.cls(OldVer.tap(c, "GPS")));
		OldVer.assertBackGoesHome(c);

		OldVer.prefs().edit().putInt("jifen", 40).putString("CheZhu", "1").commit();
		assertNull(OldVer.tap(c, "周边出租车"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您的服务分不够"));
		assertEquals("Plc_MyCar", OldVer.cls(OldVer.tap(c, "车辆位置")));
		OldVer.prefs().edit().putInt("jifen", 100).commit();
		CActivity rich = AppHost.run(CActivity.class, new Intent());
		assertEquals("Plc_Around_Click", OldVer.cls(OldVer.tap(rich, "指定位置出租车")));
	}

	@Test
	public void rankingTabOpensTheSixPages() throws Exception {
		CARURL.qxName = "东港区";
		DActivity d = AppHost.run(DActivity.class, new Intent());
		String[][] pages = {{"推荐注册", "tuijian"}, {"最新奖励", "jiangli"}, {"失物招领好人榜", "zhaoling"}, {"推荐乘客排名", "chengke"},
				{"抢单数量排名", "qiangdan"}, {"好评排名榜", "haoping"}};
		for (String[] p : pages) {
			Intent web = OldVer.tap(d, p[0]);
			assertEquals(p[0], web.getStringExtra("TITLE"));
			assertTrue(web.getBooleanExtra("canShare", false));
			assertTrue(web.getStringExtra("URL").startsWith(CARURL.NEWURL + "paiming/" + p[1] + ".php?quxian=371102&qxName=东港区&u=13800000001&ID=10001&t="));
		}
		OldVer.assertBackGoesHome(d);
	}

	@Test
	public void settingsTabOpensItsScreensChecksTheVersionAndExits() throws Exception {
		EActivity e = AppHost.run(EActivity.class, new Intent());
		String[][] taps = {{"手电筒", "Flashlight"}, {"系统设置", "Sys_Setting"}, {"个人信息", "User_Info"}, {"常用地点", "Plc_Choose"},
				{"分享", "Share"}, {"帮助", "Help_Report"}, {"关于", "About"}, {"离线地图", "DownLoadMap"}, {"聊天", ""}};
		for (String[] t : taps) {
			assertEquals(t[0], t[1], OldVer.cls(OldVer.tap(e, t[0])));
		}
		assertEquals("http://downloads.example/d/driver.html", OldVer.tap(e, "下载客户端").getDataString());
		assertNull(OldVer.tap(e, "信用记录"));
		assertEquals("信用记录", ShadowToast.getTextOfLatestToast());
		String[][] pages = {{"关注公众号", "/gongzhong.php"}, {"我的收款码", "/my_money_code.php"}, {"司机小助手", "/zhushou.php"}, {"系统通知", "/sys_message.php"}};
		for (String[] p : pages) {
			Intent web = OldVer.tap(e, p[0]);
			assertTrue(web.getStringExtra("URL").startsWith(CARURL.NEWURL + p[1] + "?quxian=371102&u=13800000001&p="));
		}
		OldVer.assertBackGoesHome(e);

		AppHost.server().setVersion("1.9.30", "0", "");
		try {
			OldVer.tap(e, "检查新版本");
			AlertDialog d = null;
			for (int i = 0; i < 100 && (d = ShadowAlertDialog.getLatestAlertDialog()) == null; i++) {
				AppHost.idle(50);
			}
			assertEquals("发现新版本1.9.30", msg(d));
		} finally {
			AppHost.server().setVersion(null, null, null);
		}

		OldVer.prefs().edit().putInt("isQiang", 1).commit();
		assertEquals(0, OldVer.exitStatus(() -> OldVer.tap(e, "退出")));
		assertEquals(0, OldVer.prefs().getInt("isQiang", 1));
		assertEquals("NetMonitor", OldVer.cls(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()));
		assertEquals("LocService", OldVer.cls(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()));
		assertFalse(e.isDestroyed());
	}
}
