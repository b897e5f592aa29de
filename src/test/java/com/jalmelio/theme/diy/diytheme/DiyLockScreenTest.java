/*
 * Robolectric tests that drive the DIY editor's lock-screen page through DiyEditor and check the
 * outcome in three places: the DiyThemeManger singleton's project, files under the
 * DiyThemeConstants folders, and the views themselves. Every test opens its own editor. All but
 * the gallery test call lockWallpaper first so the clock, unlock text and password disc are
 * present. Work that loads in the background (styles, fonts, pictures) is waited for with
 * editor.await on a wait layout hiding or a file growing before anything is asserted. The touch
 * helpers all end in one private drag overload that sends down, move and up events spread out in
 * time.
 */
package com.jalmelio.theme.diy.diytheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalmelio.theme.diy.R;
import com.jalmelio.theme.diy.diytheme.lockscreen.DiyThemeLockScreenManger;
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
        // Starts from the gallery entry, picks a large image, then waits for the unlock entry to
        // appear, which only happens once the wallpaper step has finished.
        editor.click(R.id.diy_start_gallery_txt_view);
        editor.pick(R.id.diy_lock_screen_Gallery_view, DiyEditor.BIG);
        editor.await("wallpaper", () -> editor.shown(R.id.diy_lock_screen_unlock_enter_layout));
        DiyThemeManger manger = DiyThemeManger.getInstance(editor.activity);
        // The project's locker value must point into the work area (the upload the test name
        // speaks of), not at the picked file.
        assertTrue(manger.getProject().locker.value.contains("/files/diy/work/"));
        // Besides the upload, the cropped picture is also written to the local crop folder under a
        // fixed name.
        assertTrue(new File(DiyThemeConstants.DIY_THEME_CROP_IMG_PATH, "lockScreenWallpaper.jpg").isFile());
        assertTrue(editor.shown(R.id.diy_lock_screen_password_disc_view));
        // The wallpaper ends up as the background of the main lock-screen view.
        assertNotNull(editor.activity.findViewById(R.id.diy_lock_screen_bk_main).getBackground());
    }

    @Test
    public void clockStyleFromTheServerList() throws Exception {
        DiyEditor editor = DiyEditor.open();
        editor.lockWallpaper();
        View zoom = editor.activity.findViewById(R.id.diy_theme_clock_zoom_img);
        // Zooms the default clock down first, so the later check that a newly picked clock comes
        // back at 1.0 is meaningful.
        drag(zoom, -100, 0);
        editor.click(R.id.diy_theme_clock_img);
        View setting = editor.activity.findViewById(R.id.diy_lock_screen_clock_setting_container);
        editor.await("clock picker", () -> setting.getVisibility() == View.VISIBLE);
        // Taps position 1 of the server's style list, which the following wait expects to be the
        // clock with id "c2".
        DiyEditor.tap((RecyclerView) setting.findViewById(R.id.diy_style_display_views), 1, 0);
        DiyThemeManger manger = DiyThemeManger.getInstance(editor.activity);
        // The id changes before the clock picture has arrived, so the wait also requires the wait
        // layout to be gone.
        editor.await("clock", () -> "c2".equals(manger.getProject().clock.id) && !editor.shown(R.id.diy_theme_lock_screen_main_wait_layout));
        assertTrue(manger.getProject().clock.img.endsWith("/files/diy/img/clock2.png"));
        // The picked clock image is also copied locally as clock.png.
        assertTrue(new File(DiyThemeConstants.DIY_THEME_CLOCK_PATH, "clock.png").isFile());
        // the new clock comes back at 1.0, and a later zoom starts from there
        assertEquals(1.0f, manger.getProject().clock.scale, 0.01f);
        drag(zoom, -50, 0);
        // Together with the next test, these asserts imply 0.1 of scale per 50 px of horizontal
        // drag: -100 px takes 1.0 to 0.8, and -50 px takes it to 0.9.
        assertEquals(0.9f, manger.getProject().clock.scale, 0.01f);
    }

    @Test
    public void clockMovesAndZooms() throws Exception {
        DiyEditor editor = DiyEditor.open();
        editor.lockWallpaper();
        DiyThemeManger manger = DiyThemeManger.getInstance(editor.activity);
        // Remembers the clock's x so the move can be checked by direction alone, whatever the
        // default position is.
        int x = manger.getProject().clock.conf.x;
        drag(editor.activity.findViewById(R.id.diy_theme_clock_move_layout), 40, 30);
        assertTrue(manger.getProject().clock.conf.x > x);
        drag(editor.activity.findViewById(R.id.diy_theme_clock_zoom_img), -100, 0);
        assertEquals(0.8f, manger.getProject().clock.scale, 0.01f);
        // The scale is both stored in the project and applied to the clock view's scaleX.
        assertEquals(0.8f, editor.activity.findViewById(R.id.diy_theme_clock_main_change_view).getScaleX(), 0.01f);
    }

    @Test
    public void unlockTextWithFontColourAndSize() throws Exception {
        DiyEditor editor = DiyEditor.open();
        editor.lockWallpaper();
        editor.click(R.id.diy_lock_screen_unlock_enter_layout);
        editor.await("unlock tabs", () -> editor.shown(R.id.diy_theme_unlock_setting_tablayout_container));
        ((EditText) editor.activity.findViewById(R.id.diy_theme_unlock_context_edit)).setText("Hello");
        // tapItem takes the tab view, its tab layout, its list, then a tab index and an item
        // position: tab 0, item 1 gives font "f2".
        editor.tapItem(R.id.diy_unlock_set_tab_view, R.id.diy_tab_pop_window_tab_layout_tab, R.id.diy_tab_fragment_recycler_view_tab, 0, 1);
        // A font file above 1000 bytes means it was really downloaded. The wait layout is checked
        // as well, so the font has also been applied.
        editor.await("unlock font", () -> new File(DiyThemeConstants.DIY_THEME_FONT, "unLockFont.ttf").length() > 1000
                && !editor.shown(R.id.diy_theme_lock_screen_unlock_set_wait_layout));
        // Tab 1, item 6 gives colour "000000".
        editor.tapItem(R.id.diy_unlock_set_tab_view, R.id.diy_tab_pop_window_tab_layout_tab, R.id.diy_tab_fragment_recycler_view_tab, 1, 6);
        DiyThemeManger manger = DiyThemeManger.getInstance(editor.activity);
        // Size before the zoom drag; a rightward drag of 100 px must make it larger.
        int size = manger.getUnlockTextSize();
        drag(editor.activity.findViewById(R.id.diy_theme_unlock_zoom_img), 100, 0);
        // Tapping the screen outside the settings closes them and brings back the unlock entry.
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
        // Tab 0, item 1 sets the key background (deco2). Tab 1, item 0 sets font "f1". Tab 2, item
        // 6 sets the colour.
        editor.tapItem(tab[0], tab[1], tab[2], 0, 1);
        editor.await("key background", () -> !editor.shown(R.id.diy_theme_lock_screen_password_set_wait_layout));
        editor.tapItem(tab[0], tab[1], tab[2], 1, 0);
        editor.await("key font", () -> new File(DiyThemeConstants.DIY_THEME_FONT, "numLockFont.ttf").length() > 1000
                && !editor.shown(R.id.diy_theme_lock_screen_password_set_wait_layout));
        editor.tapItem(tab[0], tab[1], tab[2], 2, 6);

        // Back opens the exit dialog; its positive button keeps the changes.
        editor.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        DiyThemeManger manger = DiyThemeManger.getInstance(editor.activity);
        // The saved values land asynchronously after the dialog, so the test waits on the
        // background path before reading the rest.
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
        // Gives the keys a background URL whose download fails, then opens the password settings
        // so the keys are redrawn.
        DiyThemeManger.getInstance(editor.activity).setLockScreenNumLock(null, null, null, null, "https://diy.example/files/diy/img/none.png");
        View key = editor.activity.findViewById(R.id.diy_password_set_display_one_layout);
        // The drawable before opening; the wait below ends when it is replaced.
        Drawable before = key.getBackground();
        editor.click(R.id.diy_lock_screen_password_disc_view);
        editor.await("key background", () -> key.getBackground() != before);
        // On failure the key gets a GradientDrawable rather than keeping the old drawable or
        // having none.
        assertTrue(key.getBackground() instanceof GradientDrawable);
    }

    @Test
    public void handlesFollowAFingerOnTheScreen() throws Exception {
        DiyEditor editor = DiyEditor.open();
        editor.lockWallpaper();
        DiyThemeManger manger = DiyThemeManger.getInstance(editor.activity);
        int x = manger.getProject().clock.conf.x;
        // Unlike drag, swipe goes through the root view, so the touch must be routed by hit
        // testing to the handle under the finger.
        swipe(editor.activity.findViewById(R.id.diy_theme_clock_move_layout), 40, 30);
        assertTrue(manger.getProject().clock.conf.x > x);
        editor.click(R.id.diy_lock_screen_unlock_enter_layout);
        View zoom = editor.activity.findViewById(R.id.diy_theme_unlock_zoom_img);
        // swipe uses the view's size and position, so the zoom handle must be on screen and laid
        // out first.
        editor.await("unlock zoom", () -> zoom.isShown() && zoom.getWidth() > 0);
        int size = manger.getUnlockTextSize();
        swipe(zoom, 100, 0);
        assertTrue(manger.getUnlockTextSize() > size);
    }

    @Test
    public void passwordFontAfterReopeningIsTheOneShown() throws Exception {
        DiyEditor editor = DiyEditor.open();
        editor.lockWallpaper();
        int[] tab = {R.id.diy_password_set_tab_view, R.id.diy_tab_pop_window_tab_layout_tab, R.id.diy_tab_fragment_recycler_view_tab};
        editor.click(R.id.diy_lock_screen_password_disc_view);
        // decorations and fonts, page 1 each
        editor.await("password tabs", () -> editor.shown(R.id.diy_theme_password_disc_setting_tablayout_container)
                && !editor.shown(editor.in(tab[0], R.id.diy_net_error_layout_tab)));
        TabLayout tabs = (TabLayout) editor.in(tab[0], tab[1]);
        // Selects the colour tab before closing, to check that reopening restores the selection.
        tabs.getTabAt(2).select();
        editor.click(R.id.diy_password_head_confirm_layout);
        editor.await("closed", () -> !editor.shown(R.id.diy_theme_password_disc_setting_tablayout_container));
        // Reopening rebuilds the tabs, so a different Tab object at index 0 shows that the reopen
        // has happened.
        TabLayout.Tab before = tabs.getTabAt(0);
        editor.click(R.id.diy_lock_screen_password_disc_view);
        editor.await("password tabs again", () -> tabs.getTabAt(0) != before
                && editor.shown(R.id.diy_theme_password_disc_setting_tablayout_container));
        // the colour tab is shown again, and marked
        assertEquals(2, tabs.getSelectedTabPosition());
        // the last font of page 2, which loads after the reopen
        RecyclerView fonts = (RecyclerView) editor.in(tab[0], tab[2]);
        tabs.getTabAt(1).select();
        // Eight fonts in the list means page 2 has been appended after the reopen. Position 7 is
        // its last item, expected to be "f8".
        editor.await("font page 2", () -> fonts.getAdapter().getItemCount() == 8);
        DiyEditor.tap(fonts, 7, 0);
        editor.await("key font", () -> !editor.shown(R.id.diy_theme_lock_screen_password_set_wait_layout));
        // The chosen font is read from DiyThemeLockScreenManger, i.e. what the lock screen itself
        // will use.
        assertEquals("f8", DiyThemeLockScreenManger.getInstance(editor.activity).getNumberLockFont());
    }

    /** A finger pressed on the view, moved by dx, dy and lifted, slower than a tap. */
    private static void drag(View view, int dx, int dy) {
        // The touch lands at (300, 300) in the view's own coordinates.
        drag(view, 300, 300, dx, dy);
    }

    /** The same through the window, near the view's top left corner, as a finger's touch goes. */
    private static void swipe(View view, int dx, int dy) {
        // Finds the view's place in the window and aims a quarter of its size in from its top
        // left. For example, a view at (100, 200) that is 80×40 is touched at (120, 210).
        int[] at = new int[2];
        view.getLocationInWindow(at);
        drag(view.getRootView(), at[0] + view.getWidth() / 4, at[1] + view.getHeight() / 4, dx, dy);
    }

    private static void drag(View target, int x, int y, int dx, int dy) {
        // All three events share one down time. The move is stamped 100 ms later and the up 300 ms
        // later, and a real 200 ms pause separates them, so the gesture does not read as a tap.
        long down = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        SystemClock.sleep(200);
        target.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }
}
