/*
 * Drives the online launcher-icon styling screen: a five-column app grid plus a three-tab popup of
 * icon decorations, fonts and text colors. Network loads and icon generation run on short-lived
 * worker threads that report back as DiyThemeOnlineHander messages. Icon downloads and font
 * changes also queue a 15-second timeout, and the receive methods drop whichever sibling message
 * is still pending. mIsloading blocks the popup button during the first icon load, and
 * mIsDecorating refuses icon and font picks while one is being applied.
 * setDiyOnlineViewVisibility(VISIBLE) must come first, because it starts the icon load and
 * installs the listener that ends a font change.
 */
package com.jalmelio.theme.diy.diytheme.launcher;

import android.animation.ObjectAnimator;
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
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelio.common.utils.NetUtils;
import com.jalmelio.theme.diy.R;
import com.jalmelio.theme.diy.diytheme.DiyThemeManger;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeAppFontInfo;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeAppIconDecorate;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeAppInfo;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeFontItem;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeLauncherIconItem;
import com.jalmelio.theme.diy.diytheme.interfaces.IDiyOnItemClickListener;
import com.jalmelio.theme.diy.diytheme.interfaces.IDiyTabRecyclerViewLoadListener;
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

/**
 * 在线主题 
 *
 */
public class DiyThemeUploadOnlineAppIconView extends RelativeLayout {

	private static final String TAG = "DiyThemeUploadOnlineAppIconView";

	/**
	 * Sentinel for mSelectedAppIconIndex. While it holds -1, selectedColor,
	 * setDiyOnlineViewVisibility and the font-complete handler take the default-app path,
	 * getDefaultAppInfoAdatper, instead of the selected-decoration path.
	 */
	private static final int DIY_NO_SELECTED_APP_ICON = -1;

	private RecyclerView mDiyAppInfoRecyclerView;

	private Context mContext;

	private LinearLayout mLiOnlineTab;

	private TextView mDiyEnterButton;

	private RelativeLayout mOnlineBtnLayout;

	private RelativeLayout mDiyOnlineMainLayout;

	/**
	 * True from loadDefaultAppIcon until updateDiyOnlineView or a default-icon failure or timeout
	 * resets it. While it is true, the online button ignores taps. isLoadingStatus exposes it to
	 * the host.
	 */
	private boolean mIsloading = false;

	private DiyViewAnimation mDiyViewAnimation;

	private DiyThemeTabStyleView mDiyThemeTabStyleView;

	private DiyThemeBottomView mDiyThemeBottomView;

	private IDiyThemeJumpListener mIDiyThemeJumpListener;

	private DiyThemeLauncherManger mDiyThemeLauncherManger;

	/**
	 * Index into mLauncherIconItems of the decoration the user last picked. Only selectedIcon sets
	 * it, and nothing in this class puts it back to -1, so once set the grid keeps following the
	 * selected decoration.
	 */
	private int mSelectedAppIconIndex = DIY_NO_SELECTED_APP_ICON;

	/**
	 * Created in the constructor, so its messages and the Runnable posted by loadedInitData run on
	 * the thread that built the view.
	 */
	private DiyThemeOnlineHander mDiyThemeOnlineHander;

	/**
	 * The message codes 0x14 to 0x21 are all distinct, so each hasMessages and removeMessages call
	 * in the clear methods touches exactly one kind of message.
	 */
	private static final int MSG_DIY_LOAD_FONT_FILE_COMPLETE = 0x14;

	private static final int MSG_DIY_LOAD_FONT_FILE_TILE_TIME_OUT = 0x15;

	private static final int MSG_DIY_LOADED_DEFAULT_ICON_COMPLETE = 0x16;

	private static final int MSG_DIY_LOADED_DEFAULT_ICON_FAILED = 0x17;

	private static final int MSG_DIY_LOADED_SELECTED_ICON_COMPLETE = 0x18;

	private static final int MSG_DIY_LOADED_SELECTED_ICON_FAILED = 0x19;

	private static final int MSG_DIY_LOADED_DEFAULT_ICON_TIME_OUT = 0x1a;

	private static final int MSG_DIY_LOADED_SELECTED_ICON_TIME_OUT = 0x1b;

	private static final int MSG_UPDATE_FONT_SUCCESS = 0x1c;

	private static final int MSG_UPDATE_FONT_FAILED = 0x1d;

	private static final int MSG_UPDATE_DECORATE_SUCCESS = 0x1e;

	private static final int MSG_UPDATE_DECORATE_FAILED = 0x1f;

	private static final int MSG_INIT_TAB_POP_WINDOW_SUCCESS = 0x20;

	private static final int MSG_INIT_TAB_POP_WINDOW_FAILED = 0x21;

	private static final int DEFAULT_TAB_INDEX = 0x00;

	private int mScreenHeight;

	private List<DiyThemeFontItem> mDiyFontsItems = new ArrayList<DiyThemeFontItem>();

	private DiyPopWindowFontAdapter fontAdapter;

	private DiyPopWindowImgAdapter iconAdapter;

	/**
	 * 15 * 1000 = 15000 ms. This is how long the default-icon, selected-icon and font loads may
	 * run before their timeout message resets the waiting state.
	 */
	private static final int DIY_TIME_OUT_DELAY = 15 * 1000;

	private List<DiyThemeLauncherIconItem> mLauncherIconItems = new ArrayList<DiyThemeLauncherIconItem>();

	private RelativeLayout mDiyWaitView;

	/**
	 * Pages count from 1. A request for this page rebuilds every tab, and any later page appends
	 * to one tab.
	 */
	private static final int FRIST_PAGE_INDEX = 0x01;

	/**
	 * initTabPopWindowAdaters fills this in tab order: icon adapter at 0, font adapter at 1, color
	 * adapter at 2. The update receive methods cast get(tabIndex) to the adapter type of that
	 * slot, so the order must match the TAB_*_INDEX constants.
	 */
	private List<RecyclerView.Adapter> mTabPopWindowAdapters = new ArrayList<RecyclerView.Adapter>();
	private DiyThemePopWindowColorAdapter colorAdapter;

	private static final int TAB_ICON_INDEX = 0x00;

	private static final int TAB_FONT_INDEX = 0x01;

	private static final int TAB_COLOR_INDEX = 0x02;

	/**
	 * Must equal the length of the title, image, column and total-page arrays handed to
	 * initTabView. All of those arrays have three entries in icon, font, color order.
	 */
	private static final int TAB_NUM = 3;

	private static final int DIY_APP_TAB_NUM = 3;

	private static final int DIY_APP_POP_WINDOW_HEIGHT = 800;

	private static final int DIY_APP_TAB_ICON_DISPLAY_COLUMN = 3;

	private static final int DIY_APP_TAB_FONT_DISPLAY_COLUMN = 3;

	private static final int DIY_APP_TAB_COLOR_DISPLAY_COLUMN = 5;

	/**
	 * Column count of the app grid built in updateDiyOnlineView. With five columns, ten apps fill
	 * two rows.
	 */
	private static final int DIY_APP_DISPLAY_COLUMN = 5;

	private ObjectAnimator inAnimator;
	private ObjectAnimator outAnimator;

	/**
	 * 是否 正在皮肤更换中
	 */
	private boolean mIsDecorating = false;

	private static final int DIY_DECORATE_DELAY_TIME = 2 * 1000;

	private DiyThemeManger mDiyThemeManger;

