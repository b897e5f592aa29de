/*
 * Callback interface carrying one dismiss event with an untyped argument.
 */
package com.jalmelio.mxauth.ui.view.pickerview.listener;

public interface OnDismissListener {
    void onDismiss(Object o);
}
