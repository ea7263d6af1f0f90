/*
 * Shows a wake-up, over-the-lock-screen pop-up for an incoming order. onCreate copies the order
 * from the intent extras into static fields and finishes at once when the order is stale or
 * already recorded, unless isPop is not "0". Otherwise it streams the order's audio with
 * MediaPlayer and builds the view through createView, which starts a one-second countdown. A Timer
 * thread decrements JiSHi and posts each value to handlerTime on the main thread, which updates
 * the button and closes the screen when time is up. The button, the close button, the countdown
 * and a matching broadcast all lead to PostQD or CloseView, and the static state is shared by
 * every instance and by the receiver.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The window flags set in onCreate let this activity show over the keyguard and turn the screen
 * on; most order state is kept in static fields declared here and after CloseView.
 */
public class My_VDD_Lock extends Activity {

    private static TextView  textViewDis;
    private static TextView  textViewTop;
    private static Button btn_qiang;
    private static TextView  tv_user_car;
    private static String iLAT2 = "0";
    private static String iLNG2 = "0";
    /**
     * The value "-1" means no extra was supplied; wavRead checks for it to choose between
     * CARURL.VURL and CARURL.VURL2.
     */
    private static String ossUrl = "-1";
    private static String fASt = "0";
    /**
     * Filled from the "DIS" int extra; onCreate turns it into dis_Fee, dividing by 1000 when it
     * exceeds 1000 and leaving the text empty when it is 0.
     */
    private static int DIS = 0;
    /**
     * When false and CARURL.FastRead is on, handlerTime closes the screen after the twelfth tick
     * even if the button was not pressed.
     */
    private static boolean isNew = false;
    /**
     * Set after registration so that onDestroy unregisters the receiver at most once.
     */
    private boolean isReg = false;
    private static AudioManager audioMgr = null;
    /**
     * Created with the activity and used for a single order; CloseView or onDestroy, whichever
     * runs first, releases it and sets it to null.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private UpdateDdDlgUIBroadcastReceiver DdListUIbroadcastReceiver = null;

    //If Top is the activity in parameters
    private boolean isTopActivity(String activity){
        // Looks only at the top activity of the most recent task and matches by substring, so any
        // class name containing the argument counts. Since Android 5.0, getRunningTasks may return
        // only this app's own tasks.
        ActivityManager manager=(ActivityManager)getSystemService(ACTIVITY_SERVICE);
        ComponentName cn=manager.getRunningTasks(1).get(0).topActivity;
        if(cn.getClassName().contains(activity)){
            return true;
        }else{
            return false;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Everything runs in one try block. A missing or non-numeric Tag or TID makes parseLong or
        // parseInt throw, which only shows a toast and leaves the activity open without a content
        // view.
        try {
            super.onCreate(savedInstanceState);

            // Must come before setContentView, which runs later in createView; requesting a window
            // feature after content is set throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window win = My_VDD_Lock.this.getWindow();
            win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);//解除键盘锁
            win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);//锁屏时显示这个
            win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);//点亮屏幕
            win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮
            // 如果横屏，此显示
            Configuration mConfiguration = getResources().getConfiguration();
            if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            // Fallback values used when there are no extras; in that case no view is built and the
            // activity is not finished.
            Place = "测试单上车点";
            GotoPlace="目的地";
            NeedTime = "0";
            iLAT = "35422821";
            iLNG = "119533261";
            Fee = "0";
            // Reset because JiShi0 is static and would otherwise keep the tick count of an earlier
            // instance.
            JiShi0 = 0;

            //Register broadcast
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_UPDATEUI);
            DdListUIbroadcastReceiver = new UpdateDdDlgUIBroadcastReceiver();
            // From API 33 a flag is required; RECEIVER_NOT_EXPORTED keeps broadcasts from other
            // apps from reaching this receiver.
            if (Build.VERSION.SDK_INT >= 33) {
                this.getApplication().registerReceiver(DdListUIbroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.getApplication().registerReceiver(DdListUIbroadcastReceiver, filter);
            }
            isReg = true;

            // mgr is static, so each new instance replaces the DBManager used by every instance.
            mgr = new DBManager(this);
            // 获取传入的intent对象
            Bundle bundle = getIntent().getExtras();
            // 获取intent里面的bundle对象
            if (bundle != null) {
                // 获取Bundle中的数据，bundle(key-value)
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
                isPop = bundle.getString("isPop");
                ossUrl = bundle.getString("ossUrl");
                fASt = bundle.getString("fASt");
                // Only these four extras get defaults. NeedTime, GotoPlace and Fee are later used
                // with equals and must be present.
                if (fASt==null) {
                    fASt = "0";
                }
                if (ossUrl == null) {
                    ossUrl = "-1";
                }
                if (isPop==null) {
                    isPop = "0";
                }
                if (mTag==null) {
                    mTag = "0";
                }
                // The order is kept when Tag, read as epoch milliseconds, is at most 180000 ms
                // (three minutes) old and mgr.queryRead is false for Tag and TID, or whenever
                // isPop is not "0". For example, a Tag 200000 ms old with isPop "0" finishes the
                // activity at once.
                String dis_Fee = "";
                // 判断是否过期,过期了就不弹单了
                if ((System.currentTimeMillis() - Long.parseLong(Tag)
                        <= 180000 && !mgr
                        .queryRead(Long.parseLong(Tag), Integer.parseInt(TID))) || !isPop.equals("0")) {
                    //判断界面状态是否在原界面
                    if (isTopActivity("com.lordenex.driver.My_DD_Lock")) {
                        // If My_DD_Lock is already on top, this screen finishes without playing
                        // audio or building a view.
                        My_VDD_Lock.this.finish();
                    } else {
                        // Examples: DIS 1500 gives "1.5" with the kilometre suffix; 800 and
                        // exactly 1000 stay in metres. String.format uses the default locale, so
                        // the decimal mark may be a comma.
                        if (DIS != 0) {
                            if (DIS > 1000) {
                                dis_Fee = String.format("%.1f", (float) DIS / 1000.0) + "公里";
                            } else {
                                dis_Fee = DIS + "米";
                            }
                        }
                        // mTag "1" replaces any distance text with a fixed label.
                        if (mTag.equals("1")) {
                            dis_Fee = "电话语音单";
                        }

                        //补充文字显示
                        if (NeedTime.equals("-1")) {
                            // A NeedTime of "-1" resets the countdown to 15 and builds readStr
                            // from Place, adding GotoPlace unless it is "0".
                            JiSHi = 15;
                            readStr = "预约:" + NeedTime + "从" + Place;
                            if (!GotoPlace.equals("0")){
                                readStr = readStr + "到" + GotoPlace;
                            }
                        } else if (NeedTime.equals("2")) {
                            readStr = "语音单:" + fName;
                        } else {
                            readStr = dis_Fee + Place;
                            if (!GotoPlace.equals("0")){
                                readStr = readStr + "到" + GotoPlace;
                            }
                        }

                        // A Fee other than "0" is appended to whichever readStr the branch above
                        // built.
                        if (!Fee.equals("0")) {
                            readStr = readStr + ",加费" + Fee + "元";
                        }
                        //播放语音

                          wavRead(fName, ossUrl);

                          // JiSHi is static and keeps what an earlier instance left. Values below
                          // 14 go back to 15 before the countdown starts, while 14 or 15 are kept.
                          try {
                              if (JiSHi < 14) JiSHi = 15;
                          } catch (Exception e) {
                              e.printStackTrace();
                          }

                        // The third argument fills createView's NeedTime parameter, which shadows
                        // the field. With this literal, the header takes the else branch and shows
                        // the literal, unless mTag is "6".
                        createView(Place, "请听语音", "实时订单", dis_Fee);
                    }
                } else {
                    My_VDD_Lock.this.finish();
                }
            }
        }catch (Exception e){
            Toast.makeText(getApplicationContext(), "弹单页面vdd_lock异常，请反馈:"+e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    public void changeToSpeaker(AudioManager audioMgr) {


    }
    private void changeToSpeakerBK(AudioManager audioMgr) {
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP){
            audioMgr.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }else{
            audioMgr.setMode(AudioManager.MODE_NORMAL);
        }

        audioMgr.stopBluetoothSco();
        audioMgr.setBluetoothScoOn(false);
        audioMgr.setSpeakerphoneOn(true);
    }

    private void changeToHeadset(AudioManager audioMgr) {
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP){
            audioMgr.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }else{
            audioMgr.setMode(AudioManager.MODE_NORMAL);
        }
        audioMgr.startBluetoothSco();
        audioMgr.setBluetoothScoOn(true);
        audioMgr.setSpeakerphoneOn(false);
    }

    private void wavRead(String fname,String ossUrl) {
        // The same AudioManager is kept in the static audioMgr for the volume step below.
        changeToSpeaker(audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE));

        // The player is set to STREAM_MUSIC, so raising that stream to its maximum sets the
        // loudness of the order audio; FLAG_PLAY_SOUND also plays the volume-change sound.
        if (CARURL.YinLiangAuTO) {
            int streamMaxVolume = audioMgr
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 获取最大音乐音量
            audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC,
                    streamMaxVolume, AudioManager.FLAG_PLAY_SOUND); // 设置音量
        }



        // For example, with ossUrl "abc" the address becomes CARURL.VURL2 + fname + "?abc"; with
        // the default "-1" it is CARURL.VURL + fname.
        String url = CARURL.VURL + fname;
        if (!ossUrl.equals("-1")) {
            url = CARURL.VURL2 + fname + "?" + ossUrl;
        }

        Log.e("-fname=====", "url:" + url);
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            mediaPlayer.setDataSource(url);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // prepareAsync returns immediately and loads the stream in the background; playback
            // begins only in onPrepared, so onCreate is not blocked by the network.
            mediaPlayer.prepareAsync();

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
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

    @SuppressWarnings("deprecation")
    private static int getStringRealLength(String str) throws Exception {
        String str1 = new String(str.getBytes("GB2312"), "iso-8859-1");
        return str1.length();
    }

    private void createView(String str_from, String str_to,String NeedTime,String dis_Fee) {
        // Reset here because the flag is static and an earlier instance may have left it true.
        isClickQiang = false;

        try {
            // Set for the whole time the pop-up is shown; CloseView clears it only when the button
            // was not pressed.
            CARURL.isPlaying = true;
            // Records this Tag and TID through mgr, the same pair that onCreate's queryRead check
            // looks up.
            mgr.isread(Long.parseLong(Tag), Integer.parseInt(TID));
            Configuration mConfiguration = getResources().getConfiguration(); //获取设置的配置信息
            if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setContentView(R.layout.activity_new_order);
            }else{
                setContentView(R.layout.activity_new_order);
            }

            btn_qiang = (Button) findViewById(R.id.btn_qiang);
            tv_user_car = (TextView) findViewById(R.id.tv_user_car);

            TextView text_from = (TextView) findViewById(R.id.text_from);
            // Text of 16 characters or fewer gets sixteen tab characters appended; longer text is
            // shown unchanged.
            if (str_from.length() <= 16) {
                str_from = str_from + "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t";
            }
            text_from.setText(str_from);
            TextView text_to = (TextView) findViewById(R.id.text_to);
            if (str_to.length() <= 16) {
                str_to = str_to + "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t";
            }
            text_to.setText(str_to);

            textViewTop = (TextView) findViewById(R.id.textViewTop);
            textViewDis = (TextView) findViewById(R.id.textViewMoney);

            // Tag is displayed as a time converted by PubUtils.stampToTime.
            tv_user_car.setText(PubUtils.stampToTime(Tag));//单号

            if (NeedTime.equals("0")) {
                textViewTop.setText("实时订单");

            }
            else if (NeedTime.equals("2")) {
                textViewTop.setText("电话语音单");

            }else{
                // Any other NeedTime is shown after removing three fixed year prefixes wherever
                // they occur.
                textViewTop.setText(""+NeedTime.replace("2021-", "").replace("2022-", "").replace("2020-", ""));
            }
            // Checked last, so mTag "6" overrides every header chosen above.
            if (mTag.equals("6")) {
                textViewTop.setText("微信语音单");
            }
            textViewDis.setText(dis_Fee);

            btn_qiang.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PostQD();
                }
            });

            Button btn_close_btn = (Button) findViewById(R.id.close_btn);
            btn_close_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        CloseView();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "语音引擎异常，建议重新启动程序", Toast.LENGTH_SHORT).show();
                    }

                }
            });
            // Started last, because handlerTime writes to btn_qiang and needs the views looked up
            // above.
            startTime();
        }catch(Throwable e){
            Toast.makeText(getApplicationContext(), "vdd_lock抢单模块异常368:"+e.toString(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    private void CloseView() {

        // The timer, the close button and the broadcast receiver can each call this method. After
        // the first call, finish makes isFinishing true, so later calls do nothing.
        if (!isFinishing()) {
            try {
                // 标记该单已读
                if (Tag != null && !Tag.isEmpty() && !Tag.equals(""))
                    mgr.isread(Long.parseLong(Tag), Integer.parseInt(TID));
                // After the button has been pressed, CARURL.isPlaying stays true and MainActivity
                // is not brought forward here.
                if (!isClickQiang) CARURL.isPlaying = false;
                if (mediaPlayer != null) {
                    try {
                        mediaPlayer.stop();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    mediaPlayer.release();
                }
                // Setting the field to null makes onDestroy skip a second release.
                mediaPlayer = null;

                if (!isClickQiang && CARURL.JmpList) {
                    Log.e("My_VDD_Lock", "pop MainActivity" + Tag);
                    Intent dd = new Intent(this, MainActivity.class);
                    // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking
                    // a new one, and SINGLE_TOP reuses it if it is already on top.
                    dd.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(dd);
                }


            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "语音引擎异常，建议重新启动程序", Toast.LENGTH_SHORT).show();
            } finally {
                Log.e("My_VDD_Lock", "finish" + Tag);
                // Runs in finally, so the screen closes even when marking the order or releasing
                // the player throws.
                finish();
            }
        }

    }

    private static Timer timer;
    /**
     * Static, so it holds the timer of whichever instance started last; startTime cancels the
     * previous one.
     */
    private static Timer mTimer;
    /**
     * This instance's own timer, kept so onDestroy cancels it even after another instance has
     * replaced mTimer.
     */
    private Timer ownTimer;
    /**
     * Countdown value; each timer tick decrements it and sends it as msg.what.
     */
    private static int JiSHi = 15;
    /**
     * Number of ticks handled; the handler uses it to separate the opening phase from the active
     * phase.
     */
    private static int JiShi0 = 0;
    private static int bdlng = 0;
    private static int bdlat = 0;
    private static CustomProgressDialog myDialog = null;
    private static DBManager mgr;
    private static boolean QiangDanOK = false, isClickQiang = false,
            isReadFinish = false;
    private static String Tag = "0", mTag = "0", ID, TID = "0", Mob, Place, readStr,
            GotoPlace, NeedTime, Fee, iLAT = "0", iLNG = "0", fName, Fuwu,isPop = "0";
    private static LinearLayout map;

