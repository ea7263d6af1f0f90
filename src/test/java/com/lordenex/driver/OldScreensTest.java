package com.lordenex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The other-version screens: CCActivity, TXLActivity, TXLSearch, WLDialog, DD_TopRightDialog, Qd_Rec (User_Info_bk: AccountTest). */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {

	@Before
	public void setUp() throws Exception {
		OldVer.login();
	}

	private static AlertDialog dialog() {
		AppHost.idle(0);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static int rows(ListView lv) {
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
	}

	@Test
	public void messageListRefreshesDeletesAndClears() throws Exception {
		int id = AppHost.server().addMessage("10001", "停车通知", "调度中心", "今晚临时管制");
		int mine = 0;
		for (Map<String, String> m : AppHost.server().messages()) {
			mine += java.util.Arrays.asList("", "10001", "鲁L10001", "13800000001").contains(m.get("to")) ? 1 : 0;
		}
		CCActivity cc = AppHost.run(CCActivity.class, new Intent());
		for (String other : new String[] {"车辆位置", "周边出租车", "常用地点", "GPS", "指定位置出租车"}) {
			assertNull(other, OldVer.find(cc.getWindow().getDecorView(), other));
		}
		ListView lv = cc.findViewById(R.id.plc_list);
		assertEquals(0, rows(lv));
		OldVer.tap(cc, "刷新");
		for (int i = 0; i < 100 && rows(lv) < mine; i++) {
			AppHost.idle(50);
		}
		assertEquals(mine, rows(lv));
		assertEquals("通知刷新成功", ShadowToast.getTextOfLatestToast());
		@SuppressWarnings("unchecked")
		Map<String, Object> top = (Map<String, Object>) lv.getItemAtPosition(0);
		assertEquals("停车通知", top.get("TITLE"));
		lv.performItemClick(null, 0, 0);
		Intent read = OldVer.next();
		assertEquals("Sys_Msg", OldVer.cls(read));
		assertEquals("" + id, read.getStringExtra("ID"));
		assertEquals("今晚临时管制", read.getStringExtra("Msg"));

		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		shadowOf(dialog()).clickOnItem(3);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle(0);
		assertEquals(mine - 1, rows(lv));
		SharedPreferences store = RuntimeEnvironment.getApplication().getSharedPreferences("awzmsg", 0);
		assertEquals(mine - 1, store.getInt("MSGCOUNT", 0));
		assertFalse(store.contains("MSG" + id + "Title"));
		assertEquals(mine - 1, rows((ListView) AppHost.run(CCActivity.class, new Intent()).findViewById(R.id.plc_list)));

		OldVer.tap(cc, "清空");
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle(0);
		assertEquals(0, rows(lv));
		assertEquals(id, store.getInt("MaxID", 0));
		OldVer.tap(cc, "返回");
		assertTrue(cc.isFinishing());
	}

	private static String sms(TXLActivity a) {
		Intent i = OldVer.tap(a, "发短信");
		assertEquals("【公司通知】", i.getStringExtra("sms_body"));
		return i.getDataString();
	}

	@Test
	public void colleagueListSelectsAndTextsTheCheckedNumbers() throws Exception {
		TXLActivity t = AppHost.run(TXLActivity.class, new Intent());
		ListView lv = t.findViewById(R.id.lv);
		assertEquals("1张建国 鲁L10001 13800000001", lv.getItemAtPosition(0));
		assertEquals("2李卫东 鲁L10002 13800000002", lv.getItemAtPosition(1));
		int all = rows(lv);
		TextView tv = t.findViewById(R.id.tv);
		OldVer.tap(t, "全选");
		assertEquals("已选中" + all + "项", tv.getText().toString());
		String everyone = sms(t);
		assertTrue(everyone, everyone.startsWith("smsto:13800000001,13800000002"));
		assertEquals(all, everyone.split(",").length);
		OldVer.tap(t, "取消选择");
		assertEquals("已选中0项", tv.getText().toString());
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		assertEquals("已选中1项", tv.getText().toString());
		assertEquals("smsto:13800000002", sms(t));
		OldVer.tap(t, "反选");
		assertEquals(everyone.replace(",13800000002", ""), sms(t));

		TXLSearch s = AppHost.run(TXLSearch.class, new Intent());
		ListView found = s.findViewById(R.id.lv);
		OldVer.tap(s, "全选");
		((EditText) s.findViewById(R.id.editTextSearch)).setText("李");
		OldVer.tap(s, "搜索");
		assertEquals(1, rows(found));
		assertEquals("李卫东 鲁L10002 13800000002", found.getItemAtPosition(0));
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		assertEquals("已选中1项", ((TextView) s.findViewById(R.id.tv)).getText().toString());
		assertEquals("smsto:13800000002", OldVer.tap(s, "发短信").getDataString());
		OldVer.tap(s, "返回");
		assertTrue(s.isFinishing());
	}

	@Test
	public void popupsOpenTheirPagesAndCloseOnATouch() throws Exception {
		WLDialog wl = AppHost.run(WLDialog.class, new Intent());
		assertEquals("com.tencent.mm.ui.LauncherUI", OldVer.cls(OldVer.tap(wl, "微信")));
		assertTrue(wl.isFinishing());
		String[][] pages = {{"速递订单", "/sudi.php"}, {"我的收款码", "/my_money_code.php"}, {"关注公众号", "/gongzhong.php"}, {"司机小助手", "/zhushou.php"}};
		for (String[] p : pages) {
			Intent web = OldVer.tap(AppHost.run(WLDialog.class, new Intent()), p[0]);
			assertTrue(web.getStringExtra("TITLE").startsWith(p[0]));
			assertTrue(web.getStringExtra("URL").startsWith(CARURL.NEWURL + p[1] + "?quxian=371102&u=13800000001&p="));
		}
		CARURL.USER = "";
		CARURL.UID = "";
		assertTrue(OldVer.tap(AppHost.run(WLDialog.class, new Intent()), pages[0][0]).getStringExtra("URL").contains("&u=13800000001&p="));
		assertNull(OldVer.tap(AppHost.run(WLDialog.class, new Intent()), "周边出租车"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您的积分不够"));
		WLDialog touched = AppHost.run(WLDialog.class, new Intent());
		touched.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(touched.isFinishing());

		DD_TopRightDialog top = AppHost.run(DD_TopRightDialog.class, new Intent());
		Intent keyun = OldVer.tap(top, "客运");
		assertEquals("DD_My", OldVer.cls(keyun));
		assertTrue(keyun.getBooleanExtra("read", false));
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, keyun.getFlags());
		shadowOf((KeyguardManager) top.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		assertEquals("DD_My_Lock", OldVer.cls(OldVer.tap(top, "客运")));
		assertEquals("DD_My_Sd", OldVer.cls(OldVer.tap(top, "货运")));
		assertEquals("DD_My_Pc", OldVer.cls(OldVer.tap(top, "拼车")));
		top.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(top.isFinishing());
	}

	@Test
	public void grabRecordShowsWhatItIsGiven() throws Exception {
		Qd_Rec rec = AppHost.run(Qd_Rec.class, new Intent().putExtra("Title", "抢单记录").putExtra("Msg", "08:00:01 鲁L10001 抢单成功$08:00:02 鲁L10002 抢单失败"));
		assertEquals("抢单记录", ((TextView) rec.findViewById(R.id.title)).getText().toString());
		assertEquals("08:00:01 鲁L10001 抢单成功\n08:00:02 鲁L10002 抢单失败", ((TextView) rec.findViewById(R.id.msg)).getText().toString());
		OldVer.tap(rec, "确定");
		assertTrue(rec.isFinishing());
	}
}
