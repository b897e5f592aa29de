/*
 * Reports delay-type records in one blocking pass, pausing between sends, and keeps the parent's
 * delete-on-success and mark-offline-on-failure handling.
 */
package com.jalmelio.sdk.statistics.event.strategy.report.impl.cache;

import android.os.SystemClock;

import com.jalmelio.sdk.statistics.event.EventData;
import com.jalmelio.sdk.statistics.event.EventEntity;

public class DelayCacheEventReportStrategy extends StandardCacheEventReportStrategy {

    @Override
    public int getType() {
        return EventEntity.TYPE_DELAY;
    }

    @Override
    public void report(EventData statData) {
    }

    @Override
    public boolean prepareData(EventData statData) {
        // Loops while getData() returns true; the first false from reportData ends the pass with
        // false. Unlike the parent, this pass never updates the shared last-report time.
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
