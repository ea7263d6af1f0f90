// Stand-in for Baidu Cloud Push's com.baidu.android.pushservice.PushManager (the Baidu push SDK is
// not served by any registry here). It keeps what the app sets (working or not, API key, tags) so
// a run can read it. The app has no Baidu message receiver, so no Baidu message is delivered.
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PushManager {

    private static volatile boolean enabled = false;
    private static volatile String apiKey = null;
    private static volatile List<String> tags = new ArrayList<>();

    /** loginType 0 is an API key login, the only kind the app uses. */
    public static void startWork(Context context, int loginType, String key) {
        apiKey = key;
        enabled = true;
    }

    public static void stopWork(Context context) {
        enabled = false;
    }

    public static boolean isPushEnabled(Context context) {
        return enabled;
    }

    public static void setTags(Context context, List<String> newTags) {
        List<String> all = new ArrayList<>(tags);
        for (String tag : newTags) {
            if (!all.contains(tag)) {
                all.add(tag);
            }
        }
        tags = all;
    }

    // Read-back for runs and tests.
    public static String getApiKey() {
        return apiKey;
    }

    public static List<String> getTags() {
        return new ArrayList<>(tags);
    }
}
