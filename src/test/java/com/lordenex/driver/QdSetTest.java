package com.lordenex.driver;

import static com.lordenex.driver.MainSteps.next;
import static com.lordenex.driver.MainSteps.tap;
import static com.lordenex.driver.MainSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** QdSet, the listening settings Login opens: each control saved and read back, each button's screen. */
@RunWith(RobolectricTestRunner.class)
public class QdSetTest {

	private QdSet q;

	@Before
	public void setUp() throws Exception {
		MainSteps.prepare();
		Intent opened = MainSteps.login(MainSteps.MOB, MainSteps.PW);
		assertEquals(QdSet.class.getName(), opened.getComponent().getClassName());
		q = (QdSet) AppHost.run(opened);
	}

	/** A finger on the slider: down, moved to a step, up. */
	private void drag(int id, int to) {
		SeekBar bar = q.findViewById(id);
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		l.onStartTrackingTouch(bar);
		bar.setProgress(to);
		l.onStopTrackingTouch(bar);
	}

	private static final int[] BOXES = {R.id.checkBox_YuYinAuTo, R.id.checkBox_DailAuTo, R.id.checkBox_TingAuTo,
			R.id.checkBox_TingErrAuTo, R.id.checkBox_SMS, R.id.checkBox_Web, R.id.checkBox_FastRead, R.id.checkBox_JmpList};
	private static final String[] KEYS = {"YinLiangAuTO", "DailAuTo", "TingAuTo", "TingErrAuTo", "SMS", "webTX", "FastRead",
			"JmpList"};

