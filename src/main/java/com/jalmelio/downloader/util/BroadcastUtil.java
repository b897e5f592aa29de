/*
 * Broadcasts a download's state to receivers in this same app, carrying the file entity and an
 * optional error message.
 */
package com.jalmelio.downloader.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jalmelio.downloader.FileEntity;

/**
 * 广播类型下载(AD_BROADCAST)的状态广播
 */
public class BroadcastUtil {
    /**
     * 发送下载状态广播, 只发给本应用
     *
     * @param errorMsg 失败原因, 没有时为null
     */
    public static void sendFileBroadcast(Context context, String errorMsg, FileEntity entity) {
        Intent intent = new Intent();
        intent.setAction("com.jalmelio.http.download.task.state");
        intent.putExtra("itemdata", entity);
        // The "errormsg" extra is added only for a non-empty message, so its absence means no
        // message was given.
        if (!TextUtils.isEmpty(errorMsg)) {
            intent.putExtra("errormsg", errorMsg);
        }
        // Setting the package keeps the broadcast within this application.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
