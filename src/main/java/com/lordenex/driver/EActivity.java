/*
 * Account screen for the driver app. Its click handlers open other screens or a Web screen with a
 * signed query URL, shut down push channels and services on exit, and run an update check.
 * check_ver stores the local version name, then CheckVersion posts a signed form on a background
 * thread and parses the JSON reply into strResult, RtnStr and downloadURL. The outcome reaches the
 * main-thread handler as one of the message codes below. showUpdataDialog and downLoadApk read
 * RtnStr and downloadURL, so they depend on CheckVersion having filled them. installApk opens the
 * installer only when the downloaded archive's package name and signatures match the installed
 * app.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.Utils.Md5;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class EActivity extends Activity {

    private final String TAG = getClass().getName();
    private static Boolean isExit = false;
    private static Boolean hasTask = false;

    /**
     * Message codes shared by handler, updataView and the worker threads; each value 0 to 5 is
     * distinct, so each maps to exactly one switch branch.
     */
    private final int UPDATA_NONEED = 0;
    private final int UPDATA_CLIENT = 1;
    private final int GET_UNDATAINFO_ERROR = 2;//获取更新信息失败
    private final int SDCARD_NOMOUNTED = 3;
    private final int DOWN_ERROR = 4;
    private final int CAN_USE = 5;
    /**
     * strResult, RtnStr and downloadURL are written by the CheckVersion worker thread before it
     * sends a message, and are read later on the main thread.
     */
    private String strResult;
    private UpdataInfo info;
    private String localVersion;
    private String RtnStr;
    private TextView textView;
    private Button getVersion;
    private String downloadURL;
    /**
     * Set to true only on the forced-upgrade path; the CheckVersion worker uses it to decide
     * whether its looper keeps running after the request.
     */
    private boolean isDOWN = false;
    private List<SysMsg> sysmsgs = null;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        PackageManager pm = getPackageManager();
        // The home activity is resolved on every key press, though only the Back branch uses it.
        ResolveInfo homeInfo = pm.resolveActivity(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityInfo ai = homeInfo.activityInfo;
            Intent startIntent = new Intent(Intent.ACTION_MAIN);
            startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
            startActivitySafely(startIntent);
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }
    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the target belongs to another app's task. A missing
     * activity or a permission denial shows a short toast instead of throwing.
     */
    private void startActivitySafely(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 消息处理
     */
    Handler handler = new Handler() {

        // The no-argument Handler binds to the looper of the thread that builds it, the main
        // thread for this field, so worker threads post here to touch the UI.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                //更新版本
                case UPDATA_CLIENT:
                    showUpdataDialog();
                    break;
                case GET_UNDATAINFO_ERROR:
                    Toast.makeText(getApplicationContext(), "获取服务器更新信息失败", Toast.LENGTH_LONG).show();
                    break;
                case SDCARD_NOMOUNTED:
                    Toast.makeText(getApplicationContext(), "SD卡不可用", Toast.LENGTH_LONG).show();
                    break;
                case DOWN_ERROR:
                    Toast.makeText(getApplicationContext(), "下载新版本失败", Toast.LENGTH_LONG).show();
                    break;
                case UPDATA_NONEED:
                    Toast.makeText(getApplicationContext(), "已经是最新版本，无需升级", Toast.LENGTH_SHORT).show();
                    break;
                // CAN_USE, sent when the server answers "err", shows nothing.
                case CAN_USE:
                    break;
            }
        }

    };

    /**
     * Assigned in onCreate; aliTurnOffPush uses it, so it works only after onCreate has run.
     */
    private CloudPushService mPushService;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.e_active);
        // 获取云推送 SDK 的操作对象
        mPushService = PushServiceFactory.getCloudPushService();
    }

    /**
     * Opens the Flashlight screen.
     */
    public void flashmob(View v) {
        Intent intent=new Intent();
        intent.setClass(EActivity.this, Flashlight.class);// 处理跳转至新的activity
        startActivity(intent);
    }

    /**
     * Opens the download page in whatever app handles ACTION_VIEW for a web Uri, normally a
     * browser.
     */
    public void downHand(View v) {
        Uri uri = Uri.parse("http://downloads.example/d/driver.html");
        Intent iten = new Intent(Intent.ACTION_VIEW,uri);
        startActivity(iten);
    }

    public void chat(View v) {
    }

    public void sys_settings(View v) {
        Intent intent=new Intent();
        intent.setClass(EActivity.this, Sys_Setting.class);// 处理跳转至新的activity
        startActivity(intent);
    }

    public void user_info(View v) {
        Intent intent=new Intent();
        intent.setClass(EActivity.this, User_Info.class);// 处理跳转至新的activity
        startActivity(intent);
    }

    public void common_place(View v) {
        Intent intent=new Intent();
        intent.setClass(EActivity.this, Plc_Choose.class);// 处理跳转至新的activity
        startActivity(intent);
    }

    /**
     * Shows a toast only; no screen is opened.
     */
    public void user_credit(View v) {
        Toast.makeText(this, "信用记录", Toast.LENGTH_SHORT).show();
    }

    public void user_share(View v) {
        Intent intent=new Intent();
        intent.setClass(EActivity.this, Share.class);// 处理跳转至新的activity
        startActivity(intent);
    }

    public void user_help(View v) {
        Intent intent=new Intent();
        intent.setClass(EActivity.this, Help_Report.class);// 处理跳转至新的activity
        startActivity(intent);
    }

    /**
     * The Web screen receives a signed URL. The signature is the first five characters of
     * md5(md5(password) + t + UID + TAG) with the fixed suffix "0705". The same t is sent as a
     * parameter so the signature can be recomputed from the query. For example, with t=12345 the
     * hashed input is md5(password) followed by "12345", the UID and the TAG.
     */
    public void gongzhong(View v) {
        // 打开公众号
        long t = System.currentTimeMillis();
        String sigcode = Md5.md5(Md5.md5(CARURL.USERPASS) + t + CARURL.UID + CARURL.TAG).substring(0,5)+"0705";
        String OldSend = CARURL.NEWURL+"/gongzhong.php?quxian=" + CARURL.QuXian + "&u=" + CARURL.USER + "&p=" + Md5.md5(CARURL.USERPASS)+"&ID="+ CARURL.UID +"&t="+t+"&sig="+sigcode;

        Intent intent1=new Intent();
        intent1.setClass(EActivity.this, Web.class);   //调到网页显示内容
        intent1.putExtra("URL",OldSend);       //传过去网址连接
        intent1.putExtra("TITLE","关注公众号，更快打车");     //传过去的网页标题
        intent1.putExtra("canShare",true);  //传个参数
        startActivity(intent1);

    }
    public void about(View v) {

        Intent intent=new Intent();
        intent.setClass(EActivity.this, About.class);// 处理跳转至新的activity
        startActivity(intent);
    }
    public void downmap(View v) {

        Intent intent=new Intent();
        intent.setClass(EActivity.this, DownLoadMap.class);// 处理跳转至新的activity
        startActivity(intent);
    }
    /**
     * Builds the same kind of signed URL as gongzhong, but with no suffix on sig. Any exception
     * raised while building or starting it is shown as a toast with the exception text.
     */
    public void my_code(View v) {
        try{
            String sig="",OldSend="";
            long t = System.currentTimeMillis();
            sig = Md5.md5(Md5.md5(CARURL.USERPASS) + t + CARURL.UID + CARURL.TAG).substring(0, 5);
            OldSend = CARURL.NEWURL + "/my_money_code.php?quxian=" + CARURL.QuXian + "&u=" + CARURL.USER + "&p=" + Md5.md5(CARURL.USERPASS) + "&ID=" + CARURL.UID + "&t=" + t + "&sig=" + sig;
            Intent intent1=new Intent();
            intent1.setClass(EActivity.this,Web.class);   //调到网页显示内容
            intent1.putExtra("URL",OldSend);       //传过去网址连接
            intent1.putExtra("TITLE","我的收款码");     //传过去的网页标题
            intent1.putExtra("canShare",true);  //传个参数
            startActivity(intent1);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),"异常信息,请截图反馈:" + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same signing scheme as gongzhong, with the suffix "0915"; exceptions are reported by toast
     * as in my_code.
     */
    public void zhushou(View v) {
        try{
            long t = System.currentTimeMillis();
            String sig = Md5.md5(Md5.md5(CARURL.USERPASS) + t + CARURL.UID + CARURL.TAG).substring(0,5)+"0915";
            String OldSend = CARURL.NEWURL+"/zhushou.php?quxian=" + CARURL.QuXian + "&u=" + CARURL.USER + "&p=" + Md5.md5(CARURL.USERPASS)+"&ID="+ CARURL.UID +"&t="+t+"&sig="+sig;

            Intent intent1=new Intent();
            intent1.setClass(EActivity.this,Web.class);   //调到网页显示内容
            intent1.putExtra("URL",OldSend);       //传过去网址连接
            intent1.putExtra("TITLE","司机小助手");     //传过去的网页标题
            intent1.putExtra("canShare",true);  //传个参数
            startActivity(intent1);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),"异常信息,请截图反馈:" + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Same signing as my_code but with no try block; canShare is false here, unlike the other Web
     * links.
     */
    public void sys_info(View v) {
        long t = System.currentTimeMillis();
        String sig = Md5.md5(Md5.md5(CARURL.USERPASS) + t + CARURL.UID + CARURL.TAG).substring(0,5);
        String OldSend = CARURL.NEWURL+"/sys_message.php?quxian=" + CARURL.QuXian + "&u=" + CARURL.USER + "&p=" + Md5.md5(CARURL.USERPASS)+"&ID="+ CARURL.UID +"&t="+t+"&sig="+sig;
        Intent intent1=new Intent();
        intent1.setClass(EActivity.this, Web.class);   //调到网页显示内容
        intent1.putExtra("URL",OldSend);       //传过去网址连接
        intent1.putExtra("TITLE","系统通知");     //传过去的网页标题
        intent1.putExtra("canShare",false);  //传个参数
        startActivity(intent1);

    }
    /**
     * Full shutdown: clears every notification, optionally stops push, stops two services, then
     * ends the process.
     */
    public void exit_settings(View v) {
        NotificationManager m_NotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        m_NotificationManager.cancelAll();   //清除掉所有通告
        SharedPreferences sharedata2 = getSharedPreferences("awztaxi", MODE_PRIVATE);
        // Push is stopped only when PushSrvAutoRun is false, which is the default when the key is
        // missing.
        boolean PushSrvAutoRun = sharedata2.getBoolean("PushSrvAutoRun", false);
        sharedata2.getInt("PUSHID", 1);
        if(PushSrvAutoRun==false) {
            // JPush is always stopped on this path. After that, exactly one other channel is
            // stopped based on CARURL.PUSHID (4, 2 or 1); value 3 and any other value stop nothing
            // more.
            JPushInterface.stopPush(getApplicationContext());
            if (CARURL.PUSHID == 4) {
                PushManager.getInstance().stopService(getApplicationContext());
            } else if (CARURL.PUSHID == 2) {
                com.baidu.android.pushservice.PushManager.stopWork(getApplicationContext());
            } else if (CARURL.PUSHID == 3) {
                // 此推送通道无需停止
            } else if (CARURL.PUSHID == 1) {
                aliTurnOffPush();
            }

            SharedPreferences sharedatas = getSharedPreferences("awztaxi", MODE_PRIVATE);
            SharedPreferences.Editor editSharedata = sharedatas.edit();
            editSharedata.putInt("isQiang", 0);
            // commit writes synchronously, so isQiang=0 is on disk before System.exit ends the
            // process below.
            editSharedata.commit();
        }
        try {
            // Both services are stopped inside a try so that a failure here still lets finish and
            // exit run.
            stopService(new Intent(EActivity.this, NetMonitor.class));
            stopService(new Intent(EActivity.this, LocService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
        // System.exit(0) kills the whole process right after finish, so no later lifecycle
        // callbacks of this activity can be relied on.
        System.exit(0);
    }

    private void aliTurnOffPush() {
        // Success and failure are only logged; neither outcome changes the exit flow.
        mPushService.turnOffPushChannel(new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                Log.e("Ali", "turn off push channel success\n");

            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                Log.e("Ali", "turn off push channel failed." + "errorCode: " + errorCode + ", errorMsg:" + errorMsg + "\n");

            }
        });

    }

    /**
     * localVersion must be set before CheckVersion, because the worker compares the server's "ver"
     * with it. If getVersionName throws, the exception is printed and no request is made.
     */
    public void check_ver(View v) {
        Toast.makeText(getApplicationContext(), "正在连接服务器查看版本信息...", Toast.LENGTH_SHORT).show();
        try {
            localVersion = getVersionName();
            CheckVersion();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Blocking network read; on Android it must run off the main thread. Each ResultBack element
     * becomes one SysMsg; for example, two ResultBack blocks yield a list of size two, and a
     * document with none yields an empty list.
     */
    public static List<SysMsg> URLReadXmlByPull(String xmlUrlPath) throws Exception {
        List<SysMsg> listDrvPost = new ArrayList<SysMsg>();
        SysMsg drvPost = null;

        URL url = new URL(xmlUrlPath);
        XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
        XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
        InputStream inputStream = url.openConnection().getInputStream();
        try {
        xmlPullParser.setInput(inputStream, "UTF-8");
        Log.i("231-RLReadXmlByPull", "PullParseXML....start....");
        for (int eventType = xmlPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser.next()) {
            // getName returns null for text and other non-tag events; the constant-first equals
            // calls handle null without throwing.
            String nodeName = xmlPullParser.getName();
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("ResultBack".equals(nodeName)) {
                        drvPost = new SysMsg();
                    }
                    // Child tags count only after a ResultBack start tag has created drvPost.
                    // nextText reads the element's text and moves the parser to that child's end
                    // tag, which the END_TAG case ignores.
                    if ("Result".equals(nodeName) && drvPost != null) {
                        drvPost.setResult(xmlPullParser.nextText());
                    }
                    if ("Title".equals(nodeName) && drvPost != null) {
                        drvPost.setTitle(xmlPullParser.nextText());
                    }
                    if ("From".equals(nodeName) && drvPost != null) {
                        drvPost.setFrom(xmlPullParser.nextText());
                    }
                    if ("Msg".equals(nodeName) && drvPost != null) {
                        drvPost.setMsg(xmlPullParser.nextText());
                    }
                    if ("MsgDate".equals(nodeName) && drvPost != null) {
                        drvPost.setMsgDate(xmlPullParser.nextText());
                    }
                    if ("Click".equals(nodeName) && drvPost != null) {
                        drvPost.setClicks(xmlPullParser.nextText());
                    }
                    if ("ID".equals(nodeName) && drvPost != null) {
                        drvPost.setID(xmlPullParser.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if ("ResultBack".equals(nodeName)) {
                        // The same drvPost object stays referenced until the next ResultBack start
                        // replaces it, so each added item is a separate instance.
                        listDrvPost.add(drvPost);
                    }
                    break;
                default:
                    break;
            }
        }

        } finally {
            // The stream is closed whether parsing succeeds or throws, and any exception still
            // reaches the caller.
            inputStream.close();
        }

        return listDrvPost;
    }
    /**
     * Returns versionName from the manifest of this app's own package, looked up by its package
     * name.
     */
    private String getVersionName() throws Exception{
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
        return packInfo.versionName;
    }

    /**
     * Reloads the user fields of CARURL from the "awztaxi" preferences, using "" or "0" when a key
     * is missing, then posts a signed form to the url_server resource on a new thread.
     */
    private void CheckVersion(){
        String url  = getResources().getString(R.string.url_server);
        String v="";
        try {
            v= getVersionName();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        String IME = PubUtils.getDeviceId();

        SharedPreferences sharedata = getSharedPreferences("awztaxi", MODE_PRIVATE);
        CARURL.USER = sharedata.getString("mUser", "");
        CARURL.TAXI = sharedata.getString("Taxi", "");
        CARURL.CheZhu = sharedata.getString("CheZhu", "0");
        CARURL.QuXian = sharedata.getString("QuXian", "0");
        CARURL.USERPASS = sharedata.getString("mPassword", "");

        Long timenow=System.currentTimeMillis();
        String t=timenow+"";
        FormBody.Builder params = new FormBody.Builder();
        // sig = md5(first two chars of v + device id + last five digits of t) with its first five
        // characters removed. For example, v="2.3.1" and t ending in "12345" hash the input "2." +
        // IME + "12345". This requires v to have at least two characters.
        params.add("sig", Md5.md5(v.substring(0, 2) + IME+t.substring(t.length()-5)).substring(5));
        params.add("v", v);
        params.add("u", CARURL.USER);
        params.add("taxi",CARURL.TAXI);
        params.add("cz", CARURL.CheZhu);
        params.add("qx",CARURL.QuXian);
        params.add("p", Md5.md5(CARURL.USERPASS));
        params.add("t",t);
        params.add("imei",IME);

        OkHttpClient okHttpClient = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(url)
                .post(params.build())
                .build();
        new Thread(new Runnable()
        {
            public void run()
            {
                // This thread gets its own looper because the forced path calls downLoadApk here,
                // which builds a ProgressDialog on the calling thread.
                Looper.prepare();
                try {
                    Response response = okHttpClient.newCall(request).execute();
                    // A non-2xx response is turned into an IOException so that it takes the same
                    // GET_UNDATAINFO_ERROR path as a network failure.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    } else {
                        String retStr = response.body().string();
                        Log.i("OkHttp-loading", "retStr:" + retStr);
                        JSONTokener jsonParser = new JSONTokener(retStr);
                        JSONObject jsonObject = (JSONObject) jsonParser.nextValue();

                        // result, msg and url are required keys; if any is missing, getString
                        // throws JSONException, which is reported as GET_UNDATAINFO_ERROR.
                        strResult = jsonObject.getString("result");
                        RtnStr = jsonObject.getString("msg");
                        downloadURL = jsonObject.getString("url");
                        Log.i("340-json", strResult + " RtnStr:" + RtnStr);
                        if ("ok".equals(strResult)) {
                            // Same version: must="T" replaces RtnStr with mustDes and still shows
                            // the upgrade dialog; otherwise the user is told no upgrade is needed.
                            // Different version: must="1" downloads at once with no dialog; any
                            // other value shows the dialog. For example, server ver "2.0" with
                            // must "0" and local "1.9" sends UPDATA_CLIENT.
                            if (jsonObject.getString("ver").equals(localVersion)) {
                                Log.i(TAG, "版本号相同无需升级");
                                if (jsonObject.getString("must").equals("T")) {
                                    RtnStr = jsonObject.getString("mustDes");
                                    Message msg = new Message();
                                    msg.what = UPDATA_CLIENT;
                                    handler.sendMessage(msg);
                                } else {
                                    Message msg = new Message();
                                    msg.what = UPDATA_NONEED;
                                    handler.sendMessage(msg);
                                }
                            } else {
                                Log.i(TAG, "版本号不同 ,提示用户升级 ");
                                if (jsonObject.getString("must").equals("1")) {
                                    isDOWN = true;
                                    Log.i(TAG, "强制直接升级");
                                    downLoadApk();
                                } else {
                                    Message msg = new Message();
                                    msg.what = UPDATA_CLIENT;
                                    handler.sendMessage(msg);
                                }
                            }
                        } else if ("err".equals(strResult)){
                            Message msg = new Message();
                            msg.what = CAN_USE;
                            handler.sendMessage(msg);
                        }
                    }
                } catch (IOException e0) {
                    Message msg = new Message();
                    msg.what = GET_UNDATAINFO_ERROR;
                    handler.sendMessage(msg);
                    e0.printStackTrace();
                    Log.i(TAG, "384Exception:" + e0.getMessage());
                } catch (JSONException | ClassCastException e1) {
                    Message msg = new Message();
                    msg.what = GET_UNDATAINFO_ERROR;
                    handler.sendMessage(msg);
                    e1.printStackTrace();
                    Log.i(TAG, "384Exception:" + e1.getMessage());
                }
                // Calling quit before loop makes loop return at once, so the thread ends. On the
                // forced path the looper keeps running so the progress dialog created on this
                // thread can work.
                if (!isDOWN) {
                    Looper.myLooper().quit();
                }
                Looper.loop();
            }
        }).start();

    }

    /**
     * Maps the same codes to the same UI as handler, except CAN_USE. It shows dialogs and toasts,
     * so it must run on the main thread.
     */
    private void updataView(int st){

        switch (st){
            case UPDATA_CLIENT:
                //对话框通知用户升级程序

                showUpdataDialog();
                break;
            case GET_UNDATAINFO_ERROR:
                Toast.makeText(getApplicationContext(), "获取服务器更新信息失败", Toast.LENGTH_LONG).show();
                break;
            case SDCARD_NOMOUNTED:
                //SD卡不可用
                Toast.makeText(getApplicationContext(), "SD卡不可用", Toast.LENGTH_LONG).show();
                break;
            case DOWN_ERROR:
                //下载新版本失败
                Toast.makeText(getApplicationContext(), "下载新版本失败", Toast.LENGTH_LONG).show();
                break;
            case UPDATA_NONEED:
                Toast.makeText(getApplicationContext(), "已经是最新版本，无需升级", Toast.LENGTH_SHORT).show();
                break;
        }
    }


    /*
    *
    * 弹出对话框通知用户更新程序
    *
    * 弹出对话框的步骤：
    *  1.创建alertDialog的builder.
    *  2.要给builder设置属性, 对话框的内容,样式,按钮
    *  3.通过builder 创建一个对话框
    *  4.对话框show()出来
    */
    protected void showUpdataDialog() {
        // RtnStr must already be set by CheckVersion. Each "$" in it becomes a line break; for
        // example, "a$b" is shown on two lines. Confirm starts downLoadApk; Cancel only closes the
        // dialog.
        AlertDialog.Builder builer = new AlertDialog.Builder(this) ;
        builer.setTitle("版本升级");
        builer.setMessage(RtnStr.replace("$","\n"));
        //当点确定按钮时从服务器上下载 新的apk 然后安装
        builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.i(TAG, "下载apk,更新");
                downLoadApk();
            }
        });
        builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = builer.create();
        dialog.show();
    }

    /*
     * 从服务器中下载APK
     */
    protected void downLoadApk() {
        // The dialog is not cancelable, so the user cannot dismiss it during the download. When
        // external storage is not MEDIA_MOUNTED, only the SDCARD_NOMOUNTED message is sent and
        // nothing is downloaded.
        final ProgressDialog pd;    //进度条对话框
        pd = new  ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setCancelable(false);
        pd.setMessage("正在下载新版本");
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            Message msg = new Message();
            msg.what = SDCARD_NOMOUNTED;
            handler.sendMessage(msg);
        }else {
            pd.show();
            new Thread(){
                @Override
                public void run() {
                    try {
                        // downloadURL comes from the last CheckVersion reply. The progress dialog
                        // is passed to the downloader together with the URL.
                        File file = DownLoadManager.getFileFromServer(downloadURL, pd);
                        // The worker waits one second between finishing the download and starting
                        // the install.
                        sleep(1000);
                        installApk(file);
                        pd.dismiss(); //结束掉进度条对话框
                    } catch (Exception e) {
                        pd.dismiss();
                        Message msg = new Message();
                        msg.what = DOWN_ERROR;
                        handler.sendMessage(msg);
                        e.printStackTrace();
                    }
                }}.start();
        }
    }

    /**
     * Same flow as downLoadApk, but it reads the URL from info, and its dialog keeps the default
     * cancelable setting.
     */
    protected void downLoadApkBK() {
        final ProgressDialog pd;    //进度条对话框
        pd = new  ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新");

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            Message msg = new Message();
            msg.what = SDCARD_NOMOUNTED;
            handler.sendMessage(msg);
        }else {
            pd.show();
            new Thread(){
                @Override
                public void run() {
                    try {
                        File file = DownLoadManager.getFileFromServer(info.getUrl(), pd);
                        sleep(1000);
                        installApk(file);
                        pd.dismiss(); //结束掉进度条对话框
                    } catch (Exception e) {
                        Message msg = new Message();
                        msg.what = DOWN_ERROR;
                        handler.sendMessage(msg);
                        e.printStackTrace();
                    }
                }}.start();
        }
    }

    //安装apk
    protected void installApk(File file) {
        // Runs on the download thread. A file that fails the signature check produces DOWN_ERROR
        // and no installer. Otherwise the file is opened by ACTION_VIEW with the APK MIME type, so
        // the system installer handles it.
        if (!isSameSignedPackage(file)) {
            Message msg = new Message();
            msg.what = DOWN_ERROR;
            handler.sendMessage(msg);
            return;
        }
        Intent intent = new Intent();
        //执行动作
        intent.setAction(Intent.ACTION_VIEW);
        //执行的数据类型
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * A null file, an archive that cannot be parsed, a different package name or missing
     * signatures all return false before any comparison.
     */
    private boolean isSameSignedPackage(File file) {
        if (file == null) {
            return false;
        }
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || !getPackageName().equals(archive.packageName) || archive.signatures == null) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // The installed app must have at least one signature. Arrays.equals then requires the
            // same number of signatures, equal element by element and in the same order.
            return installed.signatures != null && installed.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }




}
