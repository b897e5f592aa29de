/*
 * Reports task, action and medal completions to the growth server and updates per-user state from
 * the replies. Each check method first returns when the device is offline or the user is not
 * logged in, then reads GrowthTaskPreference so an item already recorded for the uid is not sent
 * again. The action and medal paths reset a uid's stored flags when the stored date is not today
 * and sign each request with the token, a seconds timestamp and a six-digit nonce. RxJava
 * Subscribers handle the replies, showing toasts, storing credits or flags, and opening the
 * upgrade or medal screen.
 */
package com.jalmelio.growth.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.jalmelio.common.deviceinfo.DeviceInfo;
import com.jalmelio.growth.R;
import com.jalmelio.growth.config.GrowthDefaultPreference;
import com.jalmelio.growth.config.GrowthTaskPreference;
import com.jalmelio.growth.config.GrowthUtils;
import com.jalmelio.growth.config.SortAndEncryptUtils;
import com.jalmelio.growth.control.credits.IGrowthTaskCompletedStatus;
import com.jalmelio.growth.model.bean.GrowthUserInfo;
import com.jalmelio.growth.model.pojo.CreditsActionCompletedInfo;
import com.jalmelio.growth.model.pojo.CreditsTaskCompletedInfo;
import com.jalmelio.growth.model.pojo.MedalTaskCompletedInfo;
import com.jalmelio.growth.view.GrowthToast;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import java.security.SecureRandom;

import rx.Subscriber;

/*
* 积分任务管理类，做用户全部积分操作。
* */

public class GrowthTaskCompletedManager {

    /**
     * Application context taken in the constructor, so the manager holds no Activity; the static
     * launchers called from the callbacks receive this non-Activity context.
     */
    private Context mContext;

    /**
     * Shared source for the six nonce digits built in the action and medal paths.
     */
    private static final SecureRandom NONCE_RANDOM = new SecureRandom();

    public GrowthTaskCompletedManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static GrowthTaskCompletedManager instance;

    /**
     * Creates the manager on the first call only; later calls return the same instance and ignore
     * their context argument.
     */
    public static GrowthTaskCompletedManager getInstance(Context context) {
        if (instance == null) {
            instance = new GrowthTaskCompletedManager(context);
        }
        return instance;
    }

