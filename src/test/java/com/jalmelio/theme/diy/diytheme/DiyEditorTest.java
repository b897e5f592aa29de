package com.jalmelio.theme.diy.diytheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jalmelio.theme.diy.R;
import com.jalmelio.theme.diy.diytheme.launcher.DiyThemeLauncherManger;
import com.jalmelio.theme.diy.diytheme.utils.DiyThemeConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The editor, part 1: opening it, the launcher wallpaper and the app icons, against the DIY
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiyEditorTest {

    @Test
    public void openShowsLockScreenFromProjectInit() throws Exception {
        DiyEditor editor = new DiyEditor();
        DiyThemeManger manger = DiyThemeManger.getInstance(editor.activity);
        assertTrue(manger.getProject().clock.img.endsWith("/files/diy/img/clock1.png"));
        assertTrue(new File(DiyThemeConstants.DIY_THEME_CLOCK_PATH, "clock.png").isFile());
        assertEquals(0, manger.getCurrentDisplayPage());
        assertTrue(editor.shown(R.id.diy_lock_screen_upload_wallpaper_view));
        assertEquals(editor.activity, manger.getThemeActivity());
    }

    @Test
    public void launcherWallpaperOnlineIconsFontAndColourReachThePreview() throws Exception {
        DiyEditor editor = new DiyEditor();
        editor.lockWallpaper();
        assertTrue(editor.in(R.id.diy_lock_screen_bottom_view, R.id.diy_bottom_right_btn).performClick());
        editor.await("launcher", () -> editor.shown(R.id.diy_launcher_main_layout));
        assertTrue(editor.in(R.id.diy_launcher_main_layout, R.id.diy_start_gallery_txt_view).performClick());
        editor.pick(R.id.diy_lancher_Gallery_view, DiyEditor.BIG);
        DiyThemeManger manger = DiyThemeManger.getInstance(editor.activity);
        editor.await("launcher wallpaper", () -> manger.getProject().wallpaper.value.contains("/files/diy/work/"));
        assertNotNull(editor.activity.findViewById(R.id.diy_launcher_bk_main).getBackground());

        assertTrue(editor.in(R.id.diy_launcher_bottom_view, R.id.diy_bottom_right_btn).performClick());
        editor.await("online icons", () -> editor.shown(R.id.diy_launcher_upload_online_main_layout)
                && !editor.shown(R.id.diy_theme_online_wait_layout));
        editor.click(R.id.diy_launcher_upload_online_btn);
        editor.await("icon packs", () -> editor.shown(R.id.ll_diy_launcher_online_tab_view));
        editor.tapItem(R.id.diy_launcher_online_tab_view, R.id.diy_tab_pop_window_tab_layout, R.id.diy_tab_fragment_recycler_view, 0, 1);
        DiyThemeLauncherManger launcher = DiyThemeLauncherManger.getInstance(editor.activity);
        editor.await("pack", () -> launcher.getOnlineIconDeco() != null && "p2".equals(launcher.getOnlineIconDeco().id));
        editor.tapItem(R.id.diy_launcher_online_tab_view, R.id.diy_tab_pop_window_tab_layout, R.id.diy_tab_fragment_recycler_view, 1, 0);
        editor.await("font", () -> new File(DiyThemeConstants.DIY_THEME_FONT, "appNameFont.ttf").length() > 1000);
        editor.tapItem(R.id.diy_launcher_online_tab_view, R.id.diy_tab_pop_window_tab_layout, R.id.diy_tab_fragment_recycler_view, 2, 6);
        assertEquals("000000", launcher.getLauncherAppTextColor());

        assertTrue(editor.in(R.id.diy_launcher_upload_online_bottom, R.id.diy_bottom_right_btn).performClick());
        editor.await("preview", () -> editor.shown(R.id.diy_preview_main));
        assertEquals(4, manger.getCurrentDisplayPage());
        assertEquals("p2", manger.getProject().iconDeco.id);
        assertEquals("f1", manger.getProject().appText.fontId);
    }
}
