/*
 * Persists update-check state in the private preferences file mx_update: the latest known version,
 * the time of the last request and whether it succeeded. Each save opens a fresh editor and
 * applies one key asynchronously.
 */
package com.jalmelio.sdk.update;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 对于自主更新的preferences
 */
public class UpdatePreferences {
    public static final String BASE_SHARED_PRF_NAME = "mx_update";

    private static SharedPreferences getPrefer(Context context) {
        return context.getSharedPreferences(BASE_SHARED_PRF_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return getPrefer(context).edit();
    }

    private static final String SAVE_UPDATE_LATEST_VERSION = "update_latest_version";

    public static void saveLatestVersion(Context context, int version) {
        getEditor(context).putInt(SAVE_UPDATE_LATEST_VERSION, version).apply();
    }

    public static int getLatestVersion(Context context) {
        // Defaults to 1 when never saved; getApkPath treats this as the lowest acceptable archive
        // version.
        return getPrefer(context).getInt(SAVE_UPDATE_LATEST_VERSION, 1);
    }

    private static final String SAVE_UPDATE_REQUEST_TIME = "update_request_time";

    public static void saveRequestTime(Context context) {
        // Stores the wall-clock time of the call in milliseconds.
        getEditor(context).putLong(SAVE_UPDATE_REQUEST_TIME, System.currentTimeMillis()).apply();
    }

    public static long getRequestTime(Context context) {
        // Zero when no request time was ever saved.
        return getPrefer(context).getLong(SAVE_UPDATE_REQUEST_TIME, 0);
    }

    private static final String SAVE_UPDATE_REQUEST_STATUS = "update_request_status";

    public static void saveRequestStatus(Context context, boolean isSuccess) {
        getEditor(context).putBoolean(SAVE_UPDATE_REQUEST_STATUS, isSuccess).apply();
    }

    public static boolean getRequestStatus(Context context) {
        return getPrefer(context).getBoolean(SAVE_UPDATE_REQUEST_STATUS, false);//默认失败开始
    }

}
