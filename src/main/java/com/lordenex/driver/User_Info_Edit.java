/*
 * Edits the driver's profile and password. onCreate fills the form from the "awztaxi" preferences,
 * and once the two password fields agree, btn_ok saves the nickname, signature and number locally.
 * PostOkData then posts the profile with MD5 hashes of the new and old passwords on a worker
 * thread. The reply reaches handlerOk on the main thread, and okView stores the new password
 * locally only when the server answers "ok", then closes the screen.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.Utils.Md5;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class User_Info_Edit extends Activity {
    private String User;
    private String Nicheng;
    private String Taxi;
    private String Area;
    private String Qianming;
    private String Mob;
    private String Mima;
    private String Mima2;
    /**
     * Password as loaded in onCreate; it is posted hashed as MimaOld alongside the new one.
     */
    private String MimaOld;
    private String User_pic;

    private EditText nicheng;
    private EditText qianming;
    private EditText mima;
    private EditText mima2;
    private TextView mob;
    private TextView taxi;
    private TextView area;
    private EditText user_pic;

    private ProgressDialog myDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            //隐藏顶部标题栏
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            //横屏时全屏显示
            Window win = getWindow();
            Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
            int ori = mConfiguration.orientation; //获取屏幕方向
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            setContentView(R.layout.user_info_edit);
            nicheng = (EditText) findViewById(R.id.nicheng);
            taxi = (TextView) findViewById(R.id.taxi);
            area = (TextView) findViewById(R.id.area);
            qianming = (EditText) findViewById(R.id.qianming);
            mob = (TextView) findViewById(R.id.mob);
            mima = (EditText) findViewById(R.id.mima);
            mima2 = (EditText) findViewById(R.id.mima2);

            //加载本地缓存数据
            SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
            // The defaults apply when nothing is stored. Area reads the key QuXian, which
            // User_Info_bk does not read.
            Nicheng = sharedata.getString("qdname", "\u53f8\u673a");
            User = sharedata.getString("mUser", "");
            User_pic = sharedata.getString("User_pic", null);
            Area = sharedata.getString("QuXian", "371102");
            Qianming = sharedata.getString("Qianming", "\u4f18\u8d28\u670d\u52a1\uff0c\u4fbf\u5229\u5e02\u6c11");
            // Mob and User both come from "mUser", the login that User_Info_ChgMob saves after a
            // number change.
            Mob = sharedata.getString("mUser", "");
            Mima = sharedata.getString("mPassword", "");
            Taxi = sharedata.getString("Taxi", "");

            // Both password fields start as the stored password. If the user leaves them alone,
            // btn_ok passes its check and the posted new password equals the old one.
            MimaOld = Mima2 = Mima;

            if (Nicheng != null) {
                nicheng.setText(Nicheng);
            }
            if (Mob != null) {
                mob.setText(Mob);
            }

            area.setText(Area);

            qianming.setText(Qianming);

            mima.setText(Mima);
            mima2.setText(Mima2);
            // Shows CARURL.TAXI, not the stored Taxi value.
            taxi.setText(CARURL.TAXI);
            PubUtils.addActivity(this);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "\u754c\u9762\u5f02\u5e38\uff0c\u8bf7\u622a\u56fe\u53cd\u9988", Toast.LENGTH_LONG).show();
        }

    }

    public void btn_back(View v) {
        finish();
    }

    /**
     * Shows a message and closes without saving anything.
     */
    public void user_info_edit(View v) {
        Toast.makeText(this, "\u4e2a\u4eba\u4fe1\u606f\u4fdd\u5b58\u5230\u670d\u52a1\u5668 \u672c\u5730\u914d\u7f6e\u4fe1\u606f\u4fdd\u5b58", Toast.LENGTH_SHORT).show();
        finish();
    }

    public void head_xiaohei(View v) {
    }

    public void btn_ok(View v) throws JSONException {//保存信息
        // The two fields must match even when the password was not changed; on a mismatch only a
        // toast appears and nothing is saved or sent.
        if (mima.getText().toString().equals(mima2.getText().toString())) {
            //保存本地缓存数据
            SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
            SharedPreferences.Editor sharedataEdit = sharedata.edit();
            // The local copies are written before the server answers, so they stay changed even
            // when the upload fails.
            sharedataEdit.putString("qdname", nicheng.getText().toString());
            sharedataEdit.putString("Qianming", qianming.getText().toString());
            sharedataEdit.putString("Mob", mob.getText().toString());
            sharedataEdit.commit();

            PostOkData();
        } else {
            Toast.makeText(this, "\u4e24\u6b21\u8f93\u5165\u7684\u5bc6\u7801\u4e0d\u4e00\u81f4\uff01", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Nulling myDialog makes a reply that arrives after the screen closes skip the dismiss in
        // okView and in the error runnable.
        if (myDialog != null && myDialog.isShowing()) {
            myDialog.dismiss();
        }
        myDialog = null;
        super.onDestroy();
    }

//    OKHTTP传递到服务器----------------------------------------------

    Handler handlerOk = new Handler(Looper.getMainLooper()) {
        // Bound explicitly to the main looper, so okView and its toasts run on the UI thread; the
        // reply text arrives in the bundle under "rtnPostData".
        @Override
        public void handleMessage(Message msg) {
            String returncode = msg.getData().getString("rtnPostData");
            try {
                okView(returncode);
            } catch (Exception e1) {
                e1.printStackTrace();
                Toast.makeText(getApplicationContext(), "\u4e2a\u4eba\u4fe1\u606f\u4e0a\u4f20\u5931\u8d25\uff01\u8bf7\u7a0d\u540e\u518d\u8bd5.\u9519\u8bef\u4fe1\u606f:User_Info_Edit196" + String.valueOf(e1.getMessage()), Toast.LENGTH_SHORT).show();
            }

        }
    };

    private void okView(String rtn) throws JSONException {
        if (myDialog != null) {
            myDialog.dismiss();
        }
        // A reply of "-1" stops here, with no message and without finishing the screen.
        if (!rtn.equals("-1")) {
            JSONObject jsonObject = new JSONObject(rtn);
            String strResult = jsonObject.getString("result");
            String RtnStr = jsonObject.getString("msg");
            // Only "ok" stores the new password, and in plain form, since PostOkData and
            // User_Info_ChgMob hash it before sending. Any other result still reaches finish, but
            // only "err" shows a message.
            if ("ok".equals(strResult)) {
                getSharedPreferences("awztaxi", 0).edit().putString("mPassword", mima.getText().toString()).commit();
                Toast.makeText(this, "\u4e2a\u4eba\u4fe1\u606f\u5df2\u66f4\u65b0", Toast.LENGTH_SHORT).show();
            } else if ("err".equals(strResult)) {
                Toast.makeText(this, "\u672c\u5730\u914d\u7f6e\u4fe1\u606f\u5df2\u66f4\u65b0,\u4f46\u662f\u4e2a\u4eba\u4fe1\u606f\u672a\u4fdd\u5b58\u5230\u670d\u52a1\u5668\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\u3002\u8fd4\u56de\u4fe1\u606f\uff1a" + RtnStr, Toast.LENGTH_SHORT).show();
            }
            finish();
        }
    }

    private void PostOkData() {
        // The spinner is dismissed by okView or by the error runnable.
        myDialog = new ProgressDialog(this);
        myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        myDialog.setMessage("\u6b63\u5728\u767b\u9646...");
        myDialog.show();

        String url = CARURL.NEWURL + "user_chg_info.php";
        FormBody.Builder params = new FormBody.Builder();
        params.add("Nicheng", nicheng.getText().toString());
        // "u" names the account by the stored login; "Mob" is the read-only number view, which
        // onCreate filled from the same key.
        params.add("u", Mob);

        params.add("Area", area.getText().toString());
        params.add("Qianming", qianming.getText().toString());
        params.add("Mob", mob.getText().toString());
        // Both passwords go out as MD5 hashes, so an unchanged password yields identical mima and
        // MimaOld.
        params.add("mima", Md5.md5(mima.getText().toString()));
        params.add("MimaOld", Md5.md5(MimaOld));

        final OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();
        final Request request = new Request.Builder().url(url).post(params.build()).build();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    okhttp3.Response response = okHttpClient.newCall(request).execute();
                    // The response is closed before the throw so the connection is released; the
                    // throw then routes to the catch below.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    }
                    // The body is passed on unparsed; JSON errors surface in handlerOk's catch on
                    // the main thread.
                    String retStr = response.body().string();
                    Log.i("OkHttp", "retStr:" + retStr);
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("rtnPostData", retStr);    //请求结果
                    msg.setData(bundle);
                    handlerOk.sendMessage(msg);
                } catch (Exception e) {
                    final String errMsg = String.valueOf(e.getMessage());
                    // The error happens on the worker thread, so the dismiss and the toast are
                    // posted to handlerOk to run on the main thread.
                    handlerOk.post(new Runnable() {
                        @Override
                        public void run() {
                            if (myDialog != null) {
                                myDialog.dismiss();
                            }
                            Toast.makeText(getApplicationContext(), "\u4e2a\u4eba\u4fe1\u606f\u4e0a\u4f20\u5931\u8d25\uff01\u8bf7\u7a0d\u540e\u518d\u8bd5.\u9519\u8bef\u4fe1\u606f:User_Info_Edit196" + errMsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
