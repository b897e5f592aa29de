/*
 * A view built into a layout that combines a tab bar with a grid RecyclerView. It also has a
 * waiting overlay, a network-error panel with a reload button and a close area. onFinishInflate
 * finds the children. initTabView then stores, for each tab, the adapters, column counts and page
 * totals, builds the tabs and shows the default tab. Selecting a tab swaps the grid's layout
 * manager, its adapter and an endless-scroll listener. That listener asks
 * IDiyTabRecyclerViewLoadListener for more pages while the page number is within the tab's total
 * and nothing is loading. setCurrentStatus and setDisplayNetErrorView set flags that the tab and
 * scroll callbacks read to decide whether to act.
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

/**
 * TabLayout + RecycleView
 */

public class DiyThemeTabStyleView extends RelativeLayout {
    private static final String TAG = "DiyThemeTabStyleView";

    private static final int MSG_INIT_FONT_COMPLETE = 30;
    private static final int MSG_LOADED_CLOCK_TIME_OUT = 31;
    private static final int MSG_LOADED_CLOCK_TIME_FAILED = 32;
    private static final int MSG_UPDATE_CLOCK_COMPLETE = 33;

    private static final int FRIST_PAGE_INDEX = 1;

    private static final int LOAD_TIME_OUT_TIME = 1000;


    /**
     * Display size in pixels, read once in onFinishInflate.
     */
    protected int mScreenWidth = 0;
    protected int mScreenHeight = 0;

    private static final int DEFAULT_DISPLAY_TAB_INDEX = 0;
    private static final int DEFAULT_TAB_NUM = 3;

    private Context mContext;

    private int mDisplayTabIndex = DEFAULT_DISPLAY_TAB_INDEX;
    private TabLayout mPopTabLayout;
    private RecyclerView mPopStyleView;
    private ImageView mWindowCloseImg;
    private RelativeLayout mCloseLayout;
    private List<RecyclerView.Adapter> mPopStyleViewAdapters = new ArrayList<>();
    private int[] mPopStyleViewDisplayColumns;
    private int mTabNum = DEFAULT_TAB_NUM;
    private LinearLayout mTabViewWaitLayout;
    /**
     * Only stored by setTabEnabled and returned by isTabEnable; tab clickability is changed by
     * setCurrentStatus instead.
     */
    private boolean mIsTabEnabled = true;
    /**
     * While true, tab selection leaves the content and styling alone and scroll-triggered page
     * loads are not requested.
     */
    private boolean mIsloading = false;
    private IDiyTabRecyclerViewLoadListener mIDiyTabRecyclerViewLoadListener;
    private IDiyThemeTabStyleViewListener mIDiyThemeTabStyleViewListener;

    private RelativeLayout mTabViewMainLayout;

    /**
     * Number of pages for each tab, by position; onLoadMore requests only pages up to this value.
     */
    private int[] mTotalPages;

    private RelativeLayout mDataLayout,mNetErrorLayout;
    /**
     * While true, selecting a tab does not switch the grid.
     */
    private boolean mIsNetError =false;//当前网络状态

