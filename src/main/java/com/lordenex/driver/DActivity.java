/*
 * Shows a page of ranking and reward links. Each link builds a URL under CARURL.NEWURL's paiming
 * path and opens it in Web with canShare true. Before these handlers run, onCreate restores the
 * CARURL account and server fields from the awztaxi preferences when QuXian, USER or UID looks
 * unset, using the same keys and defaults as BActivity. The Back key is caught and brings up the
 * home launcher instead of finishing.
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

import java.util.Timer;
import java.util.TimerTask;

public class DActivity extends Activity{
	
	private static Boolean isExit = false;
	private static Boolean hasTask = false;
    private Button button;
	Timer tExit = new Timer();
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			isExit = false;
			hasTask = true;
		}
	};
	/**
	 * homeInfo is resolved on every key press but used only for Back. The launch goes through
	 * startActivitySafely, and returning true keeps the superclass from finishing the activity.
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
			startIntent
					.setComponent(new ComponentName(ai.packageName,ai.name));
			startActivitySafely(startIntent);
		    return true;
		} else { 
		    return super.onKeyDown(keyCode, event);
		}
	}	
	
	
	
	/**
	 * Adds NEW_TASK to the caller's intent in place, then turns a missing target or a denied
	 * launch into a short toast instead of a crash.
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
	
	
	/**
	 * Cancelling ends the Timer's background thread so it does not outlive the activity.
	 */
	@Override
	protected void onDestroy() {
		tExit.cancel();
		super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d_active); 
		 
		// Any one of the three checks triggers a reload of every field below. When all look set,
		// the values already held in CARURL win.
		if ( CARURL.QuXian.equals("0") || 
				CARURL.USER.isEmpty()||CARURL.USER.equals("") || 
				CARURL.UID.isEmpty()||CARURL.UID.equals("") ){
			SharedPreferences sharedata =  getSharedPreferences("awztaxi", 0); 
			CARURL.COM=sharedata.getString("mCOM", "");
			CARURL.UID=sharedata.getString("uid", "");
			CARURL.ALIAS=sharedata.getString("mob", "");
			// ALIAS and MOB are both filled from the same mob key.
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
			// An absent port gives 3711. A stored string that is not a decimal integer makes
			// parseInt throw NumberFormatException and onCreate fail.
			CARURL.P_P_PORT=Integer.parseInt(sharedata.getString("P_P_PORT", "3711")); 
			CARURL.GROUP=sharedata.getString("GROUP", "0"); 
			CARURL.USERPASS=sharedata.getString("mPassword", "0");
		}
		
	}
	
	

    /**
     * The six handlers differ only in script name and TITLE extra. Each sends QuXian, qxName, MOB,
     * UID and a millisecond t, and sets canShare true. The path is appended directly to NEWURL.
     */
    public void tuijian(View v) {				
		// t is read at each tap, so two taps produce different URLs.
		long t=System.currentTimeMillis();
	    String sUrl = CARURL.NEWURL+"paiming/tuijian.php?quxian="+ CARURL.QuXian
	    		+"&qxName="+ CARURL.qxName
	    		+"&u="+ CARURL.MOB
	    		+"&ID="+ CARURL.UID+"&t="+t;		
		Intent intent1 = new Intent();
	      intent1.setClass(this, Web.class);
	      intent1.putExtra("URL", sUrl);
	      intent1.putExtra("TITLE", "推荐注册"); 
	      intent1.putExtra("canShare", true);
	  	  startActivity(intent1);
	}
    public void jiangli(View v) {				
		long t=System.currentTimeMillis();
	    String sUrl = CARURL.NEWURL+"paiming/jiangli.php?quxian="+ CARURL.QuXian
	    		+"&qxName="+ CARURL.qxName
	    		+"&u="+ CARURL.MOB
	    		+"&ID="+ CARURL.UID+"&t="+t;		
		Intent intent1 = new Intent();
	      intent1.setClass(this, Web.class);
	      intent1.putExtra("URL", sUrl);
	      intent1.putExtra("TITLE", "最新奖励"); 
	      intent1.putExtra("canShare", true);
	  	  startActivity(intent1);
	}
    public void zhaoling(View v) {				
		long t=System.currentTimeMillis();
	    String sUrl = CARURL.NEWURL+"paiming/zhaoling.php?quxian="+ CARURL.QuXian
	    		+"&qxName="+ CARURL.qxName
	    		+"&u="+ CARURL.MOB
	    		+"&ID="+ CARURL.UID+"&t="+t;		
		Intent intent1 = new Intent();
	      intent1.setClass(this, Web.class);
	      intent1.putExtra("URL", sUrl);
	      intent1.putExtra("TITLE", "失物招领好人榜"); 
	      intent1.putExtra("canShare", true);
	  	  startActivity(intent1);
	}
    public void chengke(View v) {				
		long t=System.currentTimeMillis();
	    String sUrl = CARURL.NEWURL+"paiming/chengke.php?quxian="+ CARURL.QuXian
	    		+"&qxName="+ CARURL.qxName
	    		+"&u="+ CARURL.MOB
	    		+"&ID="+ CARURL.UID+"&t="+t;		
		Intent intent1 = new Intent();
	      intent1.setClass(this, Web.class);
	      intent1.putExtra("URL", sUrl);
	      intent1.putExtra("TITLE", "推荐乘客排名"); 
	      intent1.putExtra("canShare", true);
	  	  startActivity(intent1);
	}
    /**
     * Same request shape as tuijian; only qiangdan.php and the title change.
     */
    public void qiangdan(View v) {				
		long t=System.currentTimeMillis();
	    String sUrl = CARURL.NEWURL+"paiming/qiangdan.php?quxian="+ CARURL.QuXian
	    		+"&qxName="+ CARURL.qxName
	    		+"&u="+ CARURL.MOB
	    		+"&ID="+ CARURL.UID+"&t="+t;		
		Intent intent1 = new Intent();
	      intent1.setClass(this, Web.class);
	      intent1.putExtra("URL", sUrl);
	      intent1.putExtra("TITLE", "抢单数量排名"); 
	      intent1.putExtra("canShare", true);
	  	  startActivity(intent1);
	}
    public void haoping(View v) {				
		long t=System.currentTimeMillis();
	    String sUrl = CARURL.NEWURL+"paiming/haoping.php?quxian="+ CARURL.QuXian
	    		+"&qxName="+ CARURL.qxName
	    		+"&u="+ CARURL.MOB
	    		+"&ID="+ CARURL.UID+"&t="+t;		
		Intent intent1 = new Intent();
	      intent1.setClass(this, Web.class);
	      intent1.putExtra("URL", sUrl);
	      intent1.putExtra("TITLE", "好评排名榜"); 
	      intent1.putExtra("canShare", true);
	  	  startActivity(intent1);
	}

    
}
