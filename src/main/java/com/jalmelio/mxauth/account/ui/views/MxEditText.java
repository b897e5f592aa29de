/*
 * EditText with two extras: a shake animation to flag bad input and a setter for the maximum
 * length.
 */
package com.jalmelio.mxauth.account.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.jalmelio.mxauth.R;

@SuppressLint("AppCompatCustomView")
public class MxEditText extends EditText {

    private Context mContext;

    public MxEditText(Context context) {
        this(context, null);
    }

    public MxEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void warning(){
        // 开启一个动画
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.mx_account_shake);
        startAnimation(animation);
    }

    /**
     * A non-positive length is ignored. A positive one replaces every existing input filter with a
     * single length filter, so any filters added earlier are dropped.
     */
    public void setMaxLength(int length) {
        if (length > 0) {
            this.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        }
    }
}
