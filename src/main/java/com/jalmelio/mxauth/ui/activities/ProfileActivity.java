/*
 * Profile editing screen that loads the user's profile, shows it in three editor parts and saves
 * changes through MxAuth. Each loaded profile refreshes the parts and syncs avatar and nickname
 * into the stored auth info; completion or failure becomes BaseActivity event 1 or 2, showing the
 * main view or the error view. Gender, birthday and region edits are merged into mModifyProfile
 * and enable the save button, while a picked avatar or cover is uploaded at once and the profile
 * reloaded. Back key and toolbar back ask to save while edits are pending.
 */
package com.jalmelio.mxauth.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jalmelio.mxauth.MxUserAPI;
import com.jalmelio.mxauth.R;
import com.jalmelio.mxauth.entity.UserAuthInfo;
import com.jalmelio.mxauth.entity.UserProfile;
import com.jalmelio.mxauth.srv.LocalManager;
import com.jalmelio.mxauth.srv.MxAuth;
import com.jalmelio.mxauth.srv.MxAuthStateReceiver;
import com.jalmelio.mxauth.ui.common.NetErrAndLoadView;
import com.jalmelio.mxauth.ui.view.ProfileEditPart1View;
import com.jalmelio.mxauth.ui.view.ProfileEditPart2View;
import com.jalmelio.mxauth.ui.view.ProfileEditPart3View;
import com.jalmelio.photopickerlib.MxPhotoAPI;
import com.jalmelio.photopickerlib.model.PickerPhotoPOJO;

import java.util.ArrayList;

import rx.Subscriber;

