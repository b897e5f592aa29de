/*
 * Retrofit GET calls against a full URL, with or without query parameters, that emit the response
 * as raw Gson JSON inside ApiResultEntity for callers to parse.
 */
package com.jalmelio.theme.diy.data.api;

import com.google.gson.JsonElement;
import com.jalmelio.common.api.data.ApiResultEntity;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

public interface ApiService {

    @GET
    Observable<ApiResultEntity<JsonElement>>getMxApiData(@Url String url, @QueryMap Map<String, String> options);

    @GET
    Observable<ApiResultEntity<JsonElement>>getMxApiData(@Url String url);
}
