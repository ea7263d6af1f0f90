/*
 * Shows one push message: the Title and Msg extras of the launching intent fill two text views,
 * each "$" in the message becomes a line break, and the ok button closes the screen.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 显示推送消息
 */
public class Qd_Rec extends Activity {
    public TextView display_info;// 显示消息内容
    public TextView display_title;// 显示消息标题
    Bundle bundle = null;//创建对象
    private String Title,newMsgID;
    private String Msg;// 消息内容
    private String Msg_Info;// 消息内容 替换分隔符后

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
            Window win = getWindow();
            win.addFlags(6815872);
            // 横屏时，隐藏状态栏
            Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
            int ori = mConfiguration.orientation; //获取屏幕方向
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            setContentView(R.layout.qd_rec);
            display_info = (TextView) findViewById(R.id.msg);
            display_title = (TextView) findViewById(R.id.title);
            Intent intent = getIntent();
            bundle = intent.getExtras();
            if (null != bundle) {
                Title = bundle.getString("Title");
                Msg = bundle.getString("Msg");
            }
            // A missing bundle or Msg extra makes replace throw here. The inner catch then just
            // leaves the message view unset, while failures outside it show the feedback toast.
            // Example: "Fare 12$Pickup now" is shown on two lines.
            try {
                display_title.setText(Title);
                //将分隔符$替换为换行
                Msg_Info = Msg.replace("$", "\n");
                display_info.setText(Msg_Info);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "界面异常，请截图反馈", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Closes the message screen with no result.
     */
    public void ok(View v) {
        finish();
    }
}
