/*
 * Switches the driver between online and offline for push delivery and location. offLine stops
 * JPush and the channel chosen by CARURL.PUSHID, stops LocService and stores isQiang 0. onLine and
 * reGroup build one comma-separated uppercase tag string and register it with JPush and with the
 * channel chosen by the stored PUSHID; JPush also gets the stored user as its alias. They then
 * start LocService, store isQiang 1 with zeroed location values, and finish by calling pushReg.
 * pushReg copies the "awztaxi" preferences into the static CARURL fields, so every preference must
 * be committed before it runs.
 */
package com.lordenex.driver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.lordenex.keepLiveService.LocService;
import com.baidu.android.pushservice.PushManager;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

//推送注册和变更标签
public class PushReg {
    /**
     * Obtained once when the class loads and shared by the three Ali helpers below.
     */
    private static CloudPushService mPushService = PushServiceFactory.getCloudPushService();

    /**
     * JPush is stopped whatever the channel. Then PUSHID 2 stops Baidu push, 1 turns off the Ali
     * channel, and 3, 4 or any other value adds nothing. commit() writes synchronously, so the
     * offline flag is stored before CARURL.isQiang mirrors it.
     */
    public static void offLine(Context con) {//下线
        //关闭SDK
        JPushInterface.stopPush(con);
        if (CARURL.PUSHID==4) {
        }else if (CARURL.PUSHID==2){
            PushManager.stopWork(con);
        }else if (CARURL.PUSHID==3) {
        }else if (CARURL.PUSHID==1) {
            aliTurnOffPush();
        }
        con.stopService(new Intent(con, LocService.class));
        //置0，下线
        SharedPreferences.Editor editSharedata = con.getSharedPreferences("awztaxi", 0).edit();
        editSharedata.putInt("isQiang", 0);
        editSharedata.commit();
        CARURL.isQiang = 0;
    }

    /**
     * Picks the channel from the stored PUSHID (default 1), not from CARURL.PUSHID as offLine
     * does. The tag uses the CARURL values held at call time, and pushReg reloads them at the end.
     * Example: QuXian "5", COM " ab ", GROUP "0" and an empty stored NewTag give "SIJI,5,AB,0";
     * with NewTag "x" the result is "SIJI,5,AB,X,0".
     */
    public static void onLine(Context con) {//上线
        SharedPreferences sharedata = con.getSharedPreferences("awztaxi", 0);
        String NewTag = sharedata.getString("NewTag", "");
        int pushid = sharedata.getInt("PUSHID", 1);
        String User = sharedata.getString("mUser", "");
        if (NewTag.equals("") || NewTag.isEmpty() || NewTag == null) {
            NewTag = ("siji," + CARURL.QuXian + "," + CARURL.COM.trim() + "," + CARURL.GROUP).toUpperCase();
        } else {
            NewTag = ("siji," + CARURL.QuXian + "," + CARURL.COM.trim() + "," + NewTag + "," + CARURL.GROUP).toUpperCase();
        }
        JPushInterface.init(con);      // 初始化 JPush
        // JPush is initialised and resumed here because offLine stops it.
        if (JPushInterface.isPushStopped(con)) { //判断极光推送是否被关闭
            JPushInterface.resumePush(con); //恢复极光推送
        }
        jgSetTag(con, NewTag);
        jgSetAlias(con, User);
        if (pushid==4) {
        }else if (pushid == 2) {//百度
            // 开启推送
            if (!PushManager.isPushEnabled(con)) {
                PushManager.startWork(con, 0, "YOUR_BAIDU_PUSH_API_KEY");
            }
            //绑定tags
            List<String> tags = Utils.getTagsList(NewTag);
            PushManager.setTags(con, tags);
        }else if (pushid == 3) {
        }else if (pushid == 1) { //阿里
            aliTurnOnPush();
            String[] tags = NewTag.split(",");
            aliBindTag(tags);
        }

        // Clears the in-memory fix and its time; the same zeros are written to preferences below
        // so both copies agree.
        CARURL.bdlat = 0;
        CARURL.bdlng = 0;
        CARURL.LocTime = 0;
        //开启定位服务
        if (!PubPush.isLocServiceServiceExisted(con)) {
            con.startService(new Intent(con, LocService.class));
        }
        //置1，上线
        SharedPreferences.Editor editSharedata = con.getSharedPreferences("awztaxi", 0).edit();
        editSharedata.putInt("isQiang", 1);
        editSharedata.putInt("bdlat", 0);//持久化数据
        editSharedata.putInt("bdlng", 0);
        editSharedata.putInt("loctime", 0);//最新经纬度时间
        editSharedata.commit();
        CARURL.isQiang = 1;
        // Runs after commit so the reload reads back the isQiang 1 just stored.
        PushReg.pushReg(con);
    }

