/*
 * Validates a download request and fills in per-type defaults on the FileEntity before it is
 * queued. checkParams runs cheap guards in a fixed order (context, network, entity, id, url,
 * name), prepares the target folder and checks storage, then lets the type-specific check methods
 * set the extension and flags. The extension they set decides which file the existence check looks
 * for, and if that file is already there, doFileExist reports it as finished instead of
 * downloading it. The String result is "success" or a readable reason, so callers must treat any
 * other value as a refusal.
 */
package com.jalmelio.downloader.control;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.jalmelio.downloader.Callback;
import com.jalmelio.downloader.FileEntity;
import com.jalmelio.downloader.MXDownloadClient;
import com.jalmelio.downloader.R;
import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.downloader.entity.FileState;
import com.jalmelio.downloader.entity.NotificationType;
import com.jalmelio.downloader.util.BroadcastUtil;
import com.jalmelio.downloader.util.LogUtils;
import com.jalmelio.downloader.util.MimeUtils;
import com.jalmelio.downloader.util.NetUtils;
import com.jalmelio.downloader.util.SDCardUtils;

import java.io.File;

/**
 * 下载参数 检测工具类
 */
public class ParamsChecker {


    /**
     * 根据参数 检测下载控制
     *
     * @param entity     下载文件实体信息
     * @param listener  回调
     * @param context   上下文
     * @return success 为成功, 其他为错误原因
     */
    public String checkParams(FileEntity entity, Callback listener,Context context) {
        // Each guard returns at the first failure, so only one reason is ever reported; e.g. a
        // null entity while offline yields the network message, because the network check runs
        // first.
        String checkResult = "success";
        if (context == null) {
            checkResult = "Context为空，请确认是否在application中调用了init()方法";
            return checkResult;
        }
        if (!NetUtils.isConnected(context)) {
            checkResult = "网络不可用";
            return checkResult;
        }
        if (entity == null) {
            checkResult = "下载信息为空";
            return checkResult;
        }
        if (TextUtils.isEmpty(entity.id)) {
            checkResult = "文件ID为空!";
            return checkResult;
        }
        if (TextUtils.isEmpty(entity.url)) {
            checkResult = "下载链接为空!";
            return checkResult;
        }
        if(TextUtils.isEmpty(entity.name)){
            checkResult="文件名为空!";
            return checkResult;
        }

        // A missing listener is replaced by a do-nothing stub so doFileExist can call onData and
        // onSuccess without null checks.
        Callback callback=listener;
        if (callback == null) {
            callback = generateCallback();
        }

        LogUtils.i("callback->" + callback);


        // The folders are created here even if a later check refuses the download.
        File targetFolder = new File(entity.targetFolder);
        if (!targetFolder.getParentFile().exists())
            targetFolder.getParentFile().mkdirs();
        if (!targetFolder.exists()) {
            targetFolder.mkdirs();
        }

        //默认检测存储空间不足
        if (SDCardUtils.getSDCardAllSize() < 5) {
            checkResult = "sd卡空间不足";
            return checkResult;
        }

        // The type methods change the entity (extension, autoOpen, needToast, icon) and each one
        // shown returns "success"; OTHER leaves the extension as the caller supplied it.
        switch (entity.downType) {
            case AD:
                checkResult = checkAd(entity);
                break;
            case PLUGIN:
                checkResult = checkPlugin(entity);
                break;
            case THEME:
                checkResult = checkTheme(entity);
                break;
            case AD_BROADCAST:
                checkResult = checkADBroadcast(entity);
                break;
            case OTHER:
                checkResult=checkOther();
                break;
        }

        // Uses the extension the switch may have just forced, so e.g. a PLUGIN entity named "foo"
        // looks for targetFolder/foo.apk. An existing file returns "文件已存在" after its completion
        // has already been reported, and skips the id and timestamp setup below.
        if (!TextUtils.isEmpty(entity.name) && !TextUtils.isEmpty(entity.extension)) {
            LogUtils.e("后缀名存在，创建并查看文件是否存在");
            File file =new File(entity.targetFolder, entity.name + "." + entity.extension);
            if(file.exists()){
               doFileExist(entity, callback,file);
                checkResult="文件已存在";
                return checkResult;
            }
        }
        //初始化notificationID
        if (NotificationType.PROGRESS.equals(entity.notificationType) || NotificationType.TICKER.equals(entity.notificationType)) {
            entity.notification_id = System.currentTimeMillis();
        }
        entity.createRecordTime = System.currentTimeMillis();
        return checkResult;
    }

