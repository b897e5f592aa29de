/*
 * Stand-in for the Weibo SDK's sign-in (the SDK is not served by any registry): with no Weibo app
 * the SDK signs in through its web page, which answers the listener itself; this stand-in answers
 * it on the main thread with the same user and token for the same package (one Weibo user per
 * app here).
 * authorizeCallBack takes the Weibo app's reply (request code 32973), which never comes here.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class SsoHandler {

    private final Activity mActivity;

    public SsoHandler(Activity activity) {
        mActivity = activity;
    }

    public void authorize(final WbAuthListener listener) {
        String uid = String.valueOf(Math.abs(UUID.nameUUIDFromBytes(
                mActivity.getPackageName().getBytes(StandardCharsets.UTF_8)).getMostSignificantBits()));
        final Oauth2AccessToken token = new Oauth2AccessToken(uid,
                UUID.nameUUIDFromBytes(("token/" + uid).getBytes(StandardCharsets.UTF_8)).toString(),
                System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(token);
            }
        });
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
