/*
 * Lets a user change the password by typing the current one and a new one, with a link to the
 * phone-code flow for users who do not know the current password. OK validates both fields and
 * sends them through AccountApi.resetPwdByPwd, showing a loading indicator until a callback
 * arrives. The link starts one of two child screens for a result. When a child returns 1006 or
 * 1007, this screen passes the same code to its caller and closes, so a change made anywhere in
 * the chain ends the whole chain.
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
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelio.common.api.ApiException;
import com.jalmelio.common.api.MxSubscriber;
import com.jalmelio.mxauth.IUmcPreService;
import com.jalmelio.mxauth.R;
import com.jalmelio.mxauth.account.api.AccountApi;
import com.jalmelio.mxauth.account.ui.views.MXToolbar;
import com.jalmelio.mxauth.account.ui.views.MxEditTextPassword;

/**
 * Description  : 原密码方式重置 密码
 */
public class ResetPasswordByPwdActivity extends BaseActivity implements View.OnClickListener {


    private static final String TAG = ResetPasswordByPwdActivity.class.getName();

    private Context mContext;
    private MXToolbar mToolBar;
    private Button mBtnOk;
    private TextView mTvVerifyPhone;
    private MxEditTextPassword mEdtPwdOld;
    private MxEditTextPassword mEdtPwdNew;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_account_activity_reset_password);
        mContext = this;
        initView();
    }

    private void initView() {
        mToolBar = (MXToolbar) this.findViewById(R.id.toolbar);
        mToolBar.setTitleText(getResources().getString(R.string.mx_account_password_modify));

        mEdtPwdOld = (MxEditTextPassword) findViewById(R.id.edt_password_old);
        mEdtPwdNew = (MxEditTextPassword) findViewById(R.id.edt_password_new);
        mTvVerifyPhone = (TextView) findViewById(R.id.tv_verify);
        mBtnOk = (Button) findViewById(R.id.btn_ok);

        // Both fields get the same 20-character cap as the upper bound resetPassword checks for
        // the new password.
        mEdtPwdOld.setMaxLength(20);
        mEdtPwdNew.setMaxLength(20);

        mBtnOk.setOnClickListener(this);
        // The button and the link share one listener, and onClick tells them apart by view id.
        mTvVerifyPhone.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (isFastDoubleClick()) {
            return;
        }
        int i = view.getId();
        if (i == R.id.btn_ok) {
            resetPassword();
        } else if (i == R.id.tv_verify) {
            // The static IUmcPreService.isUmcPreSuccess flag selects the child screen:
            // AccountUmcSetPasswordActivity when it is set, otherwise the phone-code reset screen.
            if (IUmcPreService.isUmcPreSuccess) {//一键登录
                Intent intent = new Intent(mContext, AccountUmcSetPasswordActivity.class);
                // The request code 1006 is not checked on return; onActivityResult reacts only to
                // the result code.
                startActivityForResult(intent, 1006);
            } else {
                Intent intent = new Intent(mContext, ResetPasswordByPhoneActivity.class);
                startActivityForResult(intent, 1006);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as the cancel code a child returns when the user backs out,
        // is ignored, and this screen stays open.
        switch (resultCode) {
            case 1006://修改密码成功
                setResult(1006);
                finish();
                break;
            // 1007 is the code this screen sets itself after a successful change, so a child
            // returning it is forwarded the same way.
            case 1007:
                setResult(1007);
                finish();
                break;
        }
    }


    /**
     * 用户创建新的密码
     */
    private void resetPassword() {
        // The old password is only checked for being empty; the server decides whether it is
        // correct, and a wrong one arrives through onError or a false result.
        String oldPwd = mEdtPwdOld.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)) {
            mEdtPwdOld.warning();
            Toast.makeText(mContext, getResources().getString(R.string.mx_account_hint_password_old), Toast.LENGTH_SHORT).show();
        } else {
            // The new password is trimmed and must be 8 to 20 characters long; for example 21
            // trimmed characters fail the upper bound.
            String newPwd = mEdtPwdNew.getText().toString().trim();
            if (TextUtils.isEmpty(newPwd)) {
                mEdtPwdNew.warning();
                Toast.makeText(mContext, getResources().getString(R.string.mx_account_hint_new_password), Toast.LENGTH_SHORT).show();
            } else if (newPwd.length() < 8) {
                Toast.makeText(mContext, getResources().getString(R.string.mx_account_password_length_short), Toast.LENGTH_SHORT).show();
            } else if (newPwd.length() > 20) {
                Toast.makeText(mContext, getResources().getString(R.string.mx_account_password_length_long), Toast.LENGTH_SHORT).show();
            } else {
                // The indicator shown here is cleared in both onError and onNext, so each end of
                // the request hides it.
                showLoading();
                AccountApi.resetPwdByPwd(oldPwd, newPwd)
                        .subscribe(new MxSubscriber<Boolean>() {
                            @Override
                            public void onCompleted() {
                                Log.i(TAG, "resetPwdByPwd()-->onCompleted()");
                            }

                            @Override
                            protected void onError(ApiException e) {
                                e.printStackTrace();
                                cancelLoading();
                                Log.i(TAG, "resetPwdByPwd()出现异常:" + e.getMessage());
                                Toast.makeText(mContext, getResources().getString(R.string.mx_account_password_modify_fail) + ":" + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNext(Boolean result) {
                                cancelLoading();
                                if (result) {
                                    Toast.makeText(mContext, getResources().getString(R.string.mx_account_password_modify_success), Toast.LENGTH_SHORT).show();
                                    //告知上一级页面修改密码
                                    setResult(1007);
                                    // Success returns 1007 to the caller and closes this screen;
                                    // on failure the screen stays open so the user can try again.
                                    finish();
                                } else {
                                    Toast.makeText(mContext, getResources().getString(R.string.mx_account_password_modify_fail), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        }
    }
}
