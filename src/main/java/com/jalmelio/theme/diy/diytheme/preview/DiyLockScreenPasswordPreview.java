/*
 * Shows a preview of a numeric lock-screen keypad with ten keys over a wallpaper. onFinishInflate
 * binds a background layout and a label for each key. Each public setter then applies one style to
 * all ten keys together: background drawable, label text, colour and typeface. Labels come from an
 * array in the order one through nine, then zero. All setters use views bound in onFinishInflate,
 * so they must run after inflation.
 */
package com.jalmelio.theme.diy.diytheme.preview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmelio.theme.diy.R;
import com.jalmelio.theme.diy.utils.MXLog;

/**
 * 锁屏密码预览
 */
public class DiyLockScreenPasswordPreview extends RelativeLayout {

	private static final String TAG = "DiyLockScreenPasswordPreview";
	
	//锁屏密码对应数字INDEX
	private static final int ONE_INDEX=0;
	private static final int TWO_INDEX=1;
	private static final int THREE_INDEX=2;
	private static final int FOUR_INDEX=3;
	private static final int FIVE_INDEX=4;
	private static final int SIX_INDEX=5;
	private static final int SEVEN_INDEX=6;
	private static final int EIGHT_INDEX=7;
	private static final int NINE_INDEX=8;
    /**
     * Zero takes the last slot, so a full label array needs ten entries with index 9 holding the
     * zero key's label.
     */
    private static final int ZERO_INDEX=9;
	
	//预览主Layout
	private RelativeLayout mMainLayout;
	
    //解锁界面背景Layout
	private RelativeLayout mPasswordOneLayut;
	private RelativeLayout mPasswordTwoLayut;
	private RelativeLayout mPasswordThreeLayut;
	private RelativeLayout mPasswordFourLayut;
	private RelativeLayout mPasswordFiveLayut;
	private RelativeLayout mPasswordSixLayut;
	private RelativeLayout mPasswordSevenLayut;
	private RelativeLayout mPasswordEigntLayut;
	private RelativeLayout mPasswordNineLayut;
	private RelativeLayout mPasswordZeroLayut;
	
    //解锁预览数字TxtView
	private TextView mPasswordOneTxt;
	private TextView mPasswordTwoTxt;
	private TextView mPasswordThreeTxt;
	private TextView mPasswordFourTxt;
	private TextView mPasswordFiveTxt;
	private TextView mPasswordSixTxt;
	private TextView mPasswordSevenTxt;
	private TextView mPasswordEightTxt;
	private TextView mPasswordNineTxt;
	private TextView mPasswordZeroTxt;
	
    private Context mContext;
    
    public DiyLockScreenPasswordPreview(Context context,AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
	}
		
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();		
		MXLog.d(TAG, "devlog-onFinishInflate");
		
