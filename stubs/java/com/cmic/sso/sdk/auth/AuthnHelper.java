/*
 * Stand-in for the China Mobile one-tap login SDK (a vendor jar that no registry serves), only the
 * members the app calls. The real SDK reads the SIM's number through the operator network; this
 * one takes the device's line number (TelephonyManager.getLine1Number). Pre-fetch answers
 * "103000" when there is a number; a token is then "cmcc.<number>.<random>", which the account
 * stand-in server (stubs/server AccountApi) turns back into the number. Callbacks come at once,
 * on the calling thread.
 */
package com.cmic.sso.sdk.auth;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class AuthnHelper {

    public static final String SUCCESS = "103000";
    /** no SIM number to read */
    public static final String NO_NUMBER = "200010";
    /** getTokenExp before a successful umcLoginPre */
    public static final String NOT_PREFETCHED = "200023";

    private static AuthnHelper sInstance;

    private Context mContext;
    private String mPrefetched;

    public static synchronized AuthnHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AuthnHelper();
        }
        sInstance.mContext = context.getApplicationContext();
        return sInstance;
    }

    public void umcLoginPre(String appId, String appKey, TokenListener listener) {
        mPrefetched = lineNumber();
        listener.onGetTokenComplete(result(TextUtils.isEmpty(mPrefetched) ? NO_NUMBER : SUCCESS, null));
    }

    public void getTokenExp(String appId, String appKey, String authType, TokenListener listener) {
        String number = lineNumber();
        if (TextUtils.isEmpty(number) || !number.equals(mPrefetched)) {
            listener.onGetTokenComplete(result(TextUtils.isEmpty(number) ? NO_NUMBER : NOT_PREFETCHED, null));
            return;
        }
        listener.onGetTokenComplete(result(SUCCESS, "cmcc." + number + "." + UUID.randomUUID().toString().replace("-", "")));
    }

    private String lineNumber() {
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    private static JSONObject result(String resultCode, String token) {
        JSONObject json = new JSONObject();
        try {
            json.put("resultCode", resultCode);
            if (token != null) {
                json.put("token", token);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
