/*
 * Hosts a tabbed pop-up panel in which one shared RecyclerView shows the content of whichever tab
 * is selected. Each tab has its own layout manager, scroll listener and adapter.
 * setPopStyleDisplayView swaps these three onto the RecyclerView when the tab changes. The owner
 * calls initTabView after inflation to build the tabs. It then drives the panel with
 * setCurrentStatus for loading and setDisplayNetErrorView for errors; these flags gate tab
 * switching and paging. The endless-scroll listeners ask the IDiyTabRecyclerViewLoadListener for
 * further pages within each tab's page count.
 */
package com.jalmelio.theme.diy.diytheme.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmelio.theme.diy.R;
import com.jalmelio.theme.diy.diytheme.DiyThemeEndLessOnScrollListener;
import com.jalmelio.theme.diy.diytheme.interfaces.IDiyTabRecyclerViewLoadListener;
import com.jalmelio.theme.diy.diytheme.view.interfaces.IDiyThemeTabStyleViewListener;
import com.jalmelio.theme.diy.utils.MXLog;

import java.util.ArrayList;
import java.util.List;

public class DiyTabStylePopView extends RelativeLayout {
    private static final String TAG = "DiyThemeTabStyleView";
    private static final int LOAD_TIME_OUT_TIME = 1000;
    private static final int DEFAULT_TAB_NUM = 3;
    /**
     * Screen size in pixels, captured once in onFinishInflate.
     */
    protected int mScreenWidth;
    protected int mScreenHeight;

    private static final int MSG_INIT_FONT_COMPLETE = 30;
    private static final int MSG_LOADED_CLOCK_TIME_OUT = 31;
    private static final int MSG_LOADED_CLOCK_TIME_FAILED = 32;
    private static final int MSG_UPDATE_CLOCK_COMPLETE = 33;

    private static final int FRIST_PAGE_INDEX = 1;

    private ImageView mWindowCloseImg; //关闭按钮
    private RecyclerView mPopStyleView;
    private TabLayout mPopTabLayout;
    private Context mContext;

    private LinearLayout mTabViewWaitLayout;
    private RelativeLayout mTabViewMainLayout;

    private RelativeLayout mCloseLayout;
    private RelativeLayout mDataLayout;

    //net error layout
    private RelativeLayout mNetErrorLayout;
    private TextView mReloadingTextView;

    private IDiyThemeTabStyleViewListener mIDiyThemeTabStyleViewListener;
    private IDiyTabRecyclerViewLoadListener mIDiyTabRecyclerViewLoadListener;

    /**
     * Exposed through setTabEnabled/isTabEnable only; the tab-click gating in this class uses
     * mIsloading instead.
     */
    private boolean mIsTabEnabled = true;
    /**
     * While true, tab selection changes neither styling nor content, and onLoadMore sends no
     * requests.
     */
    private boolean mIsloading = false;
    private boolean mIsNetError = false;
    /**
     * Index of the tab whose content is shown; also used by onLoadMore to choose the page limit
     * and the tab reported to the load listener.
     */
    private int mDisplayTabIndex = DEFAULT_DISPLAY_TAB_INDEX;
    private static final int DEFAULT_DISPLAY_TAB_INDEX = 0;

    /**
     * These three lists run in parallel by tab position: the adapter, scroll listener and grid
     * manager at index i all belong to tab i.
     */
    private List<RecyclerView.Adapter> mPopStyleViewAdapters = new ArrayList<>();
    private List<DiyThemeEndLessOnScrollListener> mPopOnScrollListeners = new ArrayList<>();
    private List<GridLayoutManager> mPopGridLayoutManagers = new ArrayList<>();
    private int mTabNum = DEFAULT_TAB_NUM;

    //Tab详情展示相关
    private int[] mPopStyleViewDisplayColumns;
    /**
     * Per-tab page counts; onLoadMore uses them as the highest page it will request.
     */
    private int[] mTotalPages;


