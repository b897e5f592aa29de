/*
 * Stand-in for the QQ open SDK's entry point (the SDK is not served by any registry): sign-in and
 * share, nothing more. As with the SDK, login and the shares start AssistActivity (the stand-in for
 * the QQ app) for a result: 11101 login, 10103 share to QQ, 10104 share to QZone. The host hands
 * that result to onActivityResultData or handleResultData, which answer the listener from it.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.common.AssistActivity;

import org.json.JSONObject;

public class Tencent {

    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;

    private final String mAppId;
    private String mOpenId;
    private String mAccessToken;
    private String mExpiresIn;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Bundle params = new Bundle();
        params.putString("scope", scope);
        start(activity, REQUEST_LOGIN, AssistActivity.ACTION_LOGIN, params);
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        start(activity, REQUEST_QQ_SHARE, AssistActivity.ACTION_SHARE, params);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        start(activity, REQUEST_QZONE_SHARE, AssistActivity.ACTION_SHARE, params);
    }

    private void start(Activity activity, int requestCode, String action, Bundle params) {
        Intent intent = new Intent(activity, AssistActivity.class);
        intent.putExtra(AssistActivity.KEY_ACTION, action);
        intent.putExtra(AssistActivity.KEY_APP_ID, mAppId);
        intent.putExtra(AssistActivity.KEY_PARAMS, params);
        activity.startActivityForResult(intent, requestCode);
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mAccessToken = accessToken;
        mExpiresIn = expiresIn;
    }

    /** Answers the listener for one of this SDK's request codes; false for any other. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
        } else {
            handleResultData(data, listener);
        }
        return true;
    }

    /** ret 0 completes with the response; any other ret is an error with the message given. */
    public static void handleResultData(Intent data, IUiListener listener) {
        try {
            JSONObject response = new JSONObject(data.getStringExtra(AssistActivity.KEY_RESPONSE));
            if (response.getInt("ret") == 0) {
                listener.onComplete(response);
            } else {
                listener.onError(new UiError(response.getInt("ret"), response.optString("msg"), null));
            }
        } catch (Exception e) {
            listener.onError(new UiError(-4, "返回数据错误", String.valueOf(e)));
        }
    }
}
