/*
 * Checks push registration and delivery through PushAgent and MiPush. The user id, IMEI and city
 * code are set before registerPush and are expected to show up as the user account, the alias and
 * the city topic once registration is answered. A message pushed through MiPushClient must then
 * reach a PushMessageReceiver registered for its ACTION, with its JSON content parsed into Title.
 * The MiPush singleton outlives a test in the process, so its isInitialized flag is reset by
 * reflection first.
 */
package com.jalmelio.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Looper;

import com.jalmelio.sdk.push.mipush.MiPush;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushTest {

    @Test
    public void registersThenDeliversMessages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // one app per process on a device: forget the context an earlier test's app left in the singleton
        Field initialized = MiPush.class.getDeclaredField("isInitialized");
        initialized.setAccessible(true);
        initialized.setBoolean(MiPush.getInstance(app), false);
        // Unregisters first, so the singleton lists asserted below hold only this run's values.
        MiPushClient.unregisterPush(app);
        // set before registration: applied when the push service answers
        PushAgent.setMXUserId(app, 42);
        PushAgent.setImei(app, "860000000000042");
        PushAgent.setCityCode(app, "101010100");
        PushAgent.registerPush(app);
        // Delivers the registration answer posted to the main looper; the asserts below depend on
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("42"), MiPushClient.getAllUserAccount(app));
        assertEquals(Collections.singletonList("860000000000042"), MiPushClient.getAllAlias(app));
        // Uses contains because other topics may also be subscribed; PushUtils.getCityTopic gives
        // the topic name for the code.
        assertTrue(MiPushClient.getAllTopic(app).contains(PushUtils.getCityTopic("101010100")));

        // Filled by the receiver's onMessage on the main looper.
        final List<PushMessage> got = new ArrayList<>();
        app.registerReceiver(new PushMessageReceiver() {
            @Override
            protected void onMessage(Context context, PushMessage message) {
                got.add(message);
            }
        }, new IntentFilter(PushMessageReceiver.ACTION));
        // Sent with true as the last argument; the message received is expected to be
        // pass-through.
        MiPushClient.pushMessage(app, "news", "{\"title\":\"h\u00e9llo & more\"}", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
        assertTrue(got.get(0).isPassThrough());
        // The accented letter and the ampersand must survive the JSON round trip into Title.title.
        assertEquals("h\u00e9llo & more", got.get(0).getContent(Title.class).title);
    }

    /**
     * getContent fills this class from the message JSON, matching the field name title to the JSON
     * key.
     */
    static class Title {
        String title;
    }
}
