/*
 * Login screen that gets an account token by one of five routes (password, QQ, WeChat, Weibo or
 * operator one-tap) and sends each result through LoginSubscriber. That subscriber stores the
 * account and token in MxAccount. saveAuthInfo then loads the profile, saves and broadcasts the
 * auth info, opens a follow-up page for a new account and finishes with RESULT_OK. Third-party
 * results reach AuthAPI through onActivityResult and onNewIntent, while WeChat's come through
 * MxAccount when the page resumes. Result codes from the registration page also end this page.
 */
package com.jalmelio.mxauth.account.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.library.auth.AuthAPI;
import com.library.auth.AuthListener;
import com.library.auth.pojo.AuthPOJO;
import com.library.auth.pojo.WechatInfo;
import com.jalmelio.common.api.ApiException;
import com.jalmelio.common.api.MxSubscriber;
import com.jalmelio.mxauth.IUmcPreService;
import com.jalmelio.mxauth.R;
import com.jalmelio.mxauth.account.api.AccountApi;
import com.jalmelio.mxauth.account.entity.MxAccount;
import com.jalmelio.mxauth.account.pojo.AccountPOJO;
import com.jalmelio.mxauth.account.ui.views.MXToolbar;
import com.jalmelio.mxauth.account.ui.views.MxEditTextAccount;
import com.jalmelio.mxauth.account.ui.views.MxEditTextPassword;
import com.jalmelio.mxauth.entity.UserAuthInfo;
import com.jalmelio.mxauth.entity.UserProfile;
import com.jalmelio.mxauth.srv.LocalManager;
import com.jalmelio.mxauth.srv.MxAuth;
import com.jalmelio.mxauth.srv.MxAuthStateReceiver;

import rx.functions.Action1;

/**
 * 登录页：账号密码、QQ/微信/微博授权、移动一键登录，以及进入注册。
 * 拿到 token 后读取资料保存为授权信息并广播，新账号再去设置密码或完善资料，然后把结果交回调用方。
 */
