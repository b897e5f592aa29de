/*
 * Builds, on first use, the single Retrofit used for event reports. Its OkHttp client runs
 * EncryptInterceptor on each request, and ByteConverterFactory carries raw byte[] bodies both
 * ways.
 */
package com.jalmelio.sdk.statistics.event.http;

import com.jalmelio.sdk.statistics.StatisticsConfig;
import com.jalmelio.sdk.statistics.event.http.converter.ByteConverterFactory;
import com.jalmelio.sdk.statistics.event.http.interceptor.EncryptInterceptor;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Retrofit for event reports: byte[] bodies, encrypted on the way out.
 */
public class ApiRequest {

    private static Retrofit sRetrofit;

    /**
     * Synchronized, so concurrent first calls still build only one Retrofit.
     */
    public static synchronized Retrofit getInstance() {
        if (sRetrofit == null) {
            // The collector address is cut down to its root path "/". ApiService passes the full
            // URL with @Url on each call, so this base only has to be a valid root.
            sRetrofit = new Retrofit.Builder()
                    .baseUrl(HttpUrl.get(StatisticsConfig.getAlcUrl()).resolve("/"))
                    .client(new OkHttpClient.Builder().addInterceptor(new EncryptInterceptor()).build())
                    .addConverterFactory(ByteConverterFactory.create())
                    .build();
        }
        return sRetrofit;
    }
}
