/*
 * Deletes a file by first renaming it and then deleting the renamed copy.
 */
package com.jalmelio.downloader.util;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 先重命名再删除, 以免同名文件马上重新创建时删除失败
     */
    public static boolean deleteFileSafely(File file) {
        if (file == null) {
            return false;
        }
        // The temporary name is the current millisecond count put before the original name, in the
        // same folder; if the rename fails, the original is deleted directly.
        File tmp = new File(file.getParent(), System.currentTimeMillis() + file.getName());
        if (file.renameTo(tmp)) {
            return tmp.delete();
        }
        return file.delete();
    }
}
