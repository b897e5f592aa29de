/*
 * Shows a preview of the lock screen's first page: wallpaper, a positioned and scaled clock image,
 * unlock text and an instructions area. The constructor saves the screen size in pixels and the
 * clock margin, and gets the theme and lock-screen managers. onFinishInflate binds the child
 * views. The public setters then apply each part of the theme separately. setDisplayClockImg
 * places the clock from the manager's clock rectangle for this screen size, moved inward by a
 * margin that grows with the clock's zoom scale.
 */
package com.jalmelio.theme.diy.diytheme.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelio.theme.diy.R;
import com.jalmelio.theme.diy.diytheme.DiyThemeManger;
import com.jalmelio.theme.diy.diytheme.lockscreen.DiyThemeLockScreenManger;
import com.jalmelio.theme.diy.utils.MXLog;
import com.jalmelio.theme.diy.utils.TmToast;

/**
 * 锁屏首页预览
 */
public class DiyLockScreenMainPreview extends RelativeLayout {

	private static final String TAG = "DiyLockScreenMainPreview";

	// 屏幕宽度
	protected int mScreenWidth;
	// 屏幕高度
	protected int mScreenHeight;
	
	//预览主Layout
	private RelativeLayout mPreviewMainLayout;
	//解锁预览时间Layout
	private RelativeLayout mClockLayout;
	/**
	 * Its visibility is controlled only through setInstructionsVisibility.
	 */
	private LinearLayout mPreviewInstructionsLayout;
	//解锁预览时间Img
	private ImageView mClockImg;
	/**
	 * The single text view that the four unlock-text setters style.
	 */
	private TextView mUnclokTxt;
	
	private DiyThemeManger mDiyThemeManger;
	private DiyThemeLockScreenManger mDiyThemeLockScreenManger;

	private Context mContext;
	/**
	 * Clock margin in pixels, multiplied by the clock zoom scale before it is added to the clock
	 * position.
	 */
	private int mMarginOffset;
	
	public DiyLockScreenMainPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		
        mContext = context;
        // The full display size in pixels is the reference the lock-screen manager scales clock
        // coordinates against.
        mScreenWidth=getResources().getDisplayMetrics().widthPixels;
        mScreenHeight=getResources().getDisplayMetrics().heightPixels;
        
        mMarginOffset = getResources().getDimensionPixelSize(R.dimen.diy_theme_clock_external_magin);
        
