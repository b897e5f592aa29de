package com.jalmelio.sdk.update.info;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.jalmelio.sdk.update.ApkDirectory;
import com.jalmelio.sdk.update.UpdateConfig;
import com.jalmelio.sdk.update.UpdateLog;
import com.jalmelio.sdk.update.pojo.DataPoJo;

import java.io.File;

public class UpdateInfo {

    public int versionCode;
    public String versionName;
    public String updatePrompt;
    public String forceType;
    private DataPoJo mDataPoJo;

    public UpdateInfo(DataPoJo dataPoJo) {
        this.versionCode = dataPoJo.version_code;
        this.versionName = dataPoJo.version_name;
        this.updatePrompt = dataPoJo.notification;
        this.forceType = dataPoJo.sdk_type;
        mDataPoJo = dataPoJo;
    }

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
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(apkpath)),
                        "application/vnd.android.package-archive");
                UpdateConfig.sContext.startActivity(intent);
                retVal = true;
            }
        } catch (Exception e) {
        }
        return retVal;
    }

}
