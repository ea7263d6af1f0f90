/*
 * Foreground service that turns an incoming order intent into an order screen. onStartCommand
 * hands intents carrying the service's own action to a worker thread. That thread sleeps for the
 * "ms" extra and then posts the extras to a main-thread handler. The handler copies the extras
 * into fields, and startDD rebuilds them into a new bundle with defaults. startDD then picks one
 * of four order activities from NeedTime, mTag and lock-screen state, and either opens it with a
 * sounding notification or posts only a silent one.
 */
package com.lordenex.driver;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.lordenex.Service.NotificationUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MyPushService extends Service {
	public static final String TAG = "MyPushService";
	public static final String ACTION_UPDATEUI = "action.updateDdListUI";
	/**
	 * Static, so one timer thread serves all instances; only startPop schedules work on it.
	 */
	static Timer timer = new Timer();
	private String Tag = "",TID ="0",mTag = "0",Place,Mob,GotoPlace,NeedTime,Fee;
	private String iLAT = "0",Fuwu ="272",iLNG = "0",iLAT2 = "0",iLNG2 = "0",fName;
	private int DIS = 0,bdlng=0,bdlat=0;
	private boolean isNew = false;
	private String carno,isOK;
	private NotificationManager mNotificationManager;
	private String ID;
	public static final String backname = "channel_aidadi_name187Pbg";
	public static final String idback = "channel_aidadi_187Gbg";
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * On API 26 and above, the channel is created first and attached to the builder, since a
	 * notification without a channel is not shown there. Any exception yields null.
	 */
	public Notification getNotification(Context padapter, String text) {
		//Build.VERSION_CODES.O="android 8,创建 NotificationChannel
		String channelId = idback;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				channelId = createNmNotificationChannel(channelId, backname);
			}
			Notification.Builder builder= new Notification.Builder(padapter)
					.setSmallIcon(R.drawable.iconcarsml)
					.setContentTitle("爱打的-车主")
					.setSound(null,null)
					.setContentText(text);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				builder.setChannelId(channelId);
			}
			Notification notification = builder.build();
			return notification;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}

	//Android 8 创建NotificationChannel
	private String createNmNotificationChannel(String id, String name) {
		// Creating a channel whose ID already exists does not add a second channel, so calling
		// this on every service creation leaves one channel.
		NotificationChannel chan = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
		NotificationManager service = (NotificationManager) getSystemService(this.NOTIFICATION_SERVICE);
		service.createNotificationChannel(chan);
		return id;
	}


	//在onCreate方法中调用startForeground将此Service设为前台Service。
	//如此，则系统会认为该进程为重要进程而减少进程被杀的可能。
	@Override
	public void onCreate() {
		try {
			// startForeground is the first step. If it throws, super.onCreate is skipped too,
			// because both share one try block.
			startForeground(1, getNotification( getApplicationContext(), "启动抢单基础服务..." ) );
			super.onCreate();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if(intent != null) {
			MyPushServiceStart(intent);
		}
		// stopSelf runs at once because the real work continues on ExcuteRunnable and the handler.
		// The service stops only when startId is the latest start request, and a pending thread
		// and handler message still run afterwards.
		stopSelf(startId);
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	protected void MyPushServiceStart(Intent intentH){
		try {
			Log.e(TAG, "MyPushService:"+intentH.getAction());
			if ("com.lordenex.driver.MyPushService".equals(intentH.getAction())) {
				Bundle bundle = intentH.getExtras();
				// getExtras can return null; getInt then throws and the outer catch drops the
				// request.
				int ms = bundle.getInt("ms", 300);//默认300毫秒延时
				new ExcuteRunnable(ms, bundle).start();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Each call overwrites every field from the bundle, so values from an earlier order do not
	 * carry into a later one. A string missing from the bundle becomes null, and startDD replaces
	 * most of those nulls with "0".
	 */
	private void readExtras(Bundle bundle) {
		try {
			{
				Tag = bundle.getString("Tag");
				mTag = bundle.getString("mTag", "0");
				ID = bundle.getString("ID");
				TID = bundle.getString("TID");
				Mob = bundle.getString("Mob");
				Place = bundle.getString("Place");
				GotoPlace = bundle.getString("GotoPlace");
				NeedTime = bundle.getString("NeedTime");
				Fee = bundle.getString("Fee");
				iLAT = bundle.getString("iLAT");
				iLNG = bundle.getString("iLNG");
				iLAT2 = bundle.getString("iLAT2");
				iLNG2 = bundle.getString("iLNG2");
				fName = bundle.getString("fName");
				DIS = bundle.getInt("DIS", 0);//距离
				bdlng = bundle.getInt("bdlng", 0);
				bdlat = bundle.getInt("bdlat", 0);
				carno = bundle.getString("carno");
				isOK = bundle.getString("isOK");
				// A missing Fuwu falls back to "272", the same value as its field initialiser.
				if ((Fuwu = bundle.getString("Fuwu"))==null)//服务标志
					Fuwu = "272";
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Each start request gets its own thread, so several requests can sleep at the same time and
	 * each delivers its own bundle.
	 */
	class ExcuteRunnable extends Thread {

		private int delay;
		private Bundle extras;
		ExcuteRunnable(int ms, Bundle extras) {
			this.delay = ms;
			this.extras = extras;
		}
		@Override
		public void run() {
			try {
				Thread.sleep(delay);
				handler.obtainMessage(0, extras).sendToTarget();// 延时之后发送消息给handler
			} catch (Exception e) {
				// An interrupted sleep sends what = -1, which handleMessage ignores, so that order
				// is dropped.
				handler.sendEmptyMessage(-1);
			}
		}
	}

	/**
	 * Created on the main thread together with the service, so readExtras and startDD always run
	 * there one message at a time and the shared fields are not written concurrently.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (msg.obj instanceof Bundle)
					readExtras((Bundle) msg.obj);
				// startDD also runs when obj is not a Bundle, and then it reuses the fields of the
				// previous order.
				startDD(getApplicationContext());
			}
		}
	};

	private void startDD(final Context context){
		try {

			Log.e(TAG, "startDD:" + Tag + Place);

			Bundle bl2 = new Bundle();
			bl2.putInt("DIS", DIS);
			bl2.putString("Tag", Tag);
			if(null != Mob)
				bl2.putString("Mob", Mob);
			else
				bl2.putString("Mob", "0");

			if(null != TID)
				bl2.putString("TID", TID);
			else bl2.putString("TID", "0");

			if(null != Place)
				bl2.putString("Place", Place);
			else bl2.putString("Place", "0");

			if(null != iLAT)
				bl2.putString("iLAT", iLAT);
			else bl2.putString("iLAT", "0");
			if(null != iLNG)
				bl2.putString("iLNG", iLNG);
			else bl2.putString("iLNG", "0");

			if(null != GotoPlace)
				bl2.putString("GotoPlace", GotoPlace);
			else bl2.putString("GotoPlace", "0");

			if(null != NeedTime)
				bl2.putString("NeedTime", NeedTime);
			else bl2.putString("NeedTime", "0");

			if(null != fName)
				bl2.putString("fName", fName);
			else bl2.putString("fName", "test.wav");

			if(null != Fee)
				bl2.putString("Fee", Fee);
			else bl2.putString("Fee", "0");

			if(null != TID)
				bl2.putString("TID", TID);
			else bl2.putString("TID", "0");

			if(null != mTag)
				bl2.putString("mTag", mTag);
			else bl2.putString("mTag", "0");

			// The second coordinates and isOK are always sent as "0" and isNew as true, whatever
			// the incoming extras held. Position and plate come from CARURL rather than from the
			// extras.
			bl2.putString("iLAT2", "0");
			bl2.putString("iLNG2", "0");
			bl2.putString("isOK", "0");
			bl2.putBoolean("isNew", true);
			bl2.putString("Fuwu", Fuwu);
			bl2.putInt("bdlat", CARURL.bdlat);
			bl2.putInt("bdlng", CARURL.bdlng);
			bl2.putString("carno", CARURL.TAXI);
			Intent intent = new Intent(context, com.lordenex.driver.My_DD_Dlg.class);
			KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			// While the keyguard is up, the lock-screen variant replaces the normal order dialog.
			if (km.inKeyguardRestrictedInputMode()) {
				intent = new Intent(context, My_DD_Lock.class);

			}

			// NeedTime "2" or mTag "6" selects the VDD screens, again with a lock-screen variant.
			// A null NeedTime or mTag matches neither value.
			if ("2".equals(NeedTime) || ("6".equals(this.mTag))) {
				intent = new Intent(context, com.lordenex.driver.My_VDD_Dlg.class);
				if (km.inKeyguardRestrictedInputMode()) {
					intent = new Intent(context, My_VDD_Lock.class);
				}
			}

			intent.putExtras(bl2);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			Log.e(TAG,"CARURL.isPlaying:"+CARURL.isPlaying+" CARURL.isGetCustomer:"+CARURL.isGetCustomer);
			// Nothing is shown when PubUtils.isDDTop returns true. Otherwise CARURL.isGetCustomer
			// decides. True plays the sound notification, stamps lastPlay and opens the screen;
			// false posts a silent notification and opens nothing.
			if (!PubUtils.isDDTop(context)) {

				if (CARURL.isGetCustomer) {
					AddNotification(context, "播报新订单:"+stampToTime(Tag), true);//启动并播报消息
					// Stored as seconds since the epoch cast to int. For example,
					// 1,700,000,000,000 ms becomes 1,700,000,000, which fits in an int.
					CARURL.lastPlay = (int) (System.currentTimeMillis() / 1000);//刷新播放时间戳
					context.startActivity(intent);
				} else {//否则只显示不强抢注意力
					AddNotification(context, "抢单后请确认已接乘客否则不弹新单:"+stampToTime(Tag), false);
				}
			}

		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "MyPushSrv错误信息:246" + e.toString(),Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	/**
	 * Starts the activity 210 ms later on the timer thread and refreshes lastPlay at that moment.
	 * cancel ends only this task, not the shared timer.
	 */
	private static void startPop(final Context context, final Intent i) {
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				CARURL.lastPlay = (int) (System.currentTimeMillis() / 1000);//刷新播放时间戳
				context.startActivity(i);
				cancel();
			}
		}, 210);//延时启动DD
	}
	//发送通知，isRoar为true时带提示音
	public void AddNotification(Context mContext,String title,boolean isRoar) {
		//创建新的Intent，作为点击Notification留言条时
		//会运行的Activity
		try {
			Intent notificationIntent = new Intent(mContext,MainActivity.class);
			// Request code 0 with the same MainActivity intent means matching calls get back the
			// same PendingIntent for every notification.
			PendingIntent contentItent = PendingIntent.getActivity(mContext, 0,notificationIntent,0);
			Uri mUri;
			// When isRoar is true, the knockon raw resource becomes the sound. null leaves the
			// sound choice to NotificationUtils.
			if(isRoar)
				mUri = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.knockon);
			else mUri = null;
			//创建Notification对象
			NotificationUtils mNtfUtils = new NotificationUtils(mContext);
			mNtfUtils.sendNotification("爱打的-听单助手",title,mUri,1,contentItent);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Treats s as milliseconds since the epoch and formats only the time of day in the device's
	 * default time zone. For example, "3600000" gives "01:00:00" at UTC and "09:00:00" at UTC+8. A
	 * null or non-numeric s is caught and yields an empty string.
	 */
	public static String stampToTime(String s) {
		String ToTime = "";
		try {
			long lt = Long.parseLong(s);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
			ToTime = simpleDateFormat.format(new Date(lt));
		}catch(Exception e){
			e.printStackTrace();
		}
		return ToTime;
	}
}
