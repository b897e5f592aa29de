/*
 * Robolectric tests for the end of the editor: the preview pager, the publish form, the result
 * page's share, "make another", download and use buttons, and a publish refused for login and then
 * retried. The helpers build on each other: form fills in the publish form, publish submits it and
 * waits for the result page, and publishForDownload also starts the download service and points
 * the data partition at the app's data folder. What the server stored is read back through
 * DiyApi.published with the editor's token. The download test patches static state (the
 * FileProvider cache, the external storage folder and the server's file latch) and restores the
 * latch and cache in a finally block.
 */
package com.jalmelio.theme.diy.diytheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalmelio.downloader.DownloadService;
import com.jalmelio.downloader.DownloadTest;
import com.jalmelio.downloader.MXDownloadClient;
import com.jalmelio.mxauth.account.ui.activities.AccountMainActivity;
import com.jalmelio.mxauth.account.entity.MxAccount;
import com.jalmelio.theme.diy.C;
import com.jalmelio.theme.diy.R;
import com.jalmelio.theme.diy.common.pojo.ThemePOJO;
import com.jalmelio.theme.diy.diytheme.preview.DiyLauncherMainPreviewView;
import com.jalmelio.theme.diy.diytheme.preview.DiyLauncherSecondScreenPreviewView;
import com.jalmelio.theme.diy.diytheme.preview.DiyLockScreenMainPreview;
import com.jalmelio.theme.diy.diytheme.preview.DiyThemeDownUtil;
import com.jalmelio.theme.diy.share.TmShareActivity;
import com.jalmelio.theme.diy.utils.StringUtils;
import com.library.auth.pojo.SharePOJO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

import stubserver.DiyApi;

