/*
 * Shows the gender, birthday and region rows of a profile and lets each be changed through the
 * pickers in PopupManager. Once setData supplies the UserProfile, a tap opens the matching picker.
 * A chosen value is written into the object from getEditUserProfile, shown on the row's label and
 * handed to the activity's addModifyProfile. The region list is fetched through MxAuth on every
 * tap of the region row, before the picker is built.
 */
package com.jalmelio.mxauth.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmelio.mxauth.R;
import com.jalmelio.mxauth.entity.RegionInfo;
import com.jalmelio.mxauth.entity.UserProfile;
import com.jalmelio.mxauth.srv.MxAuth;
import com.jalmelio.mxauth.ui.activities.ProfileActivity;

import java.util.ArrayList;

import rx.Subscriber;

public class ProfileEditPart2View extends LinearLayout implements View.OnClickListener {
    private static final String TAG = ProfileEditPart2View.class.getName();

    /**
     * Cast from the context, so the view must be hosted by a ProfileActivity or the constructor
     * throws.
     */
    private ProfileActivity mActivity;
    private UserProfile mUserProfile;

    private View mLineGender;
    private View mLineBirthday;
    private View mLineRegion;
    private TextView mItemGender;
    private TextView mItemBirthday;
    private TextView mItemRegion;


    public ProfileEditPart2View(Context context) {
        this(context, null);
    }

    public ProfileEditPart2View(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = (ProfileActivity) context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        //初始化子View
        initSubView();

        // 初始化事件
        intiPageEvent();
    }

    /*-----------------------细节页面处理--------------------------*/

    /**
     * 初始化基本资料
     */
    public void setData(UserProfile profile) {
        mUserProfile = profile;
        // Labels are filled from the profile's own text helpers, and later picks overwrite these
        // labels directly.
        mItemGender.setText(profile.getGenderText());
        mItemBirthday.setText(profile.getBirthdayText());
        mItemRegion.setText(profile.getRegionText());
    }

    @Override
    public void onClick(View v) {
        if (mUserProfile == null) return;

        if (v.getId() == mLineGender.getId()) {
            showGenderDialog();
        } else if (v.getId() == mLineBirthday.getId()) {
            showBirthdayDialog();
        } else if (v.getId() == mLineRegion.getId()) {
            showRegionDialog();
        }
    }

    /*-----------------------子功能方法--------------------------*/

    // 选择性别
    private void showGenderDialog() {
        PopupManager.showGenderPicker(mActivity, mUserProfile.getGenderList(), mUserProfile.getGenderPosition(), new PopupManager.OnGenderListener() {
            @Override
            public void onSelected(int value) {
                // Only a different index counts as a change, so confirming the current gender
                // records nothing. The index is turned back into text through the same gender list
                // the wheel was filled from.
                if (value != mUserProfile.getGenderPosition()) {
                    UserProfile.EditUserProfile profile = mUserProfile.getEditUserProfile();
                    profile.gender = mUserProfile.getGenderList().get(value).toString();
                    mItemGender.setText(profile.gender);
                    mActivity.addModifyProfile(profile);
                }
            }
        });
    }

    // 选择生日
    private void showBirthdayDialog() {
        // The picker is seeded from the label, not from the stored birthday, so it reopens at a
        // value picked earlier. If the label is not in yyyy-MM-dd form, the picker starts at
        // today.
        String current = mItemBirthday.getText().toString();
        PopupManager.showBirthdayPicker(mActivity, current, new PopupManager.OnBirthdayListener() {
            @Override
            public void onSelected(String value) {
                // A pick counts as a change when no birthday is stored or the picked text differs
                // from the stored one. The comparison is against the profile's birthday, not the
                // label.
                if (TextUtils.isEmpty(mUserProfile.birthday) || (!value.equals(mUserProfile.birthday))) {
                    UserProfile.EditUserProfile profile = mUserProfile.getEditUserProfile();
                    profile.birthday = value;
                    mItemBirthday.setText(profile.birthday);
                    mActivity.addModifyProfile(profile);
                }
            }
        });
    }

    // 选择地区
    private void showRegionDialog() {
        // The region list is requested on every tap. onNext opens the picker, while onError only
        // shows the throwable's message.
        MxAuth.getInstance(mActivity).getRegion().subscribe(new Subscriber<ArrayList<RegionInfo>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                mActivity.toast(throwable.getMessage());
            }

            @Override
            public void onNext(ArrayList<RegionInfo> regionList) {
                // A null or empty list shows a failure toast and opens no picker.
                if (regionList == null || regionList.size() == 0) {
                    mActivity.toast("地区列表获取失败");
                    return;
                }
                // The label text is passed as the preselection. The picker uses it only when it
                // splits into exactly two space-separated parts.
                String regionStr = mItemRegion.getText().toString();
                PopupManager.showCityPicker(mActivity, regionList, regionStr, new PopupManager.OnCitySelectedListener() {
                    @Override
                    public void onCitySelected(String province, String city, int pid, int cid) {
                        // Unlike gender and birthday, any confirmed region is recorded, even when
                        // it matches the current one.
                        UserProfile.EditUserProfile profile = mUserProfile.getEditUserProfile();
                        profile.province = province;
                        profile.city = city;
                        profile.pid = pid;
                        profile.cid = cid;
                        mItemRegion.setText(profile.getRegionText());
                        mActivity.addModifyProfile(profile);
                    }
                });

            }
        });
    }

    /**
     * Caches the rows and their value labels. This must run before setData or any click handling,
     * because both read these fields.
     */
    private void initSubView() {
        mLineGender = findViewById(R.id.lineGender);
        mLineBirthday = findViewById(R.id.lineBirthday);
        mLineRegion = findViewById(R.id.lineRegion);

        mItemGender = (TextView) findViewById(R.id.itemGender);
        mItemBirthday = (TextView) findViewById(R.id.itemBirthday);
        mItemRegion = (TextView) findViewById(R.id.itemRegion);

    }

    /*-----------------------事件处理--------------------------*/

    private void intiPageEvent() {
        mLineGender.setOnClickListener(this);
        mLineBirthday.setOnClickListener(this);
        mLineRegion.setOnClickListener(this);
    }
}
