package com.jalmelio.theme.diy.diytheme;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.jalmelio.common.Env;
import com.jalmelio.downloader.MXDownloadClient;
import com.jalmelio.mxauth.account.MxAccountApplication;
import com.jalmelio.mxauth.account.entity.MxAccount;
import com.jalmelio.sdk.update.MXUpdateClient;
import com.jalmelio.theme.diy.statistic.StatisticsAgent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * The editor as a logged-in user opens it: stub server up, a fresh token, the activity created and
 * its lock-screen tab shown from Project.Init. Shared by the editor tests.
 */
final class DiyEditor {

    final String token = "diy-" + System.nanoTime();
    final ActivityController<DiyThemeMainActivity> controller;
    final DiyThemeMainActivity activity;

    DiyEditor() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // what DiyApplication sets up for the editor
        StatisticsAgent.initStatSDK(app, false);
        Env.init(app, "test");
        MxAccountApplication.init(app, false);
        MXUpdateClient.init(app, "test", false);
        MXDownloadClient.init(app, false);
        MxAccount.updateToken(token);
        controller = Robolectric.buildActivity(DiyThemeMainActivity.class).setup();
        activity = controller.get();
        await("lock-screen tab", () -> shown(activity.findViewById(com.jalmelio.theme.diy.R.id.diy_lock_screen_main_layout))
                && !shown(activity.findViewById(com.jalmelio.theme.diy.R.id.diy_theme_main_wait_layout)));
    }

    static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    @SuppressWarnings("unchecked")
    <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    /** Runs the main looper (and its clock, for delayed messages and animations) until done. */
    static void await(String what, Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("timed out waiting for " + what, done.call());
    }
}
