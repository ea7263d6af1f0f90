/*
 * Keeps a foreground service that periodically requests a location fix and reports each fix to a
 * server as a UDP datagram. onStartCommand registers mListener with the application's shared
 * location service, configures it and arms a Timer whose task calls start on it every
 * CARURL.JianGe seconds. Each fix reaches mListener, which stores it in CARURL and calls
 * PostDataMode2; that method builds an "*EX" text record and hands the datagram to a sendThread.
 * The static LastPostPos and isPostOK, plus the instance count, carry upload state between fixes
 * and drive the status notification. onDestroy picks its shutdown path from the saved isQiang
 * setting.
 */
package com.lordenex.keepLiveService;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.Utils.Md5;
import com.lordenex.Service.NotificationUtils;
import com.lordenex.driver.CARURL;
import com.lordenex.driver.Gps;
import com.lordenex.driver.Log;
import com.lordenex.driver.MainActivity;
import com.lordenex.driver.MainApplication;
import com.lordenex.driver.PositionUtil;
import com.lordenex.driver.PubPush;
import com.lordenex.driver.R;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClientOption;
import com.baidu.location.service.LocationSrv;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Started rather than bound service; onBind returns null, and all setup happens in onStartCommand.
 */
public class LocService extends Service  {
	private static final String TAG = "LocService";

	public static final String ACTION = "LocService";
	/**
	 * Two channel id and name pairs: idback with backname is used by getNotificationBG, and
	 * channelIdAll with channelNameAll by getNotificationQD.
	 */
	public static final String backname = "channel_aidadi_name187Pbg";
	public static final String channelIdAll = "channel_aidadi_187P";
	public static final String channelNameAll = "channel_aidadi_name187P";
	public static final String idback = "channel_aidadi_187Gbg";
	/**
	 * Epoch second of the last datagram that was sent. The post methods skip any fix whose time is
	 * not more than 9 seconds past it. It is static, so every instance of the service shares it.
	 */
	public static Integer LastPostPos = 0;
	/**
	 * Set true after a successful send and false after a failed one. While it is true,
	 * AddNotification2 prefixes the status text with the listening label.
	 */
	private static boolean isPostOK = false;
	/**
	 * Latest sendThread started by PostDataMode2; onDestroy calls close on it when isQiang is
	 * non-zero.
	 */
	private static sendThread mThread ;
	/**
	 * Count of upload failures since the last successful send. Both the zero-coordinate skip in
	 * PostDataMode2 and a failed send in sendThread raise it. Once it reaches 3, every further
	 * failure broadcasts action.updateDdListUI.
	 */
	public Integer count = 0;
	/**
	 * timer and task are rebuilt by initSchedule, armed by startSchedule and cancelled by
	 * stoptime.
	 */
	public Timer timer;
	TimerTask task;
	/**
	 * Taken from MainApplication in onStartCommand. The timer task and stoptime both rely on it,
	 * so the schedule must not start before this field is set.
	 */
	private LocationSrv locationService;
	/**
	 * The same id is passed with every status update from AddNotification2.
	 */
	public Integer mNotificationID = 2;
	public Integer srvHack=0;

