/*
 * An ImageView that stores a source string, load type and show type and asks the shared
 * ImageLoader to fill it. The loader sets its loading, loaded and failed states, and each final
 * state is forwarded to an optional listener. Requests made before the first layout are only
 * stored; the first onLayout issues the load, so the loader reads real view dimensions. Setting
 * the same non-empty URL again does nothing.
 */
package com.jalmelio.sdk.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalmelio.sdk.imageloader.utils.MxLogUtils;

import java.io.FileInputStream;

public class RecyclingImageView extends ImageView {
	private ImageLoader mImageLoader;

	private CacheConfig.LoadType mLoadType;

	private int mDefaultImageId;

	/**
	 * Corner radius used only for ROUND_CORNER display.
	 */
	private int mRoundPixels = 5;

	private String mUrl;

	private CacheConfig.ShowType mShowType;

	private ImageLoadListener mLoadListener;

	private boolean mFadeInBitmap = false;

	private boolean isLoading = false;

	private boolean isLoaded = false;

	private boolean isLoadFail = false;

	private boolean isNeedLayout = true;

	public RecyclingImageView(Context context) {
		super(context);
		init(context);
	}

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mImageLoader = ImageLoader.getInstance();
	}

	public void setImageLoadListener(ImageLoadListener loadListener) {
		mLoadListener = loadListener;
	}

	public void setDefaultImageResId(int id) {
		this.mDefaultImageId = id;
	}

	public void setRoundPixels(int pixels) {
		mRoundPixels = pixels;
	}

	public void setFadeInBitmap(boolean fadeInBitmap) {
		this.mFadeInBitmap = fadeInBitmap;
	}

	/**
	 * @description 显示默认图片
	 */
	void setDefaultImageOrNull() {
		MxLogUtils.d("setDefaultImageOrNull");
		try {
			// An id of 0 means no default was set, so the image is cleared instead.
			if (mDefaultImageId != 0) {
				setImageResource(mDefaultImageId);
			} else {
				setImageBitmap(null);
			}
		} catch (Exception e) {
			MxLogUtils.e(e);
		}
	}

	protected void setImageBitmap(Bitmap bitmap, CacheConfig.ShowType type) {
		// The shape is applied before display. With fade-in enabled, the image cross-fades over
		// 400 ms from a transparent layer to the bitmap.
		if (type == CacheConfig.ShowType.ROUND) {
			bitmap = ImageDecoder.toRoundBitmap(bitmap);
		} else if (type == CacheConfig.ShowType.ROUND_CORNER) {
			bitmap = ImageDecoder.toRoundCorner(bitmap, mRoundPixels);
		}
		if (mFadeInBitmap) {
			final TransitionDrawable transitionDrawable = new TransitionDrawable(
					new Drawable[] {
							new ColorDrawable(0),
							new BitmapDrawable(getContext().getResources(),
									bitmap) });

			setImageDrawable(transitionDrawable);
			transitionDrawable.startTransition(400);
		} else {
			setImageBitmap(bitmap);
		}
	}

	public void setImageUrl(String url) {
		setImageUrl(url, CacheConfig.LoadType.NET);
	}

	public void setImageUrl(String url, CacheConfig.LoadType type) {
		setImageUrl(url, type, CacheConfig.ShowType.NORMAL);
	}

	public void setImageUrl(String url, CacheConfig.LoadType type,
			CacheConfig.ShowType sType) {
		MxLogUtils.d("setImageUrl url = " + url + " loadType = " + type
				+ " showType = " + sType);

		// An empty URL always passes, so it resets the view to its default. Calling
		// setImageUrl("a") twice makes the second call a no-op, so rebinding does not restart a
		// load.
		if (TextUtils.isEmpty(url) || !url.equals(mUrl)) {
			mUrl = url;
			mLoadType = type;
			mShowType = sType;
			loadImageForMe(false);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Cleared only once, so later layouts never reload; after this, setImageUrl loads
		// directly.
		if (isNeedLayout) {
			isNeedLayout = false;
			loadImageForMe(true);
		}
	}

	private void loadImageForMe(boolean isFromLayout) {

		// Before the first layout, the request stays stored until onLayout picks it up.
		if (!isFromLayout && isNeedLayout) {
			MxLogUtils.d("loadImageForMe isNeedLayout return");
			return;
		}

		if (TextUtils.isEmpty(mUrl)) {
			// From layout with no URL, the current image is left as it is.
			if (!isFromLayout) {
				setDefaultImageOrNull();
			}
		} else {
			try {
				mImageLoader.loadImage(this, mUrl, mLoadType, mShowType);
			} catch (Exception e) {
				MxLogUtils.e(e);
			}
		}

	}

	public FileInputStream getZip(String url) {
		FileInputStream fis = null;
		if (!TextUtils.isEmpty(url)) {
			try {
				fis = mImageLoader.getZipInputStream(url);
			} catch (Exception e) {
				MxLogUtils.e(e);
			}
		}

		return fis;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

	/**
	 * These three flags change together, so at most one is true, and all are false before any load
	 * starts.
	 */
	public boolean getIsLoading() {
		return isLoading;
	}

	public boolean getIsLoad() {
		return isLoaded;
	}

	public boolean getIsLoadFail() {
		return isLoadFail;
	}

	protected void setIsLoading() {
		isLoading = true;
		isLoaded = false;
		isLoadFail = false;
	}

	protected void setLoadSuccess() {
		isLoading = false;
		isLoaded = true;
		isLoadFail = false;

		if (mLoadListener != null) {
			mLoadListener.loadSuccess();
		}
	}

	protected void setLoadFail() {
		isLoading = false;
		isLoaded = false;
		isLoadFail = true;

		if (mLoadListener != null) {
			mLoadListener.loadFail();
		}
	}

	public interface ImageLoadListener {

		public void loadSuccess();

		public void loadFail();

	}

}
