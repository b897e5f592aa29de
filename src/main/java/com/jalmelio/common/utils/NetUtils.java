/*
 * Tells whether the device has an active, connected network, answering false when the context, the
 * connectivity service or the active network is missing.
 */
package com.jalmelio.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具
 */
public class NetUtils {

    /**
     * 是否有已连接的网络；没有连接服务或没有活动网络时为false
     */
    public static boolean isConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // An active network that is still connecting counts as not connected.
        return info != null && info.isConnected();
    }
}
