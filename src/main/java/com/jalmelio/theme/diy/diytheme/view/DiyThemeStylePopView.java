/*
 * Inline panel that lets the user pick a style from a grid of images given as path strings, with a
 * title, a close area and a network-error layout that has a reload link. Callers set the column
 * count and item-click listener first, then call showPopView. That call builds a fresh
 * GridLayoutManager and DiyPopWindowImgAdapter from those settings and attaches an endless-scroll
 * listener, so settings changed later apply only at the next showPopView. When scrolling reports a
 * page within mTotalPages, the page number goes to the IDiyRecyclerViewLoadListener, and the
 * results can be passed back through updateData. setDisplayNetErrorView swaps between the grid and
 * the error layout, and the reload link reports through IDiyThemeTabStyleViewListener.
 */
package com.jalmelio.theme.diy.diytheme.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmelio.theme.diy.R;
import com.jalmelio.theme.diy.diytheme.DiyThemeEndLessOnScrollListener;
import com.jalmelio.theme.diy.diytheme.interfaces.IDiyOnItemClickListener;
import com.jalmelio.theme.diy.diytheme.interfaces.IDiyRecyclerViewLoadListener;
import com.jalmelio.theme.diy.diytheme.view.adapter.DiyPopWindowImgAdapter;
import com.jalmelio.theme.diy.diytheme.view.interfaces.IDiyThemeTabStyleViewListener;
import com.jalmelio.theme.diy.utils.MXLog;

import java.util.ArrayList;
import java.util.List;

/**
 * DIY立即换主题样式选择PopView
 */
public class DiyThemeStylePopView extends RelativeLayout {

	/***
	 * PopView主要布局
	 */
	private RelativeLayout mStylePopViewMainLayout;

	/**
	 * 显示标题左边的ImageView
	 */
	private ImageView mTitleImg;

	/**
	 * 显示标题的TextView
	 */
	private TextView mTitleTxtView;

	/**
	 * 关闭按钮对应的布局
	 */
	private RelativeLayout mStylePopViewCloseLayout;

	// 显示网络加载错误的布局的ReloadingTextView
	private TextView mReloadingTextView;

	// 当网络加载错误的时候显示错误的布局
	private RelativeLayout mNetErrorLayout;

	/**
	 * Used for resources and to build the layout manager and adapter in showPopView.
	 */
	private Context mContext;

	/**
	 * Receives reload-link clicks; it is checked for null on each click.
	 */
	private IDiyThemeTabStyleViewListener mIDiyThemeTabStyleViewListener;
	private static final String TAG = "DiyThemeStylePopView";
	// 展示各种样式的视图
	private RecyclerView mRecyclerView;
	// ImageView适配器
	private DiyPopWindowImgAdapter mDiyPopWindowImgAdapter;
	// 需要加载数据时的回调
	private IDiyRecyclerViewLoadListener mIDiyRecyclerViewLoadListener;
	// GridLayoutManager管理器
	private GridLayoutManager mGridLayoutManager;
	// 当前注册在RecyclerView上的加载更多监听
	private DiyThemeEndLessOnScrollListener mScrollListener;
	// item点击事件的监听
	private IDiyOnItemClickListener mDiyOnItemClickListener;
	// 屏幕的宽度
	protected int mScreenWidth;
	// 屏幕的高度
	protected int mScreenHeight;
	// 默认每行显示的图片个数
	private static final int DEFAULT_COLUMN_NUM = 3;
	// 总的页数
	private int mTotalPages = 0;
	// 每行显示的图片个数
	private int mColumnNum = DEFAULT_COLUMN_NUM;
	// 无效的列数临界值
	private static final int INVALID_COLUMN_CRUTICAL_VALUE = 0;
	// 保存路径的链表
	private List<String> mImgPaths = new ArrayList<String>();

