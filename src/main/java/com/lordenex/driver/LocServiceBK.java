/*
 * Runs as a foreground service that polls the Baidu location SDK on a Timer and forwards usable
 * fixes to a server over UDP. onStart rebuilds the LocationService, registers mListener, applies
 * InitLocation's options, schedules a task that calls locationService.start every CARURL.JianGe
 * seconds after a 2-second delay, and posts an ongoing notification. Each fix updates shared
 * CARURL coordinate and time fields, and PostData sends it only when its time is newer than
 * LastPostPos and a server address is set, first filling empty identity fields from
 * SharedPreferences. updateWithNewLocation formats a text record, sends it as one datagram and
 * starts NetMonitor if it is not running, while onDestroy cancels the notification and stops
 * location and timer.
 */
package com.lordenex.driver;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.Utils.Md5;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClientOption;
import com.baidu.location.service.LocationService;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LocServiceBK extends Service
{
	NotificationManager		mNotification;
	public Integer			count			= 0;
	/**
	 * Time in whole seconds of the last fix handed to updateWithNewLocation; PostData drops any
	 * fix whose time is not greater, so at most one report goes out per second.
	 */
	public Integer			LastPostPos		= 0;
	Notification			notification;
	public static final String	ACTION		= "LocService";
	private static final String	TAG			= "LocService";
	private LocationService		locationService;
	public Timer				timer;
	TimerTask				task;
	public Integer			period			= 20;
	/**
	 * Used for both notify and the cancel in onDestroy; startForeground passes the literal 2,
	 * which equals this initial value.
	 */
	public Integer			mNotificationID	= 2;

	@Override
	public IBinder onBind( Intent intent )
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		Log.e( TAG, "onCreate" );
	}

	/**
	 * Looks for NetMonitor, not this service, by comparing each running service's class name and
	 * returning true on the first match; an empty list gives false.
	 */
	public static boolean isServiceExisted( Context context )
	{
		ActivityManager myManager = (ActivityManager) context.getSystemService( Context.ACTIVITY_SERVICE );
		List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices( Integer.MAX_VALUE );

		String serviceName = "com.lordenex.driver.NetMonitor";

		boolean isRunning = false;
		if ( runningService.size() > 0 )
		{
			for ( int i = 0; i < runningService.size(); i++ )
			{
				ActivityManager.RunningServiceInfo serviceInfo = runningService.get( i );
				ComponentName serviceName2 = serviceInfo.service;
				if ( serviceName2.getClassName().equals( serviceName ) )
				{
					return true;
				}
			}
		}
		return isRunning;
	}

	/***
	 * 配置定位选项
	 *
	 */
	private void InitLocation()
	{
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode( LocationClientOption.LocationMode.Hight_Accuracy );// 设置定位模式为高精度
		option.setCoorType( "bd09ll" );// 设置返回的定位结果坐标系
		// Matches the timer period used in startSchedule, both taken from CARURL.JianGe in
		// seconds; for example JianGe 10 gives 10000 ms here.
		option.setScanSpan( CARURL.JianGe * 1000 );// 设置发起定位请求的间隔
		option.setOpenGps( true );// 设置使用gps
		option.setLocationNotify( false );
		option.setIgnoreKillProcess( true );// 设置在stop的时候不杀死定位进程
		option.SetIgnoreCacheException( false );
		option.setWifiCacheTimeOut( 3 * 60 * 1000 );// 设置WiFi缓存有效期
		option.setEnableSimulateGps( false );// 设置不接受GPS仿真结果
		locationService.setLocationOption( option );
	}

	/**
	 * 
	 * 定位SDK监听函数，有新位置的时候上报位置
	 */
	private BDAbstractLocationListener mListener = new BDAbstractLocationListener()
													{

														@SuppressLint("SimpleDateFormat")
														@Override
														public void onReceiveLocation( BDLocation location )
														{
															// Null locations and fixes of type 167 are only
															// logged; every other type is processed.
															if ( location != null && location.getLocType() != 167 )
															{
																try
																{
																	Gps bdgps = new Gps( location.getLatitude(), location.getLongitude() );// 百度坐标
																	// Both the BD-09 pair and its WGS-84 conversion are
																	// passed on and end up in the sent record.
																	Gps s = PositionUtil.bd09_To_Gps84( bdgps.getWgLat(), bdgps.getWgLon() );// Gps84坐标
																	// Stored as truncated micro-degrees in shared
																	// fields, e.g. latitude 39.9123456 becomes 39912345.
																	CARURL.bdlat = (int) ( location.getLatitude() * 1E6 );
																	CARURL.bdlng = (int) ( location.getLongitude() * 1E6 );
																	// The report time comes from the device clock in
																	// whole seconds, not from the fix itself, and is
																	// what PostData compares with LastPostPos.
																	CARURL.LocTime = (int) ( System.currentTimeMillis() / 1000 );

																	SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
																	String str = location.getTime();
																	try
																	{
																		Log.e( "Loc PostData:", location.getTime() + " lat:" + CARURL.bdlat + " lng:" + CARURL.bdlng );
																		// 定位时间格式不正确时不上报
																		formatter.parse( str );
																		// The parsed Date is discarded; only whether parse
																		// throws decides if the fix is posted.
																		PostData( CARURL.LocTime, bdgps, s, location.getSpeed(), location.getDirection() );
																	}
																	catch ( ParseException e )
																	{
																		Log.e( "Loc PostData:", location.getTime() + " err:" + e.toString() );
																		e.printStackTrace();
																	}

																}
																catch ( Exception e )
																{
																	Log.e( "Loc Exception:", location.getTime() + " err:" + e.toString() );
																	Toast.makeText( getApplicationContext(), "定位异常，请检查网络连接！" + e.toString(), Toast.LENGTH_SHORT ).show();
																	e.printStackTrace();
																}
															}
															else
															{
																Log.e( "Loc Err:", ( location == null ? null : location.getTime() ) + " err:" + 167 );
															}
														}

													};

	/**
	 * 
	 * 启动定位、定时器和前台通知
	 */
	@Override
	public void onStart( Intent intent, int startId )
	{
		try
		{
			Log.e( TAG, "onStart" );
			// On a repeated start the old client's listener, the client and the timer are torn
			// down first, so only one listener and one timer task stay active.
			if ( locationService != null )
			{
				stoptime();
			}
			locationService = new LocationService( getApplicationContext() );
			locationService.registerListener( mListener );
			InitLocation();
			// Must run before startSchedule, which silently does nothing while timer or task is
			// null; stoptime nulls both, so a fresh pair is built on every start.
			initSchedule();
			startSchedule( 2 );

			AddNotification2();
		}
		catch ( Exception err )
		{
			Log.e( "err." + TAG + " onStart: ", err.toString() );
		}
		super.onStart( intent, startId );
	}

	@SuppressWarnings("deprecation")
	public void AddNotificationbbbkkk()
	{
		Notification notification = new Notification( R.drawable.icon, "爱打的-开始听单", System.currentTimeMillis() );

		Intent notificationIntent = new Intent( this, MainActivity.class );
		PendingIntent pendingIntent = PendingIntent.getActivity( this, 0, notificationIntent, 0 );
		notification = Notification.Builder.recoverBuilder(this, notification).setContentTitle("爱打的-车主").setContentText("正在听单中").setContentIntent(pendingIntent).build();
		startForeground( 2, notification );
	}

	@SuppressWarnings("deprecation")
	public void AddNotification2()
	{
		String ns = Context.NOTIFICATION_SERVICE;
		mNotification = (NotificationManager) getSystemService( ns );

		notification = new Notification();
		notification.icon = R.drawable.iconcar;
		String tickerText = "爱打的-开始听单";
		long when = System.currentTimeMillis();
		notification.icon = R.drawable.iconcar;
		notification.tickerText = tickerText;
		notification.when = when;

		// 应该加入Intent，当用户点击状态栏中的这个notification时， 触发这个innent
		Intent intent = new Intent( this, Main.class );
		PendingIntent pi = PendingIntent.getActivity( this, 0, intent, 0 );

		notification = Notification.Builder.recoverBuilder(this, notification).setContentTitle("爱打的-车主").setContentText("正在听单中.听单页常开,订单哗哗来").setContentIntent(pi).build();
		startForeground( 2, notification );
		mNotification.notify( mNotificationID, notification );
	}

	@Override
	public int onStartCommand( Intent intent, int flags, int startId )
	{
		// The default implementation calls onStart with this intent and startId, so every start
		// request rebuilds the location client and timer there.
		return super.onStartCommand( intent, 1, startId );
	}

	public void startSchedule( int stdelay )
	{
		if ( timer != null && task != null )
		{
			// First run after stdelay seconds, then every JianGe seconds; with 2 and 10 the task
			// runs at 2 s, 12 s, 22 s. A TimerTask can be scheduled only once, which is why
			// stoptime discards both objects.
			timer.schedule( task, stdelay * 1000, CARURL.JianGe * 1000 );
		}
	}

	public void initSchedule()
	{
		if ( timer == null )
		{
			timer = new Timer();
		}
		if ( task == null )
		{
			task = new TimerTask()
			{
				@Override
				public void run()
				{
					// Runs on the Timer's background thread; each tick asks the SDK client to
					// start, and fixes then arrive in mListener.
					locationService.start();// 启动定位SDK
				}
			};
		}
	}

	/**
	 * 
	 * 取消通知并停止定位
	 */
	@Override
	public void onDestroy()
	{
		// Relies on onStart having run, since mNotification and locationService are assigned
		// there.
		mNotification.cancel( mNotificationID );
		super.onDestroy();
		stoptime();
	}

	private void stoptime()
	{
		// The listener is removed before the client stops, so no further fixes reach mListener.
		locationService.unregisterListener( mListener ); // 注销掉监听
		locationService.stop(); // 停止定位服务
		if ( timer != null )
		{
			timer.cancel();
			timer = null;
		}
		if ( task != null )
		{
			task.cancel();
			task = null;
		}
	}

	private void PostData( int LocTime, Gps bdgps, Gps gps84, float speed, float bearing )
	{
		// Needs a strictly newer time and a server address other than "0"; a second fix within the
		// same second as the last sent one is dropped.
		if ( LocTime > LastPostPos && !CARURL.P_P_IP.equals( "0" ) )
		{
			try
			{
				// When any identity field is empty, each empty CARURL field is refilled from
				// SharedPreferences while non-empty ones are kept; text fields are trimmed and
				// upper-cased except IMEI and password, and PUSHID is always overwritten.
				if ( CARURL.UID.equals( "" ) || CARURL.UID == null || CARURL.TAG.equals( "" ) || CARURL.TAG == null || CARURL.MOB.equals( "" ) || CARURL.MOB == null || CARURL.IMEI.equals( "" ) || CARURL.IMEI == null )
				{
					SharedPreferences sharedata = getSharedPreferences( "awztaxi", 0 );
					String carno = sharedata.getString( "TAXI", "" );

					String MOB = sharedata.getString( "MOB", "" );
					String mALIAS = sharedata.getString( "mALIAS", "" );

					String UID = sharedata.getString( "uid", "" );
					String pidNewTag = sharedata.getString( "NewTag", "" );
					String IMEI = sharedata.getString( "IMEI", "" );
					String mPassword = sharedata.getString( "mPassword", "" );
					int pushid = sharedata.getInt( "PUSHID", 1 );
					CARURL.PUSHID = pushid;
					if ( "".equals( CARURL.TAXI ) )
					{
						CARURL.TAXI = carno.trim().toUpperCase();
					}
					if ( "".equals( CARURL.ALIAS ) )
					{
						CARURL.ALIAS = mALIAS.trim().toUpperCase();
					}
					if ( "".equals( CARURL.MOB ) )
					{
						CARURL.MOB = MOB.trim().toUpperCase();
					}
					if ( "".equals( CARURL.UID ) )
					{
						CARURL.UID = UID.trim().toUpperCase();
					}
					if ( "".equals( CARURL.TAG ) )
					{
						CARURL.TAG = pidNewTag.trim().toUpperCase();
					}
					if ( "".equals( CARURL.IMEI ) )
					{
						CARURL.IMEI = IMEI;
					}

					if ( "".equals( CARURL.USERPASS ) )
					{
						CARURL.USERPASS = mPassword;
					}
				}
				updateWithNewLocation( LocTime, bdgps, gps84, speed, bearing );
				// Set once updateWithNewLocation returns, and that method catches its own network
				// failures, so a fix that failed to send is not retried; other exceptions are
				// swallowed by the catch below.
				LastPostPos = LocTime;
			}
			catch ( Exception err )
			{}
		}
	}

	private void updateWithNewLocation( int LocTime, Gps bdgps, Gps gps84, float speed, float bearing ) throws IOException
	{
		// Truncated to micro-degrees the same way as in mListener.
		int blat = (int) ( bdgps.getWgLat() * 1000000 );
		int blon = (int) ( bdgps.getWgLon() * 1000000 );
		int laltd = (int) ( gps84.getWgLat() * 1000000 );
		int lont = (int) ( gps84.getWgLon() * 1000000 );

		// Fields in order: car number, characters 5 to 9 of the password's MD5, mobile, tag, BD-09
		// latitude, WGS-84 latitude, BD-09 longitude, WGS-84 longitude, speed, bearing, report
		// time, then a fixed trailer.
		String strPostDatatemp = "*EX," + CARURL.TAXI + "," + Md5.md5( CARURL.USERPASS ).substring( 5, 10 ) + "," + CARURL.MOB + "," + CARURL.TAG + "," + blat + "," + laltd + "," + blon + "," + lont + "," + speed + "," + bearing + "," + LocTime + ",0FFFFFFF#";

		ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
		DataOutputStream dataoutputstream = new DataOutputStream( bytearrayoutputstream );
		// writeUTF prefixes the text with its two-byte big-endian length and encodes it as
		// modified UTF-8, so the datagram starts with that length; encodings over 65535 bytes
		// throw.
		dataoutputstream.writeUTF( strPostDatatemp );
		dataoutputstream.close();

		byte messagedata[] = bytearrayoutputstream.toByteArray();

		try
		{
			// The host is resolved and a new socket opened for every send, and the finally block
			// closes the socket even when send throws.
			InetAddress address = InetAddress.getByName( CARURL.P_P_IP );
			DatagramPacket packet = new DatagramPacket( messagedata, messagedata.length, address, CARURL.P_P_PORT );
			DatagramSocket dsocket = new DatagramSocket();
			try
			{
				dsocket.send( packet );
			}
			finally
			{
				dsocket.close();
			}
			// NetMonitor is only checked and started after a send that did not throw.
			if ( !isServiceExisted( getApplicationContext() ) )
			{
				Intent is = new Intent( this, NetMonitor.class );
				startService( is );// 启动服务
			}
		}
		catch ( Exception err )
		{
		}
	}
}
