/*
 * Folder paths for downloads and error logs, all under a "jalmelio" folder at the external storage
 * root and each ending in "/".
 */
package com.jalmelio.downloader;

import android.os.Environment;

/**
 * 下载SDK的目录常量, 目录以"/"结尾(使用时直接拼接文件名)
 */
public class Constants {

    /**
     * Resolved once, when the class loads; a later change of the storage location is not picked
     * up.
     */
    private static final String JALMELIO_FOLDER = Environment.getExternalStorageDirectory().toString() + "/jalmelio/";

    /**
     * 默认下载目录
     */
    public static final String JALMELIO_DOWNLOAD_FOLDER_COMMON_FILE = JALMELIO_FOLDER + "download/";

    /**
     * 下载异常日志目录
     */
    public static final String JALMELIO_FOLDER_ERROR_LOG = JALMELIO_FOLDER + "log/";
}
