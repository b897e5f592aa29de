/*
 * Shows the first group of profile rows (avatar, cover, nickname and slogan) and routes a tap on
 * each row to the hosting ProfileActivity. Rows are looked up and wired once the layout is
 * inflated, and setData then fills them from a UserProfile. Avatar and cover taps open the
 * activity's photo picker with separate request codes. Nickname and slogan taps start
 * ProfileEditorActivity for a result, passing the current value in the intent's URI.
 */
package com.jalmelio.mxauth.ui.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmelio.mxauth.R;
import com.jalmelio.mxauth.entity.UserProfile;
import com.jalmelio.mxauth.ui.activities.BaseActivity;
import com.jalmelio.mxauth.ui.activities.ProfileActivity;
import com.jalmelio.mxauth.ui.activities.ProfileEditorActivity;
import com.jalmelio.photopickerlib.image.UniversalImageView;

public class ProfileEditPart1View extends LinearLayout implements View.OnClickListener {

    /**
     * The context is cast to this type, so the view can only be inflated inside a ProfileActivity;
     * any other context throws ClassCastException in the constructor.
     */
    private ProfileActivity mActivity;
    /**
     * Stays null until setData is called, and onClick ignores every tap until then.
     */
    private UserProfile mUserProfile;

    private View mLineNickNameView;
    private View mLineAvatarView;
    private View mLineCoverView;
    private View mLineSloganView;

    private TextView mNicknameView;
    private TextView mSloganView;

    private UniversalImageView mItemAvatarView;
    private UniversalImageView mItemCoverView;


    public ProfileEditPart1View(Context context) {
        this(context, null);

    }

    public ProfileEditPart1View(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = (ProfileActivity) context;
    }

    @Override
    protected void onFinishInflate() {
        // Child views exist only once inflation finishes, so they are looked up here rather than
        // in the constructor, and the lookup must run before the listeners are wired.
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
        mItemAvatarView.setImageUrl(profile.avatar);
        // An empty or null slogan leaves whatever text the slogan view already shows.
        if (!TextUtils.isEmpty(profile.slogan)) mSloganView.setText(profile.slogan);
        mItemCoverView.setImageUrl(profile.thumb);
        mNicknameView.setText(profile.nickname);
    }

    @Override
    public void onClick(View v) {
        if (mUserProfile == null) return;

        // Rows are told apart by view id, so each row in the layout needs its own distinct id.
        if (v.getId() == mLineAvatarView.getId()) {
            mActivity.openPhotoSelect(ProfileActivity.REQUEST_SELECT_AVATAR);
        } else if (v.getId() == mLineCoverView.getId()) {
            mActivity.openPhotoSelect(ProfileActivity.REQUEST_SELECT_COVER);
        } else if (v.getId() == mLineSloganView.getId()) {
            //修改签名
            Uri uri = BaseActivity.getUriBuilder().path("profile/editor/slogan/")
                    .appendQueryParameter("slogan", mUserProfile.slogan)
                    .build();
            // The URI path names the field to edit, and its query parameter carries the current
            // slogan. The outcome comes back to the activity under REQUEST_SLOGAN.
            Intent intent = new Intent(mActivity, ProfileEditorActivity.class);
            intent.setData(uri);

            mActivity.startActivityForResult(intent, ProfileActivity.REQUEST_SLOGAN);
        } else if (v.getId() == mLineNickNameView.getId()) {
            Uri uri = BaseActivity.getUriBuilder().path("profile/editor/nickname/")
                    .appendQueryParameter("nickname", mUserProfile.nickname)
                    .build();
            Intent intent = new Intent(mActivity, ProfileEditorActivity.class);
            intent.setData(uri);

            // Same pattern as the slogan row, using the nickname value and REQUEST_NICKNAME.
            mActivity.startActivityForResult(intent, ProfileActivity.REQUEST_NICKNAME);
        }

    }

    /*-----------------------子功能方法--------------------------*/

    private void initSubView() {
        mLineNickNameView = findViewById(R.id.lineNickname);
        mNicknameView = (TextView) findViewById(R.id.itemNickName);

        mLineAvatarView = findViewById(R.id.lineAvatar);
        mItemAvatarView = (UniversalImageView) findViewById(R.id.itemAvatar);
        // Only the avatar is drawn as a circle; the cover image keeps its own shape.
        mItemAvatarView.setAsCircle(true);

        mLineCoverView = findViewById(R.id.lineCover);
        mItemCoverView = (UniversalImageView) findViewById(R.id.itemCover);

        mLineSloganView = findViewById(R.id.lineSlogan);
        mSloganView = (TextView) findViewById(R.id.itemSlogan);

    }

    /*-----------------------事件处理--------------------------*/

    private void intiPageEvent() {
        mLineAvatarView.setOnClickListener(this);
        mLineNickNameView.setOnClickListener(this);
        mLineSloganView.setOnClickListener(this);
        mLineCoverView.setOnClickListener(this);
    }
}
