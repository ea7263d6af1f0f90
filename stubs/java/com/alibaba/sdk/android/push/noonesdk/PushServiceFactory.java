// Stand-in for Alibaba Cloud Push's com.alibaba.sdk.android.push.noonesdk.PushServiceFactory (the
// Ali push SDK is not served by any registry here): gives the one shared CloudPushService.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {

    private static final CloudPushService SERVICE = new CloudPushService();

    /** The stand-in needs nothing set up; register does the work. */
    public static void init(Context context) {
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }
}
