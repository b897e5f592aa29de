/*
 * Runs Weibo SSO login and message sharing, and maps the Weibo SDK callbacks onto AuthListener.
 * login and share store the caller's listener and start the SDK. Login results must be forwarded
 * from the Activity's onActivityResult to authorizeCallBack, and share results from onNewIntent to
 * doResultIntent. Each login and each forwarded intent creates a new inner listener with its own
 * AuthPOJO, so one call's result does not carry values from another. A cancelled login or share is
 * reported through AuthListener.onCancel, not onFail.
 */
package com.library.auth.platform;

import android.app.Activity;
import android.content.Intent;

import com.library.auth.AuthListener;
import com.library.auth.pojo.AuthPOJO;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

/**
 * 微博分享 授权执行者
 */
public class WeiboExecutor {

    //第三方授权登陆
    private SsoHandler mSsoHandler;
    //分享
    private Activity mContext;
    private WbShareHandler mWbShareHandler;

    /**
     * Each is held until the SDK answers; a new login or share replaces the pending listener of
     * the same kind.
     */
    private AuthListener mLoginListener;
    private AuthListener mShareListener;

    public WeiboExecutor(Activity context) {
        this.mContext = context;
        this.mSsoHandler = new SsoHandler(context);
        this.mWbShareHandler = new WbShareHandler(context);
        // registerApp runs once here, before any shareMessage call.
        this.mWbShareHandler.registerApp();
    }

    /**
     * 微博授权登陆
     * @param listener
     */
    public void login(AuthListener listener) {
        mLoginListener = listener;
        mSsoHandler.authorize(new WeiboAuthListener());
    }

    /**
     * 微博分享
     * @param message
     * @param listener
     */
    public void share(WeiboMultiMessage message, AuthListener listener) {
        mShareListener = listener;
        mWbShareHandler.shareMessage(message, false);
    }

    /**
     * 分享回调接受参数
     * @param intent
     */
    public void onNewIntent(Intent intent) {
        // Every new intent goes to the share handler, which calls WeiboShareListener and, through
        // it, mShareListener.
        mWbShareHandler.doResultIntent(intent, new WeiboShareListener());
    }

    /**
     * 授权登陆回调接受参数
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * 微博授权结果监听
     */
    private class WeiboAuthListener implements WbAuthListener {

        AuthPOJO authPOJO;
        public WeiboAuthListener() {
            authPOJO = new AuthPOJO("weibo");
        }

        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            // The success work is posted to the UI thread; there the token is saved with
            // AccessTokenKeeper first, and then the listener is called.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AccessTokenKeeper.writeAccessToken(mContext, token);
                    authPOJO.token = token.getToken();
                    authPOJO.isSuccess = true;
                    mLoginListener.onSuccess(authPOJO);
                }
            });
        }

        @Override
        public void cancel() {
            // The message set here is not passed on, because onCancel takes no argument.
            authPOJO.isSuccess = false;
            authPOJO.message = "取消授权";

            mLoginListener.onCancel();
        }

        @Override
        public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
            authPOJO.isSuccess = false;
            // getErrorCode is stored directly as the code, while QQ builds its code by appending
            // an int error code to a string.
            authPOJO.code = wbConnectErrorMessage.getErrorCode();
            authPOJO.message = wbConnectErrorMessage.getErrorMessage();

            mLoginListener.onFail(authPOJO);
        }
    }


    /**
     * 微博分享结果监听
     */
    private class WeiboShareListener implements WbShareCallback {

        AuthPOJO authPOJO;

        public WeiboShareListener() {
            authPOJO = new AuthPOJO("weibo");
        }

        @Override
        public void onWbShareSuccess() {
            authPOJO.isSuccess = true;
            mShareListener.onSuccess(authPOJO);
        }

        @Override
        public void onWbShareCancel() {
            authPOJO.isSuccess = false;
            mShareListener.onCancel();
        }

        @Override
        public void onWbShareFail() {
            authPOJO.isSuccess = false;
            mShareListener.onFail(authPOJO);
        }
    }
}
