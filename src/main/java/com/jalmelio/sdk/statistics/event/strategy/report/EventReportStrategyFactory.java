/*
 * Hands out report strategies, each kind created on first request and then reused from a static
 * field. createCacheReportStrategy picks a cache strategy by the local hour: hour 0 gets the delay
 * cache strategy, hour 23 the H23ToH24 strategy, and hours 1 through 22 the standard one. The
 * other methods return their fixed kind whatever the time.
 */
package com.jalmelio.sdk.statistics.event.strategy.report;

import com.jalmelio.sdk.statistics.Logger;
import com.jalmelio.sdk.statistics.event.strategy.report.impl.cache.DelayCacheEventReportStrategy;
import com.jalmelio.sdk.statistics.event.strategy.report.impl.cache.H23ToH24CacheEventReportStrategy;
import com.jalmelio.sdk.statistics.event.strategy.report.impl.cache.StandardCacheEventReportStrategy;
import com.jalmelio.sdk.statistics.event.strategy.report.impl.instant.InstantEventReportStrategy;
import com.jalmelio.sdk.statistics.event.strategy.report.impl.offline.OfflineEventReportStrategy;

import java.util.Calendar;

public class EventReportStrategyFactory {

    private static final String TAG = EventReportStrategyFactory.class.getName();
    private static EventReportStrategy sInstantReportStrategy;
    private static EventReportStrategy sStandardCacheEventReportStrategy;
    private static EventReportStrategy sDelayCacheEventReportStrategy;
    private static EventReportStrategy sOfflineReportStrategy;
    private static EventReportStrategy sH23ToH24CacheEventReportStrategy;

    /**
     * Every later call returns this same instance, so any state it keeps is shared by all callers.
     */
    public static EventReportStrategy createInstantReportStrategy() {
        Logger.d(TAG, "createInstantReportStrategy()");
        if (sInstantReportStrategy == null) {
            sInstantReportStrategy = new InstantEventReportStrategy();
        }
        return sInstantReportStrategy;
    }

    /**
     * At 00:45 the hour is 0, giving the delay cache strategy; at 23:10 it is 23, giving H23ToH24;
     * at 14:00 it gives the standard strategy. The hour is read on each call, so the choice
     * reflects the moment of calling.
     */
    public static EventReportStrategy createCacheReportStrategy() {
        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (currentHour < 1) {
            return EventReportStrategyFactory.createDelayCacheReportStrategy();
        }
        if (currentHour >= 23) {
            Logger.d(TAG, "createH23ToH24CacheReportStrategy()");
            if (sH23ToH24CacheEventReportStrategy == null) {
                sH23ToH24CacheEventReportStrategy = new H23ToH24CacheEventReportStrategy();
            }
            return sH23ToH24CacheEventReportStrategy;
        }
        return EventReportStrategyFactory.createStandardCacheReportStrategy();
    }

    public static EventReportStrategy createStandardCacheReportStrategy() {
        Logger.d(TAG, "createStandardCacheReportStrategy()");
        if (sStandardCacheEventReportStrategy == null) {
            sStandardCacheEventReportStrategy = new StandardCacheEventReportStrategy();
        }
        return sStandardCacheEventReportStrategy;
    }

    public static EventReportStrategy createDelayCacheReportStrategy() {
        Logger.d(TAG, "createDelayCacheReportStrategy()");
        if (sDelayCacheEventReportStrategy == null) {
            sDelayCacheEventReportStrategy = new DelayCacheEventReportStrategy();
        }
        return sDelayCacheEventReportStrategy;
    }

    /**
     * Unlike the cache strategies, this one is returned whatever the hour.
     */
    public static EventReportStrategy createOfflineReportStrategy() {
        Logger.d(TAG, "createOfflineReportStrategy()");
        if (sOfflineReportStrategy == null) {
            sOfflineReportStrategy = new OfflineEventReportStrategy();
        }
        return sOfflineReportStrategy;
    }

}
