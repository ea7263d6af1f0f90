package com.lordenex.driver;

import static com.lordenex.driver.OrderHost.next;
import static com.lordenex.driver.OrderHost.server;
import static com.lordenex.driver.OrderHost.said;
import static com.lordenex.driver.OrderHost.tap;
import static com.lordenex.driver.OrderHost.toast;
import static com.lordenex.driver.OrderHost.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The grabbed-order screens: DD_Push, DD_V_Push, DD_AD_Push and the older DD_Push_250228, DD_V_Push_250228. */
@RunWith(RobolectricTestRunner.class)
public class OrderScreensTest {

	@Before
	public void setUp() throws Exception {
		OrderHost.login();
	}

	private static String status(String tag) {
		return server().order(tag).get("status");
	}

	@Test
	public void textOrderShowsSpeaksAndContactsThePassenger() throws Exception {
		String tag = OrderHost.order();
		Activity a = OrderHost.grab(tag, DD_Push.class);
		String s = AppHost.screen(a);
		assertTrue(s, s.contains("\"乘客:13912345678\"") && s.contains("\"东港区海曲东路1号\"") && s.contains("\"实时订单\"")
				&& s.contains("\"接单时约800米\"") && s.contains("\"已接单未处理\""));
		assertTrue(said("您已抢单!请处理订单，上车地点:东港区海曲东路1号"));
		tap(a, "标记");
		Intent i = next();
		assertEquals(BiaoJi.class.getName(), i.getComponent().getClassName());
		assertEquals(tag, i.getStringExtra("Pid"));
		tap(a, "拨打电话");
		assertEquals("tel:13912345678", next().getDataString());
		tap(a, "5分钟短信");
		i = next();
		assertEquals("smsto:13912345678", i.getDataString());
		assertEquals("您好！我是出租车鲁L10001司机，5分钟后去接您！随车电话:13800000001", i.getStringExtra("sms_body"));
		tap(a, "查看位置");
		i = next();
		assertEquals(Plc_Map.class.getName(), i.getComponent().getClassName());
		assertEquals("35416000", i.getStringExtra("iLAT"));
		tap(a, "导航");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new CharSequence[] { "百度地图导航", "高德地图导航", "腾讯地图导航" }, shadowOf(d).getItems());
		shadowOf(d).clickOnItem(1);
		assertTrue(toast("未安装高德地图"));
	}

	@Test
	public void leavingAndConfirmingWaitAMinuteAfterTheGrab() throws Exception {
		String tag = OrderHost.order();
		Activity a = OrderHost.grab(tag, DD_Push.class);
		tap(a, "返回");
		assertTrue(ShadowToast.getTextOfLatestToast().matches("请确认已接到乘客后再返回。剩余确认时间:(60|59)秒"));
		assertFalse(a.isFinishing());
		tap(a, "订单确认");
		assertTrue(toast("抢单成功一分钟后，才能确认订单"));
		assertEquals("held", status(tag));
		assertTrue(until(a::isFinishing, 8000));
		assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());

		server().setGrabTime(tag, System.currentTimeMillis() - 61000);
		DBHelper.getInstance(a).execSQL("update mydds set gettime=gettime-61");
		a = OrderHost.open(tag, DD_Push.class);
		tap(a, "返回");
		assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(a.isFinishing());
		CARURL.bdlat = 35416100;
		CARURL.bdlng = 119527100;
		CARURL.LocTime = (int) (System.currentTimeMillis() / 1000) - 170;
		a = OrderHost.open(tag, DD_Push.class);
		tap(a, "订单确认");
		assertTrue(toast("确认成功,已接到乘客"));
		assertEquals("done", status(tag));
		assertEquals("35416100", server().order(tag).get("okLat"));
		assertTrue(until(a::isFinishing, 3000));
	}

	@Test
	public void complaintAndCancelReachTheServer() throws Exception {
		String tag = OrderHost.order();
		Activity a = OrderHost.grab(tag, DD_Push.class);
		int tid = Integer.parseInt(server().order(tag).get("TID"));
		a.getSharedPreferences("awztaxi", 0).edit().putString("mPassword", "wrong").commit();
		tap(a, "投诉");
		assertTrue(toast("身份验证失败,请重新登录"));
		assertEquals("held", status(tag));
		assertEquals("a refused complaint keeps the local order", tag, new DBManager(a).query1(tid).getPid());
		a.getSharedPreferences("awztaxi", 0).edit().putString("mPassword", OrderHost.PASS).commit();
		tap(a, "投诉");
		assertTrue(toast("投诉已提交,感谢反馈"));
		assertTrue(until(a::isFinishing, 3000));
		assertEquals("complained", status(tag));
		assertEquals(tag, server().complaints().get(server().complaints().size() - 1).get("pid"));

		tag = OrderHost.order();
		a = OrderHost.grab(tag, DD_Push.class);
		tap(a, "取消订单");
		OrderHost.confirm();
		assertTrue(toast("订单已取消"));
		assertEquals("open", status(tag));
		assertTrue(a.isFinishing());
	}

	@Test
	public void autoDialCallsThePassengerOnceOrSaysItCannot() throws Exception {
		CARURL.DailAuTo = true;
		String tag = OrderHost.order("Mob", "13911112222");
		Activity a = OrderHost.grab(tag, DD_Push.class);
		assertTrue(until(() -> {
			Intent i = shadowOf(a).peekNextStartedActivity();
			return i != null && "tel:13911112222".equals(i.getDataString());
		}, 12000));
		assertTrue(new DBManager(a).isDailedPhone(Integer.parseInt(server().order(tag).get("TID"))));
		OrderHost.open(tag, DD_Push.class);
		assertTrue(toast("已经自动拨打过，如需再次拨打请点击拨打乘客电话按钮拨打"));

		shadowOf(a.getApplication()).checkActivities(true); // no phone app takes the call
		OrderHost.grab(OrderHost.order("fName", "v1003.amr", "UseTime", "2"), DD_V_Push.class);
		assertTrue(until(() -> ShadowToast.showedToast("请打开手机的电话程序拨打"), 12000));
	}

	@Test
	public void voiceOrderPlaysItsVoiceAndComplaintClosesTheSpinner() throws Exception {
		String tag = OrderHost.order("fName", "v1001.amr", "UseTime", "2");
		Activity a = OrderHost.grab(tag, DD_V_Push.class);
		String s = AppHost.screen(a);
		assertTrue(s, s.contains("\"播放上车地点>>\"") && s.contains("\"语音单-请听语音\"") && s.contains("\"现在\""));
		assertTrue(said("您已抢单!请处理订单。语音订单请及时联系乘客。"));
		tap(a, "播放上车地点>>");
		assertTrue(OrderHost.plays(PlayVoice.class, "mediaPlayer", "v1001.amr"));
		tap(a, "返回");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请确认已接到乘客后再返回。剩余确认时间:"));
		assertFalse(a.isFinishing());
		a.getSharedPreferences("awztaxi", 0).edit().putString("mPassword", "wrong").commit();
		tap(a, "投诉");
		assertTrue(toast("身份验证失败,请重新登录"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("held", status(tag));
	}

	@Test
	public void carpoolOrderIsAcceptedOrDeclined() throws Exception {
		String tag = OrderHost.order("Fw", "266");
		Activity a = OrderHost.grab(tag, DD_AD_Push.class);
		assertTrue(AppHost.screen(a).contains("\"顾客:13912345678\""));
		assertTrue(said("拼车及货运单请及时联系顾客确认"));
		server().setDown("taxi.example", true);
		tap(a, "确定接单");
		OrderHost.confirm();
		assertTrue(toast("操作失败，请重试"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("held", status(tag));
		server().setDown("taxi.example", false);
		tap(a, "确定接单");
		OrderHost.confirm();
		assertTrue(toast("已确认接单"));
		assertEquals("done", status(tag));

		tag = OrderHost.order("Fw", "266");
		a = OrderHost.grab(tag, DD_AD_Push.class);
		tap(a, "不接单");
		assertTrue(toast("已放弃该订单"));
		assertEquals("open", status(tag));
		assertTrue(a.isFinishing());
	}

	@Test
	public void olderCopiesDoTheSame() throws Exception {
		String tag = OrderHost.order();
		Activity a = OrderHost.grab(tag, DD_Push_250228.class);
		assertTrue(AppHost.screen(a).contains("\"乘客:13912345678\""));
		tap(a, "投诉");
		assertTrue(toast("投诉已提交,感谢反馈"));
		assertTrue(until(a::isFinishing, 3000));
		assertEquals("complained", status(tag));

		tag = OrderHost.order("fName", "v1002.amr", "UseTime", "2");
		a = OrderHost.grab(tag, DD_V_Push_250228.class);
		assertTrue(AppHost.screen(a).contains("\"播放上车地点>>\""));
		tap(a, "取消订单");
		OrderHost.confirm();
		assertTrue(toast("订单已取消"));
		assertEquals("open", status(tag));
	}
}
