/*
 * Lets the user drag a lock-screen clock and resize it with a handle, and keeps its position and
 * scale in the two manager singletons. Touches on the clock image or the move layout go through
 * moveOnTouch and moveView, which shift mClockMainLayout with layout(), clamp it through
 * DiyThemeLockScreenManger, and store the inner clock rectangle in both managers. On lift,
 * updateClockMainLayoutView turns the mLastValid rectangle into margins. The zoom handle turns
 * summed horizontal drag into a scale for mClockMainChangeLayout. Calling setFirst(true) and then
 * making the view visible rebuilds the outer box from the stored clock rectangle.
 */
package com.jalmelio.theme.diy.diytheme.lockscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalmelio.theme.diy.R;
import com.jalmelio.theme.diy.diytheme.DiyThemeManger;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeClockListItem;
import com.jalmelio.theme.diy.diytheme.lockscreen.interfaces.IDiyThemeClockViewListener;
import com.jalmelio.theme.diy.utils.MXLog;

import java.util.ArrayList;
import java.util.List;

public class DiyThemeClockView extends RelativeLayout {
	private static final String TAG = "DiyThemeClockView";

	private static final int EXTERNAL_LAYOUT_ADD_VALUE = 30;
	/**
	 * Gesture classes kept in mClockState; it starts as a click so isClockOnclikState is true
	 * before any touch.
	 */
	private static final int STATE_CLOCK_ONCLICK = 1;
	private static final int STATE_CLOCK_MOVE = 2;
	/**
	 * A press shorter than this many milliseconds, from down to up, counts as a click even if the
	 * finger moved.
	 */
	private static final int MOVE_MIN_TIME = 100;
	private static final int FRIST_PAGE_INDEX = 1;
	private static final int LOADING_TIME = 1000;
	private static final int LOAD_TIME_OUT_TIME = 1000;
	private static final int MSG_INIT_CLOCK_COMPLETE = 30;
	private static final int MSG_LOADED_CLOCK_TIME_OUT = 31;
	private static final int MSG_LOADED_CLOCK_TIME_FAILED = 32;
	private static final int MSG_UPDATE_CLOCK_COMPLETE = 33;
	private static final int MSG_DISPLAY_CLOCK = 34;

	private Context mContext;
	private DiyThemeManger mDiyThemeManger;
	private DiyThemeLockScreenManger mDiyThemeLockScreenManger;

	private RelativeLayout mClockMainLayout;
	private IDiyThemeClockViewListener mIDiyThemeClockViewListener;

	private ImageView mClockImgView;
	private ImageView mClockMoveImgView;
	private RelativeLayout mClockMoveLayout;
	private FrameLayout mClockMainChangeLayout;
	
	private ImageView mClockZoomImgView;
	private View mParentView;
	private boolean mIsScaled = false;
	/**
	 * Running total of horizontal zoom drag in pixels, fed to the manager to get a scale.
	 */
	private int mZoomImgMoveSum = 0;
	List<DiyThemeClockListItem> mClockList = new ArrayList<>();
	/**
	 * 标记触点相对屏幕的上一个位置
	 */
	protected int mTounchPointLastX;
	protected int mTounchPointLastY;
	/**
	 * 标记原始的四个点坐标
	 */
	private int mOriginalLeft;
	private int mOriginalTop;
	private int mOriginalRight;
	private int mOriginalBottom;
	/**
	 * 缩放之前的宽高
	 */
	private int mWidthBeforeScaled;
	private int mHeightBeforeScaled;
	protected int mScreenWidth;
	protected int mScreenHeight;

	/**
	 * 按下抬起事件的时间差
	 */
	private long mDownTime = 0;
	private int mClockState = STATE_CLOCK_ONCLICK;
	/**
	 * Pixel gap between the outer movable box and the clock rectangle inside it; it is multiplied
	 * by the zoom scale before use.
	 */
	private int mMarginOffset;

