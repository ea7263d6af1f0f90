/*
 * Shows the stored profile read-only on the userinfo layout, with five action buttons hidden. The
 * values come from the "awztaxi" preferences. Both the edit button and the head image open
 * User_Info_Edit and close this screen.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class User_Info_bk extends Activity {
    private String Nicheng;
    private String Taxi;
    private String Area;
    private String Qianming;
    private String Mob;
    private String Mima;
    private String Mima2;
    private String User_pic;

    private TextView nicheng;
    private TextView qianming;
    private TextView mima;
    private TextView mima2;
    private TextView mob;
    private TextView taxi;
    private TextView area;
    private TextView user_pic;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.userinfo);
        // Hiding these leaves this screen with only viewing and the route to editing.
        findViewById(R.id.btn_chgmob).setVisibility(View.GONE);
        findViewById(R.id.btn_look_area).setVisibility(View.GONE);
        findViewById(R.id.btn_chongzhi).setVisibility(View.GONE);
        findViewById(R.id.btn_chongzhiapp).setVisibility(View.GONE);
        findViewById(R.id.btn_jifen).setVisibility(View.GONE);
        nicheng = (TextView) findViewById(R.id.nicheng);
        taxi = (TextView) findViewById(R.id.taxi);
        area = (TextView) findViewById(R.id.area);
        qianming = (TextView) findViewById(R.id.qianming);
        mob = (TextView) findViewById(R.id.mob);

        //加载本地缓存数据
        SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
        Nicheng = sharedata.getString("qdname", "\u6211\u7684\u65e5\u7167");
        sharedata.getString("mUser", null);
        User_pic = sharedata.getString("User_pic", null);
        // Reads "Area", not the "QuXian" key that User_Info_Edit reads, so the two screens can
        // show different areas.
        Area = sharedata.getString("Area", "\u65e5\u7167");
        Qianming = sharedata.getString("Qianming", "\u6211\u7684\u65e5\u7167\uff0c\u6211\u7684\u751f\u6d3b");
        Mob = sharedata.getString("mUser", null);
        Taxi = sharedata.getString("Taxi", null);

        if (Nicheng != null) {
            nicheng.setText(Nicheng);
        }
        // Without a stored login, the number view keeps its layout text.
        if (Mob != null) {
            mob.setText(Mob);
        }
        taxi.setText(CARURL.TAXI);

        area.setText(Area);

        qianming.setText(Qianming);


    }

    public void btn_back(View v) {
        finish();
    }


    /**
     * Finishes after starting the editor, so leaving the editor does not return here.
     */
    public void user_info_edit(View v) {
        Intent intent = new Intent();
        intent.setClass(User_Info_bk.this, User_Info_Edit.class);
        startActivity(intent);
        finish();


    }

    /**
     * Same action as user_info_edit, triggered from the head image.
     */
    public void head_xiaohei(View v) {
        Intent intent = new Intent();
        intent.setClass(User_Info_bk.this, User_Info_Edit.class);
        startActivity(intent);
        finish();
    }

    /**
     * Closes the screen; there is nothing to save here.
     */
    public void btn_ok(View v) {
        finish();
    }

}
