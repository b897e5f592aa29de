/*
 * Renders the header bar of the DIY theme screen: a back area plus three tabs for lock screen,
 * launcher and preview. Child views are looked up in onFinishInflate, and from then on each tab
 * click is logged and forwarded to the IDiyHeadOnClickListener given through
 * setDiyHeadOnClickListener. If no listener is set yet, the click is dropped.
 * setHeadTitleTxtActivation takes one of the three HEAD_*_TITLE codes and restyles all three tabs
 * so only the chosen one looks active. The children exist only after inflation, so
 * setHeadBackImgListener and setHeadTitleTxtActivation must be called after the layout has
 * finished inflating.
 */
package com.jalmelio.theme.diy.diytheme.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmelio.theme.diy.R;
import com.jalmelio.theme.diy.diytheme.interfaces.IDiyHeadOnClickListener;
import com.jalmelio.theme.diy.utils.MXLog;

/**
 * DIY立即换主题头部显示View
 */
public class DiyThemeHeadView extends RelativeLayout {

	// 显示"返回"的ImageView
	private ImageView mHeadBackImg;
	// 显示DIY的TextView
	private TextView mHeadDIYTxtView;
	// 显示"锁屏"的TextView
	private TextView mHeadLockScreenTxtView;
	// 显示"桌面"的TextView
	private TextView mHeadLauncherTxtView;
	// 显示"预览"的TextView
	private TextView mHeadPreviewTxtView;
	// 点击"返回"的布局
	private RelativeLayout mHeadCloseLayout;
	// 锁屏
	public static final int HEAD_LOCK_SCREEN_TITLE = 10;
	// 桌面
	public static final int HEAD_LAUNCHER_TITLE = 11;
	// 预览
	public static final int HEAD_PREVIEW_TITLE = 12;
	/**
	 * Kept from the constructor to load drawables and colors in setHeadTitleTxtActivation.
	 */
	private Context mContext;
	private static final String TAG = "DiyThemeHeadView";
	/**
	 * Receives the three tab clicks; it is null until setDiyHeadOnClickListener is called, and
	 * each click handler checks it before forwarding.
	 */
	private IDiyHeadOnClickListener mIDiyHeadOnClickListener;

