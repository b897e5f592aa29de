/*
 * Builds, on first use, the shared Retrofit of the contents server, with OkHttp timeouts, Gson
 * bodies and RxJava call adapters. observableHandle is the standard pipeline for its Observables.
 * It unwraps each ApiResultEntity through ApiDefaultMapFunc, subscribes on the io scheduler and
 * delivers on the Android main thread.
 */
package com.jalmelio.theme.diy.data.api;

import com.jalmelio.common.api.ApiDefaultMapFunc;
import com.jalmelio.common.api.data.ApiResultEntity;
import com.jalmelio.theme.diy.C;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The Retrofit of the contents server. It is built on the first getInstance() call with the API
 * base of that moment, so relative @Url values resolve against C.getApiBase().
 */
public class ApiRequest {

    /**
     * Both timeouts are in seconds, applied with TimeUnit.SECONDS. The read timeout is not set, so
     * it keeps OkHttp's default.
     */
    private static final int CONNECT_TIMEOUT = 10;
    private static final int SEND_TIMEOUT = 10;

    private static Retrofit sRetrofit;

    /**
     * Synchronized, so the client and Retrofit are built only once, even if several threads make
     * the first call together.
     */
    public static synchronized Retrofit getInstance() {
        if (sRetrofit == null) {
            OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
            builder.connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);
            builder.writeTimeout(SEND_TIMEOUT, TimeUnit.SECONDS);

            // The base URL is taken once, here. If C.getApiBase() changes later, the change does
            // not reach this Retrofit.
            sRetrofit = new Retrofit.Builder().client(builder.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .baseUrl(C.getApiBase())
                    .build();
        }
        return sRetrofit;
    }

    /**
     * 标准的对接口回传数据的处理方法
     */
    public static <T> Observable<T> observableHandle(Observable<ApiResultEntity<T>> observable) {
        // The order matters. subscribeOn(io) makes the request and the mapping run off the main
        // thread, and observeOn(mainThread) delivers each result and error where UI code can
        // handle it.
        return observable
                .map(new ApiDefaultMapFunc<T>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
