/*
 * Starts the application: statistics first, then crash reporting and the common Env with the build
 * channel, then AppEnvConfig with isDebug false, so the release URLs are selected.
 */
package com.jalmelio.theme.diy;

import android.app.Application;

import com.jalmelio.common.Env;
import com.jalmelio.theme.diy.statistic.StatisticsAgent;
import com.jalmelio.theme.diy.statistic.crash.CrashHandlerImpl;

public class DiyApplication extends Application {
    private CrashHandlerImpl crashHandler = new CrashHandlerImpl();

    @Override
    public void onCreate() {
        super.onCreate();
        initStatSDK();
        crashHandler.reportCrash();

        Env.init(this, BuildConfig.CHANNEL);
        new AppEnvConfig(this, false);
    }

    private void initStatSDK() {
        StatisticsAgent.initStatSDK(this, false);
    }

}