	public LocService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Builds a silent notification with the app icon, title and the given text. On API 26 and
	 * later it first registers the idback channel and binds the notification to it, because
	 * notifications there must name a channel.
	 */
	public Notification getNotificationBG(Context context,String content  ) {
		String id =idback ;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
			id = createNmNotificationChannel(idback, backname );
		}
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(R.drawable.iconcarsml) //设置通知图标
				.setContentTitle("爱打的-车主") //设置通知标题
				.setSound(null,null)
				.setContentText(content); //设置通知内容
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			builder.setChannelId(id);
		}
		Notification notification = builder.build(); //创建通知
		return notification;
	}
	/**
	 * Same construction as getNotificationBG, but on the channelIdAll channel.
	 */
	public Notification getNotificationQD(Context context,String content  ) {
		String id =channelIdAll ;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
			id = createNmNotificationChannel(channelIdAll, channelNameAll);
		}
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(R.drawable.iconcarsml) //设置通知图标
				.setContentTitle("爱打的-车主") //设置通知标题
				.setSound(null,null)
				.setContentText(content); //设置通知内容
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			builder.setChannelId(id);
		}
		Notification notification = builder.build(); //创建通知
		return notification;
	}
	@TargetApi(Build.VERSION_CODES.O)
	private String createNmNotificationChannel(String channelId, String channelName) {
		NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.createNotificationChannel(channel);
		return channelId;
	}

	@Override
	public void onCreate() {
		Log.e(TAG, "onCreate");
		try{
			// Both calls use id 1, so the second notification replaces the first as the foreground
			// notification.
			startForeground(1, getNotificationBG(getApplicationContext(),"开启定位服务..."));//开启前台服务
			startForeground(1, getNotificationQD(getApplicationContext(),"开启听单服务..."));//开启前台服务
			super.onCreate();
		}catch(Exception e){
			e.printStackTrace();
			Log.e(TAG, "onCreateErr"+e.toString());
			Toast.makeText(getApplicationContext(), "LocService，请反馈"+e.toString(),
					Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Configures the shared location client for high-accuracy bd09ll fixes with GPS on. The scan
	 * span comes from CARURL.JianGe seconds, and the options are applied through the static
	 * LocationSrv.setLocationOption.
	 */
	private  void InitLocation (){
		try{
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			option.setCoorType("bd09ll");
			// Writes the clamped value back to the shared CARURL.JianGe, so startSchedule later
			// uses the same period. For example, a JianGe of 10 becomes 25, giving a scan span of
			// 25000 ms and a 25-second timer period.
			if(CARURL.JianGe<25){CARURL.JianGe=25;}
			option.setScanSpan(CARURL.JianGe* 1000);/*定时定位触发时间*/
			option.setOpenGps(true);
			option.setLocationNotify(false);
			option.setIgnoreKillProcess(true);
			option.SetIgnoreCacheException(false);
			option.setWifiCacheTimeOut(180 * 1000);
			option.setEnableSimulateGps(false);
			LocationSrv.setLocationOption(option);
		}catch(Exception e){
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Loc定位异常137，请反馈"+e.toString(),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Runs on every start request. The order matters: the location service must be fetched before
	 * the timer task can call it, and InitLocation must clamp JianGe before startSchedule reads
	 * it.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e(TAG, "onStart");
		try {
			locationService = ((MainApplication) getApplication()).locationService;
			locationService.registerListener(mListener);
			InitLocation();
			initSchedule();
			startSchedule(2);
			AddNotification2("定位中...");
		}catch(Exception e){
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Loc定位异常185，请反馈"+e.toString(),
					Toast.LENGTH_SHORT).show();
		}

		// Asks the system to recreate the service if its process is killed; the intent this method
		// receives is never read.
		return Service.START_STICKY;
	}

	/**
	 * Posts the status notification, which opens MainActivity when tapped. While isPostOK is true,
	 * a tickerText of "定位中..." becomes "正在听单.定位中...".
	 */
	public void AddNotification2(String tickerText ) {
		try{
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
			Uri uri = null;
			NotificationUtils notificationUtils = new NotificationUtils(this.getApplicationContext() );
			if(true == isPostOK) {
				notificationUtils.sendNotification("爱打的-车主", "正在听单." + tickerText, uri, mNotificationID, pi);
			}else {
				notificationUtils.sendNotification("爱打的-车主", "" + tickerText, uri, mNotificationID, pi);
			}
		}catch(Exception e){
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Loc定位异常224，请反馈"+e.toString(),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fixed-delay schedule. With firtS 2 and JianGe 25, the first request fires at about 2 s, then
	 * about 27 s and 52 s. It does nothing until initSchedule has created both timer and task.
	 */
	public void startSchedule(int firtS) {
		if (timer != null && task != null) {
			// firtS 秒后启动 然后按推送间隔启动
			timer.schedule(task, firtS*1000, CARURL.JianGe * 1000);
		}
	}

	/**
	 * A cancelled Timer or TimerTask cannot be scheduled again (schedule throws
	 * IllegalStateException), so any previous pair is cancelled and fresh objects are built. As a
	 * result, repeated start requests leave only one active schedule.
	 */
	public void initSchedule() {
		if (task != null) {
			task.cancel();
			task = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timer == null) {
			timer = new Timer();
		}
		if (task == null) {
			task = new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's own thread and only asks for a fix; the result arrives
					// later through mListener.
					locationService.start();
				}
			};
		}
	}
	/**
	 * Detaches the listener, stops location requests and cancels the timer, so no further fixes or
	 * posts are produced. Each step is null-guarded so it can run even if setup never completed.
	 */
	private void stoptime() {
		if (locationService != null) {
			locationService.unregisterListener(mListener);
			locationService.stop();
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
	}
	public void onDestroy() {
		// isQiang is reread from the awztaxi preferences (default 1), so a value saved elsewhere
		// decides which shutdown path runs.
		SharedPreferences sharedata2 = getSharedPreferences("awztaxi", 0);
		CARURL.isQiang = sharedata2.getInt("isQiang", 1);

		// When isQiang is 0, the foreground notification is removed and a resting status is posted
		// under id 2. The location service and timer are stopped afterwards.
		if(CARURL.isQiang == 0) {
			isPostOK = false;
			PubPush.closeFloatWindow();
			stopForeground(true);
			AddNotification2("休息中...");
			super.onDestroy();
			stoptime();
		}else{
			if(mThread!=null){mThread.close(); }
			stoptime();
			// For any non-zero isQiang, the destruction is announced with this action to whatever
			// receiver is registered for it.
			Intent intent = new Intent("com.lordenex.keepLiveService.LocService.destroy");
			sendBroadcast(intent);
			super.onDestroy();
		}
	}


	/**
	 * Carries one fix to a worker thread for PostData and passes the result string and time t to
	 * handlerOk on the main looper; PostOkData creates it.
	 */
	public class MyOkRunnable implements Runnable {
		int t;
		Gps bd;
		Gps gps;
		float speed,direction;
		public MyOkRunnable(int t, Gps bd, Gps gps, float speed, float direction) {
			this.t = t;
			this.bd = bd;
			this.gps = gps;
			this.speed = speed;
			this.direction = direction;
		}
		public void run() {
			try {
				// 定义一个消息传过去
				Looper.prepare();
				// PostData returns "1" when the datagram is sent or when the throttle skips the
				// fix, and otherwise returns the exception text.
				String rtnPostData = PostData(t, bd,gps,speed,direction);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("rtnPostData", rtnPostData);
				bundle.putInt("t", t);
				msg.setData(bundle);
				handlerOk.sendMessage(msg);
				// Quitting the looper before calling loop makes loop return at once, so the thread
				// ends after the message is queued.
				Looper.myLooper().quit();
				Looper.loop();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}


	/**
	 * Starts a new thread per call so the DNS lookup and send do not block the caller; the outcome
	 * comes back through handlerOk.
	 */
	public void PostOkData(int t, Gps bd,Gps gps,float speed,float direction){//发送
		try{
			MyOkRunnable m = new MyOkRunnable( t,  bd,  gps,  speed,  direction);
			new Thread(m).start();

		}catch (Exception e){
			e.printStackTrace();
		}

	}
	@SuppressLint("HandlerLeak")
	Handler handlerOk = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			try{
				Bundle b = msg.getData();
				String returncode = b.getString("rtnPostData");
				int t  = b.getInt("t");
				if (returncode.equals("1")) {
					SimpleDateFormat    simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
					// t is in seconds, and multiplying by 1000L widens to long first. In int
					// arithmetic, a t of 3000000 times 1000 would exceed 2147483647 and wrap
					// around.
					Date date = new Date(t * 1000L);
					String time = simpleDateFormat.format(date);
					AddNotification2("定位成功" + time);
				} else {
					AddNotification2("定位上传异常340 code:" + returncode);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	};
	/**
	 * Synchronous upload that runs on the calling thread. It refreshes settings if needed, applies
	 * the 10-second throttle, builds the record and sends it, and reports the result as a string
	 * instead of touching the notification.
	 */
	private String PostData(int t, Gps bd, Gps gps,float speed,float direction) {
		String rtn ="1" ;
		// A P_P_IP of "0" means server settings are not loaded yet, so the whole CARURL block is
		// refreshed from the awztaxi preferences. Once a saved IP exists, this reload is skipped
		// on later calls.
		if(CARURL.P_P_IP.equals("0")) {
			SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
			CARURL.COM = sharedata.getString("mCOM", "");
			CARURL.UID = sharedata.getString("uid","");
			CARURL.USER = sharedata.getString("mUser", "");
			CARURL.ALIAS = sharedata.getString("mob", "");
			CARURL.MOB = sharedata.getString("mob", "");
			CARURL.TAG = sharedata.getString("NewTag", "");
			CARURL.TAXI = sharedata.getString("Taxi", "");
			CARURL.CheZhu = sharedata.getString("CheZhu", "0");
			CARURL.QuXian = sharedata.getString("QuXian", "0");
			CARURL.qdname = sharedata.getString("qdname", "");
			CARURL.ReadAD = sharedata.getString("ReadAD", "");
			CARURL.SmsAD = sharedata.getString("SmsAD", "");
			CARURL.FastRead = sharedata.getBoolean("FastRead", true);
			CARURL.UsSMS = sharedata.getBoolean("UsSMS", false);
			CARURL.OpenDis = sharedata.getBoolean("OpenDis", false);
			CARURL.JmpList = sharedata.getBoolean("JmpList", true);
			CARURL.P_P_URL = sharedata.getString("P_P_URL", "0");
			CARURL.P_P_IP = sharedata.getString("P_P_IP", "0");
			// The port is stored as a string. A non-numeric value throws NumberFormatException
			// here, outside the try below, so the exception reaches the caller.
			CARURL.P_P_PORT = Integer.parseInt(sharedata.getString("P_P_PORT", "3711"));
			CARURL.GROUP = sharedata.getString("GROUP", "0");
			CARURL.isQiang = sharedata.getInt("isQiang", 1);
			CARURL.VURL = sharedata.getString("VURL", "http://v.example:81/voice/");
		}
		// t and LastPostPos are epoch seconds. With LastPostPos at 1000, a t of 1009 is skipped
		// and 1010 is sent. LastPostPos starts at 0, so the first fix always passes.
		if (t > LastPostPos + 9) {//间隔不足10秒的定位不上报
			try {
				// Any empty identity field triggers a reload. Each CARURL field is then filled
				// only if it is still empty, so values already set are kept. All but IMEI and the
				// password are trimmed and upper-cased.
				if (CARURL.UID.equals("") || CARURL.UID == null
						|| CARURL.TAG.equals("") || CARURL.TAG == null
						|| CARURL.MOB.equals("") || CARURL.MOB == null
						|| CARURL.IMEI.equals("") || CARURL.IMEI == null
				) {
					SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
					String carno = sharedata.getString("Taxi", "");
					String MOB = sharedata.getString("mob", "");
					String mALIAS = sharedata.getString("mALIAS", "");
					String UID = sharedata.getString("uid", "");
					String pidNewTag = sharedata.getString("NewTag", "");
					String IMEI = sharedata.getString("IMEI", "");
					String mPassword = sharedata.getString("mPassword", "");
					int pushid  = sharedata.getInt("PUSHID", 1);
					CARURL.PUSHID = pushid;
					if ("".equals(CARURL.TAXI)) {
						CARURL.TAXI = carno.trim().toUpperCase();
					}
					if ("".equals(CARURL.ALIAS)) {
						CARURL.ALIAS = mALIAS.trim().toUpperCase();
					}
					if ("".equals(CARURL.MOB)) {
						CARURL.MOB = MOB.trim().toUpperCase();
					}
					if ("".equals(CARURL.UID)) {
						CARURL.UID = UID.trim().toUpperCase();
					}
					if ("".equals(CARURL.TAG)) {
						CARURL.TAG = pidNewTag.trim().toUpperCase();
					}
					if ("".equals(CARURL.IMEI)) {
						CARURL.IMEI = IMEI;
					}
					if ("".equals(CARURL.USERPASS)) {
						CARURL.USERPASS = mPassword;
					}
				}

				// Converts degrees to integer millionths, truncated toward zero; for example,
				// 30.1234567 becomes 30123456. bd holds the raw fix and gps the value from
				// PositionUtil.
				int lat = (int) (bd.getWgLat() * 1E6);
				int lng = (int) (bd.getWgLon() * 1E6);
				int gpslat = (int) (gps.getWgLat() * 1E6);
				int gpslng = (int) (gps.getWgLon() * 1E6);

				// Fields in order: car number, characters 5 to 9 of the MD5 of the password,
				// mobile, tag, bd latitude, gps latitude, bd longitude, gps longitude, speed,
				// direction and t.
				String msg = "*EX,"+ CARURL.TAXI +  ","+Md5.md5(CARURL.USERPASS).substring(5, 10)+","+ CARURL.MOB + "," + CARURL.TAG +","+
				lat+","+gpslat+","+lng+","+gpslng+","+speed+","+direction+","+t+","+ "0FFFFFFF#";

				ByteArrayOutputStream ostream = new ByteArrayOutputStream();
				DataOutputStream dataStream = new DataOutputStream(ostream);
				// writeUTF writes a two-byte big-endian length, then the text in modified UTF-8,
				// so the datagram begins with that length. Text that encodes to more than 65535
				// bytes throws UTFDataFormatException.
				dataStream.writeUTF(msg);
				dataStream.close();
				byte[] message = ostream.toByteArray();
				InetAddress address = InetAddress.getByName(CARURL.P_P_IP);
				DatagramPacket packet = new DatagramPacket(message, message.length, address, CARURL.P_P_PORT);
				DatagramSocket dsocket = new DatagramSocket();

				// The socket is closed whether or not send throws. LastPostPos advances only after
				// send returns, so a failed send leaves the next fix eligible.
				try {
					dsocket.send(packet);
				} finally {
					dsocket.close();
				}
				LastPostPos = t;
				rtn= "1";

			} catch (Exception e) {
				e.printStackTrace();
				rtn= e.toString();
			} finally {
			}
		}
		return rtn;
	}
	/**
	 * The variant called by mListener. It uses the same settings refresh, throttle and record as
	 * PostData, but hands the actual send to a sendThread and reports problems through the
	 * notification instead of a return value.
	 */
	private void PostDataMode2(int t, Gps bd, Gps gps,float speed,float direction) {
		if(CARURL.P_P_IP.equals("0")) {
			SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
			CARURL.COM = sharedata.getString("mCOM", "");
			CARURL.UID = sharedata.getString("uid","");
			CARURL.USER = sharedata.getString("mUser", "");
			CARURL.ALIAS = sharedata.getString("mob", "");
			CARURL.MOB = sharedata.getString("mob", "");
			CARURL.TAG = sharedata.getString("NewTag", "");
			CARURL.TAXI = sharedata.getString("Taxi", "");
			CARURL.CheZhu = sharedata.getString("CheZhu", "0");
			CARURL.QuXian = sharedata.getString("QuXian", "0");
			CARURL.qdname = sharedata.getString("qdname", "");
			CARURL.ReadAD = sharedata.getString("ReadAD", "");
			CARURL.SmsAD = sharedata.getString("SmsAD", "");
			CARURL.FastRead = sharedata.getBoolean("FastRead", true);
			CARURL.UsSMS = sharedata.getBoolean("UsSMS", false);
			CARURL.OpenDis = sharedata.getBoolean("OpenDis", false);
			CARURL.JmpList = sharedata.getBoolean("JmpList", true);
			CARURL.P_P_URL = sharedata.getString("P_P_URL", "0");
			CARURL.P_P_IP = sharedata.getString("P_P_IP", "0");
			CARURL.P_P_PORT = Integer.parseInt(sharedata.getString("P_P_PORT", "3711"));
			CARURL.GROUP = sharedata.getString("GROUP", "0");
			CARURL.isQiang = sharedata.getInt("isQiang", 1);
			CARURL.VURL = sharedata.getString("VURL", "http://v.example:81/voice/");
		}
		if (t > LastPostPos + 9) {//间隔不足10秒的定位不上报
			try {
				if (CARURL.UID.equals("") || CARURL.UID == null
						|| CARURL.TAG.equals("") || CARURL.TAG == null
						|| CARURL.MOB.equals("") || CARURL.MOB == null
						|| CARURL.IMEI.equals("") || CARURL.IMEI == null
				) {
					SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
					String carno = sharedata.getString("Taxi", "");
					String MOB = sharedata.getString("mob", "");
					String mALIAS = sharedata.getString("mALIAS", "");
					String UID = sharedata.getString("uid", "");
					String pidNewTag = sharedata.getString("NewTag", "");
					String IMEI = sharedata.getString("IMEI", "");
					String mPassword = sharedata.getString("mPassword", "");
					int pushid  = sharedata.getInt("PUSHID", 1);
					CARURL.PUSHID = pushid;
					if ("".equals(CARURL.TAXI)) {
						CARURL.TAXI = carno.trim().toUpperCase();
					}
					if ("".equals(CARURL.ALIAS)) {
						CARURL.ALIAS = mALIAS.trim().toUpperCase();
					}
					if ("".equals(CARURL.MOB)) {
						CARURL.MOB = MOB.trim().toUpperCase();
					}
					if ("".equals(CARURL.UID)) {
						CARURL.UID = UID.trim().toUpperCase();
					}
					if ("".equals(CARURL.TAG)) {
						CARURL.TAG = pidNewTag.trim().toUpperCase();
					}
					if ("".equals(CARURL.IMEI)) {
						CARURL.IMEI = IMEI;
					}
					if ("".equals(CARURL.USERPASS)) {
						CARURL.USERPASS = mPassword;
					}
				}
				int lat = (int) (bd.getWgLat() * 1E6);
				int lng = (int) (bd.getWgLon() * 1E6);
				int gpslat = (int) (gps.getWgLat() * 1E6);
				int gpslng = (int) (gps.getWgLon() * 1E6);

				// Here the hash covers the password followed by t. For example, password "abc"
				// with t 1234 hashes "abc1234", so the five-character field changes with every
				// post.
				String msg = "*EX,"+ CARURL.TAXI +  ","+Md5.md5(CARURL.USERPASS+t).substring(5, 10)+","+ CARURL.MOB + "," + CARURL.TAG +","+
						lat+","+gpslat+","+lng+","+gpslng+","+speed+","+direction+","+t+","+ "0FFFFFFF#";

				ByteArrayOutputStream ostream = new ByteArrayOutputStream();
				DataOutputStream dataStream = new DataOutputStream(ostream);
				dataStream.writeUTF(msg);
				dataStream.close();
				byte[] message = ostream.toByteArray();
				InetAddress address = InetAddress.getByName(CARURL.P_P_IP);
				DatagramPacket packet = new DatagramPacket(message, message.length, address, CARURL.P_P_PORT);
				DatagramSocket dsocket = new DatagramSocket();

				// A zero CARURL.bdlat or bdlng counts as a failed fix: nothing is sent and a
				// warning is posted. If TingErrAuTo is set, MainActivity is also brought forward
				// with the isPopErr and strErr extras.
				if(CARURL.bdlat == 0 || CARURL.bdlng == 0){
					dsocket.close();
					AddNotification2("定位异常!可能是网络中断导致");
					if(CARURL.TingErrAuTo) {//定位失败时主界面提示
						AddNotification2("定位上传异常!请保持联网并在顶端显示本界面");
						Bundle intBundle4 = new Bundle();
						intBundle4.putBoolean("isPopErr", true);
						intBundle4.putString("strErr", "定位异常，可能是网络中断导致\n请保持联网并在顶端显示本界面");
						Log.e("LOcService548", "pop MainActivity");
						Intent dd4 = new Intent(getApplicationContext(), MainActivity.class);
						dd4.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						dd4.putExtras(intBundle4);
						getApplicationContext().startActivity(dd4);
					}
					// Because count is reset only by a successful send, the third failure in a row
					// and every one after it broadcasts FailACT -3.
					this.count++;
					Log.e("LOcService", "errcount="+this.count);
					if(this.count> 2) {
						String ACTION_UPDATEUI = "action.updateDdListUI";
						Intent intentDdUi = new Intent();
						intentDdUi.setAction(ACTION_UPDATEUI);
						intentDdUi.putExtra("Tag", "0");
						intentDdUi.putExtra("Tid", "0");
						intentDdUi.putExtra("FailACT", "-3");
						sendBroadcast(intentDdUi);
					}
				}else {
						// sendThread updates LastPostPos, isPostOK and count itself. This method
						// does not wait for it, so LastPostPos stays unchanged until that send
						// returns.
						mThread = new sendThread(packet, dsocket, t);
						mThread.start();

				}
			} catch (Exception e) {
				e.printStackTrace();
				AddNotification2("定位异常540，" + e.toString());
			} finally {
				if(mThread!=null){mThread.close(); }
			}
		}
	}
	/**
	 * Same record as PostData, with the password-only hash, sent on the calling thread. It reports
	 * the outcome directly through a notification and, on failure, a toast instead of returning
	 * it.
	 */
	private void PostDataMode2BK(int t, Gps bd, Gps gps,float speed,float direction) {
		if(CARURL.P_P_IP.equals("0")) {
			SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
			CARURL.COM = sharedata.getString("mCOM", "");
			CARURL.UID = sharedata.getString("uid","");
			CARURL.USER = sharedata.getString("mUser", "");
			CARURL.ALIAS = sharedata.getString("mob", "");
			CARURL.MOB = sharedata.getString("mob", "");
			CARURL.TAG = sharedata.getString("NewTag", "");
			CARURL.TAXI = sharedata.getString("Taxi", "");
			CARURL.CheZhu = sharedata.getString("CheZhu", "0");
			CARURL.QuXian = sharedata.getString("QuXian", "0");
			CARURL.qdname = sharedata.getString("qdname", "");
			CARURL.ReadAD = sharedata.getString("ReadAD", "");
			CARURL.SmsAD = sharedata.getString("SmsAD", "");
			CARURL.FastRead = sharedata.getBoolean("FastRead", true);
			CARURL.UsSMS = sharedata.getBoolean("UsSMS", false);
			CARURL.OpenDis = sharedata.getBoolean("OpenDis", false);
			CARURL.JmpList = sharedata.getBoolean("JmpList", true);
			CARURL.P_P_URL = sharedata.getString("P_P_URL", "0");
			CARURL.P_P_IP = sharedata.getString("P_P_IP", "0");
			CARURL.P_P_PORT = Integer.parseInt(sharedata.getString("P_P_PORT", "3711"));
			CARURL.GROUP = sharedata.getString("GROUP", "0");
			CARURL.isQiang = sharedata.getInt("isQiang", 1);
			CARURL.VURL = sharedata.getString("VURL", "http://v.example:81/voice/");
		}
		if (t > LastPostPos + 9) {//间隔不足10秒的定位不上报
			try {
				if (CARURL.UID.equals("") || CARURL.UID == null
						|| CARURL.TAG.equals("") || CARURL.TAG == null
						|| CARURL.MOB.equals("") || CARURL.MOB == null
						|| CARURL.IMEI.equals("") || CARURL.IMEI == null
				) {
					SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
					String carno = sharedata.getString("Taxi", "");
					String MOB = sharedata.getString("mob", "");
					String mALIAS = sharedata.getString("mALIAS", "");
					String UID = sharedata.getString("uid", "");
					String pidNewTag = sharedata.getString("NewTag", "");
					String IMEI = sharedata.getString("IMEI", "");
					String mPassword = sharedata.getString("mPassword", "");
					int pushid  = sharedata.getInt("PUSHID", 1);
					CARURL.PUSHID = pushid;
					if ("".equals(CARURL.TAXI)) {
						CARURL.TAXI = carno.trim().toUpperCase();
					}
					if ("".equals(CARURL.ALIAS)) {
						CARURL.ALIAS = mALIAS.trim().toUpperCase();
					}
					if ("".equals(CARURL.MOB)) {
						CARURL.MOB = MOB.trim().toUpperCase();
					}
					if ("".equals(CARURL.UID)) {
						CARURL.UID = UID.trim().toUpperCase();
					}
					if ("".equals(CARURL.TAG)) {
						CARURL.TAG = pidNewTag.trim().toUpperCase();
					}
					if ("".equals(CARURL.IMEI)) {
						CARURL.IMEI = IMEI;
					}
					if ("".equals(CARURL.USERPASS)) {
						CARURL.USERPASS = mPassword;
					}
				}
				int lat = (int) (bd.getWgLat() * 1E6);
				int lng = (int) (bd.getWgLon() * 1E6);
				int gpslat = (int) (gps.getWgLat() * 1E6);
				int gpslng = (int) (gps.getWgLon() * 1E6);

				String msg = "*EX,"+ CARURL.TAXI +  ","+Md5.md5(CARURL.USERPASS).substring(5, 10)+","+ CARURL.MOB + "," + CARURL.TAG +","+
						lat+","+gpslat+","+lng+","+gpslng+","+speed+","+direction+","+t+","+ "0FFFFFFF#";

				ByteArrayOutputStream ostream = new ByteArrayOutputStream();
				DataOutputStream dataStream = new DataOutputStream(ostream);
				dataStream.writeUTF(msg);
				dataStream.close();
				byte[] message = ostream.toByteArray();
				InetAddress address = InetAddress.getByName(CARURL.P_P_IP);
				DatagramPacket packet = new DatagramPacket(message, message.length, address, CARURL.P_P_PORT);
				DatagramSocket dsocket = new DatagramSocket();
				try {
					dsocket.send(packet);
				} finally {
					dsocket.close();
				}
				LastPostPos = t;
				SimpleDateFormat    simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
				Date date = new Date(t * 1000L);
				String time =   simpleDateFormat.format(date);
				AddNotification2("定位成功" + time);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "Loc定位异常522，请检查网络连接和权限设置！"+e.toString(),
						Toast.LENGTH_SHORT).show();
				AddNotification2("定位异常528，" + e.toString());
			} finally {

			}
		}
	}
	/**
	 * One-shot worker that sends a prepared datagram and writes the outcome into the service's
	 * shared state. The socket is closed on both the success and the failure path.
	 */
	private class sendThread extends Thread { //新建线程
		private DatagramPacket packet;
		private DatagramSocket dsocket;
		private  int t;
		private boolean mRunning = false;
		sendThread(DatagramPacket packet,DatagramSocket dsocket, int t) {
			this.packet = packet;
			this.dsocket = dsocket;
			this.t=t;
		}
		public void run() {
			try{
				dsocket.send(packet);
				dsocket.close();
				// On success it advances the throttle, sets the listening flag, clears the failure
				// count and shows the send time before calling startPush.
				LastPostPos = t;
				isPostOK = true;
				count = 0;
				SimpleDateFormat    simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
				Date date = new Date(t * 1000L);
				String time =   simpleDateFormat.format(date);
				AddNotification2("定位成功" + time);
				PubPush.startPush( true) ;//发送成功后唤醒推送
			}catch(Exception e) {
				e.printStackTrace();
				dsocket.close();
				// On failure it follows the zero-coordinate path in PostDataMode2. isPostOK turns
				// false, so later statuses lose the listening prefix, and count may trigger the
				// failure broadcast.
				isPostOK = false;
				if(CARURL.TingErrAuTo){//定位失败时主界面提示
					Bundle intBundle4 = new Bundle();
					intBundle4.putBoolean("isPopErr",true);
					intBundle4.putString("strErr", "定位或联网异常，可能是网络中断导致\n请保持联网并在顶端显示本界面");
					Log.e("LOcService548", "pop MainActivity");
					Intent dd4 = new Intent(getApplicationContext(), MainActivity.class);
					dd4.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					dd4.putExtras(intBundle4);
					getApplicationContext().startActivity(dd4);
				}
				LocService.this.count++;
				Log.e("LOcService", "errcount="+LocService.this.count);
				if(LocService.this.count> 2) {
					String ACTION_UPDATEUI = "action.updateDdListUI";
					Intent intentDdUi = new Intent();
					intentDdUi.setAction(ACTION_UPDATEUI);
					intentDdUi.putExtra("Tag", "0");
					intentDdUi.putExtra("Tid", "0");
					intentDdUi.putExtra("FailACT", "-3");
					sendBroadcast(intentDdUi);
				}
				AddNotification2("定位或联网异常514" + e.toString());
			}
		}
		public void close() {
			mRunning = false;
		}
	}
	/**
	 * Callback for every fix. A null location or a TypeServerError result only produces a log
	 * entry and a toast, and leaves CARURL untouched.
	 */
	private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {
		/**
		 * 定位请求回调函数
		 *
		 * @param location 定位结果
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			Log.e("mListener", "onReceiveLocation");
			// 此处的BDLocation为定位结果信息类，通过它的各种get方法可获取定位相关的全部结果
			if (null != location && location.getLocType() != BDLocation.TypeServerError) {
				try {
					Gps bd = new Gps(location.getLatitude(), location.getLongitude());
					// bd keeps the bd09ll coordinates requested in InitLocation.
					// PositionUtil.bd09_To_Gps84 produces the second coordinate pair in the
					// record.
					Gps gps = PositionUtil.bd09_To_Gps84( bd.getWgLat(),bd.getWgLon());

					// The latest fix is stored in CARURL in millionths of a degree. PostDataMode2
					// checks these values to decide whether the fix can be sent.
					CARURL.bdlat = (int) (  location.getLatitude() * 1E6);
					CARURL.bdlng = (int) (  location.getLongitude() * 1E6);
					// The post time is the device clock in epoch seconds, not location.getTime().
					// This value drives both the 10-second throttle and the time field of the
					// record.
					long l = System.currentTimeMillis();
					CARURL.LocTime = (int) (l / 1000);
					try {
						   Log.e("Loc PostData:",""+location.getTime()+" lat:" + CARURL.bdlat + " lng:" + CARURL.bdlng);
						    PostDataMode2(CARURL.LocTime,bd,gps,location.getSpeed(),location.getDirection());
					}catch (Exception e) {
						Log.e("Loc PostData396:",location.getTime()+" err:"+e.toString());
						Toast.makeText(getApplicationContext(), "Loc定位异常552，PostOkData ERR！"+e.toString(),
								Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}catch (Exception e) {
					Log.e("Loc Exception:",location.getTime()+" err:"+e.toString());
					Toast.makeText(getApplicationContext(), "Loc定位异常557，请检查定位权限和网络连接！"+e.toString(),
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}else{
				Log.e("732Loc Err:",(location == null ? "null" : location.getTime())+" err:167");
				Toast.makeText(getApplicationContext(), "733Loc Err:"+(location == null ? "null" : location.getTime())+" err:167",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

}
