/*
 * Callback interface reporting the index of a selected item.
 */
package com.jalmelio.mxauth.ui.view.pickerview.listener;

/**
 * item被选择了回调
 */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
