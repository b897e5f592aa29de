/*
 * Lets the user customize launcher app icons: a five-column grid of launcher apps, a gallery crop
 * that replaces one app's icon with an uploaded image, and a three-tab panel of icon decorations,
 * name fonts and name colors. Network requests, downloads, bitmap generation and uploads run on
 * short-lived named threads that report back by sending message codes to the nested Handler. Its
 * receive methods clear pending sibling and timeout codes, reset the flags and refresh the grid
 * through updateDiyView. mIsloading, mIsDecorating and the wait overlay gate user actions while
 * work is pending, and setDiyViewVisibility(VISIBLE) starts the first icon load.
 */
package com.jalmelio.theme.diy.diytheme.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalmelio.common.utils.NetUtils;
import com.jalmelio.theme.diy.R;
import com.jalmelio.theme.diy.diytheme.DiyThemeManger;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeAppFontInfo;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeAppIconDecorate;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeAppInfo;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeFontItem;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeLauncherIconDecorateItem;
import com.jalmelio.theme.diy.diytheme.entity.DiyUploadImgEntity;
import com.jalmelio.theme.diy.diytheme.interfaces.IDiyOnItemClickListener;
import com.jalmelio.theme.diy.diytheme.interfaces.IDiyTabRecyclerViewLoadListener;
import com.jalmelio.theme.diy.diytheme.interfaces.IDiyThemeGalleryListener;
import com.jalmelio.theme.diy.diytheme.interfaces.IDiyThemeJumpListener;
import com.jalmelio.theme.diy.diytheme.launcher.adapter.DiyThemeLauncherAppInfoAdapter;
import com.jalmelio.theme.diy.diytheme.launcher.interfaces.IDiyLauncherUiListener;
import com.jalmelio.theme.diy.diytheme.utils.DiyIconGenerator;
import com.jalmelio.theme.diy.diytheme.utils.DiyThemeConstants;
import com.jalmelio.theme.diy.diytheme.utils.DiyThemeToastUtil;
import com.jalmelio.theme.diy.diytheme.utils.DiyThemeUtils;
import com.jalmelio.theme.diy.diytheme.utils.DiyViewAnimation;
import com.jalmelio.theme.diy.diytheme.view.DiyRecyclerViewItemDecoration;
import com.jalmelio.theme.diy.diytheme.view.DiyThemeBottomView;
import com.jalmelio.theme.diy.diytheme.view.DiyThemeGalleryView;
import com.jalmelio.theme.diy.diytheme.view.DiyThemeTabStyleView;
import com.jalmelio.theme.diy.diytheme.view.adapter.DiyPopWindowFontAdapter;
import com.jalmelio.theme.diy.diytheme.view.adapter.DiyPopWindowImgAdapter;
import com.jalmelio.theme.diy.diytheme.view.adapter.DiyThemePopWindowColorAdapter;
import com.jalmelio.theme.diy.statistic.StatisticsAgent;
import com.jalmelio.theme.diy.utils.MXLog;
import com.jalmelio.theme.diy.utils.TmToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DiyThemeUploadDiyAppIconView extends RelativeLayout {

    private static final String TAG = "DiyThemeUploadDiyAppIconView";

    private Context mContext;

    /**
     * Sizes the tab title, image and column arrays and is the tab count handed to initTabView, so
     * each TAB_*_INDEX constant must stay within 0..2.
     */
    private static final int DIY_APP_TAB_NUM = 3;
    private static final int DIY_APP_DISPLAY_COLUMN = 5;
    private static final int DIY_APP_TAB_FONT_DISPLAY_COLUMN = 3;
    private static final int DIY_APP_TAB_ICON_DECORATE_DISPLAY_COLUMN = 3;
    private static final int DIY_APP_TAB_COLOR_DISPLAY_COLUMN = 5;
    private static final int DIY_APP_POP_WINDOW_HEIGHT = 800;
    /**
     * A request for this page number is treated by loadedTabPopWindowData as a full reset of all
     * three tabs; any higher page only appends to one tab.
     */
    private static final int FRIST_PAGE_INDEX = 1;

    private static final int TAB_DECORATE_INDEX = 0;
    private static final int TAB_FONT_INDEX = 1;
    private static final int TAB_COLOR_INDEX = 2;
    private static final int DEFAULT_TAB_INDEX = 0;
    /**
     * 15 * 1000 = 15000 ms; used as the delay of the timeout messages for the icon load,
     * decoration regeneration, font change and icon upload.
     */
    private static final int DIY_TIME_OUT_DELAY = 15 * 1000;
    /**
     * Read once in the constructor; receiveInitTabPopWindowsSuccessMsg uses half of it as the tab
     * panel height.
     */
    private int mScreenHeight;

    /**
     * Decoration regeneration and font loading post their completion message 2000 ms after the
     * work reports done, so the wait overlay stays up that much longer.
     */
    private static final int DIY_DECORATE_DELAY_TIME = 2 * 1000;

    private RelativeLayout mDiyWaitView;

    private RelativeLayout mDiyMainLayout;
    private RecyclerView mDiyAppInfoRecyclerView;

    /**
     * True from loadAppIcon until the load completes, fails or times out, or a font message resets
     * it; while true the style-panel button ignores clicks.
     */
    private boolean mIsloading = false;
    /**
     * True while a decoration or font change is running; decoration and font item clicks are
     * refused with a toast until a completion, failure or timeout message clears it.
     */
    private boolean mIsDecorating = false;

    private static final int ADAPTER_DEFAULT_POS = -1;
    /**
     * Grid position whose isShowLayer flag is currently set; -1 means no app has been tapped yet.
     */
    private int mCurPos = ADAPTER_DEFAULT_POS;

    private DiyThemeGalleryView mDiyThemeGalleryView;
    private IDiyThemeJumpListener mIDiyThemeJumpListener;

    private RelativeLayout mDiyBtnLayout;
    private LinearLayout mLiDiyTab;
    private DiyViewAnimation mDiyViewAnimation = new DiyViewAnimation();

    private DiyThemeTabStyleView mDiyThemeTabStyleView;
    private DiyThemeBottomView mDiyThemeBottomView;

    private DiyThemeDiyHander mDiyThemeDiyHander;

    private DiyThemeManger mDiyThemeManger;
    private DiyThemeLauncherManger mDiyThemeLauncherManger;

    /**
     * Position of the last app tapped while the tab panel was hidden.
     */
    private int mCurrentUpdateIconAppIndex = 0;

    /**
     * Each background task has a completion code and usually a failure and a timeout code; the
     * receive methods remove the still-queued siblings so a delayed timeout queued earlier does
     * not run after the result was handled.
     */
    private static final int MSG_DIY_LOADED_ICON_COMPLETE = 24;
    private static final int MSG_DIY_LOADED_ICON_FAILED = 25;
    private static final int MSG_DIY_LOADED_ICON_TIME_OUT = 26;

    private static final int MSG_DIY_UPDATE_ICON_COMPLETE = 27;
    private static final int MSG_DIY_UPDATE_ICON_FAILED = 28;
    private static final int MSG_DIY_UPDATE_ICON_TIME_OUT = 29;

    private static final int MSG_DIY_LOAD_FONT_FILE_COMPLETE = 20;
    private static final int MSG_DIY_LOAD_FONT_FILE_TILE_TIME_OUT = 21;

    private static final int MSG_UPLOAD_APP_ICON_COMPLATED = 22;
    private static final int MSG_UPLOAD_APP_ICON_FAILED = 23;

    private static final int MSG_UPDATE_FONT_SUCCESS = 30;
    private static final int MSG_UPDATE_FONT_FAILED = 31;

    private static final int MSG_UPDATE_DECORATE_SUCCESS = 32;
    private static final int MSG_UPDATE_DECORATE_FAILED = 33;

    private static final int MSG_INIT_TAB_POP_WINDOW_SUCCESS = 34;
    private static final int MSG_INIT_TAB_POP_WINDOW_FAILED = 35;

    /**
     * Adapters are created once and reused each time the panel is rebuilt; only their data is
     * replaced.
     */
    private DiyThemePopWindowColorAdapter colorAdapter;
    private DiyPopWindowFontAdapter fontAdapter;
    private DiyPopWindowImgAdapter iconDecorateAdapter;
    /**
     * Items loaded so far across all pages; list positions equal adapter positions, which is how
     * click handlers map a tapped position back to an item.
     */
    private List<DiyThemeFontItem> mDiyFontsItem = new ArrayList<DiyThemeFontItem>();
    private List<DiyThemeLauncherIconDecorateItem> mLauncherIconDecorateItems = new ArrayList<DiyThemeLauncherIconDecorateItem>();

    /**
     * Indexed by the TAB_* constants; the update handlers cast the entry at a tab index to that
     * tab's adapter type.
     */
    private List<RecyclerView.Adapter> mTabPopWindowAdapters = new ArrayList<RecyclerView.Adapter>();

    private DiyThemeLauncherAppInfoAdapter mAppInfoAdapter = null;

    private static final int DIY_NO_SELECTED_APP_ICON = -1;
    /**
     * Position in mLauncherIconDecorateItems of the last chosen decoration; after a successful
     * upload it is reapplied so the new icon gets the same decoration.
     */
    private int mSelectedAppIconIndex = DIY_NO_SELECTED_APP_ICON;

    /**
     * Reset in onFinishInflate and set after the first successful upload; while false, finishing a
     * decoration also shows a tip toast.
     */
    private boolean isCropAppIcon;

    /**
     * A Handler built with no Looper argument binds to the Looper of the constructing thread, so
     * every receive method below runs on that thread.
     */
    public DiyThemeUploadDiyAppIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mScreenHeight = getResources().getDisplayMetrics().heightPixels;
        mDiyThemeManger = DiyThemeManger.getInstance(mContext);
        mDiyThemeLauncherManger = DiyThemeLauncherManger.getInstance(mContext);
        mDiyThemeDiyHander = new DiyThemeDiyHander();
    }

    /**
     * True while the initial icon load is running; callers can use it to keep the page from being
     * left mid-load.
     */
    public boolean isLoadingStatus() {
        return mIsloading;
    }

    /**
     * Child views exist only after inflation, so the findViewById calls in initView have to run
     * here rather than in the constructor.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        MXLog.d(TAG, "diy-onFinishInflate");
        initView();
        isCropAppIcon = false;
    }

    /**
     * Looks up the fixed child views, adds item spacing to the app grid, hides the tab panel, then
     * wires the gallery, the style button, the bottom bar and the grid adapter.
     */
    private void initView() {

        mDiyMainLayout = (RelativeLayout) findViewById(R.id.diy_launcher_upload_diy_main_layout);
        mDiyWaitView = (RelativeLayout) findViewById(R.id.diy_theme_diy_wait_layout);
        mDiyAppInfoRecyclerView = (RecyclerView) findViewById(R.id.diy_launcher_upload_diy_app_info);

        int spacingInPixels = mContext.getResources().getDimensionPixelSize(
                R.dimen.diy_radio_button_item_padding);
        mDiyAppInfoRecyclerView.addItemDecoration(new DiyRecyclerViewItemDecoration(
                spacingInPixels));

        mLiDiyTab = (LinearLayout) findViewById(R.id.ll_diy_launcher_diy_tab_view);
        mDiyThemeTabStyleView = (DiyThemeTabStyleView) findViewById(R.id.diy_launcher_diy_tab_view);
        // The tab panel starts hidden; its visibility is the "panel open" test used by
        // appItemOnclick, showGalleryView, dismissPopWindow and isTabStyleViewDisplaying.
        mLiDiyTab.setVisibility(View.GONE);

        initDiyThemeGalleryView();
        initDiyBtnLayoutView();
        initThemeBottomView();
        initRecycler();
    }

    private void initDiyThemeGalleryView() {
        mDiyThemeGalleryView = (DiyThemeGalleryView) findViewById(R.id.diy_launcher_app_gallery_view);
        mDiyThemeGalleryView.setGalleryVisibility(View.GONE);
    }

    /**
     * Compares the gallery's visibility with VISIBLE; GONE and INVISIBLE both count as not shown.
     */
    public boolean isDisplayGalleryView() {
        return mDiyThemeGalleryView.getVisibility() == View.VISIBLE;
    }

    public boolean isDecorating() {
        return mIsDecorating;
    }

    public void dismissGalleryView() {
        mDiyThemeGalleryView.setGalleryVisibility(View.GONE);
    }

    public boolean isDiyShowPictureMode() {

        return mDiyThemeGalleryView.isIsShowPictureMode();

    }

    /**
     * Opens the gallery at the folder list without the icon-crop setup that showGalleryView
     * performs.
     */
    public void showGalleryFolderView() {
        mDiyThemeGalleryView.showGalleryView(DiyThemeGalleryView.TYPE_GALLERY_FOLDER);
    }

    /**
     * Clicks are ignored while icons are still loading; with no connection a toast is shown
     * instead of starting the panel load.
     */
    private void initDiyBtnLayoutView() {
        mDiyBtnLayout = (RelativeLayout) findViewById(R.id.diy_launcher_upload_diy_btn);
        mDiyBtnLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MXLog.d(TAG, "diy-mDiyBtnLayout onClick mIsloading=" + mIsloading);
                if (!mIsloading) {
                    if (NetUtils.isConnected(mContext)) {
                        showDiyStylePopWindow();
                    } else {
                        TmToast.Toast(mContext, mContext.getResources().getString(R.string.diy_pop_net_fail_msg), Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }

    private void showDiyStylePopWindow() {
        loadedTabPopWindowData(FRIST_PAGE_INDEX, DEFAULT_TAB_INDEX);
    }

    /**
     * Runs the resource requests on a background thread; the results come back to the view only as
     * handler messages, and the panel itself is built later in receiveInitTabPopWindowsSuccessMsg.
     */
    private void loadedTabPopWindowData(final int page, final int tabIndex) {
        Thread loadUploadOnlineTabThread = new Thread() {
            @Override
            public void run() {
                // Page 1 rebuilds all three tab adapters. They are added at positions
                // TAB_DECORATE_INDEX, TAB_FONT_INDEX and TAB_COLOR_INDEX, and the update handlers
                // cast mTabPopWindowAdapters.get(tabIndex) to the matching adapter type. The order
                // in loadedInitData must therefore follow those constants. Later pages only append to one tab.
                if (FRIST_PAGE_INDEX == page) {
                    loadedInitData(page);
                } else {
                    updateData(page, tabIndex);
                }
            }
        };

        // The thread name appears in thread dumps and logs, which helps tell this loader apart
        // from the other worker threads.
        loadUploadOnlineTabThread.setName("loadUploadOnlineTabThread");
        loadUploadOnlineTabThread.start();
    }

    /**
     * Clears both item lists and the adapter list, requests page 1 of decorations and then of
     * fonts, and rebuilds the three adapters. If either request throws, the catch sends the
     * failure code and the adapter list stays empty.
     */
    private void loadedInitData(int page) {
        try {
            mLauncherIconDecorateItems.clear();
            mDiyFontsItem.clear();
            mTabPopWindowAdapters.clear();
            List<DiyThemeLauncherIconDecorateItem> decorateItems = mDiyThemeLauncherManger.requestLauncherIconDecorateItems(page);
            mLauncherIconDecorateItems.addAll(decorateItems);
            List<DiyThemeFontItem> fontItems = mDiyThemeManger.requestDiyFontRes(page);
            mDiyFontsItem.addAll(fontItems);
            // List.add(index, item) on a list just cleared only works when indices arrive in
            // ascending order 0, 1, 2; adding index 1 first would throw IndexOutOfBoundsException.
            mTabPopWindowAdapters.add(TAB_DECORATE_INDEX, getAppIconDecorateAdatper());
            mTabPopWindowAdapters.add(TAB_FONT_INDEX, getFontAdapter());
            mTabPopWindowAdapters.add(TAB_COLOR_INDEX, getColorAdapter());
            // Sent only after all three adapters are in the list, so the success handler can pass
            // the full list to initTabView.
            mDiyThemeDiyHander.sendEmptyMessage(MSG_INIT_TAB_POP_WINDOW_SUCCESS);
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "diy-loadedInitData e=" + e.toString());
            mDiyThemeDiyHander.sendEmptyMessage(MSG_INIT_TAB_POP_WINDOW_FAILED);
        }
    }

    /**
     * Collects each item's show path in list order, so adapter position i shows
     * mLauncherIconDecorateItems[i]. The first call creates the adapter and its click listener;
     * later calls only swap in the new path list.
     */
    private RecyclerView.Adapter getAppIconDecorateAdatper() {
        List<String> iconDecoratePaths = new ArrayList<>();
        for (int i = 0; i < mLauncherIconDecorateItems.size(); i++) {
            iconDecoratePaths.add(mLauncherIconDecorateItems.get(i).show);
        }
        if (iconDecorateAdapter == null) {
            iconDecorateAdapter = new DiyPopWindowImgAdapter(mContext, iconDecoratePaths);
            iconDecorateAdapter.setOnItemClickListener(new IDiyOnItemClickListener() {

                // Long click and click route to the same handler, so either gesture applies the
                // decoration.
                @Override
                public void onLongClick(int position) {
                    MXLog.d(TAG, "diy-iconAdapter  onLongClick position=" + position);
                    iconDecorateAdapterOnclick(position);
                }

                @Override
                public void onClick(int position) {
                    MXLog.d(TAG, "diy-iconAdapter  onClick position=" + position);
                    iconDecorateAdapterOnclick(position);
                }
            });

        } else {
            iconDecorateAdapter.setDatas(iconDecoratePaths);
        }
        return iconDecorateAdapter;
    }

    /**
     * Applies a decoration only when no decoration or font change is running and the device is
     * online; otherwise it shows the matching toast.
     */
    private void iconDecorateAdapterOnclick(int position) {
        MXLog.d(TAG, "diy-iconDecorateAdapterOnclick aaa mIsloading=" + mIsloading + " mIsDecorating=" + mIsDecorating);
        if (!mIsDecorating) {
            if (NetUtils.isConnected(mContext)) {
                selectedIcon(position);
            } else {
                TmToast.Toast(mContext, mContext.getResources().getString(R.string.diy_pop_net_fail_msg), Toast.LENGTH_SHORT);
            }
        } else {
            DiyThemeToastUtil.showToast(mContext, mContext.getResources().getString(R.string.diy_tab_view_devorating_msg));
        }
    }

    /**
     * Sets the busy flag and overlay before starting work. If the position is out of range or the
     * item lacks a draw object, the exception is caught here and both are reset, so the view is
     * not left waiting for a message that will never come.
     */
    private void selectedIcon(int position) {
        mSelectedAppIconIndex = position;
        try {
            mIsDecorating = true;
            mDiyWaitView.setVisibility(View.VISIBLE);
            DiyThemeLauncherIconDecorateItem iconDeco = mLauncherIconDecorateItems.get(position);
            // Stored with the manager before regeneration starts; the bottom bar's save reads it
            // back through getLauncherDiyIconDecoate.
            mDiyThemeLauncherManger.setLauncherDiyIconDecoate(iconDeco);
            // The decoration's draw width is used for both sides of the generated icon.
            updateAppIcon(iconDeco.mask, iconDeco.shade, iconDeco.background, iconDeco.draw.w);
        } catch (Exception e) {
            mIsDecorating = false;
            mDiyWaitView.setVisibility(View.GONE);
            e.printStackTrace();
            MXLog.e(TAG, "diy-selectedIcon e=" + e.toString());
        }
    }

    /**
     * On a worker thread, downloads the mask, shade and background layers under fixed names,
     * decodes them and regenerates every user-modified app icon. Each new layer download
     * overwrites the files of the previous decoration.
     */
    private void updateAppIcon(final String maskUrl, final String shadeUrl, final String bgUrl, final int appSize) {

        MXLog.d(TAG, "diy-updateAppIcon maskUrl=" + maskUrl + " shadeUrl=" + shadeUrl + " bgUrl=" + bgUrl);
        Thread iconUpdateThread = new Thread() {
            @Override
            public void run() {
                try {
                    // Armed before any download. If this run passes 15000 ms, the timeout resets
                    // the flags first; clearUpdateMsg then removes only queued codes, so the later
                    // delayed COMPLETE still runs receiveUpdateIconCompeleMsg.
                    mDiyThemeDiyHander.sendEmptyMessageDelayed(MSG_DIY_UPDATE_ICON_TIME_OUT, DIY_TIME_OUT_DELAY);
                    DiyIconGenerator iconGenerator = new DiyIconGenerator();
                    DiyThemeUtils.downLoadFile(maskUrl, DiyThemeConstants.DIY_THEME_LAUNCHER_DIY_PATH, "iconMask.png");
                    DiyThemeUtils.downLoadFile(shadeUrl, DiyThemeConstants.DIY_THEME_LAUNCHER_DIY_PATH, "iconShade.png");
                    DiyThemeUtils.downLoadFile(bgUrl, DiyThemeConstants.DIY_THEME_LAUNCHER_DIY_PATH, "iconBackGround.png");

                    // Directory and file name are joined with no separator added, so these paths
                    // match the files downloadFile was given only if the directory constant ends
                    // in one.
                    File maskFile = new File(String.format("%s%s", DiyThemeConstants.DIY_THEME_LAUNCHER_DIY_PATH, "iconMask.png"));
                    File shadeFile = new File(String.format("%s%s", DiyThemeConstants.DIY_THEME_LAUNCHER_DIY_PATH, "iconShade.png"));
                    File backGroundFile = new File(String.format("%s%s", DiyThemeConstants.DIY_THEME_LAUNCHER_DIY_PATH, "iconBackGround.png"));

                    Bitmap maskBitmap = DiyThemeUtils.createBitmapFile(maskFile, 0);
                    Bitmap shadeBitmap = DiyThemeUtils.createBitmapFile(shadeFile, 0);
                    Bitmap backGroundBitmap = DiyThemeUtils.createBitmapFile(backGroundFile, 0);

                    // Regenerate every user-modified icon with the selected decoration
                    List<DiyThemeAppInfo> userModifyApps = mDiyThemeLauncherManger.getUserModifyAppList();
                    MXLog.d(TAG, "diy-updateAppIcon userModifyApps.size()=" + userModifyApps.size());
                    for (int i = 0; i < userModifyApps.size(); i++) {
                        String key = userModifyApps.get(i).key;
                        // Icons are named by app key plus ".png"; for example, key "clock" reads
                        // ORIGINAL_ICON_PATH + "clock.png". loadAppIcon and uploadCropAppIcon use
                        // the same naming.
                        String fileName = String.format("%s%s", key, ".png");
                        String fileStr = String.format("%s%s", DiyThemeConstants.DIY_THEME_LAUNCHER_DIY_ORIGINAL_ICON_PATH, fileName);
                        File file = new File(fileStr);
                        Bitmap originalIcon = DiyThemeUtils.createBitmapFile(file, 0);
                        // Each icon is rebuilt from its stored original, so applying decorations
                        // one after another never stacks them.
                        Bitmap generatorBitmap = iconGenerator.genThemeIcon(originalIcon, appSize, appSize, maskBitmap, backGroundBitmap, shadeBitmap);
                        // Overwrites the file of the same name under the generator path, which
                        // loadAppIcon treats as cached and skips downloading.
                        DiyThemeUtils.saveImgToCache(generatorBitmap, DiyThemeConstants.DIY_THEME_LAUNCHER_DIY_GENERATOR_ICON_PATH, appSize, appSize, fileName, false);
                    }
                    // Sent with the 2000 ms delay; an exception anywhere above skips it and sends
                    // the failure code at once instead.
                    mDiyThemeDiyHander.sendEmptyMessageDelayed(MSG_DIY_UPDATE_ICON_COMPLETE, DIY_DECORATE_DELAY_TIME);
                } catch (Exception e) {
                    e.printStackTrace();
                    MXLog.e(TAG, "diy-loadThirdAppIcon e=" + e.toString());
                    mDiyThemeDiyHander.sendEmptyMessage(MSG_DIY_UPDATE_ICON_FAILED);
                }
            }
        };
        iconUpdateThread.setName("iconUpdateThread");
        iconUpdateThread.start();
    }

    /**
     * Touches views, so it must run on the handler's thread. It creates or refills the grid
     * adapter from the manager, applies any stored name color and typeface, redraws, and ends
     * loading by hiding the overlay and clearing mIsloading.
     */
    private void updateDiyView() {
        MXLog.d(TAG, "diy-updateDiyView");
        if (mAppInfoAdapter == null) {
            List<DiyThemeAppInfo> apps = mDiyThemeLauncherManger.getLauncherApps();
            mAppInfoAdapter = new DiyThemeLauncherAppInfoAdapter(mContext, apps);
            mAppInfoAdapter.setDiyMode(true);
        }

        // Refills the adapter from the manager when it holds a null or empty list, which covers an
        // adapter built before the manager had any apps.
        if (mAppInfoAdapter.getDiyAppInfos() == null || mAppInfoAdapter.getDiyAppInfos().size() == 0) {
            List<DiyThemeAppInfo> apps = mDiyThemeLauncherManger.getLauncherApps();
            mAppInfoAdapter.setDiyAppInfos(apps);
        }

        String color = mDiyThemeLauncherManger.getLauncherAppDiyTextColor();
        Typeface fontTypeFace = mDiyThemeLauncherManger.getLauncherDiyAppNameTypeFace();

        // A null or empty stored color leaves the adapter's current color in place, and the same
        // goes for a null typeface.
        if (color != null && !color.isEmpty()) {
            mAppInfoAdapter.setDiyAppNameTextColor(color);
        }
        if (fontTypeFace != null) {
            mAppInfoAdapter.setDiyAppNameTypeface(fontTypeFace);
        }

        mAppInfoAdapter.setNeedSelectShow();
        mAppInfoAdapter.setShowDefaultAppIcon(false);
        mAppInfoAdapter.notifyDataSetChanged();
        mDiyWaitView.setVisibility(View.GONE);
        // Every caller that reaches here also ends the loading state, including decoration and
        // font completion.
        mIsloading = false;
    }

    /**
     * Moves the highlight: with mCurPos -1, tapping 3 sets 3; tapping 7 next clears 3, sets 7 and
     * stores 7. The highlight moves even while the tab panel is open, but then only a toast
     * follows instead of the gallery.
     */
    private void appItemOnclick(int position) {
        if (mCurPos == ADAPTER_DEFAULT_POS) {
            mCurPos = position;
            mAppInfoAdapter.getDiyAppInfos().get(mCurPos).isShowLayer = true;
            mAppInfoAdapter.notifyItemChanged(mCurPos);
        } else {
            mAppInfoAdapter.getDiyAppInfos().get(mCurPos).isShowLayer = false;
            mAppInfoAdapter.notifyItemChanged(mCurPos);
            mAppInfoAdapter.getDiyAppInfos().get(position).isShowLayer = true;
            mAppInfoAdapter.notifyItemChanged(position);
            mCurPos = position;
        }
        boolean isDisplayingWindow = mLiDiyTab.getVisibility() == View.VISIBLE;
        MXLog.d(TAG, "diy-appItemOnclick 3333 isDisplayingWindow=" + isDisplayingWindow);
        if (isDisplayingWindow) {
            TmToast.Toast(mContext, mContext.getResources().getString(R.string.diy_upload_diy_app_loading_msg), Toast.LENGTH_SHORT);
        } else {
            mCurrentUpdateIconAppIndex = position;
            onClickAppView(position);
        }
    }

    /**
     * Relies on the grid adapter having been built from the same getLauncherApps list, so a grid
     * position indexes the same app here; an out-of-range position is caught and logged.
     */
    private void onClickAppView(int position) {
        try {
            List<DiyThemeAppInfo> appInfos = mDiyThemeLauncherManger.getLauncherApps();
            DiyThemeAppInfo app = appInfos.get(position);
            showGalleryView(app.key);
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "diy-onClickAppView position=" + position + " e=" + e.toString());
        }
    }

    /**
     * Does nothing while the tab panel is open. Otherwise it puts the gallery in icon-crop mode at
     * the manager's best icon size and names the crop after the app key.
     */
    private void showGalleryView(String fileName) {
        if (mDiyThemeTabStyleView != null && mLiDiyTab.getVisibility() == View.VISIBLE) {
            MXLog.d(TAG, "diy-showGalleryView mDiyThemeTabStyleView VISIBLE");
        } else {
            mDiyThemeGalleryView.setGalleryVisibility(View.VISIBLE);
            mDiyThemeGalleryView.setCropType(DiyThemeGalleryView.TYPE_CROP_ICON);
            mDiyThemeGalleryView.setCropImgHeight(mDiyThemeManger.getAppIconBestHeight());
            mDiyThemeGalleryView.setCropImgWidth(mDiyThemeManger.getAppIconBestWidth());
            // uploadCropAppIcon later strips the extension from the crop's file name to find the
            // app by key, so "clock.png" maps back to the app with key "clock".
            mDiyThemeGalleryView.setAppIconFileName(fileName);
            setGalleryListener();
            mDiyThemeGalleryView.setCorpAppIcon(true);
            mDiyThemeGalleryView.showGalleryView(DiyThemeGalleryView.TYPE_GALLERY_FOLDER);
        }
    }

    /**
     * Replaces any earlier listener each time the gallery opens for an icon crop.
     */
    private void setGalleryListener() {
        mDiyThemeGalleryView.setDiyThemeGalleryListener(new IDiyThemeGalleryListener() {

            @Override
            public void diyGalleryDismissBtnClick() {
                mDiyThemeGalleryView.setGalleryVisibility(View.GONE);
            }

            @Override
            public void diyGalleryCompleted(String imgFilePath, String imgFileName) {
                // Path and name are concatenated directly, so imgFilePath is expected to end with
                // a separator.
                String imgFile = String.format("%s%s", imgFilePath, imgFileName);
                MXLog.d(TAG, "diy1111-mDiyThemeGalleryView diyGalleryCompleted imgFile=" + imgFile);
                uploadCropAppIcon(imgFile, imgFileName);
            }

            @Override
            public void diyGalleryConfimBtnClick() {

            }
        });
    }

    /**
     * Posting through the handler makes the overlay change run on the handler's thread, whichever
     * thread the gallery callback arrives on.
     */
    private void uploadCropAppIcon(final String imgFile, final String imgFileName) {
        mDiyThemeDiyHander.post(new Runnable() {

            @Override
            public void run() {
                mDiyWaitView.setVisibility(View.VISIBLE);
            }
        });
        Thread uploadIconImgThread = new Thread() {
            @Override
            public void run() {
                try {
                    // The upload's timeout reuses the failure code, which only hides the overlay;
                    // reiecveUploadIconComplatedMsg removes it on success.
                    mDiyThemeDiyHander.sendEmptyMessageDelayed(MSG_UPLOAD_APP_ICON_FAILED, DIY_TIME_OUT_DELAY);
                    DiyUploadImgEntity imgEntity = mDiyThemeLauncherManger.upLoadLancherImg(imgFile, "icon");
                    // The key is the file name before its last dot: "clock.png" gives "clock". A
                    // name with no dot makes substring(0, -1) throw, which is caught below, so
                    // only the delayed timeout hides the overlay.
                    int index = imgFileName.lastIndexOf(".");
                    String key = imgFileName.substring(0, index);
                    MXLog.d(TAG, "diy-uploadCropAppIcon imgEntity=" + imgEntity + " key=" + key + " imgFileName=" + imgFileName);
                    List<DiyThemeAppInfo> appInfos = mDiyThemeLauncherManger.getLauncherApps();
                    if (imgEntity != null) {
                        MXLog.d(TAG, "diy-uploadCropAppIcon size=" + appInfos.size());
                        for (int i = 0; i < appInfos.size(); i++) {
                            DiyThemeAppInfo appInfo = appInfos.get(i);
                            MXLog.d(TAG, "diy-uploadCropAppIcon key=" + key + " appInfo=" + appInfo);
                            // Only the first app with a matching key gets the uploaded data and
                            // value and is saved as a user modification; the loop stops there.
                            if (key.equals(appInfo.key)) {
                                appInfo.data = imgEntity.data.data;
                                appInfo.value = imgEntity.data.value;
                                mDiyThemeLauncherManger.updateUserModifyApp(appInfo);
                                break;
                            }
                        }
                        // Copying into both folders lets updateAppIcon find the crop as an
                        // original to decorate and lets loadAppIcon see the generated icon as
                        // already cached.
                        DiyThemeUtils.copyFile(imgFile, DiyThemeConstants.DIY_THEME_LAUNCHER_DIY_ORIGINAL_ICON_PATH, imgFileName);
                        DiyThemeUtils.copyFile(imgFile, DiyThemeConstants.DIY_THEME_LAUNCHER_DIY_GENERATOR_ICON_PATH, imgFileName);
                        mDiyThemeDiyHander.sendEmptyMessage(MSG_UPLOAD_APP_ICON_COMPLATED);
                    } else {
                        // A null upload result sends failure at once; the delayed failure code
                        // also stays queued and hides the overlay again later.
                        mDiyThemeDiyHander.sendEmptyMessage(MSG_UPLOAD_APP_ICON_FAILED);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MXLog.e(TAG, "diy-uploadIconImgThread e=" + e.toString());
                }
            }
        };
        uploadIconImgThread.setName("uploadIconImgThread");
        uploadIconImgThread.start();
    }

    /**
     * Same pattern as the decoration adapter: adapter position i shows mDiyFontsItem[i], and later
     * calls only replace the path list.
     */
    private RecyclerView.Adapter getFontAdapter() {
        List<String> fontPaths = new ArrayList<>();
        for (int i = 0; i < mDiyFontsItem.size(); i++) {
            fontPaths.add(mDiyFontsItem.get(i).show);
        }
        if (fontAdapter == null) {
            fontAdapter = new DiyPopWindowFontAdapter(mContext, fontPaths);
            fontAdapter.setOnItemClickListener(new IDiyOnItemClickListener() {

                @Override
                public void onLongClick(int position) {
                    MXLog.d(TAG, "diy-fontAdapter  onLongClick position=" + position);
                    fontAdapterOnItemClick(position);
                }

                @Override
                public void onClick(int position) {
                    MXLog.d(TAG, "diy-fontAdapter  onClick position=" + position);
                    fontAdapterOnItemClick(position);
                }
            });
        } else {
            fontAdapter.setDatas(fontPaths);
        }
        return fontAdapter;
    }

    /**
     * Looks the font id up by position in mDiyFontsItem, which depends on the list and the adapter
     * being appended in the same order by loadedInitData and updateFontRes.
     */
    private void fontAdapterOnItemClick(int position) {
        MXLog.d(TAG, "diy-fontAdapterOnItemClick mIsloading=" + mIsloading);
        if (!mIsDecorating) {
            if (NetUtils.isConnected(mContext)) {
                String fontId = mDiyFontsItem.get(position).id;
                changeFont(fontId);
            } else {
                TmToast.Toast(mContext, mContext.getResources().getString(R.string.diy_pop_net_fail_msg), Toast.LENGTH_SHORT);
            }
        } else {
            DiyThemeToastUtil.showToast(mContext, mContext.getResources().getString(R.string.diy_tab_view_devorating_msg));
        }
    }

    /**
     * Records a statistics event, arms the font timeout and shows the overlay, then applies the
     * font on a worker thread. Completion arrives only through the loadedAppFont callback
     * registered in initListener; without it, only the 15000 ms timeout clears the busy state.
     */
    private void changeFont(final String fontId) {
        StatisticsAgent.onEvent("APP_DIY_Wallpaper_IconDiy_Font_BLY");
        mDiyThemeDiyHander.sendEmptyMessageDelayed(MSG_DIY_LOAD_FONT_FILE_TILE_TIME_OUT, DIY_TIME_OUT_DELAY);
        mIsDecorating = true;
        mDiyWaitView.setVisibility(View.VISIBLE);
        Thread onlineFontThread = new Thread() {
            @Override
            public void run() {
                // The app-name text is read first because the manager takes it together with the
                // font id.
                String fontContent = mDiyThemeLauncherManger.getLauncherDiyAppNames();
                mDiyThemeLauncherManger.setLauncherDiyAppFont(fontId, fontContent);
            }
        };
        onlineFontThread.setName("diyFontThread");
        onlineFontThread.start();
        // Runs right after the thread starts, without waiting for the font to finish loading.
        mDiyThemeTabStyleView.updateDisplayView(TAB_FONT_INDEX);
    }

    /**
     * Built once from DiyThemeUtils.getColors(); unlike the other tabs it has no data-replacement
     * branch, because the color tab has a single fixed page.
     */
    private RecyclerView.Adapter getColorAdapter() {
        if (colorAdapter == null) {
            colorAdapter = new DiyThemePopWindowColorAdapter(mContext,
                    DiyThemeUtils.getColors());
            colorAdapter.setDiyOnItemClickListener(new IDiyOnItemClickListener() {
                @Override
                public void onClick(int position) {
                    MXLog.d(TAG, "diy-colorAdapter  onClick position=" + position);
                    selectedColor(position);
                }

                @Override
                public void onLongClick(int position) {
                    MXLog.d(TAG, "diy-colorAdapter  onLongClick position=" + position);
                    selectedColor(position);
                }
            });
        }
        return colorAdapter;
    }

    /**
     * Prefixes the color entry at the tapped position with "#", stores it, and refreshes the grid
     * right away on the click's thread. Unlike decoration and font picks, it checks neither
     * mIsDecorating nor the network.
     */
    private void selectedColor(int position) {
        try {
            StatisticsAgent.onEvent("APP_DIY_Wallpaper_IconDiy_Colour_BLY");
            List<String> colors = DiyThemeUtils.getColors();
            String color = String.format("#%s", colors.get(position));
            mDiyThemeLauncherManger.setLauncherAppDiyTextColor(color);
            updateDiyView();
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "diy-selectedColor position=" + position + " e=" + e.toString());
        }
    }

    /**
     * Called on the loader thread for pages after the first. The color tab is given one total
     * page, so it never has more to load; an unknown index is only logged.
     */
    private void updateData(int page, int tabIndex) {
        MXLog.d(TAG, "diy-updateData page=" + page + " tabIndex= tabIndex=" + tabIndex);
        switch (tabIndex) {
            case TAB_DECORATE_INDEX:
                updateDecorateRes(page);
                break;

            case TAB_FONT_INDEX:
                updateFontRes(page);
                break;

            case TAB_COLOR_INDEX:
                break;

            default:
                MXLog.e(TAG, "diy-error tab index");
                break;

        }
    }

    /**
     * Appends only fonts not already present, per isFontListContainsObj, and sends just the new
     * preview paths. FAILED is chosen only when the page came back empty. For example, 10 items
     * with 3 already known append 7 and send SUCCESS with 7 paths; 10 known items send SUCCESS
     * with an empty list.
     */
    private void updateFontRes(int page) {
        try {
            List<DiyThemeFontItem> fontItems = mDiyThemeManger.requestDiyFontRes(page);
            List<String> fontPaths = new ArrayList<>();
            for (int i = 0; i < fontItems.size(); i++) {
                DiyThemeFontItem fontItem = fontItems.get(i);
                if (!DiyThemeUtils.isFontListContainsObj(mDiyFontsItem, fontItem)) {
                    mDiyFontsItem.add(fontItem);
                    fontPaths.add(fontItem.show);
                }
            }
            Message fontMsg = Message.obtain();
            // arg1 carries the tab index used to find the adapter, and obj carries the new paths;
            // the handler casts obj back to List<String>.
            fontMsg.what = fontItems.isEmpty() ? MSG_UPDATE_FONT_FAILED : MSG_UPDATE_FONT_SUCCESS;
            fontMsg.obj = fontPaths;
            fontMsg.arg1 = TAB_FONT_INDEX;
            mDiyThemeDiyHander.sendMessage(fontMsg);
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "updateFontRes e=" + e.toString());
        }
    }

    /**
     * Same de-duplicating append as updateFontRes, but FAILED is chosen only when the whole
     * accumulated list is empty, so an empty later page still sends SUCCESS with no paths. An
     * exception sends no message.
     */
    private void updateDecorateRes(int page) {
        try {
            List<DiyThemeLauncherIconDecorateItem> iconDecorateItems = mDiyThemeLauncherManger.requestLauncherIconDecorateItems(page);
            List<String> iconDecoratePaths = new ArrayList<>();
            for (int i = 0; i < iconDecorateItems.size(); i++) {
                DiyThemeLauncherIconDecorateItem item = iconDecorateItems.get(i);
                if (!DiyThemeUtils.isLauncherIconDecorateListContainsObj(mLauncherIconDecorateItems, item)) {
                    mLauncherIconDecorateItems.add(item);
                    iconDecoratePaths.add(item.show);
                }
            }
            Message decorateMsg = Message.obtain();
            decorateMsg.what = mLauncherIconDecorateItems.isEmpty() ? MSG_UPDATE_DECORATE_FAILED : MSG_UPDATE_DECORATE_SUCCESS;
            decorateMsg.obj = iconDecoratePaths;
            decorateMsg.arg1 = TAB_DECORATE_INDEX;
            mDiyThemeDiyHander.sendMessage(decorateMsg);
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "diy-updateDecorateRes e=" + e.toString());
        }
    }

    /**
     * Grid columns per tab: 3 for decorations, 3 for fonts and 5 for colors, placed at the TAB_*
     * positions initTabView expects.
     */
    private int[] getTabDisplayColumns() {
        int[] columns = new int[DIY_APP_TAB_NUM];
        columns[TAB_DECORATE_INDEX] = DIY_APP_TAB_ICON_DECORATE_DISPLAY_COLUMN;
        columns[TAB_FONT_INDEX] = DIY_APP_TAB_FONT_DISPLAY_COLUMN;
        columns[TAB_COLOR_INDEX] = DIY_APP_TAB_COLOR_DISPLAY_COLUMN;
        return columns;
    }

    /**
     * Runs the exit animation only when the panel is showing, so a second dismiss does not replay
     * it.
     */
    public void dismissPopWindow() {
        if (mDiyThemeTabStyleView != null && mLiDiyTab.getVisibility() == View.VISIBLE) {
            mDiyViewAnimation.doOutAnimation(mLiDiyTab);
        }
    }

    public boolean isTabStyleViewDisplaying() {
        return (mDiyThemeTabStyleView != null && mLiDiyTab.getVisibility() == View.VISIBLE);
    }

    /**
     * The left button defers to the jump listener. The right button needs a connection, then
     * switches both managers to DIY mode and saves the user-modified apps, font info and
     * decoration before calling rightBtnOnClick, and finally logs the number of modified apps.
     */
    private void initThemeBottomView() {
        mDiyThemeBottomView = (DiyThemeBottomView) findViewById(R.id.diy_launcher_upload_diy_bottom);
        mDiyThemeBottomView.setLeftBtnTxt(R.string.diy_last_txt);
        mDiyThemeBottomView.setRightBtnTxt(R.string.diy_launcher_upload_nest_txt);
        mDiyThemeBottomView.setLeftBtnListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mIDiyThemeJumpListener != null) {
                    mIDiyThemeJumpListener.leftBtnOnClick();
                }
            }
        });

        mDiyThemeBottomView.setRightBtnListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MXLog.d(TAG, "diy-setRightBtnListener 123 onClick");
                if (NetUtils.isConnected(mContext)) {
                    mDiyThemeManger.setLauncherIconDiyMode(true);
                    mDiyThemeLauncherManger.setDiyMode(true);
                    List<DiyThemeAppInfo> userModifyApps = mDiyThemeLauncherManger.getUserModifyAppList();
                    DiyThemeAppIconDecorate iconDecorate = mDiyThemeLauncherManger.getLauncherDiyIconDecoate();
                    mDiyThemeManger.saveLauncherDiyApp(getAppInfos(userModifyApps), getFontInfo(), iconDecorate);
                    if (mIDiyThemeJumpListener != null) {
                        mIDiyThemeJumpListener.rightBtnOnClick();
                    }
                    int modityNum = mDiyThemeLauncherManger.getUserModifyNum();
                    StatisticsAgent.onEvent(
                            "APP_DIY_Wallpaper_IconDiy_Upload_BLY",
                            "number",
                            modityNum + "");
                } else {
                    TmToast.Toast(mContext,
                            mContext.getResources().getString(R.string.diy_net_disconnect),
                            Toast.LENGTH_SHORT);
                }
            }
        });
        mDiyThemeBottomView.setLeftBtnEnable(true);
        mDiyThemeBottomView.setRightBtnEnable(true);
    }

    /**
     * Copies the list into an array in the same order; an empty list gives an empty array.
     */
    private DiyThemeAppInfo[] getAppInfos(List<DiyThemeAppInfo> diyAppInfos) {
        DiyThemeAppInfo[] apps = new DiyThemeAppInfo[diyAppInfos.size()];
        for (int i = 0; i < diyAppInfos.size(); i++) {
            apps[i] = diyAppInfos.get(i);
        }
        return apps;
    }

    /**
     * Packs the stored name color and font id into one object for saveLauncherDiyApp.
     */
    private DiyThemeAppFontInfo getFontInfo() {
        DiyThemeAppFontInfo fontInfo = new DiyThemeAppFontInfo();
        fontInfo.color = mDiyThemeLauncherManger.getLauncherAppDiyTextColor();
        fontInfo.fontId = mDiyThemeLauncherManger.getLauncherDiyAppFont();
        return fontInfo;
    }

    public void setDiyThemeBottomViewListener(IDiyThemeJumpListener listener) {
        mIDiyThemeJumpListener = listener;
    }

    /**
     * Only VISIBLE triggers the side effects, so each time the page is shown it records an entry
     * event, registers as the current page, restarts the icon load and re-registers the font
     * callback; hiding only hides the main layout.
     */
    public void setDiyViewVisibility(int visibility) {
        MXLog.d(TAG, "diy-setDiyViewVisibility aaa");
        mDiyMainLayout.setVisibility(visibility);
        if(visibility == View.VISIBLE){
            StatisticsAgent.onEvent("APP_DIY_Wallpaper_IconDiy_Enter_BLY");
            mDiyThemeManger.setCurrentDisplayPage(DiyThemeConstants.PAGE_LANCHER_DIY_UPLOAD);
            loadAppIcon();
            initListener();
        }
    }

    public boolean isDiyViewVisibility() {
        return mDiyMainLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows the overlay, disables the tabs and sets mIsloading on the calling thread, then
     * downloads on a worker thread every app icon whose generated file is missing, fetching it
     * from the app's value URL into key.png.
     */
    private void loadAppIcon() {
        mDiyWaitView.setVisibility(View.VISIBLE);
        mDiyThemeTabStyleView.setTabEnabled(false);
        mIsloading = true;
        Thread iconDiyThread = new Thread() {
            @Override
            public void run() {
                try {
                    // If the timeout fires first, the failure path runs. The later COMPLETE is
                    // still delivered because clearLoadMsg removes only queued codes, so
                    // receiveLoadedIconComplete runs afterwards as well.
                    mDiyThemeDiyHander.sendEmptyMessageDelayed(MSG_DIY_LOADED_ICON_TIME_OUT, DIY_TIME_OUT_DELAY);
                    List<DiyThemeAppInfo> apps = mDiyThemeLauncherManger.getLauncherApps();
                    for (int i = 0; i < apps.size(); i++) {
                        DiyThemeAppInfo app = apps.get(i);
                        String url = app.value;
                        String key = app.key;
                        String fileName = String.format("%s%s", key, ".png");
                        String fileStr = String.format("%s%s", DiyThemeConstants.DIY_THEME_LAUNCHER_DIY_GENERATOR_ICON_PATH, fileName);
                        MXLog.d(TAG, "diy-loadAppIcon url=" + url + " fileName=" + fileName + " fileStr=" + fileStr);
                        // Only download icons that are not cached yet
                        if (!DiyThemeUtils.isFileExists(fileStr)) {
                            DiyThemeUtils.downLoadFile(url, DiyThemeConstants.DIY_THEME_LAUNCHER_DIY_GENERATOR_ICON_PATH, fileName);
                        }
                    }
                    mDiyThemeDiyHander.sendEmptyMessage(MSG_DIY_LOADED_ICON_COMPLETE);
                } catch (Exception e) {
                    e.printStackTrace();
                    MXLog.e(TAG, "diy-loadAppIcon e=" + e.toString());
                    mDiyThemeDiyHander.sendEmptyMessage(MSG_DIY_LOADED_ICON_FAILED);
                }
            }
        };
        iconDiyThread.setName("iconDiyThread");
        iconDiyThread.start();
    }

    /**
     * The manager calls loadedAppFont when a font change finishes; the delay keeps the overlay up
     * 2000 ms more before receiveLoadedFontFileCompleteMsg runs.
     */
    private void initListener() {
        mDiyThemeLauncherManger.setIDiyLauncherUiListener(new IDiyLauncherUiListener() {
            @Override
            public void loadedAppFont() {
                mDiyThemeDiyHander.sendEmptyMessageDelayed(MSG_DIY_LOAD_FONT_FILE_COMPLETE, DIY_DECORATE_DELAY_TIME);
            }
        });
    }

    /**
     * Builds and shows the panel: the height is half the screen (a 1920 px screen gives 960 px).
     * The listeners are installed before initTabView, and the page counts are ordered decoration,
     * font, then a fixed 1 for color, matching the TAB_* indices.
     */
    private void receiveInitTabPopWindowsSuccessMsg() {
        try {
            clearInitTabPopWindowMsg();
            int tabViewHeight = mScreenHeight / 2;
            setDiyRecyclerViewLoadListener();
            setClosePopWindowListener();
            int[] totalPages = new int[]{
                    mDiyThemeLauncherManger.getLauncherIconDecorateTotalPages(),
                    mDiyThemeManger.getFontResTotalPages(), 1
            };
            mDiyThemeTabStyleView.initTabView(tabViewHeight, DIY_APP_TAB_NUM, getTabTitles(), getTabImgs(), mTabPopWindowAdapters, getTabDisplayColumns(), totalPages);
            mDiyViewAnimation.doInAnimation(mLiDiyTab);
            // Also clears the busy flag and overlay, whether or not a decoration or font change
            // was pending.
            mIsDecorating = false;
            mDiyWaitView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "diy-receiveInitTabPopWindowsMsg e=" + e.toString());
        }
    }

    /**
     * Drops any duplicate init result still queued, so a second panel load's result is not handled
     * twice.
     */
    private void clearInitTabPopWindowMsg() {
        if (mDiyThemeDiyHander.hasMessages(MSG_INIT_TAB_POP_WINDOW_SUCCESS)) {
            mDiyThemeDiyHander.removeMessages(MSG_INIT_TAB_POP_WINDOW_SUCCESS);
        }
        if (mDiyThemeDiyHander.hasMessages(MSG_INIT_TAB_POP_WINDOW_FAILED)) {
            mDiyThemeDiyHander.removeMessages(MSG_INIT_TAB_POP_WINDOW_FAILED);
        }
    }

    /**
     * Animates the panel out and reports the failure in a toast; the adapter list keeps whatever
     * loadedInitData left in it.
     */
    private void receiveInitTabPopWindowsMsgFailed() {
        clearInitTabPopWindowMsg();
        mDiyViewAnimation.doOutAnimation(mLiDiyTab);
        TmToast.Toast(mContext, mContext.getResources().getString(R.string.diy_pop_init_tab_windows_fail_msg), Toast.LENGTH_SHORT);
    }

    /**
     * The tab view asks for a page of a tab when it needs more; a request for page 1 would rebuild
     * all three tabs through loadedInitData.
     */
    private void setDiyRecyclerViewLoadListener() {
        mDiyThemeTabStyleView.setDiyRecyclerViewLoadListener(new IDiyTabRecyclerViewLoadListener() {

            @Override
            public void loadedData(int page, int position) {
                MXLog.d(TAG, "diy-loadedData page=" + page + " position=" + position);
                loadedTabPopWindowData(page, position);
            }
        });
    }

    private void setClosePopWindowListener() {
        mDiyThemeTabStyleView.settCloseImgViewListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MXLog.d(TAG, "diy-setClosePopWindowListener onClick");
                mDiyViewAnimation.doOutAnimation(mLiDiyTab);
            }
        });
    }

    /**
     * Title resources are placed at the TAB_* positions so titles line up with the adapters and
     * column counts.
     */
    private int[] getTabTitles() {
        int[] titles = new int[DIY_APP_TAB_NUM];
        titles[TAB_DECORATE_INDEX] = R.string.diy_pop_window_decorate_title;
        titles[TAB_FONT_INDEX] = R.string.diy_pop_window_font_title;
        titles[TAB_COLOR_INDEX] = R.string.diy_pop_window_color_title;
        return titles;
    }

    /**
     * Selector drawables are indexed the same way as the titles.
     */
    private Drawable[] getTabImgs() {
        Drawable[] imgs = new Drawable[DIY_APP_TAB_NUM];
        imgs[TAB_DECORATE_INDEX] = mContext.getResources().getDrawable(
                R.drawable.diy_tab_pop_window_decorate_selector);
        imgs[TAB_FONT_INDEX] = mContext.getResources().getDrawable(
                R.drawable.diy_tab_pop_window_font_selector);
        imgs[TAB_COLOR_INDEX] = mContext.getResources().getDrawable(
                R.drawable.diy_tab_pop_window_color_selector);
        return imgs;
    }

    /**
     * Casts the adapter at the tab index to the image adapter, appends the new paths and hands it
     * back to the tab view. A wrong index makes the cast throw, which is caught and logged.
     */
    private void receiveUpdateIconDecorateSuccessMsg(int tabIndex, List<String> iconPaths) {
        try {
            clearUpdateDecorateMsg();
            DiyPopWindowImgAdapter iconImgAdapter = (DiyPopWindowImgAdapter) mTabPopWindowAdapters.get(tabIndex);
            iconImgAdapter.updateData(iconPaths);
            mDiyThemeTabStyleView.updateData(iconImgAdapter, tabIndex);
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "diy-receiveUpdateDecorateSuccessMsg e=" + e.toString());
        }
    }

    private void clearUpdateDecorateMsg() {
        if (mDiyThemeDiyHander.hasMessages(MSG_UPDATE_DECORATE_SUCCESS)) {
            mDiyThemeDiyHander.removeMessages(MSG_UPDATE_DECORATE_SUCCESS);
        }
        if (mDiyThemeDiyHander.hasMessages(MSG_UPDATE_DECORATE_FAILED)) {
            mDiyThemeDiyHander.removeMessages(MSG_UPDATE_DECORATE_FAILED);
        }
    }

    /**
     * An empty or failed page leaves the adapter unchanged; only queued duplicates are removed.
     */
    private void receiveUpdateDecorateFailedMsg() {
        clearUpdateDecorateMsg();
    }

    /**
     * Font counterpart of the decoration update: casts the tab's adapter to the font adapter,
     * appends only the new paths and refreshes the tab view.
     */
    private void receiveUpdateFontSuccessMsg(int tabIndex, List<String> fontPaths) {
        try {
            clearUpdateFontMsg();
            DiyPopWindowFontAdapter fongImgAdapter = (DiyPopWindowFontAdapter) mTabPopWindowAdapters.get(tabIndex);
            fongImgAdapter.updateData(fontPaths);
            mDiyThemeTabStyleView.updateData(fongImgAdapter, tabIndex);
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "diy-receiveUpdateFontSuccessMsg e=" + e.toString());
        }
    }

    private void clearUpdateFontMsg() {
        if (mDiyThemeDiyHander.hasMessages(MSG_UPDATE_FONT_SUCCESS)) {
            mDiyThemeDiyHander.removeMessages(MSG_UPDATE_FONT_SUCCESS);
        }
        if (mDiyThemeDiyHander.hasMessages(MSG_UPDATE_FONT_FAILED)) {
            mDiyThemeDiyHander.removeMessages(MSG_UPDATE_FONT_FAILED);
        }
    }

    private void receiveUpdateFontFailedMsg() {
        clearUpdateFontMsg();
    }

    /**
     * Removes the pending font timeout so it cannot fire after success, clears both busy flags,
     * and refreshes the grid so the new typeface is applied.
     */
    private void receiveLoadedFontFileCompleteMsg() {
        clearFontMsg();
        mIsloading = false;
        mDiyWaitView.setVisibility(View.GONE);
        mIsDecorating = false;
        mDiyWaitView.setVisibility(View.GONE);
        updateDiyView();
    }

    private void clearFontMsg() {
        if (mDiyThemeDiyHander.hasMessages(MSG_DIY_LOAD_FONT_FILE_COMPLETE)) {
            mDiyThemeDiyHander.removeMessages(MSG_DIY_LOAD_FONT_FILE_COMPLETE);
        }
        if (mDiyThemeDiyHander.hasMessages(MSG_DIY_LOAD_FONT_FILE_TILE_TIME_OUT)) {
            mDiyThemeDiyHander.removeMessages(MSG_DIY_LOAD_FONT_FILE_TILE_TIME_OUT);
        }
    }

    /**
     * Marks that an upload succeeded, which suppresses the tip toast on later decoration
     * completions, and cancels the upload's delayed timeout.
     */
    private void reiecveUploadIconComplatedMsg() {
        isCropAppIcon = true;
        if (mDiyThemeDiyHander != null) {
            if (mDiyThemeDiyHander.hasMessages(MSG_UPLOAD_APP_ICON_FAILED)) {
                mDiyThemeDiyHander.removeMessages(MSG_UPLOAD_APP_ICON_FAILED);
            }
        }
        // Without a chosen decoration just refresh; otherwise reapply the chosen decoration
        if (mSelectedAppIconIndex == DIY_NO_SELECTED_APP_ICON) {
            updateDiyView();
        } else {
            selectedIcon(mSelectedAppIconIndex);
        }
    }

    /**
     * Builds the grid adapter from the manager's apps as they are at inflation and lays them out
     * five per row; both tap gestures go to appItemOnclick.
     */
    private void initRecycler() {
        List<DiyThemeAppInfo> apps = mDiyThemeLauncherManger.getLauncherApps();
        mAppInfoAdapter = new DiyThemeLauncherAppInfoAdapter(mContext, apps);
        mAppInfoAdapter.setDiyMode(true);
        mAppInfoAdapter.setDiyOnItemClickListener(new IDiyOnItemClickListener() {

            @Override
            public void onLongClick(int position) {
                MXLog.d(TAG, "diy-setDiyOnItemClickListener onLongClick");
                appItemOnclick(position);
            }

            @Override
            public void onClick(int position) {
                MXLog.d(TAG, "diy-setDiyOnItemClickListener onClick mIsloading=" + mIsloading);
                appItemOnclick(position);

            }
        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, DIY_APP_DISPLAY_COLUMN);
        mDiyAppInfoRecyclerView.setLayoutManager(gridLayoutManager);
        mDiyAppInfoRecyclerView.setAdapter(mAppInfoAdapter);
    }

    /**
     * Re-enables the tabs and refreshes the grid; updateDiyView then hides the overlay and clears
     * mIsloading.
     */
    private void receiveLoadedIconComplete() {
        clearLoadMsg();
        mDiyThemeTabStyleView.setTabEnabled(true);
        updateDiyView();
    }

    private void clearLoadMsg() {
        if (mDiyThemeDiyHander.hasMessages(MSG_DIY_LOADED_ICON_COMPLETE)) {
            mDiyThemeDiyHander.removeMessages(MSG_DIY_LOADED_ICON_COMPLETE);
        }
        if (mDiyThemeDiyHander.hasMessages(MSG_DIY_LOADED_ICON_FAILED)) {
            mDiyThemeDiyHander.removeMessages(MSG_DIY_LOADED_ICON_FAILED);
        }
        if (mDiyThemeDiyHander.hasMessages(MSG_DIY_LOADED_ICON_TIME_OUT)) {
            mDiyThemeDiyHander.removeMessages(MSG_DIY_LOADED_ICON_TIME_OUT);
        }
    }

    /**
     * Used for both failure and timeout: it re-enables the tabs and ends loading without
     * refreshing the grid, so icons that were not downloaded stay as they were.
     */
    private void receiveLoadedIconFailMsg() {
        clearLoadMsg();
        mDiyThemeTabStyleView.setTabEnabled(true);
        mIsloading = false;
        mDiyWaitView.setVisibility(View.GONE);

    }

    /**
     * Shows the decoration tab, clears the busy state and redraws the grid with the regenerated
     * icons; until an upload has succeeded it also shows a tip toast.
     */
    private void receiveUpdateIconCompeleMsg() {
        clearUpdateMsg();
        mDiyThemeTabStyleView.updateDisplayView(TAB_DECORATE_INDEX);
        mIsDecorating = false;
        mDiyWaitView.setVisibility(View.GONE);
        updateDiyView();
        if (!isCropAppIcon) {
            TmToast.Toast(mContext, mContext.getResources().getString(R.string.diy_launcher_no_choice_msg_tips), Toast.LENGTH_SHORT);
        }
    }

    private void clearUpdateMsg() {
        if (mDiyThemeDiyHander.hasMessages(MSG_DIY_UPDATE_ICON_COMPLETE)) {
            mDiyThemeDiyHander.removeMessages(MSG_DIY_UPDATE_ICON_COMPLETE);
        }
        if (mDiyThemeDiyHander.hasMessages(MSG_DIY_UPDATE_ICON_FAILED)) {
            mDiyThemeDiyHander.removeMessages(MSG_DIY_UPDATE_ICON_FAILED);
        }
        if (mDiyThemeDiyHander.hasMessages(MSG_DIY_UPDATE_ICON_TIME_OUT)) {
            mDiyThemeDiyHander.removeMessages(MSG_DIY_UPDATE_ICON_TIME_OUT);
        }
    }

    /**
     * Clears only the busy state and overlay; generated icons written before the failure stay on
     * disk.
     */
    private void receiveUpdateIconFailMsg() {
        clearUpdateMsg();
        mIsDecorating = false;
        mDiyWaitView.setVisibility(View.GONE);
    }

    /**
     * As an inner class it holds a reference to this view. It dispatches each code to its receive
     * method on the constructing thread's Looper, and the casts of msg.obj rely on the update
     * methods always putting a List<String> there.
     */
    class DiyThemeDiyHander extends Handler {
        @Override
        public void handleMessage(Message msg) {
            MXLog.d(TAG, "diy-receive msg=" + msg.what);
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DIY_LOAD_FONT_FILE_COMPLETE:
                    receiveLoadedFontFileCompleteMsg();
                    break;

                // Same reset as a completed font load, but without refreshing the grid, so no new
                // typeface is applied.
                case MSG_DIY_LOAD_FONT_FILE_TILE_TIME_OUT:
                    clearFontMsg();
                    mIsloading = false;
                    mDiyWaitView.setVisibility(View.GONE);
                    mIsDecorating = false;
                    mDiyWaitView.setVisibility(View.GONE);
                    break;

                case MSG_UPLOAD_APP_ICON_COMPLATED:
                    reiecveUploadIconComplatedMsg();
                    break;

                // Both a null upload result and the 15000 ms timeout arrive here; only the overlay
                // is hidden, and the busy flags are left as they are.
                case MSG_UPLOAD_APP_ICON_FAILED:
                    mDiyWaitView.setVisibility(View.GONE);
                    break;

                case MSG_DIY_LOADED_ICON_COMPLETE:
                    receiveLoadedIconComplete();
                    break;

                case MSG_DIY_LOADED_ICON_FAILED:
                // Failure and timeout share one handler, so a timeout is treated exactly like a
                // download error.
                case MSG_DIY_LOADED_ICON_TIME_OUT:
                    receiveLoadedIconFailMsg();
                    break;

                case MSG_DIY_UPDATE_ICON_COMPLETE:
                    receiveUpdateIconCompeleMsg();
                    break;

                case MSG_DIY_UPDATE_ICON_FAILED:
                case MSG_DIY_UPDATE_ICON_TIME_OUT:
                    receiveUpdateIconFailMsg();
                    break;

                case MSG_UPDATE_FONT_SUCCESS:
                    int tabIndex = msg.arg1;
                    List<String> fontPaths = (List<String>) msg.obj;
                    receiveUpdateFontSuccessMsg(tabIndex, fontPaths);
                    break;

                case MSG_UPDATE_FONT_FAILED:
                    receiveUpdateFontFailedMsg();
                    break;

                case MSG_UPDATE_DECORATE_SUCCESS:
                    List<String> iconPaths = (List<String>) msg.obj;
                    int iconPathsTabIndex = msg.arg1;
                    receiveUpdateIconDecorateSuccessMsg(iconPathsTabIndex, iconPaths);
                    break;

                case MSG_UPDATE_DECORATE_FAILED:
                    receiveUpdateDecorateFailedMsg();
                    break;

                case MSG_INIT_TAB_POP_WINDOW_SUCCESS:
                    receiveInitTabPopWindowsSuccessMsg();
                    break;

                case MSG_INIT_TAB_POP_WINDOW_FAILED:
                    receiveInitTabPopWindowsMsgFailed();
                    break;

                default:
                    MXLog.e(TAG, "diy-error msg=" + msg.what);
                    break;
            }
        }
    }
}
