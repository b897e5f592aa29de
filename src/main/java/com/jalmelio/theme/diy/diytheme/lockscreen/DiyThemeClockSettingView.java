/*
 * Runs the lock-screen clock setting panel and its popup grid of clock styles. The constructor
 * registers a result listener with the DiyThemeLockScreenManger from getInstance, and
 * onFinishInflate wires the inflated children, so methods that touch those children need inflation
 * done first. showClockPopView or the reload button asks the manager for page 1, and the result
 * replaces mClockList and opens the popup; pages the popup requests later are appended. A tapped
 * position is looked up in mClockList, stored as the selected index in the manager and passed on
 * as an item to IDiyThemeClockViewListener.
 */
package com.jalmelio.theme.diy.diytheme.lockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jalmelio.theme.diy.R;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeClockListItem;
import com.jalmelio.theme.diy.diytheme.interfaces.IDiyOnItemClickListener;
import com.jalmelio.theme.diy.diytheme.interfaces.IDiyRecyclerViewLoadListener;
import com.jalmelio.theme.diy.diytheme.lockscreen.interfaces.IDiyLockScreenClockUiListener;
import com.jalmelio.theme.diy.diytheme.lockscreen.interfaces.IDiyThemeClockViewListener;
import com.jalmelio.theme.diy.diytheme.view.DiyThemeStylePopView;
import com.jalmelio.theme.diy.diytheme.view.interfaces.IDiyThemeTabStyleViewListener;
import com.jalmelio.theme.diy.statistic.StatisticsAgent;
import com.jalmelio.theme.diy.utils.MXLog;

import java.util.ArrayList;
import java.util.List;

public class DiyThemeClockSettingView extends LinearLayout {

    private final static String TAG = "DiyThemeClockSettingView";
    /**
     * Page numbers start at 1, and a result for this page replaces the list instead of extending
     * it.
     */
    private final static int FRIST_PAGE_INDEX = 1;

    private Context mContext;
    private View.OnClickListener mClockSettingListener;
    private IDiyThemeClockViewListener mIDiyThemeClockViewListener;
    private DiyThemeLockScreenManger mDiyThemeLockScreenManger;
    private LinearLayout mClockSettingMain;
    /**
     * Every clock item loaded so far, in popup order; click positions index into it.
     */
    List<DiyThemeClockListItem> mClockList = new ArrayList<DiyThemeClockListItem>();
    private DiyThemeStylePopView mClockSettingPopView;

