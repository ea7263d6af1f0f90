/*
 * Shows one grabbed taxi order full-screen, even over the lock screen, and handles what the driver
 * does with it: confirm pickup, report a no-show, cancel, call or text the passenger, view the map
 * or navigate. onCreate copies the order from the launching Intent's extras into static fields,
 * fills the views, speaks an announcement and may schedule an automatic call. Each server action
 * builds a signed form POST and runs OkHttp on a new thread. A main-looper Handler then parses the
 * JSON reply and, on "ok", removes the order from DBManager and closes through doCloseView. The
 * static order fields and the CARURL flags are shared state, so a later push overwrites values an
 * earlier instance or a still-running timer thread reads.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.Utils.Md5;
import com.lordenex.Utils.TTSUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DD_Push extends Activity {


    /**
     * Filled once in onCreate; tvMap and tvPlace also get click listeners when the order carries a
     * voice file.
     */
    private TextView tvTag, tvMob, tvPlace, tvGotoPlace, tvNeedTime, tvMap, tvisOK, tvDIS;
    private Button btn_ok;
    /**
     * Largest numeric order ID seen in the "awzsysdd" preferences; GetXml recomputes it from every
     * slot and WriteXml stores it back.
     */
    private static int MaxID;
    /**
     * Stored order list; onCreate replaces it with an empty list, and for a new order GetXml
     * reloads the saved entries before the current order is appended.
     */
    private static List<DD> sysmsgs = null;
    private static String TID, readStr;
    /**
     * Epoch seconds that DBManager returns for this TID; btn_back measures its 60-second hold from
     * this value.
     */
    private static int getTime = 0;

    /**
     * Order data from the Intent extras. Being static, these outlive the instance and are shared
     * with timer and worker threads still running after a new push arrives. PinChe is not taken
     * from the extras, so the history entry built in onCreate gets whatever value the field
     * already holds.
     */
    private static String Tag, Mob, Place, GotoPlace, NeedTime, iLAT, iLNG, iLAT2, iLNG2, fName, isOK, Fee, PinChe, mTag;
    private static int DIS;
    private static String fastFlag = "1";
    private static String strNotGet = "0";
    /**
     * True only when the strNotGet extra is "1"; it blanks the distance text and makes the Tag
     * appear as the time line.
     */
    private static boolean isNotGet = false;
    /**
     * Local order store, used for the pickup time, the dial record, and deleting the order after
     * the server confirms an action.
     */
    private static DBManager mgr;
    private static boolean isNew = false;
    private static boolean isTest = false;
    /**
     * Spinner for a pending POST; a new one replaces it on each request, and it is dismissed by
     * the reply handlers, the worker error paths, doCloseView and onDestroy.
     */
    private CustomProgressDialog myDialog = null;

    /**
     * Used only by autoDailPhone; dailPhone and onDestroy cancel it, and a cancelled Timer accepts
     * no new tasks.
     */
    Timer timer = new Timer();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // All setup runs inside one try. Any exception, such as a null Fee, a non-numeric TID or
        // Tag, or a null view, drops to the catch, which opens the order list instead.
        try {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            final Window win = getWindow();
            // These flags let the window wake the screen, appear over the keyguard and stay lit
            // while the order is open.
            win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
            int ori = mConfiguration.orientation; //获取屏幕方向
            // In landscape the status bar is hidden as well; portrait keeps it.
            if (ori == mConfiguration.ORIENTATION_LANDSCAPE) {
                // 横 屏
                win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            // Registers the foreground tracker before the layout is set, so isTargetForeground
            // sees this activity once it resumes.
            init(this);
            setContentView(R.layout.dd_push);
            // Cleared here and again in onResume; the test, confirm, complaint and cancel paths
            // set it back to true.
            CARURL.isGetCustomer = false;

            // A fresh list for each instance; GetXml fills it only for a new order.
            sysmsgs = new ArrayList<DD>();

            tvTag = (TextView) findViewById(R.id.tag);
            tvMob = (TextView) findViewById(R.id.Mob);
            tvPlace = (TextView) findViewById(R.id.Place);
            tvGotoPlace = (TextView) findViewById(R.id.GotoPlace);
            tvNeedTime = (TextView) findViewById(R.id.NeedTime);
            tvisOK = (TextView) findViewById(R.id.isOK);
            tvMap = (TextView) findViewById(R.id.map);
            tvDIS = (TextView) findViewById(R.id.tvDIS);

            btn_ok = (Button) findViewById(R.id.btn_ok);

            Log.e("DD_Push", "onCreate");
            // Created per instance but stored in a static field, so the latest instance's
            // DBManager is the one all code paths use.
            mgr = new DBManager(this);
            final Bundle bundle = this.getIntent().getExtras();
            if (bundle != null) {
                // Any key missing from the extras comes back null; the checks below treat null and
                // "0" as "not given" for most fields.
                Tag = bundle.getString("Tag");
                TID = bundle.getString("TID");
                mTag = bundle.getString("mTag");
                isNew = bundle.getBoolean("isNew");
                isTest = bundle.getBoolean("isTest");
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
                DIS = bundle.getInt("DIS");
                isOK = bundle.getString("isOK");
                strNotGet = bundle.getString("strNotGet");
                // cancel() posts mTag as a form value, so a missing extra becomes "0" to keep that
                // value non-null.
                if (mTag == null) {
                    mTag = "0";
                }

                // Only null, "0" and "1" are handled; any other value leaves isNotGet as the
                // previous order set it, because the field is static.
                if (strNotGet == null) {
                    isNotGet = false;
                    strNotGet = "0";
                } else if (strNotGet.equals("0")) {
                    isNotGet = false;
                } else if (strNotGet.equals("1")) {
                    isNotGet = true;
                }
                // ttsRead speaks this text at the end of setup, and autoDailPhone also uses its
                // length to time the automatic call.
                readStr = "~~。~~。　～＼！！！ 您已抢单!请处理订单，上车地点:" + Place;

                tvTag.setText(Tag);

                // A missing number or "0" shows the no-number label; dailPhone and the SMS methods
                // still use Mob as it stands.
                if (Mob == null || "0".equals(Mob)) {
                    tvMob.setText("乘客:未留联系号码");
                } else {
                    tvMob.setText("乘客:" + Mob);
                }

                if ("0".equals(Place)) {
                    tvPlace.setText("未填乘车地点");
                } else {
                    tvPlace.setText(Place);
                }


                // Builds the distance line. For example, DIS 350 and Fee "5" give
                // "接单时约350米\t小费5元". DIS 0 uses the no-distance text, and isNotGet blanks the
                // distance part but keeps the tip. Fee must not be null, since equals is called on
                // it.
                String disIO = "";
                if (DIS != 0) {
                    disIO = "接单时约" + DIS + "米";
                } else {
                    disIO = "暂未获取距离";
                }
                if (isNotGet) {
                    disIO = "";
                }
                if (!Fee.equals("0")) {
                    disIO = disIO + "\t小费" + Fee + "元";
                }
                tvDIS.setText(disIO);


                if ("0".equals(GotoPlace)) {
                    tvGotoPlace.setText("未填目的地");
                } else {
                    tvGotoPlace.setText(GotoPlace);
                }

                // The literal-first equals calls cannot throw on null. Null, "0" and the text
                // "null" all mean a real-time order; any other value is formatted as a timestamp
                // by PubUtils.stampToTimeStr.
                if ("0".equals(NeedTime) || NeedTime == null || "null".equals(NeedTime)) {
                    tvNeedTime.setText("实时订单");
                } else {
                    String needTimeStr = PubUtils.stampToTimeStr(NeedTime);
                    tvNeedTime.setText(needTimeStr);
                }
                // For an isNotGet order the Tag itself is read as a timestamp and replaces the
                // time line set just above.
                if (isNotGet && (Tag != null && !"0".equals(Tag) && !"".equals(Tag))) {
                    String needTimeStr = PubUtils.stampToTimeStr(Tag);
                    tvNeedTime.setText(needTimeStr);
                }

                // Values other than "0", "1" and "2" leave the layout's own text in place.
                if ("0".equals(isOK)) {
                    tvisOK.setText("已接单未处理");
                } else if ("1".equals(isOK)) {
                    tvisOK.setText("已处理");
                } else if ("2".equals(isOK)) {
                    tvisOK.setText("已投诉");
                }


                // Only the hint text changes here; the map click is handled by map(), which checks
                // iLAT the same way.
                if (!"0".equals(iLAT)) {
                    tvMap.setText("点击查看详细位置及导航");
                } else {
                    tvMap.setText("暂无详细位置");
                }
                // A voice order overrides the map hint. Both the map line and the pickup line
                // become clickable, and each plays fName through PlayVoice.
                if (fName != null && !fName.isEmpty() && !"0".equals(fName)) {
                    tvMap.setText("语音单-请听语音");
                    tvMap.setClickable(true);
                    tvMap.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PlayVoice.play(getApplicationContext(), fName, "", false);
                        }

                    });

                    tvPlace.setText(Place + "(请听语音)");
                    tvPlace.setClickable(true);
                    tvPlace.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PlayVoice.play(getApplicationContext(), fName, "", false);
                        }

                    });
                }

                // For a new order the saved list is loaded first, and this order is then appended
                // with its Tag as ID. The list holds the stored history plus the current order.
                if (isNew) {
                    GetXml();
                    DD his = new DD();
                    his.setID(Tag);
                    his.setTag(Tag);
                    his.setMob(Mob);
                    his.setPlace(Place);
                    his.setGotoPlace(GotoPlace);
                    his.setNeedTime(NeedTime);
                    his.setFee(Fee);
                    his.setiLAT(iLAT);
                    his.setiLNG(iLNG);
                    his.setiLAT2(iLAT2);
                    his.setiLNG2(iLNG2);
                    his.setPinChe(PinChe);
                    his.setYuYin(fName);
                    his.setisOK(isOK);
                    sysmsgs.add(his);
                }


                // Long.parseLong throws on any Tag other than the test label that is not a whole
                // number, and that sends setup into the catch.
                Long t = Long.valueOf(-1);
                if (!Tag.equals("测试单")) {
                    t = Long.valueOf(Long.parseLong(Tag));
                }


                // TID must parse as an int; the stored time starts the 60-second hold checked in
                // btn_back.
                getTime = mgr.getMyGetTime(Integer.parseInt(TID));
                ttsRead(readStr);
                // Automatic dialing runs only when CARURL.DailAuTo is on; autoDailPhone itself
                // only shows a hint for test orders.
                if (CARURL.DailAuTo) {
                    autoDailPhone();
                }
                // A test order sets the same CARURL flags that a confirmed order sets, as soon as
                // it is shown.
                if (isTest) {
                    CARURL.isGetCustomer = true;
                    CARURL.isPlaying = false;
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, "抢单成功！但是弹出抢单详情页面异常！请打开订单页查看", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            Toast.makeText(this, "抢单成功！但是弹出抢单详情页面异常！请打开订单页查看", Toast.LENGTH_SHORT).show();

            // Falls back to the order list with "read" set. While the keyguard blocks input, the
            // lock-screen variant is opened instead, and NEW_TASK with CLEAR_TOP starts it from
            // this activity's context.
            Intent i = new Intent(this, DD_My.class);
            Bundle b = new Bundle();
            b.putBoolean("read", true);
            KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            if (km.inKeyguardRestrictedInputMode()) {    //锁屏只能进入加锁页面
                i = new Intent(this, DD_My_Lock.class);
            }
            i.putExtras(b);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);//清除了MyActivity及之上所有Activity
            startActivity(i);
        }


        // Runs after both the normal and the fallback path, so the activity is passed to
        // PubUtils.addActivity either way.
        PubUtils.addActivity(this);
    }

    //当前在最前台 Activity
    private static Activity currentActivity = null;
    private static boolean lifecycleRegistered = false;

    /**
     * Registers one ActivityLifecycleCallbacks on the Application. The static flag makes every
     * later call return early, so repeated onCreate calls do not stack callbacks.
     */
    public static void init(Context context) {
        if (lifecycleRegistered) {
            return;
        }
        lifecycleRegistered = true;
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Holds the last resumed activity. Pausing does not clear it, so it keeps pointing
                // at a paused activity until another one resumes or it is destroyed.
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Only the tracked activity clears the reference; destroying any other activity
                // leaves it untouched.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
    }

    /**
     * True when the tracked activity is exactly this class, compared by fully qualified name; a
     * subclass would not match.
     */
    public static boolean isTargetForeground() {
        return currentActivity != null && currentActivity.getClass().getName().equals("com.lordenex.driver.DD_Push");
    }

    @Override
    protected void onDestroy() {
        //关闭mProgressDialog
        if (myDialog != null && myDialog.isShowing()) {
            myDialog.dismiss();
        }
        //取消该timer
        if (timer != null) {
            // Cancelling drops a pending automatic-call task; dailPhone checks for null before
            // cancelling again.
            timer.cancel();
            timer = null;
        }
        // mediaPlayer is final and built with the instance, so it is never null here; after
        // release it cannot be used again.
        mediaPlayer.release();

        super.onDestroy();
    }

    /**
     * Texts over 70 characters, the single-message size for 16-bit encoded SMS, are split by
     * divideMessage. Each part is sent as its own message without sent or delivery intents.
     */
    private static void sendSms(String destPhone, String message) {

        Log.d("REG 127 sendSms", "Phone:" + destPhone + "Message:" + message);
        SmsManager smsMgr = SmsManager.getDefault();

        if (message.length() > 70) {
            ArrayList<String> msgs = smsMgr.divideMessage(message);

            for (String msg : msgs) {
                smsMgr.sendTextMessage(destPhone, null, msg, null, null);
            }
        } else {
            smsMgr.sendTextMessage(destPhone, null, message, null, null);
        }
    }

    /**
     * Stops any current speech on the calling thread, then speaks n on a fresh thread, passing the
     * static Tag as the second TTSUtils argument. Status codes 1 and -1 go to handlerAisound, and
     * exceptions are logged rather than thrown.
     */
    private void ttsRead(final String n) {
        try {
            TTSUtils.getInstance().stop();
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // 显示启动
                        handlerAisound.sendEmptyMessage(1);
                        TTSUtils.getInstance().speak(n, Tag);
                    } catch (Exception e) {
                        handlerAisound.sendEmptyMessage(-1);
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("190", e.toString());
        }
    }

    /**
     * Stopped by doCloseView if it is playing and released in onDestroy.
     */
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    // 语音朗读状态
    private Handler handlerAisound = new Handler() {

        // The handler is built with the no-argument constructor during field initialization, so it
        // binds to the looper of the thread creating the activity. Codes 1 and -1 come from
        // ttsRead; every code only produces a log line.
        @Override
        public void handleMessage(Message msg) {
            try {
                // 显示启动
                if (msg.what == 1) {
                    Log.e("272handlerBaiduAisound", "1-正在朗读");
                }
                if (msg.what == 2) {
                    Log.e("272handlerBaiduAisound", "2-朗读完毕,广播获得。");
                }
                if (msg.what == -1) {
                    Log.e("277handlerBaiduAisound", "-1朗读失败请重试");
                }
                if (msg.what == -2) {
                    Log.e("282handlerBaiduAisound", "-2加载语音库失败");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Closes only once 60 seconds have passed since getTime. For example, getTime 1000 and now
     * 1030 shows a toast saying 30 seconds remain, while now 1060 closes the screen.
     */
    public void btn_back(View v) {
        int curTime = (int) (System.currentTimeMillis() / 1000);
        Log.i("" + (curTime - getTime), curTime + " get:" + getTime);
        if (curTime - getTime >= 60) {
            CloseView(0);
        } else {
            Toast.makeText(this, "请确认已接到乘客后再返回。剩余确认时间:" + (60 - curTime + getTime) + "秒", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens BiaoJi with the passenger number and the order Tag under the key "Pid".
     */
    public void biaoji(View v) {
        Intent intent = new Intent();//新建Intent对象 
        intent.setClass(this, BiaoJi.class);
        Bundle bundle = new Bundle();//新建Bundle 
        bundle.putString("Mob", Mob);//添需要带过去的参数 
        bundle.putString("Pid", Tag);//添需要带过去的参数 
        intent.putExtras(bundle);//将Bundle添加到Intent中 
        startActivity(intent);
    }

    /**
     * Complaint path. A test order just closes, an unhandled order (isOK "0") shows the spinner
     * and posts, and any other state only shows a toast. The CARURL flags are set before the
     * branch, even when nothing is sent.
     */
    public void tousu(View v) {
        // 抢单投诉-关闭页面
        CARURL.isGetCustomer = true;
        CARURL.isPlaying = false;
        if (isTest) {
            Toast.makeText(this, "您已学会抢单！如果乘客爽约请点击投诉！", Toast.LENGTH_SHORT).show();
            CloseView(0);
        } else if ("0".equals(isOK)) {
            myDialog = new CustomProgressDialog(this);
            myDialog.setMessage("处理中,请稍侯...");
            myDialog.show();
            PostTousuData();
        } else {
            Toast.makeText(this, "已完成的订单无法再点击爽约投诉", Toast.LENGTH_SHORT).show();
            if (myDialog != null) {
                myDialog.dismiss();
            }
        }
    }

    /**
     * Runs on the main thread through handlerTousu. "500" marks a non-2xx reply and "-1" is
     * skipped without parsing. Any other body must be JSON with "result" and "msg", or getString
     * throws to handlerTousu, which logs it.
     */
    private void tousuView(String rtnPostData) throws JSONException {
        CARURL.isGetCustomer = true;
        CARURL.isPlaying = false;

        if ("0".equals(isOK)) {
            if (rtnPostData.equals("500")) {
                Toast.makeText(this, "操作失败，请重试", Toast.LENGTH_SHORT).show();
                PlayVoice.play(getApplicationContext(), "operation_failed_please_try_again", "操作失败，请重试", true);
            } else if (!rtnPostData.equals("-1")) {
                JSONObject jsonObject = new JSONObject(rtnPostData);
                String strResult = jsonObject.getString("result");
                String RtnStr = jsonObject.getString("msg");
                if ("ok".equals(strResult)) {
                    // The order is removed by numeric Tag only after the server answers "ok".
                    mgr.deletePid(Long.parseLong(Tag));
                    Toast.makeText(this, RtnStr, Toast.LENGTH_SHORT).show();
                    PlayVoice.play(getApplicationContext(), "thank_you_for_your_feedback", "感谢反馈", true);

                    Toast.makeText(this, RtnStr, Toast.LENGTH_SHORT).show();
                    int JiSHi = 1200;
                    final Timer timerClose = new Timer();
                    // Closes after 1200 ms on the Timer's own thread; the task then cancels its
                    // Timer so that thread ends.
                    timerClose.schedule(new TimerTask() {
                        public void run() {
                            try {
                                Thread.currentThread().sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            CloseView(0);
                            timerClose.cancel();
                        }
                    }, JiSHi);
                }
                // An "err" reply keeps the screen open and speaks the server's message.
                if ("err".equals(strResult)) {
                    Toast.makeText(this, RtnStr, Toast.LENGTH_SHORT).show();
                    ttsRead(RtnStr);
                }
            }
        } else {
            Toast.makeText(this, "已完成的订单无法再点击爽约投诉", Toast.LENGTH_SHORT).show();
        }
        if (myDialog != null) {
            myDialog.dismiss();
        }
    }

    /**
     * Test orders close locally with a reminder; real orders go to PostDdOkData, which shows its
     * own spinner.
     */
    public void btn_dd_ok(View v) {
        if (isTest) {
            CARURL.isGetCustomer = true;
            CARURL.isPlaying = false;
            Toast.makeText(this, "您已学会抢单！抢单后一定要点击订单确认才能接收下一单哦！", Toast.LENGTH_SHORT).show();
            CloseView(0);
        } else {
            PostDdOkData();
        }
    }

    /**
     * Reached through handlerOk. Checks run in order: test order, then the "500" failure marker,
     * then isOK. For "500" the worker thread has already dismissed the spinner. Exceptions,
     * including JSON parse errors, are caught and logged here.
     */
    private void okView(String rtnPostData) {
        try {
            if (isTest) {
                CARURL.isGetCustomer = true;
                CARURL.isPlaying = false;
                Toast.makeText(this, "您已学会抢单！抢单后一定要点击订单确认才能接收下一单哦！", Toast.LENGTH_SHORT).show();
                CloseView(0);
            } else if (rtnPostData.equals("500")) {
                Toast.makeText(this, "确认超时，请重试", Toast.LENGTH_SHORT).show();
                PlayVoice.play(getApplicationContext(), "confirmation_timed_out_please_try_again", "确认超时，请重试", true);
            } else {
                if ("0".equals(isOK)) {
                    if (!rtnPostData.equals("-1")) {
                        JSONObject jsonObject = new JSONObject(rtnPostData);
                        String strResult = jsonObject.getString("result");
                        String RtnStr = jsonObject.getString("msg");
                        // On "ok" the order is dropped from DBManager, the pickup voice plays, and
                        // the screen closes after 1200 ms.
                        if ("ok".equals(strResult)) {
                            CARURL.isGetCustomer = true;
                            CARURL.isPlaying = false;
                            mgr.deletePid(Long.parseLong(Tag));
                            PlayVoice.play(getApplicationContext(), "you_have_picked_up_the_passenger", "您已接到乘客", true);

                            Toast.makeText(this, RtnStr, Toast.LENGTH_SHORT).show();
                            int JiSHi = 1200;
                            final Timer timerClose = new Timer();
                            timerClose.schedule(new TimerTask() {
                                public void run() {
                                    try {
                                        Thread.currentThread().sleep(10);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    CloseView(0);
                                    timerClose.cancel();
                                }
                            }, JiSHi);
                        } else if ("err".equals(strResult)) {
                            // The close delay is the message's GB2312 byte length divided by 3, in
                            // seconds, capped at 6. A 6-character Chinese message is 12 bytes,
                            // giving 4 s; a 20-character one gives 13, capped to 6. Integer
                            // division lets a very short message close at once.
                            ttsRead(RtnStr);
                            Toast.makeText(this, RtnStr, Toast.LENGTH_SHORT).show();

                            //读秒关闭
                            int JiSHi = getStringRealLength(RtnStr) / 3;
                            if (JiSHi >6) {
                                JiSHi = 6;
                            }
                            final Timer timerClose = new Timer();
                            timerClose.schedule(new TimerTask() {
                                public void run() {
                                    try {
                                        Thread.currentThread().sleep(10);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    CloseView(0);
                                    timerClose.cancel();
                                }
                            }, JiSHi * 1000);
                        }
                    }
                } else {
                    // Spinner dismissal below covers this branch and both reply branches, but not
                    // the "500" or test branches above.
                    Toast.makeText(this, "已完成的订单无法再点击完成", Toast.LENGTH_SHORT).show();
                }
                if (myDialog != null) {
                    myDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the driver account from the "awztaxi" preferences and posts the complaint to
     * tousu.php. The reply goes to handlerTousu as "rtnPostData".
     */
    private void PostTousuData() {
        SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
        String taxiMob = sharedata.getString("mUser", "");
        String Mima = sharedata.getString("mPassword", "");
        String uid = sharedata.getString("uid", "");
        String taxi = sharedata.getString("Taxi", "");

        long t = System.currentTimeMillis();
        // sig is the first 5 characters of md5(md5(password) + t + CARURL.UID + CARURL.TAXI). Here
        // t is in milliseconds, while the confirm and cancel requests use seconds.
        String strSig = Md5.md5(Md5.md5(Mima) + t + CARURL.UID + CARURL.TAXI).substring(0, 5);
        String url = CARURL.NEWURL + "tousu.php";

        FormBody.Builder params = new FormBody.Builder();
        params.add("uid", CARURL.UID);
        params.add("t", "" + t);
        params.add("mob", taxiMob);
        params.add("sig", strSig);
        params.add("mima", Md5.md5(Mima));
        params.add("usermob", Mob);
        params.add("pid", Tag);
        params.add("tid", TID);
        params.add("taxi", taxi);


        // A new client is built for each request, with 10 s connect and 20 s read timeouts.
        final OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
        final Request request = new Request.Builder()
                .url(url)
                .post(params.build())
                .build();

        new Thread(new Runnable() {
            Message msg;

            public void run() {
                // The worker prepares a Looper and quits it before calling loop, so loop returns
                // at once and the thread ends after the single request.
                Looper.prepare();
                try {
                    Response response = okHttpClient.newCall(request).execute();
                    // A non-2xx status sends "500" to handlerTousu and then throws, so the catch
                    // only logs. An IOException from the call itself sends no message, so
                    // tousuView does not run.
                    if (!response.isSuccessful()) {
                        if (myDialog != null) {
                            myDialog.dismiss();
                        }
                        msg = new Message();
                        Bundle b_tousu = new Bundle();
                        b_tousu.putString("rtnPostData", "500");
                        msg.setData(b_tousu);
                        handlerTousu.sendMessage(msg);
                        throw new IOException("Unexpected code " + response);
                    }
                    String retStr = response.body().string();
                    Log.i("OkHttp", "retStr:" + retStr);
                    msg = new Message();
                    Bundle b_tousu = new Bundle();
                    b_tousu.putString("rtnPostData", retStr);
                    msg.setData(b_tousu);
                    handlerTousu.sendMessage(msg);
                } catch (IOException e) {
                    if (myDialog != null) {
                        myDialog.dismiss();
                    }
                    e.printStackTrace();
                }
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();

    }

    /**
     * Bound to the main looper so tousuView can touch views; exceptions from it are logged.
     */
    private Handler handlerTousu = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String rtnPostData = msg.getData().getString("rtnPostData");
            try {
                tousuView(rtnPostData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Same pattern as handlerTousu, for okView.
     */
    private Handler handlerOk = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String rtnPostData = msg.getData().getString("rtnPostData");
            try {
                okView(rtnPostData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * The spinner is shown first on the calling thread. If any CARURL location value is zero, they
     * are refilled from the "gps" preferences: lat and lng only where they are zero, DIS and
     * LocTime always.
     */
    private void PostDdOkData() {


        myDialog = new CustomProgressDialog(this);
        myDialog.setMessage("正在处理，请稍候...");
        myDialog.show();

        SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
        // This local Mob is the driver's account from preferences and hides the static passenger
        // Mob. The passenger number is therefore read as DD_Push.Mob below.
        String Mob = sharedata.getString("mUser", "");
        String Mima = sharedata.getString("mPassword", "");
        String uid = sharedata.getString("uid", "");
        int M_LAT = 0;
        int M_LNG = 0;
        int M_DIS = 3000;
        int curTime = (int) (System.currentTimeMillis() / 1000);
        if (CARURL.bdlat == 0 || CARURL.bdlng == 0 || CARURL.LocTime == 0 || CARURL.DIS == 0) {
            SharedPreferences sharedata2 = getSharedPreferences("gps", 0);
            M_DIS = sharedata2.getInt("DIS", 3000);
            int bdlat = sharedata2.getInt("bdlat", 0);
            int bdlng = sharedata2.getInt("bdlng", 0);
            int MgrLocTime = sharedata2.getInt("loctime", 0);
            if (CARURL.bdlat == 0) {
                CARURL.bdlat = bdlat;
            }
            if (CARURL.bdlng == 0) {
                CARURL.bdlng = bdlng;
            }
            CARURL.DIS = M_DIS;
            CARURL.LocTime = MgrLocTime;
        }
        // Coordinates are sent only for a fix under 180 seconds old. With LocTime 1000, a current
        // time of 1100 sends bdlat/bdlng, while 1200 sends 0, 0.
        if (curTime - CARURL.LocTime < 180) {
            M_LAT = CARURL.bdlat;
            M_LNG = CARURL.bdlng;
        }
        String url = CARURL.NEWURL + "dd_ok.php";

        // Same 5-character signature scheme as the complaint, but over epoch seconds and with the
        // order Tag appended.
        String strSig = Md5.md5(Md5.md5(Mima) + curTime + CARURL.UID + CARURL.TAXI + Tag).substring(0, 5);
        FormBody.Builder params = new FormBody.Builder();
        params.add("uid", uid);
        params.add("mob", Mob);
        params.add("taximob", CARURL.USER);
        params.add("sig", strSig);
        params.add("mima", Md5.md5(Mima));
        params.add("usermob", DD_Push.Mob);
        params.add("pid", Tag);
        params.add("tid", TID);
        params.add("lat", M_LAT + "");
        params.add("lng", M_LNG + "");
        params.add("t", curTime + "");
        params.add("fuwu", "272");
        params.add("sig", strSig);
        final OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
        final Request request = new Request.Builder()
                .url(url)
                .post(params.build())
                .build();

        new Thread(new Runnable() {
            Message msg;

            public void run() {
                try {
                    Response response = okHttpClient.newCall(request).execute();
                    // On a non-2xx status msg is set before the throw, so the catch sees it
                    // non-null and sends nothing more. A network failure leaves msg null, and the
                    // catch sends the single "500" message. Either IOException path gives okView
                    // one reply.
                    if (!response.isSuccessful()) {
                        if (myDialog != null) {
                            myDialog.dismiss();
                        }
                        msg = new Message();
                        Bundle b_ok = new Bundle();
                        b_ok.putString("rtnPostData", "500");
                        msg.setData(b_ok);
                        handlerOk.sendMessage(msg);
                        throw new IOException("Unexpected code " + response);
                    }
                    String retStr = response.body().string();
                    Log.i("OkHttp", "retStr:" + retStr);
                    msg = new Message();
                    Bundle b_ok = new Bundle();
                    b_ok.putString("rtnPostData", retStr);
                    msg.setData(b_ok);
                    handlerOk.sendMessage(msg);
                } catch (IOException e) {
                    e.printStackTrace();
                    if (myDialog != null) {
                        myDialog.dismiss();
                    }
                    if (msg == null) {
                        msg = new Message();
                        Bundle b_ok = new Bundle();
                        b_ok.putString("rtnPostData", "500");
                        msg.setData(b_ok);
                        handlerOk.sendMessage(msg);
                    }
                }
            }
        }).start();

    }

    /**
     * JiSHi is not used; every caller closes immediately through doCloseView.
     */
    private void CloseView(int JiSHi) {
        doCloseView();
    }


    /**
     * Stops speech and media, brings the existing MainActivity forward without recreating it
     * (REORDER_TO_FRONT with SINGLE_TOP), then finishes; test and real orders start the same
     * Intent. finish also runs in finally, so the screen closes even if an earlier step throws.
     * Callers include Timer threads as well as the main thread.
     */
    private void doCloseView() {
        try {
            //关闭
            if (myDialog != null) {
                myDialog.dismiss();
            }
            Log.e("DD_Push CloseView", "");
            TTSUtils.getInstance().stop();
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            if (isTest) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);

            } else {
                Log.e("DD_Push672", "pop MainActivity");
                Intent dd = new Intent(this, MainActivity.class);
                dd.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(dd);
            }
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this.getApplicationContext(), "语音引擎异常，建议重新启动程序", Toast.LENGTH_SHORT).show();
        } finally {
            finish();
        }
    }

    /**
     * Asks for confirmation in a dialog that cannot be dismissed by back or outside taps. Only the
     * positive button calls cancel().
     */
    public void rePush(View v) {
        AlertDialog.Builder builer = new AlertDialog.Builder(this);
        builer.setTitle("确认取消");
        builer.setMessage("需要联系乘客取消订单，乘客确认后才能取消，否则可能会被乘客投诉并暂停账号");
        builer.setCancelable(false);
        builer.setPositiveButton(
                "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface,
                                        int paramInt) {
                        cancel();
                    }
                });
        builer.setNegativeButton("不取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        final AlertDialog dialog = builer.create();
        dialog.show();
    }

    /**
     * Test orders cannot be cancelled. Otherwise location and signature are built as in
     * PostDdOkData, and the order's own fields are posted back to cancel.php.
     */
    public void cancel() {
        if (isTest) {
            Toast.makeText(this, "测试单，无法取消订单！", Toast.LENGTH_SHORT).show();
        } else {
            myDialog = new CustomProgressDialog(this);
            myDialog.setMessage("正在尝试取消订单，请稍候...");
            myDialog.show();

            SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
            String Mima = sharedata.getString("mPassword", "");
            String uid = sharedata.getString("uid", "");
            String QuXian = sharedata.getString("QuXian", "");

            int M_LAT = 0;
            int M_LNG = 0;
            int M_DIS = 3000;
            int curTime = (int) (System.currentTimeMillis() / 1000);
            if (CARURL.bdlat == 0 || CARURL.bdlng == 0 || CARURL.LocTime == 0 || CARURL.DIS == 0) {
                SharedPreferences sharedata2 = getSharedPreferences("gps", 0);
                M_DIS = sharedata2.getInt("DIS", 3000);
                int bdlat = sharedata2.getInt("bdlat", 0);
                int bdlng = sharedata2.getInt("bdlng", 0);
                int MgrLocTime = sharedata2.getInt("loctime", 0);
                if (CARURL.bdlat == 0) {
                    CARURL.bdlat = bdlat;
                }
                if (CARURL.bdlng == 0) {
                    CARURL.bdlng = bdlng;
                }
                CARURL.DIS = M_DIS;
                CARURL.LocTime = MgrLocTime;
            }
            if (curTime - CARURL.LocTime < 180) {
                M_LAT = CARURL.bdlat;
                M_LNG = CARURL.bdlng;
            }
            String url = CARURL.NEWURL + "cancel.php";

            String strSig = Md5.md5(Md5.md5(Mima) + curTime + CARURL.UID + CARURL.TAXI + Tag).substring(0, 5);
            FormBody.Builder params = new FormBody.Builder();
            params.add("uid", uid);
            params.add("quxian", QuXian);
            params.add("taximob", CARURL.USER);
            params.add("sig", strSig);
            params.add("mima", Md5.md5(Mima));
            params.add("usermob", Mob);
            params.add("pid", Tag);
            params.add("tid", TID);
            params.add("jiage", Fee);
            params.add("qdlat", M_LAT + "");
            params.add("qdlng", M_LNG + "");
            params.add("Place", Place);
            params.add("GotoPlace", GotoPlace);
            // Null fName and NeedTime are sent as "0", so every form value stays non-null.
            params.add("fName", fName == null ? "0" : fName);
            params.add("NeedTime", NeedTime == null ? "0" : NeedTime);
            params.add("iLAT", iLAT);
            params.add("iLNG", iLNG);
            params.add("t", curTime + "");
            params.add("fuwu", "272");
            params.add("sig", strSig);
            params.add("mTag", mTag);
            final OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
            final Request request = new Request.Builder()
                    .url(url)
                    .post(params.build())
                    .build();

            new Thread(new Runnable() {
                Message msg;

                public void run() {
                    try {
                        Response response = okHttpClient.newCall(request).execute();
                        // A non-2xx status is thrown straight into the catch. The catch posts a
                        // Runnable to the main looper that dismisses the spinner and shows a retry
                        // toast, so handlerRePush only gets a message on success.
                        if (!response.isSuccessful()) {
                            throw new IOException("Unexpected code " + response);
                        }
                        String retStr = response.body().string();
                        Log.i("OkHttp", "retStr:" + retStr);
                        msg = new Message();
                        Bundle b_re = new Bundle();
                        b_re.putString("rtnPostData", retStr);
                        msg.setData(b_re);
                        handlerRePush.sendMessage(msg);
                    } catch (IOException e) {
                        e.printStackTrace();
                        handlerRePush.post(new Runnable() {
                            public void run() {
                                if (myDialog != null) {
                                    myDialog.dismiss();
                                }
                                Toast.makeText(DD_Push.this, "操作失败，请重试", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Main-looper handler that passes the cancel reply to rePushView and logs its exceptions.
     */
    private Handler handlerRePush = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String rtnPostData = msg.getData().getString("rtnPostData");
            try {
                rePushView(rtnPostData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    //抢单取消订单返回处理
    private void rePushView(String rtnPostData) throws JSONException {
        // Dismisses first, so a reply that fails to parse still clears the spinner; the
        // JSONException is then logged by handlerRePush. On "ok" the order is deleted, the message
        // spoken and the screen closed at once; on "err" it stays open.
        if (myDialog != null) {
            myDialog.dismiss();
        }
        JSONObject jsonObject = new JSONObject(rtnPostData);
        String strResult = jsonObject.getString("result");
        String RtnStr = jsonObject.getString("msg");
        if ("ok".equals(strResult)) {
            CARURL.isGetCustomer = true;
            CARURL.isPlaying = false;
            mgr.deletePid(Long.parseLong(Tag));

            ttsRead(RtnStr);

            Toast.makeText(this, RtnStr, Toast.LENGTH_SHORT).show();
            CloseView(3);
        } else if ("err".equals(strResult)) {
            ttsRead(RtnStr);
            Toast.makeText(this, RtnStr, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Holds CARURL.isGetCustomer false whenever this screen returns to the front.
     */
    @Override
    public void onResume() {
        CARURL.isGetCustomer = false;
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Test orders are not dialled; real ones dial immediately without the DBManager check.
     */
    public void phone(View v) {
        if (isTest) {
            Toast.makeText(this, "测试单，无法拨打电话！", Toast.LENGTH_SHORT).show();
        } else {
            dailPhone();
        }
    }

    /**
     * Encodes as GB2312 and decodes as ISO-8859-1, which maps each byte to one char, so the length
     * is the GB2312 byte count. That is 2 per Chinese character and 1 per ASCII character, so
     * "ok已" gives 4.
     */
    private int getStringRealLength(String theString) throws Exception {
        String content = new String(theString.getBytes("GB2312"), "iso-8859-1");
        int len = content.length();
        return len;
    }

    /**
     * Runs only for a real order that DBManager has not marked as dialled. It waits about as long
     * as readStr takes to speak (byte length / 3, capped at 6 s), announces the call, sleeps 3 s
     * on the timer thread, then dials.
     */
    private void autoDailPhone() throws Exception {
        if (!isTest) {
            if (!mgr.isDailedPhone(Integer.parseInt(TID))) {
                int JiSHi = getStringRealLength(readStr) / 3;
                if (JiSHi >6) {
                    JiSHi = 6;
                }
                timer.schedule(new TimerTask() {
                    public void run() {
                        ttsRead("3秒钟后将自动拨打乘客电话");
                        try {
                            Thread.currentThread().sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        dailPhone();
                        // This cancels only the task; dailPhone has already cancelled the whole
                        // Timer.
                        this.cancel();
                    }
                }, JiSHi * 1000);
            } else {
                Toast.makeText(this, "已经自动拨打过，如需再次拨打请点击拨打乘客电话按钮拨打", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(this, "可设置自动拨打乘客电话", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Immediate variant of autoDailPhone: same dial-record check, no delay.
     */
    private void todoDailPhone() {
        if (!mgr.isDailedPhone(Integer.parseInt(TID))) {
            ttsRead("将自动拨打乘客电话");
            dailPhone();
        } else {
            Toast.makeText(this, "已经自动拨打过，如需再次拨打请点击拨打乘客电话按钮拨打", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * ACTION_CALL dials directly and needs the CALL_PHONE permission. A missing permission or
     * phone app lands in the catch, whose toast goes through runOnUiThread because this method
     * also runs on the Timer thread.
     */
    private void dailPhone() {
        try {
            Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + Mob));
            startActivity(phoneIntent);
        } catch (Throwable e) {
            runOnUiThread(() -> Toast.makeText(this, "请打开手机的电话程序拨打", Toast.LENGTH_SHORT).show());
            e.printStackTrace();
        } finally {
            // The dial is recorded even when starting the call failed, so autoDailPhone will not
            // try again for this TID.
            mgr.dailPhone(Integer.parseInt(TID));
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    /**
     * Opens the messaging app's compose screen for the passenger, prefilled with a 3-minute
     * arrival note naming CARURL.TAXI and CARURL.MOB. The driver still sends it; the Throwable
     * catch covers devices with no handler.
     */
    public void mail3(View v) {
        try {
            Uri smsToUri = Uri.parse("smsto:" + Mob);
            Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
            mIntent.putExtra("sms_body", "您好！我是出租车" + CARURL.TAXI + "司机，3分钟后去接您！随车电话:" + CARURL.MOB);
            startActivity(mIntent);
        } catch (Throwable e) {
            Toast.makeText(this, "请打开短信程序发短信", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Same as mail3, with a 5-minute arrival note.
     */
    public void mail5(View v) {
        try {
            Uri smsToUri = Uri.parse("smsto:" + Mob);
            Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
            mIntent.putExtra("sms_body", "您好！我是出租车" + CARURL.TAXI + "司机，5分钟后去接您！随车电话:" + CARURL.MOB);
            startActivity(mIntent);
        } catch (Throwable e) {
            Toast.makeText(this, "请打开短信程序发短信", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    public void msg(View v) {
    }

    /**
     * Does nothing when iLAT is "0"; otherwise opens Plc_Map with the passenger position and isGPS
     * false.
     */
    public void map(View v) {
        if (!"0".equals(iLAT)) {
            Intent intent = new Intent();
            intent.setClass(this, Plc_Map.class);
            Bundle b = new Bundle();
            b.putString("iLAT", iLAT);
            b.putString("iLNG", iLNG);
            b.putString("Mob", Mob);
            b.putString("Addr", Place);
            b.putBoolean("isGPS", false);
            intent.putExtras(b);
            startActivity(intent);
        }
    }

    /**
     * The chosen item index picks the NavigationUtil call. Only index 2 also passes the driver's
     * position, CARURL.bdlng and bdlat in millionths of a degree, so 116397128 becomes 116.397128.
     */
    private void daohang_select(final String endLatitude, final String endLongitude, final String endAddress) {
        final CharSequence[] items = {"百度地图导航", "高德地图导航", "腾讯地图导航"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择导航地图").setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    // BD09坐标系，经度、纬度
                    NavigationUtil.initBaiduNavigation_BaiduCoordinate(getApplicationContext(),
                            endLongitude,
                            endLatitude,
                            endAddress);
                } else if (1 == item) {
                    // BD09坐标系，经度、纬度
                    NavigationUtil.initAMapNavigation_BaiduCoordinate(getApplicationContext(),
                            endLongitude,
                            endLatitude,
                            endAddress);
                } else if (2 == item) {
                    // 起点为当前位置，经度、纬度
                    NavigationUtil.initTencentNavigation(getApplicationContext(),
                            CARURL.bdlng * 1.0 / 1000000,
                            CARURL.bdlat * 1.0 / 1000000,
                            endLongitude,
                            endLatitude,
                            endAddress);
                }
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
            }
        }).show();
    }

    /**
     * iLAT and iLNG must be whole-number strings, or parseInt throws. Values above 90 or 180 are
     * read as millionths of a degree, so "30123456" becomes 30.123456. Otherwise lat and lng stay
     * 0, and the toast reports bad parameters, as it does for any non-positive result.
     */
    public void daohang(View v) {
        double lat = 0;
        double lng = 0;
        if (Integer.parseInt(iLAT) > 90 || Integer.parseInt(iLNG) > 180) {
            lat = Double.parseDouble(iLAT) / 1000000;
            lng = Double.parseDouble(iLNG) / 1000000;
        }
        if (lat > 0 && lng > 0) {
            daohang_select(lat + "", lng + "", Place);
        } else {
            Toast.makeText(this, "导航地点参数错误！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads DDCOUNT slots from the "awzsysdd" preferences: each slot's ID under "DD"+i and its
     * fields under "DD"+i plus the field name, with "-1" for a missing field. MaxID becomes the
     * larger of the stored value and every slot ID. A slot ID that is not an integer throws
     * NumberFormatException.
     */
    private void GetXml() {
        sysmsgs.clear();
        SharedPreferences sharedata = this.getSharedPreferences("awzsysdd", 0);
        int iMsg = sharedata.getInt("DDCOUNT", 0);

        MaxID = sharedata.getInt("MaxID", 0);

        for (int i = 0; i < iMsg; i++) {
            DD his = new DD();

            String id = sharedata.getString("DD" + i, "0");
            Integer iid = Integer.parseInt(id);
            if (MaxID < iid) {
                MaxID = iid;
            }
            his.setID(sharedata.getString("DD" + i, "-1"));
            id = "" + i; // fields are kept under the slot: pushed orders all carry ID 0
            his.setTag(sharedata.getString("DD" + id + "Tag", "-1"));
            his.setMob(sharedata.getString("DD" + id + "Mob", "-1"));
            his.setPlace(sharedata.getString("DD" + id + "Place", "-1"));
            his.setGotoPlace(sharedata.getString("DD" + id + "GotoPlace", "-1"));
            his.setNeedTime(sharedata.getString("DD" + id + "NeedTime", "-1"));
            his.setFee(sharedata.getString("DD" + id + "Fee", "-1"));
            his.setiLAT(sharedata.getString("DD" + id + "iLAT", "-1"));
            his.setiLNG(sharedata.getString("DD" + id + "iLNG", "-1"));
            his.setiLAT2(sharedata.getString("DD" + id + "iLAT2", "-1"));
            his.setiLNG2(sharedata.getString("DD" + id + "iLNG2", "-1"));
            his.setPinChe(sharedata.getString("DD" + id + "PinChe", "-1"));
            his.setYuYin(sharedata.getString("DD" + id + "YuYin", "0"));
            his.setisOK(sharedata.getString("DD" + id + "isOK", "0"));
            sysmsgs.add(his);

        }
        Log.i("270-DD_PUSH", "DD.size():" + sysmsgs.size());
        Log.i("271-DD_PUSH", "MaxID:" + MaxID);
    }

    /**
     * Clears the preferences and rewrites sysmsgs, skipping entries whose Tag is "-1"; cnt counts
     * the kept entries and becomes DDCOUNT. Once an entry has been skipped, j steps back one slot,
     * so tags A, -1, B, C land in slots 0, 1, 2 with DDCOUNT 3.
     */
    private void WriteXml() {
        int i = 0, j = 0;

        SharedPreferences sharedata = DD_Push.this.getSharedPreferences("awzsysdd", 0);
        SharedPreferences.Editor editor = sharedata.edit();
        editor.clear();
        int iCount = 0;
        // For a null or empty list only MaxID is written, and the cleared store has no DDCOUNT,
        // which GetXml reads as 0.
        if (sysmsgs != null && sysmsgs.size() > 0) {
            int cnt = sysmsgs.size();

            for (i = 0; i < sysmsgs.size(); i++) {
                Log.i("sysmsgs.get(" + i + ").getTag()", sysmsgs.get(i).getTag());

                if (!"-1".equals(sysmsgs.get(i).getTag())) {

                    String id = sysmsgs.get(i).getID();
                    int iid = Integer.parseInt(id);
                    if (MaxID < iid) {
                        MaxID = iid;
                    }
                    j = i;
                    if (cnt < sysmsgs.size()) {
                        j = i - 1;
                        if (j < 0) {
                            j = 0;
                        }
                    }

                    editor.putString("DD" + j, sysmsgs.get(i).getID());
                    id = "" + j; // fields are kept under the slot: pushed orders all carry ID 0
                    editor.putString("DD" + id + "Tag", sysmsgs.get(i).getTag());
                    editor.putString("DD" + id + "Mob", sysmsgs.get(i).getMob());
                    editor.putString("DD" + id + "Place", sysmsgs.get(i).getPlace());
                    editor.putString("DD" + id + "GotoPlace", sysmsgs.get(i).getGotoPlace());
                    editor.putString("DD" + id + "NeedTime", sysmsgs.get(i).getNeedTime());
                    editor.putString("DD" + id + "Fee", sysmsgs.get(i).getFee());
                    editor.putString("DD" + id + "iLAT", sysmsgs.get(i).getiLAT());
                    editor.putString("DD" + id + "iLNG", sysmsgs.get(i).getiLNG());
                    editor.putString("DD" + id + "iLAT2", sysmsgs.get(i).getiLAT2());
                    editor.putString("DD" + id + "iLNG2", sysmsgs.get(i).getiLNG2());
                    editor.putString("DD" + id + "PinChe", sysmsgs.get(i).getPinChe());
                    editor.putString("DD" + id + "YuYin", sysmsgs.get(i).getYuYin());
                    editor.putString("DD" + id + "isOK", sysmsgs.get(i).getisOK());
                } else {
                    cnt--;
                }
            }
            iCount = cnt;
            editor.putInt("DDCOUNT", iCount);
            Log.i("306-WriteXml-DD_PUSH", "MaxID:" + MaxID + " DDCOUNT:" + iCount);
        }
        editor.putInt("MaxID", MaxID);


        // commit writes synchronously, and the editor's clear is applied before the new values.
        editor.commit();

    }

}
