/*
 * Lets the user pick a point on a Baidu map, name it, and save it into one of ten favourite-place
 * slots kept in the "awzchooseplc" preferences. onCreate reads the slot index, current name and
 * GPS flag from the intent extras into static fields. It then places a marker and installs a click
 * listener that records each tapped point as integer microdegrees in iLAT and iLNG. The search_car
 * button runs write_loc, which asks for a name and hands it to PostToSrv. PostToSrv reloads all
 * ten slots with GetXml, overwrites the chosen or first free slot, and persists them with
 * WriteXml.
 */
package com.lordenex.driver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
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

public class Plc_Click extends Activity {    
	private static boolean isGPS;
	private static int iID;
	private static String Plc;
	private static Intent intent;
	private static Bundle bundle;
	private MapView mMapView = null;
	private LatLng pointCur = null;
	private BaiduMap mBaiduMap;
	private View popUpView;
	private View mPopView = null;
	private static Double geoLngLast, geoLatLast;
	private static LatLng pointCenter;
	private static boolean isFirst;
	private ProgressDialog myDialog = null; 
	/**
	 * Working copy of the ten saved slots, with slot i at list index i; GetXml fills it by
	 * appending.
	 */
	private static List<PLC> plcs = null;
	private static  String Mob = "0";	
	private static double LAT, LNG;
	/**
	 * iLAT and iLNG hold the picked point as degrees times 1,000,000; zero in either means no
	 * point has been picked yet.
	 */
	private static int iLAT, iLNG, iLATBaiDu, iLNGBaiDu;
	private TextView editText;
	private ProgressBar pb;
	private Marker mMarkerA;
	private BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.marker2);

	@SuppressLint("SimpleDateFormat")
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			SDKInitializer.initialize(getApplicationContext());
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.plc_add);
			
			// A fresh empty list per launch, so GetXml's ten appends land at indexes 0 to 9.
			plcs = new ArrayList<PLC>();		 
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
			iID = -1;
			Plc = "0";

			// When extras exist but lack "ID", getInt yields 0, so the -1 "add new place" value
			// holds only when there are no extras at all.
			bundle = getIntent().getExtras();
			if (bundle != null) {
				int iiLAT = bundle.getInt("Lat");
				int iiLNG = bundle.getInt("Lng");
				iID = bundle.getInt("ID");
				Plc =  bundle.getString("Plc");
				isGPS = bundle.getBoolean("isGPS");
				Log.i("bundle.get", " iID:" + iID + " Plc:" + Plc + " iiLAT:" + iiLAT + " iiLNG:" + iiLNG);
			}	
	
			mMapView = (MapView) findViewById(R.id.bmapView);
			mBaiduMap = mMapView.getMap();
			editText = (TextView) findViewById(R.id.textview);
			pb = (ProgressBar) findViewById(R.id.pb);

			// Zeroing these means write_loc refuses to save until onMapClick has stored a tapped
			// point.
			iLAT = 0;
			iLNG = 0;
			iLNGBaiDu = 0;
			iLATBaiDu = 0;
			

			// The initial marker sits at the fixed LAT/LNG; with isGPS set, the point is first
			// converted from GPS to Baidu map coordinates.
			pointCur = new LatLng(LAT, LNG);
			if (isGPS) {
				CoordinateConverter converter = new CoordinateConverter(); 
				converter.from(CoordType.GPS);
				converter.coord(pointCur);
				pointCur = converter.convert();				
			}

			//构建Marker图标
	        OverlayOptions ooA = new MarkerOptions().position(pointCur).icon(bdA).zIndex(9).draggable(true);						 
	        mMarkerA = (Marker) (mBaiduMap.addOverlay(ooA));
			editText.setText(Plc);

			mBaiduMap.setOnMapClickListener(new OnMapClickListener() {
				@Override
				public void onMapClick(LatLng point) {
					// Degrees are scaled to microdegrees and truncated; for example, 35.4227691
					// becomes 35422769.
					iLAT = (int) (point.latitude * 1000000);
					iLNG = (int) (point.longitude * 1000000);
			        //构建Marker图标
			        OverlayOptions ooA = new MarkerOptions().position(point).icon(bdA).zIndex(9).draggable(true);						 
			        mMarkerA = (Marker) (mBaiduMap.addOverlay(ooA));
				}

				public void onMapPoiClick(MapPoi poi) {

				}
			});
			
		} catch (Exception e) {
			// Any setup failure is only logged and reported with a toast, and the activity stays
			// open.
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "界面异常，请截图反馈",Toast.LENGTH_LONG).show();
		}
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
	
	 
	public void locate_back(View v) {
		finish();
	}
 
	/**
	 * Click handler for the save button; the name dialog appears only once a map tap has set the
	 * coordinates.
	 */
	public void search_car(View v) {
		write_loc();
	}
		
   //获取常用站点
    private void GetXml(){  
    	// Slot i uses the keys "plc"+i plus the suffixes _lat, _lng, _gps, _click and _date; a
    	// name of "0" marks an empty slot.
    	SharedPreferences sharedata = getSharedPreferences("awzchooseplc", 0);
    	for (int i = 0; i < 10; i++) {
    		PLC plc=new PLC();
    		plc.plc = sharedata.getString("plc" + i, "0");
    		plc.lat = sharedata.getInt("plc" + i + "_lat", 0);
    		plc.lng = sharedata.getInt("plc" + i + "_lng", 0);
    		plc.gps = sharedata.getBoolean("plc" + i + "_gps", false);
    		plc.click = sharedata.getInt("plc" + i + "_click", 0);
    		plc.date = sharedata.getString("plc" + i + "_date", "0");
			plcs.add(plc);
		}  
    	for (int i = 0; i < plcs.size(); i++) {
    		Log.i("148-PLC_ADD get","i:"+i+" plc:"+plcs.get(i).plc+" lat："+plcs.get(i).lat+" lng："+plcs.get(i).lng+" click:"+plcs.get(i).click+" date:"+plcs.get(i).date);
    	}
	}
    	
    @SuppressLint("SimpleDateFormat")
	private void WriteXml() {
		SharedPreferences sharedata = getSharedPreferences("awzchooseplc", 0);
		Editor sharedataeditor = sharedata.edit();
		// Writes every list entry back under the same keys GetXml reads; commit writes
		// synchronously before returning.
		if (plcs != null && plcs.size() > 0) { 
			for (int i = 0; i < plcs.size(); i++) {
				 sharedataeditor.putString("plc" + i, plcs.get(i).plc);
				 sharedataeditor.putInt("plc" + i + "_lat", plcs.get(i).lat); 
				 sharedataeditor.putInt("plc" + i + "_lng", plcs.get(i).lng);
				 sharedataeditor.putBoolean("plc" + i + "_gps", plcs.get(i).gps);
				 sharedataeditor.putInt("plc" + i + "_click", plcs.get(i).click);
				 sharedataeditor.putString("plc" + i + "_date", plcs.get(i).date);				 
			}
		}		
		sharedataeditor.commit();	
    }
    
    @SuppressLint("SimpleDateFormat")
	private String GetDate(){       
		// Builds a yyyyMMdd string; MONTH is zero-based, hence the +1, and both parts are
		// zero-padded, so March 7 yields month "03" and day "07".
		Calendar c = Calendar.getInstance();
	    int mYear = c.get(Calendar.YEAR); // 获取当前年份
	    int mMonth = c.get(Calendar.MONTH) + 1;// 获取当前月份
	    String m = mMonth+"";
	    int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当日期
	    String d = mDay+"";
	    if(mMonth<10){
	    	m="0"+m;
	    }
	    if(mDay<10){
	    	d="0"+d;
	    }
	    String date=mYear+m+d;
		return date;
    }
    
    /**
     * The iLAT and iLNG parameters shadow the static fields of the same names; the saved entry is
     * marked non-GPS and its click count is reset to 0.
     */
    private void PostToSrv(String value, int iLAT, int iLNG) { 
    	String date = GetDate();
		GetXml();
		// Editing an existing place: iID must be 0 to 9, because it indexes the ten slots just
		// loaded.
		if (iID != -1) {
			plcs.get(iID).plc = value;
			plcs.get(iID).lat = iLAT;
			plcs.get(iID).lng = iLNG;
			plcs.get(iID).gps = false;
			plcs.get(iID).click = 0;
			plcs.get(iID).date = date;
			WriteXml(); 
			// The toast converts the stored microdegrees back to degrees, so 35422769 shows as
			// 35.422769.
			Toast.makeText(this, "常用地点已修改！地址："+value+
					"\n坐标："+(1.0*iLAT /1000000)+","+(1.0*iLNG /1000000),Toast.LENGTH_SHORT).show();
		} else {
			// The first slot named "0" is filled, and i is set to 99 so the loop's increment
			// leaves it at 100 and stops. With no free slot, the loop ends with i at 10 and
			// nothing is written.
			int  i = 0;
			for (i = 0; i < 10; i++) {
				Log.i("197-PLC_ADD PostToSrv","i:"+i+" plc:"+plcs.get(i).plc);
				if ("0".equals(plcs.get(i).plc)) {
					plcs.get(i).plc = value;
					plcs.get(i).lat = iLAT;
					plcs.get(i).lng = iLNG;
					plcs.get(i).gps = false;
					plcs.get(i).click = 0;
					plcs.get(i).date = date;
					Log.i("194-PLC_ADD PostToSrv ","i:"+i+" plc:"+plcs.get(i).plc+" lat："+plcs.get(i).lat+" lng："+plcs.get(i).lng+" click:"+plcs.get(i).click+" date:"+plcs.get(i).date);
					i = 99;
				}
			}
			if (i == 100) {  
				WriteXml();
				Toast.makeText(this, "新加地点已保存...地址："+value+"\n坐标："+(1.0*iLAT /1000000)+","+(1.0*iLNG /1000000),Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(this, "只能保存十个常用地址！请删除某一个不常用的地址再进行添加。",Toast.LENGTH_SHORT).show();
			}
		}		
	}
	 
	private void write_loc() {
		if (iLAT == 0 || iLNG == 0) {
			Toast.makeText(this, "请先选定您的位置", Toast.LENGTH_SHORT).show();
		} else {
			try {
				Log.i("search_car","AlertDialog");
				final EditText input = new EditText(this);
				// Prefills the dialog with the existing name unless it is the empty marker "0".
				if(!"0".equals(Plc)){				
					input.setText(Plc);  
				}
				new AlertDialog.Builder(this)
				.setTitle("请输入地点名称").setView(input)
				.setPositiveButton("确定", new DialogInterface. OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
					String value = input.getText().toString();
					setTitle(value);
					// The slot is saved and the activity closed only from the positive button;
					// cancel leaves the map open for another tap.
					PostToSrv(value, iLAT, iLNG);
					finish();
				}
			}).setNegativeButton("取消", null).show();
			} catch (Throwable e) {
				editText.setText("获取位置信息失败!请返回重试");
				e.printStackTrace();
			}
		}
	} 
}
