/*
 * Login result holding a token, the signed-in user and an unread message count. It is turned to
 * and from JSON with Gson, so it can be stored and broadcast as a string.
 */
package com.jalmelio.mxauth.entity;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalmelio.mxauth.account.entity.MxAccount;

/**
 * 授权结果实体
 */
public class UserAuthInfo {
    public String token = "";
    public UserInfo user;

    public String loginType;
    public int msgCount; // 消息数目

    public static class UserInfo {

        public int id;
        public String nickname = "游客";
        public String avatar = "";

        public String getAvatar() {
            // An empty or null avatar falls back to a fixed placeholder image URL.
            return TextUtils.isEmpty(avatar) ?
                    "http://img.example/5b6738da7ab2509680f68b32c6b7bd3ff358b348" :
                    avatar;
        }
    }

    public boolean isLogin() {
        // Counts as logged in only if a user with a positive id is present and the account check
        // also reports a login.
        return user != null && user.id > 0 && MxAccount.isLogin();
    }

    public boolean isLoginWithJalmelio() {
        return !TextUtils.isEmpty(loginType) && loginType.equals("mx");
    }

    public UserInfo getUser() {
        // Returns a fresh default user instead of null, so callers can read id (0) without a null
        // check; that object is not stored back.
        if (user == null) return new UserInfo();
        else return user;
    }

    public String getMsgCountText() {
        int count = Math.max(msgCount, 0);

        // Clamps the count for display: 150 shows as "99" and -3 as "0".
        if (msgCount > 99) count = 99;

        return String.valueOf(count);
    }

    public static UserAuthInfo fromJson(String json) {
        // Empty or null input gives a default object with an empty token and no user, without
        // parsing.
        if (TextUtils.isEmpty(json)) return new UserAuthInfo();
        else return new Gson().fromJson(json, UserAuthInfo.class);
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
