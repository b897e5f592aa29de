/*
 * Shows a swipeable preview of a user-built theme, with an optional number-lock page, the
 * lock-screen main page, the launcher main page and the launcher second-screen page held in a
 * ViewPager through the inner adapter. loadedPreviewData is the entry point: outside DIY mode the
 * pages are built at once, while in DIY mode a worker thread first downloads decoration and app
 * images and writes composited icons to disk. Worker threads report back only through the single
 * handler, which builds the pages, applies a downloaded background or shows failure toasts on the
 * thread that created the view. The head view and publish button share one visibility flag: page
 * taps toggle them, and a delayed or immediate dismiss message hides them.
 */
package com.jalmelio.theme.diy.diytheme.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelio.theme.diy.R;
import com.jalmelio.theme.diy.diytheme.DiyThemeManger;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeAppIconDecorate;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeAppInfo;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeProject;
import com.jalmelio.theme.diy.diytheme.launcher.DiyThemeLauncherManger;
import com.jalmelio.theme.diy.diytheme.lockscreen.DiyThemeLockScreenManger;
import com.jalmelio.theme.diy.diytheme.utils.DiyIconGenerator;
import com.jalmelio.theme.diy.diytheme.utils.DiyThemeConstants;
import com.jalmelio.theme.diy.diytheme.utils.DiyThemeUtils;
import com.jalmelio.theme.diy.diytheme.view.DiyThemeHeadView;
import com.jalmelio.theme.diy.statistic.StatisticsAgent;
import com.jalmelio.theme.diy.utils.MXLog;
import com.jalmelio.theme.diy.utils.TmToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DiyPreviewThemeView extends RelativeLayout{
	private static final String TAG = "DiyPreviewThemeView";
	/**
	 * Message codes for the handler; each case in handleMessage switches on one of these, so the
	 * values must stay distinct.
	 */
	private static final int MSG_LOADED_NUM_LOCK_BACK_GROUND_IMG = 30;
	private static final int MSG_DISMISS_NO_PREVIEW_VIEW = 31;
	private static final int MSG_DISPLAY_CLOCK_IMG = 32;
	
	//web主题相关信息下载完成
	private static final int MSG_LOAD_DIY_MODE_ICON_COMPELE = 33;
	//web主题相关信息下载失败
	private static final int MSG_LOAD_DIY_MODE_ICON_FAILED = 34;
	//web主题相关信息下载超时
	private static final int MSG_LOAD_DIY_MODE_ICON_TIME_OUT = 35;
	
	//自动隐藏顶部和底部控件
	private static final int DEFAULT_DISMISS_NO_PREVIEW_TIME = 3000;
	//加载WEB资源信息超时时间
	private static final int DEFAULT_TIME_OUT_TIME = 5 * 1000;
	//第二屏手机学定义返回的桌面主屏app显示个数
	private static final int LAUNCHER_MIAN_SCREEN_ONE_LINE_DEFAULT_DISPLAY_APP_NUM = 4;
	//桌面主屏第一个app AAA
	private static final int MAIN_SCREEN_ONE_APP_INDEX = 0;
	//桌面主屏第二个app BBB
	private static final int MAIN_SCREEN_TWO_APP_INDEX = 1;
	//桌面主屏第三个app CCC
	private static final int MAIN_SCREEN_THREE_APP_INDEX = 2;
	//桌面主屏第四个app DDD
	private static final int MAIN_SCREEN_FOUR_APP_INDEX = 3;
	//桌面主屏第五个app EEE
	private static final int MAIN_SCREEN_FIVE_APP_INDEX = 4;
	//桌面主屏第六个app FFF
	private static final int MAIN_SCREEN_SIX_APP_INDEX = 5;
	//桌面主屏第七个app GGG
	private static final int MAIN_SCREEN_SEVEN_APP_INDEX = 6;
	//桌面主屏第八个app HHH
	private static final int MAIN_SCREEN_EIGHT_APP_INDEX = 7;
	
	/**
	 * Found by id in onFinishInflate; setPublishOnClickListener and setNoPreviewViewVisibility
	 * depend on it.
	 */
	private TextView mPublishTxtView;
	private ViewPager mPreviewViewPage;	
	private RelativeLayout mPreviewMainLayout;
	private LinearLayout mPreviewWaitLayout;
	//预览锁屏主界面
	private DiyLockScreenMainPreview mDiyLockScreenMainPreview;
	//预览桌面主界面
	private DiyLauncherMainPreviewView mDiyLauncherMainPreviewView;
	//预览桌面第二屏界面
	private DiyLauncherSecondScreenPreviewView mDiyLauncherSecondScreenPreviewView;
	private DiyLockScreenPasswordPreview mLockScreenPasswordPreview;
	private Context mContext;
	private DiyThemeManger mDiyThemeManger;
	private DiyThemeLockScreenManger mDiyThemeLockScreenManger;
	private DiyThemeLauncherManger mDiyThemeLauncherManger;
	private DiyPreviewManger mDiyPreviewManger;
	private DiyThemeHeadView mDiyThemeHeadView;
	/**
	 * Rebuilt from scratch by showPreView; the adapter keeps its own copy, so changes here reach
	 * the pager only through resetViews.
	 */
	private List<View> mPreviewViews = new ArrayList<View>();
	private ViewPagerAdapter mViewPagerAdapter = new ViewPagerAdapter(mPreviewViews);
	private DiyThemePreviewHander mDiyThemePreviewHander;
	/**
	 * Records the last visibility passed to setNoPreviewViewVisibility (true for VISIBLE); it
	 * starts false whatever the views' real state, so the first tap always requests VISIBLE.
	 */
	private boolean mInShowHeadAndFooterView;

	/**
	 * Fetches the shared managers through getInstance and creates the handler, which has no Looper
	 * argument and so is bound to the thread constructing the view.
	 */
	public DiyPreviewThemeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mDiyThemeManger = DiyThemeManger.getInstance(mContext);
		mDiyThemeLockScreenManger = DiyThemeLockScreenManger.getInstance(mContext);
		mDiyThemeLauncherManger = DiyThemeLauncherManger.getInstance(mContext);
		mDiyPreviewManger = DiyPreviewManger.getInstance(mContext);
		mDiyThemePreviewHander = new DiyThemePreviewHander();
	}
	
	/**
	 * Child views looked up by id exist only once inflation is finished, which is why setup
	 * happens here rather than in the constructor.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		MXLog.d(TAG, "preview-onFinishInflate");
		initView();
	}
	
	private void initView(){		
		// Both launcher pages are inflated once with no parent and reused on every rebuild,
		// whereas the lock-screen pages are inflated anew each time showPreView runs.
		mDiyLauncherMainPreviewView = (DiyLauncherMainPreviewView)LayoutInflater.from(mContext).inflate(R.layout.diy_launcher_main_preview_view_layout, null);	
		mDiyLauncherSecondScreenPreviewView = (DiyLauncherSecondScreenPreviewView)LayoutInflater.from(mContext).inflate(R.layout.diy_launcher_second_screen_preview_view_layout, null);
		// The pager must be wired before any page is built; showPreView later fills the adapter
		// and notifies it.
		initViewPage();
		initPreviewMainLayout();		
		initPublishView();
	}
	
	private void initViewPage(){	
		MXLog.d(TAG, "preview-initViewPage");
		mPreviewViewPage = (ViewPager)findViewById(R.id.diy_theme_view_pager_preview);
		mPreviewViewPage.setAdapter(mViewPagerAdapter);	
		setPageChangeListener();
	}
	
	/**
	 * Serves the preview pages from a private copy of the list; instantiateItem returns the page
	 * view itself, so isViewFromObject is an identity check.
	 */
	class ViewPagerAdapter extends PagerAdapter{

		private List<View> mViewList = new ArrayList<View>();
		
		/**
		 * The constructor runs during field initialisation, when the outer list is still empty, so
		 * the adapter starts with zero pages.
		 */
		public ViewPagerAdapter(List<View> viewList) {
			mViewList.clear();
			mViewList.addAll(viewList);
		}
		
		//重新设置预览界面View
		public void resetViews(List<View> viewList){
			try {
				mViewList.clear();
				mViewList.addAll(viewList);
			} catch (Exception e) {
				e.printStackTrace();
				MXLog.e(TAG, "preview-resetViews e=" + e.toString());
			}
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		@Override
		public int getCount() {
			// The list field is initialised and never reassigned, so this yields its size or 0 for
			// an empty list.
			return mViewList != null && mViewList.size() > 0 ? mViewList.size() : 0;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mViewList.get(position));
			return mViewList.get(position);
		}
		
		/**
		 * Returning POSITION_NONE makes ViewPager treat every page as gone on
		 * notifyDataSetChanged, so it destroys and re-instantiates all pages after each rebuild
		 * rather than reusing cached positions.
		 */
		@Override
		public int getItemPosition(Object object){
			return POSITION_NONE;
		}
	}
	
	private void setPageChangeListener(){
		mPreviewViewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				MXLog.d(TAG, "preview-onPageSelected index=" + arg0);
				// Cancels any queued dismiss so the immediate one sent below is the only one
				// pending.
				if(mDiyThemePreviewHander != null && mDiyThemePreviewHander.hasMessages(MSG_DISMISS_NO_PREVIEW_VIEW)){
					mDiyThemePreviewHander.removeMessages(MSG_DISMISS_NO_PREVIEW_VIEW);
				}
				// The first-preview flag is cleared before it is read, so the instructions'
				// visibility follows whatever isFiPreview reports after that update.
				mDiyPreviewManger.setFirstPreview(false);
				if(mDiyPreviewManger.isFiPreview()){
					mDiyLockScreenMainPreview.setInstructionsVisibility(View.VISIBLE);
				} else {
					mDiyLockScreenMainPreview.setInstructionsVisibility(View.GONE);
				}
				// Swiping to any page hides the head view and publish button straight away,
				// without the 3000 ms delay used after a build, and records a statistics event for
				// each swipe.
				mDiyThemePreviewHander.sendEmptyMessage(MSG_DISMISS_NO_PREVIEW_VIEW);
				StatisticsAgent.onEvent("APP_DIY_Preview_Slide_BLY");
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}
	
	private void initPreviewMainLayout(){
		mPreviewWaitLayout = (LinearLayout)findViewById(R.id.diy_theme_preview_main_wait_layout);	
		mPreviewMainLayout = (RelativeLayout)findViewById(R.id.diy_theme_preview);
		// Setting a listener makes the layout clickable, so taps on the layout itself are consumed
		// here and only logged.
		mPreviewMainLayout.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				MXLog.d(TAG, "preview-mPreviewMainLayout onClick");
			}
		});
	}
	
	/**
	 * Toggles the two controls from the flag: shown becomes hidden and hidden becomes shown.
	 */
	private void showOrHideHeadAndFooterView(){
		if(mInShowHeadAndFooterView){
			setNoPreviewViewVisibility(View.GONE);
		} else {
			setNoPreviewViewVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Either control may be null (the head view arrives through setDiyThemeHeadView); the flag is
	 * updated regardless, so it reflects the request rather than what was applied.
	 */
	private void setNoPreviewViewVisibility(int visibility){
		if(mDiyThemeHeadView != null){
			mDiyThemeHeadView.setVisibility(visibility);
		}
		
		if(mPublishTxtView != null){
			mPublishTxtView.setVisibility(visibility);
		}
		if(visibility == View.VISIBLE){
			mInShowHeadAndFooterView = true;
		} else {
			mInShowHeadAndFooterView = false;
		}
	}
			
	private void initPublishView(){
		mPublishTxtView = (TextView)findViewById(R.id.diy_preview_publish_btn);	
	}
	
	/**
	 * Null listeners are ignored; this must come after inflation, since mPublishTxtView is looked
	 * up in onFinishInflate.
	 */
	public void setPublishOnClickListener(OnClickListener listener){	
		if(listener != null){
			mPublishTxtView.setOnClickListener(listener);
		}
	}
	
	/**
	 * The wait layout is shown first and hidden only by showPreView, so after a DIY-mode failure
	 * or timeout it stays visible.
	 */
	public void loadedPreviewData(){
		MXLog.d(TAG, "preview-loadedPreviewData");
		mPreviewWaitLayout.setVisibility(View.VISIBLE);
		boolean isDiyMode = mDiyThemeLauncherManger.isDiyMode();
		if(isDiyMode){
			loadedDiyModeData();
		} else {
			showPreView();
		}
	}
	
	private void loadedDiyModeData(){
		MXLog.d(TAG, "preview-loadedDiyModeData bbbb");
		// Downloads and compositing run off the UI thread; the outcome reaches the handler as
		// COMPELE on success or FAILED on any exception.
		Thread loadDiyThread = new Thread(){
			public void run() {
				try {
					//超过指定时间还没有下载完成需要给出错误提示
					mDiyThemePreviewHander.sendEmptyMessageDelayed(MSG_LOAD_DIY_MODE_ICON_TIME_OUT, DEFAULT_TIME_OUT_TIME);
					DiyThemeAppIconDecorate iconDeco = mDiyThemeLauncherManger.getLauncherDiyIconDecoate();
					String mask = "";
					String shade = "";
					String background = "";
					int appSize = DiyThemeConstants.DEFAULT_APP_ICON_SIZE;
					MXLog.d(TAG, "preview-loadedDiyModeData iconDeco=" + iconDeco);
					// With no decoration the three names stay empty and the size keeps its
					// default, so generatorAppIcon saves uncomposited originals. An empty or null
					// id means the project's own decoration is used instead of the launcher's.
					if(iconDeco != null){
						if(iconDeco.id == null || iconDeco.id.isEmpty()){
							DiyThemeProject project = mDiyThemeManger.getProject();
							MXLog.d(TAG, "preview-loadedDiyModeData project=" + project);
							if(project != null && project.iconDeco != null){
								mask = project.iconDeco.mask;
								shade = project.iconDeco.shade;
								background = project.iconDeco.background;
								if(project.iconDeco.draw != null){
									//宽等于高
									appSize = project.iconDeco.draw.w;
								}
							}
						} else {
							mask = iconDeco.mask;
							shade = iconDeco.shade;
							background = iconDeco.background;
							if(iconDeco.draw != null){
								//宽等于高
								appSize = iconDeco.draw.w;
							}
						}
					}
					
					List<DiyThemeAppInfo> firstScreenAppInfo = mDiyThemeLauncherManger.getLauncherPreviewFirstScreenDisplayAppInfo();
					// First-screen icons are written before second-screen ones; a null list or any
					// thrown exception skips the COMPELE message and ends in FAILED.
					generatorAppIcon(mask, shade, background, appSize, firstScreenAppInfo);
					List<DiyThemeAppInfo> secondScreenAppInfo = mDiyThemeLauncherManger.getLauncherPreviewSecondScreenDisplayAppInfo();
					generatorAppIcon(mask, shade, background, appSize, secondScreenAppInfo);
					
					mDiyThemePreviewHander.sendEmptyMessage(MSG_LOAD_DIY_MODE_ICON_COMPELE);
					
				} catch (Exception e) {
					e.printStackTrace();
					MXLog.e(TAG, "preview-loadedDiyModeData e=" + e.toString());
					mDiyThemePreviewHander.sendEmptyMessage(MSG_LOAD_DIY_MODE_ICON_FAILED);
				}
			}
		};
		loadDiyThread.setName("loadDiyThread");
		loadDiyThread.start();
	}
	
	
	/***
	***以下功能生成Diymode模式下要显示的桌面图片
	***/
	private void generatorAppIcon(String mask, String shade, String background, int appSize, List<DiyThemeAppInfo> apps){
		// Decoration images are downloaded to fixed names in the DIY folder, so each call
		// overwrites the previous files and the second call downloads them again.
		DiyIconGenerator iconGenerator = new DiyIconGenerator();
		Bitmap maskBitmap = null, shadeBitmap = null, backGroundBitmap = null;
		if(mask != null && !mask.isEmpty()){
			DiyThemeUtils.downLoadFile(mask, DiyThemeConstants.DIY_THEME_LAUNCHER_DIY_PATH, "iconMask.png");
			// Folder and file name are joined with no separator inserted, so the folder constant
			// itself must end with one.
			File maskFile = new File(String.format("%s%s", DiyThemeConstants.DIY_THEME_LAUNCHER_DIY_PATH, "iconMask.png"));
			maskBitmap = DiyThemeUtils.createBitmapFile(maskFile, 0);
		}
		
		if(shade != null && !shade.isEmpty()){
			DiyThemeUtils.downLoadFile(shade, DiyThemeConstants.DIY_THEME_LAUNCHER_DIY_PATH, "iconShade.png");
			File shadeFile = new File(String.format("%s%s", DiyThemeConstants.DIY_THEME_LAUNCHER_DIY_PATH, "iconShade.png"));
			shadeBitmap = DiyThemeUtils.createBitmapFile(shadeFile, 0);
		}
		
		if(background != null && !background.isEmpty()){
			DiyThemeUtils.downLoadFile(background, DiyThemeConstants.DIY_THEME_LAUNCHER_DIY_PATH, "iconBackGround.png");
			File backGroundFile = new File(String.format("%s%s", DiyThemeConstants.DIY_THEME_LAUNCHER_DIY_PATH, "iconBackGround.png"));
			backGroundBitmap = DiyThemeUtils.createBitmapFile(backGroundFile, 0);
		}
		
		for(int i = 0; i < apps.size(); i++){
			DiyThemeAppInfo appInfo = apps.get(i);
			String key = appInfo.key;
			// The app key names the icon file: key "mail" gives "mail.png", written under the
			// generated-icon folder that setOneLineDisplayImg and setTwoLineDisplayImg later read.
			String fileName = String.format("%s%s", key, ".png");
			String fileStr = String.format("%s%s", DiyThemeConstants.DIY_THEME_LAUNCHER_DIY_GENERATOR_ICON_PATH, fileName);
			MXLog.d(TAG, "preview-generatorAppIcon key=" + key + " name=" + appInfo.name + " fileStr=" + fileStr);
			//网络地址下载并保存original绘制原图
			DiyThemeUtils.downLoadFile(appInfo.value, DiyThemeConstants.DIY_THEME_LAUNCHER_DIY_ORIGINAL_ICON_PATH, fileName);
			String originalFileStr = String.format("%s%s", DiyThemeConstants.DIY_THEME_LAUNCHER_DIY_ORIGINAL_ICON_PATH, fileName);
			MXLog.d(TAG, "preview-generatorAppIcon aaaab value=" + appInfo.value + " originalFileStr=" + originalFileStr);
			// Apps whose original was not saved are skipped, leaving no generated file;
			// getImgBitmap then reads the missing path and the page gets whatever that yields.
			if(DiyThemeUtils.isFileExists(originalFileStr)){
				File file = new File(originalFileStr);
				//读取原图，进行规则绘制
				Bitmap originalIcon = DiyThemeUtils.createBitmapFile(file, 0);
				// Compositing needs all three decoration bitmaps; if any is missing the original
				// is saved unchanged in the generated folder, still with appSize as width and
				// height.
				if(maskBitmap != null && shadeBitmap != null && backGroundBitmap != null){
					Bitmap generatorBitmap = iconGenerator.genThemeIcon(originalIcon, appSize, appSize, maskBitmap, backGroundBitmap, shadeBitmap);
					DiyThemeUtils.saveImgToCache(generatorBitmap, DiyThemeConstants.DIY_THEME_LAUNCHER_DIY_GENERATOR_ICON_PATH, appSize, appSize, fileName, false);
				} else {
					DiyThemeUtils.saveImgToCache(originalIcon, DiyThemeConstants.DIY_THEME_LAUNCHER_DIY_GENERATOR_ICON_PATH, appSize, appSize, fileName, false);
				}
			}
		}
	}
	
	/**
	 * Runs on the UI thread, either directly or from the handler after DIY icons finish. It builds
	 * three pages, or four when the number lock is enabled, with that page first.
	 */
	private void showPreView(){
		MXLog.d(TAG, "preview-showPreView aaaa");
		mPreviewWaitLayout.setVisibility(View.GONE);
		mPreviewViews.clear();
		if(mDiyThemeManger.isDiyLockScreenNumLock()){
			mPreviewViews.add(getLockScreenNumLockView());
		}
		mPreviewViews.add(getLockScreenMainView());
		mPreviewViews.add(getLauncherMainView());
		mPreviewViews.add(getSecondScreenDisplayAppView());
		// The adapter holds a copy, so it must be reset and then notified; without
		// notifyDataSetChanged the pager would keep its old page count.
		mViewPagerAdapter.resetViews(mPreviewViews);
		mViewPagerAdapter.notifyDataSetChanged();
		mDiyPreviewManger.setAllowHeadPreviewClick(true);
		// Schedules the automatic hide of the head view and publish button 3000 ms after a build;
		// a page tap or swipe cancels it.
		mDiyThemePreviewHander.sendEmptyMessageDelayed(MSG_DISMISS_NO_PREVIEW_VIEW, DEFAULT_DISMISS_NO_PREVIEW_TIME);
	}
	
	/**获取数字解锁样式预览界面
	**/
	private View getLockScreenNumLockView(){
		// Freshly inflated on each rebuild; the setters below fill it before it is handed back to
		// the page list.
		mLockScreenPasswordPreview = (DiyLockScreenPasswordPreview)LayoutInflater.
				from(mContext).inflate(R.layout.diy_lock_screen_password_preview_layout, null);
		setLockScreenPasswordPreviewListener();
		// The background image loads on a worker thread and arrives later through
		// MSG_LOADED_NUM_LOCK_BACK_GROUND_IMG, so the page first appears without it.
		setLockScreenNumLockDecorate();
		setLockScreenNumLockText();
		// At this point mDiyLockScreenMainPreview is still null or left from an earlier build;
		// getLockScreenMainView calls this again once the new main page exists.
		setLockScreenWallpaper();
		setNumLockTextColor();
		setNumLockTextTypeFace();
		return mLockScreenPasswordPreview;
	}
	
	private void setLockScreenPasswordPreviewListener(){
		mLockScreenPasswordPreview.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				MXLog.d(TAG, "preview-mLockScreenPasswordPreview onClick");
				displayNoPreviewView();
			}
		});
	}
	
	/**
	 * Tapping a page cancels the pending auto-hide and toggles the controls; no new hide is
	 * queued, so shown controls stay until a swipe or another tap.
	 */
	private void displayNoPreviewView(){
		if(mDiyThemePreviewHander != null && mDiyThemePreviewHander.hasMessages(MSG_DISMISS_NO_PREVIEW_VIEW)){
			mDiyThemePreviewHander.removeMessages(MSG_DISMISS_NO_PREVIEW_VIEW);
		}
		showOrHideHeadAndFooterView();
	}
	
	private void setLockScreenNumLockDecorate(){
		Thread backGroundThread = new Thread(){
			public void run() {
				try {
					String backGroundUrl = mDiyThemeManger.getLockScreenNumLockBackGround();
					Drawable img = mDiyThemeLockScreenManger.getDisplayNumLockBackGroundImg(backGroundUrl);
					Message msg = new Message();
					msg.what = MSG_LOADED_NUM_LOCK_BACK_GROUND_IMG;
					msg.obj = img;
					// Exceptions below are only logged and send no message, so a thrown error
					// shows no toast, unlike a null image which does.
					mDiyThemePreviewHander.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					MXLog.e(TAG, "preview-backGroundThread e=" + e.toString());
				}
			}
		};
		backGroundThread.setName("backGroundThread");
		backGroundThread.start();
	}
	
	private void setLockScreenNumLockText(){
		String[] texts = mDiyThemeManger.getLockScreenNumLockText();
		if(texts != null & mLockScreenPasswordPreview != null){
			mLockScreenPasswordPreview.setLockScreenNumText(texts);
		}
	}
	
	/**
	 * The URL is only checked for presence; the image shown is the cropped file
	 * "lockScreenWallpaper.jpg" under the crop folder. A missing or undecodable file makes
	 * createFromPath return null and shows a toast.
	 */
	private void setLockScreenWallpaper(){
		try {
			String wallPaperUrl = mDiyThemeManger.getLockScreenWallPaperUrl();
			if(wallPaperUrl != null && !wallPaperUrl.isEmpty()){
				String imgFile = String.format("%s%s%s", DiyThemeConstants.DIY_THEME_CROP_IMG_PATH, "lockScreenWallpaper", ".jpg");
				Drawable backDrawable = Drawable.createFromPath(imgFile);
				if(backDrawable != null){
					if(mLockScreenPasswordPreview != null){
						mLockScreenPasswordPreview.setDisplayWallpaper(backDrawable);
					}
					if(mDiyLockScreenMainPreview != null){
						mDiyLockScreenMainPreview.setDisplayWallpaper(backDrawable);
					}
				} else {
					TmToast.Toast(mContext, mContext.getResources().getString(R.string.diy_no_find_sd_res_msg), Toast.LENGTH_SHORT);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "preview-getLockScreenNumLockView e=" + e.toString());
		}
		
	}
	
	private void setNumLockTextColor(){
		try {
			String color = mDiyThemeManger.getLockScreenNumLockTextColor();
			if(color != null && !color.isEmpty() && mLockScreenPasswordPreview != null){
				// The stored colour has no leading '#', so one is added: "FF0000" becomes
				// "#FF0000". The unlock colour later is passed as stored.
				mLockScreenPasswordPreview.setNumLockTextColor(String.format("#%s", color));
			}
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "preview-setNumLockTextColor e=" + e.toString());
		}
	}
	
	private void setNumLockTextTypeFace(){
		boolean isSettedLockScreenNumLockFont = mDiyThemeManger.isSettedLockScreenNumLockFont();
		// A toast appears only when a custom font is set but no typeface loads or the number-lock
		// page is absent; no custom font keeps the default silently.
		if(isSettedLockScreenNumLockFont){
			Typeface fontTypeFace = mDiyThemeLockScreenManger.getNumLockTypeFace();
			if(fontTypeFace != null && mLockScreenPasswordPreview != null){
				mLockScreenPasswordPreview.setLockScreenNumLockTextTypeFace(fontTypeFace);
			} else {
				TmToast.Toast(mContext, mContext.getResources().getString(R.string.diy_no_find_sd_res_msg), Toast.LENGTH_SHORT);
			}
		}
	}
	
	
	//获取锁屏主界面预览View
	private View getLockScreenMainView(){		
		// Inflated anew on each rebuild; the wallpaper call below must follow inflation so this
		// new instance receives the image.
		mDiyLockScreenMainPreview = (DiyLockScreenMainPreview)LayoutInflater.from(mContext).inflate(R.layout.diy_lock_screen_main_preview_layout, null);	
		mDiyLockScreenMainPreview.setUnlockTxtSize();
		setLockScreenWallpaper();
		setLockScreenClock();
		setLockScreenMainViewListener();
		setLockScreenUnlockTextFont();
		setLockScreenUnlockText();
		setLockScreenUnlockTextColor();
		// Initial instruction visibility uses the same rule onPageSelected applies after each
		// swipe.
		if(mDiyPreviewManger.isFiPreview()){
			mDiyLockScreenMainPreview.setInstructionsVisibility(View.VISIBLE);
		} else {
			mDiyLockScreenMainPreview.setInstructionsVisibility(View.GONE);
		}
		return mDiyLockScreenMainPreview;
	}
	
	private void setLockScreenClock(){
		// The clock bitmap comes from the local store and is passed on unchecked, including null.
		Bitmap clock = mDiyThemeLockScreenManger.getLocalClockImg();
		mDiyLockScreenMainPreview.setDisplayClockImg(clock);
	}
	
	private void setLockScreenMainViewListener(){
		mDiyLockScreenMainPreview.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				MXLog.d(TAG, "preview-mainView onClick");
				displayNoPreviewView();
			}
		});
	}
	
	private void setLockScreenUnlockTextFont(){
		// As with the number-lock font, only a set font that fails to load triggers the toast.
		boolean isSettedFont = mDiyThemeManger.isSettedUnlockFont();
		if(isSettedFont){
			Typeface fontTypeFace = mDiyThemeLockScreenManger.getUnlockTypeFace();
			if(fontTypeFace != null){
				mDiyLockScreenMainPreview.setUnlockTxtFont(fontTypeFace);
			} else {
				TmToast.Toast(mContext, mContext.getResources().getString(R.string.diy_no_find_sd_res_msg), Toast.LENGTH_SHORT);
			}
		}
	}
	
	private void setLockScreenUnlockText(){
		String text = mDiyThemeManger.getUnlockText();
		MXLog.d(TAG, "preview-setLockScreenUnlockText text=" + text);
		if(text != null && !text.isEmpty()){
			mDiyLockScreenMainPreview.setUnlockTxt(text);
		}
	}
	
	private void setLockScreenUnlockTextColor(){
		String color = mDiyThemeManger.getUnlockColor();
		if(color != null && !color.isEmpty()){
			mDiyLockScreenMainPreview.setUnlockTxtColor(color);
		}
	}
	
	
	//获取桌面主屏幕预览View
	private View getLauncherMainView(){
		// Reuses the instance inflated in initView, so listeners and content are simply applied
		// again on every rebuild.
		setLauncherMainScreenPreviewViewListener();
		mDiyLauncherMainPreviewView.setDisplayAppNameColor();
		setMainScreenAppName();
		setMainScreenAppImg();
		setLauncherWallpaper();
		mDiyLauncherMainPreviewView.setDisplayFont();
		return mDiyLauncherMainPreviewView;
	}
	
	private void setLauncherMainScreenPreviewViewListener(){
		mDiyLauncherMainPreviewView.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				MXLog.d(TAG, "preview-mDiyLauncherMainPreviewView onClick");
				displayNoPreviewView();
			}
		});
	}
	
	private void setMainScreenAppName(){
		// Names for indexes 0 to 3 are always read; more than four apps switches to two lines and
		// reads 4 to 7. With 6 apps, names five and six are set, get(6) throws, and the exception
		// is caught and logged with earlier names kept.
		try {
			List<DiyThemeAppInfo> apps = mDiyThemeLauncherManger.getLauncherPreviewFirstScreenDisplayAppInfo();
			mDiyLauncherMainPreviewView.setOneAppName(apps.get(MAIN_SCREEN_ONE_APP_INDEX).name);
			mDiyLauncherMainPreviewView.setTwoAppName(apps.get(MAIN_SCREEN_TWO_APP_INDEX).name);
			mDiyLauncherMainPreviewView.setThreeAppName(apps.get(MAIN_SCREEN_THREE_APP_INDEX).name);
			mDiyLauncherMainPreviewView.setFourAppName(apps.get(MAIN_SCREEN_FOUR_APP_INDEX).name);
			if(apps.size() > LAUNCHER_MIAN_SCREEN_ONE_LINE_DEFAULT_DISPLAY_APP_NUM){
				mDiyLauncherMainPreviewView.setDisplayOneLine(false);
				mDiyLauncherMainPreviewView.setFiveAppName(apps.get(MAIN_SCREEN_FIVE_APP_INDEX).name);
				mDiyLauncherMainPreviewView.setSixAppName(apps.get(MAIN_SCREEN_SIX_APP_INDEX).name);
				mDiyLauncherMainPreviewView.setSevenAppName(apps.get(MAIN_SCREEN_SEVEN_APP_INDEX).name);
				mDiyLauncherMainPreviewView.setEightAppName(apps.get(MAIN_SCREEN_EIGHT_APP_INDEX).name);
			} else {
				mDiyLauncherMainPreviewView.setDisplayOneLine(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "preview-setMainScreenAppName e=" + e.toString());
		}
	}
	
	private void setMainScreenAppImg(){
		List<DiyThemeAppInfo> apps = mDiyThemeLauncherManger.getLauncherPreviewFirstScreenDisplayAppInfo();
		setOneLineDisplayImg(apps);		
		// The same size threshold decides which image rows are filled; with four or fewer apps the
		// one-line layout is set again here.
		if(apps.size() > LAUNCHER_MIAN_SCREEN_ONE_LINE_DEFAULT_DISPLAY_APP_NUM){
			setTwoLineDisplayImg(apps);			
		} else {
			mDiyLauncherMainPreviewView.setDisplayOneLine(true);
		}
	}
	
	private void setOneLineDisplayImg(List<DiyThemeAppInfo> apps){
		try {
			DiyThemeAppInfo oneAppInfo = apps.get(MAIN_SCREEN_ONE_APP_INDEX);
			DiyThemeAppInfo twoAppInfo = apps.get(MAIN_SCREEN_TWO_APP_INDEX);
			DiyThemeAppInfo threeAppInfo = apps.get(MAIN_SCREEN_THREE_APP_INDEX);
			DiyThemeAppInfo fourAppInfo = apps.get(MAIN_SCREEN_FOUR_APP_INDEX);			
			
			Bitmap oneImg = null, twoImg = null, threeImg = null, fourImg = null;
			// DIY mode reads the composited files named by app key from the generated folder
			// written by generatorAppIcon; otherwise each app's show field is used directly.
			if(mDiyThemeLauncherManger.isDiyMode()){
				String imgPath = DiyThemeConstants.DIY_THEME_LAUNCHER_DIY_GENERATOR_ICON_PATH;
				String onefileStr = String.format("%s%s%s", imgPath, oneAppInfo.key, ".png");
				oneImg = getImgBitmap(onefileStr);
				String twofileStr = String.format("%s%s%s", imgPath, twoAppInfo.key, ".png");
				twoImg = getImgBitmap(twofileStr);
				String threefileStr = String.format("%s%s%s", imgPath, threeAppInfo.key, ".png");
				threeImg = getImgBitmap(threefileStr);
				String fourfileStr = String.format("%s%s%s", imgPath, fourAppInfo.key, ".png");
				fourImg = getImgBitmap(fourfileStr);
				
				mDiyLauncherMainPreviewView.setOneAppImg(oneImg);
				mDiyLauncherMainPreviewView.setTwoAppImg(twoImg);
				mDiyLauncherMainPreviewView.setThreeAppImg(threeImg);
				mDiyLauncherMainPreviewView.setFourAppImg(fourImg);
			} else {
				mDiyLauncherMainPreviewView.setOneAppImg(oneAppInfo.show);
				mDiyLauncherMainPreviewView.setTwoAppImg(twoAppInfo.show);
				mDiyLauncherMainPreviewView.setThreeAppImg(threeAppInfo.show);
				mDiyLauncherMainPreviewView.setFourAppImg(fourAppInfo.show);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			TmToast.Toast(mContext, mContext.getResources().getString(R.string.diy_no_find_sd_res_msg), Toast.LENGTH_SHORT);
			MXLog.e(TAG, "preview-setOneLineDisplayImg e=" + e.toString());
		}
	}
	
	/**
	 * Returns null instead of throwing, so a missing generated icon leaves a null image on the
	 * page rather than aborting the row.
	 */
	private Bitmap getImgBitmap(String fileStr){
		Bitmap img = null;
		try {
			img = DiyThemeUtils.createBitmapFile(new File(fileStr), 0);
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "preview-getImgBitmap e=" + e.toString());
		}
		return img;
	}
	
	private void setTwoLineDisplayImg(List<DiyThemeAppInfo> apps){
		try {
			DiyThemeAppInfo fiveAppInfo = apps.get(MAIN_SCREEN_FIVE_APP_INDEX);
			DiyThemeAppInfo sixAppInfo = apps.get(MAIN_SCREEN_SIX_APP_INDEX);
			DiyThemeAppInfo sevenAppInfo = apps.get(MAIN_SCREEN_SEVEN_APP_INDEX);
			DiyThemeAppInfo eightAppInfo = apps.get(MAIN_SCREEN_EIGHT_APP_INDEX);
			
			Bitmap fiveImg = null, sixImg = null, sevenImg = null, eightImg = null;
			// Unlike the first row, each image here is set right after loading, so images before a
			// failing setter stay applied.
			if(mDiyThemeLauncherManger.isDiyMode()){
				String imgPath = DiyThemeConstants.DIY_THEME_LAUNCHER_DIY_GENERATOR_ICON_PATH;
				String fivefileStr = String.format("%s%s%s", imgPath, fiveAppInfo.key, ".png");
				fiveImg = getImgBitmap(fivefileStr);
				mDiyLauncherMainPreviewView.setFiveAppImg(fiveImg);
				String sixfileStr = String.format("%s%s%s", imgPath, sixAppInfo.key, ".png");
				sixImg = getImgBitmap(sixfileStr);
				mDiyLauncherMainPreviewView.setSixAppImg(sixImg);
				String sevenfileStr = String.format("%s%s%s", imgPath, sevenAppInfo.key, ".png");
				sevenImg = getImgBitmap(sevenfileStr);
				mDiyLauncherMainPreviewView.setSevenAppImg(sevenImg);
				String eightfileStr = String.format("%s%s%s", imgPath, eightAppInfo.key, ".png");
				eightImg = getImgBitmap(eightfileStr);
				mDiyLauncherMainPreviewView.setEightAppImg(eightImg);
			} else {
				mDiyLauncherMainPreviewView.setFiveAppImg(fiveAppInfo.show);
				mDiyLauncherMainPreviewView.setSixAppImg(sixAppInfo.show);
				mDiyLauncherMainPreviewView.setSevenAppImg(sevenAppInfo.show);
				mDiyLauncherMainPreviewView.setEightAppImg(eightAppInfo.show);
			}

		} catch (Exception e) {
			e.printStackTrace();
			TmToast.Toast(mContext, mContext.getResources().getString(R.string.diy_no_find_sd_res_msg), Toast.LENGTH_SHORT);
			MXLog.e(TAG, "preview-setTwoLineDisplayImg e=" + e.toString());
		}
	}
	
	/**
	 * Applies the cropped "lancherWallpaper.jpg" to both launcher pages at once; it is called from
	 * both launcher page builders, so both pages get it twice per rebuild.
	 */
	private void setLauncherWallpaper(){
		try {
			String wallPaperUrl = mDiyThemeManger.getLauncherWallPaperUrl();
			if(wallPaperUrl != null && !wallPaperUrl.isEmpty()){
				String imgFile = String.format("%s%s%s", DiyThemeConstants.DIY_THEME_CROP_IMG_PATH, "lancherWallpaper", ".jpg");
				Drawable backDrawable = Drawable.createFromPath(imgFile);
				if(backDrawable != null){
					if(mDiyLauncherMainPreviewView != null){
						mDiyLauncherMainPreviewView.setDisplayWallpaper(backDrawable);
					}
					if(mDiyLauncherSecondScreenPreviewView != null){
						mDiyLauncherSecondScreenPreviewView.setLauncherDisplayWallPaper(backDrawable);
					}
				} else {
					TmToast.Toast(mContext, mContext.getResources().getString(R.string.diy_no_find_sd_res_msg), Toast.LENGTH_SHORT);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "preview-getLockScreenNumLockView e=" + e.toString());
		}
		
	}
	
	//获取桌面第二屏预览View
	private View getSecondScreenDisplayAppView(){		
		// The second-screen page loads its own app list; only the wallpaper and tap listener are
		// applied from here.
		mDiyLauncherSecondScreenPreviewView.loadedSecondScreenApps();
		setLauncherWallpaper();
		setLauncherSecondScreenPreviewViewListener();
		return mDiyLauncherSecondScreenPreviewView;
	}
	
	private void setLauncherSecondScreenPreviewViewListener(){
		mDiyLauncherSecondScreenPreviewView.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				MXLog.d(TAG, "preview-mDiyLauncherSecondScreenPreviewView onClick");
				displayNoPreviewView();
			}
		});
	}
	
	/**
	 * Runs on the looper it was created with, so every branch may touch views even when the
	 * message came from a worker thread.
	 */
	class DiyThemePreviewHander extends Handler{

		@Override
		public void handleMessage(Message msg) {
			MXLog.d(TAG, "preview-receive msg=" + msg.what);
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_LOADED_NUM_LOCK_BACK_GROUND_IMG:
				Drawable backDrawable = (Drawable)msg.obj;
				displayNumLockBackGround(backDrawable);
				break;
			case MSG_DISMISS_NO_PREVIEW_VIEW:
				setNoPreviewViewVisibility(View.GONE);
				break;
			// Clearing first removes the pending timeout, so a load finishing in 2 s gets no
			// failure toast at 5 s. A completion sent after the timeout has fired is still handled
			// and builds the pages.
			case MSG_LOAD_DIY_MODE_ICON_COMPELE:
				clearLoadedDiyMsg();
				showPreView();
				break;
			// Timeout and failure share one path: pending load messages are dropped and a toast
			// shown, and the pages are not built.
			case MSG_LOAD_DIY_MODE_ICON_TIME_OUT:
			case MSG_LOAD_DIY_MODE_ICON_FAILED:
				clearLoadedDiyMsg();
				TmToast.Toast(mContext, mContext.getResources().getString(R.string.diy_preview_loaded_diy_icon_fail_msg), Toast.LENGTH_SHORT);
				break;
			default:
				MXLog.e(TAG, "preview-error msg=" + msg.what);
				break;
			}
		}
	}
	
	/**
	 * Optional; when it is never set, visibility changes affect only the publish button.
	 */
	public void setDiyThemeHeadView(DiyThemeHeadView headView){
		mDiyThemeHeadView = headView;
	}
	
	/**
	 * Removes all three load outcomes so that, once one is handled, the others still queued do
	 * nothing.
	 */
	private void clearLoadedDiyMsg(){
		if(mDiyThemePreviewHander.hasMessages(MSG_LOAD_DIY_MODE_ICON_COMPELE)){
			mDiyThemePreviewHander.removeMessages(MSG_LOAD_DIY_MODE_ICON_COMPELE);
		}
		if(mDiyThemePreviewHander.hasMessages(MSG_LOAD_DIY_MODE_ICON_FAILED)){
			mDiyThemePreviewHander.removeMessages(MSG_LOAD_DIY_MODE_ICON_FAILED);
		}
		if(mDiyThemePreviewHander.hasMessages(MSG_LOAD_DIY_MODE_ICON_TIME_OUT)){
			mDiyThemePreviewHander.removeMessages(MSG_LOAD_DIY_MODE_ICON_TIME_OUT);
		}
	}
	
	/**
	 * Runs on the UI thread with the worker's result; it targets whichever number-lock page is
	 * current, which may be newer than the one that started the load.
	 */
	private void displayNumLockBackGround(Drawable backDrawable){
		if(backDrawable == null || mLockScreenPasswordPreview == null){
			TmToast.Toast(mContext, mContext.getResources().getString(R.string.diy_download_num_lock_decorate_failed_msg), Toast.LENGTH_SHORT);
		} else {
			mLockScreenPasswordPreview.setDecorateBackGround(backDrawable);
		}
	}

}
