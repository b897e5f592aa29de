/*
 * Shows eight app slots, each an icon with a name label, over a wallpaper background, plus a
 * secondary layout and an instruction image that can be hidden together. When inflation finishes,
 * every child is cached. Callers then push names, icons (as bitmaps or URLs) and the wallpaper.
 * The label colour and typeface are pulled from the launcher manager singleton, which gives its
 * DIY values when isDiyMode is true and its default values otherwise. Every setter relies on the
 * children cached at inflation, so none may run earlier.
 */
package com.jalmelio.theme.diy.diytheme.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmelio.sdk.imageloader.RecyclingImageView;
import com.jalmelio.theme.diy.R;
import com.jalmelio.theme.diy.diytheme.launcher.DiyThemeLauncherManger;
import com.jalmelio.theme.diy.utils.MXLog;

public class DiyLauncherMainPreviewView extends RelativeLayout {
	
	//定义常量
	private static final String TAG="DiyLauncherMainPreviewView";
	
	//定义变量
	private Context mContext;
	/**
	 * Source of the label colour, the typeface and the isDiyMode flag that chooses between the DIY
	 * and default values.
	 */
	private DiyThemeLauncherManger mDiyThemeLauncherManger;
	/**
	 * Hidden and shown together with mInstructionsImg by setDisplayOneLine.
	 */
	private LinearLayout mTwoLineDisplayAppLayout;
	private RelativeLayout mDiyLauncherMainLayout;
	/**
	 * Icon slots one to eight. Each pairs with the name view of the same number and has both a
	 * Bitmap setter and a URL setter.
	 */
	private RecyclingImageView mOneAppImgView,mTwoAppImgView,mThreeAppImgView,mFourAppImgView,
	                 mFiveAppImgView,mSixAppImgView,mSevenAppImgView,mEightAppImgView;
	private TextView mOneAppNameTextView,mTwoAppNameTextView,mThreeAppNameTextView,mFourAppNameTextView,
	                 mFiveAppNameTextView,mSixAppNameTextView,mSevenAppNameTextView,mEightAppNameTextView;
	private ImageView mInstructionsImg;

