package com.jalmelio.sdk.statistics.model.strategy.impl;

import com.jalmelio.sdk.statistics.NetworkCheckingReceiver;
import com.jalmelio.sdk.statistics.model.ModelData;
import com.jalmelio.sdk.statistics.model.strategy.ModelReportStrategy;

/**
 * Sends a new model report at once; a failed one is stored (ic = 1) for the offline pass.
 */
public class OnlineModelReportStrategy extends ModelReportStrategy {

    @Override
    protected void onReportSuccess(ModelData data) {
    }

    @Override
    protected void onReportFailure(ModelData data) {
        data.save();
        new NetworkCheckingReceiver().start();
    }
}
