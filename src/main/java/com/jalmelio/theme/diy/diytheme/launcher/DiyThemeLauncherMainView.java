/*
 * Runs a screen where the user picks a launcher wallpaper, uploads it, and then moves on to two
 * icon-customizing panels. After inflation, initView finds the child views and wires their
 * listeners. The head view is not looked up here and must be supplied through setHeadView. Picking
 * an image in the gallery checks its file size and then its dimensions, uploads it on a worker
 * thread, and posts the result to the inner Handler, which updates the views. mIsReelectWallpaper
 * and the launcher manager's click flags carry state between these steps.
 */
package com.jalmelio.theme.diy.diytheme.launcher;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalmelio.common.utils.NetUtils;
import com.jalmelio.theme.diy.R;
import com.jalmelio.theme.diy.diytheme.DiyThemeManger;
import com.jalmelio.theme.diy.diytheme.entity.DiyUploadImgEntity;
import com.jalmelio.theme.diy.diytheme.interfaces.IDiyThemeGalleryListener;
import com.jalmelio.theme.diy.diytheme.interfaces.IDiyThemeJumpListener;
import com.jalmelio.theme.diy.diytheme.utils.DiyThemeConstants;
import com.jalmelio.theme.diy.diytheme.utils.DiyThemeToastUtil;
import com.jalmelio.theme.diy.diytheme.utils.DiyThemeUtils;
import com.jalmelio.theme.diy.diytheme.view.DiyThemeBottomView;
import com.jalmelio.theme.diy.diytheme.view.DiyThemeGalleryView;
import com.jalmelio.theme.diy.diytheme.view.DiyThemeHeadView;
import com.jalmelio.theme.diy.diytheme.view.DiyThemeUploadWallpaperView;
import com.jalmelio.theme.diy.statistic.StatisticsAgent;
import com.jalmelio.theme.diy.utils.MXLog;
import com.jalmelio.theme.diy.utils.TmToast;

public class DiyThemeLauncherMainView extends RelativeLayout {
	private static final String TAG = "DiyThemeLauncherMainView";
	/**
	 * Message codes handled by DiyThemeLancherHander; 21 comes from the upload thread, and 22 and
	 * 23 come from the gallery completion callback when validation fails.
	 */
	private static final int MSG_DISPLAY_GALLERY_IMG = 20;
	private static final int MSG_UPLOAD_WALLPAPER_COMPLATED = 21;
	private static final int MSG_WALLPAPER_BIG_SIZE = 22;
	private static final int MSG_WALLPAPER_INVALID_WIDTH_OR_HEIGHT = 23;
	/**
	 * Built in the constructor, so it is bound to the looper of the thread that inflates this
	 * view.
	 */
	private DiyThemeLancherHander mDiyThemeLancherHander;
	private Context mContext;
	// 主视图层
	private RelativeLayout mLauncherMainView;
	// 头部视图
	private DiyThemeHeadView mDiyThemeHeadView;
	// 主view 设置背景图片即可
	private RelativeLayout mLauncherBackGroudView;
	// Gallery 图片选择 预览
	private DiyThemeGalleryView mDiyThemeGalleryView;
	// 上传壁纸 按钮 显示 界面
	private DiyThemeUploadWallpaperView mDiyThemeUploadWallpaperView;
	private DiyThemeBottomView mDiyThemeBottomView;
	private LinearLayout mDiyLauncherWaitLayout;
	// 桌面自定义选择
	private DiyThemeUploadOnlineAppIconView mDiyThemeUploadOnlineAppIconView;
	private DiyThemeUploadDiyAppIconView mDiyThemeUploadDiyAppIconView;
	private DiyThemeManger mDiyThemeManger;
	private DiyThemeLauncherManger mDiyThemeLauncherManger;
	/**
	 * Set to true by the left "reelect" button; once true, noImgGalleryDismiss no longer brings
	 * back the upload prompt. Nothing in this class sets it back to false.
	 */
	private boolean mIsReelectWallpaper = false;
	/**
	 * Receives right-button clicks forwarded from both icon panels; a null value means those
	 * clicks are ignored.
	 */
	private IDiyThemeJumpListener mIDiyThemeJumpListener;

