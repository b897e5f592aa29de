/*
 * Callback a tab style view uses to report a press on its reload button.
 */
package com.jalmelio.theme.diy.diytheme.view.interfaces;

public interface IDiyThemeTabStyleViewListener {
    void reloadBtnOnClick();
}
