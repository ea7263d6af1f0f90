package com.lordenex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Saved places: Plc_Choose's list, adding by map (Plc_Add_Click) and by GPS (Plc_My_GPS), use (Plc_Map), edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

	private SharedPreferences plc;

	@Before
	public void setUp() throws Exception {
		AppHost.prepare();
		AppHost.setPosition(35.4228, 119.5332);
		MapRun.login("13900000001", "map201");
		plc = RuntimeEnvironment.getApplication().getSharedPreferences("awzchooseplc", 0);
	}

	private Plc_Choose choose() throws Exception {
		return AppHost.run(Plc_Choose.class, new Intent());
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.plc_list);
	}

	@SuppressWarnings("unchecked")
	private static String row(Activity a, int i) {
		return ((Map<String, Object>) list(a).getItemAtPosition(i)).get("PLC").toString();
	}

	/** Types a name into the name dialog of Plc_Add_Click and presses 确定. */
	private static void name(String name) {
		((EditText) shadowOf(MapRun.dialog()).getView()).setText(name);
		MapRun.press(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void addByMapAndByGpsThenUseOne() throws Exception {
		Plc_Choose choose = choose();
		assertEquals("没有找到相关记录", MapRun.toast());
		assertEquals(0, list(choose).getCount());
		choose.place_add(null);
		MapRun.choose(0);
		Activity add = MapRun.next();
		BaiduMap map = MapRun.map(add);
		assertEquals(35.422821, map.getMapStatus().target.latitude, 1e-9);
		MapRun.click(add, R.id.btn_go);
		assertEquals("请先选定您的位置", MapRun.toast());
		map.performMapClick(new LatLng(35.4301, 119.5402));
		assertEquals("点击[确定]保存图标", MapRun.toast());
		map.performMarkerClick(map.getMarkers().get(0));
		assertEquals("保存这个位置", MapRun.window(map));
		map.performInfoWindowClick();
		name("日照站");
		assertEquals("新加地点已保存...地址：日照站\n坐标：35.4301,119.5402", MapRun.toast());
		assertTrue(add.isFinishing());
		assertEquals(35430100, plc.getInt("plc0_lat", 0));

		choose = choose();
		choose.place_add(null);
		MapRun.choose(1);
		Plc_My_GPS gps = (Plc_My_GPS) MapRun.next();
		assertEquals("当前位置:35.4228,119.5332", MapRun.text(gps, R.id.tv_gps));
		((EditText) gps.findViewById(R.id.et_plc)).setText("家");
		gps.save_plc(null);
		assertEquals("新加地点已保存...地址：家\n坐标：35.4228,119.5332", MapRun.toast());
		assertTrue(plc.getBoolean("plc1_gps", false));

		choose = choose();
		assertEquals(2, list(choose).getCount());
		assertEquals("日照站", row(choose, 0));
		assertEquals("家", row(choose, 1));
		list(choose).performItemClick(null, 1, 1);
		Plc_Map place = (Plc_Map) MapRun.next();
		assertEquals("家", MapRun.text(place, R.id.textview));
		LatLng bd = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(new LatLng(35.4228, 119.5332)).convert();
		Marker m = MapRun.map(place).getMarkers().get(0);
		assertEquals(bd.latitude, m.getPosition().latitude, 1e-9);
		assertEquals(bd.longitude, m.getPosition().longitude, 1e-9);
		assertEquals(17f, MapRun.map(place).getMapStatus().zoom, 0);
		assertEquals("家", plc.getString("plc1", ""));
		assertEquals(1, plc.getInt("plc1_click", 0));
		choose = choose();
		assertEquals("使用次数:1次", ((Map<?, ?>) list(choose).getItemAtPosition(0)).get("CLICK"));

		place.daohang(null);
		MapRun.choose(0);
		assertEquals("未安装百度地图", MapRun.toast());
		MapRun.choose(2);
		assertEquals("未安装腾讯地图", MapRun.toast());
	}

	@Test
	public void editTwiceThenDelete() throws Exception {
		plc.edit().putString("plc0", "日照市东港区海曲中路八十八号").putInt("plc0_lat", 35410000).putInt("plc0_lng", 119520000)
				.putInt("plc0_click", 5).putString("plc0_date", "20261201")
				.putString("plc1", "万平口").putInt("plc1_lat", 35390000).putInt("plc1_lng", 119560000)
				.putInt("plc1_click", 3).putString("plc1_date", "20261202").commit();
		Plc_Choose choose = choose();
		assertEquals("日照市东港区海曲中路八十八...", row(choose, 0));
		list(choose).getOnItemLongClickListener().onItemLongClick(list(choose), null, 0, 0);
		MapRun.choose(0);
		Activity edit = MapRun.next();
		assertEquals(0, edit.getIntent().getIntExtra("ID", -1));
		BaiduMap map = MapRun.map(edit);
		map.performMapClick(new LatLng(35.4111, 119.5222));
		MapRun.click(edit, R.id.btn_go);
		assertEquals("日照市东港区海曲中路八十八号", ((EditText) shadowOf(MapRun.dialog()).getView()).getText().toString());
		MapRun.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("常用地点已修改！地址：日照市东港区海曲中路八十八号\n坐标：35.4111,119.5222", MapRun.toast());

		choose = choose();
		assertEquals("万平口", row(choose, 0));
		list(choose).getOnItemLongClickListener().onItemLongClick(list(choose), null, 0, 0);
		MapRun.choose(0);
		edit = MapRun.next();
		MapRun.map(edit).performMapClick(new LatLng(35.3922, 119.5611));
		MapRun.click(edit, R.id.btn_go);
		name("万平口海滩");
		choose = choose();
		assertEquals(2, list(choose).getCount());
		assertEquals("万平口海滩", row(choose, 0));
		assertEquals("日照市东港区海曲中路八十八...", row(choose, 1));

		list(choose).getOnItemLongClickListener().onItemLongClick(list(choose), null, 0, 0);
		MapRun.choose(1);
		assertTrue(MapRun.dialog().isShowing());
		MapRun.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, list(choose).getCount());
		choose = choose();
		assertEquals(1, list(choose).getCount());
		assertEquals("日照市东港区海曲中路八十八...", row(choose, 0));
		assertEquals(35411100, ((Map<?, ?>) list(choose).getItemAtPosition(0)).get("LAT"));
	}
}
