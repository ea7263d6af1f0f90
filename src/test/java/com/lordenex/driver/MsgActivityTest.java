package com.lordenex.driver;

import static com.lordenex.driver.MainSteps.next;
import static com.lordenex.driver.MainSteps.tap;
import static com.lordenex.driver.MainSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** MsgActivity, opened from a pushed message's notification, and Sys_Msg, which shows one message. */
@RunWith(RobolectricTestRunner.class)
public class MsgActivityTest {

	private int first;
	private ActivityController<MsgActivity> c;

	@Before
	public void setUp() throws Exception {
		MainSteps.prepare();
		MainSteps.login(MainSteps.MOB, MainSteps.PW);
		first = AppHost.server().addMessage("", "春节值班安排", "调度中心", "初一至初三$全员在岗");
		AppHost.server().addMessage("10001", "账户提醒", "客服中心", "请及时充值");
	}

	/** The driver taps the notification of a pushed message; the screen fetches its messages. */
	private Intent tapped() {
		Intent tapped = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED");
		tapped.putExtra("cn.jpush.android.ALERT", "您有一条新通知-编号:" + first);
		new MyReceiver().onReceive(org.robolectric.RuntimeEnvironment.getApplication(), tapped);
		return next();
	}

	private MsgActivity open() {
		c = Robolectric.buildActivity(MsgActivity.class, tapped()).setup();
		return refreshed();
	}

	private MsgActivity refreshed() {
		for (int i = 0; i < 100 && !"通知刷新成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
			AppHost.idle(50);
		}
		return c.get();
	}

	private Map<?, ?> item(int i) {
		return (Map<?, ?>) ((ListView) c.get().findViewById(R.id.plc_list)).getAdapter().getItem(i);
	}

	private AlertDialog longPress(int i) {
		ListView list = c.get().findViewById(R.id.plc_list);
		list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void pushedMessagesAreListedReadAndKeepTheirReadState() throws Exception {
		MsgActivity m = open();
		assertEquals(2, ((ListView) m.findViewById(R.id.plc_list)).getAdapter().getCount());
		assertEquals("春节值班安排 来自:调度中心 未读", item(0).get("TITLE") + " " + item(0).get("From") + " " + item(0).get("Read"));
		assertEquals("账户提醒 未读", item(1).get("TITLE") + " " + item(1).get("Read"));

		shadowOf((ListView) m.findViewById(R.id.plc_list)).performItemClick(0);
		Sys_Msg shown = (Sys_Msg) AppHost.run(next());
		assertEquals("春节值班安排", text(shown, R.id.display_title));
		assertTrue(text(shown, R.id.display_info), text(shown, R.id.display_info).startsWith("来自:调度中心\n日期:"));
		assertTrue(text(shown, R.id.display_info).endsWith("\n初一至初三\n全员在岗"));
		tap(shown, "okbutton0");
		assertTrue(shown.isFinishing());
		c.pause().resume();
		assertEquals("已读", item(0).get("Read"));
		assertEquals("未读", item(1).get("Read"));

		shadowOf(longPress(1)).clickOnItem(1);
		Intent sms = next();
		assertEquals("smsto:", sms.getDataString());
		assertEquals("请及时充值", sms.getStringExtra("sms_body"));
		shadowOf(longPress(0)).clickOnItem(2);
		ClipboardManager clip = (ClipboardManager) m.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("[调度中心]初一至初三$全员在岗", clip.getPrimaryClip().getItemAt(0).getText().toString());
		shadowOf(longPress(1)).clickOnItem(0);
		assertEquals("账户提醒", next().getStringExtra("Title"));

		tap(m, "sys_info");
		AlertDialog titles = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请选择通知", shadowOf(titles).getTitle().toString());
		shadowOf(titles).clickOnItem(0);
		assertEquals(Sys_Msg.class.getName(), next().getComponent().getClassName());

		ShadowToast.reset();
		tap(m, "refresh");
		for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
			AppHost.idle(50);
		}
		assertEquals("通知刷新成功", ShadowToast.getTextOfLatestToast());
		tap(m, "btn_back");
		Intent main = next();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(m.isFinishing());
	}

	@Test
	public void storedMessagesOutliveAFetchThatEndsBeforeTheScreenResumes() throws Exception {
		SharedPreferences store = org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("awzmsg", 0);
		store.edit().putInt("MSGCOUNT", 1).putString("MSG0", "901").putString("MSG901Title", "旧通知").commit();
		c = Robolectric.buildActivity(MsgActivity.class, tapped()).create();
		for (int i = 0; i < 40 && store.getInt("MSGCOUNT", 0) == 1; i++) {
			Thread.sleep(50);
		}
		c.start().resume();
		refreshed();
		assertEquals("旧通知", store.getString("MSG901Title", null));
		assertEquals(3, store.getInt("MSGCOUNT", 0));
	}

	@Test
	public void aFetchWithNothingNewLoadsWithoutAnError() {
		first += 100; // past every message: the server answers with its "-1" row, and nothing is stored yet
		open();
		assertFalse(ShadowToast.showedToast("载入数据出错 :("));
	}

	@Test
	public void savedListKeepsEveryMessageWhenTwoStoredEntriesAreDropped() {
		// a stored list whose first two slots name messages whose fields are gone
		SharedPreferences.Editor e = org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("awzmsg", 0).edit();
		e.putInt("MSGCOUNT", 4).putString("MSG0", "901").putString("MSG1", "902");
		e.putString("MSG2", "" + first).putString("MSG" + first + "Title", "春节值班安排");
		e.putString("MSG3", "" + (first + 1)).putString("MSG" + (first + 1) + "Title", "账户提醒").commit();
		open();
		SharedPreferences saved = c.get().getSharedPreferences("awzmsg", 0);
		assertEquals(2, saved.getInt("MSGCOUNT", 0));
		assertEquals("春节值班安排", saved.getString("MSG" + saved.getString("MSG0", "") + "Title", "-1"));
		assertEquals("账户提醒", saved.getString("MSG" + saved.getString("MSG1", "") + "Title", "-1"));
	}
}
