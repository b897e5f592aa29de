/*
 * Binds a new phone number to the account with an SMS verification code. It takes the account
 * password from the launching intent and prefills the phone field from a value saved under
 * "mAccount". On OK it checks that the phone and the code are not empty, then calls
 * AccountApi.bindingPhone with the phone, the password and the code. On success it either opens
 * ManagerInfoActivity or returns result 1010, closing itself in both cases.
 */
package com.jalmelio.mxauth.account.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.jalmelio.common.api.ApiException;
import com.jalmelio.common.api.MxSubscriber;
import com.jalmelio.mxauth.R;
import com.jalmelio.mxauth.account.api.AccountApi;
import com.jalmelio.mxauth.account.ui.views.MXToolbar;
import com.jalmelio.mxauth.account.ui.views.MxEditTextAccount;
import com.jalmelio.mxauth.account.ui.views.MxEditTextVerifyCode;

/**
 * 功能说明：更改绑定手机
 */
public class ResetPhoneActivity extends BaseActivity implements View.OnClickListener {


    private Context mContext;
    private MXToolbar mToolBar;
    private MxEditTextAccount mEdtPhone;
    private MxEditTextVerifyCode mEdtVerifyCode;
    private Button mBtnOk;
    /**
     * Set only from the "password" intent extra and sent unchanged with the bind request; it is
     * null when the extra is absent.
     */
    private String mPassword;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_account_activity_reset_phone);

        mContext = this;
        initView();
        // initData runs after initView, but the order does not matter here because mPassword is
        // read only when OK is tapped.
        initData();

        onPutActivity();
    }

    private void initData() {
        try {
            // getStringExtra returns null rather than throwing when the key is missing, so a
            // launch without the extra leaves mPassword null.
            mPassword = getIntent().getStringExtra("password");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        mToolBar = (MXToolbar) this.findViewById(R.id.toolbar);
        mToolBar.setTitleText(getResources().getString(R.string.mx_account_reset_phone));

        mEdtPhone = (MxEditTextAccount) findViewById(R.id.edt_phone);
        mEdtVerifyCode = (MxEditTextVerifyCode) findViewById(R.id.account_verify_code);
        // The code widget is linked to the phone field here, before any number is typed or
        // prefilled.
        mEdtVerifyCode.onBindView(mEdtPhone);

        mEdtPhone.setInputType(2);
        // 11 characters is the longest number the field accepts.
        mEdtPhone.setMaxLength(11);

        mBtnOk = (Button) findViewById(R.id.btn_ok);

        mBtnOk.setOnClickListener(this);

        // Prefills the phone field with the value the inherited getSaveString returns for
        // "mAccount".
        mEdtPhone.setText(getSaveString("mAccount"));
    }


    @Override
    public void onClick(View view) {
        if (isFastDoubleClick()) {
            return;
        }
        int i = view.getId();
        if (i == R.id.btn_ok) {
            verifyPassword();
        }
    }

    /**
     * Despite its name, this method checks the input and sends the bind-phone request; the
     * password itself is never checked here.
     */
    private void verifyPassword() {
        String phone = mEdtPhone.getText();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(mContext, getResources().getString(R.string.mx_account_new_phone), Toast.LENGTH_SHORT).show();
            mEdtPhone.warning();
        } else {
            // Neither the phone nor the code is trimmed here, unlike on the password screens, so
            // text made only of spaces counts as not empty.
            String verifyCode = mEdtVerifyCode.getText();
            if (TextUtils.isEmpty(verifyCode)) {
                Toast.makeText(mContext, getResources().getString(R.string.mx_account_null_verifycode), Toast.LENGTH_SHORT).show();
                mEdtVerifyCode.warning();
            } else {
                showLoading();
                // The loading indicator shown just before this call is cleared in both onError and
                // onNext.
                AccountApi.bindingPhone(phone, mPassword, verifyCode)
                        .subscribe(new MxSubscriber<Boolean>() {
                            @Override
                            public void onCompleted() {
                                Log.e("MxAuth", "register-->onCompleted()");
                            }

                            @Override
                            protected void onError(ApiException e) {
                                cancelLoading();
                                Toast.makeText(mContext, getResources().getString(R.string.mx_account_reset_phone_fail) + ":" + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNext(Boolean result) {
                                cancelLoading();
                                if (result) {
                                    Toast.makeText(mContext, getResources().getString(R.string.mx_account_reset_phone_success), Toast.LENGTH_SHORT).show();
                                    // Callers launched with the inherited isBackOnLauncher flag
                                    // are sent on to ManagerInfoActivity, which receives the flag
                                    // too; other callers get a result code.
                                    if (isBackOnLauncher) {
                                        Intent intent = new Intent(ResetPhoneActivity.this, ManagerInfoActivity.class);
                                        intent.putExtra("isBackOnLauncher", isBackOnLauncher);
                                        startActivity(intent);
                                    } else {
                                        // 1010 is the result code SetPasswordActivity forwards to
                                        // its own caller when a child returns it.
                                        setResult(1010);
                                    }
                                    // Both success branches close this screen, whereas a false
                                    // result or an error leaves it open for another try.
                                    finish();
                                } else {
                                    Toast.makeText(mContext, getResources().getString(R.string.mx_account_reset_phone_fail), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishThis();
    }
}
