package com.jalmelio.theme.diy;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final String APPLICATION_ID = "com.jalmelio.theme.diy";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 100;
    public static final String VERSION_NAME = "1.0.0.0";
    public static final String CHANNEL = "defaultChanel";
    public static final String SCHEME = "themediy";
    public static final String H5HOST = "h5detail";
    public static final boolean STATISTICS_DEBUG = false;
    public static final boolean ALL_DEBUG = false;
}