    public DiyTabStylePopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Child views are looked up in onFinishInflate, so the public setters that touch them need
        // the layout inflated first.
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        MXLog.d(TAG, "dev-onFinishInflate");
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = getResources().getDisplayMetrics().heightPixels;
        initView();
    }

    private void initView() {
        initReloadView();
        mTabViewWaitLayout = (LinearLayout) findViewById(R.id.diy_theme_tab_style_view_wait_layout_tab);
        mCloseLayout = (RelativeLayout) findViewById(R.id.diy_tab_pop_window_close_layout_tab);
        mDataLayout = (RelativeLayout) findViewById(R.id.diy_data_layout_tab);
        mNetErrorLayout = (RelativeLayout) findViewById(R.id.diy_net_error_layout_tab);
        mTabViewMainLayout = (RelativeLayout) findViewById(R.id.diy_tab_view_main_layout_tab);
        mPopTabLayout = (TabLayout) findViewById(R.id.diy_tab_pop_window_tab_layout_tab);
        initCloseImgView();
        mPopStyleView = (RecyclerView) findViewById(R.id.diy_tab_fragment_recycler_view_tab);
        int spacingInPixels = mContext.getResources().getDimensionPixelSize(R.dimen.diy_pop_window_item_padding);
        // The decoration is added once to the shared RecyclerView, so it stays in place across tab
        // switches that replace the layout manager and adapter.
        mPopStyleView.addItemDecoration(new DiyRecyclerViewItemDecoration(spacingInPixels));
    }

    private void initReloadView() {
        mReloadingTextView = (TextView) findViewById(R.id.diy_net_error_reloading_textview_tab);
        mReloadingTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MXLog.d(TAG, "dev-mReloadingTextView onClick");
                // Reload clicks are forwarded only when a listener is set; the view does not
                // change its own error state here.
                if (mIDiyThemeTabStyleViewListener != null) {
                    mIDiyThemeTabStyleViewListener.reloadBtnOnClick();
                }
            }
        });
    }

    private void initCloseImgView() {
        mWindowCloseImg = (ImageView) findViewById(R.id.diy_tab_pop_window_close_tab);
    }

    public void setTabEnabled(boolean mIsEnabled) {
        mIsTabEnabled = mIsEnabled;
    }

    public boolean isTabEnable() {
        return mIsTabEnabled;
    }

    /**
     * Only indexes below the current mTabNum are accepted. Before initTabView, mTabNum is
     * DEFAULT_TAB_NUM (3), so 2 is stored and 3 is ignored.
     */
    public void setDefaultTabIndex(int tabIndex) {
        if (tabIndex < mTabNum) {
            mDisplayTabIndex = tabIndex;
        }
    }

    /**
     * Visibility of the close area; the same mCloseLayout receives the listener from
     * settCloseImgViewListener.
     */
    public void setCloseVisibility(int visibility) {
        mCloseLayout.setVisibility(visibility);
    }

    public void setCurrentStatus(boolean isloading) {
        MXLog.d(TAG, "setCurrentStatus  isloading=" + isloading);
        mIsloading = isloading;
        // Loading shows the wait layout and makes the tabs and the close area unclickable; leaving
        // loading reverses all three.
        if (mIsloading) {
            mTabViewWaitLayout.setVisibility(View.VISIBLE);
            setTabViewEnable(false);
            mCloseLayout.setClickable(false);
        } else {
            mTabViewWaitLayout.setVisibility(View.GONE);
            setTabViewEnable(true);
            mCloseLayout.setClickable(true);
        }

    }

    private void setTabViewEnable(boolean isEnabled) {
        try {
            MXLog.d(TAG, "dev-setTabViewEnable11 isEnabled=" + isEnabled);
            // the TabLayout's first child is the strip that holds the tab views
            ViewGroup slidingstrip = (ViewGroup) mPopTabLayout.getChildAt(0);
            for (int i = 0; i < slidingstrip.getChildCount(); i++) {
                View tabView = slidingstrip.getChildAt(i);
                MXLog.d(TAG, "dev-setTabViewEnable tabView=" + tabView);
                if (tabView != null) {
                    tabView.setClickable(isEnabled);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "dev-setTabViewEnable e=" + e.toString());
        }

    }

    public void setDisplayNetErrorView(boolean isNetError) {
        mIsNetError = isNetError;
        // Data and error layouts are shown one at a time. mIsNetError also makes onTabSelected
        // skip switching tabs.
        if (isNetError) {
            mDataLayout.setVisibility(View.GONE);
            mNetErrorLayout.setVisibility(View.VISIBLE);
        } else {
            mDataLayout.setVisibility(View.VISIBLE);
            mNetErrorLayout.setVisibility(View.GONE);
        }
    }

    public void setDiyThemeTabStyleViewListener(IDiyThemeTabStyleViewListener listener) {
        this.mIDiyThemeTabStyleViewListener = listener;
    }

    public void settCloseImgViewListener(OnClickListener listener) {
        // A null listener is ignored, so the previously set listener stays attached.
        if (listener != null) {
            mCloseLayout.setOnClickListener(listener);
        }
    }

    public void setDiyRecyclerViewLoadListener(IDiyTabRecyclerViewLoadListener listener) {
        this.mIDiyTabRecyclerViewLoadListener = listener;
    }

    public void setTabViewVsibility(int vsibility) {
        mTabViewMainLayout.setVisibility(vsibility);
    }

    /**
     * Notifies the adapter passed in. The list lookup still throws for a position outside
     * mPopStyleViewAdapters, and that exception is caught and logged.
     */
    public void updateData(RecyclerView.Adapter adapter, int tabPosition) {
        try {
            RecyclerView.Adapter tabAdapter = mPopStyleViewAdapters.get(tabPosition);
            tabAdapter = adapter;
            tabAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "dev-updateData e=" + e.toString());
        }
    }

    public void updateDisplayView(int tabPosition) {
        try {
            RecyclerView.Adapter tabAdapter = mPopStyleViewAdapters.get(tabPosition);
            // Marks every item of that tab's adapter as changed without a full data-set reset. An
            // out-of-range tab is caught and logged.
            tabAdapter.notifyItemRangeChanged(0, tabAdapter.getItemCount());

        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "dev-updateDisplayView e=" + e.toString());
        }
    }

    /**
     * tabTitles are string resource ids. tabImgs, tabTitles, adapters and totalPages are indexed
     * by tab position, and columnNums has one entry per tab for the grid column count.
     */
    public void initTabView(int tabViewHeight, int tabNum, int[] tabTitles, Drawable[] tabImgs, List<RecyclerView.Adapter> adapters, int
            columnNums[], int totalPages[]) {
        // Clearing tabs and listeners first lets initTabView be called again without duplicating
        // tabs or selection callbacks.
        mPopTabLayout.removeAllTabs();
        mPopTabLayout.clearOnTabSelectedListeners();
        mTotalPages = totalPages;
        mTabNum = tabNum;
        mPopStyleViewAdapters = adapters;

        mPopStyleViewDisplayColumns = columnNums;
        setDisplayTabView(tabTitles, tabImgs);
        // This select runs before setDisplayTabListener adds the listener, so it does not reach
        // onTabSelected; the content for this tab is attached by setPopStyleDisplayView at the end
        // instead.
        TabLayout.Tab displayTab = mPopTabLayout.getTabAt(mDisplayTabIndex);
        if (displayTab != null) {
            displayTab.select();
        }
        setDisplayTabListener(totalPages);

        MXLog.d(TAG, "dev-initTabView size=" + mPopOnScrollListeners.size());

        // Grid managers and scroll listeners are created only while the listener list is empty,
        // which is the first call. Later calls reuse them, so new columnNums do not change
        // existing grids.
        if (mPopOnScrollListeners != null && mPopOnScrollListeners.isEmpty()) {
            for (int i = 0; i < columnNums.length; i++) {
                GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, columnNums[i]);
                mPopGridLayoutManagers.add(gridLayoutManager);
                DiyThemeEndLessOnScroll scroll = new DiyThemeEndLessOnScroll(gridLayoutManager);
                mPopOnScrollListeners.add(scroll);
            }
        }
        // Needs the managers built above: with columnNums of length 3, indexes 0 to 2 exist, and
        // mDisplayTabIndex must fall in that range and within totalPages.
        setPopStyleDisplayView(mDisplayTabIndex, mTotalPages[mDisplayTabIndex]);
    }

    private void setDisplayTabView(int[] tabTitles, Drawable[] tabImgs) {
        try {
            // Reads tabImgs[i] and tabTitles[i] up to mTabNum. A shorter array throws and is
            // caught, leaving only the tabs added before the failure.
            for (int i = 0; i < mTabNum; i++) {
                TabLayout.Tab tab = mPopTabLayout.newTab();
                View view = LayoutInflater.from(mContext).inflate(R.layout.diy_theme_pop_window_tab_view_layout, null);
                ImageView iv = (ImageView) view.findViewById(R.id.diy_tab_pop_window_img);
                TextView tv = (TextView) view.findViewById(R.id.diy_tab_pop_window_title);

                iv.setImageDrawable(tabImgs[i]);
                tv.setText(tabTitles[i]);
                tab.setCustomView(view);
                mPopTabLayout.addTab(tab);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "dev-setDisplayTabView e=" + e.toString());
        }
    }

    private void setDisplayTabListener(final int[] totalPages) {
        mPopTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    MXLog.d(TAG, "dev-onTabSelected mIsloading=" + mIsloading + " mIsNetError=" + mIsNetError);
                    // While loading, the tab still becomes selected in TabLayout but keeps its old
                    // styling and content. The same holds during a net error.
                    if (mIsloading) {
                        MXLog.d(TAG, "dev-onTabSelected loading");
                    } else if(!mIsNetError){
                        TextView tabTitle = ((TextView) tab.getCustomView().findViewById(R.id.diy_tab_pop_window_title));
                        tabTitle.setSelected(true);
                        tabTitle.setTextColor(mContext.getResources().getColor(R.color.diy_tab_pop_window_selected_color));
                        ((ImageView) tab.getCustomView().findViewById(R.id.diy_tab_pop_window_img)).setSelected(true);
                        MXLog.d(TAG, "dev-onTabSelected position=" + tab.getPosition());
                        // mDisplayTabIndex is updated before the content swap, so the new tab's
                        // scroll listener pages against the right tab.
                        mDisplayTabIndex = tab.getPosition();
                        setPopStyleDisplayView(tab.getPosition(), totalPages[tab.getPosition()]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MXLog.e(TAG, "dev-onTabSelected e=" + e.toString());
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                try {
                    MXLog.d(TAG, "dev-onTabUnselected mIsloading=" + mIsloading);

                    // Unselect styling is skipped only while loading, not during a net error, so
                    // in that state a tab can lose its highlight without another gaining it.
                    if (!mIsloading) {
                        ((ImageView) tab.getCustomView().findViewById(R.id.diy_tab_pop_window_img)).setSelected(false);
                        TextView tabTitle = ((TextView) tab.getCustomView().findViewById(R.id.diy_tab_pop_window_title));
                        tabTitle.setSelected(false);
                        tabTitle.setTextColor(mContext.getResources().getColor(R.color.diy_tab_pop_window_unselected_color));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MXLog.e(TAG, "dev-onTabUnselected e=" + e.toString());
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

        });
    }


    private void setPopStyleDisplayView(int position, int totalPages) {
        try {
            GridLayoutManager gridLayoutManager = mPopGridLayoutManagers.get(position);
            // Each call replaces the manager and adapter on the one shared RecyclerView. An index
            // past the parallel lists throws and is caught, leaving the previous tab's content.
            mPopStyleView.setLayoutManager(gridLayoutManager);
            mPopStyleView.setAdapter(mPopStyleViewAdapters.get(position));
            // Clearing first ensures that only the shown tab's listener triggers onLoadMore.
            mPopStyleView.clearOnScrollListeners();
            mPopStyleView.addOnScrollListener(mPopOnScrollListeners.get(position));
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "dev-setPopStyleDisplayView e= " + e.toString());
        }
    }

    private class DiyThemeEndLessOnScroll extends DiyThemeEndLessOnScrollListener {
        public DiyThemeEndLessOnScroll(GridLayoutManager gridLayoutManager) {
            super(gridLayoutManager);
        }

        @Override
        public void onLoadMore(int currentPage) {
            // Requests a page only up to the shown tab's page count, only with a listener set, and
            // not while loading. For example, with mTotalPages[0] = 3 on tab 0, page 3 is
            // requested and page 4 is not.
            if ((currentPage <= mTotalPages[mDisplayTabIndex]) && null != mIDiyTabRecyclerViewLoadListener && !mIsloading) {
                mIDiyTabRecyclerViewLoadListener.loadedData(currentPage, mDisplayTabIndex);
            }
        }
    }

}
