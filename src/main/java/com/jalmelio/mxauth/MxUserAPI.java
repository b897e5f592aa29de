/*
 * Static entry points other modules use to read login state, the stored auth info and the account
 * token.
 */
package com.jalmelio.mxauth;

import android.content.Context;

import com.jalmelio.mxauth.account.entity.MxAccount;
import com.jalmelio.mxauth.entity.UserAuthInfo;
import com.jalmelio.mxauth.srv.LocalManager;

/**
 * 对外提供的用户信息接口
 */
public class MxUserAPI {

    /**
     * 是否已登录：本地授权信息有用户 id 且保存了 token
     */
    public static boolean isLogin(Context context) {
        return getUserInfo(context).isLogin();
    }

    /**
     * 当前授权信息；返回 LocalManager 持有的同一个对象，修改后可直接保存
     */
    public static UserAuthInfo getUserInfo(Context context) {
        return LocalManager.getInstance(context).getAuthInfo();
    }

    /**
     * Reads the token from MxAccount, where login stores it through updateToken, rather than from
     * the saved UserAuthInfo.
     */
    public static String token() {
        return MxAccount.getToken();
    }
}
