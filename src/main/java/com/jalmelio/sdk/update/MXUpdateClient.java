/*
 * Entry point for the update client: init stores the application context, channel and debug flag
 * in UpdateConfig statics, which later update code reads, so it must run before other update
 * calls; getUpdateStrategy hands the type to StrategyFactory.
 */
package com.jalmelio.sdk.update;

import android.content.Context;

import com.jalmelio.sdk.update.strategy.StrategyFactory;
import com.jalmelio.sdk.update.strategy.UpdateStrategy;
import com.jalmelio.sdk.update.strategy.UpdateType;

/**
 * 自更新的开始提供给外部客户的文件
 *
 */
public class MXUpdateClient {

    /**
     * 初始化
     */
    public static void init(Context context, String channel, boolean isDebug) {
        UpdateConfig.sContext = context.getApplicationContext();
        UpdateConfig.sChannel = channel;
        UpdateConfig.sISDebug = isDebug;
    }

    public static UpdateStrategy getUpdateStrategy(UpdateType type) {
        return StrategyFactory.createStrategy(type);
    }
}
