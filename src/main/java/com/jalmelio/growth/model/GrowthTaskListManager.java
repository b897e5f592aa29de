/*
 * Keeps an in-memory copy of the user's daily growth task list and answers which of its shown
 * tasks are waiting and which are completed. loadCreditsTaskInfoList picks the source. A first
 * visitor always goes to the server. Otherwise the in-memory list is reused while it is today's
 * and non-empty, then the per-uid local cache is tried, then the stored list date is checked. A
 * server response is accepted only if its timestamp falls on today; it then replaces the three
 * list fields and writes per-task completion flags, credits, dates and the cache. A date mismatch
 * is recorded so that no further request is made on the same day. Completion is always read from
 * preferences keyed by uid and alias, not from the task objects.
 */
package com.jalmelio.growth.model;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalmelio.common.deviceinfo.DeviceInfo;
import com.jalmelio.growth.config.GrowthTaskPreference;
import com.jalmelio.growth.config.GrowthUtils;
import com.jalmelio.growth.control.credits.IGrowthTaskListStatus;
import com.jalmelio.growth.model.bean.GrowthUserInfo;
import com.jalmelio.growth.model.pojo.CreditsTaskInfoPOJO;
import com.jalmelio.growth.model.pojo.CreditsTaskListPOJO;
import com.jalmelio.growth.model.pojo.CreditsUserProfileInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Subscriber;

/**
 * 成长调用后台用户任务列表接口数据
 */
public class GrowthTaskListManager {
    /**
     * Application context taken in the constructor, so the shared instance holds no reference to
     * the caller's screen.
     */
    private Context mContext;
    /**
     * Created on the first getInstance call; later calls return it and ignore their context
     * argument.
     */
    public static GrowthTaskListManager instance;
    /**
     * Last accepted list; its timestamp decides whether the in-memory data still counts as
     * today's, and it is null after clearData.
     */
    private CreditsTaskListPOJO mCreditsTaskListPOJO;
    /**
     * Every task of the accepted list, in server order.
     */
    private List<CreditsTaskInfoPOJO> creditsTaskInfoPOJOs = new ArrayList<>();
    /**
     * Subset of creditsTaskInfoPOJOs whose show flag is set, rebuilt by setShowTaskList; the
     * waiting and completed queries read only this.
     */
    private List<CreditsTaskInfoPOJO> showInTaskList = new ArrayList<>();

    public static GrowthTaskListManager getInstance(Context mContext) {
        if (instance == null) {
            instance = new GrowthTaskListManager(mContext);
        }
        return instance;
    }

    public GrowthTaskListManager(Context mContext) {
        this.mContext = mContext.getApplicationContext();
    }

    /**
     * Returns true only when the cached JSON for the uid parses, its timestamp is today and it
     * holds at least one task; then memory is replaced and loadNext fires. A today list with no
     * tasks still replaces memory but returns false, and a parse failure or an older date leaves
     * memory untouched.
     */
    public boolean willLoadCreditsTaskInfoListFromLocal(GrowthUserInfo userInfo, IGrowthTaskListStatus iGrowthTaskListStatus) {
        boolean b = false;

        String jsonResult = GrowthUtils.readCreditsTaskListDataFromLocal(mContext,userInfo.uidStr);
        if (TextUtils.isEmpty(jsonResult)) {
            return b;
        }
        CreditsTaskListPOJO creditsTaskListPOJO;
        try {
            creditsTaskListPOJO = new Gson().fromJson(jsonResult, new TypeToken<CreditsTaskListPOJO>() {
            }.getType());
            if (creditsTaskListPOJO == null) {
                return b;
            }
        } catch (Exception e) {
            // 数据格式化错误
            e.printStackTrace();
            return b;
        }

        String time = GrowthUtils.formateTimeToDate(creditsTaskListPOJO.timestamp);
        if (GrowthUtils.isToday(time)) {
            // Cleared before addAll so tasks from an earlier list are not appended to the new
            // ones.
            clearData();
            mCreditsTaskListPOJO = creditsTaskListPOJO;
            if (mCreditsTaskListPOJO.taskList != null && mCreditsTaskListPOJO.taskList.size() > 0) {
                creditsTaskInfoPOJOs.addAll(mCreditsTaskListPOJO.taskList);
                setShowTaskList();
                b = true;
                if (iGrowthTaskListStatus != null) {
                    iGrowthTaskListStatus.loadNext();
                }
            }
        }
        return b;
    }


