/*
 * Screen that asks for the current password, checks it with the account API and, when the server
 * accepts it, opens ResetPhoneActivity with that password. Clicking next runs verifyPassword,
 * which rejects empty input locally, shows a loading state and then either hides it with a failure
 * toast or starts the next screen for a result. When that screen later finishes with result code
 * 1010, this one passes the same code back to its own caller and closes, so the whole flow unwinds
 * together.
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
import com.jalmelio.mxauth.account.ui.views.MxEditTextPassword;

public class VerifyPasswordActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    private MXToolbar mToolBar;
    private MxEditTextPassword mEdtPassword;
    private Button mBtnNext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_account_activity_verify_password);
        mContext = this;
        initView();
        onPutActivity();
    }

    private void initView() {
        mToolBar = (MXToolbar) findViewById(R.id.toolbar);
        mToolBar.setTitleText(getResources().getString(R.string.mx_account_verify_password));
        mEdtPassword = (MxEditTextPassword) findViewById(R.id.edt_password_old);
        mBtnNext = (Button) findViewById(R.id.btn_next);
        mBtnNext.setOnClickListener(this);
    }

    /**
     * Taps flagged by isFastDoubleClick are dropped before the id check, and only the next button
     * leads to verifyPassword.
     */
    @Override
    public void onClick(View v) {
        if (!isFastDoubleClick()) {
            if (v.getId() == R.id.btn_next) {
                verifyPassword();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code; any other code leaves this screen
        // open so the user can try again.
        switch (resultCode) {
            case 1010:
                setResult(1010);
                finish();
                break;
        }
    }

    /**
     * The password view returns trimmed text, so input made only of spaces counts as empty and
     * gives the hint toast and shake instead of a request.
     */
    private void verifyPassword() {
        String password = mEdtPassword.getText();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(mContext, getResources().getString(R.string.mx_account_hint_password_old), Toast.LENGTH_SHORT).show();
            mEdtPassword.warning();
        } else {
            showLoading();
            AccountApi.verifyPassword(password)
                    .subscribe(new MxSubscriber<Boolean>() {
                        @Override
                        public void onCompleted() {
                            Log.e("ZGP", "register-->onCompleted()");
                        }

                        // On any API failure the loading state is cleared and the failure text is
                        // joined to the exception message with a colon.
                        @Override
                        protected void onError(ApiException e) {
                            cancelLoading();
                            Toast.makeText(mContext,
                                    getResources().getString(R.string.mx_account_verify_password_fail) + ":" + e.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }

                        // A false result means the server rejected the password, so the user stays
                        // here with a toast. A true result carries the verified password forward
                        // under the "password" extra and waits for the next screen's result in
                        // onActivityResult.
                        @Override
                        public void onNext(Boolean result) {
                            cancelLoading();
                            if (result) {
                                Toast.makeText(mContext,
                                        getResources().getString(R.string.mx_account_verify_password_success),
                                        Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent();
                                intent.putExtra("password", password);
                                intent.setClass(mContext, ResetPhoneActivity.class);
                                startActivityForResult(intent, 1010);
                            } else {
                                Toast.makeText(mContext,
                                        getResources().getString(R.string.mx_account_invalid_password),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishThis();
    }
}
