/*
 * Shows the editable unlock text inside a box that grows or shrinks as the user drags a handle
 * image sideways, and stores the text and the scale in the two manager singletons. When inflation
 * finishes, the view looks up its children, loads the saved text, and attaches a text watcher and
 * a touch listener. Drag steps add up into one running offset, which the lock screen manager turns
 * into a scale. The public setters need the children found at inflation, and setPreviewMode stops
 * the statistics event.
 */
package com.jalmelio.theme.diy.diytheme.lockscreen;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalmelio.theme.diy.R;
import com.jalmelio.theme.diy.diytheme.DiyThemeManger;
import com.jalmelio.theme.diy.statistic.StatisticsAgent;
import com.jalmelio.theme.diy.utils.MXLog;

public class DiyThemeUnlockView extends RelativeLayout {
	
	//定义常量
	private static final String TAG="DiyThemeUnlockView";
	
	
	//定义变量
	private boolean mIsPreviewMode = false;
	private Context mContext;
	private DiyThemeLockScreenManger mDiyThemeLockScreenManger;
	private DiyThemeManger mDiyThemeManger;
	private RelativeLayout mUnlockScreenMainLayout,mUnlockRectLayout,mUnlockTextRectLayout;
	private EditText mUnlockText;
	private ImageView mZoomImg;
	private int mOriginalTop,mOriginalLeft,mOriginalRight,mOriginalBottom;     //用来记录控件的初始t,l,r,b
	/**
	 * Last raw screen point seen on the handle. Each move measures from here and then overwrites
	 * it, so zoomView gets only the step since the previous event.
	 */
	protected int mTounchPointLastX,mTounchPointLastY;                          //用来记录手指触摸点最后的位置
	private int mWidthBeforeScaled,mHeightBeforeScaled;                         //用来记录scale之前的宽度和高度
	/**
	 * Running sum of horizontal steps in pixels. Nothing resets it, so a new drag continues from
	 * the last total: moves of +10, +15 and -5 leave it at 20. Vertical steps are ignored.
	 */
	private int mMove = 0;
	
	

	public DiyThemeUnlockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mDiyThemeLockScreenManger = DiyThemeLockScreenManger.getInstance(mContext);
		mDiyThemeManger = DiyThemeManger.getInstance(mContext);
	}

	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();
		MXLog.d(TAG,"diydev-onFinishInflate");
		
		// Children can only be found after inflation finishes, so every public setter must run
		// after this call.
		initView();
		
	}


	private void initView() {
		
		mUnlockScreenMainLayout = (RelativeLayout)findViewById(R.id.diy_theme_unlock_display_view);
		mUnlockRectLayout = (RelativeLayout)findViewById(R.id.diy_theme_unlock_layout);
		mUnlockTextRectLayout = (RelativeLayout)findViewById(R.id.diy_theme_unlock_text_rect);
		initUnlockText();
		initZoomImg();
		
	}


	private void initUnlockText() {
		
		mUnlockText = (EditText)findViewById(R.id.diy_theme_unlock_context_edit);
		// Starts at the manager's normal size rather than the saved one;
		// setUnlockViewVisibility(VISIBLE) applies the saved size later.
		mUnlockText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DiyThemeLockScreenManger.sDiyUnlockTextNormalSize);
		setUnlockText(mDiyThemeManger.getUnlockText());
		// Attached after the first setUnlockText, so loading the saved text does not echo back or
		// report an event. Later setText calls, such as the one in setUnlockViewVisibility, do
		// fire it.
		mUnlockText.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				String unLockContext = s.toString();
				// Every edit is stored, including one that empties the field.
				mDiyThemeLockScreenManger.setUnlockTxt(unLockContext);
				MXLog.d(TAG, "diydev-afterTextChanged dddd unLockContext="+unLockContext);
				
				// Preview mode skips only the event; the text is still stored.
				if(!mIsPreviewMode){
					StatisticsAgent.onEvent("APP_DIY_Locker_Unlock_Content_BLY");
				}
				
			}
			
		});
		
	}


	private void initZoomImg() {

		
		mZoomImg = (ImageView)findViewById(R.id.diy_theme_unlock_zoom_img);
		mZoomImg.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int action = event.getAction();
				MXLog.d(TAG, "diydev-mZoomImg bbbb action="+action);
				
				switch(action){
				
					case MotionEvent.ACTION_DOWN:
						mOriginalLeft = v.getLeft();
						mOriginalRight = v.getRight();
						mOriginalTop = v.getTop();
						mOriginalBottom = v.getBottom();
						// Raw coordinates stay stable while the scaled box shifts under the
						// finger.
						mTounchPointLastX = (int) event.getRawX();
						mTounchPointLastY = (int) event.getRawY();
						break;
						
					case MotionEvent.ACTION_MOVE:
						// Example: last x=100 and new x=112 give moveX=12, and 112 then becomes
						// the new base.
						int moveX = (int) event.getRawX() - mTounchPointLastX;
						int moveY = (int) event.getRawY() - mTounchPointLastY;
						zoomView(moveX, moveY);
						mTounchPointLastX = (int) event.getRawX();
						mTounchPointLastY = (int) event.getRawY();
						
						break;
				}
				
				invalidate();
				// Consuming every event, including the down, keeps the move stream coming here. Up
				// and any other action change nothing.
				return true;
			}
			
		});
		
		
	}
	
	
	
	private void zoomView(int moveX, int moveY) {
		
		MXLog.d(TAG,"diydev-zoomView gggg begin moveX= "+moveX+" moveY="+moveY);
		mMove += moveX;
		float scale = mDiyThemeLockScreenManger.getUnlockFontZoomScale(mMove);
		MXLog.d(TAG,"diydev-zoomView gggg end moveX= "+moveX+" moveY="+moveY+" scale="+scale);
		// The scale is applied to the view first and then saved to both managers, so the display
		// and the stored values agree after each step.
		setUnlockView(scale);
		mDiyThemeLockScreenManger.setUnlockTextZoomScale(scale);
		mDiyThemeManger.setUnlockTextSize(scale);
		
	}
	
	public void setUnlockView(float scale){
		
		// Equal scale on both axes, applied as a drawing transform, so the box's layout size stays
		// the same.
		mUnlockRectLayout.setScaleX(scale);
		mUnlockRectLayout.setScaleY(scale);
		
	}
	
	public void setUnlockText(String text){
		
		mUnlockText.setText(text);
		
	}
	
	public void setUnlockViewVisibility(int visibility){
		
		mUnlockScreenMainLayout.setVisibility(visibility);
		// Only VISIBLE reloads the text, scale and text size from the managers, so changes made
		// elsewhere show when the view reappears.
		if(visibility==View.VISIBLE){
			setUnlockText(mDiyThemeManger.getUnlockText());
			setUnlockView(mDiyThemeLockScreenManger.getUnlockTextZoomScale());
			mUnlockText.setTextSize(TypedValue.COMPLEX_UNIT_PX,mDiyThemeManger.getUnlockTextSize());
		}
		
	}
	
	public void setUnlockZoomImgVisibility(int visibility){
		
		
		mZoomImg.setVisibility(visibility);
		
		
	}
	
	
	public void hideUnlockBackGround(){
		
		mUnlockTextRectLayout.setBackgroundResource(R.drawable.diy_theme_preview_transparent_bk);
		
	}


	public void setPreviewMode(){
		// One-way switch; nothing here sets it back to false.
		mIsPreviewMode = true;
	}

}
