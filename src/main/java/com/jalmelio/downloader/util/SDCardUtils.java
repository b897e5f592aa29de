/*
 * Reports the free space this app can use on external storage, in whole megabytes.
 */
package com.jalmelio.downloader.util;

import android.os.Environment;

/**
 * SD卡工具
 */
public class SDCardUtils {

    /**
     * SD卡可用空间, 单位MB
     */
    public static long getSDCardAllSize() {
        // Integer division truncates: 1,610,612,736 bytes gives 1536, and anything under 1,048,576
        // bytes gives 0.
        return Environment.getExternalStorageDirectory().getUsableSpace() / 1024 / 1024;
    }
}
