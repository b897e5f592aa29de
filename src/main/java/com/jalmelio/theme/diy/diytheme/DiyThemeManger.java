/*
 * Keeps one downloaded DIY theme model for the whole process and is the one place the theme editor
 * reads and edits it. initDiyThemeData asks DiyCommunicationManager to fetch the theme, and the
 * response comes back through the inner listener, which stores the bean and tells the registered
 * IDiyUiListener whether the load worked. After that, setters write straight into the bean's
 * project section (wallpapers, launcher icons, clock, unlock text, number lock) and getters read
 * the project and config sections, most of them catching their own exceptions and returning a
 * default when the bean or a branch is missing. Clock geometry is stored at the clock's target
 * resolution and converted to and from screen pixels by one scale rate. Launcher icon pages are
 * chained into a shared list, and each font page goes to the font UI listener that the last
 * requestFontRes call selected.
 */
package com.jalmelio.theme.diy.diytheme;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalmelio.theme.diy.R;
import com.jalmelio.theme.diy.diytheme.communication.DiyCommunicationManager;
import com.jalmelio.theme.diy.diytheme.entity.DiyClockConfig;
import com.jalmelio.theme.diy.diytheme.entity.DiyLauncherIconBean;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeAppFontInfo;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeAppIconConfig;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeAppIconDecorate;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeAppInfo;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeBean;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeCategory;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeClockListItem;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeConfigs;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeFontBean;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeFontItem;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeLauncherIconItem;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeProject;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeWallpaperConfig;
import com.jalmelio.theme.diy.diytheme.entity.DiyUploadImgEntity;
import com.jalmelio.theme.diy.diytheme.interfaces.IDiyCommunicationListener;
import com.jalmelio.theme.diy.diytheme.interfaces.IDiyFontUiListener;
import com.jalmelio.theme.diy.diytheme.interfaces.IDiyUiListener;
import com.jalmelio.theme.diy.diytheme.lockscreen.DiyThemeLockScreenManger;
import com.jalmelio.theme.diy.diytheme.utils.DiyThemeConstants;
import com.jalmelio.theme.diy.utils.MXLog;

import java.util.ArrayList;
import java.util.List;

public class DiyThemeManger {
	
	private static final String TAG = "DiyThemeManger";
	
	/**
	 * The single instance, created lazily by getInstance and never released, so everything below
	 * outlives any one editor screen.
	 */
	private static DiyThemeManger mDiyThemeManger;
	
	/**
	 * Application context, so the singleton holds no Activity; it is used only to load the network
	 * failure message string.
	 */
	private Context mContext;
	
	private DiyCommunicationManager mDiyCommunicationManager;
	
	private DiyThemeCommunicationListener mDiyThemeCommunicationListener;
	
	
	// from DiyThemeCommunicationListener responsed data
	private DiyThemeBean mDiyThemeBean;
	
	/**
	 * Only one UI listener is kept. It must be set before the init response arrives, or the result
	 * is stored but nobody is told.
	 */
	private IDiyUiListener mUiListener;
	
	private IDiyFontUiListener mLockScreenUnlockFontUiListener;

	private IDiyFontUiListener mLockScreenPasswordFontUiListener;

	/**
	 * The editor Activity currently shown. It is held by the singleton until clearResidualRes or a
	 * new setThemeActivity call replaces it.
	 */
	private Activity mThemeActivity = null;

	private List<DiyThemeClockListItem> mDiyClockLists;

	/**
	 * Launcher icon items across all loaded pages, in arrival order. getDiySelectedIconAppNames
	 * indexes into this list.
	 */
	private List<DiyThemeLauncherIconItem> mDiyLauncherIcons;

	private boolean mIsDiyLockScreenNumLock = false;
	
	private boolean mIsLauncherIconDiyMode = false;

	private boolean mIsContinueDiy = false;

	private int mCurrentDisplayPage = 0;

	/**
	 * Code passed to initDiyFailed as a second failure call when the init response bean is null.
	 */
	public static final int INIT_THEME_FAILED = 3000;
	
	// launch source flag
	private String mSourceEvent;
	
	/**
	 * Total font pages from the last synchronous requestDiyFontRes call whose meta could be read;
	 * clearResidualRes sets it back to 0.
	 */
	private int mFontResTotalPages = 0;

	/**
	 * Selects the font listener for the next loadedDiyThemeFont. clearResidualRes does not reset
	 * it, so it keeps the last target between sessions.
	 */
	private int mFontSettingIndex = 0;

	public static final int FONT_LOCK_SCREEN_UNLOCK_SETTING_INDEX = 0;

	public static final int FONT_LOCK_SCREEN_PASSWORD_SETTING_INDEX = 1;

	
	/**
	 * Double-checked creation under the class lock. Only the first caller's context is used;
	 * contexts passed on later calls are ignored.
	 */
	public static DiyThemeManger getInstance(Context context) {
		if (mDiyThemeManger == null) {
			synchronized (DiyThemeManger.class) {
				if (mDiyThemeManger == null) {
					mDiyThemeManger = new DiyThemeManger(context);
				}
			}
		}
		return mDiyThemeManger;
	}

