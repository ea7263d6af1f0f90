/*
 * Runs the startup screen: a chain of one-shot threads sets up speech output, posts a version
 * check to the main server and, if that fails, to a backup server, parses the JSON reply, and then
 * offers, forces or skips an APK update before opening Login. Step threads report progress through
 * processHandler, whose message what is the bar value and obj the status text. The request thread
 * reports through handlerMain, which starts the next step. Update outcomes go through handler.
 * Data passes between threads in static fields such as verRetStr, hasErr, RtnStr and downloadURL,
 * and toRelevantActivity, reached from several paths, starts Login at most once.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.Utils.Md5;
import com.lordenex.Utils.TTSUtils;
import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.daimajia.numberprogressbar.OnProgressBarListener;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 开机后初始化页面，查版本等
 */
public class Loading extends Activity implements OnProgressBarListener {

    private final String TAG = this.getClass().getName();
    /**
     * what codes sent to handlerMain when the check against the main (21) or backup (22) server
     * fails; handlerMain maps them to Step2 and Step4.
     */
    private static final int srvID1 = 21;//取版本 一次返回
    private static final int srvID2 = 22;//取版本 二次返回

    private NumberProgressBar bnp;
    private Handler processHandler;
    private static TextView tv;
    /**
     * Raw reply body of the last version request, or "0" after a failure; the request thread
     * writes it before posting GET_UNDATAINFO_OK, and Step3 reads it.
     */
    private static String verRetStr;
    /**
     * Fields of the parsed reply: the result code, the dialog text (with $ marking line breaks)
     * and the APK download address.
     */
    private static String strResult, RtnStr, downloadURL;
    private static String localVersion;
    private static int bu = 0;
    private static boolean isDOWN = false;
    private static boolean NewVerCheck = true;
    /**
     * Set by the request thread; Step2 contacts the backup server only when it is true.
     */
    private static boolean hasErr = false;  //检测版本更新 是否出现异常
    private static Handler hand;
    long timeUse = 0L;

