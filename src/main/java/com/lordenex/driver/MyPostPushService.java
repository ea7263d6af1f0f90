/*
 * Receives an order pushed to the driver in a start intent, posts a grab request for it to the
 * server and reacts to the reply. onStartCommand hands the intent to MyPushServiceStart, which
 * copies the extras into fields and calls PostQD. PostQD fills in the driver's identity from
 * CARURL or shared preferences, signs the request and runs the HTTP call on a worker thread, which
 * then calls doView. On success doView opens an order screen, records the order in DBManager and
 * ends with CloseService("0"). On failure it announces the result by notification, speech and
 * toast, and calls CloseService("1") only when PubUtils.isImportantTop returns false. The order
 * fields are shared instance state written first from the intent and again by PostQD, so doView
 * reads whatever PostQD last stored.
 */
package com.lordenex.driver;

import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.Utils.Md5;
import com.lordenex.Service.NotificationUtils;
import com.lordenex.Utils.TTSUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抢单服务：提交抢单请求，并根据返回结果提示司机、打开订单界面
 */

public class MyPostPushService extends Service {
    public static final String TAG = "MyPostPushService";
    /**
     * Tag is the order key: it is posted as "pid", parsed as a long for DBManager and formatted by
     * stampToTime, so it must be a numeric string for those steps to work.
     */
    private String Tag = "0";
    /**
     * mTag is parsed with Integer.parseInt when a grabbed order is stored, so a missing extra is
     * replaced by "0" before use.
     */
    private String mTag = "0";
    /**
     * Order details passed on unchanged in the bundle that opens the order screen after a
     * successful grab; PostQD resets Fee and PinChe to "0".
     */
    private String ID, Mob, QDMob, Place, GotoPlace, NeedTime, Fee, PinChe,
            isOK;
    /**
     * Set from the "uid" field of the server reply and sent as "Uid" in the ACTION_UPDATEUI
     * broadcast; it stays "0" when no reply is parsed.
     */
    private String getUserID = "0";
    /**
     * TID is the order id; a grab counts as successful only when the server's returned tid equals
     * it, and it is parsed as an int when the order is stored.
     */
    private String TID;
    /**
     * On success Fuwu "266" opens DD_AD_Push and any other value DD_Push, unless fName is not "0",
     * which selects DD_V_Push.
     */
    private String Fuwu = "272";
    /**
     * Forwarded to the order screen; PostQD overwrites iLAT and iLNG from its arguments and resets
     * iLAT2 and iLNG2 to "0". The request itself posts CARURL.bdlat and bdlng, not these.
     */
    private String iLAT = "0", iLNG = "0", iLAT2 = "0", iLNG2 = "0";
    private String fName;
    /**
     * Defaults to "1" when the extra is absent and is passed back under the same key to the order
     * screen.
     */
    private String fastFlag = "0";
    /**
     * strNotGet "1" switches the grab to the notget endpoint through isNotGet; the string is
     * forwarded unchanged to the order screen.
     */
    private String strNotGet = "0";
    /**
     * DIS arrives as an int extra, travels to PostQD as a string and is parsed back to an int
     * there.
     */
    private int DIS = 0;
    private String carno;
    private String QDcarno = "0"; // 抢单车子号
    private String QDreturn = "0"; // 抢单的返回值 1=成功
    private String QDTID = "0"; // 抢单返回的TID
    private String QDStr = ""; // 抢单返回的信息
    /**
     * Text shown or spoken on failure; a value containing "awzerr" marks a reply that could not be
     * parsed and sends doView down the order-list refresh path.
     */
    private String ReturnErrQD;
    /**
     * Static and recreated on every onStartCommand, so a grab thread that finishes later uses the
     * DBManager from the latest start.
     */
    private static DBManager mgr;
    boolean isNotGet = false;
    boolean QiangDanOK = false;

    /**
     * One player is reused for every clip; wavRead stops and resets it before loading the next
     * one, so a new notification cuts off the sound of the previous one.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * Sent by CloseService with Tag, FailACT, Tid and Uid extras.
     */
    public static final String ACTION_UPDATEUI = "action.updateDdListUI";

    @Override
    public IBinder onBind(Intent arg0) {

        // No binding is offered; the service is driven only through start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Created before the intent is checked, so mgr is set even when a null intent arrives.
        mgr = new DBManager(getApplicationContext());
        // A null intent skips the grab entirely.
        if (intent != null) {
            MyPushServiceStart(intent);
        }
        return super.onStartCommand(intent, START_NOT_STICKY, startId);
    }

