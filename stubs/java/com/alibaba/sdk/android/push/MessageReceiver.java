// Stand-in for Alibaba Cloud Push's com.alibaba.sdk.android.push.MessageReceiver (the Ali push SDK
// is not served by any registry here). The app's receiver extends it and is declared in the manifest
// for ACTION. A message arrives as that broadcast, with the extras "messageId", "title" and
// "content"; a run sends it. onReceive hands the message to onMessage.
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

public abstract class MessageReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.alibaba.push2.action.MESSAGE_RECEIVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        onMessage(context, new CPushMessage(intent.getStringExtra("messageId"),
                intent.getStringExtra("title"), intent.getStringExtra("content")));
    }

    protected abstract void onMessage(Context context, CPushMessage message);
}
