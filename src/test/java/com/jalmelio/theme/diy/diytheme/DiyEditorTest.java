/*
 * Drives DiyThemeMainActivity page by page through the DiyEditor helper, with the stub server
 * answering its requests and native graphics so that pictures really decode. Each test either
 * opens the editor logged in or builds it by hand after DiyEditor.host(), for the login and
 * failure cases. It then checks the outcome in the singleton managers that DiyThemeManger and
 * DiyThemeLauncherManger return for the activity, and in the files written under the
 * DiyThemeConstants paths.
 */
package com.jalmelio.theme.diy.diytheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.jalmelio.mxauth.account.entity.MxAccount;
import com.jalmelio.mxauth.account.ui.activities.AccountMainActivity;
import com.jalmelio.theme.diy.R;
import com.jalmelio.theme.diy.diytheme.launcher.DiyThemeLauncherManger;
import com.jalmelio.theme.diy.diytheme.utils.DiyThemeConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import stubserver.StubServer;

/**
 * The editor, part 1: opening it, the launcher wallpaper and the app icons, against the DIY
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiyEditorTest {

    @Test
    public void openShowsLockScreenFromProjectInit() throws Exception {
        DiyEditor editor = DiyEditor.open();
        DiyThemeManger manger = DiyThemeManger.getInstance(editor.activity);
        // The clock in the project comes from Project.Init as a path on the server, and its
        // picture is also written as clock.png in the clock folder.
        assertTrue(manger.getProject().clock.img.endsWith("/files/diy/img/clock1.png"));
        assertTrue(new File(DiyThemeConstants.DIY_THEME_CLOCK_PATH, "clock.png").isFile());
        // Page 0 is the lock screen; the launcher is page 1 and the preview page 4, as the other
        // tests check.
        assertEquals(0, manger.getCurrentDisplayPage());
        assertTrue(editor.shown(R.id.diy_lock_screen_upload_wallpaper_view));
        assertEquals(editor.activity, manger.getThemeActivity());
    }

    @Test
    public void loginGateLoadsAfterLogin() throws Exception {
        DiyEditor.host();
        DiyEditor editor = new DiyEditor(false);
        // With an empty token the activity starts login for a result, code 1001, and keeps the
        // lock-screen layout hidden.
        ShadowActivity.IntentForResult login = shadowOf(editor.activity).getNextStartedActivityForResult();
        assertEquals(AccountMainActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(1001, login.requestCode);
        assertFalse(DiyEditor.shown(editor.activity.findViewById(R.id.diy_lock_screen_main_layout)));

        // The token is set before the result is delivered, so the load that follows sees a
        // logged-in user.
        MxAccount.updateToken(editor.token);
        shadowOf(editor.activity).receiveResult(login.intent, Activity.RESULT_OK, null);
        editor.await("lock-screen tab", () -> editor.shown(R.id.diy_lock_screen_main_layout));
    }

    @Test
    public void failedLoadIsRetried() throws Exception {
        DiyEditor.host();
        // The server is stopped before the activity is built, so the first load fails.
        StubServer.stop();
        DiyEditor editor;
        try {
            editor = new DiyEditor(true);
            // the load gives up after 30 s
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
            assertTrue(editor.shown(R.id.diy_theme_reloading_view));
        } finally {
            // The server is restarted in finally, so a failed assertion does not leave it down for
            // the retry or for later tests.
            StubServer.start();
        }
        // Tapping the reloading text runs the load again, now against the running server.
        editor.click(R.id.diy_theme_reloading_textview);
        editor.await("lock-screen tab", () -> editor.shown(R.id.diy_lock_screen_main_layout) && !editor.shown(R.id.diy_theme_reloading_view));
        // the head (tabs, close) that the failure hid is back
        assertTrue(editor.shown(R.id.diy_theme_head));
    }

    @Test
    public void headTabsSwitchOnceAllowedAndCloseLeaves() throws Exception {
        DiyEditor editor = DiyEditor.open();
        editor.lockWallpaper();
        // Before the lock-screen wallpaper is confirmed on to the launcher, the launcher tab in
        // the head does nothing.
        editor.click(R.id.diy_head_launcher_txt_view);
        assertFalse(editor.shown(R.id.diy_launcher_main_layout));
        editor.toOnlineIcons();
        editor.click(R.id.diy_head_lock_screen_txt_view);
        assertTrue(editor.shown(R.id.diy_lock_screen_main_layout));
        assertFalse(editor.shown(R.id.diy_launcher_main_layout));
        editor.click(R.id.diy_head_launcher_txt_view);
        assertTrue(editor.shown(R.id.diy_launcher_main_layout));
        // After toOnlineIcons the head tabs switch freely, and the launcher counts as page 1.
        assertEquals(1, DiyThemeManger.getInstance(editor.activity).getCurrentDisplayPage());

        editor.click(R.id.diy_head_close_layout);
        // Close asks first; only the dialog's positive button finishes the activity.
        AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        editor.await("finish", () -> editor.activity.isFinishing());
    }

    @Test
    public void smallPictureIsRefusedWithItsToast() throws Exception {
        DiyEditor editor = DiyEditor.open();
        editor.lockWallpaper();
        assertTrue(editor.in(R.id.diy_lock_screen_bottom_view, R.id.diy_bottom_right_btn).performClick());
        assertTrue(editor.in(R.id.diy_launcher_main_layout, R.id.diy_start_gallery_txt_view).performClick());
        // The small picture is 200 by 300, below the wallpaper minimum, so the crop is refused.
        editor.pick(R.id.diy_lancher_Gallery_view, DiyEditor.SMALL);
        String refused = editor.activity.getString(R.string.diy_invalid_wallpaper_width_height_msg);
        editor.await("toast", () -> ShadowToast.getLatestToast() != null && refused.equals(DiyEditor.toast()));
        // After the refusal the upload prompt is still shown and the project's wallpaper stays
        // empty.
        assertTrue(editor.shown(R.id.diy_lancher_upload_wallpaper_view));
        assertEquals("", DiyThemeManger.getInstance(editor.activity).getProject().wallpaper.value);
    }

    @Test
    public void launcherWallpaperOnlineIconsFontAndColourReachThePreview() throws Exception {
        DiyEditor editor = DiyEditor.open();
        editor.toOnlineIcons();
        DiyThemeManger manger = DiyThemeManger.getInstance(editor.activity);
        // The launcher background is set from the wallpaper picked on the way.
        assertNotNull(editor.activity.findViewById(R.id.diy_launcher_bk_main).getBackground());
        assertTrue(DiyThemeLauncherManger.getInstance(editor.activity).isAllowHeadLauncherClick());
        // shown again, its default icons held past the 15 s timeout: the wait ends and the button works
        RecyclerView grid = (RecyclerView) editor.activity.findViewById(R.id.diy_launcher_upload_online_app_info);
        RecyclerView.Adapter<?> held = grid.getAdapter();
        // Deleting one default icon makes the page download it again when it is shown next.
        File icon = new File(DiyThemeConstants.DIY_THEME_LAUNCHER_ONLINE_DEFAULT_ICON_PATH, "thirdOne.png");
        assertTrue(icon.delete());
        // stubserver.Files holds its file answers until this latch is counted down.
        stubserver.Files.gate = new CountDownLatch(1);
        try {
            // Back to the launcher, then forward again, which shows the online icons a second time
            // and starts the download.
            assertTrue(editor.in(R.id.diy_launcher_upload_online_bottom, R.id.diy_bottom_left_btn).performClick());
            assertTrue(editor.in(R.id.diy_launcher_bottom_view, R.id.diy_bottom_right_btn).performClick());
            // the file is made once the answer starts, after the timeout was posted; one step of
            // the clock runs the timeout before the download's own read timeout can end it
            editor.await("icon download", icon::exists);
            // Fifteen seconds on the main looper's clock reach the page's timeout while the
            // download is still held.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            assertFalse(editor.shown(R.id.diy_theme_online_wait_layout));
            editor.click(R.id.diy_launcher_upload_online_btn);
            editor.await("icon packs", () -> editor.shown(R.id.ll_diy_launcher_online_tab_view));
        } finally {
            // The gate is released and cleared in finally, so a failure here does not leave later
            // downloads waiting.
            stubserver.Files.gate.countDown();
            stubserver.Files.gate = null;
        }
        // the held download still ends as complete (it keeps its errors to itself) and rebuilds the grid
        editor.await("late icons", () -> grid.getAdapter() != held);
        // Tab 0 holds the icon packs; position 1 is pack p2.
        editor.tapItem(R.id.diy_launcher_online_tab_view, R.id.diy_tab_pop_window_tab_layout, R.id.diy_tab_fragment_recycler_view, 0, 1);
        DiyThemeLauncherManger launcher = DiyThemeLauncherManger.getInstance(editor.activity);
        editor.await("pack", () -> launcher.getOnlineIconDeco() != null && "p2".equals(launcher.getOnlineIconDeco().id)
                && !editor.shown(R.id.diy_theme_online_wait_layout));
        editor.tapItem(R.id.diy_launcher_online_tab_view, R.id.diy_tab_pop_window_tab_layout, R.id.diy_tab_fragment_recycler_view, 1, 0);
        // Tab 1 holds the fonts; the font file is checked by size, over 1000 bytes, to tell a
        // finished download from an empty file.
        editor.await("font", () -> new File(DiyThemeConstants.DIY_THEME_FONT, "appNameFont.ttf").length() > 1000
                && !editor.shown(R.id.diy_theme_online_wait_layout));
        // Tab 2 holds the text colours; position 6 is #000000, set at once with no wait.
        editor.tapItem(R.id.diy_launcher_online_tab_view, R.id.diy_tab_pop_window_tab_layout, R.id.diy_tab_fragment_recycler_view, 2, 6);
        assertEquals("#000000", launcher.getLauncherAppTextColor());

        assertTrue(editor.in(R.id.diy_launcher_upload_online_bottom, R.id.diy_bottom_right_btn).performClick());
        editor.await("preview", () -> editor.shown(R.id.diy_preview_main));
        assertEquals(4, manger.getCurrentDisplayPage());
        // The choices only reach the project once the preview is entered, where the pack and font
        // ids are checked.
        assertEquals("p2", manger.getProject().iconDeco.id);
        assertEquals("f1", manger.getProject().appText.fontId);
    }

    @Test
    public void ownIconsForTwoAppsAndADecoration() throws Exception {
        DiyEditor editor = DiyEditor.open();
        editor.toOnlineIcons();
        // The DIY entry opens the page where each app gets a picture of its own.
        editor.click(R.id.diy_launcher_diy_enter);
        editor.await("DIY icons", () -> editor.shown(R.id.diy_launcher_upload_diy_main_layout)
                && !editor.shown(R.id.diy_theme_diy_wait_layout));
        RecyclerView apps = (RecyclerView) editor.activity.findViewById(R.id.diy_launcher_upload_diy_app_info);
        DiyThemeLauncherManger launcher = DiyThemeLauncherManger.getInstance(editor.activity);
        // For each of the first two apps, the test taps its icon, picks the big picture and waits
        // until the list of changed apps has grown by one.
        for (int app = 0; app < 2; app++) {
            DiyEditor.tap(apps, app, R.id.diy_launcher_app_display_img);
            editor.pick(R.id.diy_launcher_app_gallery_view, DiyEditor.BIG);
            // The expected count is copied into a final local so that the lambda can use it.
            int modified = app + 1;
            editor.await("icon " + app, () -> launcher.getUserModifyAppList().size() == modified
                    && !editor.shown(R.id.diy_theme_diy_wait_layout));
        }
        // The second app's icon is a cropped picture in the work folder.
        assertTrue(launcher.getUserModifyAppList().get(1).value.contains("/files/diy/work/"));
        editor.click(R.id.diy_launcher_upload_diy_btn);
        editor.await("decorations", () -> editor.shown(R.id.ll_diy_launcher_diy_tab_view));
        // Tab 0, position 0 of the decorations is decoration i1.
        editor.tapItem(R.id.diy_launcher_diy_tab_view, R.id.diy_tab_pop_window_tab_layout, R.id.diy_tab_fragment_recycler_view, 0, 0);
        editor.await("decorated", () -> "i1".equals(launcher.getLauncherDiyIconDecoate().id)
                && !editor.shown(R.id.diy_theme_diy_wait_layout));
        String key = launcher.getUserModifyAppList().get(0).key;
        // The decorated icon is written as a PNG named after the app's key.
        assertTrue(new File(DiyThemeConstants.DIY_THEME_LAUNCHER_DIY_GENERATOR_ICON_PATH, key + ".png").isFile());
    }
}
