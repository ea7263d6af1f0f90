/*
 * Serves as a menu screen whose public View-taking methods are click handlers: each one starts
 * another activity, opens a signed server URL in the Web activity, or first checks values from the
 * "awztaxi" shared preferences and the static fields of CARURL. The version check is the only
 * multi-step flow. check_ver reads the installed version name, CheckVersion posts it with account
 * data on a worker thread, and the JSON reply becomes a message code that the handler field
 * delivers to updataView on the main thread. From there, showUpdataDialog or a forced path calls
 * downLoadApk, which downloads on another worker thread and passes the file to installApk. The
 * fields downloadURL, strResult and RtnStr are written by the CheckVersion thread and read later
 * by the dialog and download steps, so that reply must have arrived before they are used.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.Utils.Md5;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Info extends Activity{
	
	/**
	 * Holds the runtime class name, used as the tag for the version and install log lines.
	 */
	private final String TAG =getClass().getName(); 
	
	/**
	 * Message codes carried as Message.what through handler and dispatched by updataView; CAN_USE
	 * reaches updataView but triggers nothing there.
	 */
	private final int UPDATA_NONEED = 0;
	private final int UPDATA_CLIENT = 1;
	private final int GET_UNDATAINFO_ERROR = 2;
	private final int SDCARD_NOMOUNTED = 3;
	private final int DOWN_ERROR = 4;
	private final int CAN_USE = 5;

	/**
	 * Set from the server's JSON reply on the CheckVersion worker thread; downLoadApk later reads
	 * it as the APK source, and it stays null until a reply with a "url" key has been parsed.
	 */
	private String downloadURL; 
	/**
	 * strResult keeps the reply's "result" flag; RtnStr holds the dialog text, taken from "msg" or
	 * replaced by "mustDes" on the same-version mandatory path.
	 */
	private String strResult,RtnStr; 
	/**
	 * Filled by check_ver and sent as the "v" form field, then compared with the server's "ver" to
	 * decide whether an upgrade is offered.
	 */
	private String localVersion;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try
		{
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			Window win = getWindow();
			// Keeps the screen on and lets this activity appear over, and dismiss, the lock
			// screen.
			final int bits = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
			| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
			win.addFlags(bits);
			Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
			int ori = mConfiguration.orientation; //获取屏幕方向
			// The orientation is read once at creation, so fullscreen is applied only if the
			// activity starts in landscape.
			if (ori == Configuration.ORIENTATION_LANDSCAPE){
		   	     //横屏时全屏显示
				 win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		   	}
		 	setContentView(R.layout.info);
		 	// Registered with PubUtils.addActivity only after the layout has been set, so a
		 	// failing setContentView skips the registration and falls to the catch below, which
		 	// shows a toast instead of letting the exception propagate.
		 	PubUtils.addActivity(this);  
		}
	  	catch (Exception e){e.printStackTrace();Toast.makeText(getApplicationContext(),"界面异常，请截图反馈",Toast.LENGTH_LONG).show();}
	}
	public void locate_back(View v){
		finish();
	}
	@Override
    protected void onResume() {
        super.onResume();
    }
	
	/**
	 * The query carries t and CARURL.UID alongside sig, which is the first six characters of
	 * Md5.md5 over the millisecond time, a fixed literal and the UID, so the receiving side can
	 * rebuild the same value.
	 */
	public void openXCX(View v){
		Toast.makeText(this, "将使用[爱打的]微信小程序打车", Toast.LENGTH_LONG).show();
	 	long t = System.currentTimeMillis() ;
	 	String sig ="anm"; 
		sig = Md5.md5(t+sig+CARURL.UID);
		sig =sig.substring(0,6);  
		String sUrl = "https://s.driverapp.example/wx/xcx/get_h5_URL_Scheme.php?t="+t+"&u="+CARURL.UID+"&sig="+sig;
	 	Intent intent1 = new Intent(); 
	 	// Finishes any Web screen still referenced by Web.instance before launching a new one, so
	 	// the new URL, title and canShare extras open in a fresh activity; the other Web launchers
	 	// below repeat this pattern.
	 	if (Web.instance!=null){ Web.instance.finish(); }
	 	intent1.setClass(MainApplication.getContext(), Web.class); 
	 	intent1.putExtra("URL", sUrl); 
	 	intent1.putExtra("TITLE", "使用[爱打的]微信小程序打车" );	
	 	intent1.putExtra("canShare", false );
	 	startActivity(intent1);	
	}
	
	public void plc_mycar(View v){
		// A missing "CheZhu" key reads as "0", so users without a stored owner flag are refused
		// the same way as non-owners.
		String CheZhu = this.getSharedPreferences("awztaxi", Context.MODE_PRIVATE).getString("CheZhu","0");
		if(CheZhu.equals("0")){
			Toast.makeText(this, "您不是车主，不能查询车辆位置。如想开启该功能，请联系原车主。", Toast.LENGTH_SHORT).show();
		}else{ 
		   		Intent intent=new Intent(this,Plc_MyCar.class);		   	 
		   		startActivity(intent);  
	   	}
	}
	
	/**
	 * Opens the nearby-taxi screen only for users with at least 50 "jifen" points and a known
	 * position no older than 60 seconds, reading the cached coordinates from CARURL and falling
	 * back to shared preferences.
	 */
	public void search_cars(View v){
		int iDIS = 0;
		int bdlat = 0;
		int bdlng =0;
		int loctime =0;
		SharedPreferences sharedata = this.getSharedPreferences("awztaxi",Context.MODE_PRIVATE);
		int ji =  sharedata.getInt("jifen", 0);
	 	if (ji<50){Toast.makeText(this, "您的服务分不够，不能查询周边出租车。如想开启该功能，请努力接单。", Toast.LENGTH_SHORT).show();}
	   	else{
			int curTime = (int) (System.currentTimeMillis() / 1000);
	   		// If any one of the four cached values is zero, all four preference values are
	   		// reloaded.
	   		if (CARURL.bdlat == 0 || CARURL.bdlng == 0|| CARURL.LocTime==0||CARURL.DIS==0) {
	   			iDIS = sharedata.getInt("DIS", 3000);
	   			bdlat = sharedata.getInt("bdlat", 0);
		   		bdlng = sharedata.getInt("bdlng", 0);
		   		loctime= sharedata.getInt("loctime", 0) ; 
		   		// Latitude and longitude are replaced only when still zero, while DIS (default
		   		// 3000) and LocTime are always overwritten by the stored values.
		   		if (CARURL.bdlat == 0) { CARURL.bdlat = bdlat; }
		   		if (CARURL.bdlng == 0) { CARURL.bdlng = bdlng; }
		   		CARURL.DIS=iDIS;  
		   		CARURL.LocTime=loctime; 
	   		}
	   		// Times are in seconds: with LocTime 1000 and curTime 1075, the gap of 75 exceeds 60
	   		// and the user is asked to locate first; a LocTime of 0 also fails this test.
	   		if (CARURL.bdlat == 0 || CARURL.bdlng == 0 || curTime-CARURL.LocTime>60) {
	   			Toast.makeText(this, "请先确定您的位置!需要开始抢单15秒后才有位置信息", Toast.LENGTH_SHORT).show();
	   		}else {
	   			Intent intent = new Intent(this, Plc_Around.class);
	   			startActivity(intent);
	   		}
		}
	}	 
	public void search_poscars(View v){
		SharedPreferences sharedata = this.getSharedPreferences("awztaxi",Context.MODE_PRIVATE);
		int ji =  sharedata.getInt("jifen", 0);
	 	// This feature needs 100 points, twice the threshold used by search_cars.
	 	if (ji<100){Toast.makeText(this, "您的服务分不够，不能查询指定位置的出租车。如想开启该功能，请努力接单。", Toast.LENGTH_SHORT).show();}
	   	else{
			// The prompt is shown just before Plc_Around_Click starts, because the position to
			// search is chosen on that next screen.
			Toast.makeText(this, "请先确定需要查找的位置!", Toast.LENGTH_SHORT).show();
	   		Intent intent = new Intent(this, Plc_Around_Click.class);
	   		startActivity(intent);
		}
	}
	
	public void tuijian(View v){  
	 	long t = System.currentTimeMillis();   
		// sig is the first five characters of a hash over the hashed password, the millisecond
		// time and the UID; the same hashed password is also sent in the URL as p.
		String sig = Md5.md5(Md5.md5(CARURL.USERPASS)+t+CARURL.UID);
		sig =sig.substring(0,5); 
		String sUrl= CARURL.NEWURL+"/gongzhong.php?quxian="+CARURL.QuXian
				+"&u="+CARURL.USER+"&taxi="+CARURL.TAXI+"&p="+Md5.md5(CARURL.USERPASS)
				+"&ID="+CARURL.UID+"&t="+t+"&sig="+sig;  
	 	Intent intent1 = new Intent(); 
	 	if (Web.instance!=null){ Web.instance.finish(); }
	 	intent1.setClass(MainApplication.getContext(), Web.class); 
	 	intent1.putExtra("URL", sUrl); 
	 	intent1.putExtra("TITLE", "关注公众号，更快打车" );	
	 	intent1.putExtra("canShare", true );
	 	startActivity(intent1);	
	}
	public void chengke(View v){  
	 	long t = System.currentTimeMillis();   
		// Unlike the signed pages, this ranking URL carries only the district, mobile number, UID
		// and a timestamp, with no sig parameter.
		String sUrl= CARURL.NEWURL+"paiming/chengke.php?quxian="+CARURL.QuXian+"&qxName="+CARURL.qxName
				+"&u="+CARURL.MOB+"&ID="+CARURL.UID+"&t="+t;  
	 	Intent intent1 = new Intent(); 
	 	if (Web.instance!=null){ Web.instance.finish(); }
	 	intent1.setClass(MainApplication.getContext(), Web.class); 
	 	intent1.putExtra("URL", sUrl); 
	 	intent1.putExtra("TITLE", "推荐乘客排名" );	
	 	intent1.putExtra("canShare", true );
	 	startActivity(intent1);	
	}

	public void qiangdan(View v){  
	 	long t = System.currentTimeMillis();   
		String sUrl= CARURL.NEWURL+"paiming/qiangdan.php?quxian="+CARURL.QuXian+"&qxName="+CARURL.qxName
				+"&u="+CARURL.MOB+"&ID="+CARURL.UID+"&t="+t;  
	 	Intent intent1 = new Intent(); 
	 	if (Web.instance!=null){ Web.instance.finish(); }
	 	intent1.setClass(MainApplication.getContext(), Web.class); 
	 	intent1.putExtra("URL", sUrl); 
	 	intent1.putExtra("TITLE", "抢单数量排名" );	
	 	intent1.putExtra("canShare", true );
	 	startActivity(intent1);	
	}
	public void float_settings(View v){
	   	Intent intent = new Intent();
	   	intent.setClass(this, FloatSettings.class);	
	   	startActivity(intent);
	}
	public void flashmob(View v){
	   	Intent intent = new Intent();
	   	intent.setClass(this, Flashlight.class);	
	   	startActivity(intent);
	}
	public void downHand(View v){
		// Hands the download page to whatever app handles ACTION_VIEW, normally a browser, rather
		// than to the in-app Web activity.
		Uri uri = Uri.parse("http://taxi.driverapp.example:81/d/driver.html"); 
		Intent iten = new Intent(Intent.ACTION_VIEW,uri);
		startActivity(iten);
	}

	/**
	 * Bound as a click handler but performs nothing.
	 */
	public void chat(View v){  
	}
	
	public void sys_settings(View v){
	   	Intent intent = new Intent();
	   	intent.setClass(this, Sys_Setting.class);	
	   	startActivity(intent);
	}
	public void user_info(View v){
	   	Intent intent = new Intent();
	   	intent.setClass(this, User_Info.class);	
	   	startActivity(intent);
	}
	public void user_credit(View v){
		// Only shows a toast; no credit screen is opened.
		Toast.makeText(this, "信用记录", Toast.LENGTH_SHORT).show();
	}
	public void user_share(View v){
	   	Intent intent = new Intent();
	   	intent.setClass(this, Share.class);	
	   	startActivity(intent);
	}
	public void user_help(View v){
	   	Intent intent = new Intent();
	   	intent.setClass(this, Help_Report.class);	
	   	startActivity(intent);
	}	
	public void gongzhong(View v){
	 	long t = System.currentTimeMillis();   
		String sig = Md5.md5(Md5.md5(CARURL.USERPASS)+t+CARURL.UID);
		sig =sig.substring(0,5);
		// Builds the same URL and signature as tuijian, so the two entries open identical pages.
		String sUrl= CARURL.NEWURL+"/gongzhong.php?quxian="+CARURL.QuXian
				+"&u="+CARURL.USER+"&taxi="+CARURL.TAXI+"&p="+Md5.md5(CARURL.USERPASS)
				+"&ID="+CARURL.UID+"&t="+t+"&sig="+sig;
	  	Intent intent1 = new Intent();
	 	if (Web.instance!=null){ Web.instance.finish(); }
	 	intent1.setClass(MainApplication.getContext(), Web.class); 
	 	intent1.putExtra("URL", sUrl); 
	 	intent1.putExtra("TITLE", "关注公众号，更快打车" );	
	 	intent1.putExtra("canShare", true );
	 	startActivity(intent1);	
	}
	public void about(View v){
	   	Intent intent = new Intent();
	   	intent.setClass(this, About.class);	
	   	startActivity(intent);
	}
	public void downmap(View v){ 
	   	Intent intent = new Intent();
	   	intent.setClass(this, DownLoadMap.class);	
	   	startActivity(intent); 
	}
	public void my_code(View v){
		try{
		 	long t = System.currentTimeMillis();   
			// Unlike gongzhong, the hash input also appends CARURL.TAG, so the server side must
			// include the same value when checking sig.
			String sig = Md5.md5(Md5.md5(CARURL.USERPASS)+t+CARURL.UID+CARURL.TAG);
			sig =sig.substring(0,5); 
			String sUrl= CARURL.NEWURL+"/my_money_code.php?quxian="+CARURL.QuXian
					+"&u="+CARURL.USER+"&p="+Md5.md5(CARURL.USERPASS)
					+"&ID="+CARURL.UID+"&t="+t+"&sig="+sig;  
		 	Intent intent1 = new Intent(); 
		 	if (Web.instance!=null){ Web.instance.finish(); }
		 	intent1.setClass(MainApplication.getContext(), Web.class); 
		 	intent1.putExtra("URL", sUrl); 
		 	intent1.putExtra("TITLE", "我的收款码" );	
		 	intent1.putExtra("canShare", true );
		 	startActivity(intent1);	
		}
		catch (Exception ex) {
			// Any exception while building the URL or starting the Web activity is shown with its
			// text instead of propagating.
			Toast.makeText(this.getApplicationContext(),"异常信息,请截图反馈:" 
					+ ex.toString(), Toast.LENGTH_SHORT).show();
		}
	}	
	public void zhushou(View v){
		try{
		 	long t = System.currentTimeMillis();   
			String sig = Md5.md5(Md5.md5(CARURL.USERPASS)+t+CARURL.UID+CARURL.TAG);
			// After truncation to five characters, a fixed four-character literal is appended,
			// making this sig nine characters long.
			sig =sig.substring(0,5);sig=sig+"0915"; 
			String sUrl= CARURL.NEWURL+"/zhushou.php?quxian="+CARURL.QuXian 
					+"&u="+CARURL.USER+"&p="+Md5.md5(CARURL.USERPASS) 
					+"&ID="+CARURL.UID+"&t="+t+"&sig="+sig;   
		 	Intent intent1 = new Intent(); 
		 	if (Web.instance!=null){ Web.instance.finish(); }
		 	intent1.setClass(MainApplication.getContext(), Web.class); 
		 	intent1.putExtra("URL", sUrl); 
		 	intent1.putExtra("TITLE", "司机小助手" );	
		 	intent1.putExtra("canShare", true );
		 	startActivity(intent1);	
		}	
		catch (Exception ex) {
			Toast.makeText(MainApplication.getContext(),"异常信息,请截图反馈:" + ex.toString(), Toast.LENGTH_SHORT).show();
		}
	}
	
	public void sys_info(View v){
	 	long t = System.currentTimeMillis();   
		// Signed the same way as my_code (hash input includes CARURL.TAG), but opened with sharing
		// disabled.
		String sig = Md5.md5(Md5.md5(CARURL.USERPASS)+t+CARURL.UID+CARURL.TAG);
		sig =sig.substring(0,5);
		String sUrl= CARURL.NEWURL+"/sys_message.php?quxian="+CARURL.QuXian+"&u="+CARURL.USER+"&p="+Md5.md5(CARURL.USERPASS)
				+"&ID="+CARURL.UID+"&t="+t+"&sig="+sig;
	  	Intent intent1 = new Intent();
	 	if (Web.instance!=null){ Web.instance.finish(); }
	 	intent1.setClass(MainApplication.getContext(), Web.class);
	 	intent1.putExtra("URL", sUrl);
	 	intent1.putExtra("TITLE", "系统通知" );	
	 	intent1.putExtra("canShare", false );
	 	startActivity(intent1);	

	}	

	/**
	 * Created during field initialisation, which runs on the main thread, so the no-argument
	 * Handler binds to the main looper; worker threads send codes here and updataView therefore
	 * runs on the UI thread.
	 */
	Handler handler = new Handler() {  
	   @Override
	   public void handleMessage(Message msg) {
		   super.handleMessage(msg);
		   updataView(msg.what);
	   }
	};  
   
	public void check_ver(View v){
		Toast.makeText(MainApplication.getContext(),"正在连接服务器查看版本信息...", Toast.LENGTH_SHORT).show();	
		try {
			localVersion = getVersionName();
			// A missing version name becomes "ver0" so that a non-null value is always sent as the
			// "v" form field.
			if (localVersion == null) {
				localVersion ="ver0";
			}
			CheckVersion();
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
   
	/**
	 * Downloads and parses an XML feed into SysMsg objects, one per ResultBack element; it blocks
	 * on the network, so on Android it must be called off the main thread.
	 */
	public static List<SysMsg> URLReadXmlByPull(String xmlUrlPath) throws Exception{
	 	List<SysMsg> listDrvPost = new ArrayList<SysMsg>();
	 	SysMsg drvPost = null;
	 	//创建URL
	 	URL url = new URL(xmlUrlPath);  
	 	//创建一个xml解析的工厂
	 	XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
	 	//获得xml解析类的引用
	 	XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
	 	// If opening the connection fails, the exception leaves before the try, so there is no
	 	// stream to close.
	 	InputStream in = url.openConnection().getInputStream();
	 	try {
	 	//加载要被解析的文档
	 	xmlPullParser.setInput(in, "UTF-8");
	 	Log.i("231-RLReadXmlByPull","PullParseXML....start...." );
	 	int eventType = xmlPullParser.getEventType();//产生第一个事件
	 	
	 	while(eventType != XmlPullParser.END_DOCUMENT){
	 		String nodeName = xmlPullParser.getName();
	 		switch (eventType){
	 			//标签开始
	 			case XmlPullParser.START_TAG:
	 				// Each ResultBack start tag replaces drvPost with a fresh SysMsg; child tags
	 				// seen before the first ResultBack are ignored by the null checks.
	 				if("ResultBack".equals(nodeName)){
	 					drvPost = new SysMsg();
	 				}
	 				if("Result".equals(nodeName)&&drvPost!=null){
	 					// nextText reads the element's text and leaves the parser on that
	 					// element's end tag, so the next() call below moves past it without losing
	 					// events.
	 					drvPost.setResult(xmlPullParser.nextText());
	 				}
	 				if("Title".equals(nodeName)&&drvPost!=null){
	 					drvPost.setTitle(xmlPullParser.nextText());
	 				}
	 				if("From".equals(nodeName)&&drvPost!=null){
	 					drvPost.setFrom(xmlPullParser.nextText());
	 				}
	 				if("Msg".equals(nodeName)&&drvPost!=null){
	 					drvPost.setMsg(xmlPullParser.nextText());
	 				}
	 				if("MsgDate".equals(nodeName)&&drvPost!=null){
	 					drvPost.setMsgDate(xmlPullParser.nextText());
	 				}
	 				if("Click".equals(nodeName)&&drvPost!=null){
	 					drvPost.setClicks(xmlPullParser.nextText());
	 				}
	 				if("ID".equals(nodeName)&&drvPost!=null){
	 					drvPost.setID(xmlPullParser.nextText());
	 				}
	 				break;
	 			case XmlPullParser.END_TAG:
	 				if("ResultBack".equals(nodeName)){
	 					// A ResultBack with no recognised children still adds a SysMsg with no
	 					// fields set; a feed with no ResultBack returns an empty list.
	 					listDrvPost.add(drvPost);
	 				}
	 				break;
	 			default:
	 				break;
	 		}
	 		eventType = xmlPullParser.next();
	 	}
	 	
	 	return listDrvPost;
	 	} finally {
	 		// Closes the stream whether parsing returns normally or throws.
	 		in.close();
	 	}
	}
    
    /**
     * Returns the versionName of this installed package; it can be null, which check_ver replaces
     * with "ver0".
     */
    private String getVersionName() throws Exception{  
            PackageManager packageManager = getPackageManager();  
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);  
            return packInfo.versionName;  
         }
    
    /**
     * Posts the version and account data to the server URL from R.string.url_server on a
     * background thread and turns the JSON reply into a handler message or a forced download.
     */
    private void CheckVersion()     {      
	    String url = getResources().getString(R.string.url_server);
	    String IME = PubUtils.getDeviceId();
	    SharedPreferences sharedata = this.getSharedPreferences("awztaxi",Context.MODE_PRIVATE);
		// Reloads the account fields into CARURL from preferences before sending, so the request
		// reflects the stored login rather than stale static values.
		CARURL.USER = sharedata.getString("mUser", "");
		CARURL.TAXI = sharedata.getString("Taxi","");//taxi
		CARURL.CheZhu = sharedata.getString("CheZhu","0");
		CARURL.QuXian = sharedata.getString("QuXian","0");
		CARURL.USERPASS = sharedata.getString("mPassword","");
		Long timenow = System.currentTimeMillis();
		String t =timenow+"";
		// Takes the last five digits of the millisecond time, hashes the device id followed by
		// them, and drops the first five characters; for t ending in "12345" the hash input is
		// IME+"12345".
		String sig = t.substring(t.length()-5);sig=Md5.md5(IME+sig);sig = sig.substring(5);
	    FormBody.Builder params = new FormBody.Builder();
	    params.add("sig", sig);
	    params.add("v",this.localVersion);
	    params.add("u", CARURL.USER);
	    params.add("taxi", CARURL.TAXI);
	    params.add("cz", CARURL.CheZhu );
	    params.add("qx", CARURL.QuXian );
	    params.add("p", Md5.md5(CARURL.USERPASS));
	    params.add("t", t);
	    params.add("imei",IME);
		// Allows 10 seconds to connect and 20 seconds per read before the call fails into the
		// catch below.
		final OkHttpClient okHttpClient = new OkHttpClient.Builder()
		        .connectTimeout(10, TimeUnit.SECONDS)
		        .readTimeout(20, TimeUnit.SECONDS)
		        .build();
		final Request request = new Request.Builder()
		        .url(url) 
		        .post(params.build())
		        .build();		
		new Thread(new Runnable() {
            @Override
            public void run() {
            	Looper.prepare();
                try {
                	Response response = okHttpClient.newCall(request).execute();
		            // A non-2xx reply is closed and turned into an IOException, which the catch
		            // reports as GET_UNDATAINFO_ERROR.
		            if (!response.isSuccessful()) {
		            	response.close();
		                throw new IOException("Unexpected code " + response);
		            }
		            String retStr = response.body().string();
					Log.i("OkHttp-loading", "retStr:" +retStr);
		            JSONTokener jsonParser = new JSONTokener(retStr);
	                // 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
					JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
		    	 	strResult =jsonObject.getString("result");
					RtnStr =jsonObject.getString("msg"); 
					downloadURL =jsonObject.getString("url");
					Log.i("340-json", strResult+" RtnStr:"+RtnStr);
					if("ok".equals(strResult)){
				 		// Same version: "must" equal to "T" still shows the upgrade dialog with
				 		// the "mustDes" text; otherwise the user is told no upgrade is needed.
				 		if((jsonObject.getString("ver")).equals(localVersion)){
				 			Log.i(TAG, "版本号相同无需升级");
				 			if(jsonObject.getString("must").equals("T")){
				 				RtnStr=jsonObject.getString("mustDes");
				 				Message msg = new Message(); 
		    	 				msg.what = UPDATA_CLIENT;
		    	 				handler.sendMessage(msg);
				 			}else{
				 				Message msg = new Message(); 
			    	 			msg.what = UPDATA_NONEED; 
			    	 			handler.sendMessage(msg);
				 			}
		    	 			
		    			}else{
				 			Log.i(TAG, "版本号不同 ,提示用户升级 ");
	    	 				// Different version: "must" equal to "1" starts the download without
	    	 				// asking, posted to the handler so the ProgressDialog inside
	    	 				// downLoadApk is built on the main thread.
	    	 				if(jsonObject.getString("must").equals("1")){
				 				Log.i(TAG, "强制直接升级");
				 				handler.post(new Runnable() {
				 					@Override
				 					public void run() {
				 						downLoadApk();
				 					}
				 				});
				 			}else{
		    	 				Message msg = new Message(); 
		    	 				msg.what = UPDATA_CLIENT; 
		    	 				handler.sendMessage(msg);
				 			}
	    	            }
	    	 		}else if("err".equals(strResult)){
	    	 			Message msg = new Message(); 
	    	 			msg.what = CAN_USE; 
	    	 			handler.sendMessage(msg);
	    	 		}

		        } catch (Exception e) {  
            		Message msg = new Message(); 
	    	 		msg.what = GET_UNDATAINFO_ERROR; 
	    	 		handler.sendMessage(msg);
		    	 	e.printStackTrace();  
		    	 	Log.i(TAG, "384Exception:" + e.getMessage());
                }
                Looper.myLooper().quit();
                Looper.loop();
            }  
        }).start();
    }

    /**
     * Maps a message code to a dialog or toast; it runs on the main thread because it is only
     * called from handler.
     */
    private void updataView(int st){
	    	switch (st) {
	    	 	case UPDATA_CLIENT:  
	    	 		//对话框通知用户升级程序  
	    	 		showUpdataDialog();
	    	 		break; 
	    	 	case UPDATA_NONEED:
	    	 		Toast.makeText(getApplicationContext(),"已经是最新版本，无需升级", Toast.LENGTH_SHORT).show();
	    	 		break;           
	    	 	case GET_UNDATAINFO_ERROR:    
	    	 		//服务器超时   
	    	 		Toast.makeText(getApplicationContext(),"获取服务器更新信息失败", Toast.LENGTH_LONG).show();    
	    	 		break;    
	    	 	case SDCARD_NOMOUNTED:    
	    	 		//sdcard不可用 
	    	 		Toast.makeText(getApplicationContext(),"SD卡不可用", Toast.LENGTH_LONG).show();    
	    	 		break;    
	    	 	case DOWN_ERROR:    
	    	 		//下载apk失败
	    	 		Toast.makeText(getApplicationContext(),"下载新版本失败", Toast.LENGTH_LONG).show();    
	    	 		break;
	    	 	case CAN_USE:  
	    		 	break;	    	 	
	    	 }
    }
   
    protected void showUpdataDialog() {    
		AlertDialog.Builder builer = new AlertDialog.Builder(this);  
	    builer.setTitle("版本升级");  
	    // The server text uses "$" as a line break, so "New version$Fixes" is shown on two lines.
	    builer.setMessage(RtnStr.replace("$", "\n"));      
	    //当点确定按钮时从服务器上下载 新的apk 然后安装   
	    builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {      
            @Override    
            public void onClick(DialogInterface dialog, int which) {     
            	Log.i(TAG, "下载apk,更新");     
            	downLoadApk();
            }  
	    }); 
	    //当点取消按钮时不做任何事情  
	    builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {      
	    	@Override   
	    	public void onClick(DialogInterface dialog, int which) {      
	    	} 
	    });    
	    AlertDialog dialog = builer.create(); 
	    dialog.show(); 
    }
   
    /**
     * Shows a non-cancelable horizontal progress dialog and downloads downloadURL on a new thread,
     * then installs the file; failures are reported through handler.
     */
    protected void downLoadApk() {     
    	final ProgressDialog pd; //进度条对话框 
	    pd = new ProgressDialog(this);    
	    pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);     
	    pd.setCancelable(false);      
	    pd.setMessage("正在下载新版本");   
	    //判断是否连接SD卡
	    if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){   
	    	Message msg = new Message();  
	    	msg.what = SDCARD_NOMOUNTED;  
	    	handler.sendMessage(msg);   
	    }else{   
	    	pd.show(); 
	    	new Thread(){   
	    		@Override    
	    		public void run() {     
	    			try {      
	    				// The dialog is passed to DownLoadManager.getFileFromServer together with
	    				// the URL.
	    				File file = DownLoadManager.getFileFromServer(downloadURL, pd);     
	    				// Waits one second after the download before starting the installer.
	    				sleep(1000);  
	    				installApk(file);      
	    				pd.dismiss(); //结束掉进度条对话框
	    			} catch (Exception e) {      
	    				// On any failure, the dialog is dismissed before DOWN_ERROR is sent, so
	    				// the non-cancelable dialog does not stay on screen.
	    				pd.dismiss();
	    				Message msg = new Message();    
	    				msg.what = DOWN_ERROR;    
	    				handler.sendMessage(msg);      
	    				e.printStackTrace();     
	    			}    
	    		}}.start();
   		} 
    }

	/**
	 * Returns true only if the app may request package installs; otherwise it opens the "install
	 * unknown apps" settings screen and returns false so the caller can stop.
	 */
	private boolean canSetUp() {
		boolean hasInstallPermission = getPackageManager().canRequestPackageInstalls();
		if (!hasInstallPermission) {
			Toast.makeText(this, "请打开安装未知应用的许可！",Toast.LENGTH_SHORT).show();
			// 跳转至“安装未知应用”权限界面，引导用户开启权限
			Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			return false;
		}
		return true;
	}
	protected void installApk(File apkFile) {
		// From Android N (API 24) on, the APK is shared through a content URI; older versions get
		// a plain file URI.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Log.e(TAG, "Version>=24");
			// The authority string must match the FileProvider declared in the app manifest, or
			// getUriForFile throws.
			Uri apkUri = FileProvider.getUriForFile(this,"com.lordenex.driver.fileprovider", apkFile);
			Log.e(TAG,apkUri.toString());Log.e(TAG,apkFile.getAbsolutePath());
	 		Intent install = new Intent(Intent.ACTION_VIEW);
	 		install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Grants the installer temporary read access to the content URI, without which it
			// cannot open the APK.
			install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 给目标文件临时授权
			install.setDataAndType(apkUri, "application/vnd.android.package-archive");
			startActivity(install);
		} else{
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Log.e(TAG, "Version<=24");
			try {
				// Makes the downloaded file readable to the installer on older versions; an
				// IOException from starting chmod is ignored and the install intent is still sent.
				String[] command_2 = {"chmod", "777", apkFile.toString()};
				ProcessBuilder builder = new ProcessBuilder(command_2);
				builder.start();
			} catch (IOException e) {}
			install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
			startActivity(install);
		}
	}
    
    /**
     * Opens the APK with a bare file URI and no flags or FileProvider, unlike installApk.
     */
    protected void installApkBk(File file) {   
    	Intent intent = new Intent();
     	intent.setAction("android.intent.action.VIEW");
     	intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
     	startActivity(intent);
    }
}
