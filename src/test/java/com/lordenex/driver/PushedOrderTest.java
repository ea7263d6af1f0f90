package com.lordenex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PushedOrderTest {

	@Before
	public void setUp() throws Exception {
		Listen.listening();
		Listen.located();
		Listen.started();
	}

	private static Dds stored(String id) {
		for (Dds d : new DBManager(Listen.app()).queryLatest()) {
			if (d.getPid().equals(id)) {
				return d;
			}
		}
		return null;
	}

	/** An order pushed on the Ali channel is stored, popped up, read out, counted down, and closed by another driver's grab. */
	@Test
	public void popsUpReadsOutAndClosesOnAnotherGrab() throws Exception {
		String id = Listen.order(1000, "Fee", "5");
		Listen.ali(AppHost.server().pushText(id));
		assertEquals(AppHost.server().order(id).get("TID"), "" + stored(id).getTid());
		Intent pop = Listen.next(My_DD_Dlg.class);
		assertEquals(id, pop.getStringExtra("Tag"));
		My_DD_Dlg dlg = AppHost.run(My_DD_Dlg.class, pop);
		assertTrue(Listen.text(dlg, R.id.text_from).startsWith("东港区政府"));
		assertTrue(Listen.text(dlg, R.id.text_to).startsWith("日照站"));
		assertEquals("实时订单", Listen.text(dlg, R.id.textViewTop));
		assertTrue(Listen.text(dlg, R.id.textViewMoney).matches("1[01][0-9]米\t加费5元"));
		AppHost.idle(300);
		assertTrue(Listen.spoken(), Listen.spoken().matches("1[01][0-9]米\t加费5元东港区政府到日照站,加费5元"));
		AppHost.idle(1200);
		assertTrue(Listen.text(dlg, R.id.btn_qiang).startsWith("读单中\n"));
		Intent read = shadowOf(Listen.app()).getBroadcastIntents().get(shadowOf(Listen.app()).getBroadcastIntents().size() - 1);
		assertEquals("2 " + id, read.getStringExtra("FailACT") + " " + read.getStringExtra("Tag")); // reading finished

		AppHost.server().grabFor(id, "10002");
		Listen.ali(AppHost.server().resultPushText(id));
		assertTrue(dlg.isFinishing());
		assertEquals("鲁L10002", stored(id).getTaxi());
	}

	/** A far order waits in MyPushService; the keyguard and a voice order pick the other pop-ups. */
	@Test
	public void delayAndPopUpChoice() throws Exception {
		String far = Listen.order(8000);
		Listen.jpush(AppHost.server().pushText(far));
		Intent wait = Listen.service(MyPushService.class);
		assertEquals(1000, wait.getIntExtra("ms", 0));
		Robolectric.buildService(MyPushService.class, wait).create().startCommand(0, 1);
		assertTrue(Listen.started().isEmpty());
		assertEquals(far, Listen.next(My_DD_Dlg.class).getStringExtra("Tag"));

		Listen.locked(true);
		Listen.ali(AppHost.server().pushText(Listen.order(500)));
		Listen.next(My_DD_Lock.class);
		Listen.ali(AppHost.server().pushText(Listen.order(500, "UseTime", "2", "fName", "v1.wav")));
		Listen.next(My_VDD_Lock.class);
		Listen.locked(false);
		Listen.ali(AppHost.server().pushText(Listen.order(500, "UseTime", "2", "fName", "v2.wav")));
		DataSource recording = DataSource.toDataSource(CARURL.VURL + "v2.wav");
		ShadowMediaPlayer.addMediaInfo(recording, new ShadowMediaPlayer.MediaInfo(3000, 0));
		My_VDD_Dlg voice = AppHost.run(My_VDD_Dlg.class, Listen.next(My_VDD_Dlg.class));
		assertEquals("请听语音", Listen.text(voice, R.id.text_to).trim());
		AppHost.idle(200);
		Field player = My_VDD_Dlg.class.getDeclaredField("mediaPlayer");
		player.setAccessible(true);
		ShadowMediaPlayer played = shadowOf((MediaPlayer) player.get(voice));
		assertEquals(recording + " STARTED", played.getDataSource() + " " + played.getState());
	}

	/** Two far orders started in MyPushService within its delay each pop up with their own Tag. */
	@Test
	public void twoDelayedOrdersPopUpEachTheirOwn() throws Exception {
		String first = Listen.order(8000), second = Listen.order(8000);
		Listen.jpush(AppHost.server().pushText(first));
		Intent waitFirst = Listen.service(MyPushService.class);
		Listen.jpush(AppHost.server().pushText(second));
		Intent waitSecond = Listen.service(MyPushService.class);
		assertEquals(first + " " + second, waitFirst.getStringExtra("Tag") + " " + waitSecond.getStringExtra("Tag"));
		MyPushService service = Robolectric.buildService(MyPushService.class, waitFirst).create().startCommand(0, 1).get();
		service.onStartCommand(waitSecond, 0, 2); // the same service, still within the first's delay
		assertTrue(Listen.started().isEmpty());
		Set<String> popped = new HashSet<>();
		popped.add(Listen.next(My_DD_Dlg.class).getStringExtra("Tag"));
		popped.add(Listen.next(My_DD_Dlg.class).getStringExtra("Tag"));
		assertEquals(new HashSet<>(Arrays.asList(first, second)), popped);
	}

	/** Filters (district, group, fix age, distance with OpenDis, repeats), reservations and gift orders, unknown texts. */
	@Test
	public void filtersAndKinds() throws Exception {
		CARURL.PianHao = 1;
		String[] dropped = {Listen.order(1000, "QX", "371102"), Listen.order(1000, "Grp", "5"), Listen.order(40000, "Dis", "4000")};
		for (String id : dropped) {
			Listen.ali(AppHost.server().pushText(id));
			assertTrue(Listen.started().isEmpty() && stored(id) == null);
			assertTrue(Listen.notice().startsWith("听单正常:"));
		}
		CARURL.PianHao = 2;
		CARURL.LocTime -= 180;
		Listen.ali(AppHost.server().pushText(Listen.order(1000)));
		assertTrue(Listen.started().isEmpty());
		CARURL.LocTime += 180;

		String far = Listen.order(40000, "Dis", "5000");
		Listen.ali(AppHost.server().pushText(far));
		assertEquals(3500, Listen.service(MyPushService.class).getIntExtra("ms", 0));
		shadowOf(Listen.app()).clearStartedServices();
		Listen.ali(AppHost.server().pushText(far));
		assertNull(Listen.service(MyPushService.class));
		String anyDistance = Listen.order(90000, "UseTime", "1");
		Listen.ali(AppHost.server().pushText(anyDistance));
		assertEquals(anyDistance, Listen.service(MyPushService.class).getStringExtra("Tag"));
		Listen.ali("aWz");
		Listen.ali("aWz_p_q-unknown-command;");
		assertTrue(Listen.started().isEmpty());

		long at = System.currentTimeMillis() + 3600000;
		Listen.ali(AppHost.server().pushText(Listen.order(1000, "UseTime", "" + at)));
		My_DD_Dlg dlg = AppHost.run(My_DD_Dlg.class, Listen.next(My_DD_Dlg.class));
		String when = new java.text.SimpleDateFormat("MM-dd HH:mm").format(new java.util.Date(at));
		assertEquals(when, Listen.text(dlg, R.id.textViewTop));
		AppHost.idle(300);
		assertEquals("预约:" + when + "从东港区政府到日照站", Listen.spoken());
		Listen.ali(AppHost.server().pushText(Listen.order(1000, "UseTime", "-1")));
		dlg = AppHost.run(My_DD_Dlg.class, Listen.next(My_DD_Dlg.class));
		assertEquals("礼品单", Listen.text(dlg, R.id.textViewTop));
		AppHost.idle(300);
		assertEquals("礼品抢单:东港区政府日照站", Listen.spoken());
		Listen.started();
		dlg.findViewById(R.id.close_btn).performClick(); // dismissed
		assertTrue(dlg.isFinishing());
		assertEquals(".MainActivity", Listen.started().get(0));

		Listen.login(); // a new login keeps today's orders
		assertTrue(stored(anyDistance) != null);
	}
}
