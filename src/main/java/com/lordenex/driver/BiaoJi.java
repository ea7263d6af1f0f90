package com.lordenex.driver;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 标记乘客：按乘客手机号在本地保存一个标记（及标记时的订单号），下次打开同一乘客时显示。
 * 订单界面传入 Mob（乘客手机）和 Pid（订单号 Tag）。
 */
public class BiaoJi extends Activity {
	private String Mob = "";
	private String Pid = "";
	private TextView tv_mark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.biaoji);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			Mob = bundle.getString("Mob");
			Pid = bundle.getString("Pid");
		}
		TextView tv_mob = (TextView) findViewById(R.id.tv_mob);
		tv_mob.setText("乘客手机:" + Mob);
		tv_mark = (TextView) findViewById(R.id.tv_mark);
		showMark();
		PubUtils.addActivity(this);
	}

	private void showMark() {
		SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
		String mark = sharedata.getString("biaoji_" + Mob, "");
		if ("".equals(mark)) {
			tv_mark.setText("当前标记:无");
		} else {
			String pid = sharedata.getString("biaoji_pid_" + Mob, "");
			tv_mark.setText("当前标记:" + mark + "(订单" + PubUtils.stampToTimeStr(pid) + ")");
		}
	}

	// 按钮上的文字就是标记内容
	public void mark(View v) {
		String mark = ((Button) v).getText().toString();
		SharedPreferences.Editor editor = getSharedPreferences("awztaxi", 0).edit();
		editor.putString("biaoji_" + Mob, mark);
		editor.putString("biaoji_pid_" + Mob, Pid);
		editor.commit();
		Log.i("BiaoJi", "Mob=" + Mob + " Pid=" + Pid + " mark=" + mark);
		showMark();
		Toast.makeText(this, "已标记乘客:" + mark, Toast.LENGTH_SHORT).show();
	}

	public void mark_clear(View v) {
		SharedPreferences.Editor editor = getSharedPreferences("awztaxi", 0).edit();
		editor.remove("biaoji_" + Mob);
		editor.remove("biaoji_pid_" + Mob);
		editor.commit();
		showMark();
		Toast.makeText(this, "已清除标记", Toast.LENGTH_SHORT).show();
	}

	public void btn_back(View v) {
		finish();
	}
}
