/*
 * Base for the event report strategies; its final reportData drives one upload attempt. reportData
 * drops events already reported recently, serializes the rest as EventTransferData and posts them
 * through the Retrofit ApiService. It then calls onReportSuccess or onReportFailure. A static list
 * of up to 100 ids, shared by every subclass, remembers the stored rows that were reported
 * successfully.
 */
package com.jalmelio.sdk.statistics.event.strategy.report;

import com.jalmelio.sdk.statistics.AppInfo;
import com.jalmelio.sdk.statistics.LRULinkedList;
import com.jalmelio.sdk.statistics.Logger;
import com.jalmelio.sdk.statistics.StatisticsConfig;
import com.jalmelio.sdk.statistics.event.EventData;
import com.jalmelio.sdk.statistics.event.EventEntity;
import com.jalmelio.sdk.statistics.event.EventTransferData;
import com.jalmelio.sdk.statistics.event.http.ApiRequest;
import com.jalmelio.sdk.statistics.event.http.ApiService;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public abstract class EventReportStrategy {

    private static final String TAG = EventReportStrategy.class.getName();
    /**
     * Static, so a row reported through one strategy is also skipped by every other strategy.
     */
    private static LRULinkedList<Integer> sLRU = new LRULinkedList<>(100);

    public abstract boolean prepareData(EventData statData);

    public abstract int getType();

    /**
     * The default lets every batch through.
     */
    public boolean isSatisfiedToReport(EventData statData) {
        return true;
    }

    public abstract void report(EventData statData);

    /**
     * 数据上报成功时的回调
     *
     * @param statData 上报数据
     */
    protected abstract void onReportSuccess(EventData statData);

    /**
     * 数据上报失败时的回调
     *
     * @param statData 上报数据
     */
    protected abstract void onReportFailure(EventData statData);

    /**
     * When nothing is left after de-duplication, this returns false with no request and no
     * callback. The call uses execute(), which blocks the calling thread until a response or an
     * error arrives.
     */
    public final boolean reportData(EventData statData) {
        deleteDuplication(statData);
        boolean success = false;
        if (!statData.getEntities().isEmpty()) {
            byte[] serializedContent = new EventTransferData(statData).serialize();
            AppInfo appInfo = new AppInfo();
            try {
                Response<byte[]> response = ApiRequest.getInstance()
                        .create(ApiService.class)
                        .report(
                                StatisticsConfig.getAlcUrl(),
                                AppInfo.getEventAppid(),
                                AppInfo.getEventUrlKey(),
                                "1",
                                "astrology",
                                "event",
                                appInfo.getVersionName(),
                                appInfo.getChild(),
                                serializedContent)
                        .execute();
                // A non-2xx response, or any exception thrown by the call, leaves success false
                // and leads to onReportFailure.
                success = response.isSuccessful();
                if (success) {
                    byte[] resp = response.body();
                    String retStr = new String(resp);
                    Logger.d(TAG, "reportData() response: " + retStr);
                }
            } catch (Exception e) {
            }
            Logger.d(TAG, "reportData() size: " + statData.getEntities().size());
            if (success) {
                for (EventEntity entity : statData.getEntities()) {
                    // Instant events are never stored and all keep id 0, so only stored rows count.
                    if (entity.getId() != 0) {
                        sLRU.put(entity.getId());
                    }
                }
                onReportSuccess(statData);
            } else {
                onReportFailure(statData);
            }
            Logger.d(TAG, "reportData() success: " + success);
        }
        return success;
    }

    /**
     * Matching entities are collected first and deleted in one call after the loop, so the entity
     * list is not changed while it is being iterated. Each matched id is put into the list again.
     */
    private void deleteDuplication(EventData statData) {
        List<EventEntity> itemsToDelete = new ArrayList<>();
        for (EventEntity entity : statData.getEntities()) {
            if (sLRU.contains(entity.getId())) {
                sLRU.put(entity.getId());
                itemsToDelete.add(entity);
            }
        }
        if (!itemsToDelete.isEmpty()) {
            statData.delete(itemsToDelete);
        }
    }

}
