/*
 * Shows an incoming order as a full-screen prompt, reads it aloud and lets the driver grab it
 * before a countdown runs out. onCreate fills static order fields from the intent extras, or
 * builds a random test order when there are none, then speaks the text through TTSUtils and calls
 * createView. createView marks the order read, binds the views and starts a Timer that lowers
 * JiSHi once a second and posts each value to handlerTime on the main thread. handlerTime changes
 * the grab button as the count falls and calls CloseView when time is up. A grab click hands the
 * order to MyPostPushService, while a test-order click opens DD_Push. A receiver for
 * action.updateDdListUI can mark speech as finished or close the prompt when the same order is
 * taken elsewhere.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordenex.Utils.TTSUtils;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Nearly all order state is held in static fields, so the timer thread, the handlers, the receiver
 * and CloseView all read the same values, and a later instance overwrites whatever an earlier one
 * left there.
 */
public class My_DD_Dlg extends Activity {
    /**
     * Only broadcasts with this action reach UpdateDdDlgUIBroadcastReceiver, which onCreate
     * registers with this filter.
     */
    private static final String ACTION_UPDATEUI = "action.updateDdListUI";
    private static DBManager mgr;
    private static Button btn_qiang;
    private static TextView textViewTop;//页面顶部
    private static TextView textViewDis;//页面料费距离
    private static String mTag;
    private static String Fuwu;
    private static LinearLayout map;
    /**
     * mTimer is static and replaced by each startTime, so ownTimer keeps this instance's own Timer
     * for onDestroy to cancel.
     */
    private static Timer mTimer;
    private Timer ownTimer;
    private static String Tag = "0", readStr, TID = "0", Place, GotoPlace, Mob, ID, NeedTime, Fee;
    private static String iLAT = "0", iLNG = "0", iLAT2 = "0", iLNG2 = "0";
    /**
     * JiSHi is the countdown in seconds, recomputed per order with a floor of 13; JiShi0 counts
     * handler ticks since onCreate reset it to 0.
     */
    private static int DIS = 0, JiSHi = 13,  JiShi0 = 0;
    private static int bdlng = 0, bdlat = 0;
    private static CustomProgressDialog myDialog = null;
    private static boolean QiangDanOK = false, isClickQiang = false, isTest = false, isNew = false, isReadFinish = false, isReg=false;
    private static String isPop = "0";
    private static AudioManager audioMgr = null;
    private static Timer timer;
    private UpdateDdDlgUIBroadcastReceiver DdListUIbroadcastReceiver = null;
    /**
     * msg.what is the remaining count sent by the timer task, or -1 from a test click or a failed
     * tick; zero, positive and negative values each pick their own branch below.
     */
    private Handler handlerTime = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message counts here, including the -1 posted by a test click, so JiShi0
            // measures ticks and not seconds.
            JiShi0++;
            try {
                if (msg.what == 0) {
                    if (!isClickQiang) {
                        btn_qiang.setText("抢单\n0");
                        btn_qiang.setEnabled(false);
                        mTimer.cancel();
                        CloseView();
                    }
                } else if (msg.what > 0) {
                    if (isClickQiang) {
                        // A positive count modulo 2 is only 0 or 1, so the grab-in-progress text
                        // alternates between one and two stars each second.
                        if (msg.what % 2 == 0) btn_qiang.setText("抢单中\n*");
                        else if (msg.what % 2 == 1) btn_qiang.setText("抢单中\n* *");
                        else btn_qiang.setText("抢单中\n***");
                        btn_qiang.setEnabled(false);
                    } else {
                        // JiShi0 is 1 to 5 on the first five ticks, so the button stays grey and
                        // disabled as "读单中" while reading starts.
                        if (JiShi0 < 6)
                        {
                            btn_qiang.setBackgroundColor(Color.GRAY);
                            btn_qiang.setText("读单中\n" + msg.what);
                            btn_qiang.setEnabled(false);
                        } else if (!isNew && !isTest && CARURL.FastRead && isReadFinish && JiShi0 > 11)
                        {
                            mTimer.cancel();
                            CloseView();
                        } else if (msg.what >= 5) {
                            btn_qiang.setBackgroundColor(Color.rgb(233, 113, 44));
                            btn_qiang.setEnabled(true);
                            btn_qiang.setText("抢单\n" + msg.what);
                        } else {
                            btn_qiang.setBackgroundColor(Color.RED);
                            btn_qiang.setText("远距离可抢单\n" + msg.what);
                        }
                    }
                } else if (msg.what < 0) {
                    // Without a grab click, any negative value closes at once. After a click the
                    // count keeps falling and the prompt waits for the service until the count
                    // reaches -6.
                    if ((!isClickQiang) || (isClickQiang && msg.what < -5)) {
                        btn_qiang.setText("抢单\n ");
                        btn_qiang.setEnabled(false);
                        mTimer.cancel();
                        CloseView();
                    }

                    if (isClickQiang) {
                        // Java's remainder keeps the sign, so an odd negative count gives -1 here
                        // and alternates the stars the same way the positive branch does.
                        if (msg.what % 2 == 0)
                            btn_qiang.setText("抢单中\n*");
                        else if (msg.what % 2 == -1) btn_qiang.setText("抢单中\n* *");
                        else btn_qiang.setText("抢单中\n***");
                        btn_qiang.setEnabled(false);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "errDD1936" + e.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Gets the speech states posted by ttsRead's worker thread: 1 when speaking starts and -1 when
     * speak throws. Value 2 sets isReadFinish, which the fast-read close in handlerTime needs.
     */
    private Handler handlerAisound = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 1) {
                    Log.e("272handlerBaiduAisound", "1-My_DD_Dlg正在朗读");
                }

                if (msg.what == 2) {
                    Log.e("272handlerBaiduAisound", "2-My_DD_Dlg朗读完毕,广播获得。");


                    isReadFinish = true;
                }
                if (msg.what == -1) {
                    Log.e("277handlerBaiduAisound", "-1" + "朗读失败请重试");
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
     * Checks whether the top activity of the first running task has a class name containing the
     * given text. On recent Android versions getRunningTasks reports only the caller's own tasks.
     */
    private boolean isTopActivity(String activity) {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        return cn.getClassName().contains(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            Window win = getWindow();
            // These flags let the prompt appear over the lock screen, wake the display and keep it
            // on while the countdown runs.
            win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON//屏幕常亮
            );

            Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
            int ori = mConfiguration.orientation; //获取屏幕方向
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            // Test-order defaults, which the extras branch replaces for real orders.
            Place = "测试单上车点";
            GotoPlace = "目的地";
            NeedTime = "0";
            try {
                // When QuXian is "0" or empty, the stored coordinates are loaded from the
                // "awztaxi" preferences into CARURL before they are copied below.
                if (CARURL.QuXian.equals("0") || CARURL.QuXian.equals("") || CARURL.QuXian.isEmpty() || CARURL.QuXian == null) {
                    SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
                    CARURL.qxLat = sharedata.getInt("qxLat", 35422821);
                    CARURL.qxLng = sharedata.getInt("qxLng", 119533261);
                }
                // Coordinates are kept as strings of ints, so the Integer.parseInt calls further
                // down can read them back.
                iLAT = "" + CARURL.qxLat;
                iLNG = "" + CARURL.qxLng;
                Fee = "2";
                // Test mode is the starting state; the extras branch sets it back to false.
                isTest = true;
                JiShi0 = 0;
                isReadFinish = false;

                // 监听UI变化的广播
                IntentFilter filter = new IntentFilter();
                filter.addAction(ACTION_UPDATEUI);
                DdListUIbroadcastReceiver = new UpdateDdDlgUIBroadcastReceiver();
                // The receiver is registered on the application context, so onDestroy must
                // unregister it from the same context. Clearing the field stops a second unregister.
                if (Build.VERSION.SDK_INT >= 33) {
                    // From API 33 the receiver is registered as not exported, so broadcasts from
                    // other apps do not reach it.
                    getApplication().registerReceiver(DdListUIbroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    getApplication().registerReceiver(DdListUIbroadcastReceiver, filter);
                }
                isReg=true;

                isClickQiang = false;
                // mgr records which orders were shown; createView and CloseView mark them with
                // isread, and the extras branch checks them with queryRead.
                mgr = new DBManager(My_DD_Dlg.this);
                Bundle bundle = getIntent().getExtras();
                // No extras means a test order built from the stored and current coordinates.
                if (bundle == null) {
                    // Sums the scaled absolute differences of the int coordinates. For example, a
                    // latitude gap of 1000 and a longitude gap of 2000 give 1000*111000/1000000 +
                    // 2000*90460/1000000 = 111 + 180.92, cast down to 291.
                    DIS = (int) (Math.abs(CARURL.bdlat - Integer.parseInt(iLAT)) * 111000d / 1000000 + Math.abs(CARURL.bdlng - Integer.parseInt(iLNG)) * 90460d / 1000000);
                    // Any result above 5000 is shown as 8800.
                    if (DIS > 5000) DIS = 8800;
                    // The test reservation time is 3605000 ms, one hour and five seconds, after
                    // now, in milliseconds.
                    long longTime = System.currentTimeMillis() + 3605000;
                    String strLongTime = "" + longTime;
                    double x = Math.random();
                    // A coin toss picks a reservation test (isOk) or an instant-order test.
                    boolean isOk = (x > 0.5) ? (true) : (false);
                    NeedTime = isOk ? strLongTime : "0";
                    //DIS,金额,上车点,到达地,QD
                    String dis_Fee = "";
                    // DIS 1500 gives "1.5公里", DIS 800 gives "800米" and DIS 0 leaves the text
                    // empty. String.format uses the default locale, so the decimal mark may
                    // differ.
                    if (DIS != 0) {
                        if (DIS > 1000) {
                            dis_Fee = String.format("%.1f", (float) DIS / 1000.0) + "公里";
                        } else {
                            dis_Fee = DIS + "米";
                        }
                    }
                    if (!(Fee.equals("0"))) dis_Fee = dis_Fee + "\t加费" + Fee + "元";
                    if (isOk) readStr = "预约订单测试:" + PubUtils.stampToYMDTimeStr(strLongTime) + "从" + Place + "到" + GotoPlace + ",加费" + Fee + "元";
                    else readStr = dis_Fee + "即时订单测试,采用距离抢单模式,请打开GPS";
                    ttsRead(readStr);
                    try {
                        // The countdown is one second per three GB2312 bytes. For example, 30
                        // Chinese characters are 60 bytes, giving 20 seconds, while short text is
                        // raised to 13.
                        JiSHi = getStringRealLength(readStr) / 3;
                        if (JiSHi < 13) JiSHi = 13;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String sTime = isOk ? PubUtils.stampToTimeStr(strLongTime) : "0";
                    createView(Place, GotoPlace, sTime, dis_Fee);
                    // The test path returns here, so everything below handles real orders only.
                    return;
                } else {
                    // getString returns null for missing keys. Tag and TID are parsed as numbers
                    // below, so a missing or non-numeric value throws into the catch that shows
                    // the feedback toast.
                    Tag = bundle.getString("Tag");
                    mTag = bundle.getString("mTag");
                    ID = bundle.getString("ID");
                    TID = bundle.getString("TID");
                    isNew = bundle.getBoolean("isNew");
                    Mob = bundle.getString("Mob");
                    Place = bundle.getString("Place");
                    GotoPlace = bundle.getString("GotoPlace");
                    NeedTime = bundle.getString("NeedTime");
                    Fee = bundle.getString("Fee");
                    Fuwu = bundle.getString("Fuwu");

                    iLAT = bundle.getString("iLAT");
                    iLNG = bundle.getString("iLNG");
                    iLAT2 = bundle.getString("iLAT2");
                    iLNG2 = bundle.getString("iLNG2");

                    DIS = bundle.getInt("DIS");
                    bdlng = bundle.getInt("bdlng");
                    bdlat = bundle.getInt("bdlat");
                    isPop = bundle.getString("isPop");
                    if (isPop == null) isPop = "0";

                    isTest = false;
                    // 订单超过180秒或已读过时，非弹出模式直接关闭
                    if ((System.currentTimeMillis() - Long.parseLong(Tag)) > 180000
                            || mgr.queryRead(Long.parseLong(Tag), Integer.parseInt(TID))) {
                        // A stale or already-read order still shows when isPop is anything other
                        // than "0".
                        if (isPop.equals("0")) {
                            finish();
                            return;
                        }
                    }

                    // If My_VDD_Dlg is on top, this prompt closes so the two do not overlap.
                    if (isTopActivity("com.lordenex.driver.My_VDD_Dlg")) {
                        finish();
                        return;
                    }

                    // NeedTime "0" marks an instant order, "-1" a gift order, and any other value
                    // a reservation timestamp, as the branches below read it.
                    String dis_Fee = "";
                    if (DIS != 0) {
                        if (DIS > 1000) {
                            dis_Fee = String.format("%.1f", (float) DIS / 1000.0) + "公里";
                        } else {
                            dis_Fee = DIS + "米";
                        }
                    }
                    if (!(Fee.equals("0"))) dis_Fee = dis_Fee + "\t加费" + Fee + "元";
                    //DIS,金额,上车点,到达地,QD
                    if (NeedTime.equals("0") || NeedTime.equals("-1")) {
                        if (NeedTime.equals("-1")) {
                            readStr = "礼品抢单:" + Place + GotoPlace;
                        } else {
                            readStr = dis_Fee;
                            readStr += Place;
                            // A destination of "0" or empty is left out of the spoken text.
                            if (!GotoPlace.equals("0") && !GotoPlace.isEmpty() && !GotoPlace.equals(""))
                                readStr += "到" + GotoPlace;
                        }
                    } else {//预约单
                        JiSHi = 13;
                        // From here on NeedTime holds the "MM-dd HH:mm" display text rather than
                        // the timestamp, and PostQD and dd_detail pass on that text.
                        NeedTime = stampToTimeAD(NeedTime);
                        readStr = "预约:" + NeedTime + "从" + Place;
                        if (!GotoPlace.equals("0") && !GotoPlace.isEmpty() && !GotoPlace.equals(""))
                            readStr += "到" + GotoPlace;
                    }

                    if (!(Fee.equals("0"))) {
                        readStr += ",加费" + Fee + "元";
                    }
                    if (CARURL.YuYin) {
                        // With ReadTimes 3, a text "A" becomes "A,重复:A,重复:A"; ReadAD is then put
                        // in front of the whole string.
                        if (CARURL.ReadTimes == 2)
                            readStr = readStr + ",重复:" + readStr;
                        if (CARURL.ReadTimes == 3)
                            readStr = readStr + ",重复:" + readStr + ",重复:" + readStr;
                        readStr = CARURL.ReadAD + readStr;
                        ttsRead(readStr);
                    }
                    try {
                        // The countdown is computed even when speech is off, so the prompt's life
                        // still follows the length of the text.
                        JiSHi = getStringRealLength(readStr) / 3;
                        if (JiSHi < 13) JiSHi = 13;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    createView(Place, GotoPlace, NeedTime, dis_Fee);
                }
            } catch (Exception e) {
                Toast.makeText(My_DD_Dlg.this, "弹单页面异常，请反馈:" + e.toString(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            Toast.makeText(getApplicationContext(), "界面异常，请截图反馈", Toast.LENGTH_LONG).show();
            return;
        }
    }

    /**
     * Formats a timestamp as "MM-dd HH:mm" in the default time zone. Any input that is not 13
     * digits gets "000" appended, so a 10-digit seconds value becomes milliseconds. A parse
     * failure returns "".
     */
    public static String stampToTimeAD(String time_Stamp) {
        String ToTime = "";

        try {
            // 不足13位时补齐为毫秒
            if (time_Stamp.length() != 13) time_Stamp += "000";
            long timeStamp = Long.parseLong(time_Stamp);
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("MM-dd HH:mm");
            ToTime = sdf.format(new Date(timeStamp));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ToTime;
    }

    /**
     * GB2312 encodes a Chinese character as two bytes and ASCII as one, and ISO-8859-1 turns each
     * byte back into one char, so the returned length is the GB2312 byte count. An unsupported
     * charset throws to the caller.
     */
    private static int getStringRealLength(String str) throws Exception {
        String str1 = new String(str.getBytes("GB2312"), "iso-8859-1");
        return str1.length();
    }

    /**
     * Sets the 12-hour HOUR field of the current time to 11, keeping AM or PM, minutes and
     * seconds, and formats the result as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getOneHoursLaterTime() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR, 11);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime());
    }

    private void changeToSpeaker(AudioManager audioMgr) {
    }

    public void changeToSpeakerBK(AudioManager audioMgr) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Class<BluetoothAdapter> bluetoothAdapterClass = BluetoothAdapter.class;

        try {
            Method method = bluetoothAdapterClass.getDeclaredMethod("getConnectionState", (Class[]) null);
            method.setAccessible(true);
            // 查询蓝牙连接状态，结果未使用
            ((Integer) method.invoke(adapter, (Object[]) null)).intValue();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= 21) {
            audioMgr.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            audioMgr.setMode(AudioManager.MODE_NORMAL);
        }
        audioMgr.stopBluetoothSco();
        audioMgr.setBluetoothScoOn(false);
        audioMgr.setSpeakerphoneOn(true);

    }

    /**
     * Routes audio to a Bluetooth SCO headset. It uses communication mode on API 21 and up and
     * normal mode below, then switches the speakerphone off.
     */
    private void changeToHeadset(AudioManager audioMgr) {
        if (Build.VERSION.SDK_INT >= 21) {
            audioMgr.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            audioMgr.setMode(AudioManager.MODE_NORMAL);
        }
        audioMgr.startBluetoothSco();
        audioMgr.setBluetoothScoOn(true);
        audioMgr.setSpeakerphoneOn(false);
    }


    /**
     * Speaks only if TTSUtils.stop() returns 0; otherwise a toast is shown. The speak call runs on
     * a new thread so the UI is not blocked, and it reports its state through handlerAisound.
     */
    public void ttsRead(String readStr) {
        String n = readStr;
        try {
            audioMgr = (AudioManager) getSystemService(AUDIO_SERVICE);
            changeToSpeaker(audioMgr);

            // With YinLiangAuTO set, the music stream is raised to its maximum before speaking.
            if (CARURL.YinLiangAuTO) {
                int maxvoice = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, maxvoice, AudioManager.FLAG_PLAY_SOUND);
            }

            if (TTSUtils.getInstance().stop() == 0) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handlerAisound.sendEmptyMessage(1);
                            // Tag is read from the static field when the thread runs, not when
                            // ttsRead is called.
                            TTSUtils.getInstance().speak(n, Tag);
                        } catch (Exception Exception2) {
                            handlerAisound.sendEmptyMessage(-1);
                            Exception2.printStackTrace();
                        }
                    }
                }).start();
            } else {
                Toast.makeText(this, "356My_DD语音朗读异常，请清理手机缓存并重新打开程序", Toast.LENGTH_LONG).show();
            }
        } catch (Exception Exception1) {
            Exception1.printStackTrace();
            Log.e("190", Exception1.toString());
            Toast.makeText(this, "362My_DD语音朗读异常，请清理手机缓存并重新打开程序" + Exception1.toString(), Toast.LENGTH_LONG).show();
        }

    }

    /**************************************************************************************************************
     创建页面
     **************************************************************************************************************/
    private void createView(String str_from, String str_to, String NeedTime, String dis_Fee) {
        // Cleared so a new order starts in the not-grabbing state that handlerTime checks.
        isClickQiang = false;

        try {
            // isPlaying stays true while the prompt is up; CloseView clears it unless a grab is in
            // progress.
            CARURL.isPlaying = true;
            // The order is marked read as soon as it is shown, so a repeat of the same Tag and TID
            // is caught by queryRead in onCreate.
            mgr.isread(Long.parseLong(Tag), Integer.parseInt(TID));
            Log.e("My_DD_Dlg", "++++++++459+CARURL.isPlaying=true" + Tag);

            Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
            int ori = mConfiguration.orientation; //获取屏幕方向
            // Each orientation and order kind loads the same layout.
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                setContentView(R.layout.activity_new_order);//1080横屏
            } else {
                if (NeedTime.equals("0")) {
                    setContentView(R.layout.activity_new_order);//1080竖屏即时单
                } else if (!NeedTime.equals("0")) {
                    setContentView(R.layout.activity_new_order);//1080竖屏
                }
            }

            btn_qiang = (Button) findViewById(R.id.btn_qiang);//顶部
            TextView text_from = (TextView) findViewById(R.id.text_from);
            // Short place names of 16 characters or fewer are padded with 16 tabs; longer names
            // are shown as they are.
            text_from.setText(str_from.length() <= 16 ? str_from + "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t" : str_from);
            TextView text_to = (TextView) findViewById(R.id.text_to);
            text_to.setText(str_to.length() <= 16 ? str_to + "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t" : str_to);// 底部
            if (str_to.equals("0")) text_to.setText("");
            textViewTop = (TextView) findViewById(R.id.textViewTop);//顶部即时？
            textViewDis = (TextView) findViewById(R.id.textViewMoney);//顶部加费?
            if (NeedTime.equals("0"))
                textViewTop.setText("实时订单");
            else if (NeedTime.equals("-1"))
                textViewTop.setText("礼品单");
            else {
                // The year prefixes are removed from the reservation time in the header.
                textViewTop.setText("" + NeedTime.replace("2021-", "").replace("2022-", "").replace("2020-", ""));//顶部预约时间
            }

            textViewDis.setText(dis_Fee);//顶部
            btn_qiang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Real orders post the grab. Test orders send -1, which handlerTime treats as
                    // a timeout close because isClickQiang is false, then stop speech and open the
                    // detail screen.
                    if (isTest == false)
                        PostQD();
                    else {
                        handlerTime.sendEmptyMessage(-1);
                        TTSUtils.getInstance().stop();
                        Toast.makeText(getApplicationContext(), "您已经学会抢单了!现在显示订单详情界面。抢单后请及时联系乘客确认。", Toast.LENGTH_SHORT).show();
                        dd_detail();
                    }
                }
            });

            Button btn_close_btn = (Button) findViewById(R.id.close_btn);// 关闭按钮
            btn_close_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Log.e("My_DD btn_close_btn", "setOnClickListener");
                        TTSUtils.getInstance().stop();
                        CloseView();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The timer starts only after btn_qiang is bound, because every tick changes that
            // button.
            startTime();
        }
        catch (Exception e) {
            Toast.makeText(getApplicationContext(), "dd抢单模块异常516:" + e.toString(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Timer ticks, the receiver, the buttons and dd_detail can all call this. The isFinishing
     * guard makes every call after the first do nothing, and finish runs in finally even if
     * marking the order read throws.
     */
    private void CloseView() {
        if (!My_DD_Dlg.this.isFinishing()) {
            try {
                if (Tag != null && !Tag.isEmpty() && !Tag.equals(""))
                    mgr.isread(Long.parseLong(Tag), Integer.parseInt(TID));
                // After a grab click isPlaying stays true and the timer is stopped, so a later
                // order does not start speaking over the grab in progress.
                if (!isClickQiang) CARURL.isPlaying = false;
                if (mTimer != null) mTimer.cancel();
                // MainActivity is brought back to the front only when the prompt closes without a
                // grab, for a real order, and only when JmpList is set.
                if (!isClickQiang && !isTest && CARURL.JmpList) {
                    Log.e("My_DD_Dlg532", "pop MainActivity" + Tag);
                    Intent dd = new Intent(My_DD_Dlg.this, MainActivity.class);
                    dd.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(dd);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(My_DD_Dlg.this, "关闭时异常！建议重新启动程序 err:" + e.toString(), Toast.LENGTH_SHORT).show();
            } finally {
                Log.e("My_DD_Dlg", "finish" + Tag);
                finish();
            }
        }
    }


    /**************************************************************************************************************
     启动定时器
     **************************************************************************************************************/
    private void setTimerTask() {
        // The first tick comes after 10 ms and the rest follow every 1000 ms. Each tick lowers the
        // static JiSHi and posts it, so the value keeps falling below zero until handlerTime
        // cancels the timer.
        try {
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        // 定时执行代码
                        JiSHi--;
                        handlerTime.sendEmptyMessage(JiSHi);
                    } catch (Exception e) {
                        // A failed tick is reported as -1, which closes the prompt unless a grab
                        // is in progress.
                        handlerTime.sendEmptyMessage(-1);
                    }
                }
            }, 10, 1000);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "抢单模块异常598:" + e.toString(), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Any earlier timer is cancelled first, so only one countdown changes the shared JiSHi.
     */
    private void startTime() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        ownTimer = mTimer;
        setTimerTask();
    }


    private void map() {
        Intent intent = new Intent();
        intent.setClass(My_DD_Dlg.this, Plc_Map.class);
        Bundle bundle = new Bundle();
        bundle.putString("iLAT", iLAT);
        bundle.putString("iLNG", iLNG);
        bundle.putString("Mob", Mob);
        bundle.putString("Addr", Place);
        bundle.putBoolean("isGPS", false);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Opens DD_Push with the test flag set. Null fields are replaced with "0" or "测试单" so the
     * detail screen always gets a value, and then this prompt closes.
     */
    private void dd_detail() {
        Intent i = new Intent(My_DD_Dlg.this, DD_Push.class);
        Bundle bundle3 = new Bundle();
        bundle3.putString("Tag", "测试单");
        if (Mob != null) bundle3.putString("Mob", Mob);
        else bundle3.putString("Mob", "测试单");
        if (Place != null) bundle3.putString("Place", Place);
        else bundle3.putString("Place", "0");
        if (GotoPlace != null) bundle3.putString("GotoPlace", GotoPlace);
        else bundle3.putString("GotoPlace", "0");
        if (NeedTime != null) bundle3.putString("NeedTime", NeedTime);
        else bundle3.putString("NeedTime", "0");
        bundle3.putString("Fee", Fee);
        bundle3.putString("fName", "0");
        bundle3.putString("iLAT", iLAT);//上车点纬度
        bundle3.putString("iLNG", iLNG);//上车点经度
        bundle3.putString("iLAT2", "0");
        bundle3.putString("iLNG2", "0");
        bundle3.putString("isOK", "0");
        bundle3.putInt("DIS", DIS);
        bundle3.putBoolean("isTest", true);
        bundle3.putBoolean("isNew", isNew);
        i.putExtras(bundle3);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
        CloseView();
    }

    /**
     * isClickQiang is set first, so handlerTime shows grab progress and waits until -6 before
     * closing. The order fields are copied into a bundle and handed to MyPostPushService; the
     * progress dialog stays up until onDestroy dismisses it.
     */
    private void PostQD() {
        try {
            isClickQiang = true;
            myDialog = new CustomProgressDialog(My_DD_Dlg.this);
            myDialog.setMessage("努力抢单中,请稍侯...");
            myDialog.show();

            Bundle bundle = new Bundle();
            bundle.putString("ID", ID);
            bundle.putString("TID", TID);
            bundle.putString("Tag", Tag);
            bundle.putString("Mob", Mob);
            bundle.putString("Place", Place);
            bundle.putString("GotoPlace", GotoPlace);
            bundle.putString("fName", "0");
            bundle.putString("NeedTime", NeedTime);
            bundle.putString("Fee", Fee);
            bundle.putString("iLAT", iLAT);
            bundle.putString("iLNG", iLNG);
            bundle.putString("iLAT2", iLAT2);//自填的新目标点纬度
            bundle.putString("iLNG2", iLNG2);//自填的新目标点经度
            bundle.putString("PinChe", "0");
            bundle.putString("isOK", "0");
            bundle.putString("Fuwu", Fuwu);
            bundle.putString("mTag", mTag);
            bundle.putInt("DIS", DIS);
            btn_qiang.setText("抢单中\n* *");
            btn_qiang.setEnabled(false);

            Intent intent = new Intent(this, com.lordenex.driver.MyPostPushService.class);
            intent.setAction("com.lordenex.driver.MyPostPushService");
            intent.putExtras(bundle);
            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this.getApplicationContext(), "0301DD抢单异常,请反馈:" + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cancels only this instance's timer, so a newer prompt's countdown in the static mTimer is
     * left running. It then dismisses the progress dialog and unregisters the receiver from the
     * application context.
     */
    @Override
    public void onDestroy() {
        if (ownTimer != null) {
            ownTimer.cancel();
        }
        if (myDialog != null && myDialog.isShowing())
            myDialog.dismiss();
        if (DdListUIbroadcastReceiver != null) {
            getApplication().unregisterReceiver(DdListUIbroadcastReceiver);
            DdListUIbroadcastReceiver = null;
            isReg=false;
        }
        super.onDestroy();

        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 广播接收者
     */
    private class UpdateDdDlgUIBroadcastReceiver extends BroadcastReceiver {
        /**
         * FailACT "2" marks speech as finished. Otherwise, with FastRead on, a broadcast for this
         * TID closes the prompt, and speech is stopped first when it came from a different UID.
         * Missing extras or FailACT throw, and the catch shows a toast.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Bundle bundle = intent.getExtras();
                String tmpTag = bundle.getString("Tag");
                String tmpTid = bundle.getString("Tid");
                String tmpUid = bundle.getString("Uid");
                String FailACT = bundle.getString("FailACT");
                if (tmpTid == null) tmpTid = "0";
                if (tmpUid == null) tmpUid = "0";
                Log.e("dd_Dlg onReceive", "Tag=" + Tag + " tmpUid:" + tmpUid + " FailACT=" + FailACT);
                if (FailACT.equals("2")) {
                    isReadFinish = true;
                    Log.w("dd_Dlg onReceive", "Tag=" + Tag + " tmpUid:" + tmpUid + " isReadFinish=true");
                } else if (CARURL.FastRead) {
                    if (tmpTid.equals(TID)) {
                        if (!tmpUid.equals(CARURL.UID)) TTSUtils.getInstance().stop();
                        CloseView();
                    }
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "My_DD_Lock异常103，请反馈:" + e.toString(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

}
