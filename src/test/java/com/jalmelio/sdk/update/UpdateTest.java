/*
 * Drives MXUpdateClient's version checks and update download against the StubServer's update
 * endpoint, whose answer is set through the static fields of stubserver.Update. check starts one
 * strategy's checkVersion with a Result listener and waits with DownloadTest.await until one of
 * its three callbacks has fired. The tests cover the new-version, already-latest and failed
 * answers, an HTTP 503, the REGULARLY strategy's daily limit, the progress text under a
 * comma-decimal locale, and download then install through the FileProvider. setUp initialises the
 * client before each test and tearDown puts Update.versionCode back to 101, which other tests
 * expect.
 */
package com.jalmelio.sdk.update;

import static com.jalmelio.downloader.DownloadTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.jalmelio.downloader.DownloadTest;
import com.jalmelio.downloader.FileEntity;
import com.jalmelio.sdk.update.info.UpdateInfo;
import com.jalmelio.sdk.update.strategy.UpdateType;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.Callable;

import stubserver.StubServer;
import stubserver.Update;

/**
 * Version checks and the update download against the update stand-in of the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private Application app;

    /** What one check reported. */
    static class Result implements VersionFetchListener {
        /**
         * Volatile because the callbacks may run on another thread than the one polling answered.
         */
        volatile UpdateInfo info;
        volatile String latest;
        volatile boolean failed;

        public void onNewVersion(UpdateInfo updateInfo) { info = updateInfo; }
        public void onAlreadyLatest(String message) { latest = message; }
        public void onFailed() { failed = true; }

        /**
         * True once any one of the three callbacks has run.
         */
        boolean answered() {
            return info != null || latest != null || failed;
        }
    }

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // Initialised before each test with the channel and false as the flag.
        MXUpdateClient.init(app, "defaultChanel", false);
    }

    @After
    public void tearDown() {
        // Puts back the version the server offers, in case a test changed it.
        Update.versionCode = 101;
    }

    private static Result check(UpdateType type) throws Exception {
        final Result result = new Result();
        MXUpdateClient.getUpdateStrategy(type).checkVersion(result);
        // Polls answered through the downloader test's await helper.
        await("answer", new Callable<Boolean>() {
            public Boolean call() {
                return result.answered();
            }
        });
        return result;
    }

    @Test
    public void checkGivesNewVersionOrLatestOrFailed() throws Exception {
        Result result = check(UpdateType.MANUAL);
        assertEquals(101, result.info.versionCode);
        assertEquals(Update.notification, result.info.updatePrompt);
        // The app reports version 100 and the server offers 101, so the answer is a new version.
        assertEquals("100", Update.lastParams.get("version_code"));
        assertEquals(app.getString(R.string.sdk_version_code), Update.lastParams.get("sdk_ver_code"));

        // Now the offered version equals the app's own, so onAlreadyLatest is called with the
        // message below.
        Update.versionCode = 100;
        assertEquals("当前已是最新版本", check(UpdateType.MANUAL).latest);

        // With no server the check must report failure; the server is restarted for the tests that
        // follow.
        StubServer.stop();
        try {
            assertTrue(check(UpdateType.MANUAL).failed);
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void anHttpErrorIsReportedAsFailed() throws Exception {
        StubServer.stop();
        HttpServer busy = HttpServer.create(new InetSocketAddress(System.getProperty("stub.addr", "127.0.0.1"), 80), 0);
        busy.createContext("/", ex -> {
            ex.sendResponseHeaders(503, -1);
            ex.close();
        });
        busy.start();
        try {
            assertTrue(check(UpdateType.MANUAL).failed);
        } finally {
            busy.stop(0);
            StubServer.start();
        }
    }

    @Test
    public void regularlyAsksOnceADayUnlessTheLastAskFailed() throws Exception {
        StubServer.stop();
        try {
            assertTrue(check(UpdateType.REGULARLY).failed);
        } finally {
            StubServer.start();
        }
        assertEquals(101, check(UpdateType.REGULARLY).info.versionCode);

        // Cleared so a new request to the server would show up here.
        Update.lastParams = null;
        Result again = new Result();
        MXUpdateClient.getUpdateStrategy(UpdateType.REGULARLY).checkVersion(again);
        // Waits long enough for any answer to arrive; none may come and no request may be made,
        // because the last check succeeded.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.answered());
        assertNull(Update.lastParams);
    }

    @Test
    public void progressNotificationInACommaDecimalLocale() {
        FileEntity entity = new FileEntity();
        entity.notification_title = "theme-diy";
        entity.downloadSize = 1024 * 1024;
        // 1 MiB of 2 MiB, formatted as 1.0MB and 2.0MB.
        entity.totalSize = 2 * 1024 * 1024;
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma; the expected text still uses a dot.
        Locale.setDefault(Locale.GERMANY);
        try {
            new com.jalmelio.sdk.update.NotificationManager(app).showNotification(entity);
        } finally {
            Locale.setDefault(locale);
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("已完成:1.0MB,总大小:2.0MB",
                shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
    }

    @Test
    public void downloadsAndInstallsTheNewVersionOnce() throws Exception {
        // External storage must read as mounted for the APK to be stored.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DownloadTest.startDownloadService(app);
        UpdateInfo info = check(UpdateType.MANUAL).info;
        info.downloadAndInstall(true);
        final Intent[] install = new Intent[1];
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // getNextStartedActivity removes what it returns, so the installer intent is kept once
        // found.
        await("installer and notification", new Callable<Boolean>() {
            public Boolean call() {
                if (install[0] == null) {
                    install[0] = shadowOf(app).getNextStartedActivity();
                }
                return install[0] != null && !shadowOf(nm).getAllNotifications().isEmpty();
            }
        });
        // The APK name is the notification title plus the new version code, 101.
        File apk = new File(new ApkDirectory(app.getPackageName()), "theme-diy-101.apk");
        // handed to the installer through the app's FileProvider, as 7.0 and later ask
        Uri shared = FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", apk);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals(shared, install[0].getData());
        // The saved APK must match, byte for byte, the file the server served.
        assertArrayEquals(Files.readAllBytes(new File(StubServer.STUBS, "data/" + Update.apk).toPath()),
                Files.readAllBytes(apk.toPath()));
        Notification done = shadowOf(nm).getAllNotifications().get(0);
        assertTrue(shadowOf(done).getContentTitle().toString().endsWith(" 下载完成"));
        // Tapping the finished notification opens the same shared URI as the installer.
        assertEquals(shared, shadowOf(done.contentIntent).getSavedIntent().getData());

        // the APK already there is installed at once, without a download
        info.downloadAndInstall(true);
        assertEquals(shared, shadowOf(app).getNextStartedActivity().getData());
    }
}
