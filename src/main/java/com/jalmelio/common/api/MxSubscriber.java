package com.jalmelio.common.api;

import rx.Subscriber;

/**
 * 描述： 定义的ApiSubsriber
 */
public abstract class MxSubscriber<T> extends Subscriber<T> {

    protected abstract void onError(ApiException e);

    @Override
    public void onError(Throwable e) {
        // Every error other than ApiException is wrapped. Because api has the static type
        // ApiException, the call below goes to the abstract overload and does not recurse.
        ApiException api = e instanceof ApiException ? (ApiException) e : new ApiException(e);
        onError(api);
    }
}
