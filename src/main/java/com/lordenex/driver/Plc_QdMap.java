/*
 * Shows a Baidu map with markers for this device's stored position, another car's position and,
 * unless mTag is "1", a passenger position, then zooms out to fit them once the map has loaded.
 * Most inputs arrive as string intent extras in onCreate and are kept in static fields, which
 * PostOkData later reads to build its form. Tapping the marker that carries extra info opens a
 * popup that dials its phone number. The report button asks for confirmation, then PostOkData
 * posts the form to the server on a worker thread. The reply goes back through handlerOk to doView
 * on the main thread, which shows the server's message.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Utils.Md5;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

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

public class Plc_QdMap extends Activity {

 // 坐标为取整后的经纬度，实际需要除以 1E6

 private static int LAT = 0,LNG = 0 ;
 /**
  * Static, so these values outlive a single instance; each onCreate overwrites the ones it sets.
  */
 private static int iLAT = 0,iLNG = 0,iID=0;
    /**
     * Mob's "0" default is replaced by the "mob" extra whenever extras are present; lat, lng,
     * qdlat and qdlng must hold integer strings for the parsing in onCreate and PostOkData to
     * succeed.
     */
    private static String Plc,lat,lng,qdlat,qdlng,taxi,voice,pid,addr1,mTag,Mob = "0";
    private TextView editText;
    private ProgressBar pb;
    private Button btn_go;
    private static Intent intent;
    private static Double geoLatLast,geoLngLast;
    private MapView mMapView = null;
    private static BaiduMap mBaiduMap;
    private static Bundle bundle;
     private static LatLng pointMy,pointUser,pointTaxi,pointCenter;
    private static boolean isFirst = false;
    private View mPopView = null;
    private View popUpView;
    private static InfoWindow mInfoWindow;
    private boolean isGPS ;
   private CustomProgressDialog myDialog=null;
    private static boolean SearchOK = false;
    //声明自定义的图标
    private BitmapDescriptor bdTaxi = BitmapDescriptorFactory
            .fromResource(R.drawable.taxi);
    /**
     * Each of the three descriptors is recycled in onDestroy, after the map view is destroyed.
     */
    private BitmapDescriptor bdMy = BitmapDescriptorFactory
            .fromResource(R.drawable.marker2);
    private BitmapDescriptor bdUser = BitmapDescriptorFactory
            .fromResource(R.drawable.marker1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {


            super.onCreate(savedInstanceState);

            requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
            // 在使用SDK各组件之前初始化context信息，传入ApplicationContext
            // 注意该方法要再setContentView方法之前实现
            SDKInitializer.initialize(getApplicationContext());
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // 横屏时全屏显示
            final Window win = getWindow();
            final Configuration mConfiguration = getResources()
                    .getConfiguration(); // 获取设置的配置信息
            final int ori = mConfiguration.orientation; // 获取屏幕方向
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            setContentView(R.layout.plc_qdmap);

            // Coordinates are integers scaled by 1E6, so a stored 39915000 becomes 39.915 degrees
            // when divided below.
            LAT = CARURL.bdlat;
            LNG = CARURL.bdlng;

                isGPS = false;

            // When the region is "0" or any login field is empty, the shared settings are reloaded
            // from the "awztaxi" preferences. Both ALIAS and MOB come from the same "mob" key.
            if (CARURL.QuXian.equals("0") || CARURL.USER.isEmpty()||CARURL.USER.equals("") || CARURL.MOB.equals("") || CARURL.UID.isEmpty() || CARURL.UID.equals(""))
            {
                SharedPreferences sharedata = getSharedPreferences("awztaxi",
                        0);
                CARURL.COM = sharedata.getString("mCOM", "");
                CARURL.UID = sharedata.getString("uid", "");

                CARURL.ALIAS = sharedata.getString("mob", "");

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
                // A stored port that is not a number throws NumberFormatException here; the outer
                // catch then shows the error toast and the map is never set up.
                CARURL.P_P_PORT = Integer.parseInt(sharedata.getString(
                        "P_P_PORT", "3711"));

                CARURL.GROUP  = sharedata.getString("GROUP", "0");
                CARURL.USERPASS  = sharedata.getString("mPassword", "0");

            }

            Intent intent1 = getIntent();
            // Stored in the static field; the local bundle declared further down shadows it for
            // the rest of this method.
            bundle = intent1.getExtras();
            if (bundle != null) {

                addr1 = bundle.getString("addr1");
                pid = bundle.getString("pid");

                mTag = bundle.getString("mTag");
                voice = bundle.getString("voice");
                  lat = bundle.getString("lat");
                lng = bundle.getString("lng");

                qdlat = bundle.getString("qdlat");
                  qdlng = bundle.getString("qdlng");

                taxi = bundle.getString("taxi");
                Mob = bundle.getString("mob");
                 isGPS = false;

            }
            btn_go = (Button) findViewById(R.id.btn_go);
            btn_go.setText("举报");
            mMapView = (MapView) findViewById(R.id.bmapView);
            editText = (TextView) findViewById(R.id.textview);

            pb = (ProgressBar) findViewById(R.id.pb);

            // Double.parseDouble throws on a missing (null) extra, which also ends in the outer
            // catch. For example, "31230000" parses and divides to 31.23.
            double dlat = Double.parseDouble(lat)/1E6,dlng = Double.parseDouble(lng)/1E6,d_qdlat = Double.parseDouble(qdlat)/1E6,d_qdlng = Double.parseDouble(qdlng)/1E6;
            pointMy = new LatLng((double) LAT / 1E6, (double) LNG / 1E6);
            pointUser = new LatLng(dlat, dlng);

            pointTaxi = new LatLng(d_qdlat, d_qdlng);
            Log.e("Plc_QdMap",dlat+" "+dlng+" "+d_qdlat+" "+d_qdlng);
            OverlayOptions ooMy = new MarkerOptions().position(pointMy)
                    .icon(bdMy).zIndex(9).draggable(false).title("我的位置");

            // This marker has no extra info, so tapping it fails inside the click listener's try
            // and shows no popup; only ooA below carries the data the popup needs.
            OverlayOptions ooTaxi = new MarkerOptions().position(pointTaxi)
                    .icon(bdTaxi).zIndex(11).draggable(false).title(taxi+"位置");

            // 将标注和文字绘制到地图上
            mBaiduMap = mMapView.getMap();
            List<OverlayOptions> overlayOptions = new ArrayList<OverlayOptions>();
            List<OverlayOptions> textOption = new ArrayList<OverlayOptions>();
            overlayOptions.add(ooMy);
            overlayOptions.add(ooTaxi);
            // Colours are ARGB ints: a semi-transparent yellow background with opaque red text.
            TextOptions textOptions1 = new TextOptions()
                    .bgColor(0xAAFFFF00)
                    .fontSize(26)
                    .fontColor(0xFFFF0000)
                    .text("我的位置")
                    .zIndex(19)
                    .position(pointMy);

            TextOptions textOptions2 = new TextOptions()
                    .bgColor(0xAAFFFF00)//背景
                    .fontSize(26)
                    .fontColor(0xFFFF0000)
                    .text(taxi+"位置")
                    .zIndex(19)
                    .position(pointTaxi);
            textOption.add(textOptions1);
            textOption.add(textOptions2);

            // Carries the popup label and the phone number that the marker click listener reads
            // back with get("CarDes") and get("Mob").
            Bundle bundle = new Bundle();
            bundle.putString("CarDes", "联系"+taxi+"司机");
            bundle.putString("Mob", Mob);
            OverlayOptions ooA = new MarkerOptions().position(pointTaxi).icon(bdTaxi)
                    .zIndex(19).draggable(true).extraInfo(bundle);

            overlayOptions.add(ooA);

            // mTag "1" marks a phone order, so neither the passenger marker nor its label is
            // drawn; the same test picks the points to fit in onMapLoaded.
            if (!mTag.equals("1")) {
                OverlayOptions ooUser = new MarkerOptions().position(pointUser)
                        .icon(bdUser).zIndex(10).draggable(false).title("乘客位置");
                overlayOptions.add(ooUser);
                TextOptions textOptions3 = new TextOptions()
                        .bgColor(0xAAFFFF00)//背景
                        .fontSize(26)
                        .fontColor(0xFFFF0000)
                        .text("乘客位置")
                        .zIndex(19)
                        .position(pointUser);
                textOption.add(textOptions3);
            }

            mBaiduMap.addOverlays(overlayOptions);
            mBaiduMap.addOverlays(textOption);
            // Fitting waits until the map has loaded because the bounds use the view's measured
            // width and height.
            mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    List<LatLng> points = new ArrayList<LatLng>();

                    if (!mTag.equals("1")) {
                        points.add(pointMy);
                        points.add(pointUser);
                        points.add(pointTaxi);
                    }else {
                        editText.setText("电话单暂不能直接显示乘客位置,请听语音确定");
                        points.add(pointMy);
                        points.add(pointTaxi);
                    }

                    // 构造地图状态
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    // Builds the smallest box holding every point, two or three depending on mTag.
                    for (LatLng p : points) {
                        builder = builder.include(p);
                    }
                    LatLngBounds latlngBounds = builder.build();
                    // The bounds are fitted into 70% of the view, so a 1080-pixel-wide view gives
                    // 1080*7/10 = 756 and leaves a margin around the outermost markers.
                    MapStatusUpdate u = MapStatusUpdateFactory
                            .newLatLngBounds(latlngBounds,
                                    (int) (mMapView.getWidth() * 7 / 10),
                                    (int) (mMapView.getHeight() * 7 / 10));
                    mBaiduMap.animateMapStatus(u);
                }
            });


            // Returning true consumes the tap, whether or not the popup could be built.
            mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    try {
                        // The button is never added to a layout; fromView turns it into a bitmap
                        // for the info window.
                        Button button = new Button(getApplicationContext());
                        button.setBackgroundResource(R.drawable.popup);
                        final String carDes = (String) marker.getExtraInfo().get("CarDes");
                        final String Mob = (String) marker.getExtraInfo().get("Mob");
                        button.setText(carDes + "\n\n点击拨打电话");
                        button.setTextColor(getResources().getColor(R.color.c666666));
                        InfoWindow.OnInfoWindowClickListener listener = null;
                        listener = new InfoWindow.OnInfoWindowClickListener() {
                            public void onInfoWindowClick() {
                                try {
                                    // ACTION_CALL dials directly and needs the CALL_PHONE
                                    // permission; a SecurityException or a missing dialer lands in
                                    // the catch and shows the toast.
                                    Intent phoneIntent = new Intent("android.intent.action.CALL",
                                            Uri.parse("tel:" + Mob));
                                    //启动
                                    startActivity(phoneIntent);
                                } catch (Throwable e) {
                                    Toast.makeText(getApplicationContext(), "请打开手机的电话程序拨打", Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }

                            }
                        };

                        LatLng ll = marker.getPosition();
                        // The window sits 22 pixels above the marker position, and its listener
                        // places the call when the window is tapped.
                        mInfoWindow = new InfoWindow(
                                BitmapDescriptorFactory.fromView(button), ll, -22, listener);
                        mBaiduMap.showInfoWindow(mInfoWindow);

                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });

        } catch(Exception e)
        { e.printStackTrace(); Toast.makeText(getApplicationContext(),"界面异常，请截图反馈",Toast.LENGTH_LONG).show();}

    }

    @Override
    protected void onDestroy() {

        // Dismisses a progress dialog that is still visible, so it is not left attached to a
        // finished activity.
        if (myDialog != null) {
            if (myDialog.isShowing()) {
                myDialog.dismiss();

            }
        }

        // The map view is destroyed before its descriptors are recycled and before
        // super.onDestroy.
        mMapView.onDestroy();
        // 回收 bitmap 资源
        bdTaxi.recycle();
        bdUser.recycle();
        bdMy.recycle();
        super.onDestroy();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // The map view must follow the activity's resume and pause callbacks so the SDK can pause
        // and resume its rendering.
        mMapView.onResume();

    }

    @Override
    protected void onPause() {

        super.onPause();
        mMapView.onPause();
    }




    /**
     * Takes a View so it can act as a click handler; it simply closes the screen.
     */
    public void locate_back(View v) {

        finish();

    }



    public void jubao(View v) {

        // Passes the static taxi value, which the dialog shows and PostOkData also sends.
        showUpdataDialog(taxi);
    }


    /**
     * Only the positive button has an effect: it shows a progress dialog and then calls PostOkData
     * with typ 0. The negative button just closes the dialog.
     */
    protected void showUpdataDialog(String taxi) {
        AlertDialog.Builder builer = new AlertDialog.Builder(this);
        builer.setTitle("确定举报");
            builer.setMessage("确定要举报" + taxi+ "?恶意举报将被记入诚信档案。");
            builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        myDialog = new CustomProgressDialog(Plc_QdMap.this);
                        myDialog.setMessage("提交信息,请稍侯...");
                        myDialog.show();
                        PostOkData((short) 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //取消代表 不傳送資料
                }
            });
            AlertDialog dialog = builer.create();
            dialog.show();
    }


    /**
     * "-1" is skipped silently. Otherwise the reply must be JSON with "result" and "msg"; a
     * missing key throws JSONException, which handlerOk catches. "ok" and "err" both toast msg,
     * and any other result shows nothing.
     */
    private void doView(String rtn) throws JSONException {
        Log.e("Plc_QdMap","rtn:"+rtn);
        if (!rtn.equals("-1")) {
            JSONObject jsonObject = new JSONObject(rtn);
            final String strResult = jsonObject.getString("result");
            final String RtnStr = jsonObject.getString("msg");
            if ("ok".equals(strResult)) {
                Toast.makeText(this, RtnStr, Toast.LENGTH_SHORT).show();
            }
            if ("err".equals(strResult)) {
                Toast.makeText(this, RtnStr, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Bound to the main looper, so doView and its toasts run on the UI thread even though the
     * message is sent from the worker thread.
     */
    private Handler handlerOk = new Handler(Looper.getMainLooper()) {

        public void handleMessage(Message msg) {

            String returncode = msg.getData().getString("rtnPostData");
            try {
                doView(returncode);
            } catch (Exception e) {
                e.printStackTrace();

            }

        }

    };

    /**
     * Reads the static fields set in onCreate and builds the whole form on the calling thread;
     * only the network call runs on the worker.
     */
    private void PostOkData(short typ) {

        final String Mima = CARURL.USERPASS;
        final String url = CARURL.NEWURL + "qd_jubao.php";
        long t = System.currentTimeMillis();
        // The signature is the first five characters of Md5.md5 over the hashed password, the
        // millisecond timestamp t, UID, the car TAXI value and the reported taxi, in that order,
        // so the same t must be sent with it.
        String mSig = Md5.md5(Md5.md5(Mima) + t + CARURL.UID + CARURL.TAXI + taxi)
                .substring(0, 5);

        FormBody.Builder params = new FormBody.Builder();
        params.add("uid", CARURL.UID);
        params.add("t", t + "");
        params.add("sig", mSig);
        params.add("mima", Md5.md5(Mima));

        params.add("addr1", addr1);
        params.add("pid", pid);


        params.add("voice", voice);
        params.add("mTag", mTag);
        // Parsing and re-stringifying normalises the integers, e.g. "039915000" is sent as
        // "39915000". A non-integer throws NumberFormatException back to the dialog's click
        // handler before any request starts.
        params.add("lng", Integer.parseInt(lng) + "");
        params.add("lat", Integer.parseInt(lat) + "");
        params.add("qdlat", Integer.parseInt(qdlat) + "");
        params.add("qdlng", Integer.parseInt(qdlng) + "");
        params.add("mylng", LNG + "");
        params.add("mylat", LAT + "");
        params.add("taxi", taxi);
        params.add("mytaxi", CARURL.TAXI);

        params.add("typ", typ + "");
        params.add("quxian", CARURL.QuXian);
        params.add("usermob", CARURL.MOB);

        // A new client is built for each report, with a 10-second connect timeout and a 20-second
        // read timeout.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
        final okhttp3.Request request = new okhttp3.Request.Builder()
                .url(url)
                .post(params.build())
                .build();
        new Thread(new Runnable() {
            public void run() {
                // Toast.makeText needs a Looper on the calling thread, so the worker prepares one
                // before any failure toast can be created.
                Looper.prepare();
                try {
                    okhttp3.Response response = okHttpClient.newCall(request).execute();
                    if (response.isSuccessful()) {
                        String retStr = response.body().string();
                        Log.i("OkHttp", "retStr:" + retStr);
                        Message msg = new Message();
                        Bundle b = new Bundle();// 存放数据
                        b.putString("rtnPostData", retStr);
                        msg.setData(b);
                        // The body is handed over as the "rtnPostData" string, the key handlerOk
                        // reads.
                        handlerOk.sendMessage(msg);
                    } else {
                        // The IOException thrown next is caught by the catch below, which builds a
                        // second failure toast with the exception message.
                        Toast.makeText(getApplicationContext(), "举报信息上传失败！请稍后再试.错误信息:Plc_QdMap" + ("425" + response), Toast.LENGTH_SHORT).show();
                        throw new IOException("Unexpected code " + response);
                    }

                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "举报信息上传失败！请稍后再试.错误信息:Plc_QdMap" + ("429" + e.getMessage()), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                // Runs after success and failure alike, so the progress dialog does not stay up
                // once the request has finished.
                if (myDialog != null) myDialog.dismiss();
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }

}
