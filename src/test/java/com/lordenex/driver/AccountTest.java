package com.lordenex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.TextView;

import com.Utils.Md5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The account: User_Info (balance sync, recharge, area, points), User_Info_Edit, User_Info_ChgMob, User_Info_bk. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private static final String HOST_URL = "http://taxi.example:81/awzdrv/";
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = AppHost.prepare();
		AppHost.server().reset();
		CARURL.NEWURL = HOST_URL;
	}

	@After
	public void tearDown() throws Exception {
		CARURL.NEWURL = HOST_URL;
		AppHost.server().reset(); // leaves the accounts as the data file gives them for later tests
	}

	/** Logs in through Login with "save password" ticked (as it starts), as the account screens expect. */
	private static void logIn(String mob, String password) {
		Login login = LoginTest.typed(mob, password);
		login.login_main(null);
		assertEquals(QdSet.class.getName(), AppHost.awaitStartedActivity(8000).getComponent().getClassName());
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Idles until the latest toast reads text, for at most 8 s. */
	private static void awaitToast(String text) {
		for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end
				&& !text.equals(ShadowToast.getTextOfLatestToast()); ) {
			AppHost.idle(50);
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void userInfoShowsTheProfileAndSyncsBalanceAndPoints() throws Exception {
		logIn("13800000001", "abc123");
		AppHost.server().setAccount("10001", 6350, 95, 15000);
		User_Info info = AppHost.run(User_Info.class, new Intent());
		assertEquals("张师傅", text(info, R.id.nicheng));
		assertEquals("13800000001", text(info, R.id.mob));
		assertEquals("鲁L10001", text(info, R.id.taxi));
		assertEquals("371102东港区", text(info, R.id.area));
		for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end
				&& !"63.5元".equals(text(info, R.id.leftMoney)); ) {
			AppHost.idle(50);
		}
		assertEquals("63.5元", text(info, R.id.leftMoney));
		assertEquals("95", text(info, R.id.jifen));
		SharedPreferences p = app.getSharedPreferences("awztaxi", 0);
		assertEquals(6350, p.getInt("leftMoney", 0));
		assertEquals(15000, p.getInt("earnMoney", 0));
	}

	@Test
	public void rechargeAreaAndPointsButtons() throws Exception {
		logIn("13800000001", "abc123");
		User_Info info = AppHost.run(User_Info.class, new Intent());
		String pay = "http://taxi.example/wx/sj/regnew/goPayH5.php?quxian=371102&u=13800000001&taxi=鲁L10001&p="
				+ Md5.md5("abc123") + "&ID=10001&t=";
		info.chongzhiApp(null);
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString().startsWith(pay));
		info.chongzhi(null);
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(Web.class.getName(), web.getComponent().getClassName());
		assertEquals("充值", web.getStringExtra("TITLE"));
		assertTrue(web.getStringExtra("URL").startsWith(pay));

		info.look_area(null);
		assertEquals("服务区域:东港区", ShadowToast.getTextOfLatestToast());
		info.jifen(null);
		Intent points = shadowOf(app).getNextStartedActivity();
		assertEquals("我的积分", points.getStringExtra("TITLE"));
		assertTrue(points.getStringExtra("URL").contains("my_srv_coin.php?jf=80&u=13800000001&p="));
		assertTrue(points.getBooleanExtra("canShare", false));

		app.getSharedPreferences("awztaxi", 0).edit().putString("QuXian", "3711020").commit();
		User_Info wide = AppHost.run(User_Info.class, new Intent());
		wide.look_area(null);
		Intent map = shadowOf(app).getNextStartedActivity();
		assertEquals(Plc_Area.class.getName(), map.getComponent().getClassName());
		assertTrue(map.getStringExtra("AreaMap").startsWith("35.4390,119.5200;"));
		AppHost.idle(500);
	}

	@Test
	public void editSavesTheNicknameThatUserInfoThenShows() throws Exception {
		logIn("13800000002", "abc456");
		User_Info info = AppHost.run(User_Info.class, new Intent());
		info.user_info_edit(null);
		User_Info_Edit edit = (User_Info_Edit) AppHost.run(shadowOf(app).getNextStartedActivity());
		assertEquals("李师傅", text(edit, R.id.nicheng));
		type(edit, R.id.nicheng, "老李");
		type(edit, R.id.qianming, "夜班不打烊");
		edit.btn_ok(null);
		awaitToast("个人信息已更新");
		assertTrue(edit.isFinishing());
		assertEquals("老李", AppHost.server().driver("10002").get("nick"));
		assertEquals("夜班不打烊", AppHost.server().driver("10002").get("qianming"));

		User_Info again = AppHost.run(User_Info.class, new Intent());
		assertEquals("老李", text(again, R.id.nicheng));
		assertEquals("夜班不打烊", text(again, R.id.qianming));
		AppHost.idle(500);
	}

	@Test
	public void editRefusesUnequalPasswordsAndReportsTheServersRefusal() throws Exception {
		logIn("13800000002", "abc456");
		User_Info_Edit edit = AppHost.run(User_Info_Edit.class, new Intent());
		type(edit, R.id.mima, "new1");
		type(edit, R.id.mima2, "new2");
		edit.btn_ok(null);
		assertEquals("两次输入的密码不一致！", ShadowToast.getTextOfLatestToast());

		// the saved password differs from the account's: the server refuses, the screen says so
		app.getSharedPreferences("awztaxi", 0).edit().putString("mPassword", "abc000").commit();
		User_Info_Edit other = AppHost.run(User_Info_Edit.class, new Intent());
		type(other, R.id.nicheng, "老李");
		type(other, R.id.mima, "abc789");
		type(other, R.id.mima2, "abc789");
		other.btn_ok(null);
		awaitToast("本地配置信息已更新,但是个人信息未保存到服务器，请稍后再试。返回信息：原密码错误");
		assertEquals("李师傅", AppHost.server().driver("10002").get("nick"));
		// the refused new password is not kept: the saved one stays what it was
		assertEquals("abc000", app.getSharedPreferences("awztaxi", 0).getString("mPassword", ""));
	}

	@Test
	public void changeOfMobileThenLoginWithTheNewOne() throws Exception {
		logIn("13800000002", "abc456");
		User_Info info = AppHost.run(User_Info.class, new Intent());
		info.chgMob(null);
		User_Info_ChgMob chg = (User_Info_ChgMob) AppHost.run(shadowOf(app).getNextStartedActivity());
		type(chg, R.id.mob, "13800000022");
		chg.get_yanzheng(null);
		String sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
		type(chg, R.id.yanzheng, sms.substring(sms.length() - 4));
		chg.reg(null);
		awaitToast("登陆号码已更换，请使用新号码重新登陆");
		assertEquals("13800000022", AppHost.server().driver("10002").get("mob"));
		assertEquals("13800000022", app.getSharedPreferences("awztaxi", 0).getString("mUser", ""));

		chg.login_back(null);
		Login login = (Login) AppHost.run(shadowOf(app).getNextStartedActivity());
		assertEquals("13800000022", text(login, R.id.mob));
		login.login_main(null);
		assertEquals(QdSet.class.getName(), AppHost.awaitStartedActivity(8000).getComponent().getClassName());
		assertEquals("13800000022", CARURL.USER);
	}

	@Test
	public void changeOfMobileRefusesAWrongCodeAndANumberInUse() throws Exception {
		logIn("13800000002", "abc456");
		User_Info_ChgMob chg = AppHost.run(User_Info_ChgMob.class, new Intent());
		type(chg, R.id.mob, "13800000001");
		chg.get_yanzheng(null);
		type(chg, R.id.yanzheng, "0");
		chg.reg(null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("验证码错误！"));

		String sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
		type(chg, R.id.yanzheng, sms.substring(sms.length() - 4));
		chg.reg(null);
		awaitToast("登陆号码修改失败！请稍后再试.返回信息:该号码已被其他账号使用");
		assertEquals("修改失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("13800000002", AppHost.server().driver("10002").get("mob"));
	}

	@Test
	public void aReplyThatIsNotOkIsReportedOnce() throws Exception {
		logIn("13800000002", "abc456");
		CARURL.NEWURL = HOST_URL + "moved/?"; // the stand-in does not serve that path: 404
		int before = ShadowToast.shownToastCount();
		AppHost.run(User_Info.class, new Intent());
		awaitToast("查询异常，请重新登录后查询！");
		User_Info_Edit edit = AppHost.run(User_Info_Edit.class, new Intent());
		edit.btn_ok(null);
		for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end
				&& ShadowToast.shownToastCount() < before + 2; ) {
			AppHost.idle(50);
		}
		User_Info_ChgMob chg = AppHost.run(User_Info_ChgMob.class, new Intent());
		type(chg, R.id.mob, "13800000023");
		chg.get_yanzheng(null);
		String sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
		type(chg, R.id.yanzheng, sms.substring(sms.length() - 4));
		chg.reg(null);
		awaitToast("登陆号码修改失败！请稍后再试.");
		AppHost.idle(1000);
		assertEquals(before + 3, ShadowToast.shownToastCount());
	}

	@Test
	public void theOlderProfileScreenShowsThePrefsAndOffersOnlyItsOwnButtons() throws Exception {
		logIn("13800000001", "abc123");
		User_Info_bk bk = AppHost.run(User_Info_bk.class, new Intent());
		assertEquals("张师傅", text(bk, R.id.nicheng));
		assertEquals("13800000001", text(bk, R.id.mob));
		assertEquals("鲁L10001", text(bk, R.id.taxi));
		String screen = AppHost.screen(bk);
		for (String missing : new String[] {"更换号码", "查看服务区域", "充值", "我的积分"}) {
			assertFalse(missing, screen.contains(missing));
		}
		bk.user_info_edit(null);
		assertEquals(User_Info_Edit.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(bk.isFinishing());
	}
}
