/*
 * Stand-in for the push SDK's client (the SDK is not served by any registry). There is no push
 * server: registration succeeds at once with a generated id; user accounts, aliases and topics are
 * kept in this process; results and messages reach the app's PushMessageReceiver as broadcasts to
 * its own package, as the SDK delivers them. pushMessage() is the server side: it hands a message
 * to the device.
 */
package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps all push state in static fields of this process and contacts no push server, unlike the
 * SDK: one registration id is made on the first registerPush and kept until unregisterPush clears
 * it along with every account, alias and topic. Each result or message goes out as a broadcast to
 * the caller's own package. While no id is set, change() and pushMessage() drop the call and send
 * no broadcast.
 */
public abstract class MiPushClient {

    private static final Set<String> sUserAccounts = new LinkedHashSet<>();
    private static final Set<String> sAliases = new LinkedHashSet<>();
    private static final Set<String> sTopics = new LinkedHashSet<>();
    private static final AtomicInteger sNotifyIds = new AtomicInteger();
    private static String sRegId;

    public static void registerPush(Context context, String appId, String appKey) {
        if (sRegId == null) {
            sRegId = UUID.randomUUID().toString();
        }
        deliver(context, PushMessageReceiver.KIND_REGISTER,
                new MiPushCommandMessage("register", Collections.singletonList(sRegId), 0));
    }

    public static void unregisterPush(Context context) {
        sRegId = null;
        sUserAccounts.clear();
        sAliases.clear();
        sTopics.clear();
    }

    public static void setUserAccount(Context context, String userAccount, String category) {
        change(context, sUserAccounts, true, "set-account", userAccount, category);
    }

    public static void unsetUserAccount(Context context, String userAccount, String category) {
        change(context, sUserAccounts, false, "unset-account", userAccount, category);
    }

    public static void setAlias(Context context, String alias, String category) {
        change(context, sAliases, true, "set-alias", alias, category);
    }

    public static void subscribe(Context context, String topic, String category) {
        change(context, sTopics, true, "subscribe-topic", topic, category);
    }

    public static void unsubscribe(Context context, String topic, String category) {
        change(context, sTopics, false, "unsubscibe-topic", topic, category);
    }

    public static List<String> getAllUserAccount(Context context) {
        return copy(sUserAccounts);
    }

    public static List<String> getAllAlias(Context context) {
        return copy(sAliases);
    }

    public static List<String> getAllTopic(Context context) {
        return copy(sTopics);
    }

    public static void clearNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public static void clearNotification(Context context, int notifyId) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notifyId);
    }

    /**
     * Server side: sends content to this registered device. A pass-through message goes to
     * onReceivePassThroughMessage; a notification arrives (onNotificationMessageArrived). Content
     * travels URL-encoded in UTF-8.
     */
    public static void pushMessage(Context context, String topic, String content, boolean passThrough) throws Exception {
        if (sRegId == null) {
            return;
        }
        MiPushMessage message = new MiPushMessage(UUID.randomUUID().toString(), topic,
                URLEncoder.encode(content, "UTF-8"), passThrough ? 1 : 0,
                passThrough ? 0 : sNotifyIds.incrementAndGet(), !passThrough);
        deliver(context, passThrough ? PushMessageReceiver.KIND_PASS_THROUGH : PushMessageReceiver.KIND_ARRIVED, message);
    }

    private static synchronized void change(Context context, Set<String> set, boolean add, String command, String value,
                                            String category) {
        if (sRegId == null) {
            return;
        }
        if (add) {
            set.add(value);
        } else {
            set.remove(value);
        }
        deliver(context, PushMessageReceiver.KIND_COMMAND,
                new MiPushCommandMessage(command, Arrays.asList(value, category), 0));
    }

    private static synchronized List<String> copy(Set<String> set) {
        return new ArrayList<>(set);
    }

    private static void deliver(Context context, int kind, Serializable message) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_KIND, kind);
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
