/*
 * Stand-in for the push SDK's message (the SDK is not served by any registry): what the push
 * service hands to the app's PushMessageReceiver.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {

    private final String messageId;
    private final String topic;
    private final String content;
    private final int passThrough;
    private final int notifyId;
    private final boolean notified;

    MiPushMessage(String messageId, String topic, String content, int passThrough, int notifyId, boolean notified) {
        this.messageId = messageId;
        this.topic = topic;
        this.content = content;
        this.passThrough = passThrough;
        this.notifyId = notifyId;
        this.notified = notified;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTopic() {
        return topic;
    }

    public String getContent() {
        return content;
    }

    /**
     * 1 for a pass-through message, 0 for a notification.
     */
    public int getPassThrough() {
        return passThrough;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public boolean isNotified() {
        return notified;
    }
}
