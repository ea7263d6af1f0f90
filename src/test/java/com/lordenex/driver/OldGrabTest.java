package com.lordenex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** The older grab: QdActivity (fuwu_qiang_push.php), MyPostPushService_HttpURL_BAK (fuwu_qiang_(ad_)v2.php), MyQDServiceApacheHttpBak. */
@RunWith(RobolectricTestRunner.class)
public class OldGrabTest {

	@Before
	public void setUp() throws Exception {
		OldVer.login();
		CARURL.isPlaying = false;
		CARURL.isGetCustomer = true;
	}

	private static String order(String fuwu) {
		return AppHost.server().createOrder(Map.of("Mob", "13912345678", "Add", "万平口", "ToAdd", "日照站", "Fw", fuwu));
	}

	/** The extras an order carries (the grab screens' and services' bundle). */
	private static Intent extras(Intent i, String tag, String fName) {
		return i.putExtra("Tag", tag).putExtra("ID", tag).putExtra("Mob", "13912345678").putExtra("Place", "万平口")
				.putExtra("GotoPlace", "日照站").putExtra("NeedTime", "0").putExtra("Fee", "0").putExtra("iLAT", "35.40")
				.putExtra("iLNG", "119.50").putExtra("fName", fName).putExtra("DIS", 800).putExtra("isOK", "0");
	}

	private static String finished(QdActivity qd) {
		for (int i = 0; i < 200 && !qd.isFinishing(); i++) {
			AppHost.idle(25);
		}
		assertTrue(qd.isFinishing());
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void grabScreenGrabsOnOpenAndSaysWhyNot() throws Exception {
		String text = order("272");
		QdActivity qd = AppHost.run(QdActivity.class, extras(new Intent(), text, "0"));
		assertEquals("您已经抢单成功了！", finished(qd));
		Intent push = OldVer.next();
		assertEquals("DD_Push", OldVer.cls(push));
		assertEquals(text, push.getStringExtra("Tag"));
		assertEquals(AppHost.server().order(text).get("TID"), push.getStringExtra("TID"));
		assertTrue(AppHost.screen(AppHost.run(push)).contains("\"乘客:13912345678\""));
		assertEquals("10001", AppHost.server().order(text).get("holderUid"));
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		assertNull(sms.getLastSentTextMessageParams());

		String voice = order("272");
		finished(AppHost.run(QdActivity.class, extras(new Intent(), voice, "v1.wav")));
		assertEquals("DD_V_Push", OldVer.cls(OldVer.next()));
		assertEquals("13912345678", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("您好！我是张师傅,会准时去接您.", sms.getLastSentTextMessageParams().getText());

		String gone = order("272");
		AppHost.server().cancelByPassenger(gone);
		assertEquals("抢单失败!订单已被乘客取消", finished(AppHost.run(QdActivity.class, extras(new Intent(), gone, "0"))));
		assertNull(OldVer.next());
	}

	@Test
	public void grabScreenMovesItsProgressMarkerAndNeedsAnOrder() throws Exception {
		QdActivity qd = AppHost.run(QdActivity.class, extras(new Intent(), order("272"), "0"));
		View over = qd.findViewById(R.id.over);
		float width = qd.findViewById(R.id.content).getWidth();
		assertTrue(width > 0);
		finished(qd);
		String[] steps = {"第四步", "第二步", "第五步", "第一步"};
		float[] at = {width * 0.736f, width * 0.289f, width, 0};
		for (int i = 0; i < steps.length; i++) {
			OldVer.tap(qd, steps[i]);
			AppHost.advance(600);
			assertEquals(steps[i], at[i], over.getTranslationX(), 0.5f);
		}

		QdActivity none = AppHost.run(QdActivity.class, new Intent());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("未接收到bundle信息", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle(0);
		assertTrue(none.isFinishing());
	}

	private static Intent grabService(String tag, String fuwu) {
		Intent i = extras(new Intent("com.lordenex.driver.MyPostPushService"), tag, "0").putExtra("Fuwu", fuwu);
		i.setClass(RuntimeEnvironment.getApplication(), MyPostPushService_HttpURL_BAK.class);
		Robolectric.buildService(MyPostPushService_HttpURL_BAK.class, i).create().startCommand(0, 1);
		return AppHost.awaitStartedActivity(5000);
	}

	private static String failAct() {
		for (Intent b : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("action.updateDdListUI".equals(b.getAction())) {
				return b.getStringExtra("FailACT");
			}
		}
		return null;
	}

	@Test
	public void olderGrabServiceGrabsTextAndAdOrders() throws Exception {
		String text = order("272");
		Intent push = grabService(text, "272");
		assertEquals("DD_Push", OldVer.cls(push));
		assertEquals(AppHost.server().order(text).get("TID"), push.getStringExtra("TID"));
		assertTrue(AppHost.screen(AppHost.run(push)).contains("\"乘客:13912345678\""));
		assertEquals("10001", AppHost.server().order(text).get("holderUid"));
		assertEquals("0", failAct());

		String ad = order("266");
		assertEquals("266", grabService(ad, "266").getStringExtra("Fuwu"));
		assertEquals("10001", AppHost.server().order(ad).get("holderUid"));

		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		String gone = order("272");
		AppHost.server().cancelByPassenger(gone);
		Intent back = grabService(gone, "272");
		assertEquals("MainActivity", OldVer.cls(back));
		assertEquals("订单已被乘客取消", ShadowToast.getTextOfLatestToast());
		assertEquals("1", failAct());
	}

	/** Starts the popup service for an order; the screen it opened within ms, or null. */
	private static Intent popup(String needTime, long ms) {
		Intent i = new Intent("com.lordenex.driver.MyQDService").putExtra("ms", 50).putExtra("Tag", "" + System.currentTimeMillis())
				.putExtra("TID", "7").putExtra("Mob", "13912345678").putExtra("Place", "万平口").putExtra("NeedTime", needTime);
		i.setClass(RuntimeEnvironment.getApplication(), MyQDServiceApacheHttpBak.class);
		Robolectric.buildService(MyQDServiceApacheHttpBak.class, i).create().startCommand(0, 1);
		return AppHost.awaitStartedActivity(ms);
	}

	@Test
	public void olderPopupServiceOpensTheOrderAfterItsDelay() throws Exception {
		Intent dlg = popup("0", 5000);
		assertEquals("My_DD_Dlg", OldVer.cls(dlg));
		assertEquals("万平口", dlg.getStringExtra("Place"));
		assertEquals("鲁L10001", dlg.getStringExtra("carno"));
		Listen.top(MainActivity.class); // the screen the phone shows under the pop-up
		assertEquals("万平口", ((TextView) AppHost.run(dlg).findViewById(R.id.text_from)).getText().toString().trim());
		assertNull(popup("2", 1000));
		CARURL.isPlaying = false;
		assertEquals("My_VDD_Dlg", OldVer.cls(popup("2", 5000)));
		CARURL.isPlaying = false;
		CARURL.isGetCustomer = false;
		assertNull(popup("0", 1000));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		String text = "";
		for (int i = 0; i < 100 && !text.startsWith("抢单后请确认已接乘客否则不弹新单:"); i++) {
			AppHost.idle(50);
			text = shadowOf(nm).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		}
		assertTrue(text, text.startsWith("抢单后请确认已接乘客否则不弹新单:"));
	}
}
