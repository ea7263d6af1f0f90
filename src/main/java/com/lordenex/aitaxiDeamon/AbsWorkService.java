package com.lordenex.aitaxiDeamon;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.lordenex.driver.Log;

/**
 * A Service that keeps one piece of work running. Each start or bind asks the subclass whether it
 * should stop; if not, the work is started unless it already runs, and the service is started
 * again every DaemonEnv interval while the process lives. If the service is removed while it is
 * still wanted, it starts itself again.
 */
public abstract class AbsWorkService extends Service {
	private static final String TAG = "AbsWorkService";

	private static final Handler sHandler = new Handler(Looper.getMainLooper());
	private static final Runnable sWakeUp = new Runnable() {
		@Override
		public void run() {
			try {
				DaemonEnv.startServiceMayBind(DaemonEnv.sServiceClass);
			} catch (Exception e) {
				// Android O and later refuse to start a service from the background.
				Log.e(TAG, "wake up " + e.toString());
			}
		}
	};

	/** Whether the work is finished and the service is no longer needed. */
	public abstract Boolean shouldStopService(Intent intent, int flags, int startId);

	public abstract void startWork(Intent intent, int flags, int startId);

	public abstract void stopWork(Intent intent, int flags, int startId);

	/** Whether the work is running now. */
	public abstract Boolean isWorkRunning(Intent intent, int flags, int startId);

	public abstract IBinder onBind(Intent intent, Void unused);

	public abstract void onServiceKilled(Intent rootIntent);

	/** Stops the periodic re-start. */
	public static void cancelJobAlarmSub() {
		sHandler.removeCallbacks(sWakeUp);
	}

	protected int onStart(Intent intent, int flags, int startId) {
		Boolean shouldStop = shouldStopService(intent, flags, startId);
		if (shouldStop != null && shouldStop) {
			stopService(intent, flags, startId);
			return START_NOT_STICKY;
		}
		Boolean running = isWorkRunning(intent, flags, startId);
		if (running == null || !running) {
			Log.i(TAG, "startWork");
			startWork(intent, flags, startId);
		}
		cancelJobAlarmSub();
		sHandler.postDelayed(sWakeUp, DaemonEnv.sWakeUpInterval);
		return START_STICKY;
	}

	void stopService(Intent intent, int flags, int startId) {
		Log.i(TAG, "stopWork");
		stopWork(intent, flags, startId);
		cancelJobAlarmSub();
		stopSelf();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return onStart(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		onStart(intent, 0, 0);
		return onBind(intent, null);
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		onEnd(rootIntent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		onEnd(null);
	}

	private void onEnd(Intent rootIntent) {
		onServiceKilled(rootIntent);
		Boolean shouldStop = shouldStopService(rootIntent, 0, 0);
		if (shouldStop == null || !shouldStop) {
			try {
				DaemonEnv.startServiceMayBind(DaemonEnv.sServiceClass);
			} catch (Exception e) {
				Log.e(TAG, "restart " + e.toString());
			}
		}
	}
}
