/*
 * Shows a full-screen order alert that can appear over the lock screen, plays the order's audio
 * clip from a remote URL, and runs a one-second countdown during which the driver may tap to grab
 * the order. onCreate loads a real order from the launching intent's extras, or builds a practice
 * order when there are none, then createView builds the layout and startTime starts a Timer. The
 * Timer's ticks are passed to handlerTime on the main thread, which updates the button and closes
 * the alert. Grabbing hands the order to MyPostPushService, while the practice order opens
 * DD_V_Push. Order data, countdown values and views are static fields shared with any other
 * instance, and CloseView is the usual exit that marks the order read, stops audio and finishes.
 */
package com.lordenex.driver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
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
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class My_VDD_Dlg extends Activity {
    private static Timer timer = null;

    /**
     * Text built from the order's place, destination and fee; the practice branch measures its
     * byte length to size the countdown.
     */
    private static String readStr;//播报语句
    private static String ID;
    /**
     * Tag holds a millisecond timestamp as text, since onCreate parses it as a long and compares
     * it with System.currentTimeMillis(); when isPop is "0" the staleness check in onCreate
     * applies, and mTag "1" or "6" switches the displayed labels.
     */
    private static String Tag = "",isPop="0", mTag = "0";
    /**
     * Parsed as an int for the read-state database calls and matched against the "Tid" extra in
     * the receiver; it must hold a number whenever Tag does.
     */
    private static String TID = "0";
    private static String Place, GotoPlace;
    private static String Mob, Fee, NeedTime, PinChe, isOK;
    /**
     * Coordinates kept as text, parsed to int for the practice-order distance; the "0" defaults
     * are replaced in onCreate before use.
     */
    private static String iLAT = "0", iLNG = "0", iLAT2="0", iLNG2="0";
    /**
     * ossUrl "-1" selects the plain audio URL in wavRead; any other value selects the second base
     * URL with ossUrl as the query string.
     */
    private static String fName,Fuwu,fASt="0",ossUrl="-1";
    private static int DIS=0;
    private static boolean isNew = false;
    private static LinearLayout map;
    private static TextView tv_user_car;
    /**
     * Static so that handlerTime and the click listeners always reach the button built by the
     * latest createView call.
     */
    private static Button btn_qiang;
    private static DBManager mgr;
    /**
     * Seconds left on the countdown. The Timer thread decrements it and sends it as msg.what, so
     * handlerTime receives the remaining seconds.
     */
    private static int JiSHi = 15;
    /**
     * Number of ticks handlerTime has handled; it is reset in onCreate and controls the reading
     * pause at the start.
     */
    private static int JiShi0 = 0;
    private static int bdlng = 0;
    private static int bdlat = 0;
    private static CustomProgressDialog myDialog = null;
    private static AudioManager audioMgr = null;
    private static TextView textViewTop,textViewDis;
    /**
     * isClickQiang is true once the grab request is sent, which switches the handler to the
     * progress display and keeps CloseView from clearing CARURL.isPlaying; isTest marks the
     * practice order.
     */
    private boolean QiangDanOK = false, isClickQiang = false, isTest = false, isReadFinish = false;
    private boolean isReg=false;
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private final static String ACTION_UPDATEUI = "action.updateDdListUI";
    private UpdateDdDlgUIBroadcastReceiver DdListUIbroadcastReceiver = null;

    /**
     * Static, so a new alert can cancel the countdown started by an earlier instance; ownTimer
     * keeps this instance's own reference for onDestroy.
     */
    private static Timer mTimer = null;
    private Timer ownTimer;
    /**
     * Receives speech status codes: 1 while speaking, 2 when done (sets isReadFinish), -1 on a
     * speaking failure, -2 when the voice library fails to load.
     */
    @SuppressLint("HandlerLeak")
    private Handler handlerAisound = new Handler() {
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 1) {
                    Log.e("272handlerBaiduAisound", "1-My_VDD_Dlg正在朗读");
                }
                if (msg.what == 2) {
                    Log.e("272handlerBaiduAisound", "2-My_VDD_Dlg朗读完毕,广播获得。");
                    isReadFinish = true;
                }
                if (msg.what == -1) {
                    Log.e("277handlerBaiduAisound", "-1My_VDD_Dlg朗读失败请重试");
                }
                if (msg.what == -2) {
                    Log.e("282handlerBaiduAisound", "-2My_VDD_Dlg加载语音库失败");
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Runs on the main thread once per Timer tick with the remaining seconds in msg.what, and
     * drives the button text, colour and enabled state. It closes the alert when time runs out.
     */
    @SuppressLint("HandlerLeak")
    private Handler handlerTime = new Handler() {
        public void handleMessage(Message msg) {
            // Counted for every message, including the -1 sent by the practice click, so it
            // follows ticks handled rather than seconds of the countdown.
            JiShi0++;//计时已过的秒数
            try {
                if (msg.what == 0) {
                    // After a grab, reaching zero does not close; the negative branch keeps
                    // showing progress for a few more ticks.
                    if (!isClickQiang) {
                        btn_qiang.setText("抢单\n0");
                        btn_qiang.setEnabled(false);//0的时候让他无法点击
                        mTimer.cancel();
                        CloseView();
                    }
                }
                else if (msg.what > 0) {
                    if (isClickQiang) {
                        // A positive value modulo 2 is always 0 or 1, so the text alternates
                        // between one and two stars each second.
                        if (msg.what % 2 == 0) {
                            btn_qiang.setText("抢单中\n*");
                        }
                        else if (msg.what % 2 == 1) {
                            btn_qiang.setText("抢单中\n* *");
                        }
                        else {
                            btn_qiang.setText("抢单中\n***");
                        }
                        btn_qiang.setEnabled(false);
                    }
                    else if (JiShi0 < 6) {//0-5秒无论 isnew true false不管。让他停住6秒。再倒。
                        btn_qiang.setBackgroundColor(Color.GRAY);
                        btn_qiang.setText("读单中\n" + msg.what);
                        btn_qiang.setEnabled(false);
                    } else if (!isNew && !isTest) {
                        // With fast reading on, tick 12 closes the alert. From 15 that tick
                        // carries 3, so only the short red phase before it is shown.
                        if (CARURL.FastRead && JiShi0 > 11) {
                            mTimer.cancel();
                            CloseView();
                        }
                        else {
                            // At five seconds or more the button is orange and enabled. Below five
                            // it turns red with a different label, and it stays enabled because
                            // nothing disables it again.
                            if (msg.what >= 5) {
                                btn_qiang.setBackgroundColor(Color.rgb(233, 113, 44));
                                btn_qiang.setEnabled(true);
                                btn_qiang.setText("抢单\n" + msg.what);
                            } else {
                                btn_qiang.setBackgroundColor(Color.RED);
                                btn_qiang.setText("远距离可抢单\n" + msg.what);
                            }
                        }
                    } else if (msg.what >= 5) {
                        btn_qiang.setBackgroundColor(Color.rgb(233, 113, 44));
                        btn_qiang.setEnabled(true);
                        btn_qiang.setText("抢单\n" + msg.what);
                    } else {
                        btn_qiang.setBackgroundColor(Color.RED);
                        btn_qiang.setText("远距离可抢单\n" + msg.what);
                    }
                }
                else if (msg.what < 0) {
                    // && binds tighter than ||, so this closes at once when nothing was grabbed;
                    // after a grab it waits until the count drops below -5, about five seconds
                    // past zero.
                    if (!isClickQiang||isClickQiang&&msg.what<-5) {
                        btn_qiang.setText("抢单\n ");
                        btn_qiang.setEnabled(false);//0的时候让他无法点击
                        mTimer.cancel();
                        CloseView();
                    }
                    if (isClickQiang) {
                        // Java's remainder keeps the sign of the dividend, so negative values give
                        // 0 or -1 and the two star patterns keep alternating.
                        if (msg.what % 2 == 0) {
                            btn_qiang.setText("抢单中\n*");
                        }
                        else if (msg.what % 2 == -1) {
                            btn_qiang.setText("抢单中\n* *");
                        }
                        else {
                            btn_qiang.setText("抢单中\n***");
                        }
                        btn_qiang.setEnabled(false);
                    }
                }
            }

            catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "errVdd538"+e.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Sets the window flags that wake the screen and show the alert above the keyguard, then sets
     * practice defaults that the extras overwrite. It registers the update receiver and chooses
     * between the real and practice branches. Any exception, including a failed number parse, is
     * shown as a toast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window win = getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Place = "测试单上车点";
        GotoPlace = "目的地";
        NeedTime = "0";
        try {
            Configuration mConfiguration = this.getResources()
                    .getConfiguration(); //获取设置的配置信息
            int ori = mConfiguration.orientation; //获取屏幕方向
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            // With no district value, the fallback coordinates come from preferences, and those
            // values become the practice order's pickup point.
            if (CARURL.QuXian.equals("0") || CARURL.QuXian.equals("") || CARURL.QuXian.isEmpty()
                    || CARURL.QuXian == null) {
                SharedPreferences sharedata = getSharedPreferences("awztaxi",
                        Context.MODE_PRIVATE);
                CARURL.qxLat = sharedata.getInt("qxLat", 35422821);
                CARURL.qxLng = sharedata.getInt("qxLng", 119533261);
            }
            iLAT = "" + CARURL.qxLat;
            iLNG = "" + CARURL.qxLng;
            Fee = "2";
            Tag = "0";
            isTest = true;
            JiShi0 = 0;
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_UPDATEUI);
            DdListUIbroadcastReceiver = new UpdateDdDlgUIBroadcastReceiver();
            // From API 33 a receiver registered at runtime must declare whether it is exported; it
            // is registered on the application context, so onDestroy must unregister it there.
            if (Build.VERSION.SDK_INT >= 33) {
                getApplication().registerReceiver(DdListUIbroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getApplication().registerReceiver(DdListUIbroadcastReceiver, filter);
            }
            // Lets onDestroy unregister exactly once, even when onCreate finishes early below.
            isReg = true;

            mgr = new DBManager(this);
            Bundle bundle = this.getIntent().getExtras();
            if (bundle != null) {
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
                iLAT = bundle.getString("iLAT");
                iLNG = bundle.getString("iLNG");
                iLAT2 = bundle.getString("iLAT2");
                iLNG2 = bundle.getString("iLNG2");
                fName = bundle.getString("fName");
                Fuwu = bundle.getString("Fuwu");
                DIS = bundle.getInt("DIS");
                bdlng = bundle.getInt("bdlng");
                bdlat = bundle.getInt("bdlat");
                isOK = bundle.getString("isOK");
                isPop = bundle.getString("isPop");
                ossUrl=bundle.getString("ossUrl");
                fASt = bundle.getString("fASt");
                // Missing extras get the same defaults the fields start with, so later equals
                // calls and the URL choice do not see null.
                if (fASt == null) fASt = "0";
                if (ossUrl == null) ossUrl = "-1";
                if (isPop == null) isPop = "0";
                isTest = false;
                if (mTag == null) mTag = "0";
                String dis_Fee = "";

                // Drops the alert when the order is more than 180000 ms old or already marked
                // read, unless isPop is not "0". onDestroy still runs and unregisters the receiver
                // after this finish.
                if ((System.currentTimeMillis() - Long.parseLong(Tag) > 180000 || mgr
                        .queryRead(Long.parseLong(Tag), Integer.parseInt(TID)))
                        && isPop.equals("0")) {
                    finish();
                    return;
                }

                // Another order dialog already on top takes precedence, so this one quits without
                // showing.
                if (isTopActivity("com.lordenex.driver.My_DD_Dlg")) {
                    finish();
                    return;
                }
                if (DIS != 0) {
                    // Distances above 1000 are shown in kilometres with one decimal, otherwise in
                    // metres. For example, 1500 shows as 1.5 followed by the kilometre unit and
                    // 800 as 800 metres; 0 leaves the text empty.
                    if (DIS > 1000) {
                        dis_Fee = String.format("%.1f", (float) DIS / 1000.0) + "公里";
                    }
                    else {
                        dis_Fee = DIS + "米";
                    }
                }
                // The label replaces the distance text but keeps any fee appended below.
                if (mTag.equals("1"))
                    dis_Fee = "电话语音单";
                if (!Fee.equals("0"))
                    dis_Fee += "\t加费" + Fee + "元";

                if (NeedTime.equals("-1")) {
                    JiSHi = 15;
                    readStr = "预约:" + NeedTime + "从" + Place;
                    if (!GotoPlace.equals("0"))
                        readStr = readStr + "到" + GotoPlace;
                }
                else if(NeedTime.equals("2")){
                    readStr = "语音单:" + fName;
                }
                else {
                    readStr = dis_Fee + Place;
                    if (!GotoPlace.equals("0"))
                        readStr = readStr + "到" + GotoPlace;
                }
                if (!Fee.equals("0"))
                    readStr += ",加费" + Fee + "元";
                wavRead(fName,ossUrl);

                try {
                    // JiSHi is static, so a value left over from an earlier alert below 15 is
                    // raised back to 15 here.
                    if (JiSHi < 15)
                        JiSHi = 15;
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                createView(Place, "请听语音", "实时订单", dis_Fee);
            }
            else {//点击测试单
                // Sums the absolute latitude and longitude differences, each scaled by its own
                // factor. For example, a latitude difference of 10000 alone gives 10000 * 111000 /
                // 1000000 = 1110; any result above 5000 is capped at 9999.
                DIS = (int) (Math.abs(CARURL.bdlat - Integer.parseInt(iLAT)) * 111000.0 / 1000000 + Math.abs(CARURL.bdlng - Integer.parseInt(iLNG)) * 90460.0 / 1000000);
                if (DIS > 5000)
                    DIS = 9999;
                NeedTime = "2";
                fName = "test.wav";

                String dis_Fee = "";
                if (DIS != 0) {
                    if (DIS > 1000) {
                        dis_Fee = String.format("%.1f", (float) DIS / 1000.0) + "公里";
                    }
                    else {
                        dis_Fee = DIS + "米";
                    }
                }
                // This assignment replaces the distance text computed above, so the practice alert
                // shows the fixed label plus the fee.
                dis_Fee = "语音单";
                if (!Fee.equals("0"))
                    dis_Fee += "\t加费" + Fee + "元";
                readStr = "语音订单测试";
                wavRead(fName,"-1");
                try {
                    // Byte length divided by 3. The practice text has 6 characters, or 12 bytes,
                    // which gives 4 and is then raised to 15.
                    JiSHi = getStringRealLength(readStr) / 3;

                    if (JiSHi < 15)
                        JiSHi = 15;
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                createView("语音测试单", "语音测试单", "实时订单", dis_Fee);
            }
        }

        catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "弹单页面Vdd异常，请反馈:" + ex.toString(), Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

    /**
     * Encoding to GB2312 and decoding as ISO-8859-1 gives one char per byte, so the result is the
     * encoded byte length. Characters outside ASCII count as 2 and ASCII characters as 1.
     */
    private static int getStringRealLength(String str) throws Exception {
        String str1 = new String(str.getBytes("GB2312"), "iso-8859-1");
        return str1.length();
    }

    /**
     * Returns the current time with the 12-hour HOUR field set to 11, formatted as date and
     * 24-hour time.
     */
    private static String getOneHoursLaterTime() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR, 11);
        SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dft.format(cal.getTime());
    }

    /**
     * Does nothing, so wavRead leaves audio routing as it is.
     */
    private void changeToSpeaker(AudioManager audioMgr) {
    }

    /**
     * Sends audio to the loudspeaker by stopping Bluetooth SCO. Devices from Lollipop use
     * communication mode and older ones normal mode.
     */
    public void changeToSpeakerBK(AudioManager audioMgr) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            audioMgr.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
        else {
            audioMgr.setMode(AudioManager.MODE_NORMAL);
        }
        audioMgr.stopBluetoothSco();
        audioMgr.setBluetoothScoOn(false);
        audioMgr.setSpeakerphoneOn(true);
    }

    /**
     * Mirror of changeToSpeakerBK: starts Bluetooth SCO and turns the loudspeaker off so audio
     * goes to the headset.
     */
    private void changeToHeadset(AudioManager audioMgr) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            audioMgr.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
        else {
            audioMgr.setMode(AudioManager.MODE_NORMAL);
        }
        audioMgr.startBluetoothSco();
        audioMgr.setBluetoothScoOn(true);
        audioMgr.setSpeakerphoneOn(false);
    }

    /**
     * Checks only the top activity of the most recent task, and matches when its class name
     * contains the given text.
     */
    private boolean isTopActivity(String cmdName) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ComponentName cn = manager.getRunningTasks(1).get(0).topActivity;
        if (cn.getClassName().contains(cmdName))
            return true;
        else
            return false;
    }

    /**
     * Builds the clip URL from the file name and plays it asynchronously on the music stream. When
     * auto volume is on, the stream is first set to its maximum. Playback starts in onPrepared,
     * and completion sets isReadFinish. Errors are only logged, so the alert still shows without
     * sound.
     */
    private void wavRead(final String fname,final String ossUrl) {
        audioMgr = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        changeToSpeaker(audioMgr);
        if (CARURL.YinLiangAuTO) {
            int maxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);// 获取系统最大音量
            audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_PLAY_SOUND);
        }
        String url=CARURL.VURL+fname;
        // A value other than "-1" selects the second base URL and passes ossUrl as the query
        // string.
        if(!ossUrl.equals("-1"))
            url=CARURL.VURL2+fname+"?"+ossUrl;
        Log.i("------------fname=======",fname+" my_Vdd url:"+url);
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();//重置为停止状态
                }
            }
            mediaPlayer.setDataSource(url);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlr) {
                    Log.i("------------fname=======","playing::::::::::"+fname);
                    CARURL.isPlaying=true;
                    mediaPlayer.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    isReadFinish = true;
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops any current speech, then speaks on a new thread so the main thread does not wait.
     * Status is posted to handlerAisound: 1 before speaking, -1 if the call throws.
     */
    private void ttsRead(final String n) {
        try {
            TTSUtils.getInstance().stop();
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        handlerAisound.sendEmptyMessage(1);
                        TTSUtils.getInstance().speak(n, Tag);
                    } catch (Exception ex) {
                        handlerAisound.sendEmptyMessage(-1);
                        ex.printStackTrace();
                    }
                }
            });
            thread.start();
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("190", ex.toString());
        }
    }

    /**
     * The NeedTime parameter hides the field of the same name and only picks the top label. Both
     * calls in onCreate pass the label text itself, so it reaches the last branch and is shown as
     * given. The method marks the order read, fills the views, wires both buttons and starts the
     * countdown.
     */
    private void createView(String str_from, String str_to,String NeedTime, String dis_Fee) {
        isClickQiang = false;
        try {
            Log.i("vdd_dlg","createView");
            CARURL.isPlaying=true;
            mgr.isread(Long.parseLong(Tag), Integer.parseInt(TID));
            Configuration mConfiguration = this.getResources()
                    .getConfiguration(); // 获取设置的配置信息

            int ori = mConfiguration.orientation; // 获取屏幕方向
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                setContentView(R.layout.activity_new_order);
            } else {
                setContentView(R.layout.activity_new_order);
            }

            btn_qiang = (Button) findViewById(R.id.btn_qiang);
            TextView text_from = (TextView) findViewById(R.id.text_from);
            tv_user_car = (TextView) findViewById(R.id.tv_user_car);

            // Pads strings of 16 characters or fewer with 16 tabs.
            if (str_from.length() <= 16) {
                str_from += "\t\t\t\t\t\t\t\t";
                str_from += "\t\t\t\t\t\t\t\t";
            }
            text_from.setText(str_from);
            TextView text_to = (TextView) findViewById(R.id.text_to);
            if (str_to.length() <= 16) {
                str_to += "\t\t\t\t\t\t\t\t";
                str_to += "\t\t\t\t\t\t\t\t";
            }
            text_to.setText(str_to);
            textViewTop = (TextView) findViewById(R.id.textViewTop);
            textViewDis = (TextView) findViewById(R.id.textViewMoney);
            tv_user_car.setText(PubUtils.stampToTime(Tag));

            if (NeedTime.equals("0")) {
                textViewTop.setText("实时订单");
            } else if (NeedTime.equals("2")) {
                textViewTop.setText("电话语音单");
            }
            else {
                // Removes the listed year prefixes so only the rest of the time text is shown.
                NeedTime = NeedTime.replace("2021-", "");
                NeedTime = NeedTime.replace("2022-", "");
                NeedTime = NeedTime.replace("2020-", "");
                textViewTop.setText(NeedTime + "");
            }
            if (mTag.equals("6"))
                textViewTop.setText("微信语音单");
            textViewDis.setText( dis_Fee);
            btn_qiang.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    // A real order sends the grab request. The practice order posts -1, which
                    // closes through the handler, but dd_detail runs first, opens the detail
                    // screen and closes; the later handler call then finds the activity finishing
                    // and returns.
                    if (!isTest) {
                        PostQD();
                    } else {
                        handlerTime.sendEmptyMessage(-1);
                        TTSUtils.getInstance().stop();
                        Toast.makeText(getApplicationContext(), "您已经学会抢单了!现在显示订单详情界面.抢单后请及时联系乘客确认。", Toast.LENGTH_SHORT).show();
                        dd_detail();
                    }
                }
            });
            Button btn_close_btn = (Button) findViewById(R.id.close_btn);
            btn_close_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    try {
                        CloseView();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            startTime();
        }
        catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "vdd抢单模块异常486:" + ex.toString(), Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }

    /**
     * Shared exit for the timer, the close button, the receiver and the practice flow. The
     * isFinishing guard makes repeat calls return at once. finish runs in the finally block even
     * if a step throws.
     */
    private void CloseView() {
        if (isFinishing()) {
            return;
        }
        try {
            // The practice order's Tag is "0", so it is also recorded as read here.
            if (Tag != null && !Tag.isEmpty() && !Tag.equals("")) {
                mgr.isread(Long.parseLong(Tag), Integer.parseInt(TID));
            }
            if (!isClickQiang) {//当不是抢单动作时
                CARURL.isPlaying = false;
            }
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.stop();
                }
                catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                finally {
                    mediaPlayer.release();
                }
            }
            // Setting it to null stops onDestroy from releasing the same player a second time.
            mediaPlayer = null;
            if (mTimer != null) {
                mTimer.cancel();
            }
            // Only an alert that was neither grabbed nor a practice order returns to the list, and
            // only when JmpList is set. The flags bring the existing MainActivity forward instead
            // of stacking a new one.
            if (!isClickQiang && !isTest && CARURL.JmpList) {//点击抢单了,或者是测试单，没有返回，直接退出,如果是点叉号的，返回列表
                Log.e("My_VDD_Dlg", "pop MainActivity" + Tag);
                Intent dd = new Intent(this, MainActivity.class);
                dd.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(dd);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "语音引擎异常，建议重新启动程序", Toast.LENGTH_SHORT).show();
        }
        finally {
            Log.e("My_VDD_Dlg", "finish" + Tag);
            finish();
        }
    }

    /**
     * Ticks every 1000 ms after a 10 ms delay on the Timer thread. Views cannot be touched there,
     * so each tick only sends the decremented count to handlerTime. A failure sends -1, which
     * closes the alert unless a grab is in progress.
     */
    private void setTimerTask() {
        try {
            mTimer.schedule(new TimerTask() {
                public void run() {
                    try {
                        JiSHi -= 1;
                        handlerTime.sendEmptyMessage(JiSHi);
                    } catch (Exception e) {
                        handlerTime.sendEmptyMessage(-1);
                    }
                }
            }, 10, 1000);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "errvdd1936" + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cancels whatever timer the static field holds, which may belong to an earlier instance,
     * before starting a new one. ownTimer lets onDestroy cancel this instance's timer without
     * stopping a newer alert's.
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
     * Setting isClickQiang first switches the handler to progress mode and keeps the countdown
     * from closing until it passes -5. The order is sent to MyPostPushService with PinChe and isOK
     * fixed at "0"; the progress dialog is dismissed in onDestroy.
     */
    private void PostQD() {
        try {
            isClickQiang = true;
            myDialog = new CustomProgressDialog(this);
            myDialog.setMessage("努力抢单中,请稍侯...");
            myDialog.show();
            Log.e("=====fwqqq===vdd602", "PostQD start");
            Bundle bundle = new Bundle();
            bundle.putString("ID", ID);
            bundle.putString("TID", TID);
            bundle.putString("Tag", Tag);
            bundle.putString("mTag", mTag);
            bundle.putString("Mob", Mob);
            bundle.putString("Place", Place);
            bundle.putString("GotoPlace", GotoPlace);
            bundle.putString("fName", fName);
            bundle.putString("NeedTime", NeedTime);
            bundle.putString("Fee", Fee);
            bundle.putString("iLAT", iLAT);
            bundle.putString("iLNG", iLNG);
            bundle.putString("iLAT2", iLAT2);
            bundle.putString("iLNG2", iLNG2);
            bundle.putString("PinChe", "0");
            bundle.putString("isOK", "0");
            bundle.putString("Fuwu", Fuwu);
            bundle.putString("fASt", fASt);
            bundle.putInt("DIS",DIS);

            btn_qiang.setText("抢单中\n* *");
            btn_qiang.setEnabled(false);
            Intent intent = new Intent(this, MyPostPushService.class);
            intent.setAction("com.lordenex.driver.MyPostPushService");
            intent.putExtras(bundle);
            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "0301VDD抢单异常,请反馈:" + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the detail screen with isTest set to true and then closes this alert. Because isTest
     * is set, CloseView does not also bring the list forward.
     */
    private void dd_detail() {
        Intent intent = new Intent();
        intent.setClass(this, DD_V_Push.class);
        Bundle bundle = new Bundle();
        bundle.putString("ID", ID);
        bundle.putString("TID", TID);
        bundle.putString("Tag", Tag);
        bundle.putString("mTag", mTag);
        bundle.putString("Mob", Mob);
        bundle.putString("Place", Place);
        bundle.putString("fName", fName);
        bundle.putString("NeedTime", NeedTime);
        bundle.putString("Fee", Fee);
        bundle.putString("iLAT", iLAT);
        bundle.putString("iLNG", iLNG);
        bundle.putString("iLAT2", iLAT2);
        bundle.putString("iLNG2", iLNG2);
        bundle.putString("PinChe", PinChe);
        bundle.putString("Fuwu", Fuwu);
        bundle.putString("isOK", isOK);
        bundle.putBoolean("isTest", true);
        bundle.putInt("DIS", DIS);
        intent.putExtras(bundle); // 绑定数据到Intent中
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent); // 执行
        CloseView();
    }

    /**
     * Undoes what onCreate and the other methods set up: cancels this instance's timer, dismisses
     * the grab progress dialog, unregisters the receiver once and releases the player if CloseView
     * has not already done so.
     */
    @Override
    public void onDestroy() {
        if (ownTimer != null) {
            ownTimer.cancel();
        }
        if (myDialog != null) {
            if (myDialog.isShowing()) {
                myDialog.dismiss();
            }
        }
        if (DdListUIbroadcastReceiver != null) {
            if (isReg) {
                getApplication().unregisterReceiver(DdListUIbroadcastReceiver);
                isReg = false;
            }
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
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
     * Closes the alert when fast reading is on and the broadcast's "Tid" extra matches this order;
     * a missing extra counts as "0".
     */
    private class UpdateDdDlgUIBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            bundle.getString("Tag");
            String tmpTid =bundle.getString("Tid");
            if(tmpTid==null) tmpTid="0";
            if(CARURL.FastRead&&tmpTid.equals(TID)){
                CloseView();
            }
        }
    }
}
