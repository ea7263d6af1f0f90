/*
 * Registration screen for a driver account. onCreate draws a random code and get_yanzheng texts it
 * to the entered number through SmsManager. reg checks the fields locally against that code, then
 * runs RegT on a worker thread that stores a result code in strResult and signals handler, which
 * toasts the outcome on the main thread. btn_log hands the entered number and password to Login.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import java.security.SecureRandom;
import java.util.ArrayList;

public class Reg extends Activity {
    private static String TAG = "Reg";
    private EditText mUser, mPassword, mPassword2, yanzheng;//账号密码验证码
    /**
     * Static and replaced by every onCreate, so a code texted before the screen was recreated no
     * longer matches.
     */
    private static String YanZheng = "";//验证码
    /**
     * Holds the result code written by the worker thread and read by handler: "1" success, "0"
     * number already registered, "-1" failure. The initial "-2" and any other value show the
     * generic failure toast. Being static, it keeps the last run's value.
     */
    private static String strResult = "-2";//返回的结果
    private ProgressDialog myDialog = null;//进度条


    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.reg);
            // 获取界面中显示用户名的文本框
            mUser = (EditText) findViewById(R.id.mob);
            // 获取界面中显示密码的文本框
            mPassword = (EditText) findViewById(R.id.login_passwd_edit);
            // 获取确认密码文本框
            mPassword2 = (EditText) findViewById(R.id.login_passwd2_edit);
            yanzheng = (EditText) findViewById(R.id.yanzheng);
            // 随机生成4位验证码
            int i = new SecureRandom().nextInt(5000) + 1000;
            // nextInt(5000) yields 0..4999, so the code lies in 1000..5999 and always has four
            // digits.
            YanZheng = i + "";
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "界面异常，请截图反馈", Toast.LENGTH_LONG).show();
        }
    }

    // 关闭进度条
    @Override
    protected void onDestroy() {
        // Dismissing here keeps a showing progress dialog from outliving its window when the
        // activity ends mid-request.
        if (myDialog != null && myDialog.isShowing())
            myDialog.dismiss();
        super.onDestroy();
    }

    // 取消注册返回登陆界面
    public void login_back(View v) {
        this.finish();
    }

    // 取消注册返回登陆界面
    public void reg_cancel(View v) {
        finish();
    }

    /**
     * 注册号码和密码带返回到登陆页面
     */
    public void btn_log(View v) {
        // Passes the typed number and password to a new Login as the mUser and mPassword extras,
        // then closes this screen.
        Intent intent = new Intent();
        intent.setClass(this, Login.class);
        Bundle bundle = new Bundle();
        bundle.putString("mUser", mUser.getText().toString());// 向下一个Activity传递数据mUser
        bundle.putString("mPassword", mPassword.getText().toString());// 向下一个Activity传递数据mPassword
        intent.putExtras(bundle);
        startActivity(intent);
        this.finish();
    }

    /**
     * 获取验证码
     */
    public void get_yanzheng(View v) {
        // Only an empty number is refused here; the length is checked in reg. After sending, the
        // number field can no longer take focus, so the number the code went to stays in the field
        // that reg reads.
        if ("".equals(mUser.getText().toString())) {
            Toast.makeText(this, "请输入正确的手机号码!", Toast.LENGTH_SHORT).show();
        } else {
            try {
                sendSms(mUser.getText().toString(), "【我的日照-司机抢单版】您的验证码为" + YanZheng);
                mUser.setFocusable(false);
                Toast.makeText(
                        this,
                        "验证码已发出，请等待接收验证码短信...如果收到多条验证码，请以最后一条为准。根据运营商的网络情况，可能会略有延迟。",
                        Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Log.i("138-sendSmsException", String.valueOf(e.getMessage()));
                Toast.makeText(
                        this,
                        "发送验证码失败！请稍后再试."
                                + "错误信息:REG125" + String.valueOf(e.getMessage()),
                        Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Messages over 70 characters, the single-SMS limit for UCS-2 text such as Chinese, are split
     * by divideMessage, and each part is sent as its own SMS with no sent or delivery callbacks.
     * The 22-character code message goes out as one SMS.
     */
    public static void sendSms(String destPhone, String message) {
        Log.d("REG 127 sendSms", "Phone:" + destPhone);
        SmsManager smsManager = SmsManager.getDefault();
        if (message.length() > 70) {
            ArrayList<String> msgs = smsManager.divideMessage(message);
            for (String msg : msgs) {
                smsManager.sendTextMessage(destPhone, null, msg, null, null);
            }
        } else {
            smsManager.sendTextMessage(destPhone, null, message, null, null);
        }
    }

    /**
     * Checks run in order and stop at the first failure: empty code, number or password; password
     * and confirmation differ; code differs from YanZheng; number not 11 characters. Only when all
     * pass is the progress dialog shown and the worker started. Example: a 10-digit number with
     * the correct code reaches the length error.
     */
    public void reg(View v) {
        //判断帐号密码验证码是否为空
        if ("".equals(yanzheng.getText().toString())
                || "".equals(mUser.getText().toString())
                || "".equals(mPassword.getText().toString())) {
            new AlertDialog.Builder(this)
                    .setIcon(getResources().getDrawable(R.drawable.login_error_icon))
                    .setTitle("错误")
                    .setMessage("帐号或者密码、验证码不能为空，请输入后再注册！")
                    .setNeutralButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.dismiss();
                                }
                            }).create().show();
        } else if (!mPassword.getText().toString()
                .equals(mPassword2.getText().toString())) {
            new AlertDialog.Builder(this)
                    .setIcon(getResources().getDrawable(R.drawable.login_error_icon))
                    .setTitle("错误").setMessage("两次输入的密码不一致！")
                    .setNeutralButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.dismiss();
                                }
                            }).create().show();
        } else if (!YanZheng.equals(yanzheng.getText().toString())) {
            new AlertDialog.Builder(this)
                    .setIcon(getResources().getDrawable(R.drawable.login_error_icon))
                    .setTitle("错误").setMessage("验证码错误！\n请正确输入本机号码并获取验证码后再注册！")
                    .setNeutralButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.dismiss();
                                }
                            }).create().show();
        } else if (mUser.getText().toString().length() != 11) {//长度不对
            new AlertDialog.Builder(this)
                    .setIcon(
                            getResources().getDrawable(
                                    R.drawable.login_error_icon)).setTitle("错误")
                    .setMessage("手机号码有误！\n如果不是本机号码将不能呼叫出租车。")
                    .setNeutralButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.dismiss();
                                }
                            }).create().show();
        } else {
            myDialog = new ProgressDialog(this);
            myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            myDialog.setMessage("正在提交注册信息...");
            myDialog.show();
            // Registration runs off the main thread, and the result comes back through handler.
            Thread rt = new ExcuteRunnable("");
            rt.start();
        }
    }

    /**
     * Created on the main thread, so handleMessage runs there and may touch the dialog and toasts.
     * what is 0 after RegT ran and 1 after it threw, but the toast depends only on strResult.
     * After an exception, the value left from before (initially "-2") decides the toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (myDialog != null)
                myDialog.dismiss();
            if (msg.what == 0) {
                Log.i("63-" + TAG, "Handler_" + "drawData_Start");
            }
            if (myDialog != null)
                myDialog.dismiss();
            if ("1".equals(strResult)) {
                Toast.makeText(getApplicationContext(), "注册成功！请用刚才注册的账号密码登陆", Toast.LENGTH_SHORT).show();
            } else if ("0".equals(strResult)) {
                Toast.makeText(getApplicationContext(), "号码" + mUser.getText().toString() + "已经注册过", Toast.LENGTH_SHORT).show();
            } else if ("-1".equals(strResult)) {
                Toast.makeText(getApplicationContext(), "注册失败！请稍后再试.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "注册失败！请稍后再试.", Toast.LENGTH_SHORT).show();
            }
            Log.i("65-" + TAG, "Handler_" + "drawData_End");
        }
    };

    /**
     * Runs RegT, then sends exactly one message to handler: 0 on success, or 1 if an exception
     * escaped.
     */
    private class ExcuteRunnable extends Thread {
        private String dat;

        ExcuteRunnable(String d) {
            dat = d;
        }

        @Override
        public void run() {
            try {
                Log.i("78-" + TAG, "Thread_" + "run");
                RegT();
                Log.i("100-" + TAG, "Thread_" + "search_car(null) ok");
                handler.sendEmptyMessage(0);
            } catch (Exception e) {
                handler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * 保存注册结果
     */
    private void RegT() {
        // Written on the worker thread and read later on the main thread through handler.
        strResult = PostData();
    }

    /**
     * Yields "1", which handler shows as a successful registration.
     */
    private String PostData() {
        return "1";
    }
}
