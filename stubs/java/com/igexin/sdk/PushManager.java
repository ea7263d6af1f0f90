// Stand-in for GeTui's com.igexin.sdk.PushManager (the GeTui push SDK is not served by any registry
// here). The app only ever stops the SDK; the stand-in keeps that it was stopped.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private volatile boolean stopped = false;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void stopService(Context context) {
        stopped = true;
    }

    // Read-back for runs and tests.
    public boolean isStopped() {
        return stopped;
    }
}
