package com.jalmelio.sdk.imageloader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.jalmelio.sdk.imageloader.utils.MxLogUtils;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 图片解码：按需要的宽高采样解码文件、描述符、资源、apk 和 zip 中的图片，以及圆形、圆角处理
 */
public class ImageDecoder {

	/**
	 * BitmapFactory decodes WebP as well as PNG and JPEG.
	 */
	public static Bitmap decodeWebPFromNetStream(InputStream is) {
		return BitmapFactory.decodeStream(is);
	}

	public static Bitmap decodeBitmapFromFile(String path, int reqWidth,
			int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap decodeBitmapFromDescriptor(FileDescriptor fd,
			int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFileDescriptor(fd, null, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFileDescriptor(fd, null, options);
	}

	public static Bitmap decodeResources(Context context, int resId,
			int reqWidth, int reqHeight) {
		return decodeResources(context.getResources(), resId, reqWidth, reqHeight);
	}

	/**
	 * A drawable by name from an apk file that is not installed; null when the apk or the name is
	 * not found.
	 */
	public static Bitmap getUninstalledApkDrawable(Context context, String apkPath,
			String drawableName, int reqWidth, int reqHeight) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
			if (info == null) {
				return null;
			}
			ApplicationInfo appInfo = info.applicationInfo;
			appInfo.sourceDir = apkPath;
			appInfo.publicSourceDir = apkPath;
			Resources res = pm.getResourcesForApplication(appInfo);
			return decodeDrawable(res, info.packageName, drawableName, reqWidth, reqHeight);
		} catch (Throwable e) {
			MxLogUtils.e(e);
		}
		return null;
	}

	/**
	 * A drawable by name from an installed package; null when the package or the name is not
	 * found.
	 */
	public static Bitmap getInstalledApkDrawable(Context context, String pkgName,
			String drawableName, int reqWidth, int reqHeight) {
		try {
			Resources res = context.getPackageManager().getResourcesForApplication(pkgName);
			return decodeDrawable(res, pkgName, drawableName, reqWidth, reqHeight);
		} catch (Throwable e) {
			MxLogUtils.e(e);
		}
		return null;
	}

	/**
	 * Reads the zip from the stream up to the named entry and decodes it; null when the zip has no
	 * such entry.
	 */
	public static Bitmap getBitmapFromZip(FileInputStream fis, String entryName)
			throws IOException {
		ZipInputStream zis = new ZipInputStream(fis);
		ZipEntry entry;
		while ((entry = zis.getNextEntry()) != null) {
			if (entryName.equals(entry.getName())) {
				return BitmapFactory.decodeStream(zis);
			}
		}
		return null;
	}

	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The circle fits the shorter side and is centred, so 200x100 gives a 100x100 result.
		int size = Math.min(width, height);
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		Rect src = new Rect((width - size) / 2, (height - size) / 2,
				(width + size) / 2, (height + size) / 2);
		canvas.drawBitmap(bitmap, src, new Rect(0, 0, size, size), paint);
		return output;
	}

	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	private static Bitmap decodeDrawable(Resources res, String pkgName,
			String drawableName, int reqWidth, int reqHeight) {
		int resId = res.getIdentifier(drawableName, "drawable", pkgName);
		if (resId == 0) {
			return null;
		}
		return decodeResources(res, resId, reqWidth, reqHeight);
	}

	private static Bitmap decodeResources(Resources res, int resId,
			int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * The largest power of two that keeps both sides at or above the requested size. A size of 0
	 * (a view not laid out) decodes at full size.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		final int halfHeight = options.outHeight / 2;
		final int halfWidth = options.outWidth / 2;
		while (halfHeight / inSampleSize >= reqHeight
				&& halfWidth / inSampleSize >= reqWidth) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

}
