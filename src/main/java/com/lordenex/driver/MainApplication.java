/*
 * Sets up process-wide services when the application starts. It stores the application context in
 * a static field for code that has no Context of its own. It registers with the cloud push SDK and
 * then turns that SDK's push channel off. It marks privacy consent and initialises the map SDK,
 * then starts the daemon environment with TraceServiceImpl and 180000.
 */
package com.lordenex.driver;

import android.app.Application;
import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.lordenex.aitaxiDeamon.DaemonEnv;
import com.baidu.location.service.LocationSrv;
import com.baidu.mapapi.SDKInitializer;

public class MainApplication extends Application {

	/**
	 * Set in onCreate before any other setup step, so getContext returns null to anything that
	 * runs before onCreate.
	 */
	public static Context context;
	public LocationSrv locationService;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		Log.e("MainApplication", "onCreate");
		try {
			initCloudChannel(this);
			// initCloudChannel catches its own exceptions, so a push failure never skips the map
			// and daemon setup. An exception from either map SDK call does skip
			// DaemonEnv.initialize, because all three share this try block.
			SDKInitializer.setAgreePrivacy(this, true);
			SDKInitializer.initialize(this);
			DaemonEnv.initialize(this, TraceServiceImpl.class, 180000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initCloudChannel(Context applicationContext) {
		try {
			PushServiceFactory.init(applicationContext);
			CloudPushService pushService = PushServiceFactory.getCloudPushService();
			// The log level is changed only when the debug flag is false; debug builds keep the
			// SDK default.
			if(!Log.BuildConfigDEBUG) {
				pushService.setLogLevel(-1);
			}
			pushService.register(applicationContext, new CommonCallback() {
				@Override
				public void onSuccess(String response) {
					com.lordenex.driver.Log.i("Ali-Mainapp", "init cloudchannel success");
				}
				@Override
				public void onFailed(String errorCode, String errorMessage) {
					com.lordenex.driver.Log.i("Ali-Mainapp", "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
				}
			});
			// Requested right after register without waiting for its callback, so both results
			// arrive asynchronously in no fixed order; logging is their only effect.
			pushService.turnOffPushChannel(new CommonCallback() {
				@Override
				public void onSuccess(String s) {
					com.lordenex.driver.Log.e("Ali-Mainapp", "turn off push channel success\n");
				}

				@Override
				public void onFailed(String errorCode, String errorMsg) {
					com.lordenex.driver.Log.e("Ali-Mainapp", "turn off push channel failed." +
							"errorCode: " + errorCode + ", errorMsg:" + errorMsg + "\n");
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Returns the context stored by onCreate; the MediaPlayerUtil listeners use it to send their
	 * broadcasts.
	 */
	public static Context getContext() {
		return context;
	}
}
