/*
 * Lets a signed-in user set a new password by proving control of the bound phone with a
 * verification code. On creation it fills the screen from the cached account: it shows a masked
 * copy of the bound number and hands the full number to the code widget so a code can be
 * requested. Tapping OK checks the code and the new password locally, then sends the number, new
 * password and code through AccountApi.findPassword. On success it either opens
 * ManagerInfoActivity or returns result 1006, which ResetPasswordByPwdActivity forwards to its own
 * caller.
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
import com.jalmelio.mxauth.R;
import com.jalmelio.mxauth.account.api.AccountApi;
import com.jalmelio.mxauth.account.entity.MxAccount;
import com.jalmelio.mxauth.account.ui.views.MXToolbar;
import com.jalmelio.mxauth.account.ui.views.MxEditTextPassword;
import com.jalmelio.mxauth.account.ui.views.MxEditTextVerifyCode;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

/**
 * Description  : 手机号方式重置 密码
 */
public class ResetPasswordByPhoneActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ResetPasswordByPhoneActivity.class.getName();


    private Context mContext;
    private MXToolbar mToolBar;
    private Button mBtnOk;
    private TextView mTvBindPhone;
    private MxEditTextVerifyCode mEdtVerifyCode;
    private MxEditTextPassword mEdtPwdNew;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_account_activity_reset_pwd_by_phone);
        // Kept so the toasts shown from the asynchronous subscriber callbacks below have a
        // Context.
        mContext = this;
        initView();
        onPutActivity();
    }

    private void initView() {
        mToolBar = (MXToolbar) this.findViewById(R.id.toolbar);
        mToolBar.setTitleText(getResources().getString(R.string.mx_account_password_modify));

        mEdtVerifyCode = (MxEditTextVerifyCode) findViewById(R.id.edt_verifycode);
        mEdtPwdNew = (MxEditTextPassword) findViewById(R.id.edt_password_new);
        mTvBindPhone = (TextView) findViewById(R.id.tv_bind_phone);
        // When no account is cached, the bound-number line keeps its layout text and the code
        // widget never receives a number; resetPassword later stops on the same null check.
        if (MxAccount.getAccountInfo() != null) {
            // Keeps the first three characters and everything from index 7 on, with four asterisks
            // in between; for an 11-digit number "12345678901" this gives "123****8901".
            String phone = MxAccount.getAccountInfo().phoneNumber.substring(0, 3) + "****" + MxAccount.getAccountInfo().phoneNumber.substring(7, MxAccount.getAccountInfo().phoneNumber.length());
            mTvBindPhone.setText(getResources().getString(R.string.mx_account_current_bind_phone) + phone);
            // The code widget gets the full number, not the masked one, because it is the number
            // the code is sent to.
            mEdtVerifyCode.onAccount(MxAccount.getAccountInfo().phoneNumber);
        }

        mBtnOk = (Button) findViewById(R.id.btn_ok);

        // 20 matches the upper bound that resetPassword checks, so the field should not accept a
        // longer password in the first place.
        mEdtPwdNew.setMaxLength(20);

        mBtnOk.setOnClickListener(this);

        // The toolbar's back arrow goes through onBackPressed so it takes the same path, including
        // finishThis, as the hardware back key.
        mToolBar.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResetPasswordByPhoneActivity.this.onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishThis();
    }

    @Override
    public void onClick(View view) {
        // A repeated tap that the inherited isFastDoubleClick check flags is dropped, so one burst
        // of taps sends at most one request.
        if (isFastDoubleClick()) {
            return;
        }
        int i = view.getId();
        if (i == R.id.btn_ok) {
            resetPassword();
        }
    }

    private void resetPassword() {
        // Each check runs on trimmed text, so a code of only spaces counts as empty; the new
        // password is trimmed the same way before its length is measured.
        String code = mEdtVerifyCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            mEdtVerifyCode.warning();
            Toast.makeText(mContext, getResources().getString(R.string.mx_account_null_verifycode), Toast.LENGTH_SHORT).show();
        } else {
            // The new password must be 8 to 20 characters after trimming; for example "  abc12345
            // " trims to 8 characters and passes, while "abc1234" is rejected as too short.
            String newPwd = mEdtPwdNew.getText().toString().trim();
            if (TextUtils.isEmpty(newPwd)) {
                mEdtPwdNew.warning();
                Toast.makeText(mContext, getResources().getString(R.string.mx_account_hint_new_password), Toast.LENGTH_SHORT).show();
            } else if (newPwd.length() < 8) {
                Toast.makeText(mContext, getResources().getString(R.string.mx_account_password_length_short), Toast.LENGTH_SHORT).show();
            } else if (newPwd.length() > 20) {
                Toast.makeText(mContext, getResources().getString(R.string.mx_account_password_length_long), Toast.LENGTH_SHORT).show();
            } else if (MxAccount.getAccountInfo() == null) {
                Toast.makeText(mContext, getResources().getString(R.string.mx_account_password_modify_fail), Toast.LENGTH_SHORT).show();
            } else {
                // The leading true, the bound number, the new password and the code go to the
                // server in that order; no loading indicator is shown while the request runs.
                AccountApi.findPassword(true, MxAccount.getAccountInfo().phoneNumber, newPwd, code)
                        .subscribe(new MxSubscriber<Boolean>() {
                            @Override
                            public void onCompleted() {
                                Log.i(TAG, "resetPwdByPwd()-->onCompleted()");
                            }

                            @Override
                            protected void onError(ApiException e) {
                                e.printStackTrace();
                                Log.i(TAG, "resetPwdByPwd()出现异常:" + e.getMessage());
                                Toast.makeText(mContext, getResources().getString(R.string.mx_account_password_modify_fail) + ":" + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNext(Boolean result) {
                                // A false result means the server answered but refused the change,
                                // so it gets the plain failure toast, unlike onError, which
                                // appends the exception message.
                                if (result) {
                                    Toast.makeText(mContext, getResources().getString(R.string.mx_account_password_modify_success), Toast.LENGTH_SHORT).show();
                                    MxStatisticsAgent.onEvent("TM_Success_OldChangePassword_BLY");//修改密码成功（旧用户通过手机号验证修改 ）
                                    // isBackOnLauncher is inherited from BaseActivity; when it is
                                    // set, the flag is passed on to ManagerInfoActivity so that
                                    // screen can act on it too.
                                    if (isBackOnLauncher) {
                                        Intent intent = new Intent(ResetPasswordByPhoneActivity.this, ManagerInfoActivity.class);
                                        intent.putExtra("isBackOnLauncher", isBackOnLauncher);
                                        startActivity(intent);
                                    } else {
                                        //告知上一级页面修改密码
                                        setResult(1006);
                                        // Result 1006 is the code ResetPasswordByPwdActivity
                                        // matches in onActivityResult to finish itself with the
                                        // same result, closing both screens.
                                        finish();
                                    }
                                } else {
                                    Toast.makeText(mContext, getResources().getString(R.string.mx_account_password_modify_fail), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        }
    }
}
