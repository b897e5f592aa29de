/*
 * Runs the full-screen theme editor, which hosts a lock screen editor, a launcher editor and a
 * preview under one header view, once the user is logged in. onCreate wires up the singleton
 * managers, clears files left from earlier sessions and, after login, starts a background load.
 * The load reports back through the IDiyUiListener callbacks and then through messages to
 * DiyThemeHander, which switches between the wait, reload and editor layouts on the main thread.
 * Tab changes come from the header listener and from the editors' right buttons; each shows one of
 * the three views and hides the other two. The back key is routed by the page number the theme
 * manager reports, and it closes the topmost popup or sub-view before it leaves a tab.
 */
package com.jalmelio.theme.diy.diytheme;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelio.mxauth.account.entity.MxAccount;
import com.jalmelio.theme.diy.R;
import com.jalmelio.theme.diy.common.BaseActivity;
import com.jalmelio.theme.diy.diytheme.entity.DiyClockConfig;
import com.jalmelio.theme.diy.diytheme.interfaces.IDiyHeadOnClickListener;
import com.jalmelio.theme.diy.diytheme.interfaces.IDiyThemeJumpListener;
import com.jalmelio.theme.diy.diytheme.interfaces.IDiyUiListener;
import com.jalmelio.theme.diy.diytheme.launcher.DiyThemeLauncherMainView;
import com.jalmelio.theme.diy.diytheme.launcher.DiyThemeLauncherManger;
import com.jalmelio.theme.diy.diytheme.lockscreen.DiyThemeLockScreenMainView;
import com.jalmelio.theme.diy.diytheme.lockscreen.DiyThemeLockScreenManger;
import com.jalmelio.theme.diy.diytheme.preview.DiyPreviewManger;
import com.jalmelio.theme.diy.diytheme.preview.DiyThemeMainPreview;
import com.jalmelio.theme.diy.diytheme.utils.DiyThemeConstants;
import com.jalmelio.theme.diy.diytheme.utils.DiyThemeToastUtil;
import com.jalmelio.theme.diy.diytheme.utils.DiyThemeUtils;
import com.jalmelio.theme.diy.diytheme.view.DiyThemeGalleryManger;
import com.jalmelio.theme.diy.diytheme.view.DiyThemeHeadView;
import com.jalmelio.theme.diy.statistic.ActiveContent;
import com.jalmelio.theme.diy.statistic.StatisticsAgent;
import com.jalmelio.theme.diy.update.UpdateManager;
import com.jalmelio.theme.diy.utils.MXLog;
import com.jalmelio.theme.diy.utils.TmToast;

import java.io.File;
import java.util.LinkedHashMap;

/**
 * Registers itself as the theme manager's UI listener, so initDiyFailed and initDiyCompleted
 * report the outcome of the load that loadDiyThemeData starts.
 */
public class DiyThemeMainActivity extends BaseActivity implements IDiyUiListener {
    private static final String TAG = "kevint";

    /**
     * MSG_LOAD_COMPLETE and MSG_LOAD_CLOCK_IMG_FAILED come from the clock-image thread in
     * initDisplayParts, and MSG_LOAD_TIME_OUT comes from the delayed post in loadDiyThemeData; any
     * other code falls to the handler's default branch.
     */
    private static final int MSG_LOAD_COMPLETE = 10;
    private static final int MSG_LOAD_TIME_OUT = 12;
    private static final int MSG_LOAD_CLOCK_IMG_FAILED = 13;

    /**
     * Delay in milliseconds, so 30000 gives the load 30 seconds before the reload layout replaces
     * the wait layout.
     */
    private static final int TIME_OUT_DELAYED = 30000;

    /**
     * Built with the no-argument Handler constructor during field initialization, so it binds to
     * the looper of the thread that constructs the activity; worker threads post to it, and the
     * view changes then run on that thread.
     */
    private DiyThemeHander mDiyThemeHander = new DiyThemeHander();

    private LinearLayout mDiyThemeWaitLayout;
    private DiyThemeHeadView mDiyThemeHeadView;

    private RelativeLayout mDiyThemeReloadLayout;

    private DiyThemeLockScreenMainView mDiyThemeLockScreenMainView;
    private DiyThemeLauncherMainView mDiyThemeLauncherMainView;

    private TextView mReloadTxtView;
    private Context mContext;

