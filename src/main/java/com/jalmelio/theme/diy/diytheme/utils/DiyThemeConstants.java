/*
 * Holds the fixed values that the DIY theme code shares: default crop and icon sizes, names for
 * cropped images, fonts and the clock file, numeric page identifiers, a directory layout under
 * external storage, server result codes, and a density scale factor. Every member is a static
 * final constant except getDpiRate, which reads the system display metrics each time it is called.
 */
package com.jalmelio.theme.diy.diytheme.utils;

import android.content.res.Resources;
import android.os.Environment;

public class DiyThemeConstants {

    public static final String DIY_APP_PACKAGE = "com.jalmelio.theme.diy";

    // 服务器地址
    public static final String DIY_SERVER_URL = "https://diy.example";
    public static final String DIY_SERVER_URL_TEST = "http://diy.test.example";


    // 默认本地图片对图拉切大小（屏幕的图片）
    public static final int DEFAULT_CROP_WIDTH = 720;
    public static final int DEFAULT_CROP_HEIGHT = 1280;

    // icon相关参数
    public static final int DEFAULT_APP_ICON_SIZE = 114;
    public static final int DEFAULT_APP_ICON_CROP_WIDTH = 114;
    public static final int DEFAULT_APP_ICON_CROP_HEIGHT = 114;

    // 桌面切图的名称
    public static final String DIY_LANCHER_WALLPAPER_CROP_IMG_NAME = "lancherWallpaper";
    public static final String DIY_LANCHER_BACK_GROUND_ICON_NAME = "iconBackGround.png";
    public static final String DIY_LANCHER_MASK_ICON_NAME = "iconMask.png";
    public static final String DIY_LANCHER_SHADE_ICON_NAME = "iconShade.png";
    public static final String DIY_LAUNCHER_APP_ANME_FONT_NAME = "appNameFont.ttf";

    // 锁屏切图的路径源相关图片的名称
    public static final String DIY_LOCK_SCREEN_WALLPAPER_CROP_IMG_NAME = "lockScreenWallpaper";
    public static final String DIY_ICON_CROP_IMG_NAME = "icon";
    public static final String DIY_LOCK_SCREEN_CLOCK_NAME = "clock.png";
    public static final String DIY_LOCK_SCREEN_NUM_LOCK_FONT_NAME = "numLockFont.ttf";
    public static final String DIY_LOCK_SCREEN_UNLOCK_FONT_NAME = "unLockFont.ttf";

    // 锁屏切图的界面大小设置
    public static final int NORMAL_DENSITY_DPI = 320;
    public static final int DIY_UNLOCK_MARGIN_BOTTOM = 180;
    public static final int DIY_UNLOCK_HEIGHT = 140;

    // 时钟的默认尺寸
    public static final int CLOCK_VIEW_WIDTH = 500;
    public static final int CLOCK_VIEW_HEIGHT = 450;

    // 图片后缀名
    public static final String EXTENSION_NAME_JPG = ".jpg";
    public static final String EXTENSION_NAME_PNG = ".png";

    public static final String SOURCE_UPLOAD_IMG_WALLPAPER = "wallpaper";
    public static final String SOURCE_UPLOAD_IMG_ICON = "icon";
    public static final String SOURCE_UPLOAD_IMG_LOCKER = "locker";

    // 当前页面标识
    public static final int PAGE_LOCK_SCREEN_MAIN = 0; // 锁屏主界面
    public static final int PAGE_LANCHER_MAIN = 1; // 桌面Icon主界面
    public static final int PAGE_LANCHER_ONLINE_UPLOAD = 2; // 桌面Icon在线上传界面
    public static final int PAGE_LANCHER_DIY_UPLOAD = 3; // 桌面Icon自定义上传界面
    public static final int PAGE_PREVIEW = 4; // 预览界面
    public static final int PAGE_PUBLISH_INFO = 5; //设置主题信息页面
    public static final int PAGE_PUBLISH_RESULT = 6; //设置主题完成页面
    public static final int PAGE_PASSWORD_SETTING = 7; //设置密码页面
    public static final int PAGE_UNLOCK_SETTING = 8; //拖拽设计页面


    /**
     * Computed once, when the class is loaded, from the external storage root. Every directory
     * constant below is built on it and ends with a slash, so a file name can be appended by plain
     * string concatenation, as copyFile and saveImgToCache do with their path and name arguments.
     */
    public static final String DIY_THEME_PATH = Environment.getExternalStorageDirectory()
            .toString() + "/mxthemediy/";
    public static final String DIY_THEME_CROP_IMG_PATH = DIY_THEME_PATH + "crop/";
    public static final String DIY_THEME_FONT = DIY_THEME_PATH + "fonts/";
    public static final String DIY_THEME_LAUNCHER_DIY_FONT = DIY_THEME_PATH + "fonts/diy/";
    public static final String DIY_THEME_CLOCK_PATH = DIY_THEME_PATH + "clocks/";
    public static final String DIY_THEME_LAUNCHER_ONLINE_PATH = DIY_THEME_PATH + "launcher/online/";
    public static final String DIY_THEME_LAUNCHER_ONLINE_DEFAULT_ICON_PATH = DIY_THEME_PATH + "launcher/online/default/";
    public static final String DIY_THEME_LAUNCHER_ONLINE_ORIGINAL_ICON_PATH = DIY_THEME_PATH + "launcher/online/original/";
    public static final String DIY_THEME_LAUNCHER_ONLINE_GENERATOR_ICON_PATH = DIY_THEME_PATH + "launcher/online/generator/";
    public static final String DIY_THEME_LAUNCHER_DIY_PATH = DIY_THEME_PATH + "launcher/diy/";
    public static final String DIY_THEME_LAUNCHER_DIY_DEFAULT_ICON_PATH = DIY_THEME_PATH + "launcher/diy/default/";
    public static final String DIY_THEME_LAUNCHER_DIY_ORIGINAL_ICON_PATH = DIY_THEME_PATH + "launcher/diy/original/";
    public static final String DIY_THEME_LAUNCHER_DIY_GENERATOR_ICON_PATH = DIY_THEME_PATH + "launcher/diy/generator/";
    public static final String DIY_THEME_PREVIEW_ICON_PATH = DIY_THEME_PATH + "preview/";
    public static final String DIY_THEME_PREVIEW_GENERATOR_ICON_PATH = DIY_THEME_PATH + "preview/generator/";


    // 后台json返回结果的成功标志
    public static final int SERVER_JSON_SUCCESS_CODE = 200;
    // 网络请求返回结果
    public static final int SERVER_NET_FAILED_CODE = 1000;


    /**
     * Ratio of the current screen density to 320 dpi. For example, a 480 dpi screen gives 1.5 and
     * a 240 dpi screen gives 0.75. The float cast keeps the fraction that integer division would
     * drop, and Resources.getSystem means no Context is needed.
     */
    public static float getDpiRate() {
        return Resources.getSystem().getDisplayMetrics().densityDpi / (float) NORMAL_DENSITY_DPI;
    }

}
