/*
 * Verification-code field paired with a timer button that requests a code for an account. The
 * account comes either from an account view bound with onBindView or from a string given to
 * onAccount. A tap on the button, filtered against double taps, validates the account, starts the
 * timer and calls the send API with the chosen channel and the purpose string read from XML. The
 * timer is reset on each local validation failure and on each failed or rejected send, so only a
 * successful send leaves it running. The channel flag and the last account sent successfully are
 * also written to the "mx_account_sp_page" preferences.
 */
package com.jalmelio.mxauth.account.ui.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalmelio.common.api.ApiException;
import com.jalmelio.common.api.MxSubscriber;
import com.jalmelio.mxauth.R;
import com.jalmelio.mxauth.account.api.AccountApi;
import com.jalmelio.mxauth.account.entity.MxAccount;

public class MxEditTextVerifyCode extends RelativeLayout implements View.OnClickListener {

    private Context mContext;

    private MxEditText mVerifyCodeEditText;
    private String mHint = "";

    private TimerButton mBtnSendVerifyCode;

    private String mType = "register";

    /**
     * True means the code goes to a phone number; only then is the account checked as a phone
     * number before sending.
     */
    private boolean isPhone = true;

    private long lastClickTime;

    public MxEditTextVerifyCode(Context context) {
        this(context, null);
    }

    public MxEditTextVerifyCode(final Context context, AttributeSet attrs) {
        super(context, attrs);

        // get attrs
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MxEditText);
        mHint = typedArray.getString(R.styleable.MxEditText_hint);
        int typeValue = typedArray.getInteger(R.styleable.MxEditText_verify_code_type, 0);
        // Purpose sent with the request: XML values 0 to 3 map to "register", "bind", "repwd" and
        // "other", and any other value keeps "register".
        switch (typeValue) {
            case 0:
                mType = "register";
                break;
            case 1:
                mType = "bind";
                break;
            case 2:
                mType = "repwd";
                break;
            case 3:
                mType = "other";
                break;
        }
        typedArray.recycle();

        mContext = context;
        // view
        LayoutInflater.from(context).inflate(R.layout.mx_account_edit_text_verify_code, this);
        mVerifyCodeEditText = (MxEditText) findViewById(R.id.edt_verify_code);
        mBtnSendVerifyCode = (TimerButton) findViewById(R.id.btn_send_verifycode);

        mVerifyCodeEditText.setHint(mHint);
        mVerifyCodeEditText.setLines(1);
        mVerifyCodeEditText.setMaxLines(1);

        mBtnSendVerifyCode.setOnClickListener(this);
    }

    public String getText(){
        return mVerifyCodeEditText.getText().toString().trim();
    }

    public void warning(){
        // 开启一个动画
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.mx_account_shake);
        startAnimation(animation);
    }

    public void setHint(String hint) {
        mHint = hint;
        mVerifyCodeEditText.setHint(mHint);
    }

    public void setText(String verifyCodeText) {
        mVerifyCodeEditText.setText(verifyCodeText);
    }

    public void reset(){
        mBtnSendVerifyCode.reset();
        mVerifyCodeEditText.setText("");
    }

    /**
     * The flag is saved with commit, which writes synchronously, unlike the apply used after a
     * successful send.
     */
    public void setVerifyCodeWay(boolean isPhone) {
        this.isPhone = isPhone;
        //将isPhone存入SharedPreferences中
        SharedPreferences sharedPreferences_page = mContext.getSharedPreferences("mx_account_sp_page", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences_page.edit();
        editor.putBoolean("isPhone",isPhone);
        editor.commit();
    }

    /**
     * A bound account view takes precedence, because its current text replaces any value set
     * through onAccount each time the button is tapped.
     */
    private MxEditTextAccount mEditTextAccount;
    private String mAccount;
    public void onBindView(MxEditTextAccount editTextAccount) {
        mEditTextAccount = editTextAccount;
    }

    public void onAccount(String account) {
        mAccount = account;
    }

    /**
     * Taps less than 500 ms after the last accepted tap return true and do not move lastClickTime.
     * With taps at 1000, 1300 and 1600 ms the middle one is dropped and the third is accepted, 600
     * ms after the first. A difference of zero or less is not treated as fast.
     */
    public boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    @Override
    public void onClick(View v) {
        if (!isFastDoubleClick()) {
            if (v.getId() == R.id.btn_send_verifycode) {
                sendVerifyCode();
            }
        }
    }

    private void sendVerifyCode() {
        if (mEditTextAccount != null) {
            mAccount = mEditTextAccount.getText().trim();
        }
        // Checks run in order: empty account first, then phone format only when isPhone is true,
        // so a non-phone account is sent without a format check.
        if (TextUtils.isEmpty(mAccount)) {
            mBtnSendVerifyCode.reset();
            Toast.makeText(mContext, getResources().getString(R.string.mx_account_hint_phone), Toast.LENGTH_SHORT).show();
        } else if ((!MxAccount.isPhoneNumValid(mAccount) && isPhone) ) {
            mBtnSendVerifyCode.reset();
            Toast.makeText(mContext, getResources().getString(R.string.mx_account_invalid_phonenum), Toast.LENGTH_SHORT).show();
        }  else  {
            // The timer starts before the request is made, and the callbacks below reset it if the
            // send fails.
            mBtnSendVerifyCode.start();
            getVerifyCode();
        }
    }

    private void getVerifyCode() {
        AccountApi.sendVerifyCode(isPhone, mAccount, mType)
                .subscribe(new MxSubscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        Log.e("ZGP", "register-->onCompleted()");
                    }

                    @Override
                    protected void onError(ApiException ex) {
                        Log.e("ZGP", "register出现异常:" + ex.getMessage());
                        Toast.makeText(mContext, ex.getMessage(), Toast.LENGTH_SHORT).show();
                        mBtnSendVerifyCode.reset();
                    }

                    @Override
                    public void onNext(Boolean result) {
                        // A true result keeps the countdown running and saves the account with
                        // apply; false is handled like an error and resets the button.
                        if(result) {
                            Toast.makeText(mContext, getResources().getString(R.string.mx_account_send_success), Toast.LENGTH_SHORT).show();

                            //将mAccount存入SharedPreferences中
                            SharedPreferences sharedPreferences_page = mContext.getSharedPreferences("mx_account_sp_page", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences_page.edit();
                            editor.putString("mAccount", mAccount);
                            editor.apply();
                        } else {
                            Toast.makeText(mContext, getResources().getString(R.string.mx_account_send_fail), Toast.LENGTH_SHORT).show();
                            mBtnSendVerifyCode.reset();
                        }
                    }
                });
    }
}
