/*
 * Static helpers for the DIY theme screens, in three groups: membership checks on item lists, file
 * work (size, copy, recursive delete, existence, creation and download over OkHttp), and bitmap
 * work (sampled decoding with rotation, saving as JPEG or PNG, and downsampling toward a requested
 * size). Most methods catch their own exceptions, log them through MXLog and return a default such
 * as false, 0 or null, so callers must check the returned value rather than expect an exception.
 * The save path is saveImgToCache, then optionally compressBitmap(Bitmap, ...), then
 * compressBitmap(byte[], ...), then caculateInSampleSize.
 */
package com.jalmelio.theme.diy.diytheme.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.jalmelio.theme.diy.diytheme.entity.DiyThemeClockListItem;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeFontItem;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeLauncherIconDecorateItem;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeLauncherIconItem;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeLockScreenDecorateItem;
import com.jalmelio.theme.diy.utils.MXLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;
import okio.Sink;

public class DiyThemeUtils {

    /**
     * Palette handed out by getColors: six-digit hex strings with no leading '#', in mixed upper
     * and lower case, so any comparison against them should ignore case.
     */
    private static final String[] COLOR_LIST = new String[]{
            "704997", "515daa", "5bbecd", "89cda6", "fdcefc", "fefccd",
            "000000", "434343", "666666", "999999", "CCCCCC", "FFFFFF", "A46A21", "CF8933", "EAA041", "FFBC6B", "FFD6A2",
            "FFE6C7", "AA8831", "D5AE49", "F2C960", "FCDA83", "FCE8B3", "FEF1D1", "74aa3a", "8fcb48", "b8e964", "c2f58f", "d8f0a8",
            "e6f8c8", "1A764D", "2A9C68", "3DC789", "68DFA9", "A0EAC9", "C6F3DE", "1C4587", "285BAC", "3C78D8",
            "6D9EEB", "A4C2F4", "C9DAF8", "41236D", "653E9B", "8E63CE", "B694E8", "D0BCF1", "E4D7F5", "83334C",
            "B65775", "E07798", "F7A7C0", "FBC8D9", "FCDEE8", "822111", "AC2B16", "CC3A21", "E66550", "EFA093", "F6C5BE"
    };

    private static final String TAG = "DiyThemeUtils";

