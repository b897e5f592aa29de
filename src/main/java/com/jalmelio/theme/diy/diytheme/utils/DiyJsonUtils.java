/*
 * Serializes the DIY theme's user info and project settings into JSON strings with org.json.
 * getProjectJson nests one value per section, and a private helper builds each one from the
 * matching entity. Every helper catches its own exceptions and returns whatever it had added
 * before the failure. A null section or null nested field therefore yields a partial or empty
 * value instead of aborting the whole project.
 */
package com.jalmelio.theme.diy.diytheme.utils;

import android.text.TextUtils;

import com.jalmelio.theme.diy.diytheme.entity.DiyThemeAppFontInfo;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeAppIconDecorate;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeAppInfo;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeClock;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeLockerWallpaper;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeNumPoint;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeProject;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeUnLock;
import com.jalmelio.theme.diy.utils.MXLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiyJsonUtils {
    private static final String TAG = "DiyJsonUtils";

    /**
     * Returns a flat object of name, tag, cate, open and the optional event. Any exception is
     * logged, and the keys added up to that point are still serialized.
     */
    public static String getUserInfoJson(String themeName, String labels, String category, boolean isOpen, String sourceEvent) {
        // "event" is added only for a non-empty sourceEvent. A null name, tag or cate is left out,
        // because JSONObject.put with a null value removes the key.
        JSONObject userInfoJson = new JSONObject();
        try {
            userInfoJson.put("name", themeName);
            userInfoJson.put("tag", labels);
            userInfoJson.put("cate", category);
            userInfoJson.put("open", isOpen);
            if (!TextUtils.isEmpty(sourceEvent)) {
                userInfoJson.put("event", sourceEvent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "dev-getUserInfoJson e=" + e.toString());
        }
        return userInfoJson.toString();
    }

    /**
     * Every section key is written even when its helper failed, so a null locker gives "locker":{}
     * and a null appIcon array gives "appIcon":[].
     */
    public static String getProjectJson(DiyThemeProject projectBean) {
        JSONObject projectJson = new JSONObject();
        try {
            projectJson.put("version", projectBean.version);
            // Helpers return JSONObject or JSONArray values, so each section is nested as
            // structured JSON rather than as an escaped string.
            projectJson.put("locker", getProjectLockerJson(projectBean.locker));
            projectJson.put("clock", getProjectClockJson(projectBean.clock));
            projectJson.put("unlock", getProjectUnlockJson(projectBean.unlock));
            projectJson.put("numlock", getProjectNumLockJson(projectBean.numlock));
            projectJson.put("wallpaper", getProjectLauncherWallpaperJson(projectBean.wallpaper));
            projectJson.put("appIcon", getProjectAppIconList(projectBean.appIcon));
            projectJson.put("appText", getProjectAppFont(projectBean.appText));
            projectJson.put("iconDeco", getProjectIconDecorateJson(projectBean.iconDeco));
        } catch (Exception e) {
            // Helpers never let an exception out, so this catch covers a null projectBean, which
            // yields "{}", or a failure when putting version.
            e.printStackTrace();
            MXLog.e(TAG, "getProjectJson e=" + e.toString());
        }
        return projectJson.toString();
    }

    /**
     * 设置界面的数据Json 之 锁屏界面的背景
     */
    private static JSONObject getProjectLockerJson(DiyThemeLockerWallpaper lockerWallpaper) {
        // Copies data, value, width and height; a null lockerWallpaper is caught and leaves this
        // object empty.
        JSONObject lockerJson = new JSONObject();
        try {
            lockerJson.put("data", lockerWallpaper.data);
            lockerJson.put("value", lockerWallpaper.value);
            lockerJson.put("width", lockerWallpaper.width);
            lockerJson.put("height", lockerWallpaper.height);
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "dev-getProjectLockerJson e=" + e.toString());
        }
        return lockerJson;
    }

    /**
     * 设置界面的数据Json 之 锁屏时钟
     */
    private static JSONObject getProjectClockJson(DiyThemeClock clockInfo) {
        JSONObject clockJson = new JSONObject();
        try {
            clockJson.put("id", clockInfo.id);
            clockJson.put("img", clockInfo.img);
            clockJson.put("src", clockInfo.src);
            // A null conf stops the copy after id, img and src, so conf, scale and change are
            // missing from the clock object.
            JSONObject confJson = new JSONObject();
            confJson.put("x", clockInfo.conf.x);
            confJson.put("y", clockInfo.conf.y);
            confJson.put("width", clockInfo.conf.width);
            confJson.put("height", clockInfo.conf.height);
            confJson.put("targetw", clockInfo.conf.targetw);
            confJson.put("targeth", clockInfo.conf.targeth);
            clockJson.put("conf", confJson);
            clockJson.put("scale", clockInfo.scale);
            clockJson.put("change", clockInfo.change);
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "dev-getProjectClockJson e=" + e.toString());
        }
        return clockJson;
    }

    /**
     * 设置界面的数据Json 之 滑动解锁的字体
     */
    private static JSONObject getProjectUnlockJson(DiyThemeUnLock unlockInfo) {
        JSONObject unlockJson = new JSONObject();
        try {
            // A null unlockInfo fails at the first put and leaves this object empty.
            unlockJson.put("size", unlockInfo.size);
            unlockJson.put("screenW", unlockInfo.screenW);
            unlockJson.put("color", unlockInfo.color);
            unlockJson.put("text", unlockInfo.text);
            unlockJson.put("fontId", unlockInfo.fontId);
            unlockJson.put("fontUrl", unlockInfo.fontUrl);
            unlockJson.put("change", unlockInfo.change);
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "dev-getProjectUnlockJson e=" + e.toString());
        }
        return unlockJson;
    }

    /**
     * 设置界面的数据Json 之 密码字体、背景、颜色
     */
    private static JSONObject getProjectNumLockJson(DiyThemeNumPoint numlockInfo) {
        JSONObject numLockJson = new JSONObject();
        try {
            numLockJson.put("color", numlockInfo.color);
            numLockJson.put("fontId", numlockInfo.fontId);
            numLockJson.put("fontUrl", numlockInfo.fontUrl);
            // text is copied element by element in array order. A null text array keeps color,
            // fontId and fontUrl but drops text, background and change.
            JSONArray textJson = new JSONArray();
            for (int i = 0; i < numlockInfo.text.length; i++) {
                textJson.put(numlockInfo.text[i]);
            }
            numLockJson.put("text", textJson);
            numLockJson.put("background", numlockInfo.background);
            numLockJson.put("change", numlockInfo.change);
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "dev-getProjectNumLockJson e=" + e.toString());
        }
        return numLockJson;
    }

    /**
     * 设置界面的数据Json 之 桌面背景
     */
    private static JSONObject getProjectLauncherWallpaperJson(DiyThemeLockerWallpaper wallPaperBean) {
        // Same four fields as the locker section, read from the launcher wallpaper entity; a null
        // bean gives an empty object.
        JSONObject lockerJson = new JSONObject();
        try {
            lockerJson.put("data", wallPaperBean.data);
            lockerJson.put("value", wallPaperBean.value);
            lockerJson.put("width", wallPaperBean.width);
            lockerJson.put("height", wallPaperBean.height);
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "dev-getProjectLockerJson e=" + e.toString());
        }
        return lockerJson;
    }

    /**
     * 设置界面的数据Json 之 图标
     */
    private static JSONArray getProjectAppIconList(DiyThemeAppInfo[] appiconInfo) {
        JSONArray appinfosJson = new JSONArray();
        try {
            // Each app becomes an object of key, name, data, value and show. A null entry ends the
            // loop but keeps the entries before it, so a null at index 2 leaves a two-element
            // array.
            for (int i = 0; i < appiconInfo.length; i++) {
                JSONObject jsonObjectIs = new JSONObject();
                jsonObjectIs.put("key", appiconInfo[i].key);
                jsonObjectIs.put("name", appiconInfo[i].name);
                jsonObjectIs.put("data", appiconInfo[i].data);
                jsonObjectIs.put("value", appiconInfo[i].value);
                jsonObjectIs.put("show", appiconInfo[i].show);
                appinfosJson.put(jsonObjectIs);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "dev-getProjectAppIconList e=" + e.toString());
        }
        return appinfosJson;
    }

    /**
     * 设置界面的数据Json 之 图标字体
     */
    private static JSONObject getProjectAppFont(DiyThemeAppFontInfo fontInfo) {
        JSONObject fontJson = new JSONObject();
        try {
            // Only color and fontId are written for the app label font; a null fontInfo gives an
            // empty object.
            fontJson.put("color", fontInfo.color);
            fontJson.put("fontId", fontInfo.fontId);
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "dev-getProjectAppFont e=" + e.toString());
        }
        return fontJson;
    }

    /**
     * 设置界面的数据Json 之 图标装饰
     */
    private static JSONObject getProjectIconDecorateJson(DiyThemeAppIconDecorate iconDecoInfo) {
        JSONObject decorateJson = new JSONObject();
        try {
            decorateJson.put("id", iconDecoInfo.id);
            decorateJson.put("data", iconDecoInfo.data);
            // draw is nested with x, y, w and s. A null draw keeps id and data but drops draw,
            // mask, shade, background and isDiy.
            JSONObject drawJson = new JSONObject();
            drawJson.put("x", iconDecoInfo.draw.x);
            drawJson.put("y", iconDecoInfo.draw.y);
            drawJson.put("w", iconDecoInfo.draw.w);
            drawJson.put("s", iconDecoInfo.draw.s);
            decorateJson.put("draw", drawJson);
            decorateJson.put("mask", iconDecoInfo.mask);
            decorateJson.put("shade", iconDecoInfo.shade);
            decorateJson.put("background", iconDecoInfo.background);
            decorateJson.put("isDiy", iconDecoInfo.isDiy);
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "dev-getProjectIconDecorateJson e=" + e.toString());
        }
        return decorateJson;
    }
}
