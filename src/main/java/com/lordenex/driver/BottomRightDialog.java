/*
 * Shows a small menu screen, which can wake the device and appear over the lock screen, whose
 * buttons each open one destination. On creation it picks a layout by orientation, stores optional
 * TITLE, URL and canShare extras, and reloads the shared login fields in CARURL from the "awztaxi"
 * preferences when they look empty. Most buttons build a signed URL from CARURL values and open it
 * in Web, closing any open Web first. Others open the order list, the nearby-cars map or an
 * external messaging app, or broadcast a quit request. All handlers but quit close the menu in a
 * finally block, quit closes it only when grabbing is off, and a touch that reaches the activity
 * also closes it.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.Utils.Md5;

public class BottomRightDialog extends Activity {

	/**
	 * Points to the live screen while it exists so other code can reach it; onDestroy sets it back
	 * to null.
	 */
	public static BottomRightDialog instance = null;
	/**
	 * These copies of the launch extras are static and only written when extras are present, so a
	 * launch without extras keeps the values from the previous launch.
	 */
	private static boolean canShare = false;
	private static String TITLE;
	private static String URL;
	/**
	 * Dismissed in onDestroy if showing, so it is not left attached to a window that is going
	 * away.
	 */
	private static android.app.AlertDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
        Window window = getWindow();
        try {
	        // These flags let the menu wake the screen and appear above the keyguard, so it can be
	        // used without unlocking first.
	        window.addFlags( 0 
	        		| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
	        		| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
	        		| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
	        );
			
			Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
			int ori = mConfiguration.orientation; //获取屏幕方向
			// Landscape uses the wide layout variant; any other orientation, including undefined,
			// uses the default one.
			if (ori == Configuration.ORIENTATION_LANDSCAPE) {
				setContentView(R.layout.bottom_right_dialog_w);
			} else {
				setContentView(R.layout.bottom_right_dialog);
			}        
			
			instance = this; 
			
			Bundle bundle = getIntent().getExtras(); 
			if (bundle != null){
				TITLE = bundle.getString("TITLE"); 
				URL = bundle.getString("URL");
				canShare = bundle.getBoolean("canShare");
			}
			
			// 登录信息缺失时从本地配置恢复
			if(CARURL.QuXian.equals("0")||CARURL.USER.isEmpty()||CARURL.USER.equals("")||CARURL.UID.isEmpty()||CARURL.UID.equals("")){
				SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
				CARURL.USER = sharedata.getString("mUser", "");
				CARURL.COM = sharedata.getString("mCOM", "");
			    CARURL.UID = sharedata.getString("uid", "");
				// ALIAS and MOB are both read from the same "mob" key.
				CARURL.ALIAS = sharedata.getString("mob", "");
				CARURL.MOB = sharedata.getString("mob", "");
				CARURL.TAG = sharedata.getString("NewTag", "");
				CARURL.TAXI = sharedata.getString("Taxi", "");
				CARURL.CheZhu = sharedata.getString("CheZhu", "0");			
				CARURL.QuXian = sharedata.getString("QuXian", "0");
				CARURL.qdname = sharedata.getString("qdname", "");
				CARURL.ReadAD = sharedata.getString("ReadAD", "");
				CARURL.SmsAD = sharedata.getString("SmsAD", "");
				CARURL.P_P_URL = sharedata.getString("P_P_URL", "0");
				CARURL.P_P_IP = sharedata.getString("P_P_IP", "0");
				// The port is stored as a string; a non-numeric value throws here, and the outer
				// catch then skips the remaining assignments and the activity registration and
				// shows the error toast instead.
				CARURL.P_P_PORT = Integer.parseInt(sharedata.getString("P_P_PORT", "3711"));				
				CARURL.GROUP = sharedata.getString("GROUP", "0");
				CARURL.USERPASS = sharedata.getString("mPassword", "0");
				
				// Defaults to 1 here, unlike the 0 default in CARURL, so a missing key restores
				// grabbing as on.
				CARURL.isQiang =sharedata.getInt("isQiang", 1);
			
			}
			
			// Reached only if setup above did not throw.
			PubUtils.addActivity(this); 

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(MainApplication.getContext(),"界面异常，请截图反馈",Toast.LENGTH_LONG).show();
		}
        
	}
	

	/**
	 * Launches the messaging app's launcher activity by explicit component in a new task; if it is
	 * not installed, startActivity throws ActivityNotFoundException and a toast asks the user to
	 * install it. The menu closes either way.
	 */
	public void openWx(View v){	
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(cmp);
			startActivity(intent);
		}catch (ActivityNotFoundException e) {
            Toast.makeText(MainApplication.getContext(),"检查到您手机没有安装微信，请安装后使用该功能",Toast.LENGTH_SHORT).show();
        }
		finally{
			finish();
		}
	}
	
	public void search_sudi(View v){
		try{
			long curTime = System.currentTimeMillis();
			// The signature is the first five hex characters of md5(md5(password) + time + UID +
			// TAG); for example, with time 1000, UID "7" and TAG "a", the outer hash input is
			// md5(password) followed by "10007a".
			String rrr = Md5.md5(Md5.md5(CARURL.USERPASS)+curTime+CARURL.UID+CARURL.TAG);
			rrr = rrr.substring(0, 5);
			String sUrl = CARURL.NEWURL+"/sudi.php?quxian="+CARURL.QuXian+
					"&u="+CARURL.USER+
					"&p="+Md5.md5(CARURL.USERPASS)+
					"&ID="+CARURL.UID+
					"&t="+curTime+
					"&sig="+rrr;
		    Intent intent = new Intent(); 
		    // Finishes an already open Web screen first, so the new URL opens in a fresh one.
		    if (Web.instance != null)  Web.instance.finish(); 
		    intent.setClass(MainApplication.getContext(), Web.class);		    	 
		    intent.putExtra("URL", sUrl); 
		    intent.putExtra("TITLE", "速运订单");
		    // Sharing is turned off for this page, while the other Web pages here enable it.
		    intent.putExtra("canShare", false);
		    startActivity(intent);     
		    	}catch (Exception e) {
					Toast.makeText(MainApplication.getContext(),"异常信息,请截图反馈:"+e.toString(),Toast.LENGTH_SHORT).show();					
				}finally{
					finish();
				}
	}
	
	public void shoukuan(View v){
		try{
			
			
			long curTime = System.currentTimeMillis();
			String rrr = Md5.md5(Md5.md5(CARURL.USERPASS)+curTime+CARURL.UID+CARURL.TAG);
			rrr = rrr.substring(0, 5);
			String sUrl = CARURL.NEWURL+"/my_money_code.php?quxian="+CARURL.QuXian+
					"&u="+CARURL.USER+
					"&p="+Md5.md5(CARURL.USERPASS)+
					"&ID="+CARURL.UID+
					"&t="+curTime+
					"&sig="+rrr;
			
			
		    Intent intent = new Intent();
		    
		    if (Web.instance != null)  Web.instance.finish();
		    
		    intent.setClass(MainApplication.getContext(), Web.class);		    	 
		    intent.putExtra("URL", sUrl); 
		    intent.putExtra("TITLE", "我的收款码");
		    intent.putExtra("canShare", true);
		    startActivity(intent);
		    
		}catch (Exception e) {
			Toast.makeText(MainApplication.getContext(),"异常信息,请截图反馈:"+e.toString(),Toast.LENGTH_SHORT).show();
		}finally{
			finish();
		}

	}
	
	public void renwu(View v){
		try{
			
			System.currentTimeMillis();
			// This page uses RWURL with only qx and ID, without the time, password hash and
			// signature the other pages send.
			String sUrl = CARURL.RWURL+"/my_task.php?qx="+CARURL.QuXian+"&ID="+CARURL.UID;
		    Intent intent = new Intent();
		    
		    if (Web.instance != null)  Web.instance.finish();
		    
		    intent.setClass(MainApplication.getContext(), Web.class);		    	 
		    intent.putExtra("URL", sUrl); 
		    intent.putExtra("TITLE", "做任务得奖励");
		    intent.putExtra("canShare", true);
		    startActivity(intent);
		    
		}catch (Exception e) {
			Toast.makeText(MainApplication.getContext(),"异常信息,请截图反馈:"+e.toString(),Toast.LENGTH_SHORT).show();
			
		}finally{
			finish();
		}
	}
	public void gongzhong(View v){
		try{
			
			long curTime = System.currentTimeMillis();
			// Unlike the other signed pages, TAG is left out of this signature, and the taxi
			// number is added to the query.
			String rrr = Md5.md5(Md5.md5(CARURL.USERPASS)+curTime+CARURL.UID);
			rrr = rrr.substring(0, 5);
			String sUrl = CARURL.NEWURL+"/gongzhong.php?quxian="+CARURL.QuXian+"&u="+CARURL.USER+"&taxi="+CARURL.TAXI+"&p="+Md5.md5(CARURL.USERPASS)+"&ID="+CARURL.UID+"&t="+curTime+"&sig="+rrr;
		    Intent intent = new Intent();
		    
		    if (Web.instance != null)  Web.instance.finish();
		    
		    intent.setClass(MainApplication.getContext(), Web.class);		    	 
		    intent.putExtra("URL", sUrl); 
		    intent.putExtra("TITLE", "关注公众号，更快打车");
		    intent.putExtra("canShare", true);
		    startActivity(intent);
		    
		}catch (Exception e) {
			Toast.makeText(MainApplication.getContext(),"异常信息,请截图反馈:"+e.toString(),Toast.LENGTH_SHORT).show();
			
		}finally{
			finish();
		}
	}
	public void notget(View v){
		try{
			// Only isQiang 0 blocks; any other value opens DD_NotGet.
			if(CARURL.isQiang==0){
				Toast.makeText(BottomRightDialog.this, "开启接单后，才能查看空闲订单", Toast.LENGTH_SHORT).show();
			}else{
	    		  Intent intent2title = new Intent(BottomRightDialog.this,DD_NotGet.class);
				  startActivity(intent2title);
			}
		    
		}catch (Exception e) {
			Toast.makeText(MainApplication.getContext(),"异常信息,请截图反馈:"+e.toString(),Toast.LENGTH_SHORT).show();			
		}finally{
			finish();
		}
	}
    public void zhushou(View v){
    	try{
			// Requires isQiang to be exactly 1, a stricter test than in notget, so a value such as
			// 2 opens DD_NotGet there but shows the toast here.
			if(CARURL.isQiang==1){
				long curTime = System.currentTimeMillis();
				String rrr = Md5.md5(Md5.md5(CARURL.USERPASS)+curTime+CARURL.UID+CARURL.TAG);
				rrr = rrr.substring(0, 5);
				// A fixed four-character suffix is appended after truncation, making this
				// signature nine characters long.
				rrr += "0915";
				String sUrl = CARURL.NEWURL+"/zhushou.php?quxian="+CARURL.QuXian+
						"&u="+CARURL.USER+
						"&p="+Md5.md5(CARURL.USERPASS)+
						"&ID="+CARURL.UID+
						"&t="+curTime+
						"&sig="+rrr;
				
				
			    Intent intent = new Intent();
			    
			    if (Web.instance != null)  Web.instance.finish();
			    
			    intent.setClass(MainApplication.getContext(), Web.class);		    	 
			    intent.putExtra("URL", sUrl); 
			    intent.putExtra("TITLE", "司机小助手");
			    intent.putExtra("canShare", true);
			    startActivity(intent);
			    
			}else{
				Toast.makeText(MainApplication.getContext(), "开始抢单后才能查看未抢订单信息", Toast.LENGTH_SHORT).show();
			}
		}catch (Exception e) {
			Toast.makeText(MainApplication.getContext(), "异常信息,请截图反馈:"+e.toString(), Toast.LENGTH_SHORT).show();			
		}finally{
			finish();
		}
    	
    }
    
    public void search_cars(View v){
    	
    	
    	try {
    		SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
			// The points gate reads the stored "jifen" value, not CARURL.jifen; 49 shows the
			// refusal toast and 50 proceeds.
			int jfc = sharedata.getInt("jifen", 0);
			
    		if(jfc<50){
    			Toast.makeText(BottomRightDialog.this, "您的积分不够，不能查询周边出租车。如想开启该功能，请努力接单。", Toast.LENGTH_SHORT).show();
    		}else{
	    		// Seconds since the epoch, matching the unit of LocTime in the freshness check
	    		// below.
	    		int	curTime = (int) (System.currentTimeMillis()/1000);
	    		// Any zero among the cached position fields reloads them from preferences;
	    		// latitude and longitude are only filled while still zero, but DIS and LocTime are
	    		// always overwritten by the stored values.
	    		if(CARURL.bdlat==0||CARURL.bdlng==0||CARURL.LocTime==0||CARURL.DIS==0){
	    			int	iDIS = sharedata.getInt("DIS", 3000);
	    			int	bdlat = sharedata.getInt("bdlat", 0);
	    			int	bdlng = sharedata.getInt("bdlng", 0);
	    			int	loctime = sharedata.getInt("loctime", 0);	
	    			if(CARURL.bdlat==0)CARURL.bdlat = bdlat;
	    			if(CARURL.bdlng==0)CARURL.bdlng = bdlng;	
	    			CARURL.DIS = iDIS;			
	    			CARURL.LocTime = loctime;
	    		}    		
	    		// 位置须在60秒内更新过
	    		if(CARURL.bdlat==0||CARURL.bdlng==0||curTime-CARURL.LocTime>60){
	    			Toast.makeText(BottomRightDialog.this, "开始抢单并允许定位权限15秒后才有位置信息，请再试一次", Toast.LENGTH_SHORT).show();
	    		}else{
	    			Intent intent = new Intent(getApplicationContext(), Plc_Around.class);
	    			startActivity(intent);
	    		}
    		}
		} catch (Exception e) {
	        Toast.makeText(getApplicationContext(),"异常信息,请截图反馈:"+e.toString(),Toast.LENGTH_SHORT).show();			
		}finally{
			finish();
		}
	
    }
    
	public void quit(View v){
		// Quitting is allowed only while grabbing is off; otherwise a toast and a spoken prompt
		// tell the driver to stop first, and the menu stays open.
		if(CARURL.isQiang == 0){
    		try{
    			String ACTION_UPDATEUI = "action.updateDdListUI";
        		
        		Intent intentDdUi = new Intent();
        		intentDdUi.setAction(ACTION_UPDATEUI);
        		intentDdUi.putExtra("Tag", "0");
        		intentDdUi.putExtra("Tid", "0");
        		intentDdUi.putExtra("FailACT", "-1");
        		sendBroadcast(intentDdUi);
        		finish();
    		}catch (Exception e) {
    			e.printStackTrace();
    		}finally{ 
    			finish();
    		}
    	}else{
    		Toast.makeText(getApplicationContext(), "请先停止抢单再退出！", Toast.LENGTH_SHORT).show();	
    		PlayVoice.play(getApplicationContext(), "please_stop_grabbing_orders_before_exiting","请先停止抢单再退出！",true);
    	}
	
	}
	
	@Override
	protected void onDestroy() {      
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
		}
		// Clearing the static reference keeps other code from reaching a destroyed screen through
		// it.
		instance = null;
		Log.e("------>","BottomRightDialog onDestroy");  
		super.onDestroy();
	}
	@Override 
	public boolean onTouchEvent(MotionEvent event){
		// Touches not consumed by child views, such as taps outside the buttons, close the menu;
		// returning true marks the event handled.
		finish();
		return true;
	}
	
	
	 
}
