/*
 * Carries one push message's flags, ids, topic and content, and converts it to and from an Android
 * Bundle so it can travel as intent extras; the content can also be parsed from JSON with Gson.
 */
package com.jalmelio.sdk.push;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class PushMessage {
    protected boolean isNotified;
    protected boolean isPassThrough;
    protected int notifyId;// notifyId is used for clearNotification()
    protected String content;
    protected String topic;
    protected String messageId;


    public boolean isNotified() {
        return isNotified;
    }

    public boolean isPassThrough() {
        return isPassThrough;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public String getContent() {
        return content;
    }

    public String getMessageId(){
        return messageId;
    }

    public String getTopic(){
        return topic;
    }


    /**
     * Returns null when content is null or is not valid JSON for the given class; a new Gson is
     * built on each call.
     */
    public <T> T getContent(Class<T> clazz) {
        T t = null;
        if (content != null) {
            try {
                Gson gson = new Gson();
                t = gson.fromJson(content, clazz);
            } catch (JsonSyntaxException e) {
            }
        }
        return t;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isNotified", isNotified);
        bundle.putBoolean("isPassThrough", isPassThrough);
        bundle.putInt("notifyId", notifyId);
        bundle.putString("topic", topic);
        // The message id is stored under msgId, not messageId; fromBundle must read the same keys,
        // so renaming a key on one side breaks the round trip.
        bundle.putString("msgId", messageId);
        bundle.putString("content", content);
        return bundle;
    }

    /**
     * The bundle must be non-null; keys that are absent read back as false, 0 or null.
     */
    public static PushMessage fromBundle(Bundle bundle) {
        PushMessage msg = new PushMessage();
        msg.isNotified = bundle.getBoolean("isNotified");
        msg.isPassThrough = bundle.getBoolean("isPassThrough");
        msg.notifyId = bundle.getInt("notifyId");
        msg.topic = bundle.getString("topic");
        msg.messageId = bundle.getString("msgId");
        msg.content = bundle.getString("content");
        return msg;
    }

    @Override
    public String toString() {
        return "PushMessage{" +
                "isNotified=" + isNotified +
                ", isPassThrough=" + isPassThrough +
                ", notifyId=" + notifyId +
                ", content='" + content + '\'' +
                ", topic='" + topic + '\'' +
                ", messageId='" + messageId + '\'' +
                '}';
    }
}
