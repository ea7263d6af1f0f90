/*
 * Rebinds an account to the current device after SMS verification. The caller passes the phone
 * number as the "Mob" extra. get_yanzheng draws a six-digit code and sends it through teleSms on a
 * worker thread. handlerStart then either tells the user to wait, forwards to IMEI_Send for an
 * uplink SMS, or shows the error. reg checks the typed code against v_code, and postRequest posts
 * the phone, hashed password and device id. handler reads the shared strResult and RtnStr and, on
 * success, sends the user to Login. myDialog is shown before each worker starts and is dismissed
 * by whichever handler answers.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.Utils.Md5;
import com.Utils.teleSms;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

//重新获取唯一码
public class IMEI  extends Activity {

	private Button  btn_send;
	private EditText mUser,mPassword,yanzheng;
	private String TAG="Reg";
	private String Mob="";
	private Button btn_yanzheng;
	/**
	 * Holds the last code drawn by get_yanzheng and is null until one is drawn. While it is null,
	 * "" + v_code is the text "null" in reg's comparison.
	 */
	private Integer v_code;
	/**
	 * This field is static, so one dialog reference is shared by all instances. Each request
	 * replaces it, and the handlers and onDestroy dismiss it.
	 */
	private static ProgressDialog myDialog=null;
	/**
	 * strResult starts at "-2" and is overwritten by the server's "result" field. Any value other
	 * than "1", "0" or "-1", including this initial one, ends in the err-2 toast. RtnStr holds the
	 * server's "msg" text.
	 */
	private  String strResult="-2",RtnStr;
	 
	
	 /**
	  * Created without a Looper, so it runs on the thread that constructs the activity.
	  * postRequest sends what 0 after parsing a reply and what 1 after any failure: a non-2xx
	  * status, a network error or a missing JSON key.
	  */
	 private Handler handler = new Handler() {
	        public void handleMessage(Message msg) {
	        	 if(myDialog!=null) myDialog.dismiss() ;
	        	 
					// For what 0 the outcome comes from strResult: "1" means bound, "0" means
					// rejected credentials, and "-1" means a server-side failure with its message
					// appended.
					if (msg.what == 0) {
						if ("1".equals(strResult)) {//绑定成功
							Toast.makeText(getApplicationContext(),
									"新终端绑定成功,请重新登陆", Toast.LENGTH_SHORT).show();
							// On success the user goes back to Login with the typed phone and
							// password filled in.
							log();
						} else if ("0".equals(strResult)) {
							Toast.makeText(getApplicationContext(),
									"用户信息" + mUser.getText().toString()
											+ "验证失败."+RtnStr, Toast.LENGTH_SHORT)
									.show();
						} else if ("-1".equals(strResult)) {
							Toast.makeText(getApplicationContext(),
									"新终端绑定失败！请稍后再试.err-1"+RtnStr, Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(getApplicationContext(),
									"新终端绑定失败！请稍后再试.err-2", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getApplicationContext(),
								"新终端绑定失败！请稍后再试.err-3", Toast.LENGTH_SHORT).show();
					}
	      
	        }
			};
			
		
		//短信验证线程
		private Handler handlerStart = new Handler(Looper.getMainLooper()) {
	        // Reads the Bundle built by get_yanzheng's worker. Code "1" means the server sent the
	        // SMS, "0" means the user must send an uplink SMS, and "-1" means failure. msg carries
	        // the text to show.
	        public void handleMessage(Message msg) {
	          String returncode, mesg;
	          Bundle b = msg.getData();
	          returncode =b.getString("code");
	          mesg=b.getString("msg");
	          
	        	try {
	        		if (myDialog != null&&myDialog.isShowing())
						myDialog.dismiss();
	        		// For "-1" the button is enabled again. The next two checks don't match, so
	        		// the message dialog in the final branch is shown as well.
	        		if (returncode.equals("-1")) {
						strResult = "-1";
						btn_yanzheng.setEnabled(true);
					}
					if (returncode.equals("0")) {
						// upnum is the number to text and retcode the body to send. Both go to
						// IMEI_Send, and this screen closes.
						String upnum = b.getString("upnum");
						String retcode = b.getString("retcode");
						Intent intent = new Intent();
						intent.setClass(IMEI.this, IMEI_Send.class);
						
						Bundle bundle = new Bundle();
						bundle.putString("smsto", upnum);
						bundle.putString("msg", mesg);
						bundle.putString("sms_body", retcode);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					} else if (returncode.equals("1")) {// 验证码已由后台发出
						// Locks the phone field so the number the code went to stays the one reg
						// later submits.
						mUser.setFocusable(false);//不能增删字符
						new AlertDialog.Builder(IMEI.this)
								.setIcon(
										getResources().getDrawable(
												R.drawable.login_error_icon))
								.setTitle("提示")
								.setMessage(
										"验证码已尝试发出，请等待接收验证码短信，等待期间不要关闭此界面...如果收到多条验证码，请以最后一条为准。根据运营商的网络情况，可能会略有延迟。请确定现在登录的手机号已经插入手机卡，否则会收不到验证码。\n每个账号每天仅支持最多两次验证。")
								.setNeutralButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												dialog.dismiss();
											}
										}).create().show();
					}else{//其他情况，显示返回信息
						new AlertDialog.Builder(IMEI.this)
						.setIcon(getResources().getDrawable(R.drawable.login_error_icon))
						.setTitle("提示")
						.setMessage(mesg)
						.setNeutralButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int whichButton) {
											dialog.dismiss();
									}
						}).create().show();
					}
	            
	        	}catch(Exception e){
	        		e.printStackTrace();
	        	}
	        }
	    };
	   
	    
	
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	  
		try {
    		super.onCreate(savedInstanceState);
    		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
    		 	      
    		setContentView(R.layout.resetimei); 
    		btn_yanzheng    = (Button) findViewById(R.id.btn_yanzheng);
    		mUser           = (EditText) findViewById(R.id.mob);
    		mPassword       = (EditText) findViewById(R.id.login_passwd_edit);
    		yanzheng        = (EditText) findViewById(R.id.yanzheng);
    		// Without extras the screen toasts and calls finish(). finish() does not return early,
    		// so addActivity still runs, but Mob stays empty and reg refuses to submit.
    		Bundle bundle = this.getIntent().getExtras();
    		if(bundle!=null){
    			Mob = bundle.getString("Mob");
    			mUser.setText(Mob);
    			mUser.setEnabled(false);//不能修改
    		}else{
    			Toast.makeText(getApplicationContext(), "验证失败！请返回重试.", Toast.LENGTH_SHORT)
				.show();
    			this.finish();
    		}
    		PubUtils.addActivity(IMEI.this);
    	} catch (Exception e) {
  	    	e.printStackTrace();
  	    	Toast.makeText(getApplicationContext(),"界面异常，请截图反馈", 1).show();
		}
	}

	 
	@Override
	protected void onDestroy() {
		// The dialog is dismissed here so its window isn't left attached to a destroyed activity.
		if (myDialog != null && myDialog.isShowing())
			myDialog.dismiss();
		super.onDestroy();
		
	}
	 
	public void login_back(View v) {
		this.finish();
	}
	
	//登录
	public void btn_log(View v){
		 
		log();
	}
	
	//验证码点击获取
	public void sendcode(View v){
	 
		// Like btn_log, this only calls log().
		log();
	}
	
	/**
	 * Passes the phone and password as typed, unhashed, to Login in the "mUser" and "mPassword"
	 * extras, then closes this screen.
	 */
	private void log() {
		Intent intent = new Intent();
		intent.setClass(IMEI.this, Login.class);
		Bundle bundle = new Bundle();
		bundle.putString("mUser", mUser.getText().toString());//把用户名、密码带到登录页面
		bundle.putString("mPassword", mPassword.getText().toString());	
		intent.putExtras(bundle);
		startActivity(intent);
		IMEI.this.finish();// 结束此activity
	}
	
	public void reg_cancel(View v) {
		this.finish();
	}
	
	public void get_yanzheng(View v) {
		// Disabled first so repeated taps don't start parallel sends. Only a "-1" reply in
		// handlerStart enables it again.
		btn_yanzheng.setEnabled(false);
		if ("".equals(mUser.getText().toString()) ) {
			Toast.makeText(this, "请输入正确的手机号码!", Toast.LENGTH_SHORT).show();
		} else {
			myDialog = new ProgressDialog(IMEI.this);
			myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			myDialog.setMessage("正在发送...");
			myDialog.show();
			
			new Thread(new Runnable() {
				public void run() {
					
					SecureRandom rand = new SecureRandom();
					// nextInt(899999) yields 0 to 899998, so codes run from 100000 (draw 0) to
					// 999998 (draw 899998) and always have six digits.
					v_code = rand.nextInt(899999) + 100000;// 100000 - 999999
					
					Message msg = new Message();
					Bundle bundle = new Bundle();
					try {
						
						// The code is sent as a string. The reply is JSON whose "code" field,
						// compared case-insensitively, picks the branch below.
						String response = teleSms.sendSms(mUser.getText()
								.toString(),
								"" + String.valueOf(v_code));

						Log.e("sendSms response", "----" + response);
						// A null reply, a parse failure or a missing key all end as code "-1",
						// with a tag naming the failing step.
						if (response != null) {
							JSONObject jsonObject = new JSONObject(response);
							String Code = jsonObject.getString("code");
							if (Code.equalsIgnoreCase("OK")) {// 不用上行短信的后台发送验证码成功
								bundle.putString("code", "1");
								bundle.putString("msg", "ok");
							} else if (Code.equalsIgnoreCase("upmsg")) {
								String retcode = jsonObject.getString("retcode");
								String upnum = jsonObject.getString("upnum");
								String upmsg = jsonObject.getString("msg");
								bundle.putString("code", "0");
								bundle.putString("retcode", retcode);
								bundle.putString("upnum", upnum);
								bundle.putString("msg", upmsg);
							} else {
								bundle.putString("code", "-1");
								bundle.putString("msg", "发送验证码失败！请稍后再试.错误信息:IMEI177-"+jsonObject.getString("msg"));
							}
							msg.setData(bundle);
							handlerStart.sendMessage(msg);
						} else {
							bundle.putString("code", "-1");
							bundle.putString("msg", "发送验证码失败！请稍后再试.错误信息:IMEI183 getCode Err");
							msg.setData(bundle);
							handlerStart.sendMessage(msg);
						}
						
					} catch (Exception e) {
						Log.i("189-sendSmsException", e.toString());
						bundle.putString("code", "-1");
						bundle.putString("msg", "发送验证码失败！请稍后再试.错误信息:IMEI191 getCode Err:"+e.toString());
						msg.setData(bundle);
						handlerStart.sendMessage(msg);
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Sends directly through the device SmsManager. Text over 70 characters is split by
	 * divideMessage and each part is sent separately, with no sent or delivery callbacks.
	 */
	private static void sendSms(String destPhone, String message) {
		SmsManager smsManager = SmsManager.getDefault();
		if (message.length() > 70) {
			ArrayList<String> msgs = smsManager.divideMessage(message);
			for (String msg : msgs) {
				smsManager.sendTextMessage(destPhone, null, msg, null, null);
			}
		} else
			smsManager.sendTextMessage(destPhone, null, message, null, null);
	}
	
	public void reg(View v) {
		// The checks run in order: any empty field, then the code against v_code, then an
		// 11-character phone. A wrong code is therefore reported even when the number is also
		// malformed, such as a 12-digit entry.
		if ("".equals(Mob) || "".equals(yanzheng.getText().toString())
				||"".equals(mUser.getText().toString()) || "".equals(mPassword.getText().toString())) {
			new AlertDialog.Builder(IMEI.this)
			.setIcon(getResources().getDrawable(R.drawable.login_error_icon))
			.setTitle("错误")
			.setMessage("帐号、密码、验证码不能为空，请输入后再进行下一步操作！")
			.setNeutralButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int whichButton) {
								dialog.dismiss();
						}
			}).create().show();
		}else if (!yanzheng.getText().toString().equals("" + v_code)) {//校验短信验证码
			new AlertDialog.Builder(IMEI.this)
			.setIcon(getResources().getDrawable(R.drawable.login_error_icon))
			.setTitle("错误")
			.setMessage("验证码错误！")
			.setNeutralButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int whichButton) {
							dialog.dismiss();
						}
			}).create().show();
		} else if(this.mUser.getText().toString().length() != 11){
			 
			new AlertDialog.Builder(IMEI.this)
			.setIcon(getResources().getDrawable(R.drawable.login_error_icon))
			.setTitle("错误")
			.setMessage("手机号码有误！\n如果不是本机号码将不能抢单。")
			.setNeutralButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int whichButton) {
								dialog.dismiss();
						}
			}).create().show();
			 
		} else {
			myDialog = new ProgressDialog(IMEI.this);
			myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			myDialog.setMessage("正在提交信息...");
			myDialog.show();
			postRequest();//提交绑定
		}
		 
	}
	
	 
	   
	    private void postRequest() {
			String url=CARURL.NEWURL+ "UserResetIMEI.php";
			String IME=PubUtils.getDeviceId();
			String mob = this.mUser.getText().toString();
            final String password = this.mPassword.getText().toString();
            FormBody.Builder params = new FormBody.Builder();
			params.add("Mob", mob);
			// Only the MD5 hash of the password is sent, together with the device id from
			// PubUtils.
			params.add("Mima", Md5.md5(password));  
			params.add("IMEI", IME);  
			//表单请求体
			final OkHttpClient okHttpClient = new OkHttpClient.Builder()
		        .connectTimeout(10, TimeUnit.SECONDS)//设置连接超时时间
		        .readTimeout(20, TimeUnit.SECONDS)//设置读取超时时间
		        .build();
			final Request request = new Request.Builder()
					.url(url).post(params.build()).build();
			// The blocking execute() call runs off the main thread, and results reach the UI only
			// through handler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					try {
						Response response = okHttpClient.newCall(request).execute();
						// Only a 2xx reply is parsed. Otherwise the response is closed and the
						// thrown IOException goes to the catch, which sends what 1.
						if (response.isSuccessful()) {
							String retStr=response.body().string();
							Log.i("OkHttp", "retStr:" + retStr);
							JSONObject jsonObject = new JSONObject(retStr);
		        			// strResult and RtnStr are written before the message is sent, so
		        			// handler sees this reply's values. A missing "result" or "msg" key
		        			// throws and yields what 1 instead.
		        			strResult=jsonObject.getString("result");
		        			RtnStr = jsonObject.getString("msg");
							handler.sendEmptyMessage(0);
						}else {
							//处理错误的情况
							response.close();
							throw new IOException("Unexpected code " + response);
						}
					}catch (Exception e) {
						handler.sendEmptyMessage(1);
						e.printStackTrace();
					}
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		}

}
