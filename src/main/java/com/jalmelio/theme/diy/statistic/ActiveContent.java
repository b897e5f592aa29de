/*
 * Builds an analytics record with act "active" and type "base". At construction it captures the
 * current time in milliseconds, the Build.DISPLAY string and the ROM version reported by
 * MobileUtils.
 */
package com.jalmelio.theme.diy.statistic;

import android.os.Build;

import com.jalmelio.common.utils.MobileUtils;
import com.jalmelio.sdk.statistics.model.Content;

public class ActiveContent extends Content {
    private long timestamp;
    private String osbuild="";
    private String osbuildshanzai="";

    public ActiveContent(){
        setAct("active");
        setType("base");

        timestamp= System.currentTimeMillis();
        osbuild= Build.DISPLAY;
        osbuildshanzai= MobileUtils.getSpecificMobileRomVersion();
    }
}
