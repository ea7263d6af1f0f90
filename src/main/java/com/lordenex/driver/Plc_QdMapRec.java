/*
 * Shows a map for one grabbed order with the driver's own position, another taxi's position and,
 * unless mTag is "1", the passenger's position, then zooms the camera to fit them once the map has
 * loaded. onCreate fills a set of static fields from the session in CARURL, from SharedPreferences
 * and from the intent extras, and the click handlers, the voice player and both network requests
 * later read those fields. The record lookup and the report upload each post a form on a
 * background thread and pass the response text to the main-thread handler, and doView acts on the
 * response there. Tapping a marker that carries contact extras opens an info window that dials the
 * stored phone number.
 */
package com.lordenex.driver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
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
import android.widget.Toast;

import com.Utils.Md5;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapLoadedCallback;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.InfoWindow.OnInfoWindowClickListener;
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

public class Plc_QdMapRec extends Activity {

	private MapView mMapView = null;
	private ProgressBar pb;
	private BitmapDescriptor bdTaxi = BitmapDescriptorFactory.fromResource(R.drawable.taxi);
	private BitmapDescriptor bdMy = BitmapDescriptorFactory.fromResource(R.drawable.marker2);
	private BitmapDescriptor bdUser = BitmapDescriptorFactory.fromResource(R.drawable.marker1);
	/**
	 * Own position as latitude and longitude multiplied by 1E6, copied from CARURL.bdlat/bdlng; a
	 * value below 1 is treated as having no position fix.
	 */
	private static int LAT,LNG,iLAT,iLNG,iID;
	private static Double geoLatLast,geoLngLast;
	private static Intent intent;
	private static Bundle bundle;
	/**
	 * These are static, so they outlive the activity instance and are shared by every handler
	 * below; onCreate overwrites them only when the intent carries extras.
	 */
	private static String addr1, pid, tid, mTag, voice, lat, lng, qdlat, qdlng, taxi,Plc;
	/**
	 * One player shared by every playVoice call, which stops and resets it before each new source.
	 */
	private static MediaPlayer mediaPlayer = new MediaPlayer();
	private static AudioManager audioMgr = null; // Audio管理器，用了控制音量
	/**
	 * Starts as "0" and is replaced by the "mob" extra, which makes it null if that extra is
	 * missing.
	 */
	private static String Mob = "0";
	private View mPopView = null;
	private Button btn_go;
	private CustomProgressDialog myDialog=null;
	private BaiduMap mBaiduMap;
	private LatLng pointTaxi, pointUser, pointMy;
	private static boolean isFirst = false;
	private static boolean isGPS;
	private static LatLng pointCenter;
	private InfoWindow mInfoWindow;
	private static boolean SearchOK = false;
    private View popUpView;

