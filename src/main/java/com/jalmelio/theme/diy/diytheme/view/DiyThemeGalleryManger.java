/*
 * Loads image paths from the device MediaStore, groups them by parent folder, and keeps the result
 * in a process-wide singleton for UI code to read. scanGallery asks the system to rescan external
 * storage, fillGalleryData then rebuilds four lists from a query sorted newest first, and the
 * getters return copies. Folder paths, per-folder picture lists and count strings share one index
 * order, which comes from a HashSet, so it can differ between fills.
 */
package com.jalmelio.theme.diy.diytheme.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.jalmelio.theme.diy.utils.MXLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DiyThemeGalleryManger {
	private static final String TAG = "DiyThemeGalleryManger";
	private static final String FILE_SEPARATOR = "/";
	private static final String GALLERY_FILE_URI_HEAD = "file://";

	private static DiyThemeGalleryManger mDiyThemeGalleryManger;
	private List<String> mFolderPathList = new ArrayList<String>();
	private List<List<String>> mFolderPictureList = new ArrayList<List<String>>();
	private List<String> mPicPathList = new ArrayList<String>();
	private List<String> mFolderPictureNums = new ArrayList<String>();
	private Context mContext;

	private DiyThemeGalleryManger(Context ctx) {
		// Holds the application context, so the long-lived singleton does not keep the caller's
		// Activity.
		this.mContext = ctx.getApplicationContext();
	}

	public static DiyThemeGalleryManger getInstance(Context ctx) {

		if (mDiyThemeGalleryManger == null) {
			synchronized (DiyThemeGalleryManger.class) {
				// Checked again inside the lock, so two threads that both passed the outer check
				// still create only one instance.
				if (mDiyThemeGalleryManger == null) {
					mDiyThemeGalleryManger = new DiyThemeGalleryManger(ctx);
				}
			}
		}
		return mDiyThemeGalleryManger;
	}
    /**
     * 取得文件夹路径集合
     */
	public synchronized List<String> getFolderPathList() {
		List<String> folderPathList = new ArrayList<String>();
		// Returns a copy, so callers can change their list without touching this state, and later
		// fills do not change it.
		folderPathList.addAll(mFolderPathList);
		return folderPathList;
	}
    /**
     * 取得所有文件夹下的图片集合，每个文件夹下的图片是一个集合
     */
	public synchronized List<List<String>> getFolderPictureList() {
		List<List<String>> folderPictureList = new ArrayList<List<String>>();
		// The outer list is copied, but the inner picture lists are the same objects that this
		// class holds.
		folderPictureList.addAll(mFolderPictureList);
		return folderPictureList;
	}
    /**
     * 取得一个文件夹下的所有图片集合
     * @return 文件夹下的图片集合
     */
    public List<String> getPicPathList(){
        List<String> picFolderList=new ArrayList<String>();
        picFolderList.addAll(mPicPathList);
        return picFolderList;
    }
    /**
     * 取得每个文件夹下的图片数量
     * @return 每个文件夹下的图片数量
     */
    public List<String> getFolderPictureNums(){
        // Counts are stored as strings, for example "3" for a folder with three pictures.
        List<String> folderPictureNumsList=new ArrayList<String>();
        folderPictureNumsList.addAll(mFolderPictureNums);
        return folderPictureNumsList;
    }
	/**
	 * Clears only the folder paths; the other three lists keep their contents.
	 */
	public synchronized void clearFoldeList() {
		mFolderPathList.clear();
	}
    /**
     * 扫描内存卡
     */
	public void scanGallery() {
		MXLog.d(TAG, "devtag-scanGallery");
		// Before KitKat, a MEDIA_MOUNTED broadcast for the storage root triggers a full rescan;
		// later versions block apps from sending it, so the scanner service is used instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
					Uri.parse(GALLERY_FILE_URI_HEAD + Environment.getExternalStorageDirectory())));
		}else{
			// The scan runs asynchronously with no callback, so a fill started right after it may
			// not see new files.
			MediaScannerConnection.scanFile(mContext, new String[]{Environment.getExternalStorageDirectory().toString()}, null, null);
		}
	}
    /**
     * 从内存卡图库中取出图片
     */
	public synchronized void fillGalleryData() {
		MXLog.d(TAG, "devtag-fillGalleryData");
		Set<String> folderPathSet = new HashSet<String>();
		List<String> pictureItemList = new ArrayList<String>();
		Cursor cursor = null;
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
				if (cursor != null && cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						String picturePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
						// Takes the text before the last slash, so "/sdcard/DCIM/a.jpg" gives
						// "/sdcard/DCIM". A path with no slash throws, which stops the loop but
						// keeps the rows already read.
						String folderDataPath = picturePath.substring(0, picturePath.lastIndexOf(FILE_SEPARATOR));
						folderPathSet.add(folderDataPath);
						pictureItemList.add(picturePath);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "devtag-fillGalleryData e="+e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Lists are rebuilt even after a failed or skipped query, so they then hold only the
		// partial or empty results.
		mFolderPathList.clear();
		mFolderPictureNums.clear();
		mFolderPictureList.clear();
		mPicPathList.clear();
		for (String path : folderPathSet) {
			mFolderPathList.add(path);
			List<String> pictureList = new ArrayList<String>();
			// Each folder rescans every picture, so the cost is folders times pictures, and each
			// folder keeps the newest-first order.
			for (int innerIndex = 0; innerIndex < pictureItemList.size(); innerIndex++) {
				String folderTempPath = pictureItemList.get(innerIndex).substring(0,pictureItemList.get(innerIndex).lastIndexOf(FILE_SEPARATOR));
				if (folderTempPath.equals(path)) {
				    pictureList.add(pictureItemList.get(innerIndex));
				}
			}
			mFolderPictureNums.add(pictureList.size()+"");
			mFolderPictureList.add(pictureList);
		}
        // Fills the picture list from whichever folder the set yielded first, which is not
        // necessarily the newest one.
        if(mFolderPictureList.size()>0){
            mPicPathList.addAll(mFolderPictureList.get(0));
        }
	}
}
