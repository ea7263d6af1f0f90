/*
 * Shows vehicle and location functions, each gated by values read fresh from the awztaxi
 * preferences on every tap: the CheZhu flag and the jifen score. search_cars also fills missing
 * CARURL location fields from those preferences, then requires a recent fix before opening the map
 * screen. The Back key is caught and brings up the home launcher rather than finishing the
 * activity.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.Timer;

public class CActivity extends Activity {

	private static Boolean isExit = false;
	private static Boolean hasTask = false;
    Timer tExit = new Timer();
	RelativeLayout line3;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
        PackageManager pm = getPackageManager();
		ResolveInfo homeInfo =
		    pm.resolveActivity(new Intent(Intent.ACTION_MAIN)
		        .addCategory(Intent.CATEGORY_HOME), 0);       
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityInfo ai = homeInfo.activityInfo;
			Intent startIntent = new Intent(Intent.ACTION_MAIN);
			startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			startIntent.setComponent(new ComponentName(ai.packageName,ai.name));
			startActivitySafely(startIntent);
		    return true;
		} else { 
		    return super.onKeyDown(keyCode, event);
		}
	}	
	
	private void startActivitySafely(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
		} catch (SecurityException e) {
			Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c_active); 		
		// cc_buttons is hidden on create. line3 stays visible only for a jifen of 100 or more, the
		// same threshold search_poscars checks.
		findViewById(R.id.cc_buttons).setVisibility(View.GONE);
		line3 = (RelativeLayout) findViewById(R.id.line3);
		SharedPreferences sharedata =  getSharedPreferences("awztaxi", 0);
		int jifen=sharedata.getInt("jifen", 0);	 
		if (jifen<100) line3.setVisibility(View.GONE);
	}	

	public void plc_mycar(View v) {
		SharedPreferences sharedata =  getSharedPreferences("awztaxi", 0);
		// A missing CheZhu key defaults to "0", so an unset flag blocks the screen just as a
		// stored "0" does.
		if ( sharedata.getString("CheZhu", "0").equals("0")){
			Toast.makeText(CActivity.this, "您不是车主，不能查询车辆位置。如想开启该功能，请联系原车主。", Toast.LENGTH_SHORT).show();
		}else{
		Intent intent = new Intent(CActivity.this, Plc_MyCar.class);
		startActivity(intent);
		}
	}
 
	public void search_cars(View v) {
		SharedPreferences sharedata =  getSharedPreferences("awztaxi", 0);
		int jifen=sharedata.getInt("jifen", 0);	 
		// The threshold here is 50, lower than the 100 that search_poscars and line3 need.
		if (jifen<50){
			Toast.makeText(CActivity.this, "您的服务分不够，不能查询周边出租车。如想开启该功能，请努力接单。", Toast.LENGTH_SHORT).show();
		}else{
			int curTime= (int) (System.currentTimeMillis()/1000);
			  // A zero in any of the four fields triggers the reload. bdlat and bdlng are
			  // overwritten only when zero, so a fix already in memory is kept. DIS and LocTime
			  // are replaced by the stored values, with DIS defaulting to 3000.
			  if ( CARURL.bdlat==0 || CARURL.bdlng==0 ||CARURL.LocTime==0 ||CARURL.DIS==0){
						int iDIS=sharedata.getInt("DIS", 3000);
						int bdlat=sharedata.getInt("bdlat", 0);
						int bdlng=sharedata.getInt("bdlng", 0); 
						int loctime=sharedata.getInt("loctime", 0);
						if ( CARURL.bdlat==0 ) CARURL.bdlat=bdlat;
					    if ( CARURL.bdlng==0 ) CARURL.bdlng=bdlng;
					    CARURL.DIS=iDIS;
					    CARURL.LocTime=loctime;
			  }
			// curTime is in whole seconds, so LocTime must be in seconds too. Example: LocTime
			// 1000 and curTime 1045 give an age of 45, which is within 60, so the map opens. At
			// curTime 1075 the age is 75 and the toast shows instead. A LocTime of 0 fails the
			// check.
			if ( CARURL.bdlat!=0 &&CARURL.bdlng!=0 &&(curTime-CARURL.LocTime)<=1*60 ){ 
				Intent intent = new Intent(CActivity.this, Plc_Around.class);
				startActivity(intent);
			}else{
				Toast.makeText(CActivity.this, "请先确定您的位置!需要开始抢单10秒后才有位置信息", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public void search_poscars(View v) {
		SharedPreferences sharedata =  getSharedPreferences("awztaxi", 0);
		int jifen=sharedata.getInt("jifen", 0);	 
		if (jifen<100){
			Toast.makeText(CActivity.this, "您的服务分不够，不能查询指定位置的出租车。如想开启该功能，请努力接单。", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(CActivity.this, "请先确定需要查找的位置!", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(CActivity.this, Plc_Around_Click.class);
			startActivity(intent);
		}
	}
	
	public void plc_choose(View v) {
		Intent intent = new Intent(CActivity.this, Plc_Choose.class);
		startActivity(intent);
	}
	
	public void gps(View v) {
		Intent intent = new Intent(CActivity.this, Plc_My_GPS.class);
		startActivity(intent);
	}
	
	@Override
	public void onResume() {				
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Cancelling ends the Timer's background thread so it does not outlive the activity.
		tExit.cancel();
		super.onDestroy();
	}
}