    /**
     * Does nothing while offline. Example for a returning visitor: memory holds yesterday's list,
     * so it requests the server; memory is empty but today's cache loads, so there is no request;
     * neither applies and the stored list date for the uid is not today, so it requests.
     */
    public void loadCreditsTaskInfoList(GrowthUserInfo mUserInfo, boolean isFirstVistor, IGrowthTaskListStatus iGrowthTaskListStatus) {
        if (DeviceInfo.getInstance(mContext).disConnectNetWork()) return;

        // 与本地缓存登录信息不一致,则强制刷新
        boolean willLoad = false;
        // On a uid change the in-memory data is dropped, so a returning visitor falls through to
        // the local-cache path for the new uid.
        boolean changedUser = GrowthUtils.changedUserToLogin(mContext, mUserInfo.uidStr);
        boolean todayLoad = false;
        if (changedUser) {
            clearData();
        }
        // A first visitor skips every date and cache check.
        if (isFirstVistor) {
            loadCreditsTaskInfoListFromServer(mUserInfo, iGrowthTaskListStatus);
        } else {
            if (mCreditsTaskListPOJO != null) {
                long timestamp = mCreditsTaskListPOJO.timestamp;
                String date = GrowthUtils.formateTimeToDate(timestamp);
                todayLoad = GrowthUtils.isToday(date);
                // Even a list dated today is fetched again when it holds no tasks.
                if (!todayLoad || creditsTaskInfoPOJOs.size() < 1) {
                    willLoad = true;
                }
            } else {
                // 再看是否有本地缓存
                todayLoad = willLoadCreditsTaskInfoListFromLocal(mUserInfo,iGrowthTaskListStatus);
                if (!todayLoad) {
                    String uid = mUserInfo.uidStr;
                    // This date is written only after an accepted server response, so a today
                    // value means the server already answered today even though no usable cache
                    // was found.
                    String taskListData = GrowthTaskPreference.getTaskListDateWithUid(mContext, uid);
                    boolean isTodayDate = GrowthUtils.isToday(taskListData);
                    if (!isTodayDate) {
                        willLoad = true;
                    }
                }
            }

            if (willLoad) {
                loadCreditsTaskInfoListFromServer(mUserInfo,iGrowthTaskListStatus);
            }
        }
    }

    private void clearData() {
        mCreditsTaskListPOJO = null;
        creditsTaskInfoPOJOs.clear();
        showInTaskList.clear();
    }

    /**
     * Returns without a request when a wrong system date was already recorded today. Example:
     * flagged on day D with D stored, a second call on D returns, while a call on D+1 resets the
     * flag and sends the request.
     */
    public void loadCreditsTaskInfoListFromServer(final GrowthUserInfo mUserInfo, final IGrowthTaskListStatus iGrowthTaskListStatus) {
        // 请求服务器,获取任务列表
        boolean isCorrectDate = GrowthTaskPreference.isCorrectDateWhenGetTasksList(mContext);
        if (!isCorrectDate) {
            String incorrectDate = GrowthTaskPreference.getTaskDateWhenIncorrect(mContext);
            String currentDate = GrowthUtils.todatyDate();
            if (currentDate.equals(incorrectDate)) {
                return;
            } else {
                GrowthTaskPreference.setCorrectDateWhenGetTasksList(mContext, true);
            }
        }
        // Callbacks are delivered on the main thread by the request helper, so the Toast and the
        // field updates below run there.
        GrowthTaskRequest.getInstance().getGrowthTaskList(mContext, mUserInfo.token).subscribe(new Subscriber<CreditsTaskListPOJO>() {
            @Override
            public void onCompleted() {
                if (iGrowthTaskListStatus != null)
                    iGrowthTaskListStatus.loadCompleted();
            }

            @Override
            public void onError(Throwable e) {
                // Also reached when the server answers with a code other than 200, as the request
                // helper turns that into an error.
                if (iGrowthTaskListStatus != null)
                    iGrowthTaskListStatus.loadError(e);
            }

            @Override
            public void onNext(CreditsTaskListPOJO creditsTaskListPOJO) {
                // 成长任务
                if (creditsTaskListPOJO != null && creditsTaskListPOJO.taskList != null && creditsTaskListPOJO.userProfile != null) {

                    int size = creditsTaskListPOJO.taskList.size();
                    final long timestamp = creditsTaskListPOJO.timestamp;
                    String serverTime = GrowthUtils.formateTimeToDate(timestamp);
                    boolean serverToday = GrowthUtils.isToday(serverTime);
                    // The server timestamp is checked against the device's today, so a device
                    // clock set to another day rejects the response.
                    if (serverToday) {
                        // 清除之前的数据
                        clearData();
                        mCreditsTaskListPOJO = creditsTaskListPOJO;

                        // Runs before the flags, credits and dates below are written for this uid,
                        // so whatever it clears cannot remove the values just stored.
                        GrowthTaskPreference.cleanPreferences(mContext, mUserInfo.uidStr);
                        creditsTaskInfoPOJOs.addAll(creditsTaskListPOJO.taskList);
                        setShowTaskList();
                        // 积分信息
                        CreditsUserProfileInfo userProfileInfoPOJO = creditsTaskListPOJO.userProfile;
                        int credits = userProfileInfoPOJO.credits;

                        long currentTime = System.currentTimeMillis();
                        // Copies the server's completed flag per alias into preferences, which
                        // isCompletedTask reads.
                        setTaskCompletedStatus(creditsTaskListPOJO.taskList, mUserInfo.uidStr);
                        GrowthTaskPreference.setTotalCreditsWithUid(mContext, mUserInfo.uidStr, String.valueOf(credits));
                        GrowthTaskPreference.setTaskListDateWithUid(mContext, mUserInfo.uidStr, serverTime);
                        // The daily clean-up date is stored too, so the next action call does not clean
                        // again and erase the list date the alias check needs.
                        GrowthTaskPreference.setPreTaskListDateWithUid(mContext, mUserInfo.uidStr, serverTime);

                        // 保存当前数据到本地缓存
                        GrowthUtils.saveCreditsTaskListDataFromServer(mContext, mUserInfo.uidStr, creditsTaskListPOJO);
                    } else {
                        // The warning Toast appears only when the caller passed a listener.
                        if (iGrowthTaskListStatus != null) {
                            Toast.makeText(mContext, "桌面发现系统日期不对哦~", Toast.LENGTH_LONG).show();
                        }
                        // 记录日期不正确及当天日期，当天不再请求
                        GrowthTaskPreference.setCorrectDateWhenGetTasksList(mContext, false);
                        GrowthTaskPreference.setTaskDateWhenIncorrect(mContext, GrowthUtils.todatyDate());
                    }
                    // loadNext fires for every response with a task list and profile, including
                    // one rejected for its date.
                    if (iGrowthTaskListStatus != null)
                        iGrowthTaskListStatus.loadNext();

                }
            }
        });
    }

