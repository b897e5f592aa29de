/*
 * Stores per-user growth display flags in a SharedPreferences file named
 * "growth_preferencedefault_" plus the uid string, so each uid gets its own file. Every getter and
 * setter opens that file through the private helper, then reads or writes one key made of a fixed
 * prefix and the caller's action or type. The setter for the completed-action push flag uses
 * commit(), which writes synchronously. The display-state and medal-target setters use apply(),
 * which writes asynchronously.
 */
package com.jalmelio.growth.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences的工具类.
 */
public class GrowthDefaultPreference {

    /**
     * 取得preferenceDefault对象
     *
     * @param context Context
     * @return 取得preferenceDefault对象
     */
    private static SharedPreferences getSharedPreferences(Context context, String uidStr) {
        // Returns null when no context is given. With a context, the file name ties every key to
        // one uid; for example, uid "42" opens "growth_preferencedefault_42".
        return context != null ? context.getSharedPreferences(
                "growth_preferencedefault_" + uidStr, GrowthUtils.getFileMode()) : null;
    }

    /**
     * 对某个任务是否推送通知，
     *
     */
    public static boolean getPushWhenActionTaskCompletedWithUidOne(Context context, String uidStr, String action) {
        final SharedPreferences sharedPreferences = getSharedPreferences(context, uidStr);
        // Keys use the same "newgrowth" prefix as GrowthTaskPreference but live in a different
        // file, so the two classes never see each other's values. An unset action reads as false.
        return sharedPreferences.getBoolean("newgrowth" + action, false);
    }

    /**
     * 对某个任务是否推送通知，
     *
     */
    public static void setPushWhenActionTaskCompletedWithUidOne(Context context, String uidStr, String action, boolean isComplete) {
        final SharedPreferences sharedPreferences = getSharedPreferences(context, uidStr);
        // commit() blocks until the value is written, unlike the apply() calls used by the other
        // setters here.
        sharedPreferences.edit().putBoolean("newgrowth" + action, isComplete).commit();
    }

    /**
     * 存储某类型是否应该显示的状态
     */

    public static void setIsShouldShowWithUidOne(Context context, String uidStr, String type, int shouldStatus) {
        final SharedPreferences sharedPreferences = getSharedPreferences(context, uidStr);
        // apply() returns before the disk write finishes, yet a later read in the same process
        // already sees the new value.
        sharedPreferences.edit().putInt("isShouldShow_" + type, shouldStatus).apply();
    }

    /**
     * 获取某类型是否应该显示的状态，默认为0
     */

    public static int getIsShouldShowWithUidOne(Context context, String uidStr, String type) {
        final SharedPreferences sharedPreferences = getSharedPreferences(context, uidStr);
        // A type that was never set reads as 0.
        return sharedPreferences.getInt("isShouldShow_" + type, 0);
    }

    /**
     * 存储某类型是否正在显示
     */

    public static void setIsShowingWithUidOne(Context context, String uidStr, String type, boolean isShould) {
        final SharedPreferences sharedPreferences = getSharedPreferences(context, uidStr);
        sharedPreferences.edit().putBoolean("isShowing_" + type, isShould).apply();
    }

    /**
     * Reads the flag stored by setIsShowingWithUidOne under "isShowing_" plus the type, and
     * returns false if it was never set.
     */
    public static boolean getIsShowingWithUidOne(Context context, String uidStr, String type) {
        final SharedPreferences sharedPreferences = getSharedPreferences(context, uidStr);
        return sharedPreferences.getBoolean("isShowing_" + type, false);
    }

    /**
     * 存储获取勋章后跳转到的模块唯一标示
     */
    public static void setMedalTargetUriWithUidOne(Context context, String uidStr, String targetUri) {
        final SharedPreferences sharedPreferences = getSharedPreferences(context, uidStr);
        sharedPreferences.edit().putString("medalTargetUri", targetUri).apply();
    }

    public static String getMedalTargetUriWithUidOne(Context context, String uidStr) {
        // A single key per uid file holds the target, so a new value replaces the old one. When
        // nothing was stored, the given default is returned rather than null.
        return getSharedPreferences(context, uidStr).getString("medalTargetUri", "");
    }
}
