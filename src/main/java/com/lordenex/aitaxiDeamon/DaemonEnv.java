package com.lordenex.aitaxiDeamon;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds what the keep-alive service needs: the application context, the service class and how
 * often (ms) it is started again. initialize is called once, from the Application.
 */
public final class DaemonEnv {
	static Context sApp;
	static Class<? extends AbsWorkService> sServiceClass;
	static int sWakeUpInterval = 180000;
	static boolean sInitialized;

	private static final Map<Class<? extends Service>, ServiceConnection> BIND_STATE_MAP = new HashMap<>();

	private DaemonEnv() {
	}

	public static void initialize(Context app, Class<? extends AbsWorkService> serviceClass, Integer wakeUpInterval) {
		sApp = app;
		sServiceClass = serviceClass;
		if (wakeUpInterval != null) sWakeUpInterval = wakeUpInterval;
		sInitialized = true;
	}

	/**
	 * Starts the service, and binds to it once so it lives as long as the app's process does.
	 * Does nothing before initialize.
	 */
	public static void startServiceMayBind(final Class<? extends Service> serviceClass) {
		if (!sInitialized) return;
		Intent intent = new Intent(sApp, serviceClass);
		sApp.startService(intent);
		if (BIND_STATE_MAP.get(serviceClass) == null) {
			ServiceConnection connection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {
				}
			};
			BIND_STATE_MAP.put(serviceClass, connection);
			sApp.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		}
	}
}
