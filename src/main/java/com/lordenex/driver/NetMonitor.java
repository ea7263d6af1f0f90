package com.lordenex.driver;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

/**
 * 网络监听服务：运行期间接收网络变化广播，交给 NetMonitorReceiver 重启后台服务。
 */
public class NetMonitor extends Service {
	private static final String TAG = "NetMonitor";
	private NetMonitorReceiver netMonitorReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate");
		netMonitorReceiver = new NetMonitorReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netMonitorReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		if (netMonitorReceiver != null) {
			unregisterReceiver(netMonitorReceiver);
			netMonitorReceiver = null;
		}
		super.onDestroy();
	}
}
