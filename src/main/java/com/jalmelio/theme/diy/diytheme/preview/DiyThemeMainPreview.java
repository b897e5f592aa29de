/*
 * Hosts the DIY preview screen and switches between a preview view and a publish view inside the
 * inflated layout. After inflation it finds both views, hides the publish view and wires the
 * preview's publish click to swap them, while dismissPublishThemeView swaps back.
 * setDiyPrevieVisibility shows or hides the whole container; when showing, it records a statistic,
 * marks the preview page as current and asks the preview to load its data.
 */
package com.jalmelio.theme.diy.diytheme.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalmelio.theme.diy.R;
import com.jalmelio.theme.diy.diytheme.DiyThemeManger;
import com.jalmelio.theme.diy.diytheme.utils.DiyThemeConstants;
import com.jalmelio.theme.diy.diytheme.view.DiyThemeHeadView;
import com.jalmelio.theme.diy.statistic.StatisticsAgent;
import com.jalmelio.theme.diy.utils.MXLog;

public class DiyThemeMainPreview extends RelativeLayout {
    private static final String TAG = "DiyThemeMainPreview";
    private DiyPreviewThemeView mDiyPreviewThemeView;
    private DiyPublishThemeView mDiyPublishThemeView;
    private DiyThemeHeadView mDiyThemeHeadView;
    private Context mContext;
    private RelativeLayout mThemeMainPreview;
    private DiyThemeManger mDiyThemeManger;

    public DiyThemeMainPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mDiyThemeManger = DiyThemeManger.getInstance(mContext);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        MXLog.d(TAG, "dev-onFinishInflate");
        // The child views exist only after inflation, so the lookups happen here rather than in
        // the constructor. Calling the public methods before this point would use null fields.
        initView();
    }

    private void initView() {
        mThemeMainPreview = (RelativeLayout) findViewById(R.id.diy_preview_main);
        initPublishThemeView();
        initPreview();
    }

    private void initPublishThemeView() {
        mDiyPublishThemeView = (DiyPublishThemeView) findViewById(R.id.diy_publish_theme);
        mDiyPublishThemeView.setPublishViewVisibility(View.GONE);

    }

    private void initPreview() {
        mDiyPreviewThemeView = (DiyPreviewThemeView) findViewById(R.id.diy_preview);
        mDiyPreviewThemeView.setPublishOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MXLog.d(TAG, "dev-mDiyPreviewThemeView11 onClick");
                showPublishThemeView();
            }
        });
    }

    private void showPublishThemeView() {
        mDiyPublishThemeView.setPublishViewVisibility(View.VISIBLE);
        mDiyPreviewThemeView.setVisibility(View.GONE);
        // The head view is optional and may not have been set yet.
        if (mDiyThemeHeadView != null) {
            mDiyThemeHeadView.setVisibility(View.GONE);
        }
    }

    public void dismissPublishThemeView() {
        mDiyPublishThemeView.setPublishViewVisibility(View.GONE);
        mDiyPreviewThemeView.setVisibility(View.VISIBLE);
        if (mDiyThemeHeadView != null) {
            mDiyThemeHeadView.setVisibility(View.VISIBLE);
        }
    }

    public void setDiyPrevieVisibility(int visibility) {
        mThemeMainPreview.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            StatisticsAgent.onEvent("APP_DIY_Preview_Enter_BLY");// 应用统计
            mDiyThemeManger.setCurrentDisplayPage(DiyThemeConstants.PAGE_PREVIEW);
            mDiyPreviewThemeView.loadedPreviewData();
        }
    }

    /**
     * Must be called after inflation, because the head view is also handed to the preview view so
     * that it can use it.
     */
    public void setDiyThemeHeadView(DiyThemeHeadView headView) {
        mDiyThemeHeadView = headView;
        mDiyPreviewThemeView.setDiyThemeHeadView(headView);
    }

    public void setPublishHeadBackListener(OnClickListener listener) {
        mDiyPublishThemeView.setPublishHeadListener(listener);
    }

}
