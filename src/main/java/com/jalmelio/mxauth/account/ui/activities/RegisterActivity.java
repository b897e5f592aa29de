/*
 * Registration screen: collects a phone number, verification code and password, checks them
 * locally, and creates the account through AccountApi.register. On success it stores the returned
 * token and account data and opens PerfectInfoActivity for a result under request code 1002. It
 * also starts a separate binding check that can show DialogActivity. When the child returns result
 * 1002 or 1003, this screen sets the same code and finishes, passing it to whoever opened it.
 * Alongside, it loads a product list into a bottom grid that fades in, and it shrinks the logo and
 * lifts the form as the page opens.
 */
package com.jalmelio.mxauth.account.ui.activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelio.common.api.ApiException;
import com.jalmelio.common.api.MxSubscriber;
import com.jalmelio.common.utils.ScreenUtils;
import com.jalmelio.mxauth.C;
import com.jalmelio.mxauth.R;
import com.jalmelio.mxauth.account.Constants;
import com.jalmelio.mxauth.account.api.AccountApi;
import com.jalmelio.mxauth.account.entity.MxAccount;
import com.jalmelio.mxauth.account.pojo.AccountPOJO;
import com.jalmelio.mxauth.account.pojo.AllowedProductPOJO;
import com.jalmelio.mxauth.account.ui.adapter.GridAllowedProductAdapter;
import com.jalmelio.mxauth.account.ui.views.MXToolbar;
import com.jalmelio.mxauth.account.ui.views.MxEditTextAccount;
import com.jalmelio.mxauth.account.ui.views.MxEditTextPassword;
import com.jalmelio.mxauth.account.ui.views.MxEditTextVerifyCode;
import com.jalmelio.mxauth.entity.UserAuthInfo;
import com.jalmelio.mxauth.entity.UserProfile;
import com.jalmelio.mxauth.srv.LocalManager;
import com.jalmelio.mxauth.srv.MxAuth;
import com.jalmelio.mxauth.srv.MxAuthStateReceiver;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import java.util.LinkedHashMap;

import rx.Subscriber;

public class RegisterActivity extends BaseActivity implements View.OnClickListener
{

    /**
     * Full class name, used as the log tag for the product list call.
     */
    private static final String TAG = RegisterActivity.class.getName();

    private GridView mGridProduct;
    private TextView mTvAgreement;
    private TextView mTvPolicy;
    private LinearLayout  mLLContent;
    private Button mBtnRegister;
    private MxEditTextVerifyCode mEditTextVerifyCode;
    private GridAllowedProductAdapter mAdapter;
    private LinearLayout mBottomMenu,mLLTips;
    private MXToolbar mToolBar;
    private ImageView mIvLogo;
    private MxEditTextAccount mEdtPhone;
    private MxEditTextPassword mEdtPassword;
    private Context mContext;