    /**
     * Same steps as onLine, but CARURL.GROUP is set first so the new group ends the tag string.
     * GROUP is also persisted, so the closing pushReg, which reloads CARURL.GROUP from
     * preferences, keeps the new value instead of the old one.
     */
    public static void reGroup(Context con, String Group) {//切换分组并上线
        //使用全局化 重新赋值
        CARURL.GROUP = Group;
        SharedPreferences sharedata = con.getSharedPreferences("awztaxi", 0);
        String NewTag = sharedata.getString("NewTag", "");
        int pushid = sharedata.getInt("PUSHID", 1);
        String User = sharedata.getString("mUser", "");
        if (NewTag.equals("") || NewTag.isEmpty() || NewTag == null) {
            NewTag = ("siji," + CARURL.QuXian + "," + CARURL.COM.trim() + "," + CARURL.GROUP).toUpperCase();
        } else {
            NewTag = ("siji," + CARURL.QuXian + "," + CARURL.COM.trim() + "," + NewTag + "," + CARURL.GROUP).toUpperCase();
        }
        JPushInterface.init(con);      // 初始化 JPush
        if (JPushInterface.isPushStopped(con)) { //判断极光推送是否被关闭
            JPushInterface.resumePush(con); //恢复极光推送
        }
        jgSetTag(con, NewTag);
        jgSetAlias(con, User);

        if (pushid==4) {
        }else if (pushid == 2) {
            // 开启推送
            if (!PushManager.isPushEnabled(con)) {
                PushManager.startWork(con, 0, "YOUR_BAIDU_PUSH_API_KEY");
            }
            //绑定tags
            List<String> tags = Utils.getTagsList(NewTag);
            PushManager.setTags(con, tags);
        }else if (pushid == 3) {
        }else if (pushid == 1) { //阿里
            aliTurnOnPush();
            String[] tags = NewTag.split(",");
            aliBindTag(tags);
        }
        CARURL.bdlat = 0;
        CARURL.bdlng = 0;
        CARURL.LocTime = 0;
        //开启定位服务
        if (!PubPush.isLocServiceServiceExisted(con)) {
            con.startService(new Intent(con, LocService.class));
        }
        //置1，上线
        SharedPreferences.Editor editSharedata = con.getSharedPreferences("awztaxi", 0).edit();
        editSharedata.putInt("isQiang", 1);
        editSharedata.putInt("bdlat", 0);//持久化数据
        editSharedata.putInt("bdlng", 0);
        editSharedata.putInt("loctime", 0);//最新经纬度时间
        editSharedata.putString("GROUP", CARURL.GROUP);
        editSharedata.commit();
        CARURL.isQiang = 1;
        PushReg.pushReg(con);
    }

