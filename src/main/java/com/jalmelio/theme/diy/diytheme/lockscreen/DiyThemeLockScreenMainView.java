/*
 * Runs the lock-screen editing page of the DIY theme flow: the user picks and uploads a wallpaper
 * through the gallery, then edits the clock, password disc and unlock text laid over it. Child
 * views are looked up once after inflation and wired to listeners. Each show or dismiss method
 * sets the visibility of the whole set of overlays, so one editing mode fills the screen at a
 * time. Slow work (loading and scaling the clock image, uploading the wallpaper) runs on
 * short-lived threads that report back through the inner Handler, which applies the result on the
 * UI thread and clears the wait overlay. The owner must call setHeadView before the main layout is
 * tapped, because that tap handler reads the head view without a null check.
 */
package com.jalmelio.theme.diy.diytheme.lockscreen;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelio.common.utils.NetUtils;
import com.jalmelio.theme.diy.R;
import com.jalmelio.theme.diy.diytheme.DiyThemeManger;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeClockListItem;
import com.jalmelio.theme.diy.diytheme.entity.DiyUploadImgEntity;
import com.jalmelio.theme.diy.diytheme.interfaces.IDiyThemeGalleryListener;
import com.jalmelio.theme.diy.diytheme.interfaces.IDiyThemeJumpListener;
import com.jalmelio.theme.diy.diytheme.lockscreen.interfaces.IDiyThemeClockViewListener;
import com.jalmelio.theme.diy.diytheme.lockscreen.interfaces.IDiyThemePasswordSettingListener;
import com.jalmelio.theme.diy.diytheme.lockscreen.interfaces.IDiyUnlockSetListener;
import com.jalmelio.theme.diy.diytheme.utils.DiyThemeConstants;
import com.jalmelio.theme.diy.diytheme.utils.DiyThemeToastUtil;
import com.jalmelio.theme.diy.diytheme.utils.DiyThemeUtils;
import com.jalmelio.theme.diy.diytheme.utils.DiyViewAnimation;
import com.jalmelio.theme.diy.diytheme.view.DiyThemeBottomView;
import com.jalmelio.theme.diy.diytheme.view.DiyThemeGalleryView;
import com.jalmelio.theme.diy.diytheme.view.DiyThemeHeadView;
import com.jalmelio.theme.diy.diytheme.view.DiyThemeUploadWallpaperView;
import com.jalmelio.theme.diy.statistic.StatisticsAgent;
import com.jalmelio.theme.diy.utils.MXLog;
import com.jalmelio.theme.diy.utils.TmToast;

/**
 * RelativeLayout built from XML. The inflater calls the two-argument constructor, and the children
 * do not exist yet at that point, so every child lookup waits for onFinishInflate.
 */
public class DiyThemeLockScreenMainView extends RelativeLayout {
    private static final String TAG = "DiyThemeLockScreenMainView";
    /**
     * what codes for DiyThemeLockScreenHander; background threads and delayed posts use them to
     * hand work back to the UI thread.
     */
    private static final int MSG_DISPLAY_GALLERY_IMG = 10;
    private static final int MSG_DISPLAY_CLOCK_IMG = 11;    //设置时钟成功
    private static final int MSG_LOAD_CLOCK_IMG_FAILED = 12;
    private static final int MSG_LOAD_GALLERY_TIME_OUT = 13;
    private static final int MSG_UPLOADED_WALLPAPER = 14;
    private static final int MSG_WALLPAPER_BIG_SIZE = 15;
    private static final int MSG_WALLPAPER_INVALID_WIDTH_OR_HEIGHT = 16;
    private static final int MSG_DISMISS_HEAD_BOTTOM_VIEW = 17;
    private static final int MSG_CLOCK_SETTING_TIME_OUT = 18;
    /**
     * Auto-hide delay for the head and bottom bars: 3000 ms, so bars shown by a tap disappear
     * three seconds later unless something removes the message first.
     */
    private static final int DIY_TIME_OUT_DELAY_TIME = 3000;
    /**
     * Longest time the wait overlay stays up after a clock tap: if no result message clears it
     * within 5000 ms, MSG_CLOCK_SETTING_TIME_OUT does.
     */
    private static final int DIY_SETTING_CLOCK_TIME_OUT_TIME = 5000;

    private Context mContext;
    private DiyThemeLockScreenManger mDiyThemeLockScreenManger;
    /**
     * Root editing layout; it takes the tap that toggles the bars, anchors the setting pop windows
     * and is shown or hidden by setLockScreenVisibility.
     */
    private RelativeLayout mLockScreenMainView;
    /**
     * Layer whose background shows the uploaded wallpaper in displayLockMainView;
     * setDisplayWallpaper paints mLockScreenMainView instead.
     */
    private RelativeLayout mLockScreenBackGroudView;
    private DiyThemeUploadWallpaperView mDiyThemeUploadWallpaperView;
    private DiyThemeClockView mDiyThemeClockView;
    private DiyThemeClockSettingView mDiyThemeClockSettingView;
    private TextView mUnlockTxt;
    private RelativeLayout mUnlockLayout;
    private DiyThemePasswordDiscView mDiyThemePasswordDiscView;
    private DiyThemePasswordDiscSettingView mDiyThemePasswordDiscSettingView;
    private DiyThemeUnlockSettingView mDiyThemeUnlockSettingView;
    private DiyThemeGalleryView mDiyThemeGalleryView;
    private DiyThemeBottomView mDiyThemeBottomView;
    private IDiyThemeJumpListener mIDiyThemeJumpListener;
    private DiyThemeManger mDiyThemeManger;
    /**
     * Full-screen overlay shown while work is pending; its empty click listener consumes taps so
     * the views underneath cannot be pressed meanwhile.
     */
    private RelativeLayout mDiyLockScreenMainWaitLayout;
    private DiyViewAnimation mDiyViewAnimation;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this view (the UI
     * thread during inflation), so messages sent from worker threads are handled there.
     */
    private DiyThemeLockScreenHander mDiyThemeLockScreenHander = new DiyThemeLockScreenHander();
    /**
     * Supplied by the owner through setHeadView rather than found in this layout, so it is null
     * until that call.
     */
    private DiyThemeHeadView mDiyThemeHeadView;
    /**
     * Set to true when the bottom bar's left button reopens the gallery; noImgGalleryDismiss uses
     * it to choose between returning to the editing overlays and returning to the upload prompt.
     */
    private boolean mIsReelectWallpaper = false;

