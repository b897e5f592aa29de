package com.jalmelio.common.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalmelio.common.Env;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void summaryJsonFromARealContext() {
        Env.init(RuntimeEnvironment.getApplication(), "store");
        DeviceInfo info = DeviceInfo.getInstance(RuntimeEnvironment.getApplication());
        JsonObject json = JsonParser.parseString(info.getSummaryString()).getAsJsonObject();
        assertEquals("1.0.0.0", json.get("ver").getAsString());
        assertEquals(100, json.get("vcode").getAsInt());
        assertEquals("store", json.get("channel").getAsString());
        // no device id on the emulated phone: a generated id, kept for the next read
        String imei = json.get("imei").getAsString();
        assertFalse(imei.isEmpty());
        assertEquals(imei, RuntimeEnvironment.getApplication()
                .getSharedPreferences(DeviceInfo.GROWTH_SP_FILE, 0).getString("imei", null));
        assertTrue(info.getNetworkTypeName().length() > 0);
    }
}
