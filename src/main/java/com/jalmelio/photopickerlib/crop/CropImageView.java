/*
 * Shows a bitmap under a MATRIX scale type, refitting it on every changed layout, and keeps the
 * matrix of each added HighlightView in step with the image matrix so the frames are drawn over
 * the picture. Touch handling is a small state machine. ACTION_DOWN picks the first frame whose
 * getHit reports a grab and remembers the edge. Each ACTION_MOVE passes that frame the finger
 * delta since the previous event. UP or CANCEL releases the frame. The frame list is public, so
 * callers read and change it directly.
 */
package com.jalmelio.photopickerlib.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 裁剪用的图片视图：图片居中适配视图大小，上面画裁剪框，触摸移动或缩放裁剪框
 */
public class CropImageView extends ImageView {

    /**
     * Frames are drawn in list order, and on a touch the first frame in the list that reports a
     * hit takes it.
     */
    public ArrayList<HighlightView> mHighlightViews = new ArrayList<HighlightView>();

    /**
     * Together with the two fields below, set on ACTION_DOWN and valid only until UP or CANCEL
     * clears the frame.
     */
    private HighlightView mMotionHighlightView;
    private int mMotionEdge;
    private float mLastX, mLastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Needed so that setImageMatrix in fitImage and center actually positions the picture.
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Shows the bitmap fitted and centred in the view; null clears it. The fit is done again on
     * every layout, so a view not yet laid out gets it then.
     */
    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
        // Before the first layout the width is 0, so fitImage sets an identity matrix and onLayout
        // fits the image later.
        setImageBitmap(bitmap);
        fitImage();
    }

    /**
     * Drops the picture, so a bitmap recycled afterwards is never drawn.
     */
    public void clear() {
        setImageBitmapResetBase(null, true);
    }

    /**
     * The frame follows this view's image matrix from now on, whatever matrix it was set up with.
     */
    public void add(HighlightView hv) {
        // HighlightView.setMatrix copies into the frame's own matrix, which only exists after
        // HighlightView.setup, so setup must come before add.
        hv.setMatrix(getImageMatrix());
        mHighlightViews.add(hv);
        invalidate();
    }

    public void remove(HighlightView hv) {
        mHighlightViews.remove(hv);
        invalidate();
    }

    /**
     * Moves the picture to the middle of the view along the asked axes.
     */
    public void center(boolean horizontal, boolean vertical) {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        // Works on a copy, so the current matrix stays untouched until setImageMatrix. Example: a
        // picture mapped to 800 wide at left 0 in a 1080-wide view gives deltaX = (1080 - 800) / 2
        // - 0 = 140.
        Matrix m = new Matrix(getImageMatrix());
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        m.mapRect(rect);
        float deltaX = horizontal ? (getWidth() - rect.width()) / 2F - rect.left : 0;
        float deltaY = vertical ? (getHeight() - rect.height()) / 2F - rect.top : 0;
        m.postTranslate(deltaX, deltaY);
        setImageMatrix(m);
        updateHighlightViews();
    }

    private void fitImage() {
        Matrix m = new Matrix();
        Drawable d = getDrawable();
        // A missing drawable or an unmeasured view leaves m as the identity.
        if (d != null && getWidth() > 0 && getHeight() > 0) {
            float w = d.getIntrinsicWidth();
            float h = d.getIntrinsicHeight();
            // The smaller ratio makes the whole picture fit. Example: a 2000x1000 image in a
            // 1000x1000 view gives scale 0.5, so it is drawn 1000x500 and moved down by (1000 -
            // 500) / 2 = 250.
            float scale = Math.min(getWidth() / w, getHeight() / h);
            m.setScale(scale, scale);
            m.postTranslate((getWidth() - w * scale) / 2F, (getHeight() - h * scale) / 2F);
        }
        setImageMatrix(m);
        updateHighlightViews();
    }

    private void updateHighlightViews() {
        for (HighlightView hv : mHighlightViews) {
            hv.setMatrix(getImageMatrix());
        }
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A layout that keeps the same bounds keeps the current matrix.
        if (changed) {
            fitImage();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (HighlightView hv : mHighlightViews) {
            hv.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                for (HighlightView hv : mHighlightViews) {
                    int edge = hv.getHit(event.getX(), event.getY());
                    if (edge != HighlightView.GROW_NONE) {
                        mMotionEdge = edge;
                        mMotionHighlightView = hv;
                        mLastX = event.getX();
                        mLastY = event.getY();
                        // Leaves only the loop, so later frames are not tested.
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMotionHighlightView != null) {
                    mMotionHighlightView.handleMotion(mMotionEdge,
                            event.getX() - mLastX, event.getY() - mLastY);
                    mLastX = event.getX();
                    mLastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMotionHighlightView = null;
                break;
        }
        // Returning true on ACTION_DOWN, even when no frame was hit, keeps the MOVE and UP events
        // of that gesture coming to this view.
        return true;
    }
}
