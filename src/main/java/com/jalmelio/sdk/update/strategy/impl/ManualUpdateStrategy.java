/*
 * Requests on every check and keeps no state, so save does nothing.
 */
package com.jalmelio.sdk.update.strategy.impl;

import com.jalmelio.sdk.update.strategy.UpdateStrategy;

/**
 * 手动更新，每次都请求
 */
public class ManualUpdateStrategy extends UpdateStrategy {

    @Override
    protected boolean isTimeToRequest() {
        return true;
    }

    @Override
    protected void save(boolean isFetchVersionSuccess) {

    }
}
