/*
 * Shows a full-screen payment-received popup that can appear over the lock screen, reads its
 * message aloud and closes itself after a short countdown, returning to MainActivity. onCreate
 * reads the message, order number, amount and pay time from the intent extras into static fields,
 * then calls ttsRead and createView unless one of two other lock popups is on top. createView
 * fills the layout and starts a per-popup Timer whose ticks go through handlerTime on the main
 * thread. Either button or the countdown ending funnels into CloseView, and onDestroy cancels the
 * timer.
 */
package com.lordenex.driver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lordenex.Utils.TTSUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class My_Money_Lock extends Activity {
	/**
	 * Static, so these are shared by every instance; each popup created with extras overwrites
	 * them, and the speaking thread reads order_no when it runs.
	 */
	private static String Msg="0";
	private static String order_no ="0";
	private static String Money ="";
	private Button btn_ok;
	private static int pay_time;
	/**
	 * Starting value for the countdown, reset to 5 by startTime before each popup.
	 */
	private static int JiSHi=5;
	private static AudioManager audioMgr = null;
	private static Timer timer = null;
	/**
	 * Static copy of the timer belonging to the most recently started popup.
	 */
	private static Timer mTimer;
	/**
	 * Per-instance timer; it stays null when no view was built, which onDestroy checks.
	 */
	private Timer ownTimer;
	private int ownCount;
	/**
	 * Matches by substring on the top task's top activity class name, so any class whose name
	 * contains the argument counts.
	 */
	private boolean isTopActivity(String activity) {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		return cn.getClassName().contains(activity);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐去标题栏
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes(); 
		winParams.flags |= WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON; // 点亮屏幕
		winParams.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED; // 在锁屏启动该Activity
		winParams.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD; // 忽略键盘锁定
		winParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		// Applies all four flags at once; they only take effect once written back to the window.
		win.setAttributes(winParams);
		try{
		 Configuration mConfiguration=this.getResources().getConfiguration(); //获取设置的配置信息 
		    int ori=mConfiguration.orientation; //获取屏幕方向
		    // Fullscreen is added only in landscape; portrait keeps the status bar.
		    if(ori==mConfiguration.ORIENTATION_LANDSCAPE){         //横屏
		    	WindowManager.LayoutParams params = getWindow().getAttributes();
				params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				getWindow().setAttributes(params);
		    }//否则就是竖屏
		 Bundle bundle = getIntent().getExtras();
		 // Without extras nothing is shown, spoken or timed, leaving an empty window.
		 if(bundle != null){    
			 Msg = bundle.getString("Msg");
			 order_no = bundle.getString("order_no");
			 Money = bundle.getString("Money");
			 pay_time = bundle.getInt("pay_time");
			 // If either of these other lock popups is already on top, this one finishes at once
			 // without speaking or building its view.
			 if(isTopActivity("com.lordenex.driver.My_VDD_Lock") ||isTopActivity("com.lordenex.driver.My_DD_Lock") ){
				  finish();
			 }else{
			 ttsRead("爱打滴-提示："+Msg);
			 createView(Msg,pay_time,order_no);
			 }
		  }   
		}catch(Exception e){
			Toast.makeText(getApplicationContext(), "80收款页面My_Money_Lock异常，请反馈:"+e.toString(),Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			}
	}

	private void changeToSpeaker(AudioManager audioMgr) {
	}

	/**
	 * Routes audio to the loudspeaker: communication mode from API 21, normal mode below it, with
	 * Bluetooth SCO switched off.
	 */
	private void changeToSpeakerBK(AudioManager audioMgr) {
		if (Build.VERSION.SDK_INT >= 21) {
			audioMgr.setMode(AudioManager.MODE_IN_COMMUNICATION);
		} else {
			audioMgr.setMode(AudioManager.MODE_NORMAL);
		}
		audioMgr.stopBluetoothSco();
		audioMgr.setBluetoothScoOn(false);
		audioMgr.setSpeakerphoneOn(true);
	}

	/**
	 * Mirror of the speaker routing, but starts Bluetooth SCO and turns the speakerphone off.
	 */
	private void changeToHeadset(AudioManager audioMgr) {
		if (Build.VERSION.SDK_INT >= 21) {
			audioMgr.setMode(AudioManager.MODE_IN_COMMUNICATION);
		} else {
			audioMgr.setMode(AudioManager.MODE_NORMAL);
		}
		audioMgr.startBluetoothSco();
		audioMgr.setBluetoothScoOn(true);
		audioMgr.setSpeakerphoneOn(false);

	}
	/**
	 * Returns "MM月dd日 HH:mm" in the default time zone, or an empty string if parsing fails.
	 */
	private static  String stampToTime(String time_Stamp){ 
		String ToTime = ""; 
		try{
		long timeStamp;
		//判断是否是秒，是秒要换成毫秒，3位数后补零
      		if(time_Stamp.length()!=13){
      			time_Stamp=time_Stamp+"000";
      		}
		timeStamp = Long.parseLong(time_Stamp);  //把字符串转换为long
		 
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");  
		ToTime = sdf.format(new Date(timeStamp));
		}catch(Exception e){
			e.printStackTrace();
		}
		return ToTime;  
	}

		/**
		 * Only logs the speaking state; 1 is sent before speech starts and -1 when speak throws.
		 */
		private Handler handlerAisound = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				try{
				if (msg.what == 1) {
					Log.e("272handlerBaiduAisound","1-My_Money_Lock正在朗读");
				}else
				if (msg.what == 2) {
					Log.e("272handlerBaiduAisound","2-My_Money_Lock朗读完毕,广播获得。");
				}
				if (msg.what == -1) {
					Log.e("277handlerBaiduAisound","-My_Money_Lock朗读失败请重试");
				}
				if (msg.what == -2) {
					Log.e("282handlerBaiduAisound","-My_Money_Lock加载语音库失败");
				}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
	/**
	 * Sets up audio, optionally maximises the music stream, then speaks on a background thread so
	 * the UI thread is not blocked.
	 */
	private void ttsRead(final String readStr){
	        try{
			audioMgr = (AudioManager) getSystemService(AUDIO_SERVICE);
			 changeToSpeaker(audioMgr);
			 // Volume is forced to the music stream's maximum only when this shared setting is on.
			 if(CARURL.YinLiangAuTO){
				final int maxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);	//最大音量
				audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC,maxVolume,4);//设置音量最大
			 }
			 // Speech starts only when stopping the previous utterance returns 0; any other result
			 // shows a toast instead.
			 if(TTSUtils.getInstance().stop()==0){
				 final String text = readStr;
				 new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							handlerAisound.sendEmptyMessage(1);
							TTSUtils.getInstance().speak(text,order_no);
						}catch(Exception e){
							handlerAisound.sendEmptyMessage(-1);
							e.printStackTrace();
						}
					}}).start();
				 
    					}else{
    						Toast.makeText(My_Money_Lock.this, "163My_Money_Lock语音朗读异常，请清理手机缓存并重新打开程序",Toast.LENGTH_LONG).show();

    					}}catch(Exception e){
    						e.printStackTrace();
    						Log.e("190",e.toString());
    						Toast.makeText(My_Money_Lock.this, "169My_Money_Lock语音朗读异常，请清理手机缓存并重新打开程序"+e.toString(),Toast.LENGTH_LONG).show();
    					}
	}

	private void createView(String Msg,int pay_time ,String order_no){
		try{
			Configuration mConfiguration=this.getResources().getConfiguration(); //获取设置的配置信息 
		    int ori=mConfiguration.orientation; //获取屏幕方向
		    if(ori==mConfiguration.ORIENTATION_LANDSCAPE){
		    	setContentView(R.layout.activity_money_pop);
		    }
		    else
		    {
		    	setContentView(R.layout.activity_money_pop);
			}
		    btn_ok = (Button)findViewById(R.id.btn_ok);
			TextView textViewMoney = (TextView)findViewById(R.id.textViewMoney);
			textViewMoney.setText(Money);
			TextView textViewTime = (TextView)findViewById(R.id.TextViewTime);
			// The int pay_time goes through stampToTime as seconds and is shown after the label.
			textViewTime.setText("支付时间:"+stampToTime(pay_time+""));
			TextView textViewDes = (TextView)findViewById(R.id.textViewDes);
			textViewDes.setText(Msg);
			btn_ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The -1 message is queued, so dd_detail closes the popup first; when the
					// message arrives it cancels the timer and CloseView returns early because the
					// activity is finishing.
					handlerTime.sendEmptyMessage(-1);
					TTSUtils.getInstance().stop();
					dd_detail();
				}
			});
			Button btn_close_btn = (Button)findViewById(R.id.close_btn);
			btn_close_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						TTSUtils.getInstance().stop();
						// The timer is not cancelled here; onDestroy does that.
						CloseView();
					}catch (Exception e){
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "moneylock异常245"+e.toString(),Toast.LENGTH_SHORT).show();
					}
				}
			});
			// Started last so the countdown begins only after the view and buttons exist.
			startTime();
		}catch(Throwable e){
			Toast.makeText(getApplicationContext(), "moneylock异常254:"+e.toString(),Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}

	}
	/**
	 * Created on the main thread, so timer ticks from the Timer thread are handled there and may
	 * touch views.
	 */
	private Handler handlerTime = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
		    try{
		    	// 0 means the countdown ran out, positive values are the seconds left to show, and
		    	// negative values mean close now. Both closing paths cancel this popup's own timer.
		    	if(msg.what==0){
		    		ownTimer.cancel();
		            CloseView();//倒计时结束，关闭此浮窗	        	
		    	}
		    	else if(msg.what>0){
		            btn_ok.setText("知道了\n"+msg.what);
		    	}else if(msg.what<0){
		    		ownTimer.cancel();
		            CloseView();//取消，关闭此浮窗
		    	}
		    	
		    }catch(Exception e){
		    	e.printStackTrace();
    			Toast.makeText(getApplicationContext(), "moneylock异常320"+e.toString(),Toast.LENGTH_SHORT).show();
		    }
        }

    };
	/**
	 * Brings MainActivity forward, then finishes this popup.
	 */
	private void CloseView(){
		// Guards against a second close, e.g. the button and the countdown firing close together.
		if(!this.isFinishing()){
			try {
				Intent dd = new Intent(this,MainActivity.class);
				// SINGLE_TOP with REORDER_TO_FRONT reuses an existing MainActivity instead of
				// stacking a new one.
				dd.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(dd);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "moneylock异常267:"+e.toString(),Toast.LENGTH_SHORT).show();
			} finally {
				// In finally so the popup closes even if starting MainActivity throws.
				finish();
			}
		}
	}

	private void setTimerTask()
    {
		try{
			ownTimer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					try
					{
						// With ownCount starting at 5, ticks send 4, 3, 2, 1, 0, so the popup closes
						// about 4 seconds after the first tick.
						ownCount=ownCount - 1;
						handlerTime.sendEmptyMessage(ownCount);
					}catch(Exception e){
						handlerTime.sendEmptyMessage(-1);
					}
				}
			}, 10, 1000);
		}catch(Exception e){
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "moneylock异常294"+e.toString(),Toast.LENGTH_SHORT).show();
		}
    }
	private void startTime()
    {
		// Each popup counts down on its own timer and counter, so an earlier popup keeps
		// running its own countdown.
		// 每次弹出都从头开始倒计时
		JiSHi = 5;
		ownCount = JiSHi;
		ownTimer = new Timer();
		// The static field is overwritten by each new popup, while ownTimer stays with this
		// instance.
		mTimer = ownTimer;
		setTimerTask();
    } 
	
	private void dd_detail(){
		CloseView();

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Null when the popup finished before createView ran or had no extras.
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
