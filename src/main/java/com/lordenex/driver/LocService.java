/*
 * Runs a started, unbound background service that asks a location SDK for periodic fixes and
 * reports each accepted fix as one UDP datagram to the host and port held in CARURL.
 * onStartCommand creates a LocationService, registers mListener, sets the scan interval from
 * CARURL.JianGe, and schedules a Timer task that calls locationService.start() every JianGe
 * seconds. Each fix reaches mListener, which stores scaled coordinates in static CARURL fields and
 * calls PostDataMode2. That method throttles on LastPostPos, fills missing identity fields from
 * the "awztaxi" SharedPreferences, builds an "*EX,...#" message and sends it on its own thread.
 * Results are shown by rewriting one foreground notification through AddNotification2, and
 * NetMonitor is started whenever isServiceExisted does not find it running.
 */
package com.lordenex.driver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.Utils.Md5;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClientOption;
import com.baidu.location.service.LocationService;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LocService extends Service {
    public static final String ACTION = "LocService";
    private static final String TAG = "LocService";
    /*
     * 定时器对象
     */
    public Timer timer;
    public Integer count = 0;
    TimerTask task;
    Notification notification;
    NotificationManager mNotification;
    /**
     * Same id that AddNotification2 passes to startForeground, so notify replaces the foreground
     * notification instead of adding a second one.
     */
    public Integer mNotificationID = 2;
    /**
     * Epoch seconds of the last send that returned without error. A new send needs t greater than
     * this plus 9, so after 100 the next allowed t is 110. Starting at 0 lets the first fix
     * through.
     */
    public Integer LastPostPos = 0;

    /**
     * Incremented by each isServiceExisted call for every matching running service it scans, and
     * never reset in this class, so the count grows across checks.
     */
    public Integer srvHack = 0;
    /**
     * Written by the send thread in PostDataMode2 and read by AddNotification2 to choose the
     * notification text.
     */
    private boolean isPostOK = false;

    @Override
    public IBinder onBind(Intent intent) {

        // Returning null means the service can only be started, not bound.
        return null;
    }

    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate");

    }

    /**
     * Walks the running-service list and returns true at the first class name equal to
     * NetMonitor's. Services listed after that match are not counted into srvHack because the loop
     * returns early. On any exception it shows a toast and returns false, which makes callers
     * start NetMonitor.
     */
    public boolean isServiceExisted(Context context) {
        try {
            String className = "com.lordenex.driver.NetMonitor";
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                    .getRunningServices(Integer.MAX_VALUE);

            // An empty list returns false without counting anything.
            if (!(serviceList.size() > 0)) {
                return false;
            }
            for (int i = 0; i < serviceList.size(); i++) {
                ActivityManager.RunningServiceInfo serviceInfo = serviceList.get(i);
                ComponentName serviceName = serviceInfo.service;
                // 统计运行中的可疑服务数量
                if (serviceName.getClassName().contains(CARURL.hackApk)) {
                    srvHack++;
                }
                if (serviceName.getClassName().equals(className)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Loc定位异常93，请反馈" + e.toString(), 0)
                    .show();
        }
        return false;

    }

    /**
     * Replaced on each onStartCommand. stoptime uses it without a null check, so onStartCommand
     * must have run before onDestroy.
     */
    private LocationService locationService;

    /**
     * Builds the SDK options. JianGe is clamped to at least 25 seconds and written back to the
     * shared static, so startSchedule's period uses the same clamped value. For example, JianGe 10
     * becomes 25, giving a 25000 ms scan span and a 25000 ms timer period. This method must run
     * before startSchedule.
     */
    private void InitLocation() {
        try {
            LocationClientOption mOption = new LocationClientOption();
            mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            mOption.setCoorType("bd09ll");
            if(CARURL.JianGe<25){
                CARURL.JianGe=25;
            }
            mOption.setScanSpan(CARURL.JianGe*1000);
            mOption.setOpenGps(true);
            mOption.setLocationNotify(false);
            mOption.setIgnoreKillProcess(true);
            mOption.SetIgnoreCacheException(false);
            // 3*60*1000 = 180000 ms, a three-minute Wi-Fi cache timeout.
            mOption.setWifiCacheTimeOut(3*60*1000);
            mOption.setEnableSimulateGps(false);
            // Any exception while building options only shows a toast, and the service keeps
            // running with the SDK's existing options.
            locationService.setLocationOption(mOption);
        } catch (Exception a) {
            a.printStackTrace();
            Toast.makeText(getApplicationContext(),
                    "Loc定位异常137，请反馈" + a.toString(), 0)
                    .show();
        }

    }

    /**
     * Each start call first unregisters and stops the previous LocationService, so a repeated
     * start does not leave two listeners on one callback. initSchedule likewise cancels the
     * previous timer.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Log.e(TAG, "onStart");
            if (locationService != null) {
                locationService.unregisterListener(mListener);
                locationService.stop();
            }
            locationService = new LocationService(getApplicationContext());
            //注册监听
            locationService.registerListener(mListener);
            InitLocation();
            initSchedule();
            // The first start() runs after 2 seconds, then every JianGe seconds.
            startSchedule(2);

            AddNotification2("爱打的-开始听单");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Loc定位异常185，请反馈" + e.toString(), 0)
                    .show();
        }

        // START_STICKY asks the system to recreate the service after it is killed. The intent may
        // then be null, but this method never reads it.
        return START_STICKY;
    }

    /**
     * Builds a notification that opens MainActivity and promotes the service to the foreground
     * under id 2.
     */
    public void AddNotificationbbbkkk() {
        Notification notification = new Notification(R.drawable.icon, "爱打的-开始听单",
                System.currentTimeMillis());
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);
        notification = Notification.Builder.recoverBuilder(this, notification).setContentTitle("爱打的-车主").setContentText("正在听单中").setContentIntent(pendingIntent).build();
        startForeground(2, notification);
    }

    /**
     * Rebuilds the notification from scratch on every call. Both startForeground and notify use id
     * 2, so each call overwrites the same entry. It is also called from PostDataMode2's send
     * thread, not only from the main thread.
     */
    public void AddNotification2(String tickerText) {
        try {

            mNotification = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notification = new Notification();
            notification.icon = R.drawable.iconcar;
            long when = System.currentTimeMillis();
            notification.icon = R.drawable.iconcar;
            notification.tickerText = tickerText;
            notification.when = when;
            Intent intent = new Intent(this, Main.class);//点击该通知后要跳转的Activity
            PendingIntent pi = PendingIntent.getActivity(this, 0, intent, 0);
            // After a successful send the ticker text is prefixed with "正在听单中."; otherwise the
            // text is shown alone.
            if(isPostOK){
                notification = Notification.Builder.recoverBuilder(this, notification).setContentTitle("爱打的-车主").setContentText("正在听单中." + tickerText).setContentIntent(pi).build();
            }else {
                notification = Notification.Builder.recoverBuilder(this, notification).setContentTitle("爱打的-车主").setContentText(tickerText + "").setContentIntent(pi).build();
            }
            startForeground(2, notification);
            mNotification.notify(mNotificationID, notification);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Loc定位异常224，请反馈" + e.toString(), 0)
                    .show();
        }

    }

    /**
     * Does nothing unless initSchedule has created timer and task. A TimerTask can be scheduled
     * only once, so initSchedule must create a fresh task before each call.
     */
    public void startSchedule(int sec) {
        //延迟sec秒后，按定位间隔定时执行任务

        if (timer != null && task != null) {

            timer.schedule(task, sec * 1000, CARURL.JianGe * 1000);

        }
    }

    /**
     * Cancels and nulls any previous task and timer, so the null checks below always create new
     * ones.
     */
    public void initSchedule() {
        if(task!=null){
            task.cancel();
            task=null;
        }

        if(timer!=null){
            timer.cancel();
            timer=null;
        }


        if (timer == null) {
            timer = new Timer();
        }

        if (task == null) {
            task = new TimerTask() {

                public void run() {
                    // Runs on the Timer thread. Each start() leads to fixes arriving through
                    // mListener.
                    locationService.start();
                }
            };
        }
    }

    /**
     * Unregisters the listener before stopping the SDK, then cancels the timer so no further
     * start() calls are made.
     */
    private void stoptime()
    {
        locationService.unregisterListener(mListener); //注销掉监听
        locationService.stop(); //停止定位服务
        if(timer!=null){
            timer.cancel();
            timer=null;
        }

        if(task!=null){
            task.cancel();
            task=null;
        }
    }
    public void onDestroy() {
        // mNotification is assigned only in AddNotification2, so this relies on that method having
        // run at least once.
        mNotification.cancel(mNotificationID);
        super.onDestroy();

        stoptime();


    }

    /**
     * Receives each fix from the SDK and turns it into both a shared CARURL state update and an
     * upload attempt.
     */
    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null location, or a fix with type code 167, goes to the error branch and is never
            // posted.
            if (location != null && location.getLocType()!=167) {

                try {
                    Gps bd = new Gps(
                            location.getLatitude(),
                            location.getLongitude());
                    // bd keeps the raw SDK coordinates. gps holds PositionUtil.bd09_To_Gps84's
                    // conversion, and both are sent.
                    Gps gps = PositionUtil.bd09_To_Gps84(bd.getWgLat(), bd.getWgLon());
                    // Scales to integer millionths of a degree, truncating toward zero, so
                    // 30.1234567 becomes 30123456. PostDataMode2 treats 0 here as no fix.
                    CARURL.bdlat = (int) (location.getLatitude() * 1E6);
                    CARURL.bdlng = (int) (location.getLongitude() * 1E6);
                    // Device clock in epoch seconds, not the fix's own time. This is the t used
                    // for throttling and shown in notifications.
                    CARURL.LocTime = (int) (System.currentTimeMillis() / 1000);


                    try {
                        Log.e("Loc PostData:", location.getTime() + " lat:" + CARURL.bdlat + " lng:" + CARURL.bdlng);
                        // A NumberFormatException from the port parse in PostDataMode2 lands in
                        // this inner catch, because that parse runs outside its try.
                        PostDataMode2(CARURL.LocTime, bd, gps,location.getSpeed(),location.getDirection());

                    } catch (Exception e) {
                        Log.e("Loc PostData396:", location.getTime() + " err:" + e.toString());
                        Toast.makeText(getApplicationContext(),
                                "Loc定位异552，PostOkData ERR！" + e.toString(),
                                Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    Log.e("Loc Exception:", location.getTime() + " err:" + e.toString());
                    Toast.makeText(getApplicationContext(),
                            "Loc定位异常557，请检查定位权限和网络连接！" + e.toString(),
                            Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }else{
                // The logged code is always 167, even when location is null.
                Log.e("Loc Err:", (location == null ? "null" : location.getTime()) + " err:" + 167);
                Toast.makeText(getApplicationContext(),
                        "Loc Err:"+(location == null ? "null" : location.getTime()) + " err:167",
                        Toast.LENGTH_SHORT).show();
            }
        }

    };

    /**
     * Runs on the main thread. It receives the result string and timestamp that MyOkRunnable puts
     * in the bundle; "1" means the send completed.
     */
    Handler handlerOk = new Handler(Looper.getMainLooper()){

        @Override
        public void handleMessage(Message msg) {
            try{
                Bundle b = msg.getData();
                String returncode = b.getString("rtnPostData");
                int t=b.getInt("t");

                if(returncode.equals("1")){
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                    // The L suffix makes the multiplication long. An epoch such as 1700000000
                    // times 1000 would overflow int.
                    Date date = new Date(t*1000L);
                    String times=simpleDateFormat.format(date);

                    AddNotification2("定位上传成功"+times);
                }else{
                    AddNotification2("定位上传异常340 code:"+returncode);
                    Toast.makeText(getApplicationContext(),
                            "Loc定位上传异常326。请检查网络连接和权限设置！"+returncode
                            , Toast.LENGTH_SHORT).show();
                }
            }catch(Exception e){
                e.printStackTrace();
                Toast.makeText(getApplicationContext(),
                        "Loc定位异常330，请反馈" + e.toString(), Toast.LENGTH_SHORT)
                        .show();
            }
        }

    };
    /**
     * Runs PostData on a new thread through MyOkRunnable, so the DNS lookup and send stay off the
     * caller's thread.
     */
    public void PostOkData(int t,Gps bd,Gps gps,float speed,float direction){
        try{
            Thread tThread = new Thread(new MyOkRunnable(t, bd, gps,speed,direction));
            tThread.start();
        }catch(Exception e){
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),
                    "Loc定位异常278，请反馈" + e.toString(), Toast.LENGTH_SHORT)
                    .show();
        }

    }

    //Post Data
    private String PostData(int t,Gps bd,Gps gps,float speed,float direction){

        // Stays "1" when the throttle skips sending. It becomes the exception text if any step in
        // the try throws.
        String rtn="1";

        // When the target IP is still "0", all CARURL settings are reloaded from "awztaxi". The
        // port parse here is outside the try, so a non-numeric stored port throws to the caller.
        if(CARURL.P_P_IP.equals("0")){
            SharedPreferences sharedata = getSharedPreferences("awztaxi",0);
            CARURL.COM=sharedata.getString("mCOM", "");
            CARURL.UID=sharedata.getString("uid", "");
            CARURL.USER=sharedata.getString("mUser", "");
            CARURL.ALIAS=sharedata.getString("mob", "");

            // ALIAS and MOB are both read from the same "mob" key.
            CARURL.MOB = sharedata.getString("mob", "");
            CARURL.TAG=sharedata.getString("NewTag", "");
            CARURL.TAXI=sharedata.getString("Taxi", "");
            CARURL.CheZhu=sharedata.getString("CheZhu", "0");
            CARURL.QuXian=sharedata.getString("QuXian", "0");

            CARURL.qdname=sharedata.getString("qdname", "");
            CARURL.ReadAD=sharedata.getString("ReadAD", "");
            CARURL.SmsAD=sharedata.getString("SmsAD", "");
            CARURL.FastRead=sharedata.getBoolean("FastRead", true);
            CARURL.UsSMS=sharedata.getBoolean("UsSMS", false);
            CARURL.OpenDis=sharedata.getBoolean("OpenDis", false);
            CARURL.JmpList=sharedata.getBoolean("JmpList", true);


            CARURL.P_P_URL=sharedata.getString("P_P_URL", "0");
            CARURL.P_P_IP=sharedata.getString("P_P_IP", "0");
            CARURL.P_P_PORT=Integer.parseInt(sharedata.getString("P_P_PORT", "3711"));
            CARURL.GROUP=sharedata.getString("GROUP", "0");
            CARURL.isQiang=sharedata.getInt("isQiang", 1);
            CARURL.VURL=sharedata.getString("VURL", "http://v.voice-host.example:81/voice/");

        }

        // 距上次上传超过9秒才再次上传
        if(t>(LastPostPos+9)){
            try {
                // equals runs before each null test, so a null field throws NullPointerException.
                // That lands in the catch below, and its text becomes the return value.
                if(CARURL.UID.equals("")||CARURL.UID==null||CARURL.TAG.equals("")||CARURL.TAG==null||CARURL.MOB.equals("")||CARURL.MOB==null||CARURL.IMEI.equals("")||CARURL.IMEI==null){
                    SharedPreferences sharedata = getSharedPreferences("awztaxi",0);
                    // These fallbacks read the upper-case keys "TAXI" and "MOB", which are
                    // separate entries from the "Taxi" and "mob" keys read above.
                    String carno = sharedata.getString("TAXI", "");
                    String MOB = sharedata.getString("MOB", "");
                    String mALIAS = sharedata.getString("mALIAS", "");
                    String UID = sharedata.getString("uid", "");
                    String pidNewTag = sharedata.getString("NewTag", "");
                    String IMEI = sharedata.getString("IMEI", "");
                    String mPassword=sharedata.getString("mPassword", "");
                    int pushid=sharedata.getInt("PUSHID", 1);
                    CARURL.PUSHID=pushid;
                    // Only empty fields are filled. Identity strings are trimmed and upper-cased,
                    // while IMEI and the password are copied as stored.
                    if("".equals(CARURL.TAXI)) CARURL.TAXI=carno.trim().toUpperCase();
                    if("".equals(CARURL.ALIAS)) CARURL.ALIAS=mALIAS.trim().toUpperCase();
                    if("".equals(CARURL.MOB)) CARURL.MOB=MOB.trim().toUpperCase();
                    if("".equals(CARURL.UID)) CARURL.UID=UID.trim().toUpperCase();
                    if("".equals(CARURL.TAG)) CARURL.TAG=pidNewTag.trim().toUpperCase();
                    if("".equals(CARURL.IMEI)) CARURL.IMEI=IMEI;
                    if("".equals(CARURL.USERPASS)) CARURL.USERPASS=mPassword;
                }


                int lat=(int)(bd.getWgLat() * 1E6);
                int lng=(int)(bd.getWgLon() * 1E6);
                int gpslat=(int)(gps.getWgLat() * 1E6);
                int gpslng=(int)(gps.getWgLon() * 1E6);

                // The fields are comma-separated: TAXI, characters 5 to 9 of the password's MD5
                // string, MOB, TAG, raw lat, converted lat, raw lng, converted lng, speed,
                // direction and t, followed by a fixed token and "#". Unlike PostDataMode2, the
                // hash here does not include t.
                String msg="*EX,"+ CARURL.TAXI + "," + Md5.md5(CARURL.USERPASS).substring(5,10) + "," + CARURL.MOB + "," +
                        CARURL.TAG + "," + lat + "," + gpslat + "," + lng + "," + gpslng + "," + speed + "," + direction + "," + t + ","+"0FFFFFFF"+"#";
                {
                    ByteArrayOutputStream ostream = new ByteArrayOutputStream();
                    DataOutputStream dataStream = new DataOutputStream(ostream);


                    // writeUTF prepends a two-byte length and uses modified UTF-8, so the receiver
                    // must read that prefix. Strings longer than 65535 encoded bytes throw
                    // UTFDataFormatException.
                    dataStream.writeUTF(msg);
                    dataStream.close();
                    byte[] message =  ostream.toByteArray();
                    // This may do a DNS lookup, which is why PostData runs on MyOkRunnable's
                    // thread.
                    InetAddress address = InetAddress.getByName(CARURL.P_P_IP);//把地址转换为InetAddress对象
                    DatagramPacket packet = new DatagramPacket(message , message .length,address,CARURL.P_P_PORT);
                    DatagramSocket dsocket = new DatagramSocket();
                    try {
                        dsocket.send(packet);//发送数据包
                    } finally {
                        dsocket.close();
                    }
                    // Set only after send returns, so a failed send leaves the throttle open for
                    // the next fix.
                    LastPostPos = t;
                }

            } catch (Exception e) {
                e.printStackTrace();
                rtn=e.toString();

            } finally {
                // Runs whether or not the send failed. When srvHack is positive, NetMonitor is
                // stopped right after possibly being started, and a warning toast is shown.
                if (!isServiceExisted(getApplicationContext())) {
                    startService(new Intent(this, NetMonitor.class));
                }
                if(srvHack>0){
                    Toast.makeText(getApplicationContext(),
                            "Loc检测到异常APK:"+srvHack+",请规范使用！",
                            Toast.LENGTH_SHORT).show();
                    stopService(new Intent(this, NetMonitor.class));
                }
            }
        }

        return rtn;

    }
    /**
     * Carries one fix's values into a worker thread that runs PostData and forwards the result to
     * handlerOk.
     */
    public class MyOkRunnable implements Runnable {

        int t=0;
        Gps bd,gps;
        float speed;
        float direction;
        public MyOkRunnable(int t,Gps bd,Gps gps,float speed,float direction){
            this.t=t;
            this.bd=bd;
            this.gps=gps;
            this.speed=speed;
            this.direction=direction;
        }
        public void run() {

            try {
                // The worker thread needs a Looper for the Toasts that PostData and this catch may
                // show. Looper.loop then keeps the thread alive, and this class never quits that
                // looper.
                Looper.prepare();
                String rtnPostData=PostData(t, bd, gps,speed,direction);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                //通过Message中的Bundle传入数据
                bundle.putString("rtnPostData", rtnPostData);
                // t travels with the result so handlerOk can show the time of the fix that was
                // sent.
                bundle.putInt("t", t);
                msg.setData(bundle);
                //发送消息  参数msg为Message
                handlerOk.sendMessage(msg);

                Looper.loop();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(),
                        "Loc定位异常304，请反馈" + e.toString(), Toast.LENGTH_SHORT)
                        .show();
            }



        }

    }
    //Post Data
    private void PostDataMode2(int t,Gps bd,Gps gps,float speed,float direction){

        // Same settings reload as PostData. The port parse is outside the try, so a bad port
        // throws up into mListener's inner catch.
        if(CARURL.P_P_IP.equals("0")){
            SharedPreferences sharedata = getSharedPreferences("awztaxi",0);
            CARURL.COM=sharedata.getString("mCOM", "");
            CARURL.UID=sharedata.getString("uid", "");
            CARURL.USER=sharedata.getString("mUser", "");
            CARURL.ALIAS=sharedata.getString("mob", "");

            CARURL.MOB = sharedata.getString("mob", "");
            CARURL.TAG=sharedata.getString("NewTag", "");
            CARURL.TAXI=sharedata.getString("Taxi", "");
            CARURL.CheZhu=sharedata.getString("CheZhu", "0");
            CARURL.QuXian=sharedata.getString("QuXian", "0");

            CARURL.qdname=sharedata.getString("qdname", "");
            CARURL.ReadAD=sharedata.getString("ReadAD", "");
            CARURL.SmsAD=sharedata.getString("SmsAD", "");
            CARURL.FastRead=sharedata.getBoolean("FastRead", true);
            CARURL.UsSMS=sharedata.getBoolean("UsSMS", false);
            CARURL.OpenDis=sharedata.getBoolean("OpenDis", false);
            CARURL.JmpList=sharedata.getBoolean("JmpList", true);


            CARURL.P_P_URL=sharedata.getString("P_P_URL", "0");
            CARURL.P_P_IP=sharedata.getString("P_P_IP", "0");
            CARURL.P_P_PORT=Integer.parseInt(sharedata.getString("P_P_PORT", "3711"));
            CARURL.GROUP=sharedata.getString("GROUP", "0");
            CARURL.isQiang=sharedata.getInt("isQiang", 1);
            CARURL.VURL=sharedata.getString("VURL", "http://v.voice-host.example:81/voice/");

        }

        // LastPostPos is updated only inside the send thread after success. Fixes arriving before
        // that thread finishes can pass this check again.
        if(t>(LastPostPos+9)){
            try {
                if(CARURL.UID.equals("")||CARURL.UID==null||CARURL.TAG.equals("")||CARURL.TAG==null||CARURL.MOB.equals("")||CARURL.MOB==null||CARURL.IMEI.equals("")||CARURL.IMEI==null){
                    SharedPreferences sharedata = getSharedPreferences("awztaxi",0);
                    String carno = sharedata.getString("TAXI", "");
                    String MOB = sharedata.getString("MOB", "");
                    String mALIAS = sharedata.getString("mALIAS", "");
                    String UID = sharedata.getString("uid", "");
                    String pidNewTag = sharedata.getString("NewTag", "");
                    String IMEI = sharedata.getString("IMEI", "");
                    String mPassword=sharedata.getString("mPassword", "");
                    int pushid=sharedata.getInt("PUSHID", 1);
                    CARURL.PUSHID=pushid;
                    if("".equals(CARURL.TAXI)) CARURL.TAXI=carno.trim().toUpperCase();
                    if("".equals(CARURL.ALIAS)) CARURL.ALIAS=mALIAS.trim().toUpperCase();
                    if("".equals(CARURL.MOB)) CARURL.MOB=MOB.trim().toUpperCase();
                    if("".equals(CARURL.UID)) CARURL.UID=UID.trim().toUpperCase();
                    if("".equals(CARURL.TAG)) CARURL.TAG=pidNewTag.trim().toUpperCase();
                    if("".equals(CARURL.IMEI)) CARURL.IMEI=IMEI;
                    if("".equals(CARURL.USERPASS)) CARURL.USERPASS=mPassword;
                }

                int lat=(int)(bd.getWgLat() * 1E6);
                int lng=(int)(bd.getWgLon() * 1E6);
                int gpslat=(int)(gps.getWgLat() * 1E6);
                int gpslng=(int)(gps.getWgLon() * 1E6);

                // The hash input is the password followed by the decimal t. With password "x" and
                // t 1700000000 it hashes "x1700000000", so the five characters change on every
                // send.
                String msg="*EX,"+ CARURL.TAXI + "," + Md5.md5(CARURL.USERPASS+t).substring(5,10) + "," + CARURL.MOB + "," +
                        CARURL.TAG + "," + lat + "," + gpslat + "," + lng + "," + gpslng + "," + speed + "," +direction + "," + t + ","+"0FFFFFFF"+"#";

                ByteArrayOutputStream ostream = new ByteArrayOutputStream();
                DataOutputStream dataStream = new DataOutputStream(ostream);


                dataStream.writeUTF(msg);
                dataStream.close();
                byte[] message =  ostream.toByteArray();
                InetAddress address = InetAddress.getByName(CARURL.P_P_IP);//把地址转换为InetAddress对象
                // final lets the send thread's anonymous Runnable capture packet and socket.
                final DatagramPacket packet = new DatagramPacket(message , message .length,address,CARURL.P_P_PORT);
                final DatagramSocket dsocket = new DatagramSocket();



                // bdlat or bdlng is zero when that coordinate truncates to 0 millionths of a
                // degree. The datagram is dropped, the socket closed, and the user warned instead.
                if(CARURL.bdlat==0||CARURL.bdlng==0){
                    dsocket.close();
                    AddNotification2("定位异常!请不要后台运行");
                    Toast.makeText(getApplicationContext(),
                            "Loc定位异常526，定位异常请不要长时间后台运行！",
                            Toast.LENGTH_SHORT).show();
                }else {
                    // 在后台线程中发送数据包
                    Thread mThd = new Thread(new Runnable() {
                        public void run() {
                            try{

                                // Sending on a new thread lets this method return before the
                                // datagram goes out. All follow-up state changes happen in that
                                // thread.
                                dsocket.send(packet);//发送数据包
                                dsocket.close();
                                LastPostPos = t;
                                isPostOK = true;
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                                Date date = new Date(t*1000L);
                                String times=simpleDateFormat.format(date);
                                // Called from the send thread, so AddNotification2 runs off the
                                // main thread here.
                                AddNotification2("定位成功"+times);

                            }catch (Exception e){
                                e.printStackTrace();
                                dsocket.close();
                                // A failed send leaves LastPostPos unchanged, so the next fix more
                                // than 9 seconds after the last success retries.
                                isPostOK = false;
                                AddNotification2("定位或联网异常514"+e.toString());
                            }
                        }
                    });
                    mThd.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(),
                        "Loc定位异常539，请检查网络连接和权限设置！"+e.toString(),
                        Toast.LENGTH_SHORT).show();
                AddNotification2("定位异常540，"+e.toString());
            } finally {
                // Checked on every call that passes the throttle, including ones where the send
                // was skipped or failed.
                if (!isServiceExisted(getApplicationContext())) {
                    startService(new Intent(this, NetMonitor.class));
                }

            }

        }
    }
    /**
     * Same steps as PostDataMode2, but it sends on the caller's thread and hashes the password
     * without t. It updates the notification directly after a successful send.
     */
    private void PostDataMode2BK(int t,Gps bd,Gps gps,float speed,float direction){
        if(CARURL.P_P_IP.equals("0")){
            SharedPreferences sharedata = getSharedPreferences("awztaxi",0);
            CARURL.COM=sharedata.getString("mCOM", "");
            CARURL.UID=sharedata.getString("uid", "");
            CARURL.USER=sharedata.getString("mUser", "");
            CARURL.ALIAS=sharedata.getString("mob", "");

            CARURL.MOB = sharedata.getString("mob", "");
            CARURL.TAG=sharedata.getString("NewTag", "");
            CARURL.TAXI=sharedata.getString("Taxi", "");
            CARURL.CheZhu=sharedata.getString("CheZhu", "0");
            CARURL.QuXian=sharedata.getString("QuXian", "0");

            CARURL.qdname=sharedata.getString("qdname", "");
            CARURL.ReadAD=sharedata.getString("ReadAD", "");
            CARURL.SmsAD=sharedata.getString("SmsAD", "");
            CARURL.FastRead=sharedata.getBoolean("FastRead", true);
            CARURL.UsSMS=sharedata.getBoolean("UsSMS", false);
            CARURL.OpenDis=sharedata.getBoolean("OpenDis", false);
            CARURL.JmpList=sharedata.getBoolean("JmpList", true);


            CARURL.P_P_URL=sharedata.getString("P_P_URL", "0");
            CARURL.P_P_IP=sharedata.getString("P_P_IP", "0");
            CARURL.P_P_PORT=Integer.parseInt(sharedata.getString("P_P_PORT", "3711"));
            CARURL.GROUP=sharedata.getString("GROUP", "0");
            CARURL.isQiang=sharedata.getInt("isQiang", 1);
            CARURL.VURL=sharedata.getString("VURL", "http://v.voice-host.example:81/voice/");

        }

        if(t>(LastPostPos+9)){
            try {
                if(CARURL.UID.equals("")||CARURL.UID==null||CARURL.TAG.equals("")||CARURL.TAG==null||CARURL.MOB.equals("")||CARURL.MOB==null||CARURL.IMEI.equals("")||CARURL.IMEI==null){
                    SharedPreferences sharedata = getSharedPreferences("awztaxi",0);
                    String carno = sharedata.getString("TAXI", "");
                    String MOB = sharedata.getString("MOB", "");
                    String mALIAS = sharedata.getString("mALIAS", "");
                    String UID = sharedata.getString("uid", "");
                    String pidNewTag = sharedata.getString("NewTag", "");
                    String IMEI = sharedata.getString("IMEI", "");
                    String mPassword=sharedata.getString("mPassword", "");
                    int pushid=sharedata.getInt("PUSHID", 1);
                    CARURL.PUSHID=pushid;
                    if("".equals(CARURL.TAXI)) CARURL.TAXI=carno.trim().toUpperCase();
                    if("".equals(CARURL.ALIAS)) CARURL.ALIAS=mALIAS.trim().toUpperCase();
                    if("".equals(CARURL.MOB)) CARURL.MOB=MOB.trim().toUpperCase();
                    if("".equals(CARURL.UID)) CARURL.UID=UID.trim().toUpperCase();
                    if("".equals(CARURL.TAG)) CARURL.TAG=pidNewTag.trim().toUpperCase();
                    if("".equals(CARURL.IMEI)) CARURL.IMEI=IMEI;
                    if("".equals(CARURL.USERPASS)) CARURL.USERPASS=mPassword;
                }


                int lat=(int)(bd.getWgLat() * 1E6);
                int lng=(int)(bd.getWgLon() * 1E6);
                int gpslat=(int)(gps.getWgLat() * 1E6);
                int gpslng=(int)(gps.getWgLon() * 1E6);

                String msg="*EX,"+ CARURL.TAXI + "," + Md5.md5(CARURL.USERPASS).substring(5,10) + "," + CARURL.MOB + "," +
                        CARURL.TAG + "," + lat + "," + gpslat + "," + lng + "," + gpslng + "," + speed + "," + direction + "," + t + ","+"0FFFFFFF"+"#";
                ByteArrayOutputStream ostream = new ByteArrayOutputStream();
                DataOutputStream dataStream = new DataOutputStream(ostream);


                dataStream.writeUTF(msg);
                dataStream.close();
                byte[] message =  ostream.toByteArray();
                InetAddress address = InetAddress.getByName(CARURL.P_P_IP);//把地址转换为InetAddress对象
                DatagramPacket packet = new DatagramPacket(message , message .length,address,CARURL.P_P_PORT);
                DatagramSocket dsocket = new DatagramSocket();

                try {
                    dsocket.send(packet);//发送数据包
                } finally {
                    dsocket.close();
                }
                // Reached only if send returned, so the throttle moves forward only on success.
                LastPostPos = t;
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                Date date = new Date(t*1000L);
                String times=simpleDateFormat.format(date);
                AddNotification2("定位上传成功"+times);


            } catch (Exception e) {
                e.printStackTrace();

                Toast.makeText(getApplicationContext(),
                        "Loc定位异常522，请检查网络连接和权限设置！"+e.toString(),
                        Toast.LENGTH_SHORT).show();
                AddNotification2("定位异常528，"+e.toString());
            } finally {
                if (!isServiceExisted(getApplicationContext())) {
                    startService(new Intent(this, NetMonitor.class));
                }

            }
        }
    }
}