/**
 * The editor, part 2: the preview of the whole theme, publishing it (Project.Pack) with the result
 * page's share, "make another" and download, against the DIY stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiyPublishTest {

    @Test
    public void previewPagesTheThemeAndBackReturnsToTheIcons() throws Exception {
        DiyEditor editor = DiyEditor.open();
        editor.toPreview();
        ViewPager pager = (ViewPager) editor.activity.findViewById(R.id.diy_theme_view_pager_preview);
        // The expected page classes in pager order: lock screen, launcher main screen, launcher
        // second screen.
        Class<?>[] pages = {DiyLockScreenMainPreview.class, DiyLauncherMainPreviewView.class, DiyLauncherSecondScreenPreviewView.class};
        assertEquals(pages.length, pager.getAdapter().getCount());
        for (int i = 0; i < pages.length; i++) {
            // Without smooth scrolling the pager jumps straight to its scroll offset, which is
            // what shown looks for.
            pager.setCurrentItem(i, false);
            assertTrue(pages[i].isInstance(shown(pager)));
        }
        DiyThemeManger manger = DiyThemeManger.getInstance(editor.activity);
        // The unlock text on a preview page must match the manager's, whichever page shows it.
        assertEquals(manger.getUnlockText(), text(pager, R.id.diy_lock_screen_main_preview_unlock_txt));
        // A launcher preview page carries the fixed label of the first app.
        assertEquals("电话", text(pager, R.id.diy_launcher_preview_app_name_one));
        // the bars hide after 3 s; a tap on a page brings them back
        DiyEditor.await("bars hidden", () -> !editor.shown(R.id.diy_preview_publish_btn));
        // performClick only returns true when a click listener ran, so this also proves the page
        // has one.
        assertTrue(shown(pager).performClick());
        assertTrue(editor.shown(R.id.diy_preview_publish_btn));

        editor.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(editor.shown(R.id.diy_launcher_upload_online_main_layout));
        // Back from the preview leaves the editor on display page 2, the upload layout checked
        // above.
        assertEquals(2, manger.getCurrentDisplayPage());
    }

    @Test
    public void publishedThemeIsPackedSharedAndMadeAgain() throws Exception {
        DiyEditor editor = publish();
        List<JsonObject> themes = DiyApi.published(editor.token);
        // Exactly one theme is stored for this token, carrying the title, category and
        // space-joined tags from form.
        assertEquals(1, themes.size());
        JsonObject theme = themes.get(0);
        assertEquals("春天", theme.get("title").getAsString());
        assertEquals("风景", theme.get("cate").getAsString());
        assertEquals("花 绿", theme.get("tag").getAsString());
        // Page 6 is the result page that publish waits for.
        assertEquals(6, DiyThemeManger.getInstance(editor.activity).getCurrentDisplayPage());

        editor.click(R.id.diy_result_publish_share_theme);
        // getNextStartedActivity removes the intent it returns, so the continue click below is
        // read separately.
        Intent share = shadowOf(editor.activity).getNextStartedActivity();
        assertEquals(TmShareActivity.class.getName(), share.getComponent().getClassName());
        SharePOJO pojo = share.getParcelableExtra("SHAREPOJO");
        // The share carries the server's share URL for the theme, with the share type "diy".
        assertEquals(theme.get("shareurl").getAsString(), pojo.getShareUrl());
        assertEquals("diy", pojo.getShareType());

        editor.click(R.id.diy_result_publish_continue_theme);
        Intent again = shadowOf(editor.activity).getNextStartedActivity();
        assertEquals(DiyThemeMainActivity.class.getName(), again.getComponent().getClassName());
        // CLEAR_TOP matters to the real system, so the test checks the flag and then plays it out
        // below.
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // as the system runs CLEAR_TOP: the new editor is created before the old one is destroyed
        DiyThemeMainActivity next = Robolectric.buildActivity(DiyThemeMainActivity.class, again).setup().get();
        editor.controller.pause().stop().destroy();
        DiyEditor.await("new editor", () -> next.findViewById(R.id.diy_lock_screen_upload_wallpaper_view).isShown());
        DiyThemeManger manger = DiyThemeManger.getInstance(next);
        // The manager singleton must be bound to the new activity even after the old one's destroy
        // ran later.
        assertEquals(next, manger.getThemeActivity());
        // The new editor starts again on page 0.
        assertEquals(0, manger.getCurrentDisplayPage());
    }

    @Test
    public void downloadedThemeIsReadBack() throws Exception {
        DiyEditor editor = publishForDownload();
        editor.click(R.id.diy_result_publish_down_load);
        TextView tip = (TextView) editor.activity.findViewById(R.id.diy_down_theme_tip);
        String done = editor.activity.getString(R.string.diy_publish_down_load_theme_completed_tip_txt);
        // The wait ends when the tip shows the completed text from the app's resources.
        DiyEditor.await("theme file", () -> done.equals(tip.getText().toString()));
        JsonObject theme = DiyApi.published(editor.token).get(0);
        // The theme file is named after the title plus the server's theme id, with the .mx
        // extension, in the theme folder.
        File file = new File(C.JALMELIO_FOLDER_THEME_FILE, "春天" + theme.get("id").getAsString() + ".mx");
        // Reading the file back through LocalThemeManager must give the server's package name,
        // font f1 and the file's own path.
        ThemePOJO read = LocalThemeManager.getLocalThemeItem(editor.activity, file.getPath());
        assertEquals(theme.get("packageName").getAsString(), read.packageName);
        assertEquals("f1", read.fontId);
        assertEquals(file.getPath(), read.filePath);
        // once downloaded, without the launcher installed, a tap offers to install it
        editor.click(R.id.diy_result_publish_down_load);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // confirmed, the launcher APK comes over https; a failure its service reports from its own
        // process (so on a binder thread) is a toast; the downloaded APK opens the installer
        String id = StringUtils.getMD5(DiyThemeDownUtil.PKG_NAME_LAUNCHER + ".apk");
        // The latch is only released once the failure has been reported and the storage paths
        // agree, so the APK arrives after those steps.
        stubserver.Files.gate = new CountDownLatch(1);
        try {
            assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick());
            // The service registers a callback for the id once the download is queued; the failure
            // is sent through that callback.
            DiyEditor.await("launcher download", () -> DownloadService.getCallbackById(id) != null);
            assertEquals("https://soft.launcher.example/files/apk/com.jalmelio.launcher.apk", MXDownloadClient.getInstance().queryById(id).url);
            // The failure callback runs on a new thread, and get joins it. The toast must still
            // appear, which means the editor moves the report to the main thread.
            FutureTask<Void> binder = new FutureTask<>(() -> {
                DownloadService.getCallbackById(id).onFail("下载失败");
                return null;
            });
            new Thread(binder).start();
            binder.get();
            DiyEditor.await("failure toast", () -> ShadowToast.showedToast("下载失败"));
            // C's paths are under the storage of the test that first loaded C, and FileProvider keeps
            // the roots of its first use: both made to agree for the installer
            ShadowEnvironment.setExternalStorageDirectory(new File(C.ROOT_PATH).getParentFile().toPath());
            ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
            stubserver.Files.gate.countDown();
            // peek leaves the intent in place for the type check on the next line.
            DiyEditor.await("installer", () -> shadowOf(editor.activity).peekNextStartedActivity() != null);
            assertEquals("application/vnd.android.package-archive", shadowOf(editor.activity).getNextStartedActivity().getType());
        } finally {
            // Releases the latch even if an assert failed, so nothing stays blocked. Clears the
            // latch and the FileProvider cache so later tests start fresh.
            stubserver.Files.gate.countDown();
            stubserver.Files.gate = null;
            ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        }
    }

    @Test
    public void useThemeDownloadsItAndSendsItToTheLauncher() throws Exception {
        DiyEditor editor = publishForDownload();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo launcher = new PackageInfo();
        launcher.packageName = DiyThemeDownUtil.PKG_NAME_LAUNCHER;
        // Registers the launcher package so "use theme" has an app to send the theme to.
        shadowOf(app.getPackageManager()).installPackage(launcher);
        editor.click(R.id.diy_result_publish_use_theme);
        // The theme is downloaded first, so the test waits for the broadcast to appear among the
        // app's sent intents.
        DiyEditor.await("applied", () -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "vlocker_change_theme_for_launcher".equals(i.getAction())));
        Intent sent = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "vlocker_change_theme_for_launcher".equals(i.getAction())).findFirst().get();
        JsonObject theme = DiyApi.published(editor.token).get(0);
        File file = new File(C.JALMELIO_FOLDER_THEME_FILE, "春天" + theme.get("id").getAsString() + ".mx");
        // The broadcast carries the theme's package name and the path of the downloaded file,
        // named as in the download test.
        assertEquals(theme.get("packageName").getAsString(), sent.getStringExtra("theme_package"));
        assertEquals(file.getPath(), sent.getStringExtra("current_theme_path"));

        // with neither the launcher nor the locker installed there is nothing to apply it to
        shadowOf(app.getPackageManager()).deletePackage(DiyThemeDownUtil.PKG_NAME_LAUNCHER);
        editor.click(R.id.diy_result_publish_use_theme);
        // The no-app error is read from the latest toast right after the click.
        assertEquals(app.getString(R.string.diy_apply_theme_no_app_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void publishRefusedForLoginThenRetriedSendsTheUnlockSizeOnce() throws Exception {
        DiyEditor editor = form();
        // Size before publishing; it must be unchanged locally after the retry.
        int size = DiyThemeManger.getInstance(editor.activity).getUnlockTextSize();
        // An empty token makes the server refuse the publish.
        MxAccount.updateToken("");
        editor.click(R.id.diy_preview_publish_info_btn);
        // The button is clickable again once the refused request has been answered.
        DiyEditor.await("refused", () -> editor.activity.findViewById(R.id.diy_preview_publish_info_btn).isClickable());
        assertEquals("请先登录", DiyEditor.toast());
        // The refusal also opens the account activity.
        assertEquals(AccountMainActivity.class.getName(), shadowOf(editor.activity).getNextStartedActivity().getComponent().getClassName());

        MxAccount.updateToken(editor.token);
        editor.click(R.id.diy_preview_publish_info_btn);
        DiyEditor.await("published", () -> editor.shown(R.id.diy_publish_theme_result));
        assertEquals(size, DiyThemeManger.getInstance(editor.activity).getUnlockTextSize());
        // the size Project.Init gave, as the server keeps it
        assertEquals(36, DiyApi.project(editor.token).getAsJsonObject("unlock").get("size").getAsInt());
    }

    /** Publishes from the preview with a name, a category and two tags. */
    private static DiyEditor publish() throws Exception {
        DiyEditor editor = form();
        editor.click(R.id.diy_preview_publish_info_btn);
        // Waits until the result layout shows, which means the server accepted the publish.
        DiyEditor.await("published", () -> editor.shown(R.id.diy_publish_theme_result));
        return editor;
    }

    /** Publishes, then plays the host's part for downloads: the download service and the data partition. */
    private static DiyEditor publishForDownload() throws Exception {
        DiyEditor editor = publish();
        Application app = RuntimeEnvironment.getApplication();
        // Starts the download service.
        DownloadTest.startDownloadService(app);
        // the free-space check reads the data partition, which a device has (/data) and this host has not
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", app.getDataDir());
        return editor;
    }

    /** Opens the publish form from the preview and fills in a name, a category and two tags. */
    private static DiyEditor form() throws Exception {
        DiyEditor editor = DiyEditor.open();
        editor.toPreview();
        // The publish button on the preview opens the form.
        editor.click(R.id.diy_preview_publish_btn);
        ((EditText) editor.activity.findViewById(R.id.diy_publish_info_name)).setText("春天");
        editor.click(R.id.diy_publish_info_input_cate);
        Dialog cate = ShadowDialog.getLatestDialog();
        // Category: position 1 of the list, tapped on the item's title view, then confirmed. The
        // server expects this to be the stored category.
        DiyEditor.tap((RecyclerView) cate.findViewById(R.id.diy_radio_group_infos), 1, R.id.diy_radio_button_item_title);
        assertTrue(cate.findViewById(R.id.diy_doalog_comfirm_view).performClick());
        // Each tag goes through its own dialog: add, type, confirm.
        for (String tag : new String[] {"花", "绿"}) {
            editor.click(R.id.diy_publish_tag_add_btn);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.diy_theme_publish_tag_et)).setText(tag);
            assertTrue(dialog.findViewById(R.id.diy_preview_publish_tag_sure_tv).performClick());
        }
        return editor;
    }

    /** The pager's page on screen, once laid out. */
    private static View shown(ViewPager pager) throws Exception {
        // A one-element array, so the wait's lambda can hand the page out.
        View[] page = new View[1];
        DiyEditor.await("page " + pager.getCurrentItem(), () -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View child = pager.getChildAt(i);
                // The page on screen is the laid-out child whose left edge equals the pager's
                // scroll offset. For example, in a 1080 px wide pager on item 1, scrollX is 1080
                // and the page at left 1080 is chosen.
                if (child.getWidth() > 0 && child.getLeft() == pager.getScrollX()) {
                    page[0] = child;
                }
            }
            return page[0] != null;
        });
        return page[0];
    }

    private static String text(ViewPager pager, int id) throws Exception {
        // Visits each page in turn and returns the text of the first one that has the view. Leaves
        // the pager on that page.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            TextView view = (TextView) shown(pager).findViewById(id);
            if (view != null) {
                return view.getText().toString();
            }
        }
        // No page has the view.
        throw new AssertionError("no page shows " + id);
    }
}