	public DiyThemeClockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mDiyThemeManger= DiyThemeManger.getInstance(mContext);
		mDiyThemeLockScreenManger = DiyThemeLockScreenManger.getInstance(mContext);
		// Screen size is read once here, before any touch can call moveView, which clamps against
		// it.
		initScreenInfo();
		MXLog.d(TAG, "devA-DiyThemeClockView");
	}

	protected void initScreenInfo() {
		mScreenWidth = getResources().getDisplayMetrics().widthPixels;
		mScreenHeight = getResources().getDisplayMetrics().heightPixels;
		mMarginOffset = getResources().getDimensionPixelSize(R.dimen.diy_theme_clock_external_magin);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		MXLog.d(TAG, "devA-onFinishInflate");
		// The children are looked up by id, which only works once inflation has added them.
		initView();
	}

	private void initView() {
		mClockMainLayout = (RelativeLayout) findViewById(R.id.diy_theme_clock_view);
		initClockImgView();

		mClockMoveImgView = (ImageView) findViewById(R.id.diy_theme_clock_move_img);
		mClockMainChangeLayout = (FrameLayout) findViewById(R.id.diy_theme_clock_main_change_view);
		initClockMoveView();
		initZoomImgView();			
	}

	private void initClockImgView() {
		mClockImgView = (ImageView) findViewById(R.id.diy_theme_clock_img);
		// Returning false lets the image's own touch handling run too, so a click listener set
		// through setClockImgListener still fires after a drag is tracked.
		mClockImgView.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				MXLog.d(TAG, "devA-mClockImgView action=" + action);
				moveOnTouch(v, event);
				invalidate();
				return false;
			}

		});
	}

	private void initClockMoveView() {
		mClockMoveLayout = (RelativeLayout) findViewById(R.id.diy_theme_clock_move_layout);
		mClockMoveLayout.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				MXLog.d(TAG, "devA-mClockMoveLayout action=" + action);
				moveOnTouch(v, event);
				invalidate();
				// Consuming the event makes the move layout receive the rest of the gesture.
				return true;
			}

		});
	}

	/**
	 * Tracks one drag: down stores the time and the raw start point, each move shifts the clock by
	 * the delta since the previous event, and up decides click or move by duration and commits the
	 * position.
	 */
	private void moveOnTouch(View v, MotionEvent event) {
		int action = event.getAction();
		long time = 0;
		MXLog.d(TAG, "devA-mClockMoveLayout7777 onTouch action=" + action);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Kept so the up event can measure how long the press lasted.
			mDownTime = System.currentTimeMillis();
			MXLog.d(TAG, "devA-devB ACTION_DOWN downTime=" + mDownTime);
			/**
			 * 记录左上角坐标
			 */
			mOriginalLeft = v.getLeft();
			mOriginalRight = v.getRight();
			mOriginalTop = v.getTop();
			mOriginalBottom = v.getBottom();
			/**
			 * 记录触点位置
			 */
			mTounchPointLastX = (int) event.getRawX();
			mTounchPointLastY = (int) event.getRawY();
			MXLog.d(TAG, "devA-down left=" + mClockMainLayout.getLeft() + " right=" + mClockMainLayout.getRight() + " top=" + mClockMainLayout.getTop()
					+ " bottom=" + mClockMainLayout.getBottom());
			break;
		case MotionEvent.ACTION_MOVE:
			/**
			 * 记录触点移动距离
			 */
			int offsetX = (int) event.getRawX() - mTounchPointLastX;
			int offsetY = (int) event.getRawY() - mTounchPointLastY;
			moveView(offsetX, offsetY);
			/**
			 * 重新标记触点位置
			 */
			mTounchPointLastX = (int) event.getRawX();
			mTounchPointLastY = (int) event.getRawY();
			mClockState = STATE_CLOCK_MOVE;
			return;
		case MotionEvent.ACTION_UP:
			time = (System.currentTimeMillis() - mDownTime);
			// For example, down at 1000 ms and up at 1080 ms gives 80, under 100, so the gesture
			// is a click.
			if (time < MOVE_MIN_TIME) {
				mClockState = STATE_CLOCK_ONCLICK;
			} else {
				mClockState = STATE_CLOCK_MOVE;
			}
			// Positions set by layout() during the drag are replaced on the parent's next layout
			// pass, so the final place is written into margins here.
			updateClockMainLayoutView();
			MXLog.d(TAG, "devA-devB ACTION_UP time=" + time + " mClockState=" + mClockState + " downTime=" + mDownTime + " curtime=" + System.currentTimeMillis());
			break;
		default:
			break;
		}		
	}

	/**
	 * Last outer box of mClockMainLayout in parent coordinates, written by moveView and
	 * displayClockRayoutView and read by updateClockMainLayoutView.
	 */
	int mLastValidLeft;
	int mLastValidTop;
	int mLastValidRight;
	int mLastValidBottom;

	/**
	 * Shifts the current bounds by the offset, clamps left and top through the manager, and keeps
	 * the unscaled width and height for right and bottom.
	 */
	private void moveView(int offsetInX, int offsetInY) {
		MXLog.d(TAG, "devA-moveView 222222");
		int mainLeft = mClockMainLayout.getLeft();
		int mianTop = mClockMainLayout.getTop();
		int mainRight = mClockMainLayout.getRight();
		int mainBottom = mClockMainLayout.getBottom();

		int left = mainLeft + offsetInX;
		int top = mianTop + offsetInY;
		int right = mainRight + offsetInX;
		int bottom = mainBottom + offsetInY;
		int clockLeft= left;
		int clockTop = top;
		int clockRight = right;
		int clockBottom = bottom;

		float scale = mDiyThemeLockScreenManger.getClockZoomScale();
		// 根据缩放比例计算偏移量
		int width = mClockMainLayout.getWidth();
		// Layout width and height ignore view scaling, so the scaled size is worked out here and
		// passed to the clamp with the unscaled one.
		int scaleWidth = (int) (width * scale);
		int height = mClockMainLayout.getHeight();
		int scaleHeight = (int) (height * scale);
		
		
		int validLeft = mDiyThemeLockScreenManger.getValidClockLeftX(mScreenWidth, width, scaleWidth, left);
		mLastValidLeft = validLeft;
		int validTop = mDiyThemeLockScreenManger.getValidClockLeftY(mScreenHeight, height, scaleHeight, top);
		mLastValidTop = validTop;
		// Right and bottom come from the clamped left and top, so clamping moves the box without
		// resizing it.
		int validRight = validLeft + width;
		mLastValidRight = validRight;
		int validBottom = validTop + height;
		mLastValidBottom = validBottom;
		
		// Shrinks the box to the clock rectangle, for example validLeft 100, width 300, margin 20
		// and scale 1.5 give offset 30, clockLeft 130 and clockRight 370; displayClockRayoutView
		// later grows it back by the same amount.
		int offsetWith = (int) (mMarginOffset * scale);
		clockLeft = validLeft + offsetWith;
		clockTop = validTop + offsetWith;
		clockRight = validRight - offsetWith;
		clockBottom = validBottom - offsetWith;
		
		MXLog.d(TAG, "devA-moveView mainLeft=" + mainLeft + " mianTop="
				+ mianTop + " mainRight=" + mainRight + " mainBottom="
				+ mainBottom + " left=" + left + " top=" + top + " right="
				+ right + " bottom=" + bottom + " scale=" + scale
				+ " viewWidth=" + width + " validWidth=" + scaleWidth
				+ " viewHeight=" + height + " validHeight=" + scaleHeight
				+ " validLeft=" + validLeft + " validTop=" + validTop
				+ " validRight=" + validRight + " validBottom=" + validBottom
				+ " clockLeft=" + clockLeft + " clockTop=" + clockTop
				+ " clockRight=" + clockRight);
		
		mDiyThemeLockScreenManger.setClockDisplayInfo(clockLeft, clockTop, clockRight, clockBottom);
		// Moves the layout at once for feedback while dragging; the margins are only updated on
		// up.
		mClockMainLayout.layout(validLeft, validTop, validRight, validBottom);
		mDiyThemeManger.setLockScreenClock(mScreenWidth, mScreenHeight,clockLeft, clockTop, clockRight, clockBottom);
	}

	private void initZoomImgView() {
		mClockZoomImgView = (ImageView) findViewById(R.id.diy_theme_clock_zoom_img);
		mClockZoomImgView.setOnTouchListener(new OnTouchListener() {
			// Only move events resize; every event is consumed so the handle keeps the whole
			// gesture.
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				MXLog.d(TAG, "devA-initZoomImgView action=" + action);
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// Save the start point.
					mOriginalLeft = v.getLeft();
					mOriginalRight = v.getRight();
					mOriginalTop = v.getTop();
					mOriginalBottom = v.getBottom();
					/**
					 * 记录触点位置
					 */
					mTounchPointLastX = (int) event.getRawX();
					mTounchPointLastY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					int offsetModeX = (int) event.getRawX() - mTounchPointLastX;
					int offsetModeY = (int) event.getRawY() - mTounchPointLastY;
					zoomView(offsetModeX, offsetModeY);
					mTounchPointLastX = (int) event.getRawX();
					mTounchPointLastY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_OUTSIDE:
				case MotionEvent.ACTION_POINTER_DOWN:
					break;
				default:
					break;
				}
				invalidate();
				return true;
			}
		});
	}

	/**
	 * Only horizontal movement changes the size, and vertical movement is ignored. The sum is
	 * reset with the clock (setFirst(true)), so the scale follows the total horizontal drag across
	 * the zoom gestures of one clock.
	 */
	private void zoomView(int offsetModeX, int offsetModeY) {
		MXLog.d(TAG, "devA-zoomView begin moveX= " + offsetModeX + " moveY=" + offsetModeY);
		
		// For example, drags of +10 and then +15 give a sum of 25, which the manager maps to a
		// scale.
		mZoomImgMoveSum = mZoomImgMoveSum + offsetModeX;
		float scale = mDiyThemeLockScreenManger.getClockChangeZoomScale(mZoomImgMoveSum);
		MXLog.d(TAG, "devA-zoomView end moveX= " + offsetModeX + " moveY=" + offsetModeY + " scale=" +scale
				+ " mZoomImgMoveSum=" + mZoomImgMoveSum);
		setClockScaleView(scale);
		// The saved scale is what moveView and displayClockRayoutView read for the margin offset,
		// so it must be stored here.
		mDiyThemeLockScreenManger.saveClockZoomScale(scale);
		mDiyThemeManger.setClockScale(scale);
	}

	/**
	 * Scales both axes equally; the layout bounds stay the same, which is why moveView computes
	 * scaled sizes itself.
	 */
	public void setClockScaleView(float scale) {
		MXLog.d(TAG, "devA-setClockScaleView hhhh scale=" + scale);
		mClockMainChangeLayout.setScaleX(scale);
		mClockMainChangeLayout.setScaleY(scale);
	}	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		return;
	}

	/**
	 * True when the last gesture on the clock was a short press, or when there has been none yet.
	 */
	public boolean isClockOnclikState() {
		MXLog.d(TAG, "devA-devB isClockOnclikState mClockState=" + mClockState);
		if (STATE_CLOCK_ONCLICK == mClockState) {
			return true;
		}
		return false;
	}

	/**
	 * A null bitmap leaves the current image and only logs an error.
	 */
	public void setDisplayClockImg(Bitmap img) {
		if (null != img) {
			MXLog.d(TAG, "devA-setDisplayClockView cccc");
			mClockImgView.setImageBitmap(img);
		} else {
			MXLog.e(TAG, "devA-setDisplayClockView error imgUri");
		}
	}
	
	/**
	 * Making the clock visible also repositions it through displayClockRayoutView.
	 */
	public void setClockViewVisibilty(int visibilty) {
		MXLog.d(TAG, "devA-setClockViewVisibilty qqqqq visibilty=" + visibilty);
		mClockMainLayout.setVisibility(visibilty);
		if (visibilty == View.VISIBLE) {
			displayClockRayoutView();
		}
	}

	/**
	 * Passing true makes the next display rebuild the box from stored data and restarts the zoom
	 * drag sum from zero.
	 */
	public void setFirst(boolean first) {
		this.first = first;
		if (first) {
			mZoomImgMoveSum = 0;
		}
	}

	/**
	 * Starts true so the first display computes the box instead of using the unset mLastValid
	 * fields.
	 */
	boolean first = true;

	/**
	 * Turns the last valid box into margins: left and top directly, right as screen width minus
	 * right, for example 1080 minus 400 gives 680, and bottom as 0.
	 */
	public void updateClockMainLayoutView() {
		ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(
				mClockMainLayout.getLayoutParams());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				margin);

		// 使用ViewGroup.MarginLayoutParams，上下左右获取父窗口中 此空间的位置
		layoutParams.setMargins(mLastValidLeft, mLastValidTop,
				mScreenWidth - mLastValidRight, 0);

		// 设置当前布局装载参数
		mClockMainLayout.setLayoutParams(layoutParams);
	}

	/**
	 * The first call grows the stored clock rectangle outward by the margin times the scale. For
	 * example, a clock left of 130 with a margin of 20 at scale 1 gives 110. Later calls reuse the last valid
	 * rectangle until setFirst(true) is called.
	 */
	public void displayClockRayoutView() {
		MXLog.d(TAG, "devA-displayClockRayoutView bbbbb first=" + first);
		if (first) {
			int left = mDiyThemeLockScreenManger.getClockDisplayLeft(mScreenWidth, mScreenHeight);
			int top = mDiyThemeLockScreenManger.getClockDisplayTop(mScreenWidth, mScreenHeight);
			int right = mDiyThemeLockScreenManger.getClockDisplayRight(mScreenWidth, mScreenHeight);
			int bottom = mDiyThemeLockScreenManger.getClockDisplayBottom(mScreenWidth, mScreenHeight);
			
			// Uses the same margin-times-scale offset that moveView subtracted, so the outer box
			// matches the one that was dragged.
			int offsetWith = (int) (mMarginOffset * mDiyThemeLockScreenManger.getClockZoomScale());
			int externalLeft = left - offsetWith;
			mLastValidLeft = externalLeft;
			int externalTop = top - offsetWith;
			mLastValidTop = externalTop;
			int externalRight = right + offsetWith;
			mLastValidRight = externalRight;
			int externalBottom = bottom + offsetWith;
			mLastValidBottom = externalBottom;
			MXLog.d(TAG, "devA-displayClockRayoutView kkkkk left=" + left + " top=" + top + " right=" + right
					+ " bottom=" + bottom + " externalLeft=" + externalLeft + " externalTop="+ externalTop
					+ " externalRight=" + externalRight + " externalBottom=" + externalBottom);
			// Later display calls keep the dragged position instead of recomputing it.
			first = false;
		}
		// Margins are applied on both paths, so a repeated display restores the last box.
		updateClockMainLayoutView();
	}
	
	public void setDiyThemeClockViewListener(IDiyThemeClockViewListener listener) {
		mIDiyThemeClockViewListener = listener;
	}
	
	public void setClockImgListener(View.OnClickListener listener) {
		// A null listener is ignored and leaves any existing one in place.
		if (null != listener) {
			mClockImgView.setOnClickListener(listener);
		}
	}
	
	public void setZoomImgViewVisibility(int visibility) {
		mClockZoomImgView.setVisibility(visibility);
	}
	
	public void setMoveImgViewVisibility(int visibility) {
		mClockMoveImgView.setVisibility(visibility);
	}
	
	public void hideClockBackGround() {
		// Only the background changes; the move layout keeps handling touches.
		mClockMoveLayout.setBackgroundResource(R.drawable.diy_theme_preview_transparent_bk);
	}
}
