/*
 * Checks the update flow run on a bare activity. It starts the server, sets up the update client,
 * marks external storage as mounted and starts the download service, then calls autoCheckUpdate.
 * It waits for the dialog and compares its message with the server's Update.notification. Pressing
 * the positive button must download the APK into the ApkDirectory folder and start an ACTION_VIEW
 * intent whose data is the FileProvider URI of that file. The APK is deleted after the test.
 */
package com.jalmelio.theme.diy.update;

import static com.jalmelio.downloader.DownloadTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.jalmelio.downloader.DownloadTest;
import com.jalmelio.sdk.update.ApkDirectory;
import com.jalmelio.sdk.update.MXUpdateClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import stubserver.StubServer;
import stubserver.Update;

/**
 * The update check the editor runs when it opens: the dialog with the server's prompt, and its
 * download button.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    /** The update folder is fixed when a sandbox first uses it: no APK is left to another test. */
    private final File apk = new File(new ApkDirectory("com.jalmelio.theme.diy"), "theme-diy-101.apk");

    @After
    public void tearDown() {
        // Deleting the downloaded APK keeps a later test from finding it already in place.
        apk.delete();
    }

    /** The stand-in server holds version 101; the app is 100. */
    @Test
    public void newVersionDialogDownloadsAndOpensTheInstaller() throws Exception {
        StubServer.start();
        final Application app = RuntimeEnvironment.getApplication();
        // The update client must be set up before the check can ask the server.
        MXUpdateClient.init(app, "defaultChanel", false);
        // The download needs external storage to report itself as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DownloadTest.startDownloadService(app);

        new UpdateManager().autoCheckUpdate(Robolectric.buildActivity(Activity.class).setup().get());
        await("dialog", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Update.notification, shadowOf(dialog).getMessage().toString());

        // Removes any leftover copy, so the existence check below proves this download wrote it.
        apk.delete();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("installer", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        Intent install = shadowOf(app).getNextStartedActivity();
        assertTrue(apk.exists());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer gets a content URI from the app's file provider authority rather than the
        // file path.
        assertEquals(FileProvider.getUriForFile(app, "com.jalmelio.theme.diy.fileprovider", apk), install.getData());
    }
}
