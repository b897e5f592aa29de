/*
 * Sends each event at once with a single reportData call. Nothing is stored first, so a success
 * needs no cleanup. On failure the event is saved as an offline record and network watching
 * starts.
 */
package com.jalmelio.sdk.statistics.event.strategy.report.impl.instant;

import com.jalmelio.sdk.statistics.NetworkCheckingReceiver;
import com.jalmelio.sdk.statistics.event.EventData;
import com.jalmelio.sdk.statistics.event.EventEntity;
import com.jalmelio.sdk.statistics.event.strategy.report.EventReportStrategy;

public class InstantEventReportStrategy extends EventReportStrategy {

    @Override
    public int getType() {
        return EventEntity.TYPE_INSTANT;
    }

    @Override
    public void report(EventData statData) {
        prepareData(statData);
    }

    @Override
    public boolean prepareData(EventData statData) {

        // Returns reportData's result directly; there is no loop or pause.
        return reportData(statData);
    }

    @Override
    protected void onReportSuccess(EventData statData) {

    }

    @Override
    protected void onReportFailure(EventData statData) {

        // The event was never stored, since instant storage does nothing, so it is inserted with
        // save rather than updated.
        statData.setTypeToOffline();
        statData.save();

        new NetworkCheckingReceiver().start();
    }

}
