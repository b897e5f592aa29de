/*
 * Ties a clear icon's visibility to whether its field holds text. Only afterTextChanged acts,
 * which is why the other two callbacks are empty.
 */
package com.jalmelio.mxauth.account.ui.views;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

/**
 * 输入框有内容时显示清除按钮，没有内容时隐藏
 */
public class ClearTextWatcher implements TextWatcher {

    private ImageView mClearView;

    public ClearTextWatcher(ImageView clearView) {
        mClearView = clearView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // GONE rather than INVISIBLE lets the icon give up its space while the field is empty.
        mClearView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
