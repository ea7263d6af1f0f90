package com.lordenex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Text;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import dispatchstub.DispatchStub;

/** Plc_QdMapRec (MainActivity's 查看 on an order another driver grabbed) and its older copy Plc_QdMap. */
@RunWith(RobolectricTestRunner.class)
public class GrabbedOrderMapTest {

	private DispatchStub stub;
	private String id;

	@Before
	public void setUp() throws Exception {
		AppHost.prepare();
		stub = AppHost.server();
		AppHost.setPosition(35.4228, 119.5332);
		Map<String, String> f = new HashMap<>();
		f.put("Mob", "13712345678");
		f.put("Add", "日照站北广场");
		f.put("Lat", "35411000");
		f.put("Lng", "119510000");
		f.put("QX", "371102");
		f.put("fName", "0");
		id = stub.createOrder(f);
		stub.grabAs("10001", id, 35415000, 119520000);
		stub.grabAs("10002", id, 35416000, 119521000);
		MapRun.listen("13900000001", "map201");
	}

	@After
	public void network() throws Exception {
		MapRun.networkDown(false);
		MapRun.leave();
	}

	/** The extras MainActivity.openQdMap gives, from the order as the grab-result push told it. */
	private Intent view(Class<?> screen) {
		Map<String, String> o = stub.order(id);
		Intent i = new Intent().setClassName("com.lordenex.driver", screen.getName());
		i.putExtra("addr1", o.get("Add")).putExtra("pid", o.get("Tag")).putExtra("tid", o.get("TID"));
		i.putExtra("voice", o.get("fName")).putExtra("mTag", o.get("mTag"));
		i.putExtra("lat", o.get("Lat")).putExtra("lng", o.get("Lng"));
		i.putExtra("qdlat", o.get("qdlat")).putExtra("qdlng", o.get("qdlng"));
		return i.putExtra("taxi", o.get("holderTaxi")).putExtra("mob", "13800000001");
	}

	private static boolean spinning() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof CustomProgressDialog && d.isShowing();
	}

	private static void awaitSpinnerGone() {
		for (int i = 0; i < 100 && spinning(); i++) {
			AppHost.idle(50);
		}
	}

	@Test
	public void grabbedOrderOnTheMap() throws Exception {
		Activity a = AppHost.run(view(Plc_QdMapRec.class));
		BaiduMap map = MapRun.map(a);
		List<Marker> m = map.getMarkers();
		assertEquals(4, m.size());
		assertEquals("我的位置", m.get(0).getTitle());
		assertEquals(CARURL.bdlat / 1e6, m.get(0).getPosition().latitude, 1e-9);
		assertEquals("鲁L10001位置", m.get(1).getTitle());
		assertEquals(35.415, m.get(1).getPosition().latitude, 1e-9);
		assertEquals("乘客位置", m.get(3).getTitle());
		assertEquals(119.51, m.get(3).getPosition().longitude, 1e-9);
		assertEquals("乘客位置", ((Text) map.overlays.get(map.overlays.size() - 1)).getText());

		map.performMarkerClick(m.get(2));
		assertEquals("联系鲁L10001司机\n\n点击拨打电话", MapRun.window(map));
		map.performInfoWindowClick();
		Intent call = AppHost.awaitStartedActivity(1000);
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals("tel:13800000001", call.getDataString());

		((Plc_QdMapRec) a).ddInfo(null);
		assertEquals("上车地点：日照站北广场", MapRun.toast());

		((Plc_QdMapRec) a).ddRec(null);
		assertTrue(spinning());
		Activity rec = MapRun.next();
		assertEquals("抢单记录", MapRun.text(rec, R.id.title));
		String[] lines = MapRun.text(rec, R.id.msg).split("\n");
		assertEquals(2, lines.length);
		assertTrue(lines[0], lines[0].endsWith(" 鲁L10001 抢单成功"));
		assertTrue(lines[1], lines[1].endsWith(" 鲁L10002 抢单失败"));
		awaitSpinnerGone();

		MapRun.click(a, R.id.btn_go);
		MapRun.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("举报已提交,我们将尽快核实", MapRun.awaitToast("举报已提交,我们将尽快核实", 5000));
		assertFalse(spinning());
		Map<String, String> r = stub.reports().get(stub.reports().size() - 1);
		assertEquals("qd_jubao", r.get("kind"));
		assertEquals("鲁L10001", r.get("taxi"));
		assertEquals("鲁L20001", r.get("mytaxi"));
		assertEquals(String.valueOf(CARURL.bdlat), r.get("mylat"));
		assertTrue("the record and report workers end", AppHost.threadsEnded(Plc_QdMapRec.class, 3000));
	}

	@Test
	public void spinnersCloseWhenTheServerCannotBeReached() throws Exception {
		Plc_QdMapRec a = (Plc_QdMapRec) AppHost.run(view(Plc_QdMapRec.class));
		MapRun.networkDown(true);
		a.ddRec(null);
		assertTrue(spinning());
		awaitSpinnerGone();
		assertFalse(spinning());
		a.jubao(null);
		MapRun.press(DialogInterface.BUTTON_POSITIVE);
		awaitSpinnerGone();
		assertFalse(spinning());
	}

	@Test
	public void olderCopyPlcQdMap() throws Exception {
		Robolectric.buildActivity(Plc_QdMap.class, view(Plc_QdMap.class)).setup().destroy(); // opened once before
		Activity a = AppHost.run(view(Plc_QdMap.class));
		BaiduMap map = MapRun.map(a);
		assertEquals(4, map.getMarkers().size());
		for (Marker m : map.getMarkers()) {
			assertFalse(m.getTitle(), m.getIcon().isRecycled());
		}
		map.performMarkerClick(map.getMarkers().get(2));
		map.performInfoWindowClick();
		assertEquals("tel:13800000001", AppHost.awaitStartedActivity(1000).getDataString());
		((Plc_QdMap) a).jubao(null);
		MapRun.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("举报已提交,我们将尽快核实", MapRun.awaitToast("举报已提交,我们将尽快核实", 5000));
		AppHost.idle(100);
		assertFalse(spinning());
		assertTrue("the report's worker ends", AppHost.threadsEnded(Plc_QdMap.class, 3000));
	}

	@Test
	public void voiceOrderPlaysAndANoticeOrderHasNoPassengerMark() throws Exception {
		Map<String, String> f = new HashMap<>();
		f.put("Add", "0");
		f.put("fName", "20261216/a77.amr");
		f.put("mTag", "1");
		id = stub.createOrder(f);
		stub.grabAs("10001", id, 35415000, 119520000);
		String url = CARURL.VURL + "20261216/a77.amr";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
		Plc_QdMapRec a = (Plc_QdMapRec) AppHost.run(view(Plc_QdMapRec.class));
		BaiduMap map = MapRun.map(a);
		assertEquals(3, map.getMarkers().size());
		for (com.baidu.mapapi.map.Overlay o : map.overlays) {
			assertFalse(o instanceof Text && "乘客位置".equals(((Text) o).getText()));
		}
		a.ddInfo(null);
		assertEquals("播放语音单", MapRun.toast());
		AppHost.idle(100);
		Field f1 = Plc_QdMapRec.class.getDeclaredField("mediaPlayer");
		f1.setAccessible(true);
		ShadowMediaPlayer player = shadowOf((MediaPlayer) f1.get(null));
		assertEquals(DataSource.toDataSource(url), player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
	}
}
