/*
 * Reports stored statistics entries one at a time. Only entries whose id was not reported recently
 * and that are crash events or stamped today get sent. Other entries are logged and deleted. A
 * successful report records the id in a shared recent-id list and deletes the entry. The loop
 * returns false as soon as an entry cannot be loaded or a report fails.
 */
package com.jalmelio.sdk.statistics.model.strategy.impl;

import android.os.SystemClock;

import com.jalmelio.sdk.statistics.LRULinkedList;
import com.jalmelio.sdk.statistics.Logger;
import com.jalmelio.sdk.statistics.model.ModelData;
import com.jalmelio.sdk.statistics.model.strategy.ModelReportStrategy;

import java.util.Calendar;
import java.util.Date;

public class OfflineModelReportStrategy extends ModelReportStrategy {
    private static final String TAG = ModelReportStrategy.class.getName();
    /**
     * Static, so every instance shares the last 50 reported ids; an id found here counts as
     * already sent.
     */
    private static LRULinkedList<Integer> sLRU = new LRULinkedList<Integer>(50);

    @Override
    public boolean report(final ModelData pData) {
        // i only advances past entries that could not be deleted
        for (int i = 0; pData.count() > i; ) {
            if (!pData.get(i)) {
                return false;
            }
            // Index i is not advanced after a report, so progress relies on the entry leaving the
            // set, as onReportSuccess does by deleting it.
            if (this.isSatisfiedToReport(pData)) {
                if (!super.report(pData)) {
                    return false;
                }
            } else {
                Logger.d(TAG, "report() drop data: id=" + pData.getModelEntity().getId()
                        + "\tact=" + pData.getModelEntity().getAct()
                        + "\ttype=" + pData.getModelEntity().getType());
                if (!pData.delete()) {
                    i++;
                }
            }
            // Pauses one second after every entry, whether it was dropped or reported.
            SystemClock.sleep(1000);
        }
        return true;
    }

    @Override
    protected void onReportSuccess(final ModelData pData) {
        sLRU.put(pData.getModelEntity().getId());
        pData.delete();
    }

    @Override
    protected void onReportFailure(final ModelData pData) {
    }

    private boolean isSatisfiedToReport(final ModelData pData) {
        // isNewData runs first on every call, because it also puts a seen id into the list again.
        return this.isNewData(pData) && (this.isCrashModelData(pData) || this.isTodayData(pData));
    }

    private boolean isNewData(final ModelData pData) {
        final int id = pData.getModelEntity().getId();
        boolean result;
        if (sLRU.contains(id)) {
            sLRU.put(id);
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    private boolean isCrashModelData(final ModelData pData) {
        return "exc".equals(pData.getModelEntity().getType())
                && "crash".equals(pData.getModelEntity().getAct());
    }

    private boolean isTodayData(final ModelData pData) {
        final Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        final Calendar date = (Calendar) today.clone();
        // The clone keeps the same time zone, so both values are cut to local midnight: a
        // timestamp from 15:30 today matches, one from 23:59 yesterday does not.
        date.setTime(new Date(pData.getModelEntity().getTimestamp()));
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        return today.compareTo(date) == 0;
    }
}