	public DiyThemeStylePopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		MXLog.d(TAG, "diydev-onFinishInflate");
		// Screen size in pixels is read once, at inflation time.
		mScreenWidth = getResources().getDisplayMetrics().widthPixels;
		mScreenHeight = getResources().getDisplayMetrics().heightPixels;
		initView();
	}

	private void initView() {
		// The reload link is wired before the other lookups, and all lookups wait for
		// onFinishInflate because the children do not exist earlier.
		initReloadView();
		mNetErrorLayout = (RelativeLayout) findViewById(R.id.diy_net_error_layout);
		ColorDrawable bgColor = new ColorDrawable(mContext.getResources()
				.getColor(R.color.diy_pop_window_bg_color));
		mStylePopViewMainLayout = (RelativeLayout) findViewById(R.id.diy_theme_style_pop_view_main);
		// The panel background comes from the diy_pop_window_bg_color resource, wrapped in a
		// ColorDrawable.
		mStylePopViewMainLayout.setBackgroundDrawable(bgColor);
		mTitleImg = (ImageView) findViewById(R.id.diy_pop_window_title_img);
		mTitleTxtView = (TextView) findViewById(R.id.diy_pop_window_title_txt);
		mStylePopViewCloseLayout = (RelativeLayout) findViewById(R.id.diy_pop_window_close_layout);
		initStyleDisplayView();
	}

	/**
	 * 初始化Reload超链接的布局
	 */
	private void initReloadView() {
		mReloadingTextView = (TextView) findViewById(R.id.diy_net_error_reloading_textview);
		mReloadingTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MXLog.d(TAG, "diydev-mReloadingTextView onClick");
				if (mIDiyThemeTabStyleViewListener != null) {
					mIDiyThemeTabStyleViewListener.reloadBtnOnClick();
				}
			}
		});
	}

	private void initStyleDisplayView() {
		mRecyclerView = (RecyclerView) findViewById(R.id.diy_style_display_views);
		// 添加GridLayoutManager与Item缝隙
		int spacingInPixels = mContext.getResources().getDimensionPixelSize(R.dimen.diy_pop_window_item_padding);
		// The spacing decoration is added only once, here. showPopView replaces the layout manager
		// and adapter but not the decoration, so spacing does not stack on repeated shows.
		mRecyclerView.addItemDecoration(new DiyRecyclerViewItemDecoration(spacingInPixels));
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
	 * 用于网络请求错误布局的样式
	 * 
	 * @param isNetError
	 */
	public void setDisplayNetErrorView(boolean isNetError) {
		// After each call exactly one of the grid and the error layout is visible.
		if (isNetError) {
			// 需要显示网络错误布局的时候请求模板布局隐藏显示布局
			mRecyclerView.setVisibility(View.GONE);
			mNetErrorLayout.setVisibility(View.VISIBLE);
		} else {
			mRecyclerView.setVisibility(View.VISIBLE);
			mNetErrorLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 更新显示的图片数据
	 * 
	 * @param imgPaths
	 */
	public void updateData(List<String> imgPaths) {
		// showPopView must have run first, since the adapter is created there and is null before.
		mDiyPopWindowImgAdapter.updateData(imgPaths);
		mDiyPopWindowImgAdapter.notifyDataSetChanged();
	}

	/**
	 * 展示图片列表
	 */
	public void showPopView(List<String> imgPaths, int totalPages) {
		// The caller's list is copied into mImgPaths, so later changes to the argument list do not
		// alter the grid.
		mImgPaths.clear();
		mImgPaths.addAll(imgPaths);
		mTotalPages = totalPages;
		// The column count is read here, so setDisplayColumnNum only affects later calls to
		// showPopView.
		mGridLayoutManager = new GridLayoutManager(mContext, mColumnNum);
		mDiyPopWindowImgAdapter = new DiyPopWindowImgAdapter(mContext, mImgPaths);
		mRecyclerView.setLayoutManager(mGridLayoutManager);
		// The item-click listener is applied only when the adapter is built, so
		// setOnItemClickListener must come before showPopView to take effect.
		if (mDiyOnItemClickListener != null) {
			mDiyPopWindowImgAdapter.setOnItemClickListener(mDiyOnItemClickListener);
		}
		mRecyclerView.setAdapter(mDiyPopWindowImgAdapter);
		setStyleDisplayViewsOnScrollListener();
	}

	private void setStyleDisplayViewsOnScrollListener() {
		// The previous endless-scroll listener is removed first; otherwise each showPopView would
		// add another one, and each page request would fire once per listener.
		if (mScrollListener != null) {
			mRecyclerView.removeOnScrollListener(mScrollListener);
		}
		mScrollListener = new DiyThemeEndLessOnScrollListener(mGridLayoutManager) {

			@Override
			public void onLoadMore(int currentPage) {
				MXLog.d(TAG, "diydev-onLoadMore currentPage=" + currentPage);
				// Pages beyond mTotalPages are ignored. With mTotalPages = 3, currentPage 3
				// requests data but 4 does not; with the default of 0, no page is ever requested.
				if (currentPage <= mTotalPages && mIDiyRecyclerViewLoadListener != null) {
					mIDiyRecyclerViewLoadListener.loadedData(currentPage);
				}
			}
		};
		mRecyclerView.addOnScrollListener(mScrollListener);
	}

	/**
	 * item点击事件监听
	 * 
	 * @param itemClickListener
	 */
	public void setOnItemClickListener(IDiyOnItemClickListener itemClickListener) {
		mDiyOnItemClickListener = itemClickListener;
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
	 * 设置close点击事件
	 * 
	 * @param listener
	 */
	public void setCloseListener(OnClickListener listener) {
		// A null listener is ignored, so any close listener already set stays in place.
		if (listener != null) {
			mStylePopViewCloseLayout.setOnClickListener(listener);
		}
	}

	/**
	 * 动态设置pop标题
	 * 
	 * @param txtId
	 */
	public void setPopTitleTxt(int txtId) {
		mTitleTxtView.setText(txtId);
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
		// Zero or negative counts are ignored, and the previous value (3 by default) is kept.
		if (num > INVALID_COLUMN_CRUTICAL_VALUE) {
			mColumnNum = num;
		}
	}
}
