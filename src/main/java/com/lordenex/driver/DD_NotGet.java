/*
 * Shows a driver the list of idle orders fetched from the server and lets them listen to each
 * order and then grab it. onCreate sets up the window and the static state. Only when
 * CARURL.isQiang is nonzero does it call refreshInfo, which clears the current rows and has
 * postRequest POST a signed form on a worker thread. The worker parses the JSON reply into DdsList
 * and signals handler on the main thread with 0 (rows), 1 (none) or 2 (failure); on 0, initDataXML
 * turns DdsList into maps in contents and drawData binds them through AwzSimpleAdapter. Row
 * buttons play the order's recording or read it by TTS, then become a grab button that hands the
 * order to MyPostPushService through PostQD.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.Utils.Md5;
import com.lordenex.Utils.TTSUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*空闲订单列表*/
public class DD_NotGet extends Activity {
    /**
     * The adapter, list view, database helper, row maps, parsed orders and progress dialog are
     * static, so they outlive a single screen instance and are replaced when onCreate or a refresh
     * runs again.
     */
    private static SimpleAdapter adapter;
    private static ListView listView;
    private static DBManager mgr;
    private static List<Map<String, Object>> contents;
    /**
     * Holds the parsed orders from the last reply; refreshInfo clears it, the worker thread swaps
     * in a new list, and the handler then reads that list on the main thread.
     */
    private static List<Dds> DdsList = null;
    private static ProgressDialog myDialog = null;

    private static String Tag = "";
    /**
     * One shared player for recorded orders; playVoice resets and reuses it, while doOff releases
     * it and sets it to null, so playVoice must then create a new one.
     */
    private static MediaPlayer mediaPlayer = new MediaPlayer();//播放语音
    /**
     * Points at the live screen from onCreate until onDestroy, where it is set back to null.
     */
    public static DD_NotGet instance = null;
    private static AudioManager audioMgr = null;// Audio management

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//设置标题栏不显示
        try {
            Window win = getWindow();
            // Keeps the screen on and lets the list appear over the lock screen, waking the
            // display, so orders can be seen without unlocking.
            win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

            // 获得当前窗体配置，横屏或竖屏
            Configuration mConfiguration = this.getResources().getConfiguration();
            int ori = mConfiguration.orientation; //获取屏幕方向
            // In landscape the window also goes full screen; portrait keeps the status bar.
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//横屏时全屏
            }

            setContentView(R.layout.dd_notget);
            findViewById(R.id.btn_clear).setVisibility(View.GONE);

            listView = (ListView) findViewById(R.id.plc_list);
            DdsList = new ArrayList<Dds>();
            instance = this;

            contents = new ArrayList<Map<String, Object>>();
            PubUtils.getCfgIni();
            // The database helper is created per screen; the grab button uses it to call canDel.
            mgr = new DBManager(this);

