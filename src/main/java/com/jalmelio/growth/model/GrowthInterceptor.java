/*
 * OkHttp interceptor that adds the device summary as query parameter "mobileInfo" to every request
 * passing through it and then lets the request go on.
 */
package com.jalmelio.growth.model;

import android.content.Context;

import com.jalmelio.common.deviceinfo.DeviceInfo;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 积分接口的公共参数：每个请求都带上设备信息 mobileInfo
 */
public class GrowthInterceptor implements Interceptor {

    private Context mContext;

    public GrowthInterceptor(Context context) {
        // Keeps only the application context, so the interceptor, which may outlive any screen,
        // holds no Activity.
        mContext = context.getApplicationContext();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url().newBuilder()
                .setQueryParameter("mobileInfo", DeviceInfo.getInstance(mContext).getSummaryString())
                .build();
        return chain.proceed(request.newBuilder().url(url).build());
    }
}
