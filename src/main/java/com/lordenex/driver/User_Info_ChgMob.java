/*
 * Lets the driver move the account to a new mobile number. onCreate draws a four-digit code,
 * get_yanzheng texts it from this device to the number typed in, and reg checks that the code
 * typed back matches and that the number has 11 characters before calling postRequest. postRequest
 * signs and posts the stored account, the hashed password and the new number on a worker thread,
 * keeps the reply in static fields and signals handler. On the main thread, handler then stores
 * the new number locally or reports the failure. The code must be requested before reg can
 * succeed, because both use YanZheng.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.Utils.Md5;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class User_Info_ChgMob extends Activity {
    /**
     * Field for the new number: the SMS code is sent to it, and on success its text is posted as
     * newMob and saved as the login name.
     */
    private EditText mUser;//用户名
    private EditText yanzheng;//验证码
    private static String TAG = "Reg";
    /**
     * Code the user must type back. It is static, so all instances share it, and each run of
     * onCreate replaces it; a code texted before the screen was recreated no longer matches.
     */
    private static String YanZheng = "";
    /**
     * Value of "result" from the last server reply, "-2" until one arrives; handler treats
     * anything but "1" as failure. Being static, it keeps its value between visits to the screen.
     */
    private static String strResult = "-2";
    /**
     * The server's "msg" text, shown in the failure toast and dialog.
     */
    private static String RtnStr = "";
    /**
     * Spinner shown by reg while the request runs; handler or onDestroy dismisses it.
     */
    private ProgressDialog myDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            //隐藏顶部标题栏
            super.onCreate(savedInstanceState);
            // Window features must be requested before setContentView, because they are fixed once
            // content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            //横屏时全屏显示
            Window win = getWindow();
            Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
            int ori = mConfiguration.orientation; //获取屏幕方向
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            setContentView(R.layout.user_edit_chgmob);
            mUser = (EditText) findViewById(R.id.mob);
            yanzheng = (EditText) findViewById(R.id.yanzheng);
            // nextInt(5000) gives 0 to 4999, so the code runs from 1000 to 5999 and always has
            // four digits; for example, a draw of 2345 gives "3345".
            int iYan = new SecureRandom().nextInt(5000) + 1000;
            YanZheng = "" + iYan;
            PubUtils.addActivity(this);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "\u754c\u9762\u5f02\u5e38\uff0c\u8bf7\u622a\u56fe\u53cd\u9988", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Goes to Login rather than back to the previous screen, and finishes this one.
     */
    public void login_back(View view) {
        Intent intent = new Intent();
        intent.setClass(User_Info_ChgMob.this, Login.class);
        startActivity(intent);
        finish();
    }

    public void reg_cancel(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        if (myDialog != null && myDialog.isShowing()) {
            myDialog.dismiss();
        }
        super.onDestroy();
    }

    public void get_yanzheng(View view) {
        // Only emptiness is checked here; reg checks the length later.
        if ("".equals(mUser.getText().toString())) {
            Toast.makeText(this, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7\u7801!", Toast.LENGTH_SHORT).show();
        } else {
            try {
                // The text joins the app name with YanZheng, so the user receives the same value
                // that reg compares against.
                String strSms = "\u3010" + (String) this.getResources().getText(R.string.app_name) + "\u3011\u60a8\u7684\u9a8c\u8bc1\u7801\u4e3a" + YanZheng;
                sendSms(mUser.getText().toString(), strSms);
                // Locking the number field after sending keeps the number that reg posts the same
                // as the one the code went to.
                mUser.setFocusable(false);

                new AlertDialog.Builder(User_Info_ChgMob.this).setIcon(getResources().getDrawable(R.drawable.login_error_icon))
                        .setTitle("\u63d0\u793a")
                        .setMessage("\u9a8c\u8bc1\u7801\u5df2\u5c1d\u8bd5\u53d1\u51fa\uff0c\u8bf7\u7b49\u5f85\u63a5\u6536\u9a8c\u8bc1\u7801\u77ed\u4fe1\uff0c\u671f\u95f4\u4e0d\u8981\u5173\u95ed\u6b64\u754c\u9762...\u5982\u679c\u6536\u5230\u591a\u6761\u9a8c\u8bc1\u7801\uff0c\u8bf7\u4ee5\u6700\u540e\u4e00\u6761\u4e3a\u51c6\u3002\u6839\u636e\u8fd0\u8425\u5546\u7684\u7f51\u7edc\u60c5\u51b5\uff0c\u53ef\u80fd\u4f1a\u7565\u6709\u5ef6\u8fdf\u3002\n" +
                                "\u5982\u672a\u6536\u5230\u9a8c\u8bc1\u7801\uff0c\u8bf7\u68c0\u67e5\u672c\u624b\u673a\u662f\u5426\u5df2\u63d2\u5165\u624b\u673a\u5361\uff0c\u662f\u5426\u5df2\u6253\u5f00\u77ed\u4fe1\u53d1\u9001\u6743\u9650")
                        .setNeutralButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).create().show();


            } catch (Exception e) {
                // Reached when the SMS call throws, for example when the send permission is
                // missing; the message is shown so the user can report it.
                Log.i("141-sendSmsException", String.valueOf(e.getMessage()));
                Toast.makeText(this, "\u53d1\u9001\u9a8c\u8bc1\u7801\u5931\u8d25\uff01\u8bf7\u7a0d\u540e\u518d\u8bd5.\u9519\u8bef\u4fe1\u606f:chgmob142" + String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    //发送短信函数
    private static void sendSms(String destPhone, String message) {
        // The SMS goes out from this device's own SIM with no sent or delivery callbacks, so
        // returning normally only means the system accepted the request.
        Log.d("REG 127 sendSms", "Phone:" + destPhone);
        SmsManager sms = SmsManager.getDefault();
        // 70 characters is the single-part limit for SMS text with non-Latin characters. Longer
        // text is split by divideMessage, and each part is sent as its own message.
        if (message.length() > 70) {
            ArrayList<String> msgs = sms.divideMessage(message);  //如果短信内容过长，则分拆发送
            for (String msg : msgs) {
                sms.sendTextMessage(destPhone, null, msg, null, null);
            }
        } else {
            sms.sendTextMessage(destPhone, null, message, null, null);
        }


    }

    //提交更换号码
    public void reg(View view) {
        // Checks run in order: both fields filled, the code equal to YanZheng, the number exactly
        // 11 characters long. Each failure shows a dialog and returns before any request; for
        // example, a 10-character number passes the first two checks and stops at the third.
        if ("".equals(yanzheng.getText().toString()) || "".equals(mUser.getText().toString())) {
            new AlertDialog.Builder(User_Info_ChgMob.this).setIcon(getResources().getDrawable(R.drawable.login_error_icon))
                    .setTitle("\u9519\u8bef")
                    .setMessage("\u5e10\u53f7\u6216\u8005\u5bc6\u7801\u3001\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a\uff0c\u8bf7\u8f93\u5165\u540e\u518d\u6ce8\u518c\uff01")
                    .setNeutralButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).create().show();
            return;
        } else {
            // Compared as exact strings, so a stray space makes the code fail.
            if (!YanZheng.equals(yanzheng.getText().toString())) {
                new AlertDialog.Builder(User_Info_ChgMob.this).setIcon(getResources().getDrawable(R.drawable.login_error_icon))
                        .setTitle("\u9519\u8bef")
                        .setMessage("\u9a8c\u8bc1\u7801\u9519\u8bef\uff01\n\u8bf7\u6b63\u786e\u8f93\u5165\u53f7\u7801\u5e76\u83b7\u53d6\u9a8c\u8bc1\u7801\u540e\u518d\u91cd\u7f6e\u5bc6\u7801\uff01")
                        .setNeutralButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).create().show();
                return;
            } else {
                // Only the character count is checked here.
                if (mUser.getText().toString().length() != 11) {
                    new AlertDialog.Builder(User_Info_ChgMob.this).setIcon(getResources().getDrawable(R.drawable.login_error_icon))
                            .setTitle("\u9519\u8bef")
                            .setMessage("\u624b\u673a\u53f7\u7801\u6709\u8bef\uff01\n\u5982\u679c\u4e0d\u662f\u672c\u673a\u53f7\u7801\u5c06\u4e0d\u80fd\u767b\u9646\u3002")
                            .setNeutralButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                    return;
                } else {

                    // The spinner stays until handler dismisses it, on success and on failure.
                    myDialog = new ProgressDialog(this);
                    myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    myDialog.setMessage("\u6b63\u5728\u63d0\u4ea4\u4fe1\u606f...");
                    myDialog.show();

                    postRequest();
                }
            }
        }

    }


//    OKHTTP传递到服务器----------------------------------------------------------

    private Handler handler = new Handler() {

        // The handler is built with the activity on the main thread, so messages run there. what 0
        // means the server returned JSON whose values are already in strResult and RtnStr; what 1
        // means the request or its parsing failed.
        @Override
        public void handleMessage(Message msg) {
            try {
                if (myDialog != null) {
                    myDialog.dismiss();
                }
                if (msg.what == 0) {
                    if ("1".equals(strResult)) {
                        // Saved under "mUser" in "awztaxi", the key that postRequest and
                        // User_Info_Edit read as the account, so later requests send the new
                        // number.
                        SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
                        SharedPreferences.Editor sharedataEdit = sharedata.edit();
                        //把登陆帐号名本地保存到本地
                        sharedataEdit.putString("mUser", mUser.getText().toString().toUpperCase());
                        sharedataEdit.commit();

                        Toast.makeText(getApplicationContext(), "\u767b\u9646\u53f7\u7801\u5df2\u66f4\u6362\uff0c\u8bf7\u4f7f\u7528\u65b0\u53f7\u7801\u91cd\u65b0\u767b\u9646", Toast.LENGTH_SHORT).show();
                    } else {
                        // The failure is reported twice, as a toast and as a dialog, both carrying
                        // RtnStr.
                        Toast.makeText(getApplicationContext(), "\u767b\u9646\u53f7\u7801\u4fee\u6539\u5931\u8d25\uff01\u8bf7\u7a0d\u540e\u518d\u8bd5.\u8fd4\u56de\u4fe1\u606f:" + RtnStr, Toast.LENGTH_SHORT).show();
                        AlertDialog dlg = new AlertDialog.Builder(User_Info_ChgMob.this)
                                .setIcon(getResources().getDrawable(R.drawable.login_error_icon))
                                .setTitle("\u4fee\u6539\u5931\u8d25")
                                .setMessage("\u767b\u9646\u53f7\u7801\u4fee\u6539\u5931\u8d25\uff01\u8bf7\u7a0d\u540e\u518d\u8bd5.\u8fd4\u56de\u4fe1\u606f:" + RtnStr)
                                .setNeutralButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).create();
                        dlg.show();
                    }
                } else {
                    // On what 1 there is no server text, so a generic message is shown.
                    Toast.makeText(getApplicationContext(), "\u767b\u9646\u53f7\u7801\u4fee\u6539\u5931\u8d25\uff01\u8bf7\u7a0d\u540e\u518d\u8bd5.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception mError) {
                mError.printStackTrace();
                Toast.makeText(getApplicationContext(), "\u754c\u9762\u5f02\u5e38ChgMod86\uff0c\u8bf7\u622a\u56fe\u53cd\u9988", 1).show();

            }
        }
    };

    private void postRequest() {
        String url = CARURL.NEWURL + "UserChgMob.php";
        // The credentials come from the stored account, not from the form: "Mob" is the current
        // login and "Mima" is the MD5 of the stored password.
        String IME = PubUtils.getDeviceId();  //获取本机IME信息
        SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
        String User = sharedata.getString("mUser", "");
        String Password = sharedata.getString("mPassword", "");
        Password = Md5.md5(Password);
        // Millisecond timestamp, 13 digits for current dates; it is sent as t so the server can
        // rebuild the signature.
        long t=System.currentTimeMillis();          //获取13位时间戳
        String mKey="ajh";
        String mEnStr=User+Password+mKey+t+IME;
        // The signature is characters 5 to 9 of the MD5 hex of user, hashed password, fixed key,
        // timestamp and device id joined in that order, so it is 5 hex characters. The server must
        // join the same values in the same order.
        String sig = Md5.md5(mEnStr).substring(5, 10);//加密串

        FormBody.Builder params = new FormBody.Builder();
        params.add("Mob", User);
        params.add("Mima", Password);
        params.add("newMob", mUser.getText().toString());
        params.add("IMEI", IME);
        params.add("t",t+"");
        params.add("sig",sig);
        // 10 s to connect and 20 s to read; past either, execute throws and handler gets what 1.
        final OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();
        final Request request = new Request.Builder().url(url).post(params.build()).build();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    // execute blocks until the reply arrives, which is why it runs on its own
                    // thread and not the main one.
                    okhttp3.Response response = okHttpClient.newCall(request).execute();
                    try {
                        if (!response.isSuccessful()) {
                            throw new IOException("Unexpected code " + response);
                        }
                        // The results are written to the static fields before sendEmptyMessage, so
                        // handler reads values that are already set. A missing "result" or "msg"
                        // key makes getString throw, which leads to what 1.
                        String retStr = response.body().string();             //服务器返回信息
                        Log.i("OkHttp", "retStr:" + retStr);
                        JSONObject jsonObject = new JSONObject(retStr);
                        strResult = jsonObject.getString("result");//返回信息
                        RtnStr = jsonObject.getString("msg");//返回信息
                        handler.sendEmptyMessage(0);
                    } finally {
                        // Closes the body on every path after execute, including a bad status and
                        // a JSON error.
                        response.body().close();
                    }
                } catch (Exception e) {       //网络错误
                    handler.sendEmptyMessage(1);
                    e.printStackTrace();
                }
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }
}
