/*
 * Holds one version record from the update response and acts on it. saveVersion keeps the highest
 * version code seen. download clears the app's APK folder and hands a FileEntity to the shared
 * download client. Callbacks arrive later on a Callback.Stub. onData stores the latest FileEntity,
 * which onProgress and onSuccess pass to the notification manager when notifications were
 * requested. Every method reads UpdateConfig.sContext, so it must be set first.
 */
package com.jalmelio.sdk.update.pojo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.text.TextUtils;

import com.jalmelio.downloader.Callback;
import com.jalmelio.downloader.FileEntity;
import com.jalmelio.downloader.MXDownloadClient;
import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.downloader.entity.NotificationType;
import com.jalmelio.sdk.update.ApkDirectory;
import com.jalmelio.sdk.update.NotificationManager;
import com.jalmelio.sdk.update.UpdateConfig;
import com.jalmelio.sdk.update.UpdateLog;
import com.jalmelio.sdk.update.UpdatePreferences;

public class DataPoJo {

    public int version_code; // 最新版本号
    public String version_name; // 最新版本名
    public String type; // 升级类型
    /**
     * Defaults to "default" unless the response fills it; UpdateInfo exposes it as forceType.
     */
    public String sdk_type = "default";
    public String url; // apk地址
    public String markets; // 应用市场
    public String file; // apk名称
    public String md5; // apk md5
    public String notification;// 升级提示信息
    public long ctime;
    public boolean third;

    public DataPoJo() {
    }

    /**
     * Only ever raises the stored value. With 12 stored, a record with 15 saves 15, while one with
     * 10 leaves 12.
     */
    public void saveVersion() {
        if (version_code > UpdatePreferences.getLatestVersion(UpdateConfig.sContext)) {
            UpdatePreferences.saveLatestVersion(UpdateConfig.sContext, version_code);
        }
    }

    public void download(final boolean isShowNotification) {
        try {
            UpdateLog.e("downloadNewVersion");
            final String packageName = UpdateConfig.sContext.getPackageName();
            final ApkDirectory mDirectory = new ApkDirectory(packageName);
            // If the APK directory does not exist, no download starts and no callback or listener
            // hears of it.
            if (!mDirectory.exists()) return;

            // Old files are removed first, so the folder holds only the new APK.
            mDirectory.deleteFiles();
            FileEntity entity = new FileEntity();
            // The md5 string doubles as the download id.
            entity.id = md5;
            entity.url = url;
            entity.packageName = packageName;
            // The title and id are set only for notified downloads; the id is the current time in
            // milliseconds.
            if (isShowNotification) {
                entity.notification_title = getAppName(UpdateConfig.sContext);
                entity.notification_id = System.currentTimeMillis();
            }
            // Set to NO in both cases. Any notification the user sees comes from this class's own
            // NotificationManager calls below.
            entity.notificationType = NotificationType.NO;
            entity.coverDownload = true;
            entity.downType = DownType.AD;
            entity.targetFolder = mDirectory.getAbsolutePath();
            entity.name = file;
            entity.extension = "apk";
            entity.autoOpen = true;
            entity.needToast = false;

            final MXDownloadClient cc = MXDownloadClient.getInstance();
            cc.download(entity, new Callback.Stub() {

                // Set by onData and null until the client reports data; showNotification gets
                // whatever it holds at that moment.
                FileEntity fileEntity;
                NotificationManager mNotifyManager = new NotificationManager(UpdateConfig.sContext);

                @Override
                public void onStart() throws RemoteException {

                }

                @Override
                public void onData(FileEntity fileEntity) throws RemoteException {
                    this.fileEntity = fileEntity;
                }

                @Override
                public void onProgress(long haveLoad, long totalSize) throws RemoteException {
                    // Runs on every progress report, so the notification is refreshed on each
                    // update with no throttling here.
                    if (isShowNotification) mNotifyManager.showNotification(fileEntity);
                }

                @Override
                public void onPause() throws RemoteException {

                }

                @Override
                public void onStop() throws RemoteException {

                }

                @Override
                public void onSuccess() throws RemoteException {
                    UpdateLog.e("downloadNewVersion onSuccess");
                    if (isShowNotification) mNotifyManager.showNotification(fileEntity);
                }

                @Override
                public void onPending() throws RemoteException {

                }

                @Override
                public void onFail(String s) throws RemoteException {
                    // A failed download is only logged; nothing is retried and no listener is
                    // told.
                    UpdateLog.e("onFail s=" + s);
                }
            });
        } catch (Exception e) {
            UpdateLog.e("downloadNewVersion:" + e.toString());
        }

    }

    /**
     * Returns the app's label, or "" when the label is null or empty.
     */
    public static String getAppName(Context ctx) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = ctx.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        String appName = (String) packageManager.getApplicationLabel(applicationInfo);
        return TextUtils.isEmpty(appName) ? "" : appName;
    }
}
