/*
 * Shows a preview of the launcher's second screen as a grid of app icons over a wallpaper. The
 * constructor gets the theme and launcher managers, and onFinishInflate binds the child views.
 * loadedSecondScreenApps then sets up a four-column grid and an adapter. The adapter is filled
 * from the launcher manager's second-screen app list and styled from its DIY-mode settings. Both
 * public methods use views that are bound in onFinishInflate, so they must run after inflation.
 */
package com.jalmelio.theme.diy.diytheme.preview;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.jalmelio.theme.diy.R;
import com.jalmelio.theme.diy.diytheme.DiyThemeManger;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeAppInfo;
import com.jalmelio.theme.diy.diytheme.launcher.DiyThemeLauncherManger;
import com.jalmelio.theme.diy.diytheme.launcher.adapter.DiyThemeLauncherAppInfoAdapter;
import com.jalmelio.theme.diy.diytheme.view.DiyRecyclerViewItemDecoration;
import com.jalmelio.theme.diy.utils.MXLog;

import java.util.List;

/**
 * 桌面第二屏预览类
 */
public class DiyLauncherSecondScreenPreviewView extends RelativeLayout {
	/**
	 * Tag that prefixes each debug and error log line from this view.
	 */
	private static final String TAG = "DiyLauncherSecondScreenPreviewView";
	
	//摩秀桌面主布局
	private RelativeLayout mSecondScreenPreviewMainLayout;
	//摩秀桌面第二屏,显示应用Grid
	private RecyclerView mSecondScreenDisplayAppsView;
	
	private DiyThemeManger mDiyThemeManger;
	private DiyThemeLauncherManger mDiyThemeLauncherManger;
	private Context mContext;

	//桌面第二屏每行显示APP数量
	private static final int DIY_APP_DISPLAY_COLUMN = 4;

	public DiyLauncherSecondScreenPreviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
        mContext = context;
        
        // The managers are fetched here, before any child view exists, so getAppAdapter can rely
        // on mDiyThemeLauncherManger once the view is inflated.
        mDiyThemeManger = DiyThemeManger.getInstance(mContext);
    	mDiyThemeLauncherManger = DiyThemeLauncherManger.getInstance(mContext);
	}
		
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		MXLog.d(TAG, "devlog-onFinishInflate");		
        // Child views exist only after inflation. Before this call mSecondScreenDisplayAppsView is
        // null, so loadedSecondScreenApps would throw.
        initView();
	}

	private void initView() {
		mSecondScreenPreviewMainLayout=(RelativeLayout) findViewById(R.id.diy_launcher_second_screen_preview_layout);
		mSecondScreenDisplayAppsView=(RecyclerView)findViewById(R.id.diy_launcher_second_screen_app_info);		
		// The spacing decoration is added once here rather than in loadedSecondScreenApps, so
		// calling that method again does not stack extra spacing.
		int interval = getContext().getResources().getDimensionPixelSize(R.dimen.diy_radio_button_item_padding);
		mSecondScreenDisplayAppsView.addItemDecoration(new DiyRecyclerViewItemDecoration(interval));
	}

	/**
	 * Each call replaces the layout manager with a new four-column grid. For example, nine apps
	 * lay out as rows of 4, 4 and 1.
	 */
	public void loadedSecondScreenApps(){		
		//一行显示4个APP
    	GridLayoutManager layoutManager = new GridLayoutManager(mContext, DIY_APP_DISPLAY_COLUMN);

        //设置布局管理器
        mSecondScreenDisplayAppsView.setLayoutManager(layoutManager);
        
        //设置Adapter
        DiyThemeLauncherAppInfoAdapter appAdapter = getAppAdapter();
        // getAppAdapter returns null after any failure, and then the RecyclerView keeps whatever
        // adapter it already had.
        if(appAdapter!=null){       
        	 mSecondScreenDisplayAppsView.setAdapter(appAdapter);
        }       
	}
	
    /**
     * 得到APP信息
     */
    private DiyThemeLauncherAppInfoAdapter  getAppAdapter(){
    	// Stays null if any step below throws, which is the signal loadedSecondScreenApps checks.
    	DiyThemeLauncherAppInfoAdapter mAdapter=null;
    	try{
    		List<DiyThemeAppInfo> mAppInfos=mDiyThemeLauncherManger.getLauncherPreviewSecondScreenDisplayAppInfo();
        	mAdapter=new DiyThemeLauncherAppInfoAdapter(mContext, mAppInfos);
        	mAdapter.setDiyMode(mDiyThemeLauncherManger.isDiyMode());
        	mAdapter.setShowDefaultAppIcon(false);
        	MXLog.d(TAG, "devlog-getAppAdapter diyMode="+mDiyThemeLauncherManger.isDiyMode());	
        	
        	Typeface appTypeface;
		// DIY mode selects the DIY app-name typeface, and otherwise the regular launcher typeface
		// is used.
		if (mDiyThemeLauncherManger.isDiyMode()) {
			appTypeface = mDiyThemeLauncherManger.getLauncherDiyAppNameTypeFace();
		} else {
			appTypeface = mDiyThemeLauncherManger.getAppNameTypeFace();
		}

        	mAdapter.setDiyAppNameTypeface(appTypeface);
        	// The same DIY-mode switch picks the label colour, read separately from the typeface
        	// choice above.
        	mAdapter.setDiyAppNameTextColor(mDiyThemeLauncherManger.isDiyMode()?mDiyThemeLauncherManger.getLauncherAppDiyTextColor():mDiyThemeLauncherManger.getLauncherAppTextColor());
    	}catch(Exception e){
    		e.printStackTrace();
    		MXLog.e(TAG, "devlog-getAppAdapter e="+e.toString());
    	}
    	
    	return mAdapter;
    }
    
    /**
     * 设置Launcher显示背景
     */
	public void setLauncherDisplayWallPaper(Drawable wallpaperImg){		
		try{
			// Any exception, such as a call made before inflation, is logged and the background
			// stays as it was.
			mSecondScreenPreviewMainLayout.setBackgroundDrawable(wallpaperImg);
		}catch(Exception e){
			e.printStackTrace();
			MXLog.e(TAG, "devlog-setLauncherDisplayWallPaper e="+e.toString());
		}
	}
		
}
