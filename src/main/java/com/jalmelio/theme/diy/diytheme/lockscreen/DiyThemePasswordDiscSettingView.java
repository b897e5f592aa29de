/*
 * Builds the lock-screen password disc editor: ten digit boxes, each an EditText inside its own
 * background layout, plus a three-tab panel for decoration, font and color. Typing in a box stores
 * its text in DiyThemeLockScreenManger, reapplies the current font and moves focus to the next
 * box. Decoration backgrounds and font files load on worker threads. Each load posts a 4000 ms
 * timeout message, and the inner Handler races it against the matching completion message while a
 * wait overlay covers the screen. Tab choices are held in the Tmp fields until dismissPopWindow
 * commits them or dismissPopWindowWithoutSaving reapplies the committed ones. The tab panel is
 * built only when decorate page 1 reaches PasswordSettingListener, and font pages from
 * FontListener are merged into it.
 */
package com.jalmelio.theme.diy.diytheme.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelio.common.utils.NetUtils;
import com.jalmelio.theme.diy.R;
import com.jalmelio.theme.diy.diytheme.DiyThemeMainActivity;
import com.jalmelio.theme.diy.diytheme.DiyThemeManger;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeFontItem;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeLockScreenDecorateItem;
import com.jalmelio.theme.diy.diytheme.interfaces.IDiyFontUiListener;
import com.jalmelio.theme.diy.diytheme.interfaces.IDiyOnItemClickListener;
import com.jalmelio.theme.diy.diytheme.interfaces.IDiyTabRecyclerViewLoadListener;
import com.jalmelio.theme.diy.diytheme.lockscreen.interfaces.IDiyLockScreenUiListener;
import com.jalmelio.theme.diy.diytheme.lockscreen.interfaces.IDiyPasswordSettingUiListener;
import com.jalmelio.theme.diy.diytheme.lockscreen.interfaces.IDiyThemePasswordSettingListener;
import com.jalmelio.theme.diy.diytheme.utils.DiyThemeConstants;
import com.jalmelio.theme.diy.diytheme.utils.DiyThemeUtils;
import com.jalmelio.theme.diy.diytheme.utils.DiyViewAnimation;
import com.jalmelio.theme.diy.diytheme.view.DiyTabStylePopView;
import com.jalmelio.theme.diy.diytheme.view.adapter.DiyPopWindowColorAdapter;
import com.jalmelio.theme.diy.diytheme.view.adapter.DiyPopWindowFontAdapter;
import com.jalmelio.theme.diy.diytheme.view.adapter.DiyPopWindowImgAdapter;
import com.jalmelio.theme.diy.diytheme.view.interfaces.IDiyThemeTabStyleViewListener;
import com.jalmelio.theme.diy.statistic.StatisticsAgent;
import com.jalmelio.theme.diy.utils.MXLog;
import com.jalmelio.theme.diy.utils.TmToast;

import java.util.ArrayList;
import java.util.List;

public class DiyThemePasswordDiscSettingView extends RelativeLayout {
	private static final String TAG = "DiyThemePasswordDiscSettingView";

	/**
	 * Root of the editor. setDiyPasswordDiscSettingViewVisibility toggles it, isViewDisplaying
	 * reads it, and setDisplayWallpaper paints its background.
	 */
	private RelativeLayout mDiyPasswordDisplayView;
	/**
	 * Overlay shown while a font or decoration loads. The completion or timeout message hides it.
	 */
	private RelativeLayout mPasswordSettingWaitLayout;
	private RelativeLayout mHeadCancelLayout;
	private RelativeLayout mHeadSavelLayout;
	private ImageView mSetCancelImgView;
	private TextView mSetConfirmTextView;
	private RelativeLayout mPasswordDiscSettingHeadView;
	/**tab样式View*/
	private DiyTabStylePopView mDiyThemeTabStyleView;
	/**
	 * Holds the tab panel. It starts GONE, initPopView animates it in and the dismiss methods
	 * animate it out; its visibility is what isDisplayTabStyleView reports.
	 */
	private View mTabLayoutContainer;
	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the view.
	 * Worker threads post here so UI changes run on that thread.
	 */
	private DiyThemePasswordSettingHander mDiyThemePasswordSettingHander;
	private DiyThemeLockScreenManger mDiyThemeLockScreenManger;
	/**
	 * The ten background layouts that setDecorateBackGround paints with the decoration drawable.
	 */
	private RelativeLayout mOneNumberLayout;
	private RelativeLayout mTwoNumberLayout;
	private RelativeLayout mThreeNumberLayout;
	private RelativeLayout mFourNumberLayout;
	private RelativeLayout mFiveNumberLayout;
	private RelativeLayout mSixNumberLayout;
	private RelativeLayout mSevenNumberLayout;
	private RelativeLayout mEightNumberLayout;
	private RelativeLayout mNineNumberLayout;
	private RelativeLayout mZeroNumberLayout;
	/**
	 * The ten digit boxes, in the order given by ONE_EDIT_INDEX (0) through ZERO_EDIT_INDEX (9).
	 */
	private EditText mOneEditText;
	private EditText mTwoEditText;
	private EditText mThreeEditText;
	private EditText mFourEditText;
	private EditText mFiveEditText;
	private EditText mSixEditText;
	private EditText mSevenEditText;
	private EditText mEightEditText;
	private EditText mNineEditText;
	private EditText mZeroEditText;
	/**动画*/
    private DiyViewAnimation mDiyViewAnimation;
	private IDiyThemePasswordSettingListener mIDiyThemePasswordSettingListener;
	
	/**
	 * Tab order 0 decorate, 1 font, 2 color. It must match the order adapters are added in
	 * PasswordSettingListener and the order of getTabTitles, getTabImgs, getTabDisplayColumns and
	 * the totalPages array.
	 */
	private static final int TAB_NUM = 3;//tab个数
	private static final int TAB_DECORATE_INDEX = 0;//装饰的编号
	private static final int TAB_FONT_INDEX = 1;//字体
	private static final int TAB_COLOR_INDEX = 2;//颜色	
	private static final int TAB_POP_WINDOW_HEIGHT = 800;
	
	private List<DiyThemeLockScreenDecorateItem> mDiyThemeLockScreenDecorateItems = new ArrayList<DiyThemeLockScreenDecorateItem>();
	private List<DiyThemeFontItem> mDiyFontsItems = new ArrayList<DiyThemeFontItem>();
	private List<RecyclerView.Adapter> mTabPopWindowAdapters = new ArrayList<RecyclerView.Adapter>();
	
	private static final int DECORATE_DISPLAY_COLUMN = 3;
	private static final int FONT_DISPLAY_COLUMN = 3;
	private static final int COLOR_DISPLAY_COLUMN = 5;
	
