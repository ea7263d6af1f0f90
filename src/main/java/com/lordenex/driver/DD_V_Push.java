/*
 * Shows a just-grabbed taxi order over the lock screen, fills static order fields from the
 * launching Intent's extras, announces the order by text-to-speech and can dial the passenger
 * automatically. The driver's actions (confirm pickup, report a no-show, cancel) each post a
 * signed form with OkHttp on a new thread. The response body, or the marker "500" on failure, goes
 * to a main-looper Handler, which parses the JSON result and msg. On "ok" the handler deletes the
 * order from DBManager and returns to MainActivity through CloseView. The shared flags
 * CARURL.isGetCustomer and CARURL.isPlaying are cleared in onCreate and onResume to stop new order
 * intake, and are set back once the order is resolved or when it is a test order.
 */
package com.lordenex.driver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.Utils.Md5;
import com.lordenex.Utils.TTSUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DD_V_Push extends Activity {

	/**
	 * Local order store; used here to read the grab time, record and check dialing by TID, and
	 * delete the order row by pid.
	 */
	private static DBManager mgr;
	/**
	 * Sent as "pid" in every post and parsed with Long.parseLong on deletion, so a non-numeric
	 * value throws at that point; for reservation orders it is also shown as the pickup time.
	 */
	private static String Tag;// 用pid来做主键
	/**
	 * Parsed with Integer.parseInt for every DBManager call; onCreate replaces a missing or empty
	 * value with "0".
	 */
	private static String TID;
	/**
	 * Only "6" turns on the distance text, the map link and the navigation button; onCreate
	 * defaults it to "0" when absent.
	 */
	private static String mTag;
	private static String ID;
	private static String Mob;
	private static String Place;
	private static String fName;
	private static String NeedTime;
	private static String Fee;
	/**
	 * iLAT and iLNG are strings where "0" means no passenger position; daohang reads them as
	 * integer millionths of a degree.
	 */
	private static String iLAT;
	private static String iLNG;
	private static String iLAT2;
	private static String iLNG2;
	/**
	 * Distance in metres, shown only when mTag is "6".
	 */
	private static int DIS;
	private static boolean isNew = false;
	/**
	 * Marks a training order: no server post, no dialing, and closing returns to MainActivity
	 * without clearing the task.
	 */
	private static boolean isTest = false;
	/**
	 * Raw reservation flag from the extras; "1" sets isNotGet, and "0" or a missing key clears it.
	 * Any other value leaves isNotGet as it was, because both fields are static.
	 */
	private static String strNotGet = "0";
	private static boolean isNotGet = false;

	/**
	 * Set from the extras and defaults to "1" when missing; "0" makes the auto-dial task announce
	 * a wait and sleep 22 seconds before calling.
	 */
	private static String fASt = "1";// 语音类型-系统自动拨打0 人工拨打1
	/**
	 * Spoken on open; its GB2312 byte length divided by 3 also sets the auto-dial delay.
	 */
	private static String readStr;
	private TextView tvTag, tvMob, tvPlace, tvGotoPlace, tvNeedTime,
			tvisOK, tvMap;
	private TextView tvDIS, tvFee, tvPinChe;
	/**
	 * Order state from the extras; confirm and complaint are only posted when it is "0".
	 */
	private static String isOK;
	private Button btn_ok, btn_dh;
	private static List<DD> sysmsgs = null;
	/**
	 * Epoch seconds read from DBManager for this TID; btn_back compares the current time against
	 * it.
	 */
	private static int getTime = 0;
	private static int MaxID = 0;

	private CustomProgressDialog myDialog = null;

	/**
	 * Static player shared by all instances; CloseView stops it if it is playing.
	 */
	private static MediaPlayer mediaPlayer = new MediaPlayer();

	/**
	 * Logs text-to-speech status codes only; ttsRead posts 1 before speaking and -1 when speaking
	 * throws. The no-argument Handler binds to the looper of the creating thread, which is the
	 * main thread for an Activity field.
	 */
	private Handler handlerAisound = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				if (msg.what == 1) {
					Log.e("272handlerBaiduAisound", "1-DD_V_Push正在朗读");
				}
				if (msg.what == 2) {
					Log.e("272handlerBaiduAisound",
							"2-DD_V_Push朗读完毕,广播获得。");
				}
				if (msg.what == -1) {
					Log.e("277handlerBaiduAisound", "-1DD_V_Push朗读失败请重试");
				}
				if (msg.what == -2) {
					Log.e("282handlerBaiduAisound", "-2DD_V_Push加载语音库失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Bound to the main looper so that tousuView can touch views; the key "rtnPostData" carries
	 * the server body or "500".
	 */
	private Handler handlerTousu = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			String returncode = msg.getData().getString("rtnPostData"); // 这里就是服务器响应回来的数据。
			try {
				tousuView(returncode);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * Main-looper receiver for PostOkData's result, passed to okView.
	 */
	private Handler handlerOk = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			String returncode = msg.getData().getString("rtnPostData"); // 这里就是服务器响应回来的数据。
			try {
				okView(returncode);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Main-looper receiver for cancel's result, passed to rePushView.
	 */
	private Handler handlerRePush = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			String returncode = msg.getData().getString("rtnPostData"); // 这里就是服务器响应回来的数据。
			try {
				rePushView(returncode);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Last resumed activity in the whole process, tracked by the lifecycle callbacks registered in
	 * init.
	 */
	private static Activity currentActivity = null;
	/**
	 * Guards init so the callbacks are registered once per process, even though every onCreate
	 * calls init.
	 */
	private static boolean lifecycleRegistered = false;

	/**
	 * Registers application-wide callbacks that record the resumed activity and clear it when that
	 * same activity is destroyed.
	 */
	public static void init(final Context context) {
		if (lifecycleRegistered) {
			return;
		}
		lifecycleRegistered = true;
		((Application) context.getApplicationContext())
				.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

					@Override
					public void onActivityCreated(Activity activity,
							Bundle savedInstanceState) {
					}

					@Override
					public void onActivityStarted(Activity activity) {
					}

					@Override
					public void onActivityResumed(Activity activity) {
						currentActivity = activity;
					}

					@Override
					public void onActivityPaused(Activity activity) {
					}

					@Override
					public void onActivityStopped(Activity activity) {
					}

					@Override
					public void onActivitySaveInstanceState(Activity activity,
							Bundle outState) {
					}

					@Override
					public void onActivityDestroyed(Activity activity) {
						if (currentActivity == activity) {
							currentActivity = null;
						}
					}
				});
	}

	/**
	 * True only when the last resumed activity's class name equals "com.lordenex.driver.DD_Push",
	 * which is a different class from this one.
	 */
	public static boolean isTargetForeground() {
		return currentActivity != null
				&& currentActivity.getClass().getName()
						.equals("com.lordenex.driver.DD_Push");
	}

	/**
	 * Runs the delayed auto-dial task. phone, dailPhone and onDestroy cancel it, and a cancelled
	 * Timer cannot be scheduled again.
	 */
	Timer timer = new Timer();

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
			final Window win = getWindow();
			// These four flags let the window appear over the keyguard, dismiss it, wake the
			// screen and keep the screen on while the order is shown.
			win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 这两句可以置于锁屏上。4.2+4.4
			win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);// 点亮屏幕

			// 如果横屏全屏不显示标题
			Configuration mConfiguration = this.getResources()
					.getConfiguration(); // 获取设置的配置信息
			int ori = mConfiguration.orientation; // 获取屏幕方向
			if (ori == Configuration.ORIENTATION_LANDSCAPE) {
				win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}

			init(this);// 监控界面是否在前台

			setContentView(R.layout.dd_v_push);

			// Stops new orders from being accepted while this order is on screen.
			CARURL.isGetCustomer = false;
			sysmsgs = new ArrayList<DD>();

			tvTag = (TextView) findViewById(R.id.tag);
			tvMob = (TextView) findViewById(R.id.Mob);
			tvPlace = (TextView) findViewById(R.id.Place);
			tvGotoPlace = (TextView) findViewById(R.id.GotoPlace);
			tvNeedTime = (TextView) findViewById(R.id.NeedTime);
			tvisOK = (TextView) findViewById(R.id.isOK);
			tvMap = (TextView) findViewById(R.id.map);
			tvDIS = (TextView) findViewById(R.id.tvDIS);
			btn_dh = (Button) findViewById(R.id.btn_dh);
			btn_ok = (Button) findViewById(R.id.btn_ok);

			mgr = new DBManager(DD_V_Push.this);

			Bundle bundle = getIntent().getExtras();
			// With no extras none of the fields or views are filled, and neither speech nor
			// auto-dial starts.
			if (bundle != null) {
				this.Tag = bundle.getString("Tag");
				this.TID = bundle.getString("TID");
				this.mTag = bundle.getString("mTag");
				this.ID = bundle.getString("ID");
				this.isNew = bundle.getBoolean("isNew");

				this.Mob = bundle.getString("Mob");
				this.Place = bundle.getString("Place");
				this.fName = bundle.getString("fName");
				this.NeedTime = bundle.getString("NeedTime");
				this.Fee = bundle.getString("Fee");
				this.iLAT = bundle.getString("iLAT");
				this.iLNG = bundle.getString("iLNG");
				this.iLAT2 = bundle.getString("iLAT2");
				this.iLNG2 = bundle.getString("iLNG2");
				this.isTest = bundle.getBoolean("isTest");
				this.isOK = bundle.getString("isOK");
				this.DIS = bundle.getInt("DIS");
				fASt = bundle.getString("fASt");
				if (fASt == null) {
					fASt = "1";
				}

				// Reservation state arrives as a string; see strNotGet for how each value maps to
				// isNotGet.
				strNotGet = bundle.getString("strNotGet");// 预约单状态
				if (strNotGet == null) {// 无此关键字默认为非预约单
					isNotGet = false;
					strNotGet = "0";
				} else {
					if (strNotGet.equals("0")) {
						isNotGet = false;
					} else if (strNotGet.equals("1")) {
						isNotGet = true;
					}
				}
				if (this.mTag == null) {
					this.mTag = "0";
				}
				Log.e("DD_V_Push", "TID:" + TID);
				if (TID == null || "".equals(TID)) {
					TID = "0";
				}
				// "0", an empty string or null shows the placeholder instead of the pid.
				if (Tag != null && !"0".equals(Tag) && !"".equals(Tag)) {
					tvTag.setText(Tag);
				} else {
					tvTag.setText("暂无");
				}
				if (Mob != null && !"0".equals(Mob)) {
					tvMob.setText("乘客:" + Mob);
				} else {
					tvMob.setText("乘客:未留联系号码");
				}
				// Unlike Mob, a null Place is passed to setText rather than replaced with the
				// placeholder.
				if (!"0".equals(Place)) {
					tvPlace.setText(Place);
				} else {
					tvPlace.setText("未填乘车地点");
				}
				// Example: mTag "6", DIS 850 and Fee "5" give "接单时约850米\t小费5元". A missing Fee
				// extra makes Fee.equals throw, which lands in the catch below.
				String dis_Fee = "语音单暂无法预估";
				if (mTag.equals("6")) {
					dis_Fee = "接单时约" + DIS + "米";
				}
				if (!this.Fee.equals("0")) {
					dis_Fee = dis_Fee + "\t小费" + this.Fee + "元";
				}
				tvDIS.setText(dis_Fee);

				// A non-numeric TID throws NumberFormatException here and falls into the catch
				// below.
				getTime = mgr.getMyGetTime(Integer.parseInt(TID));

				if (!"0".equals(fName)) {
					tvGotoPlace.setText("播放上车地点>>");
					tvGotoPlace.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PlayVoice
									.play(getApplicationContext(), fName, "", false);
						}
					});
				} else {
					tvGotoPlace.setText("上车地点语音缺失");
				}
				// "0", "2", null and the text "null" all mean "now"; any other value is treated as
				// a timestamp and formatted.
				if (!"0".equals(NeedTime) && !"2".equals(NeedTime)
						&& NeedTime != null && !"null".equals(NeedTime)) {
					tvNeedTime.setText(PubUtils.stampToTimeStr(NeedTime));
				} else {
					tvNeedTime.setText("现在");
				}

				// For reservation orders the time shown comes from Tag, and it overwrites
				// NeedTime's text.
				if (isNotGet) {
					if (Tag != null && !"0".equals(Tag) && !"".equals(Tag)) {
						tvNeedTime.setText(PubUtils.stampToTimeStr(Tag));
					}
				}

				// 0未处理1已处理
				if ("0".equals(isOK)) {
					tvisOK.setText("已接单未处理");
				} else if ("1".equals(isOK)) {
					tvisOK.setText("已处理");
				} else if ("2".equals(isOK)) {
					tvisOK.setText("已投诉");
				}

				if (!"0".equals(fName)) {
					tvMap.setText("语音单-请听语音");
					tvMap.setClickable(true);
					tvMap.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PlayVoice
									.play(getApplicationContext(), fName, "", false);
						}
					});
				}

				// For mTag "6" with a position, this listener replaces the voice-playback listener
				// set just above, so the link opens the map instead.
				if (mTag.equals("6")) {
					if (!"0".equals(iLAT)) {
						btn_dh.setVisibility(View.VISIBLE);
						tvMap.setText("点击查看乘客位置(以语音为准)");
						tvMap.setClickable(true);
						tvMap.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								seemap();
							}
						});
					} else {
						tvMap.setText("暂无详细位置");
					}
				}
				readStr = " ， 。您已抢单!请处理订单。语音订单请及时联系乘客。";
				Log.e("dd_v_push", " TID:" + TID);
				// Speaks on a background thread, so onCreate continues right away.
				ttsRead(readStr);// 朗读文本串
				// Auto-dial only runs when the global setting is on; autoDailPhone itself checks
				// isTest and earlier dials.
				if (CARURL.DailAuTo) {
					autoDailPhone();
				}
				// Test orders re-enable intake at once, since no server confirmation will follow.
				if (isTest) {
					CARURL.isGetCustomer = true;// 继续接收抢单
					CARURL.isPlaying = false;
				}
			}
		} catch (Exception e) {
			Toast.makeText(DD_V_Push.this,
					"抢单成功！但是弹出抢单详情页面异常！请打开订单页查看", Toast.LENGTH_SHORT)
					.show();
			e.printStackTrace();
			Toast.makeText(DD_V_Push.this,
					"抢单成功！但是弹出抢单详情页面异常！请打开订单页查看", Toast.LENGTH_SHORT)
					.show();
			Intent i = new Intent(DD_V_Push.this, DD_My.class);
			Bundle readBundle = new Bundle();
			readBundle.putBoolean("read", true);
			KeyguardManager km = (KeyguardManager) this
					.getSystemService(Context.KEYGUARD_SERVICE);
			if (km.inKeyguardRestrictedInputMode()) {
				i = new Intent(DD_V_Push.this, DD_My_Lock.class);
			}
			i.putExtras(readBundle);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		// Registers this activity with PubUtils whether or not onCreate succeeded.
		PubUtils.addActivity(DD_V_Push.this);
	}

	/**
	 * Item 0 starts the first navigation choice and any other item starts the second; both take
	 * longitude before latitude.
	 */
	private void daohang_select(final String endLatitude,
			final String endLongitude, final String endAddress) {
		final CharSequence[] items = { "百度地图导航", "高德地图导航" };
		new AlertDialog.Builder(this).setTitle("请选择导航地图")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							NavigationUtil.initBaiduNavigation_BaiduCoordinate(
									getApplicationContext(), endLongitude,
									endLatitude, endAddress);
						} else {
							NavigationUtil
									.initAMapNavigation_BaiduCoordinate(
											getApplicationContext(),
											endLongitude, endLatitude,
											endAddress);
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
					}
				}).show();
	}

	/**
	 * iLAT and iLNG are integer millionths of a degree; for example "30123456" becomes 30.123456.
	 * Values that already fit plain degree ranges (lat ≤ 90 and lng ≤ 180) are rejected by leaving
	 * them at 0. A zero or negative result shows an error toast, and a decimal string makes
	 * Integer.parseInt throw.
	 */
	public void daohang(View v) {
		double lat = 0;
		double lng = 0;
		if (Integer.parseInt(iLAT) <= 90 && Integer.parseInt(iLNG) <= 180) {
			lat = 0;
			lng = 0;
		} else {
			lat = Double.parseDouble(iLAT) / 1000000;
			lng = Double.parseDouble(iLNG) / 1000000;
		}
		if (0 < lat && 0 < lng) {
			String latitude = lat + "";
			String longitude = lng + "";
			daohang_select(latitude, longitude, Place);
		} else {
			Toast.makeText(DD_V_Push.this, "导航地点参数错误！", Toast.LENGTH_SHORT)
					.show();
		}
	}

	public void wav(View v) {
		PlayVoice.play(getApplicationContext(), fName, "", false);
	}

	@Override
	protected void onDestroy() {
		if (myDialog != null && myDialog.isShowing()) {
			myDialog.dismiss();
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	/**
	 * Opens the marking screen, passing the passenger number and the order pid under the key
	 * "Pid".
	 */
	public void biaoji(View v) {
		Intent intent = new Intent();
		intent.setClass(DD_V_Push.this, BiaoJi.class);
		Bundle bundle = new Bundle();
		bundle.putString("Mob", Mob);
		bundle.putString("Pid", Tag);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Messages over 70 characters, the single-part limit for Unicode SMS, are split with
	 * divideMessage and sent part by part without delivery reports.
	 */
	private static void sendSms(String dest, String message) {
		Log.d("REG 127 sendSms", "Phone:" + dest + "Message:" + message);

		SmsManager manager = SmsManager.getDefault();
		if (message.length() > 70) {// 分段发送
			ArrayList<String> msgs = manager.divideMessage(message);
			for (String msg : msgs) {
				manager.sendTextMessage(dest, null, msg, null, null);
			}
		} else {
			manager.sendTextMessage(dest, null, message, null, null);
		}
	}

	/**
	 * Stops any current speech first, then speaks on a new thread so the caller is not blocked;
	 * Tag is passed along with the text.
	 */
	private void ttsRead(final String text) {

		try {
			TTSUtils.getInstance().stop();
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						handlerAisound.sendEmptyMessage(1);
						TTSUtils.getInstance().speak(text, Tag);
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
	 * Back is only allowed 60 seconds after the grab time. Example: getTime 1000 and now 1045 give
	 * 15 seconds elapsed, so the toast reports 45 seconds left.
	 */
	public void btn_back(View v) {
		int now = (int) (System.currentTimeMillis() / 1000);
		Log.i("" + (now - getTime), now + " get:" + getTime);
		if (now - getTime >= 60) {// 必须1分钟后才能点击拒绝按钮
			CloseView();
		} else {
			Toast.makeText(DD_V_Push.this,
					"请确认已接到乘客后再返回。剩余确认时间:" + (60 - (now - getTime)) + "秒",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Intake flags are reset before the state check, so they change even when nothing is posted.
	 */
	public void tousu(View v) {
		CARURL.isGetCustomer = true;// 继续接收抢单
		CARURL.isPlaying = false;// 开始播放框准备接收订单
		if (isTest) {
			Toast.makeText(DD_V_Push.this, "您已学会抢单！如果乘客爽约请点击投诉！",
					Toast.LENGTH_SHORT).show();
			CloseView();
		} else {
			if ("0".equals(isOK)) {
				myDialog = new CustomProgressDialog(DD_V_Push.this);
				myDialog.setMessage("处理中,请稍侯...");
				myDialog.show();
				PostTousuData();// 成功则返回
			} else {
				Toast.makeText(DD_V_Push.this, "已完成的订单无法再点击爽约投诉",
						Toast.LENGTH_SHORT).show();
				if (myDialog != null) {
					myDialog.dismiss();
				}
			}
		}
	}

	/**
	 * "500" means the request failed; "-1" is ignored silently. On "ok" the local order row is
	 * deleted and CloseView runs from the Timer's own thread about 1.2 seconds later, after a
	 * further 10 ms sleep.
	 */
	public void tousuView(String rtn) throws JSONException {
		CARURL.isGetCustomer = true;// 继续接收抢单
		CARURL.isPlaying = false;// 开始播放框准备接收订单
		if (rtn.equals("500")) {
			Toast.makeText(DD_V_Push.this, "操作失败，请重试", Toast.LENGTH_SHORT).show();
			PlayVoice.play(getApplicationContext(),
					"operation_failed_please_try_again", "操作失败，请重试", true);
		} else {
			if ("0".equals(isOK)) {// 0未处理，1已处理
				if (!rtn.equals("-1")) {
					JSONObject jsonObject = new JSONObject(rtn); // 字符串转为对象
					String strResult = jsonObject.getString("result");
					String RtnStr = jsonObject.getString("msg");
					if ("ok".equals(strResult)) {
						mgr.deletePid(Long.parseLong(Tag));
						PlayVoice.play(getApplicationContext(),
								"thank_you_for_your_feedback", "感谢反馈", true);
						Toast.makeText(DD_V_Push.this, RtnStr,
								Toast.LENGTH_SHORT).show();
						int JiSHi = 1200;
						final Timer timerClose = new Timer();
						timerClose.schedule(new TimerTask() {
							@Override
							public void run() {
								try {
									Thread.currentThread();

									Thread.sleep(10);// 计时完毕执行
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

								DD_V_Push.this.CloseView();
								timerClose.cancel();
							}
						}, JiSHi);// 毫秒数
					}
					if ("err".equals(strResult)) {
						Toast.makeText(DD_V_Push.this, RtnStr,
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(DD_V_Push.this, "已完成的订单无法再点击爽约投诉",
						Toast.LENGTH_SHORT).show();
			}
		}
		if (myDialog != null) {
			myDialog.dismiss();
		}
	}

	/**
	 * Test orders close at once; real orders wait for okView to run from handlerOk.
	 */
	public void btn_dd_ok(View v) {
		if (isTest) {
			CARURL.isGetCustomer = true;// 继续接收抢单
			CARURL.isPlaying = false;// 开始播放框准备接收订单
			Toast.makeText(DD_V_Push.this,
					"您已学会抢单！抢单后一定要点击订单确认才能接收下一单哦！", Toast.LENGTH_SHORT)
					.show();
			CloseView();
		} else {
			PostOkData();// 成功则返回
		}
	}

	/**
	 * Follows the same result handling as tousuView. On "err" the server message is also spoken,
	 * and the whole body is wrapped so a bad JSON body only prints a stack trace.
	 */
	public void okView(String rtn) {// 发送成功则返回首页
		try {
			if (isTest) {
				CARURL.isGetCustomer = true;// 继续接收抢单
				CARURL.isPlaying = false;// 开始播放框准备接收订单
				Toast.makeText(DD_V_Push.this,
						"您已学会抢单！抢单后一定要点击订单确认才能接收下一单哦！",
						Toast.LENGTH_SHORT).show();
				CloseView();
			} else {
				// "500" comes from PostOkData itself when the HTTP call fails or returns a non-2xx
				// code.
				if (rtn.equals("500")) {
					Toast.makeText(DD_V_Push.this, "确认超时，请重试",
							Toast.LENGTH_SHORT).show();
					PlayVoice.play(getApplicationContext(),
							"confirmation_timed_out_please_try_again", "确认超时，请重试",
							true);
				} else {
					if ("0".equals(isOK)) {// 0未处理，1已处理
						if (!rtn.equals("-1")) {
							JSONObject jsonObject = new JSONObject(rtn); // 字符串转为对象
							String strResult = jsonObject.getString("result");
							String RtnStr = jsonObject.getString("msg");
							if ("ok".equals(strResult)) {
								CARURL.isGetCustomer = true;// 继续接收抢单
								CARURL.isPlaying = false;// 开始播放框准备接收订单
								mgr.deletePid(Long.parseLong(Tag));
								PlayVoice.play(getApplicationContext(),
										"you_have_picked_up_the_passenger",
										"您已接到乘客", true);
								Toast.makeText(DD_V_Push.this, RtnStr,
										Toast.LENGTH_SHORT).show();
								int JiSHi = 1200;
								final Timer timerClose = new Timer();
								timerClose.schedule(new TimerTask() {
									@Override
									public void run() {
										try {
											Thread.currentThread();
											Thread.sleep(10);// 计时完毕执行
										} catch (InterruptedException e) {
											e.printStackTrace();
										}

										DD_V_Push.this.CloseView();
										timerClose.cancel();
									}
								}, JiSHi);// 毫秒数
							}
							if ("err".equals(strResult)) {
								Toast.makeText(DD_V_Push.this, RtnStr,
										Toast.LENGTH_SHORT).show();
								ttsRead(RtnStr);
							}
						}
					} else {
						Toast.makeText(DD_V_Push.this, "已完成的订单无法再点击完成",
								Toast.LENGTH_SHORT).show();
					}
					if (myDialog != null) {
						myDialog.dismiss();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	private void PostTousuData() {
		SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
		final String taxiMob = sharedata.getString("mUser", "");
		String Mima = sharedata.getString("mPassword", "");
		sharedata.getString("uid", "");
		String taxi = sharedata.getString("Taxi", "");// 车牌号
		long t = System.currentTimeMillis();// 当前时间戳
		String sig = Md5.md5(Md5.md5(Mima) + t + CARURL.UID + CARURL.TAXI)
				.substring(0, 5);

		String url = CARURL.NEWURL + "tousu.php";// 添加投诉
		FormBody.Builder params = new FormBody.Builder();
		// 使用OkHttp访问网络
		params.add("uid", CARURL.UID);
		params.add("t", t + "");// 当前时间戳
		params.add("mob", taxiMob);
		params.add("sig", sig);
		params.add("mima", Md5.md5(Mima));

		params.add("usermob", Mob);//乘客电话号码
		params.add("pid", Tag);
		params.add("tid", TID);
		params.add("taxi", taxi);//车牌号码
		final OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.connectTimeout(10, TimeUnit.SECONDS)
				.readTimeout(20, TimeUnit.SECONDS).build();

		final Request request0 = new Request.Builder().url(url)
				.post(params.build()).build();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				boolean posted = false;
				try {
					Response response = okHttpClient.newCall(request0)
							.execute();
					// A non-2xx reply posts "500" and sets posted before throwing, so the catch
					// does not post a second message.
					if (!response.isSuccessful()) {
						if (myDialog != null) {
							myDialog.dismiss();
						}
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putString("rtnPostData", "500");
						msg.setData(data);
						handlerTousu.sendMessage(msg);
						posted = true;
						response.close();
						throw new IOException("Unexpected code " + response);
					}
					String retStr = response.body().string();
					Log.i("OkHttp", "retStr:" + retStr);
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("rtnPostData", retStr);
					msg.setData(data);
					handlerTousu.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
					if (!posted) {
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putString("rtnPostData", "500");
						msg.setData(data);
						handlerTousu.sendMessage(msg);
					}
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	// 发送
	@SuppressWarnings("deprecation")
	private void PostOkData() {// 发送
		myDialog = new CustomProgressDialog(DD_V_Push.this);
		myDialog.setMessage("正在处理，请稍候...");
		myDialog.show();
		SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
		final String Mob = sharedata.getString("mUser", "");
		final String Mima = sharedata.getString("mPassword", "");
		final String uid = sharedata.getString("uid", "");

		int curTime = (int) (System.currentTimeMillis() / 1000);
		int lat = 0;
		int lng = 0;
		// When any cached location value is zero, the cache is refilled from the "gps"
		// preferences: lat and lng only replace zeros, while DIS and LocTime are always
		// overwritten.
		if (CARURL.bdlat == 0 || CARURL.bdlng == 0 || CARURL.LocTime == 0
				|| CARURL.DIS == 0) {// 经度错误，则重新获取经纬度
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
			CARURL.LocTime = loctime;
		}
		// A position older than 180 seconds is sent as 0,0. Example: curTime 10000 and LocTime
		// 9900 give 100 seconds, so the cached position is sent.
		if (curTime - CARURL.LocTime < 3 * 60) {// 三分钟内的位置容错，否则传0上去
			lat = CARURL.bdlat;
			lng = CARURL.bdlng;
		}
		String url = CARURL.NEWURL + "dd_ok.php";// 确认
		// Unlike the complaint signature, this one appends the order pid, so it is tied to this
		// order.
		String sig = Md5.md5(Md5.md5(Mima) + curTime + CARURL.UID + CARURL.TAXI + Tag).substring(0, 5);
		
		// 使用OkHttp访问网络
		FormBody.Builder params = new FormBody.Builder();
		params.add("uid", uid);
		params.add("mob", Mob);
		params.add("taximob", CARURL.USER);
		params.add("sig", sig);
		params.add("mima", Md5.md5(Mima));
		params.add("usermob", DD_V_Push.Mob);
		params.add("pid", Tag);
		params.add("tid", TID);
		params.add("lat", lat+"");
		params.add("lng", lng+"");
		params.add("t", curTime+"");
		params.add("fuwu", "272");
		params.add("sig", sig);
		final OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.connectTimeout(10, TimeUnit.SECONDS)
				.readTimeout(20, TimeUnit.SECONDS).build();
		final Request request0 = new Request.Builder().url(url)
				.post(params.build()).build();
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean posted = false;
				try {
					Response response = okHttpClient.newCall(request0)
							.execute();
					if (!response.isSuccessful()) {
						if (myDialog != null) {
							myDialog.dismiss();
						}
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putString("rtnPostData", "500");
						msg.setData(data);
						handlerOk.sendMessage(msg);
						posted = true;
						response.close();
						throw new IOException("Unexpected code " + response);
					}
					String retStr = response.body().string();
					Log.i("OkHttp", "retStr:" + retStr);
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("rtnPostData", retStr);
					msg.setData(data);
					handlerOk.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
					// Transport errors dismiss the dialog here and still report "500" to okView.
					if (!posted) {
						if (myDialog != null) {
							myDialog.dismiss();
						}
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putString("rtnPostData", "500");
						msg.setData(data);
						handlerOk.sendMessage(msg);
					}
				}
			}
		}).start();
	}

	/**
	 * Stops speech and the player, then brings MainActivity to the front. Real orders also clear
	 * the activities above it in a new task, and finish runs in both the try and the finally.
	 */
	private void CloseView() {
		try {
			if (myDialog != null) {
				myDialog.dismiss();
			}
			Log.e("DD_Push CloseView", "");
			TTSUtils.getInstance().stop();
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			if (isTest) {
				Intent dd = new Intent(DD_V_Push.this, MainActivity.class);
				dd.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(dd);
			} else {
				Log.e("DD_V_Push820","pop MainActivity");
				Intent dd = new Intent(DD_V_Push.this, MainActivity.class);
				dd.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);

				startActivity(dd);
			}
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "语音引擎异常，建议重新启动程序",
					Toast.LENGTH_SHORT).show();
		} finally {
			finish();
		}
	}

	// 取消订单
	public void rePush(View v) {
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("确认取消");
		builer.setMessage("需要联系乘客取消订单，乘客确认后才能取消，否则可能会被乘客投诉并暂停账号");
		builer.setCancelable(false);// 不可后退
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				cancel();
			}
		});
		builer.setNegativeButton("不取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog dialog = builer.create();
		dialog.show();
	}

	/**
	 * Test orders are refused. Otherwise the full order is posted to cancel.php, using the same
	 * location fallback, freshness window and pid-bound signature as PostOkData; a null fName or
	 * NeedTime is sent as "0".
	 */
	public void cancel() {// 取消订单
		if (isTest) {
			Toast.makeText(DD_V_Push.this, "测试单，无法取消订单！",
					Toast.LENGTH_SHORT).show();
		} else {
			myDialog = new CustomProgressDialog(DD_V_Push.this);
			myDialog.setMessage("正在尝试取消订单，请稍候...");
			myDialog.show();
			SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
			final String Mima = sharedata.getString("mPassword", "");
			final String uid = sharedata.getString("uid", "");
			final String QuXian = sharedata.getString("QuXian", "");

			int curTime = (int) (System.currentTimeMillis() / 1000);
			int lat = 0;
			int lng = 0;
			if (CARURL.bdlat == 0 || CARURL.bdlng == 0 || CARURL.LocTime == 0
					|| CARURL.DIS == 0) {// 经度错误，则重新获取经纬度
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
				CARURL.LocTime = loctime;
			}
			if (curTime - CARURL.LocTime < 3 * 60) {// 三分钟内的位置容错，否则传0上去
				lat = CARURL.bdlat;
				lng = CARURL.bdlng;
			}

			String url = CARURL.NEWURL + "cancel.php";// 取消
			String sig = Md5
					.md5(Md5.md5(Mima) + curTime + CARURL.UID + CARURL.TAXI + Tag)
					.substring(0, 5);
			// 使用OkHttp访问网络
			FormBody.Builder params = new FormBody.Builder();
			params.add("uid", uid);
			params.add("quxian", QuXian);
			params.add("taximob", CARURL.USER);
			params.add("sig", sig);
			params.add("mima", Md5.md5(Mima));
			params.add("usermob", Mob);//乘客
			params.add("pid", Tag);
			params.add("jiage", Fee);
			params.add("tid", TID);
			params.add("qdlat", lat+"");
			params.add("qdlng", lng+"");
			params.add("Place", Place);
			params.add("fName", fName == null ? "0" : fName);
			params.add("GotoPlace", "0");
			params.add("NeedTime", NeedTime == null ? "0" : NeedTime);
			params.add("iLAT", iLAT);
			params.add("iLNG", iLNG);
			params.add("t", curTime+"");
			params.add("fuwu", "272");
			params.add("sig", sig);
			params.add("mTag", mTag);
			final OkHttpClient okHttpClient = new OkHttpClient.Builder()
					.connectTimeout(10, TimeUnit.SECONDS)
					.readTimeout(20, TimeUnit.SECONDS)
					.build();
			final Request request0 = new Request.Builder().url(url)
					.post(params.build()).build();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Response response = okHttpClient.newCall(request0)
								.execute();
						// A non-2xx reply throws into the catch, which is the only place that
						// posts "500".
						if (!response.isSuccessful()) {
							response.close();
							throw new IOException("Unexpected code " + response);
						} else {
							String retStr = response.body().string();
							Log.i("OkHttp", "retStr:" + retStr);
							Message msg = new Message();
							Bundle data = new Bundle();
							data.putString("rtnPostData", retStr);
							msg.setData(data);
							handlerRePush.sendMessage(msg);
						}
					} catch (IOException e) {
						e.printStackTrace();
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putString("rtnPostData", "500");
						msg.setData(data);
						handlerRePush.sendMessage(msg);
					}
				}
			}).start();
		}
	}

	/**
	 * Dismisses the dialog before anything else. A body that is not JSON throws JSONException up
	 * to handlerRePush, which prints it. On "ok" the order is removed locally and the screen
	 * closes; on "err" the message is spoken and the screen stays.
	 */
	private void rePushView(String rtn) throws JSONException {
		if (myDialog != null) {
			myDialog.dismiss();
		}
		if ("500".equals(rtn)) {
			Toast.makeText(DD_V_Push.this, "操作失败，请重试", Toast.LENGTH_SHORT).show();
			return;
		}
		JSONObject jsonObject = new JSONObject(rtn); // 字符串转为对象
		String strResult = jsonObject.getString("result");
		String RtnStr = jsonObject.getString("msg");
		if ("ok".equals(strResult)) {
			CARURL.isGetCustomer = true;// 继续接收抢单
			CARURL.isPlaying = false;// 开始播放框准备接收订单
			mgr.deletePid(Long.parseLong(Tag));
			ttsRead(RtnStr);
			Toast.makeText(DD_V_Push.this, RtnStr, Toast.LENGTH_SHORT).show();
			CloseView();
		}
		if ("err".equals(strResult)) {
			ttsRead(RtnStr);
			Toast.makeText(DD_V_Push.this, RtnStr, Toast.LENGTH_SHORT).show();

			// 播发错误信息
		}
	}

	// 电话
	public void phone(View v) {
		if (isTest) {
			Toast.makeText(DD_V_Push.this, "测试单，无法拨打电话！",
					Toast.LENGTH_SHORT).show();
		} else {
			try {
				Intent phoneIntent = new Intent("android.intent.action.CALL",
						Uri.parse("tel:" + Mob));
				startActivity(phoneIntent);
				mgr.dailPhone(Integer.parseInt(TID));
			} catch (Throwable e) {
				Toast.makeText(DD_V_Push.this, "请打开手机的电话程序拨打",
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			} finally {
				if (timer != null) {
					timer.cancel();
				}
			}
		}
	}

	/**
	 * Encoding as GB2312 and decoding as ISO-8859-1 yields one char per byte, so the result is the
	 * GB2312 byte count. Example: "您好a" gives 2 + 2 + 1 = 5.
	 */
	private int getStringRealLength(String Str) throws Exception {
		String str = null;
		str = Str;
		str = new String(str.getBytes("GB2312"), "iso-8859-1");
		return str.length();
	}

	/**
	 * The delay is the byte count of readStr divided by 3, capped at 6 seconds; any text of 18
	 * bytes or more reaches the cap. The check against earlier dials uses the DBManager record for
	 * this TID.
	 */
	private void autoDailPhone() throws Exception {// 延时后自动打电话
		if (!isTest) {
			if (mgr.isDailedPhone(Integer.parseInt(TID))) {// 检查是否已经拨打过乘客电话
				Toast.makeText(DD_V_Push.this,
						"已经拨打过.如需再次拨打,请点击拨打乘客电话按钮拨打", Toast.LENGTH_SHORT)
						.show();
			} else {
				int JiSHi = getStringRealLength(readStr) / 3;
				if (JiSHi > 6) {
					JiSHi = 6;
				}// 语音时长最多6秒
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// The announcement and the 22-second sleep both run on the Timer thread,
						// so the UI is not blocked.
						if (fASt.equals("0")) {// 0=自动任务拨打(等待)，1=人工拨打

							ttsRead("乘客正在听取您的车号，系统将在20秒钟后自动拨打乘客电话");
							try {
								Thread.currentThread();
								Thread.sleep(22000);// 计时完毕执行

							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						dailPhone();
						this.cancel();
					}
				}, JiSHi * 1000);// 秒数
			}
		} else {
			Toast.makeText(DD_V_Push.this, "可设置自动拨打乘客电话",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Runs on the Timer thread, hence runOnUiThread for the toast. The finally block marks the
	 * call as dialed even when starting it fails, so auto-dial is never retried for this TID.
	 */
	private void dailPhone() {
		if (!mgr.isDailedPhone(Integer.parseInt(TID))) {
			try {
				Intent phoneIntent = new Intent("android.intent.action.CALL",
						Uri.parse("tel:" + Mob));
				startActivity(phoneIntent);
			} catch (Throwable e) {
				runOnUiThread(() -> Toast.makeText(DD_V_Push.this, "请打开手机的电话程序拨打",
						Toast.LENGTH_SHORT).show());
				e.printStackTrace();
			} finally {
				if (timer != null) {
					timer.cancel();
				}
				mgr.dailPhone(Integer.parseInt(TID));
			}
		} else {
			timer.cancel();
		}
	}

	// 短信
	public void mail3(View v) {
		try {
			Uri smsToUri = Uri.parse("smsto:" + Mob);// 此处的号码是联系人的号码
			Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO,
					smsToUri);
			mIntent.putExtra(
					"sms_body",
					"您好！我是出租车" + CARURL.TAXI + "司机，3分钟后去接您！" + "随车电话:"
							+ CARURL.MOB);// 此处的文字是你要发送的内容
			startActivity(mIntent);// 开启发送短信的窗口
		} catch (Throwable e) {
			Toast.makeText(DD_V_Push.this, "请打开短信程序发短信",
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	// 短信
	public void mail5(View v) {
		try {
			Uri smsToUri = Uri.parse("smsto:" + Mob);// 此处的号码是联系人的号码
			Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO,
					smsToUri);
			mIntent.putExtra("sms_body",
					"您好！我是出租车" + CARURL.TAXI + "司机，5分钟后去接您！" + "随车电话:"
							+ CARURL.MOB);// 此处的文字是你要发送的内容
			startActivity(mIntent);// 开启发送短信的窗口
		} catch (Throwable e) {
			Toast.makeText(DD_V_Push.this, "请打开短信程序发短信",
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	public void msg(View v) {
	}

	public void map(View v) {
		seemap();
	}

	// 跳转
	private void seemap() {
		if (!"0".equals(iLAT)) {
			Intent intent = new Intent();
			intent.setClass(DD_V_Push.this, Plc_Map.class);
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

	@Override
	public void onResume() {
		// Runs on every return to this screen, so intake stays off while the order is shown, even
		// after another screen turned it on.
		CARURL.isGetCustomer = false;// 停止接收抢单
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
