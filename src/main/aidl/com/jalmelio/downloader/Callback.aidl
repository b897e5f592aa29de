package com.jalmelio.downloader;

import com.jalmelio.downloader.FileEntity;

/**
 * 下载状态回调
 */
interface Callback {
    void onPending();

    void onStart();

    void onProgress(long current, long total);

    void onPause();

    void onStop();

    void onSuccess();

    void onFail(String errorMsg);

    void onData(in FileEntity entity);
}
