/*
 * Sets a first password for an account using an access token handed over in the launching intent.
 * The "from" extra selects the flow. When it is "check", the entry event is not sent, and success
 * leads to ManagerInfoActivity. Any other value, or none, sends the entry event and leads to
 * PerfectInfoActivity. After a successful request, the cached account is marked as having a
 * password before the next screen opens.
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
import com.jalmelio.mxauth.account.entity.MxAccount;
import com.jalmelio.mxauth.account.ui.views.MXToolbar;
import com.jalmelio.mxauth.account.ui.views.MxEditTextPassword;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

/**
 * 功能说明：   设置密码
 */
public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {


    private Context mContext;
    private MXToolbar mToolBar;
    private MxEditTextPassword mEdtPassword;
    private Button mBtnNext;
    /**
     * Both fields start empty but are overwritten in onCreate by getStringExtra, so either can
     * become null when the intent lacks that extra.
     */
    String access_token = "";
    String from = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_account_activity_set_password);
        mContext = this;
        // A null "from" is handled because every comparison calls "check".equals(from) and never
        // from.equals.
        from = getIntent().getStringExtra("from");
        access_token = getIntent().getStringExtra("access_token");
        initView();
        // The entry event is counted only for the normal set-password flow, not when this screen
        // is reached with "check".
        if (!"check".equals(from)) {
            MxStatisticsAgent.onEvent("TM_Join_MakePassword_BLY");//设置密码页
        }
    }

    private void initView() {
        mToolBar = (MXToolbar) this.findViewById(R.id.toolbar);
        mToolBar.setTitleText("设置密码");

        // The single password input reuses the layout id edt_password_old.
        mEdtPassword = (MxEditTextPassword) findViewById(R.id.edt_password_old);

        mBtnNext = (Button) findViewById(R.id.btn_next);

        mBtnNext.setOnClickListener(SetPasswordActivity.this);
    }

    @Override
    public void onClick(View view) {
        if (isFastDoubleClick()) {
            return;
        }
        int i = view.getId();
        if (i == R.id.btn_next) {
            setPassword();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen that returns 1010 has this screen pass 1010 on to its own caller and
        // close; other result codes are ignored.
        switch (resultCode) {
            case 1010:
                setResult(1010);
                finish();
                break;
        }
    }

    private void setPassword() {
        // Only emptiness is checked here, with no trimming and no length check, so any non-empty
        // text is sent to the server.
        String password = mEdtPassword.getText();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(mContext, getResources().getString(R.string.mx_account_hint_new_password), Toast.LENGTH_SHORT).show();
            mEdtPassword.warning();
        } else {
            showLoading();
            // The token from the intent goes with the password; if the intent had no
            // "access_token" extra, null is sent.
            AccountApi.setPassword(access_token, password)
                    .subscribe(new MxSubscriber<Boolean>() {
                        @Override
                        public void onCompleted() {
                            Log.e("MxAuth", "register-->onCompleted()");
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

                                // When no account is cached, a new MxAccount is created so the
                                // has_password flag can still be saved through updateAccountInfo.
                                MxAccount accountInfo = MxAccount.getAccountInfo();
                                if (accountInfo == null)
                                    accountInfo = new MxAccount();
                                accountInfo.has_password = true;
                                MxAccount.updateAccountInfo(accountInfo);

                                // "from" chooses the follow-up screen and the success event; both
                                // branches close this screen after starting the next one.
                                if ("check".equals(from)) {
                                    MxStatisticsAgent.onEvent("TM_Success_EasyChangePassword_BLY");//验证码登录设置密码页 设置登录密码成功后
                                    Intent intent = new Intent();
                                    intent.setClass(mContext, ManagerInfoActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    MxStatisticsAgent.onEvent("TM_Success_MakePassword_BLY");//设置密码页 设置密码成功
                                    Intent intent = new Intent();
                                    intent.setClass(mContext, PerfectInfoActivity.class);
                                    // The "mx" value for the "loginType" extra tells
                                    // PerfectInfoActivity which login type started this flow.
                                    intent.putExtra("loginType", "mx");
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                Toast.makeText(mContext, "设置密码失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default back handling that would close the activity does not
        // run; back goes only through the inherited finishThis.
        finishThis();
    }
}
