package com.jalmelio.sdk.statistics.event.http;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {
    /**
     * The full URL is passed per call. Fields go as query parameters and the serialized events go
     * as the raw body, encrypted by EncryptInterceptor.
     */
    @POST
    Call<byte[]> report(@Url String url,
                        @Query("app") String app,
                        @Query("key") String key,
                        @Query("flag") String flag,
                        @Query("act") String act,
                        @Query("type") String type,
                        @Query("version") String version,
                        @Query("child") String child,
                        @Body byte[] data);
}
