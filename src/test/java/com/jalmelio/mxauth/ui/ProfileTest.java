/*
 * Exercises the profile screen and its field editor under Robolectric against StubServer. setUp
 * stores a logged-in user the way the account screens do and seeds the server-side profile object,
 * which later tests read back to see what a save sent. The helpers open the screen from its VIEW
 * intent, poll with a local await that idles the main looper, and drive picker popups: popupAfter
 * finds the next popup shown, pickerWheels finds its wheels and pick selects an item as a tap
 * would. Pickers are worked in sequence, each found only after the one before it.
 */
package com.jalmelio.mxauth.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalmelio.mxauth.R;
import com.jalmelio.mxauth.account.Accounts;
import com.jalmelio.mxauth.account.MxAccountApplication;
import com.jalmelio.mxauth.account.entity.MxAccount;
import com.jalmelio.mxauth.entity.RegionInfo;
import com.jalmelio.mxauth.entity.UserAuthInfo;
import com.jalmelio.mxauth.srv.LocalManager;
import com.jalmelio.mxauth.srv.MxAuthStateReceiver;
import com.jalmelio.mxauth.ui.activities.ProfileActivity;
import com.jalmelio.mxauth.ui.activities.ProfileEditorActivity;
import com.jalmelio.mxauth.ui.view.PopupManager;
import com.jalmelio.mxauth.ui.view.pickerview.TimePickerView;
import com.jalmelio.mxauth.ui.view.pickerview.lib.WheelView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;

import stubserver.Profile;
import stubserver.StubServer;

