/*
 * Builds a crash record for the model-statistics pipeline. The constructor captures the time, app
 * version, network state, IP address and Android SDK level, and setStackTrace stores the crash
 * text. If the first line of that text is "version name: X", X is kept apart and that line is cut
 * from the message. report() then sends the record with a Base whose ver is X, so the report
 * carries the version written when the crash was saved. Gson uses the @SerializedName keys and
 * leaves the transient field out.
 */
package com.jalmelio.sdk.statistics.crash;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.jalmelio.sdk.statistics.AppInfo;
import com.jalmelio.sdk.statistics.DeviceInfo;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;
import com.jalmelio.sdk.statistics.model.Base;
import com.jalmelio.sdk.statistics.model.Content;

class CrashContent extends Content {

    @SerializedName("timestamp")
    private long timestamp;

    @SerializedName("ver")
    private String versionName;

    @SerializedName("vcode")
    private int versionCode;

    @SerializedName("net")
    private String network;

    @SerializedName("ipaddr")
    private String ipAddress;

    @SerializedName("androidsdk")
    private int sdk;

    @SerializedName("message")
    private String stackTrace;

    private transient String versionNameExceptionOccurred;

    CrashContent() {
        super();
        setAct("crash");
        setType("exc");

        timestamp = System.currentTimeMillis();

        AppInfo appInfo = new AppInfo();
        versionName = appInfo.getVersionName();
        // parseInt throws NumberFormatException if the version code string is not a plain integer.
        versionCode = Integer.parseInt(appInfo.getVersionCode());

        DeviceInfo deviceInfo = new DeviceInfo();
        network = deviceInfo.getNetState().toString();
        ipAddress = deviceInfo.getIPAddress();
        sdk = Build.VERSION.SDK_INT;
    }

    CrashContent setStackTrace(String stackTrace) {
        resolveVersionNameExceptionOccurred(stackTrace);
        // For the input "version name: 1.2\nat A" the message becomes "at A" and the header is
        // dropped. Text without that header is stored unchanged.
        if (TextUtils.isEmpty(versionNameExceptionOccurred))
            this.stackTrace = stackTrace;
        else
            this.stackTrace = stackTrace.substring(stackTrace.indexOf('\n') + 1);
        return this;
    }

    @Override
    public void report() {
        Base base = new Base();
        if (!TextUtils.isEmpty(versionNameExceptionOccurred)) {
            base.ver = versionNameExceptionOccurred;
        }
        MxStatisticsAgent.reportModelData(this, base);
    }

    private void resolveVersionNameExceptionOccurred(String stackTrace) {
        // Text with no newline, or a first line without the exact prefix, leaves the field as it
        // was. The field is never cleared, so a later call keeps an earlier value.
        if (stackTrace.contains("\n")) {
            String line1 = stackTrace.substring(0, stackTrace.indexOf('\n'));
            String head = "version name: ";
            if (line1.startsWith(head)) {
                versionNameExceptionOccurred = line1.substring(head.length());
            }
        }
    }
}
