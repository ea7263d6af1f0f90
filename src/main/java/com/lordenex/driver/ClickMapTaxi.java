/*
 * Shows one taxi's details passed in through the launching Intent, lets the user phone the number
 * in it, and sends a confirmed report about that taxi to the server. onCreate fills Title, Msg,
 * Taxi, Mob and LatLon, which tel, showUpdataDialog and PostJbData read later. When the shared
 * CARURL settings look unset, onCreate also reloads them from the "awztaxi" preferences. A report
 * goes from jb to a confirmation dialog and then to PostJbData, which posts on a worker thread.
 * The response body reaches handlerOk on the main thread, where doView shows the server's message
 * and closes the screen.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

public class ClickMapTaxi extends Activity {

    public TextView display_info;
    public TextView display_title;
    private String Taxi;
    private String Mob;
    private String LatLon;
    /**
     * Msg with each "$" turned into a line break, followed by a line holding the phone number;
     * built once in onCreate.
     */
    private String Msg_Info;
    private String Msg;
    private String Title;
    private String Driver;
    Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window win = ClickMapTaxi.this.getWindow();
        Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        // Full screen is used only in landscape, so portrait keeps the status bar.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.taximessage);
        try {

            display_info = (TextView) findViewById(R.id.display_info);
            display_title = (TextView) findViewById(R.id.display_title);

            //获取启动时传入的参数
            Intent cc = getIntent();
            Bundle bd = cc.getExtras();
            bundle = bd;
            // Without extras every field stays null, so the Msg.replace call below throws and is
            // caught, leaving the info text unset.
            if (bd != null) {
                Title = bundle.getString("Title");
                Msg = bundle.getString("Msg");
                Taxi = bundle.getString("Taxi");
                Mob = bundle.getString("Mob");
                LatLon = bundle.getString("LatLon");
            }

            try {
                // The title is set before Msg is touched, so it still shows when Msg is null.
                display_title.setText(Title);
                //把"$"换成"\n"
                Msg_Info = Msg.replace("$", "\n") + "\n随车手机:" + Mob;
                display_info.setText(Msg_Info);
            } catch (Exception ss) {
                ss.printStackTrace();
            }
            // Settings are reloaded when QuXian is "0" or USER or UID is empty.
            if (CARURL.QuXian.equals("0") || CARURL.USER.isEmpty() || CARURL.USER.equals("") || CARURL.UID.isEmpty() ||
                    CARURL.UID.equals("")) {
                SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
                CARURL.COM = sharedata.getString("mCOM", "");
                CARURL.UID = sharedata.getString("uid", "");
                CARURL.ALIAS = sharedata.getString("mob", "");
                // ALIAS and MOB are both read from the same "mob" key.
                CARURL.MOB = sharedata.getString("mob", "");
                CARURL.TAG = sharedata.getString("NewTag", "");
                CARURL.TAXI = sharedata.getString("Taxi", "");
                CARURL.CheZhu = sharedata.getString("CheZhu", "0");
                CARURL.QuXian = sharedata.getString("QuXian", "0");
                CARURL.qdname = sharedata.getString("qdname", "");
                CARURL.ReadAD = sharedata.getString("ReadAD", "");
                CARURL.SmsAD = sharedata.getString("SmsAD", "");
                CARURL.P_P_URL = sharedata.getString("P_P_URL", "0");
                CARURL.P_P_IP = sharedata.getString("P_P_IP", "0");
                // A stored port that is not a number throws NumberFormatException, which the outer
                // catch turns into the error toast, and addActivity below is then skipped.
                CARURL.P_P_PORT = Integer.parseInt(sharedata.getString("P_P_PORT", "3711"));
                CARURL.GROUP = sharedata.getString("GROUP", "0");
                CARURL.USERPASS = sharedata.getString("mPassword", "0");
            }

            //将当前Activity加入PubUtils的集合
            PubUtils.addActivity(ClickMapTaxi.this);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "界面异常，请截图反馈", Toast.LENGTH_LONG).show();
        }
    }

    public void tel(View v) {//打电话
        try {
            // ACTION_CALL dials at once instead of opening the dialer, and any failure, such as a
            // missing call permission, lands in the catch below.
            Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + Mob));
            startActivity(phoneIntent);   //启动
        } catch (Throwable t) { //Throwable指所有的异常和错误
            Toast.makeText(this, "请打开手机的电话程序拨打", Toast.LENGTH_SHORT).show();
            t.printStackTrace();
        }
    }

    public void ok(View v) {
        finish();
    }

    /**
     * Builds the signed report form from the stored login and this taxi's data, then sends it
     * without blocking the UI thread.
     */
    private void PostJbData() {
        SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
        String u = sharedata.getString("mUser", "");
        String Mima = sharedata.getString("mPassword", "");
        String uid = sharedata.getString("uid", "");
        long t = System.currentTimeMillis();
        // sig is the first 5 characters of Md5.md5 over Md5.md5(password), the millisecond
        // timestamp, the stored uid and Taxi; the same t is also sent as the "t" field.
        String sig = Md5.md5(Md5.md5(Mima) + t + uid + Taxi).substring(0, 5);
        String url = CARURL.NEWURL + "jb.php";
        FormBody.Builder params = new FormBody.Builder();
        params.add("uid", CARURL.UID);
        params.add("t", t + "");
        params.add("mob", u);
        params.add("sig", sig);
        // The password goes out only as Md5.md5 of the stored value.
        params.add("mima", Md5.md5(Mima));
        params.add("Mob", Mob);
        params.add("Taxi", Taxi);
        params.add("LatLon", LatLon);
        params.add("quxian", CARURL.QuXian);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
        final Request request = new Request.Builder()
                .url(url)
                .post(params.build())
                .build();
        //异步处理返回的结果
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    Response response = okHttpClient.newCall(request).execute();
                    // A non-success status closes the response and throws, so it ends in the same
                    // failure toast as a network error.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    } else {
                        String retStr = response.body().string();
                        Log.i("OkHttp", "retStr:" + retStr);
                        //更新ui线程
                        Message msg = new Message();
                        Bundle b = new Bundle();
                        // The key "rtnPostData" must match the one handleMessage reads.
                        b.putString("rtnPostData", retStr);
                        msg.setData(b);
                        handlerOk.sendMessage(msg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Posting through handlerOk runs the toast on the main thread, because the
                    // handler is bound to the main looper.
                    handlerOk.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ClickMapTaxi.this, "举报失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }

    /**
     * Nothing is sent here; the report is posted only after the user confirms in the dialog.
     */
    public void jb(View v) {
        showUpdataDialog(Taxi);
    }

    /*
   * 确认举报的对话框
   * */
    protected void showUpdataDialog(String taxi) {
        AlertDialog.Builder builer = new AlertDialog.Builder(ClickMapTaxi.this);
        builer.setTitle("确定举报");
        builer.setMessage("确定要举报" + taxi + "?恶意举报将被记入诚信档案。");
        //当点确定按钮时提交举报
        builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Exceptions thrown while building the request are printed and swallowed;
                    // network errors are handled inside the worker thread.
                    PostJbData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //当点取消按钮时不做任何动作
        builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builer.create();
        dialog.show();
    }



    /**
     * Bound to the main looper, so handleMessage can update the UI with the reply that the worker
     * thread delivers.
     */
    Handler handlerOk = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            String returncode = b.getString("rtnPostData");
            try {
                // A JSON error is printed and the screen stays open, because doView never reaches
                // finish.
                doView(returncode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void doView(String rtn) throws JSONException {
        // "-1" skips parsing and just closes. Any other reply must be JSON with "result" and
        // "msg", or getString throws. A result other than "ok" or "err" closes without a toast.
        if (!rtn.equals("-1")) {
            JSONObject jsonObject = new JSONObject(rtn);
            String strResult = jsonObject.getString("result");
            String RtnStr = jsonObject.getString("msg");
            if ("ok".equals(strResult)) {
                Toast.makeText(ClickMapTaxi.this, RtnStr, Toast.LENGTH_SHORT).show();
            }
            if ("err".equals(strResult)) {
                Toast.makeText(ClickMapTaxi.this, RtnStr, Toast.LENGTH_SHORT).show();
            }


        }
        finish();
    }
}
