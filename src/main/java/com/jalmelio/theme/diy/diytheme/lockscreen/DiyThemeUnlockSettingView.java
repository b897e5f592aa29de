/*
 * Runs the editing screen for the lock-screen unlock prompt, where the user types the unlock text
 * and picks its font or colour in a two-tab pop view. Font pages are requested from
 * DiyThemeManger, and FontListener receives them. The first page builds the font and colour
 * adapters and opens the pop view; later pages are appended to the font tab. Picking a font shows
 * a wait overlay, starts a timeout message and asks both managers for the font on a background
 * thread. The lock-screen manager's loaded callback then reaches the handler, which applies the
 * typeface and cancels the timeout. The views are looked up in onFinishInflate, so they are only
 * usable after inflation.
 */
package com.jalmelio.theme.diy.diytheme.lockscreen;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalmelio.common.utils.NetUtils;
import com.jalmelio.theme.diy.R;
import com.jalmelio.theme.diy.diytheme.DiyThemeManger;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeFontItem;
import com.jalmelio.theme.diy.diytheme.interfaces.IDiyFontUiListener;
import com.jalmelio.theme.diy.diytheme.interfaces.IDiyOnItemClickListener;
import com.jalmelio.theme.diy.diytheme.interfaces.IDiyTabRecyclerViewLoadListener;
import com.jalmelio.theme.diy.diytheme.lockscreen.interfaces.IDiyLockScreenUiListener;
import com.jalmelio.theme.diy.diytheme.lockscreen.interfaces.IDiyUnlockSetListener;
import com.jalmelio.theme.diy.diytheme.utils.DiyThemeConstants;
import com.jalmelio.theme.diy.diytheme.utils.DiyThemeUtils;
import com.jalmelio.theme.diy.diytheme.utils.DiyViewAnimation;
import com.jalmelio.theme.diy.diytheme.view.DiyTabStylePopView;
import com.jalmelio.theme.diy.diytheme.view.adapter.DiyPopWindowColorAdapter;
import com.jalmelio.theme.diy.diytheme.view.adapter.DiyPopWindowFontAdapter;
import com.jalmelio.theme.diy.diytheme.view.interfaces.IDiyThemeTabStyleViewListener;
import com.jalmelio.theme.diy.statistic.StatisticsAgent;
import com.jalmelio.theme.diy.utils.MXLog;
import com.jalmelio.theme.diy.utils.TmToast;

import java.util.ArrayList;
import java.util.List;

public class DiyThemeUnlockSettingView extends RelativeLayout {
    private static final String TAG = "DiyThemeUnlockSettingView";
    private static final int TAB_FONT_INDEX = 0;
    private static final int TAB_COLOR_INDEX = 1;
    /**
     * The font tab is index 0, and it is also the tab that later font pages are pushed into.
     */
    private static final int DEFAULT_TAB_INDEX = TAB_FONT_INDEX;
    /**
     * Derived from the last tab index, so two tabs: font and colour.
     */
    private static final int TAB_NUM = TAB_COLOR_INDEX + 1;
    private static final int FONT_DISPLAY_COLUMN = 3;
    private static final int COLOR_DISPLAY_COLUMN = 5;
    private static final int TAB_POP_WINDOW_HEIGHT = 800;
    /**
     * TAB对应页面的初始值及第一页的值
     */
    private static final int FRIST_PAGE_INDEX = 1;
    /**
     * 字体下载信息加载完毕
     */
    private static final int MSG_DIY_LOAD_FONT_FILE_COMPLETE = 20;
    /**
     * 字体下载超时
     */
    private static final int MSG_DIY_LOAD_FONT_FILE_TILE_OUT = 21;
    /**
     * 更新字体数据成功
     */
    private static final int MSG_UPDATE_FONT_SUCCESS = 22;
    /**
     * 更新字体数据失败
     */
    private static final int MSG_UPDATE_FONT_FAILED = 23;
    /**
     * 初始化 Tab窗口 数据成功
     */
    private static final int MSG_INIT_TAB_POP_WINDOW_SUCCESS = 24;
    /**
     * 初始化 Tab窗口 数据失败
     */
    private static final int MSG_INIT_TAB_POP_WINDOW_FAILED = 25;
    /**
     * Delay in milliseconds after a font pick before the wait overlay is dropped and a failure
     * toast is shown, unless the loaded-font message arrives first.
     */
    private static final int DIY_TIME_OUT_DELAY = 2000;
    private View mTabLayoutContainer;
    private DiyTabStylePopView mDiyThemeTabStyleView;
    private DiyViewAnimation mDiyViewAnimation;
    private int mScreenHeight;
    private DiyThemeManger mDiyThemeManger;
    private DiyThemeLockScreenManger mDiyThemeLockScreenManger;
    private Context mContext;
    private IDiyUnlockSetListener mIDiyUnlockSetListener;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the
     * constructing thread, normally the UI thread. Callbacks that post to it from other threads
     * are therefore handled on that thread.
     */
    private DiyThemeUnlockSettingHander mDiyThemeUnlockSettingHander;
    /**
     * Font items in the order their pages arrived. selectedFont indexes this list with the clicked
     * adapter position.
     */
    private List<DiyThemeFontItem> mDiyFontsItems = new ArrayList<>();
    private DiyPopWindowFontAdapter mDiyPopWindowFontAdapter;