	private DiyThemeManger(Context context) {
		mDiyClockLists = new ArrayList<DiyThemeClockListItem>();
		mDiyLauncherIcons = new ArrayList<DiyThemeLauncherIconItem>();
		// The application context is stored instead of the caller's context, so holding it here
		// does not pin an Activity.
		mContext = context.getApplicationContext();
		mDiyCommunicationManager = DiyCommunicationManager.getInstance(context);
		mDiyThemeCommunicationListener = new DiyThemeCommunicationListener();
		// Registering the inner listener here means every response to initDiyTheme, icon paging
		// and font requests flows into this manager.
		mDiyCommunicationManager.setDiyCommunicationListener(mDiyThemeCommunicationListener);
	}

	public void setLockScreenUnlockFontUiListener(IDiyFontUiListener listener) {
		this.mLockScreenUnlockFontUiListener = listener;
	}


	public void setLockScreenPasswordFontUiListener(IDiyFontUiListener listener) {
		this.mLockScreenPasswordFontUiListener = listener;
	}


	public void setThemeActivity(Activity curActivity){
		this.mThemeActivity = curActivity;
	}

	public Activity getThemeActivity(){
		return this.mThemeActivity;
	}

	/**
	 * Resets per-session state only. mDiyThemeBean, the UI listeners, mSourceEvent and
	 * mFontSettingIndex keep their values.
	 */
	public void clearResidualRes(){
		this.mCurrentDisplayPage = 0;
		this.mDiyClockLists.clear();
		this.mDiyLauncherIcons.clear();
		this.mIsDiyLockScreenNumLock = false;
		this.mIsLauncherIconDiyMode = false;
		this.mIsContinueDiy = false;
		this.mFontResTotalPages = 0;
		this.mThemeActivity = null;
	}

	public void setContinueDiy(boolean isContinue){
		this.mIsContinueDiy = isContinue;
	}

	public boolean isContinueDiy(){
		return this.mIsContinueDiy;
	}

	public void setCurrentDisplayPage(int page){
		this.mCurrentDisplayPage = page;
	}

	public int getCurrentDisplayPage(){
		return this.mCurrentDisplayPage;
	}

	public void setDiyLockScreenNumLock(boolean isSetted){
		this.mIsDiyLockScreenNumLock = isSetted;
	}

	public boolean isDiyLockScreenNumLock(){
		return mIsDiyLockScreenNumLock;
	}
	
	/**
	 * The result arrives asynchronously in initDiyThemeCompleted. Until then mDiyThemeBean stays
	 * null, and the getters below return their defaults.
	 */
	public void initDiyThemeData() {
		mDiyCommunicationManager.initDiyTheme();
	}
	
	public void setLauncherIconDiyMode(boolean isDiyMode) {
		mIsLauncherIconDiyMode = isDiyMode;
	}
	
	public boolean isLauncherDiyMode() {
		return mIsLauncherIconDiyMode;
	}
	
	public void setUiListener(IDiyUiListener listener) {
		this.mUiListener = listener;
	}
	
	public String getSourceEvent() {
		return mSourceEvent;
	}

	public void setSourceEvent(String sourceEvent) {
		this.mSourceEvent = sourceEvent;
	}
	
	/**
	 * Returns null when no bean has loaded or when the bean has no data; the exception is only
	 * logged.
	 */
	public DiyThemeProject getProject() {
		DiyThemeProject project = null;
		try {
			project = mDiyThemeBean.data.project;
		} catch (Exception e) {
			MXLog.e(TAG, "xdev-getProject e=" + e.toString());
		}
		return project;
	}
	
