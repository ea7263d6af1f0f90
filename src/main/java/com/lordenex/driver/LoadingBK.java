/*
 * Splash screen that shows a percentage progress bar while it prepares the app, checks the server
 * for a newer version, and then opens the login screen. onCreate hands off to MainActivity if
 * PubPush reports the background service already exists. Otherwise it calls initSrv, and
 * CheckVersion posts device and user fields on a worker thread. verJsonCheck turns the JSON reply
 * into a status message for handler, which runs on the main thread. That message leads to an
 * update dialog, an APK download and install, or go(). The static fields bu (progress), isDOWN
 * (download in progress), RtnStr and downloadURL carry state between the worker threads and the
 * UI.
 */
package com.lordenex.driver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.Utils.Md5;
import com.lordenex.Utils.TTSUtils;
import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.json.JSONTokener;

public class LoadingBK extends Activity 
{
    /**
     * Result and message text from the last version reply; showUpdataDialog reads RtnStr as the
     * dialog body.
     */
    private static String strResult;
    private static String RtnStr;
	/**
	 * Status codes carried in Message.what from the version check and the download to handler.
	 */
	private static final int UPDATA_NONEED = 0;
	private static final int UPDATA_CLIENT = 1;
	private static final int GET_UNDATAINFO_ERROR = 2;
	private static final int SDCARD_NOMOUNTED = 3;
	private static final int DOWN_ERROR = 4;
    private static final int CAN_USE = 5;
	/**
	 * APK address from the reply's "url" key, used later by downLoadApk.
	 */
	private static String downloadURL;
	private static String localVersion;
    /**
     * Handler that refreshes the percentage text; it is created only on the animated path in
     * onCreate.
     */
    private static Handler hand;
    private ProgressBar pb;
    private TextView tv;
    /**
     * Current progress percent, shared by process, go and the ExcuteRunnable thread.
     */
    private static int bu=0;
    private static ExcuteRunnable mThread;
    /**
     * While true, handler does not call go(), so the app stays on this screen while a download or
     * install is under way.
     */
    private static boolean isDOWN=false;
    private static boolean NewVerCheck=true;
    /**
     * Set by CheckVersion when the request fails or returns a non-success HTTP code.
     */
    private static boolean hasErr=false;
    private final String TAG = this.getClass().getName();