	@Test
	public void eachSettingIsSavedAndReadBackOnReopen() {
		assertEquals("简单设置 持久在线", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		boolean[] was = new boolean[BOXES.length];
		for (int i = 0; i < BOXES.length; i++) {
			CheckBox box = q.findViewById(BOXES[i]);
			was[i] = box.isChecked();
			box.performClick();
		}
		drag(R.id.seekBarJianGe, 10);
		assertEquals("the interval is at least 25 s", "定位间隔:25秒 重新开始抢单生效", text(q, R.id.textViewJianGe));
		drag(R.id.seekBarJianGe, 40);
		drag(R.id.seekBarSuDu, 8);
		drag(R.id.seekBarJuLi, 300);
		assertEquals("the distance is at least 500 m", "设置为500米", text(q, R.id.TextViewJuLi));
		drag(R.id.seekBarJuLi, 2000);
		((RatingBar) q.findViewById(R.id.ratingBarReadTimes)).setRating(2);
		((RatingBar) q.findViewById(R.id.ratingBarLeaveTimes)).setRating(5);
		q.findViewById(R.id.radio0).performClick();
		q.findViewById(R.id.radioPostMod2).performClick();

		SharedPreferences p = q.getSharedPreferences("awztaxi", 0), gps = q.getSharedPreferences("gps", 0);
		for (int i = 0; i < BOXES.length; i++) {
			assertEquals(KEYS[i], !was[i], p.getBoolean(KEYS[i], was[i]));
		}
		assertEquals("[false, true, false, true, true, false, false]", java.util.Arrays.toString(new boolean[] {
				CARURL.YinLiangAuTO == was[0], CARURL.TingAuTo, CARURL.TingErrAuTo, CARURL.SMS, CARURL.webTX,
				CARURL.FastRead, CARURL.JmpList}));
		assertEquals(!was[3], gps.getBoolean("TingErrAuTo", was[3]));
		assertEquals("40 8 2000 2000 2 2 5 0 2", p.getInt("JianGe", 0) + " " + p.getInt("TtsSuDu", 0) + " "
				+ p.getInt("DIS", 0) + " " + gps.getInt("DIS", 0) + " " + p.getInt("ReadTimes", 0) + " "
				+ gps.getInt("ReadTimes", 0) + " " + p.getInt("LeaveTimes", 0) + " " + p.getInt("PianHao", 9) + " "
				+ p.getInt("PostMod", 0));
		assertEquals("40 8 2000 2 5 0 2", CARURL.JianGe + " " + CARURL.SuDu + " " + CARURL.DIS + " " + CARURL.ReadTimes
				+ " " + CARURL.LeaveTimes + " " + CARURL.PianHao + " " + CARURL.PostMod);

		QdSet again = AppHost.run(QdSet.class, new Intent());
		for (int i = 0; i < BOXES.length; i++) {
			assertEquals(KEYS[i], !was[i], ((CheckBox) again.findViewById(BOXES[i])).isChecked());
		}
		assertEquals("定位间隔:40秒", text(again, R.id.textViewJianGe));
		assertEquals("语音报单速度很快", text(again, R.id.textViewSuDu));
		assertEquals("设置为2000米", text(again, R.id.TextViewJuLi));
		assertEquals("设置为报单2次", text(again, R.id.TextViewReadTimes));
		assertEquals("设置为保留5分钟", text(again, R.id.TextViewLeaveTimes));
		assertTrue(((RadioButton) again.findViewById(R.id.radio0)).isChecked());
		assertTrue(((RadioButton) again.findViewById(R.id.radioPostMod2)).isChecked());
	}

	/** Settings saved in QdSet hold after a new start: the next pushed order is read the saved number of times. */
	@Test
	public void settingsHoldAfterANewStart() throws Exception {
		((RatingBar) q.findViewById(R.id.ratingBarReadTimes)).setRating(3);
		((RatingBar) q.findViewById(R.id.ratingBarLeaveTimes)).setRating(4);
		drag(R.id.seekBarJianGe, 47);
		CARURL.ReadTimes = 1; // a new process: the statics as the class starts them
		CARURL.LeaveTimes = 3;
		CARURL.JianGe = 25;
		Listen.listening();
		assertEquals("3 4 47", CARURL.ReadTimes + " " + CARURL.LeaveTimes + " " + CARURL.JianGe);
		Listen.located();
		String id = Listen.order(1000);
		Listen.ali(AppHost.server().pushText(id));
		AppHost.run(My_DD_Dlg.class, Listen.next(My_DD_Dlg.class));
		AppHost.idle(300);
		assertEquals(Listen.spoken(), 3, Listen.spoken().split(",重复:").length);
	}

	@Test
	public void buttonsOpenWhatTheyOpen() {
		String[][] dialogs = {{"autoSet", "自启动设置", Settings.ACTION_APPLICATION_DETAILS_SETTINGS},
				{"powerSet", "省电设置", Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS},
				{"batterySet", "后台服务持续运行设置", Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS}};
		for (String[] d : dialogs) {
			tap(q, d[0]);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(d[1], shadowOf(dialog).getTitle().toString());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertEquals(d[2], next().getAction());
		}
		for (String s : new String[] {"permissionSet", "notifySet"}) {
			tap(q, s);
			Intent settings = next();
			assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
			assertEquals("package:com.lordenex.driver", settings.getDataString());
		}
		tap(q, "plc_mycar");
		assertEquals(Plc_MyCar.class.getName(), next().getComponent().getClassName());
		String[][] pages = {{"mobSet", "/mobset.php?u=13800000001&ID=10001&MODEL=", "手机权限设置"},
				{"notifyVoiceSet", "/notifyVoiceSet.php?u=13800000001&ID=10001&MODEL=", "手机通知音设置"}};
		for (String[] p : pages) {
			tap(q, p[0]);
			Intent web = next();
			assertEquals(Web.class.getName(), web.getComponent().getClassName());
			assertTrue(web.getStringExtra("URL"), web.getStringExtra("URL").contains(p[1]));
			assertEquals(p[2], web.getStringExtra("TITLE"));
		}
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.example/2020-12-01-00-03-42_0000000000_10000000000.mp3"
				+ "?Expires=1606793795&OSSAccessKeyId=YOUR_ACCESS_KEY_ID&Signature=YOUR_SIGNATURE"), new ShadowMediaPlayer.MediaInfo(800, 0));
		tap(q, "AliTest");
		AppHost.advance(100);
		assertTrue("the test sound plays", q.mediaPlayer.isPlaying());
		tap(q, "locate_back");
		Intent main = next();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP, main.getFlags());
		assertTrue(q.isFinishing());
	}
}