/**
 * 个人资料修改页
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for the photo picker and for the slogan and nickname result screens;
     * onActivityResult dispatches on them.
     */
    public static final int REQUEST_SELECT_AVATAR = 1003;
    public static final int REQUEST_SELECT_COVER = 1004;
    public static final int REQUEST_SLOGAN = 1005;
    public static final int REQUEST_NICKNAME = 1006;


    private static final String TAG = ProfileActivity.class.getName();

    private Toolbar mToolbar;
    private View mMainView;

    private ProfileEditPart1View mPart1View;
    private ProfileEditPart2View mPart2View;
    private ProfileEditPart3View mPart3View;

    private ProfileActivity mActivity;
    private UserProfile mUserProfile;
    private UserProfile.EditUserProfile mModifyProfile;
    /**
     * True while mModifyProfile holds unsaved edits; it drives the save button and the
     * confirm-on-exit dialog.
     */
    private boolean mHasPendingModify;
    private TextView mMenuSaveView;

    /**
     * Theme and content view must be set before super.onCreate so BaseActivity finds the toolbar.
     * mModifyProfile comes from this first, empty UserProfile and is kept when a loaded profile
     * later replaces mUserProfile.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setThemeM();
        mActivity = this;
        setAlcPagePath("/auth/profile/");
        setContentView(R.layout.mxauth_profile_activity);
        super.onCreate(savedInstanceState);
        mUserProfile = new UserProfile();
        mModifyProfile = mUserProfile.getEditUserProfile();
        initSubView();
        onInit();
    }

    private void initSubView() {
        mMainView = findViewById(R.id.mainView);
        setNetErrAndLoadView((NetErrAndLoadView) findViewById(R.id.netErrAndLoad));
        // Passing this as the child makes BaseActivity's onEvent(0) call back into this class's
        // onParentEvent.
        setComponentView(mMainView, this);
        mPart1View = (ProfileEditPart1View) findViewById(R.id.editorPart1);
        mPart2View = (ProfileEditPart2View) findViewById(R.id.editorPart2);
        mPart3View = (ProfileEditPart3View) findViewById(R.id.editorPart3);
        mMenuSaveView = (TextView) findViewById(R.id.tv_save);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // Replaces the plain finish handler set in BaseActivity.onCreate, so pending edits bring
        // up the save dialog first.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHasPendingModify) {
                    noticeProfileSave();
                } else {
                    finish();
                }
            }
        });
    }

    private void onInit() {
        // Each call starts a new subscription; it serves the first load, retries from the error
        // view and the reloads after avatar or cover uploads.
        MxAuth.getInstance(this).getProfile().subscribe(new Subscriber<UserProfile>() {
            @Override
            public void onCompleted() {
                onEvent(1);
            }

            @Override
            public void onError(Throwable e) {
                onEvent(2, e.getMessage());
            }

            @Override
            public void onNext(UserProfile userProfile) {
                mUserProfile = userProfile;
                checkAuthInfoUpdate(mUserProfile);
                mPart1View.setData(userProfile);
                mPart2View.setData(userProfile);
                mPart3View.setData(userProfile);
            }
        });
    }

    // A tap on the error view sends event 0, which BaseActivity passes down here: load again.
    @Override
    public void onParentEvent(int eventCode) {
        if (eventCode == 0) {
            onInit();
        }
    }

    /**
     * Only the non-empty fields of modifyProfile are merged, so an edit never overwrites a value
     * with an empty one. Province is copied into both province and city, together with its cid and
     * pid. The pending flag is set from this call alone: a call whose three fields are all empty
     * sets it to false.
     */
    public void addModifyProfile(UserProfile.EditUserProfile modifyProfile) {
        boolean hasPendingModify = false;
        if (!TextUtils.isEmpty(modifyProfile.gender)) {
            hasPendingModify = true;
            this.mModifyProfile.gender = modifyProfile.gender;
        }
        if (!TextUtils.isEmpty(modifyProfile.birthday)) {
            hasPendingModify = true;
            this.mModifyProfile.birthday = modifyProfile.birthday;
        }
        if (!TextUtils.isEmpty(modifyProfile.province)) {
            hasPendingModify = true;
            this.mModifyProfile.city = this.mModifyProfile.province = modifyProfile.province;
            this.mModifyProfile.cid = modifyProfile.cid;
            this.mModifyProfile.pid = modifyProfile.pid;
        }
        processPendingModify(hasPendingModify);
    }

    public void openPhotoSelect(final int requestCode) {
        PickerPhotoPOJO pojo = new PickerPhotoPOJO();
        pojo.enableCrop = true;
        pojo.requestCode = requestCode;
        pojo.enablePreview = true;
        pojo.isMultiMode = false;
        pojo.isShowCamera = true;
        pojo.compressRatio = 50;
        // Covers are cropped to 16:10; for the avatar aspectX and aspectY stay unset.
        if (requestCode == REQUEST_SELECT_COVER) {
            pojo.aspectX = 16;
            pojo.aspectY = 10;
        }
        MxPhotoAPI.start(this, pojo);
    }

    /**
     * On success onNext shows the toast and onCompleted reloads the profile, which also copies a
     * changed avatar into the stored auth info.
     */
    public void modifyAvatar(String filePath) {
        MxAuth.getInstance(mActivity).setAvatar(filePath).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
                onInit();
            }

            @Override
            public void onError(Throwable e) {
                toast(e.getMessage());
            }

            @Override
            public void onNext(Boolean aBoolean) {
                toast("头像设置成功");
            }
        });
    }

    /**
     * Same flow as modifyAvatar; the cover is not part of the auth info sync.
     */
    public void modifyCover(String filePath) {
        MxAuth.getInstance(mActivity).setCover(filePath).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
                onInit();
            }

            @Override
            public void onError(Throwable e) {
                toast(e.getMessage());
            }

            @Override
            public void onNext(Boolean aBoolean) {
                toast("封面设置成功");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Photo results are handled without checking resultCode. The picker's outputList must hold
        // exactly one path; a missing, empty or multi-path list shows the retry toast.
        if ((requestCode == REQUEST_SELECT_AVATAR || requestCode == REQUEST_SELECT_COVER)
                && data != null) {
            ArrayList<String> pathArRray = data.getStringArrayListExtra("outputList");
            if (pathArRray != null && pathArRray.size() == 1) {
                String pic = pathArRray.get(0);
                if (requestCode == REQUEST_SELECT_AVATAR) {
                    modifyAvatar(pic);
                } else {
                    modifyCover(pic);
                }
            } else {
                toast("获取图片异常，请重试");
            }
        } else if (requestCode == REQUEST_SLOGAN && data != null && resultCode == Activity.RESULT_OK) {
            mUserProfile.slogan = data.getStringExtra("slogan");
            mPart1View.setData(mUserProfile);
        } else if (requestCode == REQUEST_NICKNAME && data != null && resultCode == Activity.RESULT_OK) {
            mUserProfile.nickname = data.getStringExtra("nickname");
            mPart1View.setData(mUserProfile);
            checkAuthInfoUpdate(mUserProfile);
        }
    }

    /**
     * Compares the profile's avatar and nickname with the stored auth user, skipping empty profile
     * values; if either differs, the auth info is saved through LocalManager and broadcast.
     * Example: stored nickname A and profile nickname B sets hasChange, while an empty profile
     * nickname leaves A untouched.
     */
    private void checkAuthInfoUpdate(UserProfile userProfile) {

        UserAuthInfo userAuthInfo = MxUserAPI.getUserInfo(mActivity);
        boolean hasChange = false;
        if (!TextUtils.isEmpty(userProfile.avatar) && !userAuthInfo.getUser().getAvatar().equals(userProfile.avatar)) {
            hasChange = true;
            userAuthInfo.getUser().avatar = userProfile.avatar;
        }
        if (!TextUtils.isEmpty(userProfile.nickname) && !userAuthInfo.getUser().nickname.equals(userProfile.nickname)) {
            hasChange = true;
            userAuthInfo.getUser().nickname = userProfile.nickname;
        }
        if (hasChange) {
            LocalManager.getInstance(mActivity).saveAuthInfo(MxUserAPI.getUserInfo(mActivity));
            MxAuthStateReceiver.sendBroadcast(mActivity, true, userAuthInfo);
        }
    }

    /**
     * The false branch only grays the text and keeps the listener; onClick checks
     * mHasPendingModify, so taps then do nothing.
     */
    private void processPendingModify(boolean pending) {
        this.mHasPendingModify = pending;
        if (pending) {
            mMenuSaveView.setTextColor(ContextCompat.getColor(mActivity, R.drawable.mxauth_profile_text_selector));
            mMenuSaveView.setOnClickListener(this);
        } else {
            mMenuSaveView.setTextColor(ContextCompat.getColor(mActivity,
                    R.color.mxauth_text_gray_white_non_transparency_60));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a held back key is handled, and returning true stops the
        // default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (mHasPendingModify) {
                noticeProfileSave();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_save && this.mHasPendingModify) {
            savePendingModify();
        }
    }

    private void savePendingModify() {
        if (this.mModifyProfile != null) {
            // Removing the listener blocks a second save while this one runs. onError restores it
            // so the user can retry; after success the button stays inert until a new edit calls
            // processPendingModify(true).
            mMenuSaveView.setOnClickListener(null);
            MxAuth.getInstance(mActivity).saveProfile(mModifyProfile).subscribe(new Subscriber<Boolean>() {
                @Override
                public void onCompleted() {
                    toast("资料保存成功");
                    processPendingModify(false);
                }

                @Override
                public void onError(Throwable e) {
                    toast(e.getMessage());
                    mMenuSaveView.setOnClickListener(ProfileActivity.this);
                }

                @Override
                public void onNext(Boolean saveResult) {

                }
            });
        }
    }

    /**
     * Cancel discards the edits and closes the screen; confirm saves but leaves the screen open.
     */
    private void noticeProfileSave() {
        new AlertDialog.Builder(mActivity)
                .setMessage("是否保存修改信息")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mActivity.finish();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        savePendingModify();
                    }
                })
                .show();
    }
}