    /**
     * Copies the order from the intent extras into fields, gives defaults to missing values and
     * starts the grab; any exception is printed and that start does nothing more.
     */
    protected void MyPushServiceStart(Intent intentH) {
        try {
            Log.e("=====fwqqq===", "MyPushServiceStart");
            // Only intents carrying this exact action string start a grab; any other action is
            // ignored without a message.
            if ("com.lordenex.driver.MyPostPushService".equals(intentH.getAction())) {
                Bundle bundle = intentH.getExtras();
                if (bundle != null) {
                    // Bundle.getString returns null for missing keys; the checks below default
                    // mTag, strNotGet, fastFlag and Fuwu, while the other fields may stay null.
                    Tag = bundle.getString("Tag");
                    mTag = bundle.getString("mTag");
                    ID = bundle.getString("ID");
                    TID = bundle.getString("TID");
                    Mob = bundle.getString("Mob");
                    Place = bundle.getString("Place");
                    GotoPlace = bundle.getString("GotoPlace");
                    NeedTime = bundle.getString("NeedTime");
                    Fee = bundle.getString("Fee");
                    Fuwu = bundle.getString("Fuwu");
                    iLAT = bundle.getString("iLAT");
                    iLNG = bundle.getString("iLNG");
                    iLAT2 = bundle.getString("iLAT2");
                    iLNG2 = bundle.getString("iLNG2");
                    fName = bundle.getString("fName");
                    DIS = bundle.getInt("DIS");
                    isOK = bundle.getString("isOK");
                    // The key is "fASt" with this exact casing, the same key doView writes back
                    // for the order screen.
                    fastFlag = bundle.getString("fASt");
                    strNotGet = bundle.getString("strNotGet");

                    if (mTag == null) {
                        mTag = "0";
                    }

                    // A value other than null, "0" or "1" leaves isNotGet as it was set by an
                    // earlier start of this service instance.
                    if (strNotGet == null) {
                        isNotGet = false;
                        strNotGet = "0";
                    } else if (strNotGet.equals("0")) {
                        isNotGet = false;
                    } else if (strNotGet.equals("1")) {
                        isNotGet = true;
                    }

                    if (fastFlag == null) {
                        fastFlag = "1";
                    }

                    if (Fuwu == null) {
                        Fuwu = "272";
                    }

                    // Tag is passed as the pid and fName as the wav argument; PostQD writes every
                    // value back into the same fields before building the request.
                    PostQD(Place, GotoPlace, Tag, fName, NeedTime, Mob, iLAT,
                            iLNG, DIS + "", Fuwu, TID, mTag, fastFlag);
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Plays the named local clip through wavRead, then posts a notification with the escaped
     * title, the text dd and a PendingIntent that opens MainActivity. The uri passed on is always
     * null, so the audible cue comes from wavRead.
     */
    public void AddNotification(Context context, String dd, String wav) {
        Uri uri = null;
        try {

            Intent notificationIntent = new Intent(context, MainActivity.class);
            // Request code 0 and flags 0 mean every notification from here shares one
            // PendingIntent for MainActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context, 0, notificationIntent, 0);
            wavRead(wav, true);
            NotificationUtils notificationUtils = new NotificationUtils(context);

            notificationUtils.sendNotification(
                    "\u7231\u6253\u7684-\u62a2\u5355\u52a9\u624b", dd, uri, 1,
                    pendingIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads a clip into the shared MediaPlayer and plays it once prepared. With isLocal the key
     * selects a raw resource, and unknown keys fall back to the ai_taxi_continuing_to_serve_you
     * clip; otherwise the key is appended to CARURL.VURL and played from there. Every exception is
     * printed and swallowed, so a bad clip never stops the caller.
     */
    private void wavRead(String voicePath, boolean isLocal) {
        String url = CARURL.VURL + voicePath;
        try {
            // Stopping and resetting returns the player to the idle state, which setDataSource
            // requires.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            if (isLocal) {
                int rid;
                switch (voicePath) {
                    case "start_listening_for_orders":
                        rid = R.raw.start_listening_for_orders;
                        break;
                    case "stop_listening_for_orders":
                        rid = R.raw.stop_listening_for_orders;
                        break;
                    case "start_grabbing_orders":
                        rid = R.raw.start_grabbing_orders;
                        break;
                    case "order_grabbed_successfully":
                        rid = R.raw.order_grabbed_successfully;
                        break;
                    case "order_grab_failed":
                        rid = R.raw.order_grab_failed;
                        break;
                    case "thank_you_for_your_feedback":
                        rid = R.raw.thank_you_for_your_feedback;
                        break;
                    case "order_confirmation_failed_please_try_again":
                        rid = R.raw.order_confirmation_failed_please_try_again;
                        break;
                    case "confirmation_timed_out_please_try_again":
                        rid = R.raw.confirmation_timed_out_please_try_again;
                        break;
                    case "operation_successful":
                        rid = R.raw.operation_successful;
                        break;
                    case "submission_successful":
                        rid = R.raw.submission_successful;
                        break;
                    case "operation_failed_please_try_again":
                        rid = R.raw.operation_failed_please_try_again;
                        break;
                    case "you_can_only_confirm_the_order_one_minute_after_grabbing_it":
                        rid = R.raw.you_can_only_confirm_the_order_one_minute_after_grabbing_it;
                        break;
                    case "please_stop_grabbing_orders_before_exiting":
                        rid = R.raw.please_stop_grabbing_orders_before_exiting;
                        break;
                    case "listening_for_orders_abnormal_please_check_your_network":
                        rid = R.raw.listening_for_orders_abnormal_please_check_your_network;
                        break;
                    case "the_passengers_phone_will_be_automatically_dialed_in_three_seconds":
                        rid = R.raw.the_passengers_phone_will_be_automatically_dialed_in_three_seconds;
                        break;
                    case "the_order_has_been_confirmed":
                        rid = R.raw.the_order_has_been_confirmed;
                        break;
                    case "you_have_picked_up_the_passenger":
                        rid = R.raw.you_have_picked_up_the_passenger;
                        break;
                    case "ai_taxi_continuing_to_serve_you":
                        rid = R.raw.ai_taxi_continuing_to_serve_you;
                        break;
                    case "listening_for_orders_normally":
                        rid = R.raw.listening_for_orders_normally;
                        break;
                    case "order_grab_failed_the_order_has_been_canceled":
                        rid = R.raw.order_grab_failed_the_order_has_been_canceled;
                        break;
                    default:
                        rid = R.raw.ai_taxi_continuing_to_serve_you;
                        break;
                }
                // The offset and length are needed because a raw resource sits inside the APK
                // rather than in a file of its own.
                AssetFileDescriptor file = getResources().openRawResourceFd(rid);
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();

            } else {
                mediaPlayer.setDataSource(url);

            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Preparation runs in the background and the listener starts playback when it ends, so
            // the caller returns without waiting for audio.
            mediaPlayer.prepareAsync();
            mediaPlayer
                    .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mediaPlayer.start();

                        }
                    });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the string as epoch milliseconds and formats it as HH:mm:ss in the device's default
     * time zone; for example "3600000" gives "01:00:00" on a UTC device. A non-numeric string is
     * caught and yields an empty string, so notification texts simply lack the time.
     */
    public static String stampToTime(String time_Stamp) {
        String ToTime = "";
        try {
            long timeStamp = Long.parseLong(time_Stamp);// 时间戳转换成时间
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");// 这个是你要转成后的时间的格式
            ToTime = sdf.format(new Date(timeStamp));// 时间戳转换成时间
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ToTime;
    }

    /**
     * Stops any current speech, then speaks readStr on a new thread, posting 1 to handlerAisound
     * before speaking and -1 if speaking throws; Tag is passed to TTSUtils along with the text.
     */
    public void ttsRead(final String readStr) {
        final String n = readStr;

        try {
            TTSUtils.getInstance().stop();
            new Thread(new Runnable() {
                public void run() {
                    try {
                        handlerAisound.sendEmptyMessage(1);
                        TTSUtils.getInstance().speak(n, Tag);
                    } catch (Exception e) {
                        handlerAisound.sendEmptyMessage(-1);
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("190", e.toString());
        }

    }

    /**
     * Broadcasts ACTION_UPDATEUI with the order's Tag, TID, the replying uid and FailACT, which
     * doView sets to "0" after a successful grab and "1" after a failure, then calls onDestroy.
     */
    private void CloseService(String FailACT) {
        try {
            // The 880 ms sleep runs on its own thread, so the broadcast in the finally block is
            // sent without waiting for it.
            new Thread() {
                public void run() {
                    super.run();
                    try {
                        sleep(880);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),
                    "MyPostPushService377" + "语音引擎销毁异常，建议重新启动程序"
                            + e.toString(), Toast.LENGTH_SHORT).show();
        } finally {
            // Runs in finally, so the broadcast is attempted even when starting the thread throws.
            try {
                Intent intentDdUi = new Intent();
                intentDdUi.setAction(ACTION_UPDATEUI);
                intentDdUi.putExtra("Tag", Tag);
                intentDdUi.putExtra("FailACT", FailACT);
                intentDdUi.putExtra("Tid", TID);
                intentDdUi.putExtra("Uid", getUserID);
                getApplicationContext().sendBroadcast(intentDdUi);

                onDestroy();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(
                        getApplicationContext(),
                        "MyPostPushService finally 405异常，请截图反馈："
                                + e.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        System.out.println("MyPostPushService onDestroy");
    }

    /**
     * Sends one grab request for the order and hands the result to doView. It plays the start
     * clip, stores its arguments in the order fields, makes sure the driver's identity is loaded,
     * signs the request and runs the POST on a new thread so the caller does not wait for the
     * network. Failures before that thread starts go through doView's failure path.
     */
    public void PostQD(String addr1, String addr2, String pid, String wav,
                       String time, String mob, String lat, String lng, String dis,
                       String fuwu, String tid, String mtag, String isFast) {
        try {
            Log.e("=====fwqqq===457", "PostQD  Start");
            AddNotification(
                    getApplicationContext(),
                    "\u52aa\u529b\u62a2\u5355\u4e2d,\u8bf7\u7a0d\u4faf..."
                            + MyPostPushService.stampToTime(Tag), "start_grabbing_orders");
            SharedPreferences sharedata;
            // Read here as well, so the signature has the password even when the cached identity
            // is complete and the preference block below is skipped.
            String UID, IMEI, MOB, TAXI, ALIAS, pidNewTag, mPassword = getSharedPreferences("awztaxi", 0).getString("mPassword", "");
            Tag = pid;
            mTag = mtag;
            ID = pid;
            TID = tid;
            Mob = mob;
            Place = addr1;
            GotoPlace = addr2;
            NeedTime = time;
            Fee = "0";
            Fuwu = fuwu;
            iLAT = lat;
            iLNG = lng;
            iLAT2 = "0";
            iLNG2 = "0";
            PinChe = "0";
            fName = wav;
            fastFlag = isFast;
            // A non-numeric distance throws NumberFormatException, which reaches the outer catch
            // and reports the grab as failed.
            DIS = Integer.parseInt(dis);

            // Preferences are read only when one of the cached identity values is empty; each
            // value is then filled only if it is still empty, so values already set are kept.
            if (CARURL.TAXI.equals("") || CARURL.TAXI == null ||
                    CARURL.UID.equals("") || CARURL.UID == null ||
                    CARURL.TAG.equals("") || CARURL.TAG == null ||
                    CARURL.MOB.equals("") || CARURL.MOB == null ||
                    CARURL.IMEI.equals("") || CARURL.IMEI == null
            ) {
                sharedata = getSharedPreferences("awztaxi", 0);
                TAXI = sharedata.getString("Taxi", "");
                MOB = sharedata.getString("mob", "");
                ALIAS = sharedata.getString("mALIAS", "");
                UID = sharedata.getString("uid", "");
                pidNewTag = sharedata.getString("NewTag", "");
                IMEI = sharedata.getString("IMEI", "");

                // These three settings are refreshed only on this path, together with the identity
                // values.
                CARURL.YinLiangAuTO = sharedata.getBoolean("YinLiangAuTO", false);
                CARURL.TingErrAuTo = sharedata.getBoolean("TingErrAuTo", true);
                CARURL.DelayTimes = sharedata.getInt("DelayTimes", 0);
                mPassword = sharedata.getString("mPassword", "");

                if ("".equals(CARURL.TAXI)) {
                    // Car number, alias, mobile, user id and tag are trimmed and upper-cased; IMEI
                    // is copied as stored.
                    CARURL.TAXI = TAXI.trim().toUpperCase();
                }
                if ("".equals(CARURL.ALIAS)) {
                    CARURL.ALIAS = ALIAS.trim().toUpperCase();
                }
                if ("".equals(CARURL.MOB)) {
                    CARURL.MOB = MOB.trim().toUpperCase();
                }
                if ("".equals(CARURL.UID)) {
                    CARURL.UID = UID.trim().toUpperCase();
                }
                if ("".equals(CARURL.TAG)) {
                    CARURL.TAG = pidNewTag.trim().toUpperCase();
                }
                if ("".equals(CARURL.IMEI)) {
                    CARURL.IMEI = IMEI;
                }
            }

            // Thread.sleep takes milliseconds, so DelayTimes 500 waits half a second before the
            // request is signed and 0 skips the wait.
            if (CARURL.DelayTimes > 0) {
                Thread.sleep(CARURL.DelayTimes);
            }

            // The same t is hashed into sig and posted as "t"; two separate clock readings could
            // make them disagree.
            long t = System.currentTimeMillis();
            // The signature is the first five characters of the MD5 of the password's MD5, the
            // user id, a fixed literal, the tag and the timestamp, joined in that order.
            String sig = Md5.md5(Md5.md5(mPassword)
                    + CARURL.UID + "anwz" + CARURL.TAG + t).substring(0, 5);

            String url = CARURL.NEWURL + "fuwu_qiang_v4.php";
            // strNotGet "1" selects the notget endpoint; every posted field stays the same.
            if (isNotGet) {
                url = CARURL.NEWURL + "fuwu_qiang_v4_notget.php";
            }

            FormBody.Builder params = new FormBody.Builder();
            params.add("pid", pid);
            params.add("tid", tid);
            params.add("userid", CARURL.UID);
            params.add("v", "4");
            params.add("carno", CARURL.TAXI);
            params.add("fuwu", Fuwu);
            params.add("mob", CARURL.MOB);
            // The password is posted only as its MD5, the same inner hash used in the signature.
            params.add("Mima", Md5.md5(mPassword));
            params.add("bdlat", CARURL.bdlat + "");
            params.add("bdlng", CARURL.bdlng + "");
            params.add("IMEI", CARURL.IMEI);
            params.add("sig", sig);
            params.add("t", t + "");

            // A new client is built for each grab with a 10 second connect and 20 second read
            // timeout; a timeout raises IOException and ends in the failure path.
            final OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
            final Request request = new Request.Builder()
                    .url(url)
                    .post(params
                            .build())
                    .build();

            new Thread(new Runnable() {
                public void run() {
                    // Gives this worker thread a Looper, which Toast.makeText needs when called
                    // off the main thread.
                    Looper.prepare();

                    try {
                        // execute blocks this worker thread until the reply arrives or a timeout
                        // fires.
                        Response response = okHttpClient
                                .newCall(request)
                                .execute();

                        // A non-2xx status skips parsing, so doView gets whatever the QD fields
                        // already held, which on a fresh service are "0", "" and a null
                        // ReturnErrQD.
                        if (response.isSuccessful()) {
                            String json = response.body().string();

                            Log.e("533-json", json);
                            Log.e("=====fwqqq===544", "PostQD  response.isSuccessful()");
                            String qdlat = "0";
                            String qdlng = "0";
                            int qduid = 0;

                            try {
                                // getString throws JSONException when any of result, msg, tid,
                                // QDcarno, uid, qdlat or qdlng is missing; a non-numeric uid
                                // throws NumberFormatException instead, which the outer catch
                                // handles.
                                final JSONObject jsonObject = new JSONObject(json);
                                QDreturn = jsonObject.getString("result");
                                QDStr = jsonObject.getString("msg");
                                QDTID = jsonObject.getString("tid");
                                QDcarno = jsonObject.getString("QDcarno");
                                getUserID = jsonObject.getString("uid");
                                qduid = Integer.parseInt(getUserID);
                                qdlat = jsonObject.getString("qdlat");
                                qdlng = jsonObject.getString("qdlng");

                                ReturnErrQD = QDStr;

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // The awzerr prefix makes doView's failure branch speak the
                                // refresh prompt and open the order list instead of reading a
                                // server message.
                                ReturnErrQD = "awzerr:" + e.getMessage().toString();
                                Log.e("544-POSTException", e.getMessage().toString());
                                doView(false, QDreturn, QDcarno, QDStr, ReturnErrQD, 0, "0", "0"
                                );

                            }

                            // Success needs all three: result "1", the returned tid equal to this
                            // order's TID, and the returned uid equal to this driver's id as text.
                            // For example a cached UID of "0123" fails against a reply uid of
                            // "0123", because parsing to int and back gives "123".
                            if ("1".equals(QDreturn) && QDTID.equals(TID) && CARURL.UID.equals("" + qduid)) {
                                ReturnErrQD = QDStr;
                                doView(true, QDreturn, QDcarno, QDStr, ReturnErrQD, qduid, "0", "0"
                                );
                            } else {
                                ReturnErrQD = QDStr;
                                doView(false, QDreturn, QDcarno, QDStr,
                                        ReturnErrQD, qduid, qdlat, qdlng
                                );

                            }
                        } else {
                            doView(false, QDreturn, QDcarno, QDStr, ReturnErrQD, 0, "0", "0"
                            );
                            // Toasts can be made here because this worker thread prepared a Looper
                            // above.
                            Toast.makeText(
                                    getApplicationContext(),
                                    "mypostpushservice549-OkHttp抢单异常,请反馈:"
                                            + response, Toast.LENGTH_SHORT).show();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();

                        doView(false, QDreturn, QDcarno, QDStr, ReturnErrQD, 0, "0", "0"
                        );
                        Toast.makeText(
                                getApplicationContext(),
                                "mypostpushservice554-OkHttp抢单异常,请反馈:"
                                        + e.toString(), Toast.LENGTH_SHORT)
                                .show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        doView(false, QDreturn, QDcarno, QDStr, ReturnErrQD, 0, "0", "0"
                        );
                        Toast.makeText(
                                getApplicationContext(),
                                "mypostpushservice558-OkHttp抢单异常,请反馈:"
                                        + e.toString(), Toast.LENGTH_SHORT)
                                .show();
                    }
                    // Stops this thread's Looper, which was prepared only so toasts could be
                    // created here.
                    Looper.myLooper().quit();
                    Looper.loop();
                }

            }).start();

        } catch (Exception e) {
            e.printStackTrace();
            // Failures before the worker starts, such as a bad distance, report the exception text
            // through doView's failure path.
            doView(false, QDreturn, QDcarno, QDStr, "抢单异常,请反馈:"
                            + e.toString(), 0, "0", "0"
            );

            Toast.makeText(getApplicationContext(),
                    "0529 service573抢单异常,请反馈:" + e.toString(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @param QDreturn ：抢单成功与否返回
     * @param QDcarno  ： 抢到此单的车牌号
     * @param QDStr    ： 抢单返回的信息
     */
    private void doView(boolean QiangDanOK, String QDreturn, String QDcarno, String QDStr, String ReturnErrQD, int uidInt, String qdlat, String qdlng) {
        // Runs on the grab thread or, for early failures, on the caller's thread. On success it
        // opens the matching order screen with the order fields, may text the passenger, stores
        // the order in DBManager and ends with CloseService("0") in finally. On failure it may
        // delete the local record, chooses text to speak and show, and may bring MainActivity
        // forward.
        Log.e("=====fwqqq===590", "doView start" + QDcarno);

        if (QiangDanOK) {
            // The shared CARURL flags are cleared first, so they are reset even if a later step
            // throws.
            CARURL.isPlaying = false;
            try {
                CARURL.isGetCustomer = false;

                AddNotification(getApplicationContext(),
                        "\u62a2\u5355\u6210\u529f!"
                                + MyPostPushService.stampToTime(Tag), "order_grabbed_successfully");
                Intent intent = new Intent();

                // The passenger is texted only when the UsSMS setting is on.
                if (CARURL.UsSMS) {
                    SendSMS();

                }

                // fName "0" picks between the two push screens by Fuwu; a null fName throws here,
                // skipping the screen but still reaching CloseService("0") in finally.
                if (fName.equals("0")) {
                    if (Fuwu.equals("266")) {
                        intent.setClass(getApplicationContext(), DD_AD_Push.class);
                    } else {
                        intent.setClass(getApplicationContext(), DD_Push.class);
                    }
                } else {

                    intent.setClass(getApplicationContext(), DD_V_Push.class);

                }
                Bundle bundle = new Bundle();
                bundle.putString("ID", ID);
                bundle.putString("TID", TID);
                bundle.putString("Tag", Tag);
                bundle.putString("mTag", mTag);
                bundle.putString("Mob", Mob);
                bundle.putString("Place", Place);
                bundle.putString("GotoPlace", GotoPlace);
                bundle.putString("fName", fName);
                bundle.putString("NeedTime", NeedTime);
                bundle.putString("Fee", Fee);
                bundle.putString("iLAT", iLAT);
                bundle.putString("iLNG", iLNG);
                bundle.putString("iLAT2", iLAT2);
                bundle.putString("iLNG2", iLNG2);
                // PinChe and isOK are always sent as "0" and isTest as false, whatever the intent
                // carried.
                bundle.putString("PinChe", "0");
                bundle.putString("isOK", "0");
                bundle.putString("Fuwu", Fuwu);
                bundle.putBoolean("isTest", false);
                bundle.putString("fASt", fastFlag);
                bundle.putInt("DIS", DIS);
                bundle.putString("strNotGet", strNotGet);

                intent.putExtras(bundle);
                // NEW_TASK is needed to start an activity from a service context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                Log.e("=====fwqqq===630", "doView startActivity" + TID);
                startActivity(intent);

                // The order is stored only after the screen is started; a non-numeric TID, Tag or
                // mTag throws here, shows a toast and still closes through finally.
                mgr.addMy(Integer.parseInt(TID), Long.parseLong(Tag), Integer.parseInt(mTag));
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(),
                        "service616抢单异常,请反馈总台:" + e.toString(), Toast.LENGTH_SHORT)
                        .show();

            } finally {
                CloseService("0");
            }
        } else {
            try {
                // Result "5" deletes the local record keyed by Tag, so the canceled order drops
                // out of the stored list.
                if (QDreturn.equals("5")) {
                    AddNotification(
                            getApplicationContext(),
                            "\u8ba2\u5355\u5df2\u88ab\u53d6\u6d88"
                                    + MyPostPushService.stampToTime(Tag), "order_grab_failed_the_order_has_been_canceled");
                    // 如果返回是5 表示订单已取消，删除本地记录
                    Long mTagL = -1L;
                    mTagL = Long.parseLong(Tag);
                    mgr.delete1(mTagL);
                } else {
                    // 不是5 说明抢单失败了
                    AddNotification(
                            getApplicationContext(),
                            "\u62a2\u5355\u5931\u8d25"
                                    + MyPostPushService.stampToTime(Tag), "order_grab_failed");
                }

                CARURL.isPlaying = false;
                String qdVoice = "";
                // A QDcarno other than "0" is placed inside the escaped spoken text; otherwise the
                // server message is read, with an escaped fallback below when that message is
                // empty.
                if (!QDcarno.equals("0")) {
                    qdVoice = qdVoice
                            + "\u5df2\u88ab "
                            + QDcarno
                            + "\u62a2\u5355";

                    Long mTagL2 = -1L;
                    mTagL2 = Long.parseLong(Tag);
                    int delID = Integer.parseInt(TID);

                } else {
                    qdVoice = QDStr;
                }

                if ((qdVoice == null) || ("".equals(qdVoice))) {
                    qdVoice = "\u62a2\u5355\u5931\u8d25!";
                }

                String errQD = "";
                // errQD, shown as the toast, gets the long escaped message when ReturnErrQD is
                // empty or null and otherwise repeats the spoken text.
                if (("".equals(ReturnErrQD))
                        || (ReturnErrQD == null)) {
                    errQD = "\u62a2\u5355\u5931\u8d25,\u53ef\u80fd\u662f\u6b64\u8ba2\u5355\u5df2\u7ecf\u88ab\u62a2\u5355\u6216\u5931\u6548,\u8bf7\u7b49\u5f85\u65b0\u7684\u8ba2\u5355"
                            + ReturnErrQD;
                } else {
                    errQD = qdVoice;
                }

                CharSequence awzerr = "awzerr";
                // The null test comes before isEmpty, so a null ReturnErrQD never has a method
                // called on it; with no reply text a fixed escaped prompt is spoken.
                if (("".equals(ReturnErrQD))
                        || (ReturnErrQD == null) || ReturnErrQD.isEmpty()
                        ) {
                    ttsRead("\u62a2\u5355\u5931\u8d25!\u8fde\u63a5\u7f51\u7edc\u8d85\u65f6!\u8bf7\u5237\u65b0\u8ba2\u5355\u5217\u8868\u67e5\u770b\u62a2\u5355\u7ed3\u679c");
                    Log.e("ReturnErrQD656===>", "抢单失败" + ReturnErrQD);
                } else {
                    Log.e("ReturnErrQD643===>", ReturnErrQD);
                    // Unparsed replies open the order list with "read" set, switching to
                    // DD_My_Lock when the keyguard restricts input.
                    if (ReturnErrQD.contains(awzerr)) {
                        ttsRead("抢单异常!请刷新订单列表查看抢单结果");
                        Intent i = new Intent(this, DD_My.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("read", true);
                        KeyguardManager km = (KeyguardManager) getSystemService( Context.KEYGUARD_SERVICE);
                        //判断是否锁屏
                        boolean isKeyguard = km.inKeyguardRestrictedInputMode();
                        if (isKeyguard){
                            i =new Intent(this,DD_My_Lock.class);
                        }
                        i.putExtras(bundle);
                        // CLEAR_TOP closes activities above an existing order list in its task
                        // instead of stacking another copy.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    } else {
                        ttsRead(qdVoice);
                    }
                }

                Toast.makeText(getApplicationContext(), errQD,
                        Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(
                        getApplicationContext(),
                        "665抢单异常,请截图反馈:" + e.getMessage().toString(),
                        Toast.LENGTH_SHORT).show();
            } finally {
                try {
                    CARURL.isPlaying = false;
                    // MainActivity is brought forward, and CloseService("1") called, only when
                    // PubUtils.isImportantTop returns false; otherwise the failure ends without
                    // the ACTION_UPDATEUI broadcast.
                    if (PubUtils.isImportantTop(getApplicationContext()) == false) {
                        Bundle bundle = new Bundle();
                        bundle.putString("TAG", "MyPostPushService");
                        bundle.putBoolean("ACT", false);
                        if (PubUtils.isClsRunning(getApplicationContext(), "com.lordenex.driver", "com.lordenex.driver.MainActivity")) {
                            Log.e("MyPostPushService765", "pop MainActivity");
                            Intent dd = new Intent(
                                    getApplicationContext(),
                                    MainActivity.class);
                            dd.putExtras(bundle);
                            // REORDER_TO_FRONT is used when MainActivity.instance is set, moving
                            // that activity up without recreating it; SINGLE_TOP is used
                            // otherwise.
                            if (MainActivity.instance != null) {
                                dd.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            } else {
                                dd.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            }
                            startActivity(dd);
                        } else {
                            Log.e("MyPostPushService774", "pop MainActivity");
                            Intent dd = new Intent(
                                    getApplicationContext(),
                                    MainActivity.class);
                            dd.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            dd.putExtras(bundle);
                            startActivity(dd);
                        }
                        CloseService("1");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(
                            getApplicationContext(),
                            "MyPostPushService finally 724异常，请截图反馈："
                                    + e.toString(), Toast.LENGTH_SHORT).show();
                }

            }

        }

    }

    /**
     * Bound to the Looper of the thread that creates the service, so ttsRead's worker threads post
     * their codes there; only 1 and -1 are sent from this class, and every code is only logged.
     */
    public Handler handlerAisound = new Handler() {
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 1) {
                    Log.e("272handlerBaiduAisound", "1-My_DD_Dlg正在朗读");
                }

                if (msg.what == 2) {
                    Log.e("272handlerBaiduAisound", "2-My_DD_Dlg朗读完毕,广播获得。");
                }
                if (msg.what == -1) {
                    Log.e("277handlerBaiduAisound", "-1朗读失败请重试");
                }
                if (msg.what == -2) {
                    Log.e("282handlerBaiduAisound", "-2加载语音库失败");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Texts the passenger only when Mob passes the global phone number check, is exactly 11
     * characters and starts with "1"; a 12-digit number, for example, stops at the length check.
     * The message is built from CARURL.qdname and CARURL.SmsAD, and any Throwable is swallowed so
     * a failed text never affects the grab.
     */
    public void SendSMS() {
        try {

            if (PhoneNumberUtils.isGlobalPhoneNumber(Mob)) {
                if (Mob.length() == 11) {
                    if (Mob.substring(0, 1).equals("1")) {

                        String message = "您好！我是" + CARURL.qdname
                                + ",会准时去接您."
                                + CARURL.SmsAD;
                        Log.e("SendSMS" + Mob, message);
                        SendSMS_Go(Mob, message);
                    }
                }
            }
        } catch (Throwable e) {

        }

    }

    //发送短信
    public void SendSMS_Go(String destPhone, String message) {

        // Sends one plain text with no sent or delivery PendingIntents, so the outcome of the send
        // is never reported back here.
        SmsManager smsManager = SmsManager.getDefault();

        smsManager.sendTextMessage(destPhone, null, message, null, null);

    }

}
