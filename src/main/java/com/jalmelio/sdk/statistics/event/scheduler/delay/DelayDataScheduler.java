/*
 * Runs hourly delayed-data reporting only between 1:00 and 7:00 local time. schedule() sets two
 * daily alarms that send this service its start and stop actions. The start action registers an
 * hourly alarm that fires ReportIntentService with ACTION_REPORT_DELAY, and the stop action
 * cancels it. The hourly PendingIntent is kept in a static field that start, stop and isPolling
 * share. Every alarm and intent lookup is wrapped so that its failures are silently ignored.
 */
package com.jalmelio.sdk.statistics.event.scheduler.delay;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.jalmelio.sdk.statistics.ReportIntentService;
import com.jalmelio.sdk.statistics.StatisticsConfig;

import java.util.Calendar;

public class DelayDataScheduler extends IntentService {

    public static final String ACTION_START_DELAY_POLLING = "statistics_action_start_delay_polling";
    public static final String ACTION_STOP_DELAY_POLLING = "statistics_action_stop_delay_polling";
    private static final String TAG = DelayDataScheduler.class.getName();
    /**
     * Set by startDelayDataPolling and cleared by stopDelayDataPolling; isPolling reads it.
     */
    private static PendingIntent sPollingIntent;

    public DelayDataScheduler() {
        super("DelayDataScheduler");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }
        switch (intent.getAction()) {
            case ACTION_START_DELAY_POLLING:
                startDelayDataPolling();
                break;
            case ACTION_STOP_DELAY_POLLING:
                stopDelayDataPolling();
                break;
            default:
        }
    }

    /**
     * Calling this again replaces both daily alarms rather than adding more. Each one uses the
     * same component, action and request code 0, so the same PendingIntent is found again.
     */
    public void schedule() {
        scheduleStartDelayDataPolling();
        scheduleStopDelayDataPolling();
    }

    private void startDelayDataPolling() {
        Intent i = new Intent(StatisticsConfig.getContext(), ReportIntentService
                .class);
        i.setAction(ReportIntentService.ACTION_REPORT_DELAY);
        try {
            // The trigger time is now, so the first report fires at once and then about every
            // hour. Reusing the same PendingIntent means a second start replaces the alarm instead
            // of stacking another.
            sPollingIntent = PendingIntent.getService(StatisticsConfig.getContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) StatisticsConfig.getContext().getSystemService(Context.ALARM_SERVICE);
            // KITKAT and lower use setInexactRepeating, later levels setRepeating. Both use
            // ELAPSED_REALTIME_WAKEUP, so a sleeping device is woken.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), AlarmManager.INTERVAL_HOUR, sPollingIntent);
            } else {
                am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), AlarmManager.INTERVAL_HOUR, sPollingIntent);
            }
        } catch (Exception ignore) {
        }
    }

    private void stopDelayDataPolling() {
        try {
            PendingIntent pollingIntent = sPollingIntent;
            if (pollingIntent == null) {
                // The static reference is lost when the process restarts; rebuild a matching intent to cancel
                Intent i = new Intent(StatisticsConfig.getContext(), ReportIntentService.class);
                i.setAction(ReportIntentService.ACTION_REPORT_DELAY);
                // The rebuilt intent must match the component, action and request code used in
                // startDelayDataPolling, or cancel would not find the alarm.
                pollingIntent = PendingIntent.getService(StatisticsConfig.getContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            AlarmManager am = (AlarmManager) StatisticsConfig.getContext().getSystemService(Context.ALARM_SERVICE);
            am.cancel(pollingIntent);
        } catch (Exception ignore) {
        }
        // Cleared even when cancelling threw, so isPolling reports false afterwards.
        sPollingIntent = null;
    }

    private void scheduleStartDelayDataPolling() {
        Intent i = new Intent(StatisticsConfig.getContext(), DelayDataScheduler.class);
        i.setAction(DelayDataScheduler.ACTION_START_DELAY_POLLING);
        try {
            PendingIntent pendingIntent = PendingIntent.getService(StatisticsConfig.getContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) StatisticsConfig.getContext().getSystemService(Context.ALARM_SERVICE);
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                // The first trigger is the next 1:00, then once a day.
                am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() +
                        getNextSpecificHourIntervalSinceNow(1), AlarmManager.INTERVAL_DAY,
                        pendingIntent);
            } else {
                am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() +
                        getNextSpecificHourIntervalSinceNow(1), AlarmManager.INTERVAL_DAY,
                        pendingIntent);
            }
            // Covers scheduling while already inside the window, since the daily 1:00 trigger is
            // still ahead. At 3:40 polling begins now; at 0:30 or 7:00 it waits for the alarm.
            int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (1 <= currentHour && currentHour <= 6) {
                startDelayDataPolling();
            }
        } catch (Exception ignore) {
        }
    }

    private void scheduleStopDelayDataPolling() {
        Intent i = new Intent(StatisticsConfig.getContext(), DelayDataScheduler.class);
        i.setAction(DelayDataScheduler.ACTION_STOP_DELAY_POLLING);
        try {
            PendingIntent pendingIntent = PendingIntent.getService(StatisticsConfig.getContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) StatisticsConfig.getContext().getSystemService(Context.ALARM_SERVICE);
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() +
                        getNextSpecificHourIntervalSinceNow(7), AlarmManager.INTERVAL_DAY,
                        pendingIntent);
            } else {
                am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() +
                        getNextSpecificHourIntervalSinceNow(7), AlarmManager.INTERVAL_DAY,
                        pendingIntent);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Gives the milliseconds from now to the next hour:00:00.000 on the local clock. At 22:30 with
     * hour 1, today's 1:00 is earlier, so a day is added and the result is 2.5 hours, 9,000,000
     * ms. At exactly 1:00:00.000 the target is not before now, so the result is 0.
     */
    private long getNextSpecificHourIntervalSinceNow(int hour) {
        Calendar nowTime = Calendar.getInstance();
        Calendar targetTime = (Calendar) nowTime.clone();
        targetTime.set(Calendar.HOUR_OF_DAY, hour);
        targetTime.set(Calendar.MINUTE, 0);
        targetTime.set(Calendar.SECOND, 0);
        targetTime.set(Calendar.MILLISECOND, 0);
        if (targetTime.before(nowTime)) {
            targetTime.add(Calendar.DATE, 1);
        }
        return targetTime.getTimeInMillis() - nowTime.getTimeInMillis();
    }

    /**
     * Reflects only this process's static field, not what AlarmManager currently holds.
     */
    @VisibleForTesting
    public boolean isPolling() {
        return sPollingIntent != null;
    }

}
