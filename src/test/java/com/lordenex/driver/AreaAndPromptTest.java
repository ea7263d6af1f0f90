package com.lordenex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Polygon;
import com.baidu.mapapi.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Plc_Area (User_Info's 查看服务区域), DisplayNearly (the nearest-taxi prompt), and Plc_Click / Plc_Add_History as written. */
@RunWith(RobolectricTestRunner.class)
public class AreaAndPromptTest {

	@Before
	public void setUp() throws Exception {
		AppHost.prepare();
	}

	@After
	public void leave() {
		MapRun.leave();
	}

	@Test
	public void serviceAreaFromTheUserScreen() throws Exception {
		MainActivity main = MapRun.main("13900000002", "map202");
		main.Info(null);
		((Info) MapRun.next()).user_info(null);
		User_Info user = (User_Info) MapRun.next();
		assertEquals("3711021(查看服务区域)", MapRun.text(user, R.id.area));
		user.look_area(null);
		Activity area = MapRun.next();
		BaiduMap map = MapRun.map(area);
		Polygon p = (Polygon) map.overlays.get(0);
		assertEquals(15, p.getPoints().size());
		assertEquals(35.439553, p.getPoints().get(0).latitude, 1e-9);
		assertEquals(5, p.getStroke().strokeWidth);
		assertEquals(35.437701, map.getMapStatus().target.latitude, 1e-9);
		assertEquals(119.55014, map.getMapStatus().target.longitude, 1e-9);
		assertEquals(16f, map.getMapStatus().zoom, 0);

		Plc_Area none = AppHost.run(Plc_Area.class, new Intent().putExtra("AreaMap", "35.4,119"));
		assertEquals(0, MapRun.map(none).overlays.size());
		assertEquals(35.422769, MapRun.map(none).getMapStatus().target.latitude, 1e-9);
		assertEquals(17f, MapRun.map(none).getMapStatus().zoom, 0);
		none.btn_back(null);
		assertTrue(none.isFinishing());
	}

	@Test
	public void nearestTaxiPrompt() throws Exception {
		Intent i = new Intent().putExtra("Dis", 350).putExtra("Tim", 2).putExtra("Tel", "13800000001").putExtra("CarNo", "鲁L10001");
		DisplayNearly d = AppHost.run(DisplayNearly.class, i);
		assertEquals("查询到最近出租车距离约350米，\n约2分钟可达，车牌号:鲁L10001\n是否立即联系？", MapRun.text(d, R.id.nearly_info));
		((CheckBox) d.findViewById(R.id.checkBoxDisInfo)).setChecked(true);
		d.okbutton0(null);
		Intent call = AppHost.awaitStartedActivity(500);
		assertEquals("tel:13800000001", call.getDataString());
		assertTrue(d.isFinishing());
		assertTrue(d.getSharedPreferences("awztaxi", 0).getBoolean("NoDisInfo", false));

		DisplayNearly bad = AppHost.run(DisplayNearly.class, new Intent(i).putExtra("Tel", "无号码"));
		bad.okbutton0(null);
		assertEquals("号码有误!", MapRun.toast());
		assertNull(AppHost.awaitStartedActivity(200));
		assertTrue(bad.isFinishing());
		DisplayNearly no = AppHost.run(DisplayNearly.class, i);
		no.nobutton1(null);
		assertTrue(no.isFinishing());
	}

	@Test
	public void olderPlaceScreensAsWritten() throws Exception {
		Plc_Click click = AppHost.run(Plc_Click.class, new Intent());
		BaiduMap map = MapRun.map(click);
		assertEquals(35.422769, map.getMarkers().get(0).getPosition().latitude, 1e-9);
		click.search_car(null);
		assertEquals("请先选定您的位置", MapRun.toast());
		map.performMapClick(new LatLng(35.43, 119.54));
		map.performMapClick(new LatLng(35.44, 119.55));
		assertEquals(3, map.getMarkers().size());
		click.search_car(null);
		((EditText) shadowOf(MapRun.dialog()).getView()).setText("海滨");
		MapRun.press(DialogInterface.BUTTON_POSITIVE);
		SharedPreferences plc = click.getSharedPreferences("awzchooseplc", 0);
		assertEquals("海滨", plc.getString("plc0", ""));
		assertEquals(35440000, plc.getInt("plc0_lat", 0), 1);
		Plc_Add_History history = AppHost.run(Plc_Add_History.class, new Intent());
		history.locate_back(null);
		assertTrue(history.isFinishing());
	}
}
