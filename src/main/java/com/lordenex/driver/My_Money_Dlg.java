/*
 * Shows a payment notice that can appear over the lock screen. onCreate reads Msg, order_no, Money
 * and pay_time from the intent and finishes at once if My_VDD_Dlg or My_DD_Dlg is on top.
 * Otherwise it speaks the message through TTSUtils and builds the view. createView fills in the
 * texts and starts a one-second countdown whose ticks are handled by handlerTime. When the count
 * reaches zero, or when either button is pressed, CloseView brings MainActivity forward and
 * finishes.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lordenex.Utils.TTSUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Most fields are static, so a new instance overwrites the texts of any earlier one; the timer,
 * counter and button are its own.
 */
public class My_Money_Dlg extends Activity {
	/**
	 * startTime points mTimer at the newest dialog's timer; cancelling always goes through
	 * ownTimer.
	 */
	private static Timer mTimer,timer;
	private Timer ownTimer;
	private int ownCount;
	private Button btn_ok;
	private static String Msg="0";
	private static String order_no="0";
	private static String Money="";
	/**
	 * Holds seconds since the epoch, which is why the log multiplies by 1000L and stampToTime
	 * appends three zeros.
	 */
	private static int pay_time;
	/**
	 * Countdown start in seconds, copied to ownCount, which is decremented once per timer tick.
	 */
	private static int JiSHi=5;
	private static AudioManager audioMgr = null;
	/**
	 * Only logs speech progress. This class sends 1 just before speaking and -1 when speak throws.
	 */
	private Handler handlerAisound = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if(msg.what==1){
					Log.e("272handlerBaiduAisound","1-moneyDlg正在朗读");
				}
				if(msg.what==2){
					Log.e("272handlerBaiduAisound","2-moneyDlg朗读完毕,广播获得。");
				}
				if(msg.what==-1){
					Log.e("277handlerBaiduAisound","-moneyDlg朗读失败请重试");
				}
				if(msg.what==-2){
					Log.e("282handlerBaiduAisound","-moneyDlg加载语音库失败");
				}
			}catch (Exception e) {
				e.printStackTrace();
			}finally{
			}
		};
	};
	/**
	 * A positive what shows the remaining seconds on the ok button, while zero or a negative value
	 * cancels the timer and closes. Starting from 5, ticks at about 10, 1010, 2010 and 3010 ms
	 * send 4, 3, 2 and 1. The tick at 4010 ms sends 0 and closes the dialog.
	 */
	private Handler handlerTime = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if(msg.what==0){
					ownTimer.cancel();
					CloseView();
				}else if(msg.what>0){
					btn_ok.setText("知道了\n"+msg.what);
				}else if(msg.what<0){
					ownTimer.cancel();
					CloseView();
				}
			}catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "moneyDlg异常320"+e.toString(), 0).show();
			}finally{
			}
		};
	};
	/**
	 * Takes the single front task and tests whether its top activity's class name contains the
	 * given text, a substring match rather than an exact one.
	 */
	private boolean isTopActivity(String activity) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
		ComponentName cn = runningTaskInfos.get(0).topActivity;
		return cn.getClassName().contains(activity);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = getWindow();
		// These flags let the notice dismiss the keyguard, show above it, turn the screen on and
		// keep it on.
		win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				|WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		try {
			Configuration mConfiguration = getResources().getConfiguration();
			if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			Bundle bundle = getIntent().getExtras();
			if (bundle != null){
				Msg = bundle.getString("Msg");
				order_no = bundle.getString("order_no");
				Money=bundle.getString("Money");
				pay_time = bundle.getInt("pay_time");
				Log.e("Msg", Msg+" timeDelay:"+(System.currentTimeMillis()-pay_time*1000L)+" pay_time="+pay_time);
				// When an order dialog is in front, the payment notice finishes without speaking
				// and without building its view.
				if (isTopActivity("com.lordenex.driver.My_VDD_Dlg")||isTopActivity("com.lordenex.driver.My_DD_Dlg")) {
					finish();
				}else {
					ttsRead("爱打滴-提示："+Msg);
					createView(Msg,pay_time,order_no);
				}
			}
		}catch (Exception e) {
			Toast.makeText(getApplicationContext(), "86收款页面moneyDlg异常，请反馈:"+e.toString(), 0).show();
			e.printStackTrace();
		}
	}
	/**
	 * A 13-character string is taken as milliseconds as given. Any other string has "000"
	 * appended, so a 10-digit seconds value becomes milliseconds. The result is formatted as
	 * month, day, hour and minute; a parse failure returns an empty string.
	 */
	private static String stampToTime(String s){
		long timeStamp;
		String ToTime = "";

		try {
			if(s.length()==13){
				timeStamp = Long.parseLong(s);
			}else{
				s=s+"000";
				timeStamp = Long.parseLong(s);
			}
			SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
			ToTime = sdf.format(new Date(timeStamp));
		}catch (Exception e) {
			e.printStackTrace();
		}

		return ToTime;
	}
	/**
	 * Returns immediately, so ttsRead leaves the audio route unchanged; the speaker routing steps
	 * sit in changeToSpeakerBK.
	 */
	private void changeToSpeaker(AudioManager audioMgr) {
		return;
	}
	private void changeToSpeakerBK(AudioManager audioMgr) {
		if (Build.VERSION.SDK_INT >= 21){
			audioMgr.setMode(AudioManager.MODE_IN_COMMUNICATION);
		}else {
			audioMgr.setMode(AudioManager.MODE_NORMAL);
		}
        audioMgr.stopBluetoothSco();
        audioMgr.setBluetoothScoOn(false);
        audioMgr.setSpeakerphoneOn(true);
	}
	/**
	 * Routes audio to Bluetooth SCO with the speakerphone off. It uses communication mode on API
	 * 21 and above, and normal mode below that.
	 */
	private void changeToHeadset(AudioManager audioMgr) {
		if (Build.VERSION.SDK_INT >= 21){
			audioMgr.setMode(AudioManager.MODE_IN_COMMUNICATION);
		}else {
			audioMgr.setMode(AudioManager.MODE_NORMAL);
		}
        audioMgr.startBluetoothSco();
        audioMgr.setBluetoothScoOn(true);
        audioMgr.setSpeakerphoneOn(false);
	}
	/**
	 * When CARURL.YinLiangAuTO is set, the music stream is first raised to its maximum. Speech
	 * starts only if TTSUtils.stop() returns 0; any other value shows a toast and nothing is
	 * spoken.
	 */
	private void ttsRead(final String readStr) {
		final String speech = readStr;
		try {
			audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			changeToSpeaker(audioMgr);
			if(CARURL.YinLiangAuTO){
				int maxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 4);
			}
			int sta=TTSUtils.getInstance().stop();
			if(sta==0){
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							handlerAisound.sendEmptyMessage(1);
							// Passes the static order_no along with the text, so the value used is
							// the one most recently read by any instance.
							TTSUtils.getInstance().speak(speech, order_no);
						}catch (Exception e) {
							handlerAisound.sendEmptyMessage(-1);
							e.printStackTrace();
						}
					}
				}).start();
			}else{
				Toast.makeText(this, "169moneyDlg语音朗读异常，请清理手机缓存并重新打开程序", Toast.LENGTH_LONG).show();
			}
		}catch (Exception e) {
			e.printStackTrace();
			Log.e("190", e.toString());
			Toast.makeText(this, "175moneyDlg语音朗读异常，请清理手机缓存并重新打开程序"+e.toString(), Toast.LENGTH_LONG).show();
		}
	}
	private void createView(String Msg,int pay_time,String order_no) {
		try{
			Configuration mConfiguration = getResources().getConfiguration();
			if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// Both orientations load the same layout.
				setContentView(R.layout.activity_money_pop);
			}else{
				setContentView(R.layout.activity_money_pop);
			}
			btn_ok=(Button)findViewById(R.id.btn_ok);
			TextView textViewMoney=(TextView)findViewById(R.id.textViewMoney);
			textViewMoney.setText(Money);
			TextView textViewTime=(TextView)findViewById(R.id.TextViewTime);
			// pay_time is turned into its decimal string, so a 10-digit seconds value takes the
			// append-"000" path.
			textViewTime.setText("支付时间:"+stampToTime(pay_time+""));
			TextView textViewDes=(TextView)findViewById(R.id.textViewDes);
			textViewDes.setText(Msg);
			btn_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Queues -1 and then closes at once through dd_detail. When the queued message
					// runs later, CloseView does nothing because the activity is already
					// finishing, and only the timer is cancelled.
					handlerTime.sendEmptyMessage(-1);
					TTSUtils.getInstance().stop();
					dd_detail();
				}
			});
			Button btn_close_btn=(Button) this.findViewById(R.id.close_btn);
			btn_close_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						TTSUtils.getInstance().stop();
						CloseView();
					}catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "moneyDlg异常245"+e.toString(), 0).show();
					}finally{
					}
				}
			});
			startTime();
		}catch (Throwable e) {
			Toast.makeText(getApplicationContext(), "moneyDlg异常254:"+e.toString(),Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}
	/**
	 * The isFinishing guard keeps a second close request, from a button plus a timer tick, from
	 * starting MainActivity again. finish sits in finally, so the dialog closes even if starting
	 * MainActivity throws.
	 */
	private void CloseView() {
		if(!isFinishing()){
			try{
				Intent dd=new Intent(this, MainActivity.class);
				dd.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(dd);
			}catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "moneyDlg异常267:"+e.toString(), 0).show();
			} finally{
				finish();
			}
		}
	}
	private void setTimerTask() {
		try{
			// The first tick comes after 10 ms and each later one 1000 ms apart, each decrementing
			// ownCount before sending it.
			ownTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						ownCount = ownCount - 1;
						handlerTime.sendEmptyMessage(ownCount);
					}catch (Exception e) {
						handlerTime.sendEmptyMessage(-1);
					}
				}
			}, 10, 1000);
		}catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "moneyDlg异常294"+e.toString(), 0).show();
		}finally{
		}
	}
	/**
	 * Each dialog counts down on its own timer and counter, so an earlier dialog keeps running its
	 * own countdown.
	 */
	private void startTime(){
		// Resets the shared static start value to 5 on every dialog before copying it into this
		// instance's counter.
		JiSHi=5;
		ownCount=JiSHi;
		ownTimer=new Timer();
		mTimer=ownTimer;
		setTimerTask();
	}
	private void dd_detail(){
		CloseView();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// ownTimer is null when createView never ran, for example when the dialog finished early
		// or received no extras. Cancelling it stops ticks from posting to a destroyed activity.
		if (ownTimer != null) {
			ownTimer.cancel();
		}
		finish();
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
