/*
 * Base activity that gives subclasses a toolbar back button, a shared page URI scheme, toasts, an
 * API-24 theme and a loading/error state switch. A subclass registers its main view with a child,
 * and a combined error/loading view. Both register this activity as their parent, so events from
 * either side reach onEvent, which swaps visibility between the two views. A loading event is also
 * sent back to the child through onParentEvent so it can reload its data.
 */
package com.jalmelio.mxauth.ui.activities;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.jalmelio.mxauth.R;
import com.jalmelio.mxauth.ui.common.ComponentContract;
import com.jalmelio.mxauth.ui.common.NetErrAndLoadView;

import java.util.Map;

public class BaseActivity extends AppCompatActivity
        implements ComponentContract.Parent, ComponentContract.Child {

    protected Map<String, String> mAlcPageParams;
    protected String mAlcPagePath;
    private View mMainView;
    private Toolbar mToolbar;
    private ComponentContract.Parent mParentView;
    private ComponentContract.Child mChildView;
    private NetErrAndLoadView mNetErrAndLoadView;

    public void setAlcPagePath(String path) {
        this.mAlcPagePath = path;
    }

    public void setAlcPageParams(Map<String, String> params) {
        this.mAlcPageParams = params;
    }

    public static Uri.Builder getUriBuilder() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("jalmelio").authority("auth");
        return builder;
    }


    public void toast(String tips) {
        Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
    }


    /**
     * The toolbar is looked up here, so subclasses must call setContentView before super.onCreate
     * or no back handler is attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View toolBar = findViewById(R.id.toolbar);
        if (toolBar != null && toolBar instanceof Toolbar) {
            mToolbar = (Toolbar) toolBar;
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    protected void setNetErrAndLoadView(NetErrAndLoadView netErrAndLoadView) {
        mNetErrAndLoadView = netErrAndLoadView;
        mNetErrAndLoadView.setOnChildViewListener(this);
    }

    /**
     * The child gets this activity as its parent listener; when the child is the activity itself,
     * as in ProfileActivity, mParentView ends up pointing at this same object.
     */
    protected void setComponentView(View mainView, ComponentContract.Child child) {
        mMainView = mainView;
        mChildView = child;
        mChildView.setOnChildViewListener(this);
    }

    @Override
    public void setOnChildViewListener(ComponentContract.Parent listener) {
        mParentView = listener;

    }

    @Override
    public void onParentEvent(int eventCode) {

    }

    @Override
    public void onEvent(int eventCode) {
        onEvent(eventCode, null);
    }

    @Override
    public void onEvent(int eventCode, String message) {
        onEvent(eventCode, message, null);
    }

    // 0: loading, 1: completed, 2: error
    @Override
    public void onEvent(int eventCode, String message, View child) {
        // Events are ignored until both setComponentView and setNetErrAndLoadView have run, and
        // codes other than 0, 1 and 2 do nothing; the shorter overloads pass null for message and
        // child.
        if (mMainView == null || mNetErrAndLoadView == null) {
            return;
        }
        switch (eventCode) {
            case 0: {
                mNetErrAndLoadView.onLoading();
                mMainView.setVisibility(View.GONE);
                mChildView.onParentEvent(0);
            }
            break;
            case 1: {
                mNetErrAndLoadView.setVisibility(View.GONE);
                mMainView.setVisibility(View.VISIBLE);
            }
            break;
            case 2: {
                mNetErrAndLoadView.setVisibility(View.VISIBLE);
                mNetErrAndLoadView.onErrorMessage(message);
                mMainView.setVisibility(View.GONE);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Applies only on API 24 and above, and must run before setContentView so the inflated views
     * use the theme.
     */
    public void setThemeM(){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            setTheme(R.style.tmLibTheme_M);
        }
    }
}
