package com.lordenex.driver;

import static com.lordenex.driver.MainSteps.next;
import static com.lordenex.driver.MainSteps.tap;
import static com.lordenex.driver.MainSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** MainActivity, the main screen a driver reaches after login: dashboard, order list, buttons. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ActivityController<MainActivity> c;

	@Before
	public void setUp() throws Exception {
		MainSteps.prepare();
		c = MainSteps.main(MainSteps.MOB, MainSteps.PW);
	}

	@After
	public void tearDown() {
		c.get().locate_back(null); // stops the screen's timer
	}

	/** An order of the stand-in stored as the push receiver stores it, already shown once (isread 1). */
	private String order(String from, String to, String wav, int age) {
		String tag = AppHost.server().createOrder(Map.of("Add", from, "ToAdd", to, "QX", "371102", "Mob", "13912345678",
				"Lat", "35420000", "Lng", "119530000", "fName", wav));
		int now = (int) (System.currentTimeMillis() / 1000);
		new DBManager(c.get()).add1(from, to, tag, wav, "0", (short) 1, "13912345678", "35420000", "119530000", "0", "0",
				800, "0", 0, now - age, 272, Integer.parseInt(tid(tag)), 0, "");
		return tag;
	}

	private static String tid(String tag) {
		return AppHost.server().order(tag).get("TID");
	}

	/** As a start of listening leaves it, then the screen comes back to the front. */
	private void listening() {
		c.get().getSharedPreferences("awztaxi", 0).edit().putInt("isQiang", 1).commit();
		CARURL.isQiang = 1;
		c.pause().resume();
		AppHost.idle(100);
	}

	private View row(int i) {
		ListView list = c.get().findViewById(R.id.plc_list);
		return list.getAdapter().getView(i, null, list);
	}

	@Test
	public void dashboardAndListShowTheAccountAndTheOrders() {
		MainActivity m = c.get();
		assertEquals("爱打的-v1.921-鲁L10001", text(m, R.id.app_title));
		assertEquals("80分", text(m, R.id.tv_socre));
		assertEquals("50.0元", text(m, R.id.tv_leftmoney));
		assertEquals("点击接单", text(m, R.id.tv_login_info));
		assertTrue(AppHost.screen(m).contains("text_from=鲁L10001已登录"));

		listening();
		assertEquals("正在听单", text(m, R.id.tv_login_info));
		assertTrue(AppHost.screen(m).contains("text_from=鲁L10001听单中"));

		DBManager db = new DBManager(m);
		String a = order("日照站", "万达广场", "0", 1);
		String b = order("东港区政府", "海滨五路", "0", 0);
		db.isQD(0, "鲁L10002", "0", 10002, "35420000", "119530000", Integer.parseInt(tid(b)));
		db.addMoney("pay1", 1250, "wx", 0);
		db.addMy(Integer.parseInt(tid(b)), Long.parseLong(b), 0);
		c.pause().resume();
		assertEquals("12.5元", text(m, R.id.tv_money));
		assertEquals("1单", text(m, R.id.tv_count_order));
		ListView list = m.findViewById(R.id.plc_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("东港区政府", ((TextView) row(0).findViewById(R.id.text_from)).getText().toString());
		assertTrue(((TextView) row(0).findViewById(R.id.text_time)).getText().toString().endsWith("(鲁L10002已抢单)"));
		assertEquals("查看", ((Button) row(0).findViewById(R.id.qd_btn)).getText().toString());
		assertTrue(((TextView) row(1).findViewById(R.id.text_time)).getText().toString().endsWith("(已读单)"));
		assertEquals("万达广场", ((TextView) row(1).findViewById(R.id.text_to)).getText().toString());

		// the driver's own order taken in the last five minutes is shown again instead of the list
		db.isQD(0, "鲁L10001", "0", 10001, "35420000", "119530000", Integer.parseInt(tid(a)));
		c.pause().resume();
		Intent own = next();
		assertEquals(DD_Push.class.getName(), own.getComponent().getClassName());
		assertEquals(tid(a), own.getStringExtra("TID"));
	}

	@Test
	public void rowButtonsOpenTheOrderItsRecordOrPlayItsAudio() {
		listening();
		ListView blank = c.get().findViewById(R.id.plc_list);
		shadowOf(blank).performItemClick(0);
		assertEquals(DD_NotGet.class.getName(), next().getComponent().getClassName());

		String a = order("日照站", "万达广场", "0", 2);
		String b = order("东港区政府", "海滨五路", "0", 1);
		String v = order("语音单", "0", "v1.wav", 0);
		new DBManager(c.get()).isQD(0, "鲁L10002", "0", 10002, "35420000", "119530000", Integer.parseInt(tid(b)));
		c.pause().resume();
		AppHost.idle(100);

		View rowA = row(2);
		rowA.findViewById(R.id.qd_btn).performClick();
		Intent dlg = next();
		assertEquals(My_DD_Dlg.class.getName(), dlg.getComponent().getClassName());
		assertEquals(tid(a), dlg.getStringExtra("TID"));
		assertEquals("日照站", dlg.getStringExtra("Place"));
		assertTrue(((TextView) rowA.findViewById(R.id.text_time)).getText().toString().endsWith("(已读单-已点击)"));

		row(1).findViewById(R.id.qd_btn).performClick();
		Intent rec = next();
		assertEquals(Plc_QdMapRec.class.getName(), rec.getComponent().getClassName());
		assertEquals(tid(b), rec.getStringExtra("tid"));
		assertEquals("鲁L10002", rec.getStringExtra("taxi"));

		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CARURL.VURL + "v1.wav"), new ShadowMediaPlayer.MediaInfo(500, 0));
		row(0).findViewById(R.id.voice).performClick();
		AppHost.advance(100);
		assertTrue("the order's audio plays", CARURL.isPlaying);
		AppHost.advance(1000);
		assertFalse(CARURL.isPlaying);
	}

	@Test
	public void vanishedOrderSaysItTimedOut() throws Exception {
		listening();
		String a = order("日照站", "万达广场", "0", 0);
		c.pause().resume();
		View rowA = row(0);
		// the passenger cancels; the grab-result push removes the order from the phone
		AppHost.server().cancelByPassenger(a);
		Intent push = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED");
		push.putExtra("cn.jpush.android.MESSAGE", AppHost.server().resultPushText(a));
		new MyReceiver().onReceive(c.get(), push);
		rowA.findViewById(R.id.qd_btn).performClick();
		assertEquals("订单超时了", ShadowToast.getTextOfLatestToast());
		assertNull(AppHost.awaitStartedActivity(300));
	}

	@Test
	public void buttonsOpenTheirScreens() throws Exception {
		MainActivity m = c.get();
		String[][] opens = {{"Money", "/money.php?", "查看收入明细"}, {"Msg", "/my_message.php?", "查看最新信息"},
				{"Score", "/score.php?", "查看服务分明细"}};
		for (String[] o : opens) {
			tap(m, o[0]);
			Intent web = next();
			assertEquals(Web.class.getName(), web.getComponent().getClassName());
			assertTrue(web.getStringExtra("URL"), web.getStringExtra("URL").contains(o[1]) && web.getStringExtra("URL").contains("&u=13800000001&taxi=鲁L10001&"));
			assertEquals(o[2], web.getStringExtra("TITLE"));
		}
		Object[][] screens = {{"LeftMoney", User_Info.class}, {"Info", Info.class}, {"setting", QdSet.class},
				{"openFun", BottomRightDialog.class}, {"mydd", DD_My.class}};
		for (Object[] s : screens) {
			tap(m, (String) s[0]);
			assertEquals(((Class<?>) s[1]).getName(), next().getComponent().getClassName());
		}
		String[][] toasts = {{"Area", "周边车辆、相关信息推荐"}, {"Publish", "信息发布：招夜班、卖车、失物招领"},
				{"Helper", "小助手：查询车辆位置、未抢订单、公众号推荐、排名、查订单"}, {"Version", "爱打的车主-版本:"}};
		for (String[] t : toasts) {
			tap(m, t[0]);
			assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(t[1]));
		}
		tap(m, "permissionSet");
		Intent settings = next();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:com.lordenex.driver", settings.getDataString());
		shadowOf((KeyguardManager) m.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		tap(m, "mydd");
		assertEquals(DD_My_Lock.class.getName(), next().getComponent().getClassName());
		m.onBackPressed();
		assertTrue(next().hasCategory(Intent.CATEGORY_HOME));
		assertFalse(m.isFinishing());
		tap(m, "locate_back");
		assertTrue(m.isFinishing());
	}

	private void broadcast(String failAct) {
		c.get().sendBroadcast(new Intent("action.updateDdListUI").putExtra("Tag", "0").putExtra("FailACT", failAct));
		AppHost.idle(50);
	}

	private static boolean until(BooleanSupplier seen) {
		for (int i = 0; i < 60 && !seen.getAsBoolean(); i++) {
			AppHost.idle(50);
		}
		return seen.getAsBoolean();
	}

	/** Lets the screen's one-second timer count as if seconds had passed. */
	private static void counted(String counter, int seconds) throws Exception {
		Field f = MainActivity.class.getDeclaredField(counter);
		f.setAccessible(true);
		f.setInt(null, seconds);
	}

	@Test
	public void listeningErrorShowsTheNoLocationRowWhichOpensSettings() {
		listening();
		CARURL.isPlaying = true;
		broadcast("1");
		assertFalse(CARURL.isPlaying);
		CARURL.lastPlay = 0;
		broadcast("-3");
		assertTrue(until(() -> AppHost.screen(c.get()).contains("text_from=鲁L10001听单异常!"))); // at the timer's next tick
		ListView list = c.get().findViewById(R.id.plc_list);
		shadowOf(list).performItemClick(0);
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next().getAction());
	}

	@Test
	public void afterBackAStartOfListeningStillPlaysTheStartSound() {
		tap(c.get(), "locate_back");
		c = org.robolectric.Robolectric.buildActivity(MainActivity.class, new Intent(c.get(), MainActivity.class)).setup();
		tap(c.get(), "taxiGo");
		for (int i = 0; i < 50 && c.get().getSharedPreferences("awztaxi", 0).getInt("isQiang", 0) == 0; i++) {
			AppHost.idle(100);
		}
		assertEquals("开始出租车接单", ShadowToast.getTextOfLatestToast());
		AppHost.advance(100);
		assertTrue("the start sound plays", CARURL.isPlaying);
		AppHost.advance(1500);
	}

	@Test
	public void timersPurgeOldOrdersAndRegisterListeningAgain() throws Exception {
		listening();
		order("日照站", "万达广场", "0", 700);
		counted("JiShiPush", 59);
		assertTrue("an order older than ten minutes is purged", until(() -> new DBManager(c.get()).queryTheCursor().getCount() == 0));
		CARURL.lastPlay = 0;
		counted("JiShiRePush", 150);
		SharedPreferences p = c.get().getSharedPreferences("awztaxi", 0);
		assertTrue("listening registered again", until(() -> p.getLong("QiangStart", 0) > System.currentTimeMillis() - 5000));
	}
}
