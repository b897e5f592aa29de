package com.jalmelio.sdk.update;

import com.jalmelio.sdk.update.info.UpdateInfo;

/**
 * 版本检测结果回调
 */
public interface VersionFetchListener {
    /**
     * 有新版本
     */
    void onNewVersion(UpdateInfo updateInfo);

    /**
     * 已是最新版本
     */
    void onAlreadyLatest(String message);

    /**
     * 请求失败
     */
    void onFailed();
}
