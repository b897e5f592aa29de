/*
 * Stand-in for the Weibo SDK's share (the SDK is not served by any registry). As with the Weibo
 * app, the result comes back as a new intent to the sharing activity (its onNewIntent), with
 * "_weibo_resp_errcode" 0 for success, 1 for cancel, 2 for failure; doResultIntent reads it. A post
 * succeeds when the app was registered and the post has text or an image.
 */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

    public static final String KEY_ERRCODE = "_weibo_resp_errcode";

    private final Activity mActivity;
    private boolean mRegistered;

    public WbShareHandler(Activity activity) {
        mActivity = activity;
    }

    public boolean registerApp() {
        mRegistered = true;
        return true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        boolean hasText = message.textObject != null && !TextUtils.isEmpty(message.textObject.text);
        boolean hasImage = message.imageObject != null && message.imageObject.image != null;
        Intent result = new Intent(mActivity, mActivity.getClass());
        result.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        result.putExtra(KEY_ERRCODE, mRegistered && (hasText || hasImage) ? 0 : 2);
        mActivity.startActivity(result);
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || !intent.hasExtra(KEY_ERRCODE)) {
            return;
        }
        switch (intent.getIntExtra(KEY_ERRCODE, -1)) {
            case 0:
                callback.onWbShareSuccess();
                break;
            case 1:
                callback.onWbShareCancel();
                break;
            default:
                callback.onWbShareFail();
                break;
        }
    }
}
