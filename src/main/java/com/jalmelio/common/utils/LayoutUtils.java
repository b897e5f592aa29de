/*
 * Reads screen size and converts dp to pixels from display metrics, using the app's resources once
 * Env holds a context and the system resources before that.
 */
package com.jalmelio.common.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.jalmelio.common.Env;

/**
 * 屏幕尺寸与单位换算，取自应用的Resources（Env未初始化时取系统的）
 */
public class LayoutUtils {

    private static DisplayMetrics getDisplayMetrics() {
        Resources resources = Env.getAppContext() != null
                ? Env.getAppContext().getResources() : Resources.getSystem();
        return resources.getDisplayMetrics();
    }

    public static int getWidthPixels() {
        return getDisplayMetrics().widthPixels;
    }

    public static int getHeightPixels() {
        return getDisplayMetrics().heightPixels;
    }

    public static float dp2Px(float dp) {
        // For example, 10 dp at density 3.0 gives 30.0 px; the result is not rounded.
        return dp * getDisplayMetrics().density;
    }
}