    /**
     * Copies the stored login and server values into CARURL; most absent keys fall back to "" or
     * "0", and ALIAS and MOB both take the "mob" entry. P_P_PORT is stored as a string and parsed
     * with default "3711", so a non-numeric stored value makes parseInt throw
     * NumberFormatException to the caller. Ends by switching voice announcement on.
     */
    public static void pushReg(Context con) {
        SharedPreferences sharedata = con.getSharedPreferences("awztaxi", 0);
        CARURL.COM = sharedata.getString("mCOM", "");
        CARURL.UID = sharedata.getString("uid", "");
        CARURL.ALIAS = sharedata.getString("mob", "");
        CARURL.MOB = sharedata.getString("mob", "");
        CARURL.TAG = sharedata.getString("NewTag", "");
        CARURL.GROUP = sharedata.getString("GROUP", "0");
        CARURL.TAXI = sharedata.getString("Taxi", "");
        CARURL.CheZhu = sharedata.getString("CheZhu", "0");
        CARURL.QuXian = sharedata.getString("QuXian", "0");
        CARURL.qdname = sharedata.getString("qdname", "");//渠道名称
        CARURL.ReadAD = sharedata.getString("ReadAD", "");//广告语句返回
        CARURL.SmsAD = sharedata.getString("SmsAD", "");
        CARURL.P_P_URL = sharedata.getString("P_P_URL", "0");
        CARURL.P_P_IP = sharedata.getString("P_P_IP", "0");
        CARURL.P_P_PORT = Integer.parseInt(sharedata.getString("P_P_PORT", "3711"));
        CARURL.PUSHID = sharedata.getInt("PUSHID", 1);
        CARURL.isQiang = sharedata.getInt("isQiang", 0);
        CARURL.YuYin = true;//打开语音播报
    }


    /**
     * 阿里开启推送。
     */
    private static void aliTurnOnPush() {
        // Asynchronous; success or failure is only logged, so onLine goes on to bind tags without
        // waiting for the channel.
        mPushService.turnOnPushChannel(new CommonCallback() {
            @Override
            public void onSuccess(final String s) {
                Log.e("Ali", "turn on push channel success\n");
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                Log.e("Ali", "turn on push channel failed.errorCode: " + errorCode + ", errorMsg:" + errorMsg + "\n");
            }
        });
    }

    /**
     * 关闭阿里推送。
     */
    private static void aliTurnOffPush() {
        // Asynchronous like aliTurnOnPush; a failure is only logged and offLine still completes.
        mPushService.turnOffPushChannel(new CommonCallback() {
            @Override
            public void onSuccess(final String s) {
                Log.e("Ali", "turn off push channel success\n");
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                Log.e("Ali", "turn off push channel failed.errorCode: " + errorCode + ", errorMsg:" + errorMsg + "\n");
            }
        });
    }

    /**
     * 绑定标签。
     */
    private static void aliBindTag(final String[] tag) {
        // An empty array is skipped; the strings built by onLine and reGroup start with SIJI, so
        // splitting them never gives an empty array.
        if (tag.length > 0) {
            mPushService.bindTag(1, tag, null, new CommonCallback() {
                @Override
                public void onSuccess(String s) {
                    Log.e("Ali", "bind tag " + tag + " success\n");
                }

                @Override
                public void onFailed(String errorCode, String errorMsg) {
                    Log.e("Ali", "bind tag " + tag + " failed.errorCode: " + errorCode + ", errorMsg:" + errorMsg + "\n");
                }
            });
        }
    }

    //设置Tag
    private static void jgSetTag(Context con, String tag) {
        // 检查 tag 的有效性
        if (TextUtils.isEmpty(tag)) {
            // An empty tag string leaves the JPush tags as they were.
            return;
        }
        // ","隔开的多个 转换成 Set
        String[] sArray = tag.split(",");
        // LinkedHashSet drops repeats and keeps order: "SIJI,5,AB,SIJI" becomes SIJI, 5, AB.
        Set<String> tagSet = new LinkedHashSet<String>();
        for (String sTagItme : sArray) {
            // One item failing JiaoYan.isValidTagAndAlias aborts the whole call, so no tags are
            // sent rather than a partial set.
            if (!JiaoYan.isValidTagAndAlias(sTagItme)) {
                return;
            }
            tagSet.add(sTagItme);
        }
        //调用JPush API设置Tag
        JPushInterface.setTags(con, 0, tagSet);
        Log.e("210-tagSet" + tag, JPushInterface.getRegistrationID(con));
    }

    //设置别名
    private static void jgSetAlias(Context con, String alias) {
        // The alias is the stored mUser; an empty or invalid one is skipped, and since no call is
        // made JPush keeps whatever alias it had.
        if (TextUtils.isEmpty(alias)) {
            return;
        }
        if (!JiaoYan.isValidTagAndAlias(alias)) {
            return;
        }
        // 调用 JPush 接口来设置别名。
        JPushInterface.setAlias(con, alias, null);
        Log.e("188-AActivity-alias", alias);
    }
}
