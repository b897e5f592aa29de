/*
 * Wraps the WeChat IWXAPI. The constructor creates the API and registers it, and the other methods
 * send auth or share requests to the WeChat app. The listener hears from this class only when a
 * precondition fails; once a request has been sent, this class invokes no listener.
 */
package com.library.auth.platform;

import android.app.Activity;
import android.util.Log;

import com.library.auth.AuthListener;
import com.library.auth.Constants;
import com.library.auth.pojo.AuthPOJO;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatExecutor {

    private IWXAPI mWxApi;


    public WechatExecutor(Activity context) {
        mWxApi = WXAPIFactory.createWXAPI(context, Constants.WECHAT_APPID, false);
        mWxApi.registerApp(Constants.WECHAT_APPID);
    }

    public IWXAPI getmWxApi() {
        return mWxApi;
    }

    /**
     * 检测是否安装微信
     * @return
     */
    public boolean isWXAppInstalled() {

        if (mWxApi != null) return mWxApi.isWXAppInstalled();

        return false;
    }

    /**
     * 微信授权登陆
     * @param listener
     */
    public void login(AuthListener listener) {

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The scope and state are fixed; a caller that needs other values can pass its own
        // SendAuth.Req to the overload below.
        req.state = "account_wx_login";

        login(req, listener);
    }

    public void login(SendAuth.Req req, AuthListener listener) {

        AuthPOJO authPOJO = new AuthPOJO("wechat");

        // A null request or a missing WeChat app fails at once through onFail; otherwise only
        // sendReq runs, and the listener is not called here.
        if (req == null) {

            authPOJO.isSuccess = false;
            authPOJO.message = " SendAuth.Req 参数为空";

            listener.onFail(authPOJO);

        } else if (!mWxApi.isWXAppInstalled()) {

            authPOJO.isSuccess = false;
            authPOJO.message = "您还未安装微信";
            listener.onFail(authPOJO);

        } else {

            Log.i("kevint", "login=======1111 login");
            mWxApi.sendReq(req);
        }


    }

    /**
     * 微信分享
     * @param req
     */
    public void share(SendMessageToWX.Req req) {
        if (mWxApi != null) mWxApi.sendReq(req);
    }

}
