package com.lordenex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.lordenex.keepLiveService.LocService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	private ServiceController<LocService> loc;

	@Before
	public void setUp() throws Exception {
		Listen.listening();
		loc = Listen.located();
		Listen.started();
		shadowOf(Listen.app()).clearStartedServices();
	}

	/** NetMonitorReceiver, registered by MainActivity: brings back the location service and the daemon. */
	@Test
	public void netMonitor() throws Exception {
		shadowOf((ActivityManager) Listen.app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.emptyList());
		loc.destroy(); // killed while listening
		AppHost.idle(100);
		assertNotNull(Listen.service(LocService.class));
		Listen.app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		AppHost.idle(100);
		assertNotNull(Listen.service(TraceServiceImpl.class));
		shadowOf((ConnectivityManager) Listen.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Listen.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppHost.idle(100);
		assertEquals("网络已断开", ShadowToast.getTextOfLatestToast());
	}

	/** GeTui's pass-through message, MyQDService's delayed pop-up, and JPush's service action. */
	@Test
	public void sdkServices() throws Exception {
		Robolectric.buildService(GeTuiService.class, new Intent().putExtra("payload", AppHost.server().pushText(Listen.order(1000))))
				.create().startCommand(0, 1);
		Listen.next(My_DD_Dlg.class);
		String far = Listen.order(8000);
		Robolectric.buildService(GeTuiService.class, new Intent().putExtra("payload", AppHost.server().pushText(far)))
				.create().startCommand(0, 1);
		Robolectric.buildService(MyPushService.class, Listen.service(MyPushService.class)).create().startCommand(0, 1);
		assertEquals(far, Listen.next(My_DD_Dlg.class).getStringExtra("Tag"));

		Bundle order = new Bundle();
		order.putString("Tag", "" + System.currentTimeMillis());
		order.putString("TID", "77");
		order.putString("Place", "万达广场");
		order.putString("NeedTime", "0");
		order.putInt("ms", 200);
		Robolectric.buildService(MyQDService.class, new Intent(MyQDService.class.getName()).putExtras(order)).create().startCommand(0, 1);
		assertEquals("万达广场", Listen.next(My_DD_Dlg.class).getStringExtra("Place"));

		Intent jcore = new Intent("cn.jiguang.user.service.action").setPackage(Listen.app().getPackageName());
		assertEquals(JPushService.class.getName(), Listen.app().getPackageManager().resolveService(jcore, 0).serviceInfo.name);
		assertTrue(Listen.started().isEmpty());
	}

	/** The voice prompts: PlayVoice's bundled and streamed sounds hold isPlaying while they play; MediaPlayerUtil reports "30", then "3". */
	@Test
	public void voicePrompts() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CARURL.VURL + "a.wav"), new ShadowMediaPlayer.MediaInfo(800, 0));
		for (String[] sound : new String[][] {{"order_grab_failed", "true"}, {"a.wav", "false"}}) {
			PlayVoice.play(Listen.app(), sound[0], "", Boolean.parseBoolean(sound[1]));
			AppHost.idle(50);
			assertTrue(sound[0], CARURL.isPlaying);
			AppHost.advance(1000);
			assertFalse(CARURL.isPlaying);
		}
		shadowOf(Listen.app()).clearBroadcastIntents();
		MediaPlayerUtil player = new MediaPlayerUtil();
		player.setDataSource(CARURL.VURL + "a.wav");
		player.setOnPreparedListener(null);
		player.setOnCompletionListener(null);
		player.prepareAsync();
		AppHost.advance(1000);
		String acts = "";
		for (Intent i : shadowOf(Listen.app()).getBroadcastIntents()) {
			acts += i.getStringExtra("FailACT") + " ";
		}
		assertEquals("30 3 ", acts);
	}
}