	/**
	 * Only fetches the manager singleton; the children do not exist yet and are looked up in
	 * onFinishInflate.
	 */
	public DiyLauncherMainPreviewView(Context context, AttributeSet attrs) {

		super(context, attrs);
		mContext = context;
		mDiyThemeLauncherManger = DiyThemeLauncherManger.getInstance(mContext);
	}
	
	
	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();
		MXLog.d(TAG,"diydev-onFinishInflate");
		initView();
	}

	/**
	 * Caches each child by id so the setters never search again. An id that is absent from the
	 * inflated layout leaves its field null.
	 */
	private void initView() {
		
		mDiyLauncherMainLayout = (RelativeLayout)findViewById(R.id.diy_launcher_main_preview_layout);
		mTwoLineDisplayAppLayout = (LinearLayout)findViewById(R.id.diy_launcher_preview_app_two_line_layout);
		
		
		mOneAppImgView = (RecyclingImageView)findViewById(R.id.diy_launcher_preview_app_img_one);
		mTwoAppImgView = (RecyclingImageView)findViewById(R.id.diy_launcher_preview_app_img_two);
		mThreeAppImgView = (RecyclingImageView)findViewById(R.id.diy_launcher_preview_app_img_three);
		mFourAppImgView = (RecyclingImageView)findViewById(R.id.diy_launcher_preview_app_img_four);
		mFiveAppImgView = (RecyclingImageView)findViewById(R.id.diy_launcher_preview_app_img_five);
		mSixAppImgView = (RecyclingImageView)findViewById(R.id.diy_launcher_preview_app_img_six);
		mSevenAppImgView = (RecyclingImageView)findViewById(R.id.diy_launcher_preview_app_img_seven);
		mEightAppImgView = (RecyclingImageView)findViewById(R.id.diy_launcher_preview_app_img_eight);
		
		
		mOneAppNameTextView = (TextView)this.findViewById(R.id.diy_launcher_preview_app_name_one);
		mTwoAppNameTextView = (TextView)this.findViewById(R.id.diy_launcher_preview_app_name_two);
		mThreeAppNameTextView = (TextView)this.findViewById(R.id.diy_launcher_preview_app_name_three);
		mFourAppNameTextView = (TextView)this.findViewById(R.id.diy_launcher_preview_app_name_four);
		mFiveAppNameTextView = (TextView)this.findViewById(R.id.diy_launcher_preview_app_name_five);
		mSixAppNameTextView = (TextView)this.findViewById(R.id.diy_launcher_preview_app_name_six);
		mSevenAppNameTextView = (TextView)this.findViewById(R.id.diy_launcher_preview_app_name_seven);
		mEightAppNameTextView = (TextView)this.findViewById(R.id.diy_launcher_preview_app_name_eight);
		
		mInstructionsImg = (ImageView)findViewById(R.id.diy_launcher_preview_instructions_img);

	}
	
	
	
	/**
	 * Reads one colour string, DIY or default depending on isDiyMode, and applies it to all eight
	 * names. The catch only logs, so a failure leaves the method returning normally.
	 */
	public void setDisplayAppNameColor(){
		
		try {
			String color;
			if(mDiyThemeLauncherManger.isDiyMode()){
				color = mDiyThemeLauncherManger.getLauncherAppDiyTextColor();
			}else{
				color = mDiyThemeLauncherManger.getLauncherAppTextColor();
			}
			MXLog.d(TAG, "diydev-setDisplayAppNameColor444 color="+color);
			// Color.parseColor accepts forms such as #RRGGBB, so "#FFFFFF" turns every label
			// white. A null or unparsable string throws here, at the first label, so all eight
			// labels keep their old colour.
			mOneAppNameTextView.setTextColor(Color.parseColor(color));
			mTwoAppNameTextView.setTextColor(Color.parseColor(color));
			mThreeAppNameTextView.setTextColor(Color.parseColor(color));
			mFourAppNameTextView.setTextColor(Color.parseColor(color));
			mFiveAppNameTextView.setTextColor(Color.parseColor(color));
			mSixAppNameTextView.setTextColor(Color.parseColor(color));
			mSevenAppNameTextView.setTextColor(Color.parseColor(color));
			mEightAppNameTextView.setTextColor(Color.parseColor(color));
			
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "diydev-setDisplayAppColor e"+e.toString());
		}
		
	}
	


	
	/**
	 * Uses the same mode choice as setDisplayAppNameColor, but for one Typeface shared by all
	 * eight names. An exception from the manager is caught before any label changes and is only
	 * logged.
	 */
	public void setDisplayFont(){
		
		try {
			Typeface typeface;
			if(mDiyThemeLauncherManger.isDiyMode()){
				typeface = mDiyThemeLauncherManger.getLauncherDiyAppNameTypeFace();
			}else{
				typeface = mDiyThemeLauncherManger.getAppNameTypeFace();
			}
			mOneAppNameTextView.setTypeface(typeface);
			mTwoAppNameTextView.setTypeface(typeface);
			mThreeAppNameTextView.setTypeface(typeface);
			mFourAppNameTextView.setTypeface(typeface);
			mFiveAppNameTextView.setTypeface(typeface);
			mSixAppNameTextView.setTypeface(typeface);
			mSevenAppNameTextView.setTypeface(typeface);
			mEightAppNameTextView.setTypeface(typeface);
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "diydev-setDisplayFont e="+e.toString());
		}
		
	}

	
	/**
	 * Each name setter writes only its own label text and leaves colour and font as they are. Call
	 * setDisplayAppNameColor and setDisplayFont to restyle.
	 */
	public void setOneAppName(String oneAppName){
		
		mOneAppNameTextView.setText(oneAppName);
		
	}
	
	
	public void setTwoAppName(String twoAppName){
		
		mTwoAppNameTextView.setText(twoAppName);
		
	}
	
	public void setThreeAppName(String threeAppName){
		
		mThreeAppNameTextView.setText(threeAppName);
		
	}
	
	public void setFourAppName(String fourAppName){
		
		mFourAppNameTextView.setText(fourAppName);
		
	}
	
	public void setFiveAppName(String fiveAppName){
		
		mFiveAppNameTextView.setText(fiveAppName);
		
	}
	
	public void setSixAppName(String sixAppName){
		
		mSixAppNameTextView.setText(sixAppName);
		
	}
	
	public void setSevenAppName(String senvenAppName){
		
		mSevenAppNameTextView.setText(senvenAppName);
		
	}

	public void setEightAppName(String eightAppName){
		
		mEightAppNameTextView.setText(eightAppName);
		
	}
	
	/**
	 * The Bitmap setters ignore null, so passing null keeps the icon the slot already shows
	 * instead of clearing it.
	 */
	public void setOneAppImg(Bitmap oneAppImg){
		
		if(oneAppImg!=null){
			mOneAppImgView.setImageBitmap(oneAppImg);
		}
		
	}
	
	
	public void setTwoAppImg(Bitmap twoAppImg){
		
		if(twoAppImg!=null){
			mTwoAppImgView.setImageBitmap(twoAppImg);
		}
		
	}
	
	public void setThreeAppImg(Bitmap threeAppImg){
		
		if(threeAppImg!=null){
			mThreeAppImgView.setImageBitmap(threeAppImg);
		}
		
	}
	
	public void setFourAppImg(Bitmap fourAppImg){
		
		if(fourAppImg!=null){
			mFourAppImgView.setImageBitmap(fourAppImg);
		}
		
	}
	
	
	public void setFiveAppImg(Bitmap fiveAppImg){
		
		if(fiveAppImg!=null){
			mFiveAppImgView.setImageBitmap(fiveAppImg);
		}
		
	}
	
	public void setSixAppImg(Bitmap sixAppImg){
		
		if(sixAppImg!=null){
			mSixAppImgView.setImageBitmap(sixAppImg);
		}
		
	}
	
	public void setSevenAppImg(Bitmap sevenAppImg){
		
		if(sevenAppImg!=null){
			mSevenAppImgView.setImageBitmap(sevenAppImg);
		}
		
	}
	
	public void setEightAppImg(Bitmap eightAppImg){
		
		if(eightAppImg!=null){
			mEightAppImgView.setImageBitmap(eightAppImg);
		}
		
	}
	
	
	/**
	 * The URL overloads pass the string to the image view's setImageUrl and also skip null. Both
	 * overloads take a reference type, so a bare setOneAppImg(null) is ambiguous in Java and will
	 * not compile. Callers must pass a typed value.
	 */
	public void setOneAppImg(String imageUrl){
		
		if(imageUrl!=null){
			mOneAppImgView.setImageUrl(imageUrl);
		}
		
	}
	
	public void setTwoAppImg(String imageUrl){
		
		if(imageUrl!=null){
			mTwoAppImgView.setImageUrl(imageUrl);
		}
		
	}
	
	public void setThreeAppImg(String imageUrl){
		
		if(imageUrl!=null){
			mThreeAppImgView.setImageUrl(imageUrl);
		}
		
	}
	
	public void setFourAppImg(String imageUrl){
		
		if(imageUrl!=null){
			mFourAppImgView.setImageUrl(imageUrl);
		}
		
	}
	
	public void setFiveAppImg(String imageUrl){
		
		if(imageUrl!=null){
			mFiveAppImgView.setImageUrl(imageUrl);
		}
		
	}
	
	public void setSixAppImg(String imageUrl){
		
		if(imageUrl!=null){
			mSixAppImgView.setImageUrl(imageUrl);
		}
		
	}
	
	public void setSevenAppImg(String imageUrl){
		
		if(imageUrl!=null){
			mSevenAppImgView.setImageUrl(imageUrl);
		}
		
	}
	
	public void setEightAppImg(String imageUrl){
		
		if(imageUrl!=null){
			mEightAppImgView.setImageUrl(imageUrl);
		}
		
	}

	
	
	/**
	 * true hides the secondary layout and the instruction image with GONE, so they give up their
	 * space; false shows both again. No other state is kept, so the last call decides.
	 */
	public void setDisplayOneLine(boolean isOneLine){
		
		if(isOneLine){
			mTwoLineDisplayAppLayout.setVisibility(View.GONE);
			mInstructionsImg.setVisibility(View.GONE);
		}else{
			mTwoLineDisplayAppLayout.setVisibility(View.VISIBLE);
			mInstructionsImg.setVisibility(View.VISIBLE);
		}
		
	}
	
	
	/**
	 * Sets the drawable as the main layout's background, and null removes the background. Any
	 * exception is caught and logged, so the method returns normally.
	 */
	public void setDisplayWallpaper(Drawable wallpaperImg){
		
		try {
			mDiyLauncherMainLayout.setBackgroundDrawable(wallpaperImg);
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.e(TAG, "diydev-setDisplayWallpaper e="+e.toString());
		}
		
	}
	

}
