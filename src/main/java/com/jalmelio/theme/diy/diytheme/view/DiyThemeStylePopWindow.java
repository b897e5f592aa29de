/*
 * PopupWindow version of the style picker. It inflates its own layout with a titled grid of style
 * images, a close area, a network-error layout with a reload link and a wait layout, and shows it
 * full width at a pixel height given by the caller. The column count, click listener and load
 * listener are stored first. showPopWindow then records the page total, builds a new
 * GridLayoutManager and DiyPopWindowImgAdapter from those settings, resets the loading state and
 * displays the window at the given location. The endless-scroll listener forwards page numbers up
 * to mTotalPages to the IDiyRecyclerViewLoadListener, and setCurrentStatus toggles the wait layout
 * and passes the same flag to the adapter. Methods that touch the adapter need showPopWindow to
 * have run at least once.
 */
package com.jalmelio.theme.diy.diytheme.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmelio.theme.diy.R;
import com.jalmelio.theme.diy.diytheme.DiyThemeEndLessOnScrollListener;
import com.jalmelio.theme.diy.diytheme.interfaces.IDiyOnItemClickListener;
import com.jalmelio.theme.diy.diytheme.interfaces.IDiyRecyclerViewLoadListener;
import com.jalmelio.theme.diy.diytheme.view.adapter.DiyPopWindowImgAdapter;
import com.jalmelio.theme.diy.diytheme.view.interfaces.IDiyThemeTabStyleViewListener;
import com.jalmelio.theme.diy.utils.MXLog;

import java.util.List;

public class DiyThemeStylePopWindow extends PopupWindow {

	private View mView;
	/**
	 * Used for inflation, for resources, and for the layout manager and adapter built in
	 * initStyleDisplayRecyclerView.
	 */
	private Context mContext;
	// 网络异常布局
	private RelativeLayout mNetErrorLayout;
	// 网络异常的时候显示reloading样式
	private TextView mReloadingTextView;
	// 标题图片
	private ImageView mTitleImg;
	// 标题文本
	private TextView mTitleTxt;
	// 关闭按钮
	private ImageView mCloseImg;
	// 关闭图片对应的Layout
    private RelativeLayout mCloseLayout;
	// 展示各种样式的视图
	private RecyclerView mStyleDisplayViews;
	// ImageView适配器
	private DiyPopWindowImgAdapter mDiyPopWindowImgAdapter;
	// 需要加载数据时的回调
	private IDiyRecyclerViewLoadListener mIDiyRecyclerViewLoadListener;
	// GridLayoutManager管理器
	private GridLayoutManager mGridLayoutManager;
	// item点击事件的监听
	private IDiyOnItemClickListener mDiyOnItemClickListener;
	// 总的页数
	private int mTotalPages = 0;
	// 默认选中的图片
	private int mDefaultSelected = 0;
	// 默认每行显示的图片个数
	private static final int DEFAULT_COLUMN_NUM = 3;
	// 每行显示的图片个数
	private int mColumnNum = DEFAULT_COLUMN_NUM;
	// 窗体的默认高度
	private static final int DEFAULT_WINDOW_HEIGHT = 400;
	// 窗体的实际高度
	private int mPopWindowHeight = DEFAULT_WINDOW_HEIGHT;
	// 无效的列数临界值
	private static final int INVALID_COLUMN_CRUTICAL_VALUE = 0;
	// 等待加载动画
	private LinearLayout mWaitLayout;
	// 标示当前是否正在加载数据
	private boolean mIsloading = false;
	private static final String TAG = "DiyThemeStylePopWindow";
	/**
	 * Receives reload-link clicks; it is read at click time, so it can be set any time after
	 * construction.
	 */
	private IDiyThemeTabStyleViewListener mIDiyThemeTabStyleViewListener;

	public DiyThemeStylePopWindow(Context context, int height) {
		mContext = context;
		mPopWindowHeight = height;
		// The content view must exist before initWindow, which installs it as the window content.
		initView();
		initWindow();
	}

