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
}
