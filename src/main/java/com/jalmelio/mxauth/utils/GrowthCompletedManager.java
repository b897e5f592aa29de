/*
 * Bridges the app's login state to the growth credits module. Each public loader or checker first
 * refreshes the shared static sGrowthUserInfo from MxUserAPI, with the login flag, the user id as
 * text and the token. It then hands that object to GrowthTaskListManager or
 * GrowthTaskCompletedManager, so those requests carry the account as it is at call time. Overloads
 * without a callback delegate with null. getArrowTextWithIntentType is separate and maps a task's
 * jump type to its button label.
 */
package com.jalmelio.mxauth.utils;

import android.content.Context;
import android.util.Log;

import com.jalmelio.growth.control.credits.IGrowthTaskCompletedStatus;
import com.jalmelio.growth.control.credits.IGrowthTaskListStatus;
import com.jalmelio.growth.model.GrowthTaskCompletedManager;
import com.jalmelio.growth.model.GrowthTaskListManager;
import com.jalmelio.growth.model.bean.GrowthUserInfo;
import com.jalmelio.mxauth.MxUserAPI;

public class GrowthCompletedManager {

    /**
     * Created once on first use and reused across calls; updateGrowthUserInfo overwrites isLogin,
     * uidStr and token before every hand-off, so callers must go through it rather than reading
     * this field directly.
     */
    private static GrowthUserInfo sGrowthUserInfo;

    private static void updateGrowthUserInfo(Context activity) {
        if (null == sGrowthUserInfo) {
            sGrowthUserInfo = new GrowthUserInfo();
        }
        sGrowthUserInfo.isLogin = MxUserAPI.isLogin(activity);
        sGrowthUserInfo.uidStr = String.valueOf(MxUserAPI.getUserInfo(activity).getUser().id);
        sGrowthUserInfo.token = MxUserAPI.getUserInfo(activity).token;
    }

    public static void loadCreditsTasksList(Context activity, IGrowthTaskListStatus iGrowthTaskListStatus) {

        //传递当前用户数据 到growth模块
        updateGrowthUserInfo(activity);
        // The current login state doubles as the refresh flag for the task list request.
        boolean refalsh = MxUserAPI.isLogin(activity);
        GrowthTaskListManager.getInstance(activity).loadCreditsTaskInfoList(sGrowthUserInfo, refalsh, iGrowthTaskListStatus);
    }

    public static void getCreditsWhenTaskCompleted(Context activity, String keywords) {

        // Delegates with a null callback, so the caller receives no completion status.
        getCreditsWhenTaskCompleted(activity, keywords, null);
    }

    /**
     * @param keywords                   需要使用的任务名称关键字
     */
    public static void getCreditsWhenTaskCompleted(Context activity, String keywords, IGrowthTaskCompletedStatus iGrowthTaskCompletedStatus) {
        updateGrowthUserInfo(activity);

        Log.i("double", "=========getTaskListDateWithUid=====kk====" + keywords);
        GrowthTaskCompletedManager.getInstance(activity).checkCreditsWhenTaskCompleted(keywords, sGrowthUserInfo, iGrowthTaskCompletedStatus);
    }


    public static void getCreditsWhenTaskCompletedAction(Context activity, String action) {
        Log.i("double", "action====getCreditsWhenTaskCompletedAction========" + action);

        // Delegates with a null callback, so the caller receives no completion status.
        getCreditsWhenTaskCompletedAction(activity, action, null);
    }

    public static void getCreditsWhenTaskCompletedAction(Context activity, String action, IGrowthTaskCompletedStatus iGrowthTaskCompletedStatus) {
        updateGrowthUserInfo(activity);
        // Unlike the keyword variant, this passes an action string to
        // checkCreditsWhenTaskCompletedAction, with the same freshly updated user info.
        GrowthTaskCompletedManager.getInstance(activity).checkCreditsWhenTaskCompletedAction(action, sGrowthUserInfo, iGrowthTaskCompletedStatus);
    }

    /**
     * 根据跳转类型获取箭头文字
     *
     * @param type goComplete 去完成, goReceive 领取奖励, goRead 详情, goWebview 去完成
     */
    public static String getArrowTextWithIntentType(String type) {
        String text = "";
        // A null type throws NullPointerException from the String switch; any unrecognised type
        // returns the empty string.
        switch (type) {

            case "goComplete":

                text = "去完成";

                break;
            case "goReceive":

                text = "领取奖励";

                break;
            case "goRead":

                text = "详情";

                break;
            case "goWebview":

                text = "去完成";
                break;
            default:
                break;

        }

        return text;
    }

}