    /**
     * Adapters passed to the tab view in tab order: font at index 0, colour at index 1. The list
     * is rebuilt on every first-page reply.
     */
    private List<RecyclerView.Adapter> mTabPopWindowAdapters = new ArrayList<RecyclerView.Adapter>();
    // 自定义锁屏解锁设置相关
    private RelativeLayout mUnlcokWaitLayout;
    private RelativeLayout mUnlockSettingMainView;
    private DiyThemeUnlockView mDiyThemeUnlockView;
    private EditText mDiyUnlockContextEdit;
    private InputMethodManager mInputMethodManager;


    public DiyThemeUnlockSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mDiyViewAnimation = new DiyViewAnimation();
        mScreenHeight = getResources().getDisplayMetrics().heightPixels;
        mDiyThemeManger = DiyThemeManger.getInstance(mContext);
        // Registers the receiver of font-page results. Every requestFontRes call in this class
        // uses the unlock-setting index, so its reply is expected back here.
        mDiyThemeManger.setLockScreenUnlockFontUiListener(new FontListener());
        mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The handler is assigned before the lock-screen listener is registered, so a loaded
        // callback that fires right after registration finds it set.
        mDiyThemeUnlockSettingHander = new DiyThemeUnlockSettingHander();
        initDiyThemeLockScreenManger();
    }

    private void initDiyThemeLockScreenManger() {
        mDiyThemeLockScreenManger = DiyThemeLockScreenManger.getInstance(mContext);
        mDiyThemeLockScreenManger
                .setIDiyLockScreenUnLockUiListener(new IDiyLockScreenUiListener() {

                    @Override
                    public void loadedNumLockFontFile() {
                    }

                    @Override
                    public void loadedUnLockFontFile() {
                        // Posts instead of touching views directly, because the callback may run
                        // off the UI thread; the handler moves the work onto its own looper.
                        mDiyThemeUnlockSettingHander
                                .sendEmptyMessage(MSG_DIY_LOAD_FONT_FILE_COMPLETE);
                    }
                });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        MXLog.d(TAG, "dbg-onFinishInflate");
        // Child views exist only once inflation has finished, so every findViewById lookup is done
        // here rather than in the constructor.
        initView();
    }

    private void initView() {
        initWaitLayout();
        mTabLayoutContainer = findViewById(R.id.diy_theme_unlock_setting_tablayout_container);
        mDiyThemeTabStyleView = (DiyTabStylePopView) findViewById(R.id.diy_unlock_set_tab_view);
        mDiyThemeTabStyleView.setDiyThemeTabStyleViewListener(new IDiyThemeTabStyleViewListener() {
            @Override
            public void reloadBtnOnClick() {
                MXLog.d(TAG, "dbg-reloading");
                // Retries from page 1, after the tab view shows its network-error state on an
                // empty reply.
                mDiyThemeManger.requestFontRes(FRIST_PAGE_INDEX, DiyThemeManger.FONT_LOCK_SCREEN_UNLOCK_SETTING_INDEX);
            }
        });

        initDiyUnlockContextEdit();
        initUnlockView();
    }

    private void initWaitLayout() {
        mUnlcokWaitLayout = (RelativeLayout) findViewById(R.id.diy_theme_lock_screen_unlock_set_wait_layout);
        mUnlcokWaitLayout.setVisibility(GONE);
        // The listener only logs, but attaching it makes the overlay clickable, so taps are
        // consumed while a font loads instead of reaching the views beneath.
        mUnlcokWaitLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                MXLog.d(TAG, "dbg-mUnlcokWaitLayout onClick");

            }
        });
    }

    private void initDiyUnlockContextEdit() {
        mDiyUnlockContextEdit = (EditText) findViewById(R.id.diy_theme_unlock_context_edit);

        mDiyUnlockContextEdit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the text field requests the first font page, which opens the pop view
                // once a non-empty reply arrives.
                mDiyThemeManger.requestFontRes(FRIST_PAGE_INDEX, DiyThemeManger.FONT_LOCK_SCREEN_UNLOCK_SETTING_INDEX);
            }
        });

        mDiyUnlockContextEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String unLockContext = s.toString();
                // The text is stored on every change, even when it is not valid unlock content.
                mDiyThemeLockScreenManger.setUnlockTxt(unLockContext);
                // For valid text with a font already chosen, the font is requested again with the
                // new text. With no font chosen, only the text is stored.
                if (mDiyThemeLockScreenManger.isValidUnlockContext(unLockContext)) {
                    String fontId = mDiyThemeLockScreenManger.getUnlockFontId();
                    if (fontId != null && !fontId.isEmpty()) {
                        startOnlineFontThread(fontId, unLockContext);
                    }
                }
                // The statistics event fires on every text change, valid or not.
                StatisticsAgent.onEvent("APP_DIY_Locker_Unlock_Content_BLY");
            }
        });

    }

    private void startOnlineFontThread(final String fontId, final String context) {
        MXLog.d(TAG, "dbg-startOnlineFontThread fontId=" + fontId + " context="
                + context);
        // An empty or null id starts no thread. selectedFont relies on this when the position is
        // out of range.
        if (fontId != null && !fontId.isEmpty()) {

            // Both manager calls run on a named background thread so they stay off the UI thread.
            // Completion is reported later through the loadedUnLockFontFile callback, not by this
            // thread.
            Thread onlineFontThread = new Thread() {
                public void run() {
                    mDiyThemeLockScreenManger.setUnlockFont(fontId, context);
                    // The URL is read only after the lock-screen manager's setUnlockFont returns,
                    // so this call sees whatever value that call left behind.
                    mDiyThemeManger.setUnlockFont(fontId, mDiyThemeLockScreenManger.getUnlockFontUrl());
                }
            };
            onlineFontThread.setName("onlineFontThread");
            onlineFontThread.start();
        }
    }

    private void initUnlockView() {

        mDiyThemeUnlockView = (DiyThemeUnlockView) findViewById(R.id.diy_lock_screen_unlock_setting);

        // Applies the stored zoom scale once at setup; setUnlockSettingViewVisibility applies it
        // again each time the screen is shown.
        mDiyThemeUnlockView.setUnlockView(mDiyThemeLockScreenManger
                .getUnlockTextZoomScale());

        mUnlockSettingMainView = (RelativeLayout) findViewById(R.id.diy_lock_screen_unlock_setting_main_scerrn_layout);

        mUnlockSettingMainView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                exitUnlockSetting();
            }
        });
    }

    private void exitUnlockSetting() {
        String unlockTxt = mDiyThemeLockScreenManger.getUnlockTxt();
        MXLog.d(TAG, "dbg-mUnlockSettingMainView onClick dddd unlockTxt="
                + unlockTxt);
        // With no listener set, leaving the screen only logs: the keyboard stays up and no
        // completion is reported.
        if (mIDiyUnlockSetListener != null) {
            mIDiyUnlockSetListener.setUnlockCompleted();

            hideSoftInputFromWindow();

        }
    }

    public void setUnlockSettedListener(IDiyUnlockSetListener iDiyUnlockSetListener) {
        mIDiyUnlockSetListener = iDiyUnlockSetListener;
    }

    /**
     * 显示Tab弹出窗口
     */
    public void showTabPopWindow(View parent) {
        MXLog.d(TAG, "dbg-showTabPopWindow aaaabbbbb");
        // Asks for page 1 only. The pop view is opened later by FontListener, and only if the
        // reply holds at least one item.
        mDiyThemeManger.requestFontRes(FRIST_PAGE_INDEX, DiyThemeManger.FONT_LOCK_SCREEN_UNLOCK_SETTING_INDEX);
    }

    /**
     * 选择指定字体
     */
    private synchronized void selectedFont(int position) {
        try {
            // The overlay comes up before any work starts and stays until either the loaded
            // message or the timeout hides it.
            mUnlcokWaitLayout.setVisibility(VISIBLE);
            StatisticsAgent.onEvent("APP_DIY_Locker_Unlock_Font_BLY");
            // The timeout is posted before the font thread starts, so the completion message,
            // which can only follow the thread's work, can always find and remove it. For example,
            // if no callback arrives within 2000 ms, the overlay is hidden and the failure toast
            // appears.
            mDiyThemeUnlockSettingHander.sendEmptyMessageDelayed(MSG_DIY_LOAD_FONT_FILE_TILE_OUT,
                    DIY_TIME_OUT_DELAY);
            String fontId = "";

            // A position past the loaded items leaves fontId empty. No thread starts, and only the
            // timeout ends the wait, after 2000 ms.
            if (mDiyFontsItems.size() > position) {
                fontId = mDiyFontsItems.get(position).id;
            }

            startOnlineFontThread(fontId, mDiyUnlockContextEdit.getText().toString());

            // Refreshes the font tab's display after each pick.
            mDiyThemeTabStyleView.updateDisplayView(TAB_FONT_INDEX);
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "dbg-selectedFont position=" + position + " e=" + e.toString());
        }
    }

    private RecyclerView.Adapter getColorAdapter() {
        DiyPopWindowColorAdapter colorAdapter = new DiyPopWindowColorAdapter(mContext, DiyThemeUtils.getColors());
        // A click and a long click do the same thing.
        colorAdapter.setDiyOnItemClickListener(new IDiyOnItemClickListener() {
            @Override
            public void onClick(int position) {
                MXLog.d(TAG, "dbg-colorAdapter  onClick position=" + position);
                selectedColor(position);
            }

            @Override
            public void onLongClick(int position) {
                MXLog.d(TAG, "dbg-colorAdapter  onLongClick position=" + position);
                selectedColor(position);
            }
        });
        return colorAdapter;
    }

    private void selectedColor(int position) {
        try {
            StatisticsAgent.onEvent("APP_DIY_Locker_Unlock_Colour_BLY");
            List<String> colors = DiyThemeUtils.getColors();
            // Colour entries are stored without the hash sign; one is prefixed before parsing, so
            // an entry such as FF0000 becomes #FF0000. The manager receives the bare entry.
            String color = String.format("#%s", colors.get(position));
            mDiyUnlockContextEdit.setTextColor(Color.parseColor(color));

            mDiyThemeManger.setUnlockColor(colors.get(position));
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "dbg-selectedColor position=" + position + " e=" + e.toString());
        }
    }

    private int[] getTabDisplayColumns() {
        // Grid column counts per tab, in the same font-then-colour order as the titles, images and
        // adapters.
        return new int[]{FONT_DISPLAY_COLUMN, COLOR_DISPLAY_COLUMN};
    }

    public void dismissPopWindow() {
        // Animates out only when the container is visible, so repeated calls do nothing.
        if (mTabLayoutContainer != null && mTabLayoutContainer.getVisibility() == View.VISIBLE) {
            mDiyViewAnimation.doOutAnimation(mTabLayoutContainer);
        }
    }

    public boolean isDisplayTabStyleView() {
        return mTabLayoutContainer != null
                && mTabLayoutContainer.getVisibility() == View.VISIBLE;
    }

    private void setDiyRecyclerViewLoadListener() {
        mDiyThemeTabStyleView
                .setDiyRecyclerViewLoadListener(new IDiyTabRecyclerViewLoadListener() {
                    @Override
                    public void loadedData(int page, int position) {
                        MXLog.d(TAG, "dbg-loadedData page=" + page + " position="
                                + position);
                        // Requests whichever page the tab view asks for when it loads more. The
                        // reply goes through the non-first-page branch of FontListener.
                        mDiyThemeManger.requestFontRes(page, DiyThemeManger.FONT_LOCK_SCREEN_UNLOCK_SETTING_INDEX);
                    }
                });
    }

    private void setClosePopWindowListener() {
        mDiyThemeTabStyleView.settCloseImgViewListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MXLog.d(TAG, "dbg-setClosePopWindowListener onClick");
                // Closing the pop view also leaves the unlock setting, reporting completion and
                // hiding the keyboard when a listener is set.
                mDiyViewAnimation.doOutAnimation(mTabLayoutContainer);
                exitUnlockSetting();
            }
        });
    }

    private int[] getTabTitles() {
        return new int[]{R.string.diy_pop_window_font_title,
                R.string.diy_pop_window_color_title};
    }

    private Drawable[] getTabImgs() {
        Drawable[] imgs = {
                mContext.getResources().getDrawable(R.drawable.diy_tab_pop_window_font_selector),
                mContext.getResources().getDrawable(R.drawable.diy_tab_pop_window_color_selector)};
        return imgs;
    }

    private void receiveLoadedFontFileMsg() {
        // Cancels the pending timeout so that a font that loaded in time does not also show the
        // failure toast.
        if (mDiyThemeUnlockSettingHander.hasMessages(MSG_DIY_LOAD_FONT_FILE_TILE_OUT)) {
            mDiyThemeUnlockSettingHander.removeMessages(MSG_DIY_LOAD_FONT_FILE_TILE_OUT);
        }

        Typeface unLockFont = mDiyThemeLockScreenManger.getUnlockTypeFace();
        // A null typeface keeps the current one, but the overlay is still hidden.
        if (unLockFont != null) {
            mDiyUnlockContextEdit.setTypeface(unLockFont);
        }

        mUnlcokWaitLayout.setVisibility(GONE);
    }

    public boolean isViewDisplaying() {
        return mUnlockSettingMainView.getVisibility() == VISIBLE;
    }

    public void setUnlockSettingViewVisibility(int visibility) {
        MXLog.d(TAG, "dbg-setUnlockSettingViewVisibility visibility="
                + visibility);
        mUnlockSettingMainView.setVisibility(visibility);
        // Only VISIBLE refreshes the preview and raises the keyboard; any other value just changes
        // visibility.
        if (visibility == VISIBLE) {
            mDiyThemeManger
                    .setCurrentDisplayPage(DiyThemeConstants.PAGE_UNLOCK_SETTING);

            // The preview is refreshed from the managers each time the screen is shown, so it
            // reflects changes made elsewhere.
            mDiyThemeUnlockView.setUnlockText(mDiyThemeManger.getUnlockText());
            mDiyThemeUnlockView.setUnlockView(mDiyThemeLockScreenManger
                    .getUnlockTextZoomScale());

            // Focus and caret are set before the keyboard is requested, because showSoftInput acts
            // on the focused field.
            setEditSelection();
            displaySoftInputFromWindow();
        }
    }

    private void setEditSelection() {
        mDiyUnlockContextEdit.setFocusable(true);
        mDiyUnlockContextEdit.setFocusableInTouchMode(true);
        mDiyUnlockContextEdit.requestFocus();

        String oneText = mDiyUnlockContextEdit.getText().toString();
        // Puts the caret after the last character; for the text abc, the selection becomes 3.
        int i = (oneText != null) ? oneText.length() : 0;
        mDiyUnlockContextEdit.setSelection(i);

    }

    private void displaySoftInputFromWindow() {
        try {
            // Any exception from the input method is caught and logged, so showing the screen
            // still completes.
            mInputMethodManager.showSoftInput(mDiyUnlockContextEdit, 0);

        } catch (Exception e) {
            e.printStackTrace();
            MXLog.d(TAG, "dbg-displaySoftInputFromWindow e= " + e.toString());
        }
    }

    private void hideSoftInputFromWindow() {
        try {
            // HIDE_NOT_ALWAYS leaves the keyboard up if the user explicitly forced it open.
            mInputMethodManager.hideSoftInputFromWindow(
                    mDiyUnlockContextEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        } catch (Exception e) {
            e.printStackTrace();
            MXLog.d(TAG, "dbg-displaySoftInputFromWindow e= " + e.toString());
        }
    }

    private void initPopView(int fontTotalPage) {
        // The tab view takes half the screen height; a 1920-pixel screen gives 960.
        int tabViewHeight = mScreenHeight / 2;

        // Listeners are attached again on each first-page reply, before the tab view is
        // initialised.
        setDiyRecyclerViewLoadListener();
        setClosePopWindowListener();
        // The font tab gets the server's total page count. The colour tab's count reuses the
        // first-page constant, giving it a single page.
        int[] totalPages = new int[]{fontTotalPage, FRIST_PAGE_INDEX};

        mDiyThemeTabStyleView.setDisplayNetErrorView(false);
        mDiyThemeTabStyleView.initTabView(tabViewHeight, TAB_NUM, getTabTitles(), getTabImgs(), mTabPopWindowAdapters,
                getTabDisplayColumns(), totalPages);

        mDiyViewAnimation.doInAnimation(mTabLayoutContainer);
    }

    private class FontListener implements IDiyFontUiListener {

        @Override
        public synchronized void requestFontCompleted(int curPage, int totalPage, List<DiyThemeFontItem> fontItems) {
            MXLog.d(TAG, "dbg-requestFontCompleted curPage=" + curPage + " totalPage=" + totalPage
                    + " empty=" + fontItems.isEmpty());

            if (fontItems.isEmpty()) {
                // An empty reply on any page switches the tab view to its network-error state,
                // whose reload button requests page 1 again.
                mDiyThemeTabStyleView.setDisplayNetErrorView(true);
            } else {

                if (FRIST_PAGE_INDEX == curPage) {
                    // Cleared so a repeated first-page reply does not stack duplicate tabs.
                    mTabPopWindowAdapters.clear();

                    // Items are copied only when the list is empty. A repeated first-page reply
                    // keeps the earlier items, and since getFontAdapter returns the existing
                    // adapter, the new paths are not used either.
                    if (mDiyFontsItems.isEmpty()) {
                        mDiyFontsItems.addAll(fontItems);
                    }
                    List<String> fontPaths = getFontPaths(mDiyFontsItems);
                    mTabPopWindowAdapters.add(getFontAdapter(fontPaths));
                    mTabPopWindowAdapters.add(getColorAdapter());
                    initPopView(totalPage);

                } else {
                    // Later pages append both to the item list and to the adapter, and only the
                    // new page's paths are passed on.
                    mDiyFontsItems.addAll(fontItems);
                    List<String> fontPaths = getFontPaths(fontItems);
                    mDiyPopWindowFontAdapter.updateData(fontPaths);
                    mDiyThemeTabStyleView.updateData(mDiyPopWindowFontAdapter, DEFAULT_TAB_INDEX);
                }
            }
        }
    }

    private List<String> getFontPaths(List<DiyThemeFontItem> fontItems) {
        List<String> fontPaths = new ArrayList<String>();
        if (fontItems != null) {
            for (int i = 0; i < fontItems.size(); i++) {
                // Each item's show field is used as the display path for its grid cell.
                fontPaths.add(fontItems.get(i).show);
            }
        }
        return fontPaths;
    }

    private RecyclerView.Adapter getFontAdapter(List<String> fontPaths) {

        // The adapter is created once. Later calls return the same instance and ignore the paths
        // passed in, which is why later pages go through updateData instead.
        if (mDiyPopWindowFontAdapter == null) {
            mDiyPopWindowFontAdapter = new DiyPopWindowFontAdapter(mContext, fontPaths);

            mDiyPopWindowFontAdapter.setOnItemClickListener(new IDiyOnItemClickListener() {
                @Override
                public void onClick(int position) {
                    MXLog.d(TAG, "dbg-fontAdapter  onClick position=" + position);
                    // Connectivity is checked before a pick, because selecting a font needs the
                    // network. Offline, only a toast is shown and no wait overlay appears.
                    if (NetUtils.isConnected(mContext)) {
                        selectedFont(position);
                    } else {
                        TmToast.Toast(mContext, mContext.getResources().getString(R.string.diy_pop_net_fail_msg), Toast.LENGTH_SHORT);
                    }

                }

                @Override
                public void onLongClick(int position) {
                    MXLog.d(TAG, "dbg-fontAdapter  onLongClick position=" + position);
                    if (NetUtils.isConnected(mContext)) {
                        selectedFont(position);
                    } else {
                        TmToast.Toast(mContext, mContext.getResources().getString(R.string.diy_pop_net_fail_msg), Toast.LENGTH_SHORT);
                    }
                }
            });

        }

        return mDiyPopWindowFontAdapter;

    }

    class DiyThemeUnlockSettingHander extends Handler {

        @Override
        public void handleMessage(Message msg) {
            MXLog.d(TAG, "dbg-receive msg=" + msg.what);
            // The base Handler.handleMessage does nothing, so only the switch below has effect.
            super.handleMessage(msg);
            switch (msg.what) {

                case MSG_DIY_LOAD_FONT_FILE_COMPLETE:
                    receiveLoadedFontFileMsg();
                    break;
                case MSG_DIY_LOAD_FONT_FILE_TILE_OUT:
                    // Timeout path: the overlay is hidden and a failure toast is shown. The font
                    // thread is not stopped, so a later loaded message can still apply the
                    // typeface.
                    mUnlcokWaitLayout.setVisibility(GONE);
                    TmToast.Toast(mContext, mContext.getResources().getString(R.string.diy_pop_get_font_fail_msg), Toast.LENGTH_SHORT);
                    break;

                default:
                    // Any other message code is only logged.
                    MXLog.e(TAG, "dbg-error msg=" + msg.what);
                    break;
            }
        }

    }
}
