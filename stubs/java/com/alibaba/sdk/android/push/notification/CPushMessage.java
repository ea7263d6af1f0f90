// Stand-in for Alibaba Cloud Push's com.alibaba.sdk.android.push.notification.CPushMessage (the Ali
// push SDK is not served by any registry here): one message as MessageReceiver hands it on.
package com.alibaba.sdk.android.push.notification;

public class CPushMessage {

    private final String messageId;
    private final String title;
    private final String content;

    public CPushMessage(String messageId, String title, String content) {
        this.messageId = messageId;
        this.title = title;
        this.content = content;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