    private DiyThemeManger mDiyThemeManger;
    private DiyThemeLockScreenManger mDiyThemeLockScreenManger;
    private DiyThemeLauncherManger mDiyThemeLauncherManger;
    private DiyPreviewManger mDiyPreviewManger;
    private DiyThemeGalleryManger mDiyThemeGalleryManger;

    private DiyThemeMainPreview mDiyThemeMainPreview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MXLog.d(TAG, "mengdw-onCreate 111111");
        new ActiveContent().report() ;
        super.onCreate(savedInstanceState) ;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mContext = this;
        mDiyThemeManger = DiyThemeManger.getInstance(mContext);

        // Needs mDiyThemeManger, so it must follow getInstance; an empty or missing extra ends up
        // as null in the manager.
        initIntentData();

        // isContinue is only logged here; nothing in this method branches on it.
        boolean isContinue = mDiyThemeManger.isContinueDiy();

        MXLog.d(TAG, "mengdw-onCreate isContinue=" + isContinue + " mDiyThemeManger=" + mDiyThemeManger);

        mDiyThemeLockScreenManger = DiyThemeLockScreenManger.getInstance(mContext);
        mDiyThemeLauncherManger = DiyThemeLauncherManger.getInstance(mContext);
        mDiyPreviewManger = DiyPreviewManger.getInstance(mContext);
        // Registering the listener before loadDiyThemeData can run lets the failure and completion
        // callbacks reach this activity.
        mDiyThemeManger.setUiListener(this);
        mDiyThemeGalleryManger = DiyThemeGalleryManger.getInstance(mContext);

        // The layout must be set before initView, whose findViewById calls would otherwise return
        // null and fail on the first setVisibility.
        setContentView(R.layout.diy_theme_main_layout);

        initView();

        // Stale files are removed on each entry; setThemeActivity afterwards marks this instance
        // as the one whose onDestroy may clear them again.
        clearResidualRes();
        mDiyThemeManger.setThemeActivity(this);

        boolean isLogin ;
        // Without a login the load is deferred: MxAccount.login is started, and onActivityResult
        // later loads the data or finishes; meanwhile the wait layout made visible in initView
        // stays up.
        if (!MxAccount.isLogin()) {
            isLogin = false ;
            MXLog.d(TAG, "mengdw-onCreate no login 11");
            Toast.makeText(this, "必须登录才能制作！！！",Toast.LENGTH_SHORT).show();
            MxAccount.login(this, "themediy");
        }
        else {
            isLogin = true ;
            loadDiyThemeData();
        }

        // Both events record the login state as login or NOlogin as it was at entry; a later login
        // through onActivityResult is not reported again.
        StatisticsAgent.onEvent("APP_DIY_EnterMakeTM_BLY", "state", isLogin ? "login" : "NOlogin" );

