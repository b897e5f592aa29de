/*
 * Runs statistics work on the IntentService worker thread, one intent at a time, choosing what to
 * do by the intent action. Startup schedules delay polling, turns delay events into offline events
 * from 07:00 on, then reports cached events with the standard strategy and then the offline
 * strategy. The add actions store the Event from the "event_data" extra with a matching pair of
 * storage and report strategies. The report actions each build a fresh EventData or ModelData over
 * a new DAO, set a strategy and call report(). After each offline report, checkOfflineData stops
 * the NetworkCheckingReceiver once no offline events or model data are left.
 */
package com.jalmelio.sdk.statistics;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.jalmelio.sdk.statistics.event.EventData;
import com.jalmelio.sdk.statistics.event.EventEntity;
import com.jalmelio.sdk.statistics.event.db.EventStatisticsDAO;
import com.jalmelio.sdk.statistics.event.pb.model.Event;
import com.jalmelio.sdk.statistics.event.scheduler.delay.DelayDataScheduler;
import com.jalmelio.sdk.statistics.event.strategy.report.EventReportStrategyFactory;
import com.jalmelio.sdk.statistics.event.strategy.storage.EventStorageStrategyFactory;
import com.jalmelio.sdk.statistics.model.ModelData;
import com.jalmelio.sdk.statistics.model.ModelEntity;
import com.jalmelio.sdk.statistics.model.db.ModelStatisticsDAO;
import com.jalmelio.sdk.statistics.model.strategy.ModelReportStrategyFactory;

import java.util.Calendar;

public class ReportIntentService extends IntentService {

    /**
     * Action strings that onHandleIntent handles; an intent with any other action falls to the
     * default branch and does nothing.
     */
    public static final String ACTION_STARTUP = "statistics_action_startup";

    public static final String ACTION_ADD_INSTANT_EVENT = "statistics_action_add_instant";

    public static final String ACTION_ADD_CACHE_EVENT = "statistics_action_add_cache";

    public static final String ACTION_REPORT_DELAY = "statistics_action_report_delay";

    public static final String ACTION_REPORT_OFFLINE = "statistics_action_report_offline";

    public static final String ACTION_REPORT_MODEL = "statistics_action_report_model";

    private static final String TAG = ReportIntentService.class.getName();

    public ReportIntentService() {
        // IntentService uses this name for its worker thread, which handles queued intents one
        // after another.
        super("ReportIntentService");
    }

    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            Event event = null;
            // The extra is read whatever the action is. A missing or wrong-typed extra leaves
            // event null, and the add methods then skip it.
            try{
                event = (Event) intent.getSerializableExtra("event_data");
            }catch(Exception e){
            }
            switch (action) {
                case ACTION_STARTUP:
                    // Delay records are converted before the offline report and its offline count
                    // run, so both of those steps see the converted records.
                    scheduleDelayDataPolling();
                    transformDelayDataToOffline();
                    reportCacheDataByStandardStrategy();
                    reportCacheDataByOfflineStrategy();
                    break;
                case ACTION_ADD_INSTANT_EVENT:
                    addInstantData(event);
                    break;
                case ACTION_ADD_CACHE_EVENT:
                    addCacheData(event);
                    break;
                case ACTION_REPORT_DELAY:
                    reportCacheDataByDelayStrategy();
                    break;
                case ACTION_REPORT_OFFLINE:
                    reportCacheDataByOfflineStrategy();
                    // Events are reported before model data, so checkOfflineData runs twice. Only
                    // the second run can find both offline counts at zero.
                    reportOfflineModelData();
                    break;
                case ACTION_REPORT_MODEL:
                    // A missing or wrong-typed "model_data" extra is caught here, so nothing is
                    // reported for it.
                    try{
                        ModelEntity modelEntity = (ModelEntity) intent.getSerializableExtra("model_data");
                        reportOnlineModelData(modelEntity);
                    }catch(Exception e){}
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reports the single entity passed in with the online model strategy. The offline variant
     * below sets no entity before calling report().
     */
    private void reportOnlineModelData(ModelEntity entity){
        final ModelData modelData = new ModelData(new ModelStatisticsDAO());
        modelData.setModelEntity(entity);
        modelData.setReportStrategy(new ModelReportStrategyFactory().createOnlineReportStrategy());
        modelData.report();
    }

    private void reportOfflineModelData() {
        final ModelData modelData = new ModelData(new ModelStatisticsDAO());
        modelData.setReportStrategy(new ModelReportStrategyFactory().createOfflineReportStrategy());
        modelData.report();
        checkOfflineData();
    }

    /**
     * Both counts are read through new DAO objects. The receiver is stopped only when both counts
     * are zero, so it keeps running while either kind of offline data remains.
     */
    private void checkOfflineData() {
        final int eventOfflineCount = new EventData(new EventStatisticsDAO()).count(EventEntity.TYPE_OFFLINE);
        final ModelData modelData = new ModelData(new ModelStatisticsDAO());
        final int modelOfflineCount = modelData.count();
        if (eventOfflineCount == 0 && modelOfflineCount == 0) {
            new NetworkCheckingReceiver().stop();
        }
    }

    private void transformDelayDataToOffline() {
        Calendar calendar = Calendar.getInstance();
        // Before 07:00 local time nothing is converted. From 07:00 until midnight every record
        // get(TYPE_DELAY) returns is switched to offline.
        if(calendar.get(Calendar.HOUR_OF_DAY)>=7) {
            final EventData statData = new EventData(new EventStatisticsDAO());
            // This ends only when get(TYPE_DELAY) returns false. update() must take the record out
            // of what get(TYPE_DELAY) selects, or the loop never terminates.
            while (statData.get(EventEntity.TYPE_DELAY)) {
                statData.setTypeToOffline();
                statData.update();
            }
        }
    }

    private void scheduleDelayDataPolling() {
        new DelayDataScheduler().schedule();
    }

    /**
     * A null event is dropped with no effect. The two add methods differ only in the storage and
     * report strategy pair they set before add().
     */
    private void addInstantData(Event event) {
        if (event != null) {
            final EventData statData = new EventData(new EventStatisticsDAO());
            statData.setStorageStrategy(EventStorageStrategyFactory.createInstantStorageStrategy());
            statData.setReportStrategy(EventReportStrategyFactory.createInstantReportStrategy());
            statData.add(new EventEntity(event));
        }
    }

    private void addCacheData(Event event) {
        if (event != null) {
            final EventData statData = new EventData(new EventStatisticsDAO());
            statData.setStorageStrategy(EventStorageStrategyFactory.createCacheStorageStrategy());
            statData.setReportStrategy(EventReportStrategyFactory.createCacheReportStrategy());
            statData.add(new EventEntity(event));
        }
    }

    /**
     * Each report helper builds its own EventData and DAO, so no state carries over from one call
     * to the next.
     */
    private void reportCacheDataByStandardStrategy() {
        final EventData statData = new EventData(new EventStatisticsDAO());
        statData.setReportStrategy(EventReportStrategyFactory.createStandardCacheReportStrategy());
        statData.report();
    }

    private void reportCacheDataByDelayStrategy() {
        final EventData statData = new EventData(new EventStatisticsDAO());
        statData.setReportStrategy(EventReportStrategyFactory.createDelayCacheReportStrategy());
        statData.report();
    }

    private void reportCacheDataByOfflineStrategy() {
        final EventData statData = new EventData(new EventStatisticsDAO());
        statData.setReportStrategy(EventReportStrategyFactory.createOfflineReportStrategy());
        statData.report();
        checkOfflineData();
    }
}