    /**
     * 每次请求服务器重新刷新任务时，由于还需维护任务完成状态
     *
     * @param creditsTaskInfoPOJOs
     */
    private void setTaskCompletedStatus(List<CreditsTaskInfoPOJO> creditsTaskInfoPOJOs, String uid) {
        // Writes one flag per task under uid and alias; a null or empty list writes nothing.
        if (creditsTaskInfoPOJOs != null && creditsTaskInfoPOJOs.size() > 0) {
            for (CreditsTaskInfoPOJO infoPOJO : creditsTaskInfoPOJOs) {
                GrowthTaskPreference.setPushWhenTaskCompletedWithUid(mContext, uid, infoPOJO.alias, infoPOJO.completed);
            }
        }
    }

    /**
     * 设置在任务列表中需要显示的任务
     */
    public void setShowTaskList() {
        // With a null or empty source list, showInTaskList is left as it was; callers clear it
        // beforehand through clearData.
        if (creditsTaskInfoPOJOs != null && creditsTaskInfoPOJOs.size() > 0) {
            showInTaskList.clear();
            Iterator<CreditsTaskInfoPOJO> iterator = creditsTaskInfoPOJOs.iterator();
            while (iterator.hasNext()) {
                CreditsTaskInfoPOJO next = iterator.next();
                if (next.show) {
                    showInTaskList.add(next);
                }
            }
        }
    }

    /**
     * 读取本地任务是否完成
     */
    public boolean isCompletedTask(String uid, String taskAlias) {
        // Reads the stored flag for this uid and alias, so completion set after the last server
        // load is also reflected.
        boolean b = GrowthTaskPreference.willPushWhenTaskCompletedWithUid(mContext, uid, taskAlias);
        return b;
    }

    /**
     * 获取等待完成任务
     */
    public List<CreditsTaskInfoPOJO> getWaitingTaskList(String uidStr) {
        // Example: shown tasks A (flag true) and B (flag false) give waiting [B] and completed
        // [A]; each call returns a new list holding the manager's own task objects.
        List<CreditsTaskInfoPOJO> waitingTaskLists = new ArrayList<>();
        if (showInTaskList.size() > 0) {
            Iterator<CreditsTaskInfoPOJO> iterator = showInTaskList.iterator();
            while (iterator.hasNext()) {
                CreditsTaskInfoPOJO next = iterator.next();
                boolean completedTask = isCompletedTask(uidStr, next.alias);
                if (!completedTask) {
                    waitingTaskLists.add(next);
                }
            }
        }
        return waitingTaskLists;
    }

    /**
     * 获取完成的任务列表
     */
    public List<CreditsTaskInfoPOJO> getCompletedTaskList(String uidStr) {
        // The exact complement of getWaitingTaskList over showInTaskList for the same uid.
        List<CreditsTaskInfoPOJO> completedTaskLists = new ArrayList<>();
        if (showInTaskList.size() > 0) {
            Iterator<CreditsTaskInfoPOJO> iterator = showInTaskList.iterator();
            while (iterator.hasNext()) {
                CreditsTaskInfoPOJO next = iterator.next();
                boolean completedTask = isCompletedTask(uidStr, next.alias);
                if (completedTask) {
                    completedTaskLists.add(next);
                }
            }
        }
        return completedTaskLists;
    }

}
