/*
 * Receives a start intent whose action equals this class's name and copies the order details from
 * its extras into instance fields. After a delay taken from the "ms" extra (default 300 ms), a
 * background thread signals a handler on the main thread, and that handler builds a bundle and
 * opens one of four dialog activities. Which one is chosen depends on NeedTime and on whether the
 * keyguard restricts input. Launching depends on static state in CARURL: isPlaying and lastPlay
 * limit how often a dialog appears, and isGetCustomer decides between opening the dialog and only
 * posting a notification.
 */
package com.lordenex.driver;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.lordenex.Service.NotificationUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyQDService extends Service{
	public static final String TAG = "MyQDService";
	private String Tag="";
	private String mTag;
	private String ID;
	private String TID;
	private String Mob;
	private String Place;
	private String GotoPlace;
	private String NeedTime;
	private String Fee;
	private String iLAT="0";
	private String iLNG="0";
	private String iLAT2="0";
	private String iLNG2="0";
	private int DIS=0;
	private int bdlng=0;
	private int bdlat=0;
	private String fName;
	private String Fuwu;
	private boolean isNew=false;
	private String isOK;
	private String carno;
	private NotificationManager mNotificationManager;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		flags = Service.START_FLAG_REDELIVERY;
		if(intent != null){
			MyQDServiceStart(intent);
		}
		stopSelf(startId);
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Intents with any other action are ignored. A string extra that is missing becomes null here,
	 * and startDD later replaces most of those nulls with placeholders.
	 */
	protected void MyQDServiceStart(Intent intentH) {
		Log.e(TAG,"MyQDService:" + intentH.getAction());
		if(MyQDService.class.getName().equals(intentH.getAction())){
			Bundle bundle =intentH.getExtras();
			int ms = bundle.getInt("ms",300);
			Tag=bundle.getString("Tag");
			mTag=bundle.getString("mTag");
			ID=bundle.getString("ID");
			TID=bundle.getString("TID");
			isNew=bundle.getBoolean("isNew",false);
			Mob=bundle.getString("Mob");
			Place=bundle.getString("Place");
			GotoPlace=bundle.getString("GotoPlace");
			NeedTime=bundle.getString("NeedTime");
			Fee=bundle.getString("Fee");
			iLAT=bundle.getString("iLAT");
			iLNG=bundle.getString("iLNG");
			iLAT2=bundle.getString("iLAT2");
			iLNG2=bundle.getString("iLNG2");
			fName=bundle.getString("fName");
			Fuwu=bundle.getString("Fuwu");
			DIS=bundle.getInt("DIS",0);
			bdlng=bundle.getInt("bdlng",0);
			bdlat=bundle.getInt("bdlat",0);
			carno=bundle.getString("carno");
			isOK=bundle.getString("isOK");
			Log.d(TAG,Thread.currentThread().getName());
			Log.e(TAG,"MyQDServiceMsg received from main handler thread: broadcast send = " + ms);
			// 延时ms毫秒后在主线程弹出订单
			new ExcuteRunnable(ms).start();
			Log.e(TAG,"Is Broadcast ANR ?");
		}
	}
	/**
	 * Sleeps dat milliseconds off the main thread and then sends what 0, which triggers startDD.
	 * If the sleep is interrupted or fails, it sends -1 instead, and handleMessage ignores that.
	 */
	class ExcuteRunnable extends Thread {
		private int dat;

		ExcuteRunnable(int dat) {
			this.dat = dat;
		}

		public void run() {
			try {
				Thread.sleep(dat);
				handler.sendEmptyMessage(0);
			} catch (Exception e) {
				handler.sendEmptyMessage(-1);
			}
		}
	}
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the service, which
	 * is the main thread. So startDD runs there even though the message comes from the sleeping
	 * thread.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				startDD(getApplicationContext());
			}
		};
	};
	/**
	 * Null fields get placeholders: "0" for most, "test.wav" for fName and "272" for Fuwu, so the
	 * dialog always finds each key. iLAT2, iLNG2 and isOK are always "0" and isNew is always true,
	 * whatever arrived. bdlat, bdlng and carno are read from CARURL rather than from the intent.
	 */
	private void startDD(Context ApView) {
		Log.e(TAG,"MyQDServicestartDD");
		Bundle bundle = new Bundle();
		bundle.putInt("DIS",DIS);
		bundle.putString("Tag", Tag);
		bundle.putString("TID", TID);
		bundle.putString("mTag", mTag);
		if(Mob!=null){
			bundle.putString("Mob", Mob);
		}else{
			bundle.putString("Mob", "0");
		}
		if(Place!=null){
			bundle.putString("Place", Place);
		}else{
			bundle.putString("Place", "0");
		}
		if(iLAT!=null){
			bundle.putString("iLAT", iLAT);
		}else{
			bundle.putString("iLAT", "0");
		}
		if(iLNG!=null){
			bundle.putString("iLNG", iLNG);
		}else{
			bundle.putString("iLNG", "0");
		}
		if(GotoPlace!=null){
			bundle.putString("GotoPlace", GotoPlace);
		}else{
			bundle.putString("GotoPlace", "0");
		}
		if(NeedTime!=null){
			bundle.putString("NeedTime", NeedTime);
		}else{
			bundle.putString("NeedTime", "0");
		}
		if(fName!=null){
			bundle.putString("fName", fName);
		}else{
			bundle.putString("fName", "test.wav");
		}
		if(Fee!=null){
			bundle.putString("Fee", Fee);
		}else{
			bundle.putString("Fee", "0");
		}
		if(Fuwu!=null){
			bundle.putString("Fuwu", Fuwu);
		}else{
			bundle.putString("Fuwu", "272");
		}
		bundle.putString("iLAT2","0");
		bundle.putString("iLNG2","0");
		bundle.putString("isOK","0");
		bundle.putBoolean("isNew",true);
		bundle.putInt("bdlat", CARURL.bdlat);
		bundle.putInt("bdlng", CARURL.bdlng);
		bundle.putString("carno",CARURL.TAXI);
		// 在service中启动activity需要添加启动模式FLAG_ACTIVITY_NEW_TASK
		Intent i=new Intent(ApView,My_DD_Dlg.class);
		KeyguardManager km = (KeyguardManager) ApView.getSystemService(Context.KEYGUARD_SERVICE);
		if (km.inKeyguardRestrictedInputMode()) {
			i=new Intent(ApView,My_DD_Lock.class);
		}
		if("2".equals(NeedTime)){
			i=new Intent(ApView,My_VDD_Dlg.class);
			KeyguardManager kmV = (KeyguardManager) ApView.getSystemService(Context.KEYGUARD_SERVICE);
			if (kmV.inKeyguardRestrictedInputMode()) {
				i=new Intent(ApView,My_VDD_Lock.class);
			}
		}
		i.putExtras(bundle);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		Log.e("CARURL.isPlaying:"+CARURL.isPlaying,"CARURL.isGetCustomer:"+CARURL.isGetCustomer);
		// Proceeds when nothing is playing or more than 30 seconds have passed since lastPlay. For
		// example, with isPlaying true and lastPlay at 100 s, a call at 125 s gives 25 and is
		// dropped with no notification, while a call at 131 s gives 31 and goes through.
		if(CARURL.isPlaying==false||((int)(System.currentTimeMillis()/1000)-CARURL.lastPlay)>30){
			AddNotification(ApView,"弹单正常:"+ stampToTime(Tag), true);
			// isPlaying and lastPlay are updated only when the activity is actually started. The
			// notification-only branch therefore leaves the throttle unchanged.
			if(CARURL.isGetCustomer){
				CARURL.isPlaying=true;
				CARURL.lastPlay=(int)(System.currentTimeMillis()/1000);
				ApView.startActivity(i);
			}else{
				this.AddNotification(ApView, "抢单后请确认已接乘客否则不弹新单:"+ stampToTime(Tag),false);
			}
		}
	}
	/**
	 * Tapping the notification opens MainActivity. The packaged raw sound is attached only when
	 * playSound is true; otherwise a null Uri is passed.
	 */
	public void AddNotification(Context ApView,String dd,boolean playSound){
		Uri soundUri = null;
		Intent notificationIntent = new Intent(ApView,MainActivity.class);
		PendingIntent pi = PendingIntent.getActivity(ApView, 0, notificationIntent, 0);
		if(playSound){
			soundUri = Uri.parse("android.resource://"+ApView.getPackageName()+"/"+R.raw.astring88);
		}
		NotificationUtils notificationUtils=new NotificationUtils(ApView);
		notificationUtils.sendNotification("爱打的-听单助手",dd,soundUri,1,pi);
	}
	/**
	 * Parses s as epoch milliseconds and formats it as hour:minute:second in the default time
	 * zone. A null or non-numeric s yields an empty string after the stack trace is printed.
	 */
	public static String stampToTime(String s){
		String ToTime = "";
		long timeStamp=0;
		try {
			timeStamp = Long.parseLong(s);
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
			ToTime = sdf.format(new Date(timeStamp));
		}catch (Exception e) {
			e.printStackTrace();
		}
		return ToTime;
	}
}
