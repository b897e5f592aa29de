/*
 * Builds status-bar notifications for a download entity. showNotify dispatches on the entity's
 * notificationType. TICKER posts a ticker-only notification and cancels it immediately. PROGRESS
 * builds a full notification with a title, text, a 0–100 progress bar and a tap intent to
 * IntentActivity tagged by download state. The small icon and large bitmap are cached in fields by
 * initData on first use, so the first entity decides them for every later call, except when an
 * iconUrl fetch replaces the bitmap.
 */
package com.jalmelio.downloader.control;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;

import com.jalmelio.downloader.FileEntity;
import com.jalmelio.downloader.IntentActivity;
import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.downloader.entity.FileState;
import com.jalmelio.downloader.util.LogUtils;
import com.jalmelio.downloader.util.OkhttpUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NotificationManager {
    /**
     * This is passed to setWhen, so every notification carries the same fixed timestamp instead of
     * the current time.
     */
    final long NOTIFICTION_WHEN_FLAG = 0;
    private Context mContext;
    /**
     * Set once by initData and never reset, so later entities with a different
     * notification_icon_id still show the first icon.
     */
    private int mIconId;
    private Bitmap iconBitmap;



    public NotificationManager(Context context) {
        this.mContext = context;
    }

    public void showNotify(FileEntity entity, String msg) {
        // Runs before dispatch, so a ticker sent through showNotify gets stat_sys_download_done as
        // its default icon, not the stat_sys_download fallback used in showTicker.
        initData(entity);
        // msg is used only in the TICKER case, appended to the title; any other type does nothing.
        switch (entity.notificationType) {
            case TICKER:
                showTicker(entity.notification_title + msg, entity);
                break;
            case PROGRESS:
                showNotification(entity);
                break;

            default:
                break;
        }
    }

    /**
     * 仅显示tiker
     *
     * @param message
     * @param entity
     */
    public void showTicker(String message, FileEntity entity) {
        try {
            // This fallback applies only when showTicker is called before initData has ever run.
            if (mIconId == 0)
                mIconId = android.R.drawable.stat_sys_download;
            android.app.NotificationManager mNotificationManager = (android.app.NotificationManager) mContext.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    this.mContext);
            Notification notification = mBuilder.setTicker(message)
                    .setSmallIcon(mIconId).build();
            mNotificationManager.notify((int) entity.notification_id,
                    notification);
            // Cancelling right after notify leaves only the brief ticker text and no entry in the
            // shade.
            mNotificationManager.cancel((int) entity.notification_id); // auto-cancel
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Both caches are filled only while empty, from the entity's notification_icon_id when it is
     * non-zero, otherwise from system download icons.
     */
    private void initData(FileEntity entity) {
        if (iconBitmap == null) {
            if (entity.notification_icon_id != 0) {
                iconBitmap = BitmapFactory.decodeResource(
                        mContext.getResources(), entity.notification_icon_id);
            } else {
                iconBitmap = BitmapFactory
                        .decodeResource(
                                mContext.getResources(),
                                android.R.drawable.stat_sys_download);
            }
        }

        if (mIconId == 0) {
            if (entity.notification_icon_id != 0) {
                mIconId = entity.notification_icon_id;
            } else {
                mIconId = android.R.drawable.stat_sys_download_done;
            }
        }
    }

    public void showNotification(FileEntity entity) {
        try {
            // Needed when this method is called directly instead of through showNotify.
            initData(entity);
            android.app.NotificationManager mNotificationManager = (android.app.NotificationManager) mContext.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    mContext);
            mBuilder.setSmallIcon(mIconId);

            File file = new File(entity.targetFolder, entity.name + "." + entity.extension);

            String title = null;
            String content = null;

            // Bytes are converted to MB and rounded to two decimals. Locale.US keeps '.' as the
            // separator that Float.parseFloat expects. For example, 1572864 bytes gives "1.50",
            // which parses to 1.5.
            DecimalFormat formatter = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
            float currentData = Float.parseFloat(formatter.format((float) (entity.downloadSize) / 1024 / 1024));
            float totalData = Float.parseFloat(formatter.format((float) (entity.totalSize) / 1024 / 1024));

            String current = currentData + "";
            String total = totalData + "";

            if (currentData < 1 && (!String.valueOf(currentData).contains("0."))) {
                current = "0." + currentData;
            }

            if (totalData < 1 && (!String.valueOf(totalData).contains("0."))) {
                total = "0." + totalData;
            }

            String totalText = "总大小:" + total + "MB";
            String currentText = "已完成:" + current + "MB,";


            long max = entity.totalSize;
            // The percentage is computed in long, so progress*100 does not overflow int. For
            // example, 3 MB of 4 MB gives 75, and max <= 0 gives 0.
            long progress = entity.downloadSize;

            Intent intent = new Intent();

            // The icon fetch is synchronous on the calling thread and runs again on every call.
            // Any failure, including Android rejecting network use on the main thread, is
            // swallowed and the cached bitmap stays.
            if (entity.iconUrl != null) {
                OkHttpClient client = new OkHttpClient();
                try {
                    // The request is built with entity.reportMethod, which BroadcastManager sets
                    // to "post" or "get".
                    Request request = OkhttpUtils.getRequest(entity.iconUrl,entity.reportMethod,null);
                    Response response = client.newCall(request).execute();
                    try {
                        iconBitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    } finally {
                        response.body().close();
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }

            // && binds tighter than ||, so this means success state, or sizes equal and the file
            // exists. A 0-byte total with an existing file counts as complete.
            if (FileState.STATE_SUCCESS.equals(entity.fileState) || entity.downloadSize == entity.totalSize && file.exists()) {
                title = entity.notification_title + " 下载完成";
                content = "点击安装";

                LogUtils.e("点击安装");

                // Auto-cancel removes the notification on tap; the in-progress branch turns it off
                // so it stays.
                mBuilder.setAutoCancel(true);
                intent.setClass(mContext, IntentActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putString("tag", "download_complete");
                bundle.putParcelable("data", entity);
                intent.putExtras(bundle);

            } else if (FileState.STATE_FAIL.equals(entity.fileState)) {
                title = entity.notification_title + " 下载失败";
                // PLUGIN downloads get no "retry" text.
                if (entity.downType != DownType.PLUGIN) {
                    content = "点击重新下载";
                }
                intent.setClass(mContext, IntentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("tag", "download_fail");
                bundle.putParcelable("data", entity);
                intent.putExtras(bundle);
            } else if (FileState.STATE_PAUSE.equals(entity.fileState)) {
                if (entity.downType != DownType.PLUGIN) {
                    LogUtils.e("通知栏提示暂停");
                    title = "下载暂停: " + entity.notification_title;
                    if (entity.downType != DownType.PLUGIN) {
                        content = "点击继续下载";
                    }

                    intent.setClass(mContext, IntentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("tag", "download_pause");
                    bundle.putParcelable("data", entity);
                    intent.putExtras(bundle);
                }
            } else {
                // Every other state lands here, and the text reads like "已完成:1.5MB,总大小:4.0MB".
                title = "正在下载: " + entity.notification_title;
                content = currentText + totalText;
                mBuilder.setAutoCancel(false);
                intent.setClass(mContext, IntentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("tag", "download_progress");
                bundle.putParcelable("data", entity);
                intent.putExtras(bundle);
            }


            // Using notification_id as the request code gives each download its own PendingIntent.
            // FLAG_UPDATE_CURRENT replaces the extras, so a tap delivers the latest entity state.
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, (int) entity.notification_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification = mBuilder.setContentTitle(title)
                    .setContentText(content)
                    .setProgress(100, max > 0 ? (int) (progress * 100 / max) : 0, false)
                    .setWhen(NOTIFICTION_WHEN_FLAG).setLargeIcon(iconBitmap).setContentIntent(pendingIntent).build();

            // Posting with the same id replaces the earlier notification for this download; the
            // long id is cast to int.
            mNotificationManager.notify((int) entity.notification_id, notification);
        } catch (Error e) {
            LogUtils.e("e->" + e.toString());
            e.printStackTrace();
        }
    }
}
