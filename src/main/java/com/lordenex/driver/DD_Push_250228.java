/*
 * Shows the details of an order the driver has just grabbed, and lets the driver confirm pickup,
 * file a no-show complaint, cancel, call or text the passenger, or navigate. onCreate copies the
 * order from the launching Intent's extras into static fields, fills the views, reads the order
 * aloud through TTSUtils and may schedule an automatic call. Confirm, complaint and cancel each
 * post a signed OkHttp form on a background thread. The reply comes back as the "rtnPostData"
 * string to a main-looper Handler, which parses the JSON and usually closes the page through
 * doCloseView. The shared CARURL flags isGetCustomer and isPlaying are cleared while the page is
 * up and set again once the order is settled.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.app.AlertDialog;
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

public class DD_Push_250228 extends Activity {
	/**
	 * Static, so the database helper and every order field below are shared by all instances of
	 * this page; each onCreate overwrites them with the newest order.
	 */
	private static DBManager mgr;
	private TextView tvTag,tvMob,tvPlace,tvGotoPlace,tvNeedTime,tvisOK,tvMap,tvDIS;
	private Button btn_ok;
	/**
	 * Order fields copied from the Intent extras. Tag doubles as the order id (sent as "pid" and
	 * parsed to a long for mgr.deletePid), and TID is parsed to an int for the per-order dial and
	 * grab-time records.
	 */
	private static String Tag,TID,Mob,Place,GotoPlace,NeedTime,Fee,iLAT,iLNG,iLAT2,iLNG2,PinChe,mTag,fName;
	private  static int DIS;
	private static String fastFlag="1";
	private static String strNotGet="0";
	private static boolean isNotGet=false;
	private static boolean isNew=false;
	private static boolean isTest=false;
	/**
	 * readStr keeps the text last passed to ttsRead from onCreate, and autoDailPhone sizes its
	 * delay from it; isOK is the order state "0", "1" or "2".
	 */
	private static String readStr,isOK;
	/**
	 * In-memory copy of the order list kept in the "awzsysdd" preferences, filled by GetXml and
	 * persisted by WriteXml.
	 */
	private static List<DD> sysmsgs = null;
	private static int MaxID;
	/**
	 * Unix seconds of the grab for this TID, read from mgr in onCreate; btn_back measures its 60
	 * second wait from it.
	 */
	private static int getTime=0;// 抢单时间
	private CustomProgressDialog myDialog=null;

	private final MediaPlayer mediaPlayer = new MediaPlayer();
	/**
	 * Built without a Looper, so it binds to the thread that creates the activity. It receives 1
	 * before speaking starts and -1 when speaking throws from ttsRead's worker thread, and only
	 * logs them.
	 */
	private Handler handlerAisound = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if(msg.what == 1){
					Log.e("272handlerBaiduAisound", "1-正在朗读");
				}
				if(msg.what == 2){
					Log.e("272handlerBaiduAisound", "2-朗读完毕,广播获得。");
				}
				if(msg.what == -1){
					Log.e("277handlerBaiduAisound", "-1朗读失败请重试");
				}
				if(msg.what == -2){
					Log.e("282handlerBaiduAisound", "-2加载语音库失败");
				}

			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	//投诉结果处理
	private Handler handlerTousu = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {


			// The background thread puts either the raw server reply or "500" for an HTTP failure
			// under "rtnPostData"; tousuView tells these apart.
			String returncode = msg.getData().getString("rtnPostData");


			try {
				tousuView(returncode);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	/**
	 * Receives the dd_ok.php reply, or "500" on HTTP or IO failure, from PostDdOkData and hands it
	 * to okView on the main thread.
	 */
	private Handler handlerOk = new Handler(Looper.getMainLooper()) {

		@Override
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
	 * Receives the cancel.php body from cancel(). Network failures never reach this handler: the
	 * catch posts a Runnable that shows a toast instead.
	 */
	private Handler handlerRePush = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {

			String returncode = msg.getData().getString("rtnPostData");

			try {
				rePushView(returncode);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Everything below runs inside one try, so a missing extra or a failed number parse jumps
		// to the fallback in the catch, which opens the order list instead.
		try{
			super.onCreate(savedInstanceState);		    
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			final Window win = getWindow();
			// Lets the page appear and light the screen over the lock screen, so a grabbed order
			// is shown even while the phone is locked.
			win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			Configuration mConfiguration = this.getResources().getConfiguration();
			if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			setContentView(R.layout.dd_push);
			// Cleared while the order page is showing; it is set back to true by the test-order
			// path and by the settle handlers.
			CARURL.isGetCustomer=false;
			sysmsgs = new ArrayList<>();
			tvTag = (TextView)findViewById(R.id.tag);
			tvMob = (TextView)findViewById(R.id.Mob);
			tvPlace = (TextView)findViewById(R.id.Place);
			tvGotoPlace = (TextView)findViewById(R.id.GotoPlace);
			tvNeedTime = (TextView)findViewById(R.id.NeedTime);
			tvisOK = (TextView)findViewById(R.id.isOK);
			tvMap = (TextView)findViewById(R.id.map);
			tvDIS = (TextView)findViewById(R.id.tvDIS);
			btn_ok = (Button)findViewById(R.id.btn_ok);
			Log.e("DD_Push","onCreate");

			mgr = new DBManager(this);
			Bundle bundle = this.getIntent().getExtras();// 用于存放数据的
			if(bundle!=null){
				Tag = bundle.getString("Tag");
				TID = bundle.getString("TID");
				mTag = bundle.getString("mTag");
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

				strNotGet = bundle.getString("strNotGet");
				// A missing mTag becomes "0" so cancel() never posts a null field for it.
				if (mTag == null)  mTag = "0";

				// strNotGet only switches the flag for "0" or "1"; any other value leaves isNotGet
				// as the previous order set it, because the field is static.
				if (strNotGet==null) {
					isNotGet =false;
					strNotGet="0";
				}
				else{
					if (strNotGet.equals("0")) isNotGet =false;
					else  if (strNotGet.equals("1")) isNotGet =true;
				}
				tvTag.setText(Tag);
				if (Mob==null||"0".equals(Mob)) tvMob.setText("乘客:未留联系号码");
				else tvMob.setText("乘客:"+Mob);
				if (!"0".equals(Place)) tvPlace.setText(Place);
				else tvPlace.setText("未填乘车地点");
				// Builds the distance and tip line, for example DIS 350 and Fee "5" give
				// "接单时约350米\t小费5元", while DIS 0 gives "暂未获取距离" before the tip.
				String dis_Fee="";
				if (DIS!=0) {
					dis_Fee = "接单时约"
							+ DIS
							+ "米";
				}
				else{
					dis_Fee = "暂未获取距离";
				}
				// When isNotGet is set the distance part is blanked, so only the tip text can
				// remain.
				if (isNotGet){ //不显示距离
					dis_Fee="";
				}
				if (!Fee.equals("0")){
					dis_Fee =dis_Fee+"\t小费"+Fee+"元";
				}
				tvDIS.setText(dis_Fee);
				if (!"0".equals(GotoPlace)) tvGotoPlace.setText(GotoPlace);
				else tvGotoPlace.setText("未填目的地");
				// NeedTime is a timestamp for a booked ride; "0", null or the text "null" mean a
				// real-time order.
				if (!"0".equals(NeedTime)&&NeedTime!=null&&!"null".equals(NeedTime)) tvNeedTime.setText(PubUtils.stampToTimeStr(NeedTime));
				else
					tvNeedTime.setText("实时订单");
				// For these orders Tag is itself a timestamp and replaces the booked time shown.
				if (isNotGet) {
					if (Tag!=null&&!"0".equals(Tag)&&!"".equals(Tag))
						tvNeedTime.setText(PubUtils.stampToTimeStr(Tag));
				}
				if ("0".equals(isOK)) tvisOK.setText("已接单未处理");
				else if ("1".equals(isOK))tvisOK.setText("已处理");
				else if ("2".equals(isOK))tvisOK.setText("已投诉");


				if (!"0".equals(iLAT)) tvMap.setText("点击查看详细位置及导航");
				else tvMap.setText("暂无详细位置");
				// A voice order has a recording name in fName; tapping the map line or the pickup
				// place plays it through PlayVoice instead of showing the address.
				if (fName!=null&&!fName.isEmpty()&&!"0".equals(fName)){
					tvMap.setText("语音单-请听语音");
					tvMap.setClickable(true);
					tvMap.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PlayVoice.play(DD_Push_250228.this.getApplicationContext(), fName, "", false);
						}
					});
					tvPlace.setText(Place+"(请听语音)");
					tvPlace.setClickable(true);
					tvPlace.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PlayVoice.play(DD_Push_250228.this.getApplicationContext(), fName, "", false);
						}
					});

				}

				// GetXml first reloads the stored list from preferences, then this order is
				// appended to it.
				if (isNew) { //保存至程序缓存中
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
				// The test order's Tag is "测试单" and is not numeric, so only real orders are
				// parsed; a non-numeric Tag on a real order throws into the catch.
				Long mMobCount= -1L;
				if (!Tag.equals("测试单")) mMobCount= Long.parseLong(Tag);

				// Integer.parseInt on TID throws for a missing or non-numeric TID, which also
				// lands in the catch.
				getTime =(int) mgr.getMyGetTime(Integer.parseInt(TID));

				// The text is stored in readStr as well, because autoDailPhone waits in proportion
				// to its length before dialling.
				ttsRead(readStr="~~。~~。　～＼！！！ 您已抢单!请处理订单，上车地点:"+Place);
				// CARURL.DailAuTo holds the driver's auto-dial setting; autoDailPhone itself skips
				// test orders and orders already dialled.
				if(CARURL.DailAuTo){ //自动拨打电话
					autoDailPhone();
				}
				if (isTest) {//测试单
					CARURL.isGetCustomer =true;
					CARURL.isPlaying =false;
				}
			}

		}catch(Exception e){
			// The grab has already happened by the time this page opens, so the fallback only
			// tells the driver and opens the order list with read=true.
			Toast.makeText(this, "抢单成功！但是弹出抢单详情页面异常！请打开订单页查看", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			Toast.makeText(this, "抢单成功！但是弹出抢单详情页面异常！请打开订单页查看", Toast.LENGTH_SHORT).show();
			Intent i = new Intent(this,DD_My.class);
			Bundle readBundle = new Bundle();
			readBundle.putBoolean("read",true);
			// While the keyguard still blocks input, DD_My_Lock is opened instead of DD_My.
			KeyguardManager km= (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
			if(km.inKeyguardRestrictedInputMode()) {
				i = new Intent(this,DD_My_Lock.class);
			}
			i.putExtras(readBundle);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(i);
		}
		PubUtils.addActivity(this);//加入到activities集合中
	}
	/**
	 * Dismissing the progress dialog avoids leaking its window. Cancelling the timer stops a
	 * pending auto-dial from firing after the page is gone.
	 */
	@Override
	protected void onDestroy() {
		if (myDialog!=null&&myDialog.isShowing()) {
			myDialog.dismiss();
		}
		if (timer!=null) {
			timer.cancel();
			timer=null;
		}
		super.onDestroy();
	}	
	
	/**
	 * Sends straight through SmsManager without opening an app; over 70 characters, the
	 * single-message limit for non-Latin text, the text is split with divideMessage and each part
	 * is sent.
	 */
	private  static void sendSms(String destPhone, String message) {
		Log.d("REG 127 sendSms", "Phone:"+destPhone+"Message:"+message);
		// 超过70字的长短信分割后逐条发送
		SmsManager smsManager = SmsManager.getDefault();
		if (message.length() > 70) {
			ArrayList<String> msgs = smsManager.divideMessage(message);
			for (String msg : msgs) {
				smsManager.sendTextMessage(destPhone, null, msg, null, null);
			}
		} else {
			smsManager.sendTextMessage(destPhone, null, message, null, null);
		}
	}

	/**
	 * Stops any speech still running, then calls the blocking speak on a new thread so the UI
	 * thread is not held; the order Tag is passed along with the text.
	 */
	private void ttsRead(String readStr){
		final String speakText=readStr;
		try {
			TTSUtils.getInstance().stop();
			new Thread(new Runnable() {

				@Override
				public void run() {
					//speak
					try {
						handlerAisound.sendEmptyMessage(1);
						TTSUtils.getInstance().speak(speakText,DD_Push_250228.Tag);

					} catch (Exception e) {
						handlerAisound.sendEmptyMessage(-1);
						e.printStackTrace();
					}
				}

			}).start();
		} catch (java.lang.Exception e) {
			e.printStackTrace();
			Log.e("190", e.toString());
		}  
	}

	/**
	 * Back is refused for the first 60 seconds after the grab. For example getTime 1000 and now
	 * 1030 give a toast with 30 seconds left; from now 1060 the page closes.
	 */
	public void btn_back(View v){
		int now=(int)(System.currentTimeMillis()/1000);
		Log.i(""+(now-getTime), now+" get:"+getTime);

		if(now-getTime>=60*1){
			CloseView(0);
		}else{
			Toast.makeText(DD_Push_250228.this, "请确认已接到乘客后再返回。剩余确认时间:"+(60*1-(now-getTime))+"秒", 1).show();
		}
	}
	/**
	 * Opens BiaoJi with the passenger number and the order id as "Pid".
	 */
	public void biaoji(View v){
		Intent intent = new Intent();
		intent.setClass(this, BiaoJi.class);
		Bundle bundle = new Bundle();
		bundle.putString("Mob", Mob);  //用putExtras()传递数据
		bundle.putString("Pid", Tag);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	/**
	 * Both CARURL flags are set before any branch, so the complaint attempt settles the order
	 * flags even if the post later fails.
	 */
	public void tousu(View v) {
		CARURL.isGetCustomer=true;
		CARURL.isPlaying=false;
		if (isTest) {
			Toast.makeText(DD_Push_250228.this, "您已学会抢单！如果乘客爽约请点击投诉！", Toast.LENGTH_SHORT).show();
			CloseView(0);
		} else {


			// Only an order still in state "0" can be reported; the progress dialog stays up until
			// tousuView or a failure in PostTousuData dismisses it.
			if ("0".equals(isOK)) {
				myDialog = new CustomProgressDialog(DD_Push_250228.this);
				myDialog.setMessage("处理中,请稍侯...");
				myDialog.show();
				PostTousuData();
				//投诉处理
			} else {
				Toast.makeText(DD_Push_250228.this, "已完成的订单无法再点击爽约投诉", Toast.LENGTH_SHORT).show();
				if (myDialog!=null) {
					myDialog.dismiss();
				}
			}
		}
	}
	/**
	 * Handles the tousu.php reply on the main thread; "500" means a failed HTTP status, "-1" is
	 * ignored, and anything else must be JSON with "result" and "msg" or a JSONException reaches
	 * handlerTousu.
	 */
	private void tousuView(String rtn ) throws JSONException {
		CARURL.isGetCustomer=true;
		CARURL.isPlaying=false;
		if ("0".equals(isOK)){
			// isOK is checked again because the state can no longer allow a complaint by the time
			// the reply arrives.
			if(rtn.equals("500")){
				Toast.makeText(DD_Push_250228.this, "操作失败，请重试", Toast.LENGTH_SHORT).show();
				PlayVoice.play(getApplicationContext(), "operation_failed_please_try_again", "操作失败，请重试", true);
			}
			else if(!rtn.equals("-1")){
				JSONObject jsonObject = new JSONObject(rtn);
				String strResult = jsonObject.getString("result");
				String RtnStr=jsonObject.getString("msg");
				// On "ok" the order is removed from the local database by its numeric Tag,
				// feedback is played, and the page closes 1200 ms later so the message can still
				// be seen.
				if("ok".equals(strResult)){
					mgr.deletePid(Long.parseLong(Tag));
					Toast.makeText(DD_Push_250228.this, RtnStr, Toast.LENGTH_SHORT).show();
					PlayVoice.play(getApplicationContext(), "thank_you_for_your_feedback", "感谢反馈", true);
					Toast.makeText(DD_Push_250228.this, RtnStr, Toast.LENGTH_SHORT).show();
					int JiSHi =1200;//关闭页面前的延时(毫秒)
					final Timer timer=new Timer();
					timer.schedule(new TimerTask(){
						@Override
						public void run() {
							try{
								Thread.currentThread();
								Thread.sleep(10);
							}catch(InterruptedException e){
								e.printStackTrace();
							}
							CloseView(0);
							// Inside the TimerTask, cancel() is TimerTask.cancel, not this
							// activity's cancel(); the Timer is cancelled too so its thread ends.
							cancel();
							timer.cancel();
						}    
					}, JiSHi);
				} 
				// An "err" result is shown and spoken but leaves the page open so the driver can
				// retry.
				if("err".equals(strResult)){
					Toast.makeText(DD_Push_250228.this, RtnStr, Toast.LENGTH_SHORT).show();
					ttsRead(RtnStr);
				}
			}
		}else{
			Toast.makeText(DD_Push_250228.this, "已完成的订单无法再点击爽约投诉", Toast.LENGTH_SHORT).show();
		}
		if (myDialog!=null) {
			myDialog.dismiss();
		}
	}

	/**
	 * A test order closes at once without contacting the server; a real order goes to
	 * PostDdOkData, which shows its own progress dialog.
	 */
	public void btn_dd_ok(View v) {
		if (isTest) {
			CARURL.isGetCustomer=true;
			CARURL.isPlaying=false;
			Toast.makeText(DD_Push_250228.this, "您已学会抢单！抢单后一定要点击订单确认才能接收下一单哦！", Toast.LENGTH_SHORT).show();
			CloseView(0);

		}
		else PostDdOkData();
	}

	/**
	 * Handles the dd_ok.php reply on the main thread. Any exception, including bad JSON or a bad
	 * Tag, is caught here and only printed.
	 */
	private void okView(String rtn){
		try {
			if (isTest) {
				CARURL.isGetCustomer=true;
				CARURL.isPlaying=false;
				Toast.makeText(DD_Push_250228.this, "您已学会抢单！抢单后一定要点击订单确认才能接收下一单哦！", Toast.LENGTH_SHORT).show();

				CloseView(0);
			}
			else if(rtn.equals("500")){
				Toast.makeText(DD_Push_250228.this, "确认超时，请重试", Toast.LENGTH_SHORT).show();
				PlayVoice.play(getApplicationContext(), "confirmation_timed_out_please_try_again", "确认超时，请重试", true);
			}else{
				if ("0".equals(isOK)){
					// "-1" is passed over without a message, but the progress dialog is still
					// dismissed below.
					if(!rtn.equals("-1")){
						JSONObject jsonObject = new JSONObject(rtn);
						String strResult = jsonObject.getString("result");
						String RtnStr=jsonObject.getString("msg");
						int JiSHi;
						Timer timer =null;
						// On "ok" the order flags are set, the local record is deleted, a voice
						// prompt plays, and the page closes 1200 ms later.
						if("ok".equals(strResult)){
							CARURL.isGetCustomer=true;
							CARURL.isPlaying=false;
							mgr.deletePid(Long.parseLong(Tag));
							PlayVoice.play(getApplicationContext(), "you_have_picked_up_the_passenger", "您已接到乘客", true);
							Toast.makeText(DD_Push_250228.this, RtnStr, Toast.LENGTH_SHORT).show();
							JiSHi =1200;//关闭页面前的延时(毫秒)
							timer=new Timer();
							final Timer okTimer=timer;
							timer.schedule(new TimerTask(){
								@Override
								public void run() {
									try{
										Thread.currentThread();
										Thread.sleep(10);
									}catch(InterruptedException e){
										e.printStackTrace();
									}
									CloseView(0);
									cancel();
									okTimer.cancel();
								}    
							}, JiSHi);
						} 
						else if("err".equals(strResult)){
							// The error message is spoken and the page closes after a wait sized
							// to the message, so the speech can finish first.
							ttsRead(RtnStr);
							Toast.makeText(DD_Push_250228.this, RtnStr, Toast.LENGTH_SHORT).show();
							// GB2312 byte length divided by 3, capped at 6 seconds; for example a
							// message of 6 Chinese characters is 12 bytes, which gives 4 seconds.
							JiSHi = getStringRealLength(RtnStr)/3;
							if (JiSHi>6) {
								JiSHi=6;
							}
							timer = new Timer();
							final Timer errTimer=timer;
							timer.schedule(new TimerTask(){
								@Override
								public void run() {
									try{
										Thread.currentThread();
										Thread.sleep(10);
									}catch(InterruptedException e){
										e.printStackTrace();
									}
									CloseView(0);
									cancel();
									errTimer.cancel();
								}    
							}, JiSHi*1000);
						}
					}
				}else{
					Toast.makeText(DD_Push_250228.this, "已完成的订单无法再点击完成", Toast.LENGTH_SHORT).show();
				}
				if (myDialog!=null) {
					myDialog.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//post投诉内容到服务器
	private void PostTousuData(){

		// Credentials come from the "awztaxi" preferences; a missing key reads as an empty string.
		SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
		String taxiMob = sharedata.getString("mUser", "");
		String Mima = sharedata.getString("mPassword", "");
		sharedata.getString("uid", "");
		String taxi=sharedata.getString("Taxi", "");

		//md5签名
		long t= System.currentTimeMillis();
		// The signature is the first 5 hex characters of md5(md5(password) + millis + CARURL.UID +
		// CARURL.TAXI). The server must build it the same way from the same "t", so t must be the
		// value sent.
		String sig = Md5.md5(Md5.md5(Mima) +t+CARURL.UID+CARURL.TAXI);
		sig = sig.substring(0, 5);
		String url=CARURL.NEWURL+ "tousu.php";
		//用FormBody.Builder来携带键值对形式的参数,相当于HashMap<String, String>

		FormBody.Builder params = new FormBody.Builder();
		params.add("uid", CARURL.UID);
		params.add("t", ""+t);
		params.add("mob", taxiMob);
		params.add("sig", sig);
		params.add("mima", Md5.md5(Mima));
		params.add("usermob", Mob);
		params.add("pid", Tag);
		params.add("tid", TID);
		params.add("taxi", taxi);

		//创建post请求对象
		OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.connectTimeout(10, TimeUnit.SECONDS)//设置连接超时时间
				.readTimeout(20, TimeUnit.SECONDS)//设置读取超时时间
				.build();
		Request request = new  Request.Builder().url(url).post(params.build()).build();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Prepares a Looper on this worker thread before the blocking call.
				Looper.prepare();
				try {
					Response response = okHttpClient.newCall(request).execute();
					// A non-2xx status sends "500" to handlerTousu and then throws, so the catch
					// below only dismisses the dialog again.
					if (!response.isSuccessful()) {
						if (myDialog!=null) {
							myDialog.dismiss();
						}
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("rtnPostData", "500");
						msg.setData(bundle);
						DD_Push_250228.this.handlerTousu.sendMessage(msg);
						response.close();
						throw new IOException("Unexpected code " + response);
					}

					/*服务器返回的响应的正文。
					要么body或它的主体可以被调用一次close() 关闭。
					*/
					String retStr=response.body().string();
					Log.i("OkHttp", "retStr:"+retStr);
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("rtnPostData", retStr);
					msg.setData(bundle);
					handlerTousu.sendMessage(msg);

				} catch (IOException e) {
					if (myDialog!=null) {
						myDialog.dismiss();
					}
					e.printStackTrace();
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
	//post数据到服务器
	private void PostDdOkData(){
		// The dialog is shown before the network work starts and is dismissed by okView or by the
		// failure paths.
		myDialog = new CustomProgressDialog(DD_Push_250228.this);
		myDialog.setMessage("正在处理，请稍候...");
		myDialog.show();
		SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
		String taxiMob = sharedata.getString("mUser", "");
		String Mima = sharedata.getString("mPassword", "");
		String uid = sharedata.getString("uid", "");
		int gpsLat=0,gpsLng=0;
		int curTime=(int)(System.currentTimeMillis()/1000);
		// If any cached location value is still 0, it is reloaded from the "gps" preferences. DIS
		// defaults to 3000, and the loaded location time always replaces the cached one.
		if (CARURL.bdlat==0||CARURL.bdlng==0||CARURL.LocTime==0||CARURL.DIS==0) {
			sharedata = getSharedPreferences("gps", 0); 
			int iDIS = sharedata.getInt("DIS",3000); 
			int bdlat = sharedata.getInt("bdlat", 0);
			int bdlng = sharedata.getInt("bdlng", 0);
			int loctime = sharedata.getInt("loctime", 0);
			if (CARURL.bdlat==0) CARURL.bdlat = bdlat;
			if (CARURL.bdlng==0) CARURL.bdlng = bdlng;
			CARURL.DIS = iDIS;
			CARURL.LocTime = loctime;
		}
		// Coordinates are sent only if the fix is under 180 seconds old; for example curTime 1000
		// with LocTime 850 sends them, while LocTime 700 sends 0 and 0.
		if (curTime-CARURL.LocTime<180) {//3分钟内更新过的位置才能上传
			gpsLat = CARURL.bdlat;
			gpsLng= CARURL.bdlng;
		}
		String url=CARURL.NEWURL+ "dd_ok.php";
		// Same signature scheme as the complaint but with seconds instead of milliseconds and with
		// the order Tag appended; "t" below must be this same curTime.
		String sig = Md5.md5(Md5.md5(Mima) + curTime+CARURL.UID+CARURL.TAXI+Tag);
		sig = sig.substring(0, 5);

		//用FormBody.Builder来携带键值对形式的参数,相当于HashMap<String, String>
		FormBody.Builder params = new FormBody.Builder();
		params.add("uid", uid);
		params.add("mob", taxiMob);
		params.add("taximob", CARURL.USER);
		params.add("sig", sig);
		params.add("mima", Md5.md5(Mima));
		params.add("usermob", Mob);
		params.add("pid", Tag);
		params.add("tid", TID);
		params.add("lat", gpsLat+"");
		params.add("lng", gpsLng+"");
		params.add("t", ""+curTime);
		params.add("fuwu", "272");
		params.add("sig", sig);
		final OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.connectTimeout(10, TimeUnit.SECONDS)//设置连接超时时间
				.readTimeout(20, TimeUnit.SECONDS)//设置读取超时时间
				.build();
		final Request request = new Request.Builder()
				.url(url)
				.post(params.build())
				.build();

		//异步请求跟okHttpClient.newCall(request).enqueue(callback);差不多
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The non-success branch sends "500" and then throws into the catch; this flag
				// keeps the catch from sending a second "500" for the same request.
				boolean notified=false;
				try {
					Response response = okHttpClient.newCall(request).execute();
					if (!response.isSuccessful()) {
						if (myDialog!=null) {
							myDialog.dismiss();
						}
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("rtnPostData", "500");
						msg.setData(bundle);
						DD_Push_250228.this.handlerOk.sendMessage(msg);
						notified=true;
						response.close();
						throw new IOException("Unexpected code " + response);
					}

					/*服务器返回的响应的正文。
					要么body或它的主体可以被调用一次close() 关闭。
					*/
					String retStr=response.body().string();
					Log.i("OkHttp", "retStr:"+retStr);
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("rtnPostData", retStr);
					msg.setData(bundle);
					handlerOk.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
					// Reached for timeouts and connection errors, which only the catch reports, so
					// okView still gets "500".
					if (!notified) {
						if (myDialog!=null) {
							myDialog.dismiss();
						}
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("rtnPostData", "500");
						msg.setData(bundle);
						handlerOk.sendMessage(msg);
					}
				}
			}
		}).start();
	}
	/**
	 * Delegates directly to doCloseView, which closes the page at once.
	 */
	private void CloseView(int JiSHi){
		doCloseView();
	}
	/**
	 * Stops speech and playback, brings the existing MainActivity to the front (REORDER_TO_FRONT
	 * with SINGLE_TOP reuses the instance), then finishes this page.
	 */
	private void doCloseView(){
		try {
			if (myDialog!=null) {
				myDialog.dismiss();
			}
			Log.e("DD_Push CloseView","");
			TTSUtils.getInstance().stop();
			if (mediaPlayer.isPlaying()){
				mediaPlayer.stop();
			}
			if (isTest) {
				Intent intent = new Intent(DD_Push_250228.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			} else {
				Log.e("DD_Push672", "pop MainActivity");
				Intent dd = new Intent(DD_Push_250228.this, MainActivity.class);
				dd.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(dd);
			}
			DD_Push_250228.this.finish();

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "语音引擎异常，建议重新启动程序", Toast.LENGTH_SHORT).show();

		}finally{
			// finish runs in finally, so the page closes even when stopping the voice engine
			// throws.
			DD_Push_250228.this.finish();
		}
	}
	//取消抢单
	public void rePush(View v){
		// Asks for confirmation first because the passenger must agree to the cancellation; the
		// dialog cannot be dismissed by tapping outside it.
		AlertDialog.Builder builer = new AlertDialog.Builder(this) ;
		builer.setTitle("确认取消");
		builer.setMessage("需要联系乘客取消订单，乘客确认后才能取消，否则可能会被乘客投诉并暂停账号");	
		builer.setCancelable(false);
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {							
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Resolves to this activity's cancel(), since DialogInterface.OnClickListener
				// declares no cancel method.
				cancel();
			}
		});
		builer.setNegativeButton("不取消", new DialogInterface.OnClickListener() {							
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog dialog = builer.create();
		dialog.show();
	}
	//取消订单
	public void cancel(){
		// Test orders cannot be cancelled; a real cancel shows a progress dialog that rePushView
		// or the failure Runnable dismisses.
		if (isTest) {
			Toast.makeText(DD_Push_250228.this, "测试单，无法取消订单！", Toast.LENGTH_SHORT).show();
		}
		else{
			myDialog = new CustomProgressDialog(DD_Push_250228.this);
			myDialog.setMessage("正在尝试取消订单，请稍候...");
			myDialog.show();
			SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
			String Mima = sharedata.getString("mPassword", "");
			String uid = sharedata.getString("uid", "");
			String QuXian = sharedata.getString("QuXian", "");
			int gpsLat=0,gpsLng=0;
			int curTime=(int)(System.currentTimeMillis()/1000);
			// Same location refresh as in PostDdOkData: cached values are reloaded from the "gps"
			// preferences when any is 0.
			if (CARURL.bdlat==0||CARURL.bdlng==0||CARURL.LocTime==0||CARURL.DIS==0) {
				sharedata = getSharedPreferences("gps", 0); 
				int iDIS = sharedata.getInt("DIS",3000); 
				int bdlat = sharedata.getInt("bdlat", 0);
				int bdlng = sharedata.getInt("bdlng", 0);
				int loctime = sharedata.getInt("loctime", 0);
				if (CARURL.bdlat==0) CARURL.bdlat = bdlat;
				if (CARURL.bdlng==0) CARURL.bdlng = bdlng;
				CARURL.DIS = iDIS;
				CARURL.LocTime = loctime;
			}
			if (curTime-CARURL.LocTime<180) {//3分钟内更新过的位置才能上传
				gpsLat = CARURL.bdlat;
				gpsLng= CARURL.bdlng;
			}
			String url=CARURL.NEWURL+ "cancel.php";
			// Same five-character signature as dd_ok.php, built from the password hash, curTime,
			// UID, TAXI and Tag.
			String sig = Md5.md5(Md5.md5(Mima) + curTime +CARURL.UID+CARURL.TAXI+Tag);
			sig = sig.substring(0, 5);


			//用FormBody.Builder来携带键值对形式的参数,相当于HashMap<String, String>
			FormBody.Builder params = new FormBody.Builder();
			params.add("uid", uid);
			params.add("quxian", QuXian);
			params.add("taximob", CARURL.USER);
			params.add("sig", sig);
			params.add("mima", Md5.md5(Mima));
			params.add("usermob", Mob);
			params.add("pid", Tag);
			params.add("tid", TID);
			params.add("jiage", Fee);
			params.add("qdlat", gpsLat+"");
			params.add("qdlng", gpsLng+"");
			params.add("Place", Place);
			params.add("GotoPlace", GotoPlace);
			// FormBody.Builder rejects null values, so a voice name or booking time that is null
			// is sent as "0".
			params.add("fName", fName == null ? "0" : fName);
			params.add("NeedTime", NeedTime == null ? "0" : NeedTime);
			params.add("iLAT", iLAT);
			params.add("iLNG", iLNG);
			params.add("t", ""+curTime);
			params.add("fuwu", "272");
			params.add("sig", sig);
			params.add("mTag", mTag);

			final OkHttpClient okHttpClient = new OkHttpClient.Builder()
					.connectTimeout(10, TimeUnit.SECONDS)//设置连接超时时间
					.readTimeout(20, TimeUnit.SECONDS)//设置读取超时时间
					.build();
			final Request request = new Request.Builder()
					.url(url)
					.post(params.build())
					.build();

			//异步请求跟okHttpClient.newCall(request).enqueue(callback);差不多
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Response response = okHttpClient.newCall(request).execute();
						// A failed status is turned into an IOException so it shares the catch
						// path with network errors.
						if (!response.isSuccessful()) {
							response.close();
							throw new IOException("Unexpected code " + response);
						}

						/*服务器返回的响应的正文。
						要么body或它的主体可以被调用一次close() 关闭。
						*/
						String retStr=response.body().string();
						Log.i("OkHttp", "retStr:"+retStr);
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("rtnPostData", retStr);
						msg.setData(bundle);
						handlerRePush.sendMessage(msg);

					} catch (IOException e) {
						e.printStackTrace();
						// Posted to the handler's main looper so the dialog and the toast are
						// handled on the UI thread.
						handlerRePush.post(new Runnable() {
							@Override
							public void run() {
								if (myDialog!=null) {
									myDialog.dismiss();
								}
								Toast.makeText(DD_Push_250228.this, "操作失败，请重试", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}).start();

		}
	}

	/**
	 * Expects JSON with "result" and "msg"; a non-JSON body throws JSONException, which
	 * handlerRePush catches and prints.
	 */
	private void rePushView(String rtn) throws JSONException {
		if (myDialog!=null) {
			myDialog.dismiss();
		}
		JSONObject jsonObject = new JSONObject(rtn);

		String strResult = jsonObject.getString("result");
		String RtnStr=jsonObject.getString("msg");
		// On "ok" the order flags are set, the local record is deleted and the page closes
		// straight away while the message is being spoken.
		if("ok".equals(strResult)){
			CARURL.isGetCustomer=true;
			CARURL.isPlaying=false;
			mgr.deletePid(Long.parseLong(Tag));
			ttsRead(RtnStr);
			Toast.makeText(DD_Push_250228.this, RtnStr, Toast.LENGTH_SHORT).show();
			CloseView(3);

		}
		if("err".equals(strResult)){
			ttsRead(RtnStr);
			Toast.makeText(DD_Push_250228.this, RtnStr, Toast.LENGTH_SHORT).show();
		}
	}



	//自动拨打电话的定时器
	Timer timer = new Timer();

	public void phone(View v){		
		if (isTest) Toast.makeText(DD_Push_250228.this, "测试单，无法拨打电话！", Toast.LENGTH_SHORT).show();
		else dailPhone();
	}	
	/**
	 * Counts bytes in GB2312, where ASCII takes 1 byte and a Chinese character 2; "您已抢单" becomes 8
	 * bytes, so 8 is returned. The charset names can raise a checked exception, hence the throws
	 * clause.
	 */
	private int getStringRealLength(String str) throws Exception {  
        String str1 = new String(str.getBytes("GB2312"),"iso-8859-1");         
        return str1.length();  
    }
	//自动拨打乘客电话
	private void autoDailPhone() throws Exception{
		// Auto-dial is skipped for test orders and for any TID that mgr already records as
		// dialled, so each order is dialled automatically at most once.
		if (!isTest) {
			if (!mgr.isDailedPhone(Integer.parseInt(TID))) {
				// The prefix of readStr alone holds more than 13 Chinese characters, over 26
				// bytes, so this is always capped at 6 seconds, giving the grab announcement time
				// to finish first.
				int JiSHi = getStringRealLength(readStr)/3;
				if (JiSHi>6) {
					JiSHi=6;
				}
				// The task announces the call, waits 3 seconds on the timer thread, dials, and
				// then cancels itself.
				timer.schedule(new TimerTask(){
					@Override
					public void run() {
						ttsRead("3秒钟后将自动拨打乘客电话");	
						try{
							Thread.currentThread();
							Thread.sleep(3000);
						}catch(InterruptedException e){
							e.printStackTrace();
						}
						dailPhone();
						cancel();
					}            
				}, JiSHi*1000);	
			}else{
				Toast.makeText(DD_Push_250228.this, "已经自动拨打过，如需再次拨打请点击拨打乘客电话按钮拨打", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(DD_Push_250228.this, "可设置自动拨打乘客电话", Toast.LENGTH_SHORT).show();
		}	
	}
	/**
	 * Dials right away, without the delay used by autoDailPhone, if the TID has not been dialled
	 * yet.
	 */
	private void todoDailPhone(){
		if (!mgr.isDailedPhone(Integer.parseInt(TID))) {				
			ttsRead("将自动拨打乘客电话");			
			dailPhone();	
		}else{
			Toast.makeText(DD_Push_250228.this, "已经自动拨打过，如需再次拨打请点击拨打乘客电话按钮拨打", Toast.LENGTH_SHORT).show();
		}
	}	
	/**
	 * Every path, success or failure, records the dial for the TID and cancels the timer, so a
	 * pending auto-dial cannot fire a second call.
	 */
	private void dailPhone(){
		Intent phoneIntent;
		try {
			// ACTION_CALL places the call directly and needs the call-phone permission. A failure
			// is caught below, and the toast is posted with runOnUiThread because this can run on
			// the timer thread.
			phoneIntent =  new Intent("android.intent.action.CALL", Uri.parse("tel:" + Mob));
			startActivity(phoneIntent);
		}catch (Throwable e) {
			try {
				runOnUiThread(() -> Toast.makeText(DD_Push_250228.this, "请打开手机的电话程序拨打", Toast.LENGTH_SHORT).show());
				e.printStackTrace();
			} catch (Throwable g) {
				mgr.dailPhone(Integer.parseInt(TID));
				if (timer!=null) {
					timer.cancel();
				}
				throw g;
			}
			mgr.dailPhone(Integer.parseInt(TID));
			if (timer!=null) {
				timer.cancel();
			}
			return;
			
		}
		mgr.dailPhone(Integer.parseInt(TID));
		if (timer!=null) {
			timer.cancel();
		}
	}
			

	/**
	 * Opens the SMS composer addressed to the passenger with a prefilled "arriving in 3 minutes"
	 * text naming the taxi number and the car phone; mail5 does the same with 5 minutes.
	 */
	public void mail3(View v){
		try {
			 Uri smsToUri = Uri.parse("smsto:" + Mob); 
	         Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO,smsToUri); 	    
	         mIntent.putExtra("sms_body", "您好！我是出租车" +CARURL.TAXI +"司机，3分钟后去接您！随车电话:"+CARURL.MOB);
	         startActivity(mIntent);	            
		} catch (Throwable e) {
			Toast.makeText(DD_Push_250228.this, "请打开短信程序发短信", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		
	}
	public void mail5(View v){
		try {
			 Uri smsToUri = Uri.parse("smsto:" + Mob); 
	         Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO,smsToUri); 	    
	         mIntent.putExtra("sms_body", "您好！我是出租车" +CARURL.TAXI +"司机，5分钟后去接您！随车电话:"+CARURL.MOB);
	         startActivity(mIntent);	            
		} catch (Throwable e) {
			Toast.makeText(DD_Push_250228.this, "请打开短信程序发短信", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		
	} 
  	public void msg(View v){	
	}
	/**
	 * Opens Plc_Map only when there is a stored pickup point, with isGPS false and the pickup
	 * address as "Addr".
	 */
	public void map(View v){
		if (!"0".equals(iLAT)) {
			Intent intent = new Intent();
			intent.setClass(this, Plc_Map.class);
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
	 * The list position chooses the app: 0 for Baidu, 1 for AMap, 2 for Tencent. Only the Tencent
	 * path is also given the driver's own position, converted from micro-degrees; for example
	 * bdlng 116404000 becomes 116.404.
	 */
	private void daohang_select(final String endLatitude,final String endLongitude,final String endAddress){
		final CharSequence[] items = { "百度地图导航", "高德地图导航","腾讯地图导航" };
		AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("请选择导航地图").setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item==0) {
					// 百度地图导航
					NavigationUtil.initBaiduNavigation_BaiduCoordinate(getApplicationContext(), endLongitude,endLatitude, endAddress);
				}
				else if(1==item){
					// 高德地图导航
					NavigationUtil.initAMapNavigation_BaiduCoordinate(getApplicationContext(), endLongitude, endLatitude, endAddress);
				}
				else if(2==item){
					// 腾讯地图导航
					NavigationUtil.initTencentNavigation(getApplicationContext(), CARURL.bdlng*1.0/1000000,CARURL.bdlat*1.0/1000000, endLongitude, endLatitude, endAddress);
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface d, int which) {
				d.dismiss();
			}
		}).show();


	}
	/**
	 * iLAT and iLNG must be integer strings, because Integer.parseInt throws on any other text.
	 */
	public void daohang(View v) {
		double mLAT=0,mLNG=0;
		int iLATi,iLNGi;
		iLATi=Integer.parseInt(iLAT);
		iLNGi=Integer.parseInt(iLNG);

		// Values above 90 or 180 are read as degrees times 10^6; for example "39915000" becomes
		// 39.915. Smaller values leave mLAT and mLNG at 0, which leads to the error toast.
		if (iLATi>90||iLNGi>180) {  //坐标以整数形式(乘以10^6)保存
			mLAT= Double.parseDouble(iLAT)/ 1000000;
			mLNG= Double.parseDouble(iLNG)/ 1000000;
		} 
		// Only a positive latitude and longitude are accepted for navigation.
		if(mLAT>0&&mLNG>0){
			daohang_select(mLAT+"", mLNG+"",Place);
		}else{
			Toast.makeText(DD_Push_250228.this, "导航地点参数错误！",Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Rebuilds sysmsgs from the "awzsysdd" preferences: DDCOUNT gives the number of slots, and
	 * each slot i holds the order ID under "DD"+i and its fields under "DD"+i+<field>.
	 */
	private void GetXml(){
		sysmsgs.clear();
		SharedPreferences sharedata = getSharedPreferences("awzsysdd", 0);
		int iMsg=sharedata.getInt("DDCOUNT", 0);
		// The stored MaxID is raised to the largest order ID found while reading.
		MaxID = sharedata.getInt("MaxID", 0);//只在写文件时记录	
		for (int i = 0; i < iMsg; i++) {
			DD his = new DD();
			// The slot's ID is parsed as an integer, so a non-numeric stored ID throws here.
			String id = sharedata.getString("DD"+i,"0");
			Integer iid =Integer.parseInt(id);
			if (MaxID<iid) {
				MaxID = iid;	    			
			}
			his.setID(sharedata.getString("DD"+i, "-1"));	    		
			id = "" + i; // fields are kept under the slot: pushed orders all carry ID 0
			his.setTag(sharedata.getString("DD"+ id +"Tag", "-1"));
			his.setMob(sharedata.getString("DD"+ id +"Mob", "-1"));
			his.setPlace(sharedata.getString("DD"+ id +"Place", "-1"));
			his.setGotoPlace(sharedata.getString(
					"DD" + id + "GotoPlace", "-1"));
			his.setNeedTime(sharedata.getString(
					"DD" + id + "NeedTime", "-1"));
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
		Log.i("270-DD_PUSH","DD.size():"+sysmsgs.size());	
		Log.i("271-DD_PUSH","MaxID:"+MaxID);	
	}
	
	/**
	 * Clears the whole "awzsysdd" file and rewrites the list, dropping entries whose Tag is "-1"
	 * and moving the others down into the freed slots.
	 */
	private  void WriteXml() {
		SharedPreferences.Editor sharedata = getSharedPreferences("awzsysdd", 0).edit();
		sharedata.clear();
		if (sysmsgs!=null && sysmsgs.size() > 0) {
			int cnt =sysmsgs.size();
			for(int i=0;i<sysmsgs.size();i++){
				int j=i;
				Log.i("sysmsgs.get("+i+").getTag()", sysmsgs.get(i).getTag());
				// A Tag of "-1" marks a deleted entry. It is skipped and cnt is lowered, so
				// DDCOUNT counts only the written entries.
				if (!"-1".equals(sysmsgs.get(i).getTag())) {
					String id = sysmsgs.get(i).getID();
					int iid =Integer.parseInt(id);
					if (MaxID<iid) {
						MaxID = iid;	    			
					}
					// Once an entry has been dropped, later entries are written one slot lower.
					// For example, with three entries where the first has Tag "-1", entry 1 goes
					// to slot 0, entry 2 goes to slot 1, and DDCOUNT becomes 2.
					if (cnt<sysmsgs.size()) {
						j=i-1;
						if (j<0) {
							j=0;
						}
					}
					sharedata.putString("DD" + j, sysmsgs.get(i).getID());	

					id = "" + j; // fields are kept under the slot: pushed orders all carry ID 0
					sharedata.putString("DD" + id + "Tag", sysmsgs.get(i)
							.getTag());
					sharedata.putString("DD" + id + "Mob", sysmsgs.get(i)
							.getMob());
					sharedata.putString("DD" + id + "Place", sysmsgs.get(i)
							.getPlace());
					sharedata.putString("DD" + id + "GotoPlace",
							sysmsgs.get(i).getGotoPlace());
					sharedata.putString("DD" + id + "NeedTime", sysmsgs.get(i)
							.getNeedTime());
					sharedata.putString("DD" + id + "Fee", sysmsgs.get(i)
							.getFee());
					sharedata.putString("DD" + id + "iLAT", sysmsgs.get(i)
							.getiLAT());
					sharedata.putString("DD" + id + "iLNG", sysmsgs.get(i)
							.getiLNG());
					sharedata.putString("DD" + id + "iLAT2", sysmsgs.get(i)
							.getiLAT2());
					sharedata.putString("DD" + id + "iLNG2", sysmsgs.get(i)
							.getiLNG2());
					sharedata.putString("DD" + id + "PinChe", sysmsgs.get(i)
							.getPinChe());
					sharedata.putString("DD" + id + "YuYin", sysmsgs.get(i)
							.getYuYin());

					sharedata.putString("DD" + id + "isOK", sysmsgs.get(i)
							.getisOK());

				} else { //被删除了 
					cnt--;
				}
			}
			// Written only when the list has entries; MaxID is stored in every case, right after
			// this block.
			sharedata.putInt("DDCOUNT", cnt);
			Log.i("306-WriteXml-DD_PUSH","MaxID:"+MaxID+" DDCOUNT:"+cnt);
		} 
		sharedata.putInt("MaxID", MaxID);
		sharedata.commit();
	}
 	 
	/**
	 * The flag is cleared again every time the page returns to the foreground.
	 */
	@Override
	public void onResume(){
		CARURL.isGetCustomer=false;
		super.onResume();

	}
	@Override
	public void onPause() {
		super.onPause();
	}
}
