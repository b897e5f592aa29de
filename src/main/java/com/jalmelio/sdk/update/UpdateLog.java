/*
 * Logs under the fixed tag mxupdate at each level, but only when the debug flag given to
 * MXUpdateClient.init is set; otherwise every call does nothing.
 */
package com.jalmelio.sdk.update;

import android.util.Log;

public class UpdateLog {
    public static final String TAG = "mxupdate";

    public static void v(String msg) {
        // The flag is read on each call, so changing it takes effect at once.
        if (UpdateConfig.sISDebug) {
            Log.v(TAG, msg);
        }
    }

    public static void d(String msg) {
        if (UpdateConfig.sISDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (UpdateConfig.sISDebug) {
            Log.i(TAG, msg);
        }
    }

    public static void w(String msg) {
        if (UpdateConfig.sISDebug) {
            Log.w(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (UpdateConfig.sISDebug) {
            Log.e(TAG, msg);
        }
    }

}
