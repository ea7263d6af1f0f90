/*
 * Displays the place-history layout without a title bar and keeps no state; locate_back simply
 * finishes the activity.
 */
package com.lordenex.driver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

@SuppressLint("NewApi")
public class Plc_Add_History extends Activity {
	private Button button;
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.plc_history);
	}
	public void locate_back(View v) {
		this.finish();
	}
	
}
