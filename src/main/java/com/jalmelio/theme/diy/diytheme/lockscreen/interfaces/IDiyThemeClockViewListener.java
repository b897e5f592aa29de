/*
 * Two callbacks: one receives the selected DiyThemeClockListItem, the other signals a click with
 * no data.
 */
package com.jalmelio.theme.diy.diytheme.lockscreen.interfaces;

import com.jalmelio.theme.diy.diytheme.entity.DiyThemeClockListItem;

public interface IDiyThemeClockViewListener {
    public void selectClockCompleted(DiyThemeClockListItem item);
    public void clockOnClick();
}
