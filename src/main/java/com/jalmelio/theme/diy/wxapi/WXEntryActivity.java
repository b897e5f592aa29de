/*
 * Receives WeChat SDK callbacks and turns each login or share response into a WechatInfo, which it
 * stores in shared preferences. onCreate builds a WechatExecutor and passes the launching intent
 * to its WeChat API. That API then calls back onReq or onResp on this activity. onResp fills in
 * success, type, error message and login code, ends the activity, then saves the result.
 */
package com.jalmelio.theme.diy.wxapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.library.auth.platform.WechatExecutor;
import com.library.auth.pojo.WechatInfo;
import com.library.auth.util.SharedPreferenceUtils;
import com.jalmelio.mxauth.account.MxAccountApplication;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private Context mContext;
    /**
     * Compared with resp.getType() to tell an auth response (1) from a share response (2).
     */
    private static final int RETURN_MSG_TYPE_LOGIN = 1; // 登录
    private static final int RETURN_MSG_TYPE_SHARE = 2; // 分享
    private WechatExecutor mWechatExecutor;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Log.i("kevint", "weixin onCreate== ");
        mWechatExecutor = new WechatExecutor(this);
        // handleIntent reads the intent WeChat started this activity with and calls this handler's
        // onReq or onResp.
        mWechatExecutor.getmWxApi().handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.i("kevint", "weixin onReq== ");
    }

    @Override
    public void onResp(BaseResp resp) {
        WechatInfo info = new WechatInfo();

        Log.i("kevint", "weixin resp.errCode == " + resp.errCode);

        // Any other error code leaves info at its defaults, and that object is still stored below.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK: // The user confirms
                info.isSuccess = true;

                switch (resp.getType()) {
                    case RETURN_MSG_TYPE_LOGIN:// Login
                        // The cast happens only in the login branch, where the response carries
                        // the authorization code.
                        String code = ((SendAuth.Resp) resp).code;
                        // the auth code is a credential, so only its presence is logged
                        Log.e("ZGP", "code =" + (code != null ? "***" : null));

                        info.type = "login";
                        info.code = code;

                        break;
                    case RETURN_MSG_TYPE_SHARE:// Share
                        info.type = "share";
                        break;
                }

                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL: // User cancels
                info.isSuccess = false;
                info.errorMsg = "用户取消授权";
                // A cancel is tagged as login, while the denied case below leaves type unset.
                info.type = "login";
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED: // Deny authorization
                info.isSuccess = false;
                info.errorMsg = "用户拒绝授权";
                break;
        }
        // finish() only schedules the activity's end, so the logging and storing below still run.
        finish();

        Log.i("kevint", " launcher  info == " + info.toString());
        // Success and failure are both written under this one key, using the application context
        // rather than the finishing activity.
        SharedPreferenceUtils.putObject(
                MxAccountApplication.getAppContext(), "mx_account_wechat", info);

    }
}