	/**
	 * Each load has a complete/timeout pair. The complete handler removes the pending timeout, and
	 * if the timeout fires first the overlay is hidden and a failure toast is shown.
	 */
	private static final int MSG_DIV_DECORATE_COMPLETE = 10;//装饰仿更换背景成功
	private static final int MSG_DIV_DECORATE_TIME_OUT = 11;//装饰仿更换背景超时
	private static final int MSG_DIY_LOAD_FONT_FILE_COMPLETE = 12;//字体文件下载完成
	private static final int MSG_DIY_LOAD_FONT_FILE_TILE_TIME_OUT = 13;//字体文件下载超时
	
	/**
	 * Time in milliseconds a font or decoration load may take before the timeout message fires.
	 */
	private static final int DIY_TIME_OUT_DELAY= 4 * 1000;//超时时间
	private static final int DIY_LOADED_TAB_RES_TIME_OUT_DELAY= 1 * 1000;//加载数据时间
	/**第一次请求默认为第一页*/
	private static final int FRIST_PAGE_INDEX = 1;
	
	/**
	 * Set from each non-empty font page. It stays 0 if no font page has arrived before initPopView
	 * runs.
	 */
	private int mFontTotalPage = 0;//字体类型总页数
	
	/**
	 * While true, the statistics events for digit edits and font changes are skipped.
	 */
	private boolean mIsPreviewMode = false;//是否为预览模式
	
	/**装饰适配器*/
	private DiyPopWindowImgAdapter mDiyDecorateAdapter;
	private DiyPopWindowFontAdapter mDiyPopWindowFontAdapter;
	
	/**
	 * Box positions passed to setNumberLockTxt and transmitFocus; 9 is the last box.
	 */
	private static final int ONE_EDIT_INDEX = 0;
	private static final int TWO_EDIT_INDEX = 1;
	private static final int THREE_EDIT_INDEX = 2;
	private static final int FOUR_EDIT_INDEX = 3;
	private static final int FIVE_EDIT_INDEX = 4;
	private static final int SIX_EDIT_INDEX = 5;
	private static final int SEVEN_EDIT_INDEX = 6;
	private static final int EIGHT_EDIT_INDEX = 7;
	private static final int NINE_EDIT_INDEX  = 8;
	private static final int ZERO_EDIT_INDEX = 9;
	
	/**
	 * Committed font. The value "normal" makes changeFont apply Typeface.DEFAULT without starting
	 * a load.
	 */
	private String mSelectedFontId = "normal";
	private String mSelectedFontIdTmp = "normal";//字体预览时记录的字体id
	
	/**
	 * -1 means no choice: selectedDecorate(-1) restores the default background and
	 * selectedColor(-1) sets white text.
	 */
	private int mSelectedDecorateIndex = -1;
	private int mSelectedDecorateIndexTmp = -1;
	private int mSelectedColorIndex = -1;
	private int mSelectedColorIndexTmp = -1;
	/**
	 * Half of this height becomes the tab panel height in initPopView.
	 */
	private int mScreenHeight;
	
	private DiyThemeManger mDiyThemeManger;
	private Context mContext;
	
