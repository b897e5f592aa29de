/*
 * Keeps the application context and channel id in static fields; init must run first, or
 * getAppContext returns null.
 */
package com.jalmelio.common;

import android.content.Context;
import android.support.annotation.NonNull;

public class Env {
    private static Context sAppContext;
    public static String sChannel ;

    public static synchronized void init(Context context, @NonNull String channelId) {
        sAppContext = context.getApplicationContext();
        sChannel = channelId;
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}
