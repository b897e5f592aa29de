/*
 * Package helpers that check whether an app is installed, read version data of this app or of an
 * apk file, and open the system installer for an apk.
 */
package com.jalmelio.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 安装包工具
 */
public class ApkUtil {

    private static final String MIME_APK = "application/vnd.android.package-archive";

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // A missing package surfaces as NameNotFoundException, which becomes false.
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 读取未安装的apk文件的versionCode，读不出时返回-1
     */
    public static int getVersionCode(Context context, String apkPath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        // getPackageArchiveInfo gives null when the file can't be parsed, for example when it is
        // missing or is not an apk, hence -1.
        return info == null ? -1 : info.versionCode;
    }

    /**
     * 本应用的versionName
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 打开系统安装界面；7.0起文件经authority的FileProvider交给安装器
     */
    public static void installApkByPath(Context context, String path, String authority) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because context may be an Application or Service rather than an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, authority, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, MIME_APK);
        context.startActivity(intent);
    }
}
