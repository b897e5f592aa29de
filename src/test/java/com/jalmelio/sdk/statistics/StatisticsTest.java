/*
 * Exercises the statistics SDK's report paths against the StubServer's collector, running the
 * app's IntentServices inline on the test thread. Events go out by the cached, instant, offline
 * and night-delay routes. Model reports (active, crash) are checked as JSON, and a database left
 * at schema version 4 must still accept a model report after upgrading. setUp shifts the default
 * time zone so that the current moment reads as noon, resets EventReportStrategy's list of sent
 * ids, and initialises the SDK in debug mode. Tests drive the work with runServices and fireAlarm
 * and read the results through received and model.
 */
package com.jalmelio.sdk.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalmelio.sdk.statistics.event.EventEntity;
import com.jalmelio.sdk.statistics.event.db.EventStatisticsDAO;
import com.jalmelio.sdk.statistics.event.pb.ReportProto;
import com.jalmelio.sdk.statistics.event.pb.model.Event;
import com.jalmelio.sdk.statistics.event.scheduler.delay.DelayDataScheduler;
import com.jalmelio.sdk.statistics.event.strategy.report.EventReportStrategy;
import com.jalmelio.sdk.statistics.model.db.ModelStatisticsDAO;
import com.jalmelio.theme.diy.C;
import com.jalmelio.theme.diy.statistic.ActiveContent;
import com.jalmelio.theme.diy.statistic.StatisticsAgent;
import com.jalmelio.theme.diy.statistic.crash.CrashHandlerImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import stubserver.Collector;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatisticsTest {

    /**
     * Kept so tearDown can restore the zone that setUp replaces.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();
    private Application app;

    @Before
    public void setUp() throws Exception {
        // noon local time, so cached events take the standard strategy, not the night delay
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset puts the current UTC hour at local noon: at 03 UTC it is +9 hours, at 20 UTC
        // it is -8 hours, and both give 12.
        TimeZone.setDefault(new SimpleTimeZone((12 - hour) * 3600000, "noon"));
        StubServer.start();
        // a fresh process: its database ids start again at 1, so forget the ids sent before
        Field sent = EventReportStrategy.class.getDeclaredField("sLRU");
        sent.setAccessible(true);
        // A fresh list with capacity 100 replaces the static one, so ids sent in an earlier test
        // are not mistaken for repeats.
        sent.set(null, new LRULinkedList<Integer>(100));
        app = RuntimeEnvironment.getApplication();
        // debug: a cache report size of 1, each event goes out when added
        StatisticsAgent.initStatSDK(app, true);
        // Handles any services started while the SDK was set up, so tests begin with an empty
        // queue.
        runServices();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(ZONE);
        // the receiver is registered once per process: take it off this test's application
        new NetworkCheckingReceiver().stop();
    }

    @Test
    public void eventsReachTheCollector() throws Exception {
        // Insertion order is kept, which is why map[0] is expected to be "from" and map[1] to be
        // "pos" with value "2".
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("from", "home");
        map.put("pos", "2");
        MxStatisticsAgent.onEvent("ev_open");
        StatisticsAgent.onEvent("ev_pick", map);
        MxStatisticsAgent.onEventNow("ev_now", map);
        // instant events all have id 0: the second must not be dropped as already sent
        MxStatisticsAgent.onEventNow("ev_now2", new LinkedHashMap<String, String>());
        runServices();

        // Header type 0 is where these events are expected to arrive.
        Map<String, ReportProto.Content> got = received(0);
        assertTrue(got.keySet().containsAll(Arrays.asList("ev_open", "ev_pick", "ev_now", "ev_now2")));
        ReportProto.Content pick = got.get("ev_pick");
        assertEquals("from", pick.map[0].key);
        assertEquals("2", pick.map[1].value);
        // The channel the events are expected to carry.
        assertEquals("defaultChanel", pick.child);
        assertEquals(0, got.get("ev_open").map.length);
        // With a report size of 1 every cached event has already gone out, so no cache rows
        // remain.
        assertEquals(0, new EventStatisticsDAO().count(EventEntity.TYPE_CACHE));
    }

    @Test
    public void failedEventsWaitForTheNetwork() throws Exception {
        // The collector refuses reports while down; the finally block brings it back even if a
        // call throws.
        Collector.setDown(true);
        try {
            MxStatisticsAgent.onEvent("off_cached");
            MxStatisticsAgent.onEventNow("off_now", new LinkedHashMap<String, String>());
            runServices();
        } finally {
            Collector.setDown(false);
        }
        // Both the cached event and the instant event are expected to be kept as offline rows.
        assertEquals(2, new EventStatisticsDAO().count(EventEntity.TYPE_OFFLINE));
        // Header type 1 is the batch type for offline rows; nothing may have got through yet.
        assertFalse(received(1).containsKey("off_now"));

        // The connectivity broadcast is what makes the stored offline rows go out again.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runServices();
        assertTrue(received(1).keySet().containsAll(Arrays.asList("off_cached", "off_now")));
        // After a successful resend the offline rows are removed.
        assertEquals(0, new EventStatisticsDAO().count(EventEntity.TYPE_OFFLINE));
    }

    @Test
    public void nightDelayRowsGoOutByThePollingAlarm() throws Exception {
        // The row is written straight to the database as a delay row with delay time 1, with no
        // report attempt.
        EventEntity night = new EventEntity(new Event("night", new LinkedHashMap<String, String>()));
        night.setType(EventEntity.TYPE_DELAY);
        night.setDelayTime(1);
        new EventStatisticsDAO().insert(night);
        // the 01:00 alarm set at startup, then the hourly polling alarm it starts
        fireAlarm(DelayDataScheduler.ACTION_START_DELAY_POLLING);
        fireAlarm(ReportIntentService.ACTION_REPORT_DELAY);
        // Delay rows are expected in header type 2 batches.
        assertTrue(received(2).containsKey("night"));
        assertEquals(0, new EventStatisticsDAO().count(EventEntity.TYPE_DELAY));
    }

    @Test
    public void activeReport() throws Exception {
        // The active model report is expected as JSON of type base, with osbuild in its content
        // and ic 0 in its base part.
        new ActiveContent().report();
        runServices();
        JsonObject json = model("active");
        assertEquals("base", json.get("type").getAsString());
        assertTrue(json.getAsJsonObject("content").has("osbuild"));
        assertEquals(0, json.getAsJsonObject("base").get("ic").getAsInt());
    }

    @Test
    public void modelReportsAreKeptAfterAnUpgradeFromVersion4() throws Exception {
        // an install from before version 5: events in three old tables, no model table
        app.deleteDatabase("mx_stat.db");
        SQLiteDatabase old = app.openOrCreateDatabase("mx_stat.db", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE cache_table (_content BLOB)");
        old.execSQL("CREATE TABLE delay_table (_delaytime INTEGER, _content BLOB)");
        old.execSQL("CREATE TABLE multi_table (_content BLOB)");
        // Version 4 makes the SDK's database open run its upgrade from that version.
        old.setVersion(4);
        old.close();
        // With the collector down the report cannot leave, so it must be stored in the model
        // table; a count of 1 shows the upgrade created that table.
        Collector.setDown(true);
        try {
            new ActiveContent().report();
            runServices();
        } finally {
            Collector.setDown(false);
        }
        assertEquals(1, new ModelStatisticsDAO().count());
    }

    @Test
    public void crashIsUploadedOnTheNextStart() throws Exception {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // a crash that comes before the context, and so can't be saved, still reaches the handler before
        final Throwable[] handedOn = new Throwable[1];
        // Records what the crash handler passes on, in place of the runner's handler.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
        Context context = StatisticsConfig.getContext();
        // With no context the crash cannot be saved; the context is put back in the finally block.
        StatisticsConfig.setContext(null);
        Throwable early = new IllegalStateException("early");
        try {
            new CrashHandlerImpl().uncaughtException(Thread.currentThread(), early);
        } finally {
            StatisticsConfig.setContext(context);
        }
        // The very same Throwable must reach the previous handler.
        assertSame(early, handedOn[0]);

        // No default handler for the second crash; the previous one is restored in the finally
        // block.
        Thread.setDefaultUncaughtExceptionHandler(null);
        try {
            new CrashHandlerImpl().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        // The second crash, with a context, is written as crash.txt under C.CRASH_LOG_PATH.
        assertTrue(new File(C.CRASH_LOG_PATH, "crash.txt").exists());

        // The upload is asynchronous: poll for up to 10 seconds, running services every 20 ms,
        // until the collector holds a crash model.
        new CrashHandlerImpl().reportCrash();
        long deadline = System.currentTimeMillis() + 10000;
        JsonObject json = null;
        while (json == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            runServices();
            json = model("crash");
        }
        assertTrue(json.getAsJsonObject("content").get("message").getAsString().contains("boom"));
        assertEquals("1.0.0.0", json.getAsJsonObject("base").get("ver").getAsString());
        // After the upload no .crash files may be left in the folder.
        assertEquals(0, new File(C.CRASH_LOG_PATH).list((d, n) -> n.endsWith(".crash")).length);
    }

    /** Contents the collector decoded from batches with this header type, by event id. */
    private static Map<String, ReportProto.Content> received(int type) {
        // A later batch overwrites an earlier content with the same event id.
        Map<String, ReportProto.Content> map = new HashMap<>();
        for (Collector.Batch batch : Collector.batches()) {
            for (ReportProto.Content content : batch.data.content) {
                if (batch.type == type) {
                    map.put(content.eventid, content);
                }
            }
        }
        return map;
    }

    /**
     * Returns the first model whose act matches, or null when none has arrived yet.
     */
    private static JsonObject model(String act) {
        for (String json : Collector.models()) {
            JsonObject o = JsonParser.parseString(json).getAsJsonObject();
            if (act.equals(o.get("act").getAsString())) {
                return o;
            }
        }
        return null;
    }

    /**
     * Runs the intent of the first scheduled alarm with this action inline; fails if no such alarm
     * is scheduled.
     */
    private void fireAlarm(String action) throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (action.equals(intent.getAction())) {
                run(intent);
                return;
            }
        }
        throw new AssertionError("no alarm for " + action);
    }

    /** The host's part: each started service handles its intent. */
    private void runServices() throws Exception {
        // Idling first lets work posted to the looper start its services before the queue is
        // drained.
        shadowOf(Looper.getMainLooper()).idle();
        // Services started while another one runs join the queue and are handled in the same loop.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            run(i);
        }
    }

    private static void run(Intent intent) throws Exception {
        // Built through the no-argument constructor; onCreate is never called, so onHandleIntent
        // runs without the service lifecycle.
        IntentService service = (IntentService) Class.forName(intent.getComponent().getClassName()).newInstance();
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, intent);
    }
}
