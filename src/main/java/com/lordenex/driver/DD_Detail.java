/*
 * Shows one taxi order passed in through the launching Intent's extras. From it the driver can
 * play a voice order, call or text the passenger, open a map, mark the passenger, and confirm or
 * report the order to the server. onCreate copies the extras into static fields, and the button
 * handlers read those fields later. The confirm and report paths build a signed form POST, send it
 * with OkHttp on a new thread, and pass the response body to the main thread through handlerOk or
 * handlerTousu. Their callbacks parse the JSON, show a toast, delete the order from the DBManager
 * store on "ok" and close the screen.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.Utils.Md5;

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

public class DD_Detail extends Activity { //订单受理
	/**
	 * Views and order data are static, so they are shared by every instance of this activity, and
	 * a newly created instance overwrites what an older one stored.
	 */
	private static TextView tvTag;
	private static TextView tvMob;
	private static TextView tvPlace;
	private static TextView tvGotoPlace;
	private static TextView tvNeedTime;
	private static TextView tvFee;
	private static TextView tvPinChe;
	private static TextView tvisOK;
	private static TextView map;
	/**
	 * One player serves every playback; wavRead resets it before each new source, so a new
	 * recording replaces the one playing.
	 */
	private static final MediaPlayerUtil mediaPlayer =new MediaPlayerUtil();
	/**
	 * Tag is used both as the order id sent as "pid" and, in onCreate, as a time in epoch
	 * milliseconds.
	 */
	private static String Tag;
	private static String ID;
	private static String TID;
	private static String Mob;
	private static String Place;
	private static String GotoPlace;
	private static String NeedTime;
	private static String Fee;
	private static String iLAT;
	private static String iLNG;
	private static String iLAT2;
	private static String iLNG2;
	private static String PinChe;
	private static String fName;
	private static String isOK;
	private static DBManager mgr;
	/**
	 * Shared by both requests: created in tousu or PostOkData, dismissed by the worker thread, the
	 * result callbacks or onDestroy.
	 */
	private static CustomProgressDialog myDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Window features must be requested before setContentView, which is why this comes
			// first.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			Window win = this.getWindow();
			// These flags let the order screen appear over the lock screen and wake the display.
			win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
			Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
			int ori = mConfiguration.orientation; //获取屏幕方向
			if (ori == Configuration.ORIENTATION_LANDSCAPE) {
				//--在横屏下隐藏任务栏；
				win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}

			setContentView(R.layout.dd_detail);	
			tvTag = (TextView) findViewById(R.id.tag);
			tvMob = (TextView) findViewById(R.id.Mob);
			tvPlace = (TextView) findViewById(R.id.Place);
			tvGotoPlace = (TextView) findViewById(R.id.GotoPlace);
			tvNeedTime = (TextView) findViewById(R.id.NeedTime);
			tvFee = (TextView) findViewById(R.id.Fee);
			tvPinChe = (TextView) findViewById(R.id.PinChe);
			tvisOK = (TextView) findViewById(R.id.isOK);
			map = (TextView) findViewById(R.id.map);
			mgr = new DBManager(this);
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			// A key missing from the extras leaves its field null, and later equals calls on it
			// may throw into the outer catch.
			Tag = bundle.getString("Tag");
			ID = bundle.getString("ID");
			TID = bundle.getString("TID");
			Mob = bundle.getString("Mob");
			Place = bundle.getString("Place");
			GotoPlace = bundle.getString("GotoPlace");
			NeedTime = bundle.getString("NeedTime");
			Fee = bundle.getString("Fee");
			iLAT = bundle.getString("iLAT");
			iLNG = bundle.getString("iLNG");
			iLAT2 = bundle.getString("iLAT2");
			iLNG2 = bundle.getString("iLNG2");
			PinChe = bundle.getString("PinChe");
			fName = bundle.getString("fName");
			isOK = bundle.getString("isOK");
			if(bundle != null){
				tvTag.setText(Tag);
				// Throughout, the string "0" is the marker for a value the passenger did not
				// supply.
				if(!"0".equals(Mob))
					tvMob.setText("乘客:" + Mob);
				else tvMob.setText("乘客:未留联系号码");
				if(!"0".equals(Place))
					tvPlace.setText(Place);
				else  tvPlace.setText("未填乘车地点");
				if(!"0".equals(GotoPlace))
					tvGotoPlace.setText(GotoPlace);
				else tvGotoPlace.setText("未填目的地");
				// A non-numeric Tag throws NumberFormatException here, so the views below stay
				// unfilled and the catch shows the error toast.
				long time=Long.parseLong(Tag);
				Date date=new Date(time);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String newTime=sdf.format(date);
				String nedt;
				// A supplied NeedTime replaces the time derived from Tag; only orders without one
				// get the "即时" prefix.
				if(!"0".equals(NeedTime))
					newTime= NeedTime;
				// Removes a leading year from a fixed list so only month, day and time show; a
				// year outside that list stays in the text.
				if("0".equals(NeedTime))
					nedt = "即时-时间:" + newTime.replace("2022-", "").replace("2023-", "").replace("2020-", "").replace("2021-", "");
						else
					nedt = "时间:" + newTime.replace("2022-", "").replace("2023-", "").replace("2020-", "").replace("2021-", "");
				tvNeedTime.setText(nedt);
				// The two equals calls are null-safe, so a null Fee reaches the last test; the
				// text "null" is also shown as zero.
				if(!"0".equals(Fee) && !"null".equals(Fee) && Fee!= null)
					tvFee.setText(Fee + "元");
				else tvFee.setText("0元");
				tvPinChe.setText(PinChe);
				if(!"0".equals(PinChe) && !"null".equals(PinChe) && PinChe!= null)
					tvPinChe.setText("可拼车，共" + PinChe + "人");
				else tvPinChe.setText("不拼车");
				// Any value other than 0, 1 or 2 leaves the layout's own text in place.
				if("0".equals(isOK)) {
					tvisOK.setText("已接单未处理");
				}else
					if("1".equals(isOK)) {
						tvisOK.setText("已处理");
					}else
						if("2".equals(isOK)) {
							tvisOK.setText("已投诉");
						}
				// A null iLAT or iLNG throws here, and the outer catch then shows the error toast.
				if(iLAT.equals("0") || iLNG.equals("0")){
					map.setText("乘客未提供详细地图位置");
				}else
					map.setText("点击查看详细位置");
				// For a voice order this replaces the map text set just above, and the map,
				// destination and pickup views all play the same recording when tapped.
				if(!"0".equals(fName)) {
					map.setText("语音单-请听语音");
					map.setClickable(true);
					map.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							wavRead(fName);
						}  
					});
					tvGotoPlace.setText("语音单-请听语音");
					tvGotoPlace.setClickable(true);
					tvGotoPlace.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							wavRead(fName);
						}  
					});
					tvPlace.setText(Place +"(请听语音)");
					tvPlace.setClickable(true);
					tvPlace.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							wavRead(fName);
						}  
					});
				}
			}
			PubUtils.addActivity(this);
		}catch(Exception e){
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "界面异常，请截图反馈", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing a still-showing dialog before the window goes away keeps Android from
		// reporting a leaked window.
		if(myDialog!=null&&myDialog.isShowing()){
			myDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Stops any current playback and calls reset to return the player to its idle state, where
	 * setDataSource is allowed. It then loads CARURL.VURL plus the file name and prepares
	 * asynchronously. The listener starts playback once preparation finishes, and every exception
	 * is printed and ignored.
	 */
	private void wavRead(String fname) {	
		String wavName = CARURL.VURL + fname;
		try {
			if(mediaPlayer.isPlaying()){
				mediaPlayer.stop();
			}
			mediaPlayer.reset();
			mediaPlayer.setDataSource(wavName);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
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
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void wavReadBK(String fname) {	
		String wavName = CARURL.VURL + fname;
		try {
			mediaPlayer.setDataSource(wavName);
			if (mediaPlayer != null) {
				mediaPlayer.stop();
			}
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.prepareAsync();	  
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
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
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The player is static, so it is stopped here; otherwise audio would continue after this
	 * screen closes.
	 */
	public void btn_back(View v) {
		if(mediaPlayer.isPlaying()){
			mediaPlayer.stop();
		}
		finish();
	}
	
	/**
	 * Opens BiaoJi with the passenger number and this order's Tag under the key "Pid".
	 */
	public void biaoji(View v) {
		Intent intent = new Intent();
		intent.setClass(this,BiaoJi.class);   
		Bundle bundle = new Bundle();
		bundle.putString("Mob", Mob);
		bundle.putString("Pid", Tag);
		intent.putExtras(bundle);
		startActivity(intent);
	}
		
	// post 提交投诉数据	
	private void PostTousuData() {
		if("0".equals(isOK)){
			SharedPreferences sharedata = getSharedPreferences("awztaxi", Context.MODE_PRIVATE);
			String taxiMob = sharedata.getString("mUser", "");
			String Mima = sharedata.getString("mPassword", "");
			String uid = sharedata.getString("uid", "");
			String taxi = sharedata.getString("Taxi", "");
			long t = System.currentTimeMillis();
			String sig = Md5.md5(Md5.md5(Mima) + t + CARURL.UID + CARURL.TAXI).substring(0,5);

			String url = CARURL.NEWURL + "tousu.php";
			FormBody.Builder params = new FormBody.Builder();
			params.add("uid", CARURL.UID);
			params.add("t", t+ "");
			params.add("mob", taxiMob);
			params.add("fuwu", "272");
			params.add("sig", sig);
			params.add("mima", Md5.md5(Mima));
			params.add("usermob", Mob);
			params.add("pid", Tag);
			params.add("tid", TID);		
			params.add("taxi", taxi);
			final OkHttpClient okHttpClient = new OkHttpClient.Builder()
			.connectTimeout(10, TimeUnit.SECONDS)
			.readTimeout(20, TimeUnit.SECONDS)
			.build();
			final Request request = new Request.Builder().url(url).post(params.build()).build();
			new Thread(new Runnable(){
				@Override
				public void run() {
					Looper.prepare();
					try {  
						Response response = okHttpClient.newCall(request).execute();
						if (!response.isSuccessful()) {
							response.close();
							throw new IOException("Unexpected code " + response);
						}else{
							if(myDialog != null){
								myDialog.dismiss();
							}
							String strResult = response.body().string();
							Log.i("OkHttp", "retStr:"+strResult);	
							Message msg = new Message();
							Bundle data = new Bundle();
							data.putString("rtnPostData", strResult);
							msg.setData(data); 			
							handlerTousu.sendMessage(msg);  
						}
					}catch(IOException e){
						e.printStackTrace();
					}
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		}else  Toast.makeText(this, "已完成的订单无法再点击爽约投诉",Toast.LENGTH_SHORT).show();
		// Runs as soon as the thread is started, without waiting for the response.
		if(myDialog!=null) {
			myDialog.dismiss();
		}
	}
	
	/**
	 * Bound to the main looper so tousuView can touch views and show toasts; exceptions from
	 * parsing are printed and dropped.
	 */
	private Handler handlerTousu = new Handler(Looper.getMainLooper()) {   	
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
	 * Shows the progress dialog before PostTousuData, which dismisses it again on most paths.
	 */
	public void tousu(View v) {
		myDialog = new CustomProgressDialog(this);	
		myDialog.setMessage("处理中,请稍侯...");
		myDialog.show();
		PostTousuData();
	}
	
	/**
	 * A body of "-1" skips parsing. Otherwise "result" decides the outcome: "ok" removes the
	 * order, keyed by Tag as a long, from the local store. Every call ends by closing the screen,
	 * whatever the result.
	 */
	private void tousuView(String rtn) throws JSONException{
		CARURL.isGetCustomer = true;
		String strResult;
		String RtnStr;
		if(!rtn.equals("-1")) {
			JSONObject jsonObject = new JSONObject(rtn);
			strResult = jsonObject.getString("result");
			RtnStr = jsonObject.getString("msg");
			if("ok".equals(strResult)){
				Toast.makeText(this, RtnStr, Toast.LENGTH_SHORT).show();			
				PlayVoice.play(this,"submission_successful","提交成功",true);
				mgr.deletePid(Long.parseLong(Tag));
			}
			if("err".equals(strResult)){
				Toast.makeText(this, RtnStr, Toast.LENGTH_SHORT).show();	
			}
		}
		finish();
	}
	
	public void btn_ok(View v) {
		finish();
	}
	
	/**
	 * The server request is made only for an order not yet handled (isOK "0"); other states just
	 * show a toast.
	 */
	public void btn_dd_ok(View v) {
		CARURL.isGetCustomer = true;
		if("0".equals(isOK)){
			PostOkData();
		}else {
			Toast.makeText(this, "已完成的订单无法再点击完成",Toast.LENGTH_SHORT).show();
			if(myDialog!=null) {
				myDialog.dismiss();
			}
		}
	}
		
	/**
	 * "500" is not an HTTP status but a marker that PostOkData posts after any IOException,
	 * including a non-2xx reply. The screen closes only when isOK is "0" and the reply is not
	 * "500", so the driver can retry after a timeout.
	 */
	private void okView(String rtn) throws JSONException{
		CARURL.isGetCustomer = true;
		if(rtn.equals("500")){
			Toast.makeText(this, "确认超时，请重试", Toast.LENGTH_SHORT).show();		
			PlayVoice.play(this,"order_confirmation_failed_please_try_again","确认超时，请重试",true);
		}else {
			if("0".equals(isOK)){
				String strResult;
				String RtnStr;
				if(!rtn.equals("-1")) {
					JSONObject jsonObject = new JSONObject(rtn);
					strResult = jsonObject.getString("result");
					RtnStr = jsonObject.getString("msg");
					if("ok".equals(strResult)){
						Toast.makeText(this, RtnStr, Toast.LENGTH_SHORT).show();
						PlayVoice.play(this,"the_order_has_been_confirmed","订单已确认",true);
						mgr.deletePid(Long.parseLong(Tag));
					}
					if("err".equals(strResult)){
						Toast.makeText(this, RtnStr, Toast.LENGTH_SHORT).show();
						PlayVoice.play(this,"order_confirmation_failed_please_try_again","订单确认失败，请重试",true);
					}
				}
				finish();
			}else {
				Toast.makeText(this, "已完成的订单无法再点击完成",Toast.LENGTH_SHORT).show();
			}
		}
		if(myDialog!=null) {
			myDialog.dismiss();
		}
	}
	/**
	 * Location falls back to the "gps" preferences when any global value is zero. Coordinates are
	 * sent only if LocTime is less than 180 seconds old; otherwise lat and lng go out as 0.
	 * Example: curTime 1000 and LocTime 850 give 150, so they are sent; LocTime 700 gives 300, so
	 * zeros are sent.
	 */
	private void PostOkData() {
		myDialog = new CustomProgressDialog(this);	
		myDialog.setMessage("处理中,请稍侯...");
		myDialog.show();
		SharedPreferences sharedata = getSharedPreferences("awztaxi", Context.MODE_PRIVATE);
		// This local Mob shadows the static field, which is why the passenger number below is read
		// as DD_Detail.Mob.
		final String Mob = sharedata.getString("mUser", "");
		final String Mima = sharedata.getString("mPassword", "");
		final String uid = sharedata.getString("uid", "");
		int curTime = (int) (System.currentTimeMillis()/1000);
		int lat = 0;
		int lng = 0;
		int iDIS = 3000;
		// Stored values are copied into CARURL so later calls can use them; DIS and LocTime are
		// always overwritten, but the coordinates only where they were zero.
		if(CARURL.bdlat == 0 || CARURL.bdlng == 0 || CARURL.LocTime == 0 || CARURL.DIS == 0){
			SharedPreferences sharedata2 = getSharedPreferences("gps", 0);
			//如果没有过GPS定位就从上一次存储的lat，lng中取
			iDIS = sharedata2.getInt("DIS", 3000);
			int bdlat = sharedata2.getInt("bdlat", 0);
			int bdlng = sharedata2.getInt("bdlng", 0);
			int loctime = sharedata2.getInt("loctime", 0);		
			if(CARURL.bdlat == 0) CARURL.bdlat = bdlat;
			if(CARURL.bdlng == 0) CARURL.bdlng = bdlng;
			CARURL.DIS = iDIS;
			CARURL.LocTime = loctime;
		}
		if(curTime - CARURL.LocTime < 180) { //获取的位置数据3分钟内
			lat = CARURL.bdlat;
			lng = CARURL.bdlng;
		}
		String url = CARURL.NEWURL + "dd_ok.php";
		// Unlike the report signature, this one uses curTime in seconds and appends Tag before
		// hashing.
		String sig=Md5.md5(Md5.md5(Mima) + curTime + CARURL.UID + CARURL.TAXI + Tag).substring(0,5);
		FormBody.Builder params = new FormBody.Builder();
		params.add("uid", uid);
		params.add("mob", Mob);
		params.add("taximob", CARURL.USER);
		params.add("sig", sig);
		params.add("mima", Md5.md5(Mima));
		params.add("usermob", DD_Detail.Mob);
		params.add("pid", Tag);
		params.add("tid",TID);
		params.add("lat", lat + "");
		params.add("lng", lng + "");
		params.add("t", curTime+ "");
		params.add("fuwu", "272");
		params.add("sig", sig);
		final OkHttpClient okHttpClient = new OkHttpClient.Builder()
		.connectTimeout(10, TimeUnit.SECONDS)
		.readTimeout(20, TimeUnit.SECONDS)
		.build();
		final Request request = new Request.Builder().url(url).post(params.build()).build();
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {  
					Response response = okHttpClient.newCall(request).execute();
					if (!response.isSuccessful()) {
						if(myDialog != null){
							myDialog.dismiss();
						}
						response.close();
						throw new IOException("Unexpected code " + response);
					}else{
						if(myDialog != null){
							myDialog.dismiss();
						}
						String strResult = response.body().string();
						Log.i("OkHttp", "retStr:"+strResult);	
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putString("rtnPostData", strResult);
						msg.setData(data); 			
						handlerOk.sendMessage(msg);  
					}
				} catch (IOException e) {
					e.printStackTrace();
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("rtnPostData", "500");
					msg.setData(data);
					handlerOk.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Delivers the confirmation result on the main thread; any exception thrown by okView is
	 * printed and dropped.
	 */
	private Handler handlerOk = new Handler(Looper.getMainLooper()) {   	
		public void handleMessage(Message msg) {   
			String returncode = msg.getData().getString("rtnPostData");
			try {
				okView(returncode);
			} catch (Exception e) {
				e.printStackTrace();			
			}
		}   
	};

	/**
	 * ACTION_CALL dials at once and needs the CALL_PHONE permission; a SecurityException or
	 * missing handler ends in the toast.
	 */
	public void phone(View v) {
		try {
			Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + Mob));  
			startActivity(phoneIntent);
		} catch (Throwable e) {
			Toast.makeText(this, "请打开手机的电话程序拨打",Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * The smsto URI opens a messaging app addressed to the passenger, with a message that includes
	 * this taxi's CARURL.TAXI value.
	 */
	public void mail(View v) {
		try {
			Uri smsToUri = Uri.parse("smsto:" + Mob);
			Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO,smsToUri);
			mIntent.putExtra("sms_body", "您好！我是出租车" + CARURL.TAXI+ "司机，会准时去接您！");
			startActivity(mIntent);			
		} catch (Throwable e) {
			Toast.makeText(this, "请打开短信程序发短信",Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same "0" marker test as onCreate, and passes isGPS false along with the passenger's
	 * coordinates, number and pickup address.
	 */
	public void map(View v) { //运行Plc_Map地图模块
		if(iLAT.equals("0") || iLNG.equals("0")){
			Toast.makeText(this, "乘客未提供详细地图位置", Toast.LENGTH_SHORT).show();
		}else{
			Intent intent = new Intent();
			intent.setClass(this,Plc_Map.class);   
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
	
}
