package com.lordenex.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.lordenex.aitaxiDeamon.DaemonEnv;
import com.lordenex.keepLiveService.LocService;

/**
 * Restarts background services after LocService is destroyed, after unlock and on connectivity
 * changes, and logs call state for every other action.
 */
public class NetMonitorReceiver extends BroadcastReceiver {
    private static final String TAG = "NetMonitorReceiver";
    private static boolean mIncomingFlag = false;
    private static String mIncomingNumber = null;
@Override
public void onReceive(Context context, Intent intent) {
    SharedPreferences sharedPrefs2 = context.getSharedPreferences("awztaxi",Context.MODE_PRIVATE);
    // Reread from preferences on each broadcast; defaults to 1 if never saved. Only a value of 1
    // enables the float window and the service restarts below.
    CARURL.isQiang = sharedPrefs2.getInt("isQiang", 1);
    if (CARURL.isQiang==1) PubPush.initFloatWindow();
    Log.e(TAG,intent.getAction()+" isQiang="+CARURL.isQiang);
    if (intent.getAction().equals("com.lordenex.keepLiveService.LocService.destroy")) {
        Log.i("--", "com.lordenex.keepLiveService.LocService.destroy-NetMonitorReceiver");

        startLocService(context);
    } else if (intent.getAction().equals("android.intent.action.USER_PRESENT")) {
        Log.i("--", "解锁-NetMonitorReceiver");
        startNetMonitor(context);

    } else if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
        String action = intent.getAction();
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager connectivityManager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info=connectivityManager.getActiveNetworkInfo();
            // Connected and disconnected both restart the trace service; a disconnect also shows a
            // toast.
            if(info!=null && info.isAvailable()){
                Log.i("--", "网络已连接");
                startNetMonitor(context);
            }else{
                Log.i("--", "网络已断开");
                Toast.makeText(context, "网络已断开", Toast.LENGTH_LONG).show();
                startNetMonitor(context);
            }

        }

    }
    else if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
        //如果是去电（拨出）
        mIncomingFlag = false;
        String phoneNumber = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
        Log.i(TAG, "call OUT:" + phoneNumber);
    }
    else {
        //查了下android文档，貌似没有专门用于接收来电的action,所以，非去电即来电.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Any action not matched above lands here. The current call state is read from
        // TelephonyManager, not from the intent.
        switch (tm.getCallState()) {
            case TelephonyManager.CALL_STATE_RINGING:
                mIncomingNumber = intent.getStringExtra("incoming_number");
                Log.i(TAG, "RINGING :" + mIncomingNumber);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                //判断上一次拨出的是否是当前电话
                if (mIncomingFlag) {
                    Log.i(TAG, "incoming ACCEPT :" + mIncomingNumber);
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                if (mIncomingFlag) {
                    Log.i(TAG, "incoming IDLE");
                }
                break;
        }
    }
}

    /**
     * Does nothing unless isQiang is 1. The stop flag is cleared before starting.
     */
    private void startNetMonitor(Context context) {
        if (CARURL.isQiang==1) {
            TraceServiceImpl.sShouldStopService = false;
            DaemonEnv.startServiceMayBind(TraceServiceImpl.class);
        }
    }

    /**
     * Starts LocService only when PubPush reports it is not already running, so repeated destroy
     * broadcasts don't stack start requests.
     */
    private void startLocService(Context context) {
        if (CARURL.isQiang==1) {
            boolean isLocationServiceExisted = PubPush.isLocServiceServiceExisted(context);

            if (!isLocationServiceExisted) {
                // 启动定位服务
                Intent i = new Intent(context, LocService.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                context.startService(i);
            }
        }
    }
}
