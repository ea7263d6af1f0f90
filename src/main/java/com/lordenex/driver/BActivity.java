/*
 * Shows a screen whose button handlers either open other activities or build query URLs from the
 * static CARURL fields and pass them to Web through the URL, TITLE and canShare extras. onCreate
 * restores those CARURL fields from the awztaxi preferences when QuXian, USER or UID looks unset,
 * so the handlers that run afterwards read filled-in values. The Back key is caught and brings up
 * the home launcher instead of finishing the activity.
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
import android.widget.Button;
import android.widget.Toast;

import com.Utils.Md5;

import java.util.Timer;

public class BActivity extends Activity{
	 
	private static Boolean isExit = false;
	private static Boolean hasTask = false;
    private Button button;
	Timer tExit = new Timer();
	
	/**
	 * Each key press resolves the home activity first. For Back, that component is launched and
	 * true is returned, so the default Back handling never runs. Other keys go to the superclass.
	 */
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
	
	/**
	 * NEW_TASK starts the target in its own task rather than on top of this one. A missing
	 * activity or a denied launch becomes a short toast instead of a crash.
	 */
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
		setContentView(R.layout.b_active); 
		// Any one of these checks triggers a reload of every field below. When all three look set,
		// the values already held in CARURL are kept.
		if ( CARURL.QuXian.equals("0") || 
				CARURL.USER.isEmpty()||CARURL.USER.equals("") || 
				CARURL.UID.isEmpty()||CARURL.UID.equals("") ){
			SharedPreferences sharedata =  getSharedPreferences("awztaxi", 0); 
			CARURL.COM=sharedata.getString("mCOM", "");
			CARURL.UID=sharedata.getString("uid", "");
			CARURL.ALIAS=sharedata.getString("mob", "");
			CARURL.MOB=sharedata.getString("mob", "");
			CARURL.TAG=sharedata.getString("NewTag", "");
			CARURL.TAXI=sharedata.getString("Taxi", "");
			CARURL.CheZhu=sharedata.getString("CheZhu", "0");
			CARURL.QuXian=sharedata.getString("QuXian", "0"); 
			CARURL.qdname=sharedata.getString("qdname", "");
			CARURL.ReadAD=sharedata.getString("ReadAD", "");
			CARURL.SmsAD=sharedata.getString("SmsAD", "");
			
			CARURL.P_P_URL=sharedata.getString("P_P_URL", "0"); 
			CARURL.P_P_IP=sharedata.getString("P_P_IP", "0");
			// The port is stored as a string and parsed here. An absent key gives 3711, and a
			// stored value that is not a decimal integer makes parseInt throw
			// NumberFormatException out of onCreate.
			CARURL.P_P_PORT=Integer.parseInt(sharedata.getString("P_P_PORT", "3711")); 
			CARURL.GROUP=sharedata.getString("GROUP", "0"); 
			CARURL.USERPASS=sharedata.getString("mPassword", "0"); 
			
			CARURL.qxLat=sharedata.getInt("qxLat",35422821); 
			CARURL.qxLng=sharedata.getInt("qxLng",119533261); 
		}
	}
	

	
    public void my_dd(View v) {				
		Intent intent = new Intent(BActivity.this, DD_My.class);
		startActivity(intent);
	}
    public void my_sd(View v) {				
		Intent intent = new Intent(BActivity.this, DD_My_Sd.class);
		startActivity(intent);
	}
    public void my_pc(View v) {				
		Intent intent = new Intent(BActivity.this, DD_My_Pc.class);
		startActivity(intent);
	}
	/**
	 * sig is the first five characters of the Md5.md5 result over MOB, the millisecond time t, the
	 * literal "an" and UID, joined in that order. For example, MOB "m", t 1000 and UID "7" give
	 * the input "m1000an7". The same t is sent as the t parameter, so both come from one clock
	 * reading. The password goes out as Md5.md5(USERPASS).
	 */
	public void my_sd2(View v) {
		long t=System.currentTimeMillis();
		String sig = Md5.md5( CARURL.MOB + t+
				"an" + CARURL.UID).substring(0, 5) ; 	
	    String sUrl = CARURL.NEWURL+ "/mysudi.php?quxian="+ CARURL.QuXian+  
	    		"&u="+ CARURL.MOB
	    		+"&p="+ Md5.md5( CARURL.USERPASS)
	    		+"&ID="+ CARURL.UID
	    		+"&sig="+ sig+"&t="+t;
		Intent intent1 = new Intent();
	      intent1.setClass(this, Web.class);
	      intent1.putExtra("URL", sUrl);
	      intent1.putExtra("TITLE", "我的速递订单"); 
	      intent1.putExtra("canShare", false);
	  	  startActivity(intent1);
	}
	/**
	 * Sends QuXian, MOB, UID and a fresh millisecond t with no sig or password, and turns sharing
	 * off.
	 */
	public void my_info(View v) {
		long t=System.currentTimeMillis();
	    String sUrl = CARURL.NEWURL+ "/info.php?quxian="+ CARURL.QuXian+"&u="+ CARURL.MOB+"&ID="+ CARURL.UID+"&t="+t;
		Intent intent1 = new Intent();
	      intent1.setClass(this, Web.class);
	      intent1.putExtra("URL", sUrl);
	      intent1.putExtra("TITLE", "信息发布"); 
	      intent1.putExtra("canShare", false);
	  	  startActivity(intent1);
	}
	public void my_push(View v) {				
		Intent intent = new Intent(BActivity.this, DD_My_Push.class);
		startActivity(intent);
	}
	public void search_dd(View v) {
		long t=System.currentTimeMillis();
	    String sUrl = CARURL.NEWURL+ "/yy.php?quxian="+ CARURL.QuXian+"&u="+ CARURL.MOB+"&ID="+ CARURL.UID+"&t="+t;		
		Intent intent1 = new Intent();
	      intent1.setClass(this, Web.class);
	      intent1.putExtra("URL", sUrl);
	      intent1.putExtra("TITLE", "订单大厅"); 
	      intent1.putExtra("canShare", false);
	  	  startActivity(intent1);
	}
	
    @Override
    public void onResume(){
        super.onResume();        
    }
    @Override
    public void onDestroy() {
        tExit.cancel();
        super.onDestroy();
    }
    @Override
    public void onPause() {
        super.onPause();
    }   
}
