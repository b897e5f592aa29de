/*
 * Single-line account field made of an inflated edit text and a clear icon, with its hint taken
 * from the shared MxEditText hint attribute. The icon's visibility follows both typing, through
 * ClearTextWatcher, and focus, and tapping the icon empties the field. Callers read and write the
 * text, hint, input type, gravity and length limit through thin forwards to the inner field.
 */
package com.jalmelio.mxauth.account.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalmelio.mxauth.R;

public class MxEditTextAccount extends RelativeLayout implements View.OnClickListener {

    private Context mContext;

    private MxEditText mAccountEditText;
    private String mHint;

    private ImageView mAccountClean;

    public MxEditTextAccount(Context context) {
        this(context, null);
    }

    public MxEditTextAccount(final Context context, AttributeSet attrs) {
        super(context, attrs);

        // get attrs
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MxEditText);
        mHint = typedArray.getString(R.styleable.MxEditText_hint);
        typedArray.recycle();

        mContext = context;
        // view
        LayoutInflater.from(context).inflate(R.layout.mx_account_edit_text_account, this);
        mAccountEditText = (MxEditText) findViewById(R.id.edt_name);
        mAccountClean = (ImageView) findViewById(R.id.iv_name_clear);

        mAccountEditText.setHint(mHint);
        mAccountEditText.setLines(1);
        mAccountEditText.setMaxLines(1);

        mAccountClean.setOnClickListener(this);
        mAccountEditText.addTextChangedListener(new ClearTextWatcher(mAccountClean));

        // On focus the icon appears only when text is present, and losing focus always hides it,
        // so only the focused field shows a clear button.
        mAccountEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                String content = mAccountEditText.getText().toString();

                if (hasFocus) {
                    if (!TextUtils.isEmpty(content)) {
                        mAccountClean.setVisibility(VISIBLE);
                    } else {
                        mAccountClean.setVisibility(GONE);
                    }
                } else {
                    mAccountClean.setVisibility(GONE);
                }
            }
        });

    }

    /**
     * Returns the text without surrounding spaces, so "  abc " comes back as "abc".
     */
    public String getText(){
        return mAccountEditText.getText().toString().trim();
    }

    /**
     * Moves the caret to the end after filling, so "abc" leaves the cursor at position 3; empty or
     * null text skips this step.
     */
    public void setText(String accountText) {
        mAccountEditText.setText(accountText);
        if (!TextUtils.isEmpty(accountText)) {
            mAccountEditText.setSelection(accountText.length());
        }
    }

    public void setHint(String hint) {
        mHint = hint;
        mAccountEditText.setHint(mHint);
    }

    public void setInputType(int type){
        mAccountEditText.setInputType(type);
    }

    public void setMaxLength(int length) {
        mAccountEditText.setMaxLength(length);
    }

    /**
     * Shakes the whole composite, icon included, rather than just the inner field.
     */
    public void warning(){
        // 开启一个动画
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.mx_account_shake);
        startAnimation(animation);
    }

    public void setEditTextGravity(int gravity){
        mAccountEditText.setGravity(gravity);
    }

    @Override
    public void onClick(View v) {
        // Clearing goes through setText, so the attached text watcher also sees the change.
        if (v.getId() == R.id.iv_name_clear) {
            mAccountEditText.setText("");
        }
    }
}
