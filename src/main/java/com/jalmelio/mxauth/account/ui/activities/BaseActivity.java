/*
 * Base for the account screens, with a lazily created progress dialog that can't be cancelled, a
 * 500 ms click throttle, a finish that slides out to the right, and a one-tap number token request
 * whose result comes back on the UI thread. A static list shared by every instance tracks the
 * screens of the verify-code flow. Each screen registers itself with onPutActivity,
 * onClearActivity finishes them all together, and onDestroy removes the one being destroyed. Flags
 * and strings for the flow live in one private SharedPreferences file, so any screen can read what
 * another screen wrote.
 */
package com.jalmelio.mxauth.account.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.TokenListener;
import com.jalmelio.mxauth.IUmcPreService;
import com.jalmelio.mxauth.account.interfaces.VerifyCodeActivityInterface;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * 账号页面的基类：加载框、防重复点击、退出动画、移动一键取号，以及验证码流程中的页面栈和页面间共享的数据
 */
public class BaseActivity extends AppCompatActivity implements VerifyCodeActivityInterface {

    // 与 MxEditTextVerifyCode 写入的文件相同
    private static final String SP_PAGE = "mx_account_sp_page";

    // 验证码流程中打开的页面，流程结束时一起关闭
    private static final List<Activity> sActivities = new ArrayList<>();

    // 完成后是否回到首页，而不是返回上一页
    protected boolean isBackOnLauncher = false;

    /**
     * Created on the first showLoading and then reused. onDestroy calls cancelLoading so the
     * dialog is dismissed before the window goes away.
     */
    private ProgressDialog mLoading;
    /**
     * Time of the last click that was let through; it is 0 until the first one.
     */
    private long lastClickTime;

    public void showLoading() {
        // Showing a dialog on an activity that is already finishing can fail on its window, so
        // that case is skipped.
        if (isFinishing()) {
            return;
        }
        if (mLoading == null) {
            mLoading = new ProgressDialog(this);
            mLoading.setCancelable(false);
        }
        if (!mLoading.isShowing()) {
            mLoading.show();
        }
    }

    public void cancelLoading() {
        if (mLoading != null && mLoading.isShowing()) {
            mLoading.dismiss();
        }
    }

    /**
     * Returns true when a click comes less than 500 ms after the last accepted one. For example,
     * with the last click at 1000 and now 1300 the gap is 300, so it returns true and
     * lastClickTime stays 1000, which means a run of quick taps is measured from the first
     * accepted tap. A zero or negative gap counts as a new accepted click.
     */
    public boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public void finishThis() {
        // The guard keeps a second call from finishing again or overriding the transition twice.
        if (!isFinishing()) {
            finish();
            // Must come after finish() so it replaces the exit transition; 0 means the screen
            // underneath gets no enter animation.
            overridePendingTransition(0, android.R.anim.slide_out_right);
        }
    }

    /**
     * 向移动 SDK 取本机号码的 token，在主线程交给 onToken；取不到时提示改用其他方式
     */
    protected void getCmccToken(final Action1<String> onToken) {
        // The listener's result is moved to the UI thread before the Toast or the callback is
        // touched.
        AuthnHelper.getInstance(this).getTokenExp(IUmcPreService.APP_ID, IUmcPreService.APP_KEY, null, new TokenListener() {
            @Override
            public void onGetTokenComplete(final JSONObject jsonObject) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null response and a missing or empty "token" field both lead to the
                        // toast, so onToken only ever receives a non-empty token.
                        String accessToken = jsonObject == null ? null : jsonObject.optString("token");
                        if (TextUtils.isEmpty(accessToken)) {
                            Toast.makeText(BaseActivity.this, "一键登录授权失败，请使用其他方式", Toast.LENGTH_SHORT).show();
                        } else {
                            onToken.call(accessToken);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        cancelLoading();
        // Removing the activity here keeps the static list from holding on to a destroyed
        // activity.
        sActivities.remove(this);
        super.onDestroy();
    }

    @Override
    public void onPutActivity() {
        // The contains check makes repeated registration harmless, so a screen is finished only
        // once.
        if (!sActivities.contains(this)) {
            sActivities.add(this);
        }
    }

    @Override
    public void onClearActivity() {
        // The loop runs over a copy, so removals made through onDestroy can't disturb it; clear()
        // then empties the list in every case.
        for (Activity activity : new ArrayList<>(sActivities)) {
            activity.finish();
        }
        sActivities.clear();
    }

    @Override
    public void putSaveBoolean(String key, boolean value) {
        getPagePreferences().edit().putBoolean(key, value).apply();
    }

    @Override
    public void putSaveString(String key, String value) {
        getPagePreferences().edit().putString(key, value).apply();
    }

    @Override
    public boolean getSaveBoolean(String key) {
        // A missing key reads as false here and as "" in getSaveString.
        return getPagePreferences().getBoolean(key, false);
    }

    @Override
    public String getSaveString(String key) {
        return getPagePreferences().getString(key, "");
    }

    private SharedPreferences getPagePreferences() {
        return getSharedPreferences(SP_PAGE, Context.MODE_PRIVATE);
    }
}
