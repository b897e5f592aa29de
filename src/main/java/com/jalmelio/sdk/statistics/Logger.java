package com.jalmelio.sdk.statistics;

import android.util.Log;

/**
 * Debug log of the statistics SDK, off until MxStatisticsAgent.enableLog(true).
 */
public class Logger {

    private static boolean sEnabled;

    static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static void d(String tag, String msg) {
        if (sEnabled) {
            Log.d(tag, msg);
        }
    }
}