	/**
	 * Lets the host see whether the default icon download started by setDiyOnlineViewVisibility is
	 * still running.
	 */
	public boolean isLoadingStatus() {
		return mIsloading;
	}

	/**
	 * Every helper is created here, before inflation finishes, so initView and the handler
	 * callbacks can rely on them. The screen height is read once and later halved for the popup
	 * height.
	 */
	public DiyThemeUploadOnlineAppIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mScreenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
		mDiyThemeManger = DiyThemeManger.getInstance(mContext);
		mDiyViewAnimation = new DiyViewAnimation();
		mDiyThemeLauncherManger = DiyThemeLauncherManger.getInstance(mContext);
		mDiyThemeOnlineHander = new DiyThemeOnlineHander();
	}

	/**
	 * Once the child views exist, initView looks them up and wires their listeners. Nothing that
	 * uses those views may run before this.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		super.onFinishInflate();
		MXLog.d(TAG, "diyDev-onFinishInflate");
		initView();
	}

	/**
	 * 初始化ui
	 */
	private void initView() {
		// Finds the child views and wires them. The popup container starts hidden, and only
		// receiveInitTabPopWindowsSuccessMsg animates it in.
		mDiyOnlineMainLayout = (RelativeLayout) findViewById(R.id.diy_launcher_upload_online_main_layout);
		mDiyAppInfoRecyclerView = (RecyclerView) findViewById(R.id.diy_launcher_upload_online_app_info);
		int spacingInPixels = mContext.getResources().getDimensionPixelSize(
				R.dimen.diy_radio_button_item_padding);
		// The spacing comes from a dimension resource and is added once here. Later adapter swaps
		// in updateDiyOnlineView reuse it, so the spacing does not accumulate.
		mDiyAppInfoRecyclerView.addItemDecoration(new DiyRecyclerViewItemDecoration(spacingInPixels));
		initWaitView();
		mLiOnlineTab = (LinearLayout) findViewById(R.id.ll_diy_launcher_online_tab_view);
		mDiyThemeTabStyleView = (DiyThemeTabStyleView) findViewById(R.id.diy_launcher_online_tab_view);
		mLiOnlineTab.setVisibility(GONE);
		MXLog.d(TAG, "diyDev-111initView mDiyThemeTabStyleView=" + mDiyThemeTabStyleView);
		initDiyEnterButton();
		initOnlineBtnLayoutView();
		initThemeBottomView();
	}

	/**
	 * The wait overlay gets a click listener that only logs. Having a listener makes the overlay
	 * clickable, so taps on it are consumed instead of reaching the grid and buttons beneath while
	 * a load runs.
	 */
	private void initWaitView() {
		mDiyWaitView = (RelativeLayout) findViewById(R.id.diy_theme_online_wait_layout);
		mDiyWaitView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MXLog.d(TAG, "diyDev-mDiyWaitView onClick");
			}
		});
	}

	private void initDiyEnterButton() {
		mDiyEnterButton = (TextView) findViewById(R.id.diy_launcher_diy_enter);
	}

	private void initOnlineBtnLayoutView() {
		mOnlineBtnLayout = (RelativeLayout) findViewById(R.id.diy_launcher_upload_online_btn);
		mOnlineBtnLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MXLog.d(TAG, "diyDev-mOnlineBtnLayout onClick aaaaa mIsloading=" + mIsloading);
				// Opens the popup only when the first icon load has finished and the network is
				// up. While mIsloading is true the tap is ignored without feedback; when offline,
				// a toast is shown instead.
				if (!mIsloading) {
					StatisticsAgent.onEvent("APP_DIY_Wallpaper_Icon_Choice_BLY");
					if (NetUtils.isConnected(mContext)) {
						showDiyStylePopWindow();
					} else {
						TmToast.Toast(
								mContext,
								mContext.getResources().getString(
										R.string.diy_pop_net_fail_msg), Toast.LENGTH_SHORT);
					}
				}

			}
		});
	}

	/**
	 * Always asks for page 1 of the icon tab, so every opening reloads both lists and rebuilds all
	 * three adapters.
	 */
	private void showDiyStylePopWindow() {
		MXLog.d(TAG, "diyDev-showDiyStylePopWindow 11111");
		loadedTabPopWindowData(FRIST_PAGE_INDEX, DEFAULT_TAB_INDEX);
	}

	/**
	 * Runs the requests on a new named thread so the calling thread does not wait for them. Page 1
	 * goes to loadedInitData, and any other page goes to updateData for the given tab.
	 */
	private void loadedTabPopWindowData(final int page, final int tabIndex) {
		Thread loadUploadOnlineTabThread = new Thread() {
			@Override
			public void run() {
				if (FRIST_PAGE_INDEX == page) {
					loadedInitData(page);
				} else {
					updateData(page, tabIndex);
				}
			}
		};
		loadUploadOnlineTabThread.setName("loadUploadOnlineTabThread");
		loadUploadOnlineTabThread.start();
	}

	/**
	 * Both requests run on this worker thread; the lists are then replaced, the adapters rebuilt
	 * and the success message sent on the UI thread, through mDiyThemeOnlineHander. If either
	 * request throws, the lists are left as they were, and only the failed message is posted.
	 */
	private void loadedInitData(int page) {
		try {
			MXLog.d(TAG, "diyDev-loadedInitData cccc");
			final List<DiyThemeLauncherIconItem> iconItems = mDiyThemeLauncherManger
					.requestLauncherIcons(page);
			final List<DiyThemeFontItem> fontItems = mDiyThemeManger.requestDiyFontRes(page);
			// Each list is cleared before addAll, so a reload replaces the items rather than
			// appending to them. The adapters are rebuilt only after both lists hold the new data.
			mDiyThemeOnlineHander.post(new Runnable() {
				@Override
				public void run() {
					mLauncherIconItems.clear();
					mDiyFontsItems.clear();
					mLauncherIconItems.addAll(iconItems);
					mDiyFontsItems.addAll(fontItems);
					initTabPopWindowAdaters();
					mDiyThemeOnlineHander.sendEmptyMessage(MSG_INIT_TAB_POP_WINDOW_SUCCESS);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "diyDev-loadedInitData e=" + e.toString());
			mDiyThemeOnlineHander.sendEmptyMessage(MSG_INIT_TAB_POP_WINDOW_FAILED);
		}
	}

	/**
	 * Rebuilds the tab adapter list from scratch. The icon and font adapters are created once and
	 * then refilled through setDatas, and the color adapter is created once and kept, so each
	 * listener is attached only at creation.
	 */
	private synchronized void initTabPopWindowAdaters() {
		mTabPopWindowAdapters.clear();
		mTabPopWindowAdapters.add(TAB_ICON_INDEX, getAppIconAdapter());
		mTabPopWindowAdapters.add(TAB_FONT_INDEX, getFontAdapter());
		mTabPopWindowAdapters.add(TAB_COLOR_INDEX, getColorAdapter());
	}

	/**
	 * Maps each decoration item to its show string, in list order. Adapter positions therefore
	 * line up with mLauncherIconItems, which selectedIcon relies on when it looks an item up by
	 * position.
	 */
	private RecyclerView.Adapter getAppIconAdapter() {
		List<String> iconPaths = new ArrayList<String>();
		for (int i = 0; i < mLauncherIconItems.size(); i++) {
			iconPaths.add(mLauncherIconItems.get(i).show);
		}
		if (iconAdapter == null) {
			iconAdapter = new DiyPopWindowImgAdapter(mContext, iconPaths);
			iconAdapter.setItemDisplayBackGround(false);
			// A long press picks the decoration just like a tap.
			iconAdapter.setOnItemClickListener(new IDiyOnItemClickListener() {
				@Override
				public void onClick(int position) {
					MXLog.d(TAG, "diyDev-iconAdapter  onClick position=" + position);
					iconAdapterItemOnclick(position);
				}

				@Override
				public void onLongClick(int position) {
					MXLog.d(TAG, "diyDev-iconAdapter  onLongClick position=" + position);
					iconAdapterItemOnclick(position);
				}
			});
		} else {
			iconAdapter.setDatas(iconPaths);
		}
		return iconAdapter;
	}

	/**
	 * 选中子项 目
	 * 
	 * @param position
	 */
	private void iconAdapterItemOnclick(int position) {
		// Picks a decoration only when no icon or font change is running and the network is up.
		// Otherwise it shows the busy toast or the network toast.
		MXLog.d(TAG, "diyDev-iconAdapterItemOnclick mIsDecorating=" + mIsDecorating);
		if (!mIsDecorating) {
			if (NetUtils.isConnected(mContext)) {
				selectedIcon(position);
			} else {
				TmToast.Toast(mContext,
						mContext.getResources().getString(R.string.diy_pop_net_fail_msg),
						Toast.LENGTH_SHORT);
			}
		} else {
			DiyThemeToastUtil.showToast(mContext,
					mContext.getResources().getString(R.string.diy_tab_view_devorating_msg));
		}
	}

	/**
	 * Locks the icon list and sets mIsDecorating before the downloads start. The selected-icon
	 * complete, failed or timeout messages clear the flag again, as does a failure here. The stored index is
	 * later used by getSelectedAppInfoAdapter to index mLauncherIconItems.
	 */
	private void selectedIcon(int position) {
		try {
			iconAdapter.setCurentStatus(true);
			mIsDecorating = true;
			mDiyWaitView.setVisibility(View.VISIBLE);
			mSelectedAppIconIndex = position;
			// The chosen item's app icons and decoration go to the launcher manager first.
			// loadedSelectedAppIcon then reads the decoration back through getOnlineIconDeco on
			// its worker thread.
			DiyThemeLauncherIconItem iconItem = mLauncherIconItems.get(position);
			DiyThemeAppIconDecorate iconDecorate = iconItem.iconDeco;
			mDiyThemeLauncherManger.setLauncherOnlineAppInfo(iconItem.appIcon);
			mDiyThemeLauncherManger.setOnlineIconDeco(iconDecorate);
			loadedSelectedAppIcon();
		} catch (Exception e) {
			// If the lookup or the manager calls throw, for example for a position outside the
			// list, the busy flag and overlay are reset so the next pick is accepted.
			mIsDecorating = false;
			mDiyWaitView.setVisibility(View.GONE);
			e.printStackTrace();
			MXLog.e(TAG, "diyDev-selectedIcon position=" + position + " e=" + e.toString());
		}
	}

	/**
	 * Handles pages after the first for the tab reported by the tab view's load listener. The icon
	 * and font tabs fetch and append. The color tab has a single local page, so it has nothing to
	 * fetch.
	 */
	private void updateData(int page, int tabIndex) {
		MXLog.d(TAG, "diyDev-updateData page=" + page + " tabIndex= tabIndex=" + tabIndex);
		switch (tabIndex) {
		case TAB_ICON_INDEX:
			updateLauncherIconRes(page);
			break;
		case TAB_FONT_INDEX:
			updateFontRes(page);
			break;
		case TAB_COLOR_INDEX:
			break;
		default:
			MXLog.e(TAG, "diyDev-error tab index");
			break;
		}
	}

	/**
	 * Runs on the loader thread. It appends only items that
	 * DiyThemeUtils.isLauncherIconListContainsObj does not find in mLauncherIconItems, and sends
	 * just the new show strings to the handler. Success is decided by whether the whole list is
	 * empty, so a page made only of duplicates still reports success with an empty path list.
	 */
	private void updateLauncherIconRes(int page) {
		try {
			List<DiyThemeLauncherIconItem> iconItems = mDiyThemeLauncherManger
					.requestLauncherIcons(page);
			List<String> iconPaths = new ArrayList<String>();
			for (int i = 0; i < iconItems.size(); i++) {
				DiyThemeLauncherIconItem iconItem = iconItems.get(i);
				if (!DiyThemeUtils.isLauncherIconListContainsObj(mLauncherIconItems, iconItem)) {
					mLauncherIconItems.add(iconItem);
					iconPaths.add(iconItem.show);
				}
			}
			Message decorateMsg = Message.obtain();
			decorateMsg.what = mLauncherIconItems.isEmpty() ? MSG_UPDATE_DECORATE_FAILED
					: MSG_UPDATE_DECORATE_SUCCESS;
			decorateMsg.obj = iconPaths;
			decorateMsg.arg1 = TAB_ICON_INDEX;
			mDiyThemeOnlineHander.sendMessage(decorateMsg);
		} catch (Exception e) {
			// Exceptions are only logged and no message is sent, so the popup keeps its current
			// items.
			e.printStackTrace();
			MXLog.e(TAG, "diyDev-updateLauncherIconRes e=" + e.toString());
		}
	}

	/**
	 * Uses the same de-duplication as the icon update, but success depends on the fetched page. An
	 * empty page sends MSG_UPDATE_FONT_FAILED even when earlier fonts are loaded. For example, a
	 * page of 6 fonts of which 2 are already known sends SUCCESS with 4 paths.
	 */
	private void updateFontRes(int page) {
		try {
			List<DiyThemeFontItem> fontItems = mDiyThemeManger.requestDiyFontRes(page);
			List<String> fontPaths = new ArrayList<String>();
			for (int i = 0; i < fontItems.size(); i++) {
				DiyThemeFontItem fontItem = fontItems.get(i);
				if (!DiyThemeUtils.isFontListContainsObj(mDiyFontsItems, fontItem)) {
					mDiyFontsItems.add(fontItem);
					fontPaths.add(fontItem.show);
				}
			}
			Message fontMsg = Message.obtain();
			fontMsg.what = fontItems.isEmpty() ? MSG_UPDATE_FONT_FAILED : MSG_UPDATE_FONT_SUCCESS;
			fontMsg.obj = fontPaths;
			fontMsg.arg1 = TAB_FONT_INDEX;
			mDiyThemeOnlineHander.sendMessage(fontMsg);
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "diyDev-updateFontRes e=" + e.toString());
		}
	}

	/**
	 * Builds the grid for the selected decoration. It lists every entry of the item's appIcon
	 * array flagged as an online icon, then the manager's third-party apps flagged otherwise; 3
	 * entries plus 7 apps give 10 cells in two rows of five. The flags are set on the objects
	 * themselves. Any exception, including one from index -1, makes it return null, which every
	 * caller tolerates.
	 */
	private DiyThemeLauncherAppInfoAdapter getSelectedAppInfoAdapter() {
		DiyThemeLauncherAppInfoAdapter adapter = null;
		try {
			List<DiyThemeAppInfo> apps = new ArrayList<DiyThemeAppInfo>();
			DiyThemeLauncherIconItem iconItem = mLauncherIconItems.get(mSelectedAppIconIndex);
			int count = iconItem.appIcon.length;
			for (int i = 0; i < count; i++) {
				DiyThemeAppInfo diyThemeAppInfo = iconItem.appIcon[i];
				diyThemeAppInfo.isOnlineIcon = true;
				apps.add(diyThemeAppInfo);
			}
			List<DiyThemeAppInfo> thirdApps = mDiyThemeLauncherManger
					.getDiyLauncherOnlineThridApps();
			for (int i = 0; i < thirdApps.size(); i++) {
				DiyThemeAppInfo thirdApp = thirdApps.get(i);
				thirdApp.isOnlineIcon = false;
				apps.add(thirdApp);
			}
			adapter = new DiyThemeLauncherAppInfoAdapter(mContext, apps);
			adapter.setDiyMode(false);
			adapter.setShowDefaultAppIcon(false);
			// Applies the manager's current typeface and text color when present, so a rebuilt
			// grid keeps earlier font and color choices.
			Typeface fontTypeFace = mDiyThemeLauncherManger.getAppNameTypeFace();
			if (fontTypeFace != null) {
				adapter.setDiyAppNameTypeface(fontTypeFace);
			}
			String color = mDiyThemeLauncherManger.getLauncherAppTextColor();
			if (null != color && !color.isEmpty()) {
				adapter.setDiyAppNameTextColor(color);
			}
			// Tapping or long-pressing any app reopens the style popup unless it is already
			// showing, and reopening reloads page 1.
			adapter.setDiyOnItemClickListener(new IDiyOnItemClickListener() {
				@Override
				public void onClick(int position) {
					MXLog.d(TAG, "diyDev-Selected adapter onClick position=" + position);
					if (!isTabStyleViewDisplaying()) {
						showDiyStylePopWindow();
					}
				}

				@Override
				public void onLongClick(int position) {
					MXLog.d(TAG, "diyDev-Selected adapter onLongClick position=" + position);
					if (!isTabStyleViewDisplaying()) {
						showDiyStylePopWindow();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "diyDev-getSelectedAppInfoAdapter e=" + e.toString());
		}
		return adapter;
	}

	/**
	 * Every grid rebuild ends here. The loading flag and overlay are cleared even when adapter is
	 * null, and a new five-column layout manager is set along with the new adapter.
	 */
	private void updateDiyOnlineView(DiyThemeLauncherAppInfoAdapter adapter) {
		mIsloading = false;
		mDiyWaitView.setVisibility(View.GONE);
		if (adapter == null) {
			MXLog.e(TAG, "diyDev-updateDiyOnlineView error adapter");
		} else {
			GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext,
					DIY_APP_DISPLAY_COLUMN);
			mDiyAppInfoRecyclerView.setLayoutManager(gridLayoutManager);
			mDiyAppInfoRecyclerView.setAdapter(adapter);
		}
	}

	/**
	 * Mirrors getAppIconAdapter for fonts. Positions follow mDiyFontsItems, and
	 * fontAdapterItemOnclick reads the font id at the same position.
	 */
	private RecyclerView.Adapter getFontAdapter() {
		List<String> fontPaths = new ArrayList<String>();
		for (int i = 0; i < mDiyFontsItems.size(); i++) {
			fontPaths.add(mDiyFontsItems.get(i).show);
		}
		if (fontAdapter == null) {
			fontAdapter = new DiyPopWindowFontAdapter(mContext, fontPaths);
			fontAdapter.setOnItemClickListener(new IDiyOnItemClickListener() {
				@Override
				public void onClick(int position) {
					MXLog.d(TAG, "diyDev-fontAdapter  onClick position=" + position);
					fontAdapterItemOnclick(position);
				}

				@Override
				public void onLongClick(int position) {
					MXLog.d(TAG, "diyDev-fontAdapter  onLongClick position=" + position);
					fontAdapterItemOnclick(position);
				}
			});
		} else {
			fontAdapter.setDatas(fontPaths);
		}
		return fontAdapter;
	}

	/**
	 * Looks up the font id by position and starts changeFont, under the same busy and network
	 * checks as icon picks.
	 */
	private void fontAdapterItemOnclick(int position) {
		MXLog.d(TAG, "diyDev-fontAdapterItemOnclick mIsloading=" + mIsloading);
		if (!mIsDecorating) {
			if (NetUtils.isConnected(mContext)) {
				String fontId = mDiyFontsItems.get(position).id;
				changeFont(fontId);
			} else {
				TmToast.Toast(mContext,
						mContext.getResources().getString(R.string.diy_pop_net_fail_msg),
						Toast.LENGTH_SHORT);
			}
		} else {
			DiyThemeToastUtil.showToast(mContext,
					mContext.getResources().getString(R.string.diy_tab_view_devorating_msg));
		}
	}

	/**
	 * Queues the 15-second timeout first, then sets the busy flag, shows the overlay, and hands
	 * the font to the manager on its own thread, using the online app names as the text. The
	 * thread sends no message. Completion arrives only when the manager calls the listener
	 * installed by initListener; otherwise only the timeout clears the busy state.
	 */
	private void changeFont(final String fontId) {
		try {
			StatisticsAgent.onEvent("APP_DIY_Wallpaper_Icon_Font_BLY");
			mDiyThemeOnlineHander.sendEmptyMessageDelayed(MSG_DIY_LOAD_FONT_FILE_TILE_TIME_OUT,
					DIY_TIME_OUT_DELAY);
			mIsDecorating = true;
			mDiyWaitView.setVisibility(View.VISIBLE);
			Thread onlineFontThread = new Thread() {
				@Override
				public void run() {
					String fontContent = mDiyThemeLauncherManger.getLauncherOnlineAppNames();
					mDiyThemeLauncherManger.setLauncherAppFont(fontId, fontContent);
				}
			};
			onlineFontThread.setName("onlineFontThread");
			onlineFontThread.start();
			// Switches the tab view to the font tab while the font is applied.
			mDiyThemeTabStyleView.updateDisplayView(TAB_FONT_INDEX);
		} catch (Exception e) {
			e.printStackTrace();
			mIsloading = false;
			mDiyWaitView.setVisibility(View.GONE);
			mDiyThemeTabStyleView.setTabEnabled(true);
			MXLog.e(TAG, "diyDev-changeFont e=" + e.toString());
		}
	}

	/**
	 * The color data comes from DiyThemeUtils.getColors() and the adapter is built once and never
	 * refilled. This matches the single page declared for the color tab.
	 */
	private RecyclerView.Adapter getColorAdapter() {
		if (colorAdapter == null) {
			colorAdapter = new DiyThemePopWindowColorAdapter(mContext, DiyThemeUtils.getColors());
			colorAdapter.setDiyOnItemClickListener(new IDiyOnItemClickListener() {
				@Override
				public void onClick(int position) {
					MXLog.d(TAG, "diyDev-colorAdapter  onClick position=" + position);
					selectedColor(position);
				}

				@Override
				public void onLongClick(int position) {
					MXLog.d(TAG, "diyDev-colorAdapter  onLongClick position=" + position);
					selectedColor(position);
				}
			});
		}
		return colorAdapter;
	}

	/**
	 * Applies a color at once, with no thread and no busy check. The manager stores the color, the
	 * grid is rebuilt for the current selection, and the font is applied again.
	 */
	private void selectedColor(int position) {
		try {
			StatisticsAgent.onEvent("APP_DIY_Wallpaper_Icon_Colour_BLY");
			List<String> colors = DiyThemeUtils.getColors();
			// Each entry is prefixed with #, so an entry FF8800 becomes #FF8800. The position
			// indexes the same list the adapter was built from.
			String color = String.format("#%s", colors.get(position));
			mDiyThemeLauncherManger.setLauncherAppTextColor(color);
			DiyThemeLauncherAppInfoAdapter adapter;
			if (DIY_NO_SELECTED_APP_ICON != mSelectedAppIconIndex) {
				adapter = getSelectedAppInfoAdapter();
			} else {
				adapter = getDefaultAppInfoAdatper();
			}
			if (adapter != null) {
				adapter.setDiyAppNameTextColor(color);
				Typeface fontTypeFace = mDiyThemeLauncherManger.getAppNameTypeFace();
				if (fontTypeFace != null) {
					adapter.setDiyAppNameTypeface(fontTypeFace);
				}
				updateDiyOnlineView(adapter);
			} else {
				MXLog.d(TAG, "diyDev-selectedColor adapter is null");
			}
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "diyDev-selectedColor position=" + position + " e=" + e.toString());
		}
	}

	/**
	 * Grid for the case where no decoration is picked: the manager's launcher apps flagged as
	 * online icons, then the third-party apps flagged otherwise. It uses
	 * setShowDefaultAppIcon(true), where a selected decoration uses false. It applies no font or
	 * color itself; selectedColor and the font-complete handler add them. Returns null on any
	 * exception.
	 */
	private DiyThemeLauncherAppInfoAdapter getDefaultAppInfoAdatper() {
		DiyThemeLauncherAppInfoAdapter adapter = null;
		try {
			List<DiyThemeAppInfo> apps = mDiyThemeLauncherManger.getLauncherApps();
			for (int i = 0; i < apps.size(); i++) {
				apps.get(i).isOnlineIcon = true;
			}
			List<DiyThemeAppInfo> thirdApps = mDiyThemeLauncherManger
					.getDiyLauncherOnlineThridApps();
			for (int i = 0; i < thirdApps.size(); i++) {
				DiyThemeAppInfo thirdApp = thirdApps.get(i);
				thirdApp.isOnlineIcon = false;
				apps.add(thirdApp);
			}
			adapter = new DiyThemeLauncherAppInfoAdapter(mContext, apps);
			adapter.setDiyMode(false);
			adapter.setShowDefaultAppIcon(true);
			adapter.setDiyOnItemClickListener(new IDiyOnItemClickListener() {
				@Override
				public void onClick(int position) {
					MXLog.d(TAG, "diyDev-DefaultAppInfoAdatper onClick position=" + position
							+ " isShow=" + isTabStyleViewDisplaying());
					if (!isTabStyleViewDisplaying()) {
						showDiyStylePopWindow();
					}
				}

				@Override
				public void onLongClick(int position) {
					MXLog.d(TAG, "diyDev-DefaultAppInfoAdatper onLongClick position=" + position);
					if (!isTabStyleViewDisplaying()) {
						showDiyStylePopWindow();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "diyDev-DiyThemeLauncherAppInfoAdapter e=" + e.toString());
		}
		return adapter;
	}

	/**
	 * 消失pop windows
	 */
	public void dismissPopWindow() {
		// Slides the popup out only while its container is visible; otherwise nothing happens.
		if (mDiyThemeTabStyleView != null && mLiOnlineTab.getVisibility() == View.VISIBLE) {
			mDiyViewAnimation.doOutAnimation(mLiOnlineTab);
		}
	}

	/**
	 * 是否正在更换皮肤
	 * 
	 * @return
	 */
	public boolean isDecorating() {
		// Lets the host check whether an icon or font change is in progress.
		return mIsDecorating;
	}

	/**
	 * 是否正在显示tab风格view
	 * 
	 * @return
	 */
	public boolean isTabStyleViewDisplaying() {
		// The visibility of the popup container decides this. Both grid adapters' click listeners
		// use it so they do not reload a popup that is already on screen.
		return mDiyThemeTabStyleView != null && mLiOnlineTab.getVisibility() == View.VISIBLE;
	}

	/**
	 * Wires the bottom bar. The left button always forwards to the jump listener. The right button
	 * starts disabled and only receiveLoadSelectedIconCompleteMsg enables it, so saving requires a
	 * decoration whose icons finished generating.
	 */
	private void initThemeBottomView() {
		mDiyThemeBottomView = (DiyThemeBottomView) findViewById(R.id.diy_launcher_upload_online_bottom);
		mDiyThemeBottomView.setLeftBtnTxt(R.string.diy_last_txt);
		mDiyThemeBottomView.setRightBtnTxt(R.string.diy_launcher_upload_nest_txt);
		// The bar's own empty click listener makes it consume taps, so they do not fall through to
		// the views behind it.
		mDiyThemeBottomView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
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
				// Saving needs the network. It turns off DIY mode in both managers and stores the
				// selected decoration together with the font id and text color from getFontInfo,
				// then notifies the listener.
				if (NetUtils.isConnected(mContext)) {
					mDiyThemeManger.setLauncherIconDiyMode(false);
					DiyThemeAppIconDecorate iconDecorate = mDiyThemeLauncherManger
							.getOnlineIconDeco();
					mDiyThemeManger.saveLauncherOnlineApp(iconDecorate, getFontInfo());
					mDiyThemeLauncherManger.setDiyMode(false);
					if (mIDiyThemeJumpListener != null) {
						mIDiyThemeJumpListener.rightBtnOnClick();
					}
				} else {
					TmToast.Toast(mContext,
							mContext.getResources().getString(R.string.diy_net_disconnect),
							Toast.LENGTH_SHORT);
				}
			}
		});
		mDiyThemeBottomView.setLeftBtnEnable(true);
		mDiyThemeBottomView.setRightBtnEnable(false);
	}

	/**
	 * Snapshot of the manager's current text color and font id, used when the online result is
	 * saved.
	 */
	private DiyThemeAppFontInfo getFontInfo() {
		DiyThemeAppFontInfo fontInfo = new DiyThemeAppFontInfo();
		fontInfo.color = mDiyThemeLauncherManger.getLauncherAppTextColor();
		fontInfo.fontId = mDiyThemeLauncherManger.getLauncherAppFont();
		return fontInfo;
	}

	public void setDiyThemeBottomViewListener(IDiyThemeJumpListener listener) {
		mIDiyThemeJumpListener = listener;
	}

	/**
	 * Must be called after inflation, because initView is where mDiyEnterButton is looked up.
	 */
	public void setDiyEnterListener(OnClickListener listener) {
		mDiyEnterButton.setOnClickListener(listener);
	}

	/**
	 * 设置在线主题 可视化
	 * 
	 * @param visibility
	 */
	public void setDiyOnlineViewVisibility(int visibility) {
		// Shows or hides the main layout. On VISIBLE it logs the entry event, records this page in
		// the theme manager, starts the default icon download or regenerates the selected
		// decoration's icons, and installs the font listener. Any other value only changes
		// visibility and does not stop running loads.
		MXLog.d(TAG, "diyDev-setDiyOnlineViewVisibility aaaaaa visibility=" + visibility);
		mDiyOnlineMainLayout.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			StatisticsAgent.onEvent("APP_DIY_Wallpaper_Icon_Enter_BLY");
			mDiyThemeManger.setCurrentDisplayPage(DiyThemeConstants.PAGE_LANCHER_ONLINE_UPLOAD);
			if (DIY_NO_SELECTED_APP_ICON == mSelectedAppIconIndex) {
				loadDefaultAppIcon();
			} else {
				loadedSelectedAppIcon();
			}
			initListener();
		}
	}

	/**
	 * 加载默认第三方图标
	 */
	private void loadDefaultAppIcon() {
		// Sets the loading flag, shows the overlay and disables the tabs, then downloads every
		// third-party app's icon into the default icon folder on a worker thread. The worker
		// queues the timeout before the downloads begin.
		mIsloading = true;
		mDiyWaitView.setVisibility(View.VISIBLE);
		mDiyThemeTabStyleView.setTabEnabled(false);
		Thread iconDefaultThread = new Thread() {
			@Override
			public void run() {
				try {
					mDiyThemeOnlineHander.sendEmptyMessageDelayed(
							MSG_DIY_LOADED_DEFAULT_ICON_TIME_OUT, DIY_TIME_OUT_DELAY);
					List<DiyThemeAppInfo> thirdApps = mDiyThemeLauncherManger
							.getDiyLauncherOnlineThridApps();
					for (int i = 0; i < thirdApps.size(); i++) {
						DiyThemeAppInfo appInfo = thirdApps.get(i);
						String key = appInfo.key;
						// Each icon is saved under its app key plus .png, so key camera becomes
						// camera.png. The original and generated icons use the same naming.
						DiyThemeUtils.downLoadFile(appInfo.show,
								DiyThemeConstants.DIY_THEME_LAUNCHER_ONLINE_DEFAULT_ICON_PATH,
								String.format("%s%s", key, ".png"));
					}
					// Sent only after the whole loop finishes. An exception anywhere stops the
					// remaining downloads and sends FAILED instead.
					mDiyThemeOnlineHander.sendEmptyMessage(MSG_DIY_LOADED_DEFAULT_ICON_COMPLETE);
				} catch (Exception e) {
					e.printStackTrace();
					MXLog.e(TAG, "diyDev-loadThirdAppIcon e=" + e.toString());
					mDiyThemeOnlineHander.sendEmptyMessage(MSG_DIY_LOADED_DEFAULT_ICON_FAILED);
				}
			}
		};
		iconDefaultThread.setName("iconDefaultThread");
		iconDefaultThread.start();
	}

	/**
	 * 选中 图标 下载
	 */
	private void loadedSelectedAppIcon() {
		// Does nothing until a decoration is picked. On a worker thread it queues the timeout,
		// reads the stored decoration's mask, shade and background URLs and its draw width, and
		// generates the icons.
		MXLog.d(TAG, "diyDev-loadedSelectedAppIcon aaaa mSelectedAppIconIndex="
				+ mSelectedAppIconIndex);
		if (DIY_NO_SELECTED_APP_ICON != mSelectedAppIconIndex) {
			Thread iconSelectedThread = new Thread() {
				@Override
				public void run() {
					try {
						mDiyThemeOnlineHander.sendEmptyMessageDelayed(
								MSG_DIY_LOADED_SELECTED_ICON_TIME_OUT, DIY_TIME_OUT_DELAY);
						DiyThemeAppIconDecorate iconDeco = mDiyThemeLauncherManger
								.getOnlineIconDeco();
						String maskUrl = iconDeco.mask;
						String shadeUrl = iconDeco.shade;
						String backgroundUrl = iconDeco.background;
						// The width alone sets both sides of each generated icon, so a draw.w of
						// 96 gives 96 by 96 icons.
						int appSize = iconDeco.draw.w;
						loadedSelectedThirdIcon(maskUrl, shadeUrl, backgroundUrl, appSize);
						// loadedSelectedThirdIcon catches its own exceptions, so COMPLETE is sent
						// even when some icons were not generated. This catch only sees failures
						// in reading the decoration, and then the timeout is what resets the busy
						// state.
						mDiyThemeOnlineHander.sendEmptyMessage(MSG_DIY_LOADED_SELECTED_ICON_COMPLETE);
					} catch (Exception e) {
						e.printStackTrace();
						MXLog.e(TAG, "diyDev-loadThirdAppIcon e=" + e.toString());
					}
				}
			};
			iconSelectedThread.setName("iconSelectedThread");
			iconSelectedThread.start();
		}
	}

	/**
	 * Downloads the three decoration layers to fixed file names in the online folder, so each
	 * selection overwrites the previous one, and decodes them. Then, for each third-party app, it
	 * downloads the raw icon from value, combines it with the layers through DiyIconGenerator, and
	 * saves the result under the same file name in the generator folder.
	 */
	private void loadedSelectedThirdIcon(String maskUrl, String shadeUrl, String backgroundUrl,
			int appSize) {
		try {
			DiyThemeUtils.downLoadFile(
					maskUrl,
					DiyThemeConstants.DIY_THEME_LAUNCHER_ONLINE_PATH,
					"iconMask.png");
			DiyThemeUtils.downLoadFile(
					shadeUrl,
					DiyThemeConstants.DIY_THEME_LAUNCHER_ONLINE_PATH,
					"iconShade.png");
			DiyThemeUtils.downLoadFile(
					backgroundUrl,
					DiyThemeConstants.DIY_THEME_LAUNCHER_ONLINE_PATH,
					"iconBackGround.png");
			File maskFile = new File(String.format("%s%s",
					DiyThemeConstants.DIY_THEME_LAUNCHER_ONLINE_PATH,
					"iconMask.png"));
			File shadeFile = new File(String.format("%s%s",
					DiyThemeConstants.DIY_THEME_LAUNCHER_ONLINE_PATH,
					"iconShade.png"));
			File backGroundFile = new File(String.format("%s%s",
					DiyThemeConstants.DIY_THEME_LAUNCHER_ONLINE_PATH,
					"iconBackGround.png"));
			Bitmap maskBitmap = DiyThemeUtils.createBitmapFile(maskFile, 0);
			Bitmap shadeBitmap = DiyThemeUtils.createBitmapFile(shadeFile, 0);
			Bitmap backGroundBitmap = DiyThemeUtils.createBitmapFile(backGroundFile, 0);
			DiyIconGenerator iconGenerator = new DiyIconGenerator();
			List<DiyThemeAppInfo> thirdApps = mDiyThemeLauncherManger
					.getDiyLauncherOnlineThridApps();
			for (int i = 0; i < thirdApps.size(); i++) {
				DiyThemeAppInfo appInfo = thirdApps.get(i);
				String key = appInfo.key;
				String fileName = String.format("%s%s", key, ".png");
				DiyThemeUtils.downLoadFile(appInfo.value,
						DiyThemeConstants.DIY_THEME_LAUNCHER_ONLINE_ORIGINAL_ICON_PATH, fileName);
				String fileStr = String
						.format("%s%s", DiyThemeConstants.DIY_THEME_LAUNCHER_ONLINE_ORIGINAL_ICON_PATH,
								fileName);
				// Apps whose raw icon file is absent after the download are skipped, so one
				// missing icon does not stop the rest.
				if (DiyThemeUtils.isFileExists(fileStr)) {
					File file = new File(fileStr);
					Bitmap originalIcon = DiyThemeUtils.createBitmapFile(file, 0);
					Bitmap generatorBitmap = iconGenerator.genThemeIcon(originalIcon, appSize,
							appSize, maskBitmap, backGroundBitmap, shadeBitmap);
					DiyThemeUtils.saveImgToCache(
							generatorBitmap,
							DiyThemeConstants.DIY_THEME_LAUNCHER_ONLINE_GENERATOR_ICON_PATH,
							appSize, appSize, fileName, false);
				}
			}
		} catch (Exception e) {
			// Any exception ends the loop at the current app, and the apps after it are not
			// generated. The caller is not told.
			e.printStackTrace();
			MXLog.e(TAG, "diyDev-loadedSelectedThirdIcon e=" + e.toString());
		}
	}

	/**
	 * 初始化 监听器
	 */
	private void initListener() {
		// Replaces the manager's UI listener on every VISIBLE call. The callback posts a message,
		// so the grid rebuild runs on the handler's thread.
		mDiyThemeLauncherManger.setIDiyLauncherUiListener(new IDiyLauncherUiListener() {
			@Override
			public void loadedAppFont() {
				mDiyThemeOnlineHander.sendEmptyMessage(MSG_DIY_LOAD_FONT_FILE_COMPLETE);
			}
		});
	}

	/**
	 * The handler is built in the constructor without a Looper, so it uses the constructing
	 * thread's Looper. Worker threads only post messages here, and loadedInitData a Runnable that
	 * replaces the lists, so every list and view change happens on that thread. A timeout and the
	 * matching complete or failed message can both be queued. Each receive method first removes
	 * the queued siblings, so only the first of them is acted on.
	 */
	class DiyThemeOnlineHander extends Handler {

		/**
		 * Each code goes to a receive method. The font timeout alone is handled inline: it only
		 * clears the busy flag and overlay and leaves the grid as it was.
		 */
		@Override
		public void handleMessage(Message msg) {
			MXLog.d(TAG, "diyDev-receive12121 msg=" + msg.what);
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_DIY_LOADED_DEFAULT_ICON_COMPLETE:
				receiveLoadDefaultIconCompleteMsg();
				break;
			case MSG_DIY_LOADED_DEFAULT_ICON_FAILED:
			case MSG_DIY_LOADED_DEFAULT_ICON_TIME_OUT:
				receiveLoadDefaultIconFailedMsg();
				break;
			case MSG_DIY_LOADED_SELECTED_ICON_COMPLETE:
				receiveLoadSelectedIconCompleteMsg();
				break;
			case MSG_DIY_LOADED_SELECTED_ICON_FAILED:
			case MSG_DIY_LOADED_SELECTED_ICON_TIME_OUT:
				receiveLoadSelectedIconFailedMsg();
				break;
			case MSG_DIY_LOAD_FONT_FILE_COMPLETE:
				receiveLoadedFontFileCompleteMsg();
				break;
			case MSG_DIY_LOAD_FONT_FILE_TILE_TIME_OUT:
				mIsDecorating = false;
				mDiyWaitView.setVisibility(View.GONE);
				break;
			case MSG_UPDATE_FONT_SUCCESS:
				// arg1 carries the tab index, and obj carries the list of new show strings built
				// by the update method.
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
				MXLog.e(TAG, "diyDev-error msg=" + msg.what);
				break;
			}
		}
	}

	/**
	 * Cancels the pending font timeout, then rebuilds the grid for the current selection with the
	 * manager's typeface and color, and clears the busy state.
	 */
	private void receiveLoadedFontFileCompleteMsg() {
		if (mDiyThemeOnlineHander.hasMessages(MSG_DIY_LOAD_FONT_FILE_TILE_TIME_OUT)) {
			mDiyThemeOnlineHander.removeMessages(MSG_DIY_LOAD_FONT_FILE_TILE_TIME_OUT);
		}
		DiyThemeLauncherAppInfoAdapter adapter;
		if (DIY_NO_SELECTED_APP_ICON != mSelectedAppIconIndex) {
			adapter = getSelectedAppInfoAdapter();
		} else {
			adapter = getDefaultAppInfoAdatper();
		}
		if (adapter != null) {
			Typeface fontTypeFace = mDiyThemeLauncherManger.getAppNameTypeFace();
			if (fontTypeFace != null) {
				adapter.setDiyAppNameTypeface(fontTypeFace);
			}
			String color = mDiyThemeLauncherManger.getLauncherAppTextColor();
			if (null != color && !color.isEmpty()) {
				adapter.setDiyAppNameTextColor(color);
			}
			updateDiyOnlineView(adapter);
		} else {
			MXLog.d(TAG, "diyDev-receiveLoadedFontFileCompleteMsg adapter is null");
		}
		mIsDecorating = false;
		mDiyWaitView.setVisibility(View.GONE);
	}

	/**
	 * Drops the sibling failed and timeout messages and shows the default-app grid.
	 * updateDiyOnlineView then clears mIsloading.
	 */
	private void receiveLoadDefaultIconCompleteMsg() {
		clearDefaultIconLoadMsg();
		updateDiyOnlineView(getDefaultAppInfoAdatper());
	}

	/**
	 * On failure or timeout the grid is left as it was, but the loading flag and overlay are
	 * cleared so the online button works again.
	 */
	private void receiveLoadDefaultIconFailedMsg() {
		clearDefaultIconLoadMsg();
		mIsloading = false;
		mDiyWaitView.setVisibility(View.GONE);
	}

	private void clearDefaultIconLoadMsg() {
		if (mDiyThemeOnlineHander.hasMessages(MSG_DIY_LOADED_DEFAULT_ICON_FAILED)) {
			mDiyThemeOnlineHander.removeMessages(MSG_DIY_LOADED_DEFAULT_ICON_FAILED);
		}
		if (mDiyThemeOnlineHander.hasMessages(MSG_DIY_LOADED_DEFAULT_ICON_COMPLETE)) {
			mDiyThemeOnlineHander.removeMessages(MSG_DIY_LOADED_DEFAULT_ICON_COMPLETE);
		}
		if (mDiyThemeOnlineHander.hasMessages(MSG_DIY_LOADED_DEFAULT_ICON_TIME_OUT)) {
			mDiyThemeOnlineHander.removeMessages(MSG_DIY_LOADED_DEFAULT_ICON_TIME_OUT);
		}
	}

	/**
	 * Enables saving, shows the grid for the chosen decoration, returns the tab view to the icon
	 * tab, and releases the busy flag and the icon adapter state set in selectedIcon.
	 */
	private void receiveLoadSelectedIconCompleteMsg() {
		clearSelectedIconLoadMsg();
		mDiyThemeBottomView.setRightBtnEnable(true);
		updateDiyOnlineView(getSelectedAppInfoAdapter());
		mDiyWaitView.setVisibility(View.GONE);
		mDiyThemeTabStyleView.updateDisplayView(DEFAULT_TAB_INDEX);
		mIsDecorating = false;
		if (iconAdapter != null) {
			iconAdapter.setCurentStatus(false);
		}
	}

	private void clearSelectedIconLoadMsg() {
		if (mDiyThemeOnlineHander.hasMessages(MSG_DIY_LOADED_SELECTED_ICON_COMPLETE)) {
			mDiyThemeOnlineHander.removeMessages(MSG_DIY_LOADED_SELECTED_ICON_COMPLETE);
		}
		if (mDiyThemeOnlineHander.hasMessages(MSG_DIY_LOADED_SELECTED_ICON_FAILED)) {
			mDiyThemeOnlineHander.removeMessages(MSG_DIY_LOADED_SELECTED_ICON_FAILED);
		}
		if (mDiyThemeOnlineHander.hasMessages(MSG_DIY_LOADED_SELECTED_ICON_TIME_OUT)) {
			mDiyThemeOnlineHander.removeMessages(MSG_DIY_LOADED_SELECTED_ICON_TIME_OUT);
		}
	}

	/**
	 * On failure or timeout only the busy state is cleared; the right button and the grid stay as
	 * they were.
	 */
	private void receiveLoadSelectedIconFailedMsg() {
		clearSelectedIconLoadMsg();
		mIsDecorating = false;
		mDiyWaitView.setVisibility(View.GONE);
	}

	/**
	 * Builds the popup once the adapters exist. The height is half the screen, so a 1920-pixel
	 * screen gives 960. The load and close listeners are set before initTabView, and the container
	 * slides in last.
	 */
	private void receiveInitTabPopWindowsSuccessMsg() {
		try {
			clearInitTabPopWindowMsg();
			int tabViewHeight = mScreenHeight / 2;
			setDiyRecyclerViewLoadListener();
			setClosePopWindowListener();
			// Total pages per tab, in tab order. The color tab has exactly one page, its local
			// list.
			int[] totalPages = { mDiyThemeLauncherManger.getLauncherIconTotalPages(),
					mDiyThemeManger.getFontResTotalPages(), 1 };
			mDiyThemeTabStyleView.initTabView(tabViewHeight, TAB_NUM, getTabTitles(),
					getTabImgs(), mTabPopWindowAdapters, getTabDisplayColumns(), totalPages);
			mDiyViewAnimation.doInAnimation(mLiOnlineTab);
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "diyDev-receiveInitTabPopWindowsMsg e=" + e.toString());
		}
	}

	private void clearInitTabPopWindowMsg() {
		if (mDiyThemeOnlineHander.hasMessages(MSG_INIT_TAB_POP_WINDOW_SUCCESS)) {
			mDiyThemeOnlineHander.removeMessages(MSG_INIT_TAB_POP_WINDOW_SUCCESS);
		}
		if (mDiyThemeOnlineHander.hasMessages(MSG_INIT_TAB_POP_WINDOW_FAILED)) {
			mDiyThemeOnlineHander.removeMessages(MSG_INIT_TAB_POP_WINDOW_FAILED);
		}
	}

	/**
	 * Hides the popup and tells the user that loading failed. The lists and adapters keep what
	 * they had.
	 */
	private void receiveInitTabPopWindowsMsgFailed() {
		clearInitTabPopWindowMsg();
		mDiyViewAnimation.doOutAnimation(mLiOnlineTab);
		TmToast.Toast(mContext,
				mContext.getResources().getString(R.string.diy_pop_init_tab_windows_fail_msg),
				Toast.LENGTH_SHORT);
	}

	/**
	 * The tab view calls this with a page and a tab position, and both go straight back into
	 * loadedTabPopWindowData.
	 */
	private void setDiyRecyclerViewLoadListener() {
		mDiyThemeTabStyleView.setDiyRecyclerViewLoadListener(new IDiyTabRecyclerViewLoadListener() {
			@Override
			public void loadedData(int page, int position) {
				MXLog.d(TAG, "diyDev-loadedData page=" + page + " position=" + position);
				loadedTabPopWindowData(page, position);
			}
		});
	}

	private void setClosePopWindowListener() {
		mDiyThemeTabStyleView.settCloseImgViewListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MXLog.d(TAG, "diyDev-setClosePopWindowListener onClick");
				mDiyViewAnimation.doOutAnimation(mLiOnlineTab);
			}
		});
	}

	/**
	 * The titles, selector drawables and column counts are all given in icon, font, color order to
	 * match mTabPopWindowAdapters.
	 */
	private int[] getTabTitles() {
		int[] titles = { R.string.diy_pop_window_icon_title, R.string.diy_pop_window_font_title,
				R.string.diy_pop_window_color_title };
		return titles;
	}

	private Drawable[] getTabImgs() {
		Drawable[] imgs = {
				mContext.getResources().getDrawable(
						R.drawable.diy_tab_pop_window_decorate_selector),
				mContext.getResources().getDrawable(R.drawable.diy_tab_pop_window_font_selector),
				mContext.getResources().getDrawable(R.drawable.diy_tab_pop_window_color_selector) };
		return imgs;
	}

	/**
	 * The icon and font tabs use three columns, and the color tab uses five.
	 */
	private int[] getTabDisplayColumns() {
		int[] columns = { DIY_APP_TAB_ICON_DISPLAY_COLUMN, DIY_APP_TAB_FONT_DISPLAY_COLUMN,
				DIY_APP_TAB_COLOR_DISPLAY_COLUMN };
		return columns;
	}

	/**
	 * The tab index from arg1 selects the adapter slot, which must hold a DiyPopWindowImgAdapter.
	 * Only the new paths are passed to its updateData before the tab view refreshes that tab.
	 */
	private void receiveUpdateIconDecorateSuccessMsg(int tabIndex, List<String> iconPaths) {
		try {
			clearUpdateDecorateMsg();
			DiyPopWindowImgAdapter iconImgAdapter = (DiyPopWindowImgAdapter) mTabPopWindowAdapters
					.get(tabIndex);
			iconImgAdapter.updateData(iconPaths);
			mDiyThemeTabStyleView.updateData(iconImgAdapter, tabIndex);
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "diyDev-receiveUpdateDecorateSuccessMsg e=" + e.toString());
		}

	}

	private void clearUpdateDecorateMsg() {
		if (mDiyThemeOnlineHander.hasMessages(MSG_UPDATE_DECORATE_SUCCESS)) {
			mDiyThemeOnlineHander.removeMessages(MSG_UPDATE_DECORATE_SUCCESS);
		}

		if (mDiyThemeOnlineHander.hasMessages(MSG_UPDATE_DECORATE_FAILED)) {
			mDiyThemeOnlineHander.removeMessages(MSG_UPDATE_DECORATE_FAILED);
		}
	}

	/**
	 * Shown when the decoration list is still empty after an update; the popup keeps its items.
	 */
	private void receiveUpdateDecorateFailedMsg() {
		clearUpdateDecorateMsg();
		TmToast.Toast(mContext,
				mContext.getResources().getString(R.string.diy_pop_update_decorate_fail_msg),
				Toast.LENGTH_SHORT);
	}

	/**
	 * Same as the icon update, for the font slot and a DiyPopWindowFontAdapter.
	 */
	private void receiveUpdateFontSuccessMsg(int tabIndex, List<String> fontPaths) {
		try {
			clearUpdateFontMsg();
			DiyPopWindowFontAdapter fongImgAdapter = (DiyPopWindowFontAdapter) mTabPopWindowAdapters
					.get(tabIndex);
			fongImgAdapter.updateData(fontPaths);
			mDiyThemeTabStyleView.updateData(fongImgAdapter, tabIndex);
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "diyDev-receiveUpdateFontSuccessMsg e=" + e.toString());
		}
	}

	private void clearUpdateFontMsg() {
		if (mDiyThemeOnlineHander.hasMessages(MSG_UPDATE_FONT_SUCCESS)) {
			mDiyThemeOnlineHander.removeMessages(MSG_UPDATE_FONT_SUCCESS);
		}
		if (mDiyThemeOnlineHander.hasMessages(MSG_UPDATE_FONT_FAILED)) {
			mDiyThemeOnlineHander.removeMessages(MSG_UPDATE_FONT_FAILED);
		}
	}

	/**
	 * A font page that came back empty only clears the pending font update codes, with no toast.
	 */
	private void receiveUpdateFontFailedMsg() {
		clearUpdateFontMsg();
	}

}
