/*
 * Callback that delivers a list of clock list items, tagged with the ints from and whichList.
 */
package com.jalmelio.theme.diy.diytheme.lockscreen.interfaces;

import com.jalmelio.theme.diy.diytheme.entity.DiyThemeClockListItem;

import java.util.List;

public interface IDiyLockScreenClockUiListener {
	public void requestClockResCompleted(int from,int whichList, List<DiyThemeClockListItem> imgList);
}
