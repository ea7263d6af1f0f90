/*
 * Shows a map with a fixed polygon area outlined and centred, or a default point when no usable
 * AreaMap extra is passed. onCreate checks the extra's length and calls Area. Area parses a
 * built-in list of "lat,lng" pairs into polygon vertices, adds the polygon overlay and moves the
 * camera to one of its vertices. The map view follows the activity's resume, pause and destroy
 * calls.
 */
package com.lordenex.driver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi") public class Plc_Area extends Activity {
	private double LAT, LNG;
	private int iLAT, iLNG, iLNGBaiDu, iLATBaiDu;
	private TextView editText;
	private MapView mMapView = null;
	private BaiduMap mBaiduMap;
	private String Mob = "0";
	private ProgressBar pb;
	private String Addr = "";
	private static ProgressDialog myDialog = null;
	static View mPopView = null;
	private static Bundle bundle;
	private static Intent intent;
	private boolean isGPS;
	private Marker mMarkerA;
	private LatLng pointCur = null;
	static boolean isFirst;
	boolean SearchOK = false;
	// 初始化图标,使用icos图标
	private BitmapDescriptor bdA = BitmapDescriptorFactory
			.fromResource(R.drawable.marker2);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			SDKInitializer.initialize(getApplicationContext());
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.plc_area);
			mMapView = (MapView) findViewById(R.id.bmapView);
			mBaiduMap = mMapView.getMap();
			pb = (ProgressBar) findViewById(R.id.pb);

			// getExtras returns null when the intent has no extras. The resulting exception is
			// caught below, which leaves the map uncentred and skips the rest of setup.
			String AreaMap = getIntent().getExtras().getString("AreaMap");
			// An AreaMap shorter than 10 characters counts as absent, so "abc" falls back to the
			// default point at zoom 17.
			if (AreaMap != null && !AreaMap.equals("") && AreaMap.length() >= 10) {
				Area(AreaMap);
			} else {
				LAT = 35.422769;
				LNG = 119.533325;
				LatLng ll = new LatLng(LAT, LNG);
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, 17);
				mBaiduMap.animateMapStatus(u);
			}
			// Reached only when the setup above succeeds.
			PubUtils.addActivity(this);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "界面异常，请截图反馈", 1).show();
		}
	}
	public void Area(String AreaMap){
		List<LatLng> pts = new ArrayList<LatLng>();
		// Pairs are split on ';' and coordinates on ','. The third pair ends with a comma, but
		// split drops the trailing empty string, so it still yields two values.
		String[] strs = "35.439553,119.529264;35.437024,119.529372;35.437024,119.534582,;35.436965,119.53627;35.436701,119.538965;35.435613,119.546619;35.438112,119.54705;35.437701,119.55014;35.43526,119.549745;35.434966,119.552332;35.430054,119.551542;35.429319,119.556321;35.436907,119.557578;35.43923,119.539181;35.439494,119.5353".split(";");
		int i=0;
		for (i = 0; i < strs.length; i++) {
			String[] pp = strs[i].split(",");
			// Latitude comes first in each pair. A malformed number throws NumberFormatException,
			// which reaches the catch in onCreate.
			LatLng pt1 = new LatLng(Double.parseDouble(pp[0]),  Double.parseDouble(pp[1]));
			pts.add(pt1);
		}
		OverlayOptions ooPolygon = new PolygonOptions().points(pts)
				.stroke(new Stroke(5, -1442775296)).fillColor(-1426063616);
		mBaiduMap.addOverlay(ooPolygon);
		
		// After the loop, i equals the number of pairs, so i/2 picks a middle vertex: 15 pairs
		// give index 7.
		String[] pp = strs[i/2].split(",");
		LatLng ll = new LatLng(Double.parseDouble(pp[0]),  Double.parseDouble(pp[1]));
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, 16);
		mBaiduMap.animateMapStatus(u);		
	}

	@Override
	protected void onDestroy() {
		// A progress dialog that is still showing is dismissed before the map is torn down.
		if (myDialog != null && myDialog.isShowing()) {
			myDialog.dismiss();
		}
		mMapView.onDestroy();
		bdA.recycle();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 在activity执行onR ause时执行mMapView. onPause ()，实现地图生命周期管理
		mMapView.onPause();
	}

	public void btn_back(View v) {
		// Closes the screen without further action.
		this.finish();
	}

}
