/*
 * A popup window that shows a row of tabs above a grid list, where each tab brings in its own
 * adapter and column count. The constructor inflates the layout and sets up the window: the
 * caller's height, full width, an animation, focus and a background. showPopWindow must be called
 * before anything appears. It stores the tab count, adapters and column counts, rebuilds the tabs,
 * attaches the selection listener, loads the default tab's grid, selects that tab and shows the
 * window. The tab listener later reads the same stored lists when the user switches tabs.
 */
package com.jalmelio.theme.diy.diytheme.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalmelio.theme.diy.R;
import com.jalmelio.theme.diy.utils.MXLog;

import java.util.ArrayList;
import java.util.List;

public class DiyThemeStyleTabPopWindow extends PopupWindow {
    private static final String TAG = "DiyThemeStyleTabPopWindow";
    /**
     * Fallback height only; the single constructor always replaces it with the caller's value.
     */
    private static final int DEFAULT_WINDOW_HEIGHT = 800;
    private static final int DEFAULT_DISPLAY_TAB_INDEX = 0;
    private static final int DEFAULT_TAB_NUM = 3;

    private Context mContext;
    private View mView;
    /**
     * Tab whose grid is shown when the window opens; changed through setDefaultTabIndex.
     */
    private int mDisplayTabIndex = DEFAULT_DISPLAY_TAB_INDEX;
    private TabLayout mPopTabLayout;
    private RecyclerView mPopStyleView;
    private ImageView mWindowCloseImg;
    private List<RecyclerView.Adapter> mPopStyleViewAdapters = new ArrayList<>();
    /**
     * Grid column count for each tab, indexed by tab position like the adapter list.
     */
    private int[] mPopStyleViewDisplayColumns;
    /**
     * Until showPopWindow runs, this default of 3 is the limit that setDefaultTabIndex checks
     * against.
     */
    private int mTabNum = DEFAULT_TAB_NUM;
    private int mPopWindowHeight = DEFAULT_WINDOW_HEIGHT;


    public DiyThemeStyleTabPopWindow(Context context,int windowHeight) {
        mContext = context;
        mPopWindowHeight = windowHeight;
        initView();
        initWindow();
    }

    private void initView() {
        // Inflated with no parent, so the window's size comes from initWindow rather than from the
        // layout's root parameters.
        mView = LayoutInflater.from(mContext).inflate(R.layout.diy_theme_style_tab_pop_window, null);
        mPopTabLayout = (TabLayout) mView.findViewById(R.id.diy_tab_pop_window_tab_layout);
        initCloseImgView();
        mPopStyleView = (RecyclerView) mView.findViewById(R.id.diy_tab_fragment_recycler_view);

    }

    private void initCloseImgView() {
        mWindowCloseImg = (ImageView) mView.findViewById(R.id.diy_tab_pop_window_close);
    }


    /**
     * Must run after initView, because setContentView needs mView to be inflated already.
     */
    private void initWindow() {
        setContentView(mView);
        setHeight(mPopWindowHeight);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.diy_pop_window_animation_style);

        // Focusable, so the popup takes key input while it is shown.
        setFocusable(true);
        ColorDrawable bgColor = new ColorDrawable(mContext.getResources().getColor(R.color.diy_pop_window_bg_color));
        setBackgroundDrawable(bgColor);

    }

    /**
     * Only an index below the current tab count is accepted; others are ignored silently. For
     * example, with 3 tabs an index of 2 is kept and 3 is dropped.
     */
    public void setDefaultTabIndex(int indext) {
        if (indext < mTabNum) {
            mDisplayTabIndex = indext;
        }
    }

    /**
     * A null listener is ignored, so any earlier listener stays attached.
     */
    public void settCloseImgViewListener(View.OnClickListener listener) {
        if (listener != null) {
            mWindowCloseImg.setOnClickListener(listener);
        }
    }

    /**
     * titles, tabImgs, adapters and displayColumns each need at least tabNum entries, and the
     * default tab index must be below tabNum, or the lookups by index fail.
     */
    public void showPopWindow(View view, int gravity, int h, int v, int tabNum, int[] titles, Drawable[] tabImgs, List<RecyclerView.Adapter> adapters, int[] displayColumns) {
        mTabNum = tabNum;
        mPopStyleViewAdapters = adapters;
        mPopStyleViewDisplayColumns = displayColumns;

        //设置TabLayout view
        setDisplayTabView(titles, tabImgs);

        //监听
        setDisplayTabListener();

        //初始化显示默认tab的内容
        setPopStyleDisplayView(mDisplayTabIndex);
        // TabLayout selects the first tab added automatically, so if the default index is 0 this
        // counts as a reselect and does nothing here. Any other index fires onTabSelected, which
        // restyles the tab and sets its grid again.
        mPopTabLayout.getTabAt(mDisplayTabIndex).select();
        // h and v are the x and y offsets from the gravity anchor within the window that holds
        // view.
        showAtLocation(view, gravity, h, v);

    }

    private void setDisplayTabView(int[] titles, Drawable[] tabImgs) {
        // The old listener is removed before the tabs are rebuilt, so removing tabs and the
        // automatic selection of the first new tab do not call it.
        mPopTabLayout.clearOnTabSelectedListeners();
        mPopTabLayout.removeAllTabs();
        for (int i = 0; i < mTabNum; i++) {
            TabLayout.Tab tab = mPopTabLayout.newTab();
            // Each tab gets its own inflated icon and title view, filled from the arrays at the
            // same index.
            View view = LayoutInflater.from(mContext).inflate(R.layout.diy_theme_pop_window_tab_view_layout, null);
            ImageView iv = (ImageView) view.findViewById(R.id.diy_tab_pop_window_img);
            TextView tv = (TextView) view.findViewById(R.id.diy_tab_pop_window_title);
            iv.setImageDrawable(tabImgs[i]);
            tv.setText(titles[i]);
            tab.setCustomView(view);
            mPopTabLayout.addTab(tab);
        }
    }

    private void setDisplayTabListener() {
        //Tab按钮监听
        mPopTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The selected state is set on the title and the icon so that state-based
                // drawables can react, and the title also gets an explicit colour.
                TextView tabTitle = (TextView) tab.getCustomView().findViewById(R.id.diy_tab_pop_window_title);
                tabTitle.setSelected(true);
                tabTitle.setTextColor(mContext.getResources().getColor(R.color.diy_tab_pop_window_selected_color));

                ImageView img = (ImageView) tab.getCustomView().findViewById(R.id.diy_tab_pop_window_img);
                img.setSelected(true);

                MXLog.d(TAG,"devx-onTabSelected position="+tab.getPosition());
                // Switches the grid to the newly selected tab's adapter and column count.
                setPopStyleDisplayView(tab.getPosition());

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ImageView img = (ImageView) tab.getCustomView().findViewById(R.id.diy_tab_pop_window_img);
                img.setSelected(false);

                TextView tabTitle = (TextView) tab.getCustomView().findViewById(R.id.diy_tab_pop_window_title);
                tabTitle.setSelected(false);
                tabTitle.setTextColor(mContext.getResources().getColor(R.color.diy_tab_pop_window_unselected_color));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void setPopStyleDisplayView(int position) {
        // A new layout manager is built on each switch. For example, with displayColumns {4,3,2},
        // selecting tab 1 gives a 3-column grid.
        GridLayoutManager layoutManger = new GridLayoutManager(mContext, mPopStyleViewDisplayColumns[position]);
        mPopStyleView.setLayoutManager(layoutManger);
        mPopStyleView.setAdapter(mPopStyleViewAdapters.get(position));
    }
}
