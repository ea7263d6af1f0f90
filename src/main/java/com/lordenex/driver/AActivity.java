package com.lordenex.driver;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Main 的第一页：听单首页，显示车牌、积分和是否在听单，按钮进入听单页面 MainActivity。
 */
public class AActivity extends Activity {
	private TextView tv_info;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		PackageManager pm = getPackageManager();
		ResolveInfo homeInfo =
		    pm.resolveActivity(new Intent(Intent.ACTION_MAIN)
		        .addCategory(Intent.CATEGORY_HOME), 0);
		// 返回键不退出，转到桌面
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityInfo ai = homeInfo.activityInfo;
			Intent startIntent = new Intent(Intent.ACTION_MAIN);
			startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
			startActivitySafely(startIntent);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void startActivitySafely(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
		} catch (SecurityException e) {
			Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
		}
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
