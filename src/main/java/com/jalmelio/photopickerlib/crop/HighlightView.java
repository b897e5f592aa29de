package com.jalmelio.photopickerlib.crop;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * 裁剪框：在图片坐标里保存裁剪区域，按图片矩阵画到视图上，外面一圈变暗；拖动内部移动，拖动边缘缩放
 */
public class HighlightView {

    static final int GROW_NONE = 1;
    static final int GROW_LEFT_EDGE = (1 << 1);
    static final int GROW_RIGHT_EDGE = (1 << 2);
    static final int GROW_TOP_EDGE = (1 << 3);
    static final int GROW_BOTTOM_EDGE = (1 << 4);
    static final int MOVE = (1 << 5);

    // Touches this close to an edge, in view pixels, grab the edge.
    private static final float HYSTERESIS = 20F;
    // Smallest crop side, in bitmap pixels.
    private static final float MIN_SIZE = 25F;

    private final View mContext;
    private final Paint mDimPaint = new Paint();
    private final Paint mOutlinePaint = new Paint();

    private Matrix mMatrix;
    private RectF mImageRect;
    private RectF mCropRect;
    private Rect mDrawRect;
    private boolean mMaintainAspectRatio;
    private float mInitialAspectRatio;
    private boolean mIsFocused;

    public HighlightView(View context) {
        mContext = context;
        mDimPaint.setARGB(125, 50, 50, 50);
        mOutlinePaint.setStrokeWidth(3F);
        mOutlinePaint.setStyle(Paint.Style.STROKE);
        mOutlinePaint.setAntiAlias(true);
    }

    /**
     * @param m         maps bitmap coordinates to view coordinates (copied)
     * @param imageRect the bitmap's bounds
     * @param cropRect  the first crop area, in bitmap coordinates
     * @param maintainAspectRatio keeps cropRect's aspect while resizing
     */
    public void setup(Matrix m, Rect imageRect, RectF cropRect, boolean maintainAspectRatio) {
        mMatrix = new Matrix(m);
        mImageRect = new RectF(imageRect);
        mCropRect = cropRect;
        mMaintainAspectRatio = maintainAspectRatio;
        mInitialAspectRatio = mCropRect.width() / mCropRect.height();
        mDrawRect = computeLayout();
    }

    /**
     * Called by CropImageView when it fits the image anew.
     */
    void setMatrix(Matrix m) {
        mMatrix.set(m);
        mDrawRect = computeLayout();
    }

    public void setFocus(boolean f) {
        mIsFocused = f;
    }

    /**
     * The crop area in bitmap coordinates.
     */
    public Rect getCropRect() {
        return new Rect((int) mCropRect.left, (int) mCropRect.top,
                (int) mCropRect.right, (int) mCropRect.bottom);
    }

    void draw(Canvas canvas) {
        if (mIsFocused) {
            int width = mContext.getWidth();
            int height = mContext.getHeight();
            // The four bands around the frame are dimmed; the frame itself stays clear.
            canvas.drawRect(0, 0, width, mDrawRect.top, mDimPaint);
            canvas.drawRect(0, mDrawRect.bottom, width, height, mDimPaint);
            canvas.drawRect(0, mDrawRect.top, mDrawRect.left, mDrawRect.bottom, mDimPaint);
            canvas.drawRect(mDrawRect.right, mDrawRect.top, width, mDrawRect.bottom, mDimPaint);
        }
        mOutlinePaint.setColor(mIsFocused ? 0xFFFF8A00 : 0xFFFFFFFF);
        canvas.drawRect(mDrawRect, mOutlinePaint);
    }

