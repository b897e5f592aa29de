/*
 * Debounces taps: one static timestamp, shared by every caller, accepts at most one click per 500
 * ms window.
 */
package com.jalmelio.theme.diy.diytheme.utils;

import java.util.Calendar;

public class ClickLimitUtils {
    public static final int MIN_CLICK_DELAY_TIME = 500;
    private static long lastClickTime = 0;

    public static boolean canClick() {
        boolean flag = false;
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // Math.abs lets a clock set backwards still pass, and a rejected call keeps the old
        // timestamp.
        if (Math.abs(currentTime - lastClickTime) > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            flag = true;
        }
        return flag;
    }
}