    /**
     * Opens the screen for the growth-dialog URI with ACTION_VIEW. A non-Activity context needs
     * FLAG_ACTIVITY_NEW_TASK to start an activity; an Activity context instead gets the entry
     * animation, which overridePendingTransition applies only when called after startActivity.
     */
    public static void isUpgradeToActivity(Context context){
        Uri uri = Uri.parse("jalmelio://mine.growthdialog");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setData(uri);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.tm_mine_growth_dialog_in,
                    0);
        }
    }

    /**
     * Same launch rules as isUpgradeToActivity, for the medal-detail URI, with targetUri passed as
     * an intent extra.
     */
    public static void isGetMedalToActivity(Context context,String targetUri){
        Uri uri = Uri.parse("jalmelio://mine.medaldetail");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("targetUri", targetUri);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setData(uri);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.tm_mine_growth_dialog_in,
                    0);
        }
    }

    /**
     * 检测用户任务是否完成
     *
     * @param alias                     任务标识
     * @param growthUserInfo            用户信息
     * @param growthTaskCompletedStatus 接口回调
     */
    public void checkCreditsWhenTaskCompleted(final String alias, final GrowthUserInfo growthUserInfo,
                                              final IGrowthTaskCompletedStatus growthTaskCompletedStatus) {
        //判断有无网络
        if (DeviceInfo.getInstance(mContext).disConnectNetWork()) {
            return;
        }

        //判断账号是否登录
        if (!growthUserInfo.isLogin) {
            return;
        }

        Log.i("double", "=========getTaskListDateWithUid=====kk1====" + alias);
        //判断任务是否过期
        final String uidStr = growthUserInfo.uidStr;
        // The task-list date for this uid must be one that isToday accepts; otherwise the call
        // ends without any request, and this path never resets that date.
        String date = GrowthTaskPreference.getTaskListDateWithUid(mContext, uidStr);
        if (!GrowthUtils.isToday(date)) {
            return;
        }

        Log.i("double", "=========getTaskListDateWithUid=====nn====" + alias);
        final String token = growthUserInfo.token;
        // A true stored flag for this alias means completion was already recorded, so nothing is
        // sent.
        boolean isPush = GrowthTaskPreference.willPushWhenTaskCompletedWithUid(mContext, uidStr, alias);
        //判断任务状态是否需要上传
        if (isPush) {
            return;
        }

        Log.i("double", "=========getTaskListDateWithUid=====mm====" + alias);
        //上传任务完成标识
        GrowthTaskRequest.getInstance().pushUserTaskCompleted(mContext, alias, token).subscribe(new Subscriber<CreditsTaskCompletedInfo>() {
            // Exactly one of onCompleted or onError ends the stream; each forwards to the status
            // listener, which may be null.
            @Override
            public void onCompleted() {
                if (growthTaskCompletedStatus != null) {
                    growthTaskCompletedStatus.loadCompleted();
                }
            }

            @Override
            public void onError(Throwable e) {
                //直接返回错误
                if (growthTaskCompletedStatus != null) {
                    growthTaskCompletedStatus.loadError(e);
                }
            }

            @Override
            public void onNext(CreditsTaskCompletedInfo creditsTaskCompletedInfo) {
                //添加数据统计
                MxStatisticsAgent.onEvent("EarnPoint_Toast_Show_CX", "TaskId", creditsTaskCompletedInfo.alias);
                // A null toast is skipped; an empty one is still passed to GrowthToast.
                String toast = creditsTaskCompletedInfo.toast;
                if (toast != null){
                    GrowthToast.showToast(mContext, toast);
                }
                // The reply's credits become the stored total, and its completed flag becomes the
                // per-alias flag checked above, keyed by the alias in the reply, so a true value
                // blocks later uploads for that alias.
                GrowthTaskPreference.setTotalCreditsWithUid(mContext, uidStr, String.valueOf(creditsTaskCompletedInfo.credits));
                GrowthTaskPreference.setPushWhenTaskCompletedWithUid(mContext, uidStr, creditsTaskCompletedInfo.alias, creditsTaskCompletedInfo.completed);
            }
        });

    }

    /**
     * 项目内部调用的方法,调用一次任务，标记一次且只需要判断是否完成
     *
     * @param action 内部调用的标识
     * @param growthUserInfo 用户信息
     * @param growthTaskCompletedStatus 加载任务成功、或者失败
     */
    public void checkCreditsWhenTaskCompletedAction(final String action, final GrowthUserInfo growthUserInfo,
                                                    final IGrowthTaskCompletedStatus growthTaskCompletedStatus) {
        //判断有无网络
        if (DeviceInfo.getInstance(mContext).disConnectNetWork()) {
            return;
        }

        //判断账号是否登录
        if (!growthUserInfo.isLogin) {
            return;
        }

        final String uidStr = growthUserInfo.uidStr;
        // This stored date differs from the task-list date used by checkCreditsWhenTaskCompleted.
        // When it is not today, the uid's task preferences are cleared, today's date is stored,
        // and false is written for this action through setPushWhenTaskCompletedWithUid.
        String date = GrowthTaskPreference.getPreTaskListDateWithUid(mContext, uidStr);

        //判断日期是否过期，当天之内
        if (!GrowthUtils.isToday(date)) {
            //步骤一：清除
            GrowthTaskPreference.cleanPreferences(mContext, uidStr);
            //步骤二：重置日期,存进去上次请求的标记date
            GrowthTaskPreference.setPreTaskListDateWithUid(mContext, uidStr, GrowthUtils.todatyDate());
            GrowthTaskPreference.setPushWhenTaskCompletedWithUid(mContext, uidStr, action, false);
        }

        Log.i("double", "=pushUserActionTaskCompleted=======start===aciton==" + action);
        final String token = growthUserInfo.token;
        //判断是否上传任务完成标识
        boolean isPush = GrowthTaskPreference.getPushWhenActionTaskCompletedWithUid(mContext, uidStr, action);
        Log.i("double", "=pushUserActionTaskCompleted=======start===completedWithUid==" + isPush);

        // A true action flag, written in onNext below from the reply's isLimited value, stops the
        // upload, so an action keeps being reported until a reply marks it limited.
        if (isPush) {
            return;
        }

        // The timestamp is whole seconds: 12345678 ms gives "12345". The nonce is six independent
        // digits 0-9 joined as text, so leading zeros stay, e.g. "047291".
        long systemTime = System.currentTimeMillis();
        String timestamp = String.valueOf(systemTime / 1000);
        String nonce = "";
        //生成六位随机数作为签名的nonce
        for (int i = 0; i < 6; i++) {
            nonce = nonce + String.valueOf(NONCE_RANDOM.nextInt(10));
        }

        // The signature covers token, timestamp, nonce and action; the same four values are sent
        // with the request.
        String signature = SortAndEncryptUtils.sortAndEncryptSignature(token, timestamp, nonce, action);
        Log.i("double", "=pushUserActionTaskCompleted=======timestamp=====" + timestamp + "=====nonce=====" + nonce + "=======mSignature======" + signature);

        //上传任务完成标识
        GrowthTaskRequest.getInstance().pushUserActionTaskCompleted(mContext, action, nonce, timestamp, signature, token).subscribe(new Subscriber<CreditsActionCompletedInfo>() {
            // These two callbacks only relay the outcome to the optional listener; all state
            // changes happen in onNext.
            @Override
            public void onCompleted() {
                Log.i("double", "=pushUserActionTaskCompleted=======onCompleted=====");
                if (growthTaskCompletedStatus != null) {
                    growthTaskCompletedStatus.loadCompleted();
                }
            }

            @Override
            public void onError(Throwable e) {
                //直接返回错误
                Log.i("double", "=pushUserActionTaskCompleted=======onError=====");
                if (growthTaskCompletedStatus != null) {
                    growthTaskCompletedStatus.loadError(e);
                }
            }

            @Override
            public void onNext(CreditsActionCompletedInfo creditsTaskCompletedInfo) {
                Log.i("double","=pushUserActionTaskCompleted=======onNext====="+creditsTaskCompletedInfo.isUpgrade+"===creditsTaskCompletedInfo.isLimited==="+creditsTaskCompletedInfo.isLimited);
                //添加数据统计
                MxStatisticsAgent.onEvent("EarnPoint_Toast_Show_CX","TaskId",creditsTaskCompletedInfo.action);
                String toast = creditsTaskCompletedInfo.toast;
                // An unlimited reply shows the styled GrowthToast; a limited reply shows a plain
                // long system Toast, except for useSetDefault, useVlocker and bindPhone, which
                // show nothing when limited; an empty or null toast shows nothing in either case.
                if (!TextUtils.isEmpty(toast) && !creditsTaskCompletedInfo.isLimited) {
                    GrowthToast.showToast(mContext, toast);
                } else if (!TextUtils.isEmpty(toast) && creditsTaskCompletedInfo.isLimited
                        && !creditsTaskCompletedInfo.action.equals("useSetDefault")
                        && !creditsTaskCompletedInfo.action.equals("useVlocker")
                        && !creditsTaskCompletedInfo.action.equals("bindPhone")) {//每天免费使用次数
                    Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
                }
                // An upgrade sets the growth should-show flag to 1, which the medal path reads to
                // hold back its own screen; the upgrade screen opens only when the medal screen is
                // not marked as showing.
                if (creditsTaskCompletedInfo.isUpgrade){
                    GrowthDefaultPreference.setIsShouldShowWithUidOne(mContext,
                            uidStr, "growth", 1);
                    boolean isShowingMedal = GrowthDefaultPreference.getIsShowingWithUidOne(mContext, uidStr,
                            "medal");
                    if (isShowingMedal == false){
                        //勋章提示未在显示时才打开升级界面
                        isUpgradeToActivity(mContext);
                    }
                }

                //记录当前用户已经完成任务了
                GrowthTaskPreference.setPushWhenActionTaskCompletedWithUid(mContext, uidStr, creditsTaskCompletedInfo.action, creditsTaskCompletedInfo.isLimited);

                //设置默认锁屏、开启锁屏或者绑定手机号的任务单独记录
                if (creditsTaskCompletedInfo.action.equals("useSetDefault") || creditsTaskCompletedInfo.action.equals("useVlocker") || creditsTaskCompletedInfo.action.equals("bindPhone")) {
                    // These three actions also get a true flag in GrowthDefaultPreference, set
                    // regardless of isLimited.
                    GrowthDefaultPreference.setPushWhenActionTaskCompletedWithUidOne(mContext, uidStr, creditsTaskCompletedInfo.action, true);
                }
            }
        });
    }
    /**
     * @param action  勋章规则内容
     * @param actName 勋章规则标识
     * @param growthUserInfo 用户信息
     * @param growthTaskCompletedStatus 加载任务成功、或者失败
     */

    public void checkCreditsWhenMedalCompletedAction(final String action, final String actName, final GrowthUserInfo growthUserInfo,
                                                     final IGrowthTaskCompletedStatus growthTaskCompletedStatus) {

        //判断有无网络
        if (DeviceInfo.getInstance(mContext).disConnectNetWork()) {
            return;
        }

        //判断账号是否登录
        if (!growthUserInfo.isLogin) {
            return;
        }

        final String uidStr = growthUserInfo.uidStr;
        // Same daily reset as the action path, keyed on the medal action value.
        String date = GrowthTaskPreference.getPreTaskListDateWithUid(mContext, uidStr);

        //判断日期是否过期，当天之内
        if (!GrowthUtils.isToday(date)) {
            //步骤一：清除
            GrowthTaskPreference.cleanPreferences(mContext, uidStr);
            //步骤二：重置日期,存进去上次请求的标记date
            GrowthTaskPreference.setPreTaskListDateWithUid(mContext, uidStr, GrowthUtils.todatyDate());
            GrowthTaskPreference.setPushWhenTaskCompletedWithUid(mContext, uidStr, action, false);
        }

        Log.i("double", "=pushUserActionMedalCompleted=======start=====");
        final String token = growthUserInfo.token;
        //判断是否上传任务完成标识
        boolean isPush = GrowthTaskPreference.getPushWhenActionTaskCompletedWithUid(mContext, uidStr, action);
        // Checked by action, but onNext stores the flag under the reply's type, so the two keys
        // match only when the reply's type equals the action.
        if (isPush) {
            return;
        }

        long systemTime = System.currentTimeMillis();
        String timestamp = String.valueOf(systemTime / 1000);
        String nonce = "";
        //生成六位随机数作为签名的nonce
        for (int i = 0; i < 6; i++) {
            nonce = nonce + String.valueOf(NONCE_RANDOM.nextInt(10));
        }

        // Signed exactly as in the action path; actName is sent but is not part of the signature.
        String signature = SortAndEncryptUtils.sortAndEncryptSignature(token, timestamp, nonce, action);
        Log.i("double", "=pushUserActionMedalCompleted=======timestamp=====" + timestamp + "=====nonce=====" + nonce + "=======mSignature======" + signature);

        GrowthTaskRequest.getInstance().pushUserActionMedalCompleted(mContext, action, actName, nonce, timestamp, signature, token).subscribe(new Subscriber<MedalTaskCompletedInfo>() {
            @Override
            public void onCompleted() {
                // Completion is only logged here.
                Log.i("double", "=pushUserActionMedalCompleted=======onCompleted=====");
            }

            // Only the action value act shows the error message to the user, as a short Toast;
            // other errors are only logged.
            @Override
            public void onError(Throwable e) {
                //act 时把错误信息告知用户
                if (!TextUtils.isEmpty(action) && action.equals("act")) {
                    Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                Log.i("double", "=pushUserActionMedalCompleted=======onError===mm==" + e.getLocalizedMessage());
            }

            @Override
            public void onNext(MedalTaskCompletedInfo creditsTaskCompletedInfo) {
                Log.i("double", "=pushUserActionMedalCompleted=======creditsTaskCompletedInfo=====" + creditsTaskCompletedInfo.targetUri + "====isGet=====" + creditsTaskCompletedInfo.isGet);

                //获取勋章,打开勋章界面
                if (creditsTaskCompletedInfo.isGet) {
                    // On a granted medal, the medal should-show flag becomes 1 and its target URI
                    // is stored even when the screen is not opened here. The detail screen opens
                    // at once only when the growth screen is neither showing nor due (should-show
                    // 0); e.g. after an upgrade has set growth to 1, it stays closed.
                    GrowthDefaultPreference.setIsShouldShowWithUidOne(mContext,
                            uidStr, "medal", 1);
                    GrowthDefaultPreference.setMedalTargetUriWithUidOne(mContext, uidStr, creditsTaskCompletedInfo.targetUri);

                    boolean isShowingGrowth = GrowthDefaultPreference.getIsShowingWithUidOne(mContext, uidStr,
                            "growth");
                    int isShouldShow = GrowthDefaultPreference.getIsShouldShowWithUidOne(mContext, uidStr,
                            "growth");
                    if (isShowingGrowth == false && isShouldShow == 0) {
                        //判断growth积分也没有任务显示才直接跳过去
                        isGetMedalToActivity(mContext, creditsTaskCompletedInfo.targetUri);
                    }
                }

                // Runs whether or not a medal was granted; a true isLimited blocks later uploads
                // for that type.
                GrowthTaskPreference.setPushWhenActionTaskCompletedWithUid(mContext, uidStr, creditsTaskCompletedInfo.type, creditsTaskCompletedInfo.isLimited);
            }
        });
    }
}
