package com.jalmelio.theme.diy.diytheme;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmelio.common.Env;
import com.jalmelio.downloader.MXDownloadClient;
import com.jalmelio.mxauth.account.MxAccountApplication;
import com.jalmelio.mxauth.account.entity.MxAccount;
import com.jalmelio.sdk.update.MXUpdateClient;
import com.jalmelio.theme.diy.R;
import com.jalmelio.theme.diy.diytheme.launcher.DiyThemeLauncherManger;
import com.jalmelio.theme.diy.diytheme.view.DiyThemeGalleryView;
import com.jalmelio.theme.diy.statistic.StatisticsAgent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * The editor as a logged-in user opens it: the stub server up, the gallery's pictures in
 * MediaStore, a fresh token, the activity created and its lock-screen tab shown from Project.Init.
 * Shared by the editor tests.
 */
final class DiyEditor {

    /** The pictures MediaStore lists: a large one (index 0) and one below the wallpaper minimum (1). */
    static final int BIG = 0;
    static final int SMALL = 1;

    final String token = "diy-" + System.nanoTime();
    final ActivityController<DiyThemeMainActivity> controller;
    final DiyThemeMainActivity activity;

    /** A logged-in user opens the editor and waits for the lock-screen tab. */
    static DiyEditor open() throws Exception {
        host();
        DiyEditor editor = new DiyEditor(true);
        editor.await("lock-screen tab", () -> editor.shown(R.id.diy_lock_screen_main_layout)
                && !editor.shown(R.id.diy_theme_main_wait_layout));
        return editor;
    }

    /** Opens the editor (after host()), logged in or not, without waiting for the load. */
    DiyEditor(boolean login) throws Exception {
        MxAccount.updateToken(login ? token : "");
        controller = Robolectric.buildActivity(DiyThemeMainActivity.class).setup();
        activity = controller.get();
    }

    /** The host's part: what DiyApplication sets up, the server, and the gallery's pictures. */
    static void host() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        StatisticsAgent.initStatSDK(app, false);
        Env.init(app, "test");
        MxAccountApplication.init(app, false);
        MXUpdateClient.init(app, "test", false);
        MXDownloadClient.init(app, false);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Media.pictures.clear();
        Media.pictures.add(picture("big.png", 900, 1400));
        Media.pictures.add(picture("small.png", 200, 300));
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    boolean shown(int id) {
        return shown(activity.findViewById(id));
    }

    static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    void click(int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    /** The view with this id inside the one with parentId (ids repeat across the pages). */
    View in(int parentId, int id) {
        return activity.findViewById(parentId).findViewById(id);
    }

    /** Sets the lock-screen wallpaper from the big picture, as every later page needs it. */
    void lockWallpaper() throws Exception {
        click(R.id.diy_start_gallery_txt_view);
        pick(R.id.diy_lock_screen_Gallery_view, BIG);
        await("lock-screen wallpaper", () -> shown(R.id.diy_lock_screen_unlock_enter_layout));
    }

    /** Taps an item in a tab of a tab window (DiyThemeTabStyleView or DiyTabStylePopView). */
    void tapItem(int tabViewId, int tabLayoutId, int listId, int tab, int position) throws Exception {
        View tabView = activity.findViewById(tabViewId);
        ((TabLayout) tabView.findViewById(tabLayoutId)).getTabAt(tab).select();
        tap((RecyclerView) tabView.findViewById(listId), position, 0);
    }

    /** Taps the item at position of a list, or its child view with childId. */
    static void tap(RecyclerView list, int position, int childId) throws Exception {
        await("item " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        assertTrue((childId == 0 ? item : item.findViewById(childId)).performClick());
    }

    /** From the lock screen to the online icons, setting both wallpapers on the way. */
    void toOnlineIcons() throws Exception {
        lockWallpaper();
        assertTrue(in(R.id.diy_lock_screen_bottom_view, R.id.diy_bottom_right_btn).performClick());
        await("launcher", () -> shown(R.id.diy_launcher_main_layout));
        assertTrue(in(R.id.diy_launcher_main_layout, R.id.diy_start_gallery_txt_view).performClick());
        pick(R.id.diy_lancher_Gallery_view, BIG);
        final DiyThemeManger manger = DiyThemeManger.getInstance(activity);
        await("launcher wallpaper", () -> manger.getProject().wallpaper.value.contains("/files/diy/work/"));
        assertTrue(in(R.id.diy_launcher_bottom_view, R.id.diy_bottom_right_btn).performClick());
        await("online icons", () -> shown(R.id.diy_launcher_upload_online_main_layout) && !shown(R.id.diy_theme_online_wait_layout));
    }

    /** The text of the latest toast (TmToast shows its text in a view of its own). */
    static String toast() {
        View view = ShadowToast.getLatestToast().getView();
        return ((TextView) ((ViewGroup) view).getChildAt(0)).getText().toString();
    }

    /** Picks a picture in the shown gallery (folder, picture, crop) and confirms the crop. */
    void pick(int galleryId, int picture) throws Exception {
        final DiyThemeGalleryView gallery = (DiyThemeGalleryView) activity.findViewById(galleryId);
        await("gallery", () -> gallery.getVisibility() == View.VISIBLE);
        ListView folders = (ListView) gallery.findViewById(R.id.gv_folder_list);
        assertTrue(folders.performItemClick(null, 0, 0));
        gallery.clickItemCallback(picture);
        assertTrue(gallery.findViewById(R.id.diy_gallery_ok_layout).performClick());
    }

    /** From the lock screen to the preview, with an online icon pack and an app-name font. */
    void toPreview() throws Exception {
        toOnlineIcons();
        click(R.id.diy_launcher_upload_online_btn);
        await("icon packs", () -> shown(R.id.ll_diy_launcher_online_tab_view));
        final DiyThemeLauncherManger launcher = DiyThemeLauncherManger.getInstance(activity);
        tapItem(R.id.diy_launcher_online_tab_view, R.id.diy_tab_pop_window_tab_layout, R.id.diy_tab_fragment_recycler_view, 0, 1);
        await("pack", () -> launcher.getOnlineIconDeco() != null && !shown(R.id.diy_theme_online_wait_layout));
        tapItem(R.id.diy_launcher_online_tab_view, R.id.diy_tab_pop_window_tab_layout, R.id.diy_tab_fragment_recycler_view, 1, 0);
        await("font", () -> "f1".equals(launcher.getLauncherAppFont()) && !shown(R.id.diy_theme_online_wait_layout));
        assertTrue(in(R.id.diy_launcher_upload_online_bottom, R.id.diy_bottom_right_btn).performClick());
        await("preview", () -> shown(R.id.diy_preview_main) && !shown(R.id.diy_theme_preview_main_wait_layout));
    }

    /** Runs the main looper (and its clock, for delays and animations) until done. */
    static void await(String what, Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (!done.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("timed out waiting for " + what, done.call());
    }

    private static String picture(String name, int width, int height) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** MediaStore's image table, as the gallery queries it: the _data path of each picture. */
    public static class Media extends ContentProvider {
        static final List<String> pictures = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            for (String path : pictures) {
                cursor.addRow(new Object[] {path});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
