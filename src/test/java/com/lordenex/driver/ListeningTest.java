package com.lordenex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.floatWindow.FloatWindow;
import com.lordenex.keepLiveService.LocService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class ListeningTest {

	@After
	public void tearDown() {
		RxJavaPlugins.reset();
	}

	/** Start listening, report the position over UDP, re-listen every 15 s, stop. */
	@Test
	public void startReportRelistenStop() throws Exception {
		MainActivity main = Listen.listening();
		CloudPushService ali = PushServiceFactory.getCloudPushService();
		assertEquals("true", AppHost.server().driver(Listen.UID).get("listening"));
		assertEquals("[SIJI, 371103, 1002, 272, 0]", JPushInterface.getTags().toString());
		assertEquals(Listen.MOB_NO, JPushInterface.getAlias());
		assertTrue(ali.isPushChannelOn() && ali.getTags().contains(Listen.QX) && ali.getAliases().contains(Listen.MOB_NO));
		assertNotNull(Listen.service(TraceServiceImpl.class));

		ServiceController<LocService> loc = Listen.located();
		assertNotNull(shadowOf(loc.get()).getLastForegroundNotification());
		Map<String, String> d = AppHost.server().driver(Listen.UID);
		assertTrue(CARURL.bdlat > 35100000 && CARURL.bdlng > 119300000);
		assertEquals(CARURL.bdlat + "," + CARURL.bdlng, d.get("bdLat") + "," + d.get("bdLng"));
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			assertFalse("a report's send thread is kept in a loop", t.getClass().getName().endsWith("LocService$sendThread"));
		}

		TestScheduler clock = new TestScheduler();
		RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
		Robolectric.buildService(TraceServiceImpl.class, Listen.service(TraceServiceImpl.class)).create().startCommand(0, 1);
		JPushInterface.stopPush(Listen.app());
		Listen.app().getSharedPreferences("awztaxi", 0).edit().putLong("QiangStart", 0).commit();
		shadowOf(Listen.app()).clearStartedServices();
		clock.advanceTimeBy(15, TimeUnit.SECONDS);
		AppHost.idle(500);
		assertFalse(JPushInterface.isPushStopped(Listen.app()));
		assertTrue(Listen.app().getSharedPreferences("awztaxi", 0).getLong("QiangStart", 0) > 0);
		assertNull(Listen.service(LocService.class));

		main.findViewById(R.id.bt_start).performClick();
		AppHost.idle(200);
		assertEquals("点击接单", Listen.text(main, R.id.tv_login_info));
		assertEquals(0, Listen.app().getSharedPreferences("awztaxi", 0).getInt("isQiang", 1));
		assertTrue(JPushInterface.isPushStopped(Listen.app()) && !ali.isPushChannelOn());
		assertEquals(LocService.class.getName(), shadowOf(Listen.app()).getNextStoppedService().getComponent().getClassName());
		loc.destroy();
		AppHost.idle(100);
		assertTrue(shadowOf(loc.get()).isForegroundStopped());
		assertNull(FloatWindow.get("default_float_window_tag"));
	}

	/** Each shortcut of the floating button opens what its setting names; none while an order is shown. */
	@Test
	public void floatingButton() throws Exception {
		Listen.listening();
		AppHost.idle(100);
		WindowManager wm = (WindowManager) Listen.app().getSystemService(Context.WINDOW_SERVICE);
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
		View button = views.get(views.size() - 1);
		Listen.started();
		button.performClick();
		AppHost.idle(100);
		assertEquals("请设置快捷功能", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(".FloatSettings"), Listen.started());

		CARURL.FloatTo = 1;
		CARURL.tel = "13700000000";
		button.performClick();
		Intent call = shadowOf(Listen.app()).getNextStartedActivity();
		assertEquals("android.intent.action.CALL tel:13700000000", call.getAction() + " " + call.getData());
		String[] opens = {"", "", ".DD_My", ".MainActivity", ".DD_NotGet"};
		for (int to = 2; to <= 4; to++) {
			CARURL.FloatTo = to;
			button.performClick();
			AppHost.idle(200);
			assertEquals(Collections.singletonList(opens[to]), Listen.started());
		}
		Listen.top(DD_Push.class);
		button.performClick();
		AppHost.idle(200);
		assertEquals("请等待订单播报或处理完毕后再点击", ShadowToast.getTextOfLatestToast());
		assertTrue(Listen.started().isEmpty());
	}
}
