/*
 * Builds, on first use, the single Retrofit used for model reports. It shares the event
 * collector's root address and sends the JSON as a String body through StringConverterFactory.
 */
package com.jalmelio.sdk.statistics.model.http;

import com.jalmelio.sdk.statistics.StatisticsConfig;
import com.jalmelio.sdk.statistics.model.http.converter.StringConverterFactory;

import okhttp3.HttpUrl;

import retrofit2.Retrofit;

/**
 * Retrofit for model reports: the JSON goes as a plain String body.
 */
public class ApiRequest {

    private static Retrofit sRetrofit;

    public static synchronized Retrofit getInstance() {
        if (sRetrofit == null) {
            // No client is set, so Retrofit uses a default OkHttpClient. Unlike the event
            // Retrofit, no EncryptInterceptor runs, and the body is sent as converted.
            sRetrofit = new Retrofit.Builder()
                    .baseUrl(HttpUrl.get(StatisticsConfig.getAlcUrl()).resolve("/"))
                    .addConverterFactory(StringConverterFactory.create())
                    .build();
        }
        return sRetrofit;
    }
}
