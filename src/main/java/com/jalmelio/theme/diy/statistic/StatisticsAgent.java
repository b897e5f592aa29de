/*
 * Configures the MxStatisticsAgent SDK and forwards events to it through static methods.
 * initStatSDK sets the model and event app info, the debug and log switches and the channel, and
 * only then passes the Application to MxStatisticsAgent.init. Each onEvent overload hands its
 * arguments straight to the SDK.
 */
package com.jalmelio.theme.diy.statistic;

import android.app.Application;
import android.util.Log;

import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import java.util.LinkedHashMap;

public class StatisticsAgent {

    public static void initStatSDK(Application mApp, boolean debug) {
        Log.e("statdebug", "initStatSDK=debug="+debug);
        MxStatisticsAgent.setModelAppInfo("YOUR_APP_ID","jalmelio_products_model_common_keys");
        MxStatisticsAgent.setEventAppInfo("YOUR_APP_ID","YOUR_APP_SECRET","jalmelio_products_custom_common_key");
        MxStatisticsAgent.enableDebug(debug);
        MxStatisticsAgent.enableLog(debug);
        // 设置渠道
        MxStatisticsAgent.setChannel("defaultChanel");
        //debug
        if(debug){
            // A cache report size of 1 is applied only when debug is true; otherwise the SDK keeps
            // its own setting.
            MxStatisticsAgent.setCacheReportSize(1);
        }
        MxStatisticsAgent.init(mApp);
    }

    public static void onEvent(String eventName, LinkedHashMap<String ,String> params){
        MxStatisticsAgent.onEvent(eventName,params);
    }

    public static void onEvent(String eventName, String key,String value){
        MxStatisticsAgent.onEvent(eventName,key,value);
    }

    public static void onEvent(String eventName){
        MxStatisticsAgent.onEvent(eventName);
    }
}
