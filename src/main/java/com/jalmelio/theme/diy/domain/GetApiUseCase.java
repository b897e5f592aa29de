package com.jalmelio.theme.diy.domain;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.jalmelio.theme.diy.data.api.ApiRequest;
import com.jalmelio.theme.diy.data.api.ApiService;

import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

/**
 * Plain GETs through ApiService: the data part of the answer is turned into the given class.
 * A relative url resolves against C.getApiBase(); onNext runs on the main thread.
 */
public class GetApiUseCase {

    private static class ApiServiceSingletonHolder {
        static ApiService instance = ApiRequest.getInstance().create(ApiService.class);
    }

    public static ApiService api() {
        return ApiServiceSingletonHolder.instance;
    }

    public static <T> Observable<T> get(String url, Map<String, String> options, Class<T> cls) {
        return ApiRequest.observableHandle(api().getMxApiData(url, options)).map(fromJson(cls));
    }

    public static <T> Observable<T> get(String url, Class<T> cls) {
        return ApiRequest.observableHandle(api().getMxApiData(url)).map(fromJson(cls));
    }

    private static <T> Func1<JsonElement, T> fromJson(final Class<T> cls) {
        return new Func1<JsonElement, T>() {
            @Override
            public T call(JsonElement data) {
                return new Gson().fromJson(data, cls);
            }
        };
    }
}
