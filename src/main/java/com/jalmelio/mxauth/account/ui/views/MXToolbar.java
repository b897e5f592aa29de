/*
 * A compound title bar that inflates its own layout into itself and offers a settable title and a
 * back button. By default the button calls onBackPressed on the hosting activity;
 * setLeftButtonListener replaces that listener completely.
 */
package com.jalmelio.mxauth.account.ui.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmelio.mxauth.R;

/**
 * 账号页面的标题栏：左侧返回按钮和居中的标题
 */
public class MXToolbar extends RelativeLayout {

    private TextView mLeftButton;
    private TextView mTitleView;

    public MXToolbar(final Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.mx_account_toolbar, this);
        mLeftButton = (TextView) findViewById(R.id.mx_account_toolbar_back);
        mTitleView = (TextView) findViewById(R.id.mx_account_toolbar_title);

        // 未设置监听时，返回按钮等同系统返回键
        mLeftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With any context that is not an Activity, the default listener does nothing when
                // tapped.
                if (context instanceof Activity) {
                    ((Activity) context).onBackPressed();
                }
            }
        });
    }

    public void setTitleText(String title) {
        mTitleView.setText(title);
    }

    public void setLeftButtonListener(OnClickListener listener) {
        mLeftButton.setOnClickListener(listener);
    }
}
