/*
 * Two callback interfaces let a child view send event codes, optionally with a payload, up to its
 * parent and receive codes back.
 */
package com.jalmelio.theme.diy.common.contract;

public class ComponentView {

    public interface Parent {
        void onEvent(int eventCode);
        void onEvent(int eventCode, Object event);
    }

    public interface Child {
        void setOnChildViewListener(Parent onChildViewListener);
        void onParentEvent(int eventCode);
    }
}
