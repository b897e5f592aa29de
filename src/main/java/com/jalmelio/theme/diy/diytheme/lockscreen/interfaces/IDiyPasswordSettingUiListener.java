/*
 * Callback that delivers a list of DiyThemeLockScreenDecorateItem, tagged with the ints from and
 * whichList.
 */
package com.jalmelio.theme.diy.diytheme.lockscreen.interfaces;

import com.jalmelio.theme.diy.diytheme.entity.DiyThemeLockScreenDecorateItem;

import java.util.List;

public interface IDiyPasswordSettingUiListener {
	public void requestLockScreenDecorateCompleted(int from,int whichList, List<DiyThemeLockScreenDecorateItem> list);
}
