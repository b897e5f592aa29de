/*
 * Single-line password field built from an inflated edit text, a visibility toggle icon and a
 * clear icon, with its hint from the MxEditText hint attribute. It starts in masked password mode;
 * the eye icon flips between masked and visible text while keeping the cursor in place, and the
 * clear icon empties the field. The clear icon's visibility follows typing through
 * ClearTextWatcher and follows focus through the listener set in the constructor.
 */
package com.jalmelio.mxauth.account.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalmelio.mxauth.R;

public class MxEditTextPassword extends RelativeLayout implements View.OnClickListener {

    private Context mContext;

    private MxEditText mPasswordEditText;
    private String mHint;
    private ImageView mPasswordVisibleSwitch;

    private ImageView mPasswordClean;

    public MxEditTextPassword(Context context) {
        this(context, null);
    }

    public MxEditTextPassword(final Context context, AttributeSet attrs) {
        super(context, attrs);

        // get attrs
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MxEditText);
        mHint = typedArray.getString(R.styleable.MxEditText_hint);
        typedArray.recycle();

        mContext = context;
        // view
        LayoutInflater.from(context).inflate(R.layout.mx_account_edit_text_password, this);
        mPasswordEditText = (MxEditText) findViewById(R.id.edt_password);
        mPasswordVisibleSwitch = (ImageView) findViewById(R.id.iv_visible);
        mPasswordClean = (ImageView) findViewById(R.id.iv_pwd_clear);

        mPasswordEditText.setHint(mHint);

        mPasswordVisibleSwitch.setOnClickListener(this);
        mPasswordClean.setOnClickListener(this);

        mPasswordEditText.setLines(1);
        mPasswordEditText.setMaxLines(1);
        // Masked mode is set here, and showOrHide compares against this exact flag combination to
        // decide which way to switch.
        mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        mPasswordEditText.addTextChangedListener(new ClearTextWatcher(mPasswordClean));

        mPasswordEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                String content = mPasswordEditText.getText().toString();

                // The clear icon shows only while the field is focused and non-empty; losing focus
                // hides it whatever the content.
                if (hasFocus) {
                    if (!TextUtils.isEmpty(content)) {
                        mPasswordClean.setVisibility(VISIBLE);
                    } else {
                        mPasswordClean.setVisibility(GONE);
                    }
                } else {
                    mPasswordClean.setVisibility(GONE);
                }
            }
        });

    }

    /**
     * Surrounding spaces are trimmed, so a password typed as " pw " is returned as "pw".
     */
    public String getText(){
        return mPasswordEditText.getText().toString().trim();
    }

    public void setText(String passwordText) {
        mPasswordEditText.setText(passwordText);
    }

    public void setHint(String hint) {
        mHint = hint;
        mPasswordEditText.setHint(mHint);
    }

    public void warning(){
        // 开启一个动画
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.mx_account_shake);
        startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_visible) {
            showOrHide();
        } else if (id == R.id.iv_pwd_clear) {
            mPasswordEditText.setText("");
        }
    }

    public void setMaxLength(int length) {
        mPasswordEditText.setMaxLength(length);
    }

    /**
     * Any input type other than the masked combination is treated as visible and switched back to
     * masked with the normal eye icon, while the masked type switches to visible with the pressed
     * icon. So the first tap after construction reveals the text and the second hides it again.
     */
    private void showOrHide() {
        int pos = mPasswordEditText.getSelectionStart();
        if (mPasswordEditText.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType
                .TYPE_TEXT_VARIATION_PASSWORD)) {
            mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mPasswordVisibleSwitch.setImageResource(R.drawable.mx_account_icon_eye_normal);
        } else {
            mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType
                    .TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mPasswordVisibleSwitch.setImageResource(R.drawable.mx_account_icon_eye_pressed);
        }
        // The cursor position read before the type change is put back so the caret does not jump
        // while toggling.
        mPasswordEditText.setSelection(pos);
    }

}
