/*
 * Lets the user pick a point on the map and save it, with a name, into one of ten stored place
 * slots. onCreate reads an optional starting point, slot index and name from the intent extras,
 * draws a draggable marker there and attaches the map and marker listeners. Tapping the map moves
 * the marker and records its micro-degree coordinates in the static iLAT/iLNG. Clicking the
 * marker's info window records the marker's position instead. Both the confirm button and the info
 * window call write_loc, which asks for a name and passes it to PostToSrv. PostToSrv reloads all
 * slots from preferences, updates one slot and writes them all back.
 */
package com.lordenex.driver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.InfoWindow.OnInfoWindowClickListener;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.CoordinateConverter.CoordType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressLint("NewApi") public class Plc_Add_Click extends Activity {
	/**
	 * Holds ten place slots as read by GetXml. onCreate recreates it empty, so GetXml's appends
	 * line up with slot indices 0 to 9.
	 */
	private static List<PLC> plcs = null;
	private static boolean isFirst;
	private MapView mMapView = null;
	private static String Mob = "0";
	private View popUpView;
	private View mPopView = null;
	private static Bundle bundle;
	private static Intent intent;
	private Button btn_go;
	private TextView editText;
	private ProgressBar pb;
	private static double LAT, LNG;
	/**
	 * iLAT/iLNG hold the chosen point as degrees times 1E6, truncated to int; zero in either means
	 * no point is picked yet, which write_loc checks. iID is the slot to overwrite, or -1 to use
	 * the first free slot.
	 */
	private static int iID, iLAT, iLNG, iLNGBaiDu, iLATBaiDu;
	private static Double geoLngLast, geoLatLast;

	private static LatLng pointCur = null;

	private BaiduMap mBaiduMap;
	private Marker mMarkerA;
	private InfoWindow mInfoWindow;
	private static String Plc;
	private static boolean isGPS;

	// 初始化图标,使用icos图标
	private BitmapDescriptor bdA = BitmapDescriptorFactory
			.fromResource(R.drawable.marker2);
	private LatLng pointCenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 地图初始化
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			SDKInitializer.initialize(getApplicationContext());
			// 去掉标题之下的黑边
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.plc_add);
			plcs = new ArrayList<PLC>();
			// This default point is used only when no extras arrive. A bundle that lacks Lat/Lng
			// gets 0 from getInt, so the point becomes 0,0 instead.
			LAT = 35.422769;
			LNG = 119.533325;
			if (CARURL.QuXian.equals("0") || CARURL.QuXian.equals("")
					|| CARURL.QuXian.isEmpty() || CARURL.QuXian == null) {
				// When no district is set, its centre is restored from the awztaxi preferences,
				// with fallbacks used if the keys are absent.
				SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
				CARURL.qxLat = sharedata.getInt("qxLat", 35422821);
				CARURL.qxLng = sharedata.getInt("qxLng", 119533261);
			}
			int qxLat = CARURL.qxLat;
			int qxLng = CARURL.qxLng;
			isGPS = false;
			iID = -1;
			Plc = "0";
			// 获取传递数据

			bundle = getIntent().getExtras();
			if (bundle != null) {
				int iiLAT = bundle.getInt("Lat");
				int iiLNG = bundle.getInt("Lng");
				iID = bundle.getInt("ID");
				Plc = bundle.getString("Plc");
				isGPS = bundle.getBoolean("isGPS");
				Log.i("bundle.get", " iID:" + iID + " Plc:" + Plc + " iiLAT:"
						+ iiLAT + " iiLNG:" + iiLNG);
				// Extras carry micro-degrees, so 35422769 / 1E6 gives 35.422769.
				LAT = iiLAT / 1E6;
				LNG = iiLNG / 1E6;
			}
			btn_go = (Button) findViewById(R.id.btn_go);
			btn_go.setText("确定");
			mMapView = (MapView) findViewById(R.id.bmapView);
			editText = (TextView) findViewById(R.id.textview);
			pb = (ProgressBar) findViewById(R.id.pb);
			// The chosen point starts unset even though a marker is drawn at the starting point.
			// Saving before tapping the map or the marker's info window shows the select-first
			// toast.
			iLAT = 0;
			iLNG = 0;
			iLNGBaiDu = 0;
			iLATBaiDu = 0;

			pointCur = new LatLng(LAT, LNG);
			// Raw GPS fixes are converted to the map's coordinate system. Points saved by this
			// screen come from the map and are stored with gps false.
			if (isGPS) {
				// 将GPS设备采集的原始GPS坐标转换成百度坐标
				CoordinateConverter converter = new CoordinateConverter();
				converter.from(CoordType.GPS);
				converter.coord(pointCur);
				pointCur = converter.convert();
			}

			// 初始化位图.
			OverlayOptions ooA = new MarkerOptions().position(pointCur)
					.icon(bdA).zIndex(9).draggable(true);
			mBaiduMap = mMapView.getMap();
			mMarkerA = (Marker) (mBaiduMap.addOverlay(ooA));

			editText.setText(Plc);

			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(pointCur,
					16);
			mBaiduMap.animateMapStatus(u);

			mBaiduMap.setOnMapClickListener(new OnMapClickListener() {
				/**
				 * 地图单击事件回调函数
				 * 
				 * @param point
				 *            点击的地理坐标
				 */
				public void onMapClick(LatLng point) {

					// Clearing removes all overlays, including the previous marker, so only one
					// marker is shown after each tap.
					mBaiduMap.clear();
					OverlayOptions ooA = new MarkerOptions().position(point)
							.icon(bdA).zIndex(9).draggable(true);
					mMarkerA = (Marker) (mBaiduMap.addOverlay(ooA));
					// 设置地图中心点位
					MapStatusUpdate u = MapStatusUpdateFactory
							.newLatLng(point);
					mBaiduMap.animateMapStatus(u);
					// The cast truncates, so 35.4227699 becomes 35422769.
					iLAT = (int) (point.latitude * 1E6);
					iLNG = (int) (point.longitude * 1E6);
					Toast.makeText(Plc_Add_Click.this.getApplicationContext(),
							"点击[确定]保存图标", Toast.LENGTH_SHORT).show();
				}

				/**
				 * 地图内 Poi 单击事件回调函数
				 * 
				 * @param poi
				 *            点击的 poi 信息
				 */
				public void onMapPoiClick(MapPoi poi) {
				}
			});

			mBaiduMap
					.setOnMarkerClickListener(new OnMarkerClickListener() {

						public boolean onMarkerClick(final Marker marker) {
							// The info window is drawn from this button as a bitmap, so its click
							// reaches the listener below, not the button.
							Button button = new Button(getApplicationContext());
							button.setBackgroundResource(R.drawable.popup);
							button.setText("保存这个位置");
							OnInfoWindowClickListener listener = null;
							listener = new OnInfoWindowClickListener() {
								public void onInfoWindowClick() {
									// The position is read when the window is clicked, not when it
									// opened.
									LatLng ll = marker.getPosition();
									iLAT = (int) (ll.latitude * 1E6);
									iLNG = (int) (ll.longitude * 1E6);
									write_loc();
								}
							};
							LatLng ll = marker.getPosition();
							mInfoWindow = new InfoWindow(
									BitmapDescriptorFactory.fromView(button),
									ll, -47, listener);
							mBaiduMap.showInfoWindow(mInfoWindow);
							// Returning true marks the marker click as handled.
							return true;
						}
					});
		} catch (Exception e) {
			// Any setup failure lands here, leaving the screen with whatever parts were already
			// built.
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "界面异常，请截图反馈", 1).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		// bdA is an instance field, so each activity frees its own icon after the map is
		// destroyed.
		bdA.recycle();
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

	public void locate_back(View v) {
		this.finish();
	}

	public void search_car(View v) {
		// Shares the save path with the marker's info window.
		write_loc();
	}

	private void GetXml() {
		// Appends one PLC per slot 0 to 9 from the awzchooseplc preferences. An empty slot reads
		// as plc "0" with zero coordinates and click count.
		SharedPreferences sharedata = getSharedPreferences("awzchooseplc",
				Context.MODE_PRIVATE);
		for (int i = 0; i < 10; i++) {
			PLC plc = new PLC();
			plc.plc = sharedata.getString("plc" + i, "0");
			plc.lat = sharedata.getInt("plc" + i + "_lat", 0);
			plc.lng = sharedata.getInt("plc" + i + "_lng", 0);
			plc.gps = sharedata.getBoolean("plc" + i + "_gps",false);
			plc.click = sharedata.getInt("plc" + i + "_click", 0);
			plc.date = sharedata.getString("plc" + i + "_date", "0");
			plcs.add(plc);
		}
		for (int i = 0; i < plcs.size(); i++) {
			Log.i("148-PLC_ADD get", "i:" + i + " plc:" + plcs.get(i).plc
					+ " lat：" + plcs.get(i).lat + " lng：" + plcs.get(i).lng
					+ " click:" + plcs.get(i).click + " date:"
					+ plcs.get(i).date);
		}
	}

	private void WriteXml() {
		// Writes each entry of plcs under the same per-index keys GetXml reads, then commits
		// synchronously.
		SharedPreferences sharedata = getSharedPreferences("awzchooseplc",
				Context.MODE_PRIVATE);
		Editor editor = sharedata.edit();
		if (plcs != null) {
			if (plcs.size() > 0) {
				for (int i = 0; i < plcs.size(); i++) {
					editor.putString("plc" + i, plcs.get(i).plc);
					editor.putInt("plc" + i + "_lat", plcs.get(i).lat);
					editor.putInt("plc" + i + "_lng", plcs.get(i).lng);
					editor.putBoolean("plc" + i + "_gps", plcs.get(i).gps);
					editor.putInt("plc" + i + "_click", plcs.get(i).click);
					editor.putString("plc" + i + "_date", plcs.get(i).date);
				}
			}
		}
		editor.commit();
	}

	private String GetDate() {
		// Builds a yyyyMMdd string from the current calendar. MONTH is zero-based, so index 2
		// becomes 3 and is padded to "03"; day 7 becomes "07".
		Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR); // 获取当前年份
		int mMonth = c.get(Calendar.MONTH) + 1;// 获取当前月份
		String m = mMonth + "";
		int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		String d = mDay + "";
		if (mMonth < 10) {
			m = "0" + m;
		}
		if (mDay < 10) {
			d = "0" + d;
		}
		String date = mYear + m + d;
		return date;
	}

	/**
	 * Reloads the slots, then either overwrites slot iID or fills the first slot named "0". In
	 * both cases gps, click count and date are reset. The parameters shadow the static iLAT/iLNG
	 * and receive the same values from write_loc.
	 */
	private void PostToSrv(String value, int iLAT, int iLNG) {
		String date = GetDate();
		GetXml();
		// iID comes from the ID extra and is used directly as a list index, so it must be 0 to 9.
		if (iID != -1) {
			plcs.get(iID).plc = value;
			plcs.get(iID).lat = iLAT;
			plcs.get(iID).lng = iLNG;
			plcs.get(iID).gps = false;
			plcs.get(iID).click = 0;
			plcs.get(iID).date = date;
			WriteXml();
			Toast.makeText(this,
					"常用地点已修改！地址：" + value + "\n坐标：" + iLAT / 1e+6 + ","
							+ iLNG / 1e+6, Toast.LENGTH_SHORT).show();
		} else {
			int i;
			for (i = 0; i < 10; i++) {
				Log.i("197-PLC_ADD PostToSrv", "i:" + i + " plc:"
						+ plcs.get(i).plc);
				if ("0".equals(plcs.get(i).plc)) {
					plcs.get(i).plc = value;
					plcs.get(i).lat = iLAT;
					plcs.get(i).lng = iLNG;
					plcs.get(i).gps = false;
					plcs.get(i).click = 0;
					plcs.get(i).date = date;
					Log.i("194-PLC_ADD PostToSrv ", "i:" + i + " plc:"
							+ plcs.get(i).plc + " lat：" + plcs.get(i).lat
							+ " lng：" + plcs.get(i).lng + " click:"
							+ plcs.get(i).click + " date:" + plcs.get(i).date);
					// 结束循环，循环后 i 为 100 表示已找到空位
					i = 99;
				}
			}
			// If no slot holds "0", the loop ends with i at 10, nothing is written and the
			// full-list toast appears.
			if (i == 100) {
				WriteXml();
				Toast.makeText(this,
						"新加地点已保存...地址：" + value + "\n坐标：" + iLAT / 1e+6 + ","
								+ iLNG / 1e+6, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "只能保存十个常用地址！请删除某一个不常用的地址再进行添加。", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	private void write_loc() {
		// The dialog prefills the current name unless it is the "0" placeholder. Confirming saves
		// and closes the screen; cancelling keeps it open.
		if (iLAT != 0 && iLNG != 0) {
			try {
				Log.i("search_car", "AlertDialog");
				final EditText input = new EditText(this);
				if (!"0".equals(Plc)) {
					input.setText(Plc);
				}
				new AlertDialog.Builder(this).setTitle("请输入地点名称")
						.setView(input)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								String value = input.getText().toString();
								setTitle(value);
								PostToSrv(value, iLAT, iLNG);
								Plc_Add_Click.this.finish();
							}
						}).setNegativeButton("取消", null).show();
			} catch (Throwable e) {
				// Reached if building or showing the dialog throws.
				editText.setText("获取位置信息失败!请返回重试");
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, "请先选定您的位置", Toast.LENGTH_SHORT).show();
		}
	}

}
