/*
 * Bound service exposing one binder call that asks the operator SDK to pre-fetch the phone number
 * and records in a static flag whether that succeeded. Login screens read the flag when they open
 * to decide whether to offer one-tap login.
 */
package com.jalmelio.mxauth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.TokenListener;

import org.json.JSONObject;

/**
 * 移动一键登录预取号服务；预取号成功后才显示一键登录/绑定的入口
 */
public class IUmcPreService extends Service {

    public static final String APP_ID = "YOUR_APP_ID";
    public static final String APP_KEY = "YOUR_APP_KEY";

    /**
     * 预取号是否成功（"103000"）
     */
    public static volatile boolean isUmcPreSuccess = false;

    /**
     * Returned from onBind; each umcLoginPre call starts a new pre-fetch, and its result arrives
     * later through the listener.
     */
    private final IUmcPre.Stub mBinder = new IUmcPre.Stub() {
        @Override
        public void umcLoginPre() {
            AuthnHelper.getInstance(IUmcPreService.this).umcLoginPre(APP_ID, APP_KEY, new TokenListener() {
                @Override
                public void onGetTokenComplete(JSONObject jsonObject) {
                    // Overwritten on every result, so a later failure or null response turns the
                    // flag back to false; volatile so screens see a write made on whatever thread
                    // the SDK calls back on.
                    isUmcPreSuccess = jsonObject != null && "103000".equals(jsonObject.optString("resultCode"));
                }
            });
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