	private void initView() {
		// Inflated with a null parent because the PopupWindow, not an existing view tree, hosts
		// it.
		mView = LayoutInflater.from(mContext).inflate(R.layout.diy_theme_style_popwindow_layout, null);
		mCloseLayout = (RelativeLayout)mView.findViewById(R.id.diy_pop_window_close_layout);
		mReloadingTextView = (TextView) mView.findViewById(R.id.diy_net_error_reloading_textview);
		mReloadingTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MXLog.d(TAG, "diydev-mReloadingTextView onClick");
				if (mIDiyThemeTabStyleViewListener != null) {
					mIDiyThemeTabStyleViewListener.reloadBtnOnClick();
				}
			}
		});
		mNetErrorLayout = (RelativeLayout) mView.findViewById(R.id.diy_net_error_layout);
		mWaitLayout = (LinearLayout) mView.findViewById(R.id.diy_theme_style_pop_window_wait_layout);
		mTitleImg = (ImageView) mView.findViewById(R.id.diy_pop_window_title_img);
		mCloseImg = (ImageView) mView.findViewById(R.id.diy_pop_window_title_close_img);
		mTitleTxt = (TextView) mView.findViewById(R.id.diy_pop_window_title_txt);
		initStyleDisplayView();
	}

	private void initStyleDisplayView() {
		mStyleDisplayViews = (RecyclerView) mView.findViewById(R.id.diy_style_display_views);
		// 添加GridLayoutManager与Item缝隙
		int spacingInPixels = mContext.getResources().getDimensionPixelSize(R.dimen.diy_pop_window_item_padding);
		// The decoration is added once per window, not once per show, so spacing does not
		// accumulate.
		mStyleDisplayViews.addItemDecoration(new DiyRecyclerViewItemDecoration(spacingInPixels));
	}

	private void initWindow() {
		// 设置PopupWindow的View;
		this.setContentView(mView);
		// 设置PopupWindow弹出窗体的高;
		this.setHeight(mPopWindowHeight);
		// 设置PopupWindow弹出窗体的宽;
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置PopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.diy_pop_window_animation_style);

		// Focusable, so the window takes input focus while it is shown.
		this.setFocusable(true);
		ColorDrawable bgColor = new ColorDrawable(mContext.getResources().getColor(R.color.diy_pop_window_bg_color));
		// The window background color comes from diy_pop_window_bg_color.
		this.setBackgroundDrawable(bgColor);
	}

	/**
	 * 用于网络请求错误布局的样式
	 * 
	 * @param isNetError
	 */
	public void setDisplayNetErrorView(boolean isNetError) {
		// After each call only one of the grid and the error layout is shown.
		if (isNetError) {
			// 需要显示网络错误布局的时候请求模板布局隐藏显示布局
			mStyleDisplayViews.setVisibility(View.GONE);
			mNetErrorLayout.setVisibility(View.VISIBLE);
		} else {
			mStyleDisplayViews.setVisibility(View.VISIBLE);
			mNetErrorLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置重新加载的点击事件监听
	 * 
	 * @param listener
	 */
	public void setDiyThemePopViewListener(IDiyThemeTabStyleViewListener listener) {
		mIDiyThemeTabStyleViewListener = listener;
	}

	/**
	 * 动态设置pop标题
	 * 
	 * @param txtId
	 */
	public void setPopTitleTxt(int txtId) {
		mTitleTxt.setText(txtId);
	}

	/**
	 * 动态设置图片标题
	 * 
	 * @param imgId
	 */
	public void setPopTitleImg(int imgId) {
		mTitleImg.setImageResource(imgId);
	}

	/**
	 * 设置需要显示的列数
	 * 
	 * @param num
	 */
	public void setDisplayColumnNum(int num) {
		if (num > INVALID_COLUMN_CRUTICAL_VALUE) {
			mColumnNum = num;
		}
	}

	/**
	 * item点击事件监听
	 * 
	 * @param itemClickListener
	 */
	public void setOnItemClickListener(IDiyOnItemClickListener itemClickListener) {
		mDiyOnItemClickListener = itemClickListener;
	}

	public void setWindowCloseListener(View.OnClickListener listener) {
		if (listener != null) {
			// A null listener is ignored, leaving any earlier close listener attached.
			mCloseLayout.setOnClickListener(listener);
		}
	}

	/**
	 * 加载更多事件监听
	 * 
	 * @param listener
	 */
	public void setDiyRecyclerViewLoadListener(IDiyRecyclerViewLoadListener listener) {
		mIDiyRecyclerViewLoadListener = listener;
	}

	/**
	 * 更新显示的图片数据
	 * 
	 * @param imgPaths
	 */
	public void updateData(List<String> imgPaths) {
		// The adapter is null until the first showPopWindow, so this must not be called earlier.
		mDiyPopWindowImgAdapter.updateData(imgPaths);
		mDiyPopWindowImgAdapter.notifyDataSetChanged();
	}

	/**
	 * 动态设置列表是否处于加载数据的状态
	 * 
	 * @param isloading
	 */
	public void setCurrentStatus(boolean isloading) {
		MXLog.d(TAG, "diydev-setCurrentStatus isloading=" + isloading);
		mIsloading = isloading;
		if (mIsloading) {
			mWaitLayout.setVisibility(View.VISIBLE);
		} else {
			mWaitLayout.setVisibility(View.GONE);
		}
		// The flag is also passed to the adapter, so this call fails before showPopWindow has
		// created it.
		mDiyPopWindowImgAdapter.setCurentStatus(isloading);
	}

	/**
	 * 更新展示View
	 */
	public void updateDisplayView() {
		// Redraws the grid from the adapter's current data without passing new paths.
		mDiyPopWindowImgAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置默认选择的位置
	 */
	public void setSelectedIndex(int index) {
		mDefaultSelected = index;
	}

	public void showPopWindow(View parent, int gravity, int x, int y, List<String> imgPaths, int totalPages) {
		MXLog.d(TAG, "diydev-showPopWindow aaaaaa");
		mTotalPages = totalPages;
		// The page total is stored before the list is built, so the new scroll listener checks
		// pages against it.
		initStyleDisplayRecyclerView(imgPaths);
		// showAtLocation places the window relative to the parent's window, using the gravity and
		// the x and y offsets.
		this.showAtLocation(parent, gravity, x, y);
	}

	private void initStyleDisplayRecyclerView(List<String> imgPaths) {
		// A new layout manager and adapter are built on every show, so the column count and
		// item-click listener set before this call take effect. The given list goes to the adapter
		// without this class keeping a copy.
		mGridLayoutManager = new GridLayoutManager(mContext, mColumnNum);
		mStyleDisplayViews.setLayoutManager(mGridLayoutManager);
		mDiyPopWindowImgAdapter = new DiyPopWindowImgAdapter(mContext, imgPaths);
		if (mDiyOnItemClickListener != null) {
			mDiyPopWindowImgAdapter.setOnItemClickListener(mDiyOnItemClickListener);
		}
		MXLog.d(TAG, "diydev-initStyleDisplayRecyclerView mDefaultSelected=" + mDefaultSelected + " size="
				+ imgPaths.size());
		// Must run after the adapter is created, because setCurrentStatus forwards to it; it
		// clears any loading state left over from a previous show.
		setCurrentStatus(false);
		mStyleDisplayViews.setAdapter(mDiyPopWindowImgAdapter);
		setStyleDisplayViewsOnScrollListener();
	}

	private void setStyleDisplayViewsOnScrollListener() {
		// Every scroll listener on the grid is removed before the new one is added, so repeated
		// shows leave only one page trigger.
		mStyleDisplayViews.clearOnScrollListeners();
		mStyleDisplayViews.addOnScrollListener(new DiyThemeEndLessOnScrollListener(mGridLayoutManager) {

			@Override
			public void onLoadMore(int currentPage) {
				MXLog.d(TAG, "diydev-onLoadMore currentPage=" + currentPage);
				// Example: with mTotalPages = 5, pages 2 to 5 are requested and page 6 is not. The
				// load listener is read at scroll time, so it can be set after the window is
				// shown.
				if (currentPage <= mTotalPages && mIDiyRecyclerViewLoadListener != null) {
					mIDiyRecyclerViewLoadListener.loadedData(currentPage);
				}
			}
		});
	}
}
