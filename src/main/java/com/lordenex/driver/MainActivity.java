/*
 * Main screen of the driver app: it starts and stops order listening, shows stored orders from
 * DBManager as a list, and pops order dialogs. A tap on the start button posts credentials on a
 * worker thread. handlerStart turns the reply into a qiangDanPost call, which enables the push
 * channels, starts location and calls reDraw. reDraw reads CARURL globals and the database, draws
 * one of four list views, and restarts a one-second Timer. Its ticks reach handlerTime, which
 * refreshes the screen, pops unread orders or restarts push. Most state lives in static fields and
 * CARURL, which the broadcast receiver and other screens also touch.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.Permission.PermissionUtilsGo;
import com.Utils.Md5;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.lordenex.Utils.TTSUtils;
import com.lordenex.Utils.ToastUtils;
import com.lordenex.aitaxiDeamon.DaemonEnv;
import com.lordenex.aitaxiDeamon.IntentWrapper;
import com.lordenex.keepLiveService.LocService;
import com.baidu.android.pushservice.PushManager;
import com.baidu.location.LocationClient;
import com.baidu.location.service.LocationSrv;
import com.floatWindow.GuideView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    /**
     * The single list view reused by every draw method; each draw swaps its adapter rather than
     * the view.
     */
    private static ListView listView;
    /**
     * Holds the last order-list adapter built by drawData; the placeholder views build their own
     * local adapters instead.
     */
    private static SimpleAdapter adapter;
    /**
     * Order rows last loaded from DBManager. initDataXML and popNotRead replace it. After
     * initDataXML its indexes line up with the maps in contents.
     */
    private static List<Dds> DdsList = null;
    /**
     * Seconds since startTime last reset the counter. Each timer tick increments it and sends it
     * to handlerTime as the message code, so its value picks the action taken on that tick.
     */
    private static int JiShiPush = 0;
    /**
     * Seconds since push was last restarted. startTime leaves it alone, so it keeps growing across
     * the 60-second refreshes. It goes back to zero only in handlerTime or after a successful
     * start.
     */
    private static int JiShiRePush = 0;
    /**
     * Shared one-second ticker. stopQiangdan, doOff, locate_back and onDestroy cancel it, and
     * every startTime call replaces it.
     */
    private static Timer mTimer;
    private static ImageView iv_loading;
    private static RelativeLayout bt_start;
    private static TextView app_title,tv_socre,tv_leftmoney,tv_money,tv_count_order,tv_login_info;
    private static ProgressDialog myDialog= null;
    private static DBManager mgr;
    /**
     * Row maps handed to the list adapter; callers clear it before initDataXML appends fresh rows
     * to the same list.
     */
    private static List<Map<String, Object>> contents;
    private static String Tag = "";
    /**
     * Set when a listening-error broadcast arrives. While it is true and auto-retry is on, every
     * tick shows the no-location view. Starting listening again, or any playback within the last
     * 60 seconds, clears it.
     */
    private static boolean hasErr=false;
    /**
     * This flag and the next one record that each receiver is registered, so onDestroy or doOff
     * unregisters it at most once.
     */
    private static boolean isReg = false;
    private static boolean netMonitorReceiverRun = false;
    private static boolean LogOK=false;
    private GuideView guideView;
    /**
     * True between MediaPlayer start and its completion or error. While it is set, handlerTime
     * skips all tick work except the label update.
     */
    private static boolean isVoicePlaying = false;
    /**
     * Shared player. locate_back and doOff release it and set it to null; playVoice creates a new
     * one when it finds null.
     */
    private static MediaPlayer mediaPlayer = new MediaPlayer();
    private static String doPostHttpRtn="-1";
    /**
     * Set in onCreate and cleared in onDestroy. onDestroy compares it with this before cancelling
     * the static timer.
     */
    public  static MainActivity instance = null;
    private static AudioManager audioMgr = null;
    private static NetMonitorReceiver netMonitorReceiver = null;
    /**
     * Private action for the UI-refresh broadcast handled by UpdateDdListUIBroadcastReceiver.
     */
    private static final String ACTION_UPDATEUI = "action.updateDdListUI";
    private static MainActivity.UpdateDdListUIBroadcastReceiver DdListUIbroadcastReceiver = null;
    /**
     * Version tag appended to the title and to the placeholder list messages.
     */
    String testVer = CARURL.testVer;

    @Override
    public void onBackPressed() {
        // super is not called, so the default Activity back behaviour of finishing the screen does
        // not run here; IntentWrapper decides what back does.
        IntentWrapper.onBackPressed(this);
    }

    /**
     * Reads the class name of the top activity in the most recent task and checks that it contains
     * the given text. Any failure, such as an empty task list, gives false. Since Android 5.0,
     * getRunningTasks reports only the caller's own tasks, which covers this check because it asks
     * only about this app's own screen.
     */
    private boolean isTopActivity(String activity) {
        try {
            ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
            ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
            return cn.getClassName().contains(activity);
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    private String getRunningActivityName(){
        ActivityManager activityManager=(ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        String runningActivity=activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
        return runningActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, which is why this comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        try{
            Window win=getWindow();
            win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//锁屏时显示并保持常亮
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);//解锁时加上显示
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);//唤醒时打开屏幕
            //横屏时全屏
            Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
            int ori = mConfiguration.orientation; //获取屏幕方向
            // The orientation is sampled once here, so the fullscreen flag depends on how the
            // activity was created.
            if(ori == Configuration.ORIENTATION_LANDSCAPE)
                win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            setContentView(R.layout.activity_main);
            listView = (ListView) findViewById(R.id.plc_list);
            tv_login_info = (TextView)findViewById(R.id.tv_login_info);
            app_title=(TextView)findViewById(R.id.app_title);
            iv_loading=(ImageView)findViewById(R.id.iv_loading);
            tv_socre=(TextView)findViewById(R.id.tv_socre);
            tv_leftmoney=(TextView)findViewById(R.id.tv_leftmoney);
            tv_money=(TextView)findViewById(R.id.tv_money);
            tv_count_order=(TextView)findViewById(R.id.tv_count_order);
            bt_start=(RelativeLayout) findViewById(R.id.bt_start);
            bt_start.setBackgroundColor(Color.rgb( 64, 66,77)); //深色背景
            // The title shows the app name and version tag, plus the taxi number after another
            // dash when CARURL.TAXI is not empty.
            String appInfo = "爱打的-"+testVer;
            if(!CARURL.TAXI.equals("")){
                appInfo = "爱打的-"+testVer+"-"+CARURL.TAXI;
            }
            app_title.setText(appInfo);

            //网络监控
            registerMonitorService();

            //注册广播
            IntentFilter filter = new IntentFilter();
            // The receiver is registered on the application context, so it stays registered beyond
            // this screen until onDestroy or doOff unregisters it.
            filter.addAction(ACTION_UPDATEUI);
            DdListUIbroadcastReceiver = new MainActivity.UpdateDdListUIBroadcastReceiver();
            // From API 33 a runtime receiver can be flagged not exported, which stops other apps
            // from delivering this action to it.
            if (Build.VERSION.SDK_INT >= 33) {
                getApplication().registerReceiver(DdListUIbroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getApplication().registerReceiver(DdListUIbroadcastReceiver, filter);
            }
            // isReg lets onDestroy and doOff unregister this receiver only once.
            isReg = true;

            // The lists and DBManager are created here because onResume, which runs after
            // onCreate, immediately calls reDraw, and reDraw uses them.
            DdsList = new ArrayList<Dds>();  //放在 onCreate 里面一次就行了
            instance = this;
            contents = new ArrayList<Map<String, Object>>();
            // This DBManager is built with the activity as context and serves every order and
            // money query in the screen.
            mgr = new DBManager(this);

            Log.e("MainActivity onCreate","CARURL.isQiang =="+CARURL.isQiang+" CARURL.isGetCustomer="+CARURL.isGetCustomer);
            // If the saved state says listening is off, stopQiangdan runs now so the push
            // channels, location service and saved flags all agree with that state.
            if(CARURL.isQiang==0){
                stopQiangdan();
            }

            //用户基础信息和地址信息
            PubUtils.getCfgIni();

            //公告通知
            Bundle bundle = this.getIntent().getExtras();
            // Launch extras that carry both Title and Msg show a notice overlay. MsgURL, when
            // present, is opened when the overlay is tapped.
            if(bundle!=null) {
                String Title = bundle.getString("Title");
                String Msg = bundle.getString("Msg");
                String newMsgID = bundle.getString("newMsgID");
                String MsgURL = bundle.getString("MsgURL");
                if (Msg != null && Title != null) {
                    setGuideView(Title, Msg, MsgURL);
                }
            }

            // The location SDK's privacy flag is set before the application's LocationSrv object
            // is created.
            LocationClient.setAgreePrivacy(true);
            ((MainApplication) getApplication()).locationService = new LocationSrv(getApplicationContext());

        } catch (Exception e) {
            // Any failure during setup is only logged and shown as a toast. The activity stays
            // open even if some views were never bound.
            e.printStackTrace();
            Log.e("DdsList Exception", e.toString());
            Toast.makeText(this, "开启接单异常Main271，请再试一下:" + e.toString(),
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds a highlight overlay that points at the score label, with the title and message as
     * centred text. Tapping hides it. When a URL was given, Web opens with district, user ID and
     * coordinates appended: a URL with no query gains ?qx=..., and one that already has ? gains
     * &qx=.... Any open Web screen is finished first so only one is shown.
     */
    private void setGuideView(String Title,String Msg,String url){
        final String URL = url;
        TextView tv = new TextView(this);
        tv.setText(Title+"\n\n"+Msg);
        tv.setTextColor(getResources().getColor(R.color.white));
        tv.setTextSize(19);
        tv.setGravity(Gravity.CENTER);
        guideView = GuideView.Builder
                .newInstance(this)
                .setTargetView(tv_socre)//设置目标
                .setCustomGuideView(tv)
                .setDirction(GuideView.Direction.BOTTOM)
                .setShape(GuideView.MyShape.CIRCULAR)   // 设置圆形显示区域，
                .setBgColor(getResources().getColor(R.color.shadow))
                .setOnclickListener(new GuideView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        guideView.hide();
                        if(URL != null && !"".equals(URL)){
                            long curTime = System.currentTimeMillis();
                            String s = URL;
                            String sUrl = "";
                            if(s.contains("?")){
                                sUrl = URL+"&qx="+CARURL.QuXian+"&ID="+CARURL.UID+"&webLat="+CARURL.bdlat+"&webLng="+CARURL.bdlng;
                            }else{
                                sUrl = URL+"?qx="+CARURL.QuXian+"&ID="+CARURL.UID+"&webLat="+CARURL.bdlat+"&webLng="+CARURL.bdlng;
                            }
                            Intent intent1 = new Intent();
                            if(Web.instance != null){
                                Web.instance.finish();
                            }
                            intent1.setClass(MainApplication.getContext(), Web.class);
                            intent1.putExtra("URL", sUrl);
                            intent1.putExtra("TITLE",Title);
                            intent1.putExtra("canShare",true);
                            startActivity(intent1);
                        }
                    }
                })
                .build();
        guideView.show();
    }

    /**
     * Opens the income page in Web. sig is the first five characters of md5(md5(password) + time +
     * UID). The same time goes out as t and the hashed password as p, so the server side can
     * recompute the check. Msg and Score build their links the same way, with a different page
     * name and title.
     */
    public void Money(View v){
        try{
            ToastUtils.show("查看收入明细");
            // Settings are reloaded first so the link carries the current credentials and
            // district.
            PubUtils.getCfgIni(); //加载设置信息
            long curTime = System.currentTimeMillis();
            String sig1 = Md5.md5(Md5.md5(CARURL.USERPASS) + curTime + CARURL.UID).substring(0, 5);
            String sUrl = CARURL.NEWURL+"/money.php?quxian="+CARURL.QuXian+"&u="+CARURL.USER+"&taxi="+CARURL.TAXI+"&p="+Md5.md5(CARURL.USERPASS)+"&ID="+CARURL.UID+"&t="+curTime+"&sig="+sig1;
            Intent intent1 = new Intent();
            // Any open Web screen is closed before the new one starts, so the new page replaces it
            // instead of stacking.
            if(Web.instance != null){
                Web.instance.finish();
            }
            intent1.setClass(MainApplication.getContext(), Web.class);
            intent1.putExtra("URL", sUrl);
            intent1.putExtra("TITLE", "查看收入明细");
            intent1.putExtra("canShare",false);
            this.startActivity(intent1);
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Same link and signature scheme as Money, pointed at the message page; this page may be
     * shared.
     */
    public void Msg(View v){
        try{
            ToastUtils.show("查看最新信息");
            PubUtils.getCfgIni(); //加载设置信息
            long curTime = System.currentTimeMillis();
            String sig1 = Md5.md5(Md5.md5(CARURL.USERPASS) + curTime + CARURL.UID).substring(0, 5);
            String sUrl = CARURL.NEWURL+"/my_message.php?quxian="+CARURL.QuXian+"&u="+CARURL.USER+"&taxi="+CARURL.TAXI+"&p="+Md5.md5(CARURL.USERPASS)+"&ID="+CARURL.UID+"&t="+curTime+"&sig="+sig1;
            Intent intent1 = new Intent();
            if(Web.instance != null){
                Web.instance.finish();
            }
            intent1.setClass(MainApplication.getContext(), Web.class);
            intent1.putExtra("URL", sUrl);
            intent1.putExtra("TITLE", "查看最新信息");
            intent1.putExtra("canShare",true);
            this.startActivity(intent1);
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * The balance tap opens the user-info screen rather than a web page.
     */
    public void LeftMoney(View v){
        try{
            Intent intent = new Intent();
            intent.setClass(this, User_Info.class);
            this.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same link and signature scheme as Money, pointed at the service-score page.
     */
    public void Score(View v){
        try{
            ToastUtils.show("查看服务分明细");
            PubUtils.getCfgIni(); //加载设置信息
            long curTime = System.currentTimeMillis();
            String sig1 = Md5.md5(Md5.md5(CARURL.USERPASS) + curTime + CARURL.UID).substring(0, 5);
            String sUrl = CARURL.NEWURL+"/score.php?quxian="+CARURL.QuXian+"&u="+CARURL.USER+"&taxi="+CARURL.TAXI+"&p="+Md5.md5(CARURL.USERPASS)+"&ID="+CARURL.UID+"&t="+curTime+"&sig="+sig1;
            Intent intent1 = new Intent();
            if(Web.instance != null){
                Web.instance.finish();
            }
            intent1.setClass(MainApplication.getContext(), Web.class);
            intent1.putExtra("URL", sUrl);
            intent1.putExtra("TITLE", "查看服务分明细");
            intent1.putExtra("canShare",true);
            this.startActivity(intent1);
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Area, Publish and Helper only show a toast describing the feature.
     */
    public void Area(View v){
        ToastUtils.show("周边车辆、相关信息推荐");
    }

    public void Publish(View v){
        ToastUtils.show("信息发布：招夜班、卖车、失物招领");
    }

    public void Helper(View v){
        ToastUtils.show("小助手：查询车辆位置、未抢订单、公众号推荐、排名、查订单");
    }
    public void Version(View v) throws Exception {
        ToastUtils.show("爱打的车主-版本:"+PubUtils.getVersionName(this));
    }

    public void Info(View v){
        try{
            Intent dd = new Intent(MainActivity.this, Info.class);
            startActivity(dd);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest launch intent instead of the one
        // that created the activity.
        setIntent(intent);
    }

    private void LoginT(){
        super.onResume();
    }

    /**
     * Button handler for the permission screen; PermissionUtilsGo's reflection exceptions are
     * logged in permissionSetDo and anything else is logged here.
     */
    public void permissionSet(View v) {
        try {
            permissionSetDo();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void permissionSetDo() {
        try {
            PermissionUtilsGo.toPermissionSetting(this);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the screen from CARURL globals and the database. When listening, it also restarts
     * the tick timer. With reTime true the count restarts at 0, so the first tick (code 1) runs
     * popNotRead. With false it restarts at 3, so the next tick is 4 and no unread order pops.
     * With no orders stored, it shows either the listening hint or, after long silence with an old
     * location fix, the no-location view.
     */
    private void reDraw(boolean reTime) {
        try{
            Log.e("reDraw","JiShiPush="+JiShiPush+" JiShiRePush="+JiShiRePush);
            PubUtils.killWebProcessID(getApplicationContext());
            //刷新积分等数据
            if(CARURL.jifen == 0 || CARURL.QuXian.equals("0") || CARURL.QuXian.equals("") || CARURL.QuXian.isEmpty() || CARURL.QuXian == null || CARURL.UID.equals("0") || CARURL.UID.equals("") || CARURL.UID.isEmpty() || CARURL.UID == null ){
                // A missing ID or district, or a zero score, means the globals were lost, so they
                // are reloaded from the awztaxi preferences; the score defaults to 80 when nothing
                // was saved.
                SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
                CARURL.UID = sharedata.getString("uid", "");
                CARURL.QuXian = sharedata.getString("QuXian", "");
                CARURL.jifen =  sharedata.getInt("jifen", 80);
                CARURL.jiedan = sharedata.getInt("jiedan", 0);
            }

            tv_socre.setText(CARURL.jifen + "分");
            // Amounts are stored in cents. Non-zero values up to 100000 show with decimals; larger
            // values and zero are cut to whole units. For example, 12345 shows 123.45, 250050
            // shows 2500 and 0 shows 0.
            if(CARURL.leftMoney <= 100000 && CARURL.leftMoney != 0) {
                double lm = CARURL.leftMoney / 100.0;
                tv_leftmoney.setText(lm + "元");
            }else{
                int lm = CARURL.leftMoney / 100;
                tv_leftmoney.setText(lm + "元");
            }
            // Earnings are recounted from the money table on every redraw, overwriting the CARURL
            // value.
            CARURL.earnMoney = mgr.queryMoneyCount();
            if(CARURL.earnMoney <= 100000 &&  CARURL.earnMoney != 0){
                double mn = CARURL.earnMoney/100.0;
                tv_money.setText(mn+"元");
            }else{
                int lm = CARURL.earnMoney / 100;
                tv_money.setText(lm+"元");
            }
            int count_order = mgr.queryMyCount();
            tv_count_order.setText(count_order+"单");

            // Not listening: the rows are cleared, the idle placeholder is drawn, and stopQiangdan
            // makes sure push and location are off.
            if (CARURL.isQiang==0){ //没有抢单
                if (contents != null) {contents.clear();}
                if (DdsList != null) {DdsList.clear();}
                drawData_Init();
                stopQiangdan();
                tv_login_info.setText("点击接单");
            } else { //已经抢单
                tv_login_info.setText("正在听单");
                bt_start.setBackgroundColor(Color.rgb(233, 113, 44)); //正在听单 开始接单背景色
                if(contents!=null){contents.clear();}
                // contents is cleared first because initDataXML appends to the same list.
                contents=initDataXML(); //处理数据库数据

                // Both lists must be non-empty, because DdsList feeds the own-order check below
                // and contents feeds the drawn list.
                if (contents.size() > 0 && DdsList.size() > 0) {
                    Log.e("reDraw","DdsList.size()="+DdsList.size());
                    boolean draw = true;
                    int curTime = (int)(System.currentTimeMillis()/1000);

                    for (int intPTime=0;intPTime<DdsList.size();intPTime++) {
                        Log.e("DdsList"+intPTime,DdsList.get(intPTime).toString());
                        // An order whose gettime, in seconds, is no more than 300 seconds old and
                        // whose uid is this driver's is announced through PubPushMsg.popMyDD, and
                        // the list is not drawn. With the clock at 1000000, an order with gettime
                        // 999750 matches and one with 999600 does not.
                        if(DdsList.get(intPTime).getGettime() >= (curTime-300) && CARURL.UID.equals("" + DdsList.get(intPTime).getUid())){ //本人最近五分钟内接到的订单
                            PubPushMsg.popMyDD(this,DdsList.get(intPTime));//显示播报
                            draw = false;
                            break;
                        }
                    }
                    if(draw){
                        drawData(contents);
                    }
                } else {
                    int curTime = (int)(System.currentTimeMillis()/1000);
                    // Any missing location value is restored from the gps preferences. Latitude
                    // and longitude are copied only where they are still zero, while DIS and
                    // LocTime are always overwritten, with DIS defaulting to 3000.
                    if(CARURL.bdlat==0||CARURL.bdlng==0||CARURL.LocTime==0||CARURL.DIS==0){
                        SharedPreferences sharedata = getSharedPreferences("gps", 0);
                        int iDIS = sharedata.getInt("DIS", 3000);
                        int bdlat = sharedata.getInt("bdlat", 0);
                        int bdlng = sharedata.getInt("bdlng", 0);
                        int loctime = sharedata.getInt("loctime", 0);
                        CARURL.TingErrAuTo = sharedata.getBoolean("TingErrAuTo", true);
                        if (CARURL.bdlat == 0) {
                            CARURL.bdlat = bdlat;
                        }
                        if (CARURL.bdlng == 0) {
                            CARURL.bdlng = bdlng;
                        }
                        CARURL.DIS = iDIS;
                        CARURL.LocTime = loctime;
                    }
                    // The no-location view needs all of these: both counters past CARURL.JianGe,
                    // auto-retry on, and a fix more than 60 seconds old. Otherwise the normal
                    // no-orders hint is shown. JiShiPush is read here before startTime below
                    // resets it.
                    if(JiShiPush > CARURL.JianGe && CARURL.TingErrAuTo  && (curTime - CARURL.LocTime) > 60 && JiShiRePush > CARURL.JianGe){
                        reDraw_NoLoc();
                    }else{
                        drawData_Blank();
                    }
                }
                // Restarting at 0 lets the next tick send code 1 and pop an unread order; starting
                // at 3 skips that tick.
                if(reTime){
                    startTime(0);
                }else{
                    startTime(3);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used while location looks lost. With no error flag set, it redraws the order list when there
     * are orders, shows the no-location message otherwise, and restarts the timer at 0. With
     * hasErr set, it only draws the no-location view and leaves the timer running. handlerTime
     * then calls it again on every tick until hasErr clears.
     */
    private void reDraw_NoLoc() {
        try{
            if(!hasErr) {
                Log.e("reDraw_NoLoc", "JiShiPush=" + JiShiPush + " JiShiRePush=" + JiShiRePush);
                if (CARURL.isQiang == 0) {stopQiangdan();} else {
                    if (contents != null) {contents.clear();}
                    contents = initDataXML(); //处理数据库数据
                    if (contents.size() > 0 && DdsList.size() > 0) {
                        drawData(contents);
                    } else {
                        drawData_NoLoc();
                    }
                    startTime(0);
                }
            }else{
                drawData_NoLoc();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume(){
        // Old orders and money rows are pruned before reDraw, so the counts and list leave them
        // out. reDraw(true) then restarts the tick count at 0.
        deleteOldOrders();
        reDraw(true);
        super.onResume();
    }


    /**
     * Loads the latest orders into DdsList and appends one map per order to contents, using the
     * keys the list adapter reads; callers clear contents first. If the query returns null,
     * contents is returned unchanged. On an exception a toast is shown and whatever was appended
     * so far is returned.
     */
    private List<Map<String, Object>> initDataXML() {
        try {
            DdsList.clear();
            DdsList = mgr.queryLatest();
            if(DdsList==null){ return contents; }
            else{
                if(DdsList!=null&&DdsList.size()==0){}
                else{
                    for(int i=0;i<DdsList.size();i++){
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("text_time", DdsList.get(i).getTime());
                        map.put("text_from", DdsList.get(i).getAddr1());
                        map.put("text_to", DdsList.get(i).getAddr2());
                        map.put("voice", DdsList.get(i).getWav());
                        map.put("pid", DdsList.get(i).getPid());
                        map.put("isread", DdsList.get(i).getIsread());
                        map.put("dis", DdsList.get(i).getDis());
                        map.put("mob", DdsList.get(i).getMob());
                        map.put("lat", DdsList.get(i).getLat());
                        map.put("lng", DdsList.get(i).getLng());
                        map.put("qdlat", DdsList.get(i).getQdlat());
                        map.put("qdlng", DdsList.get(i).getQdlng());
                        map.put("taxi", DdsList.get(i).getTaxi());
                        map.put("uid", DdsList.get(i).getUid());
                        map.put("tid", DdsList.get(i).getTid());
                        map.put("mTag", DdsList.get(i).getmTag());
                        map.put("taximob", DdsList.get(i).getTaxiMob());
                        map.put("gettime", DdsList.get(i).getGettime());
                        contents.add(map);
                    }
                }
            }
        }catch (Exception e) {
            Toast.makeText(getApplicationContext(), "initDataXML展现数据出错 :("+e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        return contents;
    }

    /**
     * Shown while listening with no stored orders: a single row with the taxi number, a random tip
     * out of six, one of two hints and the version tag. Tapping the row goes through openNotGet to
     * the unclaimed-orders screen.
     */
    private void drawData_Blank(){
        try {
            Log.e("Main","drawData_Blank");
            String[] str = {"暂无最新订单", "听单页常开,订单哗哗来", "接单后请及时确认以便继续听单", "设置自动弹出听单页持续在线", "音量小?可设置为自动调最大", "多接单:帮助乘客,提高收入"};
            Random random = new Random();
            int i = random.nextInt(6);
            String[] str2 = {"请保持本界面一直显示", "点击获取未抢订单"};
            Random random2 = new Random();
            int i2 = random2.nextInt(2);
            String show = str[i] + "\n" + str2[i2]+testVer;
            List<Map<String, Object>> contentsTmp = new ArrayList<Map<String, Object>>();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("text_from", CARURL.TAXI+"听单中");
            map.put("text_to", show);
            contentsTmp.add(map);

            SimpleAdapter adapterBlank = new SimpleAdapter(this, contentsTmp,
                    R.layout.dds_blank, new String[]{"text_from", "text_to"}, new int[]{
                    R.id.text_from_blank, R.id.text_to_blank});
            listView = (ListView) findViewById(R.id.plc_list);
            listView.setAdapter(adapterBlank);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                        long arg3) {
                    try {
                        openNotGet();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "异常信息,请截图反馈:"+e.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }catch (Exception e) {
            Toast.makeText(getApplicationContext(), "drawData_Blank展现数据出错 :("+e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * The unclaimed-order list opens only while listening; otherwise a toast says listening must
     * start first.
     */
    private void openNotGet(){
        try {
            if(CARURL.isQiang==0){
                Toast.makeText(this, "开启接单后，才能查看空闲订单", Toast.LENGTH_SHORT).show();
            }else {
                Intent dd = new Intent(MainActivity.this, DD_NotGet.class);
                startActivity(dd);
            }
        }catch (Exception e) {
            Toast.makeText(MainApplication.getContext(), "异常信息,请截图反馈:"+e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Idle placeholder: a single row showing the taxi number as logged in, with the fixed start
     * hint and the version tag.
     */
    private void drawData_Init(){
        try {
            Log.e("Main","drawData_Init");
            String[] str = {"休息中","点击接单,开始听取新订单" };
            Random random2 = new Random();
            int i2 = random2.nextInt(2);
            String show = str[0] + "\n" + str[1]+testVer;
            List<Map<String, Object>> contentsTmp = new ArrayList<Map<String, Object>>();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("text_from", CARURL.TAXI+"已登录");
            map.put("text_to", show);
            contentsTmp.add(map);

            SimpleAdapter adapterBlank = new SimpleAdapter(this, contentsTmp,
                    R.layout.dds_blank, new String[]{"text_from", "text_to"}, new int[]{
                    R.id.text_from_blank, R.id.text_to_blank});
            listView = (ListView) findViewById(R.id.plc_list);
            listView.setAdapter(adapterBlank);
        }catch (Exception e) {
            Toast.makeText(getApplicationContext(), "drawData_Init展现数据出错 :("+e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Error placeholder using the dds_noloc layout. Tapping it opens the app's permission settings
     * so location access can be checked.
     */
    private void drawData_NoLoc(){
        try {
            String show = "无法定位,不能收听附近订单\n请检查GPS定位或网络连接";
            List<Map<String, Object>> contentsTmp = new ArrayList<Map<String, Object>>();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("text_from", CARURL.TAXI+"听单异常!");
            map.put("text_to", show);
            contentsTmp.add(map);

            SimpleAdapter adapterBlank = new SimpleAdapter(this, contentsTmp,
                    R.layout.dds_noloc, new String[]{"text_from", "text_to"}, new int[]{
                    R.id.text_from_blank, R.id.text_to_blank});
            listView.setAdapter(adapterBlank);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    permissionSetDo();
                }
            });
        }catch (Exception e) {
            Toast.makeText(getApplicationContext(), "drawData_NoLoc展现数据出错 :("+e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Binds the order maps to AwzSimpleAdapter with the dds row layout. The from/to arrays go to
     * SimpleAdapter, but AwzSimpleAdapter.getView fills every row itself.
     */
    private  void drawData(List<Map<String, Object>> contents2){
        try {
            try {
                adapter = new AwzSimpleAdapter(this, contents2,
                        R.layout.dds, new String[] { "text_time", "text_from",
                        "text_to", "voice" }, new int[] {
                        R.id.text_time, R.id.text_from, R.id.text_to,
                        R.id.voice });
                Log.i("374 contents2.size():",contents2.size()+" adapter:"+adapter.getCount()) ;
                listView.setAdapter(adapter);
            } catch (Exception e) {
                Log.i("592-exception-onCreate:","onCreate展现数据出错 :(");
                Toast.makeText(getApplicationContext(), "展现数据出错 :(", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } finally {
        }
    }

    /**
     * Reopens a stored order by its numeric tid. A missing row, or one without pid, is reported as
     * timed out. Otherwise the order's fields go into a bundle, with "0" for null fields, or a
     * fixed default for the sound file, oss URL and service code. An order dialog is then chosen:
     * the plain or the voice variant, each in a lock-screen form when the keyguard is up.
     */
    private void popDD_Dlg(String strTid){
        try{
            // parseInt throws on a non-numeric tid; the Throwable handler at the end turns that
            // into a toast.
            int tid = Integer.parseInt(strTid);
            Dds pop = mgr.query1(tid);
            if (pop==null || pop.getPid()==null){
                //找不到要弹出的单，可能已经被取单了，或者超时了。
                Toast.makeText(this, "订单超时了", Toast.LENGTH_SHORT).show();
            }else {
                Log.e("pop",pop.toString());
                Bundle bundle3 = new Bundle();
                bundle3.putInt("DIS", pop.getDis());
                bundle3.putString("Tag", pop.getPid());
                if(pop.getMob()!=null){
                    bundle3.putString("Mob", pop.getMob());
                }else{
                    bundle3.putString("Mob", "0");
                }
                if(pop.getAddr1()!=null){
                    bundle3.putString("Place", pop.getAddr1());
                }else{
                    bundle3.putString("Place", "0");
                }
                if(pop.getLat()!=null){
                    bundle3.putString("iLAT", pop.getLat());
                }else{
                    bundle3.putString("iLAT", "0");
                }

                if(pop.getLng()!=null){
                    bundle3.putString("iLNG", pop.getLng());
                }else{
                    bundle3.putString("iLNG", "0");
                }

                if(pop.getAddr2()!=null){
                    bundle3.putString("GotoPlace", pop.getAddr2());
                }else{
                    bundle3.putString("GotoPlace", "0");
                }

                bundle3.putString("NeedTime", "0");

                if(pop.getWav()!=null){
                    bundle3.putString("fName", pop.getWav());
                }else{
                    bundle3.putString("fName", "test.wav");
                }

                if(pop.getOssUrl()!=null){
                    bundle3.putString("ossUrl", pop.getOssUrl());
                }else{
                    bundle3.putString("ossUrl", "-1");
                }

                bundle3.putString("Fee", "0");
                bundle3.putString("TID", "" + pop.getTid());
                if(pop.getmTag() > 0){
                    bundle3.putString("mTag", "" + pop.getmTag());
                }else{
                    bundle3.putString("mTag", "0");
                }
                if(pop.getFuwu() > 0){
                    bundle3.putString("Fuwu", "" + pop.getFuwu());
                }else{
                    bundle3.putString("Fuwu", "272");
                }
                bundle3.putString("iLAT2", "0");
                bundle3.putString("iLNG2", "0");
                bundle3.putInt("bdlat", CARURL.bdlat);
                bundle3.putInt("bdlng", CARURL.bdlng);
                bundle3.putString("carno", CARURL.TAXI);
                bundle3.putString("isPop", "1");

                Intent i = new Intent(MainActivity.this,My_DD_Dlg.class);
                KeyguardManager km = (KeyguardManager)this.getSystemService(this.KEYGUARD_SERVICE);
                if(km.inKeyguardRestrictedInputMode()){
                    i = new Intent(MainActivity.this,My_DD_Lock.class);
                }
                Log.e(pop.getTime(),"--------------------getmTag"+pop.getmTag());
                // A time of "2", or mTag 1 or 6, selects the voice-order dialog; the keyguard
                // check is repeated for that variant.
                if(pop.getTime().equals("2") ||pop.getmTag() == 1 || pop.getmTag() == 6) {
                    i = new Intent(MainActivity.this, My_VDD_Dlg.class);
                    if(km.inKeyguardRestrictedInputMode()){
                        i = new Intent(MainActivity.this,My_VDD_Lock.class);
                    }
                }

                i.putExtras(bundle3);
                // NEW_TASK together with CLEAR_TASK starts the dialog in a fresh task and clears
                // whatever that task held before.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Log.e("isPlaying:"+CARURL.isPlaying,"CARURL.isGetCustomer:"+CARURL.isGetCustomer);
                // Nothing opens while an order dialog is already on top, while the driver has not
                // confirmed the last pickup (isGetCustomer false), or while audio is playing.
                // lastPlay is updated whenever pickup is confirmed, even if playback then blocks
                // the start. That update also pushes back handlerTime's 150-second re-push check.
                if (!PubUtils.isDDTop(this)) {
                    if (CARURL.isGetCustomer) { //在运行状态下再弹新单
                        CARURL.lastPlay=(int) (System.currentTimeMillis()/1000);//点击播放后更新 可接受播报时间
                        Log.e("MainActivity==>","startActivity===========");
                        if(!CARURL.isPlaying){startActivity(i);}
                    } else {
                        Toast.makeText(this, "抢单后请确认已接乘客否则不弹新单", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }catch (Throwable th){
            Toast.makeText(this, "未能打开弹单界面"+th.toString(), Toast.LENGTH_SHORT).show();
            th.printStackTrace();
        }
    }

    /**
     * Opens the map view for an order, passing each field as a string extra under its own key.
     */
    private  void openQdMap(String addr1,String pid,String tid,String voice,String mTag,String lat,String lng,String qdlat,String qdlng,String taxi,String mob){
        try{
            Intent intent = new Intent(this, Plc_QdMapRec.class);
            Bundle bundle3 = new Bundle();
            bundle3.putString("addr1", addr1);
            bundle3.putString("pid", pid);
            bundle3.putString("tid", tid);
            bundle3.putString("voice", voice);
            bundle3.putString("mTag", mTag);
            bundle3.putString("lat", lat);
            bundle3.putString("lng", lng);
            bundle3.putString("qdlat", qdlat);
            bundle3.putString("qdlng", qdlng);
            bundle3.putString("taxi", taxi);
            bundle3.putString("mob", mob);
            intent.putExtras(bundle3);
            startActivity(intent);
        }catch (Throwable th){
            Toast.makeText(getApplicationContext(), "未能打开查看地图"+th.toString(), Toast.LENGTH_SHORT).show();
            th.printStackTrace();
        }
    }

    /**
     * Pops an unread order if it is recent. Any argument other than 2 reloads DdsList, from the
     * not-yet-taken query when CARURL.FastRead is set, else from the latest-orders query. The list
     * is walked from its end, and the first row with isread 0 wins. pid is compared as a
     * millisecond timestamp: with the clock at 1000000000000, pid 999999880000 is 120 seconds old
     * and pops, while a 200-second-old one does not.
     */
    private void popNotRead(int qiang) {
        try {
            int iNotRead=-1;
            if (qiang!=2){//qiang=2 时不重新查询
                DdsList.clear();
                if(CARURL.FastRead) {
                    DdsList = mgr.queryNotGetLatest();
                }else{
                    DdsList = mgr.queryLatest();
                }
            }
            if(DdsList!=null){
                if(DdsList!=null&&DdsList.size()==0){
                }else{
                    for(int i=DdsList.size()-1;i>=0;i--){  //倒序遍历
                        if(DdsList.get(i).getIsread()==0){//已读是否=0  未读状态
                            iNotRead=i;
                            break;
                        }
                    }
                }
            }
            // The 180000 ms window, three minutes, keeps stale unread orders from popping.
            // parseLong throws on a non-numeric pid, and the outer catch then drops the pop.
            if(iNotRead>=0 && System.currentTimeMillis()-Long.parseLong(DdsList.get(iNotRead).getPid()) < 60 * 3 * 1000){//存在三分钟内的未读单
                Log.e("--------","isFirstNotRead=0 "+DdsList.get(iNotRead).toString());
                Intent i = new Intent(MainActivity.this,My_DD_Dlg.class);
                KeyguardManager km = (KeyguardManager)this.getSystemService(this.KEYGUARD_SERVICE);
                if(km.inKeyguardRestrictedInputMode()){
                    i = new Intent(MainActivity.this,My_DD_Lock.class);
                }
                // A sound file other than "0" marks a voice order, which uses the voice dialog,
                // again in a lock-screen form when locked.
                if(!DdsList.get(iNotRead).getWav().equals("0")){
                    i = new Intent(MainActivity.this,My_VDD_Dlg.class);
                    KeyguardManager kmv = (KeyguardManager)this.getSystemService(this.KEYGUARD_SERVICE);
                    if(kmv.inKeyguardRestrictedInputMode()){
                        i = new Intent(MainActivity.this,My_VDD_Lock.class);
                    }
                }

                Bundle bundle3 = new Bundle();
                bundle3.putInt("DIS", DdsList.get(iNotRead).getDis());
                bundle3.putString("Tag", DdsList.get(iNotRead).getPid());
                bundle3.putString("mTag", "" + DdsList.get(iNotRead).getmTag());
                bundle3.putString("TID", "" +DdsList.get(iNotRead).getTid());
                bundle3.putString("Mob", DdsList.get(iNotRead).getMob());
                bundle3.putString("Place", DdsList.get(iNotRead).getAddr1());
                bundle3.putString("iLAT", DdsList.get(iNotRead).getLat());
                bundle3.putString("iLNG", DdsList.get(iNotRead).getLng());
                bundle3.putString("GotoPlace", DdsList.get(iNotRead).getAddr2());
                bundle3.putString("NeedTime", "0");
                bundle3.putString("fName", DdsList.get(iNotRead).getWav());
                bundle3.putString("ossUrl", DdsList.get(iNotRead).getOssUrl());
                bundle3.putString("Fee", "0");
                bundle3.putString("iLAT2", "0");
                bundle3.putString("iLNG2", "0");
                bundle3.putString("isOK", "0");
                bundle3.putBoolean("isNew", false);
                i.putExtras(bundle3);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The pop happens only when nothing is playing and the last pickup was confirmed;
                // it also posts a notification and records lastPlay.
                if (!CARURL.isPlaying && CARURL.isGetCustomer){
                    PubPushMsg.AddNotification(this,"播报列表订单:"+PubUtils.stampToTime(DdsList.get(iNotRead).getPid()),true);
                    CARURL.lastPlay=(int) (System.currentTimeMillis()/1000);//点击播放后更新 可接受播报时间
                    startActivity(i);
                }
            }else{
                // With no recent unread order, the pickup-confirmed flag is set back to true so a
                // leftover false cannot block later pops.
                CARURL.isGetCustomer =true;//没有新的未读单,防止残余异常状态
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays an order recording or a bundled cue. Local names pick a raw resource, and any unknown
     * name falls back to the stop cue. Other paths are appended to CARURL.VURL and streamed. The
     * shared player is stopped and reset first, because setDataSource is only allowed in the idle
     * state. isVoicePlaying and CARURL.isPlaying turn true when playback starts and false on
     * completion, error or setup failure. These flags pause tick handling and block new order
     * dialogs.
     */
    private void playVoice(String voicePath,String title,boolean isLocal) {
        String fname=CARURL.VURL+voicePath;
        try {
            audioMgr = (AudioManager) getSystemService(this.AUDIO_SERVICE);
            changeToSpeaker(audioMgr);

            // When auto-volume is on, the music stream is raised to its maximum before playing.
            if(CARURL.YinLiangAuTO){
                int maxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume , AudioManager.FLAG_PLAY_SOUND);
            }

            if (mediaPlayer == null){
                mediaPlayer = new MediaPlayer();
            }
            if (mediaPlayer != null){
                if (mediaPlayer.isPlaying()){
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
            }

            if (isLocal){
                AssetFileDescriptor file = null;
                if(voicePath.equals("stop_listening_for_orders")){
                    file = getResources().openRawResourceFd(R.raw.stop_listening_for_orders);
                }else if(voicePath.equals("start_listening_for_orders")){
                    file = getResources().openRawResourceFd(R.raw.start_listening_for_orders);
                }else{
                    file = getResources().openRawResourceFd(R.raw.stop_listening_for_orders);
                }
                // Offset and length are needed because a raw resource sits inside the package
                // file. The descriptor may be closed as soon as setDataSource returns.
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
            }else {
                mediaPlayer.setDataSource(fname);
            }
            Log.e("-fname=====",fname+" MainActivity");
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepareAsync returns at once; playback starts later in onPrepared.
            mediaPlayer.prepareAsync();

            // 准备完成后开始播放
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
                @Override
                public void onPrepared(MediaPlayer mp) {
                    try{
                        mediaPlayer.start();
                        isVoicePlaying = true;
                        CARURL.isPlaying = true;
                    }catch (Exception e){
                        isVoicePlaying = false;
                        CARURL.isPlaying = false;
                    }
                }
            });
            // 为MediaPlayer添加错误事件监听器
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener(){
                @Override
                public boolean onError(MediaPlayer mp
                        , int what, int extra) {
                    // 参数what用于识别具体的错误状态码，
                    // 参数extra用于识别系统内部错误的错误状态码
                    Log.d("MainActivity", "OnError - Error code: " + what + " Extra code: " + extra);
                    isVoicePlaying = false;
                    CARURL.isPlaying = false;
                    // Returning false makes MediaPlayer also call the completion listener after
                    // this error.
                    return false;
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                @Override
                public void onCompletion(MediaPlayer arg0) {
                    try{
                        isVoicePlaying = false;
                        CARURL.isPlaying = false;
                    }catch (Exception e){
                        isVoicePlaying = false;
                        CARURL.isPlaying = false;
                    }finally {
                        isVoicePlaying = false;
                        CARURL.isPlaying = false;
                    }
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            isVoicePlaying = false;
            CARURL.isPlaying = false;
        } catch (SecurityException e) {
            e.printStackTrace();
            isVoicePlaying = false;
            CARURL.isPlaying = false;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            isVoicePlaying = false;
            CARURL.isPlaying = false;
        } catch (IOException e) {
            e.printStackTrace();
            isVoicePlaying = false;
            CARURL.isPlaying = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void setting(View v){
        try{
            Intent intent = new Intent(this, QdSet.class);
            startActivity(intent);
        }catch(Exception e){ e.printStackTrace(); }
    }

    /**
     * Start/stop toggle keyed on the status label's text. The idle text starts listening: the
     * error flag is cleared, the loading animation runs and PostStartData sends the request. Any
     * other text stops listening. The label is emptied while the request runs, so a second tap
     * during that time also takes the stop path.
     */
    public void taxiGo(View v){
        try{
            String tvqd = tv_login_info.getText().toString();
            if(tvqd.equals("点击接单")){
                hasErr = false;
                iv_loading.setVisibility(View.VISIBLE);
                tv_login_info.setText("");
                ImageView iv = (ImageView) findViewById(R.id.iv_loading);
                iv.setBackgroundResource(R.drawable.loading_image);
                // The cast holds because the background was just set to the loading_image
                // animation.
                AnimationDrawable ad = (AnimationDrawable) iv.getBackground();
                ad.start();
                PostStartData();
            }else{
                stopQiangdan();
                tv_login_info.setText("点击接单");
                bt_start.setBackgroundColor(Color.rgb( 64, 66,77));
                playVoice("stop_listening_for_orders", "暂停听单", true);
                drawData_Init();
                super.onResume();
            }
        }catch(Exception e){ e.printStackTrace(); }
    }

    /**
     * Sends the start-listening request off the main thread. Credentials come from the awztaxi
     * preferences. sig is the first five characters of md5(time + device ID + md5(password) + uid
     * + a fixed salt), sent together with the time t. Every outcome reaches handlerStart under
     * rtnPostData: the body on success, "-1" for a non-2xx status, and "-2" for an I/O failure.
     */
    private void PostStartData(){
        try{
            PubUtils.getCfgIni();
            String IME = PubUtils.getDeviceId();
            String url = CARURL.NEWURL+"StartPushV4.php";
            SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
            String Mob = sharedata.getString("mUser", "");
            String Mima = sharedata.getString("mPassword", "");
            String uid = sharedata.getString("uid", "");
            long curTime = System.currentTimeMillis();
            String v = "";
            // A missing version name leaves v empty rather than stopping the request.
            try {
                v = PubUtils.getVersionName(this);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            String sig = Md5.md5(curTime+IME+Md5.md5(Mima)+uid+"YOUR_SIGN_SALT").substring(0,5);
            FormBody.Builder params = new FormBody.Builder();
            params.add("uid", uid);
            params.add("mob", Mob);
            params.add("mima", Md5.md5(Mima));
            params.add("v", v);
            params.add("IME", IME);
            params.add("t", ""+curTime);
            params.add("sig", sig);
            // The connect and read timeouts bound how long a dead network can hold the call before
            // the -2 path is taken.
            final OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
            final Request request = new Request.Builder().url(url).post(params.build()).build();
            // execute() blocks, so the call must run off the main thread; handlerStart brings the
            // result back to it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    try {
                        Response response = okHttpClient.newCall(request).execute();
                        if (!response.isSuccessful()) {
                            Message msgFail = new Message();
                            Bundle bundleFail = new Bundle();
                            bundleFail.putString("rtnPostData", "-1");
                            msgFail.setData(bundleFail);
                            handlerStart.sendMessage(msgFail);
                            Log.e("OkHttp", "Unexpected code " + response);
                            // On the failure path the response is closed here; on success string()
                            // reads the body and closes it.
                            response.close();
                            return;
                        }
                        // The text is passed on unparsed; handlerStart decides what it means.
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
        }catch(Exception e){ e.printStackTrace(); }
    }

    /**
     * List adapter that keeps its own reference to the row maps and layout. getView uses them to
     * build each order row by hand, with its state colours and its button and voice handlers.
     */
    private class AwzSimpleAdapter extends SimpleAdapter{
        /**
         * The same list given to SimpleAdapter, kept so getView can read every key of a row, not
         * only the bound ones.
         */
        private List<? extends Map<String, ?>> mData;
        private int mResource;

        private AwzSimpleAdapter(Context context,
                                    List<? extends Map<String, ?>> data, int resource, String[] from,
                                    int[] to) {
            super(context,data,resource,from,to);
            mResource = resource;
            mData = data;
        }

        private AwzSimpleAdapter(Context context,
                                 List<? extends Map<String, ?>> data, int resource){
            super(context,data,resource,null,null);
            mResource = resource;
            mData = data;
        }

        /**
         * Formats a distance in metres. Above 1000 it shows kilometres with one decimal: 1500
         * gives 1.5 and 12345 gives 12.3, each followed by 公里. Values up to 1000 stay in metres,
         * so 1000 gives 1000米. Zero, or text that is not an integer, gives an empty string.
         */
        private String mToKm(String Dis){
            String dis = "";
            try{
                int DIS = Integer.parseInt(Dis);
                if (DIS != 0) {
                    if (DIS > 1000) {
                        dis = String.format("%.1f", (float) DIS / 1000.0) + "公里";
                    } else {
                        dis = DIS + "米";
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return dis;
        }

        @Override
        public void setViewBinder(SimpleAdapter.ViewBinder viewBinder) {
            super.setViewBinder(viewBinder);
        }

        // 取得视图View:当显示listView项目时,先用资源文件中定义的视图配置
        // 然后将每一行放到布置中
        // 在将每一项目放置到ListView中去,需要用到getView
        @Override
        public View getView(final int position, View convertView, ViewGroup group){
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(mResource, null);
            try{
                final TextView text_from = (TextView) view.findViewById(R.id.text_from);
                final TextView text_to = (TextView) view.findViewById(R.id.text_to);
                final TextView text_time = (TextView) view.findViewById(R.id.text_time);
                final ImageView voice = (ImageView) view.findViewById(R.id.voice);
                final Button qd_btn = (Button) view.findViewById(R.id.qd_btn);
                text_from.setText(mData.get(position).get("text_from").toString());
                String dis = "";
                // Rows with mTag "1" show no distance.
                if(!mData.get(position).get("mTag").toString().equals("1")) {
                    dis = mToKm(mData.get(position).get("dis").toString());
                }
                // isread sets the time line's suffix and colour: 0 is red (unread), 1 blue (read),
                // 3 black (read and clicked). 4 is dark grey with the taking taxi's number, and
                // its button switches to view mode. Other codes keep the layout's defaults.
                if (mData.get(position).get("isread").toString().equals("0")) {  //isread标识
                    text_time.setText(dis+" "+PubUtils.stampToTime(mData.get(position).get("text_time").toString()));
                    text_time.setTextColor(Color.RED);
                } else if (mData.get(position).get("isread").toString().equals("1")) {  //isread标识
                    text_time.setText(dis+" "+PubUtils.stampToTime(mData.get(position).get("text_time").toString()) + "(已读单)");
                    text_time.setTextColor(Color.BLUE);
                }else if (mData.get(position).get("isread").toString().equals("3")) {  //isread标识
                    text_time.setText(dis+" "+PubUtils.stampToTime(mData.get(position).get("text_time").toString()) + "(已读单-已点击)");
                    text_time.setTextColor(Color.BLACK);
                }else if (mData.get(position).get("isread").toString().equals("4")) {  //isread标识
                    text_time.setText(dis+" "+PubUtils.stampToTime(mData.get(position).get("text_time").toString()) + "("+mData.get(position).get("taxi").toString()+"已抢单)");
                    text_time.setTextColor(Color.DKGRAY);
                    qd_btn.setText("查看");qd_btn.setBackgroundColor(0xffff9966);
                }

                // A taxi value other than "0" means another car took the order. It overrides the
                // isread styling and switches the button to view mode.
                if (!mData.get(position).get("taxi").toString().equals("0")) {  //已被抢的单
                    text_time.setText(dis+" "+PubUtils.stampToTime(mData.get(position).get("text_time").toString()) + "("+mData.get(position).get("taxi").toString()+"已抢单)");
                    text_time.setTextColor(Color.DKGRAY);
                    qd_btn.setText("查看");qd_btn.setBackgroundColor(0xffff9966);
                }

                final String dis1=dis;
                final Button qd_btn1=qd_btn;
                qd_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button's current text decides the action, so a row in view mode
                        // opens the map instead of the order dialog.
                        if (qd_btn.getText().equals("听单")) {
                            try {
                                popDD_Dlg(mData.get(position).get("tid").toString());
                                // Only untaken orders are marked clicked, both on screen and in
                                // the database by pid and tid; taken ones just switch the button
                                // to view mode.
                                if (mData.get(position).get("taxi").toString().equals("0")) {  //还未被抢的
                                    text_time.setText(dis1 + " " + PubUtils.stampToTime(mData.get(position).get("text_time").toString()) + "(已读单-已点击)");
                                    text_time.setTextColor(Color.BLACK);
                                    mgr.isClick(Long.parseLong(mData.get(position).get("pid").toString()), Integer.parseInt(mData.get(position).get("tid").toString()));
                                } else {
                                    qd_btn.setText("查看");
                                    qd_btn.setBackgroundColor(0xffff9966);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ttsRead("订单播放异常!");
                            }
                        } else if (qd_btn.getText().equals("查看")) {
                            try {
                                // A null in any of these fields makes toString throw; the catch
                                // turns that into a spoken error message.
                                openQdMap(mData.get(position).get("text_from").toString(),
                                        mData.get(position).get("pid").toString(),
                                        mData.get(position).get("tid").toString(),
                                        mData.get(position).get("voice").toString(),
                                        mData.get(position).get("mTag").toString(),
                                        mData.get(position).get("lat").toString(),
                                        mData.get(position).get("lng").toString(),
                                        mData.get(position).get("qdlat").toString(),
                                        mData.get(position).get("qdlng").toString(),
                                        mData.get(position).get("taxi").toString(),
                                        mData.get(position).get("taximob").toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                                ttsRead("查看异常!");
                            }
                        }
                    }
                });

                // A voice of "0" means a text order, so the destination text is shown. Otherwise
                // the voice icon replaces it and plays the recording from CARURL.VURL.
                if(mData.get(position).get("voice").toString().equals("0")){
                    voice.setVisibility(View.GONE);
                    text_to.setVisibility(View.VISIBLE);
                    text_to.setText(mData.get(position).get("text_to").toString());
                }else{
                    voice.setVisibility(View.VISIBLE);
                    text_to.setVisibility(View.GONE);
                    voice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Playing a recording marks the order clicked the same way the button
                            // does.
                            playVoice(mData.get(position).get("voice").toString(),PubUtils.stampToTime(mData.get(position).get("text_time").toString()),false);
                            if (mData.get(position).get("taxi").toString().equals("0")) {  //还未被抢的
                                text_time.setText(dis1 + " " + PubUtils.stampToTime(mData.get(position).get("text_time").toString()) + "(已读单-已点击)");
                                text_time.setTextColor(Color.BLACK);
                                mgr.isClick(Long.parseLong(mData.get(position).get("pid").toString()), Integer.parseInt(mData.get(position).get("tid").toString()));
                            } else {
                                qd_btn1.setText("查看");
                                qd_btn1.setBackgroundColor(0xffff9966);
                            }
                        }
                    });
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }

    /**
     * Turns listening off everywhere. It clears notifications, cancels the tick timer, stops JPush
     * and the push SDK picked by CARURL.PUSHID, and stops LocService if it is running. It then
     * saves isQiang 0 and QiangStart 0 before clearing the global flag. commit writes
     * synchronously, so the saved state is on disk before the method returns.
     */
    private void stopQiangdan(){
        try{
            NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancelAll();//清除通知条
            if (mTimer!=null){
                mTimer.cancel();
            }
            JPushInterface.stopPush(getApplicationContext());
            if(CARURL.PUSHID == 4){
            }else if(CARURL.PUSHID == 2){
                PushManager.stopWork(getApplicationContext());
            }else if(CARURL.PUSHID == 3){
            }else if(CARURL.PUSHID == 1){
                PubPush.aliTurnOffPush();
            }
            if (PubPush.isLocServiceServiceExisted(this)) {
                Intent startIntent = new Intent(this, LocService.class);
                stopService(startIntent);
            }

            SharedPreferences.Editor editSharedata = getSharedPreferences("awztaxi", 0).edit();
            editSharedata.putInt("isQiang", 0);
            editSharedata.putLong("QiangStart", 0);
            editSharedata.commit();
            CARURL.isQiang=0;
        }catch(Exception e){ e.printStackTrace(); }
    }

    /**
     * 底部浮窗
     * @param v
     */
    public void openFun(View v){
        // An open BottomRightDialog is finished before a new one starts, so only one is shown.
        try{
            if(BottomRightDialog.instance != null){
                BottomRightDialog.instance.finish();
            }
            Intent intent = new Intent();
            intent.setClass(this, BottomRightDialog.class);
            this.startActivity(intent);
        }catch(Exception e){ e.printStackTrace(); }
    }

    /**
     * Opens the driver's own orders with read set to true, using the lock-screen screen when the
     * keyguard is active. CLEAR_TOP brings back an existing copy instead of stacking another.
     */
    public void mydd(View v){
        try{
            Intent i = new Intent(MainActivity.this,DD_My.class);
            Bundle bundle3=new Bundle();
            bundle3.putBoolean("read", true);
            KeyguardManager km = (KeyguardManager)this.getSystemService(this.KEYGUARD_SERVICE);
            if(km.inKeyguardRestrictedInputMode()){
                i = new Intent(MainActivity.this,DD_My_Lock.class);
            }
            i.putExtras(bundle3);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }catch(Exception e){ e.printStackTrace(); }
    }

    /**
     * Registers NetMonitorReceiver on the application context for screen, power, battery, call,
     * clock-tick, connectivity and LocService-destroy events. Actions such as ACTION_TIME_TICK and
     * ACTION_SCREEN_ON reach only receivers registered at runtime, which is why this is done in
     * code. netMonitorReceiverRun records the registration for onDestroy.
     */
    private void registerMonitorService() {
        try {
            netMonitorReceiver = new NetMonitorReceiver();
            netMonitorReceiverRun = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.BOOT_COMPLETED");
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            filter.addAction(Intent.ACTION_POWER_CONNECTED);
            filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS); //关闭系统对话框广播
            filter.addAction(Intent.ACTION_TIME_TICK); //时间改变广播
            filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED); //电话状态改变广播
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction("com.lordenex.keepLiveService.LocService.destroy");
            getApplication().registerReceiver(netMonitorReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the UI-refresh broadcast, where FailACT picks the action. 1 clears the playing flag.
     * -2 stops listening and plays the stop cue. -3 marks a listening error and speaks a warning.
     * -1, which is also the value when the broadcast has no extras, runs doOff and ends the app.
     * For any value but 2, the screen is then redrawn with reDraw(false) if this activity is on
     * top; that restarts the count at 3, so no unread order pops.
     */
    private class UpdateDdListUIBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String FailACT = "-1";
            if (bundle != null) {
                String tmpTag = bundle.getString("Tag");
                FailACT = bundle.getString("FailACT");
                Log.e("onReceive bundle", "#####MainActivity-FailACT==" +FailACT+" tmpTag="+tmpTag+"##########################");
            }
            if(FailACT.equals("1")){
                CARURL.isPlaying = false;
                CARURL.isPlaying = false;
                CARURL.isPlaying = false;
                Log.e("**********","###########CARURL.isPlaying=false####################");
            }else if(FailACT.equals("-1")){
                doOff();
            }else if(FailACT.equals("-2")){ //停止听单
                stopQiangdan();
                tv_login_info.setText("点击接单");
                bt_start.setBackgroundColor(Color.rgb( 64, 66,77));
                playVoice("stop_listening_for_orders", "暂停听单", true);
                drawData_Init();
            }else if(FailACT.equals("-3")){ //听单异常
                tv_login_info.setText("听单异常");
                bt_start.setBackgroundColor(Color.rgb( 64, 66,77));
                ttsRead("听单异常!请检查网络连接是否正常，请重新开始接单");
                // hasErr makes later ticks show the no-location view until a playback within 60
                // seconds or a new start clears it.
                hasErr = true;
            }
            if(!FailACT.equals("2")) {
                // 判断MainActivity是否在最上层
                if(isTopActivity("com.lordenex.driver.MainActivity")) {
                    Log.e("*********reDraw","reDraw-false");
                    reDraw(false); //重新绘制页面数据
                }
            }
        }
    }

    /**
     * Unregisters both receivers if they are still registered. The timer is cancelled only when
     * this object is still the recorded instance, so an older instance destroyed after a newer one
     * took over leaves the newer ticks running.
     */
    @Override
    public void onDestroy() {
        try {
            if(myDialog!=null&&myDialog.isShowing())
                myDialog.dismiss();
            if (DdListUIbroadcastReceiver != null && isReg) {
                getApplication().unregisterReceiver(DdListUIbroadcastReceiver);
                isReg = false;
            }
            if (netMonitorReceiver != null && netMonitorReceiverRun) {
                getApplication().unregisterReceiver(netMonitorReceiver);
            }
            if (mTimer != null && instance == this) {
                mTimer.cancel();
            }
            instance = null;
        }catch (Exception e){ e.printStackTrace(); }
        super.onDestroy();
    }

    /**
     * Restarts the push subscription through PubPush.startPush; handlerTime calls it with false
     * after 150 seconds without a played order.
     */
    private void qiangdan(boolean isLoop) {
        try {
            PubPush.startPush(isLoop);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void qiangDanPost(String rtn) throws JSONException {
        try {
            if (rtn.equals("-1")) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(rtn);
                jsonObject.getString("result");
                jsonObject.getString("msg");
                Log.e("qiangDanPost", "听单服务已同步");
                PubUtils.getCfgIni();

                String NewTag = CARURL.TAG;
                int pushid = CARURL.PUSHID;
                String User = CARURL.USER;
                if(NewTag.equals("") || NewTag.isEmpty() || NewTag==null){
                    NewTag = "siji,"+CARURL.QuXian+","+CARURL.COM.trim()+","+CARURL.GROUP;
                    NewTag = NewTag.toUpperCase();
                }else{
                    NewTag = "siji,"+CARURL.QuXian+","+CARURL.COM.trim()+","+NewTag+","+CARURL.GROUP;
                    NewTag = NewTag.toUpperCase();
                }
                JPushInterface.init(this);
                if(JPushInterface.isPushStopped(this)){
                    JPushInterface.resumePush(this);
                }
                PubPush.setTag(NewTag);

                if(pushid == 4){

                }else if(pushid == 2){
                    if(!PushManager.isPushEnabled(getApplicationContext())){
                        PushManager.startWork(getApplicationContext(), 0, "YOUR_BAIDU_PUSH_API_KEY");
                    }
                    List<String> tags = Utils.getTagsList(NewTag);
                    PushManager.setTags(getApplicationContext(), tags);
                }else if(pushid == 3){

                }else if(pushid == 1){
                    PubPush.aliTurnOnPush();
                    String[] tags = NewTag.split(",");
                    PubPush.aliBindTag(tags);
                    PubPush.setAliAlias(User);
                }

                if (!PubPush.isLocServiceServiceExisted(this)) {
                    Intent startIntent = new Intent(this, LocService.class);
                    startService(startIntent);//启动定位服务
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "开启接单异常1286，请再试一下:" + e.toString(), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private void SendSMS_Go(String destPhone,String message){
        try{
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(destPhone, null, message, null, null);
        }catch(Exception e){ e.printStackTrace(); }
    }

    /**
     * Exit button handler: it stops the timer, releases the shared player and finishes the screen.
     * playVoice recreates the player if it later finds null.
     */
    public void locate_back(View v) {
        try {
            if (mTimer != null) {
                mTimer.cancel();
            }
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                mediaPlayer.release();
            }
            mediaPlayer = null;
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Full shutdown. It stops the timer and player, turns listening off, stops the trace and
     * location services and unregisters both receivers. Then, in finally, it kills each helper
     * process that is running. Before the JPush process is killed, its tags and alias are cleared.
     * Before the channel process is killed, the Alibaba push account is unbound and its channel
     * turned off. Web is finished before the web process ends. Last, it kills this process and
     * calls System.exit.
     */
    private void doOff(){
        try {
            if (mTimer != null) {
                mTimer.cancel();
            }
            if (mediaPlayer != null) {
                try {
                    if (mediaPlayer.isPlaying()){
                        mediaPlayer.stop();
                    }
                    mediaPlayer.release();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            mediaPlayer = null;
            stopQiangdan();
            NotificationManager m_NotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            m_NotificationManager.cancelAll();//清除通知条
            try{
                TraceServiceImpl.stopService();
                if (PubPush.isLocServiceServiceExisted(this)) {
                    Intent startIntent = new Intent(this, LocService.class);
                    stopService(startIntent);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            if (DdListUIbroadcastReceiver != null && isReg) {
                getApplication().unregisterReceiver(DdListUIbroadcastReceiver);
                isReg=false;
                DdListUIbroadcastReceiver = null;
            }
            if (netMonitorReceiver != null) {
                getApplication().unregisterReceiver(netMonitorReceiver);
                netMonitorReceiver = null;
                netMonitorReceiverRun = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // A positive ID from getProcessID is taken as a running process. Each process is
            // checked on its own, so one that is absent does not skip the others.
            int pidPushcore = PubUtils.getProcessID(getApplicationContext(),"com.lordenex.driver:pushcore");
            Log.i("pushcore","getProcessID"+pidPushcore);
            if(pidPushcore>0){
                JPushInterface.init(getApplicationContext());
                JPushInterface.cleanTags(getApplicationContext(),1);
                JPushInterface.deleteAlias(getApplicationContext(),1);
                JPushInterface.stopPush(getApplicationContext());
                JPushInterface.onKillProcess(getApplicationContext());
                android.os.Process.killProcess(pidPushcore);
            }
            int pidwatch = PubUtils.getProcessID(getApplicationContext(),"com.lordenex.driver:watch");
            Log.i("watch","getProcessID"+pidwatch);
            if(pidwatch>0){
                android.os.Process.killProcess(pidwatch);
            }
            int pidremote = PubUtils.getProcessID(getApplicationContext(),"com.lordenex.driver:remote");
            Log.i("remote","getProcessID"+pidremote);
            if(pidremote>0){
                android.os.Process.killProcess(pidremote);
            }
            int pidchannel = PubUtils.getProcessID(getApplicationContext(),"com.lordenex.driver:channel");
            Log.i("channel","getProcessID"+pidchannel);
            if(pidchannel>0){
                PushServiceFactory.getCloudPushService().unbindAccount(new CommonCallback() {
                    @Override
                    public void onSuccess(String s) {
                        Log.e("Aliexit","unbindAccount success\n");
                    }
                    @Override
                    public void onFailed(String s, String s1) {
                        Log.e("Aliexit","unbindAccount onFailed\n");
                    }
                });
                PushServiceFactory.getCloudPushService().turnOffPushChannel(new CommonCallback() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("Aliexit","turn off push channel success\n");
                    }

                    @Override
                    public void onFailed(String errorCode, String errorMessage) {
                        Log.e("Aliexit","turn off push channel failed.errorCode: "+ errorCode + ", errorMsg:" + errorMessage + "\n");

                    }
                });
                android.os.Process.killProcess(pidchannel);
            }
            int pidweb = PubUtils.getProcessID(getApplicationContext(),"com.lordenex.driver:web");
            Log.i("web","getProcessID"+pidweb);
            if(pidweb>0){
                if(Web.instance != null){
                    Web.instance.finish();
                }
                if(Web.instance != null){
                    Web.instance.finish();
                }
                android.os.Process.killProcess(pidweb);
            }
            // This process is killed only after every other cleanup call has been made.
            PubUtils.finishActivity();
            PubUtils.killProcessID(getApplicationContext());
            android.os.Process.killProcess(android.os.Process.myPid());
            this.finish();
            System.exit(0);   //最后退出进程
        }
    }

    /**
     * Applies the start-listening reply. On "ok" it resets the playing and pickup flags, builds
     * the push tags and turns on the push channels. It clears the saved location, starts
     * LocService and the trace service, resets both counters and saves the listening state. Then
     * reDraw(true) starts the timer. Any other result shows a toast, sets the label to the failure
     * text and speaks it.
     */
    private void qiangDanPost(String strResult,String strDes) throws JSONException {
        String strQD = tv_login_info.getText().toString();
        iv_loading.setVisibility(View.GONE);
        if(strResult.equals("ok")){
            try{
                CARURL.isPlaying = false;
                CARURL.isGetCustomer=true;
                Toast.makeText(this, "开始出租车接单", Toast.LENGTH_SHORT).show();
                //用户基础信息和地址信息
                PubUtils.getCfgIni();

                String NewTag =CARURL.TAG;
                int pushid = CARURL.PUSHID;
                String User =CARURL.USER;
                // Tags are "siji", district, company, the optional TAG and GROUP, joined with
                // commas and upper-cased. District 12, company ab, empty TAG and group g1 give
                // SIJI,12,AB,G1.
                if(NewTag.equals("") || NewTag.isEmpty() || NewTag==null){
                    NewTag = "siji,"+CARURL.QuXian+","+CARURL.COM.trim()+","+CARURL.GROUP;
                    NewTag = NewTag.toUpperCase();
                }else{
                    NewTag = "siji,"+CARURL.QuXian+","+CARURL.COM.trim()+","+CARURL.TAG+","+CARURL.GROUP;
                    NewTag = NewTag.toUpperCase();
                }
                PubPush.aliTurnOnPush();
                String[] tags = NewTag.split(",");
                PubPush.aliBindTag(tags);
                PubPush.setAliAlias(User);

                if(pushid == 4){

                }else if(pushid == 2){
                    if(!PushManager.isPushEnabled(getApplicationContext())){
                        PushManager.startWork(getApplicationContext(), 0, "YOUR_BAIDU_PUSH_API_KEY");
                    }
                    List<String> tags2 = Utils.getTagsList(NewTag);
                    PushManager.setTags(getApplicationContext(), tags2);
                }else if(pushid == 3){

                }else if(pushid == 1){
                    JPushInterface.init(this);
                    JPushInterface.setDebugMode(Log.BuildConfigDEBUG);
                    if(JPushInterface.isPushStopped(this)){ //停止推送状态时恢复推送
                        JPushInterface.resumePush(this);
                    }
                    PubPush.setTag(NewTag);
                    PubPush.setAlias(User);
                    PubPush.initFloatWindow();
                }

                // Zeroing the location makes reDraw treat the fix as missing until LocService
                // reports a new one.
                CARURL.bdlat=0;
                CARURL.bdlng=0;
                CARURL.LocTime=0;
                if (!PubPush.isLocServiceServiceExisted(this)) {
                    Intent startIntent = new Intent(this, LocService.class);
                    startService(startIntent);//启动定位服务
                }
                TraceServiceImpl.sShouldStopService = false;
                DaemonEnv.startServiceMayBind(TraceServiceImpl.class);

                // The counters are reset under the class lock because the timer thread increments
                // them.
                synchronized (MainActivity.class) { JiShiPush = 0; JiShiRePush = 0; }
                tv_login_info.setText("正在听单");
                bt_start.setBackgroundColor(Color.rgb( 233, 113,44));
                super.onResume();

                SharedPreferences.Editor editSharedata = getSharedPreferences("awztaxi", 0).edit();
                editSharedata.putInt("isQiang",1);
                editSharedata.putInt("bdlat",0);
                editSharedata.putInt("bdlng",0);
                editSharedata.putInt("loctime",0);
                editSharedata.putString("GROUP",CARURL.GROUP);
                long curTime = System.currentTimeMillis();
                editSharedata.putLong("QiangStart", curTime);
                // commit is synchronous, so isQiang is saved before reDraw reads the state.
                editSharedata.commit();
                CARURL.isQiang=1;
                PubUtils.pushReg(this);
                reDraw(true);
                playVoice("start_listening_for_orders", "开始听单", true);
            }catch (Exception e){
                e.printStackTrace();
                Toast.makeText(this, "开启接单异常413，请再试一下:" + e.toString(),Toast.LENGTH_SHORT).show();
            }
        }else{
            // "-2" covers both network failures and unparsable replies; strDes "err" selects the
            // check-network advice.
            if(strResult.equals("-2")){
                Toast.makeText(this, "无法接单：无法连接服务器1340。"+(strDes.equals("err")?"：请检查网络连接是否正常,稍后可重试":"，请再试一下"), Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(this, "无法接单！" + strDes, Toast.LENGTH_SHORT).show();
            }
            tv_login_info.setText("无法接单");
            ttsRead("无法接单"+(strDes.equals("err")?"：请检查网络连接是否正常,稍后可重试":"，请再试一下"));
        }
    }

    private String PostDataGet() {
        SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
        String Mob = sharedata.getString("mUser", null);
        String Mima =  sharedata.getString("mPassword", null);
        String uid =  sharedata.getString("uid", null);
        CARURL.TingErrAuTo =  sharedata.getBoolean("TingErrAuTo", true);
        CARURL.YinLiangAuTO =  sharedata.getBoolean("YinLiangAuTO", false);

        String queryHTTPPost = CARURL.NEWURL+"StartPushV3.php";
        CARURL.isQiang=sharedata.getInt("isQiang", 1);
        String v="1.0";
        try {
            if(CARURL.isQiang==1){
                long curTime = System.currentTimeMillis();
                String sig = PubUtils.md5(uid+curTime+Mob).substring(0,5);
                URL url = new URL(CARURL.NEWURL+"StartPushV3.php?uid="+uid+"&mob="+Mob+"&Mima="+ PubUtils.md5(Mima)+"&V="+v+"&sig="+sig+"&t="+curTime);//创建一个URL对象
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();//打开该URL连接
                conn.setConnectTimeout(20000);//设置超时
                conn.setReadTimeout(20000);
                InputStream is = conn.getInputStream();

                if (200 == conn.getResponseCode()) {//条件判断
                    String strResult = PubUtils.inputStream2String(is);
                    Log.i("128-POST", strResult);
                    return strResult;
                }
            }
        } catch (UnsupportedEncodingException e) {
            Log.i("145-POSTException", e.getMessage().toString() );
            Toast.makeText(this, "开始推单信息上传失败！请稍后再试.错误信息:AA505"+e.getMessage().toString(),Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (IOException e) {
            Log.i("148-POSTException", e.getMessage().toString() );
            Toast.makeText(this, "开始推单信息上传失败！请稍后再试.网络连接失败！请先联网！错误信息:AA510"+e.getMessage().toString(),Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        return "-1";
    }

    /**
     * A cancelled Timer cannot be scheduled again, so a new one is created each time. Only
     * JiShiPush is reset to the given start; JiShiRePush keeps counting across restarts.
     */
    private void startTime(int startJiShiPush) {
        try{
            if (mTimer!=null){
                mTimer.cancel();
            }
            mTimer = new Timer();
            synchronized (MainActivity.class) { JiShiPush=startJiShiPush; }
            setTimerTask();
        }catch(Exception e){ e.printStackTrace(); }
    }

    /**
     * Schedules a tick 10 ms from now and then every second. The task runs on the Timer thread, so
     * it only updates the counters under the class lock and passes JiShiPush to handlerTime.
     * handlerTime does the UI work on the main thread. An exception sends -1, which makes
     * handlerTime restart the timer.
     */
    private void setTimerTask() {
        try{
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try{
                        synchronized (MainActivity.class) {
                            JiShiPush++;
                            JiShiRePush++;
                            handlerTime.sendEmptyMessage(JiShiPush);
                        }
                    }catch (Exception e){
                        handlerTime.sendEmptyMessage(-1);
                    }
                }
            }, 10,1000);
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "497抢单模块启动失败，请检查网络连接并重新启动程序 Err:"+e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Prunes old orders and money records through DBManager; failures are logged and ignored.
     */
    private void deleteOldOrders(){
        try {
            mgr.deleteOldOrders();
            mgr.deleteOldMoney();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Main-thread half of PostStartData. "-2" (an I/O failure) stays result -2 with text err. Any
     * other payload is parsed as JSON with result and msg. The "-1" status-failure marker is not a
     * JSON object, so parsing throws and it also ends as -2/err. For example, a body with result
     * ok and msg started leads to qiangDanPost("ok", "started").
     */
    private Handler handlerStart = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            String strResult = "-2";
            Bundle bundle = msg.getData();
            String returncode = bundle.getString("rtnPostData");

            try {
                String RtnStr = "err";
                if (returncode.equals("-1")) {
                }
                if(!returncode.equals("-2")){
                    try {
                        JSONObject jsonObject = new JSONObject(returncode);
                        strResult = jsonObject.getString("result");
                        RtnStr = jsonObject.getString("msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        strResult = "-2";
                        RtnStr = "err";
                    }
                }
                qiangDanPost(strResult, RtnStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private Handler handlerQd = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {// 主线程接收消息 做对应处理
                try {
                    qiangDanPost(doPostHttpRtn);
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), "未能开始出租车接单,原因:"+e.toString(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), "未能开始出租车接单290", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Runs each tick on the main thread, with the tick count as msg.what. While voice plays, only
     * the label is updated. A playback in the last 60 seconds clears hasErr. With hasErr and
     * auto-retry on, the no-location view is shown. Otherwise: more than 150 seconds of ticks with
     * no playback restarts push; -1 restarts the timer; tick 60, or 120 and later, prunes and
     * redraws; tick 1 pops an unread order.
     */
    private Handler handlerTime = new Handler() {
        public void handleMessage(Message msg) {
            try{
                if(!isVoicePlaying){
                    SimpleDateFormat dateformat = new SimpleDateFormat("HH:mm:ss");
                    dateformat.format(System.currentTimeMillis());
                    int curTime = (int)(System.currentTimeMillis()/1000);
                    if(curTime - CARURL.lastPlay <=60){
                        hasErr = false;
                    }
                    if(hasErr && CARURL.TingErrAuTo){reDraw_NoLoc();
                    }else {
                        if (JiShiRePush > 150 && (curTime - CARURL.lastPlay) > 150) { //超过150秒未播报
                            qiangdan(false);
                            synchronized (MainActivity.class) { JiShiRePush=0; }
                        } else {
                            if (msg.what == -1) {//重新启动监听
                                synchronized (MainActivity.class) { JiShiRePush = 0; }
                                startTime(0);
                            }else if (msg.what == 60 || msg.what >= 60*2) {
                                deleteOldOrders();
                                reDraw(true);
                            }else if(msg.what == 1){
                                popNotRead(msg.what);
                            }
                        }
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "533听单模块启动失败，请检查网络连接并重新启动程序 Err:"+e.toString(), Toast.LENGTH_SHORT).show();
            }finally {
                // For the first five ticks the label reads as listening; after that it shows the
                // current time, refreshed on every tick.
                if(msg.what <= 5){
                    tv_login_info.setText("正在听单");
                }else{
                    tv_login_info.setText(PubUtils.stampToTime(""+System.currentTimeMillis()));
                }
            }
        }
    };

    private void changeToSpeaker(AudioManager audioMgr){
    }

    private void changeToSpeakerBK(AudioManager audioMgr){
        //启用扬声器
        if (Build.VERSION.SDK_INT >= 21) {
            audioMgr.setMode(android.media.AudioManager.MODE_IN_COMMUNICATION);
        } else {
            audioMgr.setMode(android.media.AudioManager.MODE_NORMAL);
        }
        audioMgr.stopBluetoothSco();
        audioMgr.setBluetoothScoOn(false);
        audioMgr.setSpeakerphoneOn(true);
    }

    private void changeToHeadset(AudioManager audioMgr){
        //切换到蓝牙耳机
        if (Build.VERSION.SDK_INT >= 21) {
            audioMgr.setMode(android.media.AudioManager.MODE_IN_COMMUNICATION);
        } else {
            audioMgr.setMode(android.media.AudioManager.MODE_NORMAL);
        }
        audioMgr.startBluetoothSco();
        audioMgr.setBluetoothScoOn(true);
        audioMgr.setSpeakerphoneOn(false);
    }

    /**
     * Receives status codes from ttsRead's worker thread and only logs them: 1 started, 2 done, -1
     * failed, -2 voice library failed to load.
     */
    private Handler handlerAisound = new Handler() {
        public void handleMessage(Message msg) {
            try{
                if(msg.what == 1){
                    Log.e("272handlerBaiduAisound", "1-Main正在朗读");
                }
                if(msg.what == 2){
                    Log.e("272handlerBaiduAisound", "2-Main朗读完毕");
                }
                if(msg.what == -1){
                    Log.e("277handlerBaiduAisound", "-1朗读失败请重试");
                }
                if(msg.what == -2){
                    Log.e("282handlerBaiduAisound", "-2加载语音库失败");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Speaks text through TTSUtils on a new thread so synthesis does not block the UI, after
     * raising the music volume when auto-volume is on; status goes to handlerAisound.
     */
    private void ttsRead(final String readStr){
        try{
            audioMgr = (AudioManager) getSystemService(this.AUDIO_SERVICE);
            changeToSpeaker(audioMgr);
            if(CARURL.YinLiangAuTO){
                int maxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume , AudioManager.FLAG_PLAY_SOUND);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        handlerAisound.sendEmptyMessage(1);//朗读开始
                        TTSUtils ttsUtils = TTSUtils.getInstance();
                        ttsUtils.speak(readStr,Tag);
                    } catch (Exception e) {
                        handlerAisound.sendEmptyMessage(-1);   //发送朗读错误消息
                        e.printStackTrace();
                    }
                }
            }).start();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("Ddlist1597",e.toString());
            Toast.makeText(getApplicationContext(), "订单朗读异常Dd1598，建议清理手机缓存并重启:"+e.toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
