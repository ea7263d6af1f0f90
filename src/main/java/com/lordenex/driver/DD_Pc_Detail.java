/*
 * Shows one taxi order passed in through Intent extras and lets the driver act on it: play the
 * order's voice recording, call or text the passenger, open the pickup map, open BiaoJi, file a
 * no-show complaint or confirm the order done. onCreate copies the extras into string fields and
 * fills the TextViews, where a literal "0" in an extra means the value was not given and selects a
 * placeholder text. The complaint and completion actions post signed forms on a worker thread.
 * Each reply comes back through a main-looper Handler whose view method toasts the server message
 * and closes the screen. Both actions go ahead only while isOK is "0", and one player field is
 * shared by every voice click and the back button.
 */
package com.lordenex.driver;

import android.annotation.SuppressLint;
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

@SuppressLint("HandlerLeak")
public class DD_Pc_Detail extends Activity {
	/**
	 * All order values arrive as strings from the launching Intent; "0" marks a missing value in
	 * Mob, Place, GotoPlace, NeedTime, fName, iLAT and iLNG, while isOK "0", "1" and "2" select
	 * the three status texts.
	 */
	private String Tag, ID, TID, Mob, iLAT, Place, GotoPlace, Fee, NeedTime, iLNG, PinChe, iLAT2, iLNG2,fName,isOK;
	private TextView tvMob, tvTag, tvPlace, tvGotoPlace, tvNeedTime, tvFee, tvPinChe, tvisOK, map;
	/**
	 * One player serves every voice click, so a new click can stop and reset the previous playback
	 * and btn_back can stop it before leaving.
	 */
	final MediaPlayerUtil mediaPlayer = new MediaPlayerUtil();

@Override
public void onCreate(Bundle savedInstanceState) {
	// Any failure while reading extras or building the screen, such as a Tag that is not a number,
	// is caught here and reported with a toast instead of ending the activity.
	try {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// remove title bar
		Window win = getWindow();
		Configuration mConfiguration = this.getResources().getConfiguration();
		int ori = mConfiguration.orientation;
		// Full screen is applied only in landscape; portrait keeps the status bar.
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.dd_pc_detail);
		tvTag = (TextView) findViewById(R.id.tag);
		tvMob = (TextView) findViewById(R.id.Mob);
		tvPlace = (TextView) findViewById(R.id.Place);
		tvGotoPlace = (TextView) findViewById(R.id.GotoPlace);
		tvNeedTime = (TextView) findViewById(R.id.NeedTime);
		tvFee = (TextView) findViewById(R.id.Fee);
		tvPinChe = (TextView) findViewById(R.id.PinChe); // 同向
		tvisOK = (TextView) findViewById(R.id.isOK);
		map = (TextView) findViewById(R.id.map);
		Bundle bundle = this.getIntent().getExtras();

		Tag = bundle.getString("Tag"); // 13位时间戳字符串
		ID = bundle.getString("ID"); // ID String 终端ID
		TID = bundle.getString("TID"); // TID String Taxi
		Mob = bundle.getString("Mob"); // Mob String 乘客手机号
		Place = bundle.getString("Place"); // Place String 乘车地点
		GotoPlace = bundle.getString("GotoPlace"); // GotoPlace String 目的地
		NeedTime = bundle.getString("NeedTime"); // NeedTime String 约车时间
		Fee = bundle.getString("Fee");
		iLAT = bundle.getString("iLAT");
		iLNG = bundle.getString("iLNG");
		iLAT2 = bundle.getString("iLAT2");
		iLNG2 = bundle.getString("iLNG2");
		PinChe = bundle.getString("PinChe"); // 拼车人数
		fName = bundle.getString("fName"); // 语音文件名
		isOK = bundle.getString("isOK"); // 订单状态
		if (bundle != null) {
			tvTag.setText(Tag);
			if (!"0".equals(Mob)) {
				tvMob.setText("乘客:" + Mob);
			} else {
				tvMob.setText("乘客:未留联系号码");
			}
			if (!"0".equals(Place)) {
				tvPlace.setText(Place);
			} else {
				tvPlace.setText("未填乘车地点");
			}
			if (!"0".equals(GotoPlace)) {
				tvGotoPlace.setText(GotoPlace);
			} else {
				tvGotoPlace.setText("未填目的地");
			}

			// Tag is read as epoch milliseconds; a non-numeric Tag throws NumberFormatException
			// and ends in the catch below with the remaining views unfilled.
			long time = Long.parseLong(Tag);
			Date date = new Date(time);
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String str = format.format(date);
			// A booked order shows its NeedTime text instead of the creation time.
			if (!"0".equals(NeedTime)) {
				str = NeedTime;
			}
			// The "0" test on NeedTime picks the immediate or booked prefix, and the replace chain
			// removes a leading year followed by a dash for the four listed years, so only month,
			// day and time remain.
			String nedt="";
			if ("0".equals(NeedTime)) {
				nedt = "即时-时间:"+str.replace("2022-", "").replace("2023-", "").replace("2020-", "").replace("2021-","");
			} else {
				nedt = "预约-时间:"+str.replace("2022-", "").replace("2023-", "").replace("2020-", "").replace("2021-","");
			}
			tvNeedTime.setText(nedt);

			// Fee shows "0元" when it is missing, the literal "0", or the text "null".
			if (!"0".equals(Fee) && !"null".equals(Fee) && Fee!=null) {
				tvFee.setText(Fee + "元");
			} else {
				tvFee.setText("0元");
			}
			tvPinChe.setText(PinChe);
			// Any PinChe value other than "0", "null" or null is shown as the shared-ride party
			// size.
			if (!"0".equals(PinChe) && !"null".equals(PinChe) && PinChe!=null) {
				tvPinChe.setText("可拼车，共" + PinChe + "人");
			} else {
				tvPinChe.setText("不拼车");
			}
			// An isOK value other than "0", "1" or "2" leaves the status view with its layout
			// text.
			if("0".equals(isOK)) {
				tvisOK.setText("已接单未处理");
			}else if("1".equals(isOK)) {
				tvisOK.setText("已处理");
			}else if("2".equals(isOK)) {
				tvisOK.setText("已投诉");
			}

			
			// Both coordinates must differ from "0" for the map to count as available; map()
			// repeats the same test when tapped.
			if(!iLAT.equals("0")&&!iLNG.equals("0")) {
				map.setText("点击查看详细位置");
			}else {
				map.setText("乘客未提供详细地图位置");
			}
			// A voice order overrides the map hint: the map, destination and pickup views all
			// become buttons that play fName, and setOnClickListener replaces whatever click
			// handling the map view had.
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
		e.printStackTrace();
		Toast.makeText(getApplicationContext(), "界面异常，请截图反馈", Toast.LENGTH_LONG).show();
	}
}


/**
 * Appends the file name to CARURL.VURL and streams it: a running playback is stopped, reset makes
 * setDataSource legal again, and prepareAsync loads without blocking the UI thread until the
 * prepared listener starts playback. Any exception is only logged, so a bad URL plays nothing.
 */
public void wavRead(String fname) {
	String fUrl = CARURL.VURL + fname;
	// MediaPlayer 在线播放URL录音
	try {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		mediaPlayer.reset();
		mediaPlayer.setDataSource(fUrl);

		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.prepareAsync();

		mediaPlayer.setOnPreparedListener(new OnPreparedListener() {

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
 * Plays the same URL as wavRead, but sets the data source before stopping and never resets the
 * player.
 */
public void wavReadBK(String fname) {
	String fUrl = CARURL.VURL + fname;
	// MediaPlayer 在线播放URL录音
	try {
		mediaPlayer.setDataSource(fUrl);

		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}

		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.prepareAsync();

		mediaPlayer.setOnPreparedListener(new OnPreparedListener() {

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
 * Stopping first keeps the recording from playing on after the screen closes.
 */
public void btn_back(View v) {
	if (mediaPlayer.isPlaying()) {
		mediaPlayer.stop();
	}
	finish();
}

/**
 * Opens BiaoJi with the passenger number and the order Tag, which is sent under the key "Pid".
 */
public void biaoji(View v) {
	Intent intent = new Intent();
	// 指定intent要启动的类
	intent.setClass(DD_Pc_Detail.this, BiaoJi.class);
	// 通过Bundle对象存储需要传递的数据
	Bundle bundle = new Bundle();
	bundle.putString("Mob", Mob);
	bundle.putString("Pid", Tag);
	// 把bundle对象assign给Intent
	intent.putExtras(bundle);
	// 调用Activity.startActivity方法启动Activity
	startActivity(intent);
}
/**
 * Receives the complaint reply on the main thread, since tousuView shows toasts and finishes the
 * activity; parsing errors are only logged.
 */
@SuppressLint("HandlerLeak") 
Handler handlerTousu = new Handler(Looper.getMainLooper()) {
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
 * Only an unhandled order (isOK "0") may be reported. The sig is the first 5 characters of
 * md5(md5(password) + t + CARURL.UID + CARURL.TAXI), with t in milliseconds here, and the password
 * itself is sent only as its md5.
 */
private void PostTousuData() {
	if("0".equals(isOK)){
		SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
		String taxiMob = sharedata.getString("mUser", "");
		String Mima = sharedata.getString("mPassword", "");
		String userTime = sharedata.getString("uid", "");
		String taxi = sharedata.getString("Taxi", "");
		long t = System.currentTimeMillis();
		String sig = Md5.md5(Md5.md5(Mima) + t + CARURL.UID + CARURL.TAXI);
		sig = sig.substring(0, 5);

		String url = CARURL.NEWURL + "tousu.php";
		FormBody.Builder params = new FormBody.Builder();
		params.add("uid", CARURL.UID); // uid 注册获得的Imei号
		params.add("t", t + ""); // 时间戳
		params.add("fuwu", "266"); // 服务器查询到的各服务器标识
		params.add("mob", taxiMob); // 接单号码-登陆系统拨打Mob的手机号
		params.add("sig", sig); // 授权码md5(md5(mima)+t+uid+taxi)前5位
		params.add("mima", Md5.md5(Mima)); // 登录系统需要
		params.add("usermob", Mob); // 乘客的手机号
		params.add("pid", Tag); // 接单时记录的pid
		params.add("tid", TID); // 接单时记录的tid
		params.add("taxi", taxi); // 接单的TAXI号码

		// The call runs on a new thread because execute() blocks; the body string is handed to
		// handlerTousu, while a non-success status or network error is only logged and no reply
		// reaches the screen.
		OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.connectTimeout(10, TimeUnit.SECONDS)
				.readTimeout(20, TimeUnit.SECONDS).build();
		final Request request = new Request.Builder().url(url)
				.post(params.build()).build();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					Response response = okHttpClient.newCall(request).execute();
					if (response.isSuccessful()) {
						String retStr = response.body().string();

						Log.i("OkHttp", "retStr:" + retStr);
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("rtnPostData", retStr);
						msg.setData(bundle);
						handlerTousu.sendMessage(msg);
					} else {
						response.close();
						throw new IOException("Unexpected code " + response);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}else {
		Toast.makeText(DD_Pc_Detail.this, "已完成的订单无法再点击爽约投诉", 0).show();
	}
}

public void tousu(View v) {
	PostTousuData();
}

/**
 * Sets CARURL.isGetCustomer, then for an unhandled order parses the result and msg keys, toasts
 * msg for "ok" or "err", and closes the screen. A reply of "-1" closes without a toast, and a
 * reply lacking either key throws before finish, so the screen stays open.
 */
public void tousuView(String rtn) throws JSONException {
	CARURL.isGetCustomer = true;
	if("0".equals(isOK)) {
		if (!rtn.equals("-1")) {
			JSONObject jsonObject = new JSONObject(rtn);
			String strResult = jsonObject.getString("result"); // ok:查询处成功,err；
			String RtnStr = jsonObject.getString("msg"); // 按返回传值赋值字符

			if ("ok".equals(strResult)) {
				Toast.makeText(DD_Pc_Detail.this, RtnStr, 0).show();
			}
			if ("err".equals(strResult)) {
				Toast.makeText(DD_Pc_Detail.this, RtnStr, 0).show();
			}
		}
		finish();
	}else {
		Toast.makeText(DD_Pc_Detail.this, "已完成的订单无法再点击爽约投诉", 0).show();
	}
}

public void btn_ok(View v) {
	finish();
}

/**
 * The flag is set before the status check, so it is set even when the toast refuses the action.
 */
public void btn_dd_ok(View v) {
	CARURL.isGetCustomer = true;
	if("0".equals(isOK)) {
		PostOkData();
	}else {
		Toast.makeText(DD_Pc_Detail.this, "已完成的订单无法再点击完成", 0).show();
	}
}

/**
 * Plays the same role as handlerTousu for the completion reply, handing it to okView.
 */
Handler handlerOk = new Handler(Looper.getMainLooper()) {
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
 * Uses the same flag, reply format and closing rules as tousuView, with completion wording in the
 * refusal toast.
 */
public void okView(String rtn) throws JSONException {
	CARURL.isGetCustomer = true;
	if("0".equals(isOK)) {
		if (!rtn.equals("-1")) {
			JSONObject jsonObject = new JSONObject(rtn);
			String strResult = jsonObject.getString("result"); // ok:查询处成功,err；
			String RtnStr = jsonObject.getString("msg"); // 按返回传值赋值字符

			if ("ok".equals(strResult)) {
				Toast.makeText(this, RtnStr, 0).show();
			}
			if ("err".equals(strResult)) {
				Toast.makeText(this, RtnStr, 0).show();
			}

		}
		finish();
	}else {
		Toast.makeText(DD_Pc_Detail.this, "已完成的订单无法再点击完成", 0).show();
	}
}

/**
 * Sends the completion along with the car's position. When any of the four cached CARURL values is
 * zero, they are refilled from the "gps" preferences: bdlat and bdlng only if they are zero, while
 * DIS (default 3000) and LocTime are always overwritten.
 */
private void PostOkData() {
	SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
	String Mob = sharedata.getString("mUser", "");
	String Mima = sharedata.getString("mPassword", "");
	String uid = sharedata.getString("uid", "");

	// Seconds, matching the stored loctime, so the freshness test below compares like units; the
	// complaint request uses milliseconds instead.
	int curTime = (int) (System.currentTimeMillis() / 1000);
	int lat = 0;
	int lng = 0;
	if (CARURL.bdlat == 0 || CARURL.bdlng == 0 || CARURL.LocTime == 0
			|| CARURL.DIS == 0) {
		SharedPreferences sharedata2 = getSharedPreferences("gps", 0);
		int iDIS = sharedata2.getInt("DIS", 3000);
		int bdlat = sharedata2.getInt("bdlat", 0);
		int bdlng = sharedata2.getInt("bdlng", 0);
		int loctime = sharedata2.getInt("loctime", 0);

		if (CARURL.bdlat == 0) {
			CARURL.bdlat = bdlat;
		}
		if (CARURL.bdlng == 0) {
			CARURL.bdlng = bdlng;
		}
		CARURL.DIS = iDIS;
		CARURL.LocTime = loctime; // gps 和 基站时间
	}
	// 定位不超过180秒才上传坐标
	if (curTime - CARURL.LocTime < 180) {
		// For example, curTime 1000 and LocTime 900 give 100, so the cached position is sent; a
		// fix 180 s or older, or none at all (LocTime 0), leaves lat and lng at 0.
		lat = CARURL.bdlat;
		lng = CARURL.bdlng;
	}

	String url = CARURL.NEWURL + "dd_ok.php";
	// Unlike the complaint, the signature also appends the order Tag and uses the seconds
	// timestamp.
	String sig = Md5.md5(Md5.md5(Mima) + curTime + CARURL.UID + CARURL.TAXI
			+ Tag);
	sig = sig.substring(0, 5);
	FormBody.Builder params = new FormBody.Builder();
	params.add("uid", uid); // uid 注册获得的Imei号
	params.add("mob", Mob); // 登录的手机号
	params.add("taximob", CARURL.USER);
	params.add("sig", sig); // 授权码md5(md5(mima)+t+uid+taxi+pid)前5位
	params.add("mima", Md5.md5(Mima));
	// The local Mob shadows the field here, so this.Mob is needed for the passenger number, while
	// mob carries the logged-in user from preferences.
	params.add("usermob", this.Mob);
	params.add("pid", Tag); // 接单时记录的pid
	params.add("tid", TID); // 接单时记录的tid
	params.add("lat", lat + "");
	params.add("lng", lng + "");
	params.add("t", curTime + ""); // 时间戳（秒）
	params.add("fuwu", "266"); // 服务器查询到的各服务器标识
	params.add("sig", sig);
	OkHttpClient okHttpClient = new OkHttpClient.Builder()
			.connectTimeout(10, TimeUnit.SECONDS)
			.readTimeout(20, TimeUnit.SECONDS).build();
	final Request request = new Request.Builder().url(url)
			.post(params.build()).build();
	// Sends in the background the same way as the complaint, with the reply routed to handlerOk.
	new Thread(new Runnable() {
		@Override
		public void run() {
			try {
				Response response = okHttpClient.newCall(request).execute();
				if (response.isSuccessful()) {
					String retStr = response.body().string();

					Log.i("OkHttp", "retStr:" + retStr);

					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("rtnPostData", retStr);
					msg.setData(bundle);
					handlerOk.sendMessage(msg);
				} else {
					response.close();
					throw new IOException("Unexpected code " + response);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}).start();
}

/**
 * ACTION_CALL dials at once and needs the CALL_PHONE permission; any failure, including a missing
 * permission, falls back to a toast.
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
 * Opens the SMS app addressed to the passenger with a prefilled greeting naming CARURL.TAXI; the
 * user still has to send it.
 */
public void mail(View v) {
	// 调用系统发送信息的activity
	try {
		Uri smsToUri = Uri.parse("smsto:" + Mob);
		Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO,
				smsToUri);
		mIntent.putExtra("sms_body", "您好！我是出租车" + CARURL.TAXI + "司机，会准时去接您！");
		startActivity(mIntent);
	} catch (Throwable e) {
		Toast.makeText(this, "请打开短信程序发短信", Toast.LENGTH_SHORT).show();
		e.printStackTrace();
	}
}

/**
 * Repeats the coordinate check from onCreate and passes the coordinates, phone number and pickup
 * text to Plc_Map with isGPS set to false.
 */
public void map(View v) {
	if(!iLAT.equals("0")&&!iLNG.equals("0")) {
		Intent intent = new Intent();
		// 指定intent要启动的类
		intent.setClass(DD_Pc_Detail.this, Plc_Map.class);
		// 通过Bundle对象存储需要传递的数据
		Bundle bundle = new Bundle();
		bundle.putString("iLAT", iLAT);
		bundle.putString("iLNG", iLNG);
		bundle.putString("Mob", Mob);
		bundle.putString("Addr", Place);
		bundle.putBoolean("isGPS", false);
		// 把bundle对象assign给Intent
		intent.putExtras(bundle);
		// 调用Activity.startActivity方法启动Activity
		startActivity(intent);
	}else {
		Toast.makeText(this, "乘客未提供详细地图位置", Toast.LENGTH_SHORT).show();
	}

}

}
