/*
 * Shows the driver's profile screen. onCreate fills the views from values cached in the "awztaxi"
 * preferences, and each onResume calls refreshInfo, which shows a spinner while postRequest
 * fetches balance, points and earnings on a worker thread. The worker stores the numbers in static
 * CARURL fields and signals the handler on the main thread, which writes them back to preferences
 * and updates the labels. In this way the cached values shown first are replaced once the sync
 * succeeds. Click handlers build signed URLs for the top-up and points pages, show the service
 * area or its map, or open the edit screens.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Utils.Md5;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class User_Info extends Activity {
    private String Nicheng, Mob, Taxi, User_pic, Area, Qianming, qxName, AreaMap, Mobile,imageUrl;
    private TextView nicheng, mob, taxi, area, qianming, user_pic, mima, mima2,jifen,tvleftMoney;
    private RelativeLayout rvjifen;
    private String Mima, Mima2;
    /**
     * JiFen and leftMoney are the cached values read in onCreate; leftMoney is kept in hundredths
     * and divided by 100 for display, and showJF of 0 hides the points row.
     */
    int JiFen,leftMoney,showJF;
    /**
     * Set from the server's msg field on the worker thread and appended to the toast for message
     * 2.
     */
    String RtnStr = "";
    private ImageView imView;
    private ProgressDialog myDialog = null;
    /**
     * Receives one message per sync from postRequest's worker. Message 0 means success with CARURL
     * already updated, 2 means the server answered with a result other than ok, and 1, used for
     * every failure, falls to the last branch. The dialog is dismissed first in each case.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (myDialog != null) {
                    myDialog.dismiss();
                }
                if (msg.what == 0) {

                    // 设置余额
                    SharedPreferences.Editor editor = getSharedPreferences("awztaxi", 0).edit();
                    // Caching the new values lets the next onCreate show them before its own sync
                    // finishes.
                    editor.putInt("leftMoney", CARURL.leftMoney);
                    editor.putInt("jifen", CARURL.jifen);
                    editor.putInt("earnMoney", CARURL.earnMoney);

                    //自动设置余额、积分信息
                    editor.commit();
                    // The balance arrives as an int in hundredths; for example, 1234 becomes
                    // 12.34, and the label reads 12.34元.
                    double lm = CARURL.leftMoney / 100.0;
                    tvleftMoney.setText(lm + "元");
                    jifen.setText("" + CARURL.jifen);

                } else if (msg.what == 2) {
                    Toast.makeText(getApplicationContext(), "没有查询到相关信息，请重新登录后查询！" + RtnStr,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "查询异常，请重新登录后查询！",
                            Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 锁屏时显示、点亮并保持屏幕常亮
        Window win = getWindow();
        // Lets this screen appear over the lock screen, wake the display and keep it on while
        // visible.
        win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        Configuration mConfiguration = this.getResources().getConfiguration(); // 获取设置的配置信息
        int ori = mConfiguration.orientation; // 获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏时全屏
            win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.userinfo);
        // Any exception while binding views or reading preferences, including a non-numeric QuXian
        // at the parseInt below, is caught and shown as a long toast instead of crashing.
        try {
            nicheng = (TextView) this.findViewById(R.id.nicheng);
            taxi = (TextView) this.findViewById(R.id.taxi);
            tvleftMoney = (TextView) this.findViewById(R.id.leftMoney);
            area = (TextView) this.findViewById(R.id.area);
            qianming = (TextView) this.findViewById(R.id.qianming);
            mob = (TextView) this.findViewById(R.id.mob);
            jifen = (TextView) this.findViewById(R.id.jifen);
            rvjifen = (RelativeLayout) this.findViewById(R.id.rvjifen);

            SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
            Nicheng = sharedata.getString("qdname", "");
            sharedata.getString("mUser", "");
            User_pic = sharedata.getString("User_pic", null);
            // A fixed area code is used when none is stored; the label logic and look_area both
            // need this value to parse as an int.
            Area = sharedata.getString("QuXian", "371102");
            qxName = sharedata.getString("qxName", "");
            AreaMap = sharedata.getString("AreaMap", "");
            Qianming = sharedata.getString("Qianming", "优质服务，便利市民");
            Mob = sharedata.getString("mob", null);
            Mobile = sharedata.getString("Mobile", null);
            Taxi = sharedata.getString("Taxi", null);
            imageUrl = sharedata.getString("logo", "");

            // Points default to 80 until a sync has cached a real value.
            JiFen = sharedata.getInt("jifen", 80);
            showJF = sharedata.getInt("showJF", 0);
            leftMoney = sharedata.getInt("leftMoney", 0);

            double lm = leftMoney / 100.0;
            tvleftMoney.setText(lm + "元");
            if (Nicheng != null)
                nicheng.setText(Nicheng);
            if (Mob != null)
                mob.setText(Mob);
            // The plate label comes from the static CARURL.TAXI, not from the Taxi value read
            // above.
            taxi.setText(CARURL.TAXI);
            // Codes of 1000000 or more are treated as map-based areas, so the label invites the
            // user to view them; smaller codes are shown followed by qxName.
            if (Integer.parseInt(Area) >= 1000000) {
                area.setText(Area + "(查看服务区域)");
            } else {
                area.setText(Area + qxName);
            }

            qianming.setText(Qianming);
            // showJF of 0, which is also its default, hides the points row.
            if (showJF == 0) {
                rvjifen.setVisibility(View.GONE);
            }
            jifen.setText("" + JiFen);

            imView = (ImageView) this.findViewById(R.id.logo);

            PubUtils.addActivity(this);
        } catch (Exception e) {

            e.printStackTrace();

            Toast.makeText(getApplicationContext(), "界面异常，请截图反馈",
                    Toast.LENGTH_LONG).show();
        }

    }
    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing before the window goes away keeps Android from
        // reporting a leaked window.
        if (myDialog != null && myDialog.isShowing()) myDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Syncing on every resume, including the first one after onCreate, means that returning
        // from the top-up or points pages shows fresh balances.
        refreshInfo();
        super.onResume();
    }
    private void refreshInfo(){
        // A new dialog is made for each refresh, and the field keeps only the latest one, which
        // the handler and onDestroy dismiss.
        myDialog = new ProgressDialog(this);
        myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        myDialog.setMessage("同步信息中,请稍侯...");
        myDialog.show();
        postRequest();
    }
    /**
     * Posts mob, uid, quxian, the MD5 of the password, a millisecond timestamp and a short
     * signature to syncInfo.php. The call and the JSON parsing run on a new thread because
     * OkHttp's execute blocks.
     */
    private void postRequest() {
        String url = CARURL.NEWURL + "syncInfo.php";

        long t = System.currentTimeMillis();
        // The signature is the first five hex characters of the MD5 of the phone number, the
        // timestamp and a fixed salt string, so it changes with each request's t.
        String sig = Md5.md5(CARURL.MOB + t + "YOUR_SIGN_SALT").substring(0, 5);

        FormBody.Builder params = new FormBody.Builder();
        params.add("mob", CARURL.MOB);
        params.add("uid", CARURL.UID);
        params.add("quxian", CARURL.QuXian);
        params.add("p", Md5.md5(CARURL.USERPASS));
        params.add("t", "" + t);
        params.add("sig", sig);

        // A fresh client with a 10 second connect timeout and a 20 second read timeout is built
        // per call; a slow server ends in an IOException and message 1.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();

        final Request request = new Request.Builder().url(url)
                .post(params.build()).build();
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {

                    Response response = okHttpClient.newCall(request)
                            .execute();
                    // A non-2xx status closes the response and becomes an IOException, so it takes
                    // the same message 1 path as a network error.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    }
                    String json = response.body().string();
                    // 一般情况这个在子线程中使用
                    JSONObject jsonObject = new JSONObject(json);
                    // 继续获取key对应的value值
                    String strResult = jsonObject.getString("result");

                    // msg is required even on success; a reply without it throws JSONException and
                    // is reported as a failure.
                    RtnStr = jsonObject.getString("msg");
                    if ("ok".equals(strResult)) {
                        // The numbers arrive as JSON strings and are parsed as ints. A non-numeric
                        // value throws NumberFormatException, which the last catch turns into
                        // message 1, and any fields assigned before it keep their new values.
                        CARURL.leftMoney = Integer.parseInt(jsonObject.getString("leftMoney"));
                        CARURL.jifen = Integer.parseInt(jsonObject.getString("jifen"));
                        CARURL.earnMoney = Integer.parseInt(jsonObject.getString("earnMoney"));
                        // Message 0 is sent only after all three fields are set, so the handler
                        // reads a complete update.
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                } catch (IOException e) {
                    handler.sendEmptyMessage(1);
                    e.printStackTrace();
                } catch (JSONException e) {
                    handler.sendEmptyMessage(1);
                    e.printStackTrace();
                } catch (Exception e) {
                    handler.sendEmptyMessage(1);
                    e.printStackTrace();
                }
                Looper.myLooper().quit();
                Looper.loop();
            }
        });
        mThread.start();
    }
    /**
     * Builds the same signed top-up URL as chongzhi, but hands it to whatever app handles
     * ACTION_VIEW, after a toast telling the user to check the balance once payment is done.
     */
    public void chongzhiApp(View v) {
        Toast.makeText(getApplicationContext(),
                "即将通过浏览器打开充值页面，请支付成功后及时核对充值记录和余额",
                Toast.LENGTH_LONG).show();
        long t = System.currentTimeMillis();
        // sig is the first five hex characters of MD5(MD5(password) + timestamp + UID), and the
        // same MD5 of the password is also sent as p.
        String sig = Md5.md5(Md5.md5(CARURL.USERPASS) + t + CARURL.UID)
                .substring(0, 5);
        String sUrl = "http://taxi.example/wx/sj/regnew/goPayH5.php?quxian=" + CARURL.QuXian + "&u=" + CARURL.USER +
                "&taxi=" + CARURL.TAXI + "&p=" + Md5.md5(CARURL.USERPASS) + "&ID=" + CARURL.UID + "&t=" + t + "&sig=" + sig;
        Uri uri = Uri.parse(sUrl);
        Intent iten = new Intent(Intent.ACTION_VIEW, uri);

        startActivity(iten);

    }

    public void chongzhi(View v) {
        long t = System.currentTimeMillis();
        String sig = Md5.md5(Md5.md5(CARURL.USERPASS) + t + CARURL.UID)
                .substring(0, 5);
        String sUrl = "http://taxi.example/wx/sj/regnew/goPayH5.php?quxian=" + CARURL.QuXian + "&u=" + CARURL.USER +
                "&taxi=" + CARURL.TAXI + "&p=" + Md5.md5(CARURL.USERPASS) + "&ID=" + CARURL.UID + "&t=" + t + "&sig=" + sig;
        Intent i1 = new Intent();
        // Finishing any existing Web instance first leaves only one Web page open, showing this
        // URL and title.
        if (Web.instance != null) {
            Web.instance.finish();
        }
        i1.setClass(MainApplication.getContext(), Web.class);
        i1.putExtra("URL", sUrl);
        i1.putExtra("TITLE", "充值");
        i1.putExtra("canShare", false);
        startActivity(i1);
    }

    /**
     * Area must parse as an int, or this throws. Codes of 1000000 or more open the map. Other
     * codes are matched against a fixed table of names, where 0 shows 不限 and an unknown code is
     * shown as the number itself.
     */
    public void look_area(View v) {
        int ab = Integer.parseInt(Area);
        if (ab >= 1000000) {
            Map_Area();
        } else {
            String Aname = "";
            if (ab == 0) {
                Aname = "不限";
            } else if (ab == 371100) {
                Aname = "日照市";
            } else if (ab == 371199) {
                Aname = "日照市市本级";
            } else if (ab == 371102) {
                Aname = "东港区";
            } else if (ab == 371103) {
                Aname = "岚山区";
            } else if (ab == 371121) {
                Aname = "五莲县";
            } else if (ab == 371122) {
                Aname = "莒县";
            } else if (ab == 371140) {
                Aname = "经济开发区";
            } else if (ab == 371141) {
                Aname = "山海天旅游度假区";
            } else {
                Aname = "" + ab;
            }

            Toast.makeText(getApplicationContext(), "服务区域:" + Aname,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes the cached AreaMap string to Plc_Area under the key AreaMap.
     */
    public void Map_Area() {
        Intent i1 = new Intent();
        i1.setClass(this, Plc_Area.class);
        Bundle bl = new Bundle();
        bl.putString("AreaMap", AreaMap);
        i1.putExtras(bl);
        startActivity(i1);

    }

    /**
     * Opens User_Info_ChgMob with the cached AreaMap, while this screen stays open underneath.
     */
    public void chgMob(View v) {
        Intent i1 = new Intent();
        i1.setClass(this, User_Info_ChgMob.class);
        Bundle bl = new Bundle();
        bl.putString("AreaMap", AreaMap);
        i1.putExtras(bl);
        startActivity(i1);
    }

    // 返回
    public void btn_back(View v) {
        finish();
    }

    /**
     * Opens the edit screen and finishes this one, so it does not stay in the back stack behind
     * the editor.
     */
    public void user_info_edit(View v) {

        Intent i1 = new Intent();
        i1.setClass(this, User_Info_Edit.class);
        startActivity(i1);
        finish();
    }

    /**
     * Does the same as user_info_edit: it opens User_Info_Edit and finishes this screen.
     */
    public void head_xiaohei(View v) {
        Intent i1 = new Intent();
        i1.setClass(this, User_Info_Edit.class);
        startActivity(i1);
        finish();
    }

    public void btn_ok(View v) {
        finish();
    }


    public void jifen(View v) {
        long t = System.currentTimeMillis();
        // The points page signature adds CARURL.TAG to the MD5 input, keeps the first five hex
        // characters and appends a fixed four-character suffix. The cached JiFen count is sent as
        // jf.
        String sig = Md5.md5(Md5.md5(CARURL.USERPASS) + t + CARURL.UID + CARURL.TAG).substring(0, 5) + "0915";
        String sUrl = CARURL.NEWURL + "/my_srv_coin.php?jf=" + JiFen + "&u=" + CARURL.USER +
                "&p=" + Md5.md5(CARURL.USERPASS) + "&ID=" + CARURL.UID + "&t=" + t + "&sig=" + sig;
        Intent i1 = new Intent();
        if (Web.instance != null) {
            Web.instance.finish();
        }
        i1.setClass(MainApplication.getContext(), Web.class);
        i1.putExtra("URL", sUrl);
        i1.putExtra("TITLE", "我的积分");
        i1.putExtra("canShare", true);
        startActivity(i1);

    }
    /**
     * Downloads an image synchronously, so it has to run off the main thread, where Android
     * rejects network calls. A path not starting with "http" is prefixed with CARURL.NEWURL; for
     * example, "img/a.png" becomes NEWURL + "img/a.png". The result is null when the connection
     * fails or the data cannot be decoded.
     */
    public Bitmap returnBitMap(String strUrl) {
        URL myFileUrl = null;
        Bitmap bitmap = null;
        String iUrl = "";
        if (strUrl.indexOf("http") != 0) {

            iUrl = CARURL.NEWURL + strUrl;
        } else {

            iUrl = strUrl;
        }
        try {
            myFileUrl = new URL(iUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

}
