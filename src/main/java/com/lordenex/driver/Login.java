/*
 * Runs the driver sign-in screen. onCreate fills the form and flags from the "awztaxi"
 * SharedPreferences or from intent extras, and onResume asks for the overlay and write-settings
 * permissions before it may log in automatically. login_in checks the fields and calls
 * postRequest, which posts the signed credentials with OkHttp on a worker thread and copies the
 * JSON reply into CARURL static fields. loginView then saves that reply and opens device
 * verification, QdSet or MainActivity. quit stops the push services, kills the app's helper
 * processes and exits. Views and results are static, so each new instance overwrites them and the
 * worker thread and loginView share them.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.Utils.Md5;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view and login result below is a static field, so onCreate rebinds the views on each new
 * instance; postRequest's worker thread writes RtnStr, strResult and the message fields that
 * loginView reads afterwards.
 */
public class Login extends Activity {
    private static EditText mUser;
    private static EditText mPassword;
    private static boolean LogOK = false;
    private static boolean newMsg = false;
    /**
     * RtnStr holds the last server message or error text shown to the user; IMEIok keeps "err"
     * unless a successful reply supplies another value, and "err" leads to the phone-change
     * verification; clickMsg is the message id from the reply, compared with the stored newMsgID.
     */
    private static String newMsgID, newMsgTitle, MOB, COM, IMEIok = "err", strResult, RtnStr, getDailAuto, clickMsg, newMsgStr = "", MsgURL;
    private static CheckBox checkBoxSaveUser, checkBoxAutoLogin, checkBoxCM, cb_checkbox;
    private static boolean isCM = false;
    private static Bundle bundle;
    private static boolean AutoLogin;
    private static Button bt_login;
    private static DBManager mgr;
    /**
     * didi is the counter difference computed in onCreate and sent with each login; setPower, read
     * from preferences, chooses between QdSet (below 3) and MainActivity after login.
     */
    private static int didi = 0, setPower = 0;
    private static String TAG = "Login";
    private static CustomProgressDialog myDialog = null;

    //用户在设置界面完成授权
    private static int REQUEST_CODE_WRITE_SETTINGS = 9991;
    /**
     * The two request codes let onActivityResult tell which system settings screen has returned.
     */
    private static int REQUEST_CODE_ALERT = 9992;
    private static boolean REQUEST_WRITE_SETTINGS = false, REQUEST_ALERT = false;
    private boolean refused = false; // a permission was refused in settings: this screen does not reopen them

