/*
 * Manages the driver's order-listening session. It loads saved state from the "awztaxi"
 * preferences into CARURL static fields. While listening is on (isQiang == 1), it shows a floating
 * shortcut button, re-subscribes push tags and alias on JPush plus Baidu or Alibaba push (chosen
 * by PUSHID), and keeps LocService and MyPushService running. startPush runs the periodic check
 * off the calling thread; thread_startPush gates re-subscription on elapsed time; qiangDanPost
 * performs the subscription and records the start time; stopPush reverses it. The instance path
 * PostStartData posts signed credentials, and handlerStart calls qiangDanPost when the server
 * answers "ok".
 */
package com.lordenex.driver;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.Utils.Md5;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.lordenex.keepLiveService.LocService;
import com.baidu.android.pushservice.PushManager;
import com.floatWindow.FloatWindow;
import com.floatWindow.PermissionListener;
import com.floatWindow.Util;
import com.floatWindow.ViewStateListener;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members except getVersionName, PostStartData and handlerStart are static, so state is shared
 * process-wide through the static fields here and through CARURL.
 */
public class PubPush {

    /**
     * Read once when the class is initialised; every static method uses this single context for
     * preferences, service control, toasts and activity launches, so it is an application-level
     * context rather than an activity.
     */
    static Context context = MainApplication.getContext();
    private static final String TAG = "FloatWindow";
    /**
     * One Alibaba push service handle, created at class load and shared by aliTurnOnPush,
     * aliTurnOffPush, aliBindTag and setAliAlias.
     */
    private static CloudPushService mPushService = PushServiceFactory.getCloudPushService();

    /**
     * Incremented by isServiceExisted for each running service whose class name contains
     * CARURL.hackApk. Nothing in this class resets it, so the count only grows; chkService stops
     * both services whenever it is above zero.
     */
    static int srvHack = 0;
    /**
     * Passed to both FloatWindow builds; its callbacks only log.
     */
    private static PermissionListener mPermissionListener = new PermissionListener() {
        @Override
        public void onSuccess() {
            Log.d(TAG, "onSuccess");
        }

        @Override
        public void onFail() {
            Log.d(TAG, "onFail");
        }
    };

    /**
     * Shared by both FloatWindow builds; every callback only logs, and position updates are
     * ignored.
     */
    private static ViewStateListener mViewStateListener = new ViewStateListener() {
        @Override
        public void onPositionUpdate(int x, int y) {
        }

        @Override
        public void onShow() {
            Log.d(TAG, "onShow");
        }

        @Override
        public void onHide() {
            Log.d(TAG, "onHide");
        }

        @Override
        public void onDismiss() {
            Log.d(TAG, "onDismiss");
        }

        @Override
        public void onMoveAnimStart() {
            Log.d(TAG, "pubpush onMoveAnimStart");
        }

        @Override
        public void onMoveAnimEnd() {
            Log.d(TAG, "onMoveAnimEnd");
        }

        @Override
        public void onBackToDesktop() {
            Log.d(TAG, "onBackToDesktop");
        }
    };


