/*
 * Entry point for account operations. Each method calls the Retrofit interface, unwraps the
 * response envelope, runs the request on the io scheduler and delivers the result on the main
 * thread. Login methods also save the returned auth info and broadcast a logged-in state, so that
 * every LocalManager reloads; logout clears storage and broadcasts a logged-out state. Profile
 * saving sends only the non-empty fields. Nothing runs until the returned Observable is
 * subscribed.
 */
package com.jalmelio.mxauth.srv;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jalmelio.common.api.ApiDefaultMapFunc;
import com.jalmelio.common.api.data.ApiResultEntity;
import com.jalmelio.mxauth.entity.RegionInfo;
import com.jalmelio.mxauth.entity.UserAuthInfo;
import com.jalmelio.mxauth.entity.UserProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 授权相关接口
 */
public class MxAuth {

    private Context mContext;

    private static class SingletonHolder {
        static final MxAuth instance = new MxAuth();
    }

    public static MxAuth getInstance(Context context) {
        return SingletonHolder.instance.init(context);
    }

    private MxAuth init(Context context) {
        // Assigned again on every getInstance call; with the application context it is the same
        // object each time.
        mContext = context.getApplicationContext();
        return this;
    }

    /**
     * 登出
     */
    public void logout() {
        // Storage is cleared before the broadcast, since receivers rebuild their state from
        // storage.
        LocalManager.getInstance(mContext).clearAuthInfo();
        // No auth info is passed, because with isLogin false the intent carries no payload.
        MxAuthStateReceiver.sendBroadcast(mContext, false, null);
    }

    /**
     * 账号登录
     */
    public Observable<UserAuthInfo> mxLogin(CharSequence username, CharSequence password) {
        return loginResultHandle(RemoteApiManager.api().login(username, password));
    }

    /**
     * QQ登录
     */
    public Observable<UserAuthInfo> qqLogin(String openId, String accessToken) {
        return loginResultHandle(RemoteApiManager.api().loginQq(openId, accessToken));
    }

    /**
     * 微信登录
     */
    public Observable<UserAuthInfo> wechatLogin(String code, String debuggable) {
        return loginResultHandle(RemoteApiManager.api().loginWechat(code, debuggable));
    }

    /**
     * 微博登录
     */
    public Observable<UserAuthInfo> weiboLogin(String openId, String accessToken) {
        return loginResultHandle(RemoteApiManager.api().loginWeibo(openId, accessToken));
    }

    /**
     * 获取个人信息
     */
    public Observable<UserProfile> getProfile() {
        return observableHandle(RemoteApiManager.api().getProfile());
    }

    /**
     * 获取全国省市数据
     */
    public Observable<ArrayList<RegionInfo>> getRegion() {
        return observableHandle(RemoteApiManager.api().getRegion());
    }

    /**
     * 修改密码
     */
    public Observable<Boolean> modifyPassword(String oldPassword, String newPassword) {
        return observableHandle(RemoteApiManager.api().modifyPassword(oldPassword, newPassword));
    }

    /**
     * 设置头像
     */
    public Observable<Boolean> setAvatar(String imgFileSrc) {
        File file = new File(imgFileSrc);
        // OkHttp reads the file when the body is written, not here, so a missing path fails only
        // once the request is sent; the content type is JPEG whatever the file holds.
        RequestBody imgFile = RequestBody.create(MediaType.parse("image/jpeg"), file);

        return observableHandle(RemoteApiManager.api().setAvatar(imgFile));
    }

    /**
     * 设置封面
     */
    public Observable<Boolean> setCover(String imgFileSrc) {
        File file = new File(imgFileSrc);
        RequestBody imgFile = RequestBody.create(MediaType.parse("image/jpeg"), file);

        return observableHandle(RemoteApiManager.api().setCover(imgFile));
    }

    /**
     * 检测手机是否绑定
     */
    public Observable<Boolean> bindend() {

        return observableHandle(RemoteApiManager.api().getBindPhone());
    }

    /**
     * 保存个人信息
     */
    public Observable<Boolean> saveProfile(UserProfile.EditUserProfile userProfile) {
        Map<String, String> profileMap = new HashMap<>();


        // Gender is sent as its index in the fixed list, so "男" becomes "1" and text not in the
        // list becomes "0".
        if (!TextUtils.isEmpty(userProfile.gender)) profileMap.put("gender",
                String.valueOf(userProfile.getGenderPosition()));
        if (!TextUtils.isEmpty(userProfile.birthday)) profileMap.put("birthday",
                userProfile.birthday);
        // The province text only decides whether to send; the values sent are the numeric pid and
        // cid, and city goes along even if its text is empty.
        if (!TextUtils.isEmpty(userProfile.province)) {
            profileMap.put("province", String.valueOf(userProfile.pid));
            profileMap.put("city", String.valueOf(userProfile.cid));
        }
        if (!TextUtils.isEmpty(userProfile.slogan)) {
            profileMap.put("slogan", userProfile.slogan);
        }
        if (!TextUtils.isEmpty(userProfile.nickname)) {
            profileMap.put("nickname", userProfile.nickname);
        }

        Log.d("TMP", profileMap.toString());

        // Empty fields are left out of the query entirely.
        return observableHandle(RemoteApiManager.api().saveProfile(profileMap));
    }

    /**
     * 标准的对接口回传数据的处理方法
     */
    public <T> Observable<T> observableHandle(Observable<ApiResultEntity<T>> observable) {
        // ApiDefaultMapFunc maps each envelope to its payload; the call itself runs on the io pool
        // and subscribers receive results on the main thread.
        return observable
                .map(new ApiDefaultMapFunc<T>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Observable<UserAuthInfo> loginResultHandle(
            Observable<ApiResultEntity<UserAuthInfo>> observable) {
        return observableHandle(observable)
                .map(new Func1<UserAuthInfo, UserAuthInfo>() {
                    @Override
                    public UserAuthInfo call(UserAuthInfo result) {
                        // Saved before broadcasting, because the receiver takes the token and user
                        // from storage, not from the intent.
                        LocalManager.getInstance(mContext).saveAuthInfo(result);

                        MxAuthStateReceiver.sendBroadcast(mContext, true, result);

                        return result;
                    }
                });
    }
}
