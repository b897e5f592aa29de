/*
 * Account management screen that loads the user's account details from the server, shows the
 * password, phone, QQ, WeChat and Weibo rows, and lets the user bind, unbind or change each one.
 * onCreate builds the views and a shared auth listener, then fetches account info. Each row click
 * records an operation type and then either starts a third-party login or shows a confirm dialog.
 * Successful logins and confirmed unbinds both go through bindThridParty, and getInfo runs again
 * after each bind response and after every returning child screen. A WeChat result can also arrive
 * through MxAccount's stored WeChat info, which onResume reads and which onStop and every click
 * clear.
 */
package com.jalmelio.mxauth.account.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.library.auth.AuthAPI;
import com.library.auth.AuthListener;
import com.library.auth.pojo.AuthPOJO;
import com.library.auth.pojo.WechatInfo;
import com.jalmelio.common.api.ApiException;
import com.jalmelio.common.api.MxSubscriber;
import com.jalmelio.mxauth.R;
import com.jalmelio.mxauth.account.api.AccountApi;
import com.jalmelio.mxauth.account.entity.MxAccount;
import com.jalmelio.mxauth.account.pojo.AccountInfoPOJO;
import com.jalmelio.mxauth.account.ui.views.AccountInfoItemView;
import com.jalmelio.mxauth.account.ui.views.MXToolbar;
import com.jalmelio.mxauth.account.ui.views.TipDialog;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import java.util.LinkedHashMap;

import rx.Subscriber;

public class ManagerInfoActivity extends BaseActivity implements View.OnClickListener {

    private MXToolbar mxToolbar;
    private AccountInfoItemView mResetPassword, mResetPhone, mResetQQ, mResetWeChat, mResetWeibo;
    /**
     * Bind flags come from the last getAccountInfo response; they decide whether a row click
     * starts a login (unbound) or offers unbind or change (bound).
     */
    private boolean mIsPhoneBind, mIsQQBind, mIsWechatBind, mIsWeiboBind;
    /**
     * Set by every row click before its flow starts, and read later by the dialog's positive
     * button, the success statistic and mAuthApi.onActivityResult, so late results are credited to
     * the most recently clicked row.
     */
    private String mOperationType = "phone";
    /**
     * Stays null until the first getInfo succeeds; setInfo does nothing while it is null.
     */
    private AccountInfoPOJO accountInfoPOJO;
    private boolean ishasPassword;

