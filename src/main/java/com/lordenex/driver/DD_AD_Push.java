/*
 * Shows a single pushed carpool or freight order to the driver and lets them confirm it, decline
 * it, report a no-show, call or text the customer, or open its map. onCreate fills the views from
 * the launching intent's extras, may merge the order into the "awzsysdd" preference list through
 * GetXml, and reads a prompt aloud through TTSUtils. The confirm, decline and complaint actions
 * post a signed form with OkHttp on a background thread, then hand the response to a main-looper
 * Handler that deletes the order's DBManager row and shows the server message. Each exit path goes
 * through CloseView, which stops audio, brings MainActivity to the front and finishes. While this
 * screen is showing, CARURL.isGetCustomer stays false; leaving actions set it back to true.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.Utils.Md5;
import com.lordenex.Utils.TTSUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DD_AD_Push extends Activity {
    private String Tag;
    private String TID;
    /**
     * Both flags come from the launching extras. isNew makes onCreate load the stored order list
     * and append this order to it. isTest makes the confirm and complaint paths skip the server's
     * outcome: okView only toasts and closes, and tousu closes without posting.
     */
    private boolean isNew = false;
    private boolean isTest = false;
    private TextView tvMob,tvTag;
    private TextView tvPlace,tvGotoPlace;
    private TextView tvNeedTime, tvDIS,tvisOK,tvMap;
    private String GotoPlace;
    /**
     * These hold the intent extras unchanged. For several of them the string "0" means no value
     * was given, and the display code checks for it. PinChe is never assigned here, so the DD
     * record built in onCreate gets whatever it holds by default.
     */
    private String Mob, Place, NeedTime, iLAT, iLNG, iLAT2, iLNG2, Fee, fName,isOK,PinChe;
    private int DIS;

    /**
     * The in-memory copy of the stored order list. GetXml rebuilds it from preferences, onCreate
     * may append the current order, and WriteXml writes it back.
     */
    private List<DD> sysmsgs = null;
    private int MaxID;

    int savecount = -2;
    int savemusicmax = -2;
    int savemusicvolume = -2;
    int	saveplayerId=-2;
    int saveselectedId=-2;
    int usermusicvolume;
    private DBManager mgr;
    /**
     * One player instance serves every wavRead call; each call stops and resets it before loading
     * the next clip.
     */
    final MediaPlayer mediaPlayer=new MediaPlayer();

    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * creates the activity. It only logs a TTS status code: 1 for speaking, 2 for finished, -1 for
     * failure, -2 for a voice library that would not load. Only 1 and -1 are sent by the shown
     * code, both from ttsRead's worker thread.
     */
    public Handler handlerAisound = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if(msg.what == 1) {
                    Log.e("272handlerBaiduAisound", "1- 正在朗读");
                }
                if(msg.what == 2) {
                    Log.e("272handlerBaiduAisound", "2- 朗读完毕,广播获得。");
                }
                if(msg.what == -1) {
                    Log.e("277handlerBaiduAisound", "-1朗读失败请重试");
                }
                if(msg.what == -2) {
                    Log.e("282handlerBaiduAisound", "-2加载语音库失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any exception during setup, such as a missing extra that is dereferenced, is caught
        // here. The screen then stays open with a toast instead of crashing.
        try{
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dd_ad_push);
        // Clearing this shared flag while an order is on screen marks the driver as busy. Every
        // leaving action and onResume set it again in the opposite or same direction.
        CARURL.isGetCustomer = false;
        mgr = new DBManager(this);
        sysmsgs = new ArrayList<DD>();

        tvTag = (TextView) this.findViewById(R.id.tag);
        tvMob = (TextView) this.findViewById(R.id.Mob);
        tvPlace = (TextView) this.findViewById(R.id.Place);
        tvGotoPlace = (TextView) this.findViewById(R.id.GotoPlace);
        tvNeedTime = (TextView) this.findViewById(R.id.NeedTime);
        tvisOK = (TextView) this.findViewById(R.id.isOK);
        tvMap = (TextView) this.findViewById(R.id.map);
        tvDIS = (TextView) this.findViewById(R.id.tvDIS);
        Bundle bundle = this.getIntent().getExtras();
        Tag = bundle.getString("Tag");
        TID = bundle.getString("TID");
        isNew = bundle.getBoolean("isNew");
        isTest = bundle.getBoolean("isTest");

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
        DIS = bundle.getInt("DIS");
        isOK = bundle.getString("isOK");
        if (bundle != null) {
            tvTag.setText(Tag);
            // A null or "0" mobile number falls back to the text for no contact number.
            if (Mob!=null&&!"0".equals(Mob)) {
                tvMob.setText("顾客:" + Mob);
            } else {
                tvMob.setText("顾客:未留联系号码");
            }
            if (!"0".equals(Place)) {
                tvPlace.setText(Place);
            } else {
                tvPlace.setText("未填始发地点");
            }
            String dis_Fee="";
            // For example, DIS=850 and Fee="5" produce "接单时约850米\t小费5元". DIS=0 with Fee="0" shows
            // only the no-distance text.
            if(DIS!=0){
                dis_Fee = "接单时约" + DIS + "米";
            }else{
                dis_Fee="暂未获取距离";
            }
            if (!Fee.equals("0")) {
                dis_Fee = dis_Fee+"\t小费" + Fee + "元";
            }
            tvDIS.setText(dis_Fee);
            if (!"0".equals(GotoPlace)) {
                tvGotoPlace.setText(GotoPlace);
            } else {
                tvGotoPlace.setText("未填目的地");
            }

            // NeedTime is treated as a timestamp string. "0", null and the literal "null" all mean
            // the order is for right now.
            if (!"0".equals(NeedTime) && NeedTime!=null && !"null".equals(NeedTime)) {
                tvNeedTime.setText(PubUtils.stampToTimeStr(NeedTime));
            } else {
                tvNeedTime.setText("现在");
            }
            // isOK codes: "0" means accepted but not handled, "1" handled, "2" complained. Any
            // other value leaves the label at its layout text. Later, okView and tousuView accept
            // only "0".
            if ("0".equals(isOK)){
                tvisOK.setText("已接单未处理");
            }else if ("1".equals(isOK)) {
                tvisOK.setText("已处理");
            }else if ("2".equals(isOK)) {
                tvisOK.setText("已投诉");
            }

            // iLAT "0" means no coordinates. map() checks the same test before opening Plc_Map.
            if (!"0".equals(iLAT)) {
                tvMap.setText("点击查看详细位置及导航");
            } else {
                tvMap.setText("暂无详细位置");
            }
            // A non-empty fName other than "0" names a voice recording. Both the map label and the
            // place label then play it through wavRead instead of doing their normal action.
            if((fName!=null) &&   (!fName.isEmpty()) &&  (!"0".equals(fName))){
                tvMap.setText("语音单-请听语音");
                tvMap.setClickable(true);
                tvMap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        wavRead(fName);

                    }
                });

                tvPlace.setText(Place+"(请听语音)");
                tvPlace.setClickable(true);
                tvPlace.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        wavRead(fName);
                    }
                });
            }
            // GetXml clears sysmsgs and reloads it first, so the appended record is the last
            // entry. Its ID is the order Tag and its YuYin is the voice file name.
            if (isNew) {
                GetXml();
                DD his = new DD();
                his.setID(Tag);
                his.setTag(Tag);
                his.setMob(Mob);
                his.setPlace(Place);
                his.setGotoPlace(GotoPlace);
                his.setNeedTime(NeedTime);
                his.setFee(Fee);
                his.setiLAT(iLAT);
                his.setiLNG(iLNG);
                his.setiLAT2(iLAT2);
                his.setiLNG2(iLNG2);
                his.setPinChe(PinChe);
                his.setYuYin(fName);
                his.setisOK(isOK);
                sysmsgs.add(his);
            }
            // The spoken prompt always ends with the pickup place, including when Place is "0".
            String s = "拼车及货运单请及时联系顾客确认，点击订单确认才能接收其他订单.上车地点:" + Place;
            ttsRead(s);

        }} catch (Exception ex) {
            ex.printStackTrace();
            Toast toast = Toast.makeText(getApplicationContext(), "界面异常，请截图反馈", 1);
            toast.show();
        }
    }

    @Override
    protected void onDestroy() {
        // myDialog is static, so a spinner left open by PostOkData would outlive this activity
        // unless it is dismissed here.
        if (myDialog != null && myDialog.isShowing()) {
            myDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Streams the order's voice clip from CARURL.VURL joined with the file name. Playback starts
     * in onPrepared, so the call returns before any sound plays. Load errors are only printed.
     */
    public void wavRead(String fname){
        String url=CARURL.VURL+fname;
        try {
            if(mediaPlayer.isPlaying()){
                mediaPlayer.stop();
            }
            // reset() returns the player to its idle state, which setDataSource requires when the
            // player has been used before.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);  //播放音乐流
            // prepareAsync loads the stream off the calling thread. The listener set just after it
            // calls start once preparation completes.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }catch (SecurityException e){
            e.printStackTrace();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the text directly through SmsManager without opening the messaging app.
     */
    public static void sendSms(String destPhone, String message ){
        Log.d ( "REG 127 sendSms", "Phone:"+destPhone+"Message:"+message );
        SmsManager smsManager = SmsManager.getDefault();
        // Messages longer than 70 characters are split with divideMessage, and each part is sent
        // as its own SMS. For example, a 71-character text becomes more than one part.
        if ( message.length() > 70 ) {
            ArrayList<String> msgs = smsManager.divideMessage( message );
            for ( String msg : msgs ) {
                smsManager.sendTextMessage(destPhone, null, msg, null, null );
            }
        } else {
            smsManager.sendTextMessage(destPhone, null, message, null, null );
        }
    }

    /**
     * Stops any speech already under way, then speaks on a new thread so the UI is not blocked.
     * The order Tag is passed along with the text.
     */
    public void ttsRead(final String readStr) {
        try {
            TTSUtils.getInstance().stop();
            new Thread(new Runnable() {
                public void run() {
                    try {
                        handlerAisound.sendEmptyMessage(1);
                        TTSUtils.getInstance().speak(readStr,Tag);
                    } catch (Exception e) {
                        handlerAisound.sendEmptyMessage(-1);
                        e.printStackTrace();
                    } finally {
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("190", e.toString());
        }
    }

    /**
     * Leaves without reporting anything to the server: it releases the busy flag and audio, then
     * closes the screen.
     */
    public void btn_back(View v) {
        CARURL.isGetCustomer = true;
        CARURL.isPlaying=false;
        CloseView();
    }

    /**
     * Opens BiaoJi for this order, passing the customer number as Mob and the order Tag as Pid.
     */
    public void biaoji(View v) {
        Intent intent = new Intent();
        intent.setClass(DD_AD_Push.this, BiaoJi.class);
        Bundle bundle = new Bundle();
        bundle.putString("Mob", Mob);
        bundle.putString("Pid", Tag);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Runs on the main looper, so tousuView can show toasts and finish the activity. A JSON parse
     * error in the reply is caught and printed, and the screen then stays open.
     */
    Handler handlerTousu = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String returncode = msg.getData().getString("rtnPostData");
            try {
                tousuView(returncode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Posts a no-show complaint to tousu.php under CARURL.NEWURL. Only a successful reply reaches
     * handlerTousu; HTTP or network failures are printed and nothing is shown to the user. The uid
     * and taxi values come from two places: the form sends CARURL.UID and the stored Taxi value,
     * and the signature uses CARURL.UID and CARURL.TAXI.
     */
    private void PostTousuData() {
        SharedPreferences sharedata = getSharedPreferences("awztaxi",0);
        String taxiMob = sharedata.getString("mUser", "");
        String Mima = sharedata.getString("mPassword", "");
        String uid = sharedata.getString("uid", "");
        String taxi = sharedata.getString("Taxi", "");
        long t = System.currentTimeMillis();
        // The signature is the first five characters of the MD5 of (the MD5 of the password + the
        // millisecond time + UID + TAXI). The server can only verify it with the same t value,
        // which is sent in the form as well.
        String sig = Md5.md5(Md5.md5(Mima) + t + CARURL.UID + CARURL.TAXI).substring(0, 5);
        String url = CARURL.NEWURL + "tousu.php";
        FormBody.Builder params = new FormBody.Builder();
        params.add("uid", CARURL.UID);
        params.add("t", t+"");
        params.add("mob", taxiMob);//当前登录用户名
        params.add("sig", sig);// 通讯效验码
        params.add("mima", Md5.md5(Mima));
        params.add("usermob", Mob);// 顾客手机号码
        params.add("pid", Tag);// 订单流水号
        params.add("tid", TID);
        params.add("taxi", taxi);// 订单被抢车号
        final OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
        final Request request = new Request.Builder()
                .url(url)
                .post(params.build())
                .build();
        // The network call runs off the main thread, because a blocking execute on the main thread
        // is not allowed on Android.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                Response response = null;
                try {
                    response = okHttpClient.newCall(request).execute();
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    } else {
                        String retStr = response.body().string();
                        Log.i("OkHttp", "retStr:" + retStr);
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("rtnPostData", retStr);
                        msg.setData(bundle);
                        // The local DBManager row for this order is deleted before the reply is
                        // parsed, so it is removed whatever result the server reports. A
                        // non-numeric Tag throws here, and the message is then never sent.
                        mgr.delete1(Long.parseLong(Tag));
                        handlerTousu.sendMessage(msg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Looper.myLooper().quit();
                Looper.loop();
            }
        });
        thread.start();
    }

    /**
     * Complaints are accepted only for orders still in state "0". A test order just shows a hint
     * toast and closes.
     */
    public void tousu(View v) {
        CARURL.isGetCustomer = true;
        CARURL.isPlaying=false;
        if (isTest) {
            Toast.makeText(this, "您已学会抢单！如果乘客爽约请点击投诉！", Toast.LENGTH_SHORT).show();
            CloseView();
        } else {
            if ("0".equals(isOK)){
                PostTousuData();
            }else{
                Toast.makeText(this, "已完成的订单无法再点击爽约投诉", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A reply of "-1" skips parsing. Otherwise the JSON must contain both "result" and "msg", or
     * getString throws and the caller's catch keeps the screen open. Both "ok" and "err" only
     * toast msg, then the screen closes.
     */
    public void tousuView(String rtn) throws JSONException {
        CARURL.isGetCustomer = true;
        CARURL.isPlaying=false;
        if ("0".equals(isOK)) {
            if (!rtn.equals("-1")) {
                JSONObject jsonObject = new JSONObject(rtn);
                String strResult = jsonObject.getString("result");
                String RtnStr = jsonObject.getString("msg");
                if ("ok".equals(strResult)) {
                    Toast.makeText(this, RtnStr, Toast.LENGTH_SHORT).show();
                }
                if ("err".equals(strResult)) {
                    Toast.makeText(this, RtnStr, Toast.LENGTH_SHORT).show();
                }
            }
            CloseView();
        } else {
            Toast.makeText(this, "已完成的订单无法再点击爽约投诉", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static, so it is shared by all instances of this activity. PostOkData replaces it on every
     * call, and CloseView and onDestroy dismiss it.
     */
    private static ProgressDialog myDialog = null;
    /**
     * Deletes the local order row before showing the result, so the row is removed for any reply
     * that reaches this handler, including an "err" result.
     */
    Handler handlerOk = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String returncode = msg.getData().getString("rtnPostData");
            try {
                mgr.delete1(Long.parseLong(Tag));
                okView(returncode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Reports the driver's decision on the order: "1" from the confirm dialog, "0" from btn_dd_no.
     * A spinner is shown until okView closes the screen or a failure toast appears. The local Mob
     * shadows the field: the form gets the logged-in user as mob and the customer number as
     * usermob.
     */
    private void PostOkData(String ok){
        myDialog = new ProgressDialog(DD_AD_Push.this);
        myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        myDialog.setMessage("正在处理，请稍候...");
        myDialog.show();
        SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
        String Mob = sharedata.getString("mUser", "");
        String Mima = sharedata.getString("mPassword", "");
        String uid = sharedata.getString("uid", "");
        // The time is in seconds here, unlike PostTousuData, which uses milliseconds. It serves as
        // both the freshness clock and the t sent to the server.
        int curTime = (int) (System.currentTimeMillis() / 1000);
        int DIS=0, bdlat = 0, bdlng = 0, loctime = 0, lat = 0, lng = 0;
        // If any cached location value in CARURL is zero, they are refilled from the "gps"
        // preferences: DIS defaults to 3000 and the rest to 0. DIS and LocTime are overwritten,
        // while bdlat and bdlng are only filled in when they are zero.
        if(CARURL.bdlat==0 || CARURL.bdlng==0 || CARURL.LocTime==0 || CARURL.DIS==0){
            SharedPreferences sharedata2 = getSharedPreferences("gps", 0);
            DIS = sharedata2.getInt("DIS", 3000);
            bdlat = sharedata2.getInt("bdlat", 0);
            bdlng = sharedata2.getInt("bdlng", 0);
            loctime = sharedata2.getInt("loctime", 0);
            if(CARURL.bdlat==0){ CARURL.bdlat=bdlat; }
            if(CARURL.bdlng==0){ CARURL.bdlng=bdlng; }
            CARURL.DIS=DIS;
            CARURL.LocTime=loctime;
        }
        //三分钟之内的数据视为有效期
        if (curTime - CARURL.LocTime < 180) {
            // For example, curTime=1000 and LocTime=900 gives 100 < 180, so the cached coordinates
            // are sent. With LocTime=700 the difference is 300, and lat and lng stay 0.
            lat = CARURL.bdlat;
            lng = CARURL.bdlng;
        }

        String url = CARURL.NEWURL + "dd_ad_ok.php";
        // This signature also appends the order Tag, so a signature made for one order does not
        // match another. It again keeps the first five characters of the hash.
        String sig = Md5.md5(Md5.md5(Mima) + curTime + CARURL.UID + CARURL.TAXI + Tag)
                .substring(0, 5);
        FormBody.Builder params = new FormBody.Builder();
        params.add("uid", uid);// 用户id标识号
        params.add("mob", Mob);//当前登录用户名
        params.add("taximob", CARURL.USER);//当前登录用户名
        params.add("sig", sig);// 通讯效验码
        params.add("mima", Md5.md5(Mima));
        params.add("usermob", this.Mob);
        params.add("pid", Tag);// 订单流水号
        params.add("tid", TID);
        params.add("lat", lat+"");
        params.add("lng", lng+"");
        params.add("ok", ok);
        params.add("t", curTime+"");
        params.add("fuwu", "266");
        params.add("sig", sig);
        final OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(20, TimeUnit.SECONDS)//设置读取超时时间
                .build();
        final Request request = new Request.Builder()
                .url(url)
                .post(params.build())
                .build();
        // On success the body is passed to handlerOk on the main looper. On any IOException,
        // including a non-2xx status, the spinner is dismissed on the UI thread and a retry toast
        // is shown. The screen stays open so the driver can press again.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                Response response = null;
                try {
                    response = okHttpClient.newCall(request).execute();
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    } else {
                        String retStr = response.body().string();
                        Log.i("OkHttp", "retStr:" + retStr);
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("rtnPostData", retStr);
                        msg.setData(bundle);
                        handlerOk.sendMessage(msg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(() -> {
                        myDialog.dismiss();
                        Toast.makeText(DD_AD_Push.this, "操作失败，请重试", Toast.LENGTH_SHORT).show();
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Asks for confirmation first. Only the positive button releases the busy flag and posts "1";
     * cancel leaves everything as it was.
     */
    public void btn_dd_ok(View v) {
        AlertDialog.Builder builer = new AlertDialog.Builder(this);
        builer.setTitle("确定接单");
        builer.setMessage("确定已经和顾客联系好了并接单?如果乘客未确认,您将被举报并停止拼车和货运接单功能。");
        builer.setPositiveButton("确定",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        CARURL.isGetCustomer = true;
                        CARURL.isPlaying=false;
                        PostOkData("1");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
        });
        builer.setNegativeButton("取消",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
         }
        });
        AlertDialog dialog = builer.create();
        dialog.show();
    }

    /**
     * Declining posts "0" right away with no confirmation dialog.
     */
    public void btn_dd_no(View v) {
        CARURL.isGetCustomer = true;
        CARURL.isPlaying=false;
        PostOkData("0");
    }

    /**
     * Test orders close with a hint toast and ignore the reply. For real orders, the reply is
     * handled like tousuView's: "-1" skips parsing, "ok" and "err" toast the msg, and the screen
     * closes. Orders not in state "0" only get a toast and stay open.
     */
    public void okView(String rtn) throws JSONException {
        CARURL.isGetCustomer = true;
        CARURL.isPlaying=false;
        if (isTest) {
            Toast.makeText(this, "您已学会抢单！抢单后一定要点击订单确认才能接收下一单哦！", Toast.LENGTH_SHORT).show();
            CloseView();
        } else {
            if ("0".equals(isOK)) {
                if (!rtn.equals("-1")) {
                    JSONObject jsonObject = new JSONObject(rtn);
                    String strResult = jsonObject.getString("result");
                    String RtnStr = jsonObject.getString("msg");
                    if ("ok".equals(strResult)) {
                        Toast.makeText(this, RtnStr, Toast.LENGTH_SHORT).show();
                    }
                    if ("err".equals(strResult)) {
                        Toast.makeText(this, RtnStr, Toast.LENGTH_SHORT).show();
                    }
                }
                CloseView();
            } else {
                Toast.makeText(this, "已完成的订单无法再点击完成", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The shared exit for every action. It dismisses the static spinner, stops speech and clip
     * playback, brings MainActivity forward and finishes. finish runs again in finally, so the
     * activity still closes even if stopping the TTS engine throws; in that case a toast suggests
     * restarting the app.
     */
    private void CloseView() {
       try{
           if (myDialog != null) { myDialog.dismiss(); }
           Log.e("DD_Push CloseView", "");
           TTSUtils.getInstance().stop();
           if(mediaPlayer.isPlaying()){
               mediaPlayer.stop();
           }
           if (isTest) {
               Intent intent = new Intent(DD_AD_Push.this,MainActivity.class);
               // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a
               // new one, and SINGLE_TOP keeps it from being recreated when it is already on top.
               intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
               startActivity(intent);
           } else {
               Log.e("DD_Ad_Push781", "pop MainActivity");
               Intent dd = new Intent(DD_AD_Push.this, MainActivity.class);
               dd.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
               startActivity(dd);
           }
           finish();
       }catch (Exception ex) {
           ex.printStackTrace();
           Toast toast = Toast.makeText(getApplicationContext(),
                   "语音引擎异常，建议重新启动程序", Toast.LENGTH_SHORT);
           toast.show();
       } finally {
           finish();
       }
    }

    /**
     * Dials the customer directly with ACTION_CALL, which needs the phone-call permission. Any
     * failure, including a denied permission, is caught and the user is told to dial by hand.
     */
    public void phone(View v) {
        try {
            Intent phoneIntent = new Intent("android.intent.action.CALL",
                    Uri.parse("tel:" + Mob));
            startActivity(phoneIntent);
        } catch (Throwable e) {
            Toast.makeText(this, "请打开手机的电话程序拨打", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Opens the messaging app with a prepared text saying the driver of CARURL.TAXI will arrive in
     * 3 minutes, plus the car phone. mail5 is the same with 5 minutes. The user still has to press
     * send.
     */
    public void mail3(View v) {
        try {
            Uri smsToUri = Uri.parse("smsto:" + Mob);
            Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO,
                    smsToUri);
            mIntent.putExtra("sms_body", "您好！我是出租车" + CARURL.TAXI
                    + "司机，3分钟后去接您！随车电话:" + CARURL.MOB);
            startActivity(mIntent);
        } catch (Throwable e) {
            Toast.makeText(this, "请打开短信程序发短信", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    public void mail5(View v) {
        try {
            Uri smsToUri = Uri.parse("smsto:" + Mob);
            Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO,
                    smsToUri);
            mIntent.putExtra("sms_body", "您好！我是出租车" + CARURL.TAXI
                    + "司机，5分钟后去接您！随车电话:" + CARURL.MOB);
            startActivity(mIntent);
        } catch (Throwable e) {
            Toast.makeText(this, "请打开短信程序发短信", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the order has no coordinates (iLAT "0"). Otherwise it opens Plc_Map at the
     * pickup point with isGPS false.
     */
    public void map(View v) {
        if (!"0".equals(iLAT)) {
            Intent intent = new Intent();
            intent.setClass(DD_AD_Push.this, Plc_Map.class);
            Bundle bundle = new Bundle();
            bundle.putString("iLAT", iLAT);
            bundle.putString("iLNG", iLNG);
            bundle.putString("Mob", Mob);
            bundle.putString("Addr", Place);
            bundle.putBoolean("isGPS", false);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Rebuilds sysmsgs from the "awzsysdd" preferences. DDCOUNT gives the number of slots 0 to
     * DDCOUNT-1. Slot i stores its ID under "DD"+i, and its fields under keys with "DD"+i as a
     * prefix. MaxID ends as the larger of the stored MaxID and every slot's ID. Missing fields
     * default to "-1", except YuYin and isOK, which default to "0".
     */
    public void GetXml() {
        sysmsgs.clear();
        SharedPreferences sharedata = getSharedPreferences("awzsysdd", 0);
        int iMsg = sharedata.getInt("DDCOUNT", 0);

        MaxID = sharedata.getInt("MaxID", 0);
        for (int i = 0; i < iMsg; i++) {
            DD his = new DD();
            String id = sharedata.getString("DD" + i, "0");
            // Each stored ID must be numeric; otherwise parseInt throws, and in onCreate that ends
            // in the setup-failure toast.
            Integer iid = Integer.parseInt(id);
            if (MaxID < iid) {
                MaxID = iid;
            }
            his.setID(sharedata.getString("DD" + i, "-1"));
            id = "" + i; // fields are kept under the slot: pushed orders all carry ID 0
            his.setTag(sharedata.getString("DD" + id + "Tag", "-1"));
            his.setMob(sharedata.getString("DD" + id + "Mob", "-1"));
            his.setPlace(sharedata.getString("DD" + id + "Place", "-1"));
            his.setGotoPlace(sharedata.getString("DD" + id + "GotoPlace", "-1"));
            his.setNeedTime(sharedata.getString("DD" + id + "NeedTime", "-1"));
            his.setFee(sharedata.getString("DD" + id + "Fee", "-1"));
            his.setiLAT(sharedata.getString("DD" + id + "iLAT", "-1"));
            his.setiLNG(sharedata.getString("DD" + id + "iLNG", "-1"));
            his.setiLAT2(sharedata.getString("DD" + id + "iLAT2", "-1"));
            his.setiLNG2(sharedata.getString("DD" + id + "iLNG2", "-1"));
            his.setPinChe(sharedata.getString("DD" + id + "PinChe", "-1"));
            his.setYuYin(sharedata.getString("DD" + id + "YuYin", "0"));
            his.setisOK(sharedata.getString("DD" + id + "isOK", "0"));
            sysmsgs.add(his);
        }
        Log.i("270-DD_PUSH", "DD.size():" + sysmsgs.size());
        Log.i("271-DD_PUSH", "MaxID:" + MaxID);

    }


    /**
     * Clears "awzsysdd" and rewrites it from sysmsgs, leaving out entries whose Tag is "-1". Each
     * written ID that is larger than MaxID raises it. If sysmsgs is null or empty, only MaxID is
     * written and DDCOUNT is removed by the clear.
     */
    public void WriteXml() {
        SharedPreferences sharedata = getSharedPreferences("awzsysdd", 0);
        SharedPreferences.Editor editor = sharedata.edit();
        // Everything is cleared first, so slots left over from a longer earlier list do not remain
        // after the rewrite.
        editor.clear();
        if (sysmsgs != null && sysmsgs.size() > 0) {
            int cnt = sysmsgs.size();
            for (int i = 0; i < sysmsgs.size(); i++) {
                Log.i("sysmsgs.get(" + i + ").getTag()", sysmsgs.get(i).getTag());
                if (!"-1".equals(sysmsgs.get(i).getTag())) {
                    String id = sysmsgs.get(i).getID();
                    int iid = Integer.parseInt(id);
                    if (MaxID < iid) {
                        MaxID = iid;
                    }
                    int j = i;
                    // cnt drops for each skipped entry, and later entries then move down one slot.
                    // For example, with three entries where the middle Tag is "-1": i=0 goes to
                    // slot 0, i=1 is skipped and cnt becomes 2, and i=2 goes to slot 1. The result
                    // is DDCOUNT=2 with slots 0 and 1.
                    if (cnt < sysmsgs.size()) {
                        j = i - 1;
                        if (j < 0) {
                            j = 0;
                        }
                    }

                    editor.putString("DD" + j, sysmsgs.get(i).getID());
                    id = "" + j; // fields are kept under the slot: pushed orders all carry ID 0
                    editor.putString("DD" + id + "Tag", sysmsgs.get(i).getTag());
                    editor.putString("DD" + id + "Mob", sysmsgs.get(i).getMob());
                    editor.putString("DD" + id + "Place", sysmsgs.get(i).getPlace());
                    editor.putString("DD" + id + "GotoPlace", sysmsgs.get(i).getGotoPlace());
                    editor.putString("DD" + id + "NeedTime", sysmsgs.get(i).getNeedTime());
                    editor.putString("DD" + id + "Fee", sysmsgs.get(i).getFee());
                    editor.putString("DD" + id + "iLAT", sysmsgs.get(i).getiLAT());
                    editor.putString("DD" + id + "iLNG", sysmsgs.get(i).getiLNG());
                    editor.putString("DD" + id + "iLAT2", sysmsgs.get(i).getiLAT2());
                    editor.putString("DD" + id + "iLNG2", sysmsgs.get(i).getiLNG2());
                    editor.putString("DD" + id + "PinChe", sysmsgs.get(i).getPinChe());
                    editor.putString("DD" + id + "YuYin", sysmsgs.get(i).getYuYin());
                    editor.putString("DD" + id + "isOK", sysmsgs.get(i).getisOK());
                } else {
                    cnt--;
                }
            }
            // The count written is the number of entries kept, which is what GetXml uses as its
            // slot bound.
            editor.putInt("DDCOUNT", cnt);
            Log.i("306-WriteXml-DD_PUSH", "MaxID:" + MaxID + " DDCOUNT:" + cnt);
        }
        editor.putInt("MaxID", MaxID);
        editor.commit();
    }

    /**
     * Marks the driver as busy again when the screen comes back, for example after returning from
     * BiaoJi or Plc_Map.
     */
    @Override
    public void onResume() {
        CARURL.isGetCustomer = false;
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
