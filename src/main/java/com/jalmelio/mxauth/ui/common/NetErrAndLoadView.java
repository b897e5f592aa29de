package com.jalmelio.mxauth.ui.common;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

/**
 * The app's NetErrAndLoadView for account screens: a ComponentContract.Parent is handed to
 * setOnChildViewListener, and a tap after an error sends it onEvent(0).
 */
public class NetErrAndLoadView extends com.jalmelio.theme.diy.common.view.NetErrAndLoadView {

    public NetErrAndLoadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