    /**
     * Replaced by the "source" extra in onCreate when present. It is reported as "product" in both the enter
     * and success events.
     */
    private String mSource = "other";//是由哪个产品导入的

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        setContentView(R.layout.mx_account_activity_register);
        // mSource keeps "other" when the extra is missing, and the enter event below is sent only
        // after it is settled.
        String source = getIntent().getStringExtra("source");
        if (source != null) {
            mSource = source;
        }
        initView();
        initData();
        onPutActivity();
        MxStatisticsAgent.onEvent("Product_Register_Enter_BLY","product",mSource);
    }

    @Override
    public void onBackPressed() {
        // Same refresh as PerfectInfoActivity's back path, but here the login type is fixed.
        getProfile();
        finishThis();
        super.onBackPressed();
    }

    /**
     * Copies avatar, nickname and uid from the fetched profile, with the current MxAccount token,
     * into a UserAuthInfo. It saves that through LocalManager and broadcasts a logged-in state.
     * The fixed "mx" matches the loginType extra this screen passes to PerfectInfoActivity.
     */
    private void getProfile() {
        try {
            MxAuth.getInstance(mContext).getProfile().subscribe(new Subscriber<UserProfile>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onNext(UserProfile userProfile) {
                    UserAuthInfo mUserAuth = new UserAuthInfo();
                    UserAuthInfo.UserInfo info = new UserAuthInfo.UserInfo();
                    info.avatar = userProfile.avatar;
                    info.nickname = userProfile.nickname;
                    info.id = userProfile.uid;
                    mUserAuth.user = info;
                    mUserAuth.token = MxAccount.getToken();
                    mUserAuth.loginType = "mx";
                    LocalManager.getInstance(mContext).saveAuthInfo(mUserAuth);
                    MxAuthStateReceiver.sendBroadcast(mContext, true, mUserAuth);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void initData() {

        // Failures here are only logged, and an empty or null list changes nothing, so
        // registration does not depend on the product grid.
        AccountApi.getAllowedProduct().subscribe(new Subscriber<AllowedProductPOJO>() {
            @Override
            public void onCompleted() {
                Log.i(TAG, "getAllowedProduct()-->onCompleted()");
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                Log.i(TAG, "getAllowedProduct()出现异常:" + e.getMessage());
            }

            @Override
            public void onNext(AllowedProductPOJO result) {
                if (result.list != null && result.list.size() > 0) {
                    mBottomMenu.setVisibility(View.VISIBLE);
                    mLLTips.setVisibility(View.VISIBLE);
                    // One column per product puts every product in a single row: three products
                    // give three columns.
                    mGridProduct.setNumColumns(result.list.size());
                    mAdapter = new GridAllowedProductAdapter(mContext);
                    mGridProduct.setAdapter(mAdapter);
                    mAdapter.setData(result.list);
                    // The fade starts only once the grid has data.
                    doProductAnimation();
                }
            }
        });

    }

    private void initView() {
        mToolBar = (MXToolbar) findViewById(R.id.toolbar);
        mToolBar.setTitleText(getResources().getString(R.string.mx_account_register));
        mBtnRegister = (Button) findViewById(R.id.btn_register);
        mLLContent = (LinearLayout) findViewById(R.id.ll_content);
        mTvAgreement = (TextView) findViewById(R.id.tv_agreement);
        mTvPolicy = (TextView) findViewById(R.id.tv_policy);
        mBottomMenu = (LinearLayout) findViewById(R.id.ll_botton_menu);
        mLLTips = (LinearLayout) findViewById(R.id.ll_tips);
        mIvLogo = (ImageView) findViewById(R.id.iv_logo);
        mGridProduct = (GridView) findViewById(R.id.grid_product_list);
        mEdtPassword = (MxEditTextPassword) findViewById(R.id.account_password);
        mEdtPhone = (MxEditTextAccount) findViewById(R.id.account_phone);
        mEditTextVerifyCode = (MxEditTextVerifyCode) findViewById(R.id.account_verify_code);

        // Phone input is numeric and capped at 11 digits. Password input is capped at 20 chars,
        // the same upper bound register checks.
        mEdtPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
        mEdtPhone.setMaxLength(11);

        mEdtPassword.setMaxLength(20);

        mTvAgreement.setOnClickListener(this);
        mTvPolicy.setOnClickListener(this);
        mBtnRegister.setOnClickListener(this);
        mEditTextVerifyCode.onBindView(mEdtPhone);

        doPageAnimation();

        // The toolbar arrow calls finishThis directly, so unlike the system back key it does not
        // run getProfile.
        mToolBar.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishThis();
            }
        });

        // Prefills the phone field with the value getSaveString returns for "mAccount".
        mEdtPhone.setText(getSaveString("mAccount"));
    }

    /**
     * Fades the bottom menu's alpha from 0 to 1 over 600 ms.
     */
    private void doProductAnimation() {

        //显示底部菜单
        ObjectAnimator animator = ObjectAnimator.ofFloat(mBottomMenu, "alpha", 0.0F, 1.0F).
                setDuration(600);
        animator.start();
    }

    private void doPageAnimation() {
        //当注册页面加载时，logo缩小，输入框上移
        int viewWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Measuring with UNSPECIFIED specs gives the logo's natural size before layout, which the
        // aspect ratio below needs.
        int viewHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mIvLogo.measure(viewWidth, viewHeight);
        int height = mIvLogo.getMeasuredHeight();
        int width = mIvLogo.getMeasuredWidth();

        int screenWidth = ScreenUtils.getScreenWidth(mContext);
        // Logo width is 60% of the screen, and the height keeps the measured ratio. Example: a
        // 1080 px screen gives 648, and a 400x200 natural size then gives a height of 324.
        int logoWidth = (int) (screenWidth * 0.6);
        int logoHeight = (int) (logoWidth * height * 1.0 / width);

        ViewGroup.LayoutParams para;
        para = mIvLogo.getLayoutParams();
        para.width = logoWidth;
        para.height = logoHeight;
        mIvLogo.setLayoutParams(para);

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mIvLogo, "scaleX", 1.0F, 0.7F);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(mIvLogo, "scaleY", 1.0F, 0.7F);
        // All three animators run together for 500 ms: the logo shrinks to 70% and the form moves
        // up by 30% of the logo height, 97.2 px in the example above.
        ObjectAnimator contentAnimator = ObjectAnimator.ofFloat(mLLContent, "translationY", 0.0F, -logoHeight * 0.3F);

        AnimatorSet set = new AnimatorSet();
        set.play(scaleXAnimator).with(scaleYAnimator).with(contentAnimator);
        set.setDuration(500);
        set.start();
    }

    /**
     * 用新手机号进行注册
     */
    private void register() {
        // Checks run in the order phone, code, password and stop at the first failure with a
        // toast; empty fields also get warning(). Only emptiness is tested for the phone and the
        // code.
        String phoneNumber = mEdtPhone.getText();
        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(mContext, getResources().getString(R.string.mx_account_hint_phone), Toast.LENGTH_SHORT).show();
            mEdtPhone.warning();
            return;
        }

        String verifyCode = mEditTextVerifyCode.getText();
        if (TextUtils.isEmpty(verifyCode)) {
            Toast.makeText(mContext, getResources().getString(R.string.mx_account_null_verifycode), Toast.LENGTH_SHORT).show();
            mEditTextVerifyCode.warning();
            return;
        }

        // The password must be 8 to 20 chars: 7 is refused, while 8 and 20 pass. Length errors
        // show a toast only, without warning().
        String password = mEdtPassword.getText();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(mContext, getResources().getString(R.string.mx_account_hint_password), Toast.LENGTH_SHORT).show();
            mEdtPassword.warning();
            return;
        }
        else if (password.length() < 8) {
            Toast.makeText(mContext, getResources().getString(R.string.mx_account_password_length_short), Toast.LENGTH_SHORT).show();
            return;
        }
        else if (password.length() > 20) {
            Toast.makeText(mContext, getResources().getString(R.string.mx_account_password_length_long), Toast.LENGTH_SHORT).show();
            return;
        }

        showLoading();
        AccountApi.register(phoneNumber, password, verifyCode).subscribe(new MxSubscriber<AccountPOJO>() {
            @Override
            public void onCompleted() {
                Log.e("ABC","register-->onCompleted()");
            }

            @Override
            protected void onError(ApiException ex) {
                cancelLoading();
                Toast.makeText(mContext,
                        getResources().getString(R.string.mx_account_register_fail) + ":" + ex.getMessage(),
                        Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onNext(AccountPOJO result) {
                // Loading is cleared before the null check, so both branches leave the spinner
                // off.
                cancelLoading();
                //注册失败
                if (result == null) {
                    Toast.makeText(mContext,getResources().getString(R.string.mx_account_register_fail),Toast.LENGTH_SHORT).show();
                    return;
                }

                //注册成功
                Toast.makeText(mContext,getResources().getString(R.string.mx_account_register_success),Toast.LENGTH_SHORT).show();
                // The success event carries the product that opened this screen and "way" set to
                // "old".
                LinkedHashMap<String,String> map = new LinkedHashMap<String,String>();
                map.put("product",mSource);
                map.put("way","old");
                MxStatisticsAgent.onEvent("Product_Register_Success_BLY",map);

                MxAccount account = new MxAccount();
                account.token = result.token;
                account.accountId = result.account_id;
                account.hasPhoneNumber = result.has_phonenum;
                // The account and token are stored before PerfectInfoActivity starts; getProfile
                // later reads the token back through MxAccount.getToken.
                MxAccount.updateAccountInfo(account);
                MxAccount.updateToken(result.token);

                Intent intent = new Intent(mContext,PerfectInfoActivity.class);
                intent.putExtra("isBackOnLauncher",isBackOnLauncher);
                intent.putExtra("loginType", "mx");
                // The reply comes back to onActivityResult. The binding call below starts at once,
                // without waiting for the child screen. It opens DialogActivity when it reports
                // true and toasts its errors.
                RegisterActivity.this.startActivityForResult(intent,1002);
                MxAuth.getInstance(RegisterActivity.this).bindend().subscribe(new MxSubscriber<Boolean>() {
                    @Override
                    protected void onError(ApiException e) {
                        Toast.makeText(RegisterActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            startActivity(new Intent(RegisterActivity.this, DialogActivity.class));
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, not requestCode. 1002 comes back when PerfectInfoActivity is
        // left by back, and 1003 after its save. Either code is passed up unchanged before this
        // screen finishes; any other code leaves it open.
        switch (resultCode) {
            case 1002: {
                setResult(1002);
                onClearActivity();
                finish();
                break;
            }
            case 1003: {
                setResult(1003);
                onClearActivity();
                finish();
                break;
            }
        }
    }

    @Override
    public void onClick(final View view) {
        if(!isFastDoubleClick())
        {
            // Dispatch is by view id, so register, agreement and policy share this listener behind
            // the double-click guard.
            int i = view.getId();
            if (i == R.id.btn_register) {

                register();


            }
            else if (i == R.id.tv_agreement) {
                openUrl(Constants.URL_AGREEMENT);

            }
            else if (i == R.id.tv_policy) {
                openUrl(Constants.URL_POLICY);

            }
        }
    }

    private void openUrl(String url) {
        // The target URL is appended to C.HOME_H5DETAIL_URI as given and also put in the "url"
        // extra of a plain ACTION_VIEW intent.
        Uri uri = Uri.parse(C.HOME_H5DETAIL_URI + "?url=" + url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("url", url);
        startActivity(intent);
    }
}
