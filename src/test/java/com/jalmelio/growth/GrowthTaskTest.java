/*
 * Tests, under Robolectric, that finishing tasks and actions earns growth credits, and that medals
 * and the task list behave as expected, with every call going to the server started by
 * `StubServer`. Each test makes a logged-in user with a fresh uid and token. It drives
 * `GrowthTaskCompletedManager` or `GrowthTaskListManager` through their callbacks and blocks in
 * `Accounts.await` until the callback fires. It then checks the latest toast, the next started
 * activity and the totals stored in `GrowthTaskPreference`. `run` and `loadList` turn the
 * asynchronous callback into a blocking step, so assertions only see settled state.
 */
package com.jalmelio.growth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.jalmelio.growth.config.GrowthTaskPreference;
import com.jalmelio.growth.control.credits.IGrowthTaskCompletedStatus;
import com.jalmelio.growth.control.credits.IGrowthTaskListStatus;
import com.jalmelio.growth.model.GrowthTaskCompletedManager;
import com.jalmelio.growth.model.GrowthTaskListManager;
import com.jalmelio.growth.model.bean.GrowthUserInfo;
import com.jalmelio.growth.model.pojo.CreditsTaskInfoPOJO;
import com.jalmelio.mxauth.account.Accounts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/**
 * Credits for tasks, actions and medals, and the task list, against the growth stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class GrowthTaskTest {

    private Application app;
    private GrowthTaskCompletedManager manager;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        manager = new GrowthTaskCompletedManager(app);
    }

    /** A logged-in user the server has not seen yet. */
    private static GrowthUserInfo user(String uid) {
        GrowthUserInfo user = new GrowthUserInfo();
        user.isLogin = true;
        user.uidStr = uid;
        // The nanoTime suffix gives every call its own token, even for the same uid.
        user.token = "token-" + uid + "-" + System.nanoTime();
        return user;
    }

    /** Runs one growth call and waits for its callback; fails on an error. */
    private interface Call {
        void run(IGrowthTaskCompletedStatus status);
    }

    private static void run(Call call) throws Exception {
        // One-element arrays let the anonymous callback write results that the enclosing method
        // reads after waiting.
        final boolean[] done = {false};
        final Throwable[] error = {null};
        call.run(new IGrowthTaskCompletedStatus() {
            @Override
            public void loadCompleted() {
                done[0] = true;
            }

            @Override
            public void loadError(Throwable e) {
                error[0] = e;
                done[0] = true;
            }
        });
        // Blocks, while idling the main looper, until either callback has fired or the 10-second
        // limit makes the test fail.
        Accounts.await(() -> done[0]);
        // A `loadError` callback fails the test here, even though the wait itself succeeded.
        assertNull(error[0]);
    }

    private void action(final String action, final GrowthUserInfo user) throws Exception {
        run(status -> manager.checkCreditsWhenTaskCompletedAction(action, user, status));
    }

    private void loadList(GrowthTaskListManager list, GrowthUserInfo user) throws Exception {
        final boolean[] done = {false};
        // Unlike `run`, an error only ends the wait, so a failed load shows up as wrong lists in
        // the assertions that follow.
        list.loadCreditsTaskInfoList(user, true, new IGrowthTaskListStatus() {
            @Override
            public void loadNext() {
            }

            @Override
            public void loadCompleted() {
                done[0] = true;
            }

            @Override
            public void loadError(Throwable e) {
                done[0] = true;
            }
        });
        Accounts.await(() -> done[0]);
    }

    private static List<String> aliases(List<CreditsTaskInfoPOJO> tasks) {
        List<String> aliases = new ArrayList<>();
        for (CreditsTaskInfoPOJO task : tasks) {
            aliases.add(task.alias);
        }
        return aliases;
    }

    @Test
    public void actionEarnsCreditsOncePerDayAndOpensUpgrade() throws Exception {
        GrowthUserInfo user = user("7");
        action("shareTheme", user);
        assertEquals("任务完成 +10 积分", ShadowToast.getTextOfLatestToast());
        // The 10 credits from the first action start no activity, so no upgrade is opened yet.
        assertNull(shadowOf(app).getNextStartedActivity());

        // 10 + 50 credits reach the next level
        action("bindPhone", user);
        assertEquals("任务完成 +50 积分", ShadowToast.getTextOfLatestToast());
        // With 10 + 50 = 60 credits the user levels up, and the manager opens the growth dialog
        // through this URI.
        assertEquals("jalmelio://mine.growthdialog", shadowOf(app).getNextStartedActivity().getDataString());

        // A second `shareTheme` for the same user on the same day earns nothing, and the toast
        // says it was already claimed today.
        action("shareTheme", user);
        assertEquals("今天已经领过了，明天再来吧", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void medalEarnedOpensItsLink() throws Exception {
        // A null status means there is no callback, so the test waits for the started activity
        // instead.
        manager.checkCreditsWhenMedalCompletedAction("login", "first", user("8"), null);
        // `peek` leaves the intent in place, so the following `getNextStartedActivity` can still
        // take it.
        Accounts.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("jalmelio://mine.medaldetail", intent.getDataString());
        assertEquals("medal/login/first", intent.getStringExtra("targetUri"));
    }

    @Test
    public void taskListSplitsWaitingAndCompleted() throws Exception {
        final GrowthUserInfo user = user("9");
        GrowthTaskListManager list = new GrowthTaskListManager(app);
        loadList(list, user);
        // Before anything is done, all six tasks are waiting, in the order the server lists them.
        assertEquals(Arrays.asList("sign", "shareTheme", "makeTheme", "downloadTheme", "collectTheme", "useDiy"),
                aliases(list.getWaitingTaskList("9")));

        // sharing a theme in between must not drop the day's list
        action("shareTheme", user);
        run(status -> manager.checkCreditsWhenTaskCompleted("sign", user, status));
        run(status -> manager.checkCreditsWhenTaskCompleted("collectTheme", user, status));
        assertEquals("任务完成 +5 积分", ShadowToast.getTextOfLatestToast());
        assertEquals("20", GrowthTaskPreference.getTotalCreditsWithUid(app, "9"));
        // Only the two tasks finished through `checkCreditsWhenTaskCompleted` move to this
        // manager's completed list; the `shareTheme` action does not.
        assertEquals(Arrays.asList("sign", "collectTheme"), aliases(list.getCompletedTaskList("9")));

        // a fresh list from the server shows what it recorded today
        GrowthTaskListManager reloaded = new GrowthTaskListManager(app);
        loadList(reloaded, user);
        // The server records all three tasks done today, including the one finished through the
        // action path.
        assertEquals(Arrays.asList("sign", "shareTheme", "collectTheme"), aliases(reloaded.getCompletedTaskList("9")));
        assertEquals(Arrays.asList("makeTheme", "downloadTheme", "useDiy"), aliases(reloaded.getWaitingTaskList("9")));
        // The total stays at 20 after a reload, so reloading does not add or reset credits.
        assertEquals("20", GrowthTaskPreference.getTotalCreditsWithUid(app, "9"));
    }
}
