/*
 * Routes every Android log call through a single static switch, and each one-argument method logs
 * under the fixed tag MxDownloader.
 */
package com.jalmelio.downloader.util;

import android.util.Log;

/**
 * 打印日志的工具类
 */
public class LogUtils {

    public static final String TAG = "MxDownloader";

    /**
     * Defaults to false, so nothing is logged until it is set to true; it is read on each call, so
     * changing it takes effect at once.
     */
    public static boolean mIsShowLog;//显示Log开关

    public static void i(String message) {
        i(TAG, message);
    }

    public static void i(String tag, String message) {
        if (mIsShowLog) {
            Log.i(tag, message);

        }
    }

    public static void v(String message) {
        v(TAG, message);
    }

    public static void v(String tag, String message) {
        if (mIsShowLog) {
            Log.v(tag, message);
        }
    }

    public static void w(String message) {
        w(TAG, message);
    }

    public static void w(String tag, String message) {
        if (mIsShowLog) {
            Log.w(tag, message);
        }
    }

    public static void e(String message) {
        e(TAG, message);
    }

    public static void e(String tag, String message) {
        if (mIsShowLog) {
            Log.e(tag, message);
        }
    }
}
