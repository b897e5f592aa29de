/*
 * Builds and reposts the status bar notification for one download, keyed by the entity's
 * notification id so each call replaces the previous one for that file. showNotification first
 * fills the icon, title and description fields, then builds the notification from them. A finished
 * download gets auto-cancel and a tap intent that opens the file for install; any other state gets
 * an empty intent. Only Errors are caught there, so exceptions reach the caller.
 */
package com.jalmelio.sdk.update;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v7.app.NotificationCompat;

import com.jalmelio.downloader.FileEntity;
import com.jalmelio.downloader.entity.FileState;
import com.jalmelio.downloader.util.MimeUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NotificationManager {
    /**
     * Passed to setWhen, so the notification carries time zero.
     */
    public final long NOTIFICTION_WHEN_FLAG = 0;
    private Context mContext = null;
    /**
     * title and desc are rewritten by initDescription on each call; the failure branch sets only
     * the title, so desc keeps the previous call's text.
     */
    private String title = "";
    private String desc = "";
    private Bitmap iconBitmap;
    private int mIconId;
    public NotificationManager(Context context) {
        mContext = context;
    }

    public void showNotification(FileEntity entity) {
        try {
        initIcon();
        initDescription(entity);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        builder.setAutoCancel(false);
        android.app.NotificationManager notificationManager = null;

        Intent intent = new Intent();
        if (isStatusSuccess(entity)) {
            builder.setAutoCancel(true);
            String startApkPath = entity.targetFolder;
            File apkFile = new File(startApkPath, entity.name + "." + entity.extension);
            if (apkFile != null
                    && apkFile.exists()) {
                intent = new Intent(Intent.ACTION_VIEW);
                // Read permission is granted so the viewer can open the content uri; the authority
                // used below, package name plus .fileprovider, must match a provider declared by
                // the app.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // from 7.0 a file: uri in a pending intent throws, so the app's FileProvider hands the file on
                intent.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                ? FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", apkFile)
                                : Uri.fromFile(apkFile),
                        MimeUtils.guessMimeTypeFromExtension(entity.extension));
            }
        }

        // The notification id doubles as the request code, so each download has its own
        // PendingIntent and FLAG_UPDATE_CURRENT swaps in the latest intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, (int) entity.notification_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Progress is a percentage: 5 MB of 20 MB gives 25; when the total is zero the bar shows
        // 0.
        Notification notification = builder.setSmallIcon(mIconId)
                .setContentTitle(title).setContentText(desc)
                .setProgress(100, entity.totalSize > 0 ? (int) (entity.downloadSize * 100 / entity.totalSize) : 0, false)
                .setWhen(NOTIFICTION_WHEN_FLAG)
                .setLargeIcon(iconBitmap)
                .setContentIntent(pendingIntent)
                .build();


        notificationManager = (android.app.NotificationManager) mContext
                .getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify((int) entity.notification_id, notification);
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    private void initIcon() {
        // The system download icon is the fallback when the app icon cannot be drawn into a
        // bitmap.
        iconBitmap = BitmapFactory.decodeResource(mContext.getResources(), android.R.drawable.stat_sys_download);
        Bitmap bitmap = drawableToBitmap(getAppIcon(mContext));
        if (bitmap != null) {
            iconBitmap = bitmap;
        }

        mIconId = android.R.drawable.stat_sys_download_done;

    }


    private void initDescription(FileEntity entity) {
        if (isStatusSuccess(entity)) {

            title = entity.notification_title + " 下载完成";
            desc = "点击安装";
        } else if (FileState.STATE_FAIL.equals(entity.fileState)) {
            title = entity.notification_title + " 下载失败";
        } else {
            title = "正在下载: " + entity.notification_title;
            String fileSize = "总大小:" + getDecimalSize(entity.totalSize) + "MB";
            String download = "已完成:" + getDecimalSize(entity.downloadSize) + "MB,";
            desc = download + fileSize;
        }
    }


    private boolean isStatusSuccess(FileEntity entity) {
        String targetFolder = entity.targetFolder;
        // Also counts as done when every byte arrived and the file exists, even if the state field
        // still says otherwise.
        File file = new File(targetFolder, entity.name + "." + entity.extension);
        return FileState.STATE_SUCCESS.equals(entity.fileState)
                || (entity.downloadSize == entity.totalSize && file.exists());
    }

    /**
     * 获取2位小数M
     */
    public String getDecimalSize(long downloadSize) {
        DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
        // Bytes become megabytes rounded to two places, and printing the float drops trailing
        // zeros: 1572864 gives 1.50 then 1.5, 1048576 gives 1.0, 524288 gives .50 then 0.5.
        float current = Float.parseFloat(df.format(downloadSize / 1024.0f / 1024.0f));
        String currentStr = current + "";
        if (current < 1 && !String.valueOf(current).contains("0.")) {
            currentStr = "0." + current;
        }
        return currentStr;
    }


    /**
     * 根据传入的上下文获取到对应的应用的图标
     *
     * @param context
     * @return 返回具体的应用的图标
     */
    public static Drawable getAppIcon(Context context) {
        PackageManager mPackageManager = null;
        ApplicationInfo mApplicationInfo = null;
        try {
            mPackageManager = context.getPackageManager();
            mApplicationInfo = mPackageManager.getApplicationInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return mPackageManager.getApplicationIcon(mApplicationInfo);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        int w;
        int h;

        Bitmap bitmap = null;
        try {
            w = drawable.getIntrinsicWidth();
            h = drawable.getIntrinsicHeight();


            // Icons that are not opaque keep an alpha channel; opaque ones use the smaller 16-bit
            // format.
            Bitmap.Config config =
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                            : Bitmap.Config.RGB_565;
            bitmap = Bitmap.createBitmap(w, h, config);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);

        } catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }

}