    /**
     * Created on the main thread with the main looper, so worker threads can hand results to UI
     * code through sendMessage.
     */
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// CAN_USE has no case here, so a server "err" reply goes straight to the isDOWN check
			// and on to go().
			switch (msg.what) {
			case UPDATA_NONEED:
				isDOWN=false;
				break;
				
			case UPDATA_CLIENT:
				showUpdataDialog();
				isDOWN=true;
				break;
				
			case GET_UNDATAINFO_ERROR:
				isDOWN=false;
				break;
				
			case SDCARD_NOMOUNTED:
				Toast.makeText(getApplicationContext(), "SD卡不可用,无法下载新版本.请通过[示例出行]公众号下载最新版。系统将打开原有版本程序", Toast.LENGTH_SHORT).show();
				isDOWN=false;
				break;
				
			case DOWN_ERROR:
				Toast.makeText(getApplicationContext(), "下载新版本失败,请检查您的网络连接.系统将打开原有版本程序", Toast.LENGTH_SHORT).show();
				isDOWN=false;
				break;
			}
			// Every status except UPDATA_CLIENT leaves isDOWN false, so handling ends by opening
			// the login screen.
			if (!isDOWN){
				go();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		try
		{
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			Window win = getWindow();
			Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
			int ori = mConfiguration.orientation; //获取屏幕方向

			// Landscape uses a separate fullscreen layout; both layouts must contain progressBar1,
			// texitview2 and bt_myclick.
			if (ori == Configuration.ORIENTATION_LANDSCAPE) {
				win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		        setContentView(R.layout.loadingw);
			}else{
		        setContentView(R.layout.loading);
			}
			findViewById(R.id.bt_myclick).setVisibility(View.GONE);

            NewVerCheck = true;
            pb = (ProgressBar) findViewById(R.id.progressBar1);
            pb.setMax(100);
            tv = (TextView) findViewById(R.id.texitview2);
            bu = 5;
            tv.setText(bu+"%");
            pb.setProgress(bu);
            // An existing service means the app is already running, so this screen clears the
            // task, opens MainActivity and closes itself.
            if(PubPush.isServiceExisted(getApplicationContext())){
                Toast.makeText(getApplicationContext(), "抢单程序正在后台运行,请从顶部下拉打开", Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                intent.setClass(LoadingBK.this,MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                LoadingBK.this.startActivity(intent);
                PubUtils.addActivity(LoadingBK.this);
                if(!isFinishing())
                {
                    finish();
                }
            }else{
                // NewVerCheck is set to true just above, so this branch runs the server check and
                // the else branch animates to 100% without one.
                if(NewVerCheck){
                    bu = 9;
                    tv.setText(bu+"%");
                    pb.setProgress(bu);
                    try {
                        initSrv();
                    }catch (Exception e){
                        Toast.makeText(getApplicationContext(), "初始化出现异常138，请截图反馈" +e.toString(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }else{
                    mThread=new ExcuteRunnable("");
                    mThread.start();

                    // hand is assigned after mThread starts, so the thread's first sendMessage
                    // depends on this assignment having run.
                    hand = new Handler()
                    {
                        @Override
                        public void handleMessage(Message msg)
                        {
                            super.handleMessage(msg);
                            tv.setText(bu+"%");
                        }
                    };
                }
            }
		}catch (Exception e){
            e.printStackTrace();
        	Toast.makeText(getApplicationContext(), "界面异常，请截图反馈", Toast.LENGTH_LONG).show();
        }
	}

	/**
	 * Adds i to bu and shows it. For example, bu = 9 followed by process(15), process(20) and
	 * process(25) shows 24%, 44% and 69%.
	 */
	private void process(int i) { 
		try{
			bu = bu + i;  
	        tv.setText(bu+"%");
	        pb.setProgress(bu); 
		}catch (Exception e) {
			Toast.makeText(getApplicationContext(), "初始化出现异常169，请截图反馈"+e.toString(), Toast.LENGTH_LONG).show();
			
			e.printStackTrace();
		}
    }  
	
	/**
	 * CheckVersion only starts a worker thread and returns, so the progress steps after it run
	 * before the server replies. The later go() then jumps the bar to 100%.
	 */
	private void initSrv(){
    	try{
    		SharedPreferences userdata;
    		SharedPreferences.Editor editSharedata;
			// Falls back to "ver0" when getVersionName returns null, so the "v" form field is
			// never null.
			if((localVersion=getVersionName())==null){
            	localVersion = "ver0";
            }
            CheckVersion();
            process(15);
            process(20);
            userdata = getSharedPreferences("awztaxi", MODE_PRIVATE);
            editSharedata = userdata.edit();
    	    // Resets the stored isQiang flag to 0 on every launch; commit writes it synchronously.
    	    editSharedata.putInt("isQiang", 0);
    		editSharedata.commit();
            TTSUtils.getInstance().init();
            LoggerProxy.printable(Log.BuildConfigDEBUG);
            process(25);
    	}catch (Exception e) {
    		Toast.makeText(getApplicationContext(), "初始化出现异常193，请截图反馈"+e.toString(), Toast.LENGTH_LONG).show();
    		e.printStackTrace();
    	}
    }
	
	/**
	 * Starts the QbSdk X5 environment setup on a new thread, so it does not block the UI. The
	 * callback only logs whether the view setup finished.
	 */
	private void initX5Srv(){
    	try{
    		class initX5Thread implements Runnable{
    			/**
    			    重写run方法，将需要进行异步操作的代码放在run方法中
    			*/ 
    			@Override
    			public void run(){
    	            QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
    	        	    @Override
    	        	    public void onViewInitFinished(boolean arg0) {
    	        	        Log.d("app", " onViewInitFinished is " + arg0);
    	        	    }
    	        	
    	        	    @Override
    	        	    public void onCoreInitFinished() {
    	        	    }
    	        	};
    	        	//x5内核初始化接口
    	        	try {
						QbSdk.initX5Environment(getApplicationContext(),  cb);
					} catch (Exception e) {
						e.printStackTrace();
					}
    			}
    		}
    		initX5Thread d = new initX5Thread();
    		Thread t = new Thread(d);
    		t.start();
    	}catch (Exception e) {
    		Toast.makeText(getApplicationContext(), "初始化出现异常220，请截图反馈"+e.toString(), Toast.LENGTH_LONG).show();
    		e.printStackTrace();
    	}
    }
	
	/**
	 * Scans up to 100 tasks from getRunningTasks and returns true at the first one whose base
	 * activity belongs to the fixed package name.
	 */
	private boolean isLoading(Context context) {
	    String MY_PKG_NAME = "com.lordenex.driver";
		boolean isAppRunning = false;
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
		for (ActivityManager.RunningTaskInfo info : list) {
			if (info.baseActivity.getPackageName().equals(MY_PKG_NAME)) {
				isAppRunning = true;
				break;
			}
		}
		return isAppRunning;
	}
	
	/**
	 * The first process whose name starts with packageName decides the result. It is true when
	 * that process is neither foreground nor visible, and false otherwise or when the list is null
	 * or has no match.
	 */
	private boolean appIsBackgroundRunning(Context ctx, String packageName) {
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
		if (runningAppProcesses == null) {
			return false;
		}
		int i = 0;
		for (RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
			Log.e("runningAppProcessInfo.processName"+i, runningAppProcessInfo.processName);
			i += 1;
			if (runningAppProcessInfo.processName.startsWith(packageName)) {
				if (runningAppProcessInfo.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& runningAppProcessInfo.importance != RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}
	/*
	 * 判断服务是否开启，并记录相关服务是否在运行
	 */  
	private boolean isServiceExisted(Context context) {
		String sss="com.lordenex.driver.MainActivity";
		String sss2="com.lordenex.keepLiveService.LocService";
		String Cdidi="com.didi.sdk";
		String Cdda="com.ddtaxi";
		String Cdidi2="com.didichuxing.driver";
		// count tallies matches of the two exact class names below; srvDidiCnt tallies services
		// whose class name contains any of the three prefixes.
		short count=0;
		short srvDidiCnt=0;
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);  
		List<ActivityManager.RunningServiceInfo> serviceList
			
		= activityManager.getRunningServices(Integer.MAX_VALUE);
		
		if(serviceList.size()<=0){
			 return false;  
		}
		
		for (int i = 0; i < serviceList.size(); i++) {  
			RunningServiceInfo serviceInfo = serviceList.get(i);  
			ComponentName serviceName = serviceInfo.service;  
			if(serviceName.getClassName().equals(sss)){
				count++;
			}
			if(serviceName.getClassName().equals(sss2)){
				count++;
			}
			if(serviceName.getClassName().contains(Cdidi) || serviceName.getClassName().contains(Cdda) || serviceName.getClassName().contains(Cdidi2)){
				srvDidiCnt++;
			}
		}
		Log.e("srvDidiCnt",""+srvDidiCnt);  
		// Stores the current epoch time in seconds in CARURL.DiDi when any prefixed service runs,
		// and 0 when none does.
		if(srvDidiCnt>0) {
			int i= (int)(System.currentTimeMillis()/1000);
			CARURL.DiDi=i;
		}else{
			CARURL.DiDi=0;
		}
		// True when at least one of the two named services is running.
		return count >= 1 ? true : false;  
	}

	@Override 
	protected void onDestroy() {
		super.onDestroy();
		// mThread is created only on the animated path, so it may still be null here.
		if(mThread != null){  
            mThread.close(); 
        }  
	}
	@SuppressLint("HandlerLeak")
    private class ExcuteRunnable extends Thread  
    { 
        private boolean mRunning = false;  
        private String dat;
        ExcuteRunnable(String data){  
            this.dat = data;  
        }  
        @Override
        public void run(){  
            try{  
                mRunning = true;  
                // Moves bu up by 1 every 8 ms until it reaches 100. Starting from 5, that takes
                // about 95 steps, or roughly 0.76 s, before toRelevantActivity runs.
                while (bu<100)  
                {  
                    pb.setProgress(bu);
                    
                    Message msg = new Message();
                    // The empty message makes hand redraw the text on the main thread;
                    // pb.setProgress is called directly from this thread.
                    hand.sendMessage(msg);
                    bu++;
                    Thread.sleep(8);
                }  
                Log.i("61-login", "Start Activity");
                toRelevantActivity();
            }catch (InterruptedException e){
                e.printStackTrace();  
            }  
        }
        public void close(){  
            this.mRunning = false;  
        } 
    } 
	/*
	 * 获得当前版本号
	 */
	private String getVersionName() 
	{
		// Returns the installed package's versionName, or "ver0" when the package lookup throws.
		PackageManager packageManager = getPackageManager();
		String ret = "ver0";
		try{
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		    ret=packInfo.versionName;
		}catch (Exception e){
			Toast.makeText(getApplicationContext(), "初始化出现异常368，请截图反馈"+e.toString(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	    return ret.toString();
	}
    private void CheckVersion(){
        String url = LoadingBK.this.getResources().getString(R.string.url_server);
        String url2 = LoadingBK.this.getResources().getString(R.string.url_server2);
        // The device id is sent as "imei" and also signs the request.
        String IME=PubUtils.getDeviceId();
        SharedPreferences userdata = getSharedPreferences("awztaxi", MODE_PRIVATE);
        // Copies the stored login and vehicle fields into the static CARURL fields before they are
        // posted. Missing keys default to "" or "0".
        CARURL.USER = userdata.getString("mUser", "");
        CARURL.TAXI = userdata.getString("Taxi", "");
		CARURL.CheZhu = userdata.getString("CheZhu", "0");
		CARURL.QuXian = userdata.getString("QuXian", "0");
        CARURL.USERPASS = userdata.getString("mPassword", "");
        if("".equals(CARURL.USER) || CARURL.USER ==null){
        	CARURL.USER="";
        }
        if(CARURL.USERPASS=="" || CARURL.USERPASS ==null){
        	CARURL.USERPASS="";
        }
		Long timenow = System.currentTimeMillis();
		String t=""+timenow;
		FormBody.Builder params = new FormBody.Builder();
		// sig is the MD5 of the device id plus the last five digits of the millisecond timestamp,
		// with its first five characters dropped. For example, a t ending in "98765" hashes
		// IME+"98765". The server also receives t, so it can rebuild the value.
		params.add("sig",Md5.md5(IME+t.substring(t.length()-5)).substring(5));
		params.add("v",localVersion);
		params.add("u",CARURL.USER);
        params.add("taxi",CARURL.TAXI);
		params.add("cz",CARURL.CheZhu);
		params.add("qx",CARURL.QuXian);
        // The stored password is sent only as its MD5 digest.
        params.add("p", Md5.md5(CARURL.USERPASS));
		params.add("t",t);
		params.add("imei",IME);

		// Both connect and read give up after 10 s. A timeout throws into the catch below, which
		// sends GET_UNDATAINFO_ERROR, so the app moves on to login.
		OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.connectTimeout(10, TimeUnit.SECONDS)
				.readTimeout(10, TimeUnit.SECONDS)
				.build();
		final Request request = new Request.Builder()
				.url(url)//请求的url
				.post(params.build())
				.build();
		// The blocking execute call has to run off the main thread; results return to the UI only
		// through handler.
		new Thread(() -> {
			Looper.prepare();
			Response response=null;
			AlertDialog.Builder builer;
			try {
				response = okHttpClient.newCall(request).execute();
				if (!response.isSuccessful()) {
					hasErr=true;
					// A non-2xx reply is turned into an exception so it follows the same error
					// path as a network failure.
					throw new IOException("Unexpected code " + response);
				}else {
					String retStr = response.body().string();
					Log.i("OkHttp-loading","retStr:" + retStr);
					verJsonCheck(retStr);
				}
			} catch (Exception the_error) {
				hasErr=true;
				Message msg5 = new Message();
				msg5.what = GET_UNDATAINFO_ERROR;
				handler.sendMessage(msg5);
				the_error.printStackTrace();
				Log.i(TAG,"384Exception:"+the_error.getMessage());
			}finally{
				if(hasErr){
					builer = new AlertDialog.Builder(LoadingBK.this);
					builer.setTitle("提示");
					builer.setMessage("初始化错误，请检查网络或权限");
					builer.setCancelable(false);
					DialogInterface.OnClickListener OkListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							LoadingBK.this.finish();
						}
					};
					builer.setPositiveButton("确定", OkListener);
				}
				// Closes the response body once reading finishes or fails; response stays null
				// when execute itself threw.
				if (response != null) {
					response.body().close();
				}
				
			}
			Looper.myLooper().quitSafely();
			Looper.loop();
		}).start();
	}
	/**
	 * Runs on the CheckVersion worker thread and passes results to the UI through handler.
	 * "result", "msg" and "url" are read first, so a reply missing any of them is treated as
	 * GET_UNDATAINFO_ERROR.
	 */
	private void verJsonCheck(String retStr){
		try{
	        JSONTokener jsonParser = new JSONTokener(retStr);
	        JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
			strResult =jsonObject.getString("result"); 
			RtnStr =jsonObject.getString("msg"); 
			downloadURL =jsonObject.getString("url"); 
			Log.i("340-json", strResult +" RtnStr:"+RtnStr);
			if ("ok".equals(strResult)){
				// With the same version, a must of "T" still shows the dialog, using mustDes as
				// its text.
				if(jsonObject.getString("ver").equals(localVersion)){
					
					Log.i(TAG,"版本号相同无需升级");
					if(jsonObject.getString("must").equals("T")) {
						RtnStr = jsonObject.getString("mustDes");
						Message msg = new Message();
						msg.what = UPDATA_CLIENT;
						handler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what = UPDATA_NONEED;
						handler.sendMessage(msg);
					}
				}else{
					Log.i(TAG,"版本号不同 ,提示用户升级 ");
					// With a different version, a must of "1" skips the dialog and downloads at
					// once. isDOWN is set first so nothing calls go(), and posting to handler runs
					// downLoadApk on the main thread, where ProgressDialog must be created.
					if("1".equals(jsonObject.getString("must")))
					{
						isDOWN=true;
	                	Log.i(TAG,"强制直接升级");
			           	handler.post(this::downLoadApk);
					}else{
						Message msg = new Message();
		            	msg.what = UPDATA_CLIENT;
		           		handler.sendMessage(msg);
					}
				}
			}else if ("err".equals(strResult)){
				Message msg = new Message();
		  		msg.what = CAN_USE;
		  		handler.sendMessage(msg);
			}
		}catch (Exception e){
	        Log.e(TAG,"483Loading解析升级文件错误！");
	        Message msg = new Message();
	        msg.what = GET_UNDATAINFO_ERROR;
	        handler.sendMessage(msg);
	    }
	}

	/**
	 * Maps a status code to a toast or the update dialog, then calls go() unless a download is
	 * pending.
	 */
	private void updataView(int st){
	  	switch (st){
	  		case UPDATA_NONEED:
	  			Toast.makeText(getApplicationContext(), "已经是最新版本，无需升级", Toast.LENGTH_SHORT).show();
	  			break;
	  		case UPDATA_CLIENT:
	  			showUpdataDialog();
	  			break;
	  		case GET_UNDATAINFO_ERROR:
	  			Toast.makeText(getApplicationContext(), "获取服务器更新信息失败", Toast.LENGTH_LONG).show();
	  			break;
	  		case SDCARD_NOMOUNTED:
	  			Toast.makeText(getApplicationContext(), "SD卡不可用", Toast.LENGTH_SHORT).show();
	  			break;
	  		case DOWN_ERROR:
	  			Toast.makeText(getApplicationContext(), "下载新版本失败", Toast.LENGTH_SHORT).show();
	  			break;
	  		default:
	  			go();
	  			break;
	  	}
      if (!isDOWN){
      	go();
      }
	}
	protected void showUpdataDialog() 
	{
      //弹窗提醒
      AlertDialog.Builder builer = new AlertDialog.Builder(this); 
      builer.setTitle("版本升级");
      // The server marks line breaks with '$'. For example, "Fixes$Faster" is shown on two lines.
      builer.setMessage(RtnStr.replace("$", "\n"));
      // The dialog cannot be dismissed without a choice. Confirm keeps isDOWN true and downloads;
      // cancel clears it and opens the login screen.
      builer.setCancelable(false);
      //当点确定按钮时从服务器上下载新的apk然后安装
      builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) 
          {
         	isDOWN=true;
         	Log.i(TAG,"下载apk,更新");
              downLoadApk();
          }
      });
      //当点取消按钮时进行登录
      builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whiCH)
          {
          	isDOWN=false;
          	go();
          }
      });
      AlertDialog dialog = builer.create();
      dialog.show(); 
 }
    /*
     * 从服务器中下载APK
     */
    protected void downLoadApk() {
    	final ProgressDialog pd;    	//进度条对话框
    	pd = new ProgressDialog(this);
    	pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
        pd.setMessage("正在下载更新");
        
        // Without mounted external storage the download is not attempted; SDCARD_NOMOUNTED leads
        // to a toast and then go().
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
		{
			Message msg = new Message();
			msg.what = SDCARD_NOMOUNTED;
			handler.sendMessage(msg);
		}
		else 
		{
			pd.show();
			// The download blocks, so it runs on its own thread with pd passed in for progress.
			// Any failure dismisses pd and sends DOWN_ERROR, which shows a toast and then opens
			// the login screen.
			new Thread() {
				@Override
				public void run() 
				{
					try {
						File file = DownLoadManager.getFileFromServer(downloadURL, pd);
                        // Waits one second after the download before the installer is opened.
                        sleep(1000);
						installApk(file);
						pd.dismiss(); //结束掉进度条对话框
					}catch (Exception e) {
						pd.dismiss();
						Message msg = new Message();
						msg.what = DOWN_ERROR;
						handler.sendMessage(msg);
						e.printStackTrace();
					}
				}
			}.start();
		}
	}
    /**
     * Returns whether this app may request package installs; if not, it opens the system screen
     * for allowing unknown sources and returns false.
     */
    private boolean canSetUp(){
    	boolean hasInstallPermission = getPackageManager().canRequestPackageInstalls();
    	if (!hasInstallPermission) {
    		Toast.makeText(this, "请打开安装未知应用的许可！", Toast.LENGTH_SHORT).show();
    		Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		startActivity(intent);
    		return false;
    	}
    	return true;
    }
	
	
	/*
	 * 安装APK文件
	 */
	protected void installApk(File apk) 
	{
		// From API 24 the file is shared through the FileProvider authority as a content URI with
		// read permission granted. Older releases use a plain file URI, after a chmod 777 so the
		// installer can read the file.
		if(android.os.Build.VERSION.SDK_INT>=24){//大于7.0版安卓
			Log.e(TAG,"Version>=24");
			Uri apkUri = FileProvider.getUriForFile(this, "com.lordenex.driver.fileprovider", apk);
			Log.e(TAG,apkUri.toString());
			Log.e(TAG,apk.getAbsolutePath());
			Intent install = new Intent();
			install.setAction(Intent.ACTION_VIEW);
			install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			install.setDataAndType(apkUri,"application/vnd.android.package-archive");
			startActivity(install);
		}else {
			Intent install = new Intent();
			install.setAction(Intent.ACTION_VIEW);
			install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Log.e(TAG,"Version<=24");
			try {
				String[] args = new String[]{"chmod", "777", apk.toString()};
				ProcessBuilder processBuilder = new ProcessBuilder(args);
				processBuilder.start();
			} catch (IOException e) {
			}
			install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			startActivity(install);
		}
    }
	
	/**
	 * Fills the bar to 100% and leaves for the login screen; each non-download outcome ends here.
	 */
	private void go(){
		bu = 100;
		tv.setText(bu+"%");
        pb.setProgress(bu);
		toRelevantActivity();
	}

	@SuppressLint("WrongConstant")
	private void toRelevantActivity(){
		Intent intent = new Intent(LoadingBK.this,Login.class);
        startActivity(intent);
        if(!isFinishing())
        {
            finish();
        }

	}
}