            // Orders are only requested when taking orders is switched on (CARURL.isQiang
            // nonzero); with 0 the list stays empty and only a hint is shown.
            if (CARURL.isQiang == 0) {
                Toast.makeText(DD_NotGet.this, "开启接单后，才能查看空闲订单", Toast.LENGTH_SHORT).show();
            } else
                refreshInfo();//刷新订单
        } catch (Exception e) {
            // Any setup failure, such as an inflate or view lookup error, is logged and shown as a
            // short toast instead of crashing the screen.
            e.printStackTrace();
            Log.e("DD_NotGet Exception", e.toString());

            Toast.makeText(DD_NotGet.this, "查看空闲订单165，请再试一下:" + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Public with a single View parameter, the signature Android uses for a layout onClick
     * handler; it reruns the full refresh.
     */
    public void refresh(View v) {
        try {
            refreshInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //刷新订单信息
    private void refreshInfo() {
        // Each refresh creates a new spinner dialog; the handler dismisses whichever dialog the
        // static field holds when the worker reports back.
        myDialog = new ProgressDialog(DD_NotGet.this);
        myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        myDialog.setMessage("刷新订单中,请稍侯...");
        myDialog.show();

        // Old rows are cleared and the adapter notified first, so the list goes empty while the
        // request is in flight rather than showing stale orders.
        if (contents != null) contents.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
        if (DdsList != null) DdsList.clear();
        postRequest();
    }

    private void postRequest() {
        // The request is a form POST to dd_notget.php under CARURL.NEWURL, carrying phone, uid,
        // county code and a version flag of 1.
        String URL = CARURL.NEWURL + "dd_notget.php";
        long Time = System.currentTimeMillis();
        // The signature is the first five hex characters of the MD5 of the county code, a fixed
        // literal, the millisecond timestamp and the uid, joined in that order; the same Time
        // value is also sent as t.
        String sig = Md5.md5(CARURL.QuXian + "anjhaks" + Time + CARURL.UID);
        sig = sig.substring(0, 5);

        FormBody.Builder params = new FormBody.Builder();
        params.add("mob", CARURL.MOB);
        params.add("uid", CARURL.UID);
        params.add("v", "1");
        params.add("quxian", CARURL.QuXian);
        params.add("sig", sig);
        params.add("t", "" + Time);

        // A new client is built for each refresh, allowing 10 seconds to connect and 20 to read
        // before the call throws and the handler gets message 2.
        final OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
        final Request request = new Request.Builder()
                .url(URL)
                .post(params.build())
                .build();

        // Network I/O runs off the main thread; results reach the UI only through handler
        // messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    Response response = okHttpClient.newCall(request).execute();
                    // A non-2xx status closes the response and throws, and the catch below turns
                    // that into message 2.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    } else {
                        String retStr = response.body().string();
                        Log.i("OkHttp", "retStr:" + retStr);
                        // The body must be a JSON array of order objects; any other shape throws
                        // JSONException and ends as message 2.
                        JSONArray jsonArray = new JSONArray(retStr);
                        int iSize = jsonArray.length();
                        // Orders collect in a fresh list that replaces DdsList in one assignment,
                        // so this thread never appends to the old list.
                        List<Dds> newList = new ArrayList<Dds>();

                        for (int i = 0; i < iSize; i++) {
                            JSONObject jsonObj = jsonArray.getJSONObject(i);
                            Dds dd = new Dds();
                            // Every key read below must be present, since get throws for a missing
                            // key; tid and mTag must also parse as integers, or the whole reply
                            // counts as a failure.
                            dd.setPid(jsonObj.get("pid").toString());
                            dd.setAddr1(jsonObj.get("addr1").toString());
                            dd.setAddr2(jsonObj.get("addr2").toString());
                            dd.setWav(jsonObj.get("wav").toString());
                            dd.setTime(jsonObj.get("time").toString());
                            dd.setMob(jsonObj.get("mob").toString());
                            dd.setLat(jsonObj.get("lat").toString());
                            dd.setLng(jsonObj.get("lng").toString());
                            // Every order in this list is marked taxi 0, so in getView the first
                            // listen tap on a row always turns its button into a grab button.
                            dd.setTaxi("0");
                            dd.setTid(Integer.parseInt(jsonObj.get("tid").toString()));
                            dd.setmTag(Integer.parseInt(jsonObj.get("mTag").toString()));
                            // Entries whose tid is -1 are dropped; for example, a reply of three
                            // orders with one tid of -1 leaves two in newList.
                            if (!"-1".equals(jsonObj.get("tid").toString())) {
                                newList.add(dd);
                            }
                        }

                        DdsList = newList;
                        Log.e("notget", "DdsList:" + DdsList.toString());
                        // An empty list, including one where every entry had tid -1, gives message
                        // 1 (no idle orders); otherwise message 0 draws the rows.
                        if (DdsList != null && DdsList.size() > 0) {
                            if (DdsList.size() == 1 && "-1".equals(DdsList.get(0).getTid()))
                                handler.sendEmptyMessage(1);
                            else
                                handler.sendEmptyMessage(0);
                        } else
                            handler.sendEmptyMessage(1);
                    }
                } catch (IOException e) {
                    // Every failure, whether network, status, JSON or number parsing, maps to the
                    // same message 2 dialog.
                    handler.sendEmptyMessage(2);
                    e.printStackTrace();
                } catch (JSONException e) {
                    handler.sendEmptyMessage(2);
                    e.printStackTrace();
                } catch (Exception e) {
                    handler.sendEmptyMessage(2);
                    e.printStackTrace();
                }

                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }

    private void Draw() {
        try {
            if (contents != null) contents.clear();
            contents = initDataXML();//展现数据
            if (contents.size() > 0 && DdsList.size() > 0) {
                Log.e("reDraw", "DdsList.size()=" + DdsList.size());

                drawData(contents);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created with the activity on the main thread, so it can touch views. Message 0 shows the
     * list, 1 a no-orders dialog and 2 a network-error dialog, and each case first dismisses the
     * progress dialog.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                if (myDialog != null) myDialog.dismiss();
                if (msg.what == 0)//获取列表成功
                {
                    // contents must be empty before initDataXML runs, because that method appends
                    // into this same list and returns it; without the clear, each order would
                    // appear twice.
                    if (contents != null) contents.clear();

                    contents = initDataXML();
                    Log.i("129-contents.size", contents.size() + "");

                    drawData(contents);
                    Toast.makeText(getApplicationContext(), "订单刷新成功", Toast.LENGTH_SHORT).show();
                } else if (msg.what == 1) {//没有空闲订单
                    new AlertDialog.Builder(DD_NotGet.this)
                            .setIcon(getResources().getDrawable(R.drawable.login_error_icon)).setTitle("暂无空闲订单").setMessage("没有空闲订单，请稍后再试！")
                            .setNeutralButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                } else if (msg.what == 2) {//网络连接异常
                    new AlertDialog.Builder(DD_NotGet.this)
                            .setIcon(getResources().getDrawable(R.drawable.login_error_icon)).setTitle("网络连接异常").setMessage("空闲订单获取失败，可能是网络连接异常，请稍后再试！")
                            .setNeutralButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                }
                Log.i("133-", "Handler_drawData_End");
            } catch (Exception e) {
                // Any exception while building the rows or dialogs is reported only as a no-orders
                // toast.
                Toast.makeText(getApplicationContext(), "暂无订单", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds one map per order, keyed by the names that drawData and getView read back, and
     * appends them to the shared contents list, returning that same list. If DdsList is null or
     * empty it shows a toast and returns contents unchanged.
     */
    private List<Map<String, Object>> initDataXML() {
        try {
            if (DdsList != null && (DdsList == null || DdsList.size() != 0)) //不等于空
            {
                for (int i = 0; i < DdsList.size(); i++) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("text_time", DdsList.get(i).getTime());
                    map.put("text_from", DdsList.get(i).getAddr1());
                    map.put("text_to", DdsList.get(i).getAddr2());//订单展现Addr2
                    map.put("voice", DdsList.get(i).getWav());
                    map.put("pid", DdsList.get(i).getPid());
                    map.put("isread", DdsList.get(i).getIsread());//是否切换过
                    map.put("dis", DdsList.get(i).getDis());
                    map.put("mob", DdsList.get(i).getMob());
                    map.put("lat", DdsList.get(i).getLat());
                    map.put("lng", DdsList.get(i).getLng());
                    map.put("qdlat", DdsList.get(i).getQdlat());//抢单lat
                    map.put("qdlng", DdsList.get(i).getQdlng());//抢单lng
                    map.put("taxi", DdsList.get(i).getTaxi());
                    map.put("uid", DdsList.get(i).getUid());
                    // tid and mTag go in as integers; getView turns them back into strings with
                    // toString.
                    map.put("tid", DdsList.get(i).getTid());
                    map.put("mTag", DdsList.get(i).getmTag());
                    map.put("taximob", DdsList.get(i).getTaxiMob());
                    map.put("gettime", DdsList.get(i).getGettime());
                    contents.add(map);
                }
            } else {
                Toast.makeText(getApplicationContext(), "暂无空闲订单", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "initDataXML展现数据出错 :(" + e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        // If an error occurs midway, the maps added so far are still returned.
        return contents;
    }

    /**
     * A new adapter replaces the old one on every draw; the key and view id arrays are passed on,
     * but AwzSimpleAdapter.getView fills each row itself.
     */
    private void drawData(List<Map<String, Object>> conts) {
        try {
            adapter = new AwzSimpleAdapter(
                    this,
                    conts,
                    R.layout.dds_notget,
                    new String[]{"text_time", "text_from", "text_to", "mob"},// 键
                    new int[]{R.id.text_time, R.id.text_from, R.id.text_to, R.id.voice});// 相对应的Id

            Log.i("374 contents2.size():", conts.size() + " adapter:" + adapter.getCount());

            listView.setAdapter(adapter);
        } catch (Exception e) {
            Log.i("592-exception-onCreate:", "onCreate展现数据出错 :(");
            Toast.makeText(getApplicationContext(), "展现数据出错 :(", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Row adapter that inflates each row and wires its listen and grab actions by hand, reading
     * values from the data maps by position instead of using SimpleAdapter's own binding.
     */
    private class AwzSimpleAdapter extends SimpleAdapter {
        private int mResource;
        private List<? extends Map<String, ?>> mData;

        private AwzSimpleAdapter(Context context,
                                 List<? extends Map<String, ?>> data, int resource,
                                 String[] from, int[] to) {
            super(context, data, resource, from, to);
            // The layout id and data list are kept because getView bypasses the parent's binding
            // and needs both.
            mResource = resource;
            mData = data;
        }

        private String mToKm(String Dis) {
            String dis = "";
            try {
                int DIS = Integer.parseInt(Dis);
                if (DIS != 0) {
                    if (DIS > 1000) {
                        dis = (String.format("%.1f", (float) DIS / 1000.0)) + "公里";
                    } else {
                        dis = DIS + "米";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return dis;
        }

        @Override
        public void setViewBinder(ViewBinder viewBinder) {
            super.setViewBinder(viewBinder);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so any text or
            // colour change made by a click lasts only until the list rebuilds that row.
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(mResource, null);

            TextView text_from = (TextView) view.findViewById(R.id.text_from);//起点
            final TextView text_to = (TextView) view.findViewById(R.id.text_to);//终点

            final TextView text_time = (TextView) view.findViewById(R.id.text_time);
            // text_time holds a timestamp that PubUtils.stampToTime converts for display; blue
            // marks a row not yet tapped, and black marks one already tapped.
            text_time.setText(PubUtils.stampToTime(mData.get(position).get("text_time").toString()));
            text_time.setTextColor(Color.BLUE);

            ImageView voice = (ImageView) view.findViewById(R.id.voice);
            final Button qd_btn = (Button) view.findViewById(R.id.qd_not_btn);
            text_from.setText(mData.get(position).get("text_from").toString());

            String disTmp = "";
            final String dis = disTmp;

            // The button acts as a two-step switch keyed on its own label. When it reads 听单, a tap
            // plays the order and, for taxi 0, relabels it 抢单; when it reads 抢单, a tap tries to
            // grab the order.
            qd_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("qd_btn click" + position, mData.get(position).get("voice").toString());
                    if (qd_btn.getText().equals("听单")) {//听单
                        try {
                            // A voice value of 0 means there is no recording, so the start address
                            // is read aloud by TTS; any other value is a path played through
                            // playVoice.
                            if (mData.get(position).get("voice").toString().equals("0")) {
                                CARURL.isPlaying = true;
                                ttsRead(mData.get(position).get("text_from").toString());
                                CARURL.isPlaying = false;
                            } else {
                                playVoice(mData.get(position).get("voice").toString());
                                CARURL.isPlaying = false;
                            }
                            qd_btn.setBackgroundColor(Color.rgb(255, 153, 0));

                            text_time.setText(dis + " " + PubUtils.stampToTime(mData.get(position).get("text_time").toString()) + "(已点击)");
                            text_time.setTextColor(Color.BLACK);

                            if (mData.get(position).get("taxi").toString().equals("0")) {
                                qd_btn.setText("抢单");
                                qd_btn.setBackgroundColor(Color.rgb(255, 153, 0));
                                text_time.setText(dis + " " + PubUtils.stampToTime(mData.get(position).get("text_time").toString()) + "(已读单-已点击)");
                                text_time.setTextColor(Color.BLACK);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ttsRead("订单播放异常!");
                        }
                    } else if (qd_btn.getText().equals("抢单")) {
                        try {
                            String Mob = mData.get(position).get("mob").toString();
                            String tid = mData.get(position).get("tid").toString();

                            // The grab is only posted when neither mob nor tid is -1. tid is
                            // passed as both ID and TID, pid as Tag, and fixed values fill fee,
                            // second coordinates, service code and distance.
                            if (!Mob.equals("-1") && !tid.equals("-1"))
                                PostQD(mData.get(position).get("tid").toString(), mData.get(position).get("tid").toString(), mData.get(position).get("pid").toString(),
                                        mData.get(position).get("mTag").toString(),
                                        mData.get(position).get("mob").toString(), mData.get(position).get("text_from").toString(),
                                        mData.get(position).get("text_to").toString(), mData.get(position).get("voice").toString(),
                                        mData.get(position).get("text_time").toString(), "0",
                                        mData.get(position).get("lat").toString(), mData.get(position).get("lng").toString(), "0", "0", "272", "0", "1");

                            // The local record for this pid and tid goes to mgr.canDel whether or
                            // not the grab was posted; a non-numeric pid or tid throws and
                            // triggers the spoken error.
                            mgr.canDel(Long.parseLong(mData.get(position).get("pid").toString()), Integer.parseInt(mData.get(position).get("tid").toString()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            ttsRead("抢单异常!");
                        }
                    }
                }
            });

            // Rows without a recording show the destination text; rows with one hide it and show a
            // voice icon, whose tap repeats the button's listen step.
            if (mData.get(position).get("voice").toString().equals("0")) {
                voice.setVisibility(View.GONE);
                text_to.setVisibility(View.VISIBLE);
                text_to.setText(mData.get(position).get("text_to").toString());
            } else {
                voice.setVisibility(View.VISIBLE);
                text_to.setVisibility(View.GONE);

                final Button qd_btn2 = qd_btn;
                final TextView text_time2 = text_time;
                voice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (mData.get(position).get("voice").toString().equals("0")) {
                                CARURL.isPlaying = true;
                                ttsRead(mData.get(position).get("text_from").toString());
                                CARURL.isPlaying = false;
                            } else {
                                playVoice(mData.get(position).get("voice").toString());
                                CARURL.isPlaying = false;
                            }

                            qd_btn2.setBackgroundColor(Color.rgb(255, 153, 0));

                            text_time2.setText(dis + " " + PubUtils.stampToTime(mData.get(position).get("text_time").toString()) + "(已点击)");
                            text_time2.setTextColor(Color.BLACK);

                            if (mData.get(position).get("taxi").toString().equals("0")) {
                                qd_btn2.setText("抢单");
                                qd_btn2.setBackgroundColor(Color.rgb(255, 153, 0));
                                text_time2.setText(dis + " " + PubUtils.stampToTime(mData.get(position).get("text_time").toString()) + "(已读单-已点击)");
                                text_time2.setTextColor(Color.BLACK);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ttsRead("订单播放异常481!");
                        }
                    }
                });
            }
            return view;
        }
    }

    /**
     * Hands the order to MyPostPushService as string extras in one Bundle, plus an integer DIS of
     * 0; the grab request itself is made by that service, not here. The progress dialog shown here
     * stays up until the next handler message or onDestroy dismisses it.
     */
    private void PostQD(final String ID, final String TID, final String Tag, final String mTag, final String Mob, final String Place, final String GotoPlace, final String fName,
                        final String NeedTime, final String Fee, final String iLAT, final String iLNG, final String iLAT2, final String iLNG2,
                        final String Fuwu, final String DIS, final String isFast) {
        try {
            myDialog = new ProgressDialog(DD_NotGet.this);
            myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            myDialog.setMessage("努力抢单中,请稍侯...");
            myDialog.show();

            Log.e("=====fw not get===", "PostQD notget start");
            Bundle map = new Bundle();
            map.putString("ID", ID);
            map.putString("TID", TID);
            map.putString("Tag", Tag);//pid
            map.putString("mTag", mTag);
            map.putString("Mob", Mob);
            map.putString("Place", Place);
            map.putString("GotoPlace", GotoPlace);
            map.putString("fName", fName);
            map.putString("NeedTime", NeedTime);
            map.putString("Fee", Fee);
            map.putString("iLAT", iLAT);
            map.putString("iLNG", iLNG);
            map.putString("iLAT2", iLAT2);
            map.putString("iLNG2", iLNG2);
            map.putString("PinChe", "0");
            map.putString("isOK", "0");
            map.putString("Fuwu", Fuwu);
            map.putString("fASt", "1");
            // PinChe 0, isOK 0, fASt 1 and strNotGet 1 are fixed for every grab made from this
            // list.
            map.putString("strNotGet", "1");
            map.putInt("DIS", 0);

            Intent it = new Intent(DD_NotGet.this, MyPostPushService.class);
            it.setAction("com.lordenex.driver.MyPostPushService");
            it.putExtras(map);
            startService(it);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "DD_Not抢单异常504,请反馈:"
                    + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    //播放语音
    private void playVoice(String voicePath) {

        // The order's voice value is a path relative to CARURL.VURL, and the joined string is
        // streamed as a URL.
        String url = CARURL.VURL + voicePath;
        try {
            audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);//音频管理,实例化
            changeToSpeaker(audioMgr);
            // With CARURL.YinLiangAuTO set, the music stream is raised to its maximum before
            // playing, using the system sound flag.
            if (CARURL.YinLiangAuTO) {
                int max = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, max, AudioManager.FLAG_PLAY_SOUND);
            }

            // The shared player is stopped and reset to its idle state first, since MediaPlayer
            // only accepts setDataSource when idle; a second tap therefore cuts off the first
            // recording.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying())
                    mediaPlayer.stop();

                mediaPlayer.reset();
            }
            Log.e("-fname=====", url + " MainActivity");
            if (mediaPlayer == null) mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(url);
            // Preparation is asynchronous, so the main thread does not wait on the stream;
            // playback starts in onPrepared, which also sets CARURL.isPlaying.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    try {
                        mediaPlayer.start();
                        CARURL.isPlaying = true;
                    } catch (Exception e) {
                        CARURL.isPlaying = false;//结束再次听
                    }
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.d("MainActivity", "OnError - Error code: " + what + " Extra code: " + extra);
                    CARURL.isPlaying = false;
                    // Returning false tells MediaPlayer the error was not handled, so it then
                    // calls the completion listener, which clears the flag again.
                    return false;
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer arg0) {
                    try {
                        CARURL.isPlaying = false;
                    } catch (Exception e) {
                        CARURL.isPlaying = false;//结束再次听
                    } finally {
                        CARURL.isPlaying = false;
                    }
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            CARURL.isPlaying = false;
        } catch (SecurityException e) {
            e.printStackTrace();
            CARURL.isPlaying = false;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            CARURL.isPlaying = false;
        } catch (IOException e) {
            e.printStackTrace();
            CARURL.isPlaying = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    //释放播放器
    private void doOff() {
        // Clears the playing flag, stops and releases the shared player, and nulls it; stop and
        // release errors from a player in a bad state are caught so the null still happens.
        try {
            CARURL.isPlaying = false;//释放，避免残留.
            if (mediaPlayer != null) {
                try {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }

                    mediaPlayer.release();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }

            mediaPlayer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // The static dialog is dismissed and the player released before the base class
            // finishes destruction.
            if (myDialog != null && myDialog.isShowing())
                myDialog.dismiss();

            doOff();
            instance = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    private void changeToSpeaker(AudioManager audioMgr) {
    }

    private void changeToSpeakerBK(AudioManager audioMgr) {  //切换到扬声器的模式
        if (Build.VERSION.SDK_INT >= 21) audioMgr.setMode(AudioManager.MODE_IN_COMMUNICATION);
        else audioMgr.setMode(AudioManager.MODE_NORMAL);
        audioMgr.stopBluetoothSco();
        audioMgr.setBluetoothScoOn(false);
        audioMgr.setSpeakerphoneOn(true);
    }

    private void changeToHeadset(AudioManager audioMgr) { //切换到蓝牙的模式
        if (Build.VERSION.SDK_INT >= 21) audioMgr.setMode(AudioManager.MODE_IN_COMMUNICATION);
        else audioMgr.setMode(AudioManager.MODE_NORMAL);

        audioMgr.startBluetoothSco();
        audioMgr.setBluetoothScoOn(true);
        audioMgr.setSpeakerphoneOn(false);
    }

    /**
     * Receives progress from ttsRead's worker thread and only logs it: 1 is sent before speaking
     * and -1 if speak throws, while 2 and -2 are logged if any sender posts them.
     */
    private Handler handlerAisound = new Handler() {
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 1)
                    Log.e("272handlerBaiduAisound", "1-Main正在朗读");
                if (msg.what == 2)
                    Log.e("272handlerBaiduAisound", "2-Main朗读完毕");
                if (msg.what == -1)
                    Log.e("277handlerBaiduAisound", "-1朗读失败请重试");
                if (msg.what == -2)
                    Log.e("282handlerBaiduAisound", "-2加载语音库失败");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Raises the volume as playVoice does, then passes the text and the Tag field to TTSUtils on a
     * new thread so speaking does not block the main thread.
     */
    private void ttsRead(final String n) {//订单详情语音播报
        try {
            audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);//音频管理,实例化
            changeToSpeaker(audioMgr);
            if (CARURL.YinLiangAuTO) {
                int max = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, max, AudioManager.FLAG_PLAY_SOUND);
            }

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
            Log.e("Ddlist1597", e.toString());
            Toast.makeText(getApplicationContext(), "订单朗读异常Dd1598，建议清理手机缓存并重启:"
                    + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Back action: releases the player before closing the screen, so a recording does not keep
     * playing after finish.
     */
    public void locate_back(View v) {
        doOff();//释放
        finish();
    }
}
