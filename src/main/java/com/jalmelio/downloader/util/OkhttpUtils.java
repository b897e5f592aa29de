/*
 * Sends report requests for a download with OkHttp, to one URL or to a list of them, without
 * waiting for the results. getRequest picks GET or POST from the entity's reportMethod, and both
 * report methods enqueue the call asynchronously and only log whether it succeeded. Nothing is
 * returned to the caller, and a null entity, an empty URL list or an unrecognized method simply
 * sends nothing.
 */
package com.jalmelio.downloader.util;

import com.jalmelio.downloader.FileEntity;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * description :okhttputils
 * <p/>
 * usage : okhttp封装 ， get,  post请求调用
 */
public class OkhttpUtils {
    /**
     * getRequest chooses the method from the strings "get" and "post", not from these values.
     */
    public static final int GET = 0;//get 请求方式
    public static final int POST = 1;//post 请求方式

    public static void reportDataList(FileEntity fileEntity, List<String> urls, Map<String, String> params) {

        LogUtils.e(" reportDataList()" + ".list" + (urls != null ? urls.size() : 0));
        if (fileEntity == null) {
            return;
        }

        OkHttpClient client = new OkHttpClient();

        if (urls == null || urls.size() <= 0) {
            return;
        }

        // Each URL gets its own asynchronous call with the same params; a URL for which no request
        // can be built is skipped, and the rest are still sent.
        for (int i = 0; i < urls.size(); i++) {
            String url = urls.get(i);
            Request request = getRequest(url, fileEntity.reportMethod, params);//请求
            if (request == null) {
                continue;
            }
            Call call = client.newCall(request);//构建请求并加入队列

            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Failures are only logged and never retried.
                    LogUtils.w(" post reportDataList 200 失败");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    LogUtils.w("post reportDataList 200 成功");
                    // Closing the response releases its connection; the body is never read.
                    response.close();
                }
            });
        }
    }

    public static void reportDataString(FileEntity fileEntity, String url, Map<String, String> params) {

        if (fileEntity == null) {
            return;
        }

        OkHttpClient client = new OkHttpClient();

        Request request = getRequest(url, fileEntity.reportMethod, params);//请求
        if (request == null) {
            return;
        }
        Call call = client.newCall(request);//构建请求并加入队列

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.w("post reportDataString 200 失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtils.w("post reportDataString 200 成功");
                response.close();
            }
        });
    }


    public static Request getRequest(String url, String reportMethod, Map<String, String> params) {
        Request request = null;
        // The match is case-sensitive, so "GET" or any other value leaves request null and the
        // callers send nothing; GET requests ignore params entirely.
        if ("get".equals(reportMethod)) {
            //没有添加参数
            request = new Request.Builder().url(url).build();

        } else if ("post".equals(reportMethod)) {
            FormBody.Builder builder = new FormBody.Builder();
            FormBody formBody = null;
            // With null params an empty form body is still posted; e.g. params {a=1, b=2} become
            // the form-encoded body a=1&b=2.
            if (params != null) {
                //把参数 添加到formBody 中
                Set<String> strings = params.keySet();
                for (String key : strings) {
                    String value = params.get(key);
                    builder.add(key, value);
                }

                formBody = builder.build();
            }
            request = new Request.Builder().url(url).post(formBody != null ? formBody : builder.build()).build();
        }
        return request;
    }
}
