/*
 * Pairs a file to download with the callback that hears about it; a plain holder with no checks,
 * so either field stays null until it is set.
 */
package com.jalmelio.downloader.entity;

import com.jalmelio.downloader.Callback;
import com.jalmelio.downloader.FileEntity;

/**
 * 下载任务: 下载文件实体和它的回调
 */
public class DownTask {
    private FileEntity entity;
    private Callback callback;

    public FileEntity getEntity() {
        return entity;
    }

    public void setEntity(FileEntity entity) {
        this.entity = entity;
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
