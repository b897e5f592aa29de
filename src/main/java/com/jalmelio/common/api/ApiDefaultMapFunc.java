package com.jalmelio.common.api;

import com.jalmelio.common.api.data.ApiResultEntity;

import rx.functions.Func1;

/**
 * Any code other than 200 becomes an ApiException carrying the server's code and message, which
 * subscribers receive through onError instead of onNext. A 200 answer yields data as received.
 */
public class ApiDefaultMapFunc<T> implements Func1<ApiResultEntity<T>, T> {
    @Override
    public T call(ApiResultEntity<T> tApiResultEntity) {
        if (tApiResultEntity.code != 200) { //服务器异常
            throw new ApiException(tApiResultEntity.code, tApiResultEntity.message);
        }
        return tApiResultEntity.data;
    }
}
