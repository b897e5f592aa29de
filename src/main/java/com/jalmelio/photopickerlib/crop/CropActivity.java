/*
 * Shows the picture named in the launching intent, places a default crop highlight on it, and on
 * save writes the chosen region as a JPEG to C's temp path, returning that path with RESULT_OK.
 * onCreate reads the extras and decodes a downsampled bitmap. showDefaultCrop then runs
 * mRunDefaultCrop, which posts creation of the HighlightView and sets mCrop once exactly one
 * highlight exists. onSaveClicked copies the crop region, frees the source bitmap and posts
 * saveDrawableToCache. That method clears the temp directory, optionally shrinks the crop to the
 * requested size, compresses it and finishes the activity.
 */
package com.jalmelio.photopickerlib.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import com.jalmelio.photopickerlib.C;
import com.jalmelio.photopickerlib.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CropActivity extends Activity {

    private CropImageView mImageView;
    private Bitmap mBitmap;
    private final Handler mHandler = new Handler();

    boolean mSaving;  // Whether the "save" button is already clicked.

    /**
     * Assigned only by the posted block in mRunDefaultCrop; save clicks are ignored while it is
     * null.
     */
    HighlightView mCrop;
    private int cropWidth,cropHeight;
    /**
     * JPEG quality passed to Bitmap.compress, 0 to 100; it is 100 when the extra is absent.
     */
    private int compressRatio;
    /**
     * When true, the default crop is a centred square and the saved crop is downsampled toward
     * cropWidth by cropHeight before encoding.
     */
    private boolean bmp_compress;

    private String imgPath;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Gives this crop session its own file name, so the returned path depends on the launch
        // time in milliseconds.
        C.photoName = ""+System.currentTimeMillis();

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.tm_usercenter_crop_layout);

        initViews();


        Intent intent = getIntent();
        imgPath = intent.getStringExtra("bmp_path");
        // Missing size extras default to 0; without bmp_compress that makes the aspect calculation
        // in makeDefault divide by zero, which is caught there and finishes the activity.
        cropWidth = intent.getIntExtra("bmp_width",0);
        cropHeight = intent.getIntExtra("bmp_height",0);
        compressRatio = intent.getIntExtra("compress_ratio",100);
        bmp_compress = intent.getBooleanExtra("bmp_compress",false);

        if(mBitmap == null) {
            File f = new File(imgPath);
            mBitmap = decodeFile(f,0);
        }

        // A file that cannot be decoded ends the activity with no result set.
        if(mBitmap == null) {
            finish();
        } else {
            showDefaultCrop();
        }

    }

    private void initViews(){
        mImageView = (CropImageView) findViewById(R.id.image);

        findViewById(R.id.discard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//退出
                // Discard reports result code 3, which differs from RESULT_CANCELED.
                setResult(3);
                finish();
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClicked();
            }
        });
    }

    // Decodes image and scales it to reduce memory consumption
    public Bitmap decodeFile(File f,int bmp_rotation){

        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();

        // This pass only fills outWidth and outHeight and allocates no pixels.
        o.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(f.getPath(),o);

        // BitmapFactory treats a sample size below 1 as 1.
        o.inSampleSize = inSampleSize(f);

        o.inJustDecodeBounds = false;

        Bitmap retBmp = null;

        try {
            // onCreate passes 0, so this branch is the one it uses; any other rotation decodes,
            // makes a rotated copy and recycles the decoded original.
            if (bmp_rotation == 0) {

                retBmp = BitmapFactory.decodeFile(f.getPath(),o);

            } else {
                Bitmap bmp = BitmapFactory.decodeFile(f.getPath(),o);
                Matrix m = new Matrix();
                m.setRotate(bmp_rotation);
                retBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
                if (bmp != null) {
                    bmp.recycle();
                }
            }

        } catch (OutOfMemoryError e) {
            return null;
        } catch (Exception ex) {
            return null;
        }

        return retBmp;
    }

    /**
     * Halves the bounds until either side would fall below 100, then divides the resulting power
     * of two by 8. For example, 1600x1200 goes to 800x600, 400x300 and 200x150, giving scale 8,
     * then stops because 75 < 100 and returns 1. An 800x600 image stops at scale 4 and returns 0.
     */
    public int inSampleSize(File f){
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inJustDecodeBounds = true;

        FileInputStream in = null;
        try {
            in = new FileInputStream(f);
            BitmapFactory.decodeStream(in, null, o2);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        final int REQUIRED_SIZE=100;

        int width_tmp=o2.outWidth,height_tmp=o2.outHeight;

        int scale=1;

        while(true){
            if(width_tmp/2<REQUIRED_SIZE || height_tmp/2<REQUIRED_SIZE){
                break;
            }
            width_tmp/=2;
            height_tmp/=2;
            scale*=2;
        }
        return scale / 8;
    }

    /**
     * run() is called directly by showDefaultCrop, but the highlight setup is posted to mHandler,
     * so it runs in a later main-thread message.
     */
    Runnable mRunDefaultCrop = new Runnable() {
        float mScale = 1F;
        Matrix mImageMatrix;
        // Creates the default crop highlight for the loaded picture.
        private void makeDefault() {

            try {
                // Removing the previous highlight keeps repeated runs from stacking overlays.
                if (hv != null) {
                    mImageView.remove(hv);
                }

                hv = new HighlightView(mImageView);

                int width = mBitmap.getWidth();

                int height = mBitmap.getHeight();

                Rect imageRect = new Rect(0, 0, width , height);

                RectF cropRect;

                // Centred square with side min(width, height); for a 400x300 bitmap this is (50,
                // 0, 350, 300).
                if(bmp_compress){
                    cropRect = new RectF((width-Math.min(width, height))/2,
                            (height-Math.min(width, height))/2,
                            (width+Math.min(width, height))/2,
                            (height+ Math.min(width, height))/2);
                } else if(width > cropWidth * height / cropHeight) {
                    // The image is wider than cropWidth:cropHeight, so the rect keeps full height
                    // and centres a width of cropWidth*height/cropHeight, using integer
                    // arithmetic.
                    cropRect = new RectF((width - cropWidth * height / cropHeight) / 2 , 0, (width + cropWidth * height / cropHeight) / 2 , height);
                } else {
                    // Otherwise it keeps full width and centres a height of
                    // cropHeight*width/cropWidth; for 16:9 on 400x300 the height is 225, giving
                    // the rect (0, 37, 400, 262).
                    cropRect = new RectF(0,(height - cropHeight * width / cropWidth) / 2 , width, ( height + cropHeight * width / cropWidth) / 2);
                }


                hv.setup(mImageMatrix, imageRect, cropRect, true);
                mImageView.add(hv);
            }catch (Exception e){
                // Any exception during setup, such as a zero crop size, closes the activity
                // without a result.
                finish();
            }
        }

        public void run() {
            // Captured when run() is called and used later by the posted block.
            mImageMatrix = mImageView.getImageMatrix();

            mScale = 1F / mScale;

            mHandler.post(new Runnable() {
                public void run() {

                    makeDefault();

                    mImageView.invalidate();
                    // mCrop is assigned only when exactly one highlight is present; otherwise save
                    // stays inert.
                    if (mImageView.mHighlightViews.size() == 1) {
                        mCrop = mImageView.mHighlightViews.get(0);
                        mCrop.setFocus(true);
                    }
                }
            });
        }
    };

    /**
     * The highlight most recently built by makeDefault, kept so it can be removed before a new one
     * is added.
     */
    HighlightView hv;

    private void showDefaultCrop() {

        if (isFinishing()) {
            return;
        }

        // Must come before mRunDefaultCrop.run(), which reads the view's image matrix for the
        // highlight setup.
        mImageView.setImageBitmapResetBase(mBitmap, true);

            mRunDefaultCrop.run();

    }

    private void onSaveClicked() {
        // mSaving blocks a second click while a save is pending; it is not reset, because the
        // activity finishes after saving.
        if (mCrop == null || mSaving) {
            return;
        }
        mSaving = true;
        // r is used as the source rectangle in mBitmap's pixel coordinates, so the copy has
        // exactly its width and height; RGB_565 keeps no alpha channel.
        Rect r = mCrop.getCropRect();

        int width = r.width();
        int height = r.height();

        final Bitmap croppedImage = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);//RGB_565

        Canvas canvas = new Canvas(croppedImage);
        Rect dstRect = new Rect(0, 0, width, height);
        canvas.drawBitmap(mBitmap, r, dstRect, null);

        mImageView.clear();//清除之前的画过的蒙层
        // The source bitmap is freed here, so only croppedImage may be used afterwards.
        mBitmap.recycle();
        mBitmap = null;

        mImageView.center(true, true);
        mImageView.mHighlightViews.clear();

        // Posted, so the file write runs after this click handler returns, still on the main
        // thread.
        mHandler.post(new Runnable() {
            public void run() {
                saveDrawableToCache(croppedImage);
            }
        });
    }

    private void saveDrawableToCache(Bitmap b){
        OutputStream outStream = null;
        boolean saved = false;
        try {
            File fileDir = new File(C.photoDir);
            // Every file already in photoDir is deleted first, so only the newest crop remains; a
            // missing directory is created instead.
            if (fileDir.exists() && fileDir.isDirectory()) {
                String[] fileList = fileDir.list();
                if (fileList == null) {
                    // Returning here still runs the finally block. outStream is null there, so
                    // flush throws, saved becomes false and the activity finishes without
                    // RESULT_OK.
                    return;
                }
                for (int i = 0; i < fileList.length; i++) {
                    File file = new File(C.photoDir + fileList[i]);
                    file.delete();
                }

            } else {
                fileDir.mkdirs();
            }

            File cacheFile = new File(C.getPhotoTempAllPath());

            if (cacheFile.exists()) {
                cacheFile.delete();
            }

            outStream = new FileOutputStream(cacheFile);

            Bitmap bmp = b;//需要压缩时，先压缩 width,height
            // Downsampling happens only when bmp_compress is set; caculateInSampleSize picks the
            // factor.
            if (bmp_compress) {
                bmp = compressBitmap(b, cropWidth, cropHeight);
            }
            saved = bmp.compress(Bitmap.CompressFormat.JPEG, compressRatio, outStream);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // A failing flush or close, including one on a null stream, clears saved even if
                // compress succeeded.
                outStream.flush();
            } catch (Exception e) {
                e.printStackTrace();
                saved = false;
            }
            try {
                outStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                saved = false;
            }
            // RESULT_OK and the path are returned only when the JPEG was fully written.
            if (saved) {
                setResult(RESULT_OK, new Intent().putExtra(C.JALMELIO_PHOTO_PATH, C.getPhotoTempAllPath()));
            }
            finish();
        }
    }

    /**
     * Round-trips through lossless PNG bytes so the byte[] overload can decode with a sample size;
     * on IOException the source bitmap is returned unchanged.
     */
    public static final Bitmap compressBitmap(Bitmap srcBitmap, int reqestWidth, int reqestHeight) {
        Bitmap bitmap = srcBitmap;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            srcBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] bts = baos.toByteArray();
            bitmap = compressBitmap(bts, reqestWidth, reqestHeight);
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
            bitmap = srcBitmap;
        }
        return bitmap;
    }

    /**
     * Reads the bounds first, then decodes once with the computed sample size; the result is not
     * scaled further to exactly reqsW by reqsH.
     */
    public static final Bitmap compressBitmap(byte[] bytes, int reqsW, int reqsH) {
        Bitmap bmp;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        options.inSampleSize = caculateInSampleSize(options, reqsW, reqsH);
        options.inJustDecodeBounds = false;
        bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        return bmp;
    }

    /**
     * Returns 1 when either requested side is 0 or the image already fits; otherwise it returns
     * the smaller of the rounded height and width ratios. For example, 1000x800 toward 300x300
     * gives round(2.67) = 3 and round(3.33) = 3, so 3.
     */
    public static final int caculateInSampleSize(BitmapFactory.Options opt, int rqsW, int rqsH) {
        int inSampleSize = 1;
        if (rqsW == 0 || rqsH == 0) {
            inSampleSize = 1;
        } else {
            int height = opt.outHeight;
            int width = opt.outWidth;
            if (height > rqsH || width > rqsW) {
                final int heightRatio = Math.round((float) height / rqsH);
                final int widthRatio = Math.round((float) width / rqsW);
                inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            }
        }
        return inSampleSize;
    }
}
