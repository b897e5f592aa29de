package com.jalmelio.mxauth.account.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jalmelio.common.deviceinfo.DeviceInfo;
import com.jalmelio.mxauth.account.entity.MxAccount;
import com.jalmelio.mxauth.account.utils.EncryptUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds shared query parameters to every request and then signs them, together with the fields of
 * a form body, into the URL. The sign must stay the last parameter added.
 */
public class ApiInterceptor implements Interceptor {

    private Context mContext;
    private Random mRandom;

    private static class SingletonHolder{
        static final ApiInterceptor instance = new ApiInterceptor();
    }

    public static ApiInterceptor getInstance(){
        return SingletonHolder.instance;
    }

    /**
     * Must run before the first request, because intercept reads mContext for the package name.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();
        mRandom = new Random();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        HttpUrl.Builder urlBuilder = request.url().newBuilder();

        // The token is added only for a logged-in user. setQueryParameter replaces any token
        // already present in the URL.
        if(!TextUtils.isEmpty(MxAccount.getToken()))
            urlBuilder.setQueryParameter("token", MxAccount.getToken());

        if(mContext != null)
            urlBuilder.setQueryParameter("mobileInfo", DeviceInfo.getInstance(mContext).getSummaryString());

        urlBuilder.setQueryParameter("package", mContext.getPackageName());
        // The value is in seconds, not milliseconds: 1234567 ms gives "1234".
        long time = System.currentTimeMillis()/1000;
        urlBuilder.setQueryParameter("timestamp", time+"") ;

        HttpUrl url = urlBuilder.build();

        Map<String,String> params = new HashMap<>();

        // Every named query parameter feeds the sign. For a repeated name, only its first value is
        // taken.
        Set<String> paramenters = url.queryParameterNames();
        Iterator<String> iterator = paramenters.iterator();
        while(iterator.hasNext()) {
            String key = iterator.next();
            if(!TextUtils.isEmpty(key)){
                String value = url.queryParameter(key);
                params.put(key,value);
            }
        }
        // The fields of a form body feed the sign too, decoded like the query values above.
        if(request.body() instanceof FormBody) {
            FormBody form = (FormBody) request.body();
            for(int i = 0; i < form.size(); i++)
                params.put(form.name(i), form.value(i));
        }
        String mapString = EncryptUtils.getMapString(params);
        String sign = EncryptUtils.doEncrypt(mapString);

        // The sign is added after the digest is computed, so it is not part of its own input. Any
        // parameter added after this point would be unsigned.
        HttpUrl.Builder signBuilder = url.newBuilder();
        signBuilder.setQueryParameter("sign",sign);

        Request newRequest = request.newBuilder()
                .method(request.method(), request.body())
                .url(signBuilder.build())
                .build();

        // only the path is logged, the query carries the token and the sign
        Log.i("leain","newRequest.url  ========mxauth========    "+newRequest.url().encodedPath());

        return chain.proceed(newRequest);
    }
}