	public DiyThemeLauncherMainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		mDiyThemeManger = DiyThemeManger.getInstance(mContext);
		mDiyThemeLauncherManger = DiyThemeLauncherManger.getInstance(mContext);
		// A Handler created without a Looper uses the current thread's looper, so upload results
		// posted from the worker thread are handled on the inflating thread.
		mDiyThemeLancherHander = new DiyThemeLancherHander();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		MXLog.d(TAG, "tester-onFinishInflate");
		// Child views can only be found after inflation finishes, which is why lookup happens here
		// rather than in the constructor.
		initView();
	}

	/**
	 * The bottom view is initialized last, so listeners installed earlier must not touch
	 * mDiyThemeBottomView until a user action fires them.
	 */
	private void initView() {
		mDiyLauncherWaitLayout = (LinearLayout) findViewById(R.id.diy_theme_launcher_main_wait_layout);
		initMainView();
		mLauncherBackGroudView = (RelativeLayout) findViewById(R.id.diy_launcher_bk_main);
		initUploadDiyAppInfoView();
		initUploadOnlineAppInfoView();
		initGalleryView();
		initUploadWallpaperView();
		initBottomView();
	}

	private void initMainView() {
		mLauncherMainView = (RelativeLayout) findViewById(R.id.diy_launcher_main_layout);
		// Toggles the screen chrome based on the head view's visibility. The two panel bottoms
		// become INVISIBLE rather than GONE, so they keep their layout space. This listener does
		// not null-check mDiyThemeHeadView, so setHeadView must run before the first tap.
		mLauncherMainView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MXLog.d(TAG, "tester-mLauncherMainView onClick");
				if (mDiyThemeHeadView.getVisibility() == View.VISIBLE) {
					mDiyThemeHeadView.setVisibility(View.GONE);
					mDiyThemeBottomView.setVisibility(View.GONE);
					mDiyThemeUploadDiyAppIconView
							.findViewById(R.id.diy_launcher_upload_diy_bottom)
							.setVisibility(View.INVISIBLE);
					mDiyThemeUploadOnlineAppIconView
							.findViewById(R.id.diy_launcher_upload_online_bottom)
							.setVisibility(View.INVISIBLE);
				} else {
					mDiyThemeHeadView.setVisibility(View.VISIBLE);
					mDiyThemeBottomView.setVisibility(View.VISIBLE);
					mDiyThemeUploadDiyAppIconView
							.findViewById(R.id.diy_launcher_upload_diy_bottom)
							.setVisibility(View.VISIBLE);
					mDiyThemeUploadOnlineAppIconView
							.findViewById(R.id.diy_launcher_upload_online_bottom)
							.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	// 个性化自定义界面
	private void initUploadDiyAppInfoView() {
		mDiyThemeUploadDiyAppIconView = (DiyThemeUploadDiyAppIconView) findViewById(R.id.diy_launcher_upload_diy_view);
		// Both icon panels start hidden; the wallpaper step is shown first.
		mDiyThemeUploadDiyAppIconView.setDiyViewVisibility(View.GONE);
	}

	/**
	 * 隐藏上传自定义图标页面
	 */
	public void dismissUploadDiyAppInfoView() {
		// Returns from the custom-icon panel to the online panel, not to the wallpaper page, and
		// leaves the bottom view hidden.
		mDiyThemeBottomView.setVisibility(View.GONE);
		mDiyThemeUploadWallpaperView.setVisibility(View.GONE);
		mDiyThemeUploadOnlineAppIconView
				.setDiyOnlineViewVisibility(View.VISIBLE);
		mDiyThemeUploadDiyAppIconView.setDiyViewVisibility(View.GONE);
		mDiyThemeGalleryView.setGalleryVisibility(View.GONE);
	}

	public boolean isDisplayGalleryView() {
		return mDiyThemeGalleryView.getVisibility() == View.VISIBLE;

	}

	public boolean isDiyDisplayGalleryView() {
		return mDiyThemeUploadDiyAppIconView.isDisplayGalleryView();
	}

	public boolean isOnlineDecorating() {
		return mDiyThemeUploadOnlineAppIconView.isDecorating();
	}

	public boolean isDiyDecorating() {
		return mDiyThemeUploadDiyAppIconView.isDecorating();
	}

	/**
	 * Handles a back action while the wallpaper gallery is open. In picture mode it calls
	 * showGalleryView, which resets the crop settings and returns to the folder list. Otherwise it
	 * closes the gallery and restores the background from the cropped file. Both buttons and both
	 * manager flags are enabled even when that file cannot be loaded.
	 */
	public void dimissGalleryView() {
		if (isDisplayGalleryView()) {
			if (mDiyThemeGalleryView.isIsShowPictureMode()) {
				showGalleryView();
			} else {
				mDiyThemeGalleryView.setGalleryVisibility(View.GONE);
				// Builds DIY_THEME_CROP_IMG_PATH + "lancherWallpaper" + ".jpg", the same path
				// receiveUploadWallpaperMsg reads, so both places show the same cropped image.
				String imgFile = String.format("%s%s%s",
						DiyThemeConstants.DIY_THEME_CROP_IMG_PATH,
						"lancherWallpaper",
						".jpg");
				Drawable backDrawable = Drawable.createFromPath(imgFile);
				if (backDrawable != null) {
					mLauncherBackGroudView.setBackgroundDrawable(backDrawable);
				} else {
					// With no cropped file available, the upload prompt comes back so the user can
					// start over.
					mDiyThemeUploadWallpaperView.setVisibility(View.VISIBLE);
				}
				mDiyThemeBottomView.setLeftBtnEnable(true);
				mDiyThemeBottomView.setRightBtnEnable(true);
				mDiyThemeLauncherManger.setAllowHeadLauncherClick(true);
				mDiyThemeLauncherManger
						.setAllowReelectHeadLauncherWallPaper(true);
			}

		}

	}

	/**
	 * Same back logic as dimissGalleryView, but for the gallery inside the custom-icon panel:
	 * picture mode returns to folders, otherwise the gallery closes.
	 */
	public void dismissDiyGalleryView() {
		if (mDiyThemeUploadDiyAppIconView.isDisplayGalleryView()) {
			if (mDiyThemeUploadDiyAppIconView.isDiyShowPictureMode()) {
				mDiyThemeUploadDiyAppIconView.showGalleryFolderView();
			} else {
				mDiyThemeUploadDiyAppIconView.dismissGalleryView();
			}
		}
	}

	// 精品应用 自定义
	private void initUploadOnlineAppInfoView() {
		mDiyThemeUploadOnlineAppIconView = (DiyThemeUploadOnlineAppIconView) findViewById(R.id.diy_launcher_upload_online_view);
		mDiyThemeUploadOnlineAppIconView
				.setDiyOnlineViewVisibility(View.GONE);

		// Switching to the custom-icon panel is blocked while either panel is still loading; in
		// that case only a loading toast appears.
		mDiyThemeUploadOnlineAppIconView
				.setDiyEnterListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean isOnlineLoading = mDiyThemeUploadOnlineAppIconView
								.isLoadingStatus();
						boolean isDiyLoading = mDiyThemeUploadDiyAppIconView
								.isLoadingStatus();
						MXLog.d(TAG, "tester-diy enter onClick isOnlineLoading="
								+ isOnlineLoading + " isDiyLoading="
								+ isDiyLoading);
						if (!isOnlineLoading && !isDiyLoading) {
							showUploadDiyAppInfoView();
						} else {
							DiyThemeToastUtil
									.showToast(
											mContext,
											mContext.getResources()
													.getString(
															R.string.diy_loading_msg));
						}
					}
				});
		// The left button goes back to the wallpaper page; the right button is passed to the
		// external jump listener if one is set.
		mDiyThemeUploadOnlineAppIconView
				.setDiyThemeBottomViewListener(new IDiyThemeJumpListener() {
					@Override
					public void leftBtnOnClick() {
						dismissUploadOnlineAppInfoView();
					}

					@Override
					public void rightBtnOnClick() {
						if (mIDiyThemeJumpListener != null) {
							mIDiyThemeJumpListener.rightBtnOnClick();
						}
					}
				});
	}

	/**
	 * 精品应用 隐藏
	 */
	public void dismissUploadOnlineAppInfoView() {
		// Restores the bottom view but not the head view, and keeps the upload prompt hidden
		// because a wallpaper step is assumed to be done.
		mDiyThemeBottomView.setVisibility(View.VISIBLE);
		mDiyThemeUploadWallpaperView.setVisibility(View.GONE);
		mDiyThemeUploadOnlineAppIconView
				.setDiyOnlineViewVisibility(View.GONE);
		mDiyThemeUploadDiyAppIconView
				.setDiyViewVisibility(View.GONE);
		mDiyThemeGalleryView.setGalleryVisibility(View.GONE);
	}

	// 上传壁纸 等图片展示
	private void initGalleryView() {
		mDiyThemeGalleryView = (DiyThemeGalleryView) findViewById(R.id.diy_lancher_Gallery_view);
		mDiyThemeGalleryView.setGalleryVisibility(GONE);
	}

	// 上传图片 视图 点击后 打开 Gallery
	private void initUploadWallpaperView() {
		mDiyThemeUploadWallpaperView = (DiyThemeUploadWallpaperView) findViewById(R.id.diy_lancher_upload_wallpaper_view);
		mDiyThemeUploadWallpaperView
				.setDefaultImg(R.drawable.diy_upload_launcher_img);
		mDiyThemeUploadWallpaperView
				.setDiyUploadExlainTxt(R.string.diy_lancher_upload_txt);
		mDiyThemeUploadWallpaperView
				.setStartGalleryListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						MXLog.d(TAG, "tester-StartGalleryListener onclick");
						showGalleryView();
					}
				});
	}

	// 启动 gallery
	private void showGalleryView() {
		if (mDiyThemeHeadView != null) {
			mDiyThemeHeadView.setVisibility(View.GONE);
		} else {
			MXLog.e(TAG, "tester-showGalleryView mDiyThemeHeadView is null");
		}
		mDiyThemeBottomView.setVisibility(View.GONE);
		mDiyThemeUploadWallpaperView.setVisibility(View.GONE);
		mDiyThemeUploadOnlineAppIconView.setDiyOnlineViewVisibility(View.GONE);
		mDiyThemeUploadDiyAppIconView.setDiyViewVisibility(View.GONE);
		mDiyThemeGalleryView.setGalleryVisibility(View.VISIBLE);
		mDiyThemeGalleryView.setCropType(DiyThemeGalleryView.TYPE_CROP_LANCHER_WALLPAPER);
		mDiyThemeGalleryView.setCropImgHeight(mDiyThemeManger
				.getWallPaperBestHeight());
		mDiyThemeGalleryView.setCropImgWidth(mDiyThemeManger
				.getWallPaperBestWidth());
		// Registers a fresh listener on every call, replacing any earlier one.
		setGalleryListener();

		mDiyThemeGalleryView.setCorpAppIcon(false);
		mDiyThemeGalleryView.showGalleryView(DiyThemeGalleryView.TYPE_GALLERY_FOLDER);
	}

	// 获取图片 与 按钮事件
	private void setGalleryListener() {
		mDiyThemeGalleryView
				.setDiyThemeGalleryListener(new IDiyThemeGalleryListener() {
					@Override
					public void diyGalleryCompleted(String imgFilePath,
							String imgFileName) {
						// The path and name are joined with no separator, so imgFilePath must
						// already end with one.
						String imgFile = String.format("%s%s", imgFilePath,
								imgFileName);
						MXLog.d(TAG,
								"tester1111-mDiyThemeGalleryView diyGalleryCompleted imgFile="
										+ imgFile);
						// Validation runs in order, size first and then width and height, and
						// stops at the first failure. Failures go through the handler, which shows
						// a toast and closes the gallery; only an image that passes both checks is
						// uploaded.
						long size = DiyThemeUtils.getFileSize(imgFile);
						if (!mDiyThemeManger.isValidWallpaperSize(size)) {
							mDiyThemeLancherHander
									.sendEmptyMessage(MSG_WALLPAPER_BIG_SIZE);
						} else if (!mDiyThemeManger
								.isValidWallpaperWidthAndHeight(imgFile)) {
							mDiyThemeLancherHander
									.sendEmptyMessage(MSG_WALLPAPER_INVALID_WIDTH_OR_HEIGHT);
						} else {
							upLoadImg(imgFile);
						}
					}

					@Override
					public void diyGalleryConfimBtnClick() {
						// The wait overlay stays up until receiveUploadWallpaperMsg or
						// noImgGalleryDismiss hides it.
						mDiyLauncherWaitLayout.setVisibility(View.VISIBLE);
						displayWallpaperView();
					}

					@Override
					public void diyGalleryDismissBtnClick() {
						noImgGalleryDismiss();
					}
				});
	}

	/**
	 * Restores the chrome after the gallery closes without a usable image. The upload prompt
	 * returns only if a wallpaper was never chosen through the reelect button.
	 */
	private void noImgGalleryDismiss() {
		if (mDiyThemeHeadView != null) {
			mDiyThemeHeadView.setVisibility(View.VISIBLE);
		}
		mDiyThemeBottomView.setVisibility(View.VISIBLE);
		MXLog.d(TAG, "tester-noImgGalleryDismiss mIsReelectWallpaper=" +
				mIsReelectWallpaper);
		if (!mIsReelectWallpaper) {
			mDiyThemeUploadWallpaperView.setVisibility(View.VISIBLE);
		}
		mDiyLauncherWaitLayout.setVisibility(View.GONE);
		mDiyThemeGalleryView.setGalleryVisibility(View.GONE);
	}

	// 上传用户选择的图片
	private void upLoadImg(final String imgFile) {
		// The upload runs on its own thread. Its result, which may be null, is always posted as
		// MSG_UPLOAD_WALLPAPER_COMPLATED so that view changes happen in the handler.
		Thread uploadImgThread = new Thread() {
			public void run() {
				DiyUploadImgEntity imgEntity = mDiyThemeLauncherManger
						.upLoadLancherImg(imgFile,
								"wallpaper");
				Message msg = new Message();
				msg.what = MSG_UPLOAD_WALLPAPER_COMPLATED;
				msg.obj = imgEntity;
				mDiyThemeLancherHander.sendMessage(msg);
			}
		};
		uploadImgThread.setName("uploadImgThread");
		uploadImgThread.start();
	}

	// 展示 壁纸
	private void displayWallpaperView() {
		mDiyThemeUploadWallpaperView.setVisibility(View.GONE);
		mDiyThemeBottomView.setVisibility(View.VISIBLE);
		if (mDiyThemeHeadView != null) {
			mDiyThemeHeadView.setVisibility(View.VISIBLE);
		} else {
			MXLog.e(TAG, "tester-showGalleryView displayWallpaperView is null");
		}
		mDiyThemeGalleryView.setGalleryVisibility(View.GONE);
	}

	// 底部视图 左右按钮 初始不可点击
	private void initBottomView() {
		// Left is "reelect wallpaper" and right is "next". Both start disabled and are enabled
		// only by displayLauncherMianView or by dimissGalleryView closing the gallery.
		mDiyThemeBottomView = (DiyThemeBottomView) findViewById(R.id.diy_launcher_bottom_view);
		mDiyThemeBottomView.setLeftBtnTxt(R.string.diy_bottom_reelect_wallpaper_txt);
		mDiyThemeBottomView.setLeftBtnListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MXLog.d(TAG, "tester-LeftBtn onclick 6666");
				mIsReelectWallpaper = true;
				showGalleryView();
			}
		});
		mDiyThemeBottomView.setLeftBtnEnable(false);

		mDiyThemeBottomView.setRightBtnTxt(R.string.diy_bottom_next_txt);
		mDiyThemeBottomView.setRightBtnListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MXLog.d(TAG, "tester-RightBtn onclick");
				// The online icon panel is opened only with a network connection; otherwise a
				// short toast is shown and nothing else changes.
				if (NetUtils.isConnected(mContext)) {
					showUploadOnlineView();
				} else {
					TmToast.Toast(mContext, mContext.getResources().getString(
							R.string.diy_net_disconnect), Toast.LENGTH_SHORT);
				}
			}
		});
		mDiyThemeBottomView.setRightBtnEnable(false);

	}

	/**
	 * Shows only the online icon panel; the gallery, upload prompt and bottom view are hidden.
	 */
	public void showUploadOnlineView() {
		mDiyThemeBottomView.setVisibility(View.GONE);
		mDiyThemeUploadWallpaperView.setVisibility(View.GONE);
		mDiyThemeUploadOnlineAppIconView
				.setDiyOnlineViewVisibility(View.VISIBLE);
		mDiyThemeUploadDiyAppIconView.setDiyViewVisibility(View.GONE);
		mDiyThemeGalleryView.setGalleryVisibility(View.GONE);
	}

	// 上传文件 回调
	private void receiveUploadWallpaperMsg(DiyUploadImgEntity imgEntity) {
		// The wait overlay is hidden first, whatever the outcome. For a non-null entity, data is
		// read without a null check.
		mDiyLauncherWaitLayout.setVisibility(View.GONE);
		if (imgEntity != null) {
			// A non-empty data.message is shown as a toast, and the background and buttons stay as
			// they were.
			if(!TextUtils.isEmpty(imgEntity.data.message)){
				TmToast.Toast(mContext, imgEntity.data.message, Toast.LENGTH_SHORT);
			}
			else{
				String imgFile = String.format("%s%s%s",
						DiyThemeConstants.DIY_THEME_CROP_IMG_PATH,
						"lancherWallpaper",
						".jpg");
				// The background comes from the local cropped file, not from the upload result.
				// The entity is saved in the manager only if that file loads.
				Drawable backDrawable = Drawable.createFromPath(imgFile);
				if (backDrawable != null) {
					mDiyThemeManger.setLauncherWallPaper(imgEntity);
					displayLauncherMianView(backDrawable);
				} else {
					TmToast.Toast(mContext, mContext.getResources().getString(
							R.string.diy_no_find_sd_res_msg), Toast.LENGTH_SHORT);
				}
			}
		} else {
			// On a null result, only the reelect button is re-enabled, so the user can pick
			// another image.
			mDiyThemeBottomView.setLeftBtnEnable(true);
			TmToast.Toast(mContext, mContext.getResources().getString(
					R.string.diy_upload_launcher_wall_paper_fail_msg),
					Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Applies the wallpaper and unlocks both bottom buttons and the manager's head-click and
	 * reelect flags.
	 */
	private void displayLauncherMianView(Drawable backDrawable) {
		mLauncherBackGroudView.setBackgroundDrawable(backDrawable);
		mDiyThemeBottomView.setLeftBtnEnable(true);
		mDiyThemeBottomView.setRightBtnEnable(true);
		mDiyThemeLauncherManger.setAllowHeadLauncherClick(true);
		mDiyThemeLauncherManger.setAllowReelectHeadLauncherWallPaper(true);
	}

	// 显示时 记录统计 并设置当前页面
	public void setLancherVisibility(int visibility) {
		mLauncherMainView.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			StatisticsAgent.onEvent("APP_DIY_Wallpaper_Enter_BLY");
			mDiyThemeManger.setCurrentDisplayPage(DiyThemeConstants.PAGE_LANCHER_MAIN);
		}
	}

	/**
	 * Runs on the looper captured at construction and turns upload and validation results into
	 * view changes.
	 */
	class DiyThemeLancherHander extends Handler {
		@Override
		public void handleMessage(Message msg) {
			MXLog.d(TAG, "tester-receive msg=" + msg.what);
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_DISPLAY_GALLERY_IMG:
				break;
			// msg.obj is the entity from upLoadLancherImg and may be null;
			// receiveUploadWallpaperMsg handles both cases.
			case MSG_UPLOAD_WALLPAPER_COMPLATED:
				DiyUploadImgEntity imgEntity = (DiyUploadImgEntity) msg.obj;
				receiveUploadWallpaperMsg(imgEntity);
				break;
			// Both validation failures show their own message, then take the same path that closes
			// the gallery without an image.
			case MSG_WALLPAPER_BIG_SIZE:
				TmToast.Toast(mContext,mContext.getResources().getString(
						R.string.diy_big_wallpaper_msg), Toast.LENGTH_SHORT);
				noImgGalleryDismiss();
				break;
			case MSG_WALLPAPER_INVALID_WIDTH_OR_HEIGHT:
				TmToast.Toast(mContext,mContext.getResources().getString(
						R.string.diy_invalid_wallpaper_width_height_msg), Toast.LENGTH_SHORT);
				noImgGalleryDismiss();
				break;
			default:
				MXLog.e(TAG, "tester-error msg=" + msg.what);
				break;
			}

		}

	}

	/**
	 * These four methods pass pop-window queries and dismissals straight through to the matching
	 * icon panel.
	 */
	public boolean isDisplayingOnlinePopWindow() {
		return mDiyThemeUploadOnlineAppIconView.isTabStyleViewDisplaying();
	}

	public void dismissDisplayingOnlinePopWindow() {
		mDiyThemeUploadOnlineAppIconView.dismissPopWindow();
	}

	public boolean isDisplayingDiyPopWindow() {
		return mDiyThemeUploadDiyAppIconView.isTabStyleViewDisplaying();
	}

	public void dismissDisplayingDiyPopWindow() {
		mDiyThemeUploadDiyAppIconView.dismissPopWindow();
	}

	public void setIDiyThemeJumpListener(IDiyThemeJumpListener listener) {
		mIDiyThemeJumpListener = listener;
	}

	/**
	 * Must be called before the main view is tapped, since that click handler does not check for
	 * null.
	 */
	public void setHeadView(DiyThemeHeadView headView) {
		this.mDiyThemeHeadView = headView;
	}

	/**
	 * Shows only the custom-icon panel and installs a new bottom listener each time, replacing the
	 * one from earlier calls.
	 */
	public void showUploadDiyAppInfoView() {
		mDiyThemeBottomView.setVisibility(View.GONE);
		mDiyThemeUploadWallpaperView.setVisibility(View.GONE);
		mDiyThemeUploadOnlineAppIconView
				.setDiyOnlineViewVisibility(View.GONE);
		mDiyThemeUploadDiyAppIconView
				.setDiyViewVisibility(View.VISIBLE);
		mDiyThemeGalleryView.setGalleryVisibility(View.GONE);
		mDiyThemeUploadDiyAppIconView.setDiyThemeBottomViewListener(new IDiyThemeJumpListener() {
			@Override
			public void leftBtnOnClick() {
				boolean isDiyLoading = mDiyThemeUploadDiyAppIconView
						.isLoadingStatus();
				boolean isOnlineLoading = mDiyThemeUploadOnlineAppIconView
						.isLoadingStatus();
				MXLog.d(TAG, "tester-leftBtnOnClick isDiyLoading="
						+ isDiyLoading + " isOnlineLoading="
						+ isOnlineLoading);
				// Going back to the online panel is allowed only when neither panel is loading,
				// matching the check on the way in.
				if (!isDiyLoading&&!isOnlineLoading) {
					dismissUploadDiyAppInfoView();
				} else {
					DiyThemeToastUtil
							.showToast(
									mContext,
									mContext.getResources()
											.getString(
													R.string.diy_loading_msg));
				}
			}

			@Override
			public void rightBtnOnClick() {
				if (mIDiyThemeJumpListener != null) {
					MXLog.d(TAG, "tester-mDiyThemeUploadDiyAppIconView rightBtnOnClick");
					mIDiyThemeJumpListener.rightBtnOnClick();
				}
			}
		});
	}
}
