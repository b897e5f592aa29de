/*
 * Drives MXDownloadClient against a DownloadService created by Robolectric and bound through the
 * shadow application, with StubServer answering the downloads. It checks callbacks, queues,
 * notifications and the files left in a dltest folder on external storage. setUp clears the
 * service's static pending, downloading and paused queues and the client's service reference
 * before each test. bigFile and halfThere let a test catch a large download at exactly half, act
 * on it, then open the gate. await polls conditions while running the main looper.
 */
package com.jalmelio.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.downloader.entity.FileState;
import com.jalmelio.downloader.entity.NotificationType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import stubserver.StubServer;

/**
 * Downloads through MXDownloadClient and DownloadService against the file stand-in of the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private Application app;
    private File folder;

    /** What the downloader reported to one callback. */
    static class Events extends Callback.Stub {
        /**
         * The list is synchronized and fail is volatile because the test thread reads them while
         * callbacks may arrive on another thread.
         */
        final List<String> list = Collections.synchronizedList(new ArrayList<String>());
        volatile String fail;

        public void onPending() { list.add("pending"); }
        public void onStart() { list.add("start"); }
        public void onProgress(long current, long total) { list.add("progress"); }
        public void onPause() { list.add("pause"); }
        public void onStop() { list.add("stop"); }
        public void onSuccess() { list.add("success"); }
        public void onFail(String errorMsg) { fail = errorMsg; list.add("fail"); }
        /**
         * onData is ignored; only event names and the failure message are checked.
         */
        public void onData(FileEntity entity) { }

        /**
         * Checks presence only, not order or count.
         */
        boolean has(String event) {
            return list.contains(event);
        }
    }

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        folder = new File(Environment.getExternalStorageDirectory(), "dltest");
        startDownloadService(app);
    }

    /** The host's part: the download process's init, the service, and its binder for the bind. */
    public static void startDownloadService(Application app) {
        // These queues and mService are static, so they are cleared here or a previous test's
        // tasks and binding would carry over.
        DownloadService.mPendingQuques.clear();
        DownloadService.mDownloadingQuques.clear();
        DownloadService.mPausedQuques.clear();
        MXDownloadClient.mService = null;
        MXDownloadClient.init(app, false);
        // onBind(null) passes no intent; the returned binder is what the client receives.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // Any bindService for DownloadService now connects to this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadService.class), service.onBind(null));
    }

    @After
    public void tearDown() {
        // Clearing the gate stops a later download from being held; bigFile installs a new latch
        // when needed.
        stubserver.Files.gate = null;
    }

    private FileEntity entity(String id, String path, DownType type, String extension) {
        FileEntity entity = new FileEntity();
        entity.id = id;
        entity.name = id;
        entity.url = "http://img.example/files/" + path;
        entity.downType = type;
        entity.extension = extension;
        // no trailing "/", as the update SDK gives it
        entity.targetFolder = folder.getPath();
        return entity;
    }

    public static void await(String what, Callable<Boolean> done) throws Exception {
        // The condition is checked once more after the loop, so a timeout fails the assertion with
        // the given label after 15 seconds.
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.call() && System.currentTimeMillis() < deadline) {
            // Main-thread work posted by the downloader only runs when the main looper is idled.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(what, done.call());
    }

    private static byte[] stubData(String path) throws Exception {
        // Expected bytes come from the data folder under StubServer.STUBS, at the same path as the
        // URL suffix.
        return Files.readAllBytes(new File(StubServer.STUBS, "data/" + path).toPath());
    }

    private byte[] downloaded(FileEntity entity) throws Exception {
        return Files.readAllBytes(new File(folder, entity.name + "." + entity.extension).toPath());
    }

    /** Registers random bytes and holds every whole-file answer after its first half. */
    private static byte[] bigFile(String path) {
        byte[] data = new byte[256 * 1024];
        // Seeding with the path's hash gives the same bytes for the same path on every call.
        new Random(path.hashCode()).nextBytes(data);
        stubserver.Files.put(path, data);
        stubserver.Files.gate = new CountDownLatch(1);
        return data;
    }

    private Callable<Boolean> halfThere(final FileEntity entity, final int size) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // 256 KiB halves to 131072 bytes. The gate holds the transfer there, so the length
                // stays equal until the gate opens.
                return new File(folder, entity.name + ".tmp").length() == size / 2;
            }
        };
    }

    private static Callable<Boolean> has(final Events events, final String event) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return events.has(event);
            }
        };
    }

    @Test
    public void downloadsFilesToTheFolderWithNotification() throws Exception {
        FileEntity notes = entity("notes", "downloader/notes.txt", DownType.OTHER, "txt");
        // Only notes sets a notification type, and the test expects exactly one notification,
        // titled with the name followed by the download-complete text.
        notes.notificationType = NotificationType.PROGRESS;
        notes.notification_title = "notes";
        FileEntity photo = entity("photo", "downloader/photo.png", DownType.PHOTO, "png");
        Events notesEvents = new Events();
        Events photoEvents = new Events();
        MXDownloadClient.getInstance().download(notes, notesEvents);
        MXDownloadClient.getInstance().download(photo, photoEvents);

        await("notes downloaded", has(notesEvents, "success"));
        await("photo downloaded", has(photoEvents, "success"));
        // notes reports start first, with no pending before it.
        assertEquals("start", notesEvents.list.get(0));
        assertArrayEquals(stubData("downloader/notes.txt"), downloaded(notes));
        assertArrayEquals(stubData("downloader/photo.png"), downloaded(photo));
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await("notification", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(nm).size() == 1;
            }
        });
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("notes 下载完成", shadowOf(notification).getContentTitle().toString());
    }

    @Test
    public void refusedUrlFails() throws Exception {
        FileEntity missing = entity("missing", "downloader/missing.bin", DownType.OTHER, "bin");
        Events events = new Events();
        MXDownloadClient.getInstance().download(missing, events);

        await("failed", has(events, "fail"));
        // A refused URL reports the fixed failure message and leaves no finished file.
        assertEquals("下载失败", events.fail);
        assertFalse(events.has("success"));
        assertFalse(new File(folder, "missing.bin").exists());
    }

    @Test
    public void pausedDownloadResumesFromItsBytesAndCancelLeavesNoFile() throws Exception {
        byte[] data = bigFile("dl/big.bin");
        FileEntity big = entity("big", "dl/big.bin", DownType.OTHER, "bin");
        Events events = new Events();
        MXDownloadClient client = MXDownloadClient.getInstance();
        client.download(big, events);
        await("first half", halfThere(big, data.length));
        // Mid-transfer the task is recorded as downloading.
        assertEquals(FileState.STATE_DOWNLOADING, client.queryById("big").fileState);

        // Pausing returns "success" while the transfer is held at half. Opening the gate
        // afterwards lets it return, so the pause event arrives and the .tmp keeps its 131072
        // bytes.
        assertEquals("success", client.pauseDownload("big"));
        stubserver.Files.gate.countDown();
        await("paused", has(events, "pause"));
        assertEquals(data.length / 2, new File(folder, "big.tmp").length());
        assertEquals(FileState.STATE_PAUSE, client.queryAllTask().get(0).fileState);
        // Resuming with the same callback finishes the file, whose bytes must equal the whole
        // payload.
        assertEquals("success", client.resumeDownload("big", events));
        await("resumed", has(events, "success"));
        assertArrayEquals(data, downloaded(big));

        // The same path gives the same bytes, and a new closed gate is installed, since the first
        // one was already opened.
        bigFile("dl/big.bin");
        FileEntity other = entity("other", "dl/big.bin", DownType.OTHER, "bin");
        Events otherEvents = new Events();
        client.download(other, otherEvents);
        await("first half", halfThere(other, data.length));
        // Cancelling returns "success" while the transfer is held. The gate is then opened, and
        // the test waits for the downloading queue to empty.
        assertEquals("success", client.cancelDownload("other"));
        stubserver.Files.gate.countDown();
        await("cancelled", new Callable<Boolean>() {
            public Boolean call() {
                return DownloadService.mDownloadingQuques.isEmpty();
            }
        });
        assertFalse(otherEvents.has("success"));
        assertFalse(new File(folder, "other.tmp").exists());
        // Also checks the path joined without a separator, since targetFolder has no trailing
        // slash.
        assertFalse(new File(folder.getPath() + "other.tmp").exists());
        assertFalse(new File(folder, "other.bin").exists());
    }

    @Test
    public void connectivityLossPausesAllAndReturnResumesAll() throws Exception {
        byte[] data = bigFile("dl/net.bin");
        List<FileEntity> entities = new ArrayList<>();
        List<Events> events = new ArrayList<>();
        // All four fetch the same gated file. The test expects three to reach half while the
        // fourth reports pending.
        for (int i = 0; i < 4; i++) {
            entities.add(entity("net" + i, "dl/net.bin", DownType.OTHER, "bin"));
            events.add(new Events());
            MXDownloadClient.getInstance().download(entities.get(i), events.get(i));
        }
        for (int i = 0; i < 3; i++) {
            await("first half", halfThere(entities.get(i), data.length));
        }
        await("4th pending", has(events.get(3), "pending"));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Clears the active network, broadcasts CONNECTIVITY_ACTION and idles so the receiver runs
        // before the gate opens. The gate is then dropped so resumed transfers are not held. All
        // four, including the pending one, must end in the paused queue.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        stubserver.Files.gate.countDown();
        stubserver.Files.gate = null;
        await("all paused", new Callable<Boolean>() {
            public Boolean call() {
                return DownloadService.mPausedQuques.size() == 4 && DownloadService.mDownloadingQuques.isEmpty();
            }
        });
        assertTrue(DownloadService.mPendingQuques.isEmpty());

        // Restoring the saved network and broadcasting again must resume all four to complete
        // files.
        shadowOf(cm).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        for (int i = 0; i < 4; i++) {
            await("resumed " + i, has(events.get(i), "success"));
            assertArrayEquals(data, downloaded(entities.get(i)));
        }
    }

    @Test
    public void tappingFinishedApkNotificationOpensInstaller() throws Exception {
        // With a null extension and DownType.AD, the finished file is expected as apk.apk, which
        // the install intent points at.
        FileEntity apk = entity("apk", "update/theme-diy-101.apk", DownType.AD, null);
        apk.notificationType = NotificationType.PROGRESS;
        apk.notification_title = "apk";
        apk.packageName = "com.example.skin";
        Events events = new Events();
        MXDownloadClient.getInstance().download(apk, events);
        await("downloaded", has(events, "success"));
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await("notification", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(nm).size() == 1;
            }
        });
        // the record is written after the notification is posted
        await("recorded", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // queryByPkgName finds the record by the packageName set on the entity.
                return FileState.STATE_SUCCESS.equals(MXDownloadClient.getInstance().queryByPkgName("com.example.skin").fileState);
            }
        });

        // The notification's content intent is replayed into IntentActivity, which must start a
        // view intent for the file with the package-archive type.
        Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        Robolectric.buildActivity(IntentActivity.class, tap).create();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(new File(folder, "apk.apk")), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void resumeWhileDownloadingKeepsTheDownload() throws Exception {
        byte[] data = bigFile("dl/busy.bin");
        FileEntity busy = entity("busy", "dl/busy.bin", DownType.OTHER, "bin");
        final Events events = new Events();
        MXDownloadClient client = MXDownloadClient.getInstance();
        client.download(busy, events);
        await("first half", halfThere(busy, data.length));

        // Resume on a running task returns the busy message and must leave the transfer running.
        // The wait also ends on failure, so a broken download fails at assertTrue instead of
        // timing out.
        assertEquals("任务正在下载中", client.resumeDownload("busy", events));
        stubserver.Files.gate.countDown();
        await("finished", new Callable<Boolean>() {
            public Boolean call() {
                return events.has("success") || "下载失败".equals(events.fail);
            }
        });
        assertTrue(events.has("success"));
        assertArrayEquals(data, downloaded(busy));
    }

    @Test
    public void notificationShowsInACommaDecimalLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // Germany's locale uses a decimal comma. The test only requires that a notification is
        // posted, and the default locale is restored in finally.
        Locale.setDefault(Locale.GERMANY);
        try {
            FileEntity notes = entity("notes", "downloader/notes.txt", DownType.OTHER, "txt");
            notes.notificationType = NotificationType.PROGRESS;
            notes.notification_title = "notes";
            MXDownloadClient.getInstance().download(notes, new Events());
            final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            await("notification", new Callable<Boolean>() {
                public Boolean call() {
                    return shadowOf(nm).size() == 1;
                }
            });
        } finally {
            Locale.setDefault(locale);
        }
    }
}
