/*
 * Composites a raw app icon into a themed icon of maxIconSize by iconTargetSize pixels. The result
 * can be clipped to a frame's alpha, backed by a background and topped with a shade. genThemeIcon
 * measures the frame's visible area once and caches it in sMaskRect, then tests whether the icon
 * is a near-square block with opaque edges. Such icons, and frames whose area could not be
 * measured, go to drawMaskCanvas, which crops the icon to its opaque rect and stretches it. Other
 * icons go to drawIconToCanvas, which centers the whole icon in a square inside the mask rect.
 * Both draw methods reuse one Canvas, Paint and bounds Rect held by the instance.
 */
package com.jalmelio.theme.diy.diytheme.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.support.annotation.NonNull;

public class DiyIconGenerator {
    /**
     * In calculateBestRect, the bounding rect counts pixels above this alpha, and the edge checks
     * reject pixels below it.
     */
    private static final int MIN_RIGHT_ANGLE_ALPHA = 224;
    /**
     * With 0, any pixel whose alpha is not zero counts as visible when measuring the frame.
     */
    private static final int MIN_VISIBLE_ALPHA = 0;
    /**
     * Each draw call attaches its own output bitmap to this canvas and detaches it at the end, so
     * one instance must not draw from two threads at once.
     */
    private final Canvas S_CANVAS = new Canvas();
    private final Paint S_PAINT = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect OUT_BOUND_RECT = new Rect();
    /**
     * Frame area in output coordinates, taken from the first measurable frame and reused on later
     * calls even if a different frame is passed.
     */
    private Rect sMaskRect = null;

    public DiyIconGenerator(){}

    public Bitmap genThemeIcon(Bitmap icon, int maxIconSize, int iconTargetSize, Bitmap frameBitmap, Bitmap iconBackgroundBitmap, Bitmap shadeBitmap) {
        if (icon == null)
            return null;

        if (frameBitmap != null && sMaskRect == null) {
            sMaskRect = getBitmapScaledRectForMinAlpha(MIN_VISIBLE_ALPHA, frameBitmap, maxIconSize, iconTargetSize);
        }
        Rect rightAngleRect = calculateRightAngleRect(icon);
        Bitmap finalBitmap = null;
        // When rightAngleRect is null here, sMaskRect is null too, so drawMaskCanvas never reads
        // that null rect's size and draws the whole icon over the full canvas.
        if (rightAngleRect != null || (sMaskRect == null && frameBitmap != null)) {
            finalBitmap = drawMaskCanvas(icon, rightAngleRect, maxIconSize, iconTargetSize, frameBitmap, shadeBitmap, iconBackgroundBitmap, sMaskRect);
        } else {
            finalBitmap = drawIconToCanvas(icon, null, maxIconSize, iconTargetSize, sMaskRect, iconBackgroundBitmap, frameBitmap, shadeBitmap);
        }

        // drawMaskCanvas returns null on any error, and the raw icon is then returned unchanged.
        return finalBitmap != null ? finalBitmap : icon;
    }

    public static Rect getBitmapRectForMinAlpha(int minAlpha, Bitmap bitmap) {
        return calculateRectForMinAlpha(minAlpha, bitmap);
    }

    /**
     * Scales x by maxIconSize / frame width and y by iconTargetSize / frame height. For example, with a frame width of 192 and
     * maxIconSize 144, a left of 20 becomes 15. Returns null for a zero-sized bitmap.
     */
    public static Rect getBitmapScaledRectForMinAlpha(int minAlpha, @NonNull Bitmap bitmap, int maxIconSize, int iconTargetSize) {
        Rect rt = null;
        if (bitmap.getHeight() > 0 && bitmap.getWidth() > 0) {
            rt = getBitmapRectForMinAlpha(minAlpha, bitmap);
            if (rt != null) {
                float scale = (float) maxIconSize / bitmap.getWidth();
                // Top and bottom are saved because scale() applies the width ratio to all four
                // edges. They are then redone with the height ratio, so a non-square frame maps
                // correctly into a non-square output.
                int top = rt.top;
                int bottom = rt.bottom;
                scale(rt, scale);
                float scaleY = (float) iconTargetSize / bitmap.getHeight();
                rt.top = (int) (top * scaleY + 0.5f);
                rt.bottom = (int) (bottom * scaleY + 0.5f);
            }
        }
        return rt;
    }