        mDiyThemeManger = DiyThemeManger.getInstance(mContext);
        mDiyThemeLockScreenManger=DiyThemeLockScreenManger.getInstance(mContext);
	}
		
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();		
		MXLog.d(TAG, "devlog-onFinishInflate");

        initView();
        
	}

	private void initView() {
		mPreviewMainLayout=(RelativeLayout) findViewById(R.id.diy_lock_screen_main_preview_layout);
		mClockLayout=(RelativeLayout) findViewById(R.id.diy_lock_screen_main_clock_layout);
		mClockImg=(ImageView) findViewById(R.id.diy_lock_screen_main_preview_clock_img);		
		mUnclokTxt=(TextView) findViewById(R.id.diy_lock_screen_main_preview_unlock_txt);
		mPreviewInstructionsLayout = (LinearLayout) findViewById(R.id.diy_preview_instructions_layout);
	}	
	
	/**
	 * 设置解锁预览背景
	 */
	public void setDisplayWallpaper(Drawable wallpaperImg) {
		// A null drawable leaves the current background unchanged.
		if (wallpaperImg != null) {
			mPreviewMainLayout.setBackgroundDrawable(wallpaperImg);
		}
	}

    public void setInstructionsVisibility(int visibility){
        mPreviewInstructionsLayout.setVisibility(visibility);
    }
	
	/**
	 * 设置解锁预览时钟
	 */
	public void setDisplayClockImg(Bitmap img) {
		try {
			// The new params keep the clock layout's current width and height, and all four
			// margins are set below.
			MarginLayoutParams source = new ViewGroup.MarginLayoutParams(
					mClockLayout.getLayoutParams());
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(source);
			int displayClockLeft = mDiyThemeLockScreenManger
					.getClockDisplayLeft(mScreenWidth, mScreenHeight);
			int displayClockTop = mDiyThemeLockScreenManger
					.getClockDisplayTop(mScreenWidth, mScreenHeight);
			int displayClockRight = mDiyThemeLockScreenManger
					.getClockDisplayRight(mScreenWidth, mScreenHeight);
			int displayClockBottom = mDiyThemeLockScreenManger
					.getClockDisplayBottom(mScreenWidth, mScreenHeight);
			float displayClockZoomScale = mDiyThemeLockScreenManger
					.getClockZoomScale();
			
			// The cast truncates. For example, an offset of 20 at scale 1.5 gives 30, and at scale
			// 0.75 it gives 15.
			int  offSet = (int)(mMarginOffset*displayClockZoomScale);
			//修改解锁时钟布局显示位置
			int left = displayClockLeft+offSet;
			int top= displayClockTop+offSet;
			// The right margin is measured from the screen's right edge. For example, width 1080,
			// clock right 900 and offset 30 give 1080 - 870 = 210.
			int rigtht = mScreenWidth-(displayClockRight-offSet);
			// The bottom margin is always zero, so displayClockBottom is only logged.
			int bottom = 0;

			MXLog.d(TAG,"devlog-setDisplayClockImg displayClockRayoutView ddddd left="+displayClockLeft
			        +" top="+displayClockTop+" right="+displayClockRight
			        +" bottom="+displayClockBottom+" scale="+displayClockZoomScale);					
			layoutParams.setMargins(left, top, rigtht,bottom);
			// Scaling only changes how the view is drawn, so the margins above still decide where
			// the unscaled layout box sits.
			mClockLayout.setScaleX(displayClockZoomScale);
			mClockLayout.setScaleY(displayClockZoomScale);
			mClockLayout.setLayoutParams(layoutParams);
			// With a null bitmap the clock keeps its previous image, and a toast from the string
			// resources is shown instead.
			if (img != null) {
				mClockImg.setImageBitmap(img);
			}else{
				TmToast.Toast(mContext,mContext.getResources().getString(R.string.diy_no_find_sd_res_msg),Toast.LENGTH_SHORT);
			}
		} catch (Exception e) {
			// Layout changes made before an exception stay in place, and the exception is only
			// logged.
			MXLog.e(TAG, "devlog-setDisplayClockImg e=" + e.toString());
		}

	}	
	
	/**
	 * 设置解锁预览字符样式
	 * 
	 * @param fontTypeFace
	 */
	public void setUnlockTxtFont(Typeface fontTypeFace){
		if(fontTypeFace!=null){			
			mUnclokTxt.setTypeface(fontTypeFace);  
		}
	}
	
	/**
	 * 设置解锁预览字符
	 * 
	 * @param txt
	 */
	public void setUnlockTxt(String txt){
		if(txt!=null){			
			mUnclokTxt.setText(txt);  
		}
	}		
	
	/**
	 * 设置解锁预览字符显示颜色
	 * 
	 * @param color
	 */
	public void setUnlockTxtColor(String color){
		try {
			// Callers pass the hex digits without '#'. For example, "FF0000" becomes "#FF0000". An
			// invalid value throws in parseColor, is logged, and the colour does not change.
			color = String.format("#%s", color);
			mUnclokTxt.setTextColor(Color.parseColor(color));
		} catch (Exception e) {
			MXLog.e(TAG, "devlog-setUnlockTxtColor e=" + e.toString());
		}
	}	
	
	/**
	 * 设置解锁预览字符显示大小
	 */
	public void setUnlockTxtSize(){
		try {
			// The size is applied in raw pixels, so it is not scaled by the user's font-size
			// setting.
			mUnclokTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,mDiyThemeManger.getUnlockTextSize()); 
		} catch (Exception e) {
			MXLog.e(TAG, "devlog-setUnlockTxtSize e=" + e.toString());
		}
		
	}

}
