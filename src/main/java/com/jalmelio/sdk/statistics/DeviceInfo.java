/*
 * Collects the device fields of a report. Network type, IMEI, Android ID and MAC address come from
 * the shared common DeviceInfo, which each instance captures once. IP address, screen size, locale
 * and home launcher are read directly from the platform on each call. The StatisticsConfig context
 * must be set before an instance is built or the launcher is queried.
 */
package com.jalmelio.sdk.statistics;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * Device fields of a report, read through com.jalmelio.common.deviceinfo.DeviceInfo where it has
 * them.
 */
public class DeviceInfo {

    public enum NetState {
        DISCONNECT, UNKNOWN, WIFI, WAP, MOBILE_2G, MOBILE_3G
    }

    /**
     * Resolved once, when this object is constructed, from the StatisticsConfig context of that
     * moment.
     */
    private final com.jalmelio.common.deviceinfo.DeviceInfo mDeviceInfo =
            com.jalmelio.common.deviceinfo.DeviceInfo.getInstance(StatisticsConfig.getContext());

    public NetState getNetState() {
        // Switches on the type name String, so a null name would throw NullPointerException; any
        // name not listed here maps to UNKNOWN.
        switch (mDeviceInfo.getNetworkTypeName()) {
            case com.jalmelio.common.deviceinfo.DeviceInfo.NETWORK_TYPE_DISCONNECT:
                return NetState.DISCONNECT;
            case com.jalmelio.common.deviceinfo.DeviceInfo.NETWORK_TYPE_WIFI:
                return NetState.WIFI;
            case com.jalmelio.common.deviceinfo.DeviceInfo.NETWORK_TYPE_WAP:
                return NetState.WAP;
            case com.jalmelio.common.deviceinfo.DeviceInfo.NETWORK_TYPE_2G:
                return NetState.MOBILE_2G;
            case com.jalmelio.common.deviceinfo.DeviceInfo.NETWORK_TYPE_3G:
                return NetState.MOBILE_3G;
            default:
                return NetState.UNKNOWN;
        }
    }

    /**
     * First IPv4 address of a local interface that is not loopback, or "".
     */
    public String getIPAddress() {
        try {
            // Interfaces and their addresses are walked in enumeration order, and the first match
            // returns. IPv6 and loopback addresses are skipped, so a device with only those gets
            // "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    public String getImei() {
        return mDeviceInfo.getImei();
    }

    public String getAndroidId() {
        return mDeviceInfo.getAndroidID();
    }

    public String getMacAddress() {
        return mDeviceInfo.getMacAddress();
    }

    public String getDisplayInfo() {
        // Width and height in pixels from the system display metrics, joined by "*", e.g. 1080 and
        // 1920 give "1080*1920".
        return Resources.getSystem().getDisplayMetrics().widthPixels + "*"
                + Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public String getSystemLocale() {
        // Locale.toString() form, language and country joined by an underscore, e.g. "zh_CN".
        return Locale.getDefault().toString();
    }

    public String getCurrentHomePackageName() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = StatisticsConfig.getContext().getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // When no default home is chosen among several launchers, the platform may resolve to its
        // chooser activity, so the package named here need not be a launcher.
        return info == null || info.activityInfo == null ? "" : info.activityInfo.packageName;
    }
}
