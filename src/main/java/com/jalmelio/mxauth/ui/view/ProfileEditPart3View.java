/*
 * Shows the account rows of the profile screen, and only the password row reacts to taps. setData
 * decides which rows are visible. A tap on the password row opens ProfileEditorActivity on the
 * password path without waiting for a result.
 */
package com.jalmelio.mxauth.ui.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmelio.mxauth.MxUserAPI;
import com.jalmelio.mxauth.R;
import com.jalmelio.mxauth.entity.UserProfile;
import com.jalmelio.mxauth.ui.activities.BaseActivity;
import com.jalmelio.mxauth.ui.activities.ProfileActivity;
import com.jalmelio.mxauth.ui.activities.ProfileEditorActivity;

public class ProfileEditPart3View extends LinearLayout implements View.OnClickListener {
    private static final String TAG = ProfileEditPart3View.class.getName();

    /**
     * Cast from the context, so the view must be hosted by a ProfileActivity.
     */
    private ProfileActivity mActivity;

    private View mLinePassword;
    private View mLinePhone;

    private TextView mItemPhoneView;

    public ProfileEditPart3View(Context context) {
        this(context, null);
    }

    public ProfileEditPart3View(Context context, AttributeSet attrs) {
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

        // The profile argument is unused; the password row depends only on whether the login was
        // through Jalmelio.
        mLinePassword.setVisibility(MxUserAPI.getUserInfo(mActivity).isLoginWithJalmelio() ? View.VISIBLE : View.GONE);
        // The phone row and its divider are hidden on every call.
        mLinePhone.setVisibility(View.GONE);
        findViewById(R.id.linePhoneDivider).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The password row is the only view given this listener, so other taps never reach here.
        if (v.getId() == mLinePassword.getId()) {
            // No query parameter is attached, and startActivity is used instead of
            // startActivityForResult, so no result code returns to the activity.
            Uri uri = BaseActivity.getUriBuilder().path("profile/editor/password/")
                    .build();
            Intent intent = new Intent(mActivity, ProfileEditorActivity.class);
            intent.setData(uri);

            mActivity.startActivity(intent);
        }
    }

    /*-----------------------子功能方法--------------------------*/

    private void initSubView() {
        // Runs from onFinishInflate before the listener is set, because setData and onClick both
        // read these fields.
        mLinePassword = findViewById(R.id.linePassword);
        mLinePhone = findViewById(R.id.linePhone);
        mItemPhoneView = (TextView) findViewById(R.id.itemPhone);
    }

    /*-----------------------事件处理--------------------------*/

    private void intiPageEvent() {
        mLinePassword.setOnClickListener(this);
    }
}
