/*
 * Builds one Retrofit client over OkHttp with 10-second connect and write timeouts, Gson
 * conversion and RxJava adapters, and exposes the declared endpoints through api(). Every request
 * passes an interceptor that adds the current account token and a device summary as query
 * parameters. The client and the API proxy are created lazily through holder classes on first use.
 * init(Application) only supplies the context the interceptor needs for device info; without it,
 * mobileInfo is sent as the text "null".
 */
package com.jalmelio.mxauth.srv;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.jalmelio.common.api.data.ApiResultEntity;
import com.jalmelio.common.deviceinfo.DeviceInfo;
import com.jalmelio.mxauth.C;
import com.jalmelio.mxauth.account.entity.MxAccount;
import com.jalmelio.mxauth.entity.RegionInfo;
import com.jalmelio.mxauth.entity.UserAuthInfo;
import com.jalmelio.mxauth.entity.UserProfile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * 远程接口管理器
 */
public class RemoteApiManager {
    private final static String TAG = RemoteApiManager.class.getName();
    private Context mContext;

    /**
     * In seconds; the read timeout is left at OkHttp's default.
     */
    private static final int CONNECT_TIMEOUT = 10;
    private static final int SEND_TIMEOUT = 10;
    private Retrofit retrofit;

    private RemoteApiManager() {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder()
                .addInterceptor(new ApiInterceptor());

        builder.connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);
        builder.writeTimeout(SEND_TIMEOUT, TimeUnit.SECONDS);

        // Relative endpoint paths resolve against this base; the region call uses an absolute URL,
        // and the bind-phone path starts with "/", which replaces the base URL's path.
        retrofit = new Retrofit.Builder().client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(C.getApiBase())
                .build();
    }

    /**
     * Must run before requests if the device summary is to be attached, since the interceptor
     * reads mContext on every call.
     */
    public void init(Application context) {
        mContext = context.getApplicationContext();
    }

    /**
     * 单例
     */
    public static class SingletonHolder {
        public static RemoteApiManager instance = new RemoteApiManager();
    }

    /**
     * 获取远程数据接口
     */
    public static RemoteApi api() {
        return RemoteApiSingletonHolder.instance;
    }

    private static class RemoteApiSingletonHolder {
        /**
         * Created on the first api() call, which also triggers construction of the client above.
         */
        static final RemoteApi instance = SingletonHolder.instance.retrofit.create(RemoteApi.class);
    }

    /**
     * 接口
     */
    public interface RemoteApi {
        /**
         * 账号登录
         */
        @GET("accounts.php?do=Login.Jalmelio")
        Observable<ApiResultEntity<UserAuthInfo>> login(@Query("username") CharSequence username, @Query("password") CharSequence password);

        /**
         * QQ登录
         */
        @GET("accounts.php?do=Login.Qq")
        Observable<ApiResultEntity<UserAuthInfo>> loginQq(@Query("openid") CharSequence openId, @Query("access_token") CharSequence accessToken);

        /**
         * 微信登录
         */
        @GET("accounts.php?do=Login.Wechat")
        Observable<ApiResultEntity<UserAuthInfo>> loginWechat(@Query("code") CharSequence code, @Query("debuggable") CharSequence debuggable);

        /**
         * 微博登录
         */
        @GET("accounts.php?do=Login.Weibo")
        Observable<ApiResultEntity<UserAuthInfo>> loginWeibo(@Query("openid") CharSequence openId, @Query("access_token") CharSequence accessToken);

        /**
         * 用户资料
         */
        @GET("accounts.php?do=Profile.Get")
        Observable<ApiResultEntity<UserProfile>> getProfile();


        /**
         * 检测手机是否绑定
         */
        @GET("/growth.php?do=Lrqd.Task&type=bindPhone")
        Observable<ApiResultEntity<Boolean>> getBindPhone();
        
        /**
         * 保存用户信息
         */
        @GET("accounts.php?do=Profile.Modify")
        Observable<ApiResultEntity<Boolean>> saveProfile(@QueryMap Map<String, String> profileMap);

        /**
         * 设置封面
         */
        @Multipart
        @POST("accounts.php?do=Profile.Thumb")
        Observable<ApiResultEntity<Boolean>> setCover(@Part("file\"; filename=\"image.jpg") RequestBody imgFile);

        /**
         * 设置头像
         */
        @Multipart
        @POST("accounts.php?do=Profile.Avatar")
        Observable<ApiResultEntity<Boolean>> setAvatar(@Part("file\"; filename=\"image.jpg") RequestBody imgFile);

        /**
         * Absolute URL, so this call bypasses the base URL, though the interceptor still adds the
         * token and device info.
         */
        @GET("http://mobile.example/json.php?do=User.Misc.Location")
        Observable<ApiResultEntity<ArrayList<RegionInfo>>> getRegion();

        /**
         * Both passwords go in the query string of a GET request, as the login credentials do.
         */
        @GET("accounts.php?do=Password.Modify")
        Observable<ApiResultEntity<Boolean>> modifyPassword(@Query("password_old") String oldPassword,
                                                            @Query("password_new") String newPassword);
    }

    /**
     * API token拼接拦截器
     */
    public class ApiInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request oldRequest = chain.request();
            // setQueryParameter replaces any existing value, so a token already in the URL is
            // overwritten by the account's current one.
            HttpUrl.Builder builder = oldRequest.url().newBuilder()
                    .setQueryParameter("token", MxAccount.getToken());
            // Default when no context was supplied; the real summary overwrites it below.
            builder.setQueryParameter("mobileInfo", "null");
            if (mContext != null)
                builder.setQueryParameter("mobileInfo", DeviceInfo.getInstance(mContext).getSummaryString());
            // Method and body are copied unchanged, and only the URL differs from the original
            // request.
            Request newRequest = oldRequest.newBuilder().method(oldRequest.method(), oldRequest.body())
                    .url(builder.build())
                    .build();

            // 只记录路径，查询参数里有 token 和密码
            Log.i("double", "==========kk=====newRequest.url()======" + newRequest.url().encodedPath());
            return chain.proceed(newRequest);
        }
    }
}
