package com.jalmelio.sdk.statistics;

import android.app.Application;
import android.content.Intent;

import com.jalmelio.sdk.statistics.event.pb.model.Event;
import com.jalmelio.sdk.statistics.model.Base;
import com.jalmelio.sdk.statistics.model.Content;
import com.jalmelio.sdk.statistics.model.ModelEntity;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * Entry of the statistics SDK. Settings go first, then init; every report is handed to
 * ReportIntentService, so callers on any thread never wait for storage or network.
 */
public class MxStatisticsAgent {

    private static final String TAG = MxStatisticsAgent.class.getName();

    public static void setModelAppInfo(String appId, String urlKey) {
        AppInfo.setModelAppInfo(appId, urlKey);
    }

    /**
     * @param encryptKey DES and XOR key of the event body, at least 8 bytes
     * @param urlKey     sent as the "key" query parameter
     */
    public static void setEventAppInfo(String appId, String encryptKey, String urlKey) {
        AppInfo.setEventAppInfo(appId, encryptKey, urlKey);
    }

    public static void enableDebug(boolean debug) {
        StatisticsConfig.setDebug(debug);
    }

    public static void enableLog(boolean enable) {
        Logger.setEnabled(enable);
    }

    public static void setChannel(String channel) {
        AppInfo.setChild(channel);
    }

    public static void setCacheReportSize(int size) {
        StatisticsConfig.setCacheReportSize(size);
    }

    public static void init(Application application) {
        StatisticsConfig.setContext(application.getApplicationContext());
        startService(ReportIntentService.ACTION_STARTUP, null, null);
    }

    public static void onEvent(String eventId) {
        onEvent(eventId, new LinkedHashMap<String, String>());
    }

    public static void onEvent(String eventId, String key, String value) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put(key, value);
        onEvent(eventId, map);
    }

    public static void onEvent(String eventId, LinkedHashMap<String, String> map) {
        addEvent(ReportIntentService.ACTION_ADD_CACHE_EVENT, eventId, map);
    }

    /**
     * Sent at once, not cached; kept as offline only if the upload fails.
     */
    public static void onEventNow(String eventId, LinkedHashMap<String, String> map) {
        addEvent(ReportIntentService.ACTION_ADD_INSTANT_EVENT, eventId, map);
    }

    public static void reportModelData(Content content, Base base) {
        if (StatisticsConfig.getContext() == null) {
            Logger.d(TAG, "reportModelData() before init, dropped");
            return;
        }
        startService(ReportIntentService.ACTION_REPORT_MODEL, "model_data", new ModelEntity(content, base));
    }

    /**
     * Events before init are dropped: without a Context nothing can be collected or stored.
     */
    private static void addEvent(String action, String eventId, LinkedHashMap<String, String> map) {
        if (StatisticsConfig.getContext() == null) {
            Logger.d(TAG, "addEvent() before init, dropped: " + eventId);
            return;
        }
        startService(action, "event_data", new Event(eventId, map));
    }

    private static void startService(String action, String key, Serializable data) {
        Intent intent = new Intent(StatisticsConfig.getContext(), ReportIntentService.class);
        intent.setAction(action);
        if (key != null) {
            intent.putExtra(key, data);
        }
        StatisticsConfig.getContext().startService(intent);
    }
}