    /**
     * 检查字体列表中是否有该对象
     */
    public static boolean isFontListContainsObj(List<DiyThemeFontItem> list, DiyThemeFontItem obj) {
        // Returns true at the first element whose id equals obj.id. A null list, null obj or null
        // obj.id raises an exception that is caught and logged, and the method then returns false,
        // the same as "not found".
        boolean isContains = false;
        try {
            for (int i = 0; i < list.size(); i++) {
                DiyThemeFontItem tempObj = list.get(i);
                if (obj.id.equals(tempObj.id)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "dev-isFontListContains e=" + e.toString());
        }
        return isContains;
    }

    /**
     * 检查装饰图片列表中是否有该对象
     */
    public static boolean isLauncherIconDecorateListContainsObj(List<DiyThemeLauncherIconDecorateItem> list, DiyThemeLauncherIconDecorateItem obj) {
        // Same first-match test on id as the font check, with the same false result on null input.
        boolean isContains = false;
        try {
            for (int i = 0; i < list.size(); i++) {
                DiyThemeLauncherIconDecorateItem tempObj = list.get(i);
                if (obj.id.equals(tempObj.id)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "dev-isFontListContains e=" + e.toString());
        }
        return isContains;
    }

    /**
     * 检查icon图片列表中是否有该对象
     */
    public static boolean isLauncherIconListContainsObj(List<DiyThemeLauncherIconItem> list, DiyThemeLauncherIconItem obj) {
        // Unlike the other list checks, this one matches on the show field, not on id.
        boolean isContains = false;
        try {
            for (int i = 0; i < list.size(); i++) {
                DiyThemeLauncherIconItem tempObj = list.get(i);
                if (obj.show.equals(tempObj.show)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "dev-isFontListContains e=" + e.toString());
        }
        return isContains;
    }

    /**
     * 检查时钟图片列表中是否有该对象
     */
    public static boolean isClockListContainsObj(List<DiyThemeClockListItem> list, DiyThemeClockListItem obj) {
        // Same first-match test on id, with the same false result on null input.
        boolean isContains = false;
        try {
            for (int i = 0; i < list.size(); i++) {
                DiyThemeClockListItem tempObj = list.get(i);
                if (obj.id.equals(tempObj.id)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "dev-isFontListContains e=" + e.toString());
        }
        return isContains;
    }

    /**
     * 检查装饰图片列表中是否有该对象
     */
    public static boolean isLockScreenDecorateListContainsObj(List<DiyThemeLockScreenDecorateItem> list, DiyThemeLockScreenDecorateItem obj) {
        // Same first-match test on id as the launcher decoration check, here over lock screen
        // decoration items.
        boolean isContains = false;
        try {
            for (int i = 0; i < list.size(); i++) {
                DiyThemeLockScreenDecorateItem tempObj = list.get(i);
                if (obj.id.equals(tempObj.id)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "dev-isFontListContains e=" + e.toString());
        }
        return isContains;
    }


    /**
     * 获取文件大小
     */
    public static long getFileSize(String filePath) {
        // The size is the available() count of a freshly opened stream. A missing path or any
        // exception gives 0, so 0 alone does not tell an empty file from a failure.
        long size = 0;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                try {
                    size = fis.available();
                } finally {
                    fis.close();
                }
            } else {
                MXLog.e(TAG, "dev-getFileSize filePath=" + filePath + " no exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "dev-getFileSize filePath= + " + filePath + "e=" + e.toString());
        }
        return size;
    }

    /**
     * 复制单个文件
     */
    public static void copyFile(String sourcePath, String targetPath, String fileName) {
        // The target is targetPath + fileName by plain concatenation, so targetPath must end with
        // a separator. The empty target file is created before the source is checked, so a missing
        // source still leaves an empty file at the target.
        try {
            MXLog.d(TAG, "dev-sourcePath =" + sourcePath + " targetPath=" + targetPath + " fileName=" + fileName);
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(sourcePath);
            File filedir = new File(targetPath);
            if (!filedir.exists()) {
                boolean isSuccess = filedir.mkdirs();
                MXLog.d(TAG, "dev-copyFile isSuccess=" + isSuccess);
            }
            String targerFileStr = String.format("%s%s", targetPath, fileName);
            MXLog.d(TAG, "dev-copyFile targerFileStr=" + targerFileStr);
            File targetFile = new File(targerFileStr);
            if (!targetFile.exists()) {
                boolean isSuccess = targetFile.createNewFile();
                MXLog.d(TAG, "dev-copyFile isSuccess=" + isSuccess);
            }
            if (oldfile.exists()) {
                InputStream inStream = new FileInputStream(sourcePath);
                try {
                    // Opening a FileOutputStream truncates the target, so any earlier content is
                    // replaced. Both streams are closed in finally blocks even if a read or write
                    // fails.
                    FileOutputStream fs = new FileOutputStream(targerFileStr);
                    try {
                        // Copies in 1444-byte chunks, writing only the byteread bytes each read
                        // returned.
                        byte[] buffer = new byte[1444];
                        while ((byteread = inStream.read(buffer)) != -1) {
                            bytesum += byteread;
                            System.out.println(bytesum);
                            fs.write(buffer, 0, byteread);
                        }
                    } finally {
                        fs.close();
                    }
                } finally {
                    inStream.close();
                }
            } else {
                MXLog.d(TAG, "dev-copyFile no old file ");
            }
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "dev-copyFile e=" + e.toString());
        }

    }


    /**
     * 递归删除文件夹
     */
    public static void deleteDirectory(File path) {

        // Deletes depth-first: children go before path.delete(), because File.delete does not
        // remove a non-empty directory. listFiles returns null for a plain file, so passing a file
        // deletes only that file. Individual delete results are not checked.
        try {
            if (path.exists()) {
                File[] files = path.listFiles();
                if (files != null) {
                    String sDt = "11/06/2013 18:40:00";
                    SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                    try {
                        Date dt2 = format.parse(sDt);
                        dt2.getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                        MXLog.d(TAG, "dev-ParseException e=" + e.toString());
                    }
                    // Subdirectories recurse; plain files are deleted directly.
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isDirectory()) {
                            deleteDirectory(files[i]);
                        } else {
                            if (files[i] != null) {
                                files[i].delete();
                            }
                        }
                    }
                }
                path.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.d(TAG, "dev-deleteDirectory e=" + e.toString());
        }
    }

    /**
     * True only when the path exists; an exception is logged and reported as false.
     */
    public static boolean isFileExists(String strFile) {
        boolean isExist = false;
        try {
            File file = new File(strFile);
            if (file.exists()) {
                isExist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.d(TAG, "dev-isFileExists e=" + e.toString());
        }
        return isExist;
    }

    /**
     * Makes a blocking call with a new OkHttpClient each time, so it must run off the Android main
     * thread. A non-2xx response is logged and the method returns before any directory or file is
     * created.
     */
    public static void downLoadFile(String url, String filePath, String fileName) {
        OkHttpClient okHttpClient = new OkHttpClient();
        Response response = null;
        BufferedSink sink = null;
        Sink okioSink = null;

        try {
            Request request = new Request.Builder().get().url(url).build();
            response = okHttpClient.newCall(request).execute();
            if (!response.isSuccessful()) {
                MXLog.e(TAG, "dev-downLoadFile code=" + response.code());
                return;
            }
            File destDir = new File(filePath);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            // fileName is joined with File(parent, child), so filePath does not need a trailing
            // slash here.
            File dest = new File(filePath, fileName);
            if (!dest.exists()) {
                dest.createNewFile();
            }
            // writeAll streams the whole response body into dest, replacing its contents. Errors
            // are logged, not thrown.
            okioSink = Okio.sink(dest); // 输出
            sink = Okio.buffer(okioSink);
            sink.writeAll(response.body().source());
            sink.close();
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "dev-downLoadFile e=" + e.toString());
        } finally {
            // Each close sits in its own try, so a failure closing one resource still lets the
            // remaining ones, and finally the response, be closed.
            if (okioSink != null) {
                try {
                    okioSink.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    MXLog.e(TAG, "dev-downLoadFile sink close e=" + e.toString());
                }
            }
            if (sink != null) {
                try {
                    sink.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    MXLog.e(TAG, "dev-downLoadFile bufferedSink close e=" + e.toString());
                }
            }
            if (response != null) {
                try {
                    response.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    MXLog.e(TAG, "dev-downLoadFile response close e=" + e.toString());
                }
            }
        }
    }

    /**
     * 在缓存中创建缓存文件
     *
     * @param fileName 文件名称
     */
    public static File createFile(String fileName) {
        // createNewFile leaves an existing file untouched and fails if the parent directory is
        // missing. The File object is returned whether or not creation succeeded.
        File file = new File(fileName);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            MXLog.e(TAG, "dev-createFile e=" + e.toString());
        }
        return file;
    }

    /**
     * Builds a new list on each call, so callers may change it without affecting COLOR_LIST.
     */
    public static List<String> getColors() {
        List<String> colors = new ArrayList<>();
        for (int i = 0; i < COLOR_LIST.length; i++) {
            colors.add(COLOR_LIST[i]);
        }
        return colors;
    }

    /**
     * The bounds-only decode fills options, but the sample size used comes from
     * inSampleSize(file), which reads the bounds again on its own. A nonzero rotation, in degrees,
     * is applied through a Matrix with filtering, and the unrotated copy is recycled afterwards.
     * An OutOfMemoryError, or an unreadable file that makes bitmap1 null, ends in a logged error
     * and a null return.
     */
    public static Bitmap createBitmapFile(File file, int bitmapRotation) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        options.inSampleSize = inSampleSize(file);
        options.inJustDecodeBounds = false;
        try {
            if (bitmapRotation == 0) {
                bitmap = BitmapFactory.decodeFile(file.getPath(), options);
            } else {
                Bitmap bitmap1 = BitmapFactory.decodeFile(file.getPath(), options);
                Matrix m = new Matrix();
                m.setRotate(bitmapRotation);
                bitmap = Bitmap.createBitmap(bitmap1, 0, 0, bitmap1.getWidth(), bitmap1.getHeight(), m, true);
                if (bitmap1 != null) {
                    bitmap1.recycle();
                }
            }
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            MXLog.e(TAG, "dev-createBitmapFile OutOfMemoryError");
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "dev-createBitmapFile e=" + e.toString());
        }
        return bitmap;
    }

