/*
 * Shows the detail layout without a title bar and offers two exits: back returns to the caller
 * with a result, home jumps to Main.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;

public class Detail extends Activity {
	private ImageButton backButton;
	private ImageButton homeButton;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.detail);

		//back
		backButton = (ImageButton) findViewById(R.id.BtnBack);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=getIntent(); 
				
				// The result is set before finish() so the caller receives RESULT_OK along with
				// the same intent that opened this screen.
				setResult(RESULT_OK, intent);
				finish();
			}
		});	
//home
		homeButton = (ImageButton) findViewById(R.id.BtnHome);
		homeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();

				intent.setClass(Detail.this, Main.class);
				// If Main is already in the task, the activities above it are closed rather than
				// stacking a new Main on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivity(intent);
				finish();
			}
		});

	}
}
