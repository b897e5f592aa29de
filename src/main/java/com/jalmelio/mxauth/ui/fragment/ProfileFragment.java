/*
 * Edits one profile field chosen by the last path segment of the URI given to getInstance.
 * "password" shows the old and new password fields; any other segment shows one text field, filled
 * from the query parameter of the same name, with a slogan or nickname hint. Save calls MxAuth
 * saveProfile or modifyPassword and keeps the Subscription so onDestroy can unsubscribe it. When a
 * profile save completes, the value goes back to the calling activity as an extra named after the
 * field, and the password path closes the screen. Errors only show their message.
 */
package com.jalmelio.mxauth.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jalmelio.mxauth.R;
import com.jalmelio.mxauth.entity.UserProfile;
import com.jalmelio.mxauth.srv.MxAuth;
import com.jalmelio.mxauth.ui.activities.BaseActivity;

import rx.Subscriber;
import rx.Subscription;

/**
 * 单项资料编辑页，URI 为 jalmelio://auth/profile/editor/{slogan|nickname|password}/
 * 签名、昵称保存后以同名 extra 返回给资料页；密码修改后直接关闭
 */
public class ProfileFragment extends Fragment implements View.OnClickListener {

    private static final String ARG_URI = "uri";
    private static final String FIELD_SLOGAN = "slogan";
    private static final String FIELD_PASSWORD = "password";

    private String mField;
    private EditText mContentView;
    private EditText mPasswordOldView;
    private EditText mPasswordNewView;
    private Subscription mSaveSubscription;

    /**
     * The URI is kept in the arguments so it survives the fragment being recreated.
     */
    public static ProfileFragment getInstance(Uri uri) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_URI, uri);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mxauth_profile_fragment, container, false);
        Uri uri = getArguments().getParcelable(ARG_URI);
        // For ".../editor/slogan/" this gives "slogan". Any value other than "slogan" or
        // "password" is edited and saved as the nickname.
        mField = uri.getLastPathSegment();

        mContentView = (EditText) view.findViewById(R.id.et_content);
        mPasswordOldView = (EditText) view.findViewById(R.id.et_password_old);
        mPasswordNewView = (EditText) view.findViewById(R.id.et_password_new);
        boolean isPassword = FIELD_PASSWORD.equals(mField);
        mContentView.setVisibility(isPassword ? View.GONE : View.VISIBLE);
        mPasswordOldView.setVisibility(isPassword ? View.VISIBLE : View.GONE);
        mPasswordNewView.setVisibility(isPassword ? View.VISIBLE : View.GONE);
        // Every field except slogan gets the nickname hint; for password the field is hidden
        // anyway.
        mContentView.setHint(FIELD_SLOGAN.equals(mField) ? R.string.mxauth_profile_slogan : R.string.mxauth_profile_nickname);
        // For example, "?nickname=Tom" fills in "Tom". A missing parameter leaves the field empty.
        mContentView.setText(uri.getQueryParameter(mField));

        view.findViewById(R.id.btn_save).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Which save runs depends only on mField, which is fixed when the view is created.
        if (FIELD_PASSWORD.equals(mField)) {
            modifyPassword();
        } else {
            saveField();
        }
    }

    @Override
    public void onDestroy() {
        // Unsubscribing stops callbacks that would call getActivity() after the fragment is gone.
        if (mSaveSubscription != null) {
            mSaveSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    private void saveField() {
        final String value = mContentView.getText().toString();
        // Only the edited field is set on a fresh edit object; every other field keeps what the
        // new UserProfile gives it.
        UserProfile.EditUserProfile profile = new UserProfile().getEditUserProfile();
        if (FIELD_SLOGAN.equals(mField)) {
            profile.slogan = value;
        } else {
            profile.nickname = value;
        }
        // The result is sent only in onCompleted; the Boolean from onNext is ignored.
        mSaveSubscription = MxAuth.getInstance(getActivity()).saveProfile(profile).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
                Intent data = new Intent();
                data.putExtra(mField, value);
                // An empty value reports RESULT_CANCELED even though the save went through, and
                // the extra is still attached.
                getActivity().setResult(value.isEmpty() ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
                getActivity().finish();
            }

            @Override
            public void onError(Throwable e) {
                ((BaseActivity) getActivity()).toast(e.getMessage());
            }

            @Override
            public void onNext(Boolean saveResult) {

            }
        });
    }

    private void modifyPassword() {
        // Both passwords are sent exactly as typed; nothing is checked here.
        mSaveSubscription = MxAuth.getInstance(getActivity()).modifyPassword(mPasswordOldView.getText().toString(),
                mPasswordNewView.getText().toString()).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
                ((BaseActivity) getActivity()).toast("密码修改成功");
                getActivity().finish();
            }

            @Override
            public void onError(Throwable e) {
                ((BaseActivity) getActivity()).toast(e.getMessage());
            }

            @Override
            public void onNext(Boolean result) {

            }
        });
    }
}
