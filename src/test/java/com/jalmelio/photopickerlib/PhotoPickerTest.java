/*
 * Drives the photo picker under Robolectric with native graphics, over a media store filled by put
 * from fixture pictures under StubServer.STUBS. Each test starts the picker through MxPhotoAPI
 * from a plain caller activity, rebuilds the started ImageSelectorActivity from its intent, taps
 * grid items and reads the outputList result; crop and camera results are handed back by hand with
 * receiveResult. The static C.photoDir is changed by two tests: the failing-crop test restores it,
 * and the camera test sets it under external storage.
 */
package com.jalmelio.photopickerlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import com.jalmelio.photopickerlib.crop.CropActivity;
import com.jalmelio.photopickerlib.model.PickerPhotoPOJO;
import com.jalmelio.photopickerlib.view.ImageSelectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import stubserver.StubServer;

/**
 * Picking pictures of the media store through MxPhotoAPI, and cropping one to the asked aspect.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class PhotoPickerTest {

    private Application app;
    private Activity caller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The picker reads the media store, so storage read permission is granted for every test.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // setup takes the caller through create, start and resume so it can start the picker for a
        // result.
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Puts a picture of stubs/data/photo into the media store and returns the path it got there. */
    private String put(String name) throws IOException {
        ContentResolver resolver = app.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // The store assigns a row; the path the picture must live at comes from its DATA column.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File file;
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            file = new File(cursor.getString(0));
        }
        // The picture's bytes go where the store says it lives.
        file.getParentFile().mkdirs();
        // Files.copy without options throws if the target file already exists.
        Files.copy(new File(StubServer.STUBS, "data/photo/" + name).toPath(), file.toPath());
        return file.getPath();
    }

    /** The picker the caller started, shown. */
    private ImageSelectorActivity picker(int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // The request code confirms which start call launched the picker.
        assertEquals(requestCode, started.requestCode);
        return Robolectric.buildActivity(ImageSelectorActivity.class, started.intent).setup().get();
    }

    private static ArrayList<String> result(Activity activity) {
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getStringArrayListExtra("outputList");
    }

    @Test
    public void twoPicturesArePickedAndTheirPathsReturned() throws IOException {
        List<String> paths = Arrays.asList(put("a.png"), put("b.png"));
        MxPhotoAPI.startMulti(caller, 2, false, false);
        ImageSelectorActivity picker = picker(C.REQUEST_IMAGE);
        GridView grid = (GridView) picker.findViewById(R.id.photopicker_grid);
        // Exactly the two inserted pictures are listed.
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        picker.findViewById(R.id.photopicker_done).performClick();
        // Compared as sets, so the order of the returned paths is not asserted.
        assertEquals(new HashSet<String>(paths), new HashSet<String>(result(picker)));
    }

    @Test
    public void pictureIsCroppedToTheAskedAspectAndReturned() throws IOException {
        put("a.png");
        PickerPhotoPOJO pojo = new PickerPhotoPOJO();
        pojo.enableCrop = true;
        // requestCode 1004 is the one the picker must be started with, as picker checks.
        pojo.requestCode = 1004;
        pojo.aspectX = 16;
        pojo.aspectY = 10;
        MxPhotoAPI.start(caller, pojo);
        ImageSelectorActivity picker = picker(1004);
        ((GridView) picker.findViewById(R.id.photopicker_grid)).performItemClick(null, 0, 0);

        // With crop on, picking one picture starts CropActivity for a result instead of returning.
        ShadowActivity.IntentForResult crop = shadowOf(picker).getNextStartedActivityForResult();
        CropActivity cropActivity = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        cropActivity.findViewById(R.id.save).performClick();
        // Idling lets the save's posted work run before the crop result is read.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(picker).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropActivity).getResultIntent());

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the size is decoded, which is enough to check the aspect.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(result(picker).get(0), options);
        // 16 / 10 = 1.6, allowed to differ by 0.01 after rounding to whole pixels.
        assertEquals(1.6, options.outWidth / (double) options.outHeight, 0.01);
    }

    @Test
    public void cropThatCannotBeWrittenIsNotReturnedAsDone() throws IOException {
        put("a.png");
        MxPhotoAPI.startSingle(caller, false, false, true);
        ImageSelectorActivity picker = picker(C.REQUEST_IMAGE);
        ((GridView) picker.findViewById(R.id.photopicker_grid)).performItemClick(null, 0, 0);
        Intent crop = shadowOf(picker).getNextStartedActivityForResult().intent;
        String dir = C.photoDir;
        // the picture folder can't be made: a plain file stands where it would go
        C.photoDir = File.createTempFile("picture", null).getPath() + "/tmp/";
        try {
            CropActivity cropActivity = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
            cropActivity.findViewById(R.id.save).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Any result but RESULT_OK, including none, counts as not done.
            assertNotEquals(Activity.RESULT_OK, shadowOf(cropActivity).getResultCode());
        } finally {
            // C.photoDir is static; restoring it keeps the broken path out of later tests.
            C.photoDir = dir;
        }
    }

    @Test
    public void cameraPictureIsReturnedAfterThePickerWasRecreated() {
        // The camera permission is granted so tapping the first grid item can start the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // as C sets it at class load, under this test's storage, where the file provider looks
        C.photoDir = Environment.getExternalStorageDirectory() + "/jalmelio/picture/tmp/";
        MxPhotoAPI.startSingle(caller, true, false, false);
        ActivityController<ImageSelectorActivity> picker = Robolectric.buildActivity(ImageSelectorActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup();
        ((GridView) picker.get().findViewById(R.id.photopicker_grid)).performItemClick(null, 0, 0);
        Intent camera = shadowOf(picker.get()).getNextStartedActivityForResult().intent;
        // The expected path is taken before recreate, from what C reports for the pending photo.
        String photo = new File(C.getPhotoTempAllPath()).getAbsolutePath();
        // the system rebuilds the picker while the camera app is in front
        picker.recreate();
        shadowOf(picker.get()).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(Collections.singletonList(photo), result(picker.get()));
    }
}