/**
 * The profile screen (load, retry, pickers, save) and its field editor (nickname, password),
 * against the stand-in server's profile and account calls.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private Application app;
    private JsonObject serverProfile;

    /** A logged-in user, stored as the account screens store it; the server keeps its profile. */
    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        MxAccountApplication.init(app, false);
        // nanoTime makes the token differ from test to test, and Profile.of(token) is looked up by
        // it, so each test edits its own server profile.
        String token = "profile-" + System.nanoTime();
        // The same token is set in MxAccount, in the saved UserAuthInfo and in the state
        // broadcast, so the screen sees one session whichever of them it reads.
        MxAccount.updateToken(token);
        UserAuthInfo info = new UserAuthInfo();
        info.token = token;
        info.loginType = "mx";
        info.user = new UserAuthInfo.UserInfo();
        info.user.id = 7;
        LocalManager.getInstance(app).saveAuthInfo(info);
        MxAuthStateReceiver.sendBroadcast(app, true, info);
        // serverProfile is the live object the server answers from: the tests seed it here and
        // later read it to see what a save changed.
        serverProfile = Profile.of(token);
        serverProfile.addProperty("nickname", "青禾");
        serverProfile.addProperty("gender", "女");
        serverProfile.addProperty("birthday", "1990-05-03");
        serverProfile.addProperty("province", "浙江");
        serverProfile.addProperty("city", "杭州");
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Gives the condition up to 10000 ms, idling the main looper between checks so posted
        // callbacks and UI updates run.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is asked once more after the loop, so one that turns true on the last pass
        // still passes; otherwise the message is timed out.
        assertTrue("timed out", condition.call());
    }

    /** Opens the profile as a tapped jalmelio://auth/profile/ link does. */
    private ProfileActivity open() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("jalmelio://auth/profile/"));
        // Checks that the manifest resolves this VIEW intent to ProfileActivity, so a changed
        // intent filter fails here before the screen is built.
        assertEquals(ProfileActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
    }

    private static void awaitShown(final Activity activity, final int id) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // mainView shows the loaded profile; in the retry test textView is the one shown
                // after a failed load.
                return activity.findViewById(id).getVisibility() == View.VISIBLE;
            }
        });
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Turns a wheel to an item and lets go, as a finger does. */
    private static void pick(WheelView wheel, int index) {
        wheel.setCurrentItem(index);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and instant is a tap with no movement, sent after the
        // index is set, so any handling the wheel does on release sees the chosen item.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** The wheels of the picker that PopupManager put into the popup's container. */
    private static ViewGroup pickerWheels(View popup) {
        // The picker is the first child PopupManager added to ll_container; its wheels sit in
        // pickerWheels in order: year, month, day, or province, city.
        View picker = ((ViewGroup) popup.findViewById(R.id.ll_container)).getChildAt(0);
        return (ViewGroup) picker.findViewById(R.id.pickerWheels);
    }

    private PopupWindow popupAfter(final PopupWindow previous) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A popup counts only once it is showing and is not the one passed in, since the
                // latest popup stays recorded after it closes.
                PopupWindow latest = shadowOf(app).getLatestPopupWindow();
                return latest != null && latest != previous && latest.isShowing();
            }
        });
        // Pass null for a test's first popup, then the previous popup for each later one.
        return shadowOf(app).getLatestPopupWindow();
    }

    @Test
    public void opensWithTheServersProfile() throws Exception {
        ProfileActivity activity = open();
        awaitShown(activity, R.id.mainView);
        assertEquals("青禾", text(activity, R.id.itemNickName));
        assertEquals("女", text(activity, R.id.itemGender));
        assertEquals("1990-05-03", text(activity, R.id.itemBirthday));
        assertEquals("浙江 杭州", text(activity, R.id.itemRegion));
    }

    @Test
    public void retryAfterAFailedLoadLoadsOnceTheServerIsBack() throws Exception {
        StubServer.stop();
        ProfileActivity activity;
        try {
            activity = open();
            awaitShown(activity, R.id.textView);
            assertEquals(View.GONE, activity.findViewById(R.id.mainView).getVisibility());
        } finally {
            StubServer.start();
        }
        // netErrAndLoad retries the load, which now reaches the server and shows the profile.
        activity.findViewById(R.id.netErrAndLoad).performClick();
        awaitShown(activity, R.id.mainView);
        assertEquals("青禾", text(activity, R.id.itemNickName));
    }

    @Test
    public void pickedGenderBirthdayAndRegionAreSavedAndShownAgain() throws Exception {
        final ProfileActivity activity = open();
        awaitShown(activity, R.id.mainView);

        activity.findViewById(R.id.lineGender).performClick();
        PopupWindow popup = popupAfter(null);
        // Gender wheel index 1 gives the value asserted below.
        pick((WheelView) popup.getContentView().findViewById(R.id.wv_option), 1);
        popup.getContentView().findViewById(R.id.btnSubmit).performClick();

        activity.findViewById(R.id.lineBirthday).performClick();
        popup = popupAfter(popup);
        ViewGroup wheels = pickerWheels(popup.getContentView());
        // The year wheel starts at 1970, so index 1996 - 1970 = 26 is 1996; month index 1 is
        // February and day index 28 is the 29th, which the day wheel offers only because 1996 is a
        // leap year.
        pick((WheelView) wheels.getChildAt(0), 1996 - 1970);
        pick((WheelView) wheels.getChildAt(1), 1);
        pick((WheelView) wheels.getChildAt(2), 28);
        popup.getContentView().findViewById(R.id.btnSubmit).performClick();

        activity.findViewById(R.id.lineRegion).performClick();
        popup = popupAfter(popup);
        wheels = pickerWheels(popup.getContentView());
        // Province index 3 and city index 1 are positions in the region list the screen holds; the
        // text they give is asserted below.
        pick((WheelView) wheels.getChildAt(0), 3);
        pick((WheelView) wheels.getChildAt(1), 1);
        popup.getContentView().findViewById(R.id.btnSubmit).performClick();

        assertEquals("男", text(activity, R.id.itemGender));
        assertEquals("1996-02-29", text(activity, R.id.itemBirthday));
        assertEquals("广东 深圳", text(activity, R.id.itemRegion));
        activity.findViewById(R.id.tv_save).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls the seeded server profile until the save has written the new province.
                return "广东".equals(serverProfile.get("province").getAsString());
            }
        });
        activity.finish();

        // A fresh screen loads from the server, so matching values show they were saved and not
        // only displayed.
        ProfileActivity reopened = open();
        awaitShown(reopened, R.id.mainView);
        assertEquals("男", text(reopened, R.id.itemGender));
        assertEquals("1996-02-29", text(reopened, R.id.itemBirthday));
        assertEquals("广东 深圳", text(reopened, R.id.itemRegion));
    }

    /** A province without cities keeps each later province with its own cities. */
    @Test
    public void provinceWithoutCitiesShiftsNoCityList() throws Exception {
        ProfileActivity activity = open();
        awaitShown(activity, R.id.mainView);
        // Gson reads this list leniently, so unquoted names and single quotes parse; the first
        // province has an empty city list.
        ArrayList<RegionInfo> regions = new Gson().fromJson("[{pid:71,name:'台湾',citys:[]},"
                + "{pid:33,name:'浙江',citys:[{cid:1,name:'杭州'},{cid:2,name:'宁波'}]}]",
                new TypeToken<ArrayList<RegionInfo>>() {}.getType());
        final String[] picked = new String[1];
        PopupManager.showCityPicker(activity, regions, "", (province, city, pid, cid) -> picked[0] = province + " " + city);
        PopupWindow popup = popupAfter(null);
        ViewGroup wheels = pickerWheels(popup.getContentView());
        // Province index 1 with city index 1 must give the second city of the second province;
        // city lists that skipped the empty entry would be one province off.
        pick((WheelView) wheels.getChildAt(0), 1);
        pick((WheelView) wheels.getChildAt(1), 1);
        popup.getContentView().findViewById(R.id.btnSubmit).performClick();
        assertEquals("浙江 宁波", picked[0]);
    }

    @Test
    public void avatarFromThePhotoPickerIsUploaded() throws Exception {
        ProfileActivity activity = open();
        awaitShown(activity, R.id.mainView);
        activity.findViewById(R.id.lineAvatar).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Tapping the avatar row starts the photo picker for REQUEST_SELECT_AVATAR; its result is
        // fed back by hand below.
        assertEquals(ProfileActivity.REQUEST_SELECT_AVATAR, started.requestCode);

        File photo = File.createTempFile("avatar", ".jpg");
        java.nio.file.Files.write(photo.toPath(), new byte[]{1, 2, 3});
        ArrayList<String> output = new ArrayList<>();
        output.add(photo.getPath());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("outputList", output));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("头像设置成功", ShadowToast.getTextOfLatestToast());
        // The server stores an avatar name that keeps the file's .jpg ending.
        assertTrue(serverProfile.get("avatar").getAsString().endsWith(".jpg"));
    }

    @Test
    public void nicknameEditorSavesAndHandsTheNicknameBack() throws Exception {
        ProfileActivity profile = open();
        awaitShown(profile, R.id.mainView);
        profile.findViewById(R.id.lineNickname).performClick();
        ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(ProfileActivity.REQUEST_NICKNAME, started.requestCode);

        final ProfileEditorActivity editor = Robolectric.buildActivity(ProfileEditorActivity.class,
                started.intent).setup().get();
        // Idling runs the posted work that fills et_content with the current nickname.
        shadowOf(Looper.getMainLooper()).idle();
        EditText content = (EditText) editor.findViewById(R.id.et_content);
        assertEquals("青禾", content.getText().toString());
        content.setText("山月");
        editor.findViewById(R.id.btn_save).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return editor.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The editor saves to the server itself before finishing.
        assertEquals("山月", serverProfile.get("nickname").getAsString());

        // The editor's result intent is handed to the profile screen by hand, which then shows the
        // new nickname.
        shadowOf(profile).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals("山月", text(profile, R.id.itemNickName));
    }

    @Test
    public void passwordEditorChangesThePasswordOfTheNextLogin() throws Exception {
        String phone = Accounts.newPhone();
        Accounts.register(phone, "secret123");
        ProfileActivity profile = open();
        awaitShown(profile, R.id.mainView);
        profile.findViewById(R.id.linePassword).performClick();
        ProfileEditorActivity editor = Accounts.next(profile, ProfileEditorActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        EditText oldPassword = (EditText) editor.findViewById(R.id.et_password_old);
        ((EditText) editor.findViewById(R.id.et_password_new)).setText("newpass123");

        // A wrong old password is refused with a toast, and the same editor then accepts the right
        // one on a second save.
        oldPassword.setText("not-the-password");
        editor.findViewById(R.id.btn_save).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "原密码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        oldPassword.setText("secret123");
        editor.findViewById(R.id.btn_save).performClick();
        Accounts.awaitFinishing(editor);
        assertFalse(Accounts.canLogin(phone, "secret123"));
        assertTrue(Accounts.canLogin(phone, "newpass123"));
    }

    /** The day wheel follows the year and month, so a picked date is always a real one. */
    @Test
    public void timePickerDaysFollowTheMonth() {
        TimePickerView picker = new TimePickerView(app, TimePickerView.Type.YEAR_MONTH_DAY);
        picker.setRange(1970, 2020);
        final Date[] picked = {null};
        picker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                picked[0] = date;
            }
        });
        ViewGroup wheels = (ViewGroup) picker.getView().findViewById(R.id.pickerWheels);
        // new Date(95, 0, 31) counts years from 1900 and months from 0, so it is 31 January 1995.
        picker.setTime(new Date(95, 0, 31));
        // Moving the month wheel to index 1, February, must bring day 31 down to 28, since 1995 is
        // not a leap year.
        pick((WheelView) wheels.getChildAt(1), 1);
        picker.getView().findViewById(R.id.btnSubmit).performClick();
        assertNotNull(picked[0]);
        assertEquals("1995-02-28", new SimpleDateFormat("yyyy-MM-dd").format(picked[0]));
    }
}
