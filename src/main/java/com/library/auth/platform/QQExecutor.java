/*
 * Drives QQ login and sharing through the Tencent SDK and turns its IUiListener callbacks into
 * AuthListener calls. login and share store the caller's listener in mAuthLogin or mAuthShare,
 * then start the SDK flow. The SDK's answer arrives through the Activity's onActivityResult, which
 * must be forwarded here so the request code can choose the share or login path. One
 * BaseUiListener and one ShareListener are built in the constructor and reused for every call.
 * Starting a second login or share before the first answers replaces the stored listener.
 */
package com.library.auth.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.library.auth.AuthListener;
import com.library.auth.Constants;
import com.library.auth.pojo.AuthPOJO;
import com.library.auth.pojo.QQSharePOJO;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQExecutor {

    private Activity mContext;

    private Tencent mTencent;
    private BaseUiListener mQQListener;
    private ShareListener mShareListener;

    /**
     * Pending caller listeners, set by login or share, or by a non-null listener passed to
     * onActivityResult; the inner listeners read them when the SDK answers.
     */
    private AuthListener mAuthLogin;
    private AuthListener mAuthShare;

    public QQExecutor(Activity context) {
        this.mContext = context;
        // The Tencent instance gets the application context, while mContext keeps the Activity for
        // the login and share calls.
        mTencent = Tencent.createInstance(Constants.QQ_APPID, context.getApplicationContext());
        mQQListener = new BaseUiListener();
        mShareListener = new ShareListener();
    }

    /**
     * QQ回调方法。
     *
     * 不管QQ登陆还是分享。还是分享内容支持到 QQ和 QQ空间，回调都需分享回调和onActivityResultData
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, AuthListener listener) {

        // 10103 / 10104 为分享到QQ和QQ空间的请求码
        if (requestCode != 10103 && requestCode != 10104) {
            // A null listener keeps the one that login stored, so callers that pass no listener
            // are still reached.
            if (listener != null) mAuthLogin = listener;
            Tencent.onActivityResultData(requestCode, resultCode, data, mQQListener);
        } else {

            // Share results with any other result code are not handed to the SDK, so no share
            // listener is called for them.
            if (resultCode == Activity.RESULT_OK) {

                if (listener != null) mAuthShare = listener;
                Tencent.handleResultData(data, mShareListener);
            }
        }
    }

    /**
     * QQ 登陆授权
     * @param listener
     */
    public void login(AuthListener listener) {
        mAuthLogin = listener;
        mTencent.login(mContext, Constants.QQ_SCOPE_USER_INFO, mQQListener);
    }

    /**
     * QQ分享
     * @param pojo
     * @param listener
     */
    public void share(boolean isQzone, QQSharePOJO pojo, AuthListener listener) {
        mAuthShare = listener;
        if (isQzone) shareToQzone(pojo);
        else shareToQQ(pojo);
    }

    /**
     * 分享到QQ
     * @param pojo
     */
    private void shareToQQ(QQSharePOJO pojo) {
        final Bundle params = new Bundle();
        // req_type comes straight from pojo.shareType; title, summary and targetUrl are set for
        // every type, type 5 included.
        params.putInt("req_type", pojo.shareType);
        params.putString("title", pojo.title);
        params.putString("summary", pojo.summary);
        params.putString("targetUrl", pojo.targetUrl);
        // 5 为纯图片分享
        if (5 == pojo.shareType) {
            // For type 5, pojo.imageUrl is sent under the imageLocalUrl key instead of imageUrl.
            params.putString("imageLocalUrl", pojo.imageUrl);
        } else {
            params.putString("imageUrl", pojo.imageUrl);
        }
        mTencent.shareToQQ(mContext, params, mShareListener);
    }

    /**
     * 分享到QQ空间
     * @param pojo
     */
    private void shareToQzone(QQSharePOJO pojo) {
        final Bundle params = new Bundle();
        params.putInt("req_type", pojo.shareType);
        // Type 5 goes through shareToQQ with cflag set, not shareToQzone, and sends only the
        // single imageUrl; all other types use shareToQzone with the imageUrls list.
        if (5 == pojo.shareType) {
            params.putInt("cflag", 1);
            params.putString("imageLocalUrl", pojo.imageUrl);
            mTencent.shareToQQ(mContext, params, mShareListener);

        } else {
            params.putString("title", pojo.title);
            params.putString("summary", pojo.summary);
            params.putString("targetUrl", pojo.targetUrl);
            params.putStringArrayList("imageUrl", pojo.imageUrls);
            mTencent.shareToQzone(mContext, params, mShareListener);
        }
    }

    /**
     * QQ登陆监听事件
     */
    private class BaseUiListener implements IUiListener {

        /**
         * Created once and changed on every callback, so each login result delivered is this same
         * object.
         */
        AuthPOJO authPOJO;

        public BaseUiListener() {
            authPOJO = new AuthPOJO("qq");
        }

        @Override
        public void onComplete(final Object response) {

            try {
                // response is cast to JSONObject; if openid, access_token or expires_in is
                // missing, a JSONException is thrown and the login ends in onFail with the
                // exception message.
                String openidString = ((JSONObject) response).getString("openid");

                // The openid and token are set on mTencent before the caller is told, so later
                // calls on mTencent carry them.
                mTencent.setOpenId(openidString);
                mTencent.setAccessToken(((JSONObject) response).getString("access_token"),
                        ((JSONObject) response).getString("expires_in"));

                String token = ((JSONObject) response).getString("access_token");

                authPOJO.isSuccess = true;
                authPOJO.token = token;

                mAuthLogin.onSuccess(authPOJO);

            } catch (JSONException e) {
                e.printStackTrace();

                authPOJO.isSuccess = false;
                authPOJO.message = e.getMessage();

                mAuthLogin.onFail(authPOJO);
            }
        }

        @Override
        public void onError(UiError uiError) {
            authPOJO.isSuccess = false;
            authPOJO.message = uiError.errorMessage;
            authPOJO.code = uiError.errorCode + "";

            mAuthLogin.onFail(authPOJO);
        }

        @Override
        public void onCancel() {
            authPOJO.isSuccess = false;
            // A cancelled login is reported through onFail with a message, not through
            // AuthListener.onCancel.
            authPOJO.message = "取消登录";

            mAuthLogin.onFail(authPOJO);
        }
    }

    /**
     * QQ分享 监听事件
     */
    private class ShareListener implements IUiListener {

        AuthPOJO authPOJO;

        public ShareListener() {
            authPOJO = new AuthPOJO("qq");
        }

        @Override
        public void onComplete(Object response) {
            // A successful share sets only isSuccess and carries no token.
            authPOJO.isSuccess = true;

            mAuthShare.onSuccess(authPOJO);
        }

        @Override
        public void onError(UiError uiError) {
            authPOJO.isSuccess = false;
            authPOJO.message = uiError.errorMessage;
            authPOJO.code = uiError.errorCode + "";

            mAuthShare.onFail(authPOJO);
        }

        @Override
        public void onCancel() {
            authPOJO.isSuccess = false;
            // A cancelled share is also reported as onFail, with its own message.
            authPOJO.message = "取消分享";

            mAuthShare.onFail(authPOJO);
        }
    }
}