    public DiyThemeTabStyleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }



    /**
     * Child views exist only once inflation is finished, so they are looked up here and not in the
     * constructor; calling the setters earlier would hit null fields.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        MXLog.d(TAG,"devx-onFinishInflate");
        mScreenWidth = this.getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = this.getResources().getDisplayMetrics().heightPixels;


        initView();
    }

    private void initView() {
        // Sets up the reload button inside the network-error panel.
        initReloadView();

        mTabViewWaitLayout = (LinearLayout) findViewById(R.id.diy_theme_tab_style_view_wait_layout);
        mCloseLayout = (RelativeLayout) findViewById(R.id.diy_tab_pop_window_close_layout);

        mDataLayout = (RelativeLayout) findViewById(R.id.diy_data_layout);

        mNetErrorLayout = (RelativeLayout) findViewById(R.id.diy_net_error_layout);

        mTabViewMainLayout = (RelativeLayout) findViewById(R.id.diy_tab_view_main_layout);

        mPopTabLayout = (TabLayout) findViewById(R.id.diy_tab_pop_window_tab_layout);
        initCloseImgView();
        mPopStyleView = (RecyclerView) findViewById(R.id.diy_tab_fragment_recycler_view);

        int spacingInPixels = mContext.getResources().getDimensionPixelSize(R.dimen.diy_pop_window_item_padding);

        // Spacing between grid items. It is added once per inflation; another addItemDecoration
        // call would add the spacing again.
        mPopStyleView.addItemDecoration(new DiyRecyclerViewItemDecoration(spacingInPixels));
    }

    private TextView mReloadingTextView;
    private void initReloadView() {
        mReloadingTextView = (TextView) findViewById(R.id.diy_net_error_reloading_textview);

        // The click is passed to the view listener if one has been set; otherwise it is only
        // logged.
        mReloadingTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MXLog.d(TAG,"devx-mReloadingTextView onClick");
                if(mIDiyThemeTabStyleViewListener != null){
                    mIDiyThemeTabStyleViewListener.reloadBtnOnClick();
                }

            }
        });
    }

    private void initCloseImgView() {
        mWindowCloseImg = (ImageView) findViewById(R.id.diy_tab_pop_window_close);
    }


    public void setTabEnabled(boolean enable) {
        mIsTabEnabled = enable;
    }


    public boolean isTabEnable() {
        return mIsTabEnabled;
    }

    /**
     * Only indexes below the current tab count (default 3) are accepted; takes effect at the next
     * initTabView.
     */
    public void setDefaultTabIndex(int indext) {
        if (indext < mTabNum) {
            mDisplayTabIndex = indext;
        }
    }

    public void setCloseVisibility(int vsibility) {
        // Takes View.VISIBLE, INVISIBLE or GONE for the whole close area.
        mCloseLayout.setVisibility(vsibility);
    }

    /**
     * Loading shows the wait overlay and makes tab views and the close area unclickable; finishing
     * reverses all three. The flag also blocks page requests in onLoadMore and tab content
     * switches.
     */
    public void setCurrentStatus(boolean isloading) {
        MXLog.d(TAG,"setCurrentStatus  isloading="+isloading);
        mIsloading = isloading;

        if (mIsloading) {
            mTabViewWaitLayout.setVisibility(VISIBLE);
            setTabViewEnable(false);
            mCloseLayout.setClickable(false);
        } else {
            mTabViewWaitLayout.setVisibility(GONE);
            setTabViewEnable(true);
            mCloseLayout.setClickable(true);
        }

    }

    /**
     * Relies on the TabLayout's first child being the strip that holds one view per tab. If that
     * cast or lookup fails, the exception is logged and clickability stays as it was.
     */
    private void setTabViewEnable(boolean enable) {
        try{
            MXLog.d(TAG,"devx-setTabViewEnable11 isEnabled="+enable);
            ViewGroup slidingstrip = (ViewGroup) mPopTabLayout.getChildAt(0);
            for(int i=0;i<slidingstrip.getChildCount();i++){
                View tabView = slidingstrip.getChildAt(i);
                MXLog.d(TAG,"devx-setTabViewEnable tabView="+tabView);
                if(tabView != null)
                    tabView.setClickable(enable);
            }
        }catch(Exception e){
            e.printStackTrace();
            MXLog.e(TAG,"devx-setTabViewEnable e="+e.toString());
        }

    }

    /**
     * Shows exactly one of the data panel and the error panel. The flag also stops tab selection
     * from changing the grid.
     */
    public void setDisplayNetErrorView(boolean isNetError){
        mIsNetError = isNetError;
        if(isNetError){
            mDataLayout.setVisibility(GONE);
            mNetErrorLayout.setVisibility(VISIBLE);
        }else{
            mDataLayout.setVisibility(VISIBLE);
            mNetErrorLayout.setVisibility(GONE);
        }
    }

    public void setDiyThemeTabStyleViewListener(IDiyThemeTabStyleViewListener listener){
        mIDiyThemeTabStyleViewListener = listener;
    }

    /**
     * The listener goes on the whole close layout, not only the image. Null is ignored.
     */
    public void settCloseImgViewListener(View.OnClickListener listener) {
        if (listener != null) {
            mCloseLayout.setOnClickListener(listener);
        }
    }

    public void setDiyRecyclerViewLoadListener(IDiyTabRecyclerViewLoadListener listener) {
        mIDiyTabRecyclerViewLoadListener = listener;
    }

    public void setTabViewVsibility(int vsibility) {
        mTabViewMainLayout.setVisibility(vsibility);
    }

    /**
     * Replaces the adapter stored for a tab in the same list object that initTabView received. If
     * the old adapter is the one on screen, the RecyclerView switches to the new one; otherwise
     * the new one is used the next time that tab is selected. A position out of range throws at
     * get, before anything changes, and is only logged.
     */
    public void updateData(RecyclerView.Adapter adapter, int curTabPosition) {
        try{
            RecyclerView.Adapter tabAdapter = mPopStyleViewAdapters.get(curTabPosition);
            mPopStyleViewAdapters.set(curTabPosition, adapter);
            if (mPopStyleView.getAdapter() == tabAdapter) {
                mPopStyleView.setAdapter(adapter);
            }

            adapter.notifyDataSetChanged();

        }catch(Exception e){
            e.printStackTrace();
            MXLog.e(TAG,"devx-updateData e="+e.toString());
        }

    }

    /**
     * Marks every item of that tab's adapter as changed (0 to count) so that visible rows rebind
     * without a full data-set reset.
     */
    public void updateDisplayView(int curTabPosition) {
        try{
            RecyclerView.Adapter tabAdapter = mPopStyleViewAdapters.get(curTabPosition);

            tabAdapter.notifyItemRangeChanged(0,tabAdapter.getItemCount());
        }catch(Exception e){
            e.printStackTrace();
            MXLog.e(TAG,"devx-updateDisplayView e="+e.toString());
        }

    }

    /**
     * Order matters: tabs are removed and the per-tab arrays stored first, because tab building,
     * the listener and the default grid all read them. The default tab's grid is set directly,
     * because it is selected while the tabs are added, which is before the new listener is
     * attached.
     */
    public void initTabView(final int curTabsHeight, int tabNum, final int[] titles, final Drawable[] tabImgs, List<RecyclerView.Adapter> adapters, int[] displayColumns, final int[] totalPages) {
        mPopTabLayout.removeAllTabs();
        mTotalPages = totalPages;
        mTabNum = tabNum;
        mPopStyleViewAdapters = adapters;
        mPopStyleViewDisplayColumns = displayColumns;

        //设置TabLayout view
        setDisplayTabView(titles, tabImgs);

        //监听
        setDisplayTabListener(totalPages);

        //初始化显示默认tab的内容
        setPopStyleDisplayView(mDisplayTabIndex, mTotalPages[mDisplayTabIndex]);

    }


    private void setDisplayTabView(int[] titles, Drawable[] tabImgs) {
        try{
            for (int i = 0; i < mTabNum; i++) {
                TabLayout.Tab tab = mPopTabLayout.newTab();
                View view = LayoutInflater.from(mContext).inflate(R.layout.diy_theme_pop_window_tab_view_layout, null);
                ImageView iv = (ImageView) view.findViewById(R.id.diy_tab_pop_window_img);
                TextView tv = (TextView) view.findViewById(R.id.diy_tab_pop_window_title);
                iv.setImageDrawable(tabImgs[i]);
                tv.setText(titles[i]);
                tab.setCustomView(view);
                // Only the default tab is marked selected as it is added, so the first tab is not
                // chosen automatically.
                mPopTabLayout.addTab(tab, i == mDisplayTabIndex);
            }
        }catch(Exception e){
            e.printStackTrace();
            MXLog.e(TAG,"devx-setDisplayTabView e="+e.toString());
        }

    }


    private void setDisplayTabListener(final int[] totalPages) {
        //Tab按钮监听
        mPopTabLayout.clearOnTabSelectedListeners();
        mPopTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try{
                    MXLog.d(TAG,"devx-onTabSelected mIsloading="+mIsloading+" mIsNetError="+mIsNetError);
                    // A selection during loading or a network error leaves the tab's styling and
                    // the grid unchanged.
                    if(mIsloading){
                        MXLog.d(TAG,"devx-onTabSelected loading");
                    }else if(!mIsNetError){
                        TextView tabTitle = (TextView) tab.getCustomView().findViewById(R.id.diy_tab_pop_window_title);
                        tabTitle.setSelected(true);
                        tabTitle.setTextColor(mContext.getResources().getColor(R.color.diy_tab_pop_window_selected_color));

                        ImageView img = (ImageView) tab.getCustomView().findViewById(R.id.diy_tab_pop_window_img);
                        img.setSelected(true);

                        MXLog.d(TAG,"devx-onTabSelected position="+tab.getPosition());

                        // The page total comes from the array captured at initTabView, which is
                        // the same array as mTotalPages.
                        setPopStyleDisplayView(tab.getPosition(),totalPages[tab.getPosition()]);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    MXLog.e(TAG,"devx-onTabSelected e="+e.toString());
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                try{
                    MXLog.d(TAG,"devx-onTabUnselected mIsloading="+mIsloading);
                    // Only loading blocks the unselect styling; a network error does not.
                    if(!mIsloading){
                        ImageView img = (ImageView) tab.getCustomView().findViewById(R.id.diy_tab_pop_window_img);
                        img.setSelected(false);

                        TextView tabTitle = (TextView) tab.getCustomView().findViewById(R.id.diy_tab_pop_window_title);
                        tabTitle.setSelected(false);
                        tabTitle.setTextColor(mContext.getResources().getColor(R.color.diy_tab_pop_window_unselected_color));
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    MXLog.e(TAG,"devx-onTabUnselected e="+e.toString());
                }

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }


    private void setPopStyleDisplayView(int position, int totalPages) {
        try{
            // A new layout manager is built for each tab, and the scroll listener below is tied to
            // it, so both are replaced together.
            GridLayoutManager layoutManger = new GridLayoutManager(mContext, mPopStyleViewDisplayColumns[position]);
            mPopStyleView.setLayoutManager(layoutManger);
            mPopStyleView.setAdapter(mPopStyleViewAdapters.get(position));

            setStyleDisplayViewsOnScrollListener(layoutManger,totalPages,position);
        }catch(Exception e){
            e.printStackTrace();
            MXLog.e(TAG,"devx-setPopStyleDisplayView e= "+e.toString());
        }

    }


    private void setStyleDisplayViewsOnScrollListener(GridLayoutManager layoutManger, final int totalPages, final int position) {
        // Old scroll listeners are removed so that only the current tab's listener, with its own
        // position and page total, requests data.
        mPopStyleView.clearOnScrollListeners();
        mPopStyleView.addOnScrollListener(new DiyThemeEndLessOnScrollListener(layoutManger) {
            @Override
            public void onLoadMore(int currentPage) {
                MXLog.d(TAG,"devx-onLoadMore currentPage="+currentPage+" totalPages=" + totalPages+" position="+position+" mIsloading="+mIsloading);
                // With totalPages 3, a currentPage of 3 is passed on and 4 is dropped. A request
                // is also skipped when no load listener is set or a load is in progress.
                if (currentPage <= totalPages) {
                    if (mIDiyTabRecyclerViewLoadListener != null && !mIsloading) {
                        mIDiyTabRecyclerViewLoadListener.loadedData(currentPage, position);
                    }
                }


            }
        });

    }


}
