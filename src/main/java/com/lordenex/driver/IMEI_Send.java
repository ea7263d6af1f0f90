/*
 * Shows a message passed in by the caller and lets the user open the SMS app with a recipient and
 * body also taken from the launching intent. The confirm button starts disabled and is enabled
 * only after sendcode has opened the composer; login then moves to Login.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class IMEI_Send extends Activity {

	private Button btn_send;
	private Button btn_sended;
	private TextView textViewsend;

	/**
	 * Static, so the latest launching extras are shared across instances; smsto, sms_body and msg
	 * stay null when no extras arrive.
	 */
	private static Bundle bundle;
	String smsto;
	String sms_body;
	String msg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置没有标题
			// 从XML中加载布局
			setContentView(R.layout.resetimeisend);

			btn_send = (Button) findViewById(R.id.btn_send);
			btn_sended = (Button) findViewById(R.id.btn_sended);
			
			textViewsend = (TextView) findViewById(R.id.textViewsend);

			btn_sended.setEnabled(false);
			bundle = IMEI_Send.this.getIntent().getExtras();
			if (bundle != null) {
				smsto = bundle.getString("smsto");
				sms_body = bundle.getString("sms_body");
				msg = bundle.getString("msg");
				textViewsend.setText(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "界面异常，请截图反馈", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void login_back(View v) {
		finish();
	}

	public void sendcode(View v) {
		send();
		btn_sended.setEnabled(true);
	}
	
	public void login(View v) {
		log();
	}

	private void log() {
		Intent i = new Intent();
		i.setClass(this, Login.class);
		startActivity(i);
		finish();
	}

	private void send() {
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
		sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The smsto: URI fills in the recipient and the sms_body extra fills in the text; the user
		// still presses send in the SMS app.
		sendIntent.setData(Uri.parse("smsto:" + smsto));
		sendIntent.putExtra("sms_body", sms_body);
		startActivity(sendIntent);
	}

}
