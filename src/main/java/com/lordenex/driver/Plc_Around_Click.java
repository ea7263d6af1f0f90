/*
 * Shows a Baidu map around a starting point and lets the user pick a position, which is then
 * handed to Plc_Around_Taxi. The start point comes from the intent extras if there are any,
 * otherwise from CARURL.qxLat/qxLng, and is given in millionths of a degree. When the isGPS extra
 * is set, the point is converted from GPS to Baidu coordinates. A tap on the map, or on a marker's
 * info window, stores the chosen point in iLAT/iLNG. write_loc reads those values and starts the
 * next screen only when both are nonzero.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.ArrayList;
import java.util.List;

public class Plc_Around_Click extends Activity {
	private ProgressBar pb;
	private TextView editText;
	private BaiduMap mBaiduMap;
	private MapView mMapView = null;
	private ProgressDialog myDialog = null;
	private static boolean SearchOK = false;
	private static Intent intent;
	/**
	 * Current marker and map centre, in Baidu coordinates once any GPS conversion is applied.
	 */
	private static LatLng pointCur = null;
	private BitmapDescriptor bdA = BitmapDescriptorFactory
			.fromResource(R.drawable.marker1);
	private Marker mMarkerA;
	private static boolean isFirst;
	private static boolean isGPS = false;
	private Button btn_go;
	private static Double geoLatLast;
	private static Double geoLngLast;
	private static double LAT;
	private static double LNG;
	private View popUpView;
	private static LatLng pointCenter;
	private static List<PLC> plcs = null;
	private static String Mob = "0";
	private static int iLAT, iLNG, iLNGBaiDu, iLATBaiDu; // 坐标，单位为百万分之一度
	private static Bundle bundle;
	private static int iID;
	private static String Plc;
	private InfoWindow mInfoWindow;
	private View mPopView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// The Baidu SDK must be initialized before setContentView inflates the MapView in the
			// layout.
			SDKInitializer.initialize(getApplicationContext());
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			Window win = getWindow();
			Configuration mConfiguration = getResources().getConfiguration(); // 获取设置的配置信息
			int ori = mConfiguration.orientation; // 获取屏幕方向
			// Full screen is used only in landscape; portrait keeps the status bar.
			if (ori == Configuration.ORIENTATION_LANDSCAPE) {
				win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			setContentView(R.layout.plc_add);
			// 初始化信息
			plcs = new ArrayList<PLC>();
			LAT = 35.422769;
			LNG = 119.533325;
			if (CARURL.QuXian.equals("0") || CARURL.QuXian.equals("")
					|| CARURL.QuXian.isEmpty() || CARURL.QuXian == null) {
				// 读取保存的区县坐标
				SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
				// The fallback values are used only when no value was saved under these keys.
				CARURL.qxLat = sharedata.getInt("qxLat", 35422821);
				CARURL.qxLng = sharedata.getInt("qxLng", 119533261);
			}
			// The start point defaults to the CARURL coordinates and is replaced by the extras
			// below when a bundle is present.
			int iiLAT = CARURL.qxLat, iiLNG = CARURL.qxLng;
			isGPS = false;
			iID = -1;
			Plc = "0";
			bundle = this.getIntent().getExtras();
			if (bundle != null) {
				// Bundle.getInt returns 0 for a missing key, so extras without Lat/Lng centre the
				// map on 0,0.
				iiLAT = bundle.getInt("Lat");
				iiLNG = bundle.getInt("Lng");
				iID = bundle.getInt("ID");
				Plc = bundle.getString("Plc");
				isGPS = bundle.getBoolean("isGPS");
			}
			Log.i("bundle.get", " iID:" + iID + " Plc:" + Plc + " iiLAT:"
					+ iiLAT + " iiLNG:" + iiLNG);
			// Converts millionths to degrees, e.g. 35422821 / 1000000 = 35.422821.
			LAT = (double) (iiLAT) / 1000000;
			LNG = (double) (iiLNG) / 1000000;
			btn_go = (Button) findViewById(R.id.btn_go);
			btn_go.setText("确定");

			mMapView = (MapView) findViewById(R.id.bmapView);

			editText = (TextView) findViewById(R.id.textview);
			pb = (ProgressBar) findViewById(R.id.pb);
			// These fields are static and outlive the activity instance, so they are reset here; 0
			// makes write_loc refuse until the user picks a point.
			iLAT = 0;
			iLNG = 0;
			iLNGBaiDu = 0;
			iLATBaiDu = 0;
			pointCur = new LatLng(LAT, LNG);
			if (isGPS) {
				// GPS转百度
				CoordinateConverter converter = new CoordinateConverter();
				converter.from(CoordinateConverter.CoordType.GPS);
				converter.coord(pointCur);
				pointCur = converter.convert();
			}

			OverlayOptions ooA = new MarkerOptions().position(pointCur)
					.icon(bdA).zIndex(9).draggable(true);

			mBaiduMap = mMapView.getMap();
			mMarkerA = (Marker) mBaiduMap.addOverlay(ooA);

			editText.setText("请先拖动地图，并点击地图选定您的位置");

			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(pointCur,
					16.0f);
			mBaiduMap.animateMapStatus(u);

			mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

				@Override
				public void onMapClick(LatLng point) {
					// Clearing removes the previous marker and any open info window, so only the
					// new marker remains.
					mBaiduMap.clear();
					OverlayOptions ooA = new MarkerOptions().position(point)
							.icon(bdA).zIndex(9).draggable(true);
					// 将覆盖物A添加到地图

					mMarkerA = (Marker) mBaiduMap.addOverlay(ooA);

					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
					mBaiduMap.animateMapStatus(u);
					// Scales degrees back to millionths, e.g. 35.4228219 * 1000000 gives 35422821
					// after the cast truncates.
					iLAT = (int) (point.latitude * 1000000);
					iLNG = (int) (point.longitude * 1000000);
					Toast.makeText(getApplicationContext(), "点击[确定]查找周边车辆",
							Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onMapPoiClick(MapPoi mapPoi) {
				}

			});

			// Tapping a marker shows a button drawn as a bitmap 47 pixels above it; tapping that
			// window sends the marker's position onward.
			mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

				@Override
				public boolean onMarkerClick(final Marker marker) {
					// 创建InfoWindow展示的view
					Button button = new Button(getApplicationContext());
					button.setBackgroundResource(R.drawable.popup);
					button.setTextColor(getResources().getColor(R.color.c666666));
					button.setText("查找周边车辆");
					// 创建InfoWindow , 传入 view， 地理坐标， y 轴偏移量
					InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
						public void onInfoWindowClick() {
							LatLng ll = marker.getPosition();
							// The marker's position is used rather than the last map tap, so the
							// initial marker can be confirmed without tapping the map.
							iLAT = (int) (ll.latitude * 1000000);
							iLNG = (int) (ll.longitude * 1000000);
							write_loc();
						}
					};
					LatLng ll = marker.getPosition();
					mInfoWindow = new InfoWindow(
							BitmapDescriptorFactory.fromView(button), ll, -47,
							listener);
					// 显示InfoWindow
					mBaiduMap.showInfoWindow(mInfoWindow);
					return true;
				}
			});

			/*************************** 设置完成 *********************/
			PubUtils.addActivity(this); // 先加上该页面活动

		} catch (Exception e) {
			// Any failure during setup shows a toast instead of ending the activity.
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "界面异常，请截图反馈", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed first so its window does not outlive the activity.
		if (myDialog != null && myDialog.isShowing()) {
			myDialog.dismiss();
		}
		super.onDestroy();
		// The MapView lifecycle follows the activity, as in onResume and onPause.
		mMapView.onDestroy();
		// The marker bitmap is recycled after the map is destroyed, since no overlay needs it
		// after that.
		bdA.recycle();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// activity 恢复时同时恢复地图控件
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// activity 暂停时同时暂停地图控件
		mMapView.onPause();
	}

	/**
	 * Has the View-argument signature of an onClick handler; it closes this screen.
	 */
	public void locate_back(View v) {
		finish();
	}

	/*
	 * 请求信息
	 */
	public void search_car(View view) {
		write_loc();
	}

	/*
	 * 写入定位信息
	 */
	private void write_loc() {
		// Zero means no point has been chosen, so a point lying exactly on latitude 0 or longitude
		// 0 is also rejected.
		if (iLAT != 0 && iLNG != 0) {
			try {
				Intent intent = new Intent(this, Plc_Around_Taxi.class);
				Bundle bun = new Bundle();
				// Coordinates are passed on as integers in millionths of a degree, in Baidu
				// coordinates.
				bun.putInt("iLAT", iLAT);
				bun.putInt("iLNG", iLNG);
				intent.putExtras(bun);
				startActivity(intent);
			} catch (Throwable e) {
				// Any failure to start the next activity is shown in the text view, with the error
				// text appended.
				editText.setText("获取位置信息失败!请重试" + e.toString());
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, "请先拖动地图，并点击地图选定您的位置",
					Toast.LENGTH_SHORT).show();
		}
	}
}
