/*
 * Sends one driver's claim on a ride order to a server and then acts on the result. A start intent
 * with the matching action carries the order details. The service shows a "grabbing" notification
 * and starts a worker thread. That thread builds a signed GET request, parses the JSON reply into
 * instance fields and sets QiangDanOK. It then posts a message to handlerQD, which runs on the
 * thread that created the service. On success the handler notifies, may send an SMS and opens an
 * order screen. On failure it notifies, speaks the error and returns to MainActivity. Both paths
 * end in CloseService, which broadcasts ACTION_UPDATEUI.
 */
package com.lordenex.driver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.Utils.Md5;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.lordenex.Utils.TTSUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPostPushService_HttpURL_BAK extends Service {

	/**
	 * CloseService broadcasts this action with extras "Tag" and "FailACT" ("0" after success, "1"
	 * after failure).
	 */
	public static final String ACTION_UPDATEUI = "action.updateDdListUI";
	private NotificationManager mNotificationManager;
	public static final String TAG = "MyPostPushService";

	/**
	 * These order fields are set from the start intent and set again by QiangDanT on the worker
	 * thread; handlerQD reads them later to build the bundle for the order screen.
	 */
	private String Tag = "", ID, Mob, Place, GotoPlace, NeedTime, Fee, fName,
			PinChe, ReturnErrQD;

	/**
	 * Fuwu falls back to "272" when the intent has none; in QiangDanPost the value "266" switches
	 * the request to the alternate endpoint.
	 */
	private String Fuwu = "272", isOK, iLAT = "0", iLNG = "0", iLAT2 = "0",
			iLNG2 = "0";
	static private String QDSendErr;
	private int DIS;
	/**
	 * Filled from the server's JSON reply; QDcarno "0" means no other car was named, which selects
	 * the server message as the failure text.
	 */
	private String carno, QDcarno = "0", QDTID = "0", QDreturn = "0", QDStr = "", QDMob;

	/**
	 * QiangDanOK is written by the worker before it posts to handlerQD, and the handler branches
	 * on it; isClickQiang is only set, on success.
	 */
	boolean QiangDanOK = false, isClickQiang = false;

	@Override
	public void onCreate() {

		super.onCreate();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent is skipped, so no request is made for it.
		if (intent != null) {
			MyPushServiceStart(intent);
		}
		return super.onStartCommand(intent, Service.START_NOT_STICKY,
				startId);
	}

	protected void MyPushServiceStart(@Nullable Intent intentH) {
		// Intents with any other action, or with no extras, do nothing.
		if ("com.lordenex.driver.MyPostPushService".equals(intentH
				.getAction())) {
			Bundle bundle = intentH.getExtras();
			if (bundle != null) {
				Tag = bundle.getString("Tag");
				ID = bundle.getString("ID");
				Mob = bundle.getString("Mob");
				Place = bundle.getString("Place");
				GotoPlace = bundle.getString("GotoPlace");
				NeedTime = bundle.getString("NeedTime");
				Fee = bundle.getString("Fee");
				// getString returns null for absent keys; only Fuwu gets a default, so the other
				// fields can stay null.
				Fuwu = bundle.getString("Fuwu");

				iLAT = bundle.getString("iLAT");
				iLNG = bundle.getString("iLNG");
				iLAT2 = bundle.getString("iLAT2");
				iLNG2 = bundle.getString("iLNG2");
				fName = bundle.getString("fName");
				// getInt yields 0 when "DIS" is absent, so DIS + "" is always a parsable integer
				// for QiangDanT.
				DIS = bundle.getInt("DIS");
				isOK = bundle.getString("isOK");
				if (Fuwu == null) {
					Fuwu = "272";
				}
				// Tag is passed as pid and fName as wav; QiangDanT maps them back into Tag/ID and
				// fName. That step also resets Fee, iLAT2 and iLNG2 to "0", so those values from
				// the intent do not reach the order bundle.
				PostQD(Place, GotoPlace, Tag, fName, NeedTime, Mob, iLAT, iLNG,
						DIS + "", Fuwu);
			}
		}
	}

	/**
	 * Every call posts with id 1, so each stage (start, success, failure, cancel) replaces the
	 * previous notification. The wav key selects a raw sound resource; any other key leaves no
	 * custom sound.
	 */
	public void AddNotification(Context context, String dd, String wav) {
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(R.drawable.iconcar,
				"\u7231\u6253\u7684-\u62a2\u5355\u6d88\u606f", System.currentTimeMillis());
		
		if (wav.equals("qd_failed")) {
			notification.sound = Uri.parse("android.resource://"
					+ context.getPackageName() + "/" + R.raw.qd_failed);
		} else if (wav.equals("qd_successed")) {
			notification.sound = Uri.parse("android.resource://"
					+ context.getPackageName() + "/" + R.raw.qd_successed);

		} else if (wav.equals("qd_start")) {
			notification.sound = Uri.parse("android.resource://"
					+ context.getPackageName() + "/" + R.raw.qd_loading);

		} else if (wav.equals("dd_canceled")) {
			notification.sound = Uri.parse("android.resource://"
					+ context.getPackageName() + "/" + R.raw.dd_cancelal);
		}

		Intent notificationIntent = new Intent(context, MainActivity.class);

		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);

		// recoverBuilder copies the icon, ticker and time set by the constructor into a Builder.
		// The title, text and tap action are then added before rebuilding.
		notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle("\u7231\u6253\u7684-\u62a2\u5355\u52a9\u624b").setContentText(dd).setContentIntent(pendingIntent).build();

		mNotificationManager.notify(1, notification);

	}

	/**
	 * Treats the input as epoch milliseconds and formats it as HH:mm:ss in the default time zone.
	 * Null or non-numeric input (for example "abc") is logged and gives "". Callers pass Tag here,
	 * so Tag is used as a timestamp.
	 */
	public static String stampToTime(String time_Stamp) {

		String ToTime = "";
		try {
			long timeStamp = Long.parseLong(time_Stamp);
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
			ToTime = sdf.format(new Date(timeStamp));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ToTime;

	}

	/**
	 * Any current speech is stopped first; speaking then runs on a new thread. handlerAisound gets
	 * 1 before speaking, or -1 if speak throws.
	 */
	public void ttsRead(String readStr) {

		final String text = readStr;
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
		} catch (Exception e1) {
			e1.printStackTrace();
			android.util.Log.e("190", e1.toString());
		}
	}

	public void SendSMS() {
		try {
			// Catching Throwable means an SMS failure never interrupts the success flow in
			// handlerQD.
			boolean isMob = PhoneNumberUtils.isGlobalPhoneNumber(Mob);
			// only 11-digit mobile numbers starting with 1
			if (isMob
					&& (Mob.length() == 11 && (Mob.substring(0, 1).equals("1")))) {
				String smsMessage;
				// The text is built from CARURL.qdname and CARURL.SmsAD.
				smsMessage = "\u60a8\u597d\uff01\u6211\u662f" + CARURL.qdname + ",\u4f1a\u51c6\u65f6\u53bb\u63a5\u60a8."
						+ CARURL.SmsAD;

				android.util.Log.e("SendSMS" + Mob, smsMessage);
				SendSMS_Go(Mob, smsMessage);
			}
		} catch (Throwable e) {
		}

	}

	public void SendSMS_Go(String destPhone, String message) {

		SmsManager smsManager = SmsManager.getDefault();
		// No sent or delivery intents are given, so the result of sending is not observed.
		smsManager.sendTextMessage(destPhone, null, message, null, null);

	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Started-only service; binding is not supported.
		return null;
	}

	/**
	 * Runs on the caller's thread and only schedules the work; the catch covers the notification
	 * and thread start, not the request itself.
	 */
	public void PostQD(String addr1, String addr2, String pid, String wav,
			String time, String mob, String lat, String lng, String dis,
			String Fuwu) {
		try {
			AddNotification(getApplicationContext(), "\u52aa\u529b\u62a2\u5355\u4e2d,\u8bf7\u7a0d\u4faf..."
					+ stampToTime(Tag), "qd_start");
			new ExcuteRunnableQD(addr1, addr2, pid, wav, time, mob, lat, lng,
					dis, Fuwu).start();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(),
					"0301 service\u62a2\u5355\u5f02\u5e38,\u8bf7\u53cd\u9988:" + e.toString(),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * One thread per start command. Each keeps its own copies of the arguments, but QiangDanT
	 * writes them into the shared instance fields.
	 */
	class ExcuteRunnableQD extends Thread {
		private String addr1, addr2, pid, wav, time, mob, lat, lng, dis, fuwu;
		ExcuteRunnableQD(String addr1, String addr2, String pid, String wav,
				String time, String mob, String lat, String lng, String dis,
				String Fuwu) {
			this.addr1 = addr1;
			this.addr2 = addr2;
			this.pid = pid;
			this.wav = wav;
			this.time = time;
			this.mob = mob;
			this.dis = dis;
			this.lat = lat;
			this.lng = lng;
			this.fuwu = Fuwu;
		}

		@Override
		public void run() {
			try {
				android.util.Log.i("147-", "QiangDanT Thread_run");
				// QiangDanT catches its own exceptions, so message 1 goes out only if something
				// escapes it. The handler logs the difference but branches on QiangDanOK either
				// way.
				QiangDanT(addr1, addr2, pid, wav, time, mob, lat, lng, dis,
						fuwu);
				android.util.Log.i("149-", "Thread_QiangDanT(null) ok");

				handlerQD.sendEmptyMessage(0);
			} catch (Exception e) {
				handlerQD.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Receivers of ACTION_UPDATEUI get the order Tag and FailACT; onDestroy here only logs.
	 */
	private void CloseService(String FailACT) {
		Intent intentdd = new Intent();
		intentdd.setAction(ACTION_UPDATEUI);
		intentdd.putExtra("Tag", Tag);
		intentdd.putExtra("FailACT", FailACT);
		getApplicationContext().sendBroadcast(intentdd);
		onDestroy();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("MyPostPushService onDestroy");

	}

	/**
	 * Speech status codes only produce log lines: 1 speaking, 2 finished, -1 failure, -2 library
	 * load failure. In this service only 1 and -1 are sent.
	 */
	public Handler handlerAisound = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			try {

				if (msg.what == 1) {
					android.util.Log.e("272handlerBaiduAisound",
							"1-My_DD_Dlg正在朗读");
				}
				if (msg.what == 2) {
					android.util.Log.e("272handlerBaiduAisound",
							"2-My_DD_Dlg朗读完毕,广播获得。");
				}
				if (msg.what == -1) {
					android.util.Log.e("277handlerBaiduAisound", "-1朗读失败请重试");
				}
				if (msg.what == -2) {
					android.util.Log.e("282handlerBaiduAisound", "-2加载语音库失败");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	};

	/**
	 * Created in a field initializer, so it runs on the service's creating thread. It reads fields
	 * the worker wrote before sending the message.
	 */
	public Handler handlerQD = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				android.util.Log.i("97", "Handler_drawData_Start");
			}
			// True only when the server's "result" was "1".
			if (QiangDanOK) {

				CARURL.isPlaying = false;
				try {
					CARURL.isGetCustomer = false;
					AddNotification(getApplicationContext(), "\u62a2\u5355\u6210\u529f!"
							+ stampToTime(Tag), "qd_successed");
					isClickQiang = true;
					Intent intent = new Intent();

					if (CARURL.SMS) {
						SendSMS();
					}
					// fName comes from the intent's "fName" via QiangDanT: "0" opens DD_Push, any
					// other value opens DD_V_Push. A null fName throws here; the catch shows a
					// toast and finally still runs CloseService.
					if (fName.equals("0")) {
						intent.setClass(getApplicationContext(), DD_Push.class);
					} else {
						intent.setClass(getApplicationContext(),
								DD_V_Push.class);
					}

					Bundle bundle = new Bundle();
					bundle.putString("ID", ID);
					// QDTID holds the "tid" returned by the server for this claim.
					bundle.putString("TID", QDTID);
					bundle.putString("Tag", Tag);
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
					// PinChe and isOK are always sent as "0", whatever isOK the start intent
					// carried.
					bundle.putString("PinChe", "0");
					bundle.putString("isOK", "0");
					bundle.putString("Fuwu", Fuwu);
					bundle.putBoolean("isTest", false);
					bundle.putInt("DIS", DIS);

					intent.putExtras(bundle);

					// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a Service
					// context.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),
							"service347\u62a2\u5355\u5f02\u5e38,\u8bf7\u53cd\u9988\u603b\u53f0:" + e,
							Toast.LENGTH_SHORT).show();
				} finally {

					// Runs even if building or starting the intent threw, so the "0" broadcast is
					// always sent on this branch.
					CloseService("0");
				}

			} else {

				try {
					// A server result of "5" gets the cancellation text and sound; every other
					// failure gets the generic failure sound.
					if (QDreturn.equals("5")) {
						AddNotification(getApplicationContext(), "\u8ba2\u5355\u5df2\u88ab\u53d6\u6d88"
								+ stampToTime(Tag), "dd_canceled");
					} else {
						AddNotification(getApplicationContext(), "\u62a2\u5355\u5931\u8d25"
								+ stampToTime(Tag), "qd_failed");
					}

					CARURL.isPlaying = false;
					String errQD = "";
					// The failure text names the car that won when QDcarno is set. Otherwise it
					// uses the server "msg". With a null or empty ReturnErrQD it becomes the
					// generic text with ReturnErrQD appended, for example the generic text
					// followed by "".
					if (!QDcarno.equals("0")) {
						errQD = errQD + "\u5df2\u88ab " + QDcarno + "\u62a2\u5355";
					} else {
						errQD = QDStr;
					}
					if ("".equals(ReturnErrQD) || ReturnErrQD == null) {

						errQD = "\u62a2\u5355\u5931\u8d25,\u53ef\u80fd\u662f\u6b64\u8ba2\u5355\u5df2\u7ecf\u88ab\u62a2\u5355\u6216\u5931\u6548,\u8bf7\u7b49\u5f85\u65b0\u7684\u8ba2\u5355"
								+ ReturnErrQD;
					}
					String awzerr = "awzerr";
					// Three spoken outcomes follow. An empty or null reason gets a fixed phrase. A
					// reason carrying the "awzerr" marker gets a refresh prompt and opens DD_My.
					// Any other reason is spoken as errQD.
					if ("".equals(ReturnErrQD) || ReturnErrQD == null
							|| ReturnErrQD.isEmpty()) {
						ttsRead("\u62a2\u5355\u5931\u8d25!\u672a\u77e5\u539f\u56e0");
						android.util.Log.e("ReturnErrQD310===>", "\u62a2\u5355\u5931\u8d25"
								+ ReturnErrQD);
					} else {
						android.util.Log.e("ReturnErrQD297===>", ReturnErrQD);
						// "awzerr:" marks a response that could not be parsed
						if (ReturnErrQD.contains(awzerr)) {
							ttsRead("\u62a2\u5355\u5f02\u5e38!\u8bf7\u5237\u65b0\u8ba2\u5355\u5217\u8868\u67e5\u770b\u62a2\u5355\u7ed3\u679c");
							Intent intent = new Intent(getApplicationContext(),
									DD_My.class);
							startActivity(intent);
						} else {
							ttsRead(errQD);
						}
					}

					Toast.makeText(getApplicationContext(), errQD,
							Toast.LENGTH_SHORT).show();

					CARURL.isPlaying = false;

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(
							getApplicationContext(),
							"724\u62a2\u5355\u5f02\u5e38,\u8bf7\u53cd\u9988\u603b\u53f0:" + e.getMessage().toString(),
							Toast.LENGTH_SHORT).show();
				} finally {
					// Always returns to MainActivity with TAG and ACT=false, then broadcasts
					// FailACT "1".
					CARURL.isPlaying = false;
					Intent intent;
					Bundle bundle = new Bundle();
					bundle.putString("TAG", TAG);
					bundle.putBoolean("ACT", false);
					String Cls1 = "com.lordenex.driver";
					String Cls2 = "com.lordenex.driver.MainActivity";
					// Both branches start MainActivity with NEW_TASK. Only when the class is
					// running and MainActivity.instance is set is REORDER_TO_FRONT used instead of
					// SINGLE_TOP.
					if (PubUtils.isClsRunning(getApplicationContext(), Cls1,
							Cls2)) {
						intent = new Intent(getApplicationContext(),
								MainActivity.class);
						intent.putExtras(bundle);
						if (MainActivity.instance != null) {
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						} else {
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_SINGLE_TOP);

						}
						startActivity(intent);

					} else {
						intent = new Intent(getApplicationContext(),
								MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtras(bundle);
						startActivity(intent);
					}

					CloseService("1");
				}
			}

		}
	};

	/**
	 * Runs on the worker thread and overwrites the shared order fields with this request's values
	 * before posting. If pid is null or empty, no request is made and QiangDanOK keeps whatever
	 * value it already had.
	 */
	private void QiangDanT(String addr1, String addr2, String pid, String wav,
			String time, String mob, String lat, String lng, String dis,
			String fuwu) {

		Tag = pid;
		ID = pid;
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
		DIS = Integer.parseInt(dis);
		QDMob = "";
		QDSendErr = "";

		if (!"".equals(pid) && pid != null) {

			try {
				// Cleared first so an exception from QiangDanPost leaves the result false rather
				// than a previous true.
				QiangDanOK = false;
				QiangDanOK = QiangDanPost(pid);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private boolean QiangDanPost(String PID) {

		ReturnErrQD = "";
		QDSendErr = "";
		QDStr = "";
		// Defaults to CARURL.USERPASS; it is replaced by the stored "mPassword" when identity
		// fields have to be reloaded below.
		String mPassword = CARURL.USERPASS;
		if ("".equals(PID)) {
			return false;
		} else {
			// If any identity field is empty, values are reloaded from the "awztaxi" preferences.
			// Only CARURL fields that are still empty are filled, trimmed and upper-cased, except
			// IMEI. This branch also reloads YinLiangAuTO, TingErrAuTo and DelayTimes.
			if (CARURL.UID.equals("") || CARURL.UID == null
					|| CARURL.TAG.equals("") || CARURL.TAG == null
					|| CARURL.MOB.equals("") || CARURL.MOB == null
					|| CARURL.IMEI.equals("") || CARURL.IMEI == null) {
				SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
				String carno = sharedata.getString("TAXI", "");
				String MOB = sharedata.getString("MOB", "");
				String mALIAS = sharedata.getString("mALIAS", "");
				String UID = sharedata.getString("uid", "");
				String pidNewTag = sharedata.getString("NewTag", "");

				String IMEI = sharedata.getString("IMEI", "");
				CARURL.YinLiangAuTO = sharedata.getBoolean("YinLiangAuTO",
						false);
				CARURL.TingErrAuTo = sharedata.getBoolean("TingErrAuTo", true);
				CARURL.DelayTimes = sharedata.getInt("DelayTimes", 0);

				mPassword = sharedata.getString("mPassword", "");

				if ("".equals(CARURL.TAXI)) {
					CARURL.TAXI = carno.trim().toUpperCase();
				}
				if ("".equals(CARURL.ALIAS)) {
					CARURL.ALIAS = mALIAS.trim().toUpperCase();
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
			try {
				// DelayTimes is a millisecond pause taken on the worker thread before the request;
				// 0 sends at once.
				if (CARURL.DelayTimes > 0) {
					Thread.sleep(CARURL.DelayTimes);
				}

				// The same timestamp goes into both sig and the t parameter, so both describe one
				// moment.
				long now = System.currentTimeMillis();
				// request signature: first 5 chars of md5(md5(password) + uid + "an" + tag + time)
				String sig = Md5.md5(
						Md5.md5(mPassword) + CARURL.UID + "an" + CARURL.TAG
								+ now).substring(0, 5);

				URL url = new URL(
						CARURL.NEWURL + "fuwu_qiang_v2.php?" + "pid=" + PID
								+ "&userid=" + CARURL.UID + "&v=2&carno="
								+ URLEncoder.encode(CARURL.TAXI, "utf-8")
								+ "&fuwu=" + Fuwu + "&mob=" + CARURL.MOB
								+ "&Mima=" + Md5.md5(mPassword) + "&bdlat="
								+ CARURL.bdlat + "&bdlng=" + CARURL.bdlng
								+ "&IMEI=" + CARURL.IMEI + "&sig=" + sig
								+ "&t=" + now);
				// This reads the Fuwu field set by QiangDanT. With "266", the same query string is
				// sent to fuwu_qiang_ad_v2.php instead.
				if (Fuwu.equals("266")) {
					url = new URL(CARURL.NEWURL + "fuwu_qiang_ad_v2.php?"
							+ "pid=" + PID + "&userid=" + CARURL.UID
							+ "&v=2&carno="
							+ URLEncoder.encode(CARURL.TAXI, "utf-8") +
									"&fuwu=" + Fuwu + "&mob=" + CARURL.MOB
									+ "&Mima=" + Md5.md5(mPassword) + "&bdlat="
									+ CARURL.bdlat + "&bdlng=" + CARURL.bdlng
									+ "&IMEI=" + CARURL.IMEI + "&sig=" + sig
									+ "&t=" + now);
				}

				// the query carries the password hash, so only the path is logged
				android.util.Log.e("url", url.getPath());
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();

				// A 20-second connect or read timeout raises an IOException; its message goes to
				// ReturnErrQD and the method returns false.
				conn.setConnectTimeout(20 * 1000);
				conn.setReadTimeout(20 * 1000);


				// getInputStream throws IOException for HTTP error statuses such as 404 or 500.
				// Those end in the IOException catch, so the non-200 branch below only sees other
				// statuses.
				InputStream inputStream = conn.getInputStream();

				if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
					String json = PubUtils.inputStream2String(inputStream);
					android.util.Log.e("677-json", json);

					String strResult;
					try {
						// All four keys are required; if any is missing, JSONException gives
						// ReturnErrQD the "awzerr:" prefix that handlerQD checks for.
						JSONObject jsonObject = new JSONObject(json);
						QDreturn = jsonObject.getString("result");
						QDStr = jsonObject.getString("msg");
						QDcarno = jsonObject.getString("QDcarno");
						QDTID = jsonObject.getString("tid");

						ReturnErrQD = QDStr;
						strResult = QDreturn;
					} catch (JSONException ex) {
						ex.printStackTrace();

						ReturnErrQD = "awzerr:" + ex.getMessage().toString();
						android.util.Log.e("685-POSTException", ex.getMessage()
								.toString());
						return false;
					}

					// Only a result of exactly "1" counts as success; either way, the server
					// message is kept for display.
					if ("1".equals(strResult)) {
						ReturnErrQD = QDStr;
						return true;
					} else {
						ReturnErrQD = QDStr;
						return false;
					}
				} else {
					android.util.Log.e("703-POST Error Response",
							"" + conn.getResponseCode());
					// Keeps a fixed prefix plus the status code (for example 302), then falls
					// through to return false.
					ReturnErrQD = "\u9519\u8bef\u8fd4\u56de:" + conn.getResponseCode();
				}
			} catch (UnsupportedEncodingException e) {
				android.util.Log.e("717-POSTException", e.getMessage()
						.toString());
				ReturnErrQD = e.getMessage().toString();
				e.printStackTrace();
			} catch (IOException e) {
				android.util.Log.e("724-POSTException", e.getMessage()
						.toString());
				ReturnErrQD = e.getMessage().toString();
				e.printStackTrace();
			}

			catch (InterruptedException e) {

				ReturnErrQD = e.getMessage().toString();
				e.printStackTrace();

			} catch (Exception e) {
				// Any other exception also leaves its message in ReturnErrQD and ends in false.
				ReturnErrQD = e.getMessage().toString();
				e.printStackTrace();

			}

		}
		// Every path that did not return earlier reports failure here.
		return false;
	}

}
