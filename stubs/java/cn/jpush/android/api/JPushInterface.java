// Stand-in for JPush's cn.jpush.android.api.JPushInterface (the JPush SDK is not served by any
// registry here). It keeps the state the app sets (started, stopped, tags, alias) so a run can read
// it. It delivers nothing itself: a JPush message reaches the app as the broadcast the SDK would
// send to the app's receiver (MyReceiver), with the action and extra names below; a run sends it.
package cn.jpush.android.api;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {

    // Broadcast actions and extras as MyReceiver reads them.
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

    private static volatile String registrationId = "";
    private static volatile boolean stopped = false;
    private static volatile boolean debugMode = false;
    private static volatile Set<String> tags = new LinkedHashSet<>();
    private static volatile String alias = null;

    public static void init(Context context) {
        if (registrationId.isEmpty()) {
            registrationId = UUID.nameUUIDFromBytes(context.getPackageName().getBytes()).toString().replace("-", "").substring(0, 19);
        }
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    /** The sequence number would come back in a tag callback; the app registers none. */
    public static void setTags(Context context, int sequence, Set<String> newTags) {
        tags = new LinkedHashSet<>(newTags);
    }

    public static void cleanTags(Context context, int sequence) {
        tags = new LinkedHashSet<>();
    }

    /** The app always passes null as the third argument (no callback). */
    public static void setAlias(Context context, String newAlias, Object callback) {
        alias = newAlias;
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
    }

    /** Empty until init has run. */
    public static String getRegistrationID(Context context) {
        return registrationId;
    }

    /** Nothing is kept across processes here, so there is nothing to flush. */
    public static void onKillProcess(Context context) {
    }

    // Read-back for runs and tests.
    public static Set<String> getTags() {
        return new LinkedHashSet<>(tags);
    }

    public static String getAlias() {
        return alias;
    }
}
