/*
 * Reports whether external storage is mounted for reading and writing.
 */
package com.jalmelio.common.utils;

import android.os.Environment;

/**
 * 存储卡工具
 */
public class FileUtils {

    /**
     * SD卡是否已挂载且可写
     */
    public static boolean isSdcardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
