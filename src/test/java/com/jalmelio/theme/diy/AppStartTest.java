package com.jalmelio.theme.diy;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.jalmelio.growth.config.GrowthStaticUrl;
import com.jalmelio.mxauth.IUmcPreService;
import com.jalmelio.mxauth.account.MxAccountApplication;
import com.jalmelio.theme.diy.diytheme.DiyThemeMainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * DiyApplication.onCreate in the main process: release URLs, the account SDK, the one-tap
 * pre-fetch through the bound IUmcPreService; the launcher opens the editor. The only test that
 * runs under DiyApplication, which may be created once per process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DiyApplication.class)
public class AppStartTest {

    @BeforeClass
    public static void host() {
        // the device binds IUmcPreService for AppEnvConfig
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @AfterClass
    public static void done() {
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void startSetsUpTheAppOnceAndLaunchesTheEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a SIM with a number, so the one-tap pre-fetch can succeed once the service is bound
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13800000000");
        long deadline = System.currentTimeMillis() + 5000;
        while (!IUmcPreService.isUmcPreSuccess && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(IUmcPreService.isUmcPreSuccess);
        assertSame(app, AppEnvConfig.getApplication());
        assertEquals("https://contents.alpha.example/", C.getApiBase());
        assertEquals(C.getApiBase(), GrowthStaticUrl.BASE_URL);
        assertEquals("http://soft.beta.example/json.php?do=Update", C.API_UPGRADE);
        assertSame(app, MxAccountApplication.getAppContext());

        ResolveInfo launcher = app.getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0);
        assertEquals(DiyThemeMainActivity.class.getName(), launcher.activityInfo.name);

        try {
            new AppEnvConfig(app, false);
            fail("AppEnvConfig set up twice");
        } catch (RuntimeException expected) {
        }
    }
}
