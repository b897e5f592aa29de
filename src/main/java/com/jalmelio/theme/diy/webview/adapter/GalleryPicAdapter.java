/*
 * Lays a flat list of local picture paths out as a grid with four square cells per row, so each
 * adapter position is a row rather than a picture. getCount derives the number of rows. getView
 * sizes the four cells from the screen width when a row view is first inflated, fills only the
 * cells backed by a picture, and hides or unwires the rest. Clicks and long clicks on a cell
 * report the flat picture index, not the row, through T_GalleryInterface.
 */
package com.jalmelio.theme.diy.webview.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalmelio.common.utils.LayoutUtils;
import com.jalmelio.sdk.imageloader.CacheConfig;
import com.jalmelio.sdk.imageloader.RecyclingImageView;
import com.jalmelio.theme.diy.R;

import java.util.List;

public class GalleryPicAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<String> picList;
	private T_GalleryInterface mCallback;
	private ViewHolder holder;
	private Context mContext;
	private int mCount;

	public GalleryPicAdapter(Context context, List<String> picList, T_GalleryInterface callback) {
		this.picList = picList;
		inflater = LayoutInflater.from(context);
		mCallback = callback;
		mContext = context;
	}

	@Override
	public int getCount() {
		// Rounds up to whole rows: 8 pictures give 8/4 = 2 rows, 10 give 10/4 + 1 = 3, and an
		// empty list gives 0.
		mCount = picList.size();
		if(mCount % 4 == 0){
			mCount = mCount/4;
		}else{
			mCount = mCount / 4 + 1;
		}
		return mCount;
	}

	@Override
	public Object getItem(int position) {
		return picList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Replaces the list without notifying the adapter, so callers must call notifyDataSetChanged
	 * before getCount and getView use the new paths.
	 */
	public void setGalleryPicList(List<String> picList) {
		this.picList = picList;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int posi, View paramView, ViewGroup paramViewGroup) {

		if (paramView == null) {
			holder = new ViewHolder();
			paramView = LayoutInflater.from(mContext).inflate(R.layout.tm_webview_gallery_item_pic, null);

			holder.imgOne = (RecyclingImageView) paramView.findViewById(R.id.t_normal_theme_one);
			holder.imgTwo = (RecyclingImageView) paramView.findViewById(R.id.t_normal_theme_two);
			holder.imgThree = (RecyclingImageView) paramView.findViewById(R.id.t_normal_theme_three);
			holder.imgFour = (RecyclingImageView) paramView.findViewById(R.id.t_normal_theme_four);
			
			holder.imgFour.setVisibility(View.VISIBLE);
			holder.relativeOne = (RelativeLayout)paramView.findViewById(R.id.t_normal_relative_one);
			holder.relativeTwo = (RelativeLayout)paramView.findViewById(R.id.t_normal_relative_two);
			holder.relativeThree = (RelativeLayout)paramView.findViewById(R.id.t_normal_relative_three);
			holder.relativeFour = (RelativeLayout)paramView.findViewById(R.id.t_normal_relative_four);
			
			// 四张图一行，五个间距平分屏幕宽度
			int the_screen_width = LayoutUtils.getWidthPixels();
			float the_item_margn = LayoutUtils.dp2Px(6);
			// Four cells share the width with five 6dp gaps. If 6dp is 18px on a 1080px screen,
			// (1080 - 90) / 4 gives 247px per cell; the cast comes before the division, so the
			// division is on ints.
			int the_pic_width = (int) (the_screen_width - 5*the_item_margn)/4;
			
			// This sizing runs only when a row view is first inflated. Recycled rows keep the
			// square cells set here.
			ViewGroup.LayoutParams firstParams = holder.relativeOne.getLayoutParams();
			firstParams.width = the_pic_width;
			firstParams.height = the_pic_width;

			ViewGroup.LayoutParams secondParams = holder.relativeTwo.getLayoutParams();
			secondParams.width = the_pic_width;
			secondParams.height = the_pic_width;

			ViewGroup.LayoutParams thirdParams = holder.relativeThree.getLayoutParams();
			thirdParams.width = the_pic_width;
			thirdParams.height = the_pic_width;

			ViewGroup.LayoutParams forthParams = holder.relativeFour.getLayoutParams();
			forthParams.width = the_pic_width;
			forthParams.height = the_pic_width;
			
			paramView.setTag(holder);
		} else {
			holder = (ViewHolder) paramView.getTag();
		}

		if (holder != null) {
			// Row posi covers indices posi*4 to posi*4+3, and the branches pick how many of those
			// exist. With 10 pictures, row 2 fails the first two tests because 11 and 10 exceed 9,
			// then passes the third test and shows two pictures.
			if (posi * 4 + 3 <= picList.size() - 1) {
				holder.imgTwo.setVisibility(View.VISIBLE);
				holder.imgThree.setVisibility(View.VISIBLE);
				holder.imgFour.setVisibility(View.VISIBLE);
				holder.imgOne.setImageUrl(picList.get(posi * 4), CacheConfig.LoadType.LOCAL);// 给itemImageView进行传值操作
				holder.imgTwo.setImageUrl(picList.get(posi * 4 + 1), CacheConfig.LoadType.LOCAL);
				holder.imgThree.setImageUrl(picList.get(posi * 4 + 2), CacheConfig.LoadType.LOCAL);
				holder.imgFour.setImageUrl(picList.get(posi * 4 + 3), CacheConfig.LoadType.LOCAL);
				
				whichClick(holder.relativeOne, posi * 4);
				whichClick(holder.relativeTwo, posi * 4 + 1);
				whichClick( holder.relativeThree, posi * 4 + 2);
				whichClick(holder.relativeFour, posi * 4 + 3);
				
			} else if (posi * 4 + 2 <= picList.size() - 1) {
				holder.imgTwo.setVisibility(View.VISIBLE);
				holder.imgThree.setVisibility(View.VISIBLE);
				holder.imgFour.setVisibility(View.GONE);
				holder.imgOne.setImageUrl(picList.get(posi * 4), CacheConfig.LoadType.LOCAL);// 给itemImageView进行传值操作
				holder.imgTwo.setImageUrl(picList.get(posi * 4 + 1), CacheConfig.LoadType.LOCAL);
				holder.imgThree.setImageUrl(picList.get(posi * 4 + 2), CacheConfig.LoadType.LOCAL);
				
				whichClick(holder.relativeOne, posi * 4);
				whichClick(holder.relativeTwo, posi * 4 + 1);
				whichClick( holder.relativeThree, posi * 4 + 2);
				
				// A recycled row may still carry listeners from a fuller row, which would report
				// indices past the end of the list, so each cell without a picture has both
				// listeners removed.
				holder.relativeFour.setOnClickListener(null);
				holder.relativeFour.setOnLongClickListener(null);
			} else if (posi * 4 + 1 <= picList.size() - 1) {
				whichClick(holder.relativeOne, posi * 4);
				whichClick(holder.relativeTwo, posi * 4 + 1);
				
				holder.imgTwo.setVisibility(View.VISIBLE);
				holder.imgThree.setVisibility(View.GONE);
				holder.imgFour.setVisibility(View.GONE);
				holder.imgOne.setImageUrl(picList.get(posi * 4), CacheConfig.LoadType.LOCAL);// 给itemImageView进行传值操作
				holder.imgTwo.setImageUrl(picList.get(posi * 4 + 1), CacheConfig.LoadType.LOCAL);
				
				holder.relativeFour.setOnClickListener(null);	
				holder.relativeThree.setOnClickListener(null);	
				holder.relativeFour.setOnLongClickListener(null);
				holder.relativeThree.setOnLongClickListener(null);
			} else if (posi * 4 <= picList.size() - 1) {
				whichClick(holder.relativeOne, posi * 4);
				
				holder.imgTwo.setVisibility(View.GONE);
				holder.imgThree.setVisibility(View.GONE);
				holder.imgFour.setVisibility(View.GONE);
				
				holder.relativeFour.setOnClickListener(null);	
				holder.relativeThree.setOnClickListener(null);
				holder.relativeTwo.setOnClickListener(null);
				holder.relativeFour.setOnLongClickListener(null);
				holder.relativeThree.setOnLongClickListener(null);
				holder.relativeTwo.setOnLongClickListener(null);
				holder.imgOne.setImageUrl(picList.get(posi * 4), CacheConfig.LoadType.LOCAL);// 给itemImageView进行传值操作
			}
		}
		return paramView;
	}

	/**
	 * Binds one cell to a flat picture index held by the new listeners. Rebinding a recycled row
	 * replaces its old listeners.
	 */
	private void whichClick(View paramView,final int the_posi){
		paramView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				mCallback.clickItemCallback(the_posi);
			}
		});
		paramView.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View arg0) {
				mCallback.longClickItemCallback(the_posi);
				// Returning true consumes the long press, so the click callback does not also
				// fire.
				return true;
			}
		});
	}
	/**
	 * Implemented by the host; both methods receive the flat picture index computed in getView,
	 * not the row position.
	 */
	public interface T_GalleryInterface {
		public void clickItemCallback(int position);
		public void longClickItemCallback(int position);
	}

	class ViewHolder {
		RecyclingImageView imgOne;
		RecyclingImageView imgTwo;
		RecyclingImageView imgThree;
		RecyclingImageView imgFour;
		ImageView imgpressOne;
		ImageView imgpressTwo;
		ImageView imgpressThree;
		ImageView imgpressFour;
		RelativeLayout relativeOne;
		RelativeLayout relativeTwo;
		RelativeLayout relativeThree;
		RelativeLayout relativeFour;
	}
}