    /**
     * 如果文件存在，操作
     */
    public void doFileExist(FileEntity entity, Callback listener,File file){
        // Marks an already-present file as finished and delivers the same completion a download
        // would; extension must be non-null whenever autoOpen is set.
        entity.fileState = FileState.STATE_SUCCESS;
        // Opening an APK hands it to the system viewer, and FLAG_ACTIVITY_NEW_TASK lets that
        // activity start from a non-activity context.
        if (entity.autoOpen && entity.extension.equals("apk")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), MimeUtils.guessMimeTypeFromExtension(entity.extension));
            MXDownloadClient.mContext.startActivity(intent);
        }
        // AD_BROADCAST entities are announced by broadcast and the listener is not called; all
        // other types get onData and then onSuccess, in that order.
        if (entity.downType == DownType.AD_BROADCAST) {
            //广播类型显式广播
            BroadcastUtil.sendFileBroadcast(MXDownloadClient.mContext,null, entity);
        } else {
            // A RemoteException from the listener is printed and swallowed, so the entity stays
            // marked successful.
            try {
                listener.onData(entity);
                listener.onSuccess();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 创建 回调接口
     */
    private Callback generateCallback() {
        // Every callback method is empty, so any event sent to this listener is discarded.
        Callback callback = new Callback.Stub() {
            @Override
            public void onPending() throws RemoteException {

            }

            @Override
            public void onStart() throws RemoteException {

            }

            @Override
            public void onProgress(long current, long total) throws RemoteException {

            }

            @Override
            public void onPause() throws RemoteException {

            }

            @Override
            public void onSuccess() throws RemoteException {

            }

            @Override
            public void onStop() throws RemoteException {

            }

            @Override
            public void onFail(String error) throws RemoteException {

            }

            @Override
            public void onData(FileEntity entity) throws RemoteException {

            }

        };
        return callback;
    }

    /**
     * 检测是否是Other种类型下载
     */
    private String checkOther(){
        return "success";
    }

    /**
     * 检测是否是Theme种类型下载
     */
    private String checkTheme(FileEntity fileEntity) {
        // A zero icon id means none was set, and THEME, AD and AD_BROADCAST all fall back to the
        // library's notification icon.
        if (fileEntity.notification_icon_id == 0) {
            fileEntity.notification_icon_id = R.mipmap.jalmelio_notification_icon;
        }
        fileEntity.extension = "mx";
        // The retry URL is the download URL with the literal "&incr=2" appended, e.g. "a?b=1"
        // becomes "a?b=1&incr=2".
        fileEntity.retryUrl = fileEntity.url + "&incr=2";
        fileEntity.autoOpen = false;
        fileEntity.needToast = false;
        return "success";
    }

    /**
     * 检测是否是Plugin种类型下载
     */
    private String checkPlugin(FileEntity fileEntity) {
        // Plugins are saved as .apk but are never auto-opened and never toasted.
        fileEntity.extension = "apk";
        fileEntity.autoOpen = false;
        fileEntity.needToast = false;
        return "success";
    }

    /**
     * 检测是否是Ad种类型下载
     */
    private String checkAd(FileEntity fileEntity) {
        // AD leaves autoOpen as the caller set it, unlike PLUGIN and THEME, which force it off.
        fileEntity.extension = "apk";
        fileEntity.needToast = true;
        if (fileEntity.notification_icon_id == 0) {
            fileEntity.notification_icon_id = R.mipmap.jalmelio_notification_icon;
        }
        return "success";
    }


    /**
     * 检测是否是广播类型
     * 设置一些默认参数
     */
    private String checkADBroadcast(FileEntity fileEntity) {

        if (fileEntity.notification_icon_id == 0) {
            fileEntity.notification_icon_id = R.mipmap.jalmelio_notification_icon;
        }
        // Broadcast ads always auto-open and toast, so together with doFileExist an existing file
        // is both launched and announced by broadcast.
        fileEntity.extension = "apk";
        fileEntity.autoOpen = true;
        fileEntity.needToast = true;

        return "success";


    }


}