        reportUserActive(isLogin) ;
        new UpdateManager().autoCheckUpdate(this) ;

    }

    @Override
    protected void onResume() {
        MXLog.d(TAG, "mengdw-onResume");
        super.onResume();
    }

    /**
     * Builds an ordered parameter map (state, then source, with source always unknown) and sends
     * it as one event.
     */
    private void reportUserActive( boolean isLogin ){
        LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>() ;
        parameters.put("state", isLogin ? "login" : "NOlogin");
        parameters.put("source", "unknown");
        StatisticsAgent.onEvent("APP_DIY_UserActive_BLY", parameters);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MXLog.d(TAG, "onActivityResult requestCode = " + requestCode + ",MxAccount.isLogin()=" + MxAccount.isLogin());
        // The else binds to the inner if: for request code 1001 the editor reloads when the user
        // is now logged in and finishes otherwise, and any other request code does nothing beyond
        // the log.
        if (requestCode == 1001)
            if (MxAccount.isLogin()){
                loadDiyThemeData();
            }else {
                finish();
            }
    }

    private void initIntentData() {
        // A missing extra and an empty string are both passed on as null.
        String sourceEvent = getIntent().getStringExtra("event");
        if (!TextUtils.isEmpty(sourceEvent))
            mDiyThemeManger.setSourceEvent(sourceEvent);
        else
            mDiyThemeManger.setSourceEvent(null);
    }

    /**
     * 注意： 只在进入activity时和退出是调用该方法，其他时候不可调用
     */
    private void clearResidualRes() {
        // One try covers every step, so an exception from any manager or deletion skips the
        // remaining steps and is only logged.
        try {
            // Manager state is cleared first, then the theme, crop image and clock directories are
            // deleted in that order.
            mDiyThemeLockScreenManger.clearResidualRes();
            mDiyThemeLauncherManger.clearResidualRes();
            mDiyPreviewManger.clearResidualRes();
            mDiyThemeManger.clearResidualRes();
            MXLog.d(TAG, "mengdw-clearResidualFile pathc=" + DiyThemeConstants.DIY_THEME_PATH);
            File fileDirectory = new File(DiyThemeConstants.DIY_THEME_PATH);
            DiyThemeUtils.deleteDirectory(fileDirectory);

            File fileCropImgDirectory = new File(DiyThemeConstants.DIY_THEME_CROP_IMG_PATH);
            DiyThemeUtils.deleteDirectory(fileCropImgDirectory);
            File fileCrockDirectory = new File(DiyThemeConstants.DIY_THEME_CLOCK_PATH);
            DiyThemeUtils.deleteDirectory(fileCrockDirectory);
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "mengdw-clearResidualFile e=" + e.toString());
        }
    }

    private void initView() {
        // The wait layout starts visible and stays until DiyThemeHander hides it.
        mDiyThemeWaitLayout = (LinearLayout) findViewById(R.id.diy_theme_main_wait_layout);
        mDiyThemeWaitLayout.setVisibility(View.VISIBLE);
        reloadingLayout();
        // The header is bound before the three content views because each of them is handed
        // mDiyThemeHeadView during its own init.
        initHeadView();
        initLockScreenView();
        initLancherView();
        initPreview();
    }

    private void reloadingLayout() {
        mDiyThemeReloadLayout = (RelativeLayout) findViewById(R.id.diy_theme_reloading_view);
        mReloadTxtView = (TextView) findViewById(R.id.diy_theme_reloading_textview);
        // Tapping the reload text restarts the whole load, including a fresh timeout post.
        mReloadTxtView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                MXLog.d(TAG, "mengdw-mReloadTxtView aaa onClick");
                loadDiyThemeData();
            }
        });
    }

    private void initHeadView() {
        mDiyThemeHeadView = (DiyThemeHeadView) findViewById(R.id.diy_theme_head);
        // The header opens on the lock screen title, which matches the lock screen view that
        // DiyThemeHander shows when loading completes.
        mDiyThemeHeadView.setHeadTitleTxtActivation(DiyThemeHeadView.HEAD_LOCK_SCREEN_TITLE);
        mDiyThemeHeadView.setHeadBackImgListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MXLog.d(TAG, "mengdw-lockscreen img back onclick");
                StatisticsAgent.onEvent("APP_DIY_Locker_Close_BLY");
                showExitDialog();
            }
        });

        // Each tab click runs only when its manager allows it; it then shows that tab's view,
        // hides the other two and marks the matching title, so one view is visible afterward.
        mDiyThemeHeadView.setDiyHeadOnClickListener(new IDiyHeadOnClickListener() {

            @Override
            public void diyLockScreenOnClick() {
                MXLog.d(TAG, "mengdw-diyLockScreenOnClick ");
                if (mDiyThemeLockScreenManger.isAllowHeadLockScreenClick()) {
                    mDiyThemeLockScreenMainView.setLockScreenVisibility(View.VISIBLE);
                    mDiyThemeLauncherMainView.setLancherVisibility(View.GONE);
                    mDiyThemeMainPreview.setDiyPrevieVisibility(View.GONE);
                    mDiyThemeHeadView.setHeadTitleTxtActivation(DiyThemeHeadView.HEAD_LOCK_SCREEN_TITLE);
                }
            }

            @Override
            public void diyLauncherOnClick() {
                MXLog.d(TAG, "mengdw-diyLauncherOnClick ");
                if (mDiyThemeLauncherManger.isAllowHeadLauncherClick()) {
                    mDiyThemeLockScreenMainView.setLockScreenVisibility(View.GONE);
                    mDiyThemeLauncherMainView.setLancherVisibility(View.VISIBLE);
                    mDiyThemeMainPreview.setDiyPrevieVisibility(View.GONE);
                    mDiyThemeHeadView.setHeadTitleTxtActivation(DiyThemeHeadView.HEAD_LAUNCHER_TITLE);
                }
            }

            @Override
            public void diyPreviewOnClick() {
                MXLog.d(TAG, "mengdw-diyPreviewOnClick ");
                if (mDiyPreviewManger.isAllowHeadPreviewClick()) {
                    mDiyThemeLockScreenMainView.setLockScreenVisibility(View.GONE);
                    mDiyThemeLauncherMainView.setLancherVisibility(View.GONE);
                    mDiyThemeMainPreview.setDiyPrevieVisibility(View.VISIBLE);
                    mDiyThemeHeadView.setHeadTitleTxtActivation(DiyThemeHeadView.HEAD_PREVIEW_TITLE);
                }
            }

        });
    }

    private void initLockScreenView() {
        mDiyThemeLockScreenMainView = (DiyThemeLockScreenMainView) findViewById(R.id.diy_theme_lock_screen);
        mDiyThemeLockScreenMainView.setLockScreenVisibility(View.GONE);
        mDiyThemeLockScreenMainView.setHeadView(mDiyThemeHeadView);
        // The right button moves forward from the lock screen tab to the launcher tab.
        mDiyThemeLockScreenMainView.setIDiyThemeJumpListener(new IDiyThemeJumpListener() {

            @Override
            public void leftBtnOnClick() {

            }

            @Override
            public void rightBtnOnClick() {
                mDiyThemeLockScreenMainView.setLockScreenVisibility(View.GONE);
                mDiyThemeMainPreview.setDiyPrevieVisibility(View.GONE);

                mDiyThemeLauncherMainView.setLancherVisibility(View.VISIBLE);
                mDiyThemeHeadView
                        .setHeadTitleTxtActivation(DiyThemeHeadView.HEAD_LAUNCHER_TITLE);
            }
        });
    }

    private void initLancherView() {
        mDiyThemeLauncherMainView = (DiyThemeLauncherMainView) findViewById(R.id.diy_theme_launcher);
        mDiyThemeLauncherMainView.setLancherVisibility(View.GONE);
        mDiyThemeLauncherMainView.setHeadView(mDiyThemeHeadView);
        // The right button moves forward from the launcher tab to the preview tab.
        mDiyThemeLauncherMainView.setIDiyThemeJumpListener(new IDiyThemeJumpListener() {

            @Override
            public void leftBtnOnClick() {

            }

            @Override
            public void rightBtnOnClick() {
                MXLog.d(TAG, "mengdw-mDiyThemeLauncherMainView rightBtnOnClick");
                mDiyThemeLockScreenMainView.setLockScreenVisibility(View.GONE);
                mDiyThemeMainPreview.setDiyPrevieVisibility(View.VISIBLE);

                mDiyThemeLauncherMainView.setLancherVisibility(View.GONE);
                mDiyThemeHeadView.setHeadTitleTxtActivation(DiyThemeHeadView.HEAD_PREVIEW_TITLE);
            }
        });
    }

    private void initPreview() {
        mDiyThemeMainPreview = (DiyThemeMainPreview) findViewById(R.id.diy_theme_preview);
        mDiyThemeMainPreview.setDiyPrevieVisibility(View.GONE);
        mDiyThemeMainPreview.setDiyThemeHeadView(mDiyThemeHeadView);
        // Back from the publish views finishes the editor when the manager reports the publish
        // result page; from any other page it returns to the preview and closes the publish view.
        mDiyThemeMainPreview.setPublishHeadBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int currentPage = mDiyThemeManger.getCurrentDisplayPage();
                MXLog.d(TAG, "mengdw-publish view back onClick currentPage=" + currentPage);
                StatisticsAgent.onEvent("APP_DIY_Locker_Close_BLY");
                if (DiyThemeConstants.PAGE_PUBLISH_RESULT == currentPage) {
                    finish();
                } else {
                    mDiyThemeHeadView.setHeadTitleTxtActivation(DiyThemeHeadView.HEAD_PREVIEW_TITLE);
                    mDiyThemeMainPreview.setDiyPrevieVisibility(View.VISIBLE);
                    mDiyThemeMainPreview.dismissPublishThemeView();
                }
            }
        });
    }

    // lockscreen or lancher exit dialog
    private void showExitDialog() {
        // Uses the activity as the dialog context; confirming finishes the activity, which leads
        // to onDestroy and its clean-up, while cancel only logs and lets the dialog close.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.diy_exit_theme_dialog_title);
        builder.setMessage(R.string.diy_exit_theme_dialog_content);
        builder.setPositiveButton(R.string.diy_exit_theme_dialog_confirm_msg,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MXLog.d(TAG, "mengdw-exitDialog confirm");
                        finish();
                    }
                });
        builder.setNegativeButton(R.string.diy_exit_theme_dialog_cancel_msg,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MXLog.d(TAG, "mengdw-exitDialog cancel");
                    }
                });
        builder.show();
    }

    private void loadDiyThemeData() {

        // Resets the screen to waiting on each call, which also hides any reload layout left by a
        // failure or timeout.
        mDiyThemeWaitLayout.setVisibility(View.VISIBLE);
        mDiyThemeReloadLayout.setVisibility(View.GONE);

        // scanGallery runs on the calling thread before the worker starts; only fillGalleryData
        // and initDiyThemeData run in the background.
        mDiyThemeGalleryManger.scanGallery();
        Thread diyThemeLoadThread = new Thread() {
            public void run() {
                // The timeout is posted from inside the worker, so the 30 second window starts
                // when the thread runs; MSG_LOAD_COMPLETE or MSG_LOAD_CLOCK_IMG_FAILED removes it.
                mDiyThemeHander.sendEmptyMessageDelayed(MSG_LOAD_TIME_OUT, TIME_OUT_DELAYED);
                mDiyThemeGalleryManger.fillGalleryData();
                mDiyThemeManger.initDiyThemeData();
            }
        };
        diyThemeLoadThread.setName("DiyThemeLoadThread");
        diyThemeLoadThread.start();
    }

    @Override
    public void initDiyFailed(int code , String msg ) {
        MXLog.d(TAG, "mengdw-initDiyFailed code=" + code + " msg=" + msg);
        // Shows the reload layout and hides the header so the user can retry through the reload
        // text.
        mDiyThemeReloadLayout.setVisibility(View.VISIBLE);
        mDiyThemeHeadView.setVisibility(View.GONE);
        // 401: not authorized, ask the user to log in again
        if(DiyPreviewManger.SERVER_USER_INVALID_ERROR_CODE == code)
            MxAccount.login(this,"themediy");
        // The toast is skipped when msg is null or empty.
        if(null != msg && !msg.isEmpty())
            TmToast.Toast(mContext, msg, Toast.LENGTH_SHORT);
    }

    @Override
    public void initDiyCompleted() {
        // Success moves on to preparing the clock image on another thread; the wait layout stays
        // until that thread posts its result.
        initDisplayParts();
    }

    private void initDisplayParts() {
        Thread displayPartImgThread = new Thread() {
            public void run() {
                // A null clock image skips scaling, saving and the clock config, and posts
                // MSG_LOAD_CLOCK_IMG_FAILED instead.
                Bitmap bitmap = mDiyThemeManger.getDisplayClockImg();
                if (null != bitmap) {
                    // The rate comes from the full screen size through Resources.getSystem(); each
                    // side is multiplied by it and truncated to int, so a 333 by 200 bitmap at
                    // rate 1.5 becomes 499 by 300.
                    float rate = mDiyThemeLockScreenManger.getDisplayClockRate(
                            Resources.getSystem().getDisplayMetrics().widthPixels, Resources.getSystem()
                                    .getDisplayMetrics().heightPixels);
                    Bitmap newbm = null ;
                    // createScaledBitmap rejects a width or height of zero or less, for example
                    // 400 times a rate of 0.001 truncating to 0; the catch then keeps the unscaled
                    // bitmap.
                    try {
                        newbm = Bitmap.createScaledBitmap(bitmap,
                                (int) (bitmap.getWidth() * rate), (int) (bitmap.getHeight() * rate), true);
                    } catch (Exception e) {
                        newbm = bitmap;
                    }
                    // The save call returns before MSG_LOAD_COMPLETE is posted, so the handler
                    // shows the lock screen only after the clock file was written.
                    DiyThemeUtils.saveImgToCache(newbm, DiyThemeConstants.DIY_THEME_CLOCK_PATH,
                            "clock.png");

                    // A null default clock config leaves the lock screen manager's config
                    // unchanged.
                    DiyClockConfig clockConfig = mDiyThemeManger.getDefaultClockConfig();
                    if (null != clockConfig)
                        mDiyThemeLockScreenManger.setClockConfig(clockConfig);

                    mDiyThemeHander.sendEmptyMessage(MSG_LOAD_COMPLETE);
                } else {
                    mDiyThemeHander.sendEmptyMessage(MSG_LOAD_CLOCK_IMG_FAILED);
                }
            }
        };

        displayPartImgThread.setName("displayClockImgThread");
        displayPartImgThread.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only key-down events for the back key are handled; any other key or action returns
        // false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // The manager's current page decides what back closes; every branch returns
                    // true except lock screen main and publish result, which fall out to return
                    // false.
                    int currentPage = mDiyThemeManger.getCurrentDisplayPage();
                    MXLog.d(TAG, "mengdw-KEYCODE_BACK ffff currentPage=" + currentPage);
                    switch (currentPage) {
                        case DiyThemeConstants.PAGE_LOCK_SCREEN_MAIN:
                            // After closing the gallery or showing the exit dialog, this branch
                            // breaks out of both switches and returns false, so the event is left
                            // unconsumed.
                            onKeyDownPageLockScreenMainUpload();
                            break;
                        case DiyThemeConstants.PAGE_LANCHER_MAIN:
                            onKeyDownPageLauncherMainUpload();
                            return true;
                        case DiyThemeConstants.PAGE_LANCHER_ONLINE_UPLOAD:
                            // An online popup is closed first, unless decorating is under way, in
                            // which case a toast is shown and the popup stays; with no popup, back
                            // closes the online upload view and returns to the launcher tab.
                            if (mDiyThemeLauncherMainView.isDisplayingOnlinePopWindow()) {
                                if (mDiyThemeLauncherMainView.isOnlineDecorating()) {
                                    DiyThemeToastUtil.showToast(mContext, mContext.getResources().getString(R.string.diy_tab_view_devorating_msg));
                                } else {
                                    mDiyThemeLauncherMainView.dismissDisplayingOnlinePopWindow();
                                }
                            } else {
                                mDiyThemeLauncherMainView.dismissUploadOnlineAppInfoView();
                                mDiyThemeLauncherMainView.setLancherVisibility(View.VISIBLE);
                                mDiyThemeHeadView.setHeadTitleTxtActivation(DiyThemeHeadView.HEAD_LAUNCHER_TITLE);
                            }
                            return true;
                        case DiyThemeConstants.PAGE_LANCHER_DIY_UPLOAD:
                            onKeyDownPageLauncherUploadDiy();
                            return true;
                        case DiyThemeConstants.PAGE_PREVIEW:
                          // Only the two show calls depend on isLauncherDiyMode(). The visibility
                          // and title lines always run.
                            // Returning from the preview always lands on the launcher tab, title
                            // 11, with the preview hidden. The launcher is shown before the icon
                            // page, so the page number stays the icon page's (3 or 2).
                            mDiyThemeLauncherMainView.setLancherVisibility(View.VISIBLE);
                          if ( mDiyThemeManger.isLauncherDiyMode() )
                            mDiyThemeLauncherMainView.showUploadDiyAppInfoView();
                          else
                            mDiyThemeLauncherMainView.showUploadOnlineView();
                            mDiyThemeHeadView
                                    .setHeadTitleTxtActivation(DiyThemeHeadView.HEAD_LAUNCHER_TITLE);
                            mDiyThemeMainPreview.setDiyPrevieVisibility(View.GONE);
                            return true;
                        case DiyThemeConstants.PAGE_PUBLISH_INFO:
                            // Returns to the preview tab and closes the publish view, the same as
                            // the publish header's back button does.
                            mDiyThemeHeadView
                                    .setHeadTitleTxtActivation(DiyThemeHeadView.HEAD_PREVIEW_TITLE);
                            mDiyThemeMainPreview.setDiyPrevieVisibility(View.VISIBLE);
                            mDiyThemeMainPreview.dismissPublishThemeView();
                            return true;
                        case DiyThemeConstants.PAGE_PUBLISH_RESULT:
                            // Finishes directly without a dialog, then falls out with false.
                            finish();
                            break;
                        case DiyThemeConstants.PAGE_PASSWORD_SETTING:
                            // Back from password settings never closes the page directly; the
                            // dialog decides between keeping and discarding the changes.
                            showPasswordSettingExitDialog();
                            return true;
                        case DiyThemeConstants.PAGE_UNLOCK_SETTING:
                            // An open unlock popup is closed first; otherwise the unlock settings
                            // view closes and the lock screen tab returns.
                            if (mDiyThemeLockScreenMainView.isUnlockSettingPopWindowDisplaying()) {
                                mDiyThemeLockScreenMainView.dismissUnlockSettingPopWindow();
                            } else {
                                mDiyThemeLockScreenMainView.setLockScreenVisibility(View.VISIBLE);
                                mDiyThemeLockScreenMainView.dismissUnlockSettingView();
                                mDiyThemeHeadView
                                        .setHeadTitleTxtActivation(DiyThemeHeadView.HEAD_LOCK_SCREEN_TITLE);
                            }
                            return true;
                        default:
                            // An unknown page is logged as an error and handled as leaving the
                            // editor, behind the exit dialog.
                            MXLog.e(TAG, "error currentPage=" + currentPage);
                            showExitDialog();
                            return true;
                    }
                    break;
            }
        }
        return false;
    }

    private void onKeyDownPageLockScreenMainUpload() {
        // On the lock screen tab, back first closes an open gallery and only then offers to leave.
        if (mDiyThemeLockScreenMainView.isDisplayGalleryView()) {
            mDiyThemeLockScreenMainView.dimissGalleryView();
        } else {
            showExitDialog();
        }
    }

    private void onKeyDownPageLauncherMainUpload() {
        // On the launcher tab, back closes an open gallery first; otherwise it returns to the lock
        // screen tab without a dialog.
        if (mDiyThemeLauncherMainView.isDisplayGalleryView()) {
            mDiyThemeLauncherMainView.dimissGalleryView();
        } else {
            mDiyThemeLockScreenMainView.setLockScreenVisibility(View.VISIBLE);
            mDiyThemeHeadView.setHeadTitleTxtActivation(DiyThemeHeadView.HEAD_LOCK_SCREEN_TITLE);
            mDiyThemeLauncherMainView.setLancherVisibility(View.GONE);
        }
    }

    private void onKeyDownPageLauncherUploadDiy() {
        MXLog.d(TAG, "mengdw-onKeyDownPageLauncherUploadDiy isDisplayGalleryView=" + mDiyThemeLauncherMainView.isDisplayGalleryView() + " isDiyDisplayGalleryView=" + mDiyThemeLauncherMainView.isDiyDisplayGalleryView());
        // Checks layers from the top down (popup, gallery, diy gallery) and closes only the first
        // one that is open, so leaving the upload view may take several presses; a popup that is
        // decorating stays, and a toast is shown.
        if (mDiyThemeLauncherMainView.isDisplayingDiyPopWindow()) {
            if (mDiyThemeLauncherMainView.isDiyDecorating()) {
                DiyThemeToastUtil.showToast(mContext, mContext.getResources().getString(R.string.diy_tab_view_devorating_msg));
            } else {
                mDiyThemeLauncherMainView.dismissDisplayingDiyPopWindow();
            }
        } else if (mDiyThemeLauncherMainView.isDisplayGalleryView()) {
            mDiyThemeLauncherMainView.dimissGalleryView();
        } else if (mDiyThemeLauncherMainView.isDiyDisplayGalleryView()) {
            mDiyThemeLauncherMainView.dismissDiyGalleryView();
        } else {
            mDiyThemeLauncherMainView.setLancherVisibility(View.VISIBLE);
            mDiyThemeLauncherMainView.dismissUploadDiyAppInfoView();
            mDiyThemeHeadView.setHeadTitleTxtActivation(DiyThemeHeadView.HEAD_LAUNCHER_TITLE);
        }

    }

    public void showPasswordSettingExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.diy_exit_theme_dialog_title);
        builder.setMessage(R.string.diy_exit_password_setting_msg);
        builder.setPositiveButton(R.string.diy_exit_password_setting_confirm_msg,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MXLog.d(TAG, "mengdw-exitDialog confirm aaa");
                        mDiyThemeLockScreenMainView.setLockScreenVisibility(View.VISIBLE);
                        // Keep saves as the header's save does, which then closes the view.
                        mDiyThemeLockScreenMainView.findViewById(R.id.diy_password_head_confirm_layout).performClick();
                        mDiyThemeHeadView
                                .setHeadTitleTxtActivation(DiyThemeHeadView.HEAD_LOCK_SCREEN_TITLE);
                    }
                });
        builder.setNegativeButton(R.string.diy_exit_password_setting_cancel_msg,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MXLog.d(TAG, "mengdw-exitDialog cancel");
                        // The reset runs before the view is dismissed without saving, so the lock
                        // screen manager holds the values read back from mDiyThemeManger.
                        resetPasswordSetting();
                        mDiyThemeLockScreenMainView.setLockScreenVisibility(View.VISIBLE);
                        mDiyThemeLockScreenMainView.dismissPasswordDiscSetViewWithoutSaving();
                        mDiyThemeHeadView
                                .setHeadTitleTxtActivation(DiyThemeHeadView.HEAD_LOCK_SCREEN_TITLE);
                    }
                });
        builder.show();
    }

    private void resetPasswordSetting() {
        // Copies the number lock color, font and texts from mDiyThemeManger into
        // mDiyThemeLockScreenManger.
        String numLockTextColor = mDiyThemeManger.getLockScreenNumLockTextColor();
        mDiyThemeLockScreenManger.setNumberLockColor(numLockTextColor);

        // The font reset runs on its own thread and nothing waits for it, so it may finish after
        // the dialog has dismissed the view; the color and texts are set synchronously.
        Thread resetNumlockFontThread = new Thread() {
            public void run() {
                String font = mDiyThemeManger.getLockscreenNumLockFont();
                mDiyThemeLockScreenManger.setNumberLockFont(font);
            }
        };
        resetNumlockFontThread.setName("resetNumlockFontThread");
        resetNumlockFontThread.start();

        String[] numLockText = mDiyThemeManger.getLockScreenNumLockText();
        // A null text array leaves the texts untouched; otherwise entry i goes to index i, so a
        // three-entry array sets indices 0, 1 and 2.
        if (null != numLockText) {
            for (int i = 0; i < numLockText.length; i++) {
                mDiyThemeLockScreenManger.setNumberLockTxt(i, numLockText[i]);
            }
        }
    }

    @Override
    protected void onDestroy() {
        MXLog.d(TAG, "mengdw-onDestroy");
        // Pending completion and timeout messages are dropped so they do not update views after
        // destroy. Residual files are cleared on exit as well as on entry, unless a newer editor
        // ("make another") has already registered itself.
        if (null != mDiyThemeHander) {
            if (mDiyThemeHander.hasMessages(MSG_LOAD_COMPLETE))
                mDiyThemeHander.removeMessages(MSG_LOAD_COMPLETE);
            if (mDiyThemeHander.hasMessages(MSG_LOAD_TIME_OUT))
                mDiyThemeHander.removeMessages(MSG_LOAD_TIME_OUT);
            if (mDiyThemeManger.getThemeActivity() == this)
                clearResidualRes();
        }
        super.onDestroy();
    }

    /**
     * Runs on the thread that built the activity, so every view change on the load path happens
     * here rather than on the worker threads.
     */
    class DiyThemeHander extends Handler {
        @Override
        public void handleMessage(Message msg) {
            MXLog.d(TAG, "mengdw-receive msg=" + msg.what);
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOAD_COMPLETE:
                    // A completion cancels the pending timeout; if the timeout already fired, this
                    // branch still hides the reload layout and shows the lock screen, so a late
                    // success replaces the retry screen.
                    if (mDiyThemeHander.hasMessages(MSG_LOAD_TIME_OUT))
                        mDiyThemeHander.removeMessages(MSG_LOAD_TIME_OUT);
                    mDiyThemeLockScreenMainView.setLockScreenVisibility(View.VISIBLE);
                    // The lock screen tab is shown with the clock image from the lock screen
                    // manager, which is read only after the clock thread has called the save.
                    mDiyThemeLockScreenMainView.setDisplayClockImg(mDiyThemeLockScreenManger.getLocalClockImg());
                    mDiyThemeWaitLayout.setVisibility(View.GONE);
                    mDiyThemeReloadLayout.setVisibility(View.GONE);
                    mDiyThemeHeadView.setVisibility(View.VISIBLE);
                    break;
                case MSG_LOAD_TIME_OUT:
                    mDiyThemeReloadLayout.setVisibility(View.VISIBLE);
                    mDiyThemeWaitLayout.setVisibility(View.GONE);
                    mDiyThemeHeadView.setVisibility(View.GONE);
                    break;
                case MSG_LOAD_CLOCK_IMG_FAILED:
                    // Cancels the pending timeout, so the reload layout is not shown a second time
                    // when the 30 seconds run out.
                    mDiyThemeHander.removeMessages(MSG_LOAD_TIME_OUT);
                    mDiyThemeWaitLayout.setVisibility(View.GONE);
                    mDiyThemeReloadLayout.setVisibility(View.VISIBLE);
                    mDiyThemeHeadView.setVisibility(View.GONE);
                    TmToast.Toast(mContext, mContext.getResources().getString(R.string.diy_down_load_clock_failed_msg), Toast.LENGTH_SHORT);
                    break;
                default:
                    // Unknown message codes show the reload layout and hide the header, but leave
                    // the wait layout unchanged.
                    mDiyThemeReloadLayout.setVisibility(View.VISIBLE);
                    mDiyThemeHeadView.setVisibility(View.GONE);
                    MXLog.e(TAG, "mengdw-error msg=" + msg.what);
                    break;
            }
        }
    }

}