	public DiyThemeConfigs getConfigs() {
		DiyThemeConfigs configs = null;
		try {
			configs = mDiyThemeBean.data.config;
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "xdev-getConfigs e=" + e.toString());
		}
		return configs;
	}
	
	/**
	 * A missing bean or wallpaper config leaves valid as true, so the check passes. A size equal
	 * to maxSize is accepted; only a larger one fails.
	 */
	public boolean isValidWallpaperSize(long size) {
		boolean valid = true;
		try {
			long maxSize = mDiyThemeBean.data.config.wallpaper.maxSize;
			if (size > maxSize) {
				valid = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "xdev-isValidWallpaperSize e=" + e.toString());
		}
		return valid;
	}
	
	public boolean isValidWallpaperWidthAndHeight(String filePath) {
		boolean valid = true;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Only the image bounds are decoded, so the dimensions are read without allocating the
			// pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			int imgWidth = options.outWidth;
			int imgHeight = options.outHeight;
			int minWidth = mDiyThemeBean.data.config.wallpaper.minWidth;
			int minHeight = mDiyThemeBean.data.config.wallpaper.minHeight;
			MXLog.d(TAG, "xdev-isValidWallpaperWidthAndHeight imgWidth=" + imgWidth
					+ " imgHeight=" + imgHeight + " minWidth=" + minWidth + " minHeight="
					+ minHeight + " filePath=" + filePath);
			// Either side below its minimum rejects the image. For example, a minimum of 1080x1920
			// rejects a 1080x1800 file. A file that cannot be decoded reports -1 for both sides,
			// which fails any non-negative minimum.
			if (imgWidth < minWidth || imgHeight < minHeight) {
				valid = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "xdev-isValidWallpaperWidthAndHeight e=" + e.toString());
		}
		return valid;
	}
	
	/**
	 * Joins the string form of each default app entry with no separator. Returns an empty string
	 * when the bean or the app list is missing.
	 */
	public String getDefaultAllAppNames() {
		String name = "";
		
		try {
			DiyThemeAppInfo[] defaultApps = mDiyThemeBean.data.project.appIcon;
			for (int i = 0; i < defaultApps.length; i++) {
				name = String.format("%s%s", name, defaultApps[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "xdev-getDefaultAllAppNames e=" + e.toString());
		}
		
		return name;
	}
	
	public String getDiySelectedIconAppNames(int position) {
		String name = "";
		
		try {
			// An out-of-range position throws here. The catch then returns an empty string, not a
			// partial one.
			DiyThemeLauncherIconItem iconItem = mDiyLauncherIcons.get(position);
			for (int i = 0; i < iconItem.appIcon.length; i++) {
				name = String.format("%s%s", name, iconItem.appIcon[i].name);
			}
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "xdev-getDiySelectedIconAppNames e=" + e.toString());
		}
		
		return name;
	}
	
	/**
	 * Replaces the project's app icon array with a fresh array in list order. A null list throws
	 * before the assignment, so the old array stays.
	 */
	public void saveLauncherOnlineAppIcon(List<DiyThemeAppInfo> appInfos) {
		try {
			DiyThemeAppInfo[] projectAppInfos = new DiyThemeAppInfo[appInfos.size()];
			for (int i = 0; i < appInfos.size(); i++) {
				projectAppInfos[i] = appInfos.get(i);
			}
			mDiyThemeBean.data.project.appIcon = projectAppInfos;
		} catch (Exception e) {
			MXLog.e(TAG, "xdev-saveLauncherOnlineAppIcon e=" + e.toString());
		}
	}
	
	public void saveLauncherOnlineApp(DiyThemeAppIconDecorate iconDecorate, DiyThemeAppFontInfo fontInfo) {
		try {
			// The decoration is copied only when it has a non-empty id. Otherwise the project
			// keeps its current decoration fields.
			if (iconDecorate != null && iconDecorate.id != null && !iconDecorate.id.isEmpty()) {
				mDiyThemeBean.data.project.iconDeco.id = iconDecorate.id;
				mDiyThemeBean.data.project.iconDeco.data = iconDecorate.data;
				mDiyThemeBean.data.project.iconDeco.draw = iconDecorate.draw;
				mDiyThemeBean.data.project.iconDeco.mask = iconDecorate.mask;
				mDiyThemeBean.data.project.iconDeco.shade = iconDecorate.shade;
				mDiyThemeBean.data.project.iconDeco.background = iconDecorate.background;
			}
			// The decoration is marked as not DIY whether or not one was copied, because this path
			// saves an online icon set.
			mDiyThemeBean.data.project.iconDeco.isDiy = false;
			if (fontInfo != null) {
				mDiyThemeBean.data.project.appText.fontId = fontInfo.fontId;
				mDiyThemeBean.data.project.appText.color = fontInfo.color;
			}
			MXLog.d(TAG, "xdev-saveLauncherOnlineApp  mDiyThemeBean.data=" + mDiyThemeBean.data);
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "xdev-saveLauncherOnlineApp e=" + e.toString());
		}
	}
	
	/**
	 * Merges user-edited icons into the project. It does not replace the project's app array.
	 */
	public void saveLauncherDiyApp(DiyThemeAppInfo[] appInfos, DiyThemeAppFontInfo fontInfo,
			DiyThemeAppIconDecorate iconDecorate) {
		try {
			// The font is written first, so it stays saved even if the app merge below throws and
			// skips the decoration step.
			if (fontInfo != null) {
				mDiyThemeBean.data.project.appText.color = fontInfo.color;
				mDiyThemeBean.data.project.appText.fontId = fontInfo.fontId;
			}
			
			// Each edited app updates the data and value of the first project app with the same
			// key. An edited app whose key matches none is dropped. For example, with project keys
			// a, b, c and edits for b and z, only b changes.
			if (appInfos != null) {
				DiyThemeAppInfo[] projectApps = mDiyThemeBean.data.project.appIcon;
				for (int i = 0; i < appInfos.length; i++) {
					DiyThemeAppInfo modifyApp = appInfos[i];
					for (int j = 0; j < projectApps.length; j++) {
						DiyThemeAppInfo projectApp = projectApps[j];
						if (projectApp.key.equals(modifyApp.key)) {
							projectApp.data = modifyApp.data;
							projectApp.value = modifyApp.value;
							break;
						}
					}
				}
			}
			
			// Unlike saveLauncherOnlineApp, isDiy is set only when a decoration is passed. With a
			// null decoration, the project keeps its previous flag.
			if(iconDecorate != null) {
				MXLog.d(TAG, "xdev-saveLauncherDiyApp iconDecorate=" + iconDecorate);
				if (iconDecorate.id != null && !iconDecorate.id.isEmpty()) {
					mDiyThemeBean.data.project.iconDeco.id = iconDecorate.id;
					mDiyThemeBean.data.project.iconDeco.data = iconDecorate.data;
					mDiyThemeBean.data.project.iconDeco.draw = iconDecorate.draw;
					mDiyThemeBean.data.project.iconDeco.mask = iconDecorate.mask;
					mDiyThemeBean.data.project.iconDeco.shade = iconDecorate.shade;
					mDiyThemeBean.data.project.iconDeco.background = iconDecorate.background;
				}
				mDiyThemeBean.data.project.iconDeco.isDiy = true;
			}
			MXLog.d(TAG, "xdev-saveLauncherDiyApp project iconDeco=" + mDiyThemeBean.data.project.iconDeco);
			MXLog.d(TAG, "xdev-saveLauncherDiyApp mDiyThemeBean.data=" + mDiyThemeBean.data);
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "xdev-saveLauncherDiyApp e=" + e.toString());
		}
	}
	
	/**
	 * Copies value, data and size from the upload result into the lock screen wallpaper. A null
	 * entity or null data throws before any field is set.
	 */
	public void setLockScreenWallPaper(DiyUploadImgEntity imgEntity) {
		try {
			mDiyThemeBean.data.project.locker.value = imgEntity.data.value;
			mDiyThemeBean.data.project.locker.data = imgEntity.data.data;
			mDiyThemeBean.data.project.locker.width = imgEntity.data.width;
			mDiyThemeBean.data.project.locker.height = imgEntity.data.height;
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "xdev-setLockScreenWallPaper e=" + e.toString());
		}
	}
	
	public String getLockScreenWallPaperUrl() {
		String imgUrl = "";
		try {
			imgUrl = mDiyThemeBean.data.project.locker.value;
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "xdev-getLockScreenWallPaperUrl e=" + e.toString());
		}
		return imgUrl;
	}
	
	/**
	 * Same copy as setLockScreenWallPaper, but into the launcher wallpaper.
	 */
	public void setLauncherWallPaper(DiyUploadImgEntity imgEntity) {
		try {
			mDiyThemeBean.data.project.wallpaper.value = imgEntity.data.value;
			mDiyThemeBean.data.project.wallpaper.data = imgEntity.data.data;
			mDiyThemeBean.data.project.wallpaper.width = imgEntity.data.width;
			mDiyThemeBean.data.project.wallpaper.height = imgEntity.data.height;
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "xdev-setLockScreenWallPaper e=" + e.toString());
		}
	}
	
	public String getLauncherWallPaperUrl() {
		String imgUrl = "";
		try {
			imgUrl = mDiyThemeBean.data.project.wallpaper.value;
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "xdev-getLauncherWallPaperUrl e=" + e.toString());
		}
		return imgUrl;
	}
	
	/**
	 * A null clock is only logged. The first assignment below then throws, so the catch leaves the
	 * project's clock unchanged.
	 */
	public void setLockScreenClock(DiyThemeClockListItem clock) {
		if (clock == null) {
			MXLog.e(TAG, "xdev-setLockScreenClock isvalid clock");
		}
		try {
			mDiyThemeBean.data.project.clock.id = clock.id;
			mDiyThemeBean.data.project.clock.img = clock.img;
			mDiyThemeBean.data.project.clock.src = clock.src;
			// The change flag marks the clock as edited. Position edits through the other
			// setLockScreenClock overload set it too.
			mDiyThemeBean.data.project.clock.change = true;
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "xdev-setLockScreenClockId e= " + e.toString());
		}
	}

	/**
	 * No try block here, so calling this before the bean loads throws to the caller.
	 */
	public void resetClockScale(){
		mDiyThemeBean.data.project.clock.scale = 1f;
	}
	
	public String getLockScreenClockId() {
		String clockId = "";
		try {
			clockId = mDiyThemeBean.data.project.clock.id;
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "xdev-getLockScreenClockId e=" + e.toString());
		}
		return clockId;
	}
	
	/**
	 * Converts a rectangle in screen pixels back to the clock's target resolution by dividing by
	 * the display rate. For example, with rate 1.5, leftX 300 and rightX 600 give conf.x 200 and
	 * width 200. Each value is truncated.
	 */
	public void setLockScreenClock(int screenWidth, int screenHeight, int leftX,
			int leftY, int rightX, int rightY) {
		// The rate is computed outside the try; it returns 1 when the bean is missing, and the
		// stores below then fail and are only logged.
		float rate = getDisplayClockRate(screenWidth, screenHeight);
		int confX = (int) (leftX/rate);
		int confY = (int) (leftY/rate);
		int width = (int) ((rightX - leftX)/rate);
		int height = (int)((rightY - leftY)/rate);
		
		try {
			mDiyThemeBean.data.project.clock.conf.x = confX;
			mDiyThemeBean.data.project.clock.conf.y = confY;
			mDiyThemeBean.data.project.clock.conf.width = width;
			mDiyThemeBean.data.project.clock.conf.height = height;
			mDiyThemeBean.data.project.clock.change = true;
			MXLog.d(TAG, "xdev-setLockScreenClock screenWidth=" + screenWidth
					+ " screenHeight=" + screenHeight + " rate=" + rate + " leftX=" + leftX
					+ " leftY=" + leftY + " rightX=" + rightX + " rightY=" + rightY + " confX="
					+ confX + " confY=" + confY + " width=" + width + " height=" + height);
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "xdev-setLockScreenClockPosition e=" + e.toString());
		}
	}

	/**
	 * The inverse of setLockScreenClock: stored target-space width times the display rate,
	 * truncated. These four getters have no try block, so a missing bean or clock throws to the
	 * caller.
	 */
	public int getClockDisplayWidth(int screenWidth, int screenHeight) {
		int width = mDiyThemeBean.data.project.clock.conf.width;
		float rate = getDisplayClockRate(screenWidth, screenHeight);
		int displayWidth = (int) (width*rate);
		MXLog.d(TAG, "xdev-getClockDisplayWidth width=" + width
				+ " rate=" + rate + " displayWidth=" + displayWidth);
		return displayWidth;
	}
	
	public int getClockDisplayHeight(int screenWidth, int screenHeight) {
		int height = mDiyThemeBean.data.project.clock.conf.height;
		float rate = getDisplayClockRate(screenWidth, screenHeight);
		int displayHeight = (int) (height*rate);
		MXLog.d(TAG, "xdev-getClockDisplayHeight height=" + height
				+ " rate=" + rate + " displayHeight=" + displayHeight);
		return displayHeight;
	}
	
	public int getClockDisplayX(int screenWidth, int screenHeight) {
		int x = mDiyThemeBean.data.project.clock.conf.x;
		float rate = getDisplayClockRate(screenWidth, screenHeight);
		int displayX = (int) (x*rate);
		MXLog.d(TAG, "xdev-getClockDisplayX x=" + x
				+ " rate=" + rate + " displayX=" + displayX);
		return displayX;
	}
	
	public int getClockDisplayY(int screenWidth, int screenHeight) {
		int y = mDiyThemeBean.data.project.clock.conf.y;
		float rate = getDisplayClockRate(screenWidth, screenHeight);
		int displayY = (int) (y * rate);
		MXLog.d(TAG, "xdev-getClockDisplayX y=" + y
				+ " rate=" + rate + " displayY=" + displayY);
		return displayY;
	}
	
	/**
	 * Overwrites all six conf values, target size included, so a later display rate uses the
	 * restored targetw and targeth.
	 */
	public void changeClockConfig(DiyClockConfig clockConfig) {
		try {
			mDiyThemeBean.data.project.clock.conf.x = clockConfig.x;
			mDiyThemeBean.data.project.clock.conf.y = clockConfig.y;
			mDiyThemeBean.data.project.clock.conf.width = clockConfig.width;
			mDiyThemeBean.data.project.clock.conf.height = clockConfig.height;
			mDiyThemeBean.data.project.clock.conf.targetw = clockConfig.targetw;
			mDiyThemeBean.data.project.clock.conf.targeth = clockConfig.targeth;
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "xdev-changeClockConfig e=" + e.toString());
		}
	}
	
	/**
	 * Returns a new DiyClockConfig with copied values, so a caller can keep it and restore it
	 * later with changeClockConfig. The object is created before the reads, so a missing bean
	 * yields a config with its default field values, not null.
	 */
	public DiyClockConfig getDefaultClockConfig() {
		DiyClockConfig clockConfig = null;
		try {
			clockConfig = new DiyClockConfig();
			clockConfig.x = mDiyThemeBean.data.project.clock.conf.x;
			clockConfig.y = mDiyThemeBean.data.project.clock.conf.y;
			clockConfig.width = mDiyThemeBean.data.project.clock.conf.width;
			clockConfig.height = mDiyThemeBean.data.project.clock.conf.height;
			clockConfig.targetw = mDiyThemeBean.data.project.clock.conf.targetw;
			clockConfig.targeth = mDiyThemeBean.data.project.clock.conf.targeth;
		} catch (Exception e) {
			MXLog.e(TAG, "xdev-getDefaultClockConfig e=" + e.toString());
		}
		
		return clockConfig;
	}
	
	// scale from the clock's target size to the screen, using the larger of the two ratios
	private float getDisplayClockRate(int screenWidth, int screenHeight) {
		// Starts at 1 so that a missing bean or clock leaves coordinates unscaled.
		float rate = 1;
		try {
			int targetw = mDiyThemeBean.data.project.clock.conf.targetw;
			int targeth = mDiyThemeBean.data.project.clock.conf.targeth;
			// Float division: a zero target dimension gives infinity or NaN instead of an
			// exception, and the comparison below then picks from those.
			float widthRate = (float)screenWidth/targetw;
			float heightRate = (float)screenHeight/targeth;
			MXLog.d(TAG, "xdev-getDisplayClockRate targetw=" + targetw + " targeth=" + targeth
					+ " screenWidth=" + screenWidth + " screenHeight=" + screenHeight
					+ " widthRate=" + widthRate + " heightRate=" + heightRate);
			// The larger ratio wins. For example, a 720x1280 target on a 1080x2340 screen gives
			// widthRate 1.5 and heightRate about 1.83, so the rate is about 1.83. On a 1080x1920
			// screen both are 1.5.
			if (widthRate >= heightRate) {
				rate = widthRate;
			} else {
				rate = heightRate;
			}
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "xdev-getDisplayClockRate e=" + e.toString());
		}
		return rate;
	}
	
	public void setClockScale(float scale) {
		try {
			mDiyThemeBean.data.project.clock.scale = scale;
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "xdev-setClockScale e=" + e.toString());
		}
	}
	
	public float getClockScale() {
		float scale = 1;
		try {
			scale = mDiyThemeBean.data.project.clock.scale;
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "xdev-setClockScale e=" + e.toString());
		}
		return scale;
	}
	
	/**
	 * Loads the image from the clock's stored img source through the communication manager.
	 * Returns null if the bean is missing or the load throws.
	 */
	public Bitmap getDisplayClockImg() {
		Bitmap imgBitMap = null;
		try {
			String imgSrc = mDiyThemeBean.data.project.clock.img;
			MXLog.d(TAG, "xdev-getDisplayClockImg imgSrc=" + imgSrc);
			imgBitMap = mDiyCommunicationManager.getNetworkImg(imgSrc);
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "xdev-getDisplayClockImg e=" + e.toString());
		}
		return imgBitMap;
	}
	
	/**
	 * Scales the normal unlock text size and truncates it, then clamps it into the min and max
	 * sizes from DiyThemeLockScreenManger. For example, scale 2 gives twice the normal size, which
	 * becomes the max size if it reaches that bound.
	 */
	public void setUnlockTextSize(float scale) {
		try {
			int size = (int) (DiyThemeLockScreenManger.sDiyUnlockTextNormalSize*scale);
			if (size >= DiyThemeLockScreenManger.sDiyUnlockTextMaxSize) {
				size = DiyThemeLockScreenManger.sDiyUnlockTextMaxSize;
			} else if (size <=  DiyThemeLockScreenManger.sDiyUnlockTextMinSize) {
				size = DiyThemeLockScreenManger.sDiyUnlockTextMinSize;
			}
			mDiyThemeBean.data.project.unlock.size = size;
			MXLog.d(TAG, "xdev-setUnlockTextSize mDiyThemeBean.data=" + mDiyThemeBean.data);
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "xdev-setUnlockTextSize e=" + e.toString());
		}
	}
	
	/**
	 * Falls back to the normal size only when the read throws. A loaded bean's stored size, zero
	 * included, is returned as it is.
	 */
	public int getUnlockTextSize() {
		int size = DiyThemeLockScreenManger.sDiyUnlockTextNormalSize;
		try {
			size = mDiyThemeBean.data.project.unlock.size;
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "xdev-getUnlockTextSize e=" + e.toString());
		}
		return size;
	}

	/**
	 * Converts a display size back to stored units by dividing by the DPI rate and truncating, the
	 * reverse of what a view would apply when showing it.
	 */
	public void saveUnlockTextSize(int size){
		try{
			mDiyThemeBean.data.project.unlock.size = (int)(size/DiyThemeConstants.getDpiRate());
		}catch (Exception e){
			e.printStackTrace();
			MXLog.e(TAG, "xdev-getUnlockTextSize e=" + e.toString());
		}
	}
	
	public void setUnlockText(String unlockText) {
		try {
			mDiyThemeBean.data.project.unlock.text = unlockText;
			// Every unlock setter raises the change flag, even when the new value equals the old
			// one.
			mDiyThemeBean.data.project.unlock.change = true;
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "xdev-setUnlockText e=" + e.toString());
		}
	}
	
	/**
	 * Returns an empty string only when the read throws. A stored null is returned as null.
	 */
	public String getUnlockText() {
		String text = "";
		try {
			text = mDiyThemeBean.data.project.unlock.text;
		} catch (Exception e) {
			MXLog.e(TAG, "xdev-getUnlockText e=" + e.toString());
		}
		return text;
	}
	
	public void setUnlockColor(String color) {
		try {
			mDiyThemeBean.data.project.unlock.color = color;
			mDiyThemeBean.data.project.unlock.change = true;
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "xdev-setUnlockColor e=" + e.toString());
		}
	}
	
	public String getUnlockColor() {
		String color = "";
		try {
			color = mDiyThemeBean.data.project.unlock.color;
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "xdev-getUnlockColor e=" + e.toString());
		}
		return color;
	}
	
	/**
	 * Null or empty arguments leave the current font id or url in place, but the change flag is
	 * still raised.
	 */
	public void setUnlockFont(String fontId, String fontUrl) {
		try {
			if (fontId != null && !fontId.isEmpty()) {
				mDiyThemeBean.data.project.unlock.fontId = fontId;
			}
			if (fontUrl != null && !fontUrl.isEmpty()) {
				mDiyThemeBean.data.project.unlock.fontUrl = fontUrl;
			}
			mDiyThemeBean.data.project.unlock.change = true;
			MXLog.d(TAG, "xdev-setUnlockFont mDiyThemeBean=" + mDiyThemeBean);
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "xdev-setUnlockFont e=" + e.toString());
		}
	}
	
	/**
	 * A font counts as set only when its id is non-empty. A url without an id does not count.
	 */
	public boolean isSettedUnlockFont() {
		boolean isSetted = false;
		try {
			String fontId = mDiyThemeBean.data.project.unlock.fontId;
			if (fontId != null && !fontId.isEmpty()) {
				isSetted = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "xdev-isSettedUnlockFont e=" + e.toString());
		}
		return isSetted;
	}

	/**
	 * Synchronized with the number lock getters below, so a reader does not see a half-applied
	 * update. Each null or empty argument keeps its current value, and an empty text array is
	 * treated like null.
	 */
	public synchronized void setLockScreenNumLock(String color, String fontId, String fontUrl, 
			String[] text ,String background) {
		try {
			if (color != null && !color.isEmpty()) {
				mDiyThemeBean.data.project.numlock.color = color;
			}
			if (fontId != null && !fontId.isEmpty()) {
				mDiyThemeBean.data.project.numlock.fontId = fontId;
			}
			if (text != null && text.length > 0) {
				mDiyThemeBean.data.project.numlock.text = text;
			}
			if (background != null && !background.isEmpty()) {
				mDiyThemeBean.data.project.numlock.background = background;
			}
			if (fontUrl != null && !fontUrl.isEmpty()) {
				mDiyThemeBean.data.project.numlock.fontUrl = fontUrl;
			}
			// The change flag is raised even if every argument was empty and nothing was written.
			mDiyThemeBean.data.project.numlock.change = true;
			MXLog.d(TAG, "xdev-setLockScreenNumLock mDiyThemeBean=" + mDiyThemeBean);
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "xdev-setLockScreenNumLock e=" + e.toString());
		}
	}
	
	/**
	 * Returns the category titles in config order. If a later entry throws, the titles collected
	 * before it are still returned.
	 */
	public List<String> getThemeCategory() {
		List<String> categorys = new ArrayList<String>();
		try {
			DiyThemeCategory[] cates = mDiyThemeBean.data.config.cate;
			for (int i = 0; i < cates.length; i++) {
				DiyThemeCategory cate = cates[i];
				categorys.add(cate.title);
			}
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "xdev-getThemeCategory e=" + e.toString());
		}
		return categorys;
	}
	
	public synchronized String getLockScreenNumLockBackGround() {
		String backgrounndUrl = "";
		try {
			backgrounndUrl = mDiyThemeBean.data.project.numlock.background;
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "xdev-getLockScreenNumLockBackGround e=" + e.toString());
		}
		return backgrounndUrl;
	}
	
	public synchronized String[] getLockScreenNumLockText() {
		String[] text = null;
		try {
			text = mDiyThemeBean.data.project.numlock.text;
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "xdev-getLockScreenNumLockText e=" + e.toString());
		}
		return text;
	}
	
	public synchronized boolean isSettedLockScreenNumLockFont() {
		boolean setted = false;
		try {
			String fontId = mDiyThemeBean.data.project.numlock.fontId;
			if (fontId != null && !fontId.isEmpty()) {
				setted = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "xdev-isSettedLockScreenNumLockFont e=" + e.toString());
		}
		return setted;
	}
	
	public String getLockscreenNumLockFont() {
		String fontId = "";
		try {
			fontId = mDiyThemeBean.data.project.numlock.fontId;
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "xdev-getLockscreenNumLockFont e=" + e.toString());
		}
		return fontId;
	}
	
	public synchronized String getLockScreenNumLockTextColor() {
		String color = "";
		try {
			color = mDiyThemeBean.data.project.numlock.color;
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "xdev-getLockScreenNumLockTextColor e=" + e.toString());
		}
		return color;
	}
	
	/**
	 * Uses DEFAULT_CROP_WIDTH only when the bean or wallpaper config is missing. A present
	 * config's width is used even if it is zero.
	 */
	public int getWallPaperBestWidth() {
		int width = DiyThemeConstants.DEFAULT_CROP_WIDTH;
		try {
			DiyThemeWallpaperConfig config = mDiyThemeBean.data.config.wallpaper;
			width = config.width;
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "xdev-getWallPaperBestWidth e=" + e.toString());
		}
		return width;
	}
	
	public int getWallPaperBestHeight() {
		int height = DiyThemeConstants.DEFAULT_CROP_HEIGHT;
		try {
			DiyThemeWallpaperConfig config = mDiyThemeBean.data.config.wallpaper;
			height = config.height;
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "xdev-getWallPaperBestHeight e=" + e.toString());
		}
		return height;
	}

	/**
	 * Same fallback rule as the wallpaper size getters, using the app icon crop defaults.
	 */
	public int getAppIconBestWidth() {
		int width = DiyThemeConstants.DEFAULT_APP_ICON_CROP_WIDTH;
		try {
			DiyThemeAppIconConfig config = mDiyThemeBean.data.config.appicon;
			width = config.width;
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "xdev-getAppIconBestWidth e=" + e.toString());
		}
		return width;
	}

	public int getAppIconBestHeight() {
		int height = DiyThemeConstants.DEFAULT_APP_ICON_CROP_HEIGHT;
		try {
			DiyThemeAppIconConfig config = mDiyThemeBean.data.config.appicon;
			height = config.height;
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "xdev-getAppIconBestHeight e=" + e.toString());
		}
		return height;
	}

	/**
	 * Scales screenHeight by the configured status bar height and truncates the result. Falls back
	 * to 50 when the bean or status bar config is missing.
	 */
	public int getStatusBarHeight(int screenHeight) {
		int height = 50;
		try {
			height = (int) (screenHeight * mDiyThemeBean.data.config.statusbar.height);
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "xdev-getStatusBarHeight e=" + e.toString());
		}
		return height;
	}

	/**
	 * A fixed offset from the bottom of the screen. For example, a 1920 screen height gives 1600.
	 */
	public int getUnLockClockTop(int screenHeight){
		return (screenHeight - 320);
	}

	/**
	 * Fixed minimum clock image size, independent of the theme config.
	 */
	public int getClockImgMinWidth(){
		return 5;
	}

	public int getClockImgMinHeight(){
		return 5;
	}

	/**
	 * Synchronous fetch, unlike requestFontRes. On failure it returns an empty list. If the meta
	 * was read before the list failed, the total page count is still updated.
	 */
	public List<DiyThemeFontItem> requestDiyFontRes(int page){
		List<DiyThemeFontItem> fontItems = new ArrayList<DiyThemeFontItem>();
		try {
			DiyThemeFontBean fontBean = mDiyCommunicationManager.getDiyFontRes(page);
			mFontResTotalPages = fontBean.data.meta.pages;
			fontItems.addAll(fontBean.data.list);
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "xdev-getDiyFontRes e=" + e.toString());
		}

		return fontItems;
	}

	public int getFontResTotalPages(){
		return this.mFontResTotalPages;
	}

	/**
	 * settingIndex picks which UI listener receives the next loadedDiyThemeFont:
	 * FONT_LOCK_SCREEN_UNLOCK_SETTING_INDEX or FONT_LOCK_SCREEN_PASSWORD_SETTING_INDEX. It is
	 * stored before the request goes out. Only one target is kept, so a later call re-routes any
	 * response still pending.
	 */
	public void requestFontRes(int page, int settingIndex){
		if(mDiyCommunicationManager != null) {
			mFontSettingIndex = settingIndex;
			mDiyCommunicationManager.requestDiyFontRes(page);
		}
	}
	
	
	/**
	 * Receives every response from DiyCommunicationManager and writes the results into the outer
	 * manager's fields, so the outer state changes on whatever thread delivers these callbacks.
	 */
	private class DiyThemeCommunicationListener implements IDiyCommunicationListener {

		@Override
		public void initDiyThemeCompleted(DiyThemeBean diyThemeBean) {
			// The bean is stored before the code is checked, so a failure response still replaces
			// the previous model, and a null response clears it.
			mDiyThemeBean = diyThemeBean;
			if (mUiListener != null) {
				String msg = "";
        		int code = 0;
				if (diyThemeBean != null) {
					code = diyThemeBean.code;
					msg = diyThemeBean.message;
					// Only SERVER_JSON_SUCCESS_CODE counts as success; any other code is passed on
					// with the server's message.
					if (DiyThemeConstants.SERVER_JSON_SUCCESS_CODE != code) {
						mUiListener.initDiyFailed(code, msg);
					} else {
						mUiListener.initDiyCompleted();
					}
				} else {
					// get net data error
					mUiListener.initDiyFailed(DiyThemeConstants.SERVER_NET_FAILED_CODE,
							mContext.getResources().getString(R.string.diy_pop_net_fail_msg));
					// On a null bean the listener gets two failure calls in a row: first the
					// network code with the localized message, then INIT_THEME_FAILED with an
					// empty message.
					mUiListener.initDiyFailed(INIT_THEME_FAILED,"");
				}
			}
		}
		
		/**
		 * Synchronized on the listener instance, so two page responses cannot append to the icon
		 * list at the same time.
		 */
		@Override
		public synchronized void loadedDiyThemeLauncherIcon(DiyLauncherIconBean iconBean) {
			if (iconBean != null) {
				pushLauncherIcons(iconBean);
			}
		}
		
		// appends the loaded page and requests the next one until all pages are loaded
		private void pushLauncherIcons(DiyLauncherIconBean iconBean) {
			try {
				int curPage = iconBean.data.meta.page;
				int pages = iconBean.data.meta.pages;
				int iconCurSize = mDiyLauncherIcons.size();
				MXLog.d(TAG, "xdev-pushLauncherIcons iconCurSize=" + iconCurSize);
				// Inserting at the current size appends the page. Because this comes before the
				// next-page request, a page with a null list throws here and ends the chain.
				mDiyLauncherIcons.addAll(iconCurSize, iconBean.data.list);
				// Each page asks for the next until page equals pages. For example, with 3 pages,
				// page 1 requests 2, page 2 requests 3, and page 3 stops.
				if (curPage < pages) {
					mDiyCommunicationManager.getDiyLauncherIconRes(curPage + 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				MXLog.e(TAG, "xdev-pushLauncherIcons e=" + e.toString());
			}
			
		}

		@Override
		public void loadedDiyThemeFont(DiyThemeFontBean fontBean) {

			// These defaults mean the listener still gets a callback when the bean is null or
			// malformed: page 0 of 0 with an empty list. If only the list is missing, the page
			// numbers are already set and the list stays empty.
			int curPage = 0;
			int pages = 0;
			List<DiyThemeFontItem> fontItems = new ArrayList<DiyThemeFontItem>();
			if(fontBean != null){
				try {
					curPage = fontBean.data.meta.page;
					pages = fontBean.data.meta.pages;
					fontItems.addAll(fontBean.data.list);
				} catch (Exception e) {
					e.printStackTrace();
					MXLog.e(TAG, "xdev-loadedDiyThemeFont e=" + e.toString());
				}
			}

			// Routing uses whatever index was stored last. A response to an earlier request goes
			// to the newer target, and an unknown index is only logged.
			switch (mFontSettingIndex) {
				case FONT_LOCK_SCREEN_UNLOCK_SETTING_INDEX: {
					if(mLockScreenUnlockFontUiListener != null){
						mLockScreenUnlockFontUiListener.requestFontCompleted(curPage,pages,fontItems);
					}
					break;
				}
				case FONT_LOCK_SCREEN_PASSWORD_SETTING_INDEX: {
					if(mLockScreenPasswordFontUiListener != null){
						mLockScreenPasswordFontUiListener.requestFontCompleted(curPage,pages,fontItems);
					}

					break;
				}
				default:{
					MXLog.d(TAG, "xdev-error mFontSettingIndex=" + mFontSettingIndex);
					break;
				}
			}
		}
	}

}