	public DiyThemeHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		MXLog.d(TAG, "diydev-onFinishInflate");
		// The child views exist only once inflation is complete, so the lookups and listener
		// wiring run here instead of in the constructor.
		initView();
	}

	private void initView() {
		// The click target for going back is this whole layout, not the back image itself;
		// setHeadBackImgListener attaches to it.
		mHeadCloseLayout = (RelativeLayout) findViewById(R.id.diy_head_close_layout);
		mHeadBackImg = (ImageView) findViewById(R.id.diy_head_btn_back);
		MXLog.d(TAG, "diydev-initView mHeadBackImg=" + mHeadBackImg);
		mHeadLockScreenTxtView = (TextView) findViewById(R.id.diy_head_lock_screen_txt_view);
		// Each tab's listener is set right after its lookup, because the setter dereferences the
		// field that was just assigned.
		setLockScreenTxtViewListener();
		mHeadLauncherTxtView = (TextView) findViewById(R.id.diy_head_launcher_txt_view);
		setLauncherTxtViewListener();
		mHeadPreviewTxtView = (TextView) findViewById(R.id.diy_head_preview_txt_view);
		setPreviewTxtViewListener();
	}

	private void setLockScreenTxtViewListener() {
		mHeadLockScreenTxtView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MXLog.d(TAG, "diydev-mHeadLockScreenTxtView  onClick");
				// The listener is read at click time, so one set any time after inflation still
				// takes effect.
				if (mIDiyHeadOnClickListener != null) {
					mIDiyHeadOnClickListener.diyLockScreenOnClick();
				}
			}
		});
	}

	private void setLauncherTxtViewListener() {
		mHeadLauncherTxtView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MXLog.d(TAG, "diydev-mHeadLauncherTxtView  onClick");
				if (mIDiyHeadOnClickListener != null) {
					mIDiyHeadOnClickListener.diyLauncherOnClick();
				}
			}
		});
	}

	private void setPreviewTxtViewListener() {
		mHeadPreviewTxtView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MXLog.d(TAG, "diydev-mHeadPreviewTxtView  onClick");
				if (mIDiyHeadOnClickListener != null) {
					mIDiyHeadOnClickListener.diyPreviewOnClick();
				}
			}
		});
	}

	/**
	 * 初始化"返回"监听事件
	 * 
	 * @param listener
	 */
	public void setHeadBackImgListener(OnClickListener listener) {
		// Must be called after onFinishInflate has run, since mHeadCloseLayout is still null
		// before then.
		mHeadCloseLayout.setOnClickListener(listener);
	}

	/**
	 * 头部专用点击事件监听
	 * 
	 * @param listener
	 */
	public void setDiyHeadOnClickListener(IDiyHeadOnClickListener listener) {
		mIDiyHeadOnClickListener = listener;
	}

	/**
	 * 设置各个头部标题激活/未激活样式
	 * 
	 * @param title
	 */
	public void setHeadTitleTxtActivation(int title) {
		// Both backgrounds are loaded on every call; the active one goes to the chosen tab and the
		// ordinary one to the others.
		Drawable activateDrawable = mContext.getResources().getDrawable(
				R.drawable.diy_theme_head_title_activate_bg);
		Drawable ordinaryDrawable = mContext.getResources().getDrawable(
				R.drawable.diy_theme_head_title_ordinary_bg);
		// Example: HEAD_LAUNCHER_TITLE (11) gives the launcher tab the active background and white
		// text, while lock screen and preview get the ordinary background and
		// diy_head_ordinary_txt_color.
		switch (title) {
		case HEAD_LOCK_SCREEN_TITLE:
			mHeadLockScreenTxtView.setBackgroundDrawable(activateDrawable);
			mHeadLockScreenTxtView.setTextColor(Color.WHITE);
			mHeadLauncherTxtView.setBackgroundDrawable(ordinaryDrawable);
			mHeadLauncherTxtView.setTextColor(mContext.getResources().getColor(
					R.color.diy_head_ordinary_txt_color));
			mHeadPreviewTxtView.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.diy_theme_head_title_ordinary_bg));
			mHeadPreviewTxtView.setTextColor(mContext.getResources().getColor(
					R.color.diy_head_ordinary_txt_color));
			break;
		case HEAD_LAUNCHER_TITLE:
			mHeadLockScreenTxtView.setBackgroundDrawable(ordinaryDrawable);
			mHeadLockScreenTxtView.setTextColor(mContext.getResources().getColor(
					R.color.diy_head_ordinary_txt_color));
			mHeadLauncherTxtView.setBackgroundDrawable(activateDrawable);
			mHeadLauncherTxtView.setTextColor(Color.WHITE);
			mHeadPreviewTxtView.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.diy_theme_head_title_ordinary_bg));
			mHeadPreviewTxtView.setTextColor(mContext.getResources().getColor(
					R.color.diy_head_ordinary_txt_color));
			break;
		case HEAD_PREVIEW_TITLE:
			mHeadLockScreenTxtView.setBackgroundDrawable(ordinaryDrawable);
			mHeadLockScreenTxtView.setTextColor(mContext.getResources().getColor(
					R.color.diy_head_ordinary_txt_color));
			mHeadLauncherTxtView.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.diy_theme_head_title_ordinary_bg));
			mHeadLauncherTxtView.setTextColor(mContext.getResources().getColor(
					R.color.diy_head_ordinary_txt_color));
			mHeadPreviewTxtView.setBackgroundDrawable(activateDrawable);
			mHeadPreviewTxtView.setTextColor(Color.WHITE);
			break;
		// Any other value changes no tab and only logs an error, so the previous styling stays as
		// it was.
		default:
			MXLog.e(TAG, "setHeadTitleTxtActivation error title=" + title);
			break;
		}
	}
}
