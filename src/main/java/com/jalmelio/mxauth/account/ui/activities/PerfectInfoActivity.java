/*
 * Lets a signed-in user set avatar, nickname and gender after registering, then saves them to the
 * server. onCreate builds the views, puts a blank profile in mProfilePOJO, and starts a server
 * fetch whose result replaces that object and fills the form. mProfilePOJO is the pending edit:
 * the photo picker result, the gender buttons and the save all read or write it. The fetched
 * values are also copied to mGender, mAvatarUrl and mNickName as a baseline that doStatistic
 * compares against after a save. Leaving by back and saving both refresh the locally stored auth
 * info, broadcast it, and hand a result code to the caller.
 */
package com.jalmelio.mxauth.account.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.jalmelio.common.api.ApiException;
import com.jalmelio.common.api.MxSubscriber;
import com.jalmelio.mxauth.C;
import com.jalmelio.mxauth.R;
import com.jalmelio.mxauth.account.api.AccountApi;
import com.jalmelio.mxauth.account.entity.MxAccount;
import com.jalmelio.mxauth.account.pojo.ProfilePOJO;
import com.jalmelio.mxauth.account.ui.views.MXToolbar;
import com.jalmelio.mxauth.account.ui.views.MxEditTextAccount;
import com.jalmelio.mxauth.entity.UserAuthInfo;
import com.jalmelio.mxauth.entity.UserProfile;
import com.jalmelio.mxauth.srv.LocalManager;
import com.jalmelio.mxauth.srv.MxAuth;
import com.jalmelio.mxauth.srv.MxAuthStateReceiver;
import com.jalmelio.photopickerlib.MxPhotoAPI;
import com.jalmelio.photopickerlib.image.UniversalImageView;
import com.jalmelio.photopickerlib.model.PickerPhotoPOJO;
import com.jalmelio.sdk.imageloader.CacheConfig;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import rx.Subscriber;

