/*
 * Receives the intents fired from download notifications, acts on them according to the "tag"
 * extra, and finishes at once. The entity arrives as a parcel under "data". A completed download
 * is opened with an ACTION_VIEW intent. A paused or failed one is restarted through
 * DownloadService, and also through MXDownloadClient when a callback is registered. It also holds
 * two helpers: one checks whether DownloadService is running, the other whether a package is
 * installed.
 */
package com.jalmelio.downloader;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalmelio.downloader.db.FileEntityDao;
import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.downloader.entity.FileState;
import com.jalmelio.downloader.util.LogUtils;
import com.jalmelio.downloader.util.MimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

public class IntentActivity extends Activity {
    private static FileEntityDao mEntityDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every step sits inside this try, so a missing extra, an unparsable URL or a failed
        // startActivity is only printed, and finish() still runs.
        try {
            if (mEntityDao == null) {
                mEntityDao = new FileEntityDao(this);
            }
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();

            if (bundle != null && !TextUtils.isEmpty(bundle.getString("tag"))) {
                String tag = bundle.getString("tag");
                FileEntity entity = bundle.getParcelable("data");
                switch (tag) {
                    case "download_complete":
                        // Entities of type OTHER are never opened here.
                        if (entity != null && entity.downType != DownType.OTHER) {
                            /*下载完成进行安装*/
                            LogUtils.e("跳转到下载完成后的安装界面");
                            File targetFile = null;
                            String extension = entity.extension;
                            // With no stored extension, the file name is the last URL path
                            // segment. For example, ".../files/app.apk" gives
                            // targetFolder/app.apk, and dot at 3 gives extension "apk". A name
                            // with no dot gives a null extension.
                            if (entity.extension == null) {
                                // HttpUrl.parse returns null for a URL it cannot parse. The
                                // NullPointerException that follows is caught by the outer catch.
                                List<String> pathSegments = HttpUrl.parse(entity.url).pathSegments();
                                targetFile = new File(entity.targetFolder, pathSegments.get(pathSegments.size() - 1));
                                int dot = targetFile.getName().lastIndexOf('.');
                                extension = dot >= 0 ? targetFile.getName().substring(dot + 1) : null;
                            } else if (!(TextUtils.isEmpty(entity.name) || TextUtils.isEmpty(entity.extension))) {
                                targetFile = new File(entity.targetFolder, entity.name + "." + entity.extension);
                            }
                            if (targetFile != null && targetFile.exists()) {
                                LogUtils.e("MimeUtils.guessMimeTypeFromExtension(item.extension->" + MimeUtils.guessMimeTypeFromExtension(extension));
                                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                installIntent.setDataAndType(Uri.fromFile(targetFile), MimeUtils.guessMimeTypeFromExtension(extension));
                                startActivity(installIntent);
                            }
                        }
                        break;
                    case "download_pause":
                    case "download_fail":
                        /*下载服务*/
                        if (entity != null) {
                            // Restarts only non-PLUGIN, non-OTHER downloads that are not finished.
                            // For example, 500 of 1000 restarts and 1000 of 1000 is skipped, while
                            // 0 of 0 restarts because a zero downloadSize counts as unfinished.
                            if (entity.downType != DownType.PLUGIN && entity.downType != DownType.OTHER && (entity.downloadSize != entity.totalSize || entity.downloadSize == 0)) {
                                Intent intentService = new Intent(IntentActivity.this, DownloadService.class);
                                Bundle bundle2 = new Bundle();
                                // The state is set before parceling, so the service receives the
                                // entity already marked as downloading.
                                entity.fileState = FileState.STATE_DOWNLOADING;
                                bundle2.putParcelable("itemdata", entity);
                                intentService.putExtras(bundle2);
                                getApplicationContext().startService(intentService);
                                MXDownloadClient client = new MXDownloadClient();
                                // client.download runs only if DownloadService has a callback
                                // stored under this entity's id. Otherwise the service start above
                                // is the only restart.
                                Callback callback = DownloadService.getCallbackById(entity.id);
                                if (callback != null) {
                                    client.download(entity, callback);
                                }
                            }

                        }
                        break;
                    // Progress taps only reach the finish() below.
                    case "download_progress":

                        break;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after every path, including exceptions, so the activity never stays on screen.
        finish();
    }

    public static boolean isServiceAlive(Context context) {
        boolean isServiceRunning = false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 30 running services that the system reports are checked.
        ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) manager.getRunningServices(30);
        for (int i = 0; i < runningService.size(); i++) {
            // Matches the fully qualified class name as a literal string, so moving or renaming
            // DownloadService stops this from ever matching.
            if (runningService.get(i).service.getClassName().toString().equals("com.jalmelio.downloader.DownloadService")) {
                isServiceRunning = true;
                return isServiceRunning;
            }
        }
        return isServiceRunning;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed. That sets
     * packageInfo to null, and the method returns false.
     */
    public boolean isPkgInstalled(String pkgName) {
        PackageInfo packageInfo;
        try {
            packageInfo = getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        return packageInfo != null;
    }
}