    /**
     * Asks for at most one permission per call, overlay first, and returns true only when both are
     * granted or the SDK is below 23. If overlay is missing, this call opens the overlay screen
     * and returns false; write settings is checked on a later call only after overlay is granted.
     */
    private boolean checkPermission() {
        boolean res = true;
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(this)) {
                getOverlayPermission();
                res = false;
            } else {
                if (!Settings.System.canWrite(this)) {
                    getSettingPermission();
                    res = false;
                }
            }
        }
        return res;
    }

    /**
     * Opens the system write-settings page for this package; the outcome arrives in
     * onActivityResult under REQUEST_CODE_WRITE_SETTINGS. Nothing is shown when the permission is
     * already held.
     */
    private void getSettingPermission() {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            if (!Settings.System.canWrite(this)) {
                Toast.makeText(this,
                        "请打开程序所需要的权限才能正常抢单！", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(
                        Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
            } else {
                Log.e("InitPermissions", "getSettingPermission OK");
            }
        }
    }

    /**
     * Same pattern as getSettingPermission, but for drawing over other apps; the result returns
     * under REQUEST_CODE_ALERT.
     */
    private void getOverlayPermission() {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(this,
                        "请打开程序所需要的权限才能正常抢单！", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_CODE_ALERT);

            } else {
                Log.e("InitPermissions", "getOverlayPermission OK");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_WRITE_SETTINGS && Build.VERSION.SDK_INT >= 23) {
            if (!Settings.System.canWrite(getApplicationContext())) {
                // 如果 Android 版本号大于23 并且没有赋予权限时提醒用户。
                Toast.makeText(this, "您拒绝了订单声音控制权限,将导致订单声音无法按照您的需要调节!", Toast.LENGTH_SHORT).show();
                REQUEST_WRITE_SETTINGS = false;
                refused = true;
            } else {
                REQUEST_WRITE_SETTINGS = true;
            }
        }
        // This branch is not gated on the SDK level itself; hasPermission treats any SDK below 23
        // as granted.
        if (requestCode == REQUEST_CODE_ALERT) {
            // 本进程所获取的权限
            boolean hasPermission = Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(getApplicationContext());
            if (!hasPermission) {
                Toast.makeText(getApplicationContext(), "您拒绝了后台弹出界面或锁屏显示权限,将导致新订单无法弹出!", Toast.LENGTH_SHORT).show();
                REQUEST_ALERT = false;
                refused = true;
            } else {
                Toast.makeText(getApplicationContext(), "授权成功", Toast.LENGTH_SHORT).show();
                REQUEST_ALERT = true;
            }
        }
    }

    /**
     * Opens Msg_Dialog with the given title and text; the id attached is the static clickMsg from
     * the last login reply, not a parameter.
     */
    private void showMsg(String Title, String Msg) {
        Intent intent = new Intent();
        intent.setClass(this, Msg_Dialog.class);
        Bundle bundle = new Bundle();
        bundle.putString("Msg", Msg);
        bundle.putString("Title", Title);
        bundle.putString("newMsgID", clickMsg);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String strMob = "", strPass = "";
        try {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            Configuration mConfiguration = getResources().getConfiguration();
            // Orientation value 2 is landscape, which gets the wide layout and a full-screen
            // window.
            if (mConfiguration.orientation == 2) {
                setContentView(R.layout.login_w);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                setContentView(R.layout.login);
            }
            // The statics are reset here because they survive from any earlier instance of this
            // screen.
            RtnStr = "";
            strMob = "";
            strPass = "";
            COM = "";
            newMsgID = "0";
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "界面异常，请截图反馈", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // Credentials passed in the launching intent take priority; the saved ones are used
            // only when the extras give an empty string.
            bundle = this.getIntent().getExtras();
            if (bundle != null) {
                strMob = bundle.getString("mUser");
                strPass = bundle.getString("mPassword");
            }
            mUser = (EditText) findViewById(R.id.mob);
            mPassword = (EditText) findViewById(R.id.login_passwd_edit);
            checkBoxSaveUser = (CheckBox) findViewById(R.id.checkBoxSaveUser);
            checkBoxAutoLogin = (CheckBox) findViewById(R.id.checkBoxAutoLogin);
            checkBoxCM = (CheckBox) findViewById(R.id.checkBoxCM);
            cb_checkbox = (CheckBox) findViewById(R.id.cb_checkbox);
            cb_checkbox.setChecked(true);
            bt_login = (Button) findViewById(R.id.bt_login);
            SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
            if ("".equals(strMob)) {
                strMob = sharedata.getString("mUser", "");
            }
            if ("".equals(strPass)) {
                strPass = sharedata.getString("mPassword", "");
            }
            boolean SaveUser = sharedata.getBoolean("SaveUser", true);
            AutoLogin = sharedata.getBoolean("AutoLogin", false);
            isCM = sharedata.getBoolean("isCM", false);
            // didi is didi2 minus didi1, forced to 0 when it is negative, above the upper limit in
            // this line, or when didi1 was never stored. Example: didi1=100, didi2=160 gives 60;
            // didi1=0 gives 0 whatever didi2 is. loginView stores CARURL.DiDi under didi1; didi2
            // is only read in this method.
            int didi1 = sharedata.getInt("didi1", 0), didi2 = sharedata.getInt("didi2", 0);
            newMsgID = sharedata.getString("newMsgID", "0");
            setPower = sharedata.getInt("setPower", 0);
            // Defaults to true; a login reply with DailAuTo "0" turns it off, and "1" turns it
            // back on and saves it.
            CARURL.DailAuTo = sharedata.getBoolean("DailAuTo", true);
            didi = didi2 - didi1;
            if (didi < 0 || didi > 1533112117 || didi1 == 0) {
                didi = 0;
            }
            Log.e("didi1=" + didi1, "didi2=" + didi2 + " CARURL.DiDi=" + CARURL.DiDi);
            // The saved checkbox states are applied only when both a user and a password are
            // present; otherwise the boxes keep their layout defaults.
            if (!strMob.equals("") && !strPass.equals("")) {
                mUser.setText(strMob);
                mPassword.setText(strPass);
                if (SaveUser)
                    checkBoxSaveUser.setChecked(true);
                else
                    checkBoxSaveUser.setChecked(false);
                if (AutoLogin)
                    checkBoxAutoLogin.setChecked(true);
                else
                    checkBoxAutoLogin.setChecked(false);
                // With isCM stored as true, the base URL is switched to NEWURLIP before any
                // request is built.
                if (isCM) {
                    CARURL.isCM = true;
                    if (CARURL.isCM)
                        CARURL.NEWURL = CARURL.NEWURLIP;
                    checkBoxCM.setChecked(true);
                } else
                    checkBoxCM.setChecked(false);
            }
            // Clears all notifications this app has posted whenever the sign-in screen is created.
            NotificationManager m_NotificationManager = (NotificationManager) (this.getSystemService(Context.NOTIFICATION_SERVICE));
            m_NotificationManager.cancelAll();
        } catch (Exception e) {
            try {
                Toast.makeText(this, "登陆失败！错误信息:Login215" + e.toString(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
                Toast.makeText(getApplicationContext(), "界面异常，请截图反馈", Toast.LENGTH_LONG).show();
                return;
            }
        }
        try {
            // Registers this activity with PubUtils; quit later calls PubUtils.finishActivity.
            PubUtils.addActivity(this);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "界面异常，请截图反馈", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Saves the isCM choice at once and switches CARURL.NEWURL, so the next login, notice page or
     * registration link uses the chosen host. Unchecking restores the fixed host written in this
     * method, not a saved value.
     */
    public void CheckBoxCM(View v) {

        Toast.makeText(getApplicationContext(), "如果您使用的是移动公司的手机信号上网，在移动公司的DNS出现故障、无法正常登陆时可选择此项。", Toast.LENGTH_LONG).show();
        SharedPreferences.Editor sharedata = getSharedPreferences("awztaxi", 0).edit();
        sharedata.putBoolean("isCM", checkBoxCM.isChecked());
        sharedata.commit();
        if (checkBoxCM.isChecked()) {
            CARURL.isCM = true;
            CARURL.NEWURL = CARURL.NEWURLIP;
            Log.e("isCM", "CARURL.NEWURL" + CARURL.NEWURL);
        } else {
            CARURL.isCM = false;
            CARURL.NEWURL = "http://taxi.example:81/awzdrv/";
        }
    }

    /**
     * The login button is enabled only while the agreement box is checked; onCreate checks that
     * box, so the button starts enabled.
     */
    public void Agree(View v) {
        if (cb_checkbox.isChecked()) {
            bt_login.setEnabled(true);
        } else {
            bt_login.setEnabled(false);
        }
    }

    /**
     * Each helper process is looked up by name with PubUtils.getProcessID, and a positive pid
     * means it is running. For the push-core process, JPush tags and alias are cleared and push is
     * stopped before the kill. The whole teardown is in one try, so an exception skips every later
     * step, including the final exit.
     */
    public void quit(View v) {
        try {
            int pidPushcore = PubUtils.getProcessID(getApplicationContext(),
                    "com.lordenex.driver:pushcore");
            Log.i("pushcore", "getProcessID" + pidPushcore);
            if (pidPushcore > 0) {
                JPushInterface.cleanTags(getApplicationContext(), 1);
                JPushInterface.deleteAlias(getApplicationContext(), 1);
                JPushInterface.stopPush(getApplicationContext());
                JPushInterface.onKillProcess(getApplicationContext());

                Process.killProcess(pidPushcore);
            }

            int pidwatch = PubUtils.getProcessID(getApplicationContext(),
                    "com.lordenex.driver:watch");
            Log.i("watch", "getProcessID" + pidwatch);
            if (pidwatch > 0) {
                Process.killProcess(pidwatch);
            }

            int pidremote = PubUtils.getProcessID(getApplicationContext(),
                    "com.lordenex.driver:remote");
            Log.i("remote", "getProcessID" + pidremote);
            if (pidremote > 0) {
                Process.killProcess(pidremote);
            }
            int pidchannel = PubUtils.getProcessID(getApplicationContext(),
                    "com.lordenex.driver:channel");
            Log.i("channel", "getProcessID" + pidchannel);
            // The unbind and channel-off calls are asynchronous and their callbacks only log; the
            // kill is issued right after both calls are made.
            if (pidchannel > 0) {//阿里推送
                // 账号解绑
                PushServiceFactory.getCloudPushService().unbindAccount(
                        new CommonCallback() {
                            @Override
                            public void onSuccess(String s) {
                                Log.e("Aliexit", "unbindAccount success\n");
                            }

                            @Override
                            public void onFailed(String s, String s1) {
                                Log.e("Aliexit", "unbindAccount onFailed\n");
                            }
                        });
                PushServiceFactory.getCloudPushService().turnOffPushChannel(
                        new CommonCallback() {
                            @Override
                            public void onSuccess(String s) {
                                Log.e("Aliexit", "turn off push channel success\n");
                            }

                            @Override
                            public void onFailed(String errorCode, String errorMsg) {
                                Log.e("Aliexit", "turn off push channel failed." + "errorCode: " + errorCode
                                        + ", errorMsg:" + errorMsg + "\n");
                            }
                        });
                Process.killProcess(pidchannel);
            }
            int pidweb = PubUtils.getProcessID(getApplicationContext(),
                    "com.lordenex.driver:web");
            Log.i("web", "getProcessID" + pidweb);
            // The Web activity is finished through its static instance before its process is
            // killed.
            if (pidweb > 0) {
                if (Web.instance != null) {
                    Web.instance.finish();
                }
                Process.killProcess(pidweb);
            }


            // The last steps close the registered activities, call PubUtils.killProcessID and then
            // kill this process by its own pid.
            PubUtils.finishActivity();
            PubUtils.killProcessID(getApplicationContext());
            Process.killProcess(Process.myPid());
            this.finish();
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Any open Web instance is finished first, so only one is open at a time. The page is
     * notice.php under the current base URL, so the isCM choice decides which host serves it.
     */
    public void btnNotice(View view) {// 显示提示信息
        Toast.makeText(this, "请阅读《服务标准及违约责任约定》及《隐私政策》", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent();
        if (Web.instance != null) {
            Web.instance.finish();
        }
        intent.setClass(MainApplication.getContext(), Web.class);
        intent.putExtra("URL", CARURL.NEWURL + "notice.php");
        intent.putExtra("TITLE", "服务标准、隐私政策");
        intent.putExtra("canShare", false);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            boolean chkP = !refused && checkPermission();
            String strMob = mUser.getText().toString(), strPass = mPassword.getText().toString();
            if (AutoLogin && !strMob.equals("") && !strPass.equals("") && chkP) {
                login_in();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Click entry point that takes the View; it simply starts the shared login path.
     */
    public void login_main(View v) {
        login_in();
    }

    /**
     * With either field empty, an error dialog is shown and no request is sent. Its text is built
     * from RtnStr: an empty RtnStr gets the standard retry wording, otherwise the last server or
     * network message is repeated. Otherwise a progress dialog is shown, and either the worker
     * thread or loginView dismisses it.
     */
    public void login_in() {
        try {
            String retStr = "";
            if ("".equals(RtnStr)) {
                retStr = "未登录成功，\n" + RtnStr + "\n请检查后再尝试登录.";
            } else {
                retStr = RtnStr;
            }
            if ("".equals(mUser.getText().toString())
                    || "".equals(mPassword.getText().toString()))
                new AlertDialog.Builder(this)
                        .setIcon(getResources().getDrawable(R.drawable.login_error_icon))
                        .setTitle("登录错误")
                        .setMessage(retStr)
                        .setNeutralButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
            else {
                myDialog = new CustomProgressDialog(this);
                myDialog.setMessage("正在登陆...");
                myDialog.show();
                postRequest();
            }
        } catch (Exception e) {
            Toast.makeText(this, "登陆异常416，请截图反馈:" + e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Returns "ver0" when the package lookup fails; the failure is also shown in a Toast.
     */
    private String getVersionName() {
        PackageManager packageManager = this.getPackageManager();
        PackageInfo packInfo = null;
        String ret = "ver0";
        try {
            packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            ret = packInfo.versionName;
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "初始化出现异常368，请截图反馈" + e.toString(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        return ret.toString();
    }

    /**
     * Copies the reply's msg field into RtnStr; on malformed JSON RtnStr keeps its previous value.
     */
    private void parseJson(String jsonData) {// string 转json
        try {
            JSONObject jsObj = new JSONObject(jsonData);
            RtnStr = jsObj.getString("msg");
        } catch (JSONException e) {
            System.out.println("Json parse error");
            e.printStackTrace();
        }
    }

    /**
     * Builds the login form and sends it from a new thread, so the blocking execute call stays off
     * the calling thread. The results travel back only through static fields and a call to
     * loginView.
     */
    private void postRequest() {
        String url = CARURL.NEWURL + "login.php";
        // The device id is also kept in CARURL.IMEI, which loginView later saves under "IMEI".
        String IME = PubUtils.getDeviceId();
        CARURL.IMEI = IME;
        Log.i("IME-->", IME);
        String localVersion = getVersionName();
        if (null == localVersion)
            localVersion = "ver0";
        // The reported version is versionName, a dash, then CARURL.testVer; for example
        // versionName 2.1 with testVer 3 gives "2.1-3".
        localVersion = localVersion + "-" + CARURL.testVer;
        Log.i("localVersion-->", localVersion);
        //发送post请求
        long t = System.currentTimeMillis();
        // sig is the first five hex characters of the MD5 of device id, timestamp and upper-cased
        // user. The same t and upper-cased user go into the form, so the server can rebuild it.
        // The password is sent only as its MD5.
        String sig = Md5.md5(IME + t + mUser.getText().toString().toUpperCase()).substring(0, 5);
        FormBody.Builder params = new FormBody.Builder();
        params.add("u", mUser.getText().toString().toUpperCase());
        params.add("Mima", Md5.md5(mPassword.getText().toString()));
        params.add("V", localVersion);
        params.add("didi", "" + didi);
        params.add("IMEI", IME);
        params.add("t", "" + t);
        params.add("sig", sig);
        params.add("MODEL", android.os.Build.MODEL);
        params.add("BRAND", android.os.Build.BRAND);
        params.add("RELEASE", android.os.Build.VERSION.RELEASE);

        // A new client is built for each login, with a 10-second connect timeout and a 20-second
        // read timeout.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)   //设置连接超时
                .readTimeout(20, TimeUnit.SECONDS)    //设置读取超时
                .build();

        final Request request = new Request.Builder()
                .url(url)
                .post(params.build())
                .build();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Looper.prepare gives this worker thread a Looper, which the Toast and dialog
                // code reached through loginView requires. Looper.loop at the end then keeps the
                // thread running to process that queue.
                Looper.prepare();
                try {
                    Response response = okHttpClient.newCall(request).execute();
                    Log.e("response", "----" + response.toString());
                    // The throw sends control to the catch below, which rebuilds RtnStr from the
                    // exception message; that message contains the response because it is part of
                    // the IOException text.
                    if (!response.isSuccessful()) {// 返回失败提示
                        RtnStr = "登陆失败！请稍后再试.错误信息:Login439" + response;
                        throw new IOException("Unexpected code " + response);
                    }
                    if (myDialog != null)
                        myDialog.dismiss();// 关闭提示
                    String retStr = response.body().string();//返回为JSonObject

                    Log.i("OkHttp", "retStr:" + retStr);
                    // Every field is read with getString or parsed with parseInt. A missing key or
                    // a non-numeric value throws, so an otherwise "ok" reply ends in the catch
                    // block and is reported as a failure.
                    JSONObject jsonObject = new JSONObject(retStr);
                    {
                        strResult = jsonObject.getString("result");
                        RtnStr = jsonObject.getString("msg");
                        // Only "ok" and "err" reach loginView; any other result value shows
                        // nothing further, although the progress dialog has already been dismissed
                        // above.
                        if ("ok".equals(strResult)) {//登陆正常
                            CARURL.COM = jsonObject.getString("tid");
                            CARURL.UID = jsonObject.getString("uid");
                            CARURL.ALIAS = jsonObject.getString("mob");
                            CARURL.MOB = jsonObject.getString("mob");
                            CARURL.Mobile = jsonObject.getString("Mobile");
                            CARURL.LOGO = jsonObject.getString("logo");
                            CARURL.TAG = jsonObject.getString("fuwu");
                            CARURL.TAXI = jsonObject.getString("carno");
                            CARURL.CheZhu = jsonObject.getString("chezhu");
                            CARURL.QuXian = jsonObject.getString("quxian");
                            CARURL.AreaMap = jsonObject.getString("AreaMap");
                            CARURL.qdname = jsonObject.getString("qdname");
                            CARURL.ReadAD = jsonObject.getString("readad");
                            CARURL.SmsAD = jsonObject.getString("smsad");
                            CARURL.P_P_URL = jsonObject.getString("p_p_url");
                            CARURL.VURL = jsonObject.getString("vurl");
                            CARURL.VURL2 = jsonObject.getString("vurl2");
                            CARURL.RWURL = jsonObject.getString("rwurl");
                            CARURL.P_P_IP = jsonObject.getString("p_p_ip");
                            CARURL.GROUP = jsonObject.getString("group");
                            CARURL.P_P_PORT = Integer.parseInt(jsonObject
                                    .getString("p_p_port"));
                            CARURL.PUSHID = Integer.parseInt(jsonObject
                                    .getString("pushid"));
                            CARURL.jifen = Integer.parseInt(jsonObject.getString("jifen"));
                            IMEIok = jsonObject.getString("IMEI");
                            CARURL.txt = jsonObject.getString("txt");
                            CARURL.USERPASS = mPassword.getText().toString();
                            CARURL.showJF = Integer.parseInt(jsonObject.getString("showJF"));
                            CARURL.qxLng = Integer.parseInt(jsonObject.getString("qxLng"));
                            CARURL.qxLat = Integer.parseInt(jsonObject.getString("qxLat"));
                            CARURL.qxName = jsonObject.getString("qxName");
                            CARURL.DelayTimes = Integer.parseInt(jsonObject.getString("Delay"));
                            CARURL.hackApk = jsonObject.getString("hackApk");
                            // UsSMS and OpenDis are true only for the exact string "1".
                            CARURL.UsSMS = (jsonObject.getString("UsSMS").equals("1")) ? true : false;
                            CARURL.OpenDis = (jsonObject.getString("OpenDis").equals("1")) ? true : false;
                            CARURL.leftMoney = Integer.parseInt(jsonObject.getString("leftMoney"));
                            CARURL.earnMoney = Integer.parseInt(jsonObject.getString("earnMoney"));
                            // "0" clears CARURL.DailAuTo here; "1" is handled in loginView, which
                            // saves true; any other value leaves the current setting.
                            getDailAuto = jsonObject.getString("DailAuTo");
                            if (getDailAuto.equals("0")) {
                                CARURL.DailAuTo = false;
                            }
                            // nMsg "0" means no new message; any other id sets newMsg and is later
                            // compared with the stored newMsgID.
                            clickMsg = jsonObject.getString("nMsg");
                            if (!clickMsg.equals("0"))
                                newMsg = true;
                            newMsgStr = jsonObject.getString("nStr");
                            MsgURL = jsonObject.getString("MsgURL");
                            // An empty nTit falls back to the default notice title.
                            newMsgTitle = (jsonObject.getString("nTit").equals("")) ? "通知" : jsonObject.getString("nTit");
                            loginView(true, RtnStr, strResult);
                        } else if ("err".equals(strResult)) {
                            // The password hint is added only when the keyword appears after
                            // position 0; a message that starts with it gets no hint.
                            if (RtnStr.indexOf("密码") > 0) {
                                RtnStr += "可点击[忘记密码]按钮找回密码。";
                            }
                            // Before display, every "zhuicha" in the message is replaced with
                            // "SRV".
                            RtnStr = "登陆失败！请稍后再试.错误信息:Login323" + RtnStr.replace("zhuicha", "SRV");
                            loginView(false, RtnStr, strResult);
                        }
                    }
                } catch (Exception e) {
                    // String.valueOf turns a null exception message into the text "null" rather
                    // than throwing, so the failure dialog is still shown.
                    RtnStr = "登陆失败！请稍后再试.错误信息:无法连接网络 !详细信息:Login444"
                            + String.valueOf(e.getMessage()).replace("zhuicha", "SRV");
                    loginView(false, RtnStr, strResult);
                    e.printStackTrace();
                }
                Looper.loop();
            }
        }).start();
    }

    /**
     * The LogOK parameter shadows the static field of the same name. On success all reply values
     * go into one editor and are written by a single commit before navigation.
     */
    private void loginView(boolean LogOK, String RtnStr, String strResult) {
        if (myDialog != null)
            myDialog.dismiss();
        if (LogOK) {
            SharedPreferences.Editor sharedata = getSharedPreferences("awztaxi", 0).edit();
            // User and password are saved only when SaveUser is checked, and that branch also runs
            // DBManager's deleteOldOrders and deleteMyOldOrders. Otherwise both saved fields are
            // blanked, so onCreate will find nothing to prefill.
            if (checkBoxSaveUser.isChecked()) {//保存密码
                sharedata.putString("mUser", mUser.getText().toString().toUpperCase());
                sharedata.putString("mPassword", mPassword.getText().toString());
                mgr = new DBManager(Login.this);
                mgr.deleteOldOrders();
                mgr.deleteMyOldOrders();
            } else {
                sharedata.putString("mUser", "");
                sharedata.putString("mPassword", "");
            }
            // Taxi, mCOM and mALIAS are saved upper-cased; the other strings are saved as
            // received.
            sharedata.putString("Taxi", CARURL.TAXI.toUpperCase());
            sharedata.putString("mCOM", CARURL.COM.toUpperCase());
            sharedata.putString("mob", CARURL.MOB);
            sharedata.putString("Mobile", CARURL.Mobile);
            sharedata.putString("IMEI", CARURL.IMEI);
            sharedata.putString("uid", CARURL.UID);
            sharedata.putString("QuXian", CARURL.QuXian);
            sharedata.putInt("qxLat", CARURL.qxLat);
            sharedata.putInt("qxLng", CARURL.qxLng);
            sharedata.putString("AreaMap", CARURL.AreaMap);
            sharedata.putString("CheZhu", CARURL.CheZhu);
            sharedata.putString("qdname", CARURL.qdname);
            sharedata.putString("NewTag", CARURL.TAG);
            sharedata.putString("qxName", CARURL.qxName);
            sharedata.putString("logo", CARURL.LOGO);
            sharedata.putString("ReadAD", CARURL.ReadAD);
            sharedata.putString("SmsAD", CARURL.SmsAD);
            sharedata.putString("P_P_URL", CARURL.P_P_URL);
            sharedata.putString("VURL", CARURL.VURL);
            sharedata.putString("VURL2", CARURL.VURL2);
            sharedata.putString("P_P_IP", CARURL.P_P_IP);
            // P_P_PORT is saved as a string, while PUSHID, jifen and the other numeric fields are
            // saved as ints.
            sharedata.putString("P_P_PORT", CARURL.P_P_PORT + "");
            sharedata.putInt("PUSHID", CARURL.PUSHID);
            sharedata.putInt("jifen", CARURL.jifen);
            sharedata.putString("mALIAS", CARURL.ALIAS.toUpperCase());
            sharedata.putString("GROUP", CARURL.GROUP);
            sharedata.putString("txt", CARURL.txt);
            sharedata.putBoolean("SaveUser", checkBoxSaveUser.isChecked());
            sharedata.putBoolean("AutoLogin", checkBoxAutoLogin.isChecked());
            sharedata.putBoolean("isCM", checkBoxCM.isChecked());
            // The current CARURL.DiDi becomes the next didi1, the baseline onCreate subtracts from
            // didi2.
            sharedata.putInt("didi1", CARURL.DiDi);
            sharedata.putInt("showJF", CARURL.showJF);
            sharedata.putInt("DelayTimes", CARURL.DelayTimes);
            sharedata.putString("hackApk", CARURL.hackApk);
            sharedata.putBoolean("UsSMS", CARURL.UsSMS);
            sharedata.putBoolean("OpenDis", CARURL.OpenDis);
            sharedata.putBoolean("JmpList", CARURL.JmpList);
            sharedata.putInt("leftMoney", CARURL.leftMoney);
            sharedata.putInt("earnMoney", CARURL.earnMoney);
            // Only "1" saves DailAuTo as true; a "0" reply changes only the in-memory value, so
            // the saved flag is not cleared here.
            if (getDailAuto.equals("1")) {
                sharedata.putBoolean("DailAuTo", true);
                CARURL.DailAuTo = true;
            }

            sharedata.commit();
            // A non-empty txt from the reply is copied to the clipboard.
            if (!CARURL.txt.isEmpty() && !CARURL.txt.equals("")) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(CARURL.txt);
            }
            CARURL.USER = mUser.getText().toString().toUpperCase();
            Intent intent = new Intent();
            // IMEIok "err" shows the phone-change dialog and keeps this screen open. Otherwise
            // setPower below 3 opens QdSet, and anything else opens MainActivity. The message
            // extras are attached only when the new id differs from the stored one: stored
            // newMsgID "5" with nMsg "7" attaches them, while nMsg "5" does not.
            if ("err".equals(IMEIok)) {
                imeiVerify();
            } else {
                if (setPower < 3) {
                    intent.setClass(this, QdSet.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    if (newMsg) {
                        if (!clickMsg.equals(newMsgID)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("Msg", newMsgStr);
                            bundle.putString("Title", newMsgTitle);
                            bundle.putString("newMsgID", clickMsg);
                            bundle.putString("MsgURL", MsgURL);
                            intent.putExtras(bundle);
                        }
                    }
                    intent.setClass(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                this.finish();
            }
            if (myDialog != null)
                myDialog.dismiss();
        } else {
            // strResult is the static from the last parsed reply, so after a network error it may
            // still hold an earlier attempt's value. "err" appends retry advice; otherwise an
            // empty RtnStr is replaced by a network hint.
            try {
                String retStr = "";
                if ("err".equals(strResult)) {
                    retStr = RtnStr + "\n请检查后再尝试登录。";
                } else {
                    if ("".equals(RtnStr)) {
                        retStr = "请检查网络链接是否正常";
                    } else {
                        retStr = RtnStr;
                    }
                }
                if (myDialog != null)
                    myDialog.dismiss();
                new AlertDialog.Builder(this)
                        .setIcon(
                                getResources().getDrawable(
                                        R.drawable.login_error_icon))
                        .setTitle("登录失败")
                        .setMessage(retStr)
                        .setNeutralButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // 关闭窗口
        if (myDialog != null && myDialog.isShowing())// 关闭对话框
            myDialog.dismiss();
        super.onDestroy();
    }

    public void login_back(View v) {
        finish();
    }

    /**
     * The registration URL carries the mobile number, the timestamp, v=1 and a five-character sig
     * from the MD5 of the number's MD5, the timestamp and a fixed suffix. The number is
     * concatenated into the query as given.
     */
    public void reg_web(String Mob) {
        try {
            long t = System.currentTimeMillis();
            String sig = Md5.md5(Md5.md5(Mob) + t + "0705").substring(0, 5);
            String sUrl = CARURL.NEWURL + "reg_app/reg.php?mob=" + Mob + "&t=" + t + "&v=1&sig=" + sig;
            Intent intent1 = new Intent();
            if (Web.instance != null) {
                Web.instance.finish();
            }
            intent1.setClass(MainApplication.getContext(), Web.class);
            intent1.putExtra("URL", sUrl);
            intent1.putExtra("TITLE", "司机注册");
            intent1.putExtra("canShare", false);
            startActivity(intent1);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(MainApplication.getContext(), "异常信息,请截图反馈:" + e.toString(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows only instructions for registering; it does not call reg_web.
     */
    public void login_reg(View v) {
        new AlertDialog.Builder(this)
                .setIcon(getResources().getDrawable(R.drawable.login_error_icon))
                .setTitle("注册")
                .setMessage("请关注[示例出行]公众号，点击【更多】-【司机服务】注册；或者联系当地服务站注册。")
                .setNeutralButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Shows only the password-reset instructions; no request is made.
     */
    public void login_pw(View v) {
        new AlertDialog.Builder(this)
                .setIcon(getResources().getDrawable(R.drawable.login_error_icon))
                .setTitle("忘记密码")
                .setMessage("请关注[示例出行]公众号，点击【更多】-【司机服务】重置密码；或者联系当地服务站重置密码。")
                .setNeutralButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Confirming continues to imeiVerifyDo; cancelling finishes the login screen, and the values
     * saved by loginView stay saved.
     */
    public void imeiVerify() {
        try {
            new AlertDialog.Builder(this)
                    .setIcon(getResources().getDrawable(R.drawable.login_error_icon))
                    .setTitle("更换手机登录")
                    .setMessage("为保证账号安全，当您更换手机登录，需要进行手机号码验证。")
                    .setNeutralButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            imeiVerifyDo();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    finish();
                                }
                            }).create().show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "界面异常Login853，请截图反馈", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Passes the mobile number as typed, not upper-cased as it was saved, to the IMEI activity and
     * then closes the sign-in screen.
     */
    public void imeiVerifyDo() {
        Intent intent = new Intent();
        intent.setClass(this, IMEI.class);
        Bundle bundle = new Bundle();
        bundle.putString("Mob", mUser.getText().toString());
        intent.putExtras(bundle);
        startActivity(intent);
        this.finish();
    }
}
