/*
 * Shows an incoming order as a full-screen popup that can appear over the lock screen, reads it
 * aloud, and lets the driver grab it before a countdown runs out. onCreate takes the order from
 * the intent extras, or uses built-in demo values when there are none, then builds the spoken text
 * and a countdown length, and calls createView. createView fills the layout, records the order as
 * read in DBManager and starts a one-second Timer whose ticks go to handlerTime on the main
 * thread. handlerTime drives the button text and closes the popup through CloseView; PostQD hands
 * a grab to MyPostPushService; a broadcast receiver can mark reading finished or close the popup
 * for the same order. Almost all state is static, so it is shared with any other instance of this
 * activity.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class My_DD_Lock extends Activity {
    /**
     * Order timestamp in milliseconds, kept as text; parsed to long and used together with TID as
     * the key for read records in DBManager.
     */
    private static String Tag = "0";
    /**
     * "0" means the popup obeys the age and already-read filter in onCreate; any other value shows
     * it regardless.
     */
    private static String isPop = "0";
    private static String ID;
    private static String TID = "0";
    private static String Mob;
    private static String Place;
    private static String GotoPlace;
    private static String NeedTime;
    private static String Fee;
    /**
     * Coordinates stay as strings and are only passed on to the map, detail and grab screens.
     */
    private static String iLAT = "0";
    private static String iLNG = "0";
    private static String iLAT2 = "0";
    private static String iLNG2 = "0";
    private static String Fuwu;
    /**
     * Distance in metres; values over 1000 are shown in kilometres with one decimal.
     */
    private static int DIS = 0;
    private static boolean isNew = false;
    /**
     * Seconds left on the countdown; the timer thread decrements it each tick and keeps going
     * below zero after a grab.
     */
    private static int JiSHi = 13;
    /**
     * Number of ticks handled by handlerTime since onCreate reset it; gates the reading-only phase
     * and the fast-close rule.
     */
    private static int JiShi0 = 0;
    private static int bdlng = 0;
    private static int bdlat = 0;
    private static String readStr;
    private static Button btn_qiang;
    private static LinearLayout map;
    private static TextView textViewTop;
    private static TextView textViewDis;
    private static Timer timer;

    private static boolean QiangDanOK = false;
    /**
     * Set by PostQD; switches the countdown to the "grabbing" display and stops CloseView from
     * clearing CARURL.isPlaying or jumping to MainActivity.
     */
    private static boolean isClickQiang = false;
    private static DBManager mgr;
    /**
     * Becomes true when handlerAisound gets message 2 or a broadcast arrives with FailACT "2".
     */
    private static boolean isReadFinish = false;
    private static boolean isReg = false;
    /**
     * "1" in demo mode with no extras, "0" for a real order; decides what the grab button does.
     */
    private static String isTest = "1";
    private static final String ACTION_UPDATEUI = "action.updateDdListUI";
    private static AudioManager audioMgr = null;
    private UpdateDdDlgUIBroadcastReceiver DdListUIbroadcastReceiver = null;
    /**
     * Gets speech status codes: 1 speaking, 2 finished, -1 speaking failed, -2 voice library
     * failed; only 2 changes state.
     */
    private Handler handlerAisound = new Handler() {
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 1)
                    Log.e("272handlerBaiduAisound", "1-My_DD_Lock正在朗读");
                if (msg.what == 2) {
                    Log.e("272handlerBaiduAisound", "2-My_DD_Dlg朗读完毕,广播获得。");
                    isReadFinish = true;
                }
                if (msg.what == -1) {
                    Log.e("277handlerBaiduAisound", "-My_DD_Dlg朗读失败请重试");
                }
                if (msg.what == -2) {
                    Log.e("282handlerBaiduAisound", "-My_DD_Dlg加载语音库失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Static, so a new popup's startTime cancels the timer of an older one; ownTimer remembers
     * which timer this instance made so onDestroy cancels only that one.
     */
    private static Timer mTimer;
    private Timer ownTimer;
    private static CustomProgressDialog myDialog = null;

    /**
     * Compares by substring against the class name of the top activity of the most recent task.
     */
    private boolean isTopActivity(String activity) {
        ComponentName cn = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity;
        return cn.getClassName().contains(activity);
    }

    /**
     * Runs top to bottom: window flags, demo defaults, receiver registration, then either the
     * real-order path (filter, text, speech, countdown length) or the demo path, each ending in
     * createView.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = getWindow();
        // Lets the popup appear over the lock screen, wake the display, dismiss the keyguard and
        // keep the screen on while the countdown runs.
        win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        try {
            // Demo defaults, used as they stand when the intent has no extras and replaced field
            // by field when it does.
            Place = "测试单上车点";
            GotoPlace = "目的地";
            NeedTime = "0";
            iLAT = "35422821";
            iLNG = "119533261";
            Fee = "0";
            isTest = "1";
            JiShi0 = 0;
            isReadFinish = false;
            Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
            int ori = mConfiguration.orientation; //获取屏幕方向
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); //去掉信息栏
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_UPDATEUI);
            DdListUIbroadcastReceiver = new UpdateDdDlgUIBroadcastReceiver();
            // On API 33 and above the receiver is registered as not exported, so outside apps
            // cannot deliver ACTION_UPDATEUI; it is registered on the Application context, so
            // onDestroy must unregister it explicitly.
            if (Build.VERSION.SDK_INT >= 33) {
                getApplication().registerReceiver(DdListUIbroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getApplication().registerReceiver(DdListUIbroadcastReceiver, filter);
            }
            isReg = true;
            mgr = new DBManager(My_DD_Lock.this);
            Bundle bundle = this.getIntent().getExtras();
            if (bundle != null) {
                Tag = bundle.getString("Tag");
                ID = bundle.getString("ID");
                TID = bundle.getString("TID");
                isNew = bundle.getBoolean("isNew");
                Mob = bundle.getString("Mob");
                Place = bundle.getString("Place");
                GotoPlace = bundle.getString("GotoPlace");
                NeedTime = bundle.getString("NeedTime");
                Fee = bundle.getString("Fee");
                iLAT = bundle.getString("iLAT");
                iLNG = bundle.getString("iLNG");
                iLAT2 = bundle.getString("iLAT2");
                iLNG2 = bundle.getString("iLNG2");
                DIS = bundle.getInt("DIS");
                bdlng = bundle.getInt("bdlng");
                bdlat = bundle.getInt("bdlat");
                Fuwu = bundle.getString("Fuwu");
                isPop = bundle.getString("isPop");
                // A missing isPop extra is treated as "0", so the filter below applies.
                if (isPop == null) {
                    isPop = "0";
                }
                isTest = "0";

                //3分钟前的单子,已读单不显示
                String dis_Fee = "";
                long Nowtime = System.currentTimeMillis();
                // Tag must be numeric; otherwise the exception reaches the outer catch, which
                // shows a toast and never calls createView.
                long tagL = Long.parseLong(Tag);
                // Example: Tag 1,000,000 and now 1,200,000 gives 200,000 ms, more than the 180,000
                // ms (three minutes) limit, so with isPop "0" the popup closes at once; an order
                // already recorded as read closes the same way.
                if (((Nowtime - tagL > 180000)
                    || mgr.queryRead(Long.parseLong(Tag), Integer.parseInt(My_DD_Lock.TID))
                ) && isPop.equals("0")) {
                    finish();
                    return;
                } else if (isTopActivity("com.lordenex.driver.My_VDD_Lock")) {
                    finish();
                    return;
                } else {
                    // Example: DIS 1500 gives "1.5公里", DIS 800 gives "800米", exactly 1000 gives
                    // "1000米", and 0 leaves the text empty.
                    if (DIS != 0 && DIS > 1000) {
                        dis_Fee = String.format("%.1f", (float) DIS / 1000.0) + "公里";
                    } else if (DIS != 0) {
                        dis_Fee = DIS + "米";
                    }
                    // NeedTime "0" is an immediate order, "-1" a gift order, and any other value a
                    // booking time stamp.
                    if (!NeedTime.equals("0") && !NeedTime.equals("-1")) {
                        // The formatted time is written back into the static NeedTime, so
                        // createView, dd_detail and PostQD all get "MM-dd HH:mm" text, not the
                        // stamp.
                        NeedTime = stampToTimeAD(NeedTime);
                        readStr = "预约:" + NeedTime + "从" + Place;
                        JiSHi = 13;
                        // A destination of "0" or empty means none, so "到" and the place are not
                        // appended.
                        if (!GotoPlace.equals("0") && !GotoPlace.isEmpty() && !GotoPlace.equals(""))
                            readStr = readStr + "到" + GotoPlace;
                    } else if (NeedTime.equals("-1")) {
                        readStr = "礼品抢单:" + Place + GotoPlace;
                    } else {
                        readStr = dis_Fee + Place;
                        if (!GotoPlace.equals("0") && !GotoPlace.isEmpty() && !GotoPlace.equals(""))
                            readStr = readStr + "到" + GotoPlace;
                    }
                    if (!Fee.equals("0"))
                        readStr = readStr + "加费" + Fee + "元";
                    // Example: with ReadTimes 3 and text "A", the result is "A,重复:A,重复:A", then
                    // CARURL.ReadAD is put in front before speaking.
                    if (CARURL.YuYin) {
                        if (CARURL.ReadTimes == 2)
                            readStr = readStr + ",重复:" + readStr;
                        if (CARURL.ReadTimes == 3)
                            readStr = readStr + ",重复:" + readStr + ",重复:" + readStr;

                        readStr = CARURL.ReadAD + readStr;
                        ttsRead(readStr);
                    }
                    try {
                        // The countdown follows the text length: 60 GB2312 bytes give 60/3+1 = 21
                        // seconds, while 30 bytes give 11 and are raised to the 13-second floor;
                        // this runs even when speech is off.
                        JiSHi = getStringRealLength(readStr);
                        JiSHi = JiSHi / 3 + 1;
                        if (JiSHi < 13) JiSHi = 13;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    createView(Place, GotoPlace, NeedTime, dis_Fee);
                }
            } else {
                // Demo path: fixed 13-second countdown and no distance text; isTest stays "1".
                JiSHi = 13;
                createView(Place, GotoPlace, NeedTime, "");
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),
                    "弹单页面lock异常，请反馈:" + e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * A stamp that is not 13 digits is taken as seconds and gets "000" appended to become
     * milliseconds; formatting uses the device time zone, and any parse error returns "".
     */
    private static String stampToTimeAD(String time_Stamp) {
        String ToTime = "";
        try {
            long lt = 0;
            //不是13位时按秒补足为毫秒
            if (time_Stamp.length() != 13)
                time_Stamp += "000";
            lt = Long.parseLong(time_Stamp);
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
            ToTime = sdf.format(new Date(lt));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ToTime;
    }


    /**
     * Encoding to GB2312 and decoding as ISO-8859-1 turns each byte into one char, so the length
     * is the byte count: "抢单A" counts 2+2+1 = 5.
     */
    private static int getStringRealLength(String str) throws Exception {
        String str1=new String( str.getBytes("GB2312"),"iso-8859-1");
        return str1.length();
    }

    private void changeToSpeaker(AudioManager audioMgr) {
    }

    private void changeToSpeakerBK(AudioManager audioMgr) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            audioMgr.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            audioMgr.setMode(AudioManager.MODE_NORMAL);
        }
        audioMgr.stopBluetoothSco(); // 关闭sco
        audioMgr.setBluetoothScoOn(false); // 关闭bluetooth sco
        audioMgr.setSpeakerphoneOn(true); // 打开扬声器 --扬声器能开，但是蓝牙肯定没有声音
    }

    private void changeToHeadset(AudioManager audioMgr) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            audioMgr.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            audioMgr.setMode(AudioManager.MODE_NORMAL);
        }

        audioMgr.startBluetoothSco();
        audioMgr.setBluetoothScoOn(true); // 打开bluetooth sco
        audioMgr.setSpeakerphoneOn(false); // 关闭扬声器
    }

    /**
     * Routes to the speaker, optionally maxes music volume, then speaks only if stopping the
     * previous speech returned 0; otherwise it shows a toast and stays silent.
     */
    private void ttsRead(String readStr) {
        String textToRead = readStr;
        try {
            //语音后台播放
            audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            changeToSpeaker(audioMgr);

            // FLAG_PLAY_SOUND makes the volume change play its own tone.
            if (CARURL.YinLiangAuTO) {//自动调节到最大
                // 当前streamType的最大音量
                int maxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                //设置最大音量 ,FLAG_PLAY_SOUND调节时播放提示音
                audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume,
                        AudioManager.FLAG_PLAY_SOUND);
            }
            if(TTSUtils.getInstance().stop() == 0) {
                // Speaking runs on a new thread; status goes back through handlerAisound, with -1
                // if speak throws.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            handlerAisound.sendEmptyMessage(1);
                            // Tag is passed with the text, keyed to the current order.
                            TTSUtils.getInstance().speak(textToRead, My_DD_Lock.Tag);
                        } catch (Exception e) {
                            handlerAisound.sendEmptyMessage(-1);
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else {
                Toast.makeText(My_DD_Lock.this, "293My_DD_Lock语音朗读异常，请清理手机缓存并重新打开程序", Toast.LENGTH_LONG).show();}

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("190", e.toString());
            Toast.makeText(My_DD_Lock.this, "299My_DD_Lock语音朗读异常，请清理手机缓存并重新打开程序" + e.toString(), Toast.LENGTH_LONG).show();}

    }

    /**
     * Resets the grab flag, records the order as read at once so it will not pop up again, fills
     * the layout, wires both buttons and starts the countdown.
     */
    private void createView(String str_from, String str_to, String str_NeedTime, String dis_Fee) {
        isClickQiang = false;
        try {
            // Stays true while the popup is active; CloseView clears it unless a grab was made.
            CARURL.isPlaying = true;
            long tmptag = Long.parseLong(Tag);
            mgr.isread(tmptag, Integer.parseInt(My_DD_Lock.TID));//读完弹单，不再弹出,记录数据local

            Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
            int ori = mConfiguration.orientation; //获取屏幕方向
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                //横屏
                setContentView(R.layout.activity_new_order);
            } else {
                if (str_NeedTime.equals("0"))
                    setContentView(R.layout.activity_new_order);
                else
                    setContentView(R.layout.activity_new_order);
            }
            btn_qiang = (Button) findViewById(R.id.btn_qiang);

            TextView text_from = (TextView) findViewById(R.id.text_from);
            // Names of 16 chars or fewer get 16 tabs appended before display.
            if (str_from.length() <= 16) str_from += "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t";
            text_from.setText(str_from);

            TextView text_to = (TextView) findViewById(R.id.text_to);
            if (str_to.equals("0")) {
                text_to.setText("");
            } else {
                if (str_to.length() <= 16) str_to += "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t";
                text_to.setText(str_to);
            }

            textViewTop = (TextView) findViewById(R.id.textViewTop);
            textViewDis = (TextView) findViewById(R.id.textViewMoney);
            // The header shows the order type, or the booking time for booked orders.
            if (str_NeedTime.equals("0"))
                textViewTop.setText("实时订单");
            else if (str_NeedTime.equals("-1"))
                textViewTop.setText("礼品单");
            else
                textViewTop.setText("" + str_NeedTime.replace("2021-", "").replace("2022-", "").replace("2020-", ""));
            textViewDis.setText(dis_Fee);

            btn_qiang.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Real orders go to PostQD; in demo mode it stops speech, opens the detail
                    // screen and closes, and the -1 message then finds the activity finishing, so
                    // its CloseView returns early.
                    if (isTest.equals("0")) {
                        PostQD();
                    } else {
                        My_DD_Lock.this.handlerTime.sendEmptyMessage(-1);
                        TTSUtils.getInstance().stop();
                        Toast.makeText(getApplicationContext(), "您已经学会抢单了!现在显示订单详情界面", Toast.LENGTH_SHORT).show();
                        dd_detail();
                    }

                }
            });
            //Close
            Button btn_close_btn = (Button) findViewById(R.id.close_btn);
            // Closing by hand also stops speech; CloseView records the read and finishes.
            btn_close_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        TTSUtils.getInstance().stop();
                        CloseView();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(),
                                "语音引擎异常，建议重新启动程序",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Must come after btn_qiang is set, because the first tick writes to it.
            startTime();
        } catch (Throwable t) {
            Toast.makeText(getApplicationContext(), "ddlock抢单模块异常442:" + t.toString(), Toast.LENGTH_LONG).show();
            t.printStackTrace();
        }
    }

    /**
     * The isFinishing guard lets several paths (timeout, fast close, broadcast, buttons) call this
     * without closing twice.
     */
    private void CloseView() {
        if (isFinishing())
            return;
        try {
            // Records the read again, using the stored Tag and TID.
            if (Tag != null && !Tag.isEmpty() && !Tag.equals("")) {
                mgr.isread(Long.parseLong(Tag), Integer.parseInt(TID));
            }
            if (!isClickQiang)
                CARURL.isPlaying = false;
            // With CARURL.JmpList set and no grab made, the order list in MainActivity is brought
            // to the front instead of starting a new copy.
            if (!isClickQiang && CARURL.JmpList) {
                Log.e("My_DD_Lock", "pop MainActivity" + Tag);
                Intent dd = new Intent(My_DD_Lock.this, MainActivity.class);
                dd.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(dd);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),
                    "语音引擎异常，建议重新启动程序",
                    Toast.LENGTH_SHORT).show();
        } finally {
            Log.e("My_DD_Lock", "finish" + Tag);
            // In finally, so the popup closes even when recording the read throws.
            finish();
        }
    }

    /**
     * First tick after 10 ms, then every 1000 ms; the tick runs on the timer thread and only posts
     * the new JiSHi value, so all view changes happen in handlerTime on the main thread.
     */
    private void setTimerTask() {
        try {
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        JiSHi--;
                        My_DD_Lock.this.handlerTime.sendEmptyMessage(JiSHi);
                    } catch (Exception e) {
                        // A failed tick posts -1, which closes the popup unless a grab is in
                        // progress.
                        My_DD_Lock.this.handlerTime.sendEmptyMessage(-1);
                    }
                }
            }, 10, 1000);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "errDDLock1936" + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cancels whatever timer the static field holds, even one from another popup, before starting
     * a fresh one.
     */
    private void startTime() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        ownTimer = mTimer;
        setTimerTask();
    }

    /**
     * msg.what is the seconds left: positive while counting, 0 at timeout, negative after timeout
     * or for the demo close signal.
     */
    private Handler handlerTime = new Handler() {
        @Override
        //每秒倒计时，在主线程刷新抢单按钮
        public void handleMessage(Message msg) {
            JiShi0++;
            try {
                // At zero without a grab, the popup closes; after a grab, the countdown runs on
                // into negatives.
                if (msg.what == 0) {  //显示剩余的0
                    if (!isClickQiang) {
                        btn_qiang.setText("抢单\n0");
                        btn_qiang.setEnabled(false);
                        mTimer.cancel();
                        CloseView();
                    }
                } else if (msg.what > 0) {//剩余大于0
                    if (isClickQiang) {//已经抢单 只显示抢单中
                        // Alternates one and two stars each second while the grab is pending.
                        if (msg.what % 2 == 0)
                            btn_qiang.setText("抢单中\n*");
                        else if (msg.what % 2 == 1)
                            btn_qiang.setText("抢单中\n* *");
                        else
                            btn_qiang.setText("抢单中\n***");
                        btn_qiang.setEnabled(false);
                    } else {
                        //前6秒读单中,不能抢单
                        if (JiShi0 < 6) {
                            btn_qiang.setBackgroundColor(Color.GRAY);
                            btn_qiang.setText("读单中\n" + (msg.what));
                            btn_qiang.setEnabled(false);
                        } else {
                            // Fast close: for an order that is not new, with fast read on and
                            // speech finished, the popup closes after the eleventh tick.
                            if (!isNew && CARURL.FastRead == true && isReadFinish == true && JiShi0 > 11) {
                                mTimer.cancel();
                                CloseView();
                            } else {
                                // From 5 seconds left and up the button is orange and enabled;
                                // below 5 it turns red with new text, and its enabled state stays
                                // as the last tick left it.
                                if (msg.what >= 5) {
                                    btn_qiang.setBackgroundColor(Color.rgb(233, 113, 44));
                                    btn_qiang.setEnabled(true);
                                    btn_qiang.setText("抢单\n" + (msg.what));
                                } else {
                                    btn_qiang.setBackgroundColor(Color.RED);
                                    btn_qiang.setText("远距离可抢单\n" + (msg.what));
                                }
                            }
                        }
                    }
                } else if (msg.what < 0) {//未抢单或抢单后超过5秒则关闭
                    // Without a grab any negative value closes; with a grab it waits until -6,
                    // about six seconds past zero, for the result.
                    if (!isClickQiang || (isClickQiang && msg.what < -5)) {
                        btn_qiang.setText("抢单\n ");
                        btn_qiang.setEnabled(false);
                        mTimer.cancel();
                        CloseView();
                    }
                    if (isClickQiang) {
                        // Java keeps the sign of the dividend, so -3 % 2 is -1 and odd negatives
                        // take the second branch.
                        if (msg.what % 2 == 0) {
                            btn_qiang.setText("抢单中\n*");
                        } else if (msg.what % 2 == -1) {
                            btn_qiang.setText("抢单中\n* *");
                        } else {
                            btn_qiang.setText("抢单中\n***");
                        }
                        btn_qiang.setEnabled(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "抢单模块启动失败，请检查网络连接并重新启动程序", Toast.LENGTH_SHORT).show();
            }

        }
    };

    private void map() {
        Intent intent = new Intent();
        intent.setClass(My_DD_Lock.this, Plc_Map.class);
        Bundle bundle = new Bundle();//调传递过去的参数
        bundle.putString("iLAT", iLAT);
        bundle.putString("iLNG", iLNG);
        bundle.putString("Mob", Mob);
        bundle.putString("Addr", Place);
        bundle.putBoolean("isGPS", false);//定位
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Lifts a restricting keyguard, opens DD_Push with the current order (or "测试单" and "0" for
     * missing fields) and closes the popup.
     */
    private void dd_detail() {
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (km.inKeyguardRestrictedInputMode()) {
            KeyguardManager.KeyguardLock keyguardLock = km.newKeyguardLock("");
            keyguardLock.disableKeyguard();
        }
        Intent i = new Intent(My_DD_Lock.this, DD_Push.class);
        Bundle bundle = new Bundle();
        bundle.putString("Tag", "测试单");
        if (Mob != null) {
            bundle.putString("Mob", Mob);
        } else {
            bundle.putString("Mob", "测试单");
        }
        if (Place != null) {
            bundle.putString("Place", Place);
        } else {
            bundle.putString("Place", "0");
        }
        if (GotoPlace != null) {
            bundle.putString("GotoPlace", GotoPlace);
        } else {
            bundle.putString("GotoPlace", "0");
        }
        if (NeedTime != null) {
            bundle.putString("NeedTime", NeedTime);
        } else {
            bundle.putString("NeedTime", "0");
        }
        bundle.putString("Fee", Fee);
        bundle.putString("iLAT", iLAT);
        bundle.putString("iLNG", iLNG);
        bundle.putString("fName", "0");
        bundle.putString("iLAT2", "0");
        bundle.putString("iLNG2", "0");
        bundle.putString("isOK", "0");
        bundle.putString("Fuwu", Fuwu);
        bundle.putInt("DIS", My_DD_Lock.DIS);
        bundle.putBoolean("isNew", isNew);

        i.putExtras(bundle);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
        //关闭此刻最新的Activity 其实也就是抢单界面
        CloseView();
    }

    /**
     * Sets isClickQiang first, so the next tick shows "grabbing" and no timeout path jumps to the
     * list.
     */
    private void PostQD() {
        try {
            //接单中
            isClickQiang = true;
            myDialog = new CustomProgressDialog(My_DD_Lock.this);
            myDialog.setMessage("努力抢单中,请稍侯...");
            myDialog.show();

            Bundle myBundle = new Bundle();
            myBundle.putString("ID", ID);
            myBundle.putString("TID", TID);
            myBundle.putString("Tag", Tag);
            myBundle.putString("Mob", Mob);
            myBundle.putString("Place", Place);
            myBundle.putString("GotoPlace", GotoPlace);
            myBundle.putString("fName", "0");
            myBundle.putString("NeedTime", NeedTime);
            myBundle.putString("Fee", Fee);
            myBundle.putString("iLAT", iLAT);
            myBundle.putString("iLNG", iLNG);
            myBundle.putString("iLAT2", iLAT2);
            myBundle.putString("iLNG2", iLNG2);
            myBundle.putString("PinChe", "0");
            myBundle.putString("isOK", "0");
            myBundle.putInt("DIS", My_DD_Lock.DIS);
            myBundle.putString("Fuwu", Fuwu);
            // mTag is read straight from the launch intent rather than from the stored fields.
            myBundle.putString("mTag", getIntent().getStringExtra("mTag"));
            btn_qiang.setText("抢单中\n* *");
            btn_qiang.setEnabled(false);

            Intent bService = new Intent(this, MyPostPushService.class);
            bService.setAction("com.lordenex.driver.MyPostPushService");
            bService.putExtras(myBundle);
            // The grab request is sent by MyPostPushService; the popup stays open with the
            // progress dialog until the negative countdown or a broadcast closes it.
            startService(bService);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "0301DD抢单异常,请反馈:" + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clearing the receiver reference stops a second unregister, which would throw IllegalArgumentException.
     */
    public void onDestroy() {
        // Cancels only this instance's timer, so a newer popup's timer in the static field keeps
        // running.
        if (ownTimer != null) {
            ownTimer.cancel();
        }
        // The progress dialog is static and would leak this activity's window if left showing.
        if (myDialog != null && myDialog.isShowing()) {
            myDialog.dismiss();
        }
        if (DdListUIbroadcastReceiver != null) {
            getApplication().unregisterReceiver(DdListUIbroadcastReceiver);
            DdListUIbroadcastReceiver = null;
            isReg = false;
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
     * Handles ACTION_UPDATEUI broadcasts: FailACT "2" marks speech finished; any other value, with
     * fast read on, closes the popup when Tid matches this order.
     */
    private class UpdateDdDlgUIBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Bundle bundle = intent.getExtras();
                bundle.getString("Tag");
                // Missing Tid or Uid become "0"; a missing FailACT throws on the equals below and
                // ends in the toast.
                String tmpTid = bundle.getString("Tid");
                String tmpUid = bundle.getString("Uid");
                String FailACT = bundle.getString("FailACT");
                if (tmpTid == null) tmpTid = "0";
                if (tmpUid == null) tmpUid = "0";
                Log.e("dd_Lock onReceive", "Tag=" + Tag + " tmpUid:" + tmpUid + " FailACT=" + FailACT);
                if (FailACT.equals("2")) {//朗读完毕
                    isReadFinish = true;
                    Log.w("dd_Dlg_lock onReceive", "Tag=" + Tag + " tmpUid:" + tmpUid + " isReadFinish=true");
                } else {
                    if (CARURL.FastRead) {
                        if (tmpTid.equals(TID)) {//同一订单的广播,关闭自己
                            // Speech is stopped only when the broadcast's Uid differs from
                            // CARURL.UID; in both cases the popup closes.
                            if (!tmpUid.equals(CARURL.UID)) {
                                TTSUtils.getInstance().stop();
                            }
                            CloseView();
                        }
                    }
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "My_DD异常94，请反馈:" + e.toString(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }
}
