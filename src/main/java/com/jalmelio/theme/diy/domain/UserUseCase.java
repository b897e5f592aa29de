/*
 * Exposes fetching the user profile and uploading logs as Rx streams over a lazily created
 * Retrofit service. Each call takes a full request URL and sends it through the shared service. It
 * then passes the enveloped ApiResultEntity stream to ApiRequest.observableHandle, which yields a
 * stream of the payload type alone.
 */
package com.jalmelio.theme.diy.domain;

import com.jalmelio.common.api.data.ApiResultEntity;
import com.jalmelio.theme.diy.data.api.ApiRequest;
import com.jalmelio.theme.diy.webview.pojo.SignUserPOJO;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

public class UserUseCase {
    public static Observable<SignUserPOJO> getUserprofile(String url) {
        return ApiRequest.observableHandle(userApi().getUserprofile(url));
    }

    public interface UserRemoteApi {

        @GET
        Observable<ApiResultEntity<SignUserPOJO>> getUserprofile(@Url String url);

        /**
         * The contents parameter goes into the query string even though the request is a POST, so
         * the log text travels in the URL.
         */
        @POST
        Observable<ApiResultEntity<Boolean>> sendLogToServer(@Url String url, @Query("contents") String content);

    }

    /**
     * Holder idiom: the service is built on the first userApi() call, and JVM class initialization
     * guarantees a single instance.
     */
    private static class UserApiSingletonHolder {
        static UserRemoteApi instance = ApiRequest.getInstance().create(UserRemoteApi.class);
    }


    public static UserRemoteApi userApi() {
        return UserApiSingletonHolder.instance;
    }

    public static Observable<Boolean> sendLogToServer(String url, String content) {
        return ApiRequest.observableHandle(userApi().sendLogToServer(url, content));
    }
}
