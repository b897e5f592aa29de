/*
 * Keeps the current login state both in memory and in multiprocess shared preferences, so that
 * every process sees the same token, user and unread count. The first getInstance(Context) call
 * loads the stored JSON and count, then registers a receiver for the auth broadcast. Each
 * broadcast rebuilds the in-memory state from storage rather than from the intent's payload.
 * saveAuthInfo and clearAuthInfo only write storage, and the in-memory copy follows when the
 * broadcast arrives. getInstance() without a context returns the singleton uninitialised if no
 * context call came first, leaving its fields null.
 */
package com.jalmelio.mxauth.srv;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;

import com.jalmelio.mxauth.entity.UserAuthInfo;
import com.jalmelio.mxauth.utils.MultiprocessSharedPreferences;
import com.jalmelio.sdk.push.PushAgent;

/**
 * 本地授权状态管理器
 */
public class LocalManager implements MxAuthStateReceiver.OnAuthStateChangedListener {

    /**
     * Name of the preferences file holding both the message count and the auth JSON.
     */
    private static final String MUTIL_MSG_NAME = "countname";
    private static final String MUTIL_MSG_KEY = "countmsg";

    private static final String SPK_MSG_COUNT = "msg";
    private static final String SPK_LOGIN_RESULT = "result";
    private static final String MUTIL_AUTH_KEY = "authkey";
    private static final String SPK_AUTH_INFO = "auth";

    private Context mContext;


    private UserAuthInfo mAuthInfo;
    private SharedPreferences mPreferencesCount;
    private boolean mIsInit = false;

    public static LocalManager getInstance() {
        return SingletonHolder.instance;
    }

    public static LocalManager getInstance(Context context) {
        return SingletonHolder.instance.init(context);
    }

    private LocalManager init(Context context) {
        // Guarded so that storage is read and the receiver registered only once per process.
        if (!mIsInit) {
            // Keeps the application context so the singleton does not hold on to an activity.
            mContext = context.getApplicationContext();
            mPreferencesCount = MultiprocessSharedPreferences.getSharedPreferences(context, MUTIL_MSG_NAME, Context.MODE_PRIVATE);
            String multitmp = mPreferencesCount.getString(MUTIL_AUTH_KEY, null);

            mAuthInfo = UserAuthInfo.fromJson(multitmp);
            // The count lives under its own key, separate from the JSON, so it is copied in after
            // parsing.
            mAuthInfo.msgCount = getMessageCount();

            MxAuthStateReceiver receiver = new MxAuthStateReceiver(this);
            IntentFilter filter = new IntentFilter(MxAuthStateReceiver.ACTION);

            // Registered on the application context, so the receiver stays active as long as the
            // process.
            context.getApplicationContext().registerReceiver(receiver, filter);

            mIsInit = true;
        }

        return this;
    }

    private static class SingletonHolder {
        static final LocalManager instance = new LocalManager();
    }

    /**
     * token
     */
    public String getToken() {
        return mAuthInfo.token == null ? "" : mAuthInfo.token;
    }

    public UserAuthInfo getAuthInfo() {
        return mAuthInfo;
    }

    /**
     * 授权状态变换的监听方法
     */
    @Override
    public void onAuthStateChanged(UserAuthInfo authInfo) {

        // 账号与 token 以本地保存的授权信息为准
        UserAuthInfo stored = UserAuthInfo.fromJson(mPreferencesCount.getString(MUTIL_AUTH_KEY, null));
        // Gson can yield null for stored text such as the literal null, so a default object stands
        // in.
        if (stored == null) stored = new UserAuthInfo();
        // The broadcast's fields are overwritten by the stored ones, so after logout (auth key
        // removed) the state becomes an empty token and no user, whatever the intent carried.
        authInfo.token = stored.token;
        authInfo.user = stored.user;
        authInfo.loginType = stored.loginType;
        authInfo.msgCount = getMessageCount();

        // Push registration is updated only when the user id changes; a logged-out state reads as
        // id 0 through getUser()'s default.
        if (authInfo.getUser().id != mAuthInfo.getUser().id) {
            PushAgent.setMXUserId(mContext, authInfo.getUser().id);
        }

        // The reference is replaced, not mutated, so the receiver's object becomes the shared
        // state returned by getAuthInfo.
        mAuthInfo = authInfo;
    }

    /**
     * 保存授权信息
     */
    public void saveAuthInfo(UserAuthInfo authInfo) {
        mPreferencesCount.edit().putString(MUTIL_AUTH_KEY, authInfo.toString()).commit();
    }

    /**
     * 给消息总数增加变量
     */
    public void increaseMessageCount(int count) {
        // Adds to the in-memory value, not the stored one; a negative count decreases it.
        setMessageCount(mAuthInfo.msgCount + count);
    }

    /**
     * 设置消息总数
     */
    public void setMessageCount(int msg) {
        mAuthInfo.msgCount = msg;

        // commit() writes synchronously, so other processes can read the new value when the
        // broadcast below makes them reload.
        boolean commit = mPreferencesCount.edit().putInt(MUTIL_MSG_KEY, msg).commit();
        Log.v("double", "value = " + msg + ", commit = " + commit);

        // Every registered manager, including this one, re-reads the stored count on receipt; when
        // not logged in, the intent carries no auth JSON.
        MxAuthStateReceiver.sendBroadcast(mContext, mAuthInfo.isLogin(), mAuthInfo);
    }

    public int getMessageCount() {
        return mPreferencesCount.getInt(MUTIL_MSG_KEY, 0);
    }

    /**
     * 登出时清除授权信息
     */
    public void clearAuthInfo() {
        // Only the auth JSON is removed and the message count stays stored; memory changes when
        // the logout broadcast arrives.
        mPreferencesCount.edit().remove(MUTIL_AUTH_KEY).commit();

    }
}
