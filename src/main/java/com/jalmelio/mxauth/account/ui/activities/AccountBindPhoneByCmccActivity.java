/*
 * Prompts to bind a phone number, either by a one-tap token or through the code-based
 * AccountBindPhoneActivity. When IUmcPreService.isUmcPreSuccess is false only the code-based path
 * is offered. Otherwise OK asks AuthnHelper for a token, and mTokenListener passes it to
 * MyHandler, which stores it and calls getProfile(token, true) to check whether the number already
 * has an account. A free number is bound through bindPhoneNum, a taken one only after two
 * confirmations, and a successful bind ends in getProfile(token, false), which saves the number,
 * sets result 1012 and closes. Token failures, refused binds and empty profiles fall back to
 * startBindActivity.
 */
package com.jalmelio.mxauth.account.ui.activities;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.TokenListener;
import com.jalmelio.common.api.ApiException;
import com.jalmelio.common.api.MxSubscriber;
import com.jalmelio.mxauth.IUmcPreService;
import com.jalmelio.mxauth.R;
import com.jalmelio.mxauth.account.api.AccountApi;
import com.jalmelio.mxauth.account.entity.MxAccount;
import com.jalmelio.mxauth.account.pojo.AccountInfoPOJO;
import com.jalmelio.mxauth.account.ui.views.TipDialog;
import com.jalmelio.mxauth.srv.MxAuth;
import com.jalmelio.mxauth.utils.GrowthCompletedManager;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class AccountBindPhoneByCmccActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Dialog body, faded in on open and faded out in onBackPressed.
     */
    private RelativeLayout contentView;
    private Context mContext;
    /**
     * mAuthHelper and mTokenListener are created only when the pre-check flag is true, the same
     * condition under which the OK tap uses them.
     */
    private AuthnHelper mAuthHelper;
    private TokenListener mTokenListener;
    /**
     * Message codes sent from mTokenListener to mHandler: success carries the token string in obj,
     * error carries nothing.
     */
    private final static int GETTOKENSUCCESS = 2;
    private final static int GETTOKENERR = 1;
    /**
     * MyHandler holds the activity only weakly, so a message still queued after the screen is gone
     * is dropped instead of touching it; being built with the activity, it runs handleMessage on
     * that thread.
     */
    private final Handler mHandler = new MyHandler(this);
    private static final String TAG = AccountBindPhoneByCmccActivity.class.getName();
    /**
     * onCreate replaces this default with the "source" extra when present.
     */
    String mSource="other";
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.mx_account_activity_bind_phone_cmcc);
        String source = this.getIntent().getStringExtra("source");
        if (source != null) {
            mSource = source;
        }
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current for later reads; the source extra itself is read only in
        // onCreate.
        setIntent(intent);
    }

    private void initView() {
        TextView mTvContent = (TextView) findViewById(R.id.tv_content);
        TextView mTvOk = (TextView) findViewById(R.id.tv_ok);
        TextView oldBindText = (TextView) findViewById(R.id.old_login_text);
        ImageView mIvClose = (ImageView) findViewById(R.id.iv_close);
        contentView = (RelativeLayout) findViewById(R.id.content);
        mTvOk.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
        // Taps on the root view close the prompt, as the close icon does.
        findViewById(R.id.root).setOnClickListener(this);
        oldBindText.setOnClickListener(this);
        // Fades the content in over 300 ms when the prompt opens.
        ObjectAnimator animator = ObjectAnimator.ofFloat(contentView, "alpha", 0, 1);
        animator.setDuration(300);
        animator.start();

        // The appear event is logged on each creation with way "old" or "easy" to match the path
        // offered.
        if (!IUmcPreService.isUmcPreSuccess) {
            mTvOk.setText(R.string.mx_account_current_to_bind);
            mTvContent.setText(R.string.mx_account_current_to_bind_context);
            oldBindText.setVisibility(View.GONE);
            LinkedHashMap<String,String> map=new LinkedHashMap<>();
            map.put("source",mSource);
            map.put("way","old");
            MxStatisticsAgent.onEvent("TM_BindScene_Appear_BLY",map);
        } else {
            LinkedHashMap<String,String> map=new LinkedHashMap<>();
            map.put("source",mSource);
            map.put("way","easy");
            MxStatisticsAgent.onEvent("TM_BindScene_Appear_BLY",map);
            oldBindText.setVisibility(View.VISIBLE);
            mTvOk.setText(R.string.mx_account_current_to_bind_cmcc);
            mTvContent.setText(R.string.mx_account_current_to_bind_context_cmcc);
            mAuthHelper = AuthnHelper.getInstance(mContext);
            mTokenListener = new TokenListener() {
                @Override
                public void onGetTokenComplete(JSONObject jsonObject) {
                    // optString yields an empty string when "token" is missing, so a null object,
                    // a missing key and an empty token all end in GETTOKENERR.
                    if (jsonObject != null) {
                        String mAccessToken = jsonObject.optString("token");
                        if (!TextUtils.isEmpty(mAccessToken)) {
                            Message message = new Message();
                            message.what = GETTOKENSUCCESS;
                            message.obj = mAccessToken;
                            // The token is handed to mHandler so the follow-up work runs in
                            // handleMessage on the handler's thread.
                            mHandler.sendMessage(message);
                            return;
                        }
                    }
                    mHandler.sendEmptyMessage(GETTOKENERR);
                }
            };

        }
    }

    /**
     * Opens the code-based bind screen, then closes this prompt through onBackPressed with its
     * fade-out. The bind screen's result goes straight to the caller of this prompt.
     */
    private void startBindActivity(){
        Intent intent = new Intent(AccountBindPhoneByCmccActivity.this, AccountBindPhoneActivity.class);
        intent.putExtra("source",mSource);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Fades out over 100 ms; super.onBackPressed then finishes the activity.
        ObjectAnimator animator = ObjectAnimator.ofFloat(contentView, "alpha", 1, 0);
        animator.setDuration(100);
        animator.start();
        super.onBackPressed();
    }

    /**
     * Turns token messages into actions on the activity, casting it back to this class since only
     * this activity creates the handler.
     */
    static class MyHandler extends Handler {
        WeakReference<Activity> mActivityReference;

        MyHandler(Activity activity) {
            mActivityReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final Activity activity = mActivityReference.get();
            // If the activity has been collected, the message is ignored.
            if (activity != null) {
                switch (msg.what) {
                    case GETTOKENSUCCESS:
                        String accessToken = (String) msg.obj;
                        // The token is stored in MxAccount before the profile lookup, and
                        // isFirst=true makes getProfile choose between binding and the unbind
                        // dialogs.
                        MxAccount.setAccessToken(accessToken);
                        ((AccountBindPhoneByCmccActivity) activity).getProfile(accessToken, true);
                        break;
                    case GETTOKENERR:
                        Toast.makeText(activity, "一键登录授权失败，请使用其他方式", Toast.LENGTH_SHORT).show();
                        ((AccountBindPhoneByCmccActivity) activity).startBindActivity();
                        break;
                }
            }
        }
    }
    /**
     * Binds the account to the phone behind access_token; isReset is true only when reached
     * through the two unbind confirmations, and it only controls whether
     * TM_Bind_RelieveSuccess_BLY is logged with success or fail.
     */
    public void bindPhoneNum(String access_token, final boolean isReset) {
        showLoading();
        AccountApi.accountCmpassportByCmcc(access_token).subscribe(new MxSubscriber<Boolean>() {
            @Override
            public void onCompleted() {
                Log.i(TAG, "getAllowedProduct()-->onCompleted()");
            }

            // An API error toasts and cancels loading, leaving this prompt open.
            @Override
            public void onError(ApiException e) {
                e.printStackTrace();
                Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                cancelLoading();
                if (isReset) {
                    MxStatisticsAgent.onEvent("TM_Bind_RelieveSuccess_BLY", "result", "fail");
                }
            }

            @Override
            public void onNext(Boolean result) {
                if (result) {
                    Toast.makeText(AccountBindPhoneByCmccActivity.this, "手机号绑定成功", Toast.LENGTH_SHORT).show();

                    //绑定 手机  成功  加积分
                    MxStatisticsAgent.onEvent("TM_Success_EasyBind_BLY", "source", mSource);
                    GrowthCompletedManager.getCreditsWhenTaskCompletedAction(AccountBindPhoneByCmccActivity.this, "bindPhone");
                    if (isReset) {
                        MxStatisticsAgent.onEvent("TM_Bind_RelieveSuccess_BLY", "result", "success");
                    }
                    // Loading is not cancelled here; getProfile with isFirst=false cancels it,
                    // saves the number, sets result 1012 and finishes.
                    getProfile(access_token, false);

                    // bindend runs alongside the profile call; its errors only toast, and a true
                    // value opens DialogActivity.
                    MxAuth.getInstance(AccountBindPhoneByCmccActivity.this).bindend().subscribe(new MxSubscriber<Boolean>() {
                        @Override
                        protected void onError(ApiException e) {
                            Toast.makeText(AccountBindPhoneByCmccActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onNext(Boolean aBoolean) {
                            if (aBoolean) {
                                startActivity(new Intent(AccountBindPhoneByCmccActivity.this, DialogActivity.class));
                            }
                        }
                    });
                } else {
                    Toast.makeText(mContext, "授权失败", Toast.LENGTH_SHORT).show();
                    // A refused bind falls back to the code-based screen, which also closes this
                    // prompt through onBackPressed.
                    startBindActivity();
                    if (isReset) {
                        MxStatisticsAgent.onEvent("TM_Bind_RelieveSuccess_BLY", "result", "fail");
                    }
                    cancelLoading();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (isFastDoubleClick()) {
            return;
        }

        // Three targets: OK starts a bind, the close icon or root dismiss, and the old-bind text
        // always opens the code-based screen.
        int i = view.getId();
        if (i == R.id.tv_ok) {
            // Without the pre-check flag, OK goes straight to the old bind screen, whose result
            // goes to the caller of this prompt, and closes this prompt.
            if (!IUmcPreService.isUmcPreSuccess) {
                Intent intent = new Intent(mContext, AccountBindPhoneActivity.class);
                intent.putExtra("source",mSource);
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                MxStatisticsAgent.onEvent("TM_Click_OldBind_BLY");
                finish();
            } else {
                MxStatisticsAgent.onEvent("TM_Click_EasyBind_BLY");
                // Requests the one-tap token; the answer arrives later in mTokenListener.
                mAuthHelper.getTokenExp("YOUR_APP_ID", "YOUR_APP_KEY", null, mTokenListener);
            }
        } else if (i == R.id.iv_close || i == R.id.root) {
            // Closes without setting a result.
            finish();
        } else if (i == R.id.old_login_text) {
            MxStatisticsAgent.onEvent("TM_Click_OldBind_BLY");
            startBindActivity();
        }
    }
    /**
     * Looks up the account tied to access_token. With isFirst=true it picks the next step: no
     * existing account binds at once, while an existing one shows two dialogs that must both be
     * confirmed before bindPhoneNum(access_token, true). With isFirst=false it runs after a
     * successful bind and records the result. A null result toasts and opens the code-based
     * screen.
     */
    private void getProfile(final String access_token, final boolean isFirst) {
        AccountApi.accountGetInfoByCmcc(access_token).subscribe(new MxSubscriber<AccountInfoPOJO>() {
            @Override
            public void onCompleted() {
                Log.i(TAG, "getAllowedProduct()-->onCompleted()");
            }

            // Errors toast and cancel loading on both passes and leave this prompt open.
            @Override
            public void onError(ApiException e) {
                e.printStackTrace();
                cancelLoading();
                Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(AccountInfoPOJO result) {
                cancelLoading();
                if (result != null) {
                    if (isFirst) {
                        // has_account tells whether the number already belongs to an account;
                        // false lets binding go ahead without unbinding.
                        if (!result.has_account) {
                            bindPhoneNum(access_token, false);
                        } else {
                            final TipDialog dialog = new TipDialog(mContext, R.style.mx_account_dialog);
                            dialog.show();
                            dialog.setTitle("已绑定帐号，是否先解绑?");
                            dialog.setContent("该手机号已经绑定其他帐号，是否先解除绑定？");
                            // Cancelling the first dialog only dismisses it and logs the choice;
                            // the prompt stays open.
                            dialog.setNegative("取消", new View.OnClickListener() {
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    MxStatisticsAgent.onEvent("TM_BindChoice_FirstRelieve_BLY", "result", "cancel");
                                }
                            });
                            // Confirming opens a second dialog; only its confirm button triggers
                            // the bind with isReset=true.
                            dialog.setPositive("解绑", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    MxStatisticsAgent.onEvent("TM_BindChoice_FirstRelieve_BLY", "result", "confirm");
                                    MxStatisticsAgent.onEvent("TM_Bind_SecondRelieve_BLY");
                                    final TipDialog dialog2 = new TipDialog(mContext, R.style.mx_account_dialog);
                                    dialog2.show();
                                    dialog2.setTitle("再次确定要解绑吗?");
                                    dialog2.setContent("若解绑，将导致该手机号绑定的魔力帐号可能永远不能登录(魔秀桌面、微锁屏、刻间、趣追漫画)，真的确定解绑吗？");
                                    dialog2.setNegative("取消", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            MxStatisticsAgent.onEvent("TM_BindChoice_SecondRelieve_BLY", "result", "cancel");
                                            dialog2.dismiss();
                                        }
                                    });
                                    dialog2.setPositive("确定解绑", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog2.dismiss();
                                            MxStatisticsAgent.onEvent("TM_BindChoice_SecondRelieve_BLY", "result", "confirm");
                                            bindPhoneNum(access_token, true);
                                        }
                                    });
                                }
                            });
                            // Logged as soon as the first dialog is shown, before any choice.
                            MxStatisticsAgent.onEvent("TM_Bind_FirstRelieve_BLY", "source", mSource);
                        }
                    } else {
                        // Second pass after a bind: logs the success event with way "easy", then
                        // saves the number the server reports.
                        LinkedHashMap<String, String> map = new LinkedHashMap<>();
                        map.put("source", mSource);
                        map.put("way", "easy");
                        MxStatisticsAgent.onEvent("TM_BindScene_Success_BLY", map);

                        // A fresh MxAccount is used when none is stored, so the number is kept
                        // either way.
                        MxAccount accountInfo = MxAccount.getAccountInfo();
                        if (accountInfo == null) {
                            accountInfo = new MxAccount();
                        }
                        accountInfo.hasPhoneNumber = true;
                        // The number comes from the server response, whereas
                        // AccountBindPhoneActivity stores what the user typed.
                        accountInfo.phoneNumber = result.phonenum;
                        MxAccount.updateAccountInfo(accountInfo);
                        // Result code 1012 matches the one AccountBindPhoneActivity sets on
                        // success, so the caller sees the same code from either path.
                        AccountBindPhoneByCmccActivity.this.setResult(1012);
                        finish();
                    }
                } else {
                    // A null profile counts as a failed authorisation and falls back to the
                    // code-based screen.
                    Toast.makeText(mContext, "授权失败", Toast.LENGTH_SHORT).show();
                    startBindActivity();
                }
            }
        });
    }
}