	/**
	 * Registers the font listener with DiyThemeManger and the password and number-lock listeners
	 * with DiyThemeLockScreenManger, then creates the handler that their callbacks post to.
	 */
	public DiyThemePasswordDiscSettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mScreenHeight = this.getResources().getDisplayMetrics().heightPixels;	
		mDiyThemeManger = DiyThemeManger.getInstance(mContext);
		mDiyThemeManger.setLockScreenPasswordFontUiListener(new FontListener());
		mDiyViewAnimation = new DiyViewAnimation();
		initDiyThemeLockScreenManger();
		mDiyThemePasswordSettingHander = new  DiyThemePasswordSettingHander();
	}

	/**
	 * Only the number-lock font callback acts. It posts MSG_DIY_LOAD_FONT_FILE_COMPLETE, so the
	 * typeface is applied on the handler's thread whatever thread calls it.
	 */
	private void initDiyThemeLockScreenManger() {
	        mDiyThemeLockScreenManger = DiyThemeLockScreenManger.getInstance(mContext);
	        mDiyThemeLockScreenManger.setIDiyPasswordSettingUiListener(new PasswordSettingListener());
	        mDiyThemeLockScreenManger.setIDiyLockScreenNumLockUiListener(
	        		new IDiyLockScreenUiListener() {
						
						@Override
						public void loadedNumLockFontFile() {
							mDiyThemePasswordSettingHander.sendEmptyMessage(MSG_DIY_LOAD_FONT_FILE_COMPLETE);
						}

						@Override
						public void loadedUnLockFontFile() {
						}
					});	
	}
	
	/**
	 * Child views exist only after inflation finishes, so every findViewById lookup waits until
	 * here.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		MXLog.d(TAG, "devx-onFinishInflate");
		initView();
	}



	/**
	 * The header layouts are looked up before initCancelImgView and initConfirmTxtView attach
	 * click listeners to them. The tab container starts hidden until decorate page 1 arrives.
	 */
	private void initView() {
		initTabPopView();
		initWaitLayout();
		mHeadCancelLayout = (RelativeLayout) findViewById(R.id.diy_password_head_cancel_layout);
		mHeadSavelLayout = (RelativeLayout) findViewById(R.id.diy_password_head_confirm_layout);
		mDiyPasswordDisplayView = (RelativeLayout) findViewById(R.id.diy_password_set_display_main_layout);
		mPasswordDiscSettingHeadView = (RelativeLayout) findViewById(R.id.diy_password_set_display_head_view);
		mTabLayoutContainer = findViewById(R.id.diy_theme_password_disc_setting_tablayout_container);
		mTabLayoutContainer.setVisibility(GONE);
		initNumberLayout();//初始化数字区域layout
		initNumberEditText();
		initCancelImgView();
		initConfirmTxtView();
	}


	/**
	 * The reload button asks again for page 1 of fonts and decorations. Their answers come back
	 * through FontListener and PasswordSettingListener.
	 */
	private void initTabPopView() {
		/**tab弹窗事件*/
		mDiyThemeTabStyleView = (DiyTabStylePopView) findViewById(R.id.diy_password_set_tab_view);
		mDiyThemeTabStyleView.setCloseVisibility(View.GONE);
		 mDiyThemeTabStyleView.setDiyThemeTabStyleViewListener(new IDiyThemeTabStyleViewListener() {

			@Override
			public void reloadBtnOnClick() {
				MXLog.d(TAG, "devx-reloading");
				mDiyThemeManger.requestFontRes(FRIST_PAGE_INDEX, DiyThemeManger.FONT_LOCK_SCREEN_PASSWORD_SETTING_INDEX);
				mDiyThemeLockScreenManger.requestLockScreenDecorate(FRIST_PAGE_INDEX);//装饰请求
			}
		});
	}


	/**
	 * The otherwise empty click listener makes the overlay clickable, so while it is visible it
	 * takes taps meant for the boxes and tabs beneath it.
	 */
	private void initWaitLayout() {
		mPasswordSettingWaitLayout = (RelativeLayout) findViewById(R.id.diy_theme_lock_screen_password_set_wait_layout);
		mPasswordSettingWaitLayout.setVisibility(View.GONE);
		mPasswordSettingWaitLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MXLog.d(TAG, "devx-mPasswordSettingWaitLayout onClick");
			}
		});
	}

	/**
	 * 初始化数字layout布局
	 */
	private void initNumberLayout() {
		mOneNumberLayout = (RelativeLayout) findViewById(R.id.diy_password_set_display_one_layout);
		mTwoNumberLayout = (RelativeLayout) findViewById(R.id.diy_password_set_display_two_layout);
		mThreeNumberLayout = (RelativeLayout) findViewById(R.id.diy_password_set_display_three_layout);
		
		mFourNumberLayout = (RelativeLayout) findViewById(R.id.diy_password_set_display_four_layout);
		mFiveNumberLayout = (RelativeLayout) findViewById(R.id.diy_password_set_display_five_layout);
		mSixNumberLayout = (RelativeLayout) findViewById(R.id.diy_password_set_display_six_layout);
		
		mSevenNumberLayout = (RelativeLayout) findViewById(R.id.diy_password_set_display_seven_layout);
		mEightNumberLayout = (RelativeLayout) findViewById(R.id.diy_password_set_display_eight_layout);
		mNineNumberLayout = (RelativeLayout) findViewById(R.id.diy_password_set_display_nine_layout);
		mZeroNumberLayout = (RelativeLayout) findViewById(R.id.diy_password_set_display_zero_layout);
	}

	/**
	 * 初始化数字输入框
	 */
	private void initNumberEditText() {
		mOneEditText = (EditText) findViewById(R.id.diy_password_set_display_one_edit);
		setOneEditTextListener();
		
		mTwoEditText = (EditText) findViewById(R.id.diy_password_set_display_two_edit);
		setTwoEditTextListener();
		
		mThreeEditText = (EditText) findViewById(R.id.diy_password_set_display_three_edit);
		setThreeEditTextListener();
		
		mFourEditText = (EditText) findViewById(R.id.diy_password_set_display_four_edit);
		setFourEditTextListener();
		
		mFiveEditText = (EditText) findViewById(R.id.diy_password_set_display_five_edit);
		setFiveEditTextListener();
		
		mSixEditText = (EditText) findViewById(R.id.diy_password_set_display_six_edit);
		setSixEditTextListener();
		
		mSevenEditText = (EditText) findViewById(R.id.diy_password_set_display_seven_edit);
		setSevenEditTextListener();
		
		mEightEditText = (EditText) findViewById(R.id.diy_password_set_display_eight_edit);
		setEightEditTextListener();
		
		mNineEditText = (EditText) findViewById(R.id.diy_password_set_display_nine_edit);
		setNineEditTextListener();
		
		mZeroEditText = (EditText) findViewById(R.id.diy_password_set_display_zero_edit);
		setZeroEditTextListener();
	}

	
	/**
	 * All ten watchers act the same way and differ only in the index they pass. Each stores the
	 * text, reapplies the font, moves focus on and logs a statistics event unless in preview mode.
	 */
	private void setOneEditTextListener() {
		mOneEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				setNumLcokTxt(s, ONE_EDIT_INDEX);
				transmitFocus(s,ONE_EDIT_INDEX);
				if(!mIsPreviewMode){
					StatisticsAgent.onEvent("APP_DIY_Locker_Password_Content_BLY");
				}
			}
		});
	}
	
	/**
	 * 设置数字
	 * @param s
	 * @param editIndex
	 */
	private void setNumLcokTxt(Editable s,int editIndex) {
		String numTxt = s.toString();
		mDiyThemeLockScreenManger.setNumberLockTxt(editIndex, numTxt);
		String fontId = mDiyThemeLockScreenManger.getNumberLockFont();//再次设置字体
		if(fontId != null && !fontId.isEmpty()){
			changeFont(fontId);
		}
	}
	
	/**
	 * 改变字体
	 * @param fontId
	 */
	private void changeFont(final String fontId) {
		mPasswordSettingWaitLayout.setVisibility(View.VISIBLE);	
		mSelectedFontIdTmp = fontId;//缓存字体id
		if("normal".equals(fontId)){//默认
			setLockScreenNumLockTextTypeFace(Typeface.DEFAULT);
			mPasswordSettingWaitLayout.setVisibility(View.GONE);
		}else{
			if(!mIsPreviewMode){
				StatisticsAgent.onEvent("APP_DIY_Locker_Password_Font_BLY");
			}
			MXLog.d(TAG, "devx-changeFont fontId"+fontId);
			Thread onlineFontThread = new Thread(){
				@Override
				public void run() {
					mDiyThemeLockScreenManger.setNumberLockFont(fontId);
				}
			};
			onlineFontThread.setName("onlineFontThread");
			mDiyThemePasswordSettingHander.sendEmptyMessageDelayed(MSG_DIY_LOAD_FONT_FILE_TILE_TIME_OUT, DIY_TIME_OUT_DELAY);
			onlineFontThread.start();
			mDiyThemeTabStyleView.updateDisplayView(TAB_FONT_INDEX);
		}
	}

	/**
	 * 转移焦点
	 * @param s
	 * @param index
	 */
	private void transmitFocus(Editable s,int index) {
		try{
			if (s.toString().length() == 0) {
				return;
			}
			switch (index) {
			case ONE_EDIT_INDEX:
				mTwoEditText.setFocusable(true);
				mTwoEditText.requestFocus();
				mTwoEditText.setSelection(1);
				Selection.selectAll(mTwoEditText.getText());
				break;
			case TWO_EDIT_INDEX:
				mThreeEditText.setFocusable(true);
				mThreeEditText.requestFocus();
				mThreeEditText.setSelection(1);
				Selection.selectAll(mThreeEditText.getText());
				break;
			case THREE_EDIT_INDEX:
				mFourEditText.setFocusable(true);
				mFourEditText.requestFocus();
				mFourEditText.setSelection(1);
				Selection.selectAll(mFourEditText.getText());
				break;
			case FOUR_EDIT_INDEX:
				mFiveEditText.setFocusable(true);
				mFiveEditText.requestFocus();
				mFiveEditText.setSelection(1);
				Selection.selectAll(mFiveEditText.getText());
				break;
			case FIVE_EDIT_INDEX:
				mSixEditText.setFocusable(true);
				mSixEditText.requestFocus();
				mSixEditText.setSelection(1);
				Selection.selectAll(mSixEditText.getText());
				break;
			case SIX_EDIT_INDEX:
				mSevenEditText.setFocusable(true);
				mSevenEditText.requestFocus();
				mSevenEditText.setSelection(1);
				Selection.selectAll(mSevenEditText.getText());
				break;
			case SEVEN_EDIT_INDEX:
				mEightEditText.setFocusable(true);
				mEightEditText.requestFocus();
				mEightEditText.setSelection(1);
				Selection.selectAll(mEightEditText.getText());
				break;
			case EIGHT_EDIT_INDEX:
				mNineEditText.setFocusable(true);
				mNineEditText.requestFocus();
				mNineEditText.setSelection(1);
				Selection.selectAll(mNineEditText.getText());
				break;
			case NINE_EDIT_INDEX:
				mZeroEditText.setFocusable(true);
				mZeroEditText.requestFocus();
				mZeroEditText.setSelection(1);
				Selection.selectAll(mZeroEditText.getText());
				break;
			// Box 9 has no next box, so focus stays in it.
			case ZERO_EDIT_INDEX://最后一个保持原来的值不变
				break;
			default:
				MXLog.e(TAG, "devx-transmitFocus index="+index+" error index");
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
			MXLog.e(TAG, "devx-transmitFocus index="+index+" e="+e.toString());
		}
	}
	
	
	private void setTwoEditTextListener() {
		mTwoEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				setNumLcokTxt(s,TWO_EDIT_INDEX);
				transmitFocus(s,TWO_EDIT_INDEX);
				if(!mIsPreviewMode){
					StatisticsAgent.onEvent("APP_DIY_Locker_Password_Content_BLY");
				}
			}
		});
	}
	
	private void setThreeEditTextListener() {
		mThreeEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				setNumLcokTxt(s,THREE_EDIT_INDEX);
				transmitFocus(s,THREE_EDIT_INDEX);
				if(!mIsPreviewMode){
					StatisticsAgent.onEvent("APP_DIY_Locker_Password_Content_BLY");
				}
			}
		});
	}
	
	private void setFourEditTextListener() {
		mFourEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				setNumLcokTxt(s,FOUR_EDIT_INDEX);
				transmitFocus(s,FOUR_EDIT_INDEX);
				if(!mIsPreviewMode){
					StatisticsAgent.onEvent("APP_DIY_Locker_Password_Content_BLY");
				}
			}
		});
	}
	
	private void setFiveEditTextListener() {
		mFiveEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				setNumLcokTxt(s,FIVE_EDIT_INDEX);
				transmitFocus(s,FIVE_EDIT_INDEX);
				if(!mIsPreviewMode){
					StatisticsAgent.onEvent("APP_DIY_Locker_Password_Content_BLY");
				}
			}
		});
	}
	
	private void setSixEditTextListener() {
		mSixEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				setNumLcokTxt(s,SIX_EDIT_INDEX);
				transmitFocus(s,SIX_EDIT_INDEX);
				if(!mIsPreviewMode){
					StatisticsAgent.onEvent("APP_DIY_Locker_Password_Content_BLY");
				}
			}
		});
	}
	
	private void setSevenEditTextListener() {
		mSevenEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				setNumLcokTxt(s,SEVEN_EDIT_INDEX);
				transmitFocus(s,SEVEN_EDIT_INDEX);			
				if(!mIsPreviewMode){
					StatisticsAgent.onEvent("APP_DIY_Locker_Password_Content_BLY");
				}
			}
		});
	}
	
	private void setEightEditTextListener() {
		mEightEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				setNumLcokTxt(s,EIGHT_EDIT_INDEX);
				transmitFocus(s,EIGHT_EDIT_INDEX);
				if(!mIsPreviewMode){
					StatisticsAgent.onEvent("APP_DIY_Locker_Password_Content_BLY");
				}
			}
		});
	}
	
	private void setNineEditTextListener() {
		mNineEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				setNumLcokTxt(s,NINE_EDIT_INDEX);
				transmitFocus(s,NINE_EDIT_INDEX);
				if(!mIsPreviewMode){
					StatisticsAgent.onEvent("APP_DIY_Locker_Password_Content_BLY");
				}
			}
		});
	}
	
	private void setZeroEditTextListener() {
		mZeroEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				setNumLcokTxt(s,ZERO_EDIT_INDEX);
				transmitFocus(s,ZERO_EDIT_INDEX);
				if(!mIsPreviewMode){
					StatisticsAgent.onEvent("APP_DIY_Locker_Password_Content_BLY");
				}
			}
		});
	}

	/**
	 * The click listener is on the header layout that contains the image, not on the image view. A
	 * tap hides the keyboard and, only when a listener has been set, asks the host activity for
	 * the exit dialog. This requires the host to be DiyThemeMainActivity.
	 */
	private void initCancelImgView() {
		mSetCancelImgView = (ImageView) findViewById(R.id.diy_password_set_cancel_btn);
		mHeadCancelLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MXLog.d(TAG, "devx-mSetCancelImgView onClick");
				StatisticsAgent.onEvent("APP_DIY_Locker_Password_Cancel_BLY");
				dismissSoftInputFromWindow();
				if(null != mIDiyThemePasswordSettingListener){
					((DiyThemeMainActivity)getActivity()).showPasswordSettingExitDialog();
				}
			}
		});
	}
	
	/**
	 * Walks the ContextWrapper chain through getBaseContext until it finds an Activity. It returns
	 * null if the chain ends without one.
	 */
	private Activity getActivity() {
	    Context context = this.getContext();
	    while (context instanceof ContextWrapper) {
	        if (context instanceof Activity) {
	            return (Activity)context;
	        }
	        context = ((ContextWrapper)context).getBaseContext();
	    }
	    return null;
	}
	
	/**
	 * Saving copies the lock-screen manager's current color, font, font url, text and background
	 * into DiyThemeManger, then tells the listener, if one is set.
	 */
	private void initConfirmTxtView() {
		mSetConfirmTextView = (TextView) findViewById(R.id.diy_password_set_confirm_btn);
		mHeadSavelLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MXLog.d(TAG, "devx-mSetConfirmTextView onClick");
				StatisticsAgent.onEvent("APP_DIY_Locker_Password_Keep_BLY");
				dismissSoftInputFromWindow();
				/**
				 * 保存数值
				 */
				mDiyThemeManger.setLockScreenNumLock(mDiyThemeLockScreenManger.getNumberLockColor(), 
  					mDiyThemeLockScreenManger.getNumberLockFont(), 
  					mDiyThemeLockScreenManger.getNumberLockFontUrl(), 
  					mDiyThemeLockScreenManger.getNumberLockText(), 
  					mDiyThemeLockScreenManger.getNumberLockBackGround());
				if(null != mIDiyThemePasswordSettingListener){
					mIDiyThemePasswordSettingListener.setPasswordConfirm();
				}
			}
		});
	}
	
	/**
	 * Reports only the editor root's visibility, not the tab panel's.
	 */
	public boolean isViewDisplaying() {
		return mDiyPasswordDisplayView.getVisibility() == View.VISIBLE;
	}

	public void setPasswordSetListener(IDiyThemePasswordSettingListener listener) {
		mIDiyThemePasswordSettingListener = listener;
	}
	

	
	/**
	 * 保存当前的选择并关闭弹窗
	 */
	public void dismissPopWindow() {
		mSelectedFontId = mSelectedFontIdTmp;
		mSelectedDecorateIndex = mSelectedDecorateIndexTmp;
		mSelectedColorIndex = mSelectedColorIndexTmp;
		if(mTabLayoutContainer != null && mTabLayoutContainer.getVisibility()==View.VISIBLE){
			mDiyViewAnimation.doOutAnimation(mTabLayoutContainer);
		}
	}
	
	/**
	 * 取消设置
	 */
	public void dismissPopWindowWithoutSaving() {
		if(mTabLayoutContainer != null && mTabLayoutContainer.getVisibility()==View.VISIBLE){
			mDiyViewAnimation.doOutAnimation(mTabLayoutContainer);
		}
		changeFont(mSelectedFontId);
		selectedDecorate(mSelectedDecorateIndex);
		selectedColor(mSelectedColorIndex);
	}
	
	public boolean isDisplayTabStyleView() {
		return mTabLayoutContainer != null && mTabLayoutContainer.getVisibility()==View.VISIBLE;
	}
	
	/**
	 * Does not show the panel itself. It requests page 1 of fonts and decorations, and the panel
	 * animates in when decorate page 1 reaches PasswordSettingListener.
	 */
	public void showTabPopWindow(View parent) {
		MXLog.d(TAG, "devx- showTabPopWindow aaabbbb");
		mDiyThemeManger.requestFontRes(FRIST_PAGE_INDEX, DiyThemeManger.FONT_LOCK_SCREEN_PASSWORD_SETTING_INDEX);
		mDiyThemeLockScreenManger.requestLockScreenDecorate(FRIST_PAGE_INDEX);//装饰请求
	}
	
	/**
	 * Showing the editor reloads the saved background, marks the password page as current, focuses
	 * the first box and shows the keyboard. Hiding it only changes visibility.
	 */
	public void setDiyPasswordDiscSettingViewVisibility(int visibility) {
		MXLog.d(TAG, "devx-setDiyPasswordDiscSettingViewVisibility visibility="+visibility);
		mDiyPasswordDisplayView.setVisibility(visibility);
		if(visibility == View.VISIBLE){//显示
			StatisticsAgent.onEvent("APP_DIY_Locker_Password_BLY");
			initAllLayoutBg();
			mDiyThemeManger.setCurrentDisplayPage(DiyThemeConstants.PAGE_PASSWORD_SETTING);
			setEditSelection();
			displaySoftInputFromWindow(mOneEditText);
		}
	}

	/**
	 * 获取背景图片
	 */
	private void initAllLayoutBg() {
		Thread loadDecorateThread = new  Thread(){
			public void run() {
				mDiyThemePasswordSettingHander.sendEmptyMessageDelayed(MSG_DIV_DECORATE_TIME_OUT, DIY_TIME_OUT_DELAY);
		        String backGroundUrl = mDiyThemeManger.getLockScreenNumLockBackGround();
		        Drawable img = mDiyThemeLockScreenManger.getDisplayNumLockBackGroundImg(backGroundUrl);
		        Message msg = new Message();
		        msg.what = MSG_DIV_DECORATE_COMPLETE;
		        msg.obj = img;
		        mDiyThemePasswordSettingHander.sendMessage(msg);
		        mDiyThemeLockScreenManger.setNumberLockBackGround(backGroundUrl);
			};
		};
		loadDecorateThread.setName("loadDecorateThread");
		loadDecorateThread.start();
	}



	/**
	 * Puts the caret at the end of the first box. If the box has text, it selects all of it so
	 * typing replaces the digit.
	 */
	private void setEditSelection() {
		MXLog.d(TAG, "devx-setEditSelection 111111");
		mOneEditText.setFocusable(true);
		mOneEditText.setFocusableInTouchMode(true);
		mOneEditText.requestFocus();
		String oneText = mOneEditText.getText().toString();
		int i = oneText == null?0:oneText.length();
		mOneEditText.setSelection(i);
		String txt = mOneEditText.getText().toString();
		if(txt != null && !txt.isEmpty()){
			Selection.selectAll(mOneEditText.getText());
		}
	}
	
	/**
	 * Flag 0 asks for the keyboard without forcing it. Any exception is logged rather than thrown.
	 */
	private void displaySoftInputFromWindow(final EditText  editTxt){
		try{
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(editTxt, 0);
		}catch(Exception e){
			e.printStackTrace();
			MXLog.d(TAG, "devx-displaySoftInputFromWindow e= "+e.toString());
		}
	}
	
	/**
	 * Hides the keyboard through each box's window token. HIDE_NOT_ALWAYS leaves it open if the
	 * user explicitly opened it.
	 */
	private  void dismissSoftInputFromWindow(){
		try{
			MXLog.d(TAG, "devx-dismissSoftInputFromWindow bbbb");
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mOneEditText.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			imm.hideSoftInputFromWindow(mTwoEditText.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			imm.hideSoftInputFromWindow(mThreeEditText.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			imm.hideSoftInputFromWindow(mFourEditText.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			imm.hideSoftInputFromWindow(mFiveEditText.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			imm.hideSoftInputFromWindow(mSixEditText.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			imm.hideSoftInputFromWindow(mSevenEditText.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			imm.hideSoftInputFromWindow(mEightEditText.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			imm.hideSoftInputFromWindow(mNineEditText.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			imm.hideSoftInputFromWindow(mZeroEditText.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}catch(Exception e){
			e.printStackTrace();
			MXLog.d(TAG, "devx-dismissSoftInputFromWindow e= "+e.toString());
		}
	}
	
	/**
	 * Runs on the thread the handler was bound to, so the overlay, toasts and drawables are
	 * touched there, not on worker threads.
	 */
	class DiyThemePasswordSettingHander extends Handler{
		@Override
		public void handleMessage(Message msg) {
			MXLog.d(TAG, "devx-receive msg="+msg.what);
			super.handleMessage(msg);
		switch (msg.what) {
		// Removing the pending timeout stops a late failure toast after a load that succeeded.
		case MSG_DIV_DECORATE_COMPLETE://装饰背景更换成功
			if(mDiyThemePasswordSettingHander.hasMessages(MSG_DIV_DECORATE_TIME_OUT)){
				mDiyThemePasswordSettingHander.removeMessages(MSG_DIV_DECORATE_TIME_OUT);
			}
			Drawable img = (Drawable) msg.obj;
			// The same drawable is set on all ten digit boxes; without one they get the default.
			setDecorateBackGround(img != null ? img : getResources().getDrawable(R.drawable.diy_lock_screen_password_display_item_bk));
			mPasswordSettingWaitLayout.setVisibility(View.GONE);
			break;
		// A timeout does not stop the worker thread. A late completion can still arrive and apply
		// the drawable after this toast.
		case MSG_DIV_DECORATE_TIME_OUT://超时未更换成功
			mPasswordSettingWaitLayout.setVisibility(View.GONE);
			TmToast.Toast(mContext, mContext.getResources().getString(R.string.diy_pop_get_decorate_fail_msg), Toast.LENGTH_SHORT);
			break;
		// The pending font timeout is removed in receiveLoadedFontFileCompleteMsg.
		case MSG_DIY_LOAD_FONT_FILE_COMPLETE://加载数字锁的字体文件完成
			receiveLoadedFontFileCompleteMsg();
			break;
		case MSG_DIY_LOAD_FONT_FILE_TILE_TIME_OUT://字体文件加载超时
			mPasswordSettingWaitLayout.setVisibility(View.GONE);
			TmToast.Toast(mContext, mContext.getResources().getString(R.string.diy_pop_get_font_fail_msg), Toast.LENGTH_SHORT);
			break;

		default:
			MXLog.e(TAG, "devx-error msg="+msg.what);
			break;
		}
		}
	}

	/**
	 * A null wallpaper is ignored, and the previous background stays.
	 */
	public void setDisplayWallpaper(Drawable wallpaperImg) {
		if(wallpaperImg != null){
			mDiyPasswordDisplayView.setBackgroundDrawable(wallpaperImg);
		}
	}
	
	/**
	 * The one drawable passed in is set on all ten digit layouts.
	 */
	public void setDecorateBackGround(Drawable img) {
		mOneNumberLayout.setBackgroundDrawable(img);
		mTwoNumberLayout.setBackgroundDrawable(img);
		mThreeNumberLayout.setBackgroundDrawable(img);
		mFourNumberLayout.setBackgroundDrawable(img);
		mFiveNumberLayout.setBackgroundDrawable(img);
		mSixNumberLayout.setBackgroundDrawable(img);
		mSevenNumberLayout.setBackgroundDrawable(img);
		mEightNumberLayout.setBackgroundDrawable(img);
		mNineNumberLayout.setBackgroundDrawable(img);
		mZeroNumberLayout.setBackgroundDrawable(img);
	}

	/**
	 * Synchronized on the listener instance. An empty page shows the network error view. Page 1
	 * rebuilds the adapter list in tab order. Item lists fill only when empty, so repeated page-1
	 * replies from reload do not duplicate items. The decorate and font adapters are reused if
	 * they already exist, so their arguments are then ignored, while the color adapter is created
	 * new each time.
	 */
	private class PasswordSettingListener implements IDiyPasswordSettingUiListener{
		/**装饰*/
		@Override
		public synchronized void requestLockScreenDecorateCompleted(int curPage, int totalPage,List<DiyThemeLockScreenDecorateItem> decorateItems) {
			MXLog.d(TAG, "devx-requestLockScreenDecorateCompleted curPage="+curPage+" totalPage="+(totalPage)+" empty="+decorateItems.isEmpty()
					+" itemsize="+decorateItems.size());
			// An empty page changes no lists or adapters.
			if(decorateItems.isEmpty()){
				mDiyThemeTabStyleView.setDisplayNetErrorView(true);
			}else{
				if(FRIST_PAGE_INDEX == curPage){//第一页初始化tab样式界面
					mTabPopWindowAdapters.clear();
					if(mDiyThemeLockScreenDecorateItems.isEmpty()){
						mDiyThemeLockScreenDecorateItems.addAll(decorateItems);
					}
					List<String> decoratePaths = getDecoratePaths(mDiyThemeLockScreenDecorateItems);
					mTabPopWindowAdapters.add(getDecorateAdatper(decoratePaths));//装饰适配器
					// The font tab is built from whatever font items have arrived so far. If the
					// font response has not arrived yet, the list is empty and initPopView shows
					// the network error view until the fonts come and fill it.
					List<String> fontPaths = getFontPaths(mDiyFontsItems);//字体适配器
					mTabPopWindowAdapters.add(getFontAdapter(fontPaths));
					mTabPopWindowAdapters.add(getColorAdapter());//颜色适配器
					initPopView(totalPage);
				}else{//更新子项
					// Clicked positions are resolved against this list in getBackUrlStr, so it
					// must grow in the same order as the adapter's paths. For example, two pages
					// of 9 make position 12 the fourth item of page 2.
					mDiyThemeLockScreenDecorateItems.addAll(decorateItems);
					List<String> decoratePaths = getDecoratePaths(decorateItems);
					MXLog.d(TAG, "devx-mDiyThemeLockScreenDecorateItems size="+mDiyThemeLockScreenDecorateItems.size()
							+" decorateItems size="+decorateItems.size()+" decoratePaths size="+decoratePaths.size()
							+" mDiyDecorateAdapter size="+mDiyDecorateAdapter.getItemCount());
					// A later page depends on page 1 having already created mDiyDecorateAdapter.
					mDiyDecorateAdapter.updateData(decoratePaths);
					MXLog.d(TAG, "devx-end mDiyThemeLockScreenDecorateItems size="+mDiyDecorateAdapter.getItemCount());
					mDiyThemeTabStyleView.updateData(mDiyDecorateAdapter, TAB_DECORATE_INDEX);			
				}
			}
		
		}
	}
	
	/**
	 * Synchronized on the listener instance. Any non-empty page updates mFontTotalPage, which
	 * initPopView reads as the font tab's page count.
	 */
	private class FontListener implements IDiyFontUiListener{
		/**字体*/
		@Override
		public synchronized void requestFontCompleted(int curPage,
				int totalPage,List<DiyThemeFontItem> fontItems) {
			MXLog.d(TAG, "devx-requestFontCompleted curPage="+curPage+" totalPage="+(totalPage)+" empty="+fontItems.isEmpty());
			if(fontItems.isEmpty() ){
				mDiyThemeTabStyleView.setDisplayNetErrorView(true);
			}else{
				mFontTotalPage = totalPage;		
				// Page 1 collects items; the font adapter is created when decorate page 1 arrives
				// (and filled here if that came first). Later pages feed the existing adapter, so
				// they require that adapter to exist already.
				if(FRIST_PAGE_INDEX == curPage){//第一页初始化数据
					if(mDiyFontsItems.isEmpty()){
						mDiyFontsItems.addAll(fontItems);
					}
					// Decorate page 1 may have come first and built the font tab empty: fill it.
					if(mDiyPopWindowFontAdapter != null && mDiyPopWindowFontAdapter.getItemCount() == 0){
						mDiyPopWindowFontAdapter.updateData(getFontPaths(fontItems));
						mDiyThemeTabStyleView.updateData(mDiyPopWindowFontAdapter, TAB_FONT_INDEX);
						mDiyThemeTabStyleView.setDisplayNetErrorView(false);
					}
				}else{//更新字体子项
					mDiyFontsItems.addAll(fontItems);
					List<String> fontPaths = getFontPaths(fontItems);
					// The adapter must already exist here, so decorate page 1 has to have been
					// handled before any later font page arrives.
					mDiyPopWindowFontAdapter.updateData(fontPaths);
					mDiyThemeTabStyleView.updateData(mDiyPopWindowFontAdapter, TAB_FONT_INDEX);			
				}
			}
		
		}
	}
	

	/**
	 * Cancels the pending font timeout, applies the typeface the manager now holds (null is
	 * ignored) and hides the overlay.
	 */
	private void receiveLoadedFontFileCompleteMsg() {
		if(mDiyThemePasswordSettingHander.hasMessages(MSG_DIY_LOAD_FONT_FILE_TILE_TIME_OUT)){
			mDiyThemePasswordSettingHander.removeMessages(MSG_DIY_LOAD_FONT_FILE_TILE_TIME_OUT);
		}
		setLockScreenNumLockTextTypeFace(mDiyThemeLockScreenManger.getNumLockTypeFace());
		mPasswordSettingWaitLayout.setVisibility(View.GONE);
	}
	
	/**
	 * 修改主界面字体
	 * @param fontTypeFace
	 */
	public void setLockScreenNumLockTextTypeFace(Typeface fontTypeFace) {
		MXLog.d(TAG, "devx-devy setLockScreenNumLockTextTypeFace fontTypeFace="+fontTypeFace);
		if(fontTypeFace != null){
			mOneEditText.setTypeface(fontTypeFace);
			mTwoEditText.setTypeface(fontTypeFace);
			mThreeEditText.setTypeface(fontTypeFace);
			mFourEditText.setTypeface(fontTypeFace);
			mFiveEditText.setTypeface(fontTypeFace);
			mSixEditText.setTypeface(fontTypeFace);
			mSevenEditText.setTypeface(fontTypeFace);
			mEightEditText.setTypeface(fontTypeFace);
			mNineEditText.setTypeface(fontTypeFace);
			mZeroEditText.setTypeface(fontTypeFace);
		}
	}

	/**
	 * Maps each item to its show field in order, so path i matches item i. A null list gives an
	 * empty list.
	 */
	private List<String> getDecoratePaths(List<DiyThemeLockScreenDecorateItem> decorateItems) {
		List<String> decoretePaths = new ArrayList<String>();
		if(decorateItems != null){
			for(int i=0;i<decorateItems.size();i++){
				decoretePaths.add(decorateItems.get(i).show);
			}
		}
		return decoretePaths;
	}
	
	/**
	 * Created once. Later calls return the same adapter and ignore decoretePaths. Both click and
	 * long click pick the decoration, but only when NetUtils reports a connection; otherwise they
	 * show a toast.
	 */
	private RecyclerView.Adapter getDecorateAdatper(final List<String> decoretePaths) {
		if(mDiyDecorateAdapter == null){
			mDiyDecorateAdapter = new DiyPopWindowImgAdapter(mContext, decoretePaths);
			mDiyDecorateAdapter.setOnItemClickListener(new IDiyOnItemClickListener() {
				@Override
				public void onLongClick(int position) {
					MXLog.d(TAG, "devx-decorateAdapter  onLongClick position="+position);
					if(NetUtils.isConnected(mContext)){
						selectedDecorate(position);
					}else{
						TmToast.Toast(mContext, mContext.getResources().getString(R.string.diy_pop_net_fail_msg),Toast.LENGTH_SHORT);
					}
				}
				
				@Override
				public void onClick(int position) {
					MXLog.d(TAG, "devx-decorateAdapter  onClick position="+position);
					if(NetUtils.isConnected(mContext)){
						selectedDecorate(position);
					}else{
						TmToast.Toast(mContext, mContext.getResources().getString(R.string.diy_pop_net_fail_msg),Toast.LENGTH_SHORT);
					}

				}
			});
		}
		return mDiyDecorateAdapter;
	}
	
	
	/**
	 * Records the pending choice. -1 restores the default background at once, with no overlay and
	 * no manager update.
	 */
	private void selectedDecorate(final int position) {
		mSelectedDecorateIndexTmp = position;//缓存装饰id
		if(position == -1){
			setDecorateBackGround(getResources().getDrawable(R.drawable.diy_lock_screen_password_display_item_bk));
		}else{
			mPasswordSettingWaitLayout.setVisibility(View.VISIBLE);		
			StatisticsAgent.onEvent("APP_DIY_Locker_Password_Decorate_BLY");
			Thread loadDecorateThread = new  Thread(){
				@Override
				public void run() {
					// The timeout is posted before the url lookup. If the url is empty, no
					// completion is sent, so the overlay stays up for 4000 ms and then shows the
					// failure toast.
					mDiyThemePasswordSettingHander.sendEmptyMessageDelayed(MSG_DIV_DECORATE_TIME_OUT, DIY_TIME_OUT_DELAY);
					String backGroundUrl = getBackUrlStr(position);
			        MXLog.d(TAG, "devx-selectedDecorate backGroundUrl="+backGroundUrl);
			        // For example, with 18 items and position 20, getBackUrlStr returns "" and
			        // only the timeout ends the wait.
			        if(backGroundUrl != null && !backGroundUrl.isEmpty()){
			        	Drawable img = mDiyThemeLockScreenManger.getDisplayNumLockBackGroundImg(backGroundUrl);
				        Message msg = new Message();
				        msg.what = MSG_DIV_DECORATE_COMPLETE;
				        msg.obj = img;
				        mDiyThemePasswordSettingHander.sendMessage(msg);
				        // The url is stored after the drawable message is posted, so the save
				        // button reads this background.
				        mDiyThemeLockScreenManger.setNumberLockBackGround(backGroundUrl);
			        }
				};
			};
			loadDecorateThread.setName("loadDecorateThread");
			loadDecorateThread.start();
			mDiyThemeTabStyleView.updateDisplayView(TAB_DECORATE_INDEX);
		} 
	}



	/**
	 * Synchronized on the view and called from worker threads. It returns "" when position is not
	 * below the list size.
	 */
	private synchronized String getBackUrlStr(int position) {
		String backGroundUrl ="";
		MXLog.d(TAG, "devx-getBackUrlStr position="+position+" size="+mDiyThemeLockScreenDecorateItems.size());
		if(mDiyThemeLockScreenDecorateItems.size() > position){
			backGroundUrl = mDiyThemeLockScreenDecorateItems.get(position).background;
		}
		return backGroundUrl;
	}
	
	/**
	 * Maps each font item to its show field in order. A null list gives an empty list.
	 */
	private List<String> getFontPaths(List<DiyThemeFontItem> fontItems) {
		List<String> fontPaths = new ArrayList<String>();
		if(fontItems != null){
			for(int i=0;i<fontItems.size();i++){
				fontPaths.add(fontItems.get(i).show);
			}
		}
		return fontPaths;
	}
	
	/**
	 * Created once, and later calls ignore fontPaths. A click maps its position to the id in
	 * mDiyFontsItems and passes it to changeFont. Positions past the list end are ignored, and
	 * with no network a toast is shown instead.
	 */
	private RecyclerView.Adapter getFontAdapter(final List<String> fontPaths) {
		if(mDiyPopWindowFontAdapter ==null){
			mDiyPopWindowFontAdapter = new DiyPopWindowFontAdapter(mContext, fontPaths);
			mDiyPopWindowFontAdapter.setOnItemClickListener(new IDiyOnItemClickListener() {
				@Override
				public synchronized void onLongClick(int position) {
					MXLog.d(TAG, "devx-fontAdapter  onLongClick position="+position);
					if(NetUtils.isConnected(mContext)){
						if(mDiyFontsItems.size() > position){
							String fontId = mDiyFontsItems.get(position).id;		
							changeFont(fontId);
						}
					}else{
						TmToast.Toast(mContext, mContext.getResources().getString(R.string.diy_pop_net_fail_msg),Toast.LENGTH_SHORT);
					}
				}
				
				@Override
				public synchronized void onClick(int position) {
					MXLog.d(TAG, "devx-fontAdapter  onClick position="+position);
					if(NetUtils.isConnected(mContext)){
						if(mDiyFontsItems.size() > position){
							String fontId = mDiyFontsItems.get(position).id;		
							changeFont(fontId);
						}
					}else{
						TmToast.Toast(mContext, mContext.getResources().getString(R.string.diy_pop_net_fail_msg),Toast.LENGTH_SHORT);
					}

				}
			});
		}
		return mDiyPopWindowFontAdapter;
	}
	
	/**
	 * Built new on each call from DiyThemeUtils.getColors(). Unlike decorate and font, its clicks
	 * need no network check.
	 */
	private RecyclerView.Adapter getColorAdapter() {
		DiyPopWindowColorAdapter colorAdapter = new DiyPopWindowColorAdapter(mContext, DiyThemeUtils.getColors());
		colorAdapter.setDiyOnItemClickListener(new IDiyOnItemClickListener() {
			@Override
			public void onLongClick(int position) {
				MXLog.d(TAG, "devx-colorAdapter  onLongClick position="+position);
				selectedColor(position);
			}
			
			@Override
			public void onClick(int position) {
				MXLog.d(TAG, "devx-colorAdapter  onClick position="+position);
				selectedColor(position);
			}
		});
		return colorAdapter;
	}
	
	/**
	 * Records the pending choice. -1 sets white text without touching the manager. Otherwise "#"
	 * is prefixed to the list entry, so "FF0000" becomes "#FF0000". An index out of range or an
	 * unparsable color is caught and logged, and in that case the manager is not updated.
	 */
	private void selectedColor(int position) {
		mSelectedColorIndexTmp = position;
		if(position == -1){
			setNumLockTextColor("#FFFFFFFF");
		}else{
			try {
				StatisticsAgent.onEvent("APP_DIY_Locker_Password_Colour_BLY");
				List<String> colors = DiyThemeUtils.getColors();
				String color ="#"+String.format("%s",colors.get(position));
				setNumLockTextColor(color);
				mDiyThemeLockScreenManger.setNumberLockColor(colors.get(position));
			} catch (Exception e) {
				e.printStackTrace();
				MXLog.e(TAG, "devx-selectedColor position="+position+" e="+e.toString());
			}
		} 
	}
	
	/**
	 * Color.parseColor throws IllegalArgumentException on a bad string, and this method does not
	 * catch it, so callers other than selectedColor receive the exception.
	 */
	public void setNumLockTextColor(String color) {
		mOneEditText.setTextColor(Color.parseColor(color));
		mTwoEditText.setTextColor(Color.parseColor(color));
		mThreeEditText.setTextColor(Color.parseColor(color));
		mFourEditText.setTextColor(Color.parseColor(color));
		mFiveEditText.setTextColor(Color.parseColor(color));
		mSixEditText.setTextColor(Color.parseColor(color));
		mSevenEditText.setTextColor(Color.parseColor(color));
		mEightEditText.setTextColor(Color.parseColor(color));
		mNineEditText.setTextColor(Color.parseColor(color));
		mZeroEditText.setTextColor(Color.parseColor(color));
	}

	/**
	 * The panel takes half the screen height; for example, 1920 px gives 960. The page counts
	 * follow tab order, with the color tab fixed at one page. The font count is 0 if no font page
	 * has arrived. The network error view shows while the font list is empty.
	 */
	private void initPopView(int decorateTotalPage) {
		int tabViewHeight = mScreenHeight/2;
		setDiyRecyclerViewLoadListener();
		setClosePopWindowListener();
		int [] totalPages = {decorateTotalPage,mFontTotalPage,1};
		mDiyThemeTabStyleView.initTabView(tabViewHeight, TAB_NUM, getTabTitles(), getTabImgs(), mTabPopWindowAdapters, getTabDisplayColumns(), totalPages);
		mDiyViewAnimation.doInAnimation(mTabLayoutContainer);
		if(mDiyFontsItems.isEmpty()){
			mDiyThemeTabStyleView.setDisplayNetErrorView(true);
		}else{
			mDiyThemeTabStyleView.setDisplayNetErrorView(false);
		}
	}
	
	/**
	 * When the tab view asks for a further page, it is requested from the manager matching the
	 * tab. The color tab has no paging, so its requests are ignored.
	 */
	private void setDiyRecyclerViewLoadListener() {
		mDiyThemeTabStyleView.setDiyRecyclerViewLoadListener(new IDiyTabRecyclerViewLoadListener() {
			@Override
			public void loadedData(int page, int position) {
				MXLog.d(TAG, "devx-loadedData bbbbb page="+page+" position="+position);	
				if(TAB_FONT_INDEX == position){//字体
					mDiyThemeManger.requestFontRes(page,DiyThemeManger.FONT_LOCK_SCREEN_PASSWORD_SETTING_INDEX);
				}else if(position == TAB_DECORATE_INDEX){//装饰
					mDiyThemeLockScreenManger.requestLockScreenDecorate(page);//装饰请求
				}
				
			}
		});
	}
	
	/**
	 * Closing only animates the panel out. The pending choices are neither committed nor reverted.
	 */
	private void setClosePopWindowListener() {
		mDiyThemeTabStyleView.settCloseImgViewListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MXLog.d(TAG, "devx-setClosePopWindowListener onClick");
				mDiyViewAnimation.doOutAnimation(mTabLayoutContainer);
			}
		});
	}

	/**
	 * String ids in tab order: decorate, font, color.
	 */
	private int[] getTabTitles() {
		return new int[]{R.string.diy_pop_window_decorate_title,R.string.diy_pop_window_font_title,R.string.diy_pop_window_color_title};
	}
	
	/**
	 * Tab icons, in the same order as the titles.
	 */
	private Drawable[] getTabImgs() {
		Drawable[] imgs ={
				mContext.getResources().getDrawable(R.drawable.diy_tab_pop_window_decorate_selector),
				mContext.getResources().getDrawable(R.drawable.diy_tab_pop_window_font_selector),
				mContext.getResources().getDrawable(R.drawable.diy_tab_pop_window_color_selector)};
		return imgs;
	}
	
	/**
	 * Columns per tab: 3 for decorations, 3 for fonts, 5 for colors.
	 */
	private int[] getTabDisplayColumns() {
		int [] displayColumns = {DECORATE_DISPLAY_COLUMN,FONT_DISPLAY_COLUMN,COLOR_DISPLAY_COLUMN};
		return displayColumns;
	}

}
