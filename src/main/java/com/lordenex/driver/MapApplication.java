/*
 * Sets up app-wide services once per process: a Baidu LocationService kept in a public field, the
 * Baidu map SDK, and Alibaba cloud push registration. It stores the application in a static field
 * for getContext.
 */
package com.lordenex.driver;

import android.app.Application;
import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.baidu.location.service.LocationService;
import com.baidu.mapapi.SDKInitializer;

public class MapApplication extends Application {
    public LocationService locationService;
    private static Context context;


    @Override
    public void onCreate() {
        super.onCreate();
        // Any exception is only printed. Steps after the failing one are skipped, so a failure
        // here can leave the context field null and push unregistered.
        try {

            locationService = new LocationService(getApplicationContext());

            SDKInitializer.initialize(this);//百度地图

            //初始化推送
            initCloudChannel(this);

            // Set last, so getContext returns null until every earlier initialisation step in
            // onCreate has succeeded.
            context = this;//得到context，供其他类使用
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 初始化云推送
     */
    private void initCloudChannel(Context applicationContext) {
        // PushServiceFactory.init has to run before getCloudPushService, because the service is
        // obtained from the initialised factory.
        PushServiceFactory.init(applicationContext);
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // Registration is asynchronous; the callback only logs the result under the "Ali" tag and
        // does not retry on failure.
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                android.util.Log.d("Ali", "init cloudchannel success");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                android.util.Log.d("Ali", "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }


    public static Context getContext() {
        return context;//返回context
    }


}
