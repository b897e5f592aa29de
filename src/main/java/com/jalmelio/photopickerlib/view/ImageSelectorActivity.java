/*
 * Lets the user pick images from the media store. loadImages runs once storage read permission is
 * held, either at once or after the permission result. It fills mFolderImages with an all-images
 * list first, then one list per parent folder, and the folder spinner is built from these lists.
 * Choosing a spinner entry swaps mImages, which the grid adapter reads. When isShowCamera is set,
 * grid position 0 is the camera cell and image positions shift by one. Multi mode toggles paths up
 * to maxSelectNum and returns them through the done button. Single mode returns one path at once,
 * or goes through CropActivity first when enableCrop is set.
 */
package com.jalmelio.photopickerlib.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelio.photopickerlib.C;
import com.jalmelio.photopickerlib.R;
import com.jalmelio.photopickerlib.crop.CropActivity;
import com.jalmelio.photopickerlib.image.UniversalImageView;
import com.jalmelio.photopickerlib.model.PickerPhotoPOJO;
import com.jalmelio.sdk.imageloader.CacheConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片选择：按文件夹列出系统图库中的图片（可带拍照格），单选或多选，单选时可先裁剪；
 * 以 RESULT_OK 和 "outputList" 中的路径返回给调用方
 */
public class ImageSelectorActivity extends Activity {

    /**
     * Extra under which the chosen paths are returned to the caller.
     */
    private static final String OUTPUT_LIST = "outputList";
    private static final int REQUEST_CROP = 69;
    /**
     * Any permission result whose code is not C.REQUEST_CAMERA is treated as this storage request.
     */
    private static final int REQUEST_PERMISSION = 70;

    /**
     * Read in onCreate before initViews, whose listeners and visibility depend on its flags.
     */
    private PickerPhotoPOJO mPickerPhotoPOJO;
    // 每个文件夹的图片，第一个是全部图片
    private List<List<String>> mFolderImages = new ArrayList<List<String>>();
    /**
     * Points at one of the lists in mFolderImages rather than a copy, and starts empty until
     * loadImages runs.
     */
    private List<String> mImages = new ArrayList<String>();
    /**
     * Keeps the order of tapping, which is the order returned to the caller.
     */
    private ArrayList<String> mSelectedImages = new ArrayList<String>();
    /**
     * Where the camera writes its photo. It is saved in onSaveInstanceState so onActivityResult
     * still finds it if the activity is recreated while the camera is in front.
     */
    private String mCameraPath;

