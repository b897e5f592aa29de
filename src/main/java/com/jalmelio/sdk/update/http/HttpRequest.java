/*
 * Lazily creates one Retrofit for the self-update check, built from the update URL with Gson for
 * response bodies. Callers get it through getInstanse().getRetrofit().
 */
package com.jalmelio.sdk.update.http;

import com.jalmelio.sdk.update.UpdateConfig;

import okhttp3.HttpUrl;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 自更新的Retrofit, 以更新接口所在目录为baseUrl
 */
public class HttpRequest {
    /**
     * Volatile, so the double-checked locking in getInstanse() never exposes a half-built instance
     * to another thread.
     */
    private static volatile HttpRequest mInstance;
    private Retrofit mRetrofit;

    private HttpRequest() {
        mRetrofit = new Retrofit.Builder()
                .baseUrl(HttpUrl.parse(UpdateConfig.getUpdateUrl()).resolve("./"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static HttpRequest getInstanse() {
        if (mInstance == null) {
            synchronized (HttpRequest.class) {
                if (mInstance == null) {
                    mInstance = new HttpRequest();
                }
            }
        }
        return mInstance;
    }

    public Retrofit getRetrofit() {
        return mRetrofit;
    }
}
