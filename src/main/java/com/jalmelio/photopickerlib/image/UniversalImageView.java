/*
 * Extends the recycling image loader view with display settings: show type, corner radius,
 * placeholder, width-to-height ratio and maximum size. Setters only store state. The load methods
 * set the placeholder as background and pass the URL, load type and current mShowType to the
 * superclass loader, so the show type must be set before loading. A ratio fixed by setRatio or
 * setData drives onMeasure, while autoSize writes layout params directly. In ROUND_CORNER mode,
 * onDraw replaces the default drawing with the drawable's bitmap masked to rounded corners.
 */
package com.jalmelio.photopickerlib.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalmelio.photopickerlib.R;
import com.jalmelio.sdk.imageloader.CacheConfig;
import com.jalmelio.sdk.imageloader.RecyclingImageView;

public class UniversalImageView extends RecyclingImageView {
    private static final String TAG = UniversalImageView.class.getName();

    private static final int[] LAYOUT_ATTRS_WIDTH = new int[]{android.R.attr.maxWidth};
    private static final int[] LAYOUT_ATTRS_HEIGHT = new int[]{android.R.attr.maxHeight};

    //宽高比 默认
    private boolean mFixRatio = false;
    //宽高比
    private float mRatio = 0;
    //是否圆形
    private boolean mIsCircle = false;
    //是否自适应
    private boolean mAutoSize = false;
    //是否设置的占位图
    private int mPlaceholderImageResId = R.drawable.tm_local_theme_image_loading;
    private ImageView.ScaleType mPlaceholderImageScaleType = ImageView.ScaleType.FIT_XY;

    //最大宽
    private int mMaxWidth;
    //最大高
    private int mMaxHeight;
    //设置填充色
    int mDimColor;
    //设置类型
    private CacheConfig.LoadType mLoadType;
    //设置展示类型
    private CacheConfig.ShowType mShowType;
    //设置圆角半径
    private int mCornerRedis = 0;
    //自定义画笔
    private Paint mPaint;
    //设置gif是否自动播放 默认不自动播放
    private boolean mAutoPlayAnimations = false;

    //图片数据
    private UniversalImagePOJO mData;

    public UniversalImageView(Context context) {
        super(context);
        init();
    }

    public UniversalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * mPaint is shared by onDraw and getRoundBitmap, which is why onDraw resets it before use.
     */
    private void init() {
        mPlaceholderImageResId = R.drawable.tm_local_theme_image_loading;
        mPaint = new Paint();
    }

    @Override
    public void setMaxWidth(int width) {
        // Does not call super. The value is only kept for autoSize's width cap.
        mMaxWidth = width;
    }

    @Override
    public void setMaxHeight(int height) {
        mMaxHeight = height;
    }


    /**
     * 设置填充色
     *
     * @param color 颜色
     */
    public void setDimColor(int color) {
        mDimColor = color;
    }

    /**
     * 是否圆形图片
     *
     * @param isCircle true false
     */
    public void setAsCircle(boolean isCircle) {
        // Passing false changes nothing, so an earlier ROUND show type and avatar placeholder stay
        // in effect.
        if (isCircle) {
            mShowType = CacheConfig.ShowType.ROUND;
            mPlaceholderImageResId = R.mipmap.mxauth_default_avatar_bg;
        }
    }

    /**
     * 设置显示类型
     *
     * @param showType 显示类型
     */
    public void setShowType(CacheConfig.ShowType showType) {
        this.mShowType = showType;
    }

    /**
     * 设置4角弧度 只能全部设置
     *
     * @param redis 半径
     */
    public void setCornersRadius(int redis) {
        // Switching to ROUND_CORNER is what makes onDraw apply the radius. The radius is in
        // source-bitmap pixels, not view pixels.
        this.mCornerRedis = redis;
        mShowType = CacheConfig.ShowType.ROUND_CORNER;
    }


    /**
     * 设置占位图
     *
     * @param resId 图片ID
     */
    public void setPlaceholderImage(int resId) {
        setPlaceholderImage(resId, ImageView.ScaleType.FIT_XY);
    }

    /**
     * 设置占位图
     *
     * @param resId     图片ID
     * @param scaleType 缩放类型
     */
    public void setPlaceholderImage(int resId, ImageView.ScaleType scaleType) {
        mPlaceholderImageResId = resId;
        mPlaceholderImageScaleType = scaleType;
    }

    /**
     * 设置宽高比
     *
     * @param ratio 宽/高
     */
    public void setRatio(float ratio) {
        // The ratio is used as height divided by width, because onMeasure computes height as width
        // times it. Once set, mFixRatio stays true for the life of the view.
        mRatio = ratio;
        mFixRatio = true;
    }

    /**
     * 设置是否自适应
     *
     * @param autoSize
     */
    public void setAutoSize(boolean autoSize) {
        this.mAutoSize = autoSize;
    }

    /**
     * 设置gif是否自动播放
     *
     * @param autoPlay
     */
    public void setGifAutoPlay(boolean autoPlay) {
        mAutoPlayAnimations = autoPlay;
    }

