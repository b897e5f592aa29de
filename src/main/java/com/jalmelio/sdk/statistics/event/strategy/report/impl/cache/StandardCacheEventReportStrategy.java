/*
 * Sends stored cache-type records in batches and controls when a batch is due. report runs a
 * blocking pass over the stored records, pausing one second after each success. A sent record is
 * deleted. A failed record is switched to the offline type and updated in place, and network
 * watching starts. isSatisfiedToReport decides when a pass is due, using the record count and the
 * time of the last full pass.
 */
package com.jalmelio.sdk.statistics.event.strategy.report.impl.cache;

import android.os.SystemClock;

import com.jalmelio.sdk.statistics.NetworkCheckingReceiver;
import com.jalmelio.sdk.statistics.StatisticsConfig;
import com.jalmelio.sdk.statistics.event.EventData;
import com.jalmelio.sdk.statistics.event.EventEntity;
import com.jalmelio.sdk.statistics.event.strategy.report.EventReportStrategy;

public class StandardCacheEventReportStrategy extends EventReportStrategy {

    /**
     * Static, so every instance and subclass shares it. Only this class's prepareData writes it,
     * after a pass with no failures. It starts at 0, so before the first full pass the interval
     * test passes whenever records exist.
     */
    private static long sLastReportMillis;

    @Override
    public int getType() {
        return EventEntity.TYPE_CACHE;
    }

    @Override
    public void report(EventData statData) {
        prepareData(statData);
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

        // Set only when the loop runs out of data; a failed pass returns early and keeps the old
        // time.
        sLastReportMillis = System.currentTimeMillis();

        return true;
    }

    @Override
    protected void onReportSuccess(EventData statData) {

        statData.delete();
    }

    @Override
    protected void onReportFailure(EventData statData) {

        // The record is already stored, so it is updated rather than saved again.
        statData.setTypeToOffline();
        statData.update();

        new NetworkCheckingReceiver().start();
    }

    @Override
    public boolean isSatisfiedToReport(EventData statData) {
        // Due when at least one record exists and either the count reaches the batch size or the
        // interval has passed. Example: size 10, interval 60000, count 3, last pass 70000 ms ago
        // gives true; count 0 always gives false.
        return statData.count(getType()) != 0
                && (statData.count(getType()) >= StatisticsConfig.getCacheReportSize() ||
                System.currentTimeMillis() - sLastReportMillis >= StatisticsConfig.getCacheReportInterval());
    }
}
