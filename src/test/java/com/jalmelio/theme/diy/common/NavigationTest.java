/*
 * Sends themediy deep links to BaseActivity.navigation and checks, through Robolectric's shadow
 * activity, which screen each path starts, with which extras and request code, or which toast it
 * shows instead. One activity serves the whole test, so every call shares its 500 ms drop window;
 * pause() comes before each call that must go through.
 */
package com.jalmelio.theme.diy.common;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmelio.mxauth.account.ui.activities.AccountBindPhoneByCmccActivity;
import com.jalmelio.mxauth.account.ui.activities.AccountMainActivity;
import com.jalmelio.theme.diy.webview.activity.H5Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Deep links through BaseActivity.navigation: the URI path picks the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /** The text of the last TmToast (a custom view). */
    private static String toastText() {
        // TmToast puts its text in the first child of its own layout, so the text is read from
        // that TextView.
        return ((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString();
    }

    /** Calls closer than 500 ms apart are dropped. */
    private static void pause() throws InterruptedException {
        // 510 ms leaves a 10 ms margin over the 500 ms window.
        Thread.sleep(510);
    }

    @Test
    public void pathPicksTheScreenAndUnknownPathsToast() throws Exception {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        activity.navigation("themediy://app/channel/h5?url=http://contents.alpha.example/files/h5/test.html&from=nav");
        Intent h5 = shadow.getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), h5.getComponent().getClassName());
        // The url parameter becomes the page address and the rest of the query is joined to it:
        // url=.../test.html with from=nav gives .../test.html?from=nav, while the intent's data
        // keeps the whole deep link.
        assertEquals("http://contents.alpha.example/files/h5/test.html?from=nav", h5.getStringExtra("url"));
        assertEquals("themediy://app/channel/h5?url=http://contents.alpha.example/files/h5/test.html&from=nav",
                h5.getDataString());

        // an encoded "&" or space in a value stays encoded in the page's address
        pause();
        activity.navigation("themediy://app/channel/h5?url=http://contents.alpha.example/files/h5/test.html&from=a%26b%20c");
        assertEquals("http://contents.alpha.example/files/h5/test.html?from=a%26b%20c",
                shadow.getNextStartedActivity().getStringExtra("url"));

        // This call comes right after the previous one, inside 500 ms, so it is dropped and
        // nothing starts.
        activity.navigation("themediy://app/login");
        assertNull(shadow.getNextStartedActivity());

        pause();
        activity.navigation("themediy://app/login?from=h5");
        ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
        assertEquals(AccountMainActivity.class.getName(), login.intent.getComponent().getClassName());
        // Login starts for a result with request code 1001 and passes the from parameter on as the
        // source extra; binding below uses 1011.
        assertEquals(1001, login.requestCode);
        assertEquals("h5", login.intent.getStringExtra("source"));

        pause();
        activity.navigation("themediy://app/bind?from=h5");
        ShadowActivity.IntentForResult bind = shadow.getNextStartedActivityForResult();
        assertEquals(AccountBindPhoneByCmccActivity.class.getName(), bind.intent.getComponent().getClassName());
        assertEquals(1011, bind.requestCode);

        pause();
        activity.navigation("themediy://app/nowhere");
        // An unknown path toasts its own name followed by a fixed message, while a link with no
        // path at all gets a different toast.
        assertEquals("nowhere<- 不认识这个玩意", toastText());

        pause();
        activity.navigation("themediy://app");
        assertEquals("错误的path", toastText());
    }
}
