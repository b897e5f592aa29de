/*
 * Puts the Weibo, QQ and WeChat executors behind one object built from the host Activity, so
 * callers start every login or share through a single instance. Each executor keeps the pending
 * AuthListener until its platform answers. The Activity must pass results back in here.
 * onActivityResult hands results to QQ only when the operation type is "qq", and it hands every
 * result to Weibo. onNewIntent carries Weibo share results. For WeChat, this class only sends
 * requests and never routes a response back.
 */
package com.library.auth;

import android.app.Activity;
import android.content.Intent;

import com.library.auth.platform.QQExecutor;
import com.library.auth.platform.WechatExecutor;
import com.library.auth.platform.WeiboExecutor;
import com.library.auth.pojo.QQSharePOJO;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/**
 * 第三方授权封装
 */
public class AuthAPI {

    private Activity mContext;
    private WeiboExecutor mWeiboExecutor;

    private QQExecutor mQQExecutor;

    private WechatExecutor mWechatExecutor;

    /**
     * All three executors are built at once, so each platform's setup code runs for this Activity
     * even if the caller uses only one platform.
     */
    public AuthAPI(Activity context) {
        this.mContext = context;
        this.mWeiboExecutor = new WeiboExecutor(context);
        this.mQQExecutor = new QQExecutor(context);
        this.mWechatExecutor = new WechatExecutor(context);
    }

    /**
     * 微博授权登陆
     * @param listener
     */
    public void loginByWeibo(AuthListener listener) {
        mWeiboExecutor.login(listener);
    }

    /**
     * QQ授权登陆
     * @param listener
     */
    public void loginByQQ(AuthListener listener) {
        mQQExecutor.login(listener);
    }

    /**
     * 微信授权登陆
     * @param listener
     */
    public void loginByWechat(AuthListener listener) {
        mWechatExecutor.login(listener);

    }


    /**
     * 微博分享
     * @param message
     * @param listener
     */
    public void shareByWeibo(WeiboMultiMessage message, AuthListener listener) {
        mWeiboExecutor.share(message, listener);
    }

    /**
     * 分享到QQ
     * @param pojo
     * @param listener
     */
    public void shareByQQ(boolean isQzone, QQSharePOJO pojo, AuthListener listener) {
        mQQExecutor.share(isQzone, pojo, listener);
    }

    /**
     * 微信分享
     * @param req
     */
    public void shareByWechat(SendMessageToWX.Req req) {
        mWechatExecutor.share(req);
    }

    /**
     * 检测是否安装微信
     * @return
     */
    public boolean isWXAppInstalled(){
        return mWechatExecutor != null ? mWechatExecutor.isWXAppInstalled() : false;
    }


    /**
     * 微博分享接收参数
     * @param intent
     */
    public void onNewIntent(Intent intent) {
        mWeiboExecutor.onNewIntent(intent);
    }

    /**
     * 转发授权与分享的回调结果
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, String mOperationType) {

        // This overload passes a null listener, so QQ keeps the listener stored by the last login
        // or share call.
        if (mOperationType.equals("qq")){
            //这里比较关键，第三方回调必须实现
            mQQExecutor.onActivityResult(requestCode, resultCode, data, null);
        }
        // Weibo gets the result whatever the operation type, so a QQ result also reaches the Weibo
        // SSO handler.
        mWeiboExecutor.onActivityResult(requestCode, resultCode, data);

    }


    /**
     * Routes results the same way as the four-argument overload, but a non-null listener replaces
     * the QQ listener stored by login or share before the SDK parses the result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, String mOperationType, AuthListener listener) {

        if (mOperationType.equals("qq")){
            //这里比较关键，第三方回调必须实现
            mQQExecutor.onActivityResult(requestCode, resultCode, data, listener);
        }
        mWeiboExecutor.onActivityResult(requestCode, resultCode, data);

    }
}
