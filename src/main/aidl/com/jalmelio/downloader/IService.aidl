package com.jalmelio.downloader;

import com.jalmelio.downloader.FileEntity;
import com.jalmelio.downloader.Callback;

/**
 * 下载服务接口
 */
interface IService {
    void download(in FileEntity entity, Callback callback);

    String pauseDownload(String id);

    String resumeDownload(String id, Callback callback);

    String cancelDownload(String id);

    String updateCallback(String id, Callback callback);

    void pauseAllTask();

    void resumeAllTask();

    FileEntity queryById(String id);
}
