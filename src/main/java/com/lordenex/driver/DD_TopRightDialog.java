/*
 * Small menu screen: each button opens a different order list, and a touch that no child view
 * consumes closes it. keyun opens the lock-screen variant of the list when the keyguard is
 * restricting input, and passes "read" as true either way.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

public class DD_TopRightDialog extends Activity {

	boolean canShare = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dd_top_right_dialog);

	}

	public void keyun(View v) {
		Intent i = new Intent(this, DD_My.class); // 需要跳转的Activity

        Bundle bundle3 = new Bundle();
        bundle3.putBoolean("read", true);//往Bundle中put数据

        KeyguardManager km= (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if(km.inKeyguardRestrictedInputMode())
        {//是否是锁屏模式，是--》直接进锁屏模式页面，否--》继续执行
            i = new Intent(this, DD_My_Lock.class);
        }

		i.putExtras(bundle3);
        // NEW_TASK with CLEAR_TOP brings the list to the front and drops any activities stacked
        // above an existing copy of it.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);

	}

	public void huoyun(View v) {
		Intent intent = new Intent(this, DD_My_Sd.class);
		startActivity(intent);

	}

	public void pinche(View v) {
		Intent intent = new Intent(this, DD_My_Pc.class);
		startActivity(intent);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reached only for touches that no child view handled, such as taps outside the buttons.
		finish(); //点击任意位置直接销毁Activity
		return true;
	}
}
