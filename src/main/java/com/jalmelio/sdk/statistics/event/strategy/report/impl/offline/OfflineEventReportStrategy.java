/*
 * Resends records stored as offline. It loops over records while getData() returns true and pauses
 * one second after each success. The pass ends with false at the first failure. A sent record is
 * deleted; a failed one is left as it is.
 */
package com.jalmelio.sdk.statistics.event.strategy.report.impl.offline;

import android.os.SystemClock;

import com.jalmelio.sdk.statistics.event.EventData;
import com.jalmelio.sdk.statistics.event.EventEntity;
import com.jalmelio.sdk.statistics.event.strategy.report.EventReportStrategy;

public class OfflineEventReportStrategy extends EventReportStrategy {

    @Override
    public int getType() {
        return EventEntity.TYPE_OFFLINE;
    }

    @Override
    public void report(EventData statData) {
    }

    @Override
    public boolean prepareData(EventData statData) {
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
    protected void onReportSuccess(EventData statData) {

        statData.delete();
    }

    @Override
    protected void onReportFailure(EventData statData) {
    }

}
