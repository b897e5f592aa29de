/*
 * Keeps downloaded images in two least-recently-used caches: decoded bitmaps in memory, keyed by
 * URL plus requested size, and raw downloaded bytes on disk, keyed by an MD5 hash of the URL. A
 * single shared instance builds the memory cache at once and opens the disk cache on a background
 * thread. Every disk method blocks on mDiskCacheLock until initDiskCache has set mDiskCacheReady.
 * Disk reads either decode the stored bytes at the requested size, pull a "preview.png" entry out
 * of a stored zip, or hand back the raw file stream.
 */
package com.jalmelio.sdk.imageloader;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.jakewharton.disklrucache.DiskLruCache;
import com.jalmelio.sdk.imageloader.utils.MxLogUtils;
import com.jalmelio.sdk.imageloader.utils.PhoneUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ImageCache {
	/**
	 * Volatile so the double-checked locking in getInstance never lets another thread see a partly
	 * built instance.
	 */
	private static volatile ImageCache mImageCache = null;
	private LruCache<String, Bitmap> mLruCache;
	private DiskLruCache mDiskLruCache;
	/**
	 * Guards mDiskLruCache and mDiskCacheReady, and is the monitor that disk callers wait on until
	 * initialization finishes.
	 */
	private final Object mDiskCacheLock = new Object();
	private boolean mDiskCacheReady = false;

	private ImageCache() {
		initMemCache();
		// Disk setup touches the file system, so it runs off the caller's thread; disk methods
		// called meanwhile wait on the lock instead of failing.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				initDiskCache(false);
			}
		}).start();
		
	}

	public static ImageCache getInstance() {
		if (mImageCache == null) {
			synchronized (ImageCache.class) {
				if (mImageCache == null) {
					mImageCache = new ImageCache();
				}
			}
		}
		return mImageCache;
	}

	/**
	 * 定义一个最大为1/8可用内存空间的mLruCache缓存（单位KB）
	 */
	private void initMemCache() {
		MxLogUtils.d("initMemCache");
		// One eighth of the heap limit, in KB; for example, a 128 MB limit gives 0.125 × 134217728
		// / 1024 = 16384 KB.
		int maxKB = Math.round(0.125F * Runtime.getRuntime().maxMemory() / 1024.0F);
		
		// 如果超过32M，则最大值为32M
		if (maxKB > 32 * 1024){
			// For example, a 512 MB heap would give 65536 KB, which is cut to 32768 KB.
			maxKB = 32 * 1024;
		}
		
		mLruCache = new LruCache<String, Bitmap>(maxKB) {
			protected int sizeOf(String key, Bitmap bm) {
				// Sizes are in KB to match maxKB; for example, rowBytes 400 × height 100 = 40000
				// bytes, which is 39 KB.
				int bitmapKB = getBitmapSize(bm) / 1024;
				// A bitmap under 1 KB still counts as 1, so every entry uses some of the capacity.
				return bitmapKB == 0 ? 1 : bitmapKB;
			}
		};
	}

	/**
	 * 初始化硬盘缓存
	 * @param force 是否要重新初始化
	 */
	private void initDiskCache(boolean force) {
		MxLogUtils.d("initDiskCache");
		synchronized (mDiskCacheLock) {
			// Reopens only when there is no cache, it was closed, or the caller forces it;
			// otherwise it just marks the cache ready again.
			if (mDiskLruCache == null || mDiskLruCache.isClosed() || force) {
				try {
					if (mDiskLruCache != null && force) {
						mDiskLruCache.close();
					}
				} catch (IOException e) {
					MxLogUtils.d("mDiskLruCache delete=" + e);
				}
				File diskCacheFolder = new File(CacheConfig.JALMELIO_PIC_CACHE_FOLDER);
				if (!diskCacheFolder.exists()) {
					MxLogUtils.d("mkdirs for diskcache");
					diskCacheFolder.mkdirs();
				}
				// Returns -1 when under 10 MB is free, which skips opening and leaves
				// mDiskLruCache as it was.
				long diskCacheSize = cmpDiskCacheSize(diskCacheFolder);
				MxLogUtils.d("initDiskCache diskCacheSize ＝ "+diskCacheSize);
				if (diskCacheSize > 0) {
					try {
						// Opened with one value per entry, which is why every read and write uses
						// index 0.
						mDiskLruCache = DiskLruCache.open(diskCacheFolder,
								2, 1, diskCacheSize);
					} catch (IOException e) {
						mDiskLruCache = null;
						MxLogUtils.e(e);
					}
				} else {
					MxLogUtils.w("disk space not enough! space = "
							+ PhoneUtils.getUsableSpace(diskCacheFolder));
				}
			}
			// Set even when opening failed, so waiting callers go on and find a null cache rather
			// than blocking forever.
			mDiskCacheReady = true;
			mDiskCacheLock.notifyAll();
		}
	}
	
	/**
	 * Returns true only when the cache is open and its folder is still usable; if the folder is
	 * gone or unreadable, it starts a forced reinit in the background and reports false this time.
	 */
	boolean isDiskCacheEnable() {
		if (mDiskLruCache != null) {
			File diskCacheFolder = new File(CacheConfig.JALMELIO_PIC_CACHE_FOLDER);
			if (diskCacheFolder.exists() && diskCacheFolder.canRead() && diskCacheFolder.canWrite()) {
				return true;
			} else {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						initDiskCache(true);
					}
				}).start();
			}
		}
		return false;
	}
	
	
	/**
	 * 提供一个便于存取的缓存键名
	 */
	private String getMemKey(String URL, int reqWidth, int reqHeight) {
		return URL + "#W" + reqWidth + "#H" + reqHeight;
	}

	/**
	 * 添加bitmap到内存缓存
	 */
	void addBitmapToMemCache(Bitmap bitmap, String URL, int reqWidth,
			int reqHeight) {
		MxLogUtils.d("addBitmapToMemCache url = "+URL+" width = "+reqWidth+" height = "+reqHeight);
		// An empty URL or null bitmap is dropped, since LruCache refuses null keys and values.
		if (TextUtils.isEmpty(URL) || bitmap == null) {
			return;
		}
		if (mLruCache != null) {
			mLruCache.put(getMemKey(URL, reqWidth, reqHeight), bitmap);
		}
	}

	/**
	 * 根据key，从内存缓存获取bitmap
	 */
	Bitmap getBitmapFromMemCache(String URL, int reqWidth, int reqHeight) {
		MxLogUtils.d("getBitmapFromMemCache url = "+URL+" width = "+reqWidth+" height = "+reqHeight);
		String key = getMemKey(URL, reqWidth, reqHeight);
		Bitmap bitmap = null;
		if (mLruCache != null)
			bitmap = mLruCache.get(key);
		return bitmap;
	}

	/**
	 * 添加图片到硬盘缓存
	 */
	void addStreamToDiskCache(String url, InputStream is) {
		MxLogUtils.d("addStreamToDiskCache url = "+url);
		synchronized (mDiskCacheLock) {
			// An interrupt is only logged, and the loop keeps waiting until the ready flag is set.
			while (!mDiskCacheReady) {
				try {
					mDiskCacheLock.wait();
				} catch (InterruptedException e) {
					MxLogUtils.e(e);
				}
			}
			if (mDiskLruCache != null) {
				String key = hashKeyForDisk(url);
				DiskLruCache.Editor editor = null;
				BufferedOutputStream out = null;
				BufferedInputStream in = null;
				try {
					// The library returns null while another edit of the same key is open, and
					// then nothing is written.
					editor = mDiskLruCache.edit(key);
					if (editor == null) {
						return;
					}
					in = new BufferedInputStream(is);
					out = new BufferedOutputStream(
							editor.newOutputStream(0));
					int b;
					// Copies one byte at a time while holding the lock, so other disk reads and
					// writes wait for the whole download.
					while ((b = in.read()) != -1) {
						out.write(b);
					}
					out.flush();
					// Commit makes the entry visible; abort below discards a partial write, so
					// readers never see half a file.
					editor.commit();
				} catch (Exception e) {
					MxLogUtils.e(e);
					if (editor != null) {
						try {
							editor.abort();
						} catch (Exception abortError) {
							MxLogUtils.e(abortError);
						}
					}
				} finally {
					try {
						if (in != null) {
							// Closing the buffered wrapper also closes the caller's stream.
							in.close();
						}
						if (out != null) {
							out.close();
						}
					} catch (IOException e) {
						MxLogUtils.e(e);
					}
				}
			}
		}
	}

	/**
	 * 根据key，从硬盘缓存获取bitmap
	 */
	Bitmap getBitmapFromDiskCache(String url, int reqWidth, int reqHeight) {
		MxLogUtils.d("getBitmapFromDiskCache url = "+url+" width = "+reqWidth+" height = "+reqHeight);
		String key = hashKeyForDisk(url);
		InputStream inputStream = null;
		Bitmap bitmap = null;
		synchronized (mDiskCacheLock) {
			while (!mDiskCacheReady) {
				try {
					mDiskCacheLock.wait();
				} catch (InterruptedException e) {
					MxLogUtils.e(e);
				}
			}
			if (mDiskLruCache != null) {
				try {
					DiskLruCache.Snapshot snapShot = mDiskLruCache.get(key);
					if (snapShot != null) {
						inputStream = snapShot.getInputStream(0);
						if (inputStream != null) {
							// The cast relies on the snapshot stream being file-backed; the
							// descriptor lets the decoder read the file directly at the requested
							// size.
							FileDescriptor fd = ((FileInputStream) inputStream)
									.getFD();
							bitmap = ImageDecoder.decodeBitmapFromDescriptor(fd, reqWidth, reqHeight);
						}
					}
				} catch (IOException e) {
					MxLogUtils.e(e);
				} finally {
					if (inputStream != null) {
						try {
							// Closing here is safe because the decoder has already produced the
							// bitmap.
							inputStream.close();
						} catch (IOException e) {
							MxLogUtils.e(e);
						}
					}
				}
			}
		}
		return bitmap;
	}
	/**
	 * 拿到zip文件中的预览图文件
	 */
	Bitmap getBitmapFromZipDiskCache(String url, int reqWidth, int reqHeight) {
		MxLogUtils.d("getBitmapFromZipDiskCache url = "+url+" width = "+reqWidth+" height = "+reqHeight);
		String key = hashKeyForDisk(url);
		InputStream inputStream = null;
		Bitmap bitmap = null;
		synchronized (mDiskCacheLock) {
			while (!mDiskCacheReady) {
				try {
					mDiskCacheLock.wait();
				} catch (InterruptedException e) {
					MxLogUtils.e(e);
				}
			}
			if (mDiskLruCache != null) {
				try {
					DiskLruCache.Snapshot snapShot = mDiskLruCache.get(key);
					if (snapShot != null) {
						inputStream = snapShot.getInputStream(0);
						if (inputStream != null) {
							// Only the entry named "preview.png" inside the stored zip is decoded.
							bitmap = ImageDecoder.getBitmapFromZip((FileInputStream)inputStream, "preview.png");
						}
					}
				} catch (IOException e) {
					MxLogUtils.e(e);
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							MxLogUtils.e(e);
						}
					}
				}
			}
		}
		return bitmap;
	}
	/**
	 * 拿到zip文件的整个inputStream
	 */
	FileInputStream getZipInputStream(String url){
		MxLogUtils.d("getZipInputStream url = "+url);
		String key = hashKeyForDisk(url);
		FileInputStream getZipInputStream = null;
		synchronized (mDiskCacheLock) {
			while (!mDiskCacheReady) {
				try {
					mDiskCacheLock.wait();
				} catch (InterruptedException e) {
					MxLogUtils.e(e);
				}
			}
			if (mDiskLruCache != null) {
				try {
					DiskLruCache.Snapshot snapShot = mDiskLruCache.get(key);
					if (snapShot != null) {
						InputStream mInputStream = snapShot.getInputStream(0);
						if (mInputStream != null) {
							// This stream is returned still open; the caller owns it and must
							// close it, and it is read after the lock is released.
							getZipInputStream = (FileInputStream)mInputStream;
						}
					}
				} catch (IOException e) {
					MxLogUtils.e(e);
				} 
			}
		}
		return getZipInputStream;
	}
	
	/**
	 * 判断硬盘空间的使用情况
	 */
	private long cmpDiskCacheSize(File cacheDir) {
		long diskCacheSize;
		long usableSpace = PhoneUtils.getUsableSpace(cacheDir);
		if (usableSpace < 10L * 1024 * 1024) {
			return -1;
		} else {
			// Starts at 400 MB and halves until it fits; for example, 150 MB free gives 400, then
			// 200, then 100 MB.
			diskCacheSize = 400L * 1024 * 1024;
		}
		while (diskCacheSize > usableSpace) {
			diskCacheSize /= 2;
		}
		return diskCacheSize;
	}

	/**
	 * 根据图片的url获取一个安全的文件名，主要将url里的非法字符去掉
	 */
	public static String hashKeyForDisk(String key) {
		String cacheKey;
		try {
			// MD5 gives a fixed 32-character hex name whatever the URL holds; if MD5 is missing,
			// the decimal hashCode is used instead, which may start with a minus sign.
			final MessageDigest mDigest = MessageDigest.getInstance("MD5");
			mDigest.update(key.getBytes());
			cacheKey = bytesToHexString(mDigest.digest());
		} catch (NoSuchAlgorithmException e) {
			cacheKey = String.valueOf(key.hashCode());
		}
		return cacheKey;
	}

	private static String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xFF turns negative bytes into 0–255, and a single digit is padded, so
			// 0x0a becomes "0a".
			String hex = Integer.toHexString(0xFF & b);
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}
	@SuppressLint("NewApi")
	private static int getBitmapSize(Bitmap bitmap) {
	        // From KitKat on, and below HoneycombMR1, the size is rowBytes × height; only the
	        // versions in between use getByteCount.
	        if (PhoneUtils.hasKitKat()) {
	            return bitmap.getRowBytes() * bitmap.getHeight();
	        }
	        if (PhoneUtils.hasHoneycombMR1()) {
	            return bitmap.getByteCount();
	        }
	        return bitmap.getRowBytes() * bitmap.getHeight();
	}

	public void clearMemCache() {
        if (mLruCache != null) {
            // Clears only the memory level; the disk entries stay.
            mLruCache.evictAll();
        }
    }

}
