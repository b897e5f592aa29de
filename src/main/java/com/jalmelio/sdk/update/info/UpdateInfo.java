/*
 * Wraps one server-reported version for the caller. It copies the display fields from the
 * DataPoJo. On request it installs an APK already on disk, or else starts a download through that
 * DataPoJo. UpdateConfig.sContext must be set before downloadAndInstall is called.
 */
package com.jalmelio.sdk.update.info;

import android.text.TextUtils;

import com.jalmelio.common.utils.ApkUtil;
import com.jalmelio.sdk.update.ApkDirectory;
import com.jalmelio.sdk.update.UpdateConfig;
import com.jalmelio.sdk.update.UpdateLog;
import com.jalmelio.sdk.update.pojo.DataPoJo;

public class UpdateInfo {

    public int versionCode;
    public String versionName;
    public String updatePrompt;
    /**
     * Copied from the record's sdk_type.
     */
    public String forceType;
    private DataPoJo mDataPoJo;

    public UpdateInfo(DataPoJo dataPoJo) {
        this.versionCode = dataPoJo.version_code;
        this.versionName = dataPoJo.version_name;
        this.updatePrompt = dataPoJo.notification;
        this.forceType = dataPoJo.sdk_type;
        mDataPoJo = dataPoJo;
    }

    /**
     * When an APK path exists the app installs it directly. It downloads only when installApk
     * returns false, which happens when the path is empty or the install call threw.
     */
    public void downloadAndInstall(boolean isShowNotification) {
        if (!installApk()) {
            mDataPoJo.download(isShowNotification);
        }
    }

    private String getApkPath() {
        return ApkDirectory.getApkPath(UpdateConfig.sContext.getPackageName());
    }

    private boolean installApk() {
        boolean retVal = false;
        try {
            String apkpath = getApkPath();
            UpdateLog.e("apkpath:" + apkpath);
            if (!TextUtils.isEmpty(apkpath)) {
                // from 7.0 a file: uri given to the installer throws: ApkUtil hands it on through the app's FileProvider
                ApkUtil.installApkByPath(UpdateConfig.sContext, apkpath,
                        UpdateConfig.sContext.getPackageName() + ".fileprovider");
                retVal = true;
            }
        } catch (Exception e) {
        }
        // True once the installer call returns without throwing, not once installation has
        // finished.
        return retVal;
    }

}
