/*
 * Keeps the parent's cache type and result handling, but its readiness check always passes and its
 * reporting pass never moves the shared last-report time.
 */
package com.jalmelio.sdk.statistics.event.strategy.report.impl.cache;

import android.os.SystemClock;

import com.jalmelio.sdk.statistics.event.EventData;

public class H23ToH24CacheEventReportStrategy extends StandardCacheEventReportStrategy {

    @Override
    public boolean prepareData(EventData statData) {
        // Each success is followed by a one-second pause; a single failure stops the pass.
        while (statData.getData()) {
            if (!reportData(statData)) {
                return false;
            } else {
                // 单位是毫秒
                SystemClock.sleep(1000);
            }
        }

        return true;
    }

    @Override
    public boolean isSatisfiedToReport(EventData statData) {
        return true;
    }

}
