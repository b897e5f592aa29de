/*
 * A self-drawn wheel. onMeasure sizes it to seven rows of mItemHeight, and onDraw paints the
 * selected item in the middle band between two divider lines, with its neighbours above and below,
 * shifted by mOffset while dragging. Drag distance adds up in mOffset; each time it passes half a
 * row the selection steps by one and the offset is pulled back by a row, so the text follows the
 * finger. On release the offset snaps to zero and OnItemSelectedListener receives the index.
 * Cyclic wheels wrap at both ends; other wheels stop at the first and last item.
 */
package com.jalmelio.mxauth.ui.view.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalmelio.mxauth.ui.view.pickerview.adapter.WheelAdapter;
import com.jalmelio.mxauth.ui.view.pickerview.listener.OnItemSelectedListener;

/**
 * 滚轮控件：显示 VISIBLE_ITEMS 项，中间一项为选中项；上下拖动后停在最近的一项上
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 7;
    /**
     * A row is twice the text size in px. For example, 16 sp at scaledDensity 3 gives 48 px text,
     * 96 px rows and a measured height of 672 plus padding.
     */
    private static final float LINE_SPACING = 2.0f;

    private WheelAdapter mAdapter;
    private OnItemSelectedListener mOnItemSelectedListener;
    /**
     * Wheels are cyclic until setCyclic(false) is called.
     */
    private boolean mCyclic = true;

    private Paint mPaintOuterText;
    private Paint mPaintCenterText;
    private Paint mPaintDivider;

    private int mSelectedItem;
    // 拖动中的偏移量，向下为正，不超过半个条目高
    private float mOffset;
    private float mLastY;
    private int mItemHeight;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaintOuterText = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintOuterText.setColor(Color.GRAY);
        mPaintOuterText.setTextAlign(Paint.Align.CENTER);
        mPaintCenterText = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintCenterText.setColor(Color.DKGRAY);
        mPaintCenterText.setTextAlign(Paint.Align.CENTER);
        mPaintDivider = new Paint();
        mPaintDivider.setColor(Color.LTGRAY);
        setTextSize(16);
    }

    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        // 新数据比原选中项少时，停在最后一项
        setCurrentItem(mSelectedItem);
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    /**
     * 字号，单位 sp
     */
    public void setTextSize(float size) {
        float px = size * getResources().getDisplayMetrics().scaledDensity;
        mPaintOuterText.setTextSize(px);
        mPaintCenterText.setTextSize(px);
        // Truncated to whole pixels; onMeasure and the touch steps both use this value.
        mItemHeight = (int) (px * LINE_SPACING);
        requestLayout();
        invalidate();
    }

    public void setCurrentItem(int currentItem) {
        int count = getItemsCount();
        // An empty list gives 0, and a negative index is raised to 0.
        mSelectedItem = count == 0 ? 0 : Math.max(0, Math.min(currentItem, count - 1));
        mOffset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return mSelectedItem;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps this height unless the parent's measure spec limits it.
        int height = mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float top = centerY - mItemHeight / 2f;
        canvas.drawLine(0, top, getWidth(), top, mPaintDivider);
        canvas.drawLine(0, top + mItemHeight, getWidth(), top + mItemHeight, mPaintDivider);

        int count = getItemsCount();
        if (count == 0) return;
        // half is 4, so nine rows from -4 to 4 are drawn: one more than visible on each side, so
        // rows sliding in during a drag are already painted.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = mSelectedItem + i;
            if (mCyclic) {
                // The double modulo keeps the result non-negative: index -2 with 12 items gives
                // 10.
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            Object item = mAdapter.getItem(index);
            Paint paint = i == 0 ? mPaintCenterText : mPaintOuterText;
            // Subtracting half of descent plus ascent (ascent is negative) centres the glyphs
            // vertically on the row's middle.
            float y = centerY + i * mItemHeight + mOffset - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(item == null ? "" : item.toString(), getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are not consumed with no items or a zero row height; with a zero height the step
        // loops below would never end.
        if (getItemsCount() == 0 || mItemHeight == 0) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                // Stops a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                mOffset += event.getY() - mLastY;
                mLastY = event.getY();
                // 每拖过一个条目高，选中项前后移动一项
                while (mOffset > mItemHeight / 2f && (mCyclic || mSelectedItem > 0)) {
                    mSelectedItem = moveBy(-1);
                    mOffset -= mItemHeight;
                }
                while (mOffset < -mItemHeight / 2f && (mCyclic || mSelectedItem < getItemsCount() - 1)) {
                    mSelectedItem = moveBy(1);
                    mOffset += mItemHeight;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The selection was already updated while dragging, so the remaining partial
                // offset is simply dropped.
                mOffset = 0;
                invalidate();
                if (mOnItemSelectedListener != null) {
                    // Called on every release, even a tap that changed nothing.
                    mOnItemSelectedListener.onItemSelected(mSelectedItem);
                }
                break;
        }
        return true;
    }

    private int moveBy(int step) {
        int count = getItemsCount();
        // count is above 0 here, because onTouchEvent returns early for an empty list.
        return ((mSelectedItem + step) % count + count) % count;
    }
}
