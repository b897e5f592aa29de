package com.jalmelio.sdk.push;

import android.content.Context;

import com.jalmelio.sdk.push.mipush.MiPush;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

/**
 * 推送入口， 负责主动调用mi推送的功能
 */
public class PushAgent {

    /**
     * 通过默认推送ID，Key，注册推送
     *
     * @param context
     */
    public static void registerPush(Context context) {
        // Uses fixed ID and key strings. Registration only happens when called from the app's main
        // process (see MiPush.shouldInit).
        MiPush.getInstance(context).registerPush("YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
    }

    /**
     * 注册推送，可自定义推送ID，Key
     *
     * @param context
     * @param pushAppId
     * @param pushAppKey
     */
    public static void registerPush(Context context, String pushAppId, String pushAppKey) {
        MiPush.getInstance(context).registerPush(pushAppId, pushAppKey);
    }

    /**
     * 设置用户ID
     *
     * @param context
     * @param uid     当前用户ID
     */
    public static void setMXUserId(Context context, int uid) {
        // 0 means no account. Before registration succeeds, the value is only stored and applied
        // on success. After that, the old account is unset first.
        MiPush.getInstance(context).setMXUserId(uid);
    }

    /**
     * 设置IMEI
     *
     * @param context
     * @param imei    当前APP IMEI
     */
    public static void setImei(Context context, String imei) {
        // Set as the alias immediately only after registration. Otherwise it is stored and applied
        // on success. Null is stored but never sent.
        MiPush.getInstance(context).setImei(imei);
    }

    /**
     * 清理APP中所有通知消息
     *
     * @param context
     */
    public static void clearNotification(Context context) {
        MiPushClient.clearNotification(context);
    }

    /**
     * 清理指定ID的通知消息
     *
     * @param context
     * @param notifyId
     */
    public static void clearNotification(Context context, int notifyId) {
        MiPushClient.clearNotification(context, notifyId);
    }

    /**
     * 设置VersionName，会自动订阅[v:$VersionName]主题
     *
     * @param context
     * @param versionName 当前APP versionName
     */
    public static void setVersionName(Context context, String versionName) {
        // Replaces any earlier "v:" topic with the new one. Null or empty names are ignored.
        MiPush.getInstance(context).setAppVersionName(versionName);
    }

    /**
     * 设置VersionCode，会自动订阅[vc:$VersionCode]主题
     *
     * @param context
     * @param versionCode
     */
    public static void setAppVersionCode(Context context, int versionCode) {
        MiPush.getInstance(context).setAppVersionCode(versionCode);
    }

    /**
     * 设置 CityCode，会自动订阅[citycode:$CityCode]主题
     *
     * @param context
     * @param cityCode
     */
    public static void setCityCode(Context context, String cityCode) {
        // Replaces any earlier "citycode:" topic. Null or empty codes are ignored.
        MiPush.getInstance(context).setCityCode(cityCode);
    }

    /**
     * 设置 ChannelName, 会自动订阅[c:$Channel]主题
     *
     * @param context
     * @param channelName
     */
    public static void setChannelName(Context context, String channelName) {
        MiPush.getInstance(context).setChannelName(channelName);
    }

    /**
     * 添加任意主题，会自动订阅[$key:$topic]主题
     *
     * @param context
     * @param key
     * @param topic
     */
    public static void addOtherTopic(Context context, String key, String topic) {
        // Both key and topic must be non-empty, else nothing happens. The pair is kept and
        // subscribed once registered.
        MiPush.getInstance(context).addOtherTopic(key, topic);
    }

    /**
     * 取消订阅主题
     *
     * @param context
     * @param topic
     */
    public static void unsubscribe(Context context, String topic) {
        // An empty or null topic is ignored.
        MiPush.getInstance(context).unSubscribe(topic);
    }

    /**
     * 获取当前设备设置的别名
     *
     * @param context
     * @return
     */
    public static List<String> getAllAlias(Context context) {
        return MiPushClient.getAllAlias(context);
    }

    /**
     * 获取当前的主题，即当前订阅的主题
     *
     * @param context
     * @return
     */
    public static List<String> getAllTopic(Context context) {
        return MiPushClient.getAllTopic(context);
    }

    /**
     * 获取通过MiPushClient.setUserAccount();设置的用户
     *
     * @param context
     * @return
     */
    public static List<String> getUserAccount(Context context) {
        return MiPushClient.getAllUserAccount(context);
    }

    /**
     * 从当前app中将设备删除
     *
     * @param context
     */
    public static void unregisterPush(Context context) {
        MiPushClient.unregisterPush(context);
    }

}
