/*
 * Draws ten white outlined circles with digit labels in a three-column, four-row grid. Cell size,
 * radius and text size are recomputed from the current view size on every draw.
 */
package com.jalmelio.theme.diy.diytheme.lockscreen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 锁屏编辑页上的数字密码盘入口：画出1-9、0的圆形按键，点击后进入密码盘设置
 */
public class DiyThemePasswordDiscView extends View {
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};
    private Paint mCirclePaint;
    private Paint mTextPaint;

    public DiyThemePasswordDiscView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        // Two density-independent pixels: at density 3 the stroke is 6 px.
        mCirclePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mCirclePaint.setColor(Color.WHITE);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 3列4行，0在最后一行中间
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellW = getWidth() / 3f;
        float cellH = getHeight() / 4f;
        // Example: a 300×400 view gives 100×100 cells, a radius of 40 and a 40 px text size.
        float radius = Math.min(cellW, cellH) * 0.4f;
        mTextPaint.setTextSize(radius);
        for (int i = 0; i < KEYS.length; i++) {
            int column = i < 9 ? i % 3 : 1;
            int row = i < 9 ? i / 3 : 3;
            float cx = cellW * column + cellW / 2;
            float cy = cellH * row + cellH / 2;
            canvas.drawCircle(cx, cy, radius, mCirclePaint);
            // drawText's y is the baseline, so it is moved down a third of the radius to bring the
            // digit near the circle's centre.
            canvas.drawText(KEYS[i], cx, cy + radius / 3, mTextPaint);
        }
    }
}