public class AccountMainActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    private MxEditTextAccount mEdtAccount;
    private MxEditTextPassword mEdtPassword;
    private AuthAPI mAuthApi;
    private AuthListener mAuthListener;
    // 当前授权的平台，转发 onActivityResult 时要用
    private String mOperationType = "mx";
    /**
     * Caller-supplied "source" extra, passed on to the registration page; stays "other" when the
     * extra is missing.
     */
    private String mSource = "other";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_account_activity_main);
        mContext = this;
        String source = getIntent().getStringExtra("source");
        if (source != null) {
            mSource = source;
        }
        initView();
        initAuth();
    }

    private void initView() {
        MXToolbar toolbar = (MXToolbar) findViewById(R.id.toolbar);
        toolbar.setTitleText(getResources().getString(R.string.mx_account_login));
        toolbar.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishThis();
            }
        });
        mEdtAccount = (MxEditTextAccount) findViewById(R.id.account_name);
        mEdtPassword = (MxEditTextPassword) findViewById(R.id.account_password);
        Button btnLogin = (Button) findViewById(R.id.btn_login);
        TextView tvCmcc = (TextView) findViewById(R.id.tv_login_cmcc);

        mEdtPassword.setMaxLength(20);
        btnLogin.setOnClickListener(this);
        tvCmcc.setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_login_qq).setOnClickListener(this);
        findViewById(R.id.tv_login_wechat).setOnClickListener(this);
        findViewById(R.id.tv_login_weibo).setOnClickListener(this);

        // 预取号成功才提供一键登录
        tvCmcc.setVisibility(IUmcPreService.isUmcPreSuccess ? View.VISIBLE : View.GONE);

        // 上次收到验证码的账号
        mEdtAccount.setText(getSaveString("mAccount"));
    }

    private void initAuth() {
        mAuthApi = new AuthAPI(this);
        // Shared by QQ, WeChat and Weibo: success exchanges the platform token for an account
        // token through oauth, while failure or cancel only closes the loading view and tells the
        // user.
        mAuthListener = new AuthListener() {
            @Override
            public void onSuccess(AuthPOJO res) {
                oauth(res.token, res.platform);
            }

            @Override
            public void onFail(AuthPOJO res) {
                cancelLoading();
                Toast.makeText(mContext, "授权出错:" + res.message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                cancelLoading();
                Toast.makeText(mContext, "取消登录", Toast.LENGTH_SHORT).show();
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume because WeChat reports through a separate activity, not through
        // a callback to this page.
        onWechatResp();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Forwarded so AuthAPI can read any authorisation result delivered by a new intent.
        mAuthApi.onNewIntent(intent);
    }

    /**
     * 微信的授权结果由 WXEntryActivity 存入 MxAccount，回到本页时读取，读后清空
     */
    private void onWechatResp() {
        WechatInfo respond = MxAccount.getWechatInfo();
        // Results of type "share" belong to sharing and are left in place; any other result is
        // cleared before it is handled, so a later resume can't run the same login twice.
        if (respond != null && !"share".equals(respond.type)) {
            MxAccount.updateWechat(null);
            if (!respond.isSuccess) {
                Toast.makeText(mContext, "微信登录失败:" + respond.errorMsg, Toast.LENGTH_SHORT).show();
            } else {
                // On success the WeChat code is exchanged the same way as a platform token, with
                // type "wechat".
                oauth(respond.code, "wechat");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Ignores rapid repeated taps, so one tap starts only one request or screen.
        if (isFastDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_login) {
            login();
        } else if (id == R.id.tv_register) {
            Intent intent = new Intent(this, RegisterActivity.class);
            intent.putExtra("source", mSource);
            // Request code 1002; onActivityResult acts on the result code, not on this request
            // code.
            startActivityForResult(intent, 1002);
        } else if (id == R.id.tv_login_cmcc) {
            loginByCmcc();
        } else if (id == R.id.tv_login_qq) {
            // Set before authorisation starts so onActivityResult forwards the platform result
            // with the matching type.
            mOperationType = "qq";
            mAuthApi.loginByQQ(mAuthListener);
        } else if (id == R.id.tv_login_wechat) {
            mOperationType = "wechat";
            // Clears any earlier WeChat result so onWechatResp acts only on the reply to this
            // attempt.
            MxAccount.updateWechat(null);
            mAuthApi.loginByWechat(mAuthListener);
        } else if (id == R.id.tv_login_weibo) {
            mOperationType = "weibo";
            mAuthApi.loginByWeibo(mAuthListener);
        }
    }

    private void login() {
        String account = mEdtAccount.getText();
        // Empty fields stop here with a toast and a highlighted field, before any loading view or
        // request.
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(mContext, getResources().getString(R.string.mx_account_hint_account), Toast.LENGTH_SHORT).show();
            mEdtAccount.warning();
            return;
        }
        String password = mEdtPassword.getText();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(mContext, getResources().getString(R.string.mx_account_hint_password), Toast.LENGTH_SHORT).show();
            mEdtPassword.warning();
            return;
        }
        // Reset to "mx" so a later onActivityResult isn't forwarded under an earlier platform.
        mOperationType = "mx";
        showLoading();
        // Login type "mx" with no one-tap token, so a new account goes on to PerfectInfoActivity.
        AccountApi.login(account, password).subscribe(new LoginSubscriber("mx", null));
    }

    private void oauth(String token, String type) {
        showLoading();
        AccountApi.oauth(token, type).subscribe(new LoginSubscriber(type, null));
    }

    /**
     * 一键登录：先向移动 SDK 取本机号码的 token，再换成账号 token
     */
    private void loginByCmcc() {
        getCmccToken(new Action1<String>() {
            @Override
            public void call(String accessToken) {
                // The operator token is stored in MxAccount and also kept by the subscriber, which
                // needs it if the account turns out to be new.
                MxAccount.setAccessToken(accessToken);
                showLoading();
                // Counts as an "mx" login; a new account is sent to SetPasswordActivity with this
                // token.
                AccountApi.getTokenByCmcc(accessToken).subscribe(new LoginSubscriber("mx", accessToken));
            }
        });
    }

    /**
     * 登录各步（换 token、读资料）出错时都关闭加载框并提示登录失败
     */
    private abstract class LoginStepSubscriber<T> extends MxSubscriber<T> {
        /**
         * Completion is ignored in both login steps: success is handled in onNext and failure in
         * onError.
         */
        @Override
        public void onCompleted() {
        }

        @Override
        protected void onError(ApiException e) {
            cancelLoading();
            Toast.makeText(mContext, getResources().getString(R.string.mx_account_login_fail) + ":" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 各种登录方式的共同结果处理；cmccToken 只在一键登录时非空，新账号用它设置密码
     */
    private class LoginSubscriber extends LoginStepSubscriber<AccountPOJO> {
        private final String mLoginType;
        private final String mCmccToken;

        LoginSubscriber(String loginType, String cmccToken) {
            mLoginType = loginType;
            mCmccToken = cmccToken;
        }

        @Override
        public void onNext(AccountPOJO result) {
            // A fresh MxAccount replaces any stored account and holds the token, account id and
            // phone flag from this result.
            MxAccount account = new MxAccount();
            account.token = result.token;
            account.accountId = result.account_id;
            account.hasPhoneNumber = result.has_phonenum;
            MxAccount.updateAccountInfo(account);
            // The token is stored before the profile step because saveAuthInfo reads it back
            // through MxAccount.getToken().
            MxAccount.updateToken(result.token);

            Intent next = null;
            // Three cases: a new account from one-tap login goes to SetPasswordActivity with the
            // operator token and from "login"; any other new account goes to PerfectInfoActivity
            // with the login type; an existing account gets no follow-up page.
            if (result.is_new && mCmccToken != null) {
                next = new Intent(mContext, SetPasswordActivity.class);
                next.putExtra("access_token", mCmccToken);
                next.putExtra("from", "login");
            } else if (result.is_new) {
                next = new Intent(mContext, PerfectInfoActivity.class);
                next.putExtra("loginType", mLoginType);
            }
            saveAuthInfo(mLoginType, next);
        }
    }

    /**
     * 用资料和 token 组成授权信息保存并广播，然后打开新账号的下一步（可为空），把登录结果交回调用方
     */
    private void saveAuthInfo(final String loginType, final Intent next) {
        // Second step: the profile from MxAuth becomes the user part of UserAuthInfo. A failure
        // lands in LoginStepSubscriber.onError, leaving the page open with the account token
        // already stored.
        MxAuth.getInstance(mContext).getProfile().subscribe(new LoginStepSubscriber<UserProfile>() {
            @Override
            public void onNext(UserProfile userProfile) {
                cancelLoading();
                UserAuthInfo authInfo = new UserAuthInfo();
                authInfo.user = new UserAuthInfo.UserInfo();
                authInfo.user.id = userProfile.uid;
                authInfo.user.nickname = userProfile.nickname;
                authInfo.user.avatar = userProfile.avatar;
                authInfo.token = MxAccount.getToken();
                authInfo.loginType = loginType;
                // Saved locally first, then announced with login state true.
                LocalManager.getInstance(mContext).saveAuthInfo(authInfo);
                MxAuthStateReceiver.sendBroadcast(mContext, true, authInfo);

                if (next != null) {
                    // The follow-up page is started before finish, so it opens over whatever was
                    // below this page.
                    startActivity(next);
                }
                // The caller gets RESULT_OK at once, even while a follow-up page is still open.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to AuthAPI with the current platform type, including results from the
        // registration page.
        mAuthApi.onActivityResult(requestCode, resultCode, data, mOperationType);
        // 注册页返回 1002（未完善资料）或 1003（已完善）时账号都已注册并登录
        if (resultCode == 1002 || resultCode == 1003) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
