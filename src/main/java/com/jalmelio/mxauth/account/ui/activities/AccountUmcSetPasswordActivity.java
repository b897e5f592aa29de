/*
 * Lets a user set a new password after confirming the phone number with the operator one-tap
 * token, returning result 1006 on success. It first checks the pre-fetch flag set by
 * IUmcPreService and, if pre-fetch failed, hands over at once to ResetPasswordByPhoneActivity.
 */
package com.jalmelio.mxauth.account.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.jalmelio.common.api.ApiException;
import com.jalmelio.common.api.MxSubscriber;
import com.jalmelio.mxauth.IUmcPreService;
import com.jalmelio.mxauth.R;
import com.jalmelio.mxauth.account.api.AccountApi;
import com.jalmelio.mxauth.account.entity.MxAccount;
import com.jalmelio.mxauth.account.ui.views.MXToolbar;
import com.jalmelio.mxauth.account.ui.views.MxEditTextPassword;

import rx.functions.Action1;

/**
 * 用本机号码一键验证后设置新密码，成功后返回 1006。
 * 预取号未成功时改用手机验证码方式（ResetPasswordByPhoneActivity），结果直接转给调用方。
 */
public class AccountUmcSetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    private MxEditTextPassword mEdtPassword;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Decided before setContentView, so the fallback path never inflates this page;
        // FORWARD_RESULT makes the next activity's result go to this page's caller, and finish
        // plus return end this page.
        if (!IUmcPreService.isUmcPreSuccess) {
            Intent intent = new Intent(this, ResetPasswordByPhoneActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
            finish();
            return;
        }
        setContentView(R.layout.mx_account_activity_set_password);

        MXToolbar toolBar = (MXToolbar) findViewById(R.id.toolbar);
        toolBar.setTitleText(getResources().getString(R.string.mx_account_set_new_password));
        mEdtPassword = (MxEditTextPassword) findViewById(R.id.edt_password_old);
        mEdtPassword.setMaxLength(20);
        findViewById(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (isFastDoubleClick()) {
            return;
        }
        if (view.getId() == R.id.btn_next) {
            checkPassword();
        }
    }

    private void checkPassword() {
        final String password = mEdtPassword.getText();
        // Rules: the password must be non-empty and 8 to 20 characters inclusive, so a 7-character
        // password gets the "too short" toast and no request. Only a valid password leads to the
        // operator token request.
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(mContext, getResources().getString(R.string.mx_account_hint_new_password), Toast.LENGTH_SHORT).show();
            mEdtPassword.warning();
        } else if (password.length() < 8) {
            Toast.makeText(mContext, getResources().getString(R.string.mx_account_password_length_short), Toast.LENGTH_SHORT).show();
        } else if (password.length() > 20) {
            Toast.makeText(mContext, getResources().getString(R.string.mx_account_password_length_long), Toast.LENGTH_SHORT).show();
        } else {
            getCmccToken(new Action1<String>() {
                @Override
                public void call(String accessToken) {
                    setPassword(accessToken, password);
                }
            });
        }
    }

    private void setPassword(String accessToken, String password) {
        showLoading();
        AccountApi.setPassword(accessToken, password).subscribe(new MxSubscriber<Boolean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            protected void onError(ApiException e) {
                cancelLoading();
                Toast.makeText(mContext, "设置密码失败:" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Boolean result) {
                cancelLoading();
                if (result) {
                    Toast.makeText(mContext, "设置密码成功", Toast.LENGTH_SHORT).show();
                    // Marks has_password on the stored account, creating one if none is stored, so
                    // the stored account records that a password now exists.
                    MxAccount accountInfo = MxAccount.getAccountInfo();
                    if (accountInfo == null)
                        accountInfo = new MxAccount();
                    accountInfo.has_password = true;
                    MxAccount.updateAccountInfo(accountInfo);
                    // 1006 is the result code the caller receives for a successful change.
                    setResult(1006);
                    finish();
                } else {
                    // A false result keeps the page open so the user can try again.
                    Toast.makeText(mContext, "设置密码失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