    public DiyThemeClockSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mDiyThemeLockScreenManger = DiyThemeLockScreenManger.getInstance(mContext);
        mDiyThemeLockScreenManger.setIDiyLockScreenClockUiListener(new DiyLockScreenClockUiListener());
    }

    @Override
    protected void onFinishInflate() {
        MXLog.d(TAG, "dev-onFinishInflate");
        super.onFinishInflate();
        initView();
    }

    private void initView() {
        mClockSettingMain = (LinearLayout) findViewById(R.id.diy_theme_clock_setting_main_layout);
        mClockSettingMain.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MXLog.d(TAG, "dev-mClockSettingMain onClick");
                if(mClockSettingListener != null) {
                    mClockSettingListener.onClick(v);
                }
            }
        });
        initClockSettView();
    }


    private void initClockSettView(){
        mClockSettingPopView = (DiyThemeStylePopView) findViewById(R.id.diy_theme_clock_setting_pop_view);
        // Shows three clock styles per row of the popup grid.
        mClockSettingPopView.setDisplayColumnNum(3);
        mClockSettingPopView.setPopTitleImg(R.drawable.clock_pop_title_img);
        mClockSettingPopView.setPopTitleTxt(R.string.diy_clock_pop_title_txt);
        mClockSettingPopView.setDiyRecyclerViewLoadListener(new IDiyRecyclerViewLoadListener() {
            @Override
            public void loadedData(int page) {
             MXLog.d(TAG,"dev-loadedData page="+page);
                // Pages beyond the first arrive through requestClockResCompleted and are appended.
                mDiyThemeLockScreenManger.requestClockRes(page);
            }
        });
        mClockSettingPopView.setOnItemClickListener(new ClockPopViewListener());
        mClockSettingPopView.setDiyThemePopViewListener(new IDiyThemeTabStyleViewListener() {
            @Override
            public void reloadBtnOnClick() {
                // Retry hides the error view and starts over from page 1, which clears the current
                // list when the result arrives.
                mClockSettingPopView.setDisplayNetErrorView(false);
                mDiyThemeLockScreenManger.requestClockRes(FRIST_PAGE_INDEX);
            }
        });
    }


    public void setClockSettingListener(View.OnClickListener clockSettingListener) {
        mClockSettingListener = clockSettingListener;
    }

    public void setDiyThemeClockViewListener(IDiyThemeClockViewListener diyThemeClockViewListener) {
        mIDiyThemeClockViewListener = diyThemeClockViewListener;
    }

    /**
     * Changes only the inner main layout, not this view, so isDisplayClockSetting does not see the
     * change.
     */
    public void setClockSettingVisibility(int visibility) {
        mClockSettingMain.setVisibility(visibility);
    }

    /**
     * Reports true only when this view, the one the slide animations show and hide, is VISIBLE.
     * INVISIBLE and GONE both count as hidden.
     */
    public boolean isDisplayClockSetting() {
        return (getVisibility() == View.VISIBLE) ? true : false;
    }

    /**
     * Needs the popup found in onFinishInflate; calling this earlier fails on a null field.
     */
    public void setClockSettingCloseListener(View.OnClickListener clockSettingCloseListener) {
        mClockSettingPopView.setCloseListener(clockSettingCloseListener);
    }

    public void showClockPopView() {
        mClockSettingPopView.setDisplayNetErrorView(false);
        mDiyThemeLockScreenManger.requestClockRes(FRIST_PAGE_INDEX);
    }

    /**
     * Maps items to their show strings in the same order, so entry i of the result belongs to
     * clock item i.
     */
    private List<String> getClockResPath(List<DiyThemeClockListItem> clockListItems) {
        List<String> clockPaths = new ArrayList<String>();
        for(int i=0; i < clockListItems.size(); i++) {
            final DiyThemeClockListItem clockItem = clockListItems.get(i);
            clockPaths.add(clockItem.show);
        }
        return  clockPaths;
    }

    /**
     * Both tap and long press land here. A position at or past the loaded count, or a missing view
     * listener, makes the tap do nothing. Otherwise the listener first hears clockOnClick, then
     * the manager stores the index and the item goes to selectClockCompleted. With 9 items loaded,
     * position 9 is ignored.
     */
    private synchronized void clockOnlick(int position) {
        StatisticsAgent.onEvent("APP_DIY_Locker_Time_BLY");
        int size = mClockList.size();
        MXLog.d(TAG, "dev-clockOnlick dddd position=" + position + " size=" + size);
        if(size > position && mIDiyThemeClockViewListener != null) {
            mIDiyThemeClockViewListener.clockOnClick();
            final DiyThemeClockListItem clockItem = mClockList.get(position);
            mDiyThemeLockScreenManger.setSelectedClockIndex(position);
            mIDiyThemeClockViewListener.selectClockCompleted(clockItem);
        }
    }

    private class DiyLockScreenClockUiListener implements IDiyLockScreenClockUiListener {

        @Override
        public synchronized void requestClockResCompleted(int curPage, int totalPage, List<DiyThemeClockListItem> clockListItems) {
         MXLog.d(TAG,"dev-requestClockResCompleted curPage="+curPage
                   +" totalPage="+totalPage +" empty="+ clockListItems.isEmpty());
            // An empty page, even a later one, shows the network error view instead of the list.
            if(clockListItems.isEmpty()){
                mClockSettingPopView.setDisplayNetErrorView(true);
            } else  if(mClockSettingPopView != null) {
                // 第一页替换列表，其后各页追加
                if(FRIST_PAGE_INDEX == curPage) {
                    mClockList.clear();
                    mClockList.addAll(clockListItems);
                    mClockSettingPopView.showPopView(getClockResPath(mClockList),totalPage);
                } else {
                    // Later pages extend mClockList while the popup receives only the new page's
                    // paths. For example, with 9 items loaded and 9 more arriving, mClockList
                    // holds 18.
                    mClockList.addAll(clockListItems);
                    mClockSettingPopView.updateData(getClockResPath(clockListItems));
                }
            }
        }

    }

    private class ClockPopViewListener implements IDiyOnItemClickListener {

        @Override
        public void onClick(int position) {
            MXLog.d(TAG, "dev-ClockPopWindowListener onClick");
            clockOnlick(position);
        }

        @Override
        public void onLongClick(int position) {
            MXLog.d(TAG, "dev-ClockPopWindowListener onLongClick");
            // A long press selects the clock exactly as a tap does.
            clockOnlick(position);
        }
    }
}