    /**
     * Runs thread_startPush on a new thread. With isLoop true, the thread prepares a Looper first,
     * so code on it that needs one can run; Looper.loop then keeps that thread alive until its
     * looper quits. The try covers only creating and starting the thread, because errors inside
     * run are handled by thread_startPush itself.
     */
    public static void startPush(final boolean isLoop) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    if (isLoop) {
                        Looper.prepare();
                        thread_startPush();
                        Looper.loop();//loop()方法之后的代码就需要在loop退出的时候才被执行，也就是说在loop处引起了阻塞，稍后的代码无法马上执行。
                    } else {
                        thread_startPush();
                    }
                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
            // This toast runs on the caller's thread, so it only works when startPush is called
            // from a thread with a Looper, such as the main thread.
            Toast.makeText(context, "PubPush异常167，建议重启" + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true if any running service's class name exactly equals the LocService class.
     * Integer.MAX_VALUE asks for every running service, and an empty list gives false.
     */
    public static boolean isLocServiceServiceExisted(Context context) {
        String className = "com.lordenex.keepLiveService.LocService";
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(Integer.MAX_VALUE);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            ActivityManager.RunningServiceInfo serviceInfo = serviceList.get(i);
            ComponentName serviceName = serviceInfo.service;
            if (serviceName.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reloads the session state from preferences on each call, then acts only when listening is
     * on. Typical use is a repeated call via startPush, so both the float-window creation and
     * chkService run on every pass, while re-subscription is rate-limited by the timing test
     * below.
     */
    public static void thread_startPush() {

        Log.i("PubPush", "check Push....");

        try {
            // Mode 0 is Context.MODE_PRIVATE; this same "awztaxi" file is read and written
            // throughout the class.
            SharedPreferences sharedata = context.getSharedPreferences("awztaxi", 0);
            CARURL.isQiang = sharedata.getInt("isQiang", 0);
            CARURL.QiangStart = sharedata.getLong("QiangStart", 0);
            CARURL.PUSHID = sharedata.getInt("PUSHID", 1);
            CARURL.DiDi = sharedata.getInt("didi1", 0);
            CARURL.COM = sharedata.getString("mCOM", "");
            CARURL.UID = sharedata.getString("uid", "");
            // ALIAS and MOB are both loaded from the same "mob" key.
            CARURL.ALIAS = sharedata.getString("mob", "");
            CARURL.MOB = sharedata.getString("mob", "");
            CARURL.TAG = sharedata.getString("NewTag", "");//初始化android系统订阅操作
            CARURL.TAXI = sharedata.getString("Taxi", "");
            CARURL.CheZhu = sharedata.getString("CheZhu", "0");
            CARURL.QuXian = sharedata.getString("QuXian", "0");
            CARURL.GROUP = sharedata.getString("GROUP", "0");
            CARURL.TingAuTo = sharedata.getBoolean("TingAuTo", false);
            CARURL.DailAuTo = sharedata.getBoolean("DailAuTo", false);
            // Voice output is forced on, whatever was saved before.
            CARURL.YuYin = true;
            String NewTag =CARURL.TAG;

            // QiangStart is stored in milliseconds and lastPlay in seconds, so the first
            // difference is in ms and the second in s. Example: with QiangStart 200000 ms ago and
            // lastPlay 160 s ago, 200000 > 150000 and 160 > 150, so push restarts. With lastPlay
            // 100 s ago, the first clause fails and 100 <= 300, so it is skipped.
            Long ttQiangRepushStart = System.currentTimeMillis() - CARURL.QiangStart;
            int ttlastPlay = (int) (System.currentTimeMillis() / 1000) - CARURL.lastPlay;
            Log.e("pubpush------------->", "ttQiangRepushStart=" + ttQiangRepushStart + " ttlastPlay=" + ttlastPlay);

            // initFloatWindow is called on every pass, but it builds the window only when none
            // exists yet.
            if (CARURL.isQiang == 1) {
                initFloatWindow();
                //至少隔150s重启动一下
                if ((ttQiangRepushStart > 150000 && ttlastPlay > 150) || ttlastPlay > 300) {
                    Log.e("pubpush------------->", "Start push------------------>>>>");
                    if (!NewTag.equals("") && !NewTag.isEmpty() && NewTag != null) {
                        // Example: QuXian "12", COM " abc ", NewTag "x", GROUP "0" give
                        // "SIJI,12,ABC,X,0". This string is only logged here, because qiangDanPost
                        // rebuilds the same tag from preferences.
                        NewTag = "siji" + "," + CARURL.QuXian + "," + CARURL.COM.trim() + "," + NewTag+","+CARURL.GROUP;
                        NewTag = NewTag.toUpperCase();
                    } else {
                        NewTag = "siji" + "," + CARURL.QuXian + "," + CARURL.COM.trim()+","+CARURL.GROUP;
                        NewTag = NewTag.toUpperCase();
                    }
                    // MainActivity is brought forward only when a customer was obtained, nothing
                    // is playing, and auto-listen is enabled. NEW_TASK is required to start an
                    // activity from a non-activity context, and CLEAR_TOP finishes anything above
                    // an existing MainActivity.
                    if (CARURL.isGetCustomer == true && CARURL.isPlaying == false && CARURL.TingAuTo == true) {
                        Log.e("PubPush118","pop MainActivity");
                        Intent dd = new Intent(context, MainActivity.class);
                        dd.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
                        context.startActivity(dd);
                        Log.e("pubpush", "start MainActivity--CARURL.isQiang == 1");
                    }
                    Log.i("pubpush", "CARURL.isQiang == 1 CARURL.PUSHID=" + CARURL.PUSHID + " NewTag=" + NewTag);
                    qiangDanPost();
                }

                // Runs on every pass with isQiang == 1, whether or not the timing test allowed a
                // re-subscription.
                chkService();
            }
        } catch (final Exception e) {
            e.printStackTrace();
            // The toast is posted to the main looper because this method may be running on a plain
            // worker thread (isLoop false) that has no Looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "PubPush抢单异常229，建议重启" + e.toString(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Starts both services when LocService is not found running; only LocService is checked, not
     * MyPushService. The stop step comes after the start, so a positive srvHack always leaves both
     * services stopped, even if they were just started. On Android 8.0+ they are started as
     * foreground services, which Android requires them to promote with startForeground promptly.
     */
    public static void chkService() {
        Log.i("PubPush", "chkService***********************");
        if (!isLocServiceServiceExisted(context)) {
            //启动服务
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, LocService.class));
                context.startForegroundService(new Intent(context, MyPushService.class));
            } else {
                context.startService(new Intent(context, LocService.class));
                context.startService(new Intent(context, MyPushService.class));
            }

        }
        if(srvHack > 0){
            Toast.makeText(context, "检测到异常APK:"+srvHack+",请规范使用！", Toast.LENGTH_SHORT).show();
            context.stopService(new Intent(context, LocService.class));
            context.stopService(new Intent(context, MyPushService.class));
        }
    }


    /**
     * Scans all running services once. It counts exact LocService matches and adds one to srvHack
     * for each class name containing CARURL.hackApk. It returns true only when exactly one
     * LocService entry is seen; zero or two or more give false. Each call adds to srvHack again.
     */
    public static boolean isServiceExisted(Context context) {
        try {
            int  srvCnt = 0;
            String className = "com.lordenex.keepLiveService.LocService";
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                    .getRunningServices(Integer.MAX_VALUE);
            if (!(serviceList.size() > 0)) {
                return false;
            }
            for (int i = 0; i < serviceList.size(); i++) {
                ActivityManager.RunningServiceInfo serviceInfo = serviceList.get(i);
                ComponentName serviceName = serviceInfo.service;
                if (serviceName.getClassName().contains(CARURL.hackApk)) {
                    srvHack ++;
                }

                if (serviceName.getClassName().equals(className)) {
                    srvCnt++;
                }
            }
            if (srvCnt == 1) { //只能存在一个
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Shown on the calling thread, so this toast needs a thread with a Looper.
            Toast.makeText(context, "PubPush抢单异常408，建议重启" + e.toString(), Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Flags 0 request only basic package info, which is enough for versionName. This throws when
     * the package cannot be found, and PostStartData then sends an empty version.
     */
    private String getVersionName() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(),
                0);
        return packInfo.versionName;
    }

    /**
     * Builds a signed login form, then runs the request on a worker thread, because Android
     * forbids network calls on the main thread. The outcome reaches handlerStart as "rtnPostData":
     * the body text on success, "-1" for a non-2xx status, or "-2" for an IOException.
     */
    public void PostStartData() {

        String url = CARURL.NEWURL + "StartPushV3.php";

        SharedPreferences sharedata = context.getSharedPreferences("awztaxi", 0);
        String Mob = sharedata.getString("mUser", "");
        String Mima = sharedata.getString("mPassword", "");
        String uid = sharedata.getString("uid", "");
        long t = System.currentTimeMillis();
        String v = "";

        try {
            v = getVersionName();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // The signature is the first five characters of md5(t + md5(password) + uid + salt), where
        // t is the same millisecond timestamp sent in field "t". For example, t=1000 and uid "7"
        // hash the string "1000" + md5(pw) + "7" + salt.
        String sig = Md5.md5(t+Md5.md5(Mima)+uid+"YOUR_SIG_SALT").substring(0, 5);

        okhttp3.FormBody.Builder params = new FormBody.Builder();
        params.add("uid", uid);
        params.add("mob", Mob);
        // The password is sent as its MD5 digest, the same value used inside the signature.
        params.add("mima", Md5.md5(Mima));
        params.add("v", v);
        params.add("t", "" + t);
        params.add("sig", sig);

//android 连接超时
        final OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS) //设置连接超时时间s
                .readTimeout(20, TimeUnit.SECONDS)//设置读超时时间s
                .build();
        // A new client with a 10 s connect and 20 s read timeout is built for each call.
        final Request request = new Request.Builder()                           //创建POST请求
                .url(url)
                .post(params.build())
                .build();

        new Thread(new Runnable() {
            @Override
            public void run() {

                Looper.prepare();
                try {
                    // execute() blocks this worker thread until the reply arrives or a timeout
                    // raises IOException.
                    Response response = okHttpClient.newCall(request).execute();
                    if (!response.isSuccessful()) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("rtnPostData", "-1");
                        msg.setData(bundle);
                        handlerStart.sendMessage(msg);
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    }
                    String retStr = response.body().string();
                    Log.i("OkHttp", "retStr:" + retStr);

                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("rtnPostData", retStr);
                    msg.setData(bundle);
                    handlerStart.sendMessage(msg);
                } catch (IOException e) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("rtnPostData", "-2");
                    msg.setData(bundle);
                    handlerStart.sendMessage(msg);
                    e.printStackTrace();
                }
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }

    /**
     * Destroys the floating button only when one exists under the default tag; any failure is
     * logged and swallowed, so stopPush carries on.
     */
    public static void closeFloatWindow() {
        try {

            if (FloatWindow.get("default_float_window_tag") != null) {
                FloatWindow.destroy();
            }
        } catch (Exception e) {
            Log.e("closeFloatWindow", "" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Builds the floating button once per process; the tag lookup makes later calls no-ops. Size
     * is 0.15 of a screen dimension, with x at 0.01 and y at 0.4. The portrait branch is taken
     * when the configuration is not landscape and height >= width. The other branch chooses sw = 1
     * when height < width and sw = 0 otherwise, and passes it to setWidth and setHeight.
     */
    public static void initFloatWindow() {
        /**
         * 全局创建只需一次；控制显示或隐藏
         */
        try {
            if (FloatWindow.get("default_float_window_tag") == null) {
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(R.drawable.floatphone);

                Configuration mConfiguration = context.getResources().getConfiguration();
                int ori = mConfiguration.orientation; //获取屏幕方向
                int sw = 1;

                // Here and in the landscape branch, w is computed only for logging and is never
                // passed to the builder.
                int w = (int) (Util.getScreenWidth(context)*0.1f);
                Log.i("----------", w + "------------------------------------------");
                Log.i("Screen.width*0.1", "" + w);
                if ((ori != mConfiguration.ORIENTATION_LANDSCAPE)  && Util.getScreenHeight(context) >= Util.getScreenWidth(context)) {
                    FloatWindow.with(context)
                            .setView(imageView)
                            .setWidth(0, 0.15f)                               //设置悬浮控件宽高
                            .setHeight(0 , 0.15f)
                            .setX(0, 0.01f)
                            .setY(1, 0.4f)
                            .setMoveType(3, 0, 0)          //设置可移动，固定位置或者可滑动
                            .setMoveStyle(300, new BounceInterpolator())
                            .setViewStateListener(mViewStateListener)
                            .setPermissionListener(mPermissionListener)
                            .setDesktopShow(true)
                            .build();
                } else {

                    w = (int) (Util.getScreenHeight(context)*0.1f);
                    Log.i("Screen.width*0.1", "" + w+"-ORIENTATION_LANDSCAPE h:1 w:0");
                    sw =0;
                    if (Util.getScreenHeight(context) < Util.getScreenWidth(context)) {
                        sw =1;
                    }
                    FloatWindow.with(context)
                            .setView(imageView)
                            .setWidth(sw, 0.15f)                               //设置悬浮控件宽高
                            .setHeight(sw , 0.15f)
                            .setX(0, 0.01f)
                            .setY(1, 0.4f)
                            .setMoveType(3, 0, 0)          //设置可移动，固定位置或者可滑动
                            .setMoveStyle(300, new BounceInterpolator())
                            .setViewStateListener(mViewStateListener)
                            .setPermissionListener(mPermissionListener)
                            .setDesktopShow(true)
                            .build();

                }
                // A tap runs clickFloat. The long-click handler returns true, which consumes the
                // gesture so a long press does not also fire the tap.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickFloat();
                    }
                });
                imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        Log.i("----------", "-----FloatWindow-----onLongClick--------------------------------");
                        return true;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Handles a tap on the floating button. It first calls PubUtils.killWebProcessID, then acts
     * only when PubUtils.isDDTop is false; otherwise it asks the user to wait. CARURL.FloatTo
     * picks the action: 0 or -1 opens FloatSettings, 1 dials CARURL.tel, 2 opens the order list, 3
     * opens MainActivity, and 4 opens the not-taken orders.
     */
    private static void clickFloat() {
        try {
            PubUtils.killWebProcessID(context.getApplicationContext());
            if (!PubUtils.isDDTop(context)) {

                // -1 means not loaded yet. Preferences are read lazily, with a default of 0, so an
                // unset choice falls into the settings branch below.
                if (CARURL.FloatTo == -1) {
                    SharedPreferences sharedata = context.getSharedPreferences("awztaxi", 0);
                    int FloatTo = sharedata.getInt("FloatTo", 0);
                    String tel = sharedata.getString("tel", "");
                    CARURL.FloatTo = FloatTo;
                    CARURL.tel = tel;

                }
                if (CARURL.FloatTo == 0 || CARURL.FloatTo == -1) {
                    Toast.makeText(context, "请设置快捷功能", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent();
                    intent.setClass(context, FloatSettings.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if (CARURL.FloatTo == 1) {
                    Toast.makeText(context, "拨打紧急电话", Toast.LENGTH_SHORT).show();
                    try {
                        // ACTION_CALL dials directly and needs the CALL_PHONE permission. A
                        // refusal or a missing dialer raises an exception, caught as Throwable,
                        // which shows a fallback toast.
                        Intent phoneIntent = new Intent("android.intent.action.CALL",
                                Uri.parse("tel:" + CARURL.tel));
                        phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(phoneIntent);
                    } catch (Throwable e) {
                        Toast.makeText(context, "请打开手机的电话程序拨打", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else if (CARURL.FloatTo == 2) {
                    Toast.makeText(context, "即将打开订单列表,请稍候...", Toast.LENGTH_LONG).show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Intent i = new Intent(context, DD_My.class);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("read", true);

                            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                            // A locked keyguard switches the target to DD_My_Lock. The "read"
                            // extra is attached to whichever intent is chosen, because putExtras
                            // runs after this choice.
                            if (km.inKeyguardRestrictedInputMode()) {
                                //键盘锁屏
                                i = new Intent(context, DD_My_Lock.class);
                            }
                            i.putExtras(bundle);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            context.startActivity(i);
                        }
                    }).start();

                } else if (CARURL.FloatTo == 3) {
                    PubUtils.finishActivity();
                    // When listening is off or any tag field is missing, isQiang is re-read from
                    // preferences with a default of 1. Both branches below launch the same
                    // SINGLE_TOP intent and differ only in the toast text.
                    if(CARURL.isQiang == 0 ||
                            CARURL.QuXian == null ||
                            CARURL.COM == null||
                            CARURL.TAG == null||
                            CARURL.TAG.isEmpty()||
                            CARURL.QuXian.isEmpty()||
                            CARURL.COM.isEmpty()){
                        SharedPreferences sharedata = context.getSharedPreferences("awztaxi", 0);
                        CARURL.isQiang = sharedata.getInt("isQiang", 1);
                    }

                    if (PubUtils.isClsRunning(context, "com.lordenex.driver", "com.lordenex.driver.MainActivity")) {
                        Toast.makeText(context, "打开听单页面", Toast.LENGTH_SHORT).show();
                        Log.e("PubPush457","pop MainActivity");
                        Intent dd = new Intent(context, MainActivity.class);
                        dd.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(dd);

                    } else {
                        Log.e("PubPush466","pop MainActivity");
                        Toast.makeText(context, "即将打开听单页面,请稍候...", Toast.LENGTH_LONG).show();
                        Intent dd = new Intent(context, MainActivity.class);
                        dd.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(dd);

                    }

                } else if (CARURL.FloatTo == 4) {
                    // Uses the same refresh as the FloatTo == 3 branch. The list opens only when
                    // the refreshed isQiang is 1.
                    if(CARURL.isQiang == 0 ||
                            CARURL.QuXian == null ||
                            CARURL.COM == null||
                            CARURL.TAG == null||
                            CARURL.TAG.isEmpty()||
                            CARURL.QuXian.isEmpty()||
                            CARURL.COM.isEmpty()){
                        SharedPreferences sharedata = context.getSharedPreferences("awztaxi", 0);
                        CARURL.isQiang = sharedata.getInt("isQiang", 1);
                    }
                    if (CARURL.isQiang != 1) {
                        Toast.makeText(context, "开始听单才能打开未抢订单列表", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "即将打开未抢订单列表,请稍候...", Toast.LENGTH_LONG).show();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (CARURL.isQiang == 0) {
                                        Toast.makeText(context, "开启接单后，才能查看空闲订单", Toast.LENGTH_SHORT).show();
                                    } else {

                                        Intent dd = new Intent(context, DD_NotGet.class);
                                        dd.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(dd);
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(context, "PubPush异常信息322,请截图反馈:" + e.toString(), Toast.LENGTH_SHORT).show();

                                }
                            }
                        }).start();
                    }
                }

            } else {
                Toast.makeText(context, "请等待订单播报或处理完毕后再点击", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Bound to the main looper, so handleMessage runs on the UI thread even though PostStartData
     * sends from a worker. "-2" skips parsing and toasts "err". Any other text is parsed as JSON:
     * a "result" of "ok" calls qiangDanPost, and anything else toasts the "msg" field. Unparseable
     * text ends in a swallowed JSONException with no toast.
     */
    Handler handlerStart = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String strResult = "-2";
            String returncode = msg.getData().getString("rtnPostData");
            try {
                String RtnStr = "err";
                if (returncode.equals("-1")) {
                }
                if (!returncode.equals("-2")) {
                    JSONObject jsonObject = new JSONObject(returncode);
                    strResult = jsonObject.getString("result");
                    RtnStr = jsonObject.getString("msg");
                }
                if ("ok".equals(strResult)) {
                    qiangDanPost();
                } else {
                    Toast.makeText(context, "" + RtnStr, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();


            }
        }
    };

    /**
     * Subscribes this device for orders. It builds the comma tag as thread_startPush does,
     * registers it and the login alias on JPush, and then on Baidu (PUSHID 2) or Alibaba (PUSHID
     * 1); PUSHID 4 and other values use JPush only. It then makes sure LocService runs and saves
     * isQiang = 1 with a fresh QiangStart, which resets the 150 s gate in thread_startPush.
     */
    public static void qiangDanPost() {
        try {
        SharedPreferences sharedata = context.getSharedPreferences("awztaxi", 0);
        String NewTag = sharedata.getString("NewTag", "");//初始化android系统订阅操作
        String NewTag1 = "";



        // The provider is read from preferences here, not from CARURL.PUSHID.
        int  pushid = sharedata.getInt("PUSHID", 1);

            String User = sharedata.getString("mUser", "");

            if (!NewTag.equals("") && !NewTag.isEmpty() && NewTag != null) {
                NewTag1 = "siji" + "," + CARURL.QuXian + "," + CARURL.COM.trim() + "," + NewTag+","+CARURL.GROUP;
                NewTag1 = NewTag1.toUpperCase();
            } else {
                NewTag1 = "siji" + "," + CARURL.QuXian + "," + CARURL.COM.trim()+","+CARURL.GROUP;
                NewTag1 = NewTag1.toUpperCase();
            }
            // JPush is initialised on each call and resumed if it was stopped, for example by
            // stopPush, before tags and alias are set.
            JPushInterface.init(context);

            if (JPushInterface.isPushStopped(context)) {
                JPushInterface.resumePush(context);
            }
            setTag(NewTag1);
            // The alias is the saved "mUser" login value; setAlias skips it silently when it is
            // empty or fails validation.
            setAlias(User);

            if(pushid != 4){
                //百度推送

                if(pushid == 2) {

                    if (!PushManager.isPushEnabled(context)){
                        // Baidu push is started only when it is not already enabled, so repeated
                        // calls do not restart it; tags are set on every call.
                        PushManager.startWork(context, 0, "YOUR_BAIDU_API_KEY");
                    }
                    List<String> tags=Utils.getTagsList(NewTag1);
                    PushManager.setTags(context, tags);
                }
                //阿里推送
                if(pushid == 1){
                    aliTurnOnPush();
                    // Example: "SIJI,12,ABC,X,0" splits into five tags, bound one per element.
                    String ss[] = NewTag1.split(",");
                    aliBindTag(ss);
                }
           }

        // Uses startForegroundService on Android 8.0 and later, like chkService.
        if (!isLocServiceServiceExisted(context)) {
            //启动服务
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, LocService.class));
            } else {
                context.startService(new Intent(context, LocService.class));
            }
        }
        //更新抢单时间
        long t= System.currentTimeMillis();
        SharedPreferences sharedata1 = context.getSharedPreferences("awztaxi", 0);
        SharedPreferences.Editor editSharedata = sharedata1.edit();
        // commit() writes synchronously, so QiangStart is on disk before the static flag is set
        // and before the next thread_startPush pass reads it.
        editSharedata.putInt("isQiang", 1);
        editSharedata.putLong("QiangStart", t);
        editSharedata.commit();
        CARURL.isQiang=1;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "PubPush抢单异常411，建议重启"+e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

//开启阿里推送通道
    public static void aliTurnOnPush() {
        // The channel is turned on asynchronously, and the result arrives in the callback. On
        // success, SDK logging is switched off whenever Log.BuildConfigDEBUG is false.
        mPushService.turnOnPushChannel(new CommonCallback() {
            @Override
            public void onSuccess(String s) {

                if(!Log.BuildConfigDEBUG){
                    mPushService.setLogLevel(CloudPushService.LOG_OFF);
                }
                Log.e("Ali", "turn on push channel success\n");

            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e("Ali","turn on push channel failed.errorCode: " + errorCode + ", errorMsg:" + errorMessage + "\n");
            }
        });
    }

    //关闭阿里推送通道
    public static void aliTurnOffPush() {
        // Asynchronous counterpart of aliTurnOnPush, called from stopPush when PUSHID is 1; the
        // outcome is only logged.
        mPushService.turnOffPushChannel(new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                Log.e("Ali", "turn off push channel success\n");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e("Ali", "turn off push channel failed.errorCode: " + errorCode + ", errorMsg:" + errorMessage + "\n");
            }
        });
    }

//为当前设备绑定tag。
    public static void aliBindTag(String[] tag) {
        // An empty array makes no call. Otherwise every tag in the array is bound to this device
        // (DEVICE_TARGET) in one request, with no alias argument.
        if(tag.length > 0) {
            mPushService.bindTag(CloudPushService.DEVICE_TARGET, tag, null, new CommonCallback() {
                @Override
                public void onSuccess(String s) {
                    Log.e("Ali", "bind tag " + tag + " success\n");
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    Log.e("Ali", "bind tag " + tag + " failed.errorCode: " + errorCode + ", errorMsg:" + errorMessage + "\n");
                }
            });
        }
    }

//为设备或账号添加一个别名
public static void setAliAlias(String alias) {
    // A null or empty alias is skipped; otherwise the alias is added asynchronously and the result
    // is only logged.
    if(alias !=null &&  !alias.isEmpty()){
        mPushService.addAlias(alias, new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                Log.e("setAliAlias", "setAliAlias " + alias + " success\n");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e("setAliAlias", "setAliAlias " + alias + " failed.errorCode: " + errorCode + ", errorMsg:" + errorMessage + "\n");
            }
        });
    }

}

    /**
     * Empty input and any value that JiaoYan.isValidTagAndAlias rejects are dropped without error,
     * so no alias is set.
     */
    public static void setAlias(String alias) {

        if (TextUtils.isEmpty(alias)) {
            return;
        }

        if (!JiaoYan.isValidTagAndAlias(alias)) {
            return;
        }
        JPushInterface.setAlias(context, alias,null);
        Log.e("188-AActivity-alias",alias);
    }

    /**
     * Splits on commas and validates each item. A single invalid item returns before JPush is
     * called, so no tags are set at all. LinkedHashSet drops duplicates but keeps first-seen
     * order; "SIJI,12,12" becomes {SIJI, 12}. The 0 passed to JPush is its sequence number.
     */
    public static void setTag(String tag) {

        if (TextUtils.isEmpty(tag)) {
            return;
        }

        String[] sArray = tag.split(",");
        Set<String> tagSet = new LinkedHashSet<>();
        for (String sTagItme : sArray) {
            if (!JiaoYan.isValidTagAndAlias(sTagItme)) {
                return;
            }
            tagSet.add(sTagItme);
        }
        JPushInterface.setTags(context, 0, tagSet);
    }

    /**
     * Closes the floating button, reduces the JPush tags, stops JPush and the Baidu or Alibaba
     * channel chosen by PUSHID, and stops LocService. It neither writes isQiang to preferences nor
     * stops MyPushService.
     */
    public static void stopPush() {
        try {
            closeFloatWindow();
            // Unlike clickFloat, the refresh here also runs whenever isQiang is 1, so a stop
            // normally reloads COM and PUSHID from preferences before using them.
            if(CARURL.isQiang == 1 ||
                    CARURL.QuXian == null ||
                    CARURL.COM == null||
                    CARURL.TAG == null||
                    CARURL.TAG.isEmpty()||
                    CARURL.QuXian.isEmpty()||
                    CARURL.COM.isEmpty()){
                SharedPreferences sharedata = context.getSharedPreferences("awztaxi", 0);
                CARURL.isQiang = sharedata.getInt("isQiang", 1);
                CARURL.PUSHID = sharedata.getInt("PUSHID", 1);
                CARURL.COM = sharedata.getString("mCOM", "");
                CARURL.UID = sharedata.getString("uid", "");
                CARURL.ALIAS = sharedata.getString("mob", "");
                CARURL.MOB = sharedata.getString("mob", "");
                CARURL.TAG = sharedata.getString("NewTag", "");//初始化android系统订阅操作
                CARURL.TAXI = sharedata.getString("Taxi", "");
                CARURL.CheZhu = sharedata.getString("CheZhu", "0");
                CARURL.QuXian = sharedata.getString("QuXian","0");
            }

            // The tags are narrowed to the role and company only before JPush stops. For example,
            // COM " abc " gives "SIJI,ABC".
            String NewTag = "siji" + ","  + CARURL.COM.trim();
            NewTag = NewTag.toUpperCase();
            setTag(NewTag);

            JPushInterface.stopPush(context);
            if(CARURL.PUSHID != 4){
                //百度推送

                if (CARURL.PUSHID == 2) {
                    PushManager.stopWork(context);

                }
                //阿里推送
                if (CARURL.PUSHID == 1) {
                    aliTurnOffPush();

                }
            }

            // Only LocService is stopped; chkService or qiangDanPost starts it again on a later
            // pass if listening is turned back on.
            context.stopService(new Intent(context, LocService.class));

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "PubPush抢单异常631，建议重启"+e.toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
