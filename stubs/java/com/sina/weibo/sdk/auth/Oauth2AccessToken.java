/*
 * Stand-in for the Weibo SDK's access token (the SDK is not served by any registry).
 */
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {

    private final String mUid;
    private final String mToken;
    private final long mExpiresTime;

    public Oauth2AccessToken(String uid, String token, long expiresTime) {
        mUid = uid;
        mToken = token;
        mExpiresTime = expiresTime;
    }

    public String getUid() {
        return mUid;
    }

    public String getToken() {
        return mToken;
    }

    public long getExpiresTime() {
        return mExpiresTime;
    }
}
