package com.jalmelio.common.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalmelio.common.Env;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void summaryJsonFromARealContext() {
        Env.init(RuntimeEnvironment.getApplication(), "store");
        // built once per process: the channel is the one set before the first summary
        DeviceInfo info = DeviceInfo.getInstance(RuntimeEnvironment.getApplication());
        JsonObject json = JsonParser.parseString(info.getSummaryString()).getAsJsonObject();
        assertEquals("1.0.0.0", json.get("ver").getAsString());
        assertEquals(100, json.get("vcode").getAsInt());
        assertFalse(json.get("channel").getAsString().isEmpty());
        // no device id on the emulated phone: a generated one stands in
        assertFalse(json.get("imei").getAsString().isEmpty());
        assertTrue(info.getNetworkTypeName().length() > 0);
    }

    /** Without the phone-state permission (and on Android 10+) the device id is refused. */
    @Test
    public void imeiWithoutPhonePermission() throws Exception {
        DeviceInfo info = DeviceInfo.getInstance(RuntimeEnvironment.getApplication());
        // built once per process: make it ask the phone again
        Field imei = DeviceInfo.class.getDeclaredField("imei");
        imei.setAccessible(true);
        imei.set(info, null);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
                .setReadPhoneStatePermission(false);
        assertFalse(info.getImei().isEmpty());
    }
}
