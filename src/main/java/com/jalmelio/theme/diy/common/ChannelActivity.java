package com.jalmelio.theme.diy.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.jalmelio.common.api.ApiException;
import com.jalmelio.theme.diy.C;
import com.jalmelio.theme.diy.R;
import com.jalmelio.theme.diy.common.contract.ComponentView;
import com.jalmelio.theme.diy.common.view.NetErrAndLoadView;
import com.jalmelio.theme.diy.utils.MXLog;

/**
 * Base activity for screens that switch between a main view and a loading/error view. Subclasses
 * register both views, and the child component, through the setters. Events from the child or the
 * load view then arrive at onEvent, which flips visibility and sets error messages. The activity
 * takes part in the component protocol both as parent and as child, and it also reads an
 * "openType" argument from the launch intent.
 */
public abstract class ChannelActivity extends BaseActivity implements ComponentView.Parent, ComponentView.Child {

    private static String TAG = ChannelActivity.class.getName();

    public NetErrAndLoadView mNetErrAndLoadView;
    private View mMainView;
    private Toolbar mToolbar;
    protected String mCommonArgOpenType;

    public ComponentView.Child mChildView;
    public ComponentView.Parent mParentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar is looked up right after super.onCreate, so it is only wired when a Toolbar
        // with this id is already in the view hierarchy. Its navigation button finishes the
        // activity.
        View toolBar = this.findViewById(R.id.toolbar);
        if (toolBar instanceof Toolbar) {
            mToolbar = (Toolbar) toolBar;
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        getOpenType();
    }

    protected void getOpenType() {
        Intent intent = getIntent();
        if (intent != null) {
            // A launch by URI reads "openType" from the query; only launches without data fall
            // back to the string extra. If there is no intent, the field stays null.
            Uri uri = intent.getData();
            if (uri != null) {
                mCommonArgOpenType = uri.getQueryParameter("openType");
            } else {
                mCommonArgOpenType = intent.getStringExtra("openType");
            }
        }
    }

    protected void setNetErrAndLoadView(NetErrAndLoadView netErrAndLoadView) {
        MXLog.d(TAG, "initComponentView()");
        mNetErrAndLoadView = netErrAndLoadView;
        // The load view reports its events back to this activity through onEvent.
        mNetErrAndLoadView.setOnChildViewListener(this);
    }

    protected void setComponentView(View mainView, ComponentView.Child child) {
        mMainView = mainView;

        mChildView = child;
        // Registers this activity as the child's parent, so the child's events reach onEvent. The
        // init event is forwarded back to mChildView, so this setter must run before init is sent.
        mChildView.setOnChildViewListener(this);

    }

/*-------------ChildView-------------------------------------------*/

    @Override
    public void setOnChildViewListener(ComponentView.Parent listener) {
        mParentView = listener;
    }

    @Override
    public void onParentEvent(int event) {

    }


    @Override
    public void onEvent(int event) {
        onEvent(event, null);
    }

    @Override
    public void onEvent(int event, Object object) {
        // Events are ignored until both setComponentView and setNetErrAndLoadView have been
        // called.
        if (mMainView == null || mNetErrAndLoadView == null) {
            return;
        }
        switch (event) {
            case C.Event.init:
                mNetErrAndLoadView.onLoading();
                mMainView.setVisibility(View.GONE);
                // Tells the child to start its load while the loading view is showing.
                mChildView.onParentEvent(C.Event.init);
                break;
            case C.Event.initOK:
                mNetErrAndLoadView.setVisibility(View.GONE);
                mMainView.setVisibility(View.VISIBLE);
                break;
            case C.Event.netError:
                mMainView.setVisibility(View.GONE);
                mNetErrAndLoadView.setVisibility(View.VISIBLE);

                String message = getResources().getString(R.string.tm_network_error);
                // Starts from the generic network error string, then prefers an ApiException's own
                // message, or wraps any other Throwable in an ApiException to get a message. Other
                // object types keep the default text.
                if (object instanceof ApiException) {
                    message = ((ApiException) object).getMessage();
                } else if (object instanceof Throwable) {
                    message = new ApiException((Throwable) object, this).getMessage();
                }
                mNetErrAndLoadView.onErrorMessage(message);
                break;

            case C.Event.initFail:
                mNetErrAndLoadView.setVisibility(View.VISIBLE);
                // Here object is cast to String, so it must be a String or null; any other type
                // throws ClassCastException.
                mNetErrAndLoadView.onErrorMessage((String) object);
                mMainView.setVisibility(View.GONE);
                break;
            case C.Event.initNull:
                mNetErrAndLoadView.setVisibility(View.VISIBLE);
                mNetErrAndLoadView.onErrorMessage((String) object);
                mMainView.setVisibility(View.GONE);
                break;
        }
    }
}
