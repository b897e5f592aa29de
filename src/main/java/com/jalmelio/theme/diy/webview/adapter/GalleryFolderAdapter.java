/*
 * Shows a list of picture folders with one row per folder. Each row gets a title taken from the
 * folder path, a picture count and the folder's first picture as its cover. It reads three lists
 * by the same index: folder paths, each folder's picture paths, and each folder's count text. All
 * three must therefore share one order and hold at least as many entries as the folder list.
 */
package com.jalmelio.theme.diy.webview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalmelio.sdk.imageloader.CacheConfig;
import com.jalmelio.sdk.imageloader.RecyclingImageView;
import com.jalmelio.theme.diy.R;

import java.util.List;

public class GalleryFolderAdapter extends BaseAdapter{

	private List<String> parentList;
	private List<List<String>> sonList;
	private List<String> sonListSize;
	private LayoutInflater inflater;
	public GalleryFolderAdapter(Context context,List<String> folderList,List<List<String>> folderPicList,List<String> folderPictureNum){
		this.parentList = folderList;
		this.sonList = folderPicList;
		this.sonListSize = folderPictureNum;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return parentList.size();
	}

	@Override
	public Object getItem(int position) {
		return parentList.get(position);
	}

	@Override
	public long getItemId(int positon) {
		return positon;
	}

	@Override
	public View getView(int posi, View paramView, ViewGroup paramViewGroup) {
		ViewHolder holder;
		if(paramView == null){
			paramView = inflater.inflate(R.layout.tm_webview_gallery_folder_item,null);
			holder = new ViewHolder();
			holder.galleryFolderPic = (RecyclingImageView)paramView.findViewById(R.id.t_gallery_folder_picture);
			holder.galleryFolderName = (TextView)paramView.findViewById(R.id.t_gallery_folder_name);
			holder.detailButton = (RecyclingImageView)paramView.findViewById(R.id.t_gallery_detail_btn);
			holder.galleryPictureNum = (TextView)paramView.findViewById(R.id.t_gallery_folder_picture_size);
			paramView.setTag(holder);
		}else{
			holder = (ViewHolder)paramView.getTag();
		}
		String folderName = parentList.get(posi);
		// Keeps the text after the last slash, so "/sdcard/DCIM/Camera" becomes "Camera". A path
		// with no slash gives lastIndexOf -1, and -1 + 1 = 0 keeps the whole string.
		String title = folderName.substring(folderName.lastIndexOf("/")+1);
		holder.galleryFolderName.setText(title);
		// The count text is shown as given, with the suffix "张" appended.
		holder.galleryPictureNum.setText(sonListSize.get(posi) + "张");

		List<String> myPicList = sonList.get(posi);
		// Each folder's picture list must hold at least one path, because its first entry is
		// loaded from local storage as the cover; an empty list throws here.
		holder.galleryFolderPic.setImageUrl(myPicList.get(0), CacheConfig.LoadType.LOCAL);
		return paramView;
	}
	
	public class ViewHolder{
		RecyclingImageView galleryFolderPic;
		TextView galleryFolderName;
		RecyclingImageView detailButton;
		TextView galleryPictureNum;
	}

}
