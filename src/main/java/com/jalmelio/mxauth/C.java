/*
 * Holds the account module's API base address, which can be switched at startup, the in-app H5
 * detail scheme, and a helper that reopens the host app's launch screen.
 */
package com.jalmelio.mxauth;

import android.app.Activity;
import android.content.Intent;

/**
 * 账号模块的地址与跳转常量
 */
public class C {

    /**
     * 账号接口主域名，MxAccountApplication.init 按 isDebug 切换；须以 "/" 结尾
     */
    public static String API_BASE = "https://contents.alpha.example/";
    /**
     * Copied into API_BASE by MxAccountApplication.init when isDebug is true.
     */
    public static final String API_BASE_TEST = "http://contents.test.gamma.example/";

    /**
     * 应用内 H5 详情页，目标地址以 "?url=" 拼在后面
     */
    public static final String HOME_H5DETAIL_URI = "themediy://h5detail";

    public static String getApiBase() {
        return API_BASE;
    }

    /**
     * 打开宿主应用的首页
     */
    public static void openHomeActivity(Activity activity) {
        // getLaunchIntentForPackage returns null when the app has no launcher entry, and then
        // nothing opens; CLEAR_TOP finishes any activities above an existing launch screen in the
        // task.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
    }
}
