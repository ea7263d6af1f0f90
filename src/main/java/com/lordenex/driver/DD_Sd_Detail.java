/*
 * Shows the details of one order passed in through the launching Intent's extras, and lets the
 * driver act on it. onCreate copies the extras into string fields, where "0" marks an absent
 * value, and fills the text views from them. The public methods taking a View read those fields to
 * play a voice recording, call or text either phone number, open a map or the BiaoJi screen, or
 * post an order completion or a no-show complaint. Each post runs OkHttp on a new thread and hands
 * the response body to a main-looper Handler, which toasts the server's message and closes the
 * screen. Both posts and their result views act only while isOK is "0".
 */
package com.lordenex.driver;

import android.app.Activity;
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
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DD_Sd_Detail extends Activity {
	
	/**
	 * Order key taken from the extras: it is parsed as epoch milliseconds for the fallback time,
	 * and sent as "pid" in both posts and to BiaoJi.
	 */
	private String Tag;
	private String ID;

	private String TID;

	private String Mob;
	private String Mob2;
	private String Place;
	private String GotoPlace;
	private String NeedTime;
	private String Fee;
	private String PinChe;
	private String isOK;

	/**
	 * Coordinates are kept as strings; "0" in either value of a pair means no location, and the
	 * second pair goes with the destination in map2.
	 */
	private String iLAT;
	private String iLNG;
	private String iLAT2;
	private String iLNG2;
	
	/**
	 * Name of a voice recording, appended to CARURL.VURL by wavRead; "0" means the order has no
	 * recording.
	 */
	private String fName;

	private TextView tvTag;
	private TextView tvMob;
	private TextView tvPlace;
	private TextView tvGotoPlace;
	private TextView tvNeedTime;
	private TextView tvFee;
	private TextView tvPinChe;
	private TextView tvisOK;

	private TextView map;

	/**
	 * Single player shared by every playback, so a new recording stops the previous one and
	 * btn_back can halt it.
	 */
	final MediaPlayerUtil mediaPlayer = new MediaPlayerUtil();
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Must come before setContentView, because Android rejects window features requested
			// after content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			Window win = this.getWindow();
			
			Configuration mConfiguration = this.getResources()
					.getConfiguration(); // 获取设置的配置信息
			int ori = mConfiguration.orientation; // 获取屏幕方向
			// Hides the status bar only when the screen is in landscape when the activity is
			// created.
			if (ori == mConfiguration.ORIENTATION_LANDSCAPE) {
				// 横屏
				 win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}

			setContentView(R.layout.dd_sd_detail);
			tvTag = (TextView) findViewById(R.id.tag);
			tvMob = (TextView) findViewById(R.id.Mob);
			tvPlace = (TextView) findViewById(R.id.Place);
			tvGotoPlace = (TextView) findViewById(R.id.GotoPlace);
			tvNeedTime = (TextView) findViewById(R.id.NeedTime);
			tvFee = (TextView) findViewById(R.id.Fee);
			tvPinChe = (TextView) findViewById(R.id.PinChe);
			tvisOK = (TextView) findViewById(R.id.isOK);
			map = (TextView) findViewById(R.id.map);
			
            // Everything from here to the end of the block runs inside the try, so a missing extra
            // or an unparseable Tag lands in the catch below; the views filled before the failure
            // keep their text.
            Bundle bundle = getIntent().getExtras();

            Tag = bundle.getString("Tag");
			ID = bundle.getString("ID");

			TID = bundle.getString("TID");

			Mob = bundle.getString("Mob");
			Mob2 = bundle.getString("Mob2");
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
			
			
			if(bundle!=null)
			{
				tvTag.setText(Tag);
				// Each "0" sentinel is replaced by a fixed placeholder text instead of being shown
				// to the driver.
				if(!"0".equals(Mob))
		        {
					tvMob.setText("顾客:"+Mob);
		        }
		        else
		        {
		        	tvMob.setText("顾客:未留联系号码");
		        }
				
				if(!"0".equals(Place))
		        {
					tvPlace.setText(Place);
		        }
		        else
		        {
		        	tvPlace.setText("未填乘车地点");
		        }
				
				if(!"0".equals(GotoPlace))
		        {
					tvGotoPlace.setText(GotoPlace);
		        }
		        else
		        {
		        	tvGotoPlace.setText("未填目的地");
		        }
				
				// Tag is read as milliseconds since the epoch; a non-numeric Tag throws
				// NumberFormatException, which skips the rest of the view setup.
				long time = Long.parseLong(Tag);
				Date date = new Date(time);
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String strAwzTime = format.format(date);
				
				// A non-"0" NeedTime marks a booked order, and its own text replaces the time
				// derived from Tag.
				if(!"0".equals(NeedTime)){
					strAwzTime = NeedTime;
				}
				
				String nedt = "";
				if("0".equals(NeedTime)){
					// The replace chain removes a leading "2018-" through "2021-" prefix, so the
					// time shows as month-day-time; any other year stays in the text.
					nedt = "即时-时间:"+strAwzTime.replace("2018-", "").replace("2019-", "").replace("2020-", "").replace("2021-", "");
				}
				else{
					nedt = "预约-时间:"+strAwzTime.replace("2018-", "").replace("2019-", "").replace("2020-", "").replace("2021-", "");
				}
				
				tvNeedTime.setText(nedt);
				
		        // "0", the literal text "null" and a real null all show as zero yuan.
		        if(!"0".equals(Fee)&&!"null".equals(Fee)&&Fee!=null)
		        {
		        	tvFee.setText(Fee+"元");
		        }
		        else
		        {
		        	tvFee.setText("0元");
		        }
				
				tvPinChe.setText(PinChe);
				if(!"0".equals(PinChe)&&!"null".equals(PinChe)&&PinChe!=null)
		        {
					tvPinChe.setText(PinChe);
		        }
		        else
		        {
		        	tvPinChe.setText("不拼车");
		        }
				
				// Only the codes "0", "1" and "2" are mapped; any other value leaves the layout's
				// default text.
				if("0".equals(isOK))
				{
					tvisOK.setText("已接单未处理");
				}
				else if("1".equals(isOK))
				{
					tvisOK.setText("已处理");
				}
				else if("2".equals(isOK))
				{
					tvisOK.setText("已投诉");
				}
				
				if(iLAT.equals("0")||iLNG.equals("0"))
				{
					map.setText("乘客未提供详细地图位置");
				}
				else
				{
					map.setText("点击查看详细位置");
				}
				
				
				// For a voice order, the map, destination and pickup views all become tappable and
				// play the same recording, replacing the location text set above.
				if (!"0".equals(fName)) {
					map.setText("语音单-请听语音");
					map.setClickable(true);
					map.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							wavRead(fName);
						}
					});
					
					tvGotoPlace.setText("语音单-请听语音");
					tvGotoPlace.setClickable(true);
					tvGotoPlace.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							wavRead(fName);
						}
					});
					
					tvPlace.setText(Place+"(请听语音)");
					tvPlace.setClickable(true);
					tvPlace.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							wavRead(fName);
						}
					});
				}
				

			}
			
			
		} catch (Exception e) {
			// Any setup failure asks the user to take a screenshot instead of closing the screen.
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "界面异常，请截图反馈", Toast.LENGTH_LONG).show();
		}
		
	}
	
	/**
	 * Plays the recording at CARURL.VURL plus fname, streaming it asynchronously so the UI thread
	 * does not wait.
	 */
	public void wavRead(String fname) {
		String url = CARURL.VURL + fname;
		try {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();// 停止播放
			}
			// reset returns the player to its idle state, the only state from which setDataSource
			// is accepted after an earlier playback.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			// 指定音频文件的路径
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			
			// Playback starts in the prepared callback rather than here, because the data is not
			// ready until preparation finishes.
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
			    @Override
			    public void onPrepared(MediaPlayer mp) {
			        // Start the media player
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
	
	public void wavReadBK(String fname) {
		String url = CARURL.VURL + fname;
		try {
			mediaPlayer.setDataSource(url);
			if (mediaPlayer != null) {
				mediaPlayer.stop();// 停止播放
			}
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
			    @Override
			    public void onPrepared(MediaPlayer mp) {
			        // Start the media player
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
	 * Stops any voice playback before finishing, so audio does not continue after the screen
	 * closes.
	 */
	public void btn_back(View v) {
		//判断是否在播放音频
		if(mediaPlayer.isPlaying())
		{
			mediaPlayer.stop();
		}
		
		finish();
	}
	
	/**
	 * Opens BiaoJi with the first phone number and the order key; biaoji2 does the same with Mob2.
	 */
	public void biaoji(View v) {
		Intent intent = new Intent();
		intent.setClass(this, BiaoJi.class);
		Bundle bundle = new Bundle();
		bundle.putString("Mob", Mob);
		bundle.putString("Pid", Tag);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	public void biaoji2(View v) {
		Intent intent = new Intent();
		intent.setClass(this, BiaoJi.class);
		Bundle bundle = new Bundle();
		bundle.putString("Mob", Mob2);
		bundle.putString("Pid", Tag);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * Bound to the main looper, so tousuView can show toasts and finish the activity even though
	 * the message comes from the worker thread.
	 */
	Handler handlerTousu = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			String rMobData = msg.getData().getString("rtnPostData");
			try {
				tousuView(rMobData);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Sends the no-show complaint for this order, but only while isOK is "0"; otherwise it just
	 * toasts that finished orders cannot be complained about.
	 */
	private void PostTousuData() {
		if("0".equals(isOK)){
			SharedPreferences shareuser = getSharedPreferences("awztaxi",
					Activity.MODE_PRIVATE);
			String taxiMob = shareuser.getString("mUser", "");
			String Mima = shareuser.getString("mPassword", "");

			String UID = shareuser.getString("uid", "");
			String TAXI = shareuser.getString("Taxi", "");

			long t = System.currentTimeMillis();
			// The signature is the first five characters of a double hash over the hashed
			// password, the current millisecond time, CARURL.UID and CARURL.TAXI; "t" carries the
			// same time, so both sides can compute the same value.
			String sig = com.Utils.Md5.md5(com.Utils.Md5.md5(Mima) + t
					+ CARURL.UID + CARURL.TAXI).substring(0, 5);

			String url = CARURL.NEWURL + "tousu.php";

			RequestBody formBody = new FormBody.Builder()
					.add("uid", CARURL.UID).add("t", t + "")
					.add("mob", taxiMob).add("sig", sig).add("fuwu", "266")
					.add("mima", com.Utils.Md5.md5(Mima)).add("usermob", Mob)// 顾客的号码
					.add("pid", Tag).add("tid", TID).add("taxi", TAXI)
					.build();

			OkHttpClient okHttpClient = new OkHttpClient.Builder()
					.connectTimeout(10, TimeUnit.SECONDS)//设置连接超时时间
					.readTimeout(20, TimeUnit.SECONDS)//设置读取超时时间
					.build();

			final Request request = new Request.Builder()
					.url(url)// 地址
					.post(formBody)// 添加上传的参数
					.build();

			// The network call is blocking, so it runs on its own thread and returns its result
			// only through handlerTousu.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					try {
						Response response = okHttpClient.newCall(request)
								.execute();
						// A non-2xx status is turned into an IOException, so only successful
						// bodies reach the handler.
						if (!response.isSuccessful()) {
							response.close();
							throw new IOException("Unexpected code "
									+ response);
						}

						String retStr = response.body().string();
						Log.i("OkHttp", "retStr:" + retStr);

						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("rtnPostData", retStr);
						msg.setData(bundle);

						handlerTousu.sendMessage(msg);

					} catch (IOException e) {
						// On a network failure no message is sent, so the screen stays open and
						// nothing is shown to the user.
						e.printStackTrace();
					}

					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
			
		}else{
			Toast.makeText(this, "已完成的订单无法再点击爽约投诉",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	public void tousu(View v) {
		PostTousuData();
	}
	
	/**
	 * Handles the complaint response: a body of exactly "-1" is not parsed, but the activity still
	 * finishes.
	 */
	public void tousuView(String rtn) throws JSONException {
		CARURL.isGetCustomer = true;
		
		if("0".equals(isOK)){
			// The body must be JSON containing both "result" and "msg"; if either is missing,
			// getString throws, the handler catches it, and the activity stays open.
			if (!rtn.equals("-1")) {
				JSONObject jsonObject = new JSONObject(rtn);
				String strResult = jsonObject.getString("result");
				String RtnStr = jsonObject.getString("msg");
	
				if ("ok".equals(strResult)) {
					Toast.makeText(this, RtnStr, Toast.LENGTH_SHORT)
							.show();
				}
	
				if ("err".equals(strResult)) {
					Toast.makeText(this, RtnStr, Toast.LENGTH_SHORT)
							.show();
				}
	
			}
			finish();
		}else{
			Toast.makeText(this, "已完成的订单无法再点击爽约投诉",
					Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Closes the screen without stopping voice playback, unlike btn_back.
	 */
	public void btn_ok(View v) {
		finish();
	}

	/**
	 * Marks an order done; the shared flag is set before the isOK check, so it is set even when
	 * the request is refused.
	 */
	public void btn_dd_ok(View v) {
		CARURL.isGetCustomer = true;
		
		if("0".equals(isOK)){
			PostOkData();
		}else{
			Toast.makeText(this, "已完成的订单无法再点击完成",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same handling as tousuView for the completion response: "ok" and "err" both toast the
	 * server's msg, then the activity finishes.
	 */
	public void okView(String rtn) throws JSONException {
		CARURL.isGetCustomer = true;
		
		if("0".equals(isOK)){
			if (!rtn.equals("-1")) {
				JSONObject jsonObject = new JSONObject(rtn);
				String strResult = jsonObject.getString("result");
				String RtnStr = jsonObject.getString("msg");
	
				if ("ok".equals(strResult)) {
					Toast.makeText(this, RtnStr, Toast.LENGTH_SHORT)
							.show();
				}
	
				if ("err".equals(strResult)) {
					Toast.makeText(this, RtnStr, Toast.LENGTH_SHORT)
							.show();
				}
	
			}
			finish();
		}else{
			Toast.makeText(this, "已完成的订单无法再点击完成",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Main-looper counterpart of handlerTousu that routes the completion response to okView.
	 */
	Handler handlerOk = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			String rMobData = msg.getData().getString("rtnPostData");
			try {
				okView(rMobData);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Posts the completion together with the driver's location, when that location is recent
	 * enough.
	 */
	private void PostOkData() {
		SharedPreferences shareuser = getSharedPreferences("awztaxi",
				Activity.MODE_PRIVATE);
		// This local Mob is the driver's stored login and hides the customer number in the field,
		// which is why usermob uses this.Mob below.
		String Mob = shareuser.getString("mUser", "");
		String Mima = shareuser.getString("mPassword", "");

		String UID = shareuser.getString("uid", "");
		
		// Whole seconds, the same unit as CARURL.LocTime in the three-minute test below.
		int curTime = (int) (System.currentTimeMillis() / 1000);

		int iLAT = 0;
		int iLNG = 0;
		
		// If any cached value is still zero, it is reloaded from the "gps" preferences:
		// coordinates only replace zeros, while DIS (default 3000) and LocTime are always
		// overwritten.
		if (CARURL.bdlat == 0 || CARURL.bdlng == 0||CARURL.LocTime==0||CARURL.DIS==0) {
			SharedPreferences sharegps = getSharedPreferences("gps",
					Activity.MODE_PRIVATE);
			int iDIS = sharegps.getInt("DIS", 3000);
			int bdlat = sharegps.getInt("bdlat", 0);
			int bdlng = sharegps.getInt("bdlng", 0);
			int loctime = sharegps.getInt("loctime", 0);
			

			if (CARURL.bdlat == 0) {
				CARURL.bdlat = bdlat;
			}
			if (CARURL.bdlng == 0) {
				CARURL.bdlng = bdlng;
			}
			
			CARURL.DIS = iDIS;
			CARURL.LocTime = loctime;
		}

		// 3分钟
		if (curTime - CARURL.LocTime < 180) {
			// Sent only when the fix is under 180 seconds old; with LocTime 1000, a time of 1150
			// sends the coordinates, while 1200 gives 200 and sends lat and lng as 0.
			iLAT = CARURL.bdlat;
			iLNG = CARURL.bdlng;
		}

		String url = CARURL.NEWURL + "dd_ok.php";

		// Unlike the complaint signature, this one uses seconds and also appends the order key Tag
		// before hashing.
		String sig = com.Utils.Md5.md5(
				com.Utils.Md5.md5(Mima) + curTime + CARURL.UID + CARURL.TAXI
						+ Tag)
				.substring(0, 5);

		RequestBody formBody = new FormBody.Builder()
				.add("uid", UID).add("mob", Mob)
				.add("taximob", CARURL.USER)
				.add("sig", sig)
				.add("mima", com.Utils.Md5.md5(Mima))
				.add("usermob", this.Mob)
				.add("pid", Tag)
				.add("tid", TID)
				.add("lat", iLAT +"")
				.add("lng", iLNG +"")
				.add("t", curTime+"")
				.add("fuwu", "266")
				.add("sig", sig)
				.build();

		OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.connectTimeout(10, TimeUnit.SECONDS)//设置连接超时时间
				.readTimeout(20, TimeUnit.SECONDS)//设置读取超时时间
				.build();

		final Request request = new Request.Builder()
				.url(url)// 地址
				.post(formBody)// 添加上传的参数
				.build();

		// Runs the blocking call off the UI thread; the body reaches okView through handlerOk, and
		// an IOException only prints a trace.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Response response = okHttpClient.newCall(request).execute();
					if (!response.isSuccessful()) {
						response.close();
						throw new IOException("Unexpected code " + response);
					}

					String retStr = response.body().string();
					Log.i("OkHttp", "retStr:" + retStr);

					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("rtnPostData", retStr);
					msg.setData(bundle);

					handlerOk.sendMessage(msg);

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Dials the first number directly; any Throwable, such as a denied call permission or a
	 * missing dialer, falls back to a toast.
	 */
	public void phone(View v) {
		try {
			Intent phoneIntent = new Intent(
					"android.intent.action.CALL", Uri.parse("tel:"
							+ Mob));
			startActivity(phoneIntent);
		} catch (Throwable e) {
			Toast.makeText(this, "请打开手机的电话程序拨打", Toast.LENGTH_SHORT)
					.show();
			e.printStackTrace();
		}
	}

	/**
	 * Opens the SMS app addressed to the first number, with a greeting that includes CARURL.TAXI
	 * already filled in.
	 */
	public void mail(View v) {
		// 发短信
		try {
			Uri smsToUri = Uri.parse("smsto:"
					+ Mob);
			// 创建一个Action_SendTO的Intent
			Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			String sb = "您好！我是出租车" + CARURL.TAXI + "司机，会准时去接您！";
			mIntent.putExtra("sms_body", sb);
			startActivity(mIntent);
		} catch (Throwable e) {
			Toast.makeText(this, "请打开短信程序发短信", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens Plc_Map on the pickup position and address; isGPS false is passed along with the
	 * coordinates to that screen.
	 */
	public void map(View v) {
		if(iLAT.equals("0")||iLNG.equals("0"))
		{
			Toast.makeText(this, "乘客未提供详细地图位置", Toast.LENGTH_SHORT).show();
		}
		else
		{
			Intent intent = new Intent();
			intent.setClass(this, Plc_Map.class);
			Bundle bundle = new Bundle();
			bundle.putString("iLAT", this.iLAT);
			bundle.putString("iLNG", this.iLNG);
			bundle.putString("Mob", this.Mob);
			
			bundle.putString("Addr", this.Place);
			
			bundle.putBoolean("isGPS", false);
	
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * Same as phone, but for the second number Mob2.
	 */
	public void phone2(View v) {
		try {
			Intent phoneIntent = new Intent(
					"android.intent.action.CALL", Uri.parse("tel:"
							+ Mob2));
			startActivity(phoneIntent);
		} catch (Throwable e) {
			Toast.makeText(this, "请打开手机的电话程序拨打", Toast.LENGTH_SHORT)
					.show();
			e.printStackTrace();
		}
	}

	public void mail2(View v) {
		// 发短信
		try {
			Uri smsToUri = Uri.parse("smsto:"
					+ Mob2);
			// 创建一个Action_SendTO的Intent
			Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			String sb = "您好！我是出租车" + CARURL.TAXI + "司机，会准时去接您！";
			mIntent.putExtra("sms_body", sb);
			startActivity(mIntent);
		} catch (Throwable e) {
			Toast.makeText(this, "请打开短信程序发短信", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as map, but for the second coordinate pair and the destination text.
	 */
	public void map2(View v) {
		if(iLAT2.equals("0")||iLNG2.equals("0"))
		{
			Toast.makeText(this, "乘客未提供详细地图位置", Toast.LENGTH_SHORT).show();
		}
		else
		{
			Intent intent = new Intent();
			intent.setClass(this, Plc_Map.class);
			Bundle bundle = new Bundle();
			bundle.putString("iLAT", this.iLAT2);
			bundle.putString("iLNG", this.iLNG2);
			bundle.putString("Mob", this.Mob2);
			
			bundle.putString("Addr", this.GotoPlace);
			
			bundle.putBoolean("isGPS", false);
	
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
}
