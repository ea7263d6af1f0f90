package com.lordenex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dispatchstub.DispatchStub;

/** Plc_MyCar: the own car where the stand-in last had it, its address, the info window and 刷新. */
@RunWith(RobolectricTestRunner.class)
public class MyCarTest {

	private DispatchStub stub;

	@Before
	public void setUp() throws Exception {
		AppHost.prepare();
		stub = AppHost.server();
	}

	@After
	public void network() throws Exception {
		MapRun.networkDown(false);
	}

	private Activity myCar() throws Exception {
		QdSet set = (QdSet) AppHost.run(MapRun.login("13900000001", "map201"));
		set.plc_mycar(null);
		return MapRun.next();
	}

	@Test
	public void ownCarWithItsAddressAndRefresh() throws Exception {
		stub.setPosition("20001", 35431000, 119541000);
		Activity car = myCar();
		MapRun.awaitText(car, R.id.textview, "", 5000);
		assertEquals("纬度35.431000,经度119.541000附近", MapRun.awaitText(car, R.id.textview, "车辆位置已显示在地图中", 5000));
		assertEquals("刷新", MapRun.text(car, R.id.btn_go));
		BaiduMap map = MapRun.map(car);
		Marker m = map.getMarkers().get(0);
		assertEquals(1, map.getMarkers().size());
		assertEquals(35.431, m.getPosition().latitude, 1e-9);
		assertEquals(119.541, m.getPosition().longitude, 1e-9);
		assertEquals(35.431, map.getMapStatus().target.latitude, 1e-9);
		map.performMarkerClick(m);
		String w = MapRun.window(map);
		assertTrue(w, w.startsWith("参考位置:纬度35.431000,经度119.541000附近\n车号:鲁L20001,时间:")
				&& w.endsWith("\n定位方式:司机随车手机定位\n当前坐标:经度119.541,纬度35.431\n该车目前静止"));

		stub.setPosition("20001", 35433000, 119544000);
		MapRun.click(car, R.id.btn_go);
		MapRun.awaitText(car, R.id.textview, "纬度35.431000,经度119.541000附近", 5000);
		assertEquals("纬度35.433000,经度119.544000附近", MapRun.awaitText(car, R.id.textview, "车辆位置已显示在地图中", 5000));
		assertEquals(35.433, map.getMarkers().get(0).getPosition().latitude, 1e-9);
	}

	@Test
	public void aFailedFetchSaysSoInsteadOfShowingTheOldPlaceAsFound() throws Exception {
		stub.setPosition("20001", 35431000, 119541000);
		Activity car = myCar();
		MapRun.awaitText(car, R.id.textview, "", 5000);
		MapRun.networkDown(true);
		((QdSet) AppHost.run(new Intent(car, QdSet.class))).plc_mycar(null);
		Activity again = MapRun.next();
		assertEquals("出租车位置", MapRun.awaitText(again, R.id.textview, "", 8000));
		assertEquals("未查找到车辆位置，可能位置数据未上报服务器。该数据不影响您正常抢单", MapRun.toast());
	}
}