	/**
	 * The whole body runs inside one try, so a failure at any step (a missing extra, a number that
	 * won't parse) skips the rest of the setup, including PubUtils registration, and shows the
	 * feedback toast.
	 */
	@SuppressLint("HandlerLeak") @Override
	protected void onCreate(Bundle savedInstanceState) {try {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final Window win = getWindow();
		// These flags let the screen show over the lock screen and turn the display on when the
		// activity starts.
		win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		// The map SDK has to be initialized before setContentView inflates the layout that
		// contains the MapView.
		SDKInitializer.initialize(getApplicationContext());  
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Configuration mConfiguration = this.getResources().getConfiguration(); // 获取当前设备状态
		int ori = mConfiguration.orientation; // 获取屏幕方向
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} 

		setContentView(R.layout.plc_qdmap_pull);
		LAT = CARURL.bdlat;
		LNG = CARURL.bdlng;
		isGPS = false;
		  

			// If any session value is missing or the district is "0", the whole session is
			// reloaded from the "awztaxi" preferences; a stored port that isn't numeric throws
			// here and reaches the outer catch.
			if (CARURL.QuXian.equals("0") || CARURL.USER.isEmpty() || CARURL.USER.equals("") || CARURL.MOB.equals("") || CARURL.UID.isEmpty() || CARURL.UID.equals("")) {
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
				CARURL.P_P_PORT = Integer.parseInt(sharedata.getString("P_P_PORT", "3711"));
				CARURL.GROUP = sharedata.getString("GROUP", "0");   
				CARURL.USERPASS = sharedata.getString("mPassword", "0");   
		}

		// 获取传过来的参数
		bundle = this.getIntent().getExtras();
		// With no extras, the static fields keep whatever an earlier instance stored, or stay
		// null, in which case the parsing below throws into the outer catch.
		if (bundle != null) {
			addr1 = bundle.getString("addr1"); // 上车地点
			pid = bundle.getString("pid"); 
			tid = bundle.getString("tid"); 
			mTag = bundle.getString("mTag");
			voice = bundle.getString("voice"); // 语音文件名
			lat = bundle.getString("lat"); // 乘客经纬度
			lng = bundle.getString("lng");
			qdlat = bundle.getString("qdlat"); // 司机经纬度
			qdlng = bundle.getString("qdlng");
			taxi = bundle.getString("taxi"); 
			Mob = bundle.getString("mob"); // 司机手机
		    isGPS = false; 
		}

		btn_go = (Button) findViewById(R.id.btn_go);
		btn_go.setText("举报");

		mMapView = (MapView) findViewById(R.id.bmapView);
		pb = (ProgressBar) findViewById(R.id.pb);

		// 经纬度以1E6倍的整数传入，换算为度
        double dlat=Double.parseDouble(lat)/1E6;
        double dlng=Double.parseDouble(lng)/1E6;
        double d_qdlat=Double.parseDouble(qdlat)/1E6;
        double d_qdlng=Double.parseDouble(qdlng)/1E6; 
		// A scaled integer becomes degrees, for example LAT 39915000 gives 39.915.
		pointMy = new LatLng(LAT/1e6,LNG/1e6);  
		// Warns when there is no own fix, or when either own coordinate exactly equals the taxi's,
		// which suggests a stale position; the markers are still drawn.
		if ((LAT<1 || LNG<1)||(LAT/1e6 ==d_qdlat)||(LNG/1e6 ==d_qdlng) ) {
			Toast.makeText(getApplicationContext(),"您的位置需要刷新，请返回重新查看",Toast.LENGTH_LONG).show();
		} 
		pointUser = new LatLng(dlat,dlng);
		pointTaxi = new LatLng(d_qdlat,d_qdlng); 
        Log.e("Plc_QdMap",dlat+" "+dlng +" "+d_qdlat+" "+d_qdlng);
		//当前位置
		OverlayOptions ooMy = new MarkerOptions().position(pointMy).icon(bdMy)
				.zIndex(9).draggable(false).title("我的位置");
		//出租车位置
		OverlayOptions ooTaxi = new MarkerOptions().position(pointTaxi).icon(bdTaxi)
				.zIndex(11).draggable(false).title(taxi+"位置");
		//自定义文字覆盖物
		mBaiduMap = mMapView.getMap();  //获取baiduMap 操控经纬，标注  
		// Markers and text labels are kept in separate lists and added with two addOverlays calls.
		List<OverlayOptions> overlayOptions = new ArrayList<OverlayOptions>();
		List<OverlayOptions> textOption = new ArrayList<OverlayOptions>();
		overlayOptions.add(ooMy);
		overlayOptions.add(ooTaxi);
		textOption.add(new TextOptions()
				.bgColor(0xAAFFFF00)
				.fontSize(26)
				.fontColor(0xFFFF0000)
				.text("我的位置")
				.zIndex(19)
				.position(pointMy));
		textOption.add(new TextOptions()
				.bgColor(0xAAFFFF00)
				.fontSize(26)
				.fontColor(0xFFFF0000)
				.text(taxi+"位置")
				.zIndex(19)
				.position(pointTaxi));
	    //标注司机
			Bundle bundle = new Bundle();
			// The marker click listener reads only these two keys, so this draggable copy of the
			// taxi marker (zIndex 19, above the plain one at 11) is the one that carries the
			// contact data.
			bundle.putString("CarDes", "联系"+taxi+"司机");
			bundle.putString("Mob", Mob);
			OverlayOptions ooA = new MarkerOptions().position(pointTaxi).icon(bdTaxi)
					.zIndex(19).draggable(true).extraInfo(bundle);
			overlayOptions.add(ooA);	

		//通告定位是没有乘客的，不必标记 
        if(!mTag.equals("1")){
        	//标注乘客位置
			OverlayOptions ooUser = new MarkerOptions().position(pointUser).icon(bdUser).zIndex(10).draggable(false).title("乘客位置");
			// A passenger marker and label are added only in the non-notice case, matching the
			// bounds logic in onMapLoaded.
			overlayOptions.add(ooUser);
			textOption.add(new TextOptions()
				 .bgColor(0xAAFFFF00)
				 .fontSize(26)
				 .fontColor(0xFFFF0000)
				 .text("乘客位置")
				 .zIndex(19)
				 .position(pointUser));
        }
	        mBaiduMap.addOverlays(overlayOptions);
			mBaiduMap.addOverlays(textOption);

			// The camera is fitted after the map has loaded because the padding box is computed
			// from the MapView's measured width and height.
			mBaiduMap.setOnMapLoadedCallback(new OnMapLoadedCallback() {
			    @Override
			    public void onMapLoaded() {
			        List<LatLng> points = new ArrayList<LatLng>();
			        //非通告定位，司机位置，乘客位置
			        if(!mTag.equals("1")){
						// The own point joins the bounds only when a fix exists, so a missing fix
						// at zero doesn't stretch the view across the globe.
						if (LAT>1 && LNG>1){ 
							points.add(pointMy);	
						}
			        	points.add(pointUser);
				        points.add(pointTaxi);
			        }else {
			        	//通告定位，司机位置
						if (LAT>1 && LNG>1){ 
							points.add(pointMy);	
						}
				        points.add(pointTaxi);
					}
			        LatLngBounds.Builder builder = new LatLngBounds.Builder();
			        for (LatLng p : points) {
			            builder = builder.include(p);
			        }
			        LatLngBounds latlngBounds = builder.build();
			        // The points are fitted into a box 70% of the view's size, which leaves a
			        // margin; for a 1080x1600 view that is 1080*7/10 = 756 by 1600*7/10 = 1120
			        // pixels, with the multiplication done first so integer division doesn't lose
			        // the fraction.
			        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(latlngBounds,mMapView.getWidth()*7/10,mMapView.getHeight()*7/10);
					mBaiduMap.animateMapStatus(u);
			    }
			});
			// 添加标线物理响应事件
			mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {

				// A Button is built in code only to be turned into a bitmap for the info window;
				// both return paths give true, so the tap is consumed even when building the
				// window fails.
				public boolean onMarkerClick(final Marker marker) {try { 

					// 手机window系统的的view
					Button button = new Button(getApplicationContext());
					button.setBackgroundResource(R.drawable.popup);

					String carDes=(String) marker.getExtraInfo().get("CarDes"); 
					// This local Mob hides the static field, so the number dialed comes from the
					// tapped marker's bundle.
					String Mob=(String) marker.getExtraInfo().get("Mob"); 
	                button.setText(carDes+"\n\n点击拨打电话");
	                button.setTextColor(getResources().getColor(R.color.c666666));
					// popLatLng表示window要显示的位置，yOffset表示window显示的偏移量(在y轴方向上显示的偏移，因为marques是从下到上把图标编钉入地上的)
					OnInfoWindowClickListener listener = null;
					listener = new OnInfoWindowClickListener() {
						public void onInfoWindowClick() {
							// ACTION_CALL needs the call permission; any failure to start it,
							// including a refused permission, is caught and the user is asked to
							// dial by hand.
							Intent phoneIntent;try{
							//启动打电话
							phoneIntent = new Intent("android.intent.action.CALL",
								Uri.parse("tel:"+Mob)); 
							startActivity(phoneIntent);
							}catch(Throwable e){ 
								Toast.makeText(getApplicationContext(), "请打开手机的电话程序拨打", Toast.LENGTH_SHORT).show();
								e.printStackTrace(); 
							}
						}
					};
					LatLng ll = marker.getPosition(); 

					// The negative y offset of 22 lifts the window above the marker icon, which is
					// anchored at its bottom.
					mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), ll, -22, listener); 
					mBaiduMap.showInfoWindow(mInfoWindow); 

					return true;
				}catch(Throwable e){ 
					e.printStackTrace(); 
				}
				return true;
				}
			});  
		// The activity is registered with PubUtils only if every earlier setup step succeeded.
		PubUtils.addActivity(this);
	} catch (Exception e) { 
		e.printStackTrace();
	    Toast.makeText(getApplicationContext(), "界面异常，请截图反馈", Toast.LENGTH_LONG).show();
	} 

	}

	/**
	 * Builds the URL as CARURL.VURL plus the file name and optionally raises the music stream to
	 * its maximum. Preparation runs asynchronously and playback starts in the prepared callback,
	 * so this method returns before any audio plays.
	 */
	private void playVoice(String voicePath) {
		String url = CARURL.VURL + voicePath;
		try {
			audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			if (CARURL.YinLiangAuTO) { // 自动调整最大音量
				int maxVolume = audioMgr
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume,
						AudioManager.FLAG_PLAY_SOUND);
			}
			// reset() returns the player to the idle state, the only state in which setDataSource
			// is allowed; without it a second call would throw IllegalStateException into the
			// catch.
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying())
					mediaPlayer.stop();
				mediaPlayer.reset();
			}
			mediaPlayer.setDataSource(url);
			Log.e("-fname=====", url + " Plc_QdMapRec");
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// 异步准备
			mediaPlayer.prepareAsync();
			// 装载完毕回调
			mediaPlayer.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) { 
					try {
						mediaPlayer.start();
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), "语音单播放异常", Toast.LENGTH_SHORT).show();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A voice value of "0" means there is no recording, so the pickup address is shown instead.
	 */
	public void ddInfo(View v) {
		if (voice.equals("0")) {
			Toast.makeText(getApplicationContext(), "上车地点："+addr1,Toast.LENGTH_SHORT).show();

		} else { 
			Toast.makeText(getApplicationContext(), "播放语音单", Toast.LENGTH_SHORT)
					.show();
			playVoice(voice);
		}
	}

	//查看抢单记录
	public void ddRec(View v) {
		// The progress dialog shown here is dismissed by the worker thread in getQdRecData,
		// whether the request succeeds or fails.
		myDialog = new CustomProgressDialog(this);
		myDialog.setMessage("获取抢单记录,请稍侯...");
		myDialog.show();
		getQdRecData(tid);
	}

	/**
	 * The signature is the first 5 characters of md5(md5(password) + t + tid + UID + TAXI),
	 * concatenated as strings. For t = 1000, tid "7", UID "u1" and TAXI "A1", the hashed text is
	 * md5(password) followed by "10007u1A1", so the server must join the same fields in the same
	 * order.
	 */
	private void getQdRecData(String tid){ 
        String Mima = CARURL.USERPASS;
        long t = System.currentTimeMillis(); 	 
        String sig = (Md5.md5(Md5.md5(Mima) + t+tid+CARURL.UID+CARURL.TAXI)).substring(0, 5);
		String url = CARURL.NEWURL+"qd_rec.php";
		FormBody.Builder builder=new FormBody.Builder();
        builder.add("uid",CARURL.UID); 
        builder.add("t", ""+t); 
        builder.add("quxian",""+CARURL.QuXian); 
        builder.add("taximob", CARURL.USER);
        builder.add("sig",sig);
        builder.add("mima",Md5.md5(Mima));
        builder.add("tid", ""+tid); 
        builder.add("taxi", CARURL.TAXI);
        FormBody body=builder.build();  
		OkHttpClient okHttpClient = new OkHttpClient.Builder()
		.connectTimeout(10, TimeUnit.SECONDS)
		.readTimeout(20, TimeUnit.SECONDS).build();
		final Request request = new Request.Builder()
		.url(url)
		.post(body)
		.build( ); 
	    // The request runs off the main thread because execute() blocks; Looper.prepare gives this
	    // thread a looper before any code on it uses one.
	    new Thread(new Runnable() { 
		@Override public void run() { 
		Looper.prepare(); 
		try {
		Response response = okHttpClient.newCall(request).execute();
		// Get response body
		if (!response.isSuccessful()) {
		throw new IOException("Unexpected code " + response);
		}  
		if (myDialog!=null) {
			myDialog.dismiss();
		}
		String retStr = response.body().string(); 
		Log.i("OkHttp", "retStr:"+retStr); 

		// The body travels under the key "rtnPostData" to the main-thread handler, where doView
		// can show toasts and start activities.
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putString("rtnPostData", retStr);
		msg.setData(data);
		handlerOk.sendMessage(msg); // 成功，返回主线程handler，主线程可捕获到
		} catch (IOException e) {
		e.printStackTrace();
		if (myDialog!=null) myDialog.dismiss();
			}
		// The looper is quit before loop() is entered, so loop() returns at once and the thread
		// ends.
		Looper.myLooper().quit();
		Looper.loop();
		}
		}).start();
		
	} 
    /**
     * Bound to the main looper and shared by both request methods; a JSON error from doView is
     * printed and otherwise ignored.
     */
    @SuppressLint("HandlerLeak") private Handler handlerOk = new Handler(Looper.getMainLooper()) {   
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
	 * A reply of "-1" is ignored; anything else must be JSON with "result" and "msg", or a
	 * JSONException reaches the handler. For "ok" or "err" the message is toasted, for "recok" it
	 * opens Qd_Rec with the message as the "Msg" extra, and any other result does nothing.
	 */
	private void doView(String rtn) throws JSONException {
		Log.e("Plc_QdMap","rtn:" + rtn); 
		if( rtn.equals("-1")) {
			return;
		}
		JSONObject jsonObject = new JSONObject(rtn);
		String strResult = jsonObject.getString("result");
		String RtnStr = jsonObject.getString("msg");;
		if("ok".equals(strResult)){
			Toast.makeText(this,RtnStr, Toast.LENGTH_SHORT).show();
		}else if("err".equals(strResult)) { 

			Toast.makeText(this,RtnStr, Toast.LENGTH_SHORT).show(); 
		}else if("recok".equals(strResult)){ 
			Intent intent = new Intent(this, Qd_Rec.class);
			Bundle bundle3 = new Bundle();
			bundle3.putString("Title", "抢单记录");
			bundle3.putString("Msg",RtnStr); 
			intent.putExtras(bundle3);
			startActivity(intent); 
		}
	}
	
	/**
	 * Uploads a report about the taxi shown on the map. The signature is the first 5 characters of
	 * md5(md5(password) + t + UID + TAXI + taxi), so the reported plate is part of what is signed.
	 */
	private void PostOkData(short typ){ 
        String Mima = CARURL.USERPASS;
        String url = CARURL.NEWURL+"qd_jubao.php";
        long t = System.currentTimeMillis(); 	 
        String sig = (Md5.md5(Md5.md5(Mima) + t+CARURL.UID+CARURL.TAXI+taxi)).substring(0, 5);
        FormBody.Builder builder=new FormBody.Builder();
        builder.add("uid",CARURL.UID); 
        builder.add("t", ""+t); 
        builder.add("sig",sig); 
        builder.add("mima",Md5.md5(Mima));
        builder.add("addr1", addr1); 
        builder.add("pid", pid);
        builder.add("voice", voice);
        builder.add("mTag", mTag);
        // Each coordinate extra must be an integer string: "39915000" is sent unchanged, while
        // "39.9" throws NumberFormatException on the caller's thread before any request is made.
        builder.add("lng", ""+Integer.parseInt(lng));
        builder.add("lat", ""+Integer.parseInt(lat));
        builder.add("qdlat", ""+Integer.parseInt(qdlat));
        builder.add("qdlng", ""+Integer.parseInt(qdlng));
        builder.add("mylng", ""+LNG);
        builder.add("mylat", ""+LAT);
        builder.add("taxi", taxi);
        builder.add("mytaxi", CARURL.TAXI);
        // The confirm dialog in showUpdataDialog, the only caller shown, passes 0.
        builder.add("typ", ""+typ);
        builder.add("quxian", CARURL.QuXian);
        builder.add("usermob", CARURL.MOB);
        FormBody body=builder.build();  
		OkHttpClient okHttpClient = new OkHttpClient.Builder()
		.connectTimeout(10, TimeUnit.SECONDS)
		.readTimeout(20, TimeUnit.SECONDS).build(); 
		final Request request = new Request.Builder()
		.url(url)
		.post(body)
		.build( );
	    new Thread(new Runnable() { 
		@Override public void run() { 
		Looper.prepare(); 
		try {
		Response response = okHttpClient.newCall(request).execute();
		// Get response body
		if (!response.isSuccessful()) {
			// This toast is created on the worker thread, which works only because Looper.prepare
			// ran first.
			Toast.makeText(getApplicationContext(), "举报信息上传失败！请稍后再试." + "错误信息:Plc_QdMap425" + response, Toast.LENGTH_SHORT).show();
		throw new IOException("Unexpected code " + response);
		}  
		if (myDialog!=null) {
			myDialog.dismiss(); //提交后才消失圈圈
		}
		String retStr = response.body().string(); 
		Log.i("OkHttp", "retStr:"+retStr); 

		Message msg = new Message();
		Bundle data = new Bundle();
		data.putString("rtnPostData", retStr);
		msg.setData(data);
		handlerOk.sendMessage(msg); // 成功，返回主线程handler，主线程可捕获到
            }catch (Exception e) {
                Toast.makeText(getApplicationContext(), "举报信息上传失败！请稍后再试." + "错误信息:Plc_QdMap429" + e.getMessage(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                if (myDialog!=null) myDialog.dismiss();
			}
		Looper.myLooper().quit();
		Looper.loop();
		}
		}).start();
	} 

	/**
	 * Dismissing a dialog that is still showing stops it outliving its window. The bitmaps are
	 * recycled only after the map is destroyed, so the map never draws a recycled icon.
	 */
	@Override
	protected void onDestroy() {
		if (myDialog!=null && myDialog.isShowing()) {
			myDialog.dismiss(); 
		}
		super.onDestroy(); 
		mMapView.onDestroy();
		bdTaxi.recycle();
		bdUser.recycle();
		bdMy.recycle();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//在activity执行onResume时执行mMapView. onResume (), 实现地图生命周期管理
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause(); 
		//在activity执行onPause时执行mMapView. onPause (), 实现地图生命周期管理
		mMapView.onPause();
	}

	public void locate_back(View v) {
		finish();
	}
//举报
	public void jubao(View v) { 
		showUpdataDialog(taxi);
	}

	/**
	 * Confirming shows a progress dialog and sends report type 0 through PostOkData; cancelling
	 * only closes the dialog.
	 */
	protected void showUpdataDialog(String taxi) {
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("确定举报");
		builer.setMessage("确定要举报"+taxi+"?恶意举报将被记入诚信档案。");
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) {
				try { 
					// 显示正在提交举报数据
					myDialog = new CustomProgressDialog(Plc_QdMapRec.this);
					myDialog.setMessage("提交信息,请稍侯...");
					myDialog.show(); 
					PostOkData((short)0); //typ=0
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog dialog = builer.create();
		dialog.show();
	}

	
}