    /**
     * Which edges the view point (x, y) grabs, MOVE inside the frame, or GROW_NONE.
     */
    int getHit(float x, float y) {
        Rect r = computeLayout();
        int retval = GROW_NONE;
        boolean verticalCheck = (y >= r.top - HYSTERESIS) && (y < r.bottom + HYSTERESIS);
        boolean horizCheck = (x >= r.left - HYSTERESIS) && (x < r.right + HYSTERESIS);

        if ((Math.abs(r.left - x) < HYSTERESIS) && verticalCheck) {
            retval |= GROW_LEFT_EDGE;
        }
        if ((Math.abs(r.right - x) < HYSTERESIS) && verticalCheck) {
            retval |= GROW_RIGHT_EDGE;
        }
        if ((Math.abs(r.top - y) < HYSTERESIS) && horizCheck) {
            retval |= GROW_TOP_EDGE;
        }
        if ((Math.abs(r.bottom - y) < HYSTERESIS) && horizCheck) {
            retval |= GROW_BOTTOM_EDGE;
        }
        if (retval == GROW_NONE && r.contains((int) x, (int) y)) {
            retval = MOVE;
        }
        return retval;
    }

    /**
     * Moves or resizes the frame by a finger motion of (dx, dy) view pixels.
     */
    void handleMotion(int edge, float dx, float dy) {
        Rect r = computeLayout();
        if (r.width() == 0 || r.height() == 0) {
            return;
        }
        // View pixels to bitmap pixels.
        float xDelta = dx * (mCropRect.width() / r.width());
        float yDelta = dy * (mCropRect.height() / r.height());
        if (edge == MOVE) {
            moveBy(xDelta, yDelta);
        } else if (edge != GROW_NONE) {
            if ((edge & (GROW_LEFT_EDGE | GROW_RIGHT_EDGE)) == 0) {
                xDelta = 0;
            }
            if ((edge & (GROW_TOP_EDGE | GROW_BOTTOM_EDGE)) == 0) {
                yDelta = 0;
            }
            growBy(((edge & GROW_LEFT_EDGE) != 0) ? -xDelta : xDelta,
                    ((edge & GROW_TOP_EDGE) != 0) ? -yDelta : yDelta);
        }
    }

    private void moveBy(float dx, float dy) {
        mCropRect.offset(dx, dy);
        // Pushed back inside the image when the move went past an edge.
        mCropRect.offset(Math.max(0, mImageRect.left - mCropRect.left),
                Math.max(0, mImageRect.top - mCropRect.top));
        mCropRect.offset(Math.min(0, mImageRect.right - mCropRect.right),
                Math.min(0, mImageRect.bottom - mCropRect.bottom));
        mDrawRect = computeLayout();
        mContext.invalidate();
    }

    /**
     * Grows each side by (dx, dy) bitmap pixels, keeping the aspect when asked, no larger than the
     * image and no smaller than MIN_SIZE.
     */
    private void growBy(float dx, float dy) {
        if (mMaintainAspectRatio) {
            if (dx != 0) {
                dy = dx / mInitialAspectRatio;
            } else if (dy != 0) {
                dx = dy * mInitialAspectRatio;
            }
        }
        RectF r = new RectF(mCropRect);
        if (dx > 0F && r.width() + 2 * dx > mImageRect.width()) {
            dx = (mImageRect.width() - r.width()) / 2F;
            if (mMaintainAspectRatio) {
                dy = dx / mInitialAspectRatio;
            }
        }
        if (dy > 0F && r.height() + 2 * dy > mImageRect.height()) {
            dy = (mImageRect.height() - r.height()) / 2F;
            if (mMaintainAspectRatio) {
                dx = dy * mInitialAspectRatio;
            }
        }
        r.inset(-dx, -dy);
        float heightCap = mMaintainAspectRatio ? MIN_SIZE / mInitialAspectRatio : MIN_SIZE;
        if (r.width() < MIN_SIZE || r.height() < heightCap) {
            return;
        }
        mCropRect.set(r);
        moveBy(0, 0);
    }

    private Rect computeLayout() {
        RectF r = new RectF(mCropRect);
        mMatrix.mapRect(r);
        return new Rect(Math.round(r.left), Math.round(r.top),
                Math.round(r.right), Math.round(r.bottom));
    }
}
