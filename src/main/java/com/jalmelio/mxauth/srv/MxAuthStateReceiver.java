/*
 * Carries login-state changes between processes as a package-scoped broadcast. sendBroadcast packs
 * a flag and, when logged in, the auth JSON; onReceive rebuilds an auth object from them and hands
 * it to its single listener.
 */
package com.jalmelio.mxauth.srv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalmelio.mxauth.entity.UserAuthInfo;

/**
 * 授权状态改变的广播
 */
public class MxAuthStateReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.jalmelio.mxauth.state.broadcast";
    public static final String KEY_IS_LOGIN = "isLogin";
    public static final String KEY_AUTH_STR = "authStr";

    private OnAuthStateChangedListener mListener;

    public static void sendBroadcast(Context context,
                                     Boolean isLogin,
                                     UserAuthInfo authInfo) {
        Intent intent = new Intent(ACTION);
        // setPackage limits delivery to receivers in this app's package.
        intent.setPackage(context.getPackageName());
        intent.putExtra(KEY_IS_LOGIN, isLogin);
        // isLogin is a boxed Boolean, so passing null throws on unboxing here.
        if (isLogin && authInfo != null) {
            intent.putExtra(KEY_AUTH_STR, authInfo.toString());
        }

        context.sendBroadcast(intent);
    }

    /**
     * 广播接收
     */
    public MxAuthStateReceiver(OnAuthStateChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (ACTION.equals(intent.getAction()) && mListener != null) {
            UserAuthInfo authInfo = null;
            // Parsing failures are swallowed, leaving authInfo null so that the listener is not
            // called; a logout always yields a fresh default object.
            try {
                boolean isLogin = intent.getBooleanExtra(KEY_IS_LOGIN, false);

                if (isLogin) {
                    String authInfoStr = intent.getStringExtra(KEY_AUTH_STR);

                    authInfo = UserAuthInfo.fromJson(authInfoStr);
                } else {
                    authInfo = new UserAuthInfo();
                }

            } catch (Exception e) {
            }

            if (authInfo != null) {
                mListener.onAuthStateChanged(authInfo);
            }
        }
    }

    /**
     * 状态改变回调接口
     */
    public interface OnAuthStateChangedListener {
        void onAuthStateChanged(UserAuthInfo authInfo);
    }
}
