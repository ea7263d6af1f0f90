package com.lordenex.driver;

import static com.lordenex.driver.OrderHost.confirm;
import static com.lordenex.driver.OrderHost.grab;
import static com.lordenex.driver.OrderHost.menu;
import static com.lordenex.driver.OrderHost.next;
import static com.lordenex.driver.OrderHost.order;
import static com.lordenex.driver.OrderHost.row;
import static com.lordenex.driver.OrderHost.rows;
import static com.lordenex.driver.OrderHost.server;
import static com.lordenex.driver.OrderHost.said;
import static com.lordenex.driver.OrderHost.tap;
import static com.lordenex.driver.OrderHost.tapRow;
import static com.lordenex.driver.OrderHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;

/** The order lists (DD_My, DD_My_Lock, DD_My_Pc, DD_My_Sd, DD_My_Push, DD_NotGet, DD_NotGet_Lock) and their detail screens. */
@RunWith(RobolectricTestRunner.class)
public class OrderListsTest {

	@Before
	public void setUp() throws Exception {
		OrderHost.login();
	}

	private static String tid(String tag) {
		return server().order(tag).get("TID");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Map<String, String> lastComplaint() {
		List<Map<String, String>> c = server().complaints();
		return c.get(c.size() - 1);
	}

	/** Two pushed orders the driver holds: pushed orders all carry ID (TID) 0. */
	private static String[] pushedPair() {
		String[] tags = { order("Add", "推送甲路", "TID", "0"), order("Add", "推送乙路", "TID", "0") };
		for (String tag : tags) {
			server().grabFor(tag, OrderHost.UID);
		}
		return tags;
	}

	@Test
	public void myOrdersByPeriodWithRowMenuClearAndBack() throws Exception {
		String t1 = order("Add", "测试路1号");
		grab(t1);
		String t2 = order("Add", "测试路2号", "fName", "v2001.amr", "UseTime", "2");
		grab(t2);
		String t3 = order("Add", "测试路3号");
		grab(t3);
		long lastMonth = LocalDate.now().withDayOfMonth(1).minusDays(1).atTime(12, 0).atZone(ZoneId.systemDefault())
				.toInstant().toEpochMilli();
		server().setGrabTime(t3, lastMonth);
		Activity a = AppHost.run(DD_My.class, new Intent());
		assertTrue(toast("订单刷新成功"));
		assertTrue(row(a, t1) >= 0 && row(a, t2) >= 0 && row(a, t3) < 0);
		int n = ((ListView) a.findViewById(R.id.plc_list)).getCount();
		assertEquals(n + "单", text(a, R.id.tv_today));
		assertTrue(said("您有未接订单，请及时处理"));
		ShadowToast.reset();
		tap(a, "上月");
		assertTrue(toast("订单刷新成功"));
		assertTrue(row(a, t3) >= 0 && row(a, t1) < 0);
		assertEquals(((ListView) a.findViewById(R.id.plc_list)).getCount() + "单", text(a, R.id.tv_lastmonth));
		ShadowToast.reset();
		tap(a, "本月");
		assertTrue(toast("订单刷新成功"));
		assertTrue(row(a, t1) >= 0 && row(a, t2) >= 0 && row(a, t3) < 0);

		tapRow(a, row(a, t2));
		Intent i = next();
		assertEquals(DD_Detail.class.getName(), i.getComponent().getClassName());
		assertEquals(tid(t2), i.getStringExtra("TID"));
		assertEquals("v2001.amr", i.getStringExtra("fName"));
		assertEquals("35416000", i.getStringExtra("iLAT"));
		menu(a, row(a, t1), 1);
		assertEquals("tel:13912345678", next().getDataString());
		menu(a, row(a, t1), 2);
		assertEquals("您好！我是出租车鲁L10001司机，会准时在测试路1号接您！", next().getStringExtra("sms_body"));
		menu(a, row(a, t1), 3);
		assertEquals(Plc_Map.class.getName(), next().getComponent().getClassName());
		menu(a, row(a, t1), 4);
		confirm();
		assertTrue(row(a, t1) < 0 && row(a, t2) >= 0);
		tap(a, "清空");
		confirm();
		assertEquals("", rows(a));
		tap(a, "返回");
		assertTrue(a.isFinishing());
	}

	@Test
	public void lockedScreenGetsTheLockListAndDetailActs() throws Exception {
		String t1 = order("Add", "详情路1号", "fName", "v2001.amr", "UseTime", "2");
		grab(t1);
		String t2 = order("Add", "详情路2号");
		grab(t2);
		String[] pushed = pushedPair();
		shadowOf((KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		AppHost.run(DD_Push.class, new Intent().putExtra("Tag", t2).putExtra("Fee", "0").putExtra("fName", "0"));
		assertTrue(toast("抢单成功！但是弹出抢单详情页面异常！请打开订单页查看"));
		Activity a = AppHost.run(next());
		assertTrue(a instanceof DD_My_Lock);
		assertTrue(toast("订单刷新成功"));
		assertTrue(row(a, t1) >= 0 && row(a, t2) >= 0);
		assertTrue(rows(a), row(a, pushed[0]) >= 0 && row(a, pushed[1]) >= 0);

		tapRow(a, row(a, t1));
		Activity d = AppHost.run(next());
		assertTrue(AppHost.screen(d).contains("\"详情路1号(请听语音)\""));
		tap(d, "语音单-请听语音");
		assertTrue(OrderHost.plays(d, "mediaPlayer", "v2001.amr"));
		tap(d, "发送短信");
		assertEquals("您好！我是出租车鲁L10001司机，会准时去接您！", next().getStringExtra("sms_body"));
		tap(d, "投诉");
		assertTrue(toast("投诉已提交,感谢反馈"));
		assertEquals(t1, lastComplaint().get("pid"));
		assertEquals("272", lastComplaint().get("fuwu"));
		assertTrue(d.isFinishing());

		server().setGrabTime(t2, System.currentTimeMillis() - 61000);
		CARURL.bdlat = 35416100;
		CARURL.bdlng = 119527100;
		CARURL.LocTime = (int) (System.currentTimeMillis() / 1000) - 190;
		tapRow(a, row(a, t2));
		d = AppHost.run(next());
		tap(d, "订单确认");
		assertTrue(toast("确认成功,已接到乘客"));
		assertEquals("done", server().order(t2).get("status"));
		assertEquals("0", server().order(t2).get("okLat"));
	}

	@Test
	public void carpoolListHidesPeriodsAndItsDetailComplains() throws Exception {
		String t = order("Add", "拼车路1号");
		grab(t);
		Activity a = AppHost.run(DD_My_Pc.class, new Intent());
		assertTrue(toast("订单刷新成功"));
		String s = AppHost.screen(a);
		assertFalse(s, s.contains("今日") || s.contains("本月") || s.contains("上月"));
		tapRow(a, row(a, t));
		Intent i = next();
		assertEquals(DD_Pc_Detail.class.getName(), i.getComponent().getClassName());
		Activity d = AppHost.run(i);
		tap(d, "投诉");
		assertTrue(toast("投诉已提交,感谢反馈"));
		assertEquals("266", lastComplaint().get("fuwu"));
		assertEquals(t, lastComplaint().get("pid"));
	}

	@Test
	public void freightListOpensItsDetailWithTheOrderNumberAndClears() throws Exception {
		String t = order("Add", "货运路1号", "Fw", "266", "Mob2", "13700000002", "typ", "货运");
		grab(t);
		Activity a = AppHost.run(DD_My_Sd.class, new Intent());
		assertTrue(toast("订单刷新成功"));
		tapRow(a, row(a, t));
		Intent i = next();
		assertEquals(tid(t), i.getStringExtra("TID"));
		Activity d = AppHost.run(i);
		assertTrue(AppHost.screen(d).contains("\"货运\""));
		tap(d, "拨打电话2");
		assertEquals("tel:13700000002", next().getDataString());
		tap(d, "查看位置2");
		assertTrue(toast("乘客未提供详细地图位置"));
		tap(d, "投诉");
		assertTrue(toast("投诉已提交,感谢反馈"));
		assertEquals(t, lastComplaint().get("pid"));
		tap(a, "清空");
		confirm();
		assertEquals("", rows(a));
	}

	@Test
	public void idleOrdersAreListenedToAndGrabbed() throws Exception {
		String t = order("Add", "空闲路1号", "QX", "371102");
		Activity a = AppHost.run(DD_NotGet.class, new Intent());
		assertTrue(toast("订单刷新成功"));
		assertFalse(AppHost.screen(a).contains("清空"));
		ListView l = a.findViewById(R.id.plc_list);
		int r = -1;
		for (int i = 0; i < l.getCount(); i++) {
			r = l.getAdapter().getItem(i).toString().contains("pid=" + t + ",") ? i : r;
		}
		Button b = l.getAdapter().getView(r, null, l).findViewById(R.id.qd_not_btn);
		b.performClick();
		assertTrue(said("空闲路1号"));
		assertEquals("抢单", b.getText().toString());
		b.performClick();
		Intent s = shadowOf(a).getNextStartedService();
		assertEquals(MyPostPushService.class.getName(), s.getComponent().getClassName());
		assertEquals(tid(t), s.getStringExtra("TID"));
		assertEquals("1", s.getStringExtra("strNotGet"));
		tap(a, "返回");
		assertTrue(a.isFinishing());
	}

	@Test
	public void lockIdleListCallsAfterConfirmingAndClears() throws Exception {
		String t = order("Add", "锁屏路1号");
		grab(t);
		String[] pushed = pushedPair();
		Activity a = AppHost.run(DD_NotGet_Lock.class, new Intent());
		assertTrue(toast("空闲订单刷新成功"));
		assertTrue(rows(a), row(a, pushed[0]) >= 0 && row(a, pushed[1]) >= 0);
		menu(a, row(a, t), 1);
		assertEquals("确认接单并拨打乘客电话?确定后该订单将记录为您的已接订单。",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		assertEquals("tel:13912345678", next().getDataString());
		tap(a, "清空");
		confirm();
		assertEquals("", rows(a));
	}

	@Test
	public void pushedListMergesNewOrdersAndKeepsTheVoiceName() throws Exception {
		String t = order("Add", "推送路1号", "fName", "v2001.amr", "UseTime", "2");
		grab(t);
		Activity a = AppHost.run(DD_My_Push.class, new Intent());
		tap(a, "刷新");
		assertTrue(toast("订单刷新成功"));
		int slot = 0;
		while (!tid(t).equals(a.getSharedPreferences("awzsysdd", 0).getString("DD" + slot, tid(t)))) {
			slot++;
		}
		assertEquals("v2001.amr", a.getSharedPreferences("awzsysdd", 0).getString("DD" + slot + "YuYin", ""));
		int n = ((ListView) a.findViewById(R.id.plc_list)).getCount();
		String u = order("Add", "推送路2号");
		grab(u);
		ShadowToast.reset();
		tap(a, "刷新");
		assertTrue(toast("订单刷新成功"));
		assertEquals(n + 1, ((ListView) a.findViewById(R.id.plc_list)).getCount());
		assertTrue(row(a, t) >= 0 && row(a, u) >= 0);
		tapRow(a, row(a, t));
		Intent i = next();
		assertEquals(DD_Push.class.getName(), i.getComponent().getClassName());
		assertEquals("v2001.amr", i.getStringExtra("fName"));
		tap(a, "清空");
		confirm();
		assertEquals("", rows(a));
		assertEquals(Integer.parseInt(tid(u)), a.getSharedPreferences("awzsysdd", 0).getInt("MaxID", 0));
	}
}
