package com.lordenex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Text;
import com.baidu.mapapi.model.LatLng;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dispatchstub.DispatchStub;

/** Plc_Around (from Info's 周边车辆), its taxi card ClickMapTaxi, and the search around a chosen point. */
@RunWith(RobolectricTestRunner.class)
public class NearbyTaxisTest {

	private DispatchStub stub;

	@Before
	public void setUp() throws Exception {
		AppHost.prepare();
		stub = AppHost.server();
		AppHost.setPosition(35.4228, 119.5332);
	}

	@After
	public void network() throws Exception {
		MapRun.networkDown(false);
		MapRun.leave();
	}

	private Info info() throws Exception {
		MainActivity main = MapRun.listen("13900000001", "map201");
		main.Info(null);
		return (Info) MapRun.next();
	}

	@Test
	public void nearbyTaxisAreMarkedAndATapOpensTheirCard() throws Exception {
		stub.setPosition("10001", 35429500, 119546000);
		stub.setPosition("10002", 35425000, 119540000);
		Info info = info();
		info.search_cars(null);
		Activity around = MapRun.next();
		assertEquals("车辆位置已显示在地图中", MapRun.awaitText(around, R.id.textview, "", 5000));
		assertEquals("刷新", MapRun.text(around, R.id.btn_go));
		BaiduMap map = MapRun.map(around);
		List<Marker> m = map.getMarkers();
		assertEquals(3, m.size());
		assertEquals("我的位置", m.get(0).getExtraInfo().getString("CarDes"));
		assertEquals(CARURL.bdlat / 1e6, m.get(0).getPosition().latitude, 1e-9);
		assertEquals(CARURL.bdlng / 1e6, m.get(0).getPosition().longitude, 1e-9);
		// the location report sent the phone's GPS position, got back from BD-09 by PositionUtil
		assertEquals(35422800, Integer.parseInt(stub.driver("20001").get("gpsLat")), 25);
		assertEquals(119533200, Integer.parseInt(stub.driver("20001").get("gpsLng")), 25);
		Marker near = m.get(1);
		assertEquals("鲁L10001", near.getExtraInfo().getString("Taxi"));
		assertEquals("13800000001", near.getExtraInfo().getString("Mob"));
		assertEquals("35429500,119546000", near.getExtraInfo().getString("LatLon"));
		assertEquals(35.4295, near.getPosition().latitude, 1e-9);
		assertEquals("鲁L10002", m.get(2).getExtraInfo().getString("Taxi"));
		assertEquals("鲁L10001", ((Text) map.overlays.get(3)).getText());

		map.performMarkerClick(m.get(0));
		assertEquals("我的位置", MapRun.window(map));
		map.performInfoWindowClick();
		assertNull(AppHost.awaitStartedActivity(300));
		map.performMarkerClick(near);
		String des = MapRun.window(map);
		assertTrue(des, des.startsWith("车号:鲁L10001,时间:") && des.contains("\n定位方式:司机随车手机定位\n当前坐标:经度119.546,纬度35.4295")
				&& des.endsWith("距离约:200米\n点击进行其他操作"));
		map.performInfoWindowClick();
		ClickMapTaxi card = (ClickMapTaxi) MapRun.next();
		assertEquals("鲁L10001车辆信息", MapRun.text(card, R.id.display_title));
		assertTrue(MapRun.text(card, R.id.display_info).endsWith("\n随车手机:13800000001"));
		card.tel(null);
		Intent call = AppHost.awaitStartedActivity(1000);
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals("tel:13800000001", call.getDataString());
		card.jb(null);
		MapRun.press(DialogInterface.BUTTON_POSITIVE);
		for (int i = 0; i < 100 && !card.isFinishing(); i++) {
			AppHost.idle(50);
		}
		assertEquals("举报已提交", MapRun.toast());
		Map<String, String> report = stub.reports().get(stub.reports().size() - 1);
		assertEquals("鲁L10001", report.get("taxi"));
		assertEquals("鲁L20001", report.get("mytaxi"));
		assertEquals("35429500,119546000", report.get("LatLon"));

		// 刷新: the taxi has moved on
		stub.setPosition("10001", 35440000, 119560000);
		MapRun.click(around, R.id.btn_go);
		for (int i = 0; i < 100 && MapRun.map(around).getMarkers().size() == 3
				&& MapRun.map(around).getMarkers().get(2).getPosition().latitude != 35.44; i++) {
			AppHost.idle(50);
		}
		m = map.getMarkers();
		assertEquals(3, m.size());
		assertEquals("鲁L10001", m.get(2).getExtraInfo().getString("Taxi"));
		assertEquals(35.44, m.get(2).getPosition().latitude, 1e-9);
	}

