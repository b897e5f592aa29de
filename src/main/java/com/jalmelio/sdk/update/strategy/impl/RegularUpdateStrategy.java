/*
 * Skips the check only when the stored status is success and the last successful request fell on
 * today's date. A failure, or a new day, makes the next check send a request.
 */
package com.jalmelio.sdk.update.strategy.impl;

import com.jalmelio.sdk.update.UpdateConfig;
import com.jalmelio.sdk.update.UpdatePreferences;
import com.jalmelio.sdk.update.strategy.UpdateStrategy;

import java.text.SimpleDateFormat;

/**
 * 更新策略，每天请求一次（上次请求失败时重新请求）
 */
public class RegularUpdateStrategy extends UpdateStrategy {

    @Override
    protected boolean isTimeToRequest() {
        long requestTime = UpdatePreferences.getRequestTime(UpdateConfig.sContext);
        boolean requestStatus = UpdatePreferences.getRequestStatus(UpdateConfig.sContext);
        long currentTime = System.currentTimeMillis();
        boolean sameDay = isSameDay(currentTime, requestTime);

        // Example: a success at 09:00 followed by a check at 15:00 the same day gives false. After
        // a failure the status is false, so this returns true.
        return !(sameDay && requestStatus);

    }

    @Override
    protected void save(boolean isFetchVersionSuccess) {
        if (isFetchVersionSuccess) {
            // Only a success moves the stored time; a failure keeps the old time but clears the
            // status.
            UpdatePreferences.saveRequestTime(UpdateConfig.sContext);
            UpdatePreferences.saveRequestStatus(UpdateConfig.sContext, true);
        } else {
            UpdatePreferences.saveRequestStatus(UpdateConfig.sContext, false);
        }
    }

    /**
     * Compares calendar dates in the default time zone, so 23:59 and 00:01 the next day count as
     * different days.
     */
    private boolean isSameDay(long time1, long time2) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        return sf.format(time1).equals(sf.format(time2));
    }
}
