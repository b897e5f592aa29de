/*
 * Configures the SDK crash handler to write its logs under C.CRASH_LOG_PATH. After the base class
 * collects the context content, it adds a fixed version name of 1.0.0.0.
 */
package com.jalmelio.theme.diy.statistic.crash;

import android.content.Context;

import com.jalmelio.sdk.statistics.crash.CrashHandler;
import com.jalmelio.theme.diy.C;

public class CrashHandlerImpl extends CrashHandler {

    public CrashHandlerImpl() {
        super(C.CRASH_LOG_PATH);
    }

    /**
     * 重写自定义的Context内容
     */
    @Override
    protected void collectContextContent(Context context) {
        super.collectContextContent(context);
        putVersionNameContextContent("1.0.0.0");
    }

}
