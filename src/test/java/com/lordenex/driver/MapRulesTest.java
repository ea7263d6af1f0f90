package com.lordenex.driver;

import static org.junit.Assert.assertEquals;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The coordinate rules the map screens and the location report rest on. */
@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {

	private static LatLng toMap(double lat, double lng) {
		return new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(new LatLng(lat, lng)).convert();
	}

	@Test
	public void positionUtilTakesTheMapPositionBackToGps() {
		double[][] wgs = { { 35.4228, 119.5332 }, { 35.1220, 119.3180 }, { 39.9087, 116.3975 }, { 22.5431, 114.0579 } };
		for (double[] p : wgs) {
			LatLng bd = toMap(p[0], p[1]);
			Gps back = PositionUtil.bd09_To_Gps84(bd.latitude, bd.longitude);
			assertEquals(p[0], back.getWgLat(), 2e-5);
			assertEquals(p[1], back.getWgLon(), 2e-5);
		}
		// outside China there is no GCJ-02 shift: only the BD-09 step is undone
		Gps gcj = GpsBD.Convert_GCJ02_To_BD09(48.8584, 2.2945);
		Gps back = PositionUtil.bd09_To_Gps84(gcj.getWgLat(), gcj.getWgLon());
		assertEquals(48.8584, back.getWgLat(), 1e-5);
		assertEquals(2.2945, back.getWgLon(), 1e-5);
	}

	@Test
	public void baiduAndGcjConversionsAgreeAndInvert() {
		Gps bd = GpsBD.Convert_GCJ02_To_BD09(35.4200, 119.5300);
		Gps gcj = GpsBD.Convert_BD09_To_GCJ02(bd.getWgLat(), bd.getWgLon());
		assertEquals(35.4200, gcj.getWgLat(), 1e-5);
		assertEquals(119.5300, gcj.getWgLon(), 1e-5);
		// NavigationUtil gives {lon, lat}, the same point GpsBD gives as (lat, lon)
		double[] nav = NavigationUtil.bdToGcj(bd.getWgLon(), bd.getWgLat());
		assertEquals(gcj.getWgLon(), nav[0], 1e-12);
		assertEquals(gcj.getWgLat(), nav[1], 1e-12);
		double[] round = NavigationUtil.gcjToBd(nav[0], nav[1]);
		assertEquals(bd.getWgLon(), round[0], 1e-5);
		assertEquals(bd.getWgLat(), round[1], 1e-5);
	}
}
