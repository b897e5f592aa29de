/*
 * Saves a remote image into C.JALMELIO_IMAGE_SAVE through MXDownloadClient, then registers it with
 * MediaStore and the media scanner and shows a toast. saveBitmap normalises the extension, removes
 * any old file and starts the download. The success callback and a four-second fallback thread can
 * both lead to saveSuccess. Two static flags are shared across calls: isDownloading blocks a new
 * download from onData until success or failure clears it, and isToast records that a callback or
 * error has already answered, so the fallback stays quiet.
 */
package com.jalmelio.theme.diy.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalmelio.common.utils.FileUtils;
import com.jalmelio.downloader.Callback;
import com.jalmelio.downloader.FileEntity;
import com.jalmelio.downloader.MXDownloadClient;
import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.downloader.entity.NotificationType;
import com.jalmelio.sdk.imageloader.ImageCache;
import com.jalmelio.theme.diy.C;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * @ClassName: ImageDownLoadUtils
 * @Description: 图片保存
 */
public class ImageDownLoadUtils {
    /**
     * Set true by the progress, success, stop and fail callbacks and by the catch block, and reset
     * at the start of each saveBitmap call. The fallback thread reports success only while it is
     * still false.
     */
    private static boolean isToast = false;
    /**
     * Set true in onData and cleared by saveSuccess or onFail. While it is true, saveBitmap still
     * prepares the entity but starts no download and shows no toast.
     */
    private static boolean isDownloading = false;

    /**
     * The image is saved into C.JALMELIO_IMAGE_SAVE as hashKeyForDisk(url) plus the extension. An
     * empty or unlisted extension becomes jpeg, so "webp" is saved as ".jpeg".
     */
    public static synchronized void saveBitmap(String url, final Activity context,
                                               String extension) {
        // Any exception in this setup, including one from the toasts or the download client, is
        // caught below and shown as the SD card failure toast.
        try {
            isToast = false;
            if (TextUtils.isEmpty(extension)) {
                extension = "jpeg";
            } else if (!"gif".equals(extension)
                && !"jpeg".equals(extension) && !"jpg".equals(extension)
                && !"png".equals(extension)) {
                extension = "jpeg";
            }
            // Without external storage, only the failure toast is shown and nothing is downloaded.
            if (!FileUtils.isSdcardAvailable()) {
                Toast.makeText(context, "SD卡不可用，保存失败", Toast.LENGTH_SHORT).show();
            } else {
                File ImgeSaveDirs = new File(C.JALMELIO_IMAGE_SAVE);
                if (!ImgeSaveDirs.exists()) {
                    ImgeSaveDirs.mkdirs();
                }
                final File imageFile = new File(C.JALMELIO_IMAGE_SAVE,
                    ImageCache.hashKeyForDisk(url) + "." + extension);
                // An older copy with the same name is deleted, so the fallback's exists() check
                // can only see a file written by this download.
                if (imageFile.exists()) {
                    imageFile.delete();
                }

                final FileEntity entity = new FileEntity();
                // The id is the MD5 of the url and the name is its disk hash key, so the same url
                // always maps to the same id and file name.
                entity.id = StringUtils.getMD5(url);
                entity.url = url;
                entity.notificationType = NotificationType.NO;
                entity.downType = DownType.PHOTO;
                entity.targetFolder = C.JALMELIO_IMAGE_SAVE;
                entity.name = ImageCache.hashKeyForDisk(url);
                entity.extension = extension;
                entity.autoOpen = false;
                entity.needToast = false;
                // When a download is already in progress, this call still deletes any existing
                // file, but it starts nothing and shows no toast.
                if (!isDownloading) {
                    Toast.makeText(context, "保存图片中...", Toast.LENGTH_SHORT).show();
                    MXDownloadClient downloadClient = MXDownloadClient.getInstance();
                    downloadClient.download(entity, new Callback.Stub() {
                        // This field shadows the outer entity. It holds the client's copy only
                        // after onData has set it, and onSuccess passes that copy on.
                        FileEntity entity;
                        @Override
                        public void onStart() throws RemoteException {

                        }

                        @Override
                        public void onPending() throws RemoteException {

                        }

                        @Override
                        public void onData(FileEntity fileEntity) throws RemoteException {
                            entity = fileEntity;
                            isDownloading = true;
                        }

                        @Override
                        public void onProgress(long current, long total)
                            throws RemoteException {
                            // Any progress report marks the request as answered, so the fallback
                            // thread stays silent.
                            isToast = true;
                        }

                        @Override
                        public void onPause() throws RemoteException {

                        }

                        @Override
                        public void onSuccess() throws RemoteException {
                            isToast = true;
                            saveSuccess(context, entity);
                        }

                        @Override
                        public void onStop() throws RemoteException {
                            isToast = true;
                        }

                        @Override
                        public void onFail(String reason) throws RemoteException {
                            isToast = true;
                            // The callbacks come through a Binder stub and can run off the UI
                            // thread, so the toast is posted with runOnUiThread.
                            context.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // isDownloading is true only after onData, so the message
                                    // tells a failure after the download started apart from one
                                    // before it.
                                    if (isDownloading) {
                                        Toast.makeText(context, "下载失败，任务已经在下载中,请重新点击下载", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(context, "SD卡不可用，保存失败", Toast.LENGTH_SHORT).show();
                                    }
                                    isDownloading = false;
                                }
                            });
                        }
                    });

                    // This is a fallback. If no callback has reported within 4 seconds and the
                    // file exists, success is reported with the outer entity. An interrupt returns
                    // early, but the finally block still runs that same check.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The flag is checked once before the sleep and again after it, so any
                            // callback that arrives during the wait suppresses the report.
                            if (!isToast) {
                                try {
                                    Thread.sleep(4000L);
                                } catch (InterruptedException e) {
                                    return;
                                } finally {
                                    if (!isToast && imageFile.exists()) {
                                        // This passes the entity built in saveBitmap, because the
                                        // callback's own field is not reachable from this thread.
                                        saveSuccess(context, entity);
                                    }
                                }
                            }
                        }
                    }).start();

                }

            }
        } catch (Exception e) {
            isToast = true;
            e.printStackTrace();
            Toast.makeText(context, "SD卡不可用，保存失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears isDownloading, inserts the file into MediaStore under entity.name, asks the media
     * scanner to scan it and shows a toast naming the folder on the UI thread. The path is rebuilt
     * from entity.url and entity.extension, which matches the name saveBitmap chose. A
     * FileNotFoundException is only printed, and the broadcast and the toast still run.
     */
    private static void saveSuccess(final Activity context, final FileEntity entity) {
        isDownloading = false;
        final File imageFile = new File(C.JALMELIO_IMAGE_SAVE, ImageCache.hashKeyForDisk(entity.url) + "." + entity.extension);
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), imageFile.getAbsolutePath(), entity.name, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile)));
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                File file = new File(C.JALMELIO_IMAGE_SAVE + entity.name + "." + entity.extension);
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                Toast.makeText(context, "图片已保存至 " + C.JALMELIO_IMAGE_SAVE + "  文件夹", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Pairs each dotted file extension with its image MIME type, for example .jpg with image/jpeg.
     */
    public static final String[][] MIME_MAP_TABLE = {

            { ".bmp", "image/bmp" }, { ".gif", "image/gif" },
            { ".jpeg", "image/jpeg" }, { ".jpg", "image/jpeg" },
            { ".png", "image/png" }};

}