    /**
     * 设置图片数据，按其宽高设置比例并加载
     *
     * @param data
     */
    public void setData(UniversalImagePOJO data) {
        this.mData = data;
        // data must be non-null. If either dimension is zero or negative, the previous ratio is
        // kept. For example, width 400 and height 300 give a ratio of 0.75.
        if (mData.width > 0 && mData.height > 0) {
            mRatio  = (float) mData.height / mData.width;
            setRatio(mRatio);
        }
        setImageUrl(data.url);
    }

    /**
     * 设置宽高自适应
     *
     * @param width
     * @param height
     */
    public void autoSize(int width, int height) {
        // Before layout, getWidth() is 0, so with no max width set the requested width is used
        // uncapped.
        int maxWidth = mMaxWidth > 0 ? mMaxWidth : getWidth();

        // width should be positive. Float division by zero gives Infinity or NaN rather than
        // throwing.
        setRatio((float) height / (float) width);

        int h;
        int w = width;
        if (maxWidth > 0) {
            w = Math.min(w, maxWidth);
        }
        // Example: width 800, height 400 and maxWidth 600 give a ratio of 0.5, so w is 600 and h is
        // 300.
        h = (int) ((float) w * mRatio);
        // With the same numbers and a max height of 200, h of 300 is cut to 200 and w becomes 200
        // / 0.5 = 400, keeping the ratio.
        if ((mMaxHeight > 0) && (h > mMaxHeight)) {
            h = mMaxHeight;
            w = (int) ((float) h / mRatio);
        }
        // Requires layout params to exist already, otherwise getLayoutParams() returns null and
        // this throws.
        getLayoutParams().width = w;
        getLayoutParams().height = h;
        invalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the spec sizes are used; their modes are ignored. For example, a width of 1080 with
        // ratio 0.75 measures 1080 × 810. Height only drives the result when the width is 0, and
        // with both 0 the default measuring applies.
        if (mFixRatio) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h = MeasureSpec.getSize(heightMeasureSpec);
            if (w > 0) {
                h = (int) (w * mRatio);
                setMeasuredDimension(w, h);
            } else if (h > 0) {
                w = (int) (h / mRatio);
                setMeasuredDimension(w, h);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * 网络加载
     *
     * @param url
     */
    @Override
    public void setImageUrl(String url) {
        setImageUrl(url, CacheConfig.LoadType.NET);
    }

    /**
     * Same network load but without setting the placeholder as background.
     */
    public void setImageNoBackGroundUrl(String url) {
        setImageNoBackGroundActionUrl(url, CacheConfig.LoadType.NET);
    }

    /**
     * 根据类型加载
     *
     * @param url
     * @param loadType
     */
    @Override
    public void setImageUrl(String url, CacheConfig.LoadType loadType) {
        // The placeholder is set as background, so it shows until the loaded image covers it.
        setBackgroundResource(mPlaceholderImageResId);
        super.setImageUrl(url, loadType, mShowType);
    }

    public void setImageNoBackGroundActionUrl(String url, CacheConfig.LoadType loadType) {
        super.setImageUrl(url, loadType, mShowType);
    }

    /**
     * 本地图片
     *
     * @param uri
     */
    public void setImageUrl(Uri uri) {
        // uri must be non-null. It is loaded as a local source by its string form.
        setBackgroundResource(mPlaceholderImageResId);
        super.setImageUrl(uri.toString(), CacheConfig.LoadType.LOCAL, mShowType);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            Drawable drawable = getDrawable();
            // A drawable that is not a BitmapDrawable makes the cast throw, and the catch falls
            // back to default drawing.
            if (drawable != null && mShowType == CacheConfig.ShowType.ROUND_CORNER) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                // Allocates a new bitmap at the source bitmap's size on each draw.
                Bitmap b = getRoundBitmap(bitmap, mCornerRedis);
                final Rect rectSrc = new Rect(0, 0, b.getWidth(), b.getHeight());
                // The rounded bitmap is stretched to the full view bounds, without regard to scale
                // type or padding.
                final Rect rectDest = new Rect(0, 0, getWidth(), getHeight());
                // Clears the SRC_IN transfer mode and color left by getRoundBitmap. Without this,
                // the bitmap would be composited onto the view canvas with SRC_IN.
                mPaint.reset();
                canvas.drawBitmap(b, rectSrc, rectDest, mPaint);
                // Returning skips super.onDraw so the image is not drawn a second time underneath.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            super.onDraw(canvas);
        }
        super.onDraw(canvas);
    }

    /**
     * 设置圆角
     *
     * @param bitmap
     * @param roundPx
     * @return
     */
    private Bitmap getRoundBitmap(Bitmap bitmap, int roundPx) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xff424242;
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        mPaint.setAntiAlias(true);
        // Starts from a fully transparent canvas, so pixels outside the rounded shape stay
        // transparent.
        canvas.drawARGB(0, 0, 0, 0);
        mPaint.setColor(color);
        // The rounded rectangle is an opaque mask, and only its alpha matters. It must be drawn
        // before the transfer mode is set.
        canvas.drawRoundRect(rectF, roundPx, roundPx, mPaint);
        // SRC_IN keeps source pixels only where the mask is opaque, cutting the corners away.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, mPaint);
        return output;

    }


}
