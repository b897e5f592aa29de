package com.jalmelio.theme.diy.diytheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalmelio.theme.diy.R;
import com.jalmelio.theme.diy.diytheme.utils.DiyThemeConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The editor, part 1: opening it, the launcher wallpaper and the app icons, against the DIY
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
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
}
