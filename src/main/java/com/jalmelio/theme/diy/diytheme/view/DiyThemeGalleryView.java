/*
 * Shows a bottom gallery panel that lets the user pick a photo folder, then a picture, then crop
 * it and save the result to the theme crop cache. Folder, picture and count lists come from the
 * DiyThemeGalleryManger singleton and feed a folder adapter and a picture adapter. A folder click
 * fills the picture list and switches to picture mode. A click or long click on a picture opens it
 * in the crop view with a default highlight sized by the crop type. The OK and back buttons get
 * new listeners in each mode, so which one is active depends on the last mode shown.
 */
package com.jalmelio.theme.diy.diytheme.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmelio.common.utils.LayoutUtils;
import com.jalmelio.theme.diy.R;
import com.jalmelio.theme.diy.diytheme.interfaces.IDiyThemeGalleryListener;
import com.jalmelio.theme.diy.diytheme.utils.DiyThemeConstants;
import com.jalmelio.theme.diy.diytheme.utils.DiyThemeUtils;
import com.jalmelio.theme.diy.utils.MXLog;
import com.jalmelio.theme.diy.webview.adapter.GalleryFolderAdapter;
import com.jalmelio.theme.diy.webview.adapter.GalleryPicAdapter;
import com.jalmelio.photopickerlib.crop.CropImageView;
import com.jalmelio.photopickerlib.crop.HighlightView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/*
 * 我的相册的view
 */
