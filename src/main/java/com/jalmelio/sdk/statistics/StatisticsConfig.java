/*
 * Process-wide settings of the statistics SDK, all held in static fields. The context is null
 * until init stores it. The cache size can be changed, but the cache interval and collector
 * address are fixed. The custom ROM string is read fresh on each call.
 */
package com.jalmelio.sdk.statistics;

import android.content.Context;

import com.jalmelio.common.utils.MobileUtils;

/**
 * Process-wide settings of the statistics SDK. MxStatisticsAgent fills them before init.
 */
public class StatisticsConfig {

    /**
     * Collector address for both event and model reports.
     */
    private static final String ALC_URL = "http://collector.example/collector/report";

    /**
     * Null until MxStatisticsAgent.init, and MxStatisticsAgent drops events and model reports
     * while it is null.
     */
    private static Context sContext;
    private static boolean sDebug;
    /**
     * Default of 50, replaced only through setCacheReportSize.
     */
    private static int sCacheReportSize = 50;
    /**
     * 60 * 60 * 1000 = 3,600,000 ms, one hour; it has no setter.
     */
    private static long sCacheReportInterval = 60 * 60 * 1000;

    public static Context getContext() {
        return sContext;
    }

    static void setContext(Context context) {
        sContext = context;
    }

    static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static int getCacheReportSize() {
        return sCacheReportSize;
    }

    static void setCacheReportSize(int cacheReportSize) {
        sCacheReportSize = cacheReportSize;
    }

    public static long getCacheReportInterval() {
        return sCacheReportInterval;
    }

    public static String getAlcUrl() {
        return ALC_URL;
    }

    public static String getCustomRom() {
        return MobileUtils.getSpecificMobileRomVersion();
    }
}
