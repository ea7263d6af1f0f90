package com.lordenex.driver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lordenex.aitaxiDeamon.IntentWrapper;

/**
 * Main 的第一页：听单首页，显示车牌、积分和是否在听单，按钮进入听单页面 MainActivity。
 */
public class AActivity extends Activity {
	private TextView tv_info;

	// 返回键不退出，转到桌面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			IntentWrapper.onBackPressed(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_active);
		tv_info = (TextView) findViewById(R.id.tv_info);
	}

	@Override
	public void onResume() {
		super.onResume();
		tv_info.setText("车牌:" + CARURL.TAXI + "\n积分:" + CARURL.jifen + "分\n"
				+ (CARURL.isQiang == 1 ? "正在听单" : "未开始听单"));
	}

	// 进入听单页面
	public void ting_dan(View v) {
		Intent intent = new Intent(AActivity.this, MainActivity.class);
		startActivity(intent);
	}
}
