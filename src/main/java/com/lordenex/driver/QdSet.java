/*
 * Settings screen for order-grabbing behaviour. onCreate reads saved values from the "awztaxi"
 * preferences (and TingErrAuTo from "gps"), shows them in check boxes, seek bars, rating bars and
 * radio buttons, and attaches listeners. Each listener or View-taking click handler writes the new
 * value back with commit() and copies it into the matching static field on CARURL, so other code
 * sees the change without rereading storage. DIS, ReadTimes and TingErrAuTo are written to both
 * stores. Spoken feedback goes through ttsRead, which speaks on a worker thread and reports to
 * handlerAisound; the one MediaPlayer is released in onDestroy.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.Permission.PermissionSettingPage;
import com.Permission.rom.RomUtils;
import com.Utils.OpenAutoBootSet;
import com.Utils.OpenBatterySet;
import com.lordenex.Utils.TTSUtils;
import com.lordenex.aitaxiDeamon.IntentWrapper;

import java.io.IOException;

public class QdSet extends Activity {
	boolean che_YuYin;
	String User;
	String Password;
	boolean SMS;
	boolean WebTx;
	boolean YinLiangAuTO;
	boolean TingAuTo;
	CheckBox checkBox_YinLiangAuTO,checkBox_TingAuTo;
	CheckBox checkBox_Web, checkBox_SMS;
	RadioGroup radioGroupPostMod;
	RadioButton radioPostMod1,radioPostMod2;
	RadioGroup radioGroup;
	RadioButton radio0;
	RadioButton radio1;
	RadioButton radio2;
	
	boolean TingErrAuTo;
	CheckBox checkBox_TingErrAuTo;
	
	/**
	 * The initial values of these fields are replaced in onCreate by stored values. The defaults
	 * there can differ: PianHao starts at 3 here but defaults to 2 when loaded.
	 */
	boolean FastRead=true;
	CheckBox checkBox_FastRead;
	
	boolean JmpList=true;
	CheckBox checkBox_JmpList;
	
	boolean OpenDis=false;
	
	boolean DailAuTo=true;
	CheckBox checkBox_DailAuTo;
	
	int PianHao=3;
	int JuLi=5000;
	int SuDu=6;   //初始值	
	int JianGe=25;  //定位间隔
	SeekBar seekBarJianGe,seekBarSuDu,seekBarJuLi;
	TextView TextViewJianGe,textViewSuDu,TextViewJuLi,TextViewReadTimes,TextViewLeaveTimes;
	RatingBar ratingBarReadTimes,ratingBarLeaveTimes;
	int ReadTimes=1;
	int LeaveTimes=3;
	int PostMod=1;
	/**
	 * One player is shared by every AliTest call and released in onDestroy, so each call has to
	 * stop and reset it before reuse.
	 */
	final MediaPlayer mediaPlayer = new MediaPlayer();
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The whole setup sits in one try. An exception partway leaves later widgets without
		// values or listeners and shows only a toast asking for a screenshot.
		try{
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		Window win = getWindow();
		// These flags keep the screen on and let the settings show over the lock screen.
		win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		// 是否为横屏
		Configuration mConfiguration = getResources().getConfiguration(); // 获取设置的配置信息
		int ori = mConfiguration.orientation; // 获取屏幕方向
		// Fullscreen is applied only when the device is in landscape at creation time.
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		setContentView(R.layout.qd_setting);
		
			
		// Mode 0 is MODE_PRIVATE, the same mode used by every other preferences access in this
		// class.
		SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
		che_YuYin = sharedata.getBoolean("YuYin", true);

		SMS = sharedata.getBoolean("SMS", false);
		WebTx = sharedata.getBoolean("webTX", false);
		YinLiangAuTO=sharedata.getBoolean("YinLiangAuTO", false);
		TingAuTo=sharedata.getBoolean("TingAuTo", false);
		OpenDis=sharedata.getBoolean("OpenDis", false);
		
		FastRead=sharedata.getBoolean("FastRead", true); 
		JmpList=sharedata.getBoolean("JmpList", true);
		DailAuTo=sharedata.getBoolean("DailAuTo", true);
		PianHao=sharedata.getInt("PianHao", 2); 
		JuLi=sharedata.getInt("DIS", 5000); 
		SuDu=sharedata.getInt("TtsSuDu", 6); 
		JianGe=sharedata.getInt("JianGe", 25); 
		LeaveTimes=sharedata.getInt("LeaveTimes", 3); 
		ReadTimes=sharedata.getInt("ReadTimes", 1); 
		PostMod=sharedata.getInt("PostMod", 1); 
		int setPower=sharedata.getInt("setPower", 0);
		// The static copy is refreshed on load so CARURL.webTX matches storage even if the check
		// box is never touched.
		CARURL.webTX=sharedata.getBoolean("webTX", false);
		SharedPreferences sharedataGps = getSharedPreferences("gps", 0);
		TingErrAuTo=sharedataGps.getBoolean("TingErrAuTo", true);
		// Values 0 to 2 choose the wording of the reminder dialog; 3 or more skips it.
		if(setPower<3){
			SetPower(setPower);
		}
		// When OpenDis is true, the three distance rows are hidden. Their seek bar is still set up
		// below.
		if(OpenDis){
			RelativeLayout RelativeLayoutJuLi0=(RelativeLayout)findViewById(R.id.RelativeLayoutJuLi0);
			RelativeLayoutJuLi0.setVisibility(View.GONE);
			RelativeLayout RelativeLayoutJuLi1=(RelativeLayout)findViewById(R.id.RelativeLayoutJuLi1);
			RelativeLayoutJuLi1.setVisibility(View.GONE);
			RelativeLayout RelativeLayoutJuLi2=(RelativeLayout)findViewById(R.id.RelativeLayoutJuLi2);
			RelativeLayoutJuLi2.setVisibility(View.GONE);
		}
		checkBox_YinLiangAuTO = (CheckBox) findViewById(R.id.checkBox_YuYinAuTo);
		checkBox_YinLiangAuTO.setChecked(YinLiangAuTO);
		
		checkBox_TingAuTo = (CheckBox) findViewById(R.id.checkBox_TingAuTo);
		checkBox_TingAuTo.setChecked(TingAuTo);
		
		checkBox_TingErrAuTo = (CheckBox) findViewById(R.id.checkBox_TingErrAuTo);
		checkBox_TingErrAuTo.setChecked(TingErrAuTo);
		
		checkBox_DailAuTo = (CheckBox) findViewById(R.id.checkBox_DailAuTo);
		checkBox_DailAuTo.setChecked(DailAuTo);
		
		checkBox_FastRead = (CheckBox) findViewById(R.id.checkBox_FastRead);
		checkBox_FastRead.setChecked(FastRead);	

		checkBox_JmpList = (CheckBox) findViewById(R.id.checkBox_JmpList);
		checkBox_JmpList.setChecked(JmpList);
		
		checkBox_SMS = (CheckBox) findViewById(R.id.checkBox_SMS);
		checkBox_SMS.setChecked(SMS);
		
		checkBox_Web = (CheckBox) findViewById(R.id.checkBox_Web);
		checkBox_Web.setChecked(WebTx);
		
		textViewSuDu=(TextView)findViewById(R.id.textViewSuDu);
		
		TextViewJianGe=(TextView)findViewById(R.id.textViewJianGe);
		TextViewJianGe.setText("定位间隔:"+JianGe+"秒");
		textViewSuDu.setText("语音报单速度"+sSuDu(SuDu));
		seekBarJianGe=(SeekBar)findViewById(R.id.seekBarJianGe);
		seekBarJianGe.setProgress(JianGe);
		// The stored interval has a floor of 25 seconds: dragging to 10 sets JianGe to 25 and the
		// label shows 25. The new value reaches CARURL and storage only when the finger lifts.
		seekBarJianGe.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){		
			@Override
			public void onProgressChanged(SeekBar bar, int progress,
					boolean fromUser) {
				seekBarJianGe.setProgress(progress);
				if(progress<25){
					JianGe=25;
				}else{
				JianGe = progress;
				}
				TextViewJianGe.setText("定位间隔:"+JianGe+"秒 重新开始抢单生效");
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				 // Saving on release instead of in onProgressChanged avoids a commit for every
				 // drag step.
				 CARURL.JianGe=JianGe;
				 SharedPreferences.Editor sharedata = QdSet.this.getSharedPreferences("awztaxi", 0).edit();
				 sharedata.putInt("JianGe", JianGe);
				 sharedata.commit();
			}
			
		});
		seekBarSuDu=(SeekBar)findViewById(R.id.seekBarSuDu);
		seekBarSuDu.setProgress(SuDu);
		seekBarSuDu.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){		
			@Override
			public void onProgressChanged(SeekBar bar, int progress,
					boolean fromUser) {
				seekBarSuDu.setProgress(progress);
				// The label is built from the raw progress through sSuDu, so it changes live while
				// the engine speed waits for release.
				textViewSuDu.setText("报单速度:"+sSuDu(progress));
				SuDu = progress;
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// On release the speed goes to the TTS engine first, so the sample phrase is
				// spoken at the new rate. It is then saved under "TtsSuDu", which is the key
				// onCreate reads.
				TTSUtils.getInstance().setSpeed(SuDu);
				ttsRead("报单速度"+sSuDu(SuDu));
				 CARURL.SuDu=SuDu;
				 SharedPreferences.Editor sharedata = QdSet.this.getSharedPreferences("awztaxi", 0).edit();
				 sharedata.putInt("TtsSuDu", SuDu);
				 sharedata.commit();
			}
			
		});
		
		// PianHao 0, 1 and 2 map to radio0, radio1 and radio2. Any other stored value leaves all
		// three unchecked.
		radioGroup=(RadioGroup)findViewById(R.id.radioGroup1);
		radio0=(RadioButton) findViewById(R.id.radio0);
		radio1=(RadioButton)findViewById(R.id.radio1);
		radio2=(RadioButton)findViewById(R.id.radio2);
		radio0.setChecked(false);
		radio1.setChecked(false);
		radio2.setChecked(false);
		
		if(PianHao==0){
			radio0.setChecked(true);
		}
		if(PianHao==1){
			radio1.setChecked(true);
		}
		if(PianHao==2){
			radio2.setChecked(true);
		}
		// PostMod 1 and 2 map to the two buttons. Any other value leaves both unchecked.
		radioGroupPostMod=(RadioGroup)findViewById(R.id.radioGroupPostMod);
		radioPostMod1=(RadioButton) findViewById(R.id.radioPostMod1);
		radioPostMod2=(RadioButton)findViewById(R.id.radioPostMod2);
		radioPostMod1.setChecked(false);
		radioPostMod2.setChecked(false);
		
		if(PostMod==1){
			radioPostMod1.setChecked(true);
		}
		if(PostMod==2){
			radioPostMod2.setChecked(true);
		}
		TextViewJuLi=(TextView)findViewById(R.id.TextViewJuLi);
		seekBarJuLi=(SeekBar)findViewById(R.id.seekBarJuLi);
		seekBarJuLi.setProgress(JuLi);	
		TextViewJuLi.setText("设置为"+JuLi+"米");
		// Values below 500 metres are raised to 500, and setProgress moves the thumb to match. For
		// example, a drag to 200 gives JuLi 500, and the bar and label both read 500. CARURL.DIS
		// follows every step, while storage is written only on release.
		seekBarJuLi.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){		
			@Override
			public void onProgressChanged(SeekBar bar, int progress,
					boolean fromUser) {
			
				if(progress<500)
					{JuLi=500;}
				else{
					JuLi=progress;
					}
				
				seekBarJuLi.setProgress(JuLi);
				TextViewJuLi.setText("设置为"+JuLi+"米");				
				CARURL.DIS=JuLi;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			
				ttsRead("报单距离"+JuLi+"米");
				 CARURL.DIS=JuLi;
					// Distance is saved under "DIS" in both the "gps" and "awztaxi" stores so code
					// reading either one sees the same value.
					SharedPreferences.Editor sharedataGps = getSharedPreferences("gps", 0).edit();
					sharedataGps.putInt("DIS", JuLi);
					sharedataGps.commit();
					SharedPreferences.Editor sharedata = QdSet.this.getSharedPreferences("awztaxi", 0).edit();
					 sharedata.putInt("DIS", JuLi);
					 sharedata.commit();
			}
			
		});
		
		TextViewReadTimes=(TextView)findViewById(R.id.TextViewReadTimes);
		ratingBarReadTimes=(RatingBar)findViewById(R.id.ratingBarReadTimes);
		// Three stars with step 1 keep the rating whole, so the (int) casts below lose nothing.
		// For example, 2.0 stars means 2 readings.
		ratingBarReadTimes.setNumStars(3);
		ratingBarReadTimes.setStepSize(1);//每次改变“1”,也可以设置为0.5f  
		ratingBarReadTimes.setRating(ReadTimes);
		TextViewReadTimes.setText("设置为报单"+ReadTimes+"次");
		// The listener is attached after setRating, so loading the saved value does not write it
		// straight back. Each later change is saved to both stores at once, with no wait for
		// release.
		ratingBarReadTimes.setOnRatingBarChangeListener(new OnRatingBarChangeListener(){

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				SharedPreferences.Editor sharedata = QdSet.this.getSharedPreferences("gps", 0).edit();
				 sharedata.putInt("ReadTimes", (int)rating);
				 sharedata.commit();
				 SharedPreferences.Editor sharedata1 = QdSet.this.getSharedPreferences("awztaxi", 0).edit();
				 sharedata1.putInt("ReadTimes", (int)rating);
				 sharedata1.commit(); 
				 CARURL.ReadTimes=(int)rating;
				TextViewReadTimes.setText("设置为报单"+(int)rating+"次");
			}
			});
		
		TextViewLeaveTimes=(TextView)findViewById(R.id.TextViewLeaveTimes);
		ratingBarLeaveTimes=(RatingBar)findViewById(R.id.ratingBarLeaveTimes);
		// Five whole stars give a retention time of 1 to 5 minutes, saved only to "awztaxi".
		ratingBarLeaveTimes.setNumStars(5);
		ratingBarLeaveTimes.setStepSize(1);//每次改变“1”,也可以设置为0.5f  
		ratingBarLeaveTimes.setRating(LeaveTimes);
		TextViewLeaveTimes.setText("设置为保留"+LeaveTimes+"分钟");
		ratingBarLeaveTimes.setOnRatingBarChangeListener(new OnRatingBarChangeListener(){

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			
			 SharedPreferences.Editor sharedata1 = QdSet.this.getSharedPreferences("awztaxi", 0).edit();
			 sharedata1.putInt("LeaveTimes", (int)rating);
			 sharedata1.commit(); 
			 CARURL.LeaveTimes=(int)rating;
			TextViewLeaveTimes.setText("设置为保留"+(int)rating+"分钟");
		}
		});
		
		
		// Each preference button first clears all three, then checks the clicked one, saves its
		// index as PianHao and updates CARURL.PianHao. The clearing keeps exactly one shown as
		// checked.
		radio0.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v) {
				radio0.setChecked(false);
				radio1.setChecked(false);
				radio2.setChecked(false);
				
				if(radio0.isChecked()){ 
				    radio0.setChecked(false);    
				}
				else{
				radio0.setChecked(true);
				SharedPreferences.Editor sharedata = QdSet.this.getSharedPreferences("awztaxi", 0).edit();
				sharedata.putInt("PianHao", 0);
				CARURL.PianHao=0; 
				sharedata.commit();
				}
			}
		});
		radio1.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v) {
				radio0.setChecked(false);
				radio1.setChecked(false);
				radio2.setChecked(false);
				
				if(radio1.isChecked()){ 
				    radio1.setChecked(false);    
				}
				else{
				radio1.setChecked(true);	
				SharedPreferences.Editor sharedata = QdSet.this.getSharedPreferences("awztaxi", 0).edit();
				sharedata.putInt("PianHao", 1);
				CARURL.PianHao=1; 
				sharedata.commit();
				}
			}
		});
		radio2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				radio0.setChecked(false);
				radio1.setChecked(false);
				radio2.setChecked(false);
				
				if(radio2.isChecked()){ 
				    radio2.setChecked(false);    
				}
				else{
				radio2.setChecked(true);
				SharedPreferences.Editor sharedata = QdSet.this.getSharedPreferences("awztaxi", 0).edit();
				sharedata.putInt("PianHao", 2);
				CARURL.PianHao=2; 
				sharedata.commit();
				}
			}
			
		});
		
		// Same pattern for the two PostMod buttons: clear both, check the clicked one, then save 1
		// or 2.
		radioPostMod1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				radioPostMod1.setChecked(false);
				radioPostMod2.setChecked(false);
				
				if(radioPostMod1.isChecked()){ 
				    radioPostMod1.setChecked(false);    
				}
				else{
				radioPostMod1.setChecked(true);
				SharedPreferences.Editor sharedata = QdSet.this.getSharedPreferences("awztaxi", 0).edit();
				sharedata.putInt("PostMod", 1);
				CARURL.PostMod=1; 
				sharedata.commit();
				}
			}
			
		});
		radioPostMod2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				radioPostMod1.setChecked(false);
				radioPostMod2.setChecked(false);
				
				if(radioPostMod2.isChecked()){ 
				    radioPostMod2.setChecked(false);    
				}
				else{
				radioPostMod2.setChecked(true);
				SharedPreferences.Editor sharedata = QdSet.this.getSharedPreferences("awztaxi", 0).edit();
				sharedata.putInt("PostMod", 2);
				CARURL.PostMod=2; 
				sharedata.commit();
				}
			}
		});
		

		PubUtils.addActivity(this);

	}catch(Exception e){
		e.printStackTrace();
		// Duration 1 is Toast.LENGTH_LONG.
		Toast.makeText(getApplicationContext(), "界面异常，请截图反馈", 1).show();
	}}
	/**
	 * Shows a cancelable reminder naming the setting buttons to press: 0 names both the
	 * keep-online and background-run buttons, 1 only background-run, 2 only keep-online. The OK
	 * button just closes the dialog.
	 */
	private void SetPower(int setPower) {
		if(setPower<3){
			String ClickWhich="";
			if(setPower==0){ClickWhich="[保持在线设置]和[后台运行设置]";}
			else
			if(setPower==1){ClickWhich="[后台运行设置]";}
			else
				if(setPower==2){ClickWhich="[保持在线设置]";}
			new   AlertDialog.Builder(this) 
					  .setCancelable(true)
		              .setTitle("简单设置 持久在线") 
		              .setMessage("尊敬的司机师傅：新版本增加了'持久在线'设置，为确保您正常抢单，请您点击"+ClickWhich+"，仔细阅读弹出的提示信息，并按照提示设置。\n设置完毕后不再出现本提示。")  
		              .setPositiveButton("确定",   new   DialogInterface.OnClickListener()   {
		                  public   void   onClick(DialogInterface   dialog,   int   which)   {   
		                  }    
		              })
		              .show();
		}
		
	}

	/**
	 * The public methods taking a single View have the signature Android requires for
	 * android:onClick handlers declared in a layout.
	 */
	public void autoSet(View v) {
		OpenAutoBootSet.startAlert(this);
	}

	public void powerSet(View v) {
		OpenBatterySet.startAlert(this);
	}
	
	public void plc_mycar(View v){
		   Intent intent = new Intent(this,Plc_MyCar.class);
		   startActivity(intent);
	}
	/**
	 * Maps progress to a speed word: 0 to 4 slow, 5 normal, 6 or 7 fairly fast, 8 very fast, 9
	 * super fast. Any value above 9 falls through to the "慢" default. For example, 6 gives "较快".
	 */
	private String sSuDu(int progress) {
		String sd="慢";
		if(progress<5){
			sd="慢";
		}else{
			if(progress==5){
				sd="正常";
			}else{
			if(progress==6||progress==7){
				sd="较快";
			}else{
				if(progress==8){
					sd="很快";
				}else if(progress==9){
					sd="超快";
				}
			}}
			
		}
		return sd;
		
	}

	public void AliTest(View v){
		String url="http://media.example/2020-12-01-00-03-42_0000000000_10000000000.mp3?Expires=1606793795&OSSAccessKeyId=YOUR_ACCESS_KEY_ID&Signature=YOUR_SIGNATURE";
		// reset() returns the player to the idle state, which setDataSource requires. prepareAsync
		// prepares in the background, and the listener starts playback once it is ready.
		try {
			if(mediaPlayer.isPlaying()){
				mediaPlayer.stop();
			}
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					//根据路径播放 URL
					mediaPlayer.start();
				}
			});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Turning this on or off also saves "YuYin" as true. Storage is written before the static
	 * flag.
	 */
	public void YuYinAuTo(View v) {
		SharedPreferences.Editor sharedata = getSharedPreferences("awztaxi", 0).edit();
		sharedata.putBoolean("YinLiangAuTO", checkBox_YinLiangAuTO.isChecked());
		sharedata.putBoolean("YuYin", true);
		sharedata.commit();
		if (checkBox_YinLiangAuTO.isChecked()) {
			CARURL.YinLiangAuTO=true;
		} else {
			CARURL.YinLiangAuTO=false;
		}
	}
	
	/**
	 * Saves the check box state, then mirrors it into CARURL.DailAuTo; if the commit fails, the
	 * static still changes.
	 */
	public void DailAuTo(View v) {
		SharedPreferences.Editor sharedata = getSharedPreferences("awztaxi", 0).edit();
		sharedata.putBoolean("DailAuTo", checkBox_DailAuTo.isChecked());
		sharedata.commit();
		if (checkBox_DailAuTo.isChecked()) {
			CARURL.DailAuTo=true;
		} else {
			CARURL.DailAuTo=false;
		}
	}
	
	/**
	 * Like YuYinAuTo, this handler also forces "YuYin" to true.
	 */
	public void TingAuTo(View v) {
		SharedPreferences.Editor sharedata = getSharedPreferences("awztaxi", 0).edit();
		sharedata.putBoolean("TingAuTo", checkBox_TingAuTo.isChecked());
		sharedata.putBoolean("YuYin", true);
		sharedata.commit();
		if (checkBox_TingAuTo.isChecked()) {
			CARURL.TingAuTo=true;
		} else {
			CARURL.TingAuTo=false;
		}
	}
	
	/**
	 * Written to "gps" because onCreate reads this flag from there, and to "awztaxi" alongside the
	 * other speech flags.
	 */
	public void TingErrAuTo(View v) {
		SharedPreferences.Editor sharedataGps = getSharedPreferences("gps", 0).edit();//使用shareData
		sharedataGps.putBoolean("TingErrAuTo", checkBox_TingErrAuTo.isChecked());
		sharedataGps.commit();
		SharedPreferences.Editor sharedata = getSharedPreferences("awztaxi", 0).edit();
		sharedata.putBoolean("TingErrAuTo", checkBox_TingErrAuTo.isChecked());
		sharedata.putBoolean("YuYin", true);
		sharedata.commit();
		if (checkBox_TingErrAuTo.isChecked()) {
			CARURL.TingErrAuTo=true;
		} else {
			CARURL.TingErrAuTo=false;
		}
	}
	

	

	
	/**
	 * Each of the remaining check box handlers saves isChecked() under its key, then sets the same
	 * value on CARURL.
	 */
	public void SMS(View v) {
		SharedPreferences.Editor sharedata = getSharedPreferences("awztaxi", 0).edit();
		sharedata.putBoolean("SMS", checkBox_SMS.isChecked());
		sharedata.commit();
		if (checkBox_SMS.isChecked()) {
			CARURL.SMS=true;
		} else {
			CARURL.SMS=false;
		}
	}

	public void Web(View v) {
		SharedPreferences.Editor sharedata = getSharedPreferences("awztaxi", 0).edit();
		sharedata.putBoolean("webTX", checkBox_Web.isChecked());
		sharedata.commit();
		if (checkBox_Web.isChecked()) {
			CARURL.webTX=true;
		} else {
			CARURL.webTX=false;
		}
	}
	
	public void FastRead(View v) {
		SharedPreferences.Editor sharedata = getSharedPreferences("awztaxi", 0).edit();
		sharedata.putBoolean("FastRead", checkBox_FastRead.isChecked());
		sharedata.commit();
		if (checkBox_FastRead.isChecked()) {
			CARURL.FastRead=true;
		} else {
			CARURL.FastRead=false;
		}
	}	
	public void JmpList(View v) {
		SharedPreferences.Editor sharedata = getSharedPreferences("awztaxi", 0).edit();
		sharedata.putBoolean("JmpList", checkBox_JmpList.isChecked());
		sharedata.commit();
		if (checkBox_JmpList.isChecked()) {
			CARURL.JmpList=true;
		} else {
			CARURL.JmpList=false;
		}
	}	
	
	
	public void mobSet(View v) {
		mobSet();
	}
	/**
	 * The View overload lets the layout call the same code that batterySet and notifySet use as
	 * their fallback.
	 */
	public void permissionSet(View v){
		permissionSet();
	}
	
	public void permissionSet(){
		try{
			// Failures are only logged, so a ROM without a matching settings page does nothing
			// visible.
			PermissionSettingPage.start(this, true);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a query string from the device model, brand, release and current time. The finally
	 * block runs even after the catch returns, so a failure still opens the page, just without
	 * those fields. Any open Web instance is finished first so only the new page remains. ttf is
	 * always empty.
	 */
	public void mobSet() {
		String MyURL;
		String mType = "";
		String ttf = "";
		try {
			long t = System.currentTimeMillis();
			mType = "&MODEL=" + android.os.Build.MODEL + "&BRAND="
					+ android.os.Build.BRAND + "&RELEASE="
					+ android.os.Build.VERSION.RELEASE + "&t=" + t;
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this,
					"无法获取手机型号，请手动打开设置网址进行手机设置",
					Toast.LENGTH_SHORT).show();
			return;
		} finally {
			MyURL = CARURL.NEWURL + "/mobset.php?u=" + CARURL.MOB + "&ID=" + CARURL.UID
					+ mType + ttf;
			Intent i = new Intent();
			if (Web.instance != null) {
				Web.instance.finish();
			}
			i.setClass(MainApplication.getContext(), Web.class);
			i.putExtra("URL", MyURL);
			i.putExtra("TITLE", "手机权限设置");
			i.putExtra("canShare", true);
			startActivity(i);
		}
	}

	/**
	 * REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new one; this
	 * screen then finishes.
	 */
	public void locate_back(View v) {
		
		Intent intent = new Intent(this,MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		this.finish();
		
	}

	/**
	 * If the whitelist request throws, the user gets manual steps in a toast and is sent to the
	 * general permission page.
	 */
	public void batterySet(View v) {
		try {
			IntentWrapper.whiteListMatters(this, "后台服务持续运行设置");
		} catch (Exception e) {
			Toast.makeText(
					this,
					"请手动打开设置界面打开省电设置，打开[应用智能省电],设为[不限制]可防止被系统误杀。\n  err:"
							+ e.toString(), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			permissionSet();
		}
	}
	
	public void notifySet(View v) {
		try {
			// NEW_TASK is added before the branch, so it applies to every settings intent chosen
			// below.
			Intent localIntent = new Intent();
			localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The target depends on API level and ROM. On MIUI with API 26 or higher, only the
			// action is set. For API 9 and up, app details are opened with a package: URI. Older
			// versions use the legacy InstalledAppDetails screen with the package name as an
			// extra.
			if (Build.VERSION.SDK_INT >= 26 && RomUtils.checkIsMiuiRom()) { // 小米
																				// 版本≥8.0
				localIntent.setAction("android.settings.ACTION_APPLICATION_DETAILS_SETTINGS");
			} else if (Build.VERSION.SDK_INT >= 9) { // 安卓 版本≥2.3
				localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
				localIntent.setData(Uri.fromParts("package",
						getPackageName(), null));
			} else if (Build.VERSION.SDK_INT <= 8) { // 安卓 版本≤2.2
				localIntent.setAction(Intent.ACTION_VIEW);
				localIntent
						.setClassName("com.android.settings",
								"com.android.settings.InstalledAppDetails");
				localIntent.putExtra("com.android.settings.ApplicationPkgName",
						getPackageName());
			}
			startActivity(localIntent);
		} catch (Exception e) {
			Toast.makeText(this, "请手动打开设置界面开启通知权限。\n  err:" + e.toString(),
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			permissionSet();
		}
	}
	
	public void notifyVoiceSet(View v) {
		String MyURL;
		String mType = "";
		String ttf = "";
		try {
			long t = System.currentTimeMillis();
			mType = "&MODEL=" + android.os.Build.MODEL + "&BRAND="
					+ android.os.Build.BRAND + "&RELEASE="
					+ android.os.Build.VERSION.RELEASE + "&t=" + t;
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this,
					"无法获取手机型号，请手动打开设置网址进行手机设置",
					Toast.LENGTH_SHORT).show();
			return;
		} finally {
			MyURL = CARURL.NEWURL + "/notifyVoiceSet.php?u=" + CARURL.MOB + "&ID=" + CARURL.UID
					+ mType + ttf;
			Intent i = new Intent();
			if (Web.instance != null) {
				Web.instance.finish();
			}
			i.setClass(MainApplication.getContext(), Web.class);
			i.putExtra("URL", MyURL);
			i.putExtra("TITLE", "手机通知音设置");
			i.putExtra("canShare", true);
			startActivity(i);
		}
	}

	/**
	 * Created during construction on the main thread, so messages sent from ttsRead's worker
	 * thread are handled there. It only logs: 1 speaking, 2 finished, -1 speak failed, -2 voice
	 * library failed.
	 */
	public Handler handlerAisound = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 1) {
					Log.e("272handlerBaiduAisound", "1-My_DD_Dlg正在朗读");
				}
				if (msg.what == 2) {
					Log.e("272handlerBaiduAisound", "2-My_DD_Dlg朗读完毕");
				}
				if (msg.what == -1) {
					Log.e("277handlerBaiduAisound", "-1朗读失败请重试");
				}
				if (msg.what == -2) {
					Log.e("282handlerBaiduAisound", "-2加载语音库失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Current speech is stopped on the caller's thread and again on the worker just before
	 * speaking, so an older phrase cannot overlap the new one. Message 1 is sent before speak, and
	 * any exception sends -1. The utterance id is "0".
	 */
	public void ttsRead(final String n) {
		try {
			TTSUtils.getInstance().stop();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						TTSUtils.getInstance().stop();
						handlerAisound.sendEmptyMessage(1);
						TTSUtils.getInstance().speak(n, "0");
					} catch (Exception e2) {
						handlerAisound.sendEmptyMessage(-1);
						e2.printStackTrace();
					}
				}
			}).start();
		} catch (Exception e1) {
			e1.printStackTrace();
			Log.e("190", e1.toString());
		}
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// After release the player cannot be used, so this happens only when the activity is
		// destroyed.
		mediaPlayer.release();
		super.onDestroy();
	}

}