    private Spinner mFolderSpinner;
    private ImageAdapter mImageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.photopicker_image_selector_layout);

        mPickerPhotoPOJO = getIntent().getParcelableExtra(C.EXTRA_POJO);
        if (savedInstanceState != null) {
            mCameraPath = savedInstanceState.getString("camera_path");
        }

        // Must run before loadImages, which fills the spinner and the adapter created here.
        initViews();

        // 读取图库需要存储权限，6.0 以上先申请
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
        } else {
            loadImages();
        }
    }

    private void initViews() {
        findViewById(R.id.photopicker_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View doneView = findViewById(R.id.photopicker_done);
        // Only multi mode needs a done button; a single pick returns at once.
        doneView.setVisibility(mPickerPhotoPOJO.isMultiMode ? View.VISIBLE : View.GONE);
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps with nothing selected are ignored, so the done button never returns an
                // empty list.
                if (!mSelectedImages.isEmpty()) {
                    finishWithResult(mSelectedImages);
                }
            }
        });

        mFolderSpinner = (Spinner) findViewById(R.id.photopicker_folder);
        mFolderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions match mFolderImages because loadImages adds labels and lists
                // in the same order.
                mImages = mFolderImages.get(position);
                mImageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        GridView gridView = (GridView) findViewById(R.id.photopicker_grid);
        mImageAdapter = new ImageAdapter();
        gridView.setAdapter(mImageAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the camera cell only when isShowCamera is set.
                if (mPickerPhotoPOJO.isShowCamera && position == 0) {
                    startCamera();
                    return;
                }
                // Removes the camera cell's offset. With the camera shown, grid position 3 is
                // mImages index 2.
                String path = mImages.get(mPickerPhotoPOJO.isShowCamera ? position - 1 : position);
                if (mPickerPhotoPOJO.isMultiMode) {
                    selectImage(path);
                } else {
                    onImagePicked(path);
                }
            }
        });
    }

    /**
     * Reads every picture of the media store, newest first, and groups them by the folder that
     * holds them.
     */
    private void loadImages() {
        List<String> allImages = new ArrayList<String>();
        Map<String, List<String>> folders = new LinkedHashMap<String, List<String>>();
        // Only the file path column is read. Newest first means each folder list is newest first
        // too, and because the LinkedHashMap keeps insertion order, folders appear in the order of
        // their newest image.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // With a null cursor the spinner holds only the all-images entry, with a count of 0.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                // Folders are keyed by full directory path. The label uses only the last name, so
                // two folders with the same name stay separate but look alike.
                String folder = new File(path).getParent();
                if (!folders.containsKey(folder)) {
                    folders.put(folder, new ArrayList<String>());
                }
                folders.get(folder).add(path);
                allImages.add(path);
            }
            cursor.close();
        }

        List<String> folderNames = new ArrayList<String>();
        // The count is appended in parentheses. A folder named Camera holding 12 images is shown
        // as Camera(12).
        folderNames.add(getString(R.string.photopicker_all_images) + "(" + allImages.size() + ")");
        // Index 0 is always the all-images list, matching the first spinner label.
        mFolderImages.add(allImages);
        for (Map.Entry<String, List<String>> entry : folders.entrySet()) {
            folderNames.add(new File(entry.getKey()).getName() + "(" + entry.getValue().size() + ")");
            mFolderImages.add(entry.getValue());
        }
        ArrayAdapter<String> folderAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, folderNames);
        folderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mFolderSpinner.setAdapter(folderAdapter);

        // The grid starts on all images, matching spinner position 0.
        mImages = allImages;
        mImageAdapter.notifyDataSetChanged();
    }

    private void selectImage(String path) {
        // A second tap on a selected path unselects it.
        if (mSelectedImages.contains(path)) {
            mSelectedImages.remove(path);
        } else if (mPickerPhotoPOJO.maxSelectNum > 0 && mSelectedImages.size() >= mPickerPhotoPOJO.maxSelectNum) {
            Toast.makeText(this, getString(R.string.photopicker_max_select, mPickerPhotoPOJO.maxSelectNum),
                    Toast.LENGTH_SHORT).show();
        } else {
            mSelectedImages.add(path);
        }
        // Redraws the grid so the checkboxes show the new selection.
        mImageAdapter.notifyDataSetChanged();
    }

    private void onImagePicked(String path) {
        if (mPickerPhotoPOJO.enableCrop) {
            // The crop result comes back in onActivityResult under REQUEST_CROP.
            Intent intent = new Intent(this, CropActivity.class);
            intent.putExtra("bmp_path", path);
            intent.putExtra("bmp_width", mPickerPhotoPOJO.aspectX);
            intent.putExtra("bmp_height", mPickerPhotoPOJO.aspectY);
            intent.putExtra("compress_ratio", mPickerPhotoPOJO.compressRatio);
            startActivityForResult(intent, REQUEST_CROP);
        } else {
            ArrayList<String> paths = new ArrayList<String>();
            paths.add(path);
            finishWithResult(paths);
        }
    }

    private void startCamera() {
        // 清单声明了相机权限，6.0 以上未授权时相机会拒绝启动，先申请
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // onRequestPermissionsResult calls startCamera again once the permission is granted.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, C.REQUEST_CAMERA);
            return;
        }
        // The parent folder is created first so the camera app has somewhere to write. mCameraPath
        // is set before launch because onActivityResult reads it.
        File photoFile = new File(C.getPhotoTempAllPath());
        photoFile.getParentFile().mkdirs();
        mCameraPath = photoFile.getAbsolutePath();
        // 7.0 以上不能把 file:// 交给相机，经 FileProvider 授权
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile)
                : Uri.fromFile(photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write to the content uri handed to it.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, C.REQUEST_CAMERA);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("camera_path", mCameraPath);
    }

    private void finishWithResult(ArrayList<String> paths) {
        // The result is set before finish so the caller receives it.
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(OUTPUT_LIST, paths));
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, as from a cancelled request dialog, counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == C.REQUEST_CAMERA) {
            // A refused camera permission leaves the grid as it is.
            if (granted) {
                startCamera();
            }
        } else if (granted) {
            loadImages();
        } else {
            // 没有存储权限时无图可选，直接退出
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled crop or capture leaves the picker open.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CROP) {
            // CropActivity 以 photo_path 返回裁剪后的图片
            ArrayList<String> paths = new ArrayList<String>();
            paths.add(data.getStringExtra(C.JALMELIO_PHOTO_PATH));
            finishWithResult(paths);
        } else if (requestCode == C.REQUEST_CAMERA) {
            // The camera photo goes through onImagePicked, so it is cropped when enableCrop is set
            // and returned alone even in multi mode.
            onImagePicked(mCameraPath);
        }
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra cell for the camera when it is shown.
            return mImages.size() + (mPickerPhotoPOJO.isShowCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            // Only the position is returned. The click handler and getView index mImages
            // themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Cells are recycled, and each cell finds its child views only once, when it is
            // inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(ImageSelectorActivity.this)
                        .inflate(R.layout.photopicker_image_selector_item, parent, false);
                holder = new ViewHolder();
                holder.image = (UniversalImageView) convertView.findViewById(R.id.photopicker_item_image);
                holder.camera = (TextView) convertView.findViewById(R.id.photopicker_item_camera);
                holder.check = (CheckBox) convertView.findViewById(R.id.photopicker_item_check);
                // Square cells.
                holder.image.setRatio(1F);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (mPickerPhotoPOJO.isShowCamera && position == 0) {
                holder.camera.setVisibility(View.VISIBLE);
                holder.check.setVisibility(View.GONE);
                holder.image.setImageUrl(null, CacheConfig.LoadType.LOCAL);
            } else {
                String path = mImages.get(mPickerPhotoPOJO.isShowCamera ? position - 1 : position);
                holder.camera.setVisibility(View.GONE);
                holder.check.setVisibility(mPickerPhotoPOJO.isMultiMode ? View.VISIBLE : View.GONE);
                // Built from mSelectedImages on every bind, so notifyDataSetChanged after a tap is
                // enough to update it.
                holder.check.setChecked(mSelectedImages.contains(path));
                holder.image.setImageUrl(path, CacheConfig.LoadType.LOCAL);
            }
            return convertView;
        }
    }

    private static class ViewHolder {
        UniversalImageView image;
        TextView camera;
        CheckBox check;
    }
}
