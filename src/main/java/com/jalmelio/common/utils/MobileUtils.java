/*
 * Finds the vendor ROM version by reading a fixed list of system properties in order and falls
 * back to Build.DISPLAY; getSystemProperty reads each property by reflection.
 */
package com.jalmelio.common.utils;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * 手机厂商ROM信息
 */
public class MobileUtils {

    /** 各厂商ROM记录版本号的系统属性 */
    private static final String[] ROM_VERSION_KEYS = {
            "ro.miui.ui.version.name",
            "ro.build.version.emui",
            "ro.build.version.opporom",
            "ro.vivo.os.version",
            "ro.flyme.version.id",
            "ro.smartisan.version",
            "ro.letv.release.version"
    };

    /**
     * 厂商ROM的版本号；没有已知的厂商属性时返回Build.DISPLAY
     */
    public static String getSpecificMobileRomVersion() {
        // The first key with a non-empty value wins, so list order sets the precedence when a
        // device carries several of them.
        for (String key : ROM_VERSION_KEYS) {
            String value = getSystemProperty(key);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return Build.DISPLAY;
    }

    private static String getSystemProperty(String key) {
        try {
            // Read by reflection because android.os.SystemProperties is not in the public SDK; any
            // failure gives null, which the loop treats like an absent key.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
