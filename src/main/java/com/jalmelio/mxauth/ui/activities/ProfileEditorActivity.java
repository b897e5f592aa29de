package com.jalmelio.mxauth.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.jalmelio.mxauth.R;
import com.jalmelio.mxauth.ui.fragment.ProfileFragment;

public class ProfileEditorActivity extends BaseActivity {
    public static void start(Context context, String pagePath) {
        Uri uri = BaseActivity.getUriBuilder()
                .path(pagePath)
                .build();
        Intent intent = new Intent(context, ProfileEditorActivity.class);
        intent.setData(uri);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Content view comes before super.onCreate so BaseActivity's toolbar lookup sees the
        // inflated layout.
        setThemeM();
        setContentView(R.layout.mxauth_profile_editor_activity);
        super.onCreate(savedInstanceState);
        onInit();
    }

    private void onInit() {
        // Without intent data nothing is added and the container stays empty; replace removes any
        // fragment already in it.
        Uri intentUri = getIntent().getData();
        if (intentUri != null) {
            ProfileFragment fragment = ProfileFragment.getInstance(intentUri);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragmentContainer, fragment);
            transaction.commit();
        }
    }
}
