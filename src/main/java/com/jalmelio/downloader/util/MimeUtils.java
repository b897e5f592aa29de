/*
 * Maps between file extensions and MIME types through Android's MimeTypeMap, dropping any
 * parameters from a MIME type first.
 */
package com.jalmelio.downloader.util;

import android.webkit.MimeTypeMap;

/**
 * 后缀名和MIME类型互查
 */
public class MimeUtils {

    /**
     * 例如 "apk" -> "application/vnd.android.package-archive"
     */
    public static String guessMimeTypeFromExtension(String extension) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /**
     * 例如 "image/png; charset=utf-8" -> "png"
     */
    public static String guessExtensionFromMimeType(String mimeType) {
        // For "image/png; charset=utf-8" the ';' is at index 9, leaving "image/png"; mimeType must
        // not be null, and without a ';' it is passed on untrimmed.
        int index = mimeType.indexOf(';');
        if (index >= 0) {
            mimeType = mimeType.substring(0, index).trim();
        }
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    }
}