    /**
     * Halves both sides while each half stays at least 100 px, doubling scale each time, then
     * divides the result by 8. For a 1600x1200 image: 800x600, 400x300, then 200x150 give scale 8;
     * the next halving, 100x75, fails, so the method returns 8/8 = 1. For a 400x300 image it stops
     * at scale 2 and returns 0, which BitmapFactory treats as 1. An unreadable file leaves the
     * dimensions at zero or below, so the loop stops at once and 0 is returned.
     */
    public static int inSampleSize(File file) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        try {
            FileInputStream fis = new FileInputStream(file);
            try {
                BitmapFactory.decodeStream(fis, null, o);
            } finally {
                fis.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            MXLog.e(TAG, "dev-inSampleSize e=" + e.toString());
        }
        final int REQUIRED_SIZE = 100;
        int width_tmp = o.outWidth;
        int height_tmp = o.outHeight;
        int scale = 1;
        while (true) {
            if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }
        return scale / 8;
    }

    /**
     * 将裁剪的图保存到缓存中
     */
    public static boolean saveImgToCache(Bitmap bitmap, String filePath, int reqsW, int reqsH, String fileName, boolean compress) {
        // Any existing file is deleted first and the directory is created if needed; filePath +
        // fileName is concatenated, so filePath must end with a separator. With compress set, the
        // bitmap is first re-decoded near reqsW x reqsH. The format follows the .jpg suffix check,
        // and quality 100 has no effect for PNG, which is lossless.
        boolean isSuccess = false;
        try {
            File file = new File(filePath + fileName);
            if (file.exists()) {
                file.delete();
            }
            File fdir = new File(filePath);
            if (!fdir.exists()) {
                fdir.mkdirs();
            }
            OutputStream outStream = new FileOutputStream(file);
            try {
                if (compress) {
                    bitmap = compressBitmap(bitmap, reqsW, reqsH, fileName);
                }
                if (fileName.endsWith(DiyThemeConstants.EXTENSION_NAME_JPG)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                }
                outStream.flush();
            } catch (Exception e) {
                // On a write failure the stream is closed and the partial file removed before
                // rethrowing, so the outer catch logs the error and the method returns false with
                // no truncated image left behind.
                outStream.close();
                file.delete();
                throw e;
            }
            outStream.close();
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "dev-saveCropImgToCache e=" + e.toString());
        }
        return isSuccess;
    }

    /**
     * 将裁剪的图保存到缓存中
     */
    public static boolean saveImgToCache(Bitmap bitmap, String filePath, String fileName) {
        // Same as the overload above but never downsamples; the bitmap is written at its current
        // size.
        boolean isSuccess = false;
        try {
            File file = new File(filePath + fileName);
            if (file.exists()) {
                file.delete();
            }
            File fdir = new File(filePath);
            if (!fdir.exists()) {
                fdir.mkdirs();
            }
            OutputStream outStream = new FileOutputStream(file);
            try {
                if (fileName.endsWith(DiyThemeConstants.EXTENSION_NAME_JPG)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                }
                outStream.flush();
            } catch (Exception e) {
                outStream.close();
                file.delete();
                throw e;
            }
            outStream.close();
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "dev-saveCropImgToCache e=" + e.toString());
        }
        return isSuccess;
    }

    /*
     * 图片压缩处理
     */
    public static final Bitmap compressBitmap(Bitmap bitmap, int reqsW, int reqsH, String fileName) {
        // Round-trips the bitmap: encodes it into memory in the format chosen by fileName's
        // suffix, then decodes those bytes with a sample size derived from reqsW and reqsH. If an
        // exception is thrown along the way, the original bitmap is returned unchanged.
        Bitmap bitmap1 = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if (fileName.endsWith(DiyThemeConstants.EXTENSION_NAME_JPG)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            } else {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            }
            byte[] bts = baos.toByteArray();
            bitmap1 = compressBitmap(bts, reqsW, reqsH);
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
            // 压缩失败时返回原图
            bitmap1 = bitmap;
        }

        return bitmap1;
    }

    /*
     * 图片压缩处理
     */
    public static final Bitmap compressBitmap(byte[] bts, int reqsW, int reqsH) {
        // Two-pass decode: the first pass, with inJustDecodeBounds, only reads outWidth and
        // outHeight; the second decodes pixels with the computed inSampleSize. Exceptions are not
        // caught here.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bts, 0, bts.length, options);
        options.inSampleSize = caculateInSampleSize(options, reqsW, reqsH);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bts, 0, bts.length, options);
    }

    /**
     * A zero requested width or height returns 1, which also avoids dividing by zero. Otherwise it
     * takes the smaller of the two rounded ratios, so the side that is least oversized decides.
     * For example, 1440x2560 requested at 720x1280 gives ratios 2 and 2, so 2. BitmapFactory
     * rounds non-power-of-two values down to a power of two.
     */
    public static final int caculateInSampleSize(BitmapFactory.Options options, int rqsW, int rqsH) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (rqsW == 0 || rqsH == 0) {
            return 1;
        }
        // An image already within both requested limits keeps a sample size of 1 and is never
        // enlarged.
        if (height > rqsH || width > rqsW) {
            final int heightRatio = Math.round((float) height / rqsH);

            final int widthRatio = Math.round((float) width / rqsW);

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }
}
