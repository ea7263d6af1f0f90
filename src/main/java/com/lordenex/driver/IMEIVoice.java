/*
 * Lets a user bind this device to their account again after proving they hold the phone number.
 * onCreate makes a four-digit code, get_yanzheng texts it to the entered number, and reg checks
 * the fields and the code before postRequest sends the number, the hashed password and the device
 * id on a worker thread. The worker stores the parsed reply in fields and signals handler, which
 * closes the shared progress dialog and either returns to Login or shows an error toast.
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
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.Utils.Md5;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class IMEIVoice extends Activity {

	private EditText mUser;
	private EditText mPassword;
	private EditText yanzheng;
	private String TAG = "Reg";// 定义TAG
	private String RtnStr;
	/**
	 * Expected code, set once per activity instance in onCreate, so every SMS sent from
	 * get_yanzheng repeats the same value.
	 */
	private String YanZheng = "";
	/**
	 * Starts at "-2", so if no reply has set it, handler takes the generic err-2 branch.
	 */
	private String strResult = "-2";
	/**
	 * Static, so it is shared across instances of this activity; reg replaces it on each submit,
	 * and handler and onDestroy dismiss it.
	 */
	private static ProgressDialog myDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.resetimei);
			findViewById(R.id.btn_sendcode).setVisibility(View.GONE);

			mUser = (EditText) findViewById(R.id.mob);
			mPassword = (EditText) findViewById(R.id.login_passwd_edit);
			yanzheng = (EditText) findViewById(R.id.yanzheng);
			// /////////////////////////////随机数////////////////
			int RNDID = new SecureRandom().nextInt(5000) + 1000;
			YanZheng = RNDID + "";

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "界面异常，请截图反馈", Toast.LENGTH_LONG).show();
		}
	}

	public void login_back(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		if ((myDialog != null) && myDialog.isShowing())
			myDialog.dismiss();
		super.onDestroy();
	}

	public void reg_cancel(View v) {
		finish();
	}

	public void btn_log(View v) {
		log();
	}

	/**
	 * Passes the typed number and the plain password to Login as "mUser" and "mPassword", then
	 * finishes, so going back does not return here.
	 */
	private void log() {
		Intent i = new Intent();
		i.setClass(this, Login.class);
		Bundle bundle = new Bundle();
		bundle.putString("mUser", mUser.getText().toString());
		bundle.putString("mPassword", mPassword.getText().toString());
		i.putExtras(bundle);
		startActivity(i);
		finish();
	}

	public void get_yanzheng(View v) {
		if ("".equals(mUser.getText().toString())) {
			Toast.makeText(this, "请输入正确的手机号码!", Toast.LENGTH_SHORT).show();
		} else {
			try {
				sendSms(mUser.getText().toString(), "【示例出行】您的验证码为" + YanZheng);
				// Stops the number field from taking focus, so the number the code was sent to
				// can't be edited afterwards.
				mUser.setFocusable(false);
				new AlertDialog.Builder(this)
						.setIcon(
								getResources().getDrawable(
										R.drawable.login_error_icon))
						.setTitle("提示")
						.setMessage(
								"验证码已尝试发出，请等待接收验证码短信，期间不要关闭此界面...如果收到多条验证码，请以最后一条为准。根据运营商的网络情况，可能会略有延迟。请确定现在登录的手机已经插入手机卡，否则会收不到验证码。")
						.setNeutralButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								}).create().show();
			} catch (Exception e) {

				Log.i("138-sendSmsException", e.getMessage().toString());
				Toast.makeText(this,
						"发送验证码失败！请稍后再试.错误信息:REG125" + e.getMessage().toString(),
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}

	/**
	 * Text over 70 characters, the single-part limit for UCS-2 text, is split with divideMessage
	 * and each part is sent on its own. The code message here is 16 characters, so it goes as one
	 * part. No sent or delivery intents are passed, so nothing reports whether it arrived.
	 */
	public static void sendSms(String destPhone, String message) {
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
	 * Checks run in order, and each failure shows its own dialog and stops: all three fields
	 * non-empty, typed code equal to YanZheng, number exactly 11 characters. Only then does the
	 * spinner appear and postRequest start.
	 */
	public void reg(View v) {

		if ("".equals(yanzheng.getText().toString())
				|| "".equals(mUser.getText().toString())
				|| "".equals(mPassword.getText().toString())) {
			new AlertDialog.Builder(this)
					.setIcon(
							getResources().getDrawable(
									R.drawable.login_error_icon))
					.setTitle("错误")
					.setMessage("帐号或者密码、验证码不能为空，请输入后再进行下一步操作！")
					.setNeutralButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).create().show();
		} else {
			if (!YanZheng.equals(yanzheng.getText().toString())) {
				new AlertDialog.Builder(this)
						.setIcon(
								getResources().getDrawable(
										R.drawable.login_error_icon))
						.setTitle("错误")
						.setMessage("验证码错误！\n请正确输入本机号码并获取验证码后再绑定新终端！")
						.setNeutralButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								}).create().show();
			} else {
				if (mUser.getText().toString().length() != 11) {
					new AlertDialog.Builder(this)
							.setIcon(
									getResources().getDrawable(
											R.drawable.login_error_icon))
							.setTitle("错误")
							.setMessage("手机号码有误！\n如果不是本机号码将不能抢单。")
							.setNeutralButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.dismiss();
										}
									}).create().show();
				} else {
					myDialog = new ProgressDialog(IMEIVoice.this);
					myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					myDialog.setMessage("正在提交信息...");
					myDialog.show();
					postRequest();
				}
			}
		}
	}

	/**
	 * okhttp post进行提交需要request的body部分
	 */
	private void postRequest() {
		String url = CARURL.NEWURL + "UserResetIMEI.php";

		String imei = PubUtils.getDeviceId();
		FormBody.Builder params = new FormBody.Builder();
		params.add("Mob", mUser.getText().toString()); // 以POST方式提交键值对
		// Only the MD5 value from Md5.md5 is sent, while log() later passes the plain password to
		// Login.
		params.add("Mima", Md5.md5(mPassword.getText().toString())); // 以POST方式提交键值对
		params.add("IMEI", imei); // 以POST方式提交键值对
		// 设置超时时间
		final OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.connectTimeout(10, TimeUnit.SECONDS)
				.readTimeout(20, TimeUnit.SECONDS).build();
		// 创建Requestt对象
		final Request request = new Request.Builder().url(url).post(params//// 表单提交
				.build()).build();
		// The blocking execute call runs off the main thread; results return through strResult,
		// RtnStr and a message to handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Gives this thread a looper; quit is requested before loop, so loop returns at
				// once and the thread ends.
				Looper.prepare();
				try {
					Response response = okHttpClient.newCall(request).execute();
					// A non-2xx status becomes an IOException, so it takes the catch path and
					// sends what 1.
					if (!(response.isSuccessful())) {
						response.body().close();
						throw new IOException("Unexpected code " + response);
					}// headers()获取头，body()获取body。

					String retStr = response.body().string();
					Log.i("OkHttp", "retStr:" + retStr);

					// getString throws if "result" or "msg" is missing, which also ends in what 1.
					JSONObject jsonObject = new JSONObject(retStr);
					strResult = jsonObject.getString("result");
					RtnStr = jsonObject.getString("msg");
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					handler.sendEmptyMessage(1);
					e.printStackTrace();
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Built while the activity's fields are set up on the main thread, so it uses the main looper
	 * and may touch views. With what 0, "1" means success and a return to Login, "0" means the
	 * credentials were rejected, "-1" gives err-1 and any other value gives err-2; any other what
	 * gives err-3.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 更新UI
			if (myDialog != null) {
				myDialog.dismiss();
			}
			if (msg.what == 0) {
				if ("1".equals(strResult)) {
					Toast.makeText(getApplicationContext(),"新终端绑定成功,请重新登陆", Toast.LENGTH_SHORT)
							.show();
					log();
				} else if ("0".equals(strResult)) {
					Toast.makeText(getApplicationContext(),
							"用户信息" + mUser.getText().toString() + "验证失败",
							Toast.LENGTH_SHORT).show();
				} else if ("-1".equals(strResult)) {
					Toast.makeText(getApplicationContext(),
							"新终端绑定失败！请稍后再试.err-1",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(),
							"新终端绑定失败！请稍后再试.err-2",
							Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(getApplicationContext(),
						"新终端绑定失败！请稍后再试.err-3",
						Toast.LENGTH_SHORT).show();
			}
		}

	};
}
