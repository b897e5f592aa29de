/*
 * Keeps a per-package download folder on external storage, created only when storage is mounted,
 * and finds a downloaded update archive in it. getApkPath reads the installed version through
 * UpdateConfig.sContext and the stored latest version through UpdatePreferences, so init must have
 * set the context first.
 */
package com.jalmelio.sdk.update;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

/**
 * 自主更新apk文件路径
 */
public class ApkDirectory extends File {
    /**
     * Base folder; the constructor appends the package name with dots turned to underscores, so
     * com.a.b ends in mxupdate/com_a_b.
     */
    public static final String apkPath = Environment.getExternalStorageDirectory()
            .getAbsolutePath()
            + File.separator
            + "jalmelio"
            + File.separator
            + "mxupdate" + File.separator;
    /**
     * Set once in the constructor; when false, deleteFiles does nothing.
     */
    private boolean mExistSDCard = false;

    public ApkDirectory(String appPackage) {
        super(apkPath + appPackage.replaceAll("\\.", "_"));
        mExistSDCard = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (mExistSDCard) {
            if (!exists()) {
                this.mkdirs();
            }
        }

    }

    public void deleteFiles() {
        if (mExistSDCard) {
            if (exists()) {
                File[] effectsFiles = this.listFiles();
                if (effectsFiles != null) {
                    for (File effectFile : effectsFiles) {

                            deleteFile(effectFile);

                    }
                }
            }
        }
    }



    private void deleteFile(File file) {
        // The file is moved to a name prefixed with the current millis inside this folder, and the
        // delete acts on that renamed path; any exception is swallowed.
        try {
            // 文件先重命名
            File tmp = new File(getAbsolutePath() + File.separator + System.currentTimeMillis() + file.getName());
            file.renameTo(tmp);
            tmp.delete();
        } catch (Exception e) {
        }

    }



    public static String getApkPath(String packageName) {
        String path = null;
        try {
            ApkDirectory mDirectory = new ApkDirectory(packageName);
            if (mDirectory.exists()) {
                int currentVersion = UpdateConfig.sContext.getPackageManager()
                        .getPackageInfo(UpdateConfig.sContext.getPackageName(), 0).versionCode;
                File[] updateApk = mDirectory.listFiles();
                // Returns the first file, in listing order, whose package matches and whose
                // version code is above the installed one and at least the stored latest: with
                // installed 10 and stored 12, an archive of 11 is skipped and 12 is taken.
                for (int i = 0; i < updateApk.length; i++) {
                    PackageInfo mInfo = UpdateConfig.sContext.getPackageManager()
                            .getPackageArchiveInfo(updateApk[i].getAbsolutePath(),
                                    PackageManager.GET_ACTIVITIES);
                    if (mInfo != null && mInfo.packageName != null
                            && mInfo.packageName.equals(packageName)
                            && currentVersion < mInfo.versionCode
                            && mInfo.versionCode >= UpdatePreferences.getLatestVersion(UpdateConfig.sContext)) {
                        return updateApk[i].getAbsolutePath();
                    }
                }
            }
        } catch (Exception e) {
            UpdateLog.e("getFilePath:" + e.toString());
        }
        // Reached with null when the folder is missing, nothing matches or a lookup throws.
        return path;
    }

}
