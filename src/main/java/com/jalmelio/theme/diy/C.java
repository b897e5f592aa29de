/*
 * Holds the app's shared constants and its mutable server endpoints. AppEnvConfig writes the API
 * base and the soft URL at startup, and may overwrite the base later; getters such as
 * getChannelDataUrl build full URLs by appending relative paths to that base. Storage paths are
 * built from a shared root or the external storage directory when the class loads. Nested classes
 * hold route strings, card type keys, the event codes handled by ChannelActivity.onEvent, and the
 * navigation paths matched in BaseActivity.navigation.
 */
package com.jalmelio.theme.diy;

import android.os.Environment;

import com.jalmelio.theme.diy.diytheme.utils.DiyThemeConstants;

public class C {

    // -------url地址切换的地方---------------
    public static boolean DEBUG = false;
    /**
     * Only read once, when API_BASE is first set at class load. Changing it afterwards does not
     * move API_BASE, and the release branch of AppEnvConfig.configUrl uses index 0 directly.
     */
    public static int mBaseUrlPosition = 0;

    public static String[] JALMELIO_FOLDER_URL = {"https://contents.alpha.example/", "http://contents.beta.example/", "http://203.0.113.10:8080/", "http://203.0.113.20:8080/"};
    public static String[] JALMELIO_TEST_FOLDER_URL = {"http://contents.test.gamma.example/", "http://contents.dns.test.gamma.example/",  "http://10.0.0.27:8080/"};

    /**
     * Static fields are set in the order they are declared, so mBaseUrlPosition is already 0 here
     * and the base starts as the first release entry. The base must end with "/", because the
     * getters append paths without a separator.
     */
    private static String API_BASE = JALMELIO_FOLDER_URL[mBaseUrlPosition];//主域名
    public static String API_SOFT = "http://soft.beta.example/json.php";
    /**
     * Built from API_SOFT when the class loads. Assigning API_SOFT directly leaves this field and
     * API_APPDOWN on the old value, so setSoftUrl recomputes both.
     */
    public static String API_UPGRADE = API_SOFT + "?do=Update";
    public static String API_APPDOWN = API_SOFT + "?do=Last";


    public static final String API_CONTENTS = "json.php";
    public static final String API_USER = "user.php";

    public static String API_FONT_INFO = "json.php?do=Resource.Font.Info";

    /*
     * 目录路径
     */
    public static final String ROOT_PATH = DiyThemeConstants.DIY_THEME_PATH;
    public static final String CRASH_LOG_PATH = ROOT_PATH + "crash";
    public static final String JALMELIO_IMAGE_SAVE = ROOT_PATH + "img/";
    /**
     * Environment.getExternalStorageDirectory() is read once at class load, so these paths do not
     * follow later changes to external storage.
     */
    public static final String JALMELIO_FOLDER_THEME_FILE=Environment
            .getExternalStorageDirectory().toString()+"/jalmelio/themes/";

    public static final String VLOCKER_FOLDER_THEME=Environment
            .getExternalStorageDirectory().toString()+"/vlocker/themes/";
    public static final String JALMELIO_FONT_PATH = Environment.getExternalStorageDirectory().toString() + "/jalmelio/font/";
    public static final String APK_DOWNLOAD_PATH = ROOT_PATH + "/download/";


    public static final String VLOCKER_CHANGE_THEME_FOR_LAUNCHER="vlocker_change_theme_for_launcher";
    public static final String VLOCKER_LOCKER_CHANGE_THEME_BG="vlocker_locker_change_theme_bg";

    public static final int RESULT_CODE_LOGOUT = 10001;

    public static String getApiBase() {
        return API_BASE;
    }

    public static void setApiBase(String BaseUrl) {
        API_BASE = BaseUrl;
    }

    public static void setSoftUrl(String SoftUrl) {
        API_SOFT = SoftUrl;
        API_UPGRADE = API_SOFT + "?do=Update";
        API_APPDOWN = API_SOFT + "?do=Last";
    }

    public static String getChannelDataUrl() {
        return getApiBase() + "json.php?do=Configure";
    }
    public static String getCopyrightUrl() {
        return getApiBase() + "h5/content.php?do=Duty.Main";
    }

    public static final class AlcCard {
        public static final String cardImage = "topic";

        public static final String cardImageTextTheme = "author";

        public static final String cardGridImageTwo = "two";

        public static final String cardGridImageThree = "three";


    }

    public static final class AlcPages {
        public static final String homeDiscover = "/home/discover/";
        public static final String homeFeed = "/home/feed/";
        public static final String homeTags = "/home/tags/";
        public static final String homeNewest = "/home/newest/";

        public static final String splashScreen = "/splashScreen/";

        public static final String mine = "/mine/";
        /**
         * Child routes are built by concatenation, so mineSettingMessage resolves to
         * "/mine/setting/message/".
         */
        public static final String mineClub = mine + "club/";
        public static final String mineTheme = mine + "theme/";
        public static final String mineFavTheme = mine + "fav/theme/";
        public static final String mineFollow = mine + "follow/";
        public static final String mineFans = mine + "fans/";
        public static final String mineSetting = mine + "setting/";
        public static final String mineSettingMessage = mineSetting +"message/";

        public static final String message = "/message/";
        public static final String messageDialog = message + "dialog";

        public static final String clubHomePost = "/club/post/";
        public static final String clubHomeMember = "/club/member/";
        public static final String clubHomeH5 = "/club/h5/";
        public static final String clubHomeTheme = "/club/theme/";

        public static final String clubPostDetail = "/club/post/detail/";
        public static final String clubPostRepost = "/club/post/repost";
        public static final String clubPostPublish = "/club/post/publish/";
        public static final String clubPostPublishTheme = "/club/post/publishTheme/";

        public static final String channelGridList = "/channel/gridList/";
        public static final String channelCardList = "/channel/cardList/";
        public static final String channelH5 = "/channel/h5/";
        public static final String channelPreview = "/channel/imagePreview/";
        public static final String channelDIY = "/channel/diy/";

        public static final String searchTheme = "/search/theme/";
        public static final String SEARCH_NO_RESULT = "/search/noResult/";

        public static final String SEARCHCTIME = "/search/ctime/";//时间

        public static final String SEARCHQUALITY = "/search/quality/";//质量

        public static final String SEARCHDOWNNUM = "/search/downnum/";//下载量

        public static final String themeDetail = "/theme/detail";

        public static final String userHomeTheme = "/userHome/theme/";
        public static final String userHomeH5 = "/userHome/h5/";

    }

    /**
     * ChannelActivity.onEvent switches on these codes. Any other value falls through its switch
     * with no effect.
     */
    public static final class Event {
        public static final int init = 0;
        public static final int initOK = 1;
        public static final int initFail = 2;
        public static final int netError = 3;
        public static final int initNull = 4; //空页面
    }

    public static final class NavPath {
        /**
         * Compared with the URI path after its leading slash is removed, so a path of
         * "/channel/h5" matches this value, and "/channel/h5/" with a trailing slash does not.
         */
        public static final String chanelH5 = "channel/h5";

        public static final String login = "login";
        public static final String bind = "bind";
        public static final String message = "message";

        public static final String draw = "draw";
    }

}
