/*
 * Connects the app's login state to the growth library's credit tasks. Every public entry point
 * first refreshes one static GrowthUserInfo from MxUserAPI, then hands that object to a task list
 * or task completion manager singleton. The refresh also writes the stored medal and growth
 * display values for the current user id. Callbacks are optional, and the overloads without one
 * pass null. A separate helper maps a task's intent type to its button label.
 */
package com.jalmelio.theme.diy.share;

import android.content.Context;
import android.util.Log;

import com.jalmelio.growth.config.GrowthDefaultPreference;
import com.jalmelio.growth.control.credits.IGrowthTaskCompletedStatus;
import com.jalmelio.growth.control.credits.IGrowthTaskListStatus;
import com.jalmelio.growth.model.GrowthTaskCompletedManager;
import com.jalmelio.growth.model.GrowthTaskListManager;
import com.jalmelio.growth.model.bean.GrowthUserInfo;
import com.jalmelio.mxauth.MxUserAPI;

public class TaskCompletedManager {
    /**
     * Shared by all calls and reused rather than recreated, so each manager call receives the
     * fields from the latest refresh.
     */
    private static GrowthUserInfo sGrowthUserInfo;

    private static void updateGrowthUserInfo(Context context) {
        if (null == sGrowthUserInfo)
            sGrowthUserInfo = new GrowthUserInfo();

        sGrowthUserInfo.isLogin = MxUserAPI.isLogin(context);

        // The uid string set here keys the preference writes below.
        sGrowthUserInfo.uidStr = String.valueOf(MxUserAPI.getUserInfo(context).getUser().id);
        sGrowthUserInfo.token = MxUserAPI.token();

        // Every refresh writes false and 0 for both the medal and growth keys under this uid, so
        // calling any entry point resets them.
        GrowthDefaultPreference.setIsShowingWithUidOne(context, sGrowthUserInfo.uidStr, "medal", false);
        GrowthDefaultPreference.setIsShouldShowWithUidOne(context, sGrowthUserInfo.uidStr, "medal", 0);
        GrowthDefaultPreference.setIsShowingWithUidOne(context, sGrowthUserInfo.uidStr, "growth", false);
        GrowthDefaultPreference.setIsShouldShowWithUidOne(context, sGrowthUserInfo.uidStr, "growth", 0);

    }

    /**
     * 获取任务列表
     */
    public static void loadCreditsTasksList(Context context, IGrowthTaskListStatus iGrowthTaskListStatus) {
        updateGrowthUserInfo(context);
        // A refresh is requested only when the user is logged in, and it is passed to the list
        // manager together with the freshly updated info.
        boolean refalsh = MxUserAPI.isLogin(context);
        GrowthTaskListManager.getInstance(context).loadCreditsTaskInfoList(sGrowthUserInfo, refalsh, iGrowthTaskListStatus);
    }


    public static void getCreditsWhenTaskCompleted(Context context, String alias) {
        getCreditsWhenTaskCompleted(context, alias, null);
    }

    /**
     * 获取积分
     */
    public static void getCreditsWhenTaskCompleted(Context context, String alias, IGrowthTaskCompletedStatus iGrowthTaskCompletedStatus) {
        updateGrowthUserInfo(context);
        Log.i("double", "=========getTaskListDateWithUid=====kk====" + alias);
        GrowthTaskCompletedManager.getInstance(context).checkCreditsWhenTaskCompleted(alias, sGrowthUserInfo, iGrowthTaskCompletedStatus);
    }

    public static void getCreditsWhenTaskCompletedAction(Context context, String action) {
        getCreditsWhenTaskCompletedAction(context, action, null);
    }

    /**
     * 获取积分
     *
     * @param context
     * @param action  任务名称
     */
    public static void getCreditsWhenTaskCompletedAction(Context context, String action, IGrowthTaskCompletedStatus iGrowthTaskCompletedStatus) {
        updateGrowthUserInfo(context);

        GrowthTaskCompletedManager.getInstance(context).checkCreditsWhenTaskCompletedAction(action, sGrowthUserInfo, iGrowthTaskCompletedStatus);
    }

    /**
     * Public entry for medal actions; it always goes through the private variant with no status
     * callback.
     */
    public static void getCreditsWhenMedalCompletedActionMain(Context context, String action, String actName) {
        getCreditsWhenMedalCompletedAction(context, action, actName, null);
    }

    private static void getCreditsWhenMedalCompletedAction(Context context, String action,
                                                           String actName, final IGrowthTaskCompletedStatus iGrowthTaskCompletedStatus) {
        updateGrowthUserInfo(context);

        GrowthTaskCompletedManager.getInstance(context).checkCreditsWhenMedalCompletedAction(action, actName, sGrowthUserInfo, iGrowthTaskCompletedStatus);
    }


    /**
     * Returns the label for a known intent type, with goComplete and goWebview sharing the same
     * label. Any other value yields an empty string, and a null argument throws
     * NullPointerException because a switch on a String dereferences it.
     */
    public static String getArrowTextWithIntentType(String intentType) {
        String arrowText = "";
        switch (intentType) {

            case "goComplete":
                arrowText = "去完成";
                break;
            case "goReceive":
                arrowText = "领取奖励";
                break;
            case "goRead":
                arrowText = "详情";
                break;
            case "goWebview":
                arrowText = "去完成";
                break;
        }
        return arrowText;
    }
}
