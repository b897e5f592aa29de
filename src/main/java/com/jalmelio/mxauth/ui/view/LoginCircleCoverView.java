/*
 * Draws three thin concentric circle outlines centred in the view, each with its own colour and
 * radius read from resources. onMeasure stores the size that onDraw then uses to find the centre.
 */
package com.jalmelio.mxauth.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.jalmelio.mxauth.R;

public class LoginCircleCoverView extends View {

    private Paint mPaint;
    private int mWidth;
    private int mHeight;

    private void setupPaint() {
        mPaint = new Paint();
        // Stroke style with a width of 1 draws each circle as a thin ring rather than a filled
        // disc.
        mPaint.setStrokeWidth(1);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public LoginCircleCoverView(Context context) {
        super(context);
        setupPaint();
    }

    public LoginCircleCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPaint();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer halves of the stored size give the centre, e.g. a 1081 by 600 view centres at
        // (540, 300).
        int box_w = mWidth / 2;
        int box_h = mHeight / 2;
        // Colours and radii are looked up from resources on every draw. Small, middle and large
        // are drawn in that order, so where rings overlap the later one paints on top.
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.mxauth_login_circle_small));
        canvas.drawCircle(box_w, box_h, getContext().getResources().getDimension(R.dimen.mxauth_login_circle_radius_small), mPaint);
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.mxauth_login_circle_middle));
        canvas.drawCircle(box_w, box_h, getContext().getResources().getDimension(R.dimen.mxauth_login_circle_radius_middle), mPaint);
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.mxauth_login_circle_large));
        canvas.drawCircle(box_w, box_h, getContext().getResources().getDimension(R.dimen.mxauth_login_circle_radius_large), mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec sizes are used as they are, whatever the spec mode, so under wrap_content the
        // view takes the full size the parent offers.
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(mWidth, mHeight);
    }
}
