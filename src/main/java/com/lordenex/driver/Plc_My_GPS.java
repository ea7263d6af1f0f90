package com.lordenex.driver;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

/**
 * GPS定位记录位置：用当前 GPS 位置加一个常用地点，存入 Plc_Choose 列出的 "awzchooseplc" 十个位置中
 * 第一个空位（名称为 "0"）。坐标为原始 GPS 坐标乘 1E6，gps 记为 true，显示时再转换成百度坐标。
 */
public class Plc_My_GPS extends Activity {
	private LocationManager locationManager;
	private TextView tv_gps;
	private EditText et_plc;
	private int iLAT = 0, iLNG = 0;

	private LocationListener listener = new LocationListener() {
		public void onLocationChanged(Location location) {
			showLocation(location);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plc_my_gps);
		tv_gps = (TextView) findViewById(R.id.tv_gps);
		et_plc = (EditText) findViewById(R.id.et_plc);
		tv_gps.setText("正在GPS定位...");
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			showLocation(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, listener);
		} catch (SecurityException e) {
			e.printStackTrace();
			tv_gps.setText("没有定位权限，无法GPS定位");
		}
		PubUtils.addActivity(this);
	}

	private void showLocation(Location location) {
		if (location == null) return;
		iLAT = (int) (location.getLatitude() * 1E6);
		iLNG = (int) (location.getLongitude() * 1E6);
		tv_gps.setText("当前位置:" + iLAT / 1e+6 + "," + iLNG / 1e+6);
	}

	public void save_plc(View v) {
		if (iLAT == 0 || iLNG == 0) {
			Toast.makeText(this, "还没有定位成功，请稍候", Toast.LENGTH_SHORT).show();
			return;
		}
		String value = et_plc.getText().toString().trim();
		if ("".equals(value)) {
			Toast.makeText(this, "请输入地点名称", Toast.LENGTH_SHORT).show();
			return;
		}
		SharedPreferences sharedata = getSharedPreferences("awzchooseplc", Context.MODE_PRIVATE);
		for (int i = 0; i < 10; i++) {
			if ("0".equals(sharedata.getString("plc" + i, "0"))) {
				SharedPreferences.Editor editor = sharedata.edit();
				editor.putString("plc" + i, value);
				editor.putInt("plc" + i + "_lat", iLAT);
				editor.putInt("plc" + i + "_lng", iLNG);
				editor.putBoolean("plc" + i + "_gps", true);
				editor.putInt("plc" + i + "_click", 0);
				editor.putString("plc" + i + "_date", GetDate());
				editor.commit();
				Toast.makeText(this, "新加地点已保存...地址：" + value + "\n坐标：" + iLAT / 1e+6 + "," + iLNG / 1e+6,
						Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		}
		Toast.makeText(this, "只能保存十个常用地址！请删除某一个不常用的地址再进行添加。", Toast.LENGTH_SHORT).show();
	}

	// yyyyMMdd
	private String GetDate() {
		Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR);
		int mMonth = c.get(Calendar.MONTH) + 1;
		int mDay = c.get(Calendar.DAY_OF_MONTH);
		String m = (mMonth < 10 ? "0" : "") + mMonth;
		String d = (mDay < 10 ? "0" : "") + mDay;
		return mYear + m + d;
	}

	@Override
	protected void onDestroy() {
		locationManager.removeUpdates(listener);
		super.onDestroy();
	}

	public void locate_back(View v) {
		finish();
	}
}
