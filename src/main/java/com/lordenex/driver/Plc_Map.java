/*
 * Shows one location on a Baidu map and offers to navigate there with an external map app.
 * onCreate starts from a fixed point and the district centre, then overrides them with microdegree
 * strings, a phone value, an address and a GPS flag from the intent extras. GPS input is converted
 * to map coordinates before the marker is placed and the view zooms to it. The daohang button
 * passes the marked point and address to daohang_select, which lets the user choose one of three
 * NavigationUtil routes.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.CoordinateConverter.CoordType;
import com.baidu.mapapi.utils.OpenClientUtil;

public class Plc_Map extends Activity {
	private static boolean isGPS;
	private static Intent intent;
	private static Bundle bundle;
	private MapView mMapView = null;
	private LatLng pointCur = null;
	private BaiduMap mBaiduMap;
	private View mPopView = null;
	private static boolean isFirst;
	private ProgressDialog myDialog = null; 
	private static  String Mob = "0";
	private static  String Addr = "";
	private static double LAT;
	private static double LNG;
	private static int iLAT, iLNG, iLATBaiDu, iLNGBaiDu;
	private TextView editText;
	private ProgressBar pb;
	private Marker mMarkerA;
	private BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.marker2);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
				SDKInitializer.initialize(getApplicationContext());
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				setContentView(R.layout.plc_map);
				
				mMapView = (MapView) findViewById(R.id.bmapView);
				mBaiduMap = mMapView.getMap();
				editText = (TextView) findViewById(R.id.textview);
				pb = (ProgressBar) findViewById(R.id.pb);

				// These starting values are overwritten first by the district centre below and
				// then by any coordinate extras.
				iLAT = 35422769;
				iLNG = 119533325;
				isFirst = true;
				iLNGBaiDu = 0;
				iLATBaiDu = 0;
				LAT = 35.422769;
				LNG = 119.533325;
				
				// With no QuXian set, the district centre comes from the "awztaxi" preferences, or
				// from the given defaults when those keys are absent.
				if(CARURL.QuXian==null||CARURL.QuXian.equals("0")||CARURL.QuXian.equals("")||CARURL.QuXian.isEmpty()){
					SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
					CARURL.qxLat = sharedata.getInt("qxLat", 35422821);
					CARURL.qxLng = sharedata.getInt("qxLng", 119533261);				
				}
				iLAT = CARURL.qxLat;
				iLNG = CARURL.qxLng;	
				
				isGPS = false;
				Addr = "日照地图"; 

				// Coordinate extras are microdegree strings: "35422769" becomes 35.422769 degrees.
				// A non-numeric value makes parseInt throw, which the outer catch turns into a
				// toast.
				Bundle bundle = getIntent().getExtras();
				if (bundle != null) {
					String strLAT = bundle.getString("iLAT");
					String strLNG = bundle.getString("iLNG");
					String strMob = bundle.getString("Mob");
					String strAddr = bundle.getString("Addr");
					boolean gps = bundle.getBoolean("isGPS");
					// Missing or empty strings keep the defaults for that value.
					if (strLAT != null && !"".equals(strLAT)) {
						iLATBaiDu = Integer.parseInt(strLAT);
						iLAT = iLATBaiDu;
						LAT = iLATBaiDu * 1.0 / 1000000; 
					}
					if (strLNG != null && !"".equals(strLNG)) {
						iLNGBaiDu = Integer.parseInt(strLNG);
						iLNG = iLNGBaiDu;
						LNG = iLNGBaiDu * 1.0 / 1000000;
					
					}
					if (strMob != null && !"".equals(strMob)) {
						Mob = strMob;
					}
					if (strAddr != null && !"".equals(strAddr)) {
						Addr = strAddr; 
					}                                                                                                                                                                                                                             
					// getBoolean gives false when "isGPS" is absent, so coordinates are then
					// treated as map coordinates.
					isGPS = gps;
				}

				pointCur = new LatLng(LAT, LNG);
				// After this step pointCur is in map coordinates, and daohang later passes these
				// same values on.
				if (isGPS) {
					CoordinateConverter converter = new CoordinateConverter(); 
					converter.from(CoordType.GPS);
					converter.coord(pointCur); 
					pointCur = converter.convert();	
				}

				//构建Marker图标
		        OverlayOptions ooA = new MarkerOptions().position(pointCur).icon(bdA).zIndex(9).draggable(true);						 
		        mMarkerA = (Marker) (mBaiduMap.addOverlay(ooA));
				editText.setText(Addr);
				
				//定义地图状态
		        LatLng ll = new LatLng(pointCur.latitude, pointCur.longitude);
		        Log.e("pointCur:"+pointCur.latitude, "long:"+pointCur.longitude);
		        // Centres the view on the marker at zoom level 17.
		        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll,17.0f);
		        mBaiduMap.animateMapStatus(u);
			
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "界面异常，请截图反馈",Toast.LENGTH_LONG).show();
		}
	}
 
	private void daohang_select(final String endLatitude,final String endLongitude,final String endAddress) {
		// The chosen item index picks the provider: 0 Baidu, 1 AMap, 2 Tencent. NavigationUtil
		// receives longitude before latitude, and the first two calls are told the coordinates are
		// Baidu ones.
		final CharSequence[] items = {"百度地图导航","高德地图导航","腾讯地图导航"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("请选择导航地图").setItems(
				items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if(item == 0){
							NavigationUtil.initBaiduNavigation_BaiduCoordinate(getApplicationContext(), endLongitude, endLatitude, endAddress);
						}else if(1 == item){
							NavigationUtil.initAMapNavigation_BaiduCoordinate(getApplicationContext(), endLongitude, endLatitude, endAddress);
						}else if(2 == item){
							// The Tencent route also gets a start point from CARURL.bdlng and
							// bdlat, scaled from microdegrees to degrees.
							NavigationUtil.initTencentNavigation(getApplicationContext(),
									CARURL.bdlng * 1.0 / 1000000, CARURL.bdlat * 1.0 / 1000000,
									endLongitude, endLatitude,endAddress );
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
					}
				});
		builder.show();
	}
    
    public void daohang(View v) {
 		// Passes the marker position in map coordinates as decimal strings, falling back to LAT and LNG.
 		LatLng target = pointCur != null ? pointCur : new LatLng(LAT, LNG);
 		daohang_select(target.latitude+"",target.longitude+"",Addr);
 	}

	/**
	 * 提示未安装百度地图app或app版本过低
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装(app大小:35M)？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				OpenClientUtil.getLatestBaiduMapApp(Plc_Map.this);
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	@Override
	protected void onDestroy() {
		if (myDialog != null){
			if(myDialog.isShowing()){
				myDialog.dismiss(); 
			}
		}
		super.onDestroy();  
		mMapView.onDestroy();     
		// Releases the marker bitmap once the map view has been destroyed.
		bdA.recycle(); 
	 }

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	} 
	
	public void btn_back(View v) {
		finish();
	}


}
