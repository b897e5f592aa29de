/*
 * Forwards debug, info and error messages to android.util.Log only while the static mIsShowLog
 * switch is on.
 */
package com.jalmelio.theme.diy.utils;

import android.util.Log;

import com.jalmelio.theme.diy.BuildConfig;

/**
 * 打印日志的工具类
 */
public class MXLog {

    /**
     * Follows BuildConfig.ALL_DEBUG, so release builds log nothing.
     */
    public static boolean mIsShowLog = BuildConfig.ALL_DEBUG;//显示Log开关

    /**
     * The switch is read on every call, so assigning mIsShowLog at runtime affects the next
     * message.
     */
    public static void d(String tag, String message) {
        if (mIsShowLog) {
            Log.d(tag, message);
        }
    }

    public static void i(String tag, String message) {
        if (mIsShowLog) {
            Log.i(tag, message);
        }
    }

    public static void e(String tag, String message) {
        if (mIsShowLog) {
            Log.e(tag, message);
        }
    }
}
