package com.jalmelio.theme.diy.utils;

import com.jalmelio.sdk.imageloader.ImageCache;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * 文件名中不能出现的字符
     */
    private static final String FILE_NAME_FILTER = "[\\\\/:*?\"<>|\\s]";

    /**
     * Lowercase hex MD5, the same key the image cache uses for its disk files.
     */
    public static String getMD5(String str) {
        return ImageCache.hashKeyForDisk(str);
    }

    /**
     * Titles become file names, so the characters a file name can't hold are removed.
     */
    public static String StringFilterByRegEx(String str) {
        if (str == null) {
            return "";
        }
        return str.replaceAll(FILE_NAME_FILTER, "").trim();
    }
}