		// Every field used by the setters is assigned here. Until this runs they are null.
		initView();
	}	

	private void initView(){
		mMainLayout=(RelativeLayout) findViewById(R.id.diy_lock_screen_password_preview_main_layout);
		
		mPasswordOneLayut=(RelativeLayout)findViewById(R.id.diy_lock_screen_password_preview_one_layout);
		mPasswordTwoLayut=(RelativeLayout)findViewById(R.id.diy_lock_screen_password_preview_two_layout);
		mPasswordThreeLayut=(RelativeLayout)findViewById(R.id.diy_lock_screen_password_preview_three_layout);
		mPasswordFourLayut=(RelativeLayout)findViewById(R.id.diy_lock_screen_password_preview_four_layout);
		mPasswordFiveLayut=(RelativeLayout)findViewById(R.id.diy_lock_screen_password_preview_five_layout);
		mPasswordSixLayut=(RelativeLayout)findViewById(R.id.diy_lock_screen_password_preview_six_layout);
		mPasswordSevenLayut=(RelativeLayout)findViewById(R.id.diy_lock_screen_password_preview_seven_layout);
		mPasswordEigntLayut=(RelativeLayout)findViewById(R.id.diy_lock_screen_password_preview_eight_layout);
		mPasswordNineLayut=(RelativeLayout)findViewById(R.id.diy_lock_screen_password_preview_nine_layout);
		mPasswordZeroLayut=(RelativeLayout)findViewById(R.id.diy_lock_screen_password_preview_zero_layout);
	
		mPasswordOneTxt=(TextView)findViewById(R.id.diy_lock_screen_password_preview_one_txt);
		mPasswordTwoTxt=(TextView)findViewById(R.id.diy_lock_screen_password_preview_two_txt);
		mPasswordThreeTxt=(TextView)findViewById(R.id.diy_lock_screen_password_preview_three_txt);
		mPasswordFourTxt=(TextView)findViewById(R.id.diy_lock_screen_password_preview_four_txt);
		mPasswordFiveTxt=(TextView)findViewById(R.id.diy_lock_screen_password_preview_five_txt);
		mPasswordSixTxt=(TextView)findViewById(R.id.diy_lock_screen_password_preview_six_txt);
		mPasswordSevenTxt=(TextView)findViewById(R.id.diy_lock_screen_password_preview_seven_txt);
		mPasswordEightTxt=(TextView)findViewById(R.id.diy_lock_screen_password_preview_eight_txt);
		mPasswordNineTxt=(TextView)findViewById(R.id.diy_lock_screen_password_preview_nine_txt);
		mPasswordZeroTxt=(TextView)findViewById(R.id.diy_lock_screen_password_preview_zero_txt);
	}
	
    /**
     * 设置锁屏密码按钮背景
     */
	public void setDecorateBackGround(Drawable backDrawable){
		// A null drawable leaves every key's background unchanged. Otherwise all ten keys get the
		// same drawable instance.
		if(backDrawable!=null){
			mPasswordOneLayut.setBackgroundDrawable(backDrawable);
			mPasswordTwoLayut.setBackgroundDrawable(backDrawable);
			mPasswordThreeLayut.setBackgroundDrawable(backDrawable);
			mPasswordFourLayut.setBackgroundDrawable(backDrawable);
			mPasswordFiveLayut.setBackgroundDrawable(backDrawable);
			mPasswordSixLayut.setBackgroundDrawable(backDrawable);
			mPasswordSevenLayut.setBackgroundDrawable(backDrawable);
			mPasswordEigntLayut.setBackgroundDrawable(backDrawable);
			mPasswordNineLayut.setBackgroundDrawable(backDrawable);
			mPasswordZeroLayut.setBackgroundDrawable(backDrawable);			
		}
	}
	
    /**
     * 设置解锁预览上按键的显示内容
     */
    public void setLockScreenNumText(String[] passwords){
    	// An array shorter than ten throws part-way through, and the exception is caught. For
    	// example, with length 4 only keys one to four change, while five to zero keep their old
    	// text. A null array changes nothing, and entries past index 9 are ignored.
    	try{
			mPasswordOneTxt.setText(passwords[ONE_INDEX]);
			mPasswordTwoTxt.setText(passwords[TWO_INDEX]);
			mPasswordThreeTxt.setText(passwords[THREE_INDEX]);
			mPasswordFourTxt.setText(passwords[FOUR_INDEX]);
			mPasswordFiveTxt.setText(passwords[FIVE_INDEX]);
			mPasswordSixTxt.setText(passwords[SIX_INDEX]);
			mPasswordSevenTxt.setText(passwords[SEVEN_INDEX]);
			mPasswordEightTxt.setText(passwords[EIGHT_INDEX]);
			mPasswordNineTxt.setText(passwords[NINE_INDEX]);
			mPasswordZeroTxt.setText(passwords[ZERO_INDEX]);
    	}catch(Exception e){
    		e.printStackTrace();
    		MXLog.e(TAG, "devlog-setLockScreenNumText e="+e.toString());
    	}
    }
    
    /**
     * 设置解锁预览背景图片
     */
	public void setDisplayWallpaper(Drawable wallpaperImg) {
		// A null drawable leaves the current background unchanged.
		if (wallpaperImg != null) {
			mMainLayout.setBackgroundDrawable(wallpaperImg);
		}
	}
	
    /**
     * 设置字符显示颜色
     */
	public void setNumLockTextColor(String color){
		// The string is parsed as given, so it must already include '#'. An invalid value throws
		// on the first key, leaving every key's colour unchanged, and is logged at debug level.
		try{
			mPasswordOneTxt.setTextColor(Color.parseColor(color));
			mPasswordTwoTxt.setTextColor(Color.parseColor(color));
			mPasswordThreeTxt.setTextColor(Color.parseColor(color));
			mPasswordFourTxt.setTextColor(Color.parseColor(color));
			mPasswordFiveTxt.setTextColor(Color.parseColor(color));
			mPasswordSixTxt.setTextColor(Color.parseColor(color));
			mPasswordSevenTxt.setTextColor(Color.parseColor(color));
			mPasswordEightTxt.setTextColor(Color.parseColor(color));
			mPasswordNineTxt.setTextColor(Color.parseColor(color));
			mPasswordZeroTxt.setTextColor(Color.parseColor(color));
		}catch(Exception e){
			e.printStackTrace();
			MXLog.d(TAG, "devlog-setNumLockTextColor e="+e.toString());
		}
	}
	
    /**
     * 设置锁屏密码数字样式
     */
    public void setLockScreenNumLockTextTypeFace(Typeface fontTypeFace){
		// A null typeface is ignored, so every key keeps its current font.
		if(fontTypeFace!=null){
			mPasswordOneTxt.setTypeface(fontTypeFace);
			mPasswordTwoTxt.setTypeface(fontTypeFace);
			mPasswordThreeTxt.setTypeface(fontTypeFace);
			mPasswordFourTxt.setTypeface(fontTypeFace);
			mPasswordFiveTxt.setTypeface(fontTypeFace);
			mPasswordSixTxt.setTypeface(fontTypeFace);
			mPasswordSevenTxt.setTypeface(fontTypeFace);
			mPasswordEightTxt.setTypeface(fontTypeFace);
			mPasswordNineTxt.setTypeface(fontTypeFace);
			mPasswordZeroTxt.setTypeface(fontTypeFace);			
		}		    	
    }
}
