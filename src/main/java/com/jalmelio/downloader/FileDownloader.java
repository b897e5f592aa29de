/*
 * Downloads one file over HTTP with OkHttp on a background thread, resuming from a partial ".tmp"
 * file by asking for the bytes after its current length. State and progress go to the Handler as
 * message 5001, or as a package-scoped broadcast for AD_BROADCAST tasks, and to a progress
 * notification when the entity asks for one. When the received size matches the expected total,
 * the temp file is renamed to name.extension and the record is saved through the DAO. Failures are
 * sent to the statistics agent and appended to a daily crash log. Each failure then becomes a
 * pause when offline, a cancel on DeadObjectException, a retry through retryUrl for THEME tasks,
 * or a plain failure.
 */
package com.jalmelio.downloader;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.jalmelio.downloader.control.NotificationManager;
import com.jalmelio.downloader.db.FileEntityDao;
import com.jalmelio.downloader.entity.DownTask;
import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.downloader.entity.FileState;
import com.jalmelio.downloader.entity.Method;
import com.jalmelio.downloader.entity.NotificationType;
import com.jalmelio.downloader.util.LogUtils;
import com.jalmelio.downloader.util.MimeUtils;
import com.jalmelio.downloader.util.NetUtils;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class FileDownloader {

    private static final String TAG = "ZGP";

    private Handler mHandler;
    private Context mContext;
    private FileEntityDao mEntityDao;
    private NotificationManager mNotifyManager;
    /**
     * Default error text; the catch block overwrites it with the exception text, and a missing
     * cache file sets its own message.
     */
    private String mErrorMsg = "下载失败，出现未知错误";
    public FileEntity mEntity;

    /**
     * Date-only pattern used by writeFile, so every crash on the same day is appended to the same
     * log file.
     */
    private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * On a new instance both fields are still null, so each downloader always creates its own DAO
     * and notification manager.
     */
    public FileDownloader(Handler handler, DownTask down, Context context) {
        mEntity = down.getEntity();
        mHandler = handler;
        mContext = context;
        if (mEntityDao == null) {
            mEntityDao = new FileEntityDao(context);
        }
        if (mNotifyManager == null) {
            mNotifyManager = new NotificationManager(context);
        }
    }

    /**
     * Starts a new thread on each call and returns at once; exceptions that escape startDownload
     * are only printed, so the outcome is known only through handler messages.
     */
    public void download() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (this) {
                        startDownload();
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * 开始下载
     */
    private void startDownload() throws RemoteException {
        synchronized (this) {
            LogUtils.e("开启线程准备下载：");
            // ONSTART is reported before any network work, so listeners see the task begin even if
            // the request fails.
            mEntity.fileState = FileState.STATE_ONSTART;
            notifyService();

            // A client is built for each download, with 30 second connect, read and write
            // timeouts.
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.retryOnConnectionFailure(true);
            builder.connectTimeout(30, TimeUnit.SECONDS);
            builder.readTimeout(30, TimeUnit.SECONDS);
            builder.writeTimeout(30, TimeUnit.SECONDS);
            builder.retryOnConnectionFailure(true);

            OkHttpClient client = builder.build();
            // 每个主机最大并发请求数为8
            client.dispatcher().setMaxRequestsPerHost(8);
            InputStream is = null;
            RandomAccessFile raf = null;
            try {
                // The read loop continues only while fileState stays DOWNLOADING, so if fileState
                // is changed elsewhere during the transfer, the loop stops at the next chunk.
                mEntity.fileState = FileState.STATE_DOWNLOADING;
                LogUtils.e("文件路径:" + mEntity.targetFolder + mEntity.name + ".tmp");
                File file = getFilePath(mEntity.targetFolder, mEntity.name + ".tmp");

                // Length of the temp file already on disk, or 0 for a new file; this is the resume
                // offset.
                long tmpSize = initFile(file);

                LogUtils.e("本地缓存文件大小:" + tmpSize);
                // Range starts at the cached length, so a server that honours it sends only the
                // rest; with 40960 bytes cached the header is "bytes=40960-".
                Request request = getRequest(tmpSize, Method.GET);

                byte[] buf = new byte[1024 * 4];
                Response response = client.newCall(request).execute();
                // Any non-2xx status is thrown as an IOException so it goes through the same
                // failure handling and THEME retries as network errors.
                if (!response.isSuccessful()) {
                    response.body().close();
                    throw new IOException("HTTP " + response.code() + " " + response.message());
                }
                ResponseBody body = response.body();
                LogUtils.e("body" + body);
                LogUtils.e("状态码：" + response.code());
                LogUtils.e("文件类型：" + body.contentType());
                // contentLength is -1 when the server sends no length.
                long total = body.contentLength();
                is = body.byteStream();

                // Only AD_BROADCAST tasks take their extension from the response MIME type, and
                // only when that type maps to a known extension.
                if (mEntity.downType == DownType.AD_BROADCAST && body.contentType() != null) {
                    String exet = MimeUtils.guessExtensionFromMimeType(body.contentType().toString());
                    if (!TextUtils.isEmpty(exet)) {
                        mEntity.extension = exet;
                        LogUtils.i("exet->" + mEntity.extension);
                    }
                }
                // Expected total is cached bytes plus the remaining length; 40960 cached and a
                // length of 59040 give 100000. An unknown length leaves totalSize at -1.
                mEntity.totalSize = total < 0 ? total : file.length() + total;

                LogUtils.e("文件总大小------>" + mEntity.totalSize);
                // Nothing to write, so it returns without a DAO update or a final notification;
                // finally still closes the stream.
                if (mEntity.totalSize == 0) {
                    return;
                }
                raf = new RandomAccessFile(file, "rw");
                LogUtils.e("raf------>" + raf);
                // Writing starts at the end of the cached data, so new bytes are appended after
                // the bytes already on disk.
                raf.seek(tmpSize);

                long count = tmpSize / mEntity.totalSize;
                LogUtils.e("count------>" + count);
                long startTime = System.currentTimeMillis();
                LogUtils.e("进来没------>" + mEntity.fileState);
                // Exits on end of stream, a zero-length read or a state change; a temp file
                // deleted mid-transfer marks the task failed.
                while (true) {
                    int len = is.read(buf);
                    if (len != -1 && FileState.STATE_DOWNLOADING.equals(mEntity.fileState) && len != 0) {
                        if (file.exists()) {
                            raf.write(buf, 0, len);
                            // File length, so it counts the cached bytes plus the bytes written in
                            // this run.
                            mEntity.downloadSize = raf.length();
                            long endTime = System.currentTimeMillis();
                            //增量小于，不更新，或者小于500毫秒的话不更新
                            if ((mEntity.downloadSize * 100) / mEntity.totalSize <= count
                                    || endTime - startTime < 500) {
                                continue;
                            }
                            // Holds the last reported whole percent; at 52000 of 100000 it becomes
                            // 52, and the next report needs 53% or more and 500 ms. When totalSize
                            // is -1 the percentage is negative, so no progress is reported inside
                            // the loop.
                            count = (mEntity.downloadSize * 100) / mEntity.totalSize;
                            startTime = endTime;
                            // Other types report through the handler; AD_BROADCAST sends an intent
                            // limited to this app's package with the percentage and the entity.
                            if (mEntity.downType != DownType.AD_BROADCAST) {
                                notifyService();
                            } else {
                                mEntity.fileState = FileState.STATE_DOWNLOADING;
                                Intent intent = new Intent();
                                intent.putExtra("filedownloadprogress", raf.length() * 100 / mEntity.totalSize);
                                intent.setAction("com.jalmelio.http.download.task.state");
                                intent.putExtra("itemdata", mEntity);
                                intent.setPackage(mContext.getPackageName());
                                mContext.sendBroadcast(intent);
                            }

                            if (NotificationType.PROGRESS.equals(mEntity.notificationType)) {
                                mNotifyManager.showNotification(mEntity);
                            }
                        } else {
                            mEntity.fileState = FileState.STATE_FAIL;
                            mErrorMsg = "缓存文件不存在，下载失败";
                            break;
                        }
                    } else {
                        break;
                    }

                }
                // With no Content-Length the size is known only once the stream ends.
                if (total < 0 && FileState.STATE_DOWNLOADING.equals(mEntity.fileState)) {
                    mEntity.downloadSize = raf.length();
                    mEntity.totalSize = mEntity.downloadSize;
                }
                LogUtils.e("下载被中止：");
                // PHOTO tasks still DOWNLOADING are renamed and marked successful here without
                // comparing sizes.
                if (mEntity.downType == DownType.PHOTO && mEntity.fileState == FileState.STATE_DOWNLOADING) {
                    renameFile(file, mEntity);
                    mEntity.fileState = FileState.STATE_SUCCESS;
                }

                notifyService();
                // PHOTO tasks also send message 50010 with the live entity after the state
                // message.
                if(mEntity.downType == DownType.PHOTO){
                    notifyServiceClear();
                }

                //将文件重命名

                if (mEntity.totalSize == mEntity.downloadSize) {
                    LogUtils.e("文件下载成功，mEntity.downloadSize->：" + mEntity.downloadSize);
                    LogUtils.e("file->" + file);
                    File file1 = renameFile(file, mEntity);
                    LogUtils.e("file1->" + file1);
                    mEntity.fileState = FileState.STATE_SUCCESS;
                    if (NotificationType.PROGRESS.equals(mEntity.notificationType)) {
                        notifyService();
                        mNotifyManager.showNotification(mEntity);
                    } else {
                        notifyService();
                    }

                    if (mEntity.downType == DownType.AD_BROADCAST) {
                        Intent intent = new Intent();
                        intent.putExtra("filedownloadprogress", raf.length() * 100 / mEntity.totalSize);
                        intent.setAction("com.jalmelio.http.download.task.state");
                        intent.putExtra("itemdata", mEntity);
                        intent.setPackage(mContext.getPackageName());
                        mContext.sendBroadcast(intent);
                    }
                }
                // 更新数据库信息
                mEntityDao.updateRecord(mEntity);

            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e("异常:" + e.toString());
                mErrorMsg = e.toString();
                SystemClock.sleep(800);
                //统计点
                statisticInfo("DownloadSDK_Down_Normal_Fail_ZGP", e.toString());
                //log文件收集
                saveCrashInfoFile(e);
                // ENOSPC sets FAIL without returning, so the checks below can still change the
                // state, for example to PAUSE when offline.
                if (!TextUtils.isEmpty(e.toString()) && e.toString().contains("ENOSPC")) {
                    mEntity.fileState = FileState.STATE_FAIL;
                    LogUtils.e("存储空间不够异常");
                    notifyService();
                }
                // Going offline is treated as a pause and saved, and it returns before any THEME
                // retry is tried.
                if (!NetUtils.isConnected(mContext)) {
                    LogUtils.e("无网络异常");
                    mEntity.fileState = FileState.STATE_PAUSE;
                    mEntityDao.updateRecord(mEntity);
                    notifyService();
                    return;
                }
                // Matched by exception text; the task is cancelled without a DAO update.
                if (!TextUtils.isEmpty(e.toString()) && e.toString().contains("DeadObjectException")) {
                    LogUtils.e("出现DeadObjectException异常");
                    mEntity.fileState = FileState.STATE_CANCEL;
                    notifyService();
                    return;
                }
                // THEME retry chain: a URL without an incr suffix switches to retryUrl, a URL
                // ending "&incr=2" switches to retryUrl with "&incr=3", and a URL ending "&incr=3"
                // is final. Each retry calls startDownload again on this thread and resumes from
                // the temp file.
                if (DownType.THEME.equals(mEntity.downType)) {
                    if (mEntity.url.endsWith("&incr=2") || mEntity.url.endsWith("&incr=3")) {
                        if (mEntity.url.endsWith("&incr=2")) {
                            Log.e("ZGP", "mEntity.url2:" + mEntity.url);
                            mEntity.url = mEntity.retryUrl.replaceAll("&incr=2", "&incr=3");
                            startDownload();
                            return;
                        } else if (mEntity.url.endsWith("&incr=3")) {
                            Log.e("ZGP", "mEntity.url3:" + mEntity.url);
                            statisticInfo("DownloadSDK_Down_Final_Fail_ZGP", e.toString());
                            mEntity.fileState = FileState.STATE_FAIL;
                            // The final THEME failure is not returned from here, so it also runs
                            // the generic failure below and notifies twice.
                            notifyService();
                        }
                    } else {
                        Log.e("ZGP", "mEntity.url1:" + mEntity.url);
                        mEntity.url = mEntity.retryUrl;
                        startDownload();
                        return;
                    }
                }

                LogUtils.e("下载有异常么：" + e.toString());
                mEntity.fileState = FileState.STATE_FAIL;
                notifyService();
            } finally {
                // Runs on every path, including the early returns and after recursive retries;
                // close errors are only logged.
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        LogUtils.e(e.toString());
                    }
                }
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (Exception e) {
                        LogUtils.e(e.toString());
                    }
                }
            }

        }
    }

    /**
     * Builds an ordered map with a type-specific key, the generic fail_info and the URL; types
     * with no case, such as PHOTO, get only the generic keys.
     */
    private void statisticInfo(String event, String errorinfo) {
        if (mEntity != null) {
            LinkedHashMap<String, String> umeng = new LinkedHashMap<>();
            switch (mEntity.downType) {
                case AD:
                    umeng.put("fail_info_ad", errorinfo);
                    break;
                case THEME:
                    umeng.put("fail_info_theme", errorinfo);
                    break;
                case PLUGIN:
                    umeng.put("fail_info_plugin", errorinfo);
                    break;
                case OTHER:
                    umeng.put("fail_info_other", errorinfo);
                    break;
                case AD_BROADCAST:
                    umeng.put("fail_info_ad_broadcast", errorinfo);
                    break;
                default:
                    break;
            }
            umeng.put("fail_info", errorinfo);
            umeng.put("fail_url",mEntity.url);
            MxStatisticsAgent.onEvent(event, umeng);
        }
    }

    /**
     * 将异常信息写入日志文件
     */
    private String saveCrashInfoFile(Exception ex) {
        // Writes a timestamp header, then the stack trace of ex and of each cause in its chain;
        // returns the log file name, or null when building the text failed.
        StringBuffer sb = new StringBuffer();
        try {
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date = sDateFormat.format(new Date());
            sb.append("\r\n" + date + "\n");
            Writer writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            ex.printStackTrace(printWriter);
            Throwable cause = ex.getCause();
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            printWriter.flush();
            printWriter.close();
            String result = writer.toString();
            sb.append(result);
            String mFileName = writeFile(sb.toString());
            return mFileName;
        } catch (Exception e) {
            Log.e(TAG, "an error occured while writing file...", e);
            sb.append("an error occured while writing file...\r\n");
            writeFile(sb.toString());
        }
        return null;
    }

    /**
     * 写错误LOG文件
     */
    private String writeFile(String content) {
        // Appends to crash-<date>.log in the error-log folder and creates the folder when needed;
        // the name is set before opening, so it is returned even when the write fails.
        String fileName = null;
        try {
            String time = formatter.format(new Date());
            fileName = "crash-" + time + ".log";
            File SdCardDir = new File(Constants.JALMELIO_FOLDER_ERROR_LOG);
            if (!SdCardDir.exists()) {
                SdCardDir.mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(Constants.JALMELIO_FOLDER_ERROR_LOG + fileName, true);
            try {
                fos.write(content.getBytes());
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileName;
    }

    /**
     * 获取下载缓存文件
     */
    private File getFilePath(String targetFolder, String name) {
        // Creates the target folder if needed and returns a File for the name without creating the
        // file itself.
        File file = null;
        makeRootDirectory(targetFolder);
        try {
            file = new File(targetFolder, name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 创建文件夹
     */
    private void makeRootDirectory(String filePath) {
        // mkdir makes only the last directory, so the parent must already exist; any error is
        // ignored.
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns 0 for a null or newly created file, otherwise the existing length used as the resume
     * offset.
     */
    private long initFile(File file) throws IOException {
        long tmpSize = 0;
        if (file == null) {
            return tmpSize;
        }

        if (!file.exists()) {
            file.createNewFile();
        } else {
            tmpSize = file.length();

        }
        return tmpSize;
    }

    /**
     * 构建请求对象
     */
    private Request getRequest(long tmp, Method method) {
        // Returns null when the entity has no URL. Accept-Encoding identity asks for an
        // uncompressed body, so contentLength and the offsets written match the bytes stored in
        // the file.
        Request request = null;
        if (mEntity.url != null) {
            switch (method) {
                case GET:
                    request = new Request.Builder()
                            .url(mEntity.url)
                            .addHeader("RANGE", "bytes=" + tmp + "-")
                            .addHeader("Accept-Encoding", "identity")
                            .build();

                    break;
                case POST:
                    request = new Request.Builder()
                            .url(mEntity.url)
                            .addHeader("RANGE", "bytes=" + tmp + "    -")
                            .addHeader("Accept-Encoding", "identity")
                            .post(null)
                            .build();
                    break;
            }
        }
        return request;
    }

    /**
     * 重命名下载文件
     */
    private File renameFile(File file, FileEntity down) {
        // The renameTo result is ignored, so the returned File names the target even if the rename
        // did not happen.
        LogUtils.e("renameFile:" + file.getPath());
        File newFile = new File(down.targetFolder, down.name + "." + down.extension);
        file.renameTo(newFile);

        return newFile;
    }


    /**
     * 通知服务
     */
    private void notifyService() {

        // Sends message 5001 carrying a new FileEntity built from mEntity; with no handler nothing
        // is sent.
        LogUtils.e("notifyService()");
        if (mHandler != null) {
            Message msg = Message.obtain();
            msg.what = 5001;
            msg.obj = new FileEntity(mEntity);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 发送清除消息
     */
    private void notifyServiceClear() {

        // Message 50010 carries mEntity itself rather than a newly built entity.
        LogUtils.e("notifyService()");
        if (mHandler != null) {
            Message msg = Message.obtain();
            msg.what = 50010;
            msg.obj = mEntity;
            mHandler.sendMessage(msg);
        }
    }
}