    private static void scale(Rect rect, float scale) {
        // Adding 0.5 before truncating rounds to nearest. For example, 20 * 0.75 stays 15 and 21 *
        // 0.75 = 15.75 becomes 16.
        if (scale != 1.0) {
            rect.left = (int) (rect.left * scale + 0.5f);
            rect.top = (int) (rect.top * scale + 0.5f);
            rect.right = (int) (rect.right * scale + 0.5f);
            rect.bottom = (int) (rect.bottom * scale + 0.5f);
        }
    }

    /**
     * Always returns a bitmap: the new composite, or the input icon on OutOfMemoryError. A null
     * oldBounds means the full icon is the source.
     */
    private Bitmap drawIconToCanvas(Bitmap icon, Rect oldBounds, int maxIconSize, int iconTargetSize, Rect rect, Bitmap iconBackgroundBitmap, Bitmap frameBitmap, Bitmap shadeBitmap) {
        int finalWidthBound = 0;
        int finalHeightBound = 0;
        Bitmap compositedBitmap;
        try {
            compositedBitmap = Bitmap.createBitmap(maxIconSize, iconTargetSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = S_CANVAS;
            canvas.setBitmap(compositedBitmap);

            OUT_BOUND_RECT.set(0, 0, maxIconSize, iconTargetSize);

            int widthBounds = icon.getWidth();
            int heightBounds = icon.getHeight();

            // With a mask rect, the target is a square whose side is the rect's shorter edge;
            // without one, the target is the whole canvas.
            if (rect != null && rect.width() > 0) {
                if (rect.width() > rect.height()) {
                    finalWidthBound = rect.height();
                } else {
                    finalWidthBound = rect.width();
                }
                finalHeightBound = finalWidthBound;
            } else {
                finalWidthBound = maxIconSize;
                finalHeightBound = iconTargetSize;
            }

            Paint paint = S_PAINT;
            paint.setFilterBitmap(true);

            if (rect != null && rect.width() != 0) {
                // Centers that square in the mask rect. For example, rect (10,20,110,100) is 100
                // by 80, so the side is 80, left = 10 + 10 = 20 and top = 20, giving
                // (20,20,100,100).
                int tempLeft = rect.left + (rect.width() - finalWidthBound) / 2;
                int tempTop = rect.top + (rect.height() - finalHeightBound) / 2;
                canvas.drawBitmap(icon, oldBounds, new Rect(tempLeft, tempTop, tempLeft + finalWidthBound, tempTop + finalHeightBound), paint);
            } else {
                // Without a mask, an icon larger than the canvas in either dimension is stretched
                // over the whole canvas, since the start is then 0. A smaller icon is drawn
                // unscaled and centered, so a 96x96 icon on 144x144 starts at (24,24).
                if (widthBounds > finalWidthBound || heightBounds > finalHeightBound) {
                    int startX = (maxIconSize - finalWidthBound) / 2;
                    int startY = (iconTargetSize - finalHeightBound) / 2;
                    canvas.drawBitmap(icon, oldBounds, new Rect(startX, startY, startX + finalWidthBound, startY + finalHeightBound), paint);
                } else {
                    int startX = (maxIconSize - widthBounds) / 2;
                    int startY = (iconTargetSize - heightBounds) / 2;
                    canvas.drawBitmap(icon, startX, startY, null);
                }

            }

            // DST_IN keeps what is already drawn only where the frame is opaque, so the icon takes
            // the frame's shape. Resetting the xfermode restores normal blending for later draws.
            if (frameBitmap != null) {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                canvas.drawBitmap(frameBitmap, null, OUT_BOUND_RECT, paint);
                paint.setXfermode(null);
            }
            // DST_OVER paints behind the masked icon, so the background must come after the mask
            // step or the frame would clip it too.
            if (iconBackgroundBitmap != null) {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
                canvas.drawBitmap(iconBackgroundBitmap, null, OUT_BOUND_RECT, paint);
                paint.setXfermode(null);
            }
            if (shadeBitmap != null) {
                canvas.drawBitmap(shadeBitmap, null, OUT_BOUND_RECT, paint);
            }
            canvas.setBitmap(null);
        } catch (OutOfMemoryError oe) {
            oe.printStackTrace();
            compositedBitmap = icon;
        }
        return compositedBitmap;
    }

    /**
     * Draws the icon's opaque rect, or the whole icon when rightAngleRect is null, stretched into
     * the target, then applies frame, background and shade in the same order as drawIconToCanvas.
     * Returns null on OutOfMemoryError or any exception.
     */
    private Bitmap drawMaskCanvas(Bitmap icon, Rect rightAngleRect, int maxIconSize, int iconTargetSize, Bitmap frameBitmap, Bitmap shadeBitmap, Bitmap iconBackgroundBitmap, Rect frameIconRect) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(maxIconSize, iconTargetSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = S_CANVAS;
            canvas.setBitmap(bitmap);
            Paint paint = S_PAINT;
            paint.setFilterBitmap(true);
            OUT_BOUND_RECT.set(0, 0, maxIconSize, iconTargetSize);
            Rect tempRect = OUT_BOUND_RECT;

            // When both rects have size, the target keeps the icon rect's aspect ratio, spans the
            // mask rect's longer side and is centered across the other; the frame then trims any
            // overflow.
            if( frameIconRect != null && frameIconRect.width()!=0 && frameIconRect.height()!=0 &&
                    rightAngleRect.height()!=0 && rightAngleRect.width()!=0){//扣到边 正好貌似只有长方形的需要等比例放大到mask白块里
                if(frameIconRect.width()<frameIconRect.height()){//竖直方向长
                    // For example, mask (20,10,120,130) is 100 by 120, and a 90 by 90 icon rect
                    // gives tempW 120 and left 20 - (60 - 50) = 10, so the target is
                    // (10,10,130,130).
                    int tempH = frameIconRect.height();
                    int tempW = tempH * rightAngleRect.width() / rightAngleRect.height();
                    tempRect = new Rect(frameIconRect.left - (tempW/2 - frameIconRect.width()/2),frameIconRect.top,frameIconRect.left - (tempW/2 - frameIconRect.width()/2)+tempW,frameIconRect.bottom);

                }else{//水平方向长
                    int tempW = frameIconRect.width();
                    // Integer division truncates: a 100-wide mask and a 90 by 60 icon rect give
                    // tempH = 6000 / 90 = 66.
                    int tempH = tempW * rightAngleRect.height() / rightAngleRect.width() ;
                    tempRect = new Rect(frameIconRect.left,frameIconRect.top-(tempH/2 - frameIconRect.height()/2),frameIconRect.right,frameIconRect.top - (tempH/2 - frameIconRect.height()/2)+tempH);
                }

            }

            if (frameBitmap != null) {
                if( frameIconRect == null || frameIconRect.width() == 0 ){
                    canvas.drawBitmap(icon, rightAngleRect, OUT_BOUND_RECT, paint);
                }else{
                    canvas.drawBitmap(icon, rightAngleRect, tempRect, paint);
                }
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                canvas.drawBitmap(frameBitmap, null, OUT_BOUND_RECT, paint);
                paint.setXfermode(null);
            } else {
                // Without a frame, tempRect is the full canvas unless sMaskRect was cached by an
                // earlier call that had a frame.
                canvas.drawBitmap(icon, rightAngleRect, tempRect, paint);
            }
            if (iconBackgroundBitmap != null) {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
                canvas.drawBitmap(iconBackgroundBitmap, null, new Rect(0, 0, maxIconSize, iconTargetSize), paint);
                paint.setXfermode(null);
            }
            if (shadeBitmap != null) {
                canvas.drawBitmap(shadeBitmap, null, OUT_BOUND_RECT, paint);
            }
            canvas.setBitmap(null);

            return bitmap;
        } catch (OutOfMemoryError oe) {
            oe.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Rect calculateRightAngleRect(Bitmap bitmap) {
        return calculateBestRect(MIN_RIGHT_ANGLE_ALPHA, bitmap);
    }

    /**
     * Accepts the opaque bounds only if their width lies within 0.8 to 1.2 times their height, so
     * a height of 100 allows widths 80 to 120. The middle half of the top row, bottom row, left
     * column and right column must also all reach minAlpha; otherwise the method returns null.
     */
    private static Rect calculateBestRect(int minAlpha, Bitmap bitmap) {
        int iconWidth = bitmap.getWidth();
        int IconHeight = bitmap.getHeight();
        int pixels[] = new int[iconWidth * IconHeight];
        bitmap.getPixels(pixels, 0, iconWidth, 0, 0, iconWidth, IconHeight);
        int value = 0;
        Rect rect = calculateRectForMinAlpha(minAlpha, bitmap);
        //判断icon长宽方向相差比例
        float tempHeightMax = (float) ((rect.bottom - rect.top) * 1.2);
        float tempHeightMin = (float) ((rect.bottom - rect.top) * 0.8);
        if (tempHeightMax < (rect.right - rect.left) || tempHeightMin > (rect.right - rect.left)) {
            return null;
        } else {
            // For a (0,0,100,100) rect, rw is 25, so the loop checks columns 25 through 75 on rows
            // 0 and 99.
            int rw = rect.width() / 4;
            int rh = rect.height() / 4;

            int tempLeft = rw + rect.left;
            int tempTop = rh + rect.top;
            int tempRight = rect.right - rw + 1;
            int tempBottom = rect.bottom - rh + 1;

            int i = tempLeft;

            while (i < tempRight) {
                value = pixels[(rect.bottom - 1) * iconWidth + i];
                if (((value >> 24) & 0xFF) < minAlpha) {
                    return null;
                }
                value = pixels[rect.top * iconWidth + i];
                if (((value >> 24) & 0xFF) < minAlpha) {
                    return null;
                }
                i++;
            }

            i = tempTop;

            while (i < tempBottom) {
                value = pixels[i * iconWidth + rect.left];
                if (((value >> 24) & 0xFF) < minAlpha) {
                    return null;
                }
                value = pixels[i * iconWidth + rect.right - 1];
                if (((value >> 24) & 0xFF) < minAlpha) {
                    return null;
                }
                i++;
            }
            return rect;
        }
    }

    /**
     * Returns null unless both dimensions are positive; only pixels with alpha strictly above
     * minAlpha count.
     */
    private static Rect calculateRectForMinAlpha(int minAlpha, Bitmap bitmap) {
        Rect rt = null;
        int iconWidth = bitmap.getWidth();
        int iconHeight = bitmap.getHeight();
        int pixels[] = new int[iconWidth * iconHeight];

        bitmap.getPixels(pixels, 0, iconWidth, 0, 0, iconWidth, iconHeight);

        if (iconWidth > 0 && iconHeight > 0) {
            rt = new Rect(-1, -1, -1, -1);
            // Each edge steps inward once per scanned line, including the first line that has a visible pixel
            boolean flag = false;
            int top = 0;
            while (!flag) {
                for (int i = 0; i < iconWidth; i++) {
                    int value = pixels[top * iconWidth + i];
                    int alpha = (value >> 24) & 0xFF;
                    if (alpha > minAlpha) {
                        flag = true;
                        break;
                    }
                }
                // On a fully transparent bitmap the scans run to their limits, giving top equal to
                // the height, bottom 0, left equal to the width and right 0.
                if (++top >= iconHeight) {
                    flag = true;
                }
            }
            // The result is inset by one pixel: visible rows 10 to 89 of 100 give top 11 and
            // bottom 89, and visible columns 5 to 94 give left 6 and right 94.
            rt.top = top;
            int bottom = iconHeight;
            flag = false;
            while (!flag) {
                for (int i = iconWidth - 1; i >= 0; i--) {
                    int value = pixels[(bottom - 1) * iconWidth + i];
                    int alpha = (value >> 24) & 0xFF;
                    if (alpha > minAlpha) {
                        flag = true;
                        break;
                    }
                }
                if (--bottom <= 0) {
                    flag = true;
                }
            }
            rt.bottom = bottom;
            int left = 0;
            flag = false;
            while (!flag) {
                for (int j = 0; j < iconHeight; j++) {
                    int value = pixels[j * iconWidth + left];
                    int alpha = (value >> 24) & 0xFF;
                    if (alpha > minAlpha) {
                        flag = true;
                        break;
                    }
                }
                if (++left >= iconWidth) {
                    flag = true;
                }
            }
            rt.left = left;
            int right = iconWidth;
            flag = false;
            while (!flag) {
                for (int j = iconHeight - 1; j >= 0; j--) {
                    int value = pixels[j * iconWidth + right - 1];
                    int alpha = (value >> 24) & 0xFF;
                    if (alpha > minAlpha) {
                        flag = true;
                        break;
                    }
                }
                if (--right <= 0) {
                    flag = true;
                }
            }
            rt.right = right;
        }
        return rt;
    }
}
