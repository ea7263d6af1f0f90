/*
 * Copies saved settings from the awztaxi preferences into static CARURL fields, so other code can
 * read them without a Context. Until pushReg runs, those fields keep whatever values they had
 * before.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.content.SharedPreferences;

public class DoPushReg extends Activity {
    // 从本地配置读取参数到 CARURL
    public void pushReg() {
        SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);

        CARURL.COM = sharedata.getString("mCOM", "");
        CARURL.UID = sharedata.getString("uid", "");
        // ALIAS and MOB are both read from the same "mob" key.
        CARURL.ALIAS = sharedata.getString("mob", "");
        CARURL.MOB = sharedata.getString("mob", "");
        CARURL.TAG = sharedata.getString("NewTag", "");
        CARURL.TAXI = sharedata.getString("Taxi", "");
        CARURL.CheZhu = sharedata.getString("CheZhu", "0");
        CARURL.QuXian = sharedata.getString("QuXian", "0");
        CARURL.qdname = sharedata.getString("qdname", "");
        CARURL.ReadAD = sharedata.getString("ReadAD", "");
        CARURL.SmsAD = sharedata.getString("SmsAD", "");
        CARURL.P_P_URL = sharedata.getString("P_P_URL", "0");
        CARURL.P_P_IP = sharedata.getString("P_P_IP", "0");
        // These two values are stored as strings and parsed here: a missing key falls back to 1 or
        // 3711, and a non-numeric stored value throws NumberFormatException.
        CARURL.PUSHID = Integer.parseInt(sharedata.getString("PUSHID", "1"));
        CARURL.P_P_PORT = Integer.parseInt(sharedata.getString("P_P_PORT", "3711"));
    }
}
