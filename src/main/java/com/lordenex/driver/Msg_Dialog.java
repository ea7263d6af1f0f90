/*
 * Shows a message passed in intent extras as a title and a body, with each "$" in the body turned
 * into a line break. Both button handlers write newMsgID to the awztaxi preferences. ok stores the
 * shown message's ID and opens MainActivity. no stores "0", finishes the activity and ends the
 * whole process.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

public class Msg_Dialog extends Activity {
	public TextView display_info,display_title;
	
	private String  Title;
	private String  Msg;
	private String  Msg_Info;
	private String  newMsgID;

	Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏
			setContentView(R.layout.msg_dialog);
			display_info = (TextView) findViewById(R.id.msg);
			display_title = (TextView) findViewById(R.id.title);
			// Without extras, Title, Msg and newMsgID stay null. Msg.replace then throws, the
			// inner catch swallows the exception, and the body stays empty while the activity
			// remains open.
			bundle = this.getIntent().getExtras();
			if (bundle != null) {
				Title = bundle.getString("Title");
				Msg = bundle.getString("Msg");
				newMsgID = bundle.getString("newMsgID");
			}

			try{
				display_title.setText(Title);
				Msg_Info=Msg.replace("$", "\n");
				display_info.setText(Msg_Info);
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(Exception e){
			e.printStackTrace();Toast.makeText(getApplicationContext(), "界面异常，请截图反馈", 1).show();

		}
	}

	/**
	 * If the intent had no extras, newMsgID is null, and putString with null removes the key
	 * instead of storing a value.
	 */
	public void ok(View v){
		final String SETTINGS = "awztaxi";
		SharedPreferences.Editor sharedata = getSharedPreferences(SETTINGS, 0).edit();
		sharedata.putString("newMsgID", newMsgID);
		sharedata.commit();
		Intent intent = new Intent();
		intent.setClass(Msg_Dialog.this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	public void no(View v){
		final String SETTINGS = "awztaxi";
		SharedPreferences.Editor sharedata = getSharedPreferences(SETTINGS, 0).edit();
		sharedata.putString("newMsgID", "0");
		sharedata.commit();
		finish();
		// commit has already written the preference synchronously, which matters because this call
		// ends the whole process, not just this activity.
		System.exit(0);
	}

}
