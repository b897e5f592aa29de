/*
 * Initialises the account module by recording the app context and choosing the API base address,
 * then setting up the interceptor, the remote API manager and local auth storage in that order.
 */
package com.jalmelio.mxauth.account;

import android.app.Application;
import android.content.Context;

import com.jalmelio.mxauth.C;
import com.jalmelio.mxauth.account.api.ApiInterceptor;
import com.jalmelio.mxauth.srv.LocalManager;
import com.jalmelio.mxauth.srv.RemoteApiManager;

/**
 * 账号模块初始化，只在主进程调用一次
 */
public class MxAccountApplication {

    private static Context sAppContext;

    public static void init(Application application, boolean isDebug) {
        sAppContext = application.getApplicationContext();
        // Must run before anything builds a Retrofit from C.getApiBase(), since ApiRequest reads
        // the base address only once, when its holder class loads.
        if (isDebug) {
            C.API_BASE = C.API_BASE_TEST;
        }
        // 接口的公共参数要用到 context，须在第一个请求之前
        ApiInterceptor.getInstance().init(application);
        RemoteApiManager.SingletonHolder.instance.init(application);
        // 读取本地授权信息并注册授权状态广播
        LocalManager.getInstance(application);
    }

    /**
     * Null until init has run; ApiRequest.observableHandle passes it to MxAuth.
     */
    public static Context getAppContext() {
        return sAppContext;
    }
}