public class DiyThemeGalleryView extends LinearLayout implements
		GalleryPicAdapter.T_GalleryInterface {

	private static final String TAG = "DiyThemeGalleryView";
	//主题相册图片显示
	public static final int TYPE_GALLERY_FOLDER=20;
	public static final int TYPE_GALLERY_PICTURE=21;
	//裁剪锁屏壁纸
	public static final int TYPE_CROP_LOCK_SCREEN_WALLPAPER = 30;	
	//裁剪桌面壁纸
	public static final int TYPE_CROP_LANCHER_WALLPAPER = 31;	
	//裁剪图标
	public static final int TYPE_CROP_ICON = 32;
	
	
	private final static String FILE_SEPARATOR = "/";
	private final static int FIRST_INDEXT = 0;
	private static final String GALLERY_FILE_URI_HEAD = "file://";
	private ImageView mGalleryBackImg;
	private TextView mGalleryName;
	private ListView mFolderListView;
	private RelativeLayout mGalleryBackLayout;	
	private ListView mPictureListView;
	private String mCurrentFolderName;
	private Context mContext;
	private TextView mGalleryOkTxtView;
	private RelativeLayout mGalleryNoImgLayout;	
	private LinearLayout mGalleryContentLayout;
	private RelativeLayout mGalleryOKLayout;
	private CropImageView mCropImageView;
	private HighlightView mCropHighlightView;
	/**
	 * Highlight added by makeDefaultCrop, kept so the next crop can remove it from the crop view
	 * before adding a new one.
	 */
	private HighlightView mDefaultHighlightView = null;
	private GalleryFolderAdapter mFolderAdapter;
	private GalleryPicAdapter mGalleryPicAdapter;
	private String mAppIconName = "";
	/**
	 * True only while the picture list (not the folder list) was last shown by showGalleryView.
	 */
	private boolean mIsShowPicture = false;
	private boolean mIsAppIcon = false;
	private IDiyThemeGalleryListener mIDiyThemeGalleryListener;
	//裁剪类型
	private int mCropType = DiyThemeGalleryView.TYPE_CROP_LOCK_SCREEN_WALLPAPER;
	/**
	 * Together with mCropHeight, sets the aspect ratio of the default crop box and is passed as
	 * the target size when the cropped image is saved.
	 */
	private int mCropWidth = DiyThemeConstants.DEFAULT_CROP_WIDTH;
	private int mCropHeight = DiyThemeConstants.DEFAULT_CROP_HEIGHT;
	private String mSaveFileExtensionName = ".jpg";
	private DiyThemeGalleryManger mDiyThemeGalleryManger;

	/**
	 * These four lists are filled lazily from the manager by fillGalleryData, each only while it
	 * is empty; mPicPathList is the list the picture adapter shows and that cropPicture indexes by
	 * position.
	 */
	private List<String> mFolderPathList = new ArrayList<String>();
	private List<List<String>> mFolderPictureList = new ArrayList<List<String>>();
	private List<String> mPicPathList = new ArrayList<String>();
	private List<String> mFolderPictureNums = new ArrayList<String>();
	
	
	public DiyThemeGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		// The manager is obtained once here and supplies all gallery lists later.
		this.mDiyThemeGalleryManger = DiyThemeGalleryManger.getInstance(mContext);
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		MXLog.d(TAG, "dev-onFinishInflate");
		// Child views exist only once inflation finishes, so the lookups in initView must run here
		// rather than in the constructor.
		initView();

	}
	private void initView(){
		mGalleryBackLayout = (RelativeLayout) findViewById(R.id.diy_gallery_back_layout);
		mGalleryName = (TextView) findViewById(R.id.diy_gallery_name);
		mGalleryBackImg = (ImageView) findViewById(R.id.diy_gallery_back_img);
		mGalleryOkTxtView = (TextView) findViewById(R.id.diy_gallery_ok);
		
		mGalleryContentLayout = (LinearLayout) findViewById(R.id.fl_popup_content);
		mGalleryOKLayout = (RelativeLayout) findViewById(R.id.diy_gallery_ok_layout);
		mGalleryNoImgLayout = (RelativeLayout) findViewById(R.id.t_no_picture);
		
		// Returning true consumes every touch on the content layout, so touches there are not
		// passed on to views behind the panel.
		mGalleryContentLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	
		mFolderListView = (ListView) findViewById(R.id.gv_folder_list);
		mPictureListView = (ListView) findViewById(R.id.gv_pic_list);
		
		mCropImageView = (CropImageView) findViewById(R.id.t_gallery_crop_image);
		
		// The resting translation is captured once at inflate time and used as the end and start
		// points of the slide-in and slide-out animations.
		translationY = this.getTranslationY();
	}
	public void setCropImgWidth(int width){
		mCropWidth = width;
	}
	public void setCropImgHeight(int height){
		mCropHeight = height;
	}
	public void setCropType(int type){
		mCropType = type;
	}

	public void setDiyThemeGalleryListener(IDiyThemeGalleryListener listener){
		mIDiyThemeGalleryListener = listener;
	}
	
	public void setAppIconFileName(String name){
		mAppIconName = name;
	}
	
	public boolean isIsShowPictureMode(){
		return mIsShowPicture;
	}
	
	public void setCorpAppIcon(boolean isAppIcon){
		mIsAppIcon = isAppIcon;
	}
	
	public boolean isCorpAppIcon(){
		return mIsAppIcon;
	}

	/*
	 * 显示底部图库view实现
	 */
	public void showGalleryView(int type){

		// Adapters are rebuilt on every call, so switching modes always shows the current contents
		// of the lists.
		fillGalleryData();

		fillGalleryListView();
		
		// With no folders at all, only the empty-state layout is shown, and the OK listener below
		// is not set.
		if(mFolderPathList.isEmpty()){

			mPictureListView.setVisibility(View.GONE);
			mGalleryBackImg.setVisibility(View.GONE);
			mGalleryBackLayout.setVisibility(View.GONE);
			mFolderListView.setVisibility(View.GONE);
			mGalleryNoImgLayout.setVisibility(View.VISIBLE);
			
		} else {
			
			switch(type){
			case TYPE_GALLERY_FOLDER:
				mIsShowPicture = false;
				displayGalleryFolder();
				setFolderListViewItemClickListener();				
				break;
			case TYPE_GALLERY_PICTURE:
				mIsShowPicture = true;
				displayGalleryPicture();
				setGalleryBackBtnListener();
				break;
			default:
				mIsShowPicture = false;
				MXLog.d(TAG,"dev-showGalleryView error type="+type);
				break;
			}

			//无论显示文件夹还是图片，都可点击完成按钮
			mGalleryOKLayout.setOnClickListener(new OnClickListener() {
				// Set again on every call so it replaces the crop-confirm listener that
				// setCropOkBtnListener installs while cropping.
				@Override
				public void onClick(View v) {
					MXLog.d(TAG,"dev-mGalleryOKLayout onclick");
					dismissGalleryView();
					if (mIDiyThemeGalleryListener != null) {
						mIDiyThemeGalleryListener.diyGalleryDismissBtnClick();
					}
				}
			});

			
		}
	}

	private void fillGalleryData() {

		// Once a list has content it is kept, so later calls do not fetch again from the manager.
		if(mFolderPathList.isEmpty()){
			mFolderPathList = mDiyThemeGalleryManger.getFolderPathList();
		}

		if(mFolderPictureList.isEmpty()){
			mFolderPictureList = mDiyThemeGalleryManger.getFolderPictureList();
		}

		if(mPicPathList.isEmpty()){
			mPicPathList = mDiyThemeGalleryManger.getPicPathList();
		}

		if(mFolderPictureNums.isEmpty()){
			mFolderPictureNums = mDiyThemeGalleryManger.getFolderPictureNums();
		}
	}

	private void fillGalleryListView() {
		// New adapter instances are created on each call instead of notifying the old ones.
		mFolderAdapter = new GalleryFolderAdapter(mContext,mFolderPathList,mFolderPictureList,mFolderPictureNums);
		mFolderListView.setAdapter(mFolderAdapter);

		mGalleryPicAdapter = new GalleryPicAdapter(mContext,mPicPathList,this);
		mPictureListView.setAdapter(mGalleryPicAdapter);
	}

	private void displayGalleryFolder(){

		mGalleryBackImg.setVisibility(View.GONE);
		mGalleryBackLayout.setVisibility(View.GONE);
		mFolderListView.setVisibility(VISIBLE);
		mPictureListView.setVisibility(View.GONE);
		mCropImageView.setVisibility(View.INVISIBLE);
		mGalleryName.setText(R.string.diy_gallery_all_txt);
		mGalleryOkTxtView.setText(R.string.diy_gallery_fold_txt);

		// Scrolls the folder list back to its first item each time folder mode is shown.
		mFolderListView.setSelection(FIRST_INDEXT);
	}

	private void setFolderListViewItemClickListener(){
		mFolderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MXLog.d(TAG,"dev-mFolderListView onItemClick");

				// The shared picture list is cleared and refilled with the clicked folder's
				// pictures, because cropPicture later indexes this same list.
				mPicPathList.clear();
				mPicPathList.addAll(mFolderPictureList.get(position));
				mGalleryPicAdapter.setGalleryPicList(mPicPathList);
				mGalleryPicAdapter.notifyDataSetChanged();

				String fullName = mFolderPathList.get(position);
				// The folder name is the text after the last slash, e.g. "/sdcard/DCIM/Camera"
				// gives "Camera"; with no slash, lastIndexOf returns -1 and the whole path is
				// used.
				mCurrentFolderName = fullName.substring(fullName.lastIndexOf(FILE_SEPARATOR) + 1);

				// Re-entering showGalleryView rebuilds the adapters and installs the back listener
				// that returns to folder mode.
				showGalleryView(TYPE_GALLERY_PICTURE);

			}
		});
	}

	private void displayGalleryPicture(){

		mGalleryBackImg.setVisibility(View.VISIBLE);
		mGalleryBackLayout.setVisibility(View.VISIBLE);
		mFolderListView.setVisibility(View.GONE);
		mCropImageView.setVisibility(View.INVISIBLE);
		mPictureListView.setVisibility(VISIBLE);
		// The title uses the name saved by the last folder click.
		mGalleryName.setText(mCurrentFolderName);

	}

	private void setGalleryBackBtnListener() {
		mGalleryBackLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MXLog.d(TAG,"dev-mGalleryBackLayout onClick");
				// In picture mode, back returns to the folder list.
				showGalleryView(TYPE_GALLERY_FOLDER);
			}
		});

	}

	private void dismissGalleryView() {
		// The check is on the content layout's visibility, but the whole panel is hidden through
		// the animated setGalleryVisibility.
		if(mGalleryContentLayout.getVisibility() == View.VISIBLE){
			setGalleryVisibility(View.GONE);
			mCropImageView.setVisibility(View.INVISIBLE);
		}
	}
	@Override
	public void longClickItemCallback(int position) {
		MXLog.d(TAG,"dev-pic longClickItemCallback position="+position);
		// A long click and a plain click both lead to cropping the picture at that position.
		cropPicture(position);
	}
	
	private void cropPicture(int position) {
		// position indexes mPicPathList, so it must be within the range of the list the picture
		// adapter was built from.
		final String cropPicturePath = mPicPathList.get(position);
		MXLog.d(TAG,"dev-cropPicture cropPicturePath="+cropPicturePath);
		if (cropPicturePath == null) {
			MXLog.d(TAG,"dev-cropPicture cropPicturePath is null");
			return;
		}

		// The crop view is shown before the bitmap is decoded, so it stays visible even if
		// decoding fails below.
		displayGalleryCropView();
		
		try {		

			File cropFile = new File(cropPicturePath);
			// Opening a stream throws FileNotFoundException when the file is missing or
			// unreadable, which ends the crop before any decode is tried.
			FileInputStream fis = new FileInputStream(cropFile);
			fis.close();
			Bitmap cropBitmap = DiyThemeUtils.createBitmapFile(cropFile, 0);
			mCropImageView.setImageBitmapResetBase(cropBitmap, true);
			makeDefaultCrop(cropBitmap);
			mCropImageView.invalidate();
			// The focused highlight is picked up only when exactly one highlight exists; the OK
			// listener crops with mCropHighlightView.
			if (mCropImageView.mHighlightViews.size() == 1) {
				mCropHighlightView = mCropImageView.mHighlightViews.get(0);
				mCropHighlightView.setFocus(true);
			}

			// Both buttons get crop-mode listeners, replacing the folder and picture mode ones
			// until showGalleryView runs again.
			setCropOkBtnListener(cropBitmap);
			setCropBackBtnListener();
		} catch (OutOfMemoryError error) {
			error.printStackTrace();
			MXLog.e(TAG,"dev-cropPicture error="+error);
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG,"dev-cropPicture e="+e.toString());
		}

	}

	private void displayGalleryCropView(){
		mFolderListView.setVisibility(View.GONE);
		mPictureListView.setVisibility(View.GONE);
		mCropImageView.setVisibility(View.VISIBLE);
		mGalleryOkTxtView.setText(R.string.diy_confim_txt);
		mGalleryName.setText("");

	}

	private void makeDefaultCrop(Bitmap cropBitmap) {
		
		try {
			Matrix imgMatrix = mCropImageView.getImageMatrix();
			// Removing the last default highlight keeps repeated crops from stacking boxes on the
			// crop view.
			if (mDefaultHighlightView != null)
				mCropImageView.remove(mDefaultHighlightView);
			mDefaultHighlightView = new HighlightView(mCropImageView);
			int width = cropBitmap.getWidth();
			int height = cropBitmap.getHeight();

			// The image bounds cover the whole bitmap in pixel coordinates.
			Rect imageRect = new Rect(0, 0, width, 0 + height);

			RectF cropRect ;
			if (DiyThemeGalleryView.TYPE_CROP_ICON == mCropType) {

				// Icons get the largest centered square, e.g. a 1000x800 bitmap gives the box
				// (100, 0, 900, 800).
				cropRect = new RectF((width - Math.min(width, height)) / 2,
						(height - Math.min(width, height)) / 2,
						(width + Math.min(width, height)) / 2,
						(height + Math.min(width, height)) / 2);

			}else{
				
				// Center a crop area with the target aspect ratio
				if(width > mCropWidth * height / mCropHeight) {
					// For a 1000x800 bitmap with a 720x1280 target, the target-ratio width is
					// 720*800/1280 = 450; 1000 > 450, so the box spans x 275 to 725 over the full
					// height.
					cropRect = new RectF((width - mCropWidth * height / mCropHeight) / 2, 0,
							(width + mCropWidth * height / mCropHeight) / 2, height);
				} else {
					// For a 600x1600 bitmap with a 720x1280 target, 720*1600/1280 = 900 is not
					// below 600, so the height is 1280*600/720 = 1066 (integer division) and the
					// box spans y 267 to 1333 across the full width.
					cropRect = new RectF(0, (height - mCropHeight * width / mCropWidth) / 2,
							width, (height + mCropHeight * width / mCropWidth) / 2);
				}
				
			}

			mDefaultHighlightView.setup(imgMatrix, imageRect, cropRect, true);
			mCropImageView.add(mDefaultHighlightView);
		} catch(Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "dev-makeDefaultCrop e="+e.toString());
			mCropImageView.setVisibility(View.GONE);
			showGalleryView(TYPE_GALLERY_FOLDER);
		}

	}

	private void setCropOkBtnListener(final Bitmap cropBitmap) {

		mGalleryOKLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					MXLog.d(TAG,"dev- mGalleryOKLayout onClick 1111");
					if (mCropHighlightView != null) {
						
						// The highlight's crop rect is the source region copied out of the full
						// bitmap, and its size sets the output bitmap's size.
						final Rect r = mCropHighlightView.getCropRect();
						
						final int width = r.width();
						final int height = r.height();

						Bitmap croppedImage = Bitmap.createBitmap(width,
								height, Bitmap.Config.ARGB_8888);
						MXLog.d(TAG,"dev- onClick 2222 width="+width+" height="+height);

						Canvas canvas = new Canvas(croppedImage);
						Rect dstRect =  new Rect(0, 0, width, height);
						// Draws only the selected region of the source bitmap, scaled into the new
						// bitmap at 1:1 since the source and destination sizes match.
						canvas.drawBitmap(cropBitmap, r, dstRect, null);
						
						// The crop view is reset and the source bitmap recycled before saving, so
						// the source cannot be drawn again after this point.
						mCropImageView.clear();
						cropBitmap.recycle();
						mCropImageView.center(true, true);
						mCropImageView.mHighlightViews.clear();

						final String fileName = getSaveFileName();
					
						// Wallpaper crops close the panel and save with the compress flag false;
						// any other type, such as an icon, returns to the picture list and saves
						// with true.
						boolean isCompress;
						//桌面壁纸和锁屏壁纸图片裁剪后返回
						if(DiyThemeGalleryView.TYPE_CROP_LANCHER_WALLPAPER == mCropType || 
								DiyThemeGalleryView.TYPE_CROP_LOCK_SCREEN_WALLPAPER == mCropType){
							isCompress = false;
							dismissGalleryView();
							
							
						}else{
							isCompress = true;
							showGalleryView(TYPE_GALLERY_PICTURE);
							
						}
						// The confirm callback fires before saving starts, so the saved file may
						// not exist yet when it runs.
						if (mIDiyThemeGalleryListener != null) {
							mIDiyThemeGalleryListener.diyGalleryConfimBtnClick();
						}

						MXLog.d(TAG,"dev-file="+DiyThemeConstants.DIY_THEME_CROP_IMG_PATH + fileName);
						// Saving runs on a background thread; the completion callback follows it.
						saveImg(croppedImage,fileName,isCompress);
						
					}
				}catch (Exception e){
					e.printStackTrace();
					MXLog.e(TAG,"dev-mGalleryOkBtn onClick e="+e.toString());
				}

			}

		});

	}
	
	private String getSaveFileName() {
		String fileName = "";
		
		// The file name depends on the crop type: wallpapers use a fixed name with
		// mSaveFileExtensionName, icons use ".png".
		switch(mCropType){
		case TYPE_CROP_LOCK_SCREEN_WALLPAPER:
			fileName = String.format("%s%s", "lockScreenWallpaper",
					mSaveFileExtensionName);
			break;
		case TYPE_CROP_LANCHER_WALLPAPER:
			fileName = String.format("%s%s", "lancherWallpaper",
					mSaveFileExtensionName);
			break;
		case TYPE_CROP_ICON:
			// An icon named "clock" is saved as "clock.png"; with no icon name set, the file is
			// named "icon.png".
			if (mAppIconName == null || mAppIconName.isEmpty()) {
				fileName = String.format("%s%s", "icon",
						".png");
			} else {
				fileName = String.format("%s%s", mAppIconName,
						".png");
			}
			break;
		default:
			MXLog.d(TAG,"dev-getSaveFileName error type");
			break;
		}

		return fileName;
	}
	
	private void saveImg(final Bitmap croppedImage,final String fileName,final boolean isCompress){
		
		//开启一个线程保存图片
		try {
			Thread saveThread = new Thread() {
	
				@Override
				public void run() {
					
					// This runs on the worker thread, so diyGalleryCompleted is also called off
					// the UI thread, after saveImgToCache returns.
					DiyThemeUtils.saveImgToCache(croppedImage,
							DiyThemeConstants.DIY_THEME_CROP_IMG_PATH,mCropWidth,mCropHeight,fileName,isCompress);
					if (mIDiyThemeGalleryListener != null) {
						mIDiyThemeGalleryListener.diyGalleryCompleted(
								DiyThemeConstants.DIY_THEME_CROP_IMG_PATH,fileName);
					}
					
				}
	
			};
	
			saveThread.setName("DiyThemeSaveImgThread");
			saveThread.start();
			
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG,"dev-saveImg e="+e.toString());
		}	
	}
	
	private void setCropBackBtnListener(){
		mGalleryBackLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MXLog.d(TAG,"dev-mGalleryBackLayout onClick");	
				showGalleryView(TYPE_GALLERY_PICTURE);
			}
		});

	}

	public void setGalleryVisibility(int visibility){
		// Showing a hidden panel slides it in, and hiding a visible one slides it out; any other
		// change (such as INVISIBLE, or no change) is applied directly without animation.
		if(visibility == View.VISIBLE && getVisibility() == View.GONE){
			doInAnimation();
		} else if(visibility == View.GONE && getVisibility() == View.VISIBLE){
			doOutAnimation();
		} else{
			super.setVisibility(visibility);
		}
	}
	private ObjectAnimator inAnimator;
	private ObjectAnimator outAnimator;
	private float translationY;
	private void doInAnimation(){
		if(inAnimator == null){
			// Slides in over 300 ms from the screen height (off the bottom) up to the captured
			// resting translation.
			inAnimator = ObjectAnimator.ofFloat(this, "translationY", LayoutUtils.getHeightPixels(),translationY);
			inAnimator.setDuration(300);
			inAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					// The panel becomes visible only when the slide starts, so it is not shown
					// early at its resting place.
					DiyThemeGalleryView.this.setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				@Override
				public void onAnimationEnd(Animator animation) {
					// Clearing the animator on end or cancel makes the next call build a new one
					// with the current screen height.
					inAnimator = null;
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					inAnimator = null;
				}
			});
		}
		inAnimator.start();
	}
	private void doOutAnimation(){
		if(outAnimator == null){
			// Slides out over 300 ms from the resting translation down to the screen height.
			outAnimator = ObjectAnimator.ofFloat(this, "translationY", translationY,LayoutUtils.getHeightPixels());
			outAnimator.setDuration(300);
			outAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					outAnimator = null;
					// The panel is set to GONE only after the slide finishes or is cancelled, so
					// it stays drawn during the animation.
					DiyThemeGalleryView.this.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					outAnimator = null;
					DiyThemeGalleryView.this.setVisibility(View.GONE);
				}
			});
		}
		outAnimator.start();
	}
	@Override
	public void clickItemCallback(int position) {
		MXLog.d(TAG, "dev-pic clickItemCallback position="+position);
        // A plain tap crops the picture the same way a long press does.
        cropPicture(position);
		
	}
}
