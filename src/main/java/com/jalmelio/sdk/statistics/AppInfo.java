/*
 * Holds the app identity that reports carry. Package-private setters, called through
 * MxStatisticsAgent, fill static fields, and static getters read them back. Instance getters read
 * the version name, version code and first install time from the shared common DeviceInfo. No
 * field belongs to an instance, so every instance returns the same values.
 */
package com.jalmelio.sdk.statistics;

/**
 * App identity sent with every report: the keys given to MxStatisticsAgent and the package's
 * version and install time.
 */
public class AppInfo {

    private static String sEventAppid;
    private static String sEventUrlKey;
    private static byte[] sEventEncryptKey;
    private static String sModelAppid;
    private static String sModelUrlKey;
    private static String sChild;

    static void setEventAppInfo(String appId, String encryptKey, String urlKey) {
        sEventAppid = appId;
        // The key is kept as bytes in the platform default charset; a null encryptKey throws
        // NullPointerException here, after sEventAppid has already been set.
        sEventEncryptKey = encryptKey.getBytes();
        sEventUrlKey = urlKey;
    }

    static void setModelAppInfo(String appId, String urlKey) {
        sModelAppid = appId;
        sModelUrlKey = urlKey;
    }

    static void setChild(String child) {
        sChild = child;
    }

    public static String getEventAppid() {
        return sEventAppid;
    }

    public static String getEventUrlKey() {
        return sEventUrlKey;
    }

    public static byte[] getEventEncryptKey() {
        return sEventEncryptKey;
    }

    public static String getModelAppid() {
        return sModelAppid;
    }

    public static String getModelUrlKey() {
        return sModelUrlKey;
    }

    public String getVersionName() {
        return device().getVersionName();
    }

    public String getVersionCode() {
        // The numeric version code is returned as a decimal String, e.g. 42 becomes "42".
        return String.valueOf(device().getVersionCode());
    }

    public String getChild() {
        return sChild;
    }

    public long getFirstIntoLauncher() {
        return device().getFistInstallTime();
    }

    /**
     * Looked up again on every call, using whatever context StatisticsConfig holds at that moment
     * rather than one captured earlier.
     */
    private com.jalmelio.common.deviceinfo.DeviceInfo device() {
        return com.jalmelio.common.deviceinfo.DeviceInfo.getInstance(StatisticsConfig.getContext());
    }
}
