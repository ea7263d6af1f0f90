package com.lordenex.driver;

import static com.lordenex.driver.MainSteps.next;
import static com.lordenex.driver.MainSteps.tap;
import static com.lordenex.driver.MainSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.floatWindow.FloatWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** Info, the menu MainActivity's 更多 opens, and the settings screens it leads to. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

	private Info info;

	@Before
	public void setUp() throws Exception {
		MainSteps.prepare();
	}

	private Info info(String mob, String pw) throws Exception {
		tap(MainSteps.main(mob, pw).get(), "Info");
		return info = (Info) AppHost.run(next());
	}

	private String toastAfter(String method) {
		ShadowToast.reset();
		tap(info, method);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void entriesOpenTheirScreensAndPages() throws Exception {
		info(MainSteps.MOB, MainSteps.PW);
		Dialog spinner = ShadowDialog.getShownDialogs().get(0); // Login's, while it logged in
		assertEquals("正在登陆...", ((CustomProgressDialog) spinner).messageTv.getText().toString());
		assertNotNull("the spinner shows an image", ((CustomProgressDialog) spinner).logo.getDrawable());

		String[][] pages = {{"openXCX", "https://s.driverapp.example/wx/xcx/get_h5_URL_Scheme.php?t=", "使用[爱打的]微信小程序打车"},
				{"tuijian", "/gongzhong.php?quxian=371102&u=13800000001&taxi=鲁L10001&", "关注公众号，更快打车"},
				{"gongzhong", "/gongzhong.php?quxian=371102&u=13800000001&taxi=鲁L10001&", "关注公众号，更快打车"},
				{"chengke", "paiming/chengke.php?quxian=371102&qxName=东港区&u=13800000001&ID=10001&", "推荐乘客排名"},
				{"qiangdan", "paiming/qiangdan.php?quxian=371102&qxName=东港区&u=13800000001&ID=10001&", "抢单数量排名"},
				{"my_code", "/my_money_code.php?quxian=371102&u=13800000001&", "我的收款码"},
				{"zhushou", "/zhushou.php?quxian=371102&u=13800000001&", "司机小助手"},
				{"sys_info", "/sys_message.php?quxian=371102&u=13800000001&", "系统通知"}};
		for (String[] p : pages) {
			tap(info, p[0]);
			Intent web = next();
			assertEquals(Web.class.getName(), web.getComponent().getClassName());
			assertTrue(web.getStringExtra("URL"), web.getStringExtra("URL").contains(p[1]));
			assertEquals(p[2], web.getStringExtra("TITLE"));
		}
		Object[][] screens = {{"float_settings", FloatSettings.class}, {"flashmob", Flashlight.class},
				{"sys_settings", Sys_Setting.class}, {"user_info", User_Info.class}, {"user_share", Share.class},
				{"about", About.class}, {"downmap", DownLoadMap.class}, {"user_help", Help_Report.class}};
		for (Object[] s : screens) {
			tap(info, (String) s[0]);
			assertEquals(((Class<?>) s[1]).getName(), next().getComponent().getClassName());
		}
		Activity help = AppHost.run(new Intent(info, Help_Report.class));
		assertEquals("\t请关注微信公众号[示例出行]或联系当地服务电话获取帮助及反馈。", text(help, R.id.texitview3));
		tap(help, "myclick");
		assertTrue(help.isFinishing());
		tap(info, "downHand");
		assertEquals("http://taxi.driverapp.example:81/d/driver.html", next().getDataString());
		assertEquals("信用记录", toastAfter("user_credit"));
		tap(info, "chat");
		assertNull(AppHost.awaitStartedActivity(200));
		tap(info, "locate_back");
		assertTrue(info.isFinishing());
	}

	@Test
	public void locationEntriesFollowTheDriversAccountAndFix() throws Exception {
		info(MainSteps.MOB, MainSteps.PW); // 80 points, not the car's owner
		assertEquals("您不是车主，不能查询车辆位置。如想开启该功能，请联系原车主。", toastAfter("plc_mycar"));
		assertEquals("您的服务分不够，不能查询指定位置的出租车。如想开启该功能，请努力接单。", toastAfter("search_poscars"));
		assertEquals("请先确定您的位置!需要开始抢单15秒后才有位置信息", toastAfter("search_cars"));
		CARURL.bdlat = 35422821; // as listening's location service keeps the last fix
		CARURL.bdlng = 119533261;
		CARURL.LocTime = (int) (System.currentTimeMillis() / 1000);
		tap(info, "search_cars");
		assertEquals(Plc_Around.class.getName(), next().getComponent().getClassName());

		info("13800000003", "abc789"); // the owner, 10 points
		tap(info, "plc_mycar");
		assertEquals(Plc_MyCar.class.getName(), next().getComponent().getClassName());
		assertEquals("您的服务分不够，不能查询周边出租车。如想开启该功能，请努力接单。", toastAfter("search_cars"));
		info("13800000002", "abc456"); // 120 points
		tap(info, "search_poscars");
		assertEquals(Plc_Around_Click.class.getName(), next().getComponent().getClassName());
	}

	private String checkVersion() {
		ShadowToast.reset();
		ShadowAlertDialog.reset();
		tap(info, "check_ver");
		for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null
				&& !"已经是最新版本，无需升级".equals(ShadowToast.getTextOfLatestToast()); i++) {
			AppHost.idle(50);
		}
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? ShadowToast.getTextOfLatestToast() : shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage();
	}

	@Test
	public void checkVersionAsksTheStandIn() throws Exception {
		info(MainSteps.MOB, MainSteps.PW);
		try {
			assertEquals("已经是最新版本，无需升级", checkVersion());
			AppHost.server().setVersion("9.9.9", "0", "修复听单问题");
			assertEquals("版本升级: 发现新版本9.9.9\n修复听单问题", checkVersion());
			AppHost.server().setVersion(null, "T", "请在设置中允许自启动");
			assertEquals("版本升级: 请在设置中允许自启动", checkVersion());
		} finally {
			AppHost.server().setVersion(null, "0", "");
		}
	}

	@Test
	public void floatSettingsSaveWhatTheFloatingButtonDoes() throws Exception {
		info(MainSteps.MOB, MainSteps.PW);
		tap(info, "float_settings");
		FloatSettings f = (FloatSettings) AppHost.run(next());
		f.findViewById(R.id.radioPostMod1).performClick();
		tap(f, "save_settings");
		assertEquals("请填写号码", ShadowToast.getTextOfLatestToast());
		assertFalse(f.isFinishing());
		((EditText) f.findViewById(R.id.editTextPhone)).setText("13900001111");
		tap(f, "save_settings");
		assertTrue(f.isFinishing());
		SharedPreferences p = f.getSharedPreferences("awztaxi", 0);
		assertEquals("1 13900001111", p.getInt("FloatTo", 0) + " " + p.getString("tel", ""));

		FloatWindow.destroy();
		PubPush.initFloatWindow();
		AppHost.idle(50);
		List<View> shown = ((ShadowWindowManagerImpl) Shadow.extract(f.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews();
		View button = shown.get(shown.size() - 1);
		assertTrue(button instanceof ImageView);
		button.performClick();
		Intent call = next();
		assertEquals("android.intent.action.CALL tel:13900001111", call.getAction() + " " + call.getDataString());

		f = AppHost.run(FloatSettings.class, new Intent());
		assertEquals("13900001111", ((EditText) f.findViewById(R.id.editTextPhone)).getText().toString());
		f.findViewById(R.id.radioPostMod3).performClick();
		tap(f, "save_settings");
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());
		button.performClick();
		assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
		FloatWindow.destroy();
	}

	@Test
	public void sysSettingKeepsLoginChoicesAndClearsCaches() throws Exception {
		info(MainSteps.MOB, MainSteps.PW);
		tap(info, "sys_settings");
		Sys_Setting s = (Sys_Setting) AppHost.run(next());
		SharedPreferences p = s.getSharedPreferences("awztaxi", 0);
		String[][] boxes = {{"" + R.id.checkBox_autologin_settings, "AutoLogin", "已设置为[自动登录]"},
				{"" + R.id.checkBox_NewVerCheck, "NewVerCheck", "已设置为[不自动检测新版本]"},
				{"" + R.id.checkBox_save_info, "SaveUser", "已设置为[不保存登录信息]"}};
		for (String[] b : boxes) {
			CheckBox box = s.findViewById(Integer.parseInt(b[0]));
			box.performClick();
			assertEquals(b[2], ShadowToast.getTextOfLatestToast());
			assertEquals(b[1], box.isChecked(), p.getBoolean(b[1], !box.isChecked()));
		}
		AppHost.run(Login.class, new Intent()); // the next start logs in by itself
		assertEquals(QdSet.class.getName(), next().getComponent().getClassName());

		tap(s, "clear_login_info");
		assertEquals("", p.getString("mUser", "x") + p.getString("mPassword", "x"));
		Login login = AppHost.run(Login.class, new Intent());
		assertEquals("", text(login, R.id.mob));
		assertNull(AppHost.awaitStartedActivity(500));

		s.getSharedPreferences("awzdd", 0).edit().putString("dd1", "x").commit();
		s.getSharedPreferences("awzsysdd", 0).edit().putString("dd1", "x").commit();
		tap(s, "clear_dd");
		assertTrue(s.getSharedPreferences("awzdd", 0).getAll().isEmpty());
		assertFalse(s.getSharedPreferences("awzsysdd", 0).getAll().isEmpty());
		tap(s, "clear_ddpush");
		assertTrue(s.getSharedPreferences("awzsysdd", 0).getAll().isEmpty());
		tap(s, "exit_settings");
		assertTrue(s.isFinishing());
	}
}