    private void setTimerTask() {
        try {
            // The task runs on the Timer's own thread, so it only posts messages and never touches
            // views. The first tick comes after 10 ms, then one every 1000 ms, and an exception
            // posts -1.
            mTimer.schedule(new java.util.TimerTask() {
                @Override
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
            Toast.makeText(getApplicationContext(), "抢单模块启动失败，请检查网络连接并重新启动程序", Toast.LENGTH_SHORT)
                    .show();
        }

    }

    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler
     * binds to the main looper and can update views.
     */
    private Handler handlerTime = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JiShi0+=1;
            try {
                // Trace from JiSHi 15: the first message is 14 with JiShi0 1, and message 0
                // arrives on the fifteenth tick. At that point the screen closes unless the button
                // was pressed.
                if (msg.what == 0) {
                    if (!isClickQiang) {
                        btn_qiang.setText("抢单\n0");
                        btn_qiang.setEnabled(false);
                        mTimer.cancel();
                        CloseView();
                    }
                } else {
                    // 提示用户即将过期

                    if (msg.what > 0) {  //正数倒计时

                        if (isClickQiang) {
                            // The label alternates with the parity of the count while the request
                            // is pending.
                            if (msg.what % 2 == 0) {
                                btn_qiang.setText("抢单中\n*");
                            } else if (msg.what % 2 == 1) {
                                btn_qiang.setText("抢单中\n* *");
                            } else {
                                btn_qiang.setText("抢单中\n***");
                            }
                            btn_qiang.setEnabled(false);

                        } else {
                            // Ticks one to five (counts 14 to 10) show a gray, disabled button;
                            // the sixth tick (count 9) enables it.
                            if (JiShi0 < 6) {
                                btn_qiang.setBackgroundColor(Color.GRAY);
                                btn_qiang.setText("读单中\n" + msg.what);
                                btn_qiang.setEnabled(false);
                            } else {
                                // With isNew false and CARURL.FastRead on, the twelfth tick (count
                                // 3) closes the screen.
                                if (!isNew && CARURL.FastRead && JiShi0 > 11) {
                                    mTimer.cancel();
                                    CloseView();
                                } else {
                                    // Counts 4 to 1 change only the colour and label; the button
                                    // stays enabled from the earlier ticks.
                                    if (msg.what >= 5) {
                                        btn_qiang.setBackgroundColor(Color.rgb(233, 113, 44));
                                        btn_qiang.setEnabled(true);
                                        btn_qiang.setText("抢单\n" + msg.what);
                                    } else {
                                        btn_qiang.setBackgroundColor(Color.RED);
                                        btn_qiang.setText("远距离可抢单\n" + msg.what);
                                    }
                                }
                            }
                        }
                    } else if (msg.what < 0) {
                        // When the button was not pressed, the first negative count closes the
                        // screen. After a press, it stays open until -6, six seconds after 0.
                        if (!isClickQiang || (isClickQiang && msg.what < -5)) {
                            btn_qiang.setText("抢单\n ");
                            btn_qiang.setEnabled(false);
                            mTimer.cancel();
                            CloseView();
                        }
                        if (isClickQiang) {
                            // Java's % keeps the sign of the dividend, so odd negative counts give
                            // -1, not 1.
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
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "errvddLock1936"+e.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    };


    private void startTime() {
        // Cancels a countdown left running by an earlier instance, because mTimer is static.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        ownTimer = mTimer;
        setTimerTask();
    }

    private void PostQD() {
        try {
            // Once set, the countdown no longer closes at 0, and CloseView skips clearing
            // isPlaying and the MainActivity jump.
            isClickQiang = true;
            // Static, so onDestroy can dismiss it; it is not dismissed anywhere else in this
            // activity.
            myDialog = new CustomProgressDialog(this);
            myDialog.setMessage("努力抢单中,请稍侯...");
            myDialog.show();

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
            // PinChe and isOK are always sent as "0"; the other values come from the static order
            // fields.
            bundle.putString("PinChe", "0");
            bundle.putString("Fuwu", Fuwu);
            bundle.putString("isOK", "0");
            bundle.putInt("DIS", DIS);
            bundle.putString("fASt", fASt);

            btn_qiang.setText("抢单中\n* *");
            btn_qiang.setEnabled(false);
            // The request is handed to MyPostPushService and nothing waits for a reply here. The
            // screen then closes through the countdown at -6, a broadcast or the close button.
            Intent intent = new Intent(this, MyPostPushService.class);
            intent.setAction("com.lordenex.driver.MyPostPushService");
            intent.putExtras(bundle);
            this.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "0301VDD抢单异常,请反馈:" + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels ownTimer rather than mTimer, because a newer instance may already own the static
        // timer.
        if (ownTimer != null) {
            ownTimer.cancel();
        }
        if (myDialog != null && myDialog.isShowing()) {
            myDialog.dismiss();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // Checks isReg so that a receiver which was never registered, or was already removed, is
        // not unregistered again.
        if (DdListUIbroadcastReceiver != null && isReg) {
            this.getApplication().unregisterReceiver(DdListUIbroadcastReceiver);
            isReg = false;
        }
        super.onDestroy();
        this.finish();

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
     * Action the receiver registered in onCreate listens for.
     */
    private static final String ACTION_UPDATEUI = "action.updateDdListUI";

    //更新状态广播
    private class UpdateDdDlgUIBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A broadcast without extras throws a NullPointerException here, which the catch
                // below ignores.
                Bundle bundle = intent.getExtras();
                bundle.getString("Tag");
                // Reads the key "Tid", defaulting to "0". It is compared with the static TID,
                // which belongs to the most recently created instance, and the screen closes only
                // when CARURL.FastRead is on.
                String tmpTid = bundle.getString("Tid");
                if (tmpTid == null) tmpTid = "0";
                if (CARURL.FastRead && tmpTid.equals(TID)) {
                    CloseView();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