public class PerfectInfoActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Request code given to the photo picker and checked again in onActivityResult.
     */
    public static final int REQUEST_SELECT_AVATAR = 1003;
    ProfilePOJO mProfilePOJO;
    MXToolbar mxToolbar;
    UniversalImageView mUserAvatarBtn;
    RadioButton mAccountGenderBoy;
    RadioButton mAccountGenderGirl;
    RadioGroup mRadioGroup;
    MxEditTextAccount mAccountNickname;
    Button mCompleteButton;
    private Context mContext;

    /**
     * Baseline values taken from the fetched profile and never touched by edits, so doStatistic
     * can tell which fields the user changed; they stay null or 0 if the fetch never succeeds.
     */
    private String mAvatarUrl;
    private int mGender;
    private String mNickName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_account_activity_perfect_info);
        mContext = this;
        initView();
        setProfile();
        getInfo();
       // Defaults to the value already held, so a launch without the extra keeps it; onComplete
       // reads it to choose between opening the home screen and returning to the caller.
       isBackOnLauncher = getIntent().getBooleanExtra("isBackOnLauncher", isBackOnLauncher);
    }

    private void setProfile() {
        // At onCreate the field is still null, so the first call only creates a default object
        // with gender 2 and leaves the form empty; the call from getInfo takes the else branch.
        if (mProfilePOJO == null) {

            mProfilePOJO = new ProfilePOJO();
            mProfilePOJO.gender = 2;

        }
        else{
            //设置头像
            if (!TextUtils.isEmpty(mProfilePOJO.avatar)) {
                mUserAvatarBtn.setImageUrl(mProfilePOJO.avatar, CacheConfig.LoadType.NET);
            }

            //设置昵称
            if (!TextUtils.isEmpty(mProfilePOJO.nickname)) {
                mAccountNickname.setText(mProfilePOJO.nickname);
            }

            //设置默认性别
            if (mProfilePOJO.gender == 1) {
                mAccountGenderBoy.setChecked(true);
            }
            else if (mProfilePOJO.gender == 2 || mProfilePOJO.gender == 0) {
                // A gender of 0 is shown the same as 2, with the girl button checked. The radio
                // group listener is already registered, so checking a button here can also write
                // mProfilePOJO.gender through onCheckedChanged.
                mAccountGenderGirl.setChecked(true);
            }

            // Read after the buttons are set, so any gender written by the listener above is
            // already part of the baseline.
            mGender = mProfilePOJO.gender;
            mAvatarUrl = mProfilePOJO.avatar;
            mNickName = mProfilePOJO.nickname;
        }
    }

    /**
     * type becomes the picker's request code, so the result comes back to onActivityResult under
     * the same value. Crop, preview and camera are on and multi-select is off, so a single image
     * is expected back.
     */
    private void openPhotoSelect(int type) {
        PickerPhotoPOJO photoPOJO = new PickerPhotoPOJO();
        photoPOJO.enableCrop = true;
        photoPOJO.requestCode = type;
        photoPOJO.enablePreview = true;
        photoPOJO.isMultiMode = false;
        photoPOJO.isShowCamera = true;
        photoPOJO.compressRatio = 50;//图片压缩等级
        MxPhotoAPI.start(this, photoPOJO);
    }

    private void initView() {
        mxToolbar = (MXToolbar) findViewById(R.id.toolbar);
        mCompleteButton = (Button) findViewById(R.id.account_btn_complete);
        mUserAvatarBtn = (UniversalImageView) findViewById(R.id.userAvatarBtn);
        mAccountNickname = (MxEditTextAccount) findViewById(R.id.account_nickname);
        mRadioGroup = (RadioGroup) findViewById(R.id.account_gender);
        mAccountGenderGirl = (RadioButton) findViewById(R.id.account_gender_girl);
        mAccountGenderBoy = (RadioButton) findViewById(R.id.account_gender_boy);


        mxToolbar.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mUserAvatarBtn.setAsCircle(true);

        mxToolbar.setTitleText("完善资料");
        mRadioGroup.setOnCheckedChangeListener(this);
        mUserAvatarBtn.setOnClickListener(this);
        mCompleteButton.setOnClickListener(this);
        mAccountNickname.setEditTextGravity(Gravity.CENTER);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When data is null, as when the picker returns nothing, the result is ignored without a
        // message; the result code itself is not checked.
        if (requestCode == REQUEST_SELECT_AVATAR && data != null) {
            ArrayList<String> list = data.getStringArrayListExtra("outputList");
            // Exactly one path is required; an empty or multi-item list shows the retry toast.
            if (list != null && list.size() == 1) {
                String pic = list.get(0);

                modifyAvatar(pic);
            } else {
                Toast.makeText(this, "获取图片异常，请重试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only stores the local path and shows it; the path reaches the server when onComplete passes
     * mProfilePOJO.avatar to AccountApi.setProfile.
     */
    public void modifyAvatar(String src) {
        mProfilePOJO.avatar = src;
        mUserAvatarBtn.setImageUrl(src, CacheConfig.LoadType.LOCAL);
    }


    @Override
    public void onClick(final View view) {
        // Clicks that isFastDoubleClick rejects are dropped, so one tap cannot open the picker or
        // send the save twice.
        if(!isFastDoubleClick())
        {
            if (view == mUserAvatarBtn) {
                openPhotoSelect(REQUEST_SELECT_AVATAR);
            }
            else if (view == mCompleteButton) {
                onComplete();
            }
        }
    }

    /**
     * Writes straight into the pending profile: 2 for girl and 1 for boy, the same codes
     * setProfile reads.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int id) {
        if (id == R.id.account_gender_girl) {
            mProfilePOJO.gender = 2;
        }
        else if (id == R.id.account_gender_boy) {
            mProfilePOJO.gender = 1;
        }
    }

    /**
     * The loading view stays up until the call ends. On success the server's profile replaces
     * mProfilePOJO wholesale, so an avatar or gender picked before the reply arrives is
     * overwritten. On failure the error is toasted and the blank default stays.
     */
    private void getInfo() {
        showLoading();
        AccountApi.getProfile().subscribe(new MxSubscriber<ProfilePOJO>() {
            @Override
            public void onCompleted() {

            }

            @Override
            protected void onError(ApiException e) {
                cancelLoading();
                Toast.makeText(PerfectInfoActivity.this, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(ProfilePOJO result) {
                Log.e("ABC","ProfilePOJO:"+result.toString());
                cancelLoading();
                mProfilePOJO = result;
                setProfile();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The result is set before finishing so the caller receives 1002; RegisterActivity answers
        // it by setting the same result and finishing as well.
        setResult(1002);
        getProfile();
        finishThis();
        super.onBackPressed();
    }

    /**
     * Fetches the profile again and turns it into a UserAuthInfo with the current token. It then
     * saves that locally and broadcasts a logged-in state. Errors thrown while subscribing or
     * delivered to onError are only printed. Nothing waits for it, both on back and after a
     * successful save.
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
                    // how the account logged in, as the screen that opened this one says
                    mUserAuth.loginType = getIntent().getStringExtra("loginType");
                    LocalManager.getInstance(mContext).saveAuthInfo(mUserAuth);
                    MxAuthStateReceiver.sendBroadcast(mContext, true, mUserAuth);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void onComplete() {

        final String newName = mAccountNickname.getText();

        // Empty is tested first, so an empty name gets the shake and not a length message. Length
        // counts Java chars: "ab" (2) is refused, names of 3 to 16 chars pass, and 17 is refused.
        if (TextUtils.isEmpty(newName)) {
            Toast.makeText(mContext, "昵称不能为空哦~", Toast.LENGTH_SHORT).show();
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.mx_account_shake);
            mAccountNickname.startAnimation(shake);
            return;
        }
        else if (newName.length() > 16) {
            Toast.makeText(mContext, "昵称长度不能多于16个字符~", Toast.LENGTH_SHORT).show();
            return;
        }
        else if (newName.length() < 3) {
            Toast.makeText(mContext, "昵称长度不能少于3个字符~", Toast.LENGTH_SHORT).show();
            return;
        }

        showLoading();
        AccountApi.setProfile(mProfilePOJO.avatar,
                newName,
                mProfilePOJO.gender).subscribe(new MxSubscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    protected void onError(ApiException e) {
                        cancelLoading();
                        Toast.makeText(PerfectInfoActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Boolean result) {
                        cancelLoading();
                        Toast.makeText(PerfectInfoActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                        // Statistics and the auth refresh run before leaving. With
                        // isBackOnLauncher set the home screen opens; otherwise result 1003 tells
                        // the caller the profile was saved.
                        doStatistic(newName);
                        getProfile();
                        if(isBackOnLauncher){
                            C.openHomeActivity(PerfectInfoActivity.this);
                            finish();
                        }else{

                            setResult(1003);
                            finish();
                        }

                    }
                });
    }

    /**
     * Sends one event per changed field, keyed "local" with nickname, sex or head, so a save sends
     * up to three events. TextUtils.equals counts two nulls as equal. Example: baseline gender 1
     * and saved gender 2 give one "sex" event.
     */
    private void doStatistic(String newName) {

        if(!TextUtils.equals(mNickName, newName))
        {
            LinkedHashMap<String,String> map = new LinkedHashMap<String,String>();
            map.put("local","nickname");
            MxStatisticsAgent.onEvent("Product_Register_Data_BLY",map);
        }
        if(mGender != mProfilePOJO.gender)
        {
            LinkedHashMap<String,String> map = new LinkedHashMap<String,String>();
            map.put("local","sex");
            MxStatisticsAgent.onEvent("Product_Register_Data_BLY",map);
        }
        if(!TextUtils.equals(mAvatarUrl, mProfilePOJO.avatar))
        {
            LinkedHashMap<String,String> map = new LinkedHashMap<String,String>();
            map.put("local","head");
            MxStatisticsAgent.onEvent("Product_Register_Data_BLY",map);
        }
    }

}
