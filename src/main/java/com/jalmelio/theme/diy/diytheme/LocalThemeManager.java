/*
 * Opens a theme package with ZipFile, parses its theme.json entry with Gson into a ThemePOJO and
 * records the package path on it. A missing file, missing entry, empty packageName or any
 * exception gives null.
 */
package com.jalmelio.theme.diy.diytheme;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalmelio.theme.diy.common.pojo.ThemePOJO;
import com.jalmelio.theme.diy.utils.MXLog;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 本地主题文件(.mx)的读取。.mx是一个zip包：theme.json记录主题的描述
 * (packageName、title、fontId、drawable_level、vlocker_color、isLockerWidget)，
 * project.json是制作时的DIY工程，preview.png是预览图
 */
public class LocalThemeManager {
    private static final String TAG = "LocalThemeManager";
    public static final String THEME_INFO_ENTRY = "theme.json";

    /**
     * 读出主题文件的描述，filePath为主题文件的路径；文件不存在、不是主题包或没有包名时返回null
     */
    public static ThemePOJO getLocalThemeItem(Context context, String themeFilePath) {
        // A directory or nonexistent path fails isFile, so no zip is opened.
        if (TextUtils.isEmpty(themeFilePath) || !new File(themeFilePath).isFile()) {
            return null;
        }
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(themeFilePath);
            ZipEntry entry = zipFile.getEntry(THEME_INFO_ENTRY);
            if (entry == null) {
                return null;
            }
            // The entry is decoded as UTF-8. The ZipFile is closed in finally on every return
            // path, including the early null returns and the catch.
            Reader reader = new InputStreamReader(zipFile.getInputStream(entry), "UTF-8");
            ThemePOJO theme = new Gson().fromJson(reader, ThemePOJO.class);
            reader.close();
            if (theme == null || TextUtils.isEmpty(theme.packageName)) {
                return null;
            }
            // filePath comes from the argument and replaces any value parsed from the JSON.
            theme.filePath = themeFilePath;
            return theme;
        } catch (Exception e) {
            MXLog.e(TAG, "getLocalThemeItem e=" + e.toString());
            return null;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
