/*
 * Keeps one process-wide push controller holding the application context and the wanted push
 * state: user account, device alias, version name and code, city, channel and extra key-value
 * topics. Account, alias and subscribe calls reach the SDK only after registration succeeds; until
 * then the values are stored, and onRegisterSuccess applies them in one pass. Each topic kind is
 * one key:value topic whose older value is unsubscribed before the new one is added. Incoming
 * messages are wrapped and rebroadcast to the app's own package.
 */
package com.jalmelio.sdk.push.mipush;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jalmelio.sdk.push.PushMessageReceiver;
import com.jalmelio.sdk.push.PushUtils;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MiPush {
    private static final String TAG = MiPush.class.getName();
    /**
     * Application context from the first getInstance call; contexts passed later are ignored.
     */
    private Context mContext;

    private boolean isInitialized = false;
    /**
     * Set only in onRegisterSuccess and never cleared; while false, subscribe, account and alias
     * calls are skipped but the values stay stored for later.
     */
    private boolean isRegisterSuccess = false;

    private String mImei;
    private int mMXUserId;
    private String mAppVersionName;
    private int mAppVersionCode;
    private String mCityCode;
    private String mChannelName;
    /**
     * Extra topics by key; adding the same key again replaces its value.
     */
    private HashMap<String, String> mOtherTopics = new HashMap<String, String>();

    public static MiPush getInstance(Context context) {
        return SingletonHolder.instance.init(context);
    }

    private static class SingletonHolder {
        static final MiPush instance = new MiPush();
    }

    private MiPush init(Context context) {
        if (!isInitialized) {
            this.mContext = context.getApplicationContext();
            isInitialized = true;
        }
        return this;
    }

    public void registerPush(String miAppId, String miAppKey) {
        // Registration runs only in the process named after the package; in any other process the
        // call does nothing.
        if (shouldInit()) {
            MiPushClient.registerPush(mContext, miAppId, miAppKey);
        }
    }

    public void onRegisterSuccess(String regId) {
        //setAccont for mi-push
        if (mMXUserId != 0) {
            MiPushClient.setUserAccount(mContext, String.valueOf(mMXUserId), null);
        }

        //set mImei for mi-push
        if (mImei != null) {
            MiPushClient.setAlias(mContext, mImei, null);
        }

        // Must be set before subscribe(), because subScribe() skips every topic while this flag is
        // false.
        isRegisterSuccess = true;

        subscribe();
    }


    private void subscribe() {
        subScribeVersionName();
        subScribeChannel();
        subScribeVersionCode();
        subScribeCityCode();
        subscribeOthers();
    }

    public void unSubscribe(String topic) {
        if (!TextUtils.isEmpty(topic)) {
            MiPushClient.unsubscribe(mContext, topic, null);
        }
    }


    /**
     * Checks every stored extra topic, so running it again re-sends only entries whose key:value
     * differs from what the SDK currently lists.
     */
    private void subscribeOthers() {
        Set<String> keySet = mOtherTopics.keySet();
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String topic = mOtherTopics.get(key);
            if (needUpdateTopic(key, topic)) {
                subScribe(PushUtils.getTopicByKeyValue(key, topic));
            }
        }
    }


    /**
     * Ignored outside the main process. Example: after registration, changing 5 to 7 unsets
     * account 5 and sets 7; changing to 0 only unsets. Before registration only the field changes.
     */
    public void setMXUserId(int mxUserId) {
        if (shouldInit()) {
            if (isRegisterSuccess) {
                if (mMXUserId != 0) {
                    MiPushClient.unsetUserAccount(mContext, String.valueOf(mMXUserId), null);
                }
                if (mxUserId != 0) {
                    MiPushClient.setUserAccount(mContext, String.valueOf(mxUserId), null);
                }
            }
            mMXUserId = mxUserId;
        }
    }

    public void addOtherTopic(String key, String topic) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(topic)) {
            mOtherTopics.put(key, topic);
            if (isRegisterSuccess) {
                subscribeOthers();
            }
        }
    }


    /**
     * Unlike setMXUserId, not limited to the main process; a null IMEI is stored but sets no
     * alias.
     */
    public void setImei(String imei) {
        if (isRegisterSuccess) {
            if (imei != null) {
                MiPushClient.setAlias(mContext, imei, null);
            }
        }
        mImei = imei;

    }

    // set the system version name
    public void setAppVersionName(String versionName) {
        mAppVersionName = versionName;
        subScribeVersionName();
    }

    private void subScribeVersionName() {
        if (needUpdateTopic(PushUtils.TOPIC_VERNAME_KEY, mAppVersionName)) {
            subScribe(PushUtils.getVerNameTopic(mAppVersionName));
        }
    }

    // set the system version code
    public void setAppVersionCode(int versionCode) {
        mAppVersionCode = versionCode;
        subScribeVersionCode();
    }

    private void subScribeVersionCode() {
        // A version code of 0 counts as unset and subscribes nothing; 12 becomes topic vc:12.
        if (mAppVersionCode != 0 && needUpdateTopic(PushUtils.TOPIC_VERCODE_KEY, "" + mAppVersionCode)) {
            subScribe(PushUtils.getVerCodeTopic("" + mAppVersionCode));
        }
    }

    //set the city code
    public void setCityCode(String cityCode) {
        mCityCode = cityCode;
        subScribeCityCode();
    }

    private void subScribeCityCode() {
        if (needUpdateTopic(PushUtils.TOPIC_CITY_KEY, mCityCode)) {
            subScribe(PushUtils.getCityTopic(mCityCode));
        }
    }

    //set the system channel name
    public void setChannelName(String channelName) {
        mChannelName = channelName;
        subScribeChannel();
    }

    private void subScribeChannel() {
        if (needUpdateTopic(PushUtils.TOPIC_CHANNEL_KEY, mChannelName)) {
            subScribe(PushUtils.getChannelTopic(mChannelName));
        }
    }

    /**
     * Before registration the topic is not sent; the stored field lets onRegisterSuccess subscribe
     * it later.
     */
    private void subScribe(String topic) {
        if (isRegisterSuccess) {
            MiPushClient.subscribe(mContext, topic, null);
        }
    }


    /**
     * False for an empty value or when the SDK already lists the same key:value. Example: with
     * v:1.0 subscribed and version name 1.1, prefix v: finds v:1.0, which differs from v:1.1, so
     * v:1.0 is unsubscribed here and true is returned.
     */
    private boolean needUpdateTopic(String key, String topic) {
        boolean needUpdate = false;
        if (!TextUtils.isEmpty(topic)) {
            String preTopic = getPreTopic(key);
            if (TextUtils.isEmpty(preTopic)) {
                needUpdate = true;
            } else {
                if (!preTopic.equals(PushUtils.getTopicByKeyValue(key, topic))) {
                    unSubscribe(preTopic);
                    needUpdate = true;
                }
            }
        }
        return needUpdate;
    }

    /**
     * Returns the first listed topic that starts with the key and a colon, or null if the SDK
     * lists none.
     */
    private String getPreTopic(String key) {
        String preTopic = null;
        List<String> topics = MiPushClient.getAllTopic(mContext);
        if (topics != null && topics.size() > 0) {
            Iterator<String> iterator = topics.iterator();
            while (iterator.hasNext()) {
                String next = iterator.next();
                if (!TextUtils.isEmpty(next) && next.startsWith(PushUtils.getPrefix(key))) {
                    preTopic = next;
                    break;
                }
            }
        }
        return preTopic;
    }

    public List<String> getAllAlias() {
        return MiPushClient.getAllAlias(mContext);
    }


    public List<String> getAllTopic() {
        return MiPushClient.getAllTopic(mContext);
    }

    public void onReceivePassThroughMessage(MiPushMessage message) {
        handleMessage(message);
    }

    public void onNotificationMessageClicked(MiPushMessage message) {
        handleMessage(message);
    }

    public void onNotificationMessageArrived(MiPushMessage message) {
        handleMessage(message);
    }

    /**
     * All three message callbacks end here; setPackage limits delivery to this app, and the bundle
     * keys are the ones PushMessage.fromBundle reads back.
     */
    private void handleMessage(MiPushMessage message) {
        MessageWrap wrap = new MessageWrap(message);
        Intent intent = new Intent(PushMessageReceiver.ACTION);
        intent.setPackage(mContext.getPackageName());
        intent.putExtras(wrap.toBundle());
        mContext.sendBroadcast(intent);
    }

    // only the main process of the app registers
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        if (processInfos != null && processInfos.size() > 0) {
            String mainProcessName = mContext.getPackageName();
            int myPid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }


}
