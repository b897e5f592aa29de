package com.jalmelio.sdk.push.mipush;

import com.jalmelio.sdk.push.PushMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class MessageWrap extends PushMessage{

    private MiPushMessage mMiPushMessage;

    public MessageWrap(){

    }

    /**
     * A pass-through value of 1 means pass-through. Any other value is treated as a notification.
     */
    public MessageWrap(MiPushMessage message) {
        mMiPushMessage = message;
        topic = mMiPushMessage.getTopic();
        messageId = mMiPushMessage.getMessageId();
        isNotified = mMiPushMessage.isNotified();
        isPassThrough = mMiPushMessage.getPassThrough() == 1;
        notifyId = mMiPushMessage.getNotifyId();
        try {
            // Content arrives URL-encoded and is decoded as UTF-8. If the charset is reported
            // unsupported or the encoding is malformed, the raw content is kept.
            content = mMiPushMessage.getContent() == null ? null
                    : URLDecoder.decode(mMiPushMessage.getContent(), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            content = mMiPushMessage.getContent();
        }
    }
}
