/*
 * Turns an order intent into a popup screen and a status notification. MyQDServiceStart copies the
 * intent extras into fields and starts an ExcuteRunnable thread. That thread sleeps, then posts
 * message 0 to the handler, which runs startDD. startDD reads those same fields, picks one of four
 * activities, and consults the static flags in CARURL to decide whether to launch it. The fields
 * must be set before the message arrives, so overlapping starts share whatever values were stored
 * last.
 */
package com.lordenex.driver;

import android.app.KeyguardManager;
import android.app.Notification;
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
import android.support.annotation.Nullable;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyQDServiceApacheHttpBak extends Service {

	public static final String TAG = "MyQDService";
	private String Tag = "";

	private String ID;
	private String TID;
	private String isOK;
	private String Mob;
	private String Place;
	private String Fee;

	private String GotoPlace;
	private String iLAT="0";
	private String iLNG="0";
	private String iLAT2="0";
	private String iLNG2="0";
	private String NeedTime;
	private String fName;
	private int   DIS=0;
	private int   bdlng=0;
	private int   bdlat=0;
	private String PinChe;
	private String carno;

	private boolean isNew=false;


	/**
	 * The handler is built when the service is, so startDD runs on that thread. Only message 0
	 * triggers it; the -1 sent after a failed sleep is ignored.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0)
				startDD(getApplicationContext());
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			MyQDServiceStart(intent);
		}
		// stopSelf(startId) stops the service only if no newer start request has arrived. The
		// delay thread keeps running either way.
		stopSelf(startId);
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	protected void MyQDServiceStart(@Nullable Intent intentH) {

		Log.e(TAG, "MyQDService:" + intentH.getAction());
		// Intents with any other action are logged and otherwise ignored.
		if ("com.lordenex.driver.MyQDService".equals(intentH.getAction())) {
			Bundle intent = intentH.getExtras();
			// The delay defaults to 300 ms when the extra is missing.
			int ms = intent.getInt("ms", 300);
			Tag = intent.getString("Tag");
			ID = intent.getString("ID");
			TID = intent.getString("TID");
			isNew = intent.getBoolean("isNew", false);
			Mob = intent.getString("Mob");
			Place = intent.getString("Place");
			GotoPlace  = intent.getString("GotoPlace");
			NeedTime = intent.getString("NeedTime");
			Fee = intent.getString("Fee");
			iLAT = intent.getString("iLAT");
			iLNG = intent.getString("iLNG");
			iLAT2= intent.getString("iLAT2");
			iLNG2= intent.getString("iLNG2");
			fName = intent.getString("fName");
			DIS   = intent.getInt("DIS",0);
			bdlng   = intent.getInt("bdlng",0);
			bdlat   = intent.getInt("bdlat",0);
			carno   = intent.getString("carno");
			isOK   = intent.getString("isOK");
			Log.d(TAG, Thread.currentThread().getName());
			Log.e(TAG, "MyQDServiceMsg received from main handler thread: broadcast send = " + ms);
			// The wait runs on its own thread so onStartCommand returns at once. For example,
			// ms=300 shows the popup about 0.3 s later.
			new ExcuteRunnable(ms).start();
			Log.e(TAG, "Is Broadcast ANR ?");
		}
	}

	private NotificationManager mNotificationManager;

	/**
	 * Sleeps dat milliseconds, then signals the handler with 0, or with -1 if the sleep throws.
	 */
	class ExcuteRunnable extends Thread {
		private int dat;

		ExcuteRunnable(int dat) {
			this.dat = dat;
		}

		@Override
		public void run() {
			try {
				Thread.sleep(dat);
				handler.sendEmptyMessage(0);
			} catch (Exception ex) {
				handler.sendEmptyMessage(-1);
			}
		}

	}
	
	private void startDD(Context context) {

		Log.e(TAG, "MyQDServicestartDD");
		Bundle bundle3 = new Bundle();
		bundle3.putInt("DIS", DIS);
		bundle3.putString("Tag", Tag);
		bundle3.putString("TID", TID);
		// Missing strings are replaced so the popup always receives a value: "0" for most, and
		// "test.wav" for fName.
		if (Mob != null) {
			bundle3.putString("Mob", Mob);
		} else {
			bundle3.putString("Mob", "0");
		}
		if (Place != null) {
			bundle3.putString("Place", Place);
		} else {
			bundle3.putString("Place", "0");
		}
		if(iLAT!=null){
			bundle3.putString("iLAT", iLAT);
		}else{
			bundle3.putString("iLAT", "0");
		}

		if(iLNG!=null){
			bundle3.putString("iLNG", iLNG);
		}else{
			bundle3.putString("iLNG", "0");
		}

        if (GotoPlace != null) {
            bundle3.putString("GotoPlace", GotoPlace);
        } else {
            bundle3.putString("GotoPlace", "0");
        }
		if (NeedTime != null) {
			bundle3.putString("NeedTime", NeedTime);
		} else {
			bundle3.putString("NeedTime", "0");
		}
		if (fName != null) {
			bundle3.putString("fName", fName);
		} else {
			bundle3.putString("fName", "test.wav");
		}
		if (Fee != null) {
			bundle3.putString("Fee", Fee);
		} else {
			bundle3.putString("Fee", "0");
		}
		// iLAT2, iLNG2 and isOK are always sent as "0", and isNew is always true, whatever the
		// intent carried. bdlat, bdlng and carno come from CARURL rather than from the received
		// extras.
		bundle3.putString("iLAT2", "0");
		bundle3.putString("iLNG2", "0");
		bundle3.putString("isOK", "0");

		bundle3.putBoolean("isNew", true);
		
		
		bundle3.putInt("bdlat", CARURL.bdlat);
		bundle3.putInt("bdlng", CARURL.bdlng);
		bundle3.putString("carno", CARURL.TAXI);
		
		
		// The screen depends on two checks: a locked keyguard selects the Lock variant, and
		// NeedTime "2" selects the VDD pair. For example, NeedTime="2" on a locked screen gives
		// My_VDD_Lock.
		Intent i = new Intent(context, My_DD_Dlg.class);

		KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		if (mKeyguardManager.inKeyguardRestrictedInputMode())
			i = new Intent(context, My_DD_Lock.class);
		if("2".equals(NeedTime)){
			i = new Intent(context, My_VDD_Dlg.class);
			mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			if (mKeyguardManager.inKeyguardRestrictedInputMode())
				i = new Intent(context, My_VDD_Lock.class);
		}


		i.putExtras(bundle3);
		// Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Log.e("CARURL.isPlaying:"+CARURL.isPlaying, "CARURL.isGetCustomer:"+CARURL.isGetCustomer);
		// Skip while another order popup played within the last 30 seconds
		if(CARURL.isPlaying&&((int)(System.currentTimeMillis()/1000)-CARURL.lastPlay)<=30){

		}else{
			// The launch is skipped if a popup is playing and started at most 30 s ago. With
			// lastPlay=100, a call at second 125 is skipped and one at second 131 proceeds.
			// Otherwise a sounding notification is posted, and the activity starts only when
			// isGetCustomer is set, which also stamps lastPlay. If isGetCustomer is not set, a
			// silent notice replaces the first one.
			AddNotification(context, "弹单正常:"+stampToTime(Tag),true);
			if(CARURL.isGetCustomer){
				CARURL.isPlaying = true;
				CARURL.lastPlay = (int)(System.currentTimeMillis()/1000);
				context.startActivity(i);
			}else{
				AddNotification(context, "抢单后请确认已接乘客否则不弹新单:"+stampToTime(Tag),false);
			}

		}
	}
	public void AddNotification(Context context,String dd,boolean playSound) {
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = new Notification(R.drawable.iconcar, "示例出行-收到新订单", System.currentTimeMillis());
		if(playSound) {
			// The sound URI is built from the package name and a numeric resource id.
			n.sound = Uri.parse("android.resource://" + context.getPackageName() + "/2131034121");
		}

		Intent intent = new Intent(context, MainActivity.class);
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
		// recoverBuilder keeps the icon, ticker, timestamp and sound of the legacy Notification,
		// then adds the title, text and tap intent leading to MainActivity.
		n = Notification.Builder.recoverBuilder(context, n).setContentTitle("示例出行-听单助手").setContentText(dd).setContentIntent(pi).build();
		// Every call uses id 1, so each notification replaces the previous one.
		mNotificationManager.notify(1, n);
	}
	/**
	 * Reads s as epoch milliseconds and formats it as HH:mm:ss in the default time zone. A null or
	 * non-numeric s prints a stack trace and returns "".
	 */
	public static String stampToTime(String s) {
		String ToTime = "";
		try {
			long lt = Long.parseLong(s);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
			ToTime = simpleDateFormat.format(new Date(lt));
		}catch (Exception ex){
			ex.printStackTrace();
		}
		return ToTime;
	}

}
