package com.jalmelio.mxauth.ui.common;

import android.view.View;

import com.jalmelio.theme.diy.common.contract.ComponentView;

/**
 * ComponentView with text messages: a Child reports events up to its Parent, and the Parent
 * pushes codes back down. A Parent is also a ComponentView.Parent, so NetErrAndLoadView can
 * report to it.
 */
public class ComponentContract {

    public interface Parent extends ComponentView.Parent {
        void onEvent(int eventCode, String message);

        void onEvent(int eventCode, String message, View child);

        @Override
        default void onEvent(int eventCode, Object event) {
            onEvent(eventCode, event == null ? null : event.toString());
        }
    }

    public interface Child {
        void setOnChildViewListener(Parent onChildViewListener);

        void onParentEvent(int eventCode);
    }
}
