// Stand-in for JPush's cn.jpush.android.service.JCommonService (the JPush SDK is not served by any
// registry here): a plain Service that the app's JPushService extends. It does no work itself.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
