package com.jalmelio.sdk.update.info;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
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
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setAction(Intent.ACTION_VIEW);
                // from 7.0 a file: uri given to the installer throws, so the app's FileProvider hands the file on
                intent.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                ? FileProvider.getUriForFile(UpdateConfig.sContext,
                                        UpdateConfig.sContext.getPackageName() + ".fileprovider", new File(apkpath))
                                : Uri.fromFile(new File(apkpath)),
                        "application/vnd.android.package-archive");
                UpdateConfig.sContext.startActivity(intent);
                retVal = true;
            }
        } catch (Exception e) {
        }
        return retVal;
    }

}