    /**
     * what codes for handler, which turns them into dialogs, toasts or the move to Login;
     * GET_UNDATAINFO_OK is handled by handlerMain instead.
     */
    private static final int UPDATA_NONEED = 0;
    private static final int UPDATA_CLIENT = 1;
    private static final int GET_UNDATAINFO_ERROR = 2;
    private static final int SDCARD_NOMOUNTED = 3;
    private static final int DOWN_ERROR = 4;
    private static final int CAN_USE = 5; //无异常
    private static final int GET_UNDATAINFO_OK = 6; //获取版本信息Ok

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading);
        bnp = (NumberProgressBar) findViewById(R.id.number_progress_bar);
        bnp.setOnProgressBarListener(this);
        tv = (TextView) findViewById(R.id.texitview3);
        // Created here on the main thread, so progress messages sent from the step threads are
        // applied on the UI thread.
        processHandler = new MyHandler();
        tv.setText("正在初始化,请稍候...");
        // Starts the chain; each step starts the next itself or through handlerMain, so onCreate
        // returns at once.
        Step0.start();
    }

    /**
     * Built during construction on the main thread, so it runs on the main looper. It receives the
     * request outcome: 21 means the main server failed and the backup is tried, 22 means both
     * failed and the app goes on without updating, and 6 means a reply arrived. Any other code
     * goes straight to Login.
     */
    private Handler handlerMain = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case srvID1:
                    Step2.start();
                    break;
                case srvID2:
                    Step4.start();
                    break;
                case GET_UNDATAINFO_OK: //检查版本信息成功，继续
                    tv.setText("解析升级文件");
                    Step3.start();
                    break;
                default:
                    //有错误
                    go();
                    break;
            }
        }

    };

    /**
     * Reads versionName from the installed package; if the lookup throws, a toast is shown and
     * "ver0" is returned so the request still carries a version.
     */
    private String getVersionName() {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();

        String ret = "ver0";

        // getPackageName()是你当前类的包名，0代表是获取版本信息
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(this
                    .getPackageName(), 0);
            ret = packInfo.versionName;
            // 版本号
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),
                    "初始化出现异常368，请截图反馈" + e.toString(), Toast.LENGTH_LONG)
                    .show();
            e.printStackTrace();
        }
        return ret.toString();
    }

    /**
     * Sends the version check asynchronously and returns at once. Login details stored in the
     * awztaxi preferences are copied into CARURL and posted with a signature, the local version
     * and the device id. The outcome is reported only through handlerMain: GET_UNDATAINFO_OK on an
     * HTTP success, otherwise srvID, with verRetStr set to "0" and hasErr set.
     */
    private void CheckVersion(final String url, final int srvID) {
        try {
            final String IME = PubUtils.getDeviceId();
            SharedPreferences sharedata = this.getSharedPreferences("awztaxi", 0);
            CARURL.USER = sharedata.getString("mUser", "");
            CARURL.TAXI = sharedata.getString("Taxi", "");
            CARURL.CheZhu = sharedata.getString("CheZhu", "0");
            CARURL.QuXian = sharedata.getString("QuXian", "0");
            CARURL.USERPASS = sharedata.getString("mPassword", "");
            if (CARURL.USER == null) {
                CARURL.USER = "";
            }
            if (CARURL.USERPASS == null) {
                CARURL.USERPASS = "";
            }
            long timeNow = System.currentTimeMillis();
            String t = "" + timeNow;
            FormBody.Builder params = new FormBody.Builder();
            // The signature is the MD5 of the device id plus the last five digits of the
            // millisecond time sent as t, with its first five characters dropped; for a t ending
            // in 98765 it hashes IME + "98765".
            params.add("sig", Md5.md5(IME + t.substring(t.length() - 5)).substring(5));
            // Joins the local version and CARURL.testVer with a dash; for example 2.3 and t1
            // become 2.3-t1.
            String lv = localVersion + "-" + CARURL.testVer;
            params.add("v", lv);
            params.add("u", CARURL.USER);
            params.add("taxi", CARURL.TAXI);
            params.add("cz", CARURL.CheZhu);
            params.add("qx", CARURL.QuXian);
            // Only the MD5 of the stored password is posted.
            params.add("p", Md5.md5(CARURL.USERPASS));
            params.add("t", t);
            params.add("imei", IME);

            // 定制我们自己的okhttpClient 每一个快递员 用来送快递
            final OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();
            // 创建一个请求的对象 请求可以包含url method header 等请求头的信息
            final Request request = new Request.Builder().url(url).post(params.build()).build();
            // Network calls cannot run on the main thread, so this thread makes the call and posts
            // its result back through handlerMain, which runs on the main looper.
            new Thread(() -> {
                Looper.prepare();
                Response response = null;
                try {
                    //处理耗时情况
                    response = okHttpClient.newCall(request).execute();
                    // A reply outside the 2xx range is turned into an exception, so it takes the
                    // same failure path as a timeout or connection error.
                    if (response.isSuccessful()) {
                        String retStrTmp = response.body().string();
                        Log.i("OkHttp-loading", "retStr:" + retStrTmp);
                        hasErr = false;
                        verRetStr = retStrTmp;
                        // verRetStr and hasErr are set before the message is posted, so Step3
                        // finds the reply when handlerMain starts it.
                        Message msg = new Message();//要填入Msg 否则不传值
                        msg.what = GET_UNDATAINFO_OK;
                        handlerMain.sendMessage(msg);

                    } else {
                        hasErr = true;
                        verRetStr = "0";
                        throw new IOException("Unexpected code " + response);
                    }
                } catch (Exception e) {
                    hasErr = true;
                    verRetStr = "0";
                    Message msg = new Message();
                    // srvID tells handlerMain which server failed, so it can choose between the
                    // backup attempt and giving up.
                    msg.what = srvID;
                    handlerMain.sendMessage(msg);
                    e.printStackTrace();
                    Log.e(TAG, "384Exception:" + e.getMessage());
                } finally {
                    // Closing the body releases the connection on both the success and the failure
                    // path.
                    if (response != null) {
                        response.body().close();
                    }
                }
                // Calling quit before loop makes loop return at once, so the thread ends.
                Looper.myLooper().quit();
                Looper.loop();
            }).start();


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Parses the reply and picks an outcome. With result ok and the same version, must T shows
     * mustDes in the dialog, and any other value goes to Login. With a different version, must 1
     * downloads at once without asking, and any other value shows the dialog. With result err, or
     * when parsing throws, it goes on to Login.
     */
    private void verJsonCheck(String retStr) {
        try {
            JSONTokener jsonParser = new JSONTokener(retStr);
            JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
            strResult = jsonObject.getString("result");
            RtnStr = jsonObject.getString("msg");
            // result, msg and url must all be present, since getString throws on a missing key and
            // sends the flow to the catch below.
            downloadURL = jsonObject.getString("url");
            Log.i("340-json", " strResult=" + strResult + " RtnStr=" + RtnStr);

            if ("ok".equals(strResult)) {
                String strVer = jsonObject.getString("ver");

                if (strVer.equals(localVersion)) { //版本号相同则进入
                    Log.i(TAG, "版本号相同无需升级");
                    //判断是否强制升级
                    if (jsonObject.getString("must").equals("T")) {//强制升级时弹出升级提示
                        RtnStr = jsonObject.getString("mustDes");
                        Message msg = new Message();
                        msg.what = UPDATA_CLIENT;
                        handler.sendMessage(msg);
                        Message msg2 = processHandler.obtainMessage();
                        msg2.what = 88;
                        msg2.obj = "检查更新 88%...";
                        processHandler.sendMessage(msg2);
                    } else {
                        Message msg = new Message();
                        msg.what = UPDATA_NONEED;
                        handler.sendMessage(msg);
                        try {
                            // A Thread can be started only once, and a second start throws
                            // IllegalThreadStateException; this catch absorbs it so it does not
                            // reach the outer catch, which would call Step4.start again.
                            Step4.start(); //进程4
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Log.i(TAG, "版本号不同 ,提示用户升级 ");
                    String must = jsonObject.getString("must");// 是否强制更新 1强制 0否 是否弹出提示（更新日志）
                    if (must.equals("1")) { //强制更新
                        isDOWN = true;
                        Message msg2 = processHandler.obtainMessage();
                        msg2.what = 88;
                        msg2.obj = "检查更新 88%...";
                        processHandler.sendMessage(msg2);
                        Log.i(TAG, "强制直接升级");
                        // downLoadApk builds a ProgressDialog, so it is posted to the UI thread
                        // instead of running on this step thread.
                        runOnUiThread(this::downLoadApk);
                    } else {
                        Message msg2 = processHandler.obtainMessage();
                        msg2.what = 88;
                        msg2.obj = "检查更新 88%...";
                        processHandler.sendMessage(msg2);
                        Message msg = new Message();
                        msg.what = UPDATA_CLIENT;
                        handler.sendMessage(msg);
                    }
                }

            } else if ("err".equals(strResult)) {
                Message msg = new Message();
                msg.what = CAN_USE;
                handler.sendMessage(msg);
                try {
                    Step4.start(); //进程4
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // A parse failure still lets the app open Login through Step4.
            Log.e(TAG, "483Loading解析升级文件错误！");
            Step4.start(); //进程4
        }
    }


    /**
     * 弹出对话框通知用户升级程序
     */

    protected void showUpdataDialog() {
        // The dialog cannot be dismissed with back or an outside touch, so the user must either
        // download (OK) or go on to Login with the current version (Cancel).
        AlertDialog.Builder builer = new AlertDialog.Builder(this);
        builer.setTitle("版本升级");
        // Each $ in the server text becomes a line break; for example, "Fixes$Faster" shows as two
        // lines.
        builer.setMessage(RtnStr.replace("$", "\n"));
        builer.setCancelable(false);
        builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                isDOWN = true;
                Log.i(TAG, "下载apk,更新");
                downLoadApk();
            }
        });
        builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 取消升级
                isDOWN = false;
                try {
                    Step4.start(); //进程4
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        AlertDialog dialog = builer.create();
        dialog.show();
    }

    /**
     * 下载apk
     */
    protected void downLoadApk() {
        // Shows a blocking progress dialog and fetches the APK from downloadURL on a worker
        // thread, which then starts the installer. If external storage is not mounted, or the
        // download or install throws, handler shows a toast and opens Login with the installed
        // version.
        final ProgressDialog pd;
        pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setCancelable(false); //back退出对话框 都不行
        pd.setCanceledOnTouchOutside(false);//点击屏幕不消失
        pd.setMessage("正在下载更新");
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Message msg = new Message();
            msg.what = SDCARD_NOMOUNTED;
            handler.sendMessage(msg);
        } else {
            pd.show();
            new Thread() {
                @Override
                public void run() {
                    try {
                        File file = DownLoadManager.getFileFromServer(downloadURL, pd);
                        sleep(1000);
                        installApk(file);
                        pd.dismiss();
                    } catch (Exception e) {
                        // The dialog is dismissed on failure too, since it cannot be cancelled by
                        // the user and would otherwise stay on screen.
                        pd.dismiss();
                        Message msg = new Message();
                        msg.what = DOWN_ERROR;
                        handler.sendMessage(msg);
                        e.printStackTrace();
                    }
                }

            }.start();
        }
    }

    /**
     * 安装apk
     */
    protected void installApk(File apkFile) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24
            Log.e(TAG, "Version>=24");
            //authorities 与 AndroidManifest.xml 中定义的 FileProvider 一致
            Uri apkUri = FileProvider.getUriForFile(Loading.this, "com.lordenex.driver.fileprovider", apkFile);
            Log.e(TAG, apkUri.toString());
            Log.e(TAG, apkFile.getAbsolutePath());
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//不加的话 跳转APP报错
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
            startActivity(install);
        } else {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//不加的话 跳转APP报错
            Log.e(TAG, "Version<=24");
            // Below API 24 the installer reads the file path directly, so the file's permissions
            // are widened first; an IOException from starting chmod is ignored and the install is
            // still attempted.
            try {
                //修改所安装APK的读写权限777
                String[] command = {"chmod", "777", apkFile.toString()};
                ProcessBuilder builder = new ProcessBuilder(command);
                builder.start();
            } catch (IOException e) {
            }
            install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            startActivity(install);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Click handler taking a View; it skips any remaining steps and opens Login.
     */
    public void myclick(View v) {
        toRelevantActivity();
    }

    /**
     * First step, started once from onCreate: it resets isQiang when PubUtils.isServiceExisted
     * reports false, sets up speech output, reports 15% and starts Step1.
     */
    final Thread Step0 = new Thread(new Runnable() {
        @Override
        public void run() {
            Looper.prepare();
            Message msg = processHandler.obtainMessage();
            System.out.println("Step0-----initTTS----------------------------------");
            if (!PubUtils.isServiceExisted(Loading.this)) {
                SharedPreferences.Editor editSharedata = getSharedPreferences("awztaxi", 0).edit();
                editSharedata.putInt("isQiang", 0);
                editSharedata.commit();
            }
            TTSUtils.getInstance().init();
            LoggerProxy.printable(Log.BuildConfigDEBUG);
            msg.what = 15;
            msg.obj = "检查更新 15%...";
            processHandler.sendMessage(msg);

            try {
                Step1.start(); //进程1
            } catch (Exception e) {
                e.printStackTrace();
            }
            Looper.myLooper().quit();
            Looper.loop();
        }
    }, "T0");

    /**
     * Main-server check: marks isCM false, reads the local version and starts the request to
     * url_server. 40% is reported as soon as the request thread starts, not when the reply
     * arrives.
     */
    final Thread Step1 = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                System.out.println("Step1---------CheckVersion(url1)------------------------------");
                long timeNow = System.currentTimeMillis();
                SharedPreferences.Editor sharedata = getSharedPreferences("awztaxi", 0).edit();
                sharedata.putBoolean("isCM", false);
                sharedata.commit();
                String url = getResources().getString(R.string.url_server);
                localVersion = getVersionName();
                if (localVersion == null) {
                    localVersion = "ver0";
                }
                CheckVersion(url, srvID1);
                Log.i("CheckVersion1", "---------timeUse1:" + (System.currentTimeMillis() - timeNow));

                Message msg = processHandler.obtainMessage();
                msg.what = 40;
                msg.obj = "检查更新 40%...";
                processHandler.sendMessage(msg);
            } catch (Exception e) {
                hasErr = true;
                e.printStackTrace();
            }
        }
    }, "T1");

    /**
     * Started by handlerMain after the main server failed, when hasErr is true, so the request
     * goes to url_server2 and isCM is set to true. The flag is cleared first so that a failure of
     * this request sets it again.
     */
    final Thread Step2 = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                if (hasErr) {
                    System.out.println("Step2------CheckVersion(url2)---------------------------------");
                    hasErr = false;
                    long timeNow = System.currentTimeMillis();
                    String url2 = getResources().getString(R.string.url_server2);//备用服务器网址
                    localVersion = getVersionName();//取版本号
                    if (localVersion == null) {
                        localVersion = "ver0";
                    }
                    CheckVersion(url2, srvID2);
                    SharedPreferences.Editor sharedata = getSharedPreferences("awztaxi", 0).edit();
                    sharedata.putBoolean("isCM", true);
                    sharedata.commit();
                    Log.i("CheckVersion2", "---------timeUse2:" + (System.currentTimeMillis() - timeNow));
                }

                Message msg = processHandler.obtainMessage();
                msg.what = 60;
                msg.obj = "检查更新  60%...";
                processHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }, "T2");


    /**
     * Started by handlerMain once a reply has arrived; parses verRetStr and then reports 80%.
     */
    final Thread Step3 = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                System.out.println("Step3-----verJsonCheck----------------------------------");
                verJsonCheck(verRetStr);
                Message msg = processHandler.obtainMessage();
                msg.what = 80;
                msg.obj = "检查更新  80%...";
                processHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }, "T3");

    /**
     * Final step: shows 100% and opens Login from this thread.
     */
    final Thread Step4 = new Thread(new Runnable() {
        @Override
        public void run() {
            System.out.println("Step4-----go Main----------------------------------");
            Message msg = processHandler.obtainMessage();
            msg.what = 100;
            msg.obj = "初始化完毕 进入主界面";
            processHandler.sendMessage(msg);
            toRelevantActivity();
        }
    }, "T4");

    /**
     * NumberProgressBar calls this on each progress change; reaching its maximum opens Login,
     * which toRelevantActivity ignores if Step4 already did so.
     */
    @Override
    public void onProgressChange(int current, int max) {
        if (current == max) {
            toRelevantActivity();
        }
    }

    /**
     * Used by handlerMain for unrecognised codes; updates the status and goes to Login.
     */
    private void go() {
        Message msg = processHandler.obtainMessage();
        msg.obj = 100;
        processHandler.sendMessage(msg);
        toRelevantActivity();

    }

    /**
     * Several threads and callbacks can arrive here. Because the method is synchronized and checks
     * isFinishing, only the first caller starts Login, since finish makes isFinishing true for the
     * rest.
     */
    private synchronized void toRelevantActivity() {
        if (isFinishing()) return;
        startActivity(new Intent(Loading.this, Login.class));
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Applies progress messages: what is the bar value (15, 40, 60, 80, 88 or 100) and obj the
     * status text, so obj must not be null.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Integer rate = msg.what;
            bnp.setProgress(rate);
            tv.setText(msg.obj.toString());
        }
    }

    /**
     * Created on the main thread; it handles the update outcomes posted by verJsonCheck and
     * downLoadApk. SD card and download failures fall back to Login with the installed version,
     * while UPDATA_CLIENT opens the update dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATA_NONEED:
                    isDOWN = false;
                    break;
                case UPDATA_CLIENT:
                    //对话框通知用户升级程序
                    showUpdataDialog();
                    // isDOWN records that an update is being offered or downloaded; the dialog's
                    // cancel button resets it.
                    isDOWN = true;
                    break;
                case GET_UNDATAINFO_ERROR:
                    //服务器超时
                    isDOWN = false;
                    break;
                case SDCARD_NOMOUNTED:
                    // sd卡不可用
                    Toast.makeText(getApplicationContext(), "SD卡不可用,无法下载新版本.请通过[爱打的]公众号下载最新版。系统将打开原有版本程序", Toast.LENGTH_SHORT).show();
                    isDOWN = false;
                    toRelevantActivity();
                    break;
                case DOWN_ERROR:
                    //下载apk失败
                    Toast.makeText(getApplicationContext(), "下载新版本失败,请检查您的网络连接.系统将打开原有版本程序", Toast.LENGTH_SHORT).show();
                    isDOWN = false;
                    toRelevantActivity();
                    break;
                case CAN_USE:
                    //不需要更新
                    break;
            }
        }
    };

}//class end
