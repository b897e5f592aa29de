/*
 * Keeps per-user growth task state in SharedPreferences: push flags per task alias and per action,
 * the dates the task list was fetched, and the total credits. Each user's state lives in a file
 * named "growth_preference_" plus the uid. The current uid itself is kept in a separate file named
 * by GrowthStaticField.GROWTH_SP_FILE, which GrowthUtils.changedUserToLogin reads and updates.
 * Flags about whether the task-list date was correct are stored with an empty uid, so they land in
 * one file shared by all users. Every setter here uses commit(), so each write finishes before the
 * call returns.
 */
package com.jalmelio.growth.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences的工具类.
 */
public class GrowthTaskPreference {

    /**
     * 取得preference对象
     *
     * @param context Context
     * @return preference
     */
    private static SharedPreferences getSharedPreferences(Context context, String uidStr) {
        // Follows the same pattern as GrowthDefaultPreference with a different prefix; for
        // example, uid "42" opens "growth_preference_42". A null context yields null.
        return context != null ? context.getSharedPreferences(
                "growth_preference_" + uidStr,
                GrowthUtils.getFileMode()) : null;
    }

    public static void cleanPreferences(Context context, String uidStr) {
        final SharedPreferences sharedPreferences = getSharedPreferences(context, uidStr);
        // For a non-empty uid, this empties only that user's file; the current-uid file and the
        // empty-uid file keep their values.
        sharedPreferences.edit().clear().commit();
    }

    public static String getCurrentUserUid(Context context) {
        final SharedPreferences mPerferences = context.getSharedPreferences(
                GrowthStaticField.GROWTH_SP_FILE, GrowthUtils.getFileMode());
        // Returns "0" until a uid has been stored, so the first call to changedUserToLogin with
        // any uid other than "0" counts as a user change.
        return mPerferences.getString("growthcurrentuseruid", "0");
    }

    public static void setCurrentUserUid(Context context, String uidStr) {
        final SharedPreferences mPerferences = context.getSharedPreferences(
                GrowthStaticField.GROWTH_SP_FILE, GrowthUtils.getFileMode());
        mPerferences.edit().putString("growthcurrentuseruid", uidStr).commit();
    }

    /**
     * 对某个任务是否推送通知，
     *
     * @param alias 任务标识，
     * @return * true or false
     */
    public static boolean willPushWhenTaskCompletedWithUid(Context context, String uidStr, String alias) {
        final SharedPreferences sharedPreferences = getSharedPreferences(context, uidStr);
        // Per-alias flags use the "growth" prefix while per-action flags below use "newgrowth". An
        // alias and an action with the same text therefore stay separate keys, for example
        // "growthsign" and "newgrowthsign".
        return sharedPreferences.getBoolean("growth" + alias, false);
    }

    /**
     * 对某个任务是否推送通知，
     *
     * @param alias   任务标识，
     * @param willPis true or false
     */
    public static void setPushWhenTaskCompletedWithUid(Context context, String uidStr, String alias, boolean willPis) {
        final SharedPreferences sharedPreferences = getSharedPreferences(context, uidStr);
        sharedPreferences.edit().putBoolean("growth" + alias, willPis).commit();
    }

    public static boolean getPushWhenActionTaskCompletedWithUid(Context context, String uidStr, String action) {
        final SharedPreferences sharedPreferences = getSharedPreferences(context, uidStr);
        return sharedPreferences.getBoolean("newgrowth" + action, false);
    }

    public static void setPushWhenActionTaskCompletedWithUid(Context context, String uidStr, String action, boolean willPis) {
        final SharedPreferences sharedPreferences = getSharedPreferences(context, uidStr);
        sharedPreferences.edit().putBoolean("newgrowth" + action, willPis).commit();
    }

    public static String getTaskListDateWithUid(Context context, String uidStr) {
        // Dates are stored as strings. The default "1970/1/1" never equals
        // GrowthUtils.todatyDate(), which pads month and day to two digits, so isToday is false
        // for a uid that has no saved date.
        return getSharedPreferences(context, uidStr).getString("growthgettasktime", "1970/1/1");
    }

    public static void setTaskListDateWithUid(Context context, String uidStr, String time) {
        final SharedPreferences sharedPreferences = getSharedPreferences(context, uidStr);
        sharedPreferences.edit().putString("growthgettasktime", time).commit();
    }

    public static String getPreTaskListDateWithUid(Context context, String uidStr) {
        return getSharedPreferences(context, uidStr).getString("growthpretasktime", "1970/1/1");
    }

    public static void setPreTaskListDateWithUid(Context context, String uidStr, String time) {
        final SharedPreferences sharedPreferences = getSharedPreferences(context, uidStr);
        sharedPreferences.edit().putString("growthpretasktime", time).commit();
    }

    public static String getTotalCreditsWithUid(Context context, String uidStr) {
        // Credits are kept as text and default to "0"; no number parsing happens here.
        return getSharedPreferences(context, uidStr).getString("growthtotlecredits", "0");
    }

    public static void setTotalCreditsWithUid(Context context, String uidStr, String credits) {
        final SharedPreferences sharedPreferences = getSharedPreferences(context, uidStr);
        sharedPreferences.edit().putString("growthtotlecredits", credits).commit();
    }

    public static boolean isCorrectDateWhenGetTasksList(Context context) {
        // Passing an empty uid selects the file "growth_preference_" with nothing appended, which
        // is shared by every user. The flag reads as true while unset.
        return getSharedPreferences(context, "").getBoolean("growthiscorrectdatewhengettaskslist",
                true);
    }

    public static void setCorrectDateWhenGetTasksList(Context context, boolean isCorrect) {
        final SharedPreferences sharedPreferences = getSharedPreferences(context, "");
        sharedPreferences.edit().putBoolean("growthiscorrectdatewhengettaskslist", isCorrect)
                .commit();
    }

    public static String getTaskDateWhenIncorrect(Context context) {
        // Uses the same shared empty-uid file as the correctness flag and returns an empty string
        // while unset.
        return getSharedPreferences(context, "").getString("growthtaskslistincorrectdate", "");
    }

    public static void setTaskDateWhenIncorrect(Context context, String time) {
        final SharedPreferences sharedPreferences = getSharedPreferences(context, "");
        sharedPreferences.edit().putString("growthtaskslistincorrectdate", time).commit();
    }

}
