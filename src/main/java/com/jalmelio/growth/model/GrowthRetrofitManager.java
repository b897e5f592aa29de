/*
 * Holds one lazily built Retrofit proxy for GrowthTaskInterface in a static field. The first call
 * to getGrowthTaskListInterface builds an OkHttp client with GrowthInterceptor and connection
 * retry, adds Gson conversion and RxJava call adaptation against GrowthStaticUrl.BASE_URL, and
 * caches the proxy; later calls return the cache and ignore their context.
 */
package com.jalmelio.growth.model;

import android.content.Context;

import com.jalmelio.growth.config.GrowthStaticUrl;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 积分--Retrofit请求实现类的调用
 */

public class GrowthRetrofitManager {

    /**
     * Static-only holder; throwing here also stops reflective instantiation.
     */
    private GrowthRetrofitManager() {
        throw new AssertionError();
    }

    private static GrowthTaskInterface mGrowthCreditsInterface;

    private static void init(Context context) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new GrowthInterceptor(context))
                .retryOnConnectionFailure(true)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(GrowthStaticUrl.BASE_URL)
                .build();
        mGrowthCreditsInterface = retrofit.create(GrowthTaskInterface.class);
    }

    /**
     * 获取任务列表接口实例
     *
     * @param context 上下文
     * @return 任务列表接口实例
     */
    public static GrowthTaskInterface getGrowthTaskListInterface(Context context) {
        if (mGrowthCreditsInterface == null) {
            init(context);
        }

        return mGrowthCreditsInterface;
    }
}
