package com.lordenex.driver;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 关于：程序名称和版本号。
 */
public class About extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		TextView tv_about = (TextView) findViewById(R.id.tv_about);
		String v = "";
		try {
			v = PubUtils.getVersionName(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		tv_about.setText(getString(R.string.app_name) + "\n版本:" + v);
	}

	public void btn_back(View v) {
		finish();
	}
}
