package com.jalmelio.theme.diy.diytheme;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jalmelio.theme.diy.R;
import com.jalmelio.theme.diy.diytheme.utils.DiyThemeConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The editor, part 2: the lock screen (wallpaper, clock, unlock text, password disc), against the
 * DIY stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiyLockScreenTest {

    @Test
    public void wallpaperFromGalleryIsUploadedAndShown() throws Exception {
        DiyEditor editor = new DiyEditor();
        editor.click(R.id.diy_start_gallery_txt_view);
        editor.pick(R.id.diy_lock_screen_Gallery_view, DiyEditor.BIG);
        editor.await("wallpaper", () -> editor.shown(R.id.diy_lock_screen_unlock_enter_layout));
        DiyThemeManger manger = DiyThemeManger.getInstance(editor.activity);
        assertTrue(manger.getProject().locker.value.contains("/files/diy/work/"));
        assertTrue(new File(DiyThemeConstants.DIY_THEME_CROP_IMG_PATH, "lockScreenWallpaper.jpg").isFile());
        assertTrue(editor.shown(R.id.diy_lock_screen_password_disc_view));
        assertNotNull(editor.activity.findViewById(R.id.diy_lock_screen_bk_main).getBackground());
    }
}
