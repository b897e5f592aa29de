/*
 * Hands out a new ModelReportStrategy on each call: the online one, which stores a failed report
 * and starts network watching, or the offline one.
 */
package com.jalmelio.sdk.statistics.model.strategy;

import com.jalmelio.sdk.statistics.model.strategy.impl.OfflineModelReportStrategy;
import com.jalmelio.sdk.statistics.model.strategy.impl.OnlineModelReportStrategy;

public class ModelReportStrategyFactory {

    /**
     * These are instance methods, so the caller needs a factory object first.
     */
    public ModelReportStrategy createOnlineReportStrategy() {
        return new OnlineModelReportStrategy();
    }

    public ModelReportStrategy createOfflineReportStrategy() {
        return new OfflineModelReportStrategy();
    }
}
