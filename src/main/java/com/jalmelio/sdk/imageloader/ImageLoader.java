/*
 * Loads bitmaps into a RecyclingImageView, first from the memory cache on the calling thread and
 * otherwise on a background task. The task waits out any pause, checks the disk cache, and then
 * falls back to the source chosen by the load type: network, local file, APK, resource or zipped
 * download. The view holds an AsyncDrawable that weakly references its task. Through that link a
 * new request can cancel an older task for a different URL, and a finishing task can confirm it
 * still owns the view before touching it. The pause flag is guarded by one lock:
 * setPauseWork(true) makes tasks block before loading, and setPauseWork(false) or a cancellation
 * wakes them.
 */
package com.jalmelio.sdk.imageloader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.jalmelio.sdk.imageloader.utils.AsyncTask;
import com.jalmelio.sdk.imageloader.utils.MxLogUtils;
import com.jalmelio.sdk.imageloader.utils.PhoneUtils;

import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageLoader {

	/**
	 * Volatile so that the double-checked initialisation in getInstance publishes a fully
	 * constructed loader to other threads.
	 */
	private static volatile ImageLoader mImageLoader;

	private ImageCache mCache;

	/**
	 * Shared by setPauseWork and every worker task; the pause flag below is only read or written
	 * while holding it.
	 */
	private final Object mPauseWorkLock = new Object();

	private boolean mPauseWorkFlag = false;

	private ImageLoader() {
		mCache = ImageCache.getInstance();
	}

	/**
	 * The outer check skips locking once the instance exists; the inner check stops two threads
	 * that both saw null from each creating a loader.
	 */
	public static ImageLoader getInstance() {

		if (mImageLoader == null) {
			synchronized (ImageLoader.class) {
				if (mImageLoader == null) {
					mImageLoader = new ImageLoader();
				}
			}
		}

		return mImageLoader;
	}

	/**
	 * Clearing the flag notifies all waiters so that paused tasks re-check it and continue.
	 * Setting it only stops tasks that reach their wait loop afterwards, not ones already past it.
	 */
	public void setPauseWork(boolean pauseWork) {
		MxLogUtils.d("setPauseWork = " + pauseWork);
		synchronized (mPauseWorkLock) {
			mPauseWorkFlag = pauseWork;
			if (!mPauseWorkFlag) {
				mPauseWorkLock.notifyAll();
			}
		}
	}

	/**
	 * Returns null when there is no cache, otherwise whatever the cache yields for the URL.
	 */
	FileInputStream getZipInputStream(String url) {
		FileInputStream fis = null;
		if (mCache != null) {
			fis = mCache.getZipInputStream(url);
		}
		return fis;
	}

	void loadImage(RecyclingImageView rImageView, String url,
			CacheConfig.LoadType loadType, CacheConfig.ShowType showType) {
		MxLogUtils.d("loadImage : " + url);
		rImageView.setIsLoading();

		// The view's current size is passed with the URL to every cache lookup and store, and the
		// worker task reads the same size.
		int reqWidth = rImageView.getWidth();
		int reqHeight = rImageView.getHeight();

		Bitmap value = null;
		if (mCache != null) {
			value = mCache.getBitmapFromMemCache(url, reqWidth, reqHeight);
		}

		// A memory hit is applied at once on the caller's thread, with no task.
		if (value != null) {
			MxLogUtils.d("loadImage getBitmapFromMemCache : " + url);
			rImageView.setImageBitmap(value, showType);
			rImageView.setLoadSuccess();
		} else {
			// cancelPotentialWork returns false only when a task for this same URL is already
			// bound to the view, so repeated calls do not start duplicate work.
			if (cancelPotentialWork(url, rImageView)
					|| rImageView.getIsLoadFail()) {
				MxLogUtils.d("loadImage background : " + url);
				final BitmapWorkerTask task = new BitmapWorkerTask(url,
						rImageView, loadType, showType);
				try {
					// The drawable carries no bitmap; it only binds the task to the view. If
					// creating it runs out of memory, the task still runs unbound, so
					// getAttachedImageView returns null and the result never reaches the view.
					final AsyncDrawable asyncDrawable = new AsyncDrawable(
							rImageView.getResources(), null, task);
					rImageView.setImageDrawable(asyncDrawable);
				} catch (OutOfMemoryError e) {
					MxLogUtils.e(e);
				}
				task.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
			} else {
				MxLogUtils.d("loadImage cancel : " + url);
			}
		}
	}

	/**
	 * Captures the view's size and context at construction and holds the view only weakly.
	 */
	private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {

		private final WeakReference<RecyclingImageView> mImageViewReference;

		private String mUrl;

		private CacheConfig.LoadType mLoadType;

		private int mReqWidth;

		private int mReqHeight;

		private CacheConfig.ShowType mShowType;

		private Context mContext;

		BitmapWorkerTask(String url, RecyclingImageView rImageView,
				CacheConfig.LoadType loadType, CacheConfig.ShowType showType) {
			mContext = rImageView.getContext();
			mImageViewReference = new WeakReference<RecyclingImageView>(
					rImageView);
			mUrl = url;

			mLoadType = loadType;
			mShowType = showType;

			mReqWidth = rImageView.getWidth();
			mReqHeight = rImageView.getHeight();
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// Stops before any work if the view was collected or is now bound to a different task.
			RecyclingImageView imageView = getAttachedImageView();
			if (imageView == null) {
				return null;
			}

			final Drawable background = imageView.getBackground();
			if (background != null) {
				background.setCallback(null);
			}

			// The loop re-checks both conditions after every wake. A wake comes from notifyAll in
			// setPauseWork(false) or onCancelled, or from an interrupt, which is only logged.
			synchronized (mPauseWorkLock) {
				while (mPauseWorkFlag && !isCancelled()) {
					MxLogUtils.d("load thread pause ...");
					try {
						mPauseWorkLock.wait();
					} catch (InterruptedException e) {
						MxLogUtils.w(e.toString());
					}
				}
			}

			Bitmap value = null;
			// Only NET and NET_ZIP try the disk cache first; every other type always decodes from
			// its source.
			if (mCache != null && !isCancelled()) {
				if (mLoadType == CacheConfig.LoadType.NET) {
					value = mCache.getBitmapFromDiskCache(mUrl, mReqWidth,
							mReqHeight);
				} else if (mLoadType == CacheConfig.LoadType.NET_ZIP) {
					value = mCache.getBitmapFromZipDiskCache(mUrl, mReqWidth,
							mReqHeight);
				}
			}
			// Catching Throwable also covers OutOfMemoryError while decoding, leaving null so that
			// onPostExecute shows the default image and marks failure.
			if (value == null && !isCancelled()) {
				try {
					switch (mLoadType) {
					case NET:
						value = loadFromNet();
						break;
					case LOCAL:
						value = loadFromLocal();
						break;
					case UNINSTALL_APK:
						value = loadFromUninstallApk();
						break;
					case INSTALL_APK:
						value = loadFromInstalledApk();
						break;
					case RESOURCE:
						value = loadFromResource();
						break;
					case NET_ZIP:
						value = loadFromNetZip();
						break;
					}
				} catch (Throwable e) {
					MxLogUtils.e(e);
				}
			}
			return value;
		}

		@Override
		protected void onPostExecute(Bitmap value) {
			// A cancelled result is discarded. The view is updated only while it is still bound to
			// this task, and a null result shows the default image and fires loadFail.
			if (isCancelled()) {
				value = null;
			}
			final RecyclingImageView imageView = getAttachedImageView();
			if (imageView != null) {
				if (value != null) {
					imageView.setImageBitmap(value, mShowType);
					imageView.setLoadSuccess();
				} else {
					imageView.setDefaultImageOrNull();
					imageView.setLoadFail();
				}
			}
		}

		@Override
		protected void onCancelled(Bitmap value) {
			super.onCancelled(value);
			// Wakes every task waiting on the pause lock so each re-checks its pause and cancel
			// conditions.
			synchronized (mPauseWorkLock) {
				mPauseWorkLock.notifyAll();
			}
		}

		// Returns the view only while it is still bound to this task.
		private RecyclingImageView getAttachedImageView() {
			// For a collected view, getBitmapWorkerTask(null) returns null, which never equals
			// this, so null is returned.
			RecyclingImageView imageView = mImageViewReference.get();
			final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

			if (this == bitmapWorkerTask) {
				return imageView;
			}

			return null;
		}

		/**
		 * With the disk cache enabled, the response is written to disk and then read back at the
		 * requested size. Without it, the stream is decoded directly at full size, with the WebP
		 * decoder when the content type contains "webp".
		 */
		private Bitmap loadFromNet() {
			MxLogUtils.d("load from net : " + mUrl);

			boolean isNetConnected = PhoneUtils
					.getNetworkConnectionStatus(mContext);

			Bitmap value = null;

			if (isNetConnected) {

				HttpURLConnection httpConnection = null;
				try {
					URL url = new URL(mUrl);
					httpConnection = (HttpURLConnection) url
							.openConnection();
					httpConnection.setRequestMethod("GET");
					httpConnection.setConnectTimeout(10000);
					httpConnection.setReadTimeout(10000);

					if (mCache != null && mCache.isDiskCacheEnable()) {
						mCache.addStreamToDiskCache(mUrl,
								httpConnection.getInputStream());
					} else {
						MxLogUtils
								.w("decode stream from net");
						if (httpConnection.getContentType().contains("webp")) {
							value = ImageDecoder
									.decodeWebPFromNetStream(httpConnection
											.getInputStream());
						} else {
							value = BitmapFactory.decodeStream(httpConnection
									.getInputStream());
						}
					}

				} catch (Throwable e) {
					MxLogUtils.e(e);
				} finally {
					if (httpConnection != null) {
						httpConnection.disconnect();
					}
				}
			}

			// This runs even when offline or after a failed download, so a file cached earlier can
			// still be returned.
			if (mCache != null && mCache.isDiskCacheEnable()) {
				value = mCache
						.getBitmapFromDiskCache(mUrl, mReqWidth, mReqHeight);
			}

			if (value != null) {
				mCache.addBitmapToMemCache(value, mUrl, mReqWidth, mReqHeight);
			}
			return value;
		}

		private Bitmap loadFromLocal() {
			MxLogUtils.w("load from local : " + mUrl);
			Bitmap value = ImageDecoder.decodeBitmapFromFile(mUrl, mReqWidth,
					mReqHeight);
			if (mCache != null && value != null) {
				mCache.addBitmapToMemCache(value, mUrl, mReqWidth, mReqHeight);
			}
			return value;
		}

		private Bitmap loadFromUninstallApk() {
			MxLogUtils.d("load from uninstalled apk : " + mUrl);
			// Tries three resource names in order and keeps the first that decodes.
			Bitmap value = ImageDecoder.getUninstalledApkDrawable(mContext, mUrl,
					"jalmelio_preview_thumbnail", mReqWidth, mReqHeight);
			if (value == null) {
				value = ImageDecoder.getUninstalledApkDrawable(mContext, mUrl,
						"vlocker_widget_preview", mReqWidth, mReqHeight);
			}
			if (value == null) {
				value = ImageDecoder.getUninstalledApkDrawable(mContext, mUrl,
						"jalmelio_preview", mReqWidth, mReqHeight);
			}

			if (mCache != null && value != null) {
				mCache.addBitmapToMemCache(value, mUrl, mReqWidth, mReqHeight);
			}
			return value;
		}

		private Bitmap loadFromInstalledApk() {
			MxLogUtils.d("load from installed apk : " + mUrl);
			Bitmap value = ImageDecoder.getInstalledApkDrawable(mContext, mUrl,
					"jalmelio_preview", mReqWidth, mReqHeight);
			if (mCache != null && value != null) {
				mCache.addBitmapToMemCache(value, mUrl, mReqWidth, mReqHeight);
			}
			return value;
		}

		private Bitmap loadFromResource() {
			MxLogUtils.d("load from resource : " + mUrl);
			// For RESOURCE the url string is a decimal resource id. A non-numeric string throws
			// NumberFormatException, which the catch in doInBackground turns into a null result.
			Bitmap value = ImageDecoder.decodeResources(mContext,
					Integer.valueOf(mUrl), mReqWidth, mReqHeight);
			if (mCache != null && value != null) {
				mCache.addBitmapToMemCache(value, mUrl, mReqWidth, mReqHeight);
			}
			return value;
		}

		/**
		 * Same download as loadFromNet, but with the disk cache disabled nothing is decoded and
		 * the result is null. With it enabled, the bitmap is read back through the zip disk cache.
		 */
		private Bitmap loadFromNetZip() {
			MxLogUtils.d("load from net zip : " + mUrl);
			boolean isNetConnected = PhoneUtils
					.getNetworkConnectionStatus(mContext);

			Bitmap value = null;

			if (isNetConnected) {
				HttpURLConnection httpConnection = null;
				try {
					URL url = new URL(mUrl);
					httpConnection = (HttpURLConnection) url
							.openConnection();
					httpConnection.setRequestMethod("GET");
					httpConnection.setConnectTimeout(10000);
					httpConnection.setReadTimeout(10000);

					if (mCache != null && mCache.isDiskCacheEnable()) {
						mCache.addStreamToDiskCache(mUrl,
								httpConnection.getInputStream());
					} else {
						MxLogUtils
								.w("decode stream from net");

					}

				} catch (Throwable e) {
					MxLogUtils.e(e);
				} finally {
					if (httpConnection != null) {
						httpConnection.disconnect();
					}
				}
			}

			if (mCache != null && mCache.isDiskCacheEnable()) {
				value = mCache.getBitmapFromZipDiskCache(mUrl, mReqWidth,
						mReqHeight);
			}

			if (value != null) {
				mCache.addBitmapToMemCache(value, mUrl, mReqWidth, mReqHeight);
			}
			return value;
		}

	}

	/**
	 * Example: the view is bound to a task for "a.png". A request for "b.png" cancels that task
	 * and returns true, while a request for "a.png" returns false, leaving the running task alone.
	 * A null URL on either side counts as different.
	 */
	private static boolean cancelPotentialWork(String url,
			ImageView imageView) {
		boolean result = true;
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		if (bitmapWorkerTask != null) {
			final String urlData = bitmapWorkerTask.mUrl;

			if (urlData == null || !urlData.equals(url)) {
				try {
					bitmapWorkerTask.cancel(true);
				} catch (Exception e) {
					MxLogUtils.e(e);
				}
			} else {
				// The same work is already in progress.
				result = false;
			}
		}
		// No task associated with the ImageView, or an existing task was
		// cancelled.
		return result;
	}

	/**
	 * Returns null for a null view, a drawable that is not an AsyncDrawable (for example, one
	 * already replaced by the loaded bitmap), or a task that has been collected.
	 */
	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}

		return null;
	}

	private static class AsyncDrawable extends BitmapDrawable {

		/**
		 * Weak so the drawable left in the view does not keep a finished task alive.
		 */
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		AsyncDrawable(Resources res, Bitmap bitmap,
				BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(
					bitmapWorkerTask);
		}

		BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

}
