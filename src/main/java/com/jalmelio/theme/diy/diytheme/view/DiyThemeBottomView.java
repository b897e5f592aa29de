/*
 * Provides a bottom bar with a left and a right text button. Callers attach click listeners, set
 * the labels from string resources, and toggle each button's enabled state. That state switches
 * clickability and the activate or ordinary text colour together.
 */
package com.jalmelio.theme.diy.diytheme.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmelio.theme.diy.R;
import com.jalmelio.theme.diy.utils.MXLog;

public class DiyThemeBottomView extends RelativeLayout {
    private static final String TAG = "DiyThemeBottomView";
    private TextView mLeftBtn;
    private TextView mRightBtn;
    private Context mContext;

    public DiyThemeBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        MXLog.d(TAG, "dev-DiyThemeBottomView");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        MXLog.d(TAG, "dev-onFinishInflate");
        initView();
    }

    /**
     * Both buttons are found here, so the setters below need onFinishInflate to have run.
     */
    private void initView() {
        mLeftBtn = (TextView) findViewById(R.id.diy_bottom_left_btn);
        mRightBtn = (TextView) findViewById(R.id.diy_bottom_right_btn);
    }

    public void setLeftBtnListener(OnClickListener listener) {
        mLeftBtn.setOnClickListener(listener);
    }

    public void setRightBtnListener(OnClickListener listener) {
        mRightBtn.setOnClickListener(listener);
    }

    /**
     * Disabling turns off clickability, so the listener from setLeftBtnListener stops firing, and
     * greys the text with the ordinary colour; enabling restores both.
     */
    public void setLeftBtnEnable(boolean isEnable) {
        mLeftBtn.setClickable(isEnable);
        if (isEnable) {
            mLeftBtn.setTextColor(mContext.getResources().getColor(R.color.diy_bottom_activate_txt_color));
        } else {
            mLeftBtn.setTextColor(mContext.getResources().getColor(R.color.diy_bottom_ordinary_txt_color));
        }

    }

    /**
     * Mirrors setLeftBtnEnable for the right button.
     */
    public void setRightBtnEnable(boolean isEnable) {
        mRightBtn.setClickable(isEnable);
        if (isEnable) {
            mRightBtn.setTextColor(mContext.getResources().getColor(R.color.diy_bottom_activate_txt_color));
        } else {
            mRightBtn.setTextColor(mContext.getResources().getColor(R.color.diy_bottom_ordinary_txt_color));
        }
    }

    /**
     * Takes a string resource id, not a literal text.
     */
    public void setLeftBtnTxt(int txtResId) {
        mLeftBtn.setText(txtResId);
    }

    public void setRightBtnTxt(int txtResId) {
        mRightBtn.setText(txtResId);
    }


}
