/*
 * On a screen broadcast, re-reads the online flag from preferences into CARURL and, when online,
 * shows the floating window through PubPush.
 */
package com.lordenex.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

//屏幕状态广播
public class ScreenReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sharedata = context.getSharedPreferences("awztaxi", 0);
        //检查是否上线
        CARURL.isQiang = sharedata.getInt("isQiang", 1);
        // Unlike pushReg, a missing key counts as online here.
        if (CARURL.isQiang == 1) {
            PubPush.initFloatWindow();
        }
    }
}
