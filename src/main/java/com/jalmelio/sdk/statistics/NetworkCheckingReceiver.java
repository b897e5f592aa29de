package com.jalmelio.sdk.statistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.jalmelio.common.utils.NetUtils;

/**
 * Waits for the network while offline data is kept, then asks ReportIntentService to send it.
 * Registered at run time on the application context; one registration per process, so start()
 * and stop() may be called on any instance.
 */
public class NetworkCheckingReceiver extends BroadcastReceiver {

    private static final String TAG = NetworkCheckingReceiver.class.getName();
    private static NetworkCheckingReceiver sRegistered;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetUtils.isConnected(context)) {
            Logger.d(TAG, "onReceive() network connected");
            Intent i = new Intent(context, ReportIntentService.class);
            i.setAction(ReportIntentService.ACTION_REPORT_OFFLINE);
            context.startService(i);
        }
    }

    public void start() {
        synchronized (NetworkCheckingReceiver.class) {
            if (sRegistered == null) {
                Logger.d(TAG, "start()");
                sRegistered = this;
                StatisticsConfig.getContext().getApplicationContext().registerReceiver(this,
                        new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        }
    }

    public void stop() {
        synchronized (NetworkCheckingReceiver.class) {
            if (sRegistered != null) {
                Logger.d(TAG, "stop()");
                StatisticsConfig.getContext().getApplicationContext().unregisterReceiver(sRegistered);
                sRegistered = null;
            }
        }
    }
}
