/*
 * Snapshots build, app and device details once, at construction, and turns them into a
 * ReportProto.Base message. The constructor calls collectInfo with fresh AppInfo and DeviceInfo
 * objects. getPbBase later copies the stored strings into a new message, replacing each null with
 * an empty string so no field of the message is left null.
 */
package com.jalmelio.sdk.statistics.event.pb.model;

import android.os.Build;

import com.jalmelio.sdk.statistics.AppInfo;
import com.jalmelio.sdk.statistics.DeviceInfo;
import com.jalmelio.sdk.statistics.StatisticsConfig;
import com.jalmelio.sdk.statistics.event.pb.ReportProto;

public class Base {

    private String model;
    private String imei;
    private String androidid;
    private String mac;
    private String display;
    private String install;
    private String manufacturer;
    private String androidsdk;
    private String locale;
    private String rominfo;

    public Base() {
        collectInfo(new AppInfo(), new DeviceInfo());
    }

    /**
     * Public, so callers can refill the fields from other AppInfo or DeviceInfo objects. SDK_INT
     * and the launcher value become strings by concatenation, so an SDK level of 28 is stored as
     * "28".
     */
    public void collectInfo(AppInfo appInfo, DeviceInfo deviceInfo) {
        model = Build.MODEL;
        manufacturer = Build.MANUFACTURER;
        androidsdk = Build.VERSION.SDK_INT + "";
        install = appInfo.getFirstIntoLauncher() + "";
        imei = deviceInfo.getImei();
        androidid = deviceInfo.getAndroidId();
        mac = deviceInfo.getMacAddress();
        display = deviceInfo.getDisplayInfo();
        locale = deviceInfo.getSystemLocale();
        rominfo = StatisticsConfig.getCustomRom();
    }

    public ReportProto.Base getPbBase() {
        ReportProto.Base b = new ReportProto.Base();
        // The fields are read as they stand now, so calling collectInfo again before this changes
        // what is sent.
        b.model = clean(model);
        b.imei = clean(imei);
        b.androidid = clean(androidid);
        b.mac = clean(mac);
        b.display = clean(display);
        b.install = clean(install);
        b.manufacturer = clean(manufacturer);
        b.androidsdk = clean(androidsdk);
        b.locale = clean(locale);
        b.rominfo = clean(rominfo);
        return b;
    }

    private String clean(String s) {
        return s == null ? "" : s;
    }

}