    private Context mContext;
    private AuthListener mAuthListener;
    private AuthAPI mAuthApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mx_account_activity_manger_info);
        mContext = this;

        MxStatisticsAgent.onEvent("TM_AccountManagement_Enter_BLY");

        // initView must run before getInfo, because the response handler writes into these views
        // through setInfo.
        initView();

        // mAuthApi is created here, before getInfo and any click, because onClick and onNewIntent
        // assume it is non-null.
        initAuth();

        getInfo();

        // isBackOnLauncher belongs to BaseActivity; this reads it from the launching intent.
        getIntentCode(getIntent());

    }

    private void initAuth() {
        mAuthApi = new AuthAPI(this);
        // A single listener serves all three platforms; the platform name comes back in the
        // result, so one callback can route each login to the right bind call.
        mAuthListener = new AuthListener() {
            @Override
            public void onSuccess(AuthPOJO res) {
                cancelLoading();

                // res.platform becomes the operator type sent to the server, and the login token
                // becomes the bind token.
                bindThridParty(res.platform, res.token);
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
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Delivers the new intent to the auth library before reading the flag, so a login callback
        // carried by the intent can be handled.
        mAuthApi.onNewIntent(intent);
        getIntentCode(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 每次用完清空
        MxAccount.updateWechat(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up a WeChat login result stored in MxAccount while this screen was in the
        // background.
        onWechatResp();
    }

    private void getIntentCode(Intent intent) {
        // The current value is the default, so an intent without the extra leaves the flag
        // unchanged.
        isBackOnLauncher = intent.getBooleanExtra("isBackOnLauncher", isBackOnLauncher);
    }


    private void getInfo() {
        showLoading();
        AccountApi.getAccountInfo().subscribe(new Subscriber<AccountInfoPOJO>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                cancelLoading();
                // String.valueOf turns a null exception message into the text "null" instead of
                // failing.
                Toast.makeText(ManagerInfoActivity.this, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(AccountInfoPOJO result) {
                cancelLoading();
                // 存储一份账户基本信息
                accountInfoPOJO = result;
                // Copies the response into the shared MxAccount store, which other code such as
                // onClick and onRestart reads in place of this response.
                MxAccount accountInfo = new MxAccount();
                accountInfo.email = result.email;
                accountInfo.qq = result.qq;
                accountInfo.wechat = result.wechat;
                accountInfo.weibo = result.weibo;
                accountInfo.phoneNumber = result.phonenum;
                accountInfo.has_password = result.has_password;
                accountInfo.xiaomi = result.xiaomi;
                // A phone counts as bound only when the number is non-empty.
                accountInfo.hasPhoneNumber = !TextUtils.isEmpty(result.phonenum);
                MxAccount.updateAccountInfo(accountInfo);
                // 是否绑定判断
                mIsQQBind = !TextUtils.isEmpty(accountInfo.qq);
                mIsWechatBind = !TextUtils.isEmpty(accountInfo.wechat);
                mIsWeiboBind = !TextUtils.isEmpty(accountInfo.weibo);
                mIsPhoneBind = accountInfo.hasPhoneNumber;
                // 有无密码判断
                ishasPassword = accountInfo.has_password;
                setInfo();
            }
        });
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Rechecks the password label from MxAccount on return, because the set-password screen is
        // opened with startActivity and so does not pass through onActivityResult.
        if (mResetPassword.getVisibility() == View.VISIBLE && MxAccount.getAccountInfo() != null && !MxAccount.getAccountInfo().has_password) {
            mResetPassword.setMessageString("设置密码");
        } else {
            mResetPassword.setMessageString("  ");
        }
    }

    private void setInfo() {

        if (accountInfoPOJO != null) {
            mResetPhone.setMessageString(accountInfoPOJO.phonenum, true);
            mResetQQ.setMessageString(accountInfoPOJO.qq);
            mResetWeChat.setMessageString(accountInfoPOJO.wechat);
            mResetWeibo.setMessageString(accountInfoPOJO.weibo);
            // The password row shows only when a password exists or a phone is bound; for example,
            // a QQ-only account with no password hides it.
            mResetPassword.setVisibility(ishasPassword || mIsPhoneBind ? View.VISIBLE : View.GONE);
            // A visible row for an account with no password gets the set-password hint; otherwise
            // the label is two spaces.
            if (mResetPassword.getVisibility() == View.VISIBLE && !accountInfoPOJO.has_password) {
                mResetPassword.setMessageString("设置密码");
            } else {
                mResetPassword.setMessageString("  ");
            }
        }
    }

    private void initView() {
        mxToolbar = (MXToolbar) findViewById(R.id.toolbar);

        // 重置密码
        mResetPassword = (AccountInfoItemView) findViewById(R.id.account_manager_password);
        // 绑定手机
        mResetPhone = (AccountInfoItemView) findViewById(R.id.account_manager_phone);
        // 绑定QQ
        mResetQQ = (AccountInfoItemView) findViewById(R.id.account_manager_qq);
        // 绑定微信
        mResetWeChat = (AccountInfoItemView) findViewById(R.id.account_manager_wechat);
        // 绑定微博
        mResetWeibo = (AccountInfoItemView) findViewById(R.id.account_manager_weibo);

        mResetPassword.setOnClickListener(this);
        mResetPhone.setOnClickListener(this);
        mResetQQ.setOnClickListener(this);
        mResetWeChat.setOnClickListener(this);
        mResetWeibo.setOnClickListener(this);

        mxToolbar.setTitleText(getResources().getString(R.string.mx_account_account_manager));
        mxToolbar.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishThis();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // 防抖
        if (isFastDoubleClick()) return;

        // 每次清空
        MxAccount.updateWechat(null);

        int id = v.getId();
        if (id == R.id.account_manager_password) {
            // 修改密码
            mOperationType = "resetPassword";
            if (ishasPassword) {
                // resetPassword launches with request code 1007, but onActivityResult switches on
                // resultCode, so only a child returning result 1007 is counted as a password
                // change.
                startActivityForResult(new Intent(this, ResetPasswordByPwdActivity.class), 1007);
            } else {
                Intent intent = new Intent(this, AccountUmcSetPasswordActivity.class);
                startActivity(intent);
            }
        } else if (id == R.id.account_manager_phone) {
            // 绑定手机
            mOperationType = "phone";
            if (mIsPhoneBind) {
                //切换手机
                String phone = MxAccount.getAccountInfo().phoneNumber.substring(0, 3) + "****" + MxAccount.getAccountInfo().phoneNumber.substring(7, MxAccount.getAccountInfo().phoneNumber.length());
                showDialog("更换已经绑定的手机?", "当前绑定的手机号为：" + phone, "更换");
            } else {
                MxAccount.bindPhone(this, "account");
            }
        } else if (id == R.id.account_manager_qq) {
            //绑定QQ
            mOperationType = "qq";
            if (mIsQQBind) {
                showDialog("是否解除QQ绑定?", "解除后，将无法使用QQ登录和昵称", "解绑");
            } else {
                // The QQ result arrives in mAuthListener; this screen's onActivityResult passes
                // the intermediate activity result to mAuthApi.
                mAuthApi.loginByQQ(mAuthListener);
            }
        } else if (id == R.id.account_manager_wechat) {
            // 绑定微信
            mOperationType = "wechat";
            if (mIsWechatBind) {
                showDialog("是否解除微信绑定?", "解除后，将无法使用微信登录和昵称", "解绑");
            } else {
                // The WeChat outcome may come through mAuthListener or through the stored WeChat
                // info that onResume checks.
                mAuthApi.loginByWechat(mAuthListener);
            }
        } else if (id == R.id.account_manager_weibo) {
            // 绑定微博
            mOperationType = "weibo";
            if (mIsWeiboBind) {
                showDialog("是否解除微博绑定?", "解除后，将无法使用微博登录和昵称", "解绑");
            } else {
                mAuthApi.loginByWeibo(mAuthListener);
            }
        }
    }

    /**
     * A failed stored response only shows a toast. A successful one binds WeChat, using its code
     * as the token.
     */
    private void onWechatResp() {
        WechatInfo respond = MxAccount.getWechatInfo();
        if (respond != null) {
            if (!respond.isSuccess) {
                Toast.makeText(mContext, "微信登录失败:" + respond.errorMsg, Toast.LENGTH_SHORT).show();
            } else {
                bindThridParty("wechat", respond.code);
            }
        }
    }

    private void showDialog(String title, String content, String positiveName) {
        // A new dialog is built for each confirmation. Both buttons dismiss it before acting.
        final TipDialog dialog = new TipDialog(mContext, R.style.mx_account_dialog);
        dialog.show();
        //title
        dialog.setTitle(title);
        //内容
        dialog.setContent(content);
        //取消
        dialog.setNegative("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //positive
        dialog.setPositive(positiveName, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The positive button depends on mOperationType from the last click: "phone"
                // changes the number (verify the password first when there is one, else phone
                // binding), and any other type unbinds with a null token.
                if (mOperationType.equals("phone") && ishasPassword) {
                    // Changing the phone when a password exists first opens password verification
                    // with request code 1010.
                    startActivityForResult(new Intent(ManagerInfoActivity.this, VerifyPasswordActivity.class), 1010);
                } else if (mOperationType.equals("phone")) {
                    MxAccount.bindPhone(ManagerInfoActivity.this, "account");
                } else {
                    // A null token tells the server to unbind, and it also makes getTip add the
                    // unbind wording.
                    bindThridParty(mOperationType, null);
                }
            }
        });

    }

    private void bindThridParty(final String operatorType, final String token) {
        showLoading();
        // A non-empty token binds and an empty one unbinds. onNext refreshes account info whether
        // the result is true or false, but onError only shows a toast.
        AccountApi.bindThridParty(operatorType, token).subscribe(new MxSubscriber<Boolean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            protected void onError(ApiException ex) {
                ex.printStackTrace();
                cancelLoading();
                Toast.makeText(mContext, getTip(token, false) + ":" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Boolean result) {
                cancelLoading();
                if (result) {
                    Toast.makeText(mContext, getTip(token, true), Toast.LENGTH_SHORT).show();
                    // The statistic key comes from mOperationType, not operatorType; the value is
                    // "1" for a bind and "0" for an unbind.
                    doStatistic(mOperationType, TextUtils.isEmpty(token) ? "0" : "1");
                } else {
                    Toast.makeText(mContext, getTip(token, false), Toast.LENGTH_SHORT).show();
                }
                getInfo();
            }
        });
    }

    /**
     * Builds the message from string resources: the bind text, then the unbind text when the token
     * is empty, then the success or failure text. For example, a failed unbind gives bind + unbind
     * + fail.
     */
    private String getTip(String token, boolean isSuccess) {
        String tips = getResources().getString(R.string.mx_account_bind);
        if (TextUtils.isEmpty(token))
            tips += getResources().getString(R.string.mx_account_unbind);

        if (isSuccess)
            tips += getResources().getString(R.string.mx_account_success);
        else
            tips += getResources().getString(R.string.mx_account_fail);

        return tips;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the auth library first, tagged with the current operation type, so
        // its platform login callbacks can complete.
        mAuthApi.onActivityResult(requestCode, resultCode, data, mOperationType);
        // The switch reads the result code set by the child screen, not the request code: 1006 and
        // 1007 log the login way, and 1012 logs a phone change.
        switch (resultCode) {
            case 1006:
                doStatistic("way", "phone");
                break;
            case 1007:
                // 修改密码
                doStatistic("way", "password");
                break;
            case 1012://切换手机
                Log.e("ZGP", "RESULT_CODE_RESET_PHONE<--->" + (!mIsPhoneBind));
                doStatistic("phone", "1");
                break;
            default:
                break;
        }
        // Account info refreshes after every returning screen, including cancelled ones.
        getInfo();
    }


    private void doStatistic(String operatorType, String value) {
        // Every event carries all five keys set to "null", and then one key is overwritten.
        // "wechat" is stored under the key "weichat", so doStatistic("wechat", "1") sends
        // weichat=1 and leaves the rest as "null".
        LinkedHashMap<String, String> land = new LinkedHashMap<String, String>();
        land.put("way", "null");
        land.put("phone", "null");
        land.put("qq", "null");
        land.put("weichat", "null");
        land.put("weibo", "null");
        land.put("wechat".equals(operatorType) ? "weichat" : operatorType, value);
        MxStatisticsAgent.onEvent("Product_AccountManagement_operation_BLY", land);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finishThis comes from BaseActivity and runs after the default back handling.
        finishThis();
    }
}