    /**
     * Only fetches the two managers and builds the animation helper; no child view is touched
     * here.
     */
    public DiyThemeLockScreenMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mDiyThemeLockScreenManger = DiyThemeLockScreenManger.getInstance(mContext);
        mDiyThemeManger = DiyThemeManger.getInstance(mContext);
        mDiyViewAnimation = new DiyViewAnimation();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        MXLog.d(TAG, "mengdw-onFinishInflate");
        // The children exist once inflation finishes, so all lookups and listener wiring happen
        // here.
        initView();
    }

    /**
     * Every overlay except the upload prompt and the bottom bar starts hidden, and initBottomView
     * disables both bottom buttons, so the page opens on the wallpaper upload step.
     */
    private void initView() {
        initWaitLayout();
        initScreenMainView();
        mLockScreenBackGroudView = (RelativeLayout) findViewById(R.id.diy_lock_screen_bk_main);
        initUnlockView();
        initUnlockSettingView();
        initPasswordDiscView();
        initPasswordDiscSettingView();
        initUploadWallpaperView();
        initBottomView();
        mDiyThemeGalleryView = (DiyThemeGalleryView) findViewById(R.id.diy_lock_screen_Gallery_view);
        mDiyThemeGalleryView.setGalleryVisibility(View.GONE);
        initClockView();
        initClockSettingContainer();
    }

    private void initClockSettingContainer() {
        MXLog.d(TAG, "mengdw-initClockSettingContainer bbbb");
        mDiyThemeClockSettingView = (DiyThemeClockSettingView) findViewById(R.id.diy_lock_screen_clock_setting_container);
        // The close listener and the setting listener both just animate the container out; the
        // chosen clock arrives through selectClockCompleted below.
        mDiyThemeClockSettingView.setClockSettingCloseListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MXLog.d(TAG, "mengdw-clock setting bbbbb");
                mDiyViewAnimation.doOutAnimation(mDiyThemeClockSettingView);
            }
        });
        mDiyThemeClockSettingView.setClockSettingListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MXLog.d(TAG, "mengdw-clock setting onclick");
                mDiyViewAnimation.doOutAnimation(mDiyThemeClockSettingView);
            }
        });
        mDiyThemeClockSettingView.setDiyThemeClockViewListener(new IDiyThemeClockViewListener() {
            @Override
            public void clockOnClick() {
                MXLog.d(TAG, "mengdw-clockOnClick dddd");
                // Shows the wait overlay and arms a 5 s timeout, so the overlay is cleared even if
                // the load thread never posts a result.
                mDiyLockScreenMainWaitLayout.setVisibility(View.VISIBLE);
                mDiyThemeLockScreenHander.sendEmptyMessageDelayed(MSG_CLOCK_SETTING_TIME_OUT, DIY_SETTING_CLOCK_TIME_OUT_TIME);
            }

            @Override
            public void selectClockCompleted(final DiyThemeClockListItem clockInfo) {
                MXLog.d(TAG, "mengdw-selectClockCompleted ddddd clockInfo=" + clockInfo);
                // Runs off the UI thread because it fetches and scales the clock image; it reports
                // only by message, and the handler then updates the views.
                Thread clockLoadThread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            // Writes the new clock into both managers and clears the saved scale
                            // and move offsets before the image loads, so the new clock does not
                            // inherit the old clock's position or zoom.
                            mDiyThemeManger.changeClockConfig(clockInfo.conf);
                            mDiyThemeManger.setLockScreenClock(clockInfo);
                            mDiyThemeManger.resetClockScale();
                            mDiyThemeLockScreenManger.clearMoveInfo();
                            mDiyThemeLockScreenManger.setClockConfig(clockInfo.conf);
                            String clockImgUrl = clockInfo.img;
                            Bitmap clockImg = mDiyThemeLockScreenManger.getClockDisplayImg(clockImgUrl);
                            if (clockImg != null) {
                                // The rate depends on the full physical screen size from
                                // Resources.getSystem(), not on this view's size. Example: a rate
                                // of 0.5 turns a 400x200 image into 200x100.
                                float rate = mDiyThemeLockScreenManger.getDisplayClockRate(Resources.getSystem().getDisplayMetrics().widthPixels, Resources.getSystem().getDisplayMetrics().heightPixels);
                                Bitmap newBmp = null;
                                try {
                                    newBmp = Bitmap.createScaledBitmap(clockImg, (int) (clockImg.getWidth() * rate), (int) (clockImg.getHeight() * rate), true);
                                } catch (OutOfMemoryError e) {
                                    // If scaling runs out of memory, the unscaled image is saved
                                    // instead and the flow goes on.
                                    newBmp = clockImg;
                                }
                                // The bitmap is not passed in the message; the handler later loads
                                // the clock through getLocalClockImg.
                                DiyThemeUtils.saveImgToCache(newBmp, DiyThemeConstants.DIY_THEME_CLOCK_PATH, "clock.png");
                                mDiyThemeLockScreenHander.sendEmptyMessage(MSG_DISPLAY_CLOCK_IMG);
                            } else {
                                mDiyThemeLockScreenHander.sendEmptyMessage(MSG_LOAD_CLOCK_IMG_FAILED);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            MXLog.e(TAG, "mengdw-ClockDisplayImg e=" + e.toString());
                        }
                    }
                };
                clockLoadThread.setName("clockLoadThread");
                clockLoadThread.start();
            }
        });
        // Starts hidden; clock taps in clock-tap state are the only thing in this view that brings
        // it back.
        mDiyViewAnimation.doOutAnimation(mDiyThemeClockSettingView);
    }

    private void initWaitLayout() {
        mDiyLockScreenMainWaitLayout = (RelativeLayout) findViewById(R.id.diy_theme_lock_screen_main_wait_layout);
        // Left empty on purpose so the overlay swallows clicks while it is visible.
        mDiyLockScreenMainWaitLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MXLog.d(TAG, "mengdw-mDiyLockScreenMainWaitLayout onclick");
            }
        });
    }

    private void initScreenMainView() {
        mLockScreenMainView = (RelativeLayout) findViewById(R.id.diy_lock_screen_main_layout);
        mLockScreenMainView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MXLog.d(TAG, "mengdw-jialicong initScreenMainView onClick aaaaaaa");
                MXLog.d(TAG, "mengdw-headview=" + mDiyThemeHeadView.getVisibility());
                // Tapping while the bars are up hides both at once; an auto-hide message still
                // queued later finds them already hidden.
                if (mDiyThemeHeadView.getVisibility() == View.VISIBLE) {
                    mDiyThemeHeadView.setVisibility(View.GONE);
                    mDiyThemeBottomView.setVisibility(View.GONE);
                } else {
                    MXLog.d(TAG, "mengdw-initScreenMainView password=" + mDiyThemePasswordDiscSettingView.isViewDisplaying() + " unlock=" + mDiyThemeUnlockSettingView.isViewDisplaying());
                    // Bars are shown only while neither setting view is open, so they never cover
                    // an editing panel.
                    if (!mDiyThemePasswordDiscSettingView.isViewDisplaying() && !mDiyThemeUnlockSettingView.isViewDisplaying()) {
                        mDiyThemeHeadView.setVisibility(View.VISIBLE);
                        mDiyThemeBottomView.setVisibility(View.VISIBLE);
                        // Each show queues another hide. Example: show at 0 s, hide at 1 s, show
                        // at 2 s queues hides at 3 s and 5 s. The 3 s message hides the bars and
                        // removes the 5 s one in receiveDismissHeadViewMsg.
                        mDiyThemeLockScreenHander.sendEmptyMessageDelayed(MSG_DISMISS_HEAD_BOTTOM_VIEW, DIY_TIME_OUT_DELAY_TIME);
                    }
                }
            }
        });
    }

    private void initUnlockView() {
        mUnlockTxt = (TextView) findViewById(R.id.diy_lock_screen_unlock_txt);
        mUnlockLayout = (RelativeLayout) findViewById(R.id.diy_lock_screen_unlock_enter_layout);
        mUnlockLayout.setVisibility(View.GONE);
        mUnlockLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MXLog.d(TAG, "mengdw-mUnlockLayout onClick");
                // Unlock settings open only with a network connection; offline, a toast is shown
                // and the layout is left unchanged.
                if (NetUtils.isConnected(mContext)) {
                    showUnlockSettingView();
                } else {
                    DiyThemeToastUtil.showToast(mContext,mContext.getResources().getString(R.string.diy_pop_net_fail_msg));
                }
            }
        });
    }

    /**
     * Hides every other overlay and both bars, then shows the settings pop window anchored to the
     * main layout.
     */
    private void showUnlockSettingView() {
        mDiyThemeUnlockSettingView.setUnlockSettingViewVisibility(View.VISIBLE);
        mDiyThemeUnlockSettingView.showTabPopWindow(mLockScreenMainView);
        mDiyThemePasswordDiscSettingView.setDiyPasswordDiscSettingViewVisibility(View.GONE);
        mDiyThemePasswordDiscView.setVisibility(View.GONE);
        mDiyThemeUploadWallpaperView.setVisibility(View.GONE);
        mDiyThemeClockView.setClockViewVisibilty(View.GONE);
        mUnlockLayout.setVisibility(View.GONE);
        mDiyThemeGalleryView.setGalleryVisibility(View.GONE);
        mDiyThemeHeadView.setVisibility(View.GONE);
        mDiyThemeBottomView.setVisibility(View.GONE);
    }

    private void initUnlockSettingView() {
        mDiyThemeUnlockSettingView = (DiyThemeUnlockSettingView) findViewById(R.id.diy_lock_screen_unlock_setting_view);
        mDiyThemeUnlockSettingView.setUnlockSettingViewVisibility(View.GONE);
        mDiyThemeUnlockSettingView.setUnlockSettedListener(new IDiyUnlockSetListener() {
            @Override
            public void setUnlockCompleted() {
                MXLog.d(TAG, "mengdw-setUnlockCompleted aaaa ");
                // Color, font and size are applied from the managers as they stand. The text is
                // checked first, because an empty entry must not replace the saved one.
                setUnlockTextColor(mDiyThemeManger.getUnlockColor());
                String unlockTxt = mDiyThemeLockScreenManger.getUnlockTxt();
                // Only a non-empty text is shown and saved back to DiyThemeManger. A null or empty
                // text gives a toast and restores the previously saved text.
                if (unlockTxt != null && !unlockTxt.isEmpty()) {
                    setUnlockText(unlockTxt);
                    mDiyThemeManger.setUnlockText(unlockTxt);
                } else {
                    TmToast.Toast(mContext, mContext.getResources().getString(R.string.diy_pop_unlock_invalid_text_msg), Toast.LENGTH_SHORT);
                    setUnlockText(mDiyThemeManger.getUnlockText());
                }
                setUnlockTextFont(mDiyThemeLockScreenManger.getUnlockTypeFace());
                setUnlockTxtSize(mDiyThemeManger.getUnlockTextSize());
                // Returns to the editing layout once the new style is applied.
                dismissUnlockSettingView();
            }
        });
    }

    public boolean isDisplayGalleryView() {
        // Reports only the gallery view's own visibility, not whether it is in folder or picture
        // mode.
        return (mDiyThemeGalleryView.getVisibility() == VISIBLE);
    }

    public void dimissGalleryView() {
        if ((mDiyThemeGalleryView != null) && (mDiyThemeGalleryView.getVisibility() == View.VISIBLE)) {
            //进入列表模式
            if (mDiyThemeGalleryView.isIsShowPictureMode()) {
                showGalleryView();
            } else {
                mDiyThemeGalleryView.setGalleryVisibility(GONE);
                // Path of the cropped lock-screen wallpaper: DIY_THEME_CROP_IMG_PATH +
                // "lockScreenWallpaper" + ".jpg". A readable file there means a wallpaper is
                // already in place.
                String imgFile = String.format("%s%s%s", DiyThemeConstants.DIY_THEME_CROP_IMG_PATH, "lockScreenWallpaper", ".jpg");
                Drawable backDrawable = Drawable.createFromPath(imgFile);
                //有图显示图，无图放回首页显示默认图片
                if (backDrawable != null) {
                    // With a wallpaper on disk, back leads to the editing layout over it.
                    displayLockMainView(backDrawable);
                } else {
                    // Without a wallpaper, the page returns to the upload prompt with the editing
                    // overlays hidden. Both bottom buttons are enabled here all the same, and the
                    // bars are set to auto-hide.
                    mDiyThemeLockScreenManger.setAllowHeadLockScreenClick(true);
                    mDiyThemeLockScreenManger.setAllowReelectHeadLockScreenWallPaper(true);
                    mDiyThemeClockView.setClockViewVisibilty(View.GONE);
                    mDiyThemePasswordDiscView.setVisibility(View.GONE);
                    mUnlockLayout.setVisibility(View.GONE);
                    mDiyThemeUnlockSettingView.setUnlockSettingViewVisibility(View.GONE);
                    mDiyThemePasswordDiscSettingView.setDiyPasswordDiscSettingViewVisibility(View.GONE);
                    mDiyThemeBottomView.setLeftBtnEnable(true);
                    mDiyThemeBottomView.setRightBtnEnable(true);
                    mDiyThemeUploadWallpaperView.setVisibility(View.VISIBLE);
                    mDiyThemeLockScreenHander.sendEmptyMessageDelayed(MSG_DISMISS_HEAD_BOTTOM_VIEW, DIY_TIME_OUT_DELAY_TIME);
                }
            }
        }
    }

    /**
     * Restores the editing layout after unlock settings: disc, clock, unlock entry and both bars
     * visible, everything else hidden. Unlike displayLockMainView it queues no auto-hide, so the
     * bars stay until the user taps.
     */
    public void dismissUnlockSettingView() {
        mDiyThemeUnlockSettingView.setUnlockSettingViewVisibility(View.GONE);
        mDiyThemeUnlockSettingView.dismissPopWindow();
        mDiyThemePasswordDiscSettingView.setDiyPasswordDiscSettingViewVisibility(View.GONE);
        mDiyThemePasswordDiscView.setVisibility(View.VISIBLE);
        mDiyThemeUploadWallpaperView.setVisibility(View.GONE);
        mDiyThemeClockView.setClockViewVisibilty(View.VISIBLE);
        mUnlockLayout.setVisibility(View.VISIBLE);
        mDiyThemeGalleryView.setGalleryVisibility(View.GONE);
        mDiyThemeHeadView.setVisibility(View.VISIBLE);
        mDiyThemeBottomView.setVisibility(View.VISIBLE);
    }

    private void initPasswordDiscView() {
        mDiyThemePasswordDiscView = (DiyThemePasswordDiscView) findViewById(R.id.diy_lock_screen_password_disc_view);
        mDiyThemePasswordDiscView.setVisibility(View.GONE);
        mDiyThemePasswordDiscView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MXLog.d(TAG, "mengdw-jialicongmDiyThemePasswordDiscView onClick bbbbb");
                // The number-lock flag is set as soon as the disc is tapped, before the user
                // confirms or cancels in the settings view.
                mDiyThemeManger.setDiyLockScreenNumLock(true);
                showPasswordDiscSetView();
            }
        });
    }

    /**
     * Hides the other overlays and both bars before opening the pop window, so the password
     * settings fill the page.
     */
    private void showPasswordDiscSetView() {
        mDiyThemePasswordDiscSettingView.setDiyPasswordDiscSettingViewVisibility(View.VISIBLE);
        mDiyThemeUnlockSettingView.setUnlockSettingViewVisibility(View.GONE);
        mDiyThemePasswordDiscView.setVisibility(View.GONE);
        mDiyThemeUploadWallpaperView.setVisibility(View.GONE);
        mDiyThemeClockView.setClockViewVisibilty(View.GONE);
        mUnlockLayout.setVisibility(View.GONE);
        mDiyThemeGalleryView.setGalleryVisibility(View.GONE);
        mDiyThemeHeadView.setVisibility(View.GONE);
        mDiyThemeBottomView.setVisibility(View.GONE);
        MXLog.d(TAG, "mengdw-mDiyThemePasswordDiscSettingView show=" + mDiyThemePasswordDiscSettingView.isDisplayTabStyleView());
        mDiyThemePasswordDiscSettingView.showTabPopWindow(mLockScreenMainView);
    }

    private void initPasswordDiscSettingView() {
        mDiyThemePasswordDiscSettingView = (DiyThemePasswordDiscSettingView) findViewById(R.id.diy_lock_screen_password_setting);
        mDiyThemePasswordDiscSettingView.setDiyPasswordDiscSettingViewVisibility(View.GONE);
        mDiyThemePasswordDiscSettingView.setPasswordSetListener(new IDiyThemePasswordSettingListener() {
            @Override
            public void setPasswordConfirm() {
                // Confirm and cancel both lead to the same dismissal; any difference in saving
                // lies inside the setting view's dismissPopWindow.
                dismissPasswordDiscSetView();
            }

            @Override
            public void setPasswordCancel() {
                dismissPasswordDiscSetView();
            }
        });
    }

    /**
     * Restores the editing layout after password settings and closes the pop window through its
     * normal dismissPopWindow path.
     */
    public void dismissPasswordDiscSetView() {
        mDiyThemeUnlockSettingView.setUnlockSettingViewVisibility(View.GONE);
        mDiyThemePasswordDiscView.setVisibility(View.VISIBLE);
        mDiyThemeUploadWallpaperView.setVisibility(View.GONE);
        mDiyThemeClockView.setClockViewVisibilty(View.VISIBLE);
        mUnlockLayout.setVisibility(View.VISIBLE);
        mDiyThemeGalleryView.setGalleryVisibility(View.GONE);
        mDiyThemeHeadView.setVisibility(View.VISIBLE);
        mDiyThemeBottomView.setVisibility(View.VISIBLE);
        mDiyThemePasswordDiscSettingView.setDiyPasswordDiscSettingViewVisibility(View.GONE);
        mDiyThemePasswordDiscSettingView.dismissPopWindow();
    }

    /**
     * Restores the same layout as dismissPasswordDiscSetView; the only difference is the final
     * call, dismissPopWindowWithoutSaving.
     */
    public void dismissPasswordDiscSetViewWithoutSaving() {
        mDiyThemeUnlockSettingView.setUnlockSettingViewVisibility(View.GONE);
        mDiyThemePasswordDiscView.setVisibility(View.VISIBLE);
        mDiyThemeUploadWallpaperView.setVisibility(View.GONE);
        mDiyThemeClockView.setClockViewVisibilty(View.VISIBLE);
        mUnlockLayout.setVisibility(View.VISIBLE);
        mDiyThemeGalleryView.setGalleryVisibility(View.GONE);
        mDiyThemeHeadView.setVisibility(View.VISIBLE);
        mDiyThemeBottomView.setVisibility(View.VISIBLE);
        mDiyThemePasswordDiscSettingView.setDiyPasswordDiscSettingViewVisibility(View.GONE);
        mDiyThemePasswordDiscSettingView.dismissPopWindowWithoutSaving();
    }

    private void initUploadWallpaperView() {
        mDiyThemeUploadWallpaperView = (DiyThemeUploadWallpaperView) findViewById(R.id.diy_lock_screen_upload_wallpaper_view);
        mDiyThemeUploadWallpaperView.setDefaultImg(R.drawable.diy_upload_img);
        mDiyThemeUploadWallpaperView.setDiyUploadExlainTxt(R.string.diy_lock_screen_upload_txt);
        // Tapping the upload prompt starts the gallery flow in folder mode.
        mDiyThemeUploadWallpaperView.setStartGalleryListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MXLog.d(TAG, "mengdw-StartGalleryListener onclick");
                showGalleryView();
            }
        });
    }

    /**
     * Hides every overlay, then opens the gallery with the crop set to the manager's best
     * wallpaper width and height, so the cropped file matches the lock-screen size.
     */
    private void showGalleryView() {
        if (mDiyThemeHeadView != null) {
            mDiyThemeHeadView.setVisibility(View.GONE);
        } else {
            MXLog.e(TAG, "mengdw-showGalleryView mDiyThemeHeadView is null");
        }

        mDiyThemeBottomView.setVisibility(View.GONE);
        mDiyThemeUploadWallpaperView.setVisibility(View.GONE);
        mDiyThemeClockView.setClockViewVisibilty(View.GONE);
        mDiyThemePasswordDiscView.setVisibility(View.GONE);
        mDiyThemeUnlockSettingView.setUnlockSettingViewVisibility(View.GONE);
        mDiyThemePasswordDiscSettingView.setDiyPasswordDiscSettingViewVisibility(View.GONE);
        mUnlockLayout.setVisibility(View.GONE);
        mDiyThemeGalleryView.setGalleryVisibility(View.VISIBLE);
        mDiyThemeGalleryView.setCropType(DiyThemeGalleryView.TYPE_CROP_LOCK_SCREEN_WALLPAPER);
        mDiyThemeGalleryView.setCropImgHeight(mDiyThemeManger.getWallPaperBestHeight());
        mDiyThemeGalleryView.setCropImgWidth(mDiyThemeManger.getWallPaperBestWidth());
        // Registers the listener again on every open; each call replaces the previous listener
        // object.
        setGalleryListener();
        mDiyThemeGalleryView.setCorpAppIcon(false);
        mDiyThemeGalleryView.showGalleryView(DiyThemeGalleryView.TYPE_GALLERY_FOLDER);
    }

    private void setGalleryListener() {
        mDiyThemeGalleryView.setDiyThemeGalleryListener(new IDiyThemeGalleryListener() {
            @Override
            public void diyGalleryCompleted(String imgFilePath, String imgFileName) {
                // The path and the file name are joined with nothing between them, so imgFilePath
                // must end with a separator. Example: "/sdcard/crop/" + "a.jpg".
                final String imgFile = String.format("%s%s", imgFilePath, imgFileName);
                MXLog.d(TAG, "mengdw1111-mDiyThemeGalleryView diyGalleryCompleted imgFile=" + imgFile);
                long size = DiyThemeUtils.getFileSize(imgFile);
                // Checks run in order: file size, then width and height, and only an image that
                // passes both is uploaded. A rejection is posted to the handler, which shows the
                // toast and calls noImgGalleryDismiss.
                if (!mDiyThemeManger.isValidWallpaperSize(size)) {
                    mDiyThemeLockScreenHander.sendEmptyMessage(MSG_WALLPAPER_BIG_SIZE);
                } else if (!mDiyThemeManger.isValidWallpaperWidthAndHeight(imgFile)) {
                    mDiyThemeLockScreenHander.sendEmptyMessage(MSG_WALLPAPER_INVALID_WIDTH_OR_HEIGHT);
                } else {
                    upLoadImg(imgFile);
                }
            }

            @Override
            public void diyGalleryConfimBtnClick() {
                // The wait overlay raised here is cleared by receiveUploadedWallpaperMsg or
                // noImgGalleryDismiss.
                mDiyLockScreenMainWaitLayout.setVisibility(View.VISIBLE);
                displayWallpaperView();
            }

            @Override
            public void diyGalleryDismissBtnClick() {
                MXLog.d(TAG, "mengdw-diyGalleryDismissBtnClick");
                noImgGalleryDismiss();
            }
        });
    }

    /**
     * Leaves the gallery without a new wallpaper and brings the bars back. If this was a reselect,
     * the existing editing overlays return; otherwise the upload prompt does.
     */
    private void noImgGalleryDismiss() {
        if (mDiyThemeHeadView != null) {
            mDiyThemeHeadView.setVisibility(View.VISIBLE);
        }
        mDiyThemeBottomView.setVisibility(View.VISIBLE);
        MXLog.d(TAG, "mengdw-noImgGalleryDismiss mIsReelectWallpaper=" + mIsReelectWallpaper);
        if (mIsReelectWallpaper) {
            mDiyThemeClockView.setClockViewVisibilty(View.VISIBLE);
            mDiyThemePasswordDiscView.setVisibility(View.VISIBLE);
            mUnlockLayout.setVisibility(View.VISIBLE);
        } else {
            mDiyThemeUploadWallpaperView.setVisibility(View.VISIBLE);
        }
        mDiyLockScreenMainWaitLayout.setVisibility(View.GONE);
        mDiyThemeGalleryView.setGalleryVisibility(View.GONE);
    }

    /**
     * Uploads on a worker thread. A null entity from upLoadLockScreenImg is still posted and means
     * failure in receiveUploadedWallpaperMsg.
     */
    private void upLoadImg(final String imgFile) {
        Thread uploadImgThread = new Thread() {
            @Override
            public void run() {
                DiyUploadImgEntity imgEntity = mDiyThemeLockScreenManger.upLoadLockScreenImg(imgFile);
                Message msg = new Message();
                msg.what = MSG_UPLOADED_WALLPAPER;
                msg.obj = imgEntity;
                mDiyThemeLockScreenHander.sendMessage(msg);
            }
        };
        uploadImgThread.setName("uploadImgThread");
        uploadImgThread.start();
    }

    /**
     * Only closes the gallery and brings the bars back. The wallpaper itself is applied later,
     * when the upload result reaches receiveUploadedWallpaperMsg.
     */
    private void displayWallpaperView() {
        mDiyThemeUploadWallpaperView.setVisibility(View.GONE);
        mDiyThemeBottomView.setVisibility(View.VISIBLE);
        if (mDiyThemeHeadView != null) {
            mDiyThemeHeadView.setVisibility(View.VISIBLE);
        } else {
            MXLog.e(TAG, "mengdw-showGalleryView displayWallpaperView is null");
        }

        mDiyThemeGalleryView.setGalleryVisibility(View.GONE);
    }

    private void initBottomView() {
        mDiyThemeBottomView = (DiyThemeBottomView) findViewById(R.id.diy_lock_screen_bottom_view);
        mDiyThemeBottomView.setLeftBtnTxt(R.string.diy_bottom_reelect_wallpaper_txt);
        mDiyThemeBottomView.setLeftBtnListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MXLog.d(TAG, "mengdw-LeftBtn onclick 5555");
                // Marks this trip into the gallery as a reselect, so cancelling it returns to the
                // current editing layout rather than the upload prompt.
                mIsReelectWallpaper = true;
                showGalleryView();
            }
        });
        // Both buttons stay disabled until a wallpaper is shown, by displayLockMainView or by the
        // no-wallpaper branch of dimissGalleryView.
        mDiyThemeBottomView.setLeftBtnEnable(false);
        mDiyThemeBottomView.setRightBtnTxt(R.string.diy_bottom_next_txt);
        mDiyThemeBottomView.setRightBtnListener(new OnClickListener() {
            @Override
            public void onClick(View v) { 
                MXLog.d(TAG, "mengdw-RightBtn onclick");
                // Moving on requires a network connection and a jump listener. Without the
                // listener the tap does nothing; without a connection a toast is shown.
                if(NetUtils.isConnected(mContext)){
                    if (mIDiyThemeJumpListener != null) {
                        // Removes the pending auto-hide so it does not fire on this view after the
                        // jump.
                        if (mDiyThemeLockScreenHander.hasMessages(MSG_DISMISS_HEAD_BOTTOM_VIEW)) {
                            mDiyThemeLockScreenHander.removeMessages(MSG_DISMISS_HEAD_BOTTOM_VIEW);
                        }
                        mIDiyThemeJumpListener.rightBtnOnClick();
                    }
                } else {
                    TmToast.Toast(mContext, mContext.getResources().getString(R.string.diy_net_disconnect), Toast.LENGTH_SHORT);
                }
            }
        });
        mDiyThemeBottomView.setRightBtnEnable(false);
    }

    private void initClockView() {
        mDiyThemeClockView = (DiyThemeClockView) findViewById(R.id.diy_lock_screen_clock_view);
        mDiyThemeClockView.setClockImgListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings open only when the clock view is in its tap state and the settings
                // are not already on screen, so a second tap does not rerun the in-animation.
                boolean isClockOnclikState = mDiyThemeClockView.isClockOnclikState();
                MXLog.d(TAG, "mengdw-mDiyThemeClockView eeeee onClick isClockOnclikState=" + isClockOnclikState);
                if (isClockOnclikState) {
                    if (mDiyThemeClockSettingView.isDisplayClockSetting()) {
                        MXLog.d(TAG, "mengdw-displayed clock setting bbbb");
                    } else {
                        mDiyThemeClockSettingView.showClockPopView();
                        mDiyViewAnimation.doInAnimation(mDiyThemeClockSettingView);
                    }
                }
            }
        });
        mDiyThemeClockView.setClockViewVisibilty(View.GONE);
    }

    /**
     * Called on success, failure and timeout. It drops any pending timeout so it cannot fire
     * later, then clears the wait overlay.
     */
    private void clockSettingComplete(){
        if (mDiyThemeLockScreenHander.hasMessages(MSG_CLOCK_SETTING_TIME_OUT)) {
            mDiyThemeLockScreenHander.removeMessages(MSG_CLOCK_SETTING_TIME_OUT);
        }
        mDiyLockScreenMainWaitLayout.setVisibility(View.GONE);
    }

    /**
     * The first hide message to arrive removes the rest, so repeated taps that each queued a hide
     * produce one hide.
     */
    private void receiveDismissHeadViewMsg(){
        if (mDiyThemeLockScreenHander.hasMessages(MSG_DISMISS_HEAD_BOTTOM_VIEW)) {
            mDiyThemeLockScreenHander.removeMessages(MSG_DISMISS_HEAD_BOTTOM_VIEW);
        }

        if (mDiyThemeHeadView != null) {
            mDiyThemeHeadView.setVisibility(View.GONE);
        }
        if (mDiyThemeBottomView != null) {
            mDiyThemeBottomView.setVisibility(View.GONE);
        }
    }

    private void receiveUploadedWallpaperMsg(DiyUploadImgEntity imgEntity){
        // The wait overlay is cleared in every case, before success or failure is decided.
        mDiyLockScreenMainWaitLayout.setVisibility(View.GONE);
        if (imgEntity != null) {
            // On success the entity is stored, and the wallpaper is shown from the cropped file on
            // disk, not from the entity.
            mDiyThemeManger.setContinueDiy(true);
            mDiyThemeManger.setLockScreenWallPaper(imgEntity);
            String imgFile = String.format("%s%s%s", DiyThemeConstants.DIY_THEME_CROP_IMG_PATH, "lockScreenWallpaper", ".jpg");
            Drawable backDrawable = Drawable.createFromPath(imgFile);
            if (backDrawable != null) {
                displayLockMainView(backDrawable);
            } else {
                // Upload succeeded but the cropped file could not be read; only a toast is shown
                // and the layout stays as it was.
                TmToast.Toast(mContext, mContext.getResources().getString(R.string.diy_no_find_sd_res_msg), Toast.LENGTH_SHORT);
            }
        } else {
            // On failure only the left button is re-enabled, so the user can pick a wallpaper
            // again.
            mDiyThemeBottomView.setLeftBtnEnable(true);
            TmToast.Toast(mContext, mContext.getResources().getString(R.string.diy_upload_lock_screen_wall_paper_fail_msg), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Shows the editing layout over the given wallpaper: both bottom buttons enabled, head
     * reselect and click allowed in the manager, and the bars set to auto-hide after 3 s.
     */
    private void displayLockMainView(Drawable backDrawable) {
        mDiyThemeLockScreenManger.setAllowHeadLockScreenClick(true);
        mDiyThemeLockScreenManger.setAllowReelectHeadLockScreenWallPaper(true);
        mLockScreenBackGroudView.setBackgroundDrawable(backDrawable);
        mDiyThemeClockView.setClockViewVisibilty(View.VISIBLE);
        mDiyThemePasswordDiscView.setVisibility(View.VISIBLE);
        mUnlockLayout.setVisibility(View.VISIBLE);
        mDiyThemeUnlockSettingView.setUnlockSettingViewVisibility(View.GONE);
        mDiyThemePasswordDiscSettingView.setDiyPasswordDiscSettingViewVisibility(View.GONE);
        mDiyThemeBottomView.setLeftBtnEnable(true);
        mDiyThemeBottomView.setRightBtnEnable(true);
        mDiyThemeLockScreenHander.sendEmptyMessageDelayed(MSG_DISMISS_HEAD_BOTTOM_VIEW, DIY_TIME_OUT_DELAY_TIME);
    }

    public void setLockScreenVisibility(int visibility) {
        // Each time the page becomes visible, the unlock text style is reapplied from the
        // managers, the page is recorded as current and the bars get a fresh auto-hide.
        mLockScreenMainView.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            StatisticsAgent.onEvent("APP_DIY_EnterLocker_BLY");
            setUnlockTextColor(mDiyThemeManger.getUnlockColor());
            setUnlockText(mDiyThemeManger.getUnlockText());
            setUnlockTextFont(mDiyThemeLockScreenManger.getUnlockTypeFace());
            setUnlockTxtSize(mDiyThemeManger.getUnlockTextSize());
            mDiyThemeManger.setCurrentDisplayPage(DiyThemeConstants.PAGE_LOCK_SCREEN_MAIN);
            mDiyThemeLockScreenHander.sendEmptyMessageDelayed(MSG_DISMISS_HEAD_BOTTOM_VIEW, DIY_TIME_OUT_DELAY_TIME);
        }
    }

    /**
     * The next four methods let the owning page ask about and close the two setting pop windows
     * without reaching into the child views.
     */
    public boolean isPasswordSettingPopWindowDisplaying() {
        return mDiyThemePasswordDiscSettingView.isDisplayTabStyleView();
    }

    public void dismissPasswordSettingPopWindow() {
        mDiyThemePasswordDiscSettingView.dismissPopWindow();
    }

    public boolean isUnlockSettingPopWindowDisplaying() {
        return mDiyThemeUnlockSettingView.isDisplayTabStyleView();
    }

    public void dismissUnlockSettingPopWindow() {
        mDiyThemeUnlockSettingView.dismissPopWindow();
    }

    /**
     * Receives every background result and delayed timeout on the UI thread; each case ends the
     * pending work and updates the views.
     */
    class DiyThemeLockScreenHander extends Handler {
        @Override
        public void handleMessage(Message msg) {
            MXLog.d(TAG, "mengdw-receive cccc msg=" + msg.what);
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DISPLAY_GALLERY_IMG:
                    break;
                case MSG_DISPLAY_CLOCK_IMG:
                    setDisplayClockImg(mDiyThemeLockScreenManger.getLocalClockImg());
                    // A new clock starts at scale 1.0, both in the saved setting and in the view,
                    // so an earlier zoom is not carried over.
                    mDiyThemeLockScreenManger.saveClockZoomScale(1.0f);
                    mDiyThemeClockView.setClockScaleView(1.0f);
                    mDiyThemeClockView.setFirst(true);
                    mDiyThemeClockView.setClockViewVisibilty(View.VISIBLE);
                    clockSettingComplete();
                    break;
                case MSG_LOAD_CLOCK_IMG_FAILED:
                    clockSettingComplete();
                    TmToast.Toast(mContext, mContext.getResources().getString(R.string.diy_down_load_clock_failed_msg), Toast.LENGTH_SHORT);
                    break;
                case MSG_CLOCK_SETTING_TIME_OUT:
                    clockSettingComplete();
                    break;
                case MSG_UPLOADED_WALLPAPER:
                    // msg.obj may be null when the upload failed; receiveUploadedWallpaperMsg
                    // handles both cases.
                    DiyUploadImgEntity imgEntity = (DiyUploadImgEntity) msg.obj;
                    receiveUploadedWallpaperMsg(imgEntity);
                    break;
                case MSG_WALLPAPER_BIG_SIZE:
                    TmToast.Toast(mContext, mContext.getResources().getString(R.string.diy_big_wallpaper_msg), Toast.LENGTH_SHORT);
                    noImgGalleryDismiss();
                    break;
                case MSG_WALLPAPER_INVALID_WIDTH_OR_HEIGHT:
                    TmToast.Toast(mContext, mContext.getResources().getString(R.string.diy_invalid_wallpaper_width_height_msg), Toast.LENGTH_SHORT);
                    noImgGalleryDismiss();
                    break;
                case MSG_DISMISS_HEAD_BOTTOM_VIEW:
                    receiveDismissHeadViewMsg();
                    break;
                default:
                    MXLog.e(TAG, "mengdw-error msg=" + msg.what);
                    break;
            }
        }
    }

    public void setDisplayClockImg(Bitmap clockImg) {
        // A null image leaves the current clock in place and shows a toast that the local resource
        // was not found.
        if (clockImg != null) {
            mDiyThemeClockView.setDisplayClockImg(clockImg);
        } else {
            MXLog.d(TAG, "mengdw-setDisplayClockImg clockImg null");
            TmToast.Toast(mContext, mContext.getResources().getString(R.string.diy_no_find_sd_res_msg), Toast.LENGTH_SHORT);
        }
    }

    public void setIDiyThemeJumpListener(IDiyThemeJumpListener diyThemeJumpListener) {
        this.mIDiyThemeJumpListener = diyThemeJumpListener;
    }

    public void setHeadView(DiyThemeHeadView headView) {
        mDiyThemeHeadView = headView;
    }

    public void setUnlockText(String text) {
        mUnlockTxt.setText(text);
    }

    public void setUnlockTextColor(String colorStr) {
        try {
            // The color is stored without its leading '#'. Example: "FF3366" becomes "#FF3366".
            // Input that does not parse makes parseColor throw, which is caught, and the old color
            // stays.
            String color = String.format("#%s", colorStr);
            mUnlockTxt.setTextColor(Color.parseColor(color));
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "mengdw-mUnlockTxt e=" + e.toString());
        }
    }

    public void setUnlockTextFont(Typeface fontTypeFace) {
        // A null typeface keeps the current font.
        if (fontTypeFace != null) {
            mUnlockTxt.setTypeface(fontTypeFace);
        }
    }

    private void setUnlockTxtSize(int size) {
        try {
            // The size is taken as raw pixels, not scaled by density. Example: 48 gives 48 px on
            // every screen.
            mUnlockTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "mengdw-setUnlockTxtSize e=" + e.toString());
        }
    }

    public void setDisplayWallpaper(Drawable wallpaperImg) {
        // Paints the root editing layout, not the wallpaper layer used by displayLockMainView; a
        // null drawable is ignored.
        if (wallpaperImg != null) {
            mLockScreenMainView.setBackgroundDrawable(wallpaperImg);
        }
    }
}
