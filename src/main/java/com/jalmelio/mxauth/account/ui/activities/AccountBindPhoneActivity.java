/*
 * Lets a user bind a phone number by entering the number, a new password and a verification code.
 * onComplete checks the fields in order and stops at the first bad one, then calls
 * AccountApi.bindingPhone. On success it awards credits, logs a success event tagged with mSource
 * and way "old", writes the number into the stored MxAccount, sets result code 1012 and runs
 * MxAuth's bindend, whose error or completion closes the screen. The loading indicator shown
 * before the request stays up until bindend ends or either request fails.
 */
package com.jalmelio.mxauth.account.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.jalmelio.common.api.ApiException;
import com.jalmelio.common.api.MxSubscriber;
import com.jalmelio.mxauth.R;
import com.jalmelio.mxauth.account.api.AccountApi;
import com.jalmelio.mxauth.account.entity.MxAccount;
import com.jalmelio.mxauth.account.ui.views.MXToolbar;
import com.jalmelio.mxauth.account.ui.views.MxEditTextAccount;
import com.jalmelio.mxauth.account.ui.views.MxEditTextPassword;
import com.jalmelio.mxauth.account.ui.views.MxEditTextVerifyCode;
import com.jalmelio.mxauth.srv.MxAuth;
import com.jalmelio.mxauth.utils.GrowthCompletedManager;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import java.util.LinkedHashMap;

/**
 * 绑定手机号页面
 */
public class AccountBindPhoneActivity extends BaseActivity implements View.OnClickListener {

    private MxEditTextVerifyCode mEditTextVerifyCode;

    /**
     * Phone number field, limited to digit input and prefilled from the value saved under
     * "mAccount".
     */
    private MxEditTextAccount mEditTextAccount;

    /**
     * New password, which must be 8 to 20 characters long.
     */
    private MxEditTextPassword mEditTextPassword;

    private Button mCompleteButton;

    private MXToolbar mxToolbar;
    //渠道埋点来源
    private String mSource="";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_account_activity_account_binding_phone);

        initView();
        // Replaces the empty default when a "source" extra was sent.
        String source = this.getIntent().getStringExtra("source");
        if (source != null) {
            mSource = source;
        }
        onPutActivity();
    }

    private void initView() {
        mxToolbar = (MXToolbar) findViewById(R.id.toolbar);
        mCompleteButton = (Button) findViewById(R.id.account_btn_complete);
        mEditTextPassword = (MxEditTextPassword) findViewById(R.id.account_password);
        mEditTextAccount = (MxEditTextAccount) findViewById(R.id.account_name);
        mEditTextVerifyCode = (MxEditTextVerifyCode) findViewById(R.id.account_verify_code);
        // Digits-only keyboard, since the field holds a phone number.
        mEditTextAccount.setInputType(InputType.TYPE_CLASS_NUMBER);

        mEditTextVerifyCode.onBindView(mEditTextAccount);

        mCompleteButton.setOnClickListener(this);
        mxToolbar.setTitleText("绑定手机");
        // The toolbar back button closes through finishThis, the same path as the system back key.
        mxToolbar.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishThis();
            }
        });

        // Prefills the number with the string saved under "mAccount"; what shows when nothing is
        // saved depends on getSaveString.
        mEditTextAccount.setText(getSaveString("mAccount"));
    }

    @Override
    public void onClick(View v) {
        // Ignores a second tap arriving too soon after the first, so one tap cannot start two bind
        // requests.
        if (isFastDoubleClick()) {
            return;
        }
        if (v == mCompleteButton) {
            onComplete();
        }
    }

    /**
     * Validates in a fixed order (number, password, password length, code) and returns at the
     * first failure, so only one warning shows per tap; an empty number with a valid password only
     * warns on the number field.
     */
    private void onComplete() {
        final String account = mEditTextAccount.getText();
        if (TextUtils.isEmpty(account)) {
            mEditTextAccount.warning();
            return;
        }
        String newPassword = mEditTextPassword.getText();
        if (TextUtils.isEmpty(newPassword)) {
            mEditTextPassword.warning();
            return;
        }

        // 密码( 长度8~20位)
        if (newPassword.length() < 8 || newPassword.length() > 20) {
            Toast.makeText(this, getResources().getString(R.string.mx_account_set_password), Toast.LENGTH_SHORT).show();
            return;
        }
        String verifyCode = mEditTextVerifyCode.getText();
        if (TextUtils.isEmpty(verifyCode)) {
            mEditTextVerifyCode.warning();
            return;
        }
        // Loading stays up through both requests; it is cancelled on either error or when bindend
        // completes.
        showLoading();
        AccountApi.bindingPhone(account, newPassword, verifyCode).subscribe(new MxSubscriber<Boolean>() {
            @Override
            public void onCompleted() {
            }
            @Override
            protected void onError(ApiException e) {
                cancelLoading();
                // String.valueOf turns a null message into the text "null" rather than passing
                // null to the toast.
                Toast.makeText(AccountBindPhoneActivity.this, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onNext(Boolean result) {
                Toast.makeText(AccountBindPhoneActivity.this, "手机号绑定成功", Toast.LENGTH_SHORT).show();
                //绑定 手机  成功  加积分
                GrowthCompletedManager.getCreditsWhenTaskCompletedAction(AccountBindPhoneActivity.this, "bindPhone");

                // Falls back to a fresh MxAccount when none is stored, so the bound number is
                // still saved.
                MxAccount accountInfo = MxAccount.getAccountInfo();
                if (accountInfo == null) {
                    accountInfo = new MxAccount();
                }

                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                map.put("source",mSource);
                map.put("way","old");
                MxStatisticsAgent.onEvent("TM_BindScene_Success_BLY",map);

                // The stored phone number is the one the user typed, not a value from the server.
                accountInfo.hasPhoneNumber = true;
                accountInfo.phoneNumber = account;
                MxAccount.updateAccountInfo(accountInfo);
                // bindend's error and completion both cancel loading and close this screen; a true
                // value also opens DialogActivity.
                MxAuth.getInstance(AccountBindPhoneActivity.this).bindend().subscribe(new MxSubscriber<Boolean>() {
                    @Override
                    protected void onError(ApiException e) {
                        cancelLoading();
                        Toast.makeText(AccountBindPhoneActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        finishThis();
                    }

                    @Override
                    public void onCompleted() {
                        cancelLoading();
                        finishThis();
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            startActivity(new Intent(AccountBindPhoneActivity.this, DialogActivity.class));
                        }
                    }
                });
                // Result code 1012 tells the caller the bind succeeded; it is set right after
                // bindend is subscribed.
                AccountBindPhoneActivity.this.setResult(1012);
            }
        });

    }

    /**
     * The back key closes through finishThis, matching the toolbar button.
     */
    @Override
    public void onBackPressed() {
        finishThis();
    }

}
