/*
 * Holds the app ids, OAuth scopes and user-facing messages used by the platform executors; each
 * scope is a comma-separated permission list passed as one string.
 */
package com.library.auth;

/**
 * 常量
 */
public class Constants {

    /**
     * QQExecutor passes this to Tencent.createInstance; WECHAT_APPID is used both to create the
     * WeChat API and to register it.
     */
    public static final String QQ_APPID = "YOUR_QQ_APPID";
    //获取用户信息
    public static final String QQ_SCOPE_USER_INFO = "get_simple_userinfo,get_user_info,get_user_profile,get_app_friends,upload_photo,add_topic";

    public static final String WECHAT_APPID = "YOUR_WECHAT_APPID";

    public static final String TAG_WECHAT = "mx_account_wechat";


    //由于微博是AuthInfo(this, APP_KEY, REDIRECT_URL, SCOPE) 那方授权登陆所以尽量统一消息
    //微博的APP_KEY
    public static final String WEIBO_APPKEY = "YOUR_WEIBO_APPKEY";

    public static final String WEIBO_REDIRECT_URL = "http://www.app.example";

    /**
     * Concatenated into one comma-separated string with no trailing comma.
     */
    public static final String WEIBO_SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog," + "invitation_write";


    public static final String ERR_MSG_USER_CANCEL = "用户取消授权";

    public static final String ERR_MSG_AUTH_DENIED = "用户拒绝授权";

}
