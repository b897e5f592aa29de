/*
 * Retrofit interface for the self-update check.
 */
package com.jalmelio.sdk.update.http;

import com.jalmelio.sdk.update.pojo.UpdatePoJo;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 自更新接口
 */
public interface ApiService {

    /**
     * A relative path, resolved against HttpRequest's base directory. The map entries, channel and
     * third are all sent as query parameters, with third written as "true" or "false".
     */
    @GET("json.php?do=Update")
    Call<UpdatePoJo> getUpdateData(@QueryMap Map<String, String> mobileParams,
                                   @Query("channel") String channel, @Query("third") boolean third);
}
