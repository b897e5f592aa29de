/*
 * Shared constants for the photo picker: the temp photo location, intent extra keys and request
 * codes.
 */
package com.jalmelio.photopickerlib;

import android.os.Environment;

public class C {

    /**
     * Mutable: CropActivity overwrites it with the current time in milliseconds, so
     * getPhotoTempAllPath changes per crop session.
     */
    public static String photoName = "jalmelioTempPhoto";
    public static String photoDir = Environment.getExternalStorageDirectory() + "/jalmelio/picture/tmp/";

    public static String getPhotoTempAllPath(){
        return photoDir + photoName + ".jpg";
    }

    public static final String JALMELIO_PHOTO_PATH = "photo_path";
    public static final String JALMELIO_WHICH_CUSTOM_BG = "jalmelio_which_custom_bg";

    /**
     * Request code of MxPhotoAPI.start.
     */
    public static final int REQUEST_IMAGE = 66;
    public static final int REQUEST_CAMERA = 67;
    public static final int REQUEST_PREVIEW = 68;
    public static final int FROM_COVER = 6;

    public static final String EXTRA_POJO = "EXTRA_POJO";
}