	@Test
	public void taxisAroundAChosenPoint() throws Exception {
		stub.setPosition("10001", 35450000, 119500000);
		stub.setPosition("10002", 35452000, 119503000);
		Info info = info();
		info.search_poscars(null);
		Activity pick = MapRun.next();
		MapRun.click(pick, R.id.btn_go);
		assertEquals("请先拖动地图，并点击地图选定您的位置", MapRun.toast());
		BaiduMap pmap = MapRun.map(pick);
		pmap.performMapClick(new LatLng(35.451, 119.501));
		assertEquals(1, pmap.getMarkers().size());
		assertEquals("点击[确定]查找周边车辆", MapRun.toast());
		pmap.performMarkerClick(pmap.getMarkers().get(0));
		assertEquals("查找周边车辆", MapRun.window(pmap));
		pmap.performInfoWindowClick();
		Activity taxi = MapRun.next();
		assertEquals(35451000, taxi.getIntent().getIntExtra("iLAT", 0));
		assertEquals("指定地点附近车辆已显示在地图中", MapRun.awaitText(taxi, R.id.textview, "", 5000));
		BaiduMap map = MapRun.map(taxi);
		List<Marker> m = map.getMarkers();
		assertEquals(4, m.size()); // the point, the asking driver, 10001, 10002
		assertEquals("指定位置", m.get(0).getExtraInfo().getString("CarDes"));
		assertEquals(35.451, m.get(0).getPosition().latitude, 1e-9);
		String c1 = m.get(2).getExtraInfo().getString("CarDes");
		assertTrue(c1, c1.startsWith("车号:鲁L10001") && c1.contains("当前坐标:经度119.5,纬度35.45\n"));
		String c2 = m.get(3).getExtraInfo().getString("CarDes");
		assertTrue(c2, c2.startsWith("车号:鲁L10002") && c2.contains("当前坐标:经度119.503,纬度35.452\n"));

		map.performMarkerClick(m.get(0));
		assertEquals("指定位置", MapRun.window(map));
		map.performInfoWindowClick();
		assertNull(AppHost.awaitStartedActivity(300));
		map.performMarkerClick(m.get(2));
		map.performInfoWindowClick();
		ClickMapTaxi card = (ClickMapTaxi) MapRun.next();
		assertEquals("鲁L10001车辆信息", MapRun.text(card, R.id.display_title));
		card.ok(null);
		assertTrue(card.isFinishing());

		// 刷新 searches the same point again
		map.performMapLoaded();
		stub.setPosition("10002", 35460000, 119510000);
		MapRun.click(taxi, R.id.btn_go);
		for (int i = 0; i < 100 && map.getMarkers().get(3).getPosition().latitude != 35.46; i++) {
			AppHost.idle(50);
		}
		assertEquals(35.451, map.getMarkers().get(0).getPosition().latitude, 1e-9);
		assertEquals(35.46, map.getMarkers().get(3).getPosition().latitude, 1e-9);
	}

	@Test
	public void aFailedSearchShowsNoOldTaxis() throws Exception {
		stub.setPosition("10001", 35429500, 119546000);
		stub.setPosition("10002", 35425000, 119540000);
		Info info = info();
		info.search_cars(null);
		Activity around = MapRun.next();
		MapRun.awaitText(around, R.id.textview, "", 5000);
		assertEquals(3, MapRun.map(around).getMarkers().size());
		MapRun.networkDown(true);
		info.search_cars(null);
		Activity again = MapRun.next();
		assertEquals("出租车位置", MapRun.awaitText(again, R.id.textview, "", 8000));
		assertEquals(0, MapRun.map(again).getMarkers().size());
		assertEquals("查找出错，可能是无法连接网络，请返回重试", MapRun.toast());
	}

	@Test
	public void distanceTextAndTheBoundsLeaveOutCarsWithoutAFix() throws Exception {
		MainActivity main = MapRun.listen("13900000001", "map201");
		stub.setPosition("10001", CARURL.bdlat + 300, CARURL.bdlng);
		stub.setPosition("10002", CARURL.bdlat + 100000, CARURL.bdlng);
		main.Info(null);
		((Info) MapRun.next()).search_cars(null);
		Activity around = MapRun.next();
		MapRun.awaitText(around, R.id.textview, "", 5000);
		BaiduMap map = MapRun.map(around);
		assertTrue(map.getMarkers().get(1).getExtraInfo().getString("CarDes").endsWith(",距离约:33米"));
		assertTrue(map.getMarkers().get(2).getExtraInfo().getString("CarDes").endsWith(",距离约:11公里"));
		stub.setPosition("10002", 0, 0);
		MapRun.click(around, R.id.btn_go);
		for (int i = 0; i < 100 && !"0,0".equals(map.getMarkers().get(map.getMarkers().size() - 1).getExtraInfo().getString("LatLon")); i++) {
			AppHost.idle(50);
		}
		map.performMapLoaded();
		assertEquals((CARURL.bdlat + 150) / 1e6, map.getMapStatus().target.latitude, 1e-7);
		assertEquals(CARURL.bdlng / 1e6, map.getMapStatus().target.longitude, 1e-7);
	}

	@Test
	public void tooFewPointsForTheSearches() throws Exception {
		stub.setAccount("20001", 1000, 40, 5000);
		try {
			Info info = info();
			info.search_cars(null);
			assertEquals("您的服务分不够，不能查询周边出租车。如想开启该功能，请努力接单。", MapRun.toast());
			info.search_poscars(null);
			assertEquals("您的服务分不够，不能查询指定位置的出租车。如想开启该功能，请努力接单。", MapRun.toast());
			assertNull(AppHost.awaitStartedActivity(200));
		} finally {
			stub.setAccount("20001", 1000, 120, 5000);
		}
	}
}
