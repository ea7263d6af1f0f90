// Stand-in for Alibaba Cloud Push's com.alibaba.sdk.android.push.CloudPushService (the Ali push SDK
// is not served by any registry here). One shared instance, from PushServiceFactory. It keeps what
// the app sets (device id after register, channel on/off, tags, aliases, log level) and answers
// each call at once through its CommonCallback with success. Messages are not sent from here: the
// SDK hands them to the app's MessageReceiver as a broadcast (see MessageReceiver.ACTION), which a
// run sends.
package com.alibaba.sdk.android.push;

import android.content.Context;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class CloudPushService {

    public static final int LOG_OFF = -1;
    public static final int DEVICE_TARGET = 1;

    private String deviceId;
    private boolean pushChannelOn = true;
    private int logLevel;
    private final Set<String> tags = new LinkedHashSet<>();
    private final Set<String> aliases = new LinkedHashSet<>();

    /** Made once, by PushServiceFactory. */
    public CloudPushService() {
    }

    /** Success answers with the device id. */
    public synchronized void register(Context context, CommonCallback callback) {
        if (deviceId == null) {
            deviceId = UUID.nameUUIDFromBytes(context.getPackageName().getBytes()).toString().replace("-", "");
        }
        callback.onSuccess(deviceId);
    }

    public synchronized void turnOnPushChannel(CommonCallback callback) {
        pushChannelOn = true;
        callback.onSuccess("success");
    }

    public synchronized void turnOffPushChannel(CommonCallback callback) {
        pushChannelOn = false;
        callback.onSuccess("success");
    }

    public synchronized void setLogLevel(int level) {
        logLevel = level;
    }

    /** The app binds tags to this device only; the alias argument is always null there. */
    public synchronized void bindTag(int target, String[] newTags, String alias, CommonCallback callback) {
        tags.addAll(Arrays.asList(newTags));
        callback.onSuccess("success");
    }

    public synchronized void addAlias(String alias, CommonCallback callback) {
        aliases.add(alias);
        callback.onSuccess("success");
    }

    /** The app never binds an account, so there is nothing to drop. */
    public synchronized void unbindAccount(CommonCallback callback) {
        callback.onSuccess("success");
    }

    // Read-back for runs and tests.
    public synchronized String getDeviceId() {
        return deviceId;
    }

    public synchronized boolean isPushChannelOn() {
        return pushChannelOn;
    }

    public synchronized int getLogLevel() {
        return logLevel;
    }

    public synchronized Set<String> getTags() {
        return new LinkedHashSet<>(tags);
    }

    public synchronized Set<String> getAliases() {
        return new LinkedHashSet<>(aliases);
    }
}
