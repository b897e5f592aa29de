/*
 * Static settings for the self-update check, held in public mutable fields.
 */
package com.jalmelio.sdk.update;

import android.content.Context;

import com.jalmelio.theme.diy.C;

/**
 * 自更新配置, 由MXUpdateClient.init设置
 */
public class UpdateConfig {
    public static Context sContext;
    public static String sChannel;
    public static boolean sISDebug;

    /**
     * 更新接口地址: 主工程C的API_UPGRADE(AppEnvConfig按正式/测试环境配置)
     */
    public static String getUpdateUrl() {
        // Read on each call, so it follows C.API_UPGRADE whenever it is asked.
        return C.API_UPGRADE;
    }
}
