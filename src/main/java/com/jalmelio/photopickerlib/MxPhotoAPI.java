/*
 * Launches ImageSelectorActivity for a result, passing picker options as a PickerPhotoPOJO under
 * C.EXTRA_POJO. Callers either build the POJO themselves and use the public start, or use
 * startSingle and startMulti, which fill one through the private start.
 */
package com.jalmelio.photopickerlib;

import android.app.Activity;
import android.content.Intent;

import com.jalmelio.photopickerlib.model.PickerPhotoPOJO;
import com.jalmelio.photopickerlib.view.ImageSelectorActivity;

public class MxPhotoAPI {

    /**
     * The result comes back under the POJO's own requestCode, so the caller must set that field
     * before calling.
     */
    public static void start(Activity activity,PickerPhotoPOJO photoPOJOpick){

        Intent intent = new Intent(activity, ImageSelectorActivity.class);
        intent.putExtra(C.EXTRA_POJO, photoPOJOpick);
        activity.startActivityForResult(intent, photoPOJOpick.requestCode);

    }

    public static void startSingle(Activity activity, boolean isShowCamera, boolean isPreview, boolean isCrop ){

        // Defaults compressRatio to 100, the highest JPEG quality.
        startSingle(activity,isShowCamera,isPreview,isCrop,100);
    }
    public static void startSingle(Activity activity, boolean isShowCamera, boolean isPreview, boolean isCrop,int compressRatio ){

        // Single mode means maxNum 1 with isMultiMode false.
        start(activity,1,false,isShowCamera,isPreview,isCrop,compressRatio);
    }

    public static void startMulti(Activity activity,int maxNum, boolean isShowCamera, boolean isPreview){

        // Multi mode never crops and keeps compressRatio at 100.
        start(activity,maxNum,true,isShowCamera,isPreview,false,100);
    }

    /**
     * Always uses request code C.REQUEST_IMAGE and a fixed 1:1 crop aspect. compressRatio is
     * a JPEG quality from 0 to 100.
     */
    private static void start(Activity activity, int maxNum, boolean isMultiMode, boolean isShowCamera, boolean isPreview, boolean isCrop,int compressRatio ){//最后参数是，'裁切时压缩比率'

        Intent intent = new Intent(activity, ImageSelectorActivity.class);
        PickerPhotoPOJO photoPOJOpick = new PickerPhotoPOJO();
        photoPOJOpick.maxSelectNum = maxNum;
        photoPOJOpick.isMultiMode = isMultiMode;
        photoPOJOpick.isShowCamera = isShowCamera;
        photoPOJOpick.enablePreview = isPreview;
        photoPOJOpick.enableCrop = isCrop;
        photoPOJOpick.aspectX = 1;
        photoPOJOpick.aspectY = 1;
        photoPOJOpick.compressRatio = compressRatio;

        intent.putExtra(C.EXTRA_POJO, photoPOJOpick);
        activity.startActivityForResult(intent, C.REQUEST_IMAGE);
    }

}
