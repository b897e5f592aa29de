/*
 * Holds the server base address and the query strings that select each growth endpoint. BASE_URL
 * is a non-final static, so setBaseUrl changes the address for every later reader in the process.
 */
package com.jalmelio.growth.config;

/**
 * Url接口类.
 */
public class GrowthStaticUrl {

    public static String BASE_URL = "https://contents.sample-vendor.example/";
    public static final String GROWTH_PHP = "growth.php";
    // 任务列表接口
    public static final String GROWTH_TASK_LIST = "?do=Tasks";
    // 任务完成接口
    public static final String GROWTH_TASK_COMPLETE = "?do=Task.Complete";
    // 勋章完成接口
    public static final String GROWTH_ACTIONMEDAL_SOTRE = "?do=Incentive.Medal.Callback";
    public static final String GROWTH_ACTIONTASK_SOTRE = "?do=Incentive.Task.Complete";
    public static final String GROWTH_CREDITS_SOTRE = "?do=Mall.Login";

    public static void setBaseUrl(String url) {
        BASE_URL = url;
    }
}
