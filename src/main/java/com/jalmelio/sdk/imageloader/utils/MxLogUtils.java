/*
 * Gated by CacheConfig.LOG_ENABLE, writes Android log lines under one tag, prefixing each message
 * with the calling class's simple name and line number taken from the current stack trace; errors
 * are logged as their full printed stack trace.
 */
package com.jalmelio.sdk.imageloader.utils;

import android.text.TextUtils;
import android.util.Log;

import com.jalmelio.sdk.imageloader.CacheConfig;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * log 工具
 */
public class MxLogUtils {
    private static final String DEFAULT_TAG = "image";
    /**
     * Fixed depth into the stack trace for the caller's frame; it assumes exactly the public log
     * method and getFullMessage sit in between, so adding another wrapper layer would report the
     * wrong frame.
     */
    private static final int LOG_STACK_INDEX = 4;

    public static void v(String msg) {
        if (CacheConfig.LOG_ENABLE) {
            Log.v(DEFAULT_TAG, getFullMessage(msg));
        }
    }

    public static void d(String msg) {
        if (CacheConfig.LOG_ENABLE) {
            Log.d(DEFAULT_TAG, getFullMessage(msg));
        }
    }

    public static void i(String msg) {
        if (CacheConfig.LOG_ENABLE) {
            Log.i(DEFAULT_TAG, getFullMessage(msg));
        }
    }

    public static void w(String msg) {
        if (CacheConfig.LOG_ENABLE) {
            Log.w(DEFAULT_TAG, getFullMessage(msg));
        }
    }

    public static void e(Throwable e) {
        if (CacheConfig.LOG_ENABLE) {
            Log.e(DEFAULT_TAG, getErrorDetail(e));
        }
    }

    private static String getFullMessage(String msg) {
        String headString = "";
        try {
            StackTraceElement targetElement = Thread.currentThread().getStackTrace()[LOG_STACK_INDEX];
            String className = targetElement.getClassName();
            String[] classNameInfo = className.split("\\.");
            if (classNameInfo.length > 0) {
                className = classNameInfo[classNameInfo.length - 1];
            }
            int lineNumber = targetElement.getLineNumber();
            headString = "(" + className + ":" + lineNumber + ")";
        } catch (Exception e) {
        }
        // If the stack lookup throws, the head stays empty; a null or empty message is logged as
        // executed.
        return headString + (TextUtils.isEmpty(msg) ? "executed" : msg);
    }

    private static String getErrorDetail(Throwable err) {
        // Stays null for a null throwable.
        String s = null;
        if (err != null) {
            try {
                Writer writer = new StringWriter();
                PrintWriter printWriter = new PrintWriter(writer);
                err.printStackTrace(printWriter);
                s = writer.toString();
            } catch (Throwable e) {
            }
        }
        return s;
    }


}
