// Stand-in for GeTui's com.igexin.sdk.GTIntentService (the GeTui push SDK is not served by any
// registry here): the Service whose callbacks the app's GeTuiService overrides. A GeTui
// pass-through message arrives when the service is started with the extra "payload" (a byte[] or
// a String, taken as UTF-8): it is handed to onReceiveMessageData as a GTTransmitMessage.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.StandardCharsets;

public abstract class GTIntentService extends Service {

    public static final String EXTRA_PAYLOAD = "payload";

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_PAYLOAD)) {
            Object extra = intent.getExtras().get(EXTRA_PAYLOAD);
            byte[] payload = extra instanceof byte[]
                    ? (byte[]) extra
                    : String.valueOf(extra).getBytes(StandardCharsets.UTF_8);
            onReceiveMessageData(this, new GTTransmitMessage(payload));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
