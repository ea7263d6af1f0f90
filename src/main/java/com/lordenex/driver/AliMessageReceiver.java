package com.lordenex.driver;

import android.content.Context;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;

/**
 * The Ali cloud push channel's message receiver (PUSHID 1): hands each message's text to
 * PubPushMsg.doMsg, which handles the text protocol.
 */
public class AliMessageReceiver extends MessageReceiver {
	@Override
	protected void onMessage(Context context, CPushMessage message) {
		PubPushMsg.doMsg(context, message.getContent());
	}
}
