/*
 * Supplies one shared Retrofit for account APIs, built on first use with the interceptor,
 * 10-second connect and write timeouts, Gson conversion and RxJava call adapters. observableHandle
 * hands request observables to MxAuth for the shared response handling.
 */
package com.jalmelio.mxauth.account.api;

import com.jalmelio.common.api.data.ApiResultEntity;
import com.jalmelio.mxauth.C;
import com.jalmelio.mxauth.account.MxAccountApplication;
import com.jalmelio.mxauth.srv.MxAuth;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;

/**
 * 账号接口的 Retrofit：公共参数与签名由 ApiInterceptor 添加
 */
public class ApiRequest {

    private static final int CONNECT_TIMEOUT = 10;
    private static final int SEND_TIMEOUT = 10;

    /**
     * Holder idiom: the Retrofit is built when getInstance first touches this class, and class
     * loading makes that happen once even across threads. The base URL is fixed at that moment, so
     * later changes to C.API_BASE don't reach it.
     */
    private static class SingletonHolder {
        static final Retrofit instance = new Retrofit.Builder()
                .client(new OkHttpClient.Builder()
                        .addInterceptor(ApiInterceptor.getInstance())
                        .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                        .writeTimeout(SEND_TIMEOUT, TimeUnit.SECONDS)
                        .build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(C.getApiBase())
                .build();
    }

    public static Retrofit getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 与 MxAuth 相同的处理：非 200 转为 ApiException，io 线程请求，主线程回调
     */
    public static <T> Observable<T> observableHandle(Observable<ApiResultEntity<T>> observable) {
        // Depends on MxAccountApplication.init having stored the app context first.
        return MxAuth.getInstance(MxAccountApplication.getAppContext()).observableHandle(observable);
    }
}
