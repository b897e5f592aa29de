/*
 * Describes a user account and keeps the session in SharedPreferences through static helpers. The
 * token is stored under sp_mx_token, the whole account object under sp_account, and a separate
 * access token and a WechatInfo object under their own keys. Login state comes only from whether
 * the stored token is non-empty. Logout clears the token and the account, asks LocalManager to
 * clear its auth info, and then broadcasts a logged-out state. Two helpers open the login and
 * phone-binding screens and expect a result back.
 */
package com.jalmelio.mxauth.account.entity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.library.auth.pojo.WechatInfo;
import com.library.auth.util.SharedPreferenceUtils;
import com.jalmelio.mxauth.account.MxAccountApplication;
import com.jalmelio.mxauth.account.ui.activities.AccountBindPhoneByCmccActivity;
import com.jalmelio.mxauth.account.ui.activities.AccountMainActivity;
import com.jalmelio.mxauth.entity.UserAuthInfo;
import com.jalmelio.mxauth.srv.LocalManager;
import com.jalmelio.mxauth.srv.MxAuthStateReceiver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用户信息
 *
 */
public class MxAccount {

    public String nickname;// 昵称
    public String phoneNumber;// 手机号
    public String email;// 邮箱
    public String wechat;// 微信
    public String qq;// QQ
    public String weibo;// 微博
    public String xiaomi;// 小米
    public String password;// 密码
    public boolean has_password;// 是否已经设置密码
    public String avatarUrl;// 用户头像
    public String sex;
    public String accountId;// 账号id
    public boolean hasPhoneNumber;// 是否绑定了手机
    public String token;// token
    public String qqToken;// qq的token
    public String weiboToken;// 微博的token
    public String wechatToken;//微信token
    public String access_token;

    /**
     * getToken falls back to an empty string, so a token that was never stored counts as logged
     * out. A non-empty token is not checked for expiry here.
     */
    public static boolean isLogin(){
        String token   = MxAccount.getToken();
        if(TextUtils.isEmpty(token)){
            return false;
        }else {
            return true;
        }
    }

    /**
     * The token and account are cleared first, so isLogin is already false when the broadcast goes
     * out with false and a fresh UserAuthInfo. Any exception is printed and swallowed, so a
     * failure part-way through leaves the earlier steps done and skips the broadcast.
     */
    public static void logout(){

        try {
            MxAccount.updateToken(null);
            MxAccount.updateAccountInfo(null);
            LocalManager.getInstance(MxAccountApplication.getAppContext()).clearAuthInfo();


            UserAuthInfo userAuthInfo = new UserAuthInfo();
            MxAuthStateReceiver.sendBroadcast(MxAccountApplication.getAppContext(),false,userAuthInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The result comes back to the caller's onActivityResult under request code 1011. from travels
     * as the source extra.
     */
    public static void bindPhone(Activity activity,String from) {
        Intent intent = new Intent(activity, AccountBindPhoneByCmccActivity.class);
        intent.putExtra("source", from);
        activity.startActivityForResult(intent, 1011);
    }

    /**
     * The result returns under request code 1001, with from as the source extra.
     */
    public static void login(Activity activity,String from){
        Intent intent = new Intent(activity, AccountMainActivity.class);
        intent.putExtra("source", from);
        activity.startActivityForResult(intent, 1001);
    }

    /**
     * Uses "other" as the source.
     */
    public static void login(Activity activity){
        login(activity, "other");
    }

    /**
     * Writes the key that getToken reads, and ApiInterceptor reads it through getToken, so the
     * next request carries the new token as its token query parameter.
     */
    public static void updateToken(String token){
        SharedPreferenceUtils.putString(MxAccountApplication.getAppContext(), "sp_mx_token", token);
    }

    public static String getToken(){
        return SharedPreferenceUtils.getString(MxAccountApplication.getAppContext(), "sp_mx_token", "");
    }

    /**
     * getAccountInfo and getUserInfo both read the object stored under sp_account.
     */
    public static void updateAccountInfo(MxAccount account){
        SharedPreferenceUtils.putObject(MxAccountApplication.getAppContext(), "sp_account", account);
    }

    public static MxAccount getAccountInfo(){
        return SharedPreferenceUtils.getObject(MxAccountApplication.getAppContext(), "sp_account", MxAccount.class);
    }

    /**
     * 获取用户信息
     */
    public static MxAccount getUserInfo(){
        return SharedPreferenceUtils.getObject(MxAccountApplication.getAppContext(), "sp_account", MxAccount.class);
    }

    public static void updateWechat(WechatInfo wechatInfo){
        SharedPreferenceUtils.putObject(MxAccountApplication.getAppContext(), "mx_account_wechat", wechatInfo);
    }

    public static WechatInfo getWechatInfo(){
        return SharedPreferenceUtils.getObject(MxAccountApplication.getAppContext(), "mx_account_wechat", WechatInfo.class);
    }

    /**
     * phoneNum must be non-null, because the matcher is built on it directly. The pattern needs a
     * leading 1 followed by exactly ten digits. For example, "10000000000" matches, while
     * "1000000000" (ten digits in all) and "20000000000" do not.
     */
    public static boolean isPhoneNumValid(String phoneNum){
        String regExp = "^1[0-9]{10}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(phoneNum);
        return m.matches();
    }

    @Override
    public String toString() {
        // Only the token, the account id and the phone-binding flag appear in the output.
        return "token=" + token + ",account_id=" + accountId + ",hasPhoneNumber=" + hasPhoneNumber;
    }

    /**
     * Uses a key separate from sp_mx_token, so isLogin and the request interceptor never see this
     * value.
     */
    public static void setAccessToken(String token){
        SharedPreferenceUtils.putString(MxAccountApplication.getAppContext(), "sp_mx_access_token", token);
    }

    public static String getAccessToken(){
        return SharedPreferenceUtils.getString(MxAccountApplication.getAppContext(), "sp_mx_access_token", "");
    }
}
