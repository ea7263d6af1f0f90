/*
 * Shows a dialog-style screen with the nearest taxi's distance, travel time and plate number,
 * taken from the launching intent, and offers to call it. Each of its three exits (a touch outside
 * the content, the close button, the call button) first saves the "don't show again" checkbox to
 * the awztaxi preferences and then finishes the activity. The call path checks the number before
 * it starts a direct call.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class DisplayNearly extends Activity {
    public TextView nearly_info;
    private CheckBox checkBoxDisInfo;    /*功能选择-消息提示*/
    private LinearLayout layout;        /*点击空白处结束提示层*/
    String Tel; //出租车的电话号码
    String CarNo; //出租车的车牌号
    Bundle bundle;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            Window win = getWindow();
            final Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
            final int ori = mConfiguration.orientation; //获取屏幕方向
            // Fullscreen is set only when the screen is in landscape at creation time.
            if (ori == Configuration.ORIENTATION_LANDSCAPE)
                win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); //横屏时全屏
            setContentView(R.layout.nearly_dialog);

            checkBoxDisInfo = (CheckBox) findViewById(R.id.checkBoxDisInfo);

            bundle = this.getIntent().getExtras(); // Intent 获取Value数据
            // getInt returns 0 for a missing key, so an absent Dis or Tim shows as 0 metres or 0
            // minutes, while a missing Tel or CarNo is null and prints as "null".
            int Dis = bundle.getInt("Dis"); /*最近出租车的距离*/
            int Tim = bundle.getInt("Tim"); /*最近出租车的耗时*/
            Tel = bundle.getString("Tel"); /*最近出租车的电话*/
            CarNo = bundle.getString("CarNo");

            nearly_info = (TextView) findViewById(R.id.nearly_info); /*查询到最近出租车信息*/
            nearly_info.setText("查询到最近出租车距离约" + Dis + "米，\n约" + Tim + "分钟可达，车牌号:" + CarNo + "\n是否立即联系？");

	        /*点击提示层时给出关闭方式提示*/
            layout = (LinearLayout) findViewById(R.id.nearly_layout);
            // This listener consumes taps on the content layout, so only touches outside it fall
            // through to onTouchEvent and close the screen, while a tap inside just shows the
            // hint.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getApplicationContext(), "提示：点击窗口外部关闭提示窗！", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "界面异常，请截图反馈", Toast.LENGTH_LONG).show();
        }
    }

    /*点击空白处消息提示框自动退出*/
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The preference is written only when the box is ticked, so an unticked box never resets
        // NoDisInfo to false, and commit writes it before finish runs.
        if (checkBoxDisInfo.isChecked()) {
            SharedPreferences sharedata = this.getSharedPreferences("awztaxi", 0);
            SharedPreferences.Editor editor = sharedata.edit();
            editor.putBoolean("NoDisInfo", checkBoxDisInfo.isChecked());
            editor.commit();
        }
        finish();
        return true;
    }

    /*关闭提示框按钮*/
    public void nobutton1(View v) {
        if (checkBoxDisInfo.isChecked()) {
            SharedPreferences sharedata = this.getSharedPreferences("awztaxi", 0);
            SharedPreferences.Editor editor = sharedata.edit();
            editor.putBoolean("NoDisInfo", checkBoxDisInfo.isChecked());
            editor.commit();
        }
        finish();
    }

        /*联系最近出租车按钮*/
    public void okbutton0(View v) {
        if (checkBoxDisInfo.isChecked()) {
            SharedPreferences sharedata = this.getSharedPreferences("awztaxi", 0);
            SharedPreferences.Editor editor = sharedata.edit();
            editor.putBoolean("NoDisInfo", checkBoxDisInfo.isChecked());
            editor.commit();
        }
        //------ 判断电话号码是否有效 ------//
        boolean isTel = PhoneNumberUtils.isGlobalPhoneNumber(Tel);
        // An invalid number only shows a toast, and the screen still closes below either way.
        if (!isTel) {
            Toast.makeText(this, "号码有误!", Toast.LENGTH_SHORT).show();
        } else {
            //拨打电话
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Tel));
            // ACTION_CALL places the call directly instead of opening the dialer, which needs the
            // CALL_PHONE permission.
            startActivity(intent);
        }

        finish(); // 联系出租车后关闭提示框
    }
}
