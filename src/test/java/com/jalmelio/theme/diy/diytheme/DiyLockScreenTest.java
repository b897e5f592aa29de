package com.jalmelio.theme.diy.diytheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalmelio.theme.diy.R;
import com.jalmelio.theme.diy.diytheme.utils.DiyThemeConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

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
        DiyEditor editor = DiyEditor.open();
        editor.click(R.id.diy_start_gallery_txt_view);
        editor.pick(R.id.diy_lock_screen_Gallery_view, DiyEditor.BIG);
        editor.await("wallpaper", () -> editor.shown(R.id.diy_lock_screen_unlock_enter_layout));
        DiyThemeManger manger = DiyThemeManger.getInstance(editor.activity);
        assertTrue(manger.getProject().locker.value.contains("/files/diy/work/"));
        assertTrue(new File(DiyThemeConstants.DIY_THEME_CROP_IMG_PATH, "lockScreenWallpaper.jpg").isFile());
        assertTrue(editor.shown(R.id.diy_lock_screen_password_disc_view));
        assertNotNull(editor.activity.findViewById(R.id.diy_lock_screen_bk_main).getBackground());
    }

    @Test
    public void clockStyleFromTheServerList() throws Exception {
        DiyEditor editor = DiyEditor.open();
        editor.lockWallpaper();
        View zoom = editor.activity.findViewById(R.id.diy_theme_clock_zoom_img);
        drag(zoom, -100, 0);
        editor.click(R.id.diy_theme_clock_img);
        View setting = editor.activity.findViewById(R.id.diy_lock_screen_clock_setting_container);
        editor.await("clock picker", () -> setting.getVisibility() == View.VISIBLE);
        DiyEditor.tap((RecyclerView) setting.findViewById(R.id.diy_style_display_views), 1, 0);
        DiyThemeManger manger = DiyThemeManger.getInstance(editor.activity);
        editor.await("clock", () -> "c2".equals(manger.getProject().clock.id) && !editor.shown(R.id.diy_theme_lock_screen_main_wait_layout));
        assertTrue(manger.getProject().clock.img.endsWith("/files/diy/img/clock2.png"));
        assertTrue(new File(DiyThemeConstants.DIY_THEME_CLOCK_PATH, "clock.png").isFile());
        // the new clock comes back at 1.0, and a later zoom starts from there
        assertEquals(1.0f, manger.getProject().clock.scale, 0.01f);
        drag(zoom, -50, 0);
        assertEquals(0.9f, manger.getProject().clock.scale, 0.01f);
    }

    @Test
    public void clockMovesAndZooms() throws Exception {
        DiyEditor editor = DiyEditor.open();
        editor.lockWallpaper();
        DiyThemeManger manger = DiyThemeManger.getInstance(editor.activity);
        int x = manger.getProject().clock.conf.x;
        drag(editor.activity.findViewById(R.id.diy_theme_clock_move_layout), 40, 30);
        assertTrue(manger.getProject().clock.conf.x > x);
        drag(editor.activity.findViewById(R.id.diy_theme_clock_zoom_img), -100, 0);
        assertEquals(0.8f, manger.getProject().clock.scale, 0.01f);
        assertEquals(0.8f, editor.activity.findViewById(R.id.diy_theme_clock_main_change_view).getScaleX(), 0.01f);
    }

    @Test
    public void unlockTextWithFontColourAndSize() throws Exception {
        DiyEditor editor = DiyEditor.open();
        editor.lockWallpaper();
        editor.click(R.id.diy_lock_screen_unlock_enter_layout);
        editor.await("unlock tabs", () -> editor.shown(R.id.diy_theme_unlock_setting_tablayout_container));
        ((EditText) editor.activity.findViewById(R.id.diy_theme_unlock_context_edit)).setText("Hello");
        editor.tapItem(R.id.diy_unlock_set_tab_view, R.id.diy_tab_pop_window_tab_layout_tab, R.id.diy_tab_fragment_recycler_view_tab, 0, 1);
        editor.await("unlock font", () -> new File(DiyThemeConstants.DIY_THEME_FONT, "unLockFont.ttf").length() > 1000
                && !editor.shown(R.id.diy_theme_lock_screen_unlock_set_wait_layout));
        editor.tapItem(R.id.diy_unlock_set_tab_view, R.id.diy_tab_pop_window_tab_layout_tab, R.id.diy_tab_fragment_recycler_view_tab, 1, 6);
        DiyThemeManger manger = DiyThemeManger.getInstance(editor.activity);
        int size = manger.getUnlockTextSize();
        drag(editor.activity.findViewById(R.id.diy_theme_unlock_zoom_img), 100, 0);
        editor.click(R.id.diy_lock_screen_unlock_setting_main_scerrn_layout);

        assertTrue(editor.shown(R.id.diy_lock_screen_unlock_enter_layout));
        assertEquals("Hello", ((TextView) editor.activity.findViewById(R.id.diy_lock_screen_unlock_txt)).getText().toString());
        assertEquals("Hello", manger.getProject().unlock.text);
        assertEquals("f2", manger.getProject().unlock.fontId);
        assertEquals("000000", manger.getProject().unlock.color);
        assertTrue(manger.getUnlockTextSize() > size);
    }

    @Test
    public void passwordDiscKeptFromTheExitDialog() throws Exception {
        DiyEditor editor = DiyEditor.open();
        editor.lockWallpaper();
        editor.click(R.id.diy_lock_screen_password_disc_view);
        editor.await("password tabs", () -> editor.shown(R.id.diy_theme_password_disc_setting_tablayout_container));
        ((EditText) editor.activity.findViewById(R.id.diy_password_set_display_one_edit)).setText("A");
        int[] tab = {R.id.diy_password_set_tab_view, R.id.diy_tab_pop_window_tab_layout_tab, R.id.diy_tab_fragment_recycler_view_tab};
        editor.tapItem(tab[0], tab[1], tab[2], 0, 1);
        editor.await("key background", () -> !editor.shown(R.id.diy_theme_lock_screen_password_set_wait_layout));
        editor.tapItem(tab[0], tab[1], tab[2], 1, 0);
        editor.await("key font", () -> new File(DiyThemeConstants.DIY_THEME_FONT, "numLockFont.ttf").length() > 1000
                && !editor.shown(R.id.diy_theme_lock_screen_password_set_wait_layout));
        editor.tapItem(tab[0], tab[1], tab[2], 2, 6);

        editor.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        DiyThemeManger manger = DiyThemeManger.getInstance(editor.activity);
        editor.await("kept", () -> manger.getProject().numlock.background.endsWith("/files/diy/img/deco2.png"));
        assertEquals("f1", manger.getProject().numlock.fontId);
        assertEquals("000000", manger.getProject().numlock.color);
        assertEquals("A", manger.getProject().numlock.text[0]);
        assertTrue(editor.shown(R.id.diy_lock_screen_password_disc_view));
    }

    @Test
    public void keysKeepTheDefaultBackgroundWhenTheirPictureFails() throws Exception {
        DiyEditor editor = DiyEditor.open();
        editor.lockWallpaper();
        DiyThemeManger.getInstance(editor.activity).setLockScreenNumLock(null, null, null, null, "https://diy.example/files/diy/img/none.png");
        View key = editor.activity.findViewById(R.id.diy_password_set_display_one_layout);
        Drawable before = key.getBackground();
        editor.click(R.id.diy_lock_screen_password_disc_view);
        editor.await("key background", () -> key.getBackground() != before);
        assertTrue(key.getBackground() instanceof GradientDrawable);
    }

    /** A finger pressed on the view, moved by dx, dy and lifted, slower than a tap. */
    private static void drag(View view, int dx, int dy) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, 300 + dx, 300 + dy, 0));
        SystemClock.sleep(200);
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, 300 + dx, 300 + dy, 0));
    }
}
