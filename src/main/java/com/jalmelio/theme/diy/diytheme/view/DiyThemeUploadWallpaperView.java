/*
 * A view built into a layout for the wallpaper upload prompt. After inflation it finds an
 * explanation image, explanation text and a text view that starts the gallery. Callers then set
 * the image and text resources and the gallery click handler through its setters.
 */
package com.jalmelio.theme.diy.diytheme.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmelio.theme.diy.R;
import com.jalmelio.theme.diy.utils.MXLog;

/**
 *  Diy Upload WallPaper View
 */

public class DiyThemeUploadWallpaperView extends RelativeLayout {
    private static final String TAG = "DiyThemeUplaodWallpaperView";

    private Context mContext;

    private ImageView mDiyUploadExplainImv;
    private TextView mDiyUploadExplainTxtView,mDiyStartGalleryTxtView;

    public DiyThemeUploadWallpaperView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
    }

    /**
     * The setters use fields that are filled here, so they work only after inflation has finished.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        MXLog.d(TAG,"devx-onFinishInflate");

        initView();

    }

    private void initView(){
        mDiyUploadExplainImv = (ImageView) findViewById(R.id.diy_upload_explain_img);
        mDiyUploadExplainTxtView = (TextView) findViewById(R.id.diy_upload_explain_txt_view);

        mDiyStartGalleryTxtView = (TextView) findViewById(R.id.diy_start_gallery_txt_view);
    }

    public void setDefaultImg(int resId){
        mDiyUploadExplainImv.setImageResource(resId);
    }

    public void setDiyUploadExlainTxt(int resId){
        mDiyUploadExplainTxtView.setText(resId);
    }

    /**
     * A null listener is passed straight to the text view, with no null check.
     */
    public void setStartGalleryListener(View.OnClickListener listener){
        mDiyStartGalleryTxtView.setOnClickListener(listener);
    }
}
