/*
 * Opens a named preferences file through the application context, adding the multi-process flag to
 * whatever mode the caller passes.
 */
package com.jalmelio.mxauth.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 多进程共用的 SharedPreferences：每次获取都从文件重新加载，其他进程写入的值随之可见
 */
public class MultiprocessSharedPreferences {

    /**
     * Context.MODE_MULTI_PROCESS is deprecated on the platform, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
        return context.getApplicationContext().getSharedPreferences(name, mode | Context.MODE_MULTI_PROCESS);
    }
}
