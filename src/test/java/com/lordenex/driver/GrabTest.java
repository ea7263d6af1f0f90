package com.lordenex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GrabTest {

	@Before
	public void setUp() throws Exception {
		Listen.listening();
		Listen.located();
		Listen.started();
	}

	/** Pushes an order, opens its pop-up (text, lock screen) and taps grab; runs the grab service. */
	private static Intent grab(Class<? extends Activity> popUp, String id) throws Exception {
		Listen.ali(AppHost.server().pushText(id));
		Activity dlg = AppHost.run(Listen.next(popUp));
		AppHost.idle(100);
		dlg.findViewById(R.id.btn_qiang).performClick();
		return runGrab(Listen.service(MyPostPushService.class));
	}

	private static Intent runGrab(Intent grab) {
		Listen.started();
		Robolectric.buildService(MyPostPushService.class, grab).create().startCommand(0, 1);
		return AppHost.awaitStartedActivity(5000);
	}

	/** A grab that the server accepts opens the order screen and is kept as the driver's. */
	@Test
	public void grabOpensOrder() throws Exception {
		String id = Listen.order(1000);
		Intent open = grab(My_DD_Dlg.class, id);
		assertEquals(DD_Push.class.getName(), open.getComponent().getClassName());
		assertTrue("the grab's worker thread ends", AppHost.threadsEnded(MyPostPushService.class, 3000));
		assertEquals(Listen.UID, AppHost.server().order(id).get("holderUid"));
		String tid = AppHost.server().order(id).get("TID");
		assertEquals(tid, open.getStringExtra("TID"));
		assertTrue(new DBManager(Listen.app()).getMyGetTime(Integer.parseInt(tid)) > 0);
		assertTrue(Listen.notice(), Listen.notice().startsWith("抢单成功!"));
		AppHost.run(open);
		AppHost.idle(300);
		assertTrue(Listen.spoken(), Listen.spoken().endsWith("上车地点:东港区政府"));

		// the server's result push marks it this driver's; a new order then brings it back first
		Listen.ali(AppHost.server().resultPushText(id));
		Listen.started();
		Listen.ali(AppHost.server().pushText(Listen.order(1000)));
		assertEquals(id, Listen.next(DD_Push.class).getStringExtra("Tag"));
		assertTrue(Listen.notice().startsWith("请处理已接订单:"));
	}

	/** Cancelled ("5") and taken ("2") orders: the reason is spoken and shown, and MainActivity comes back. */
	@Test
	public void grabRefused() throws Exception {
		String id = Listen.order(1000);
		AppHost.server().cancelByPassenger(id);
		assertEquals(MainActivity.class.getName(), grab(My_DD_Dlg.class, id).getComponent().getClassName());
		AppHost.idle(300);
		assertEquals("订单已被乘客取消", Listen.spoken());
		assertTrue(Listen.notice().startsWith("订单已被取消"));

		id = Listen.order(1000);
		AppHost.server().grabFor(id, "10002");
		grab(My_DD_Dlg.class, id);
		AppHost.idle(300);
		assertEquals("已被 鲁L10002抢单", Listen.spoken());
		assertEquals("10002", AppHost.server().order(id).get("holderUid"));
	}

	/** A carpool or freight order (Fuwu 266) grabbed on the lock screen opens DD_AD_Push. */
	@Test
	public void lockScreenCarpool() throws Exception {
		Listen.locked(true);
		String id = Listen.order(1000, "Fw", "266");
		Listen.jpush(AppHost.server().pushText(id));
		Activity dlg = AppHost.run(Listen.next(My_DD_Lock.class));
		dlg.findViewById(R.id.btn_qiang).performClick();
		Intent open = runGrab(Listen.service(MyPostPushService.class));
		assertEquals(DD_AD_Push.class.getName(), open.getComponent().getClassName());
	}

	/** The idle-orders list grabs through fuwu_qiang_v4_notget.php. */
	@Test
	public void grabFromIdleOrders() throws Exception {
		String id = Listen.order(1000);
		DD_NotGet list = AppHost.run(DD_NotGet.class, new Intent());
		AppHost.idle(1000);
		ListView lv = list.findViewById(R.id.plc_list);
		int i = 0;
		while (!id.equals(((Map<?, ?>) lv.getAdapter().getItem(i)).get("pid"))) {
			i++;
		}
		View button = lv.getAdapter().getView(i, null, lv).findViewById(R.id.qd_not_btn);
		button.performClick();
		button.performClick();
		Intent grab = Listen.service(MyPostPushService.class);
		assertEquals("1", grab.getStringExtra("strNotGet"));
		Intent open = runGrab(grab);
		assertEquals(DD_Push.class.getName(), open.getComponent().getClassName());
		assertEquals(Listen.UID, AppHost.server().order(id).get("holderUid"));
	}
}
