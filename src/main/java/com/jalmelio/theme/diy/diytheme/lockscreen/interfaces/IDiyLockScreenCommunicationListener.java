/*
 * Callback pair for finished requests: one receives a DiyThemeClockBean, the other a
 * DiyThemeLockScreenPassworDecorateBean.
 */
package com.jalmelio.theme.diy.diytheme.lockscreen.interfaces;

import com.jalmelio.theme.diy.diytheme.entity.DiyThemeClockBean;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeLockScreenPassworDecorateBean;

public interface IDiyLockScreenCommunicationListener {
	public void requestClockResCompleted(DiyThemeClockBean diyThemeClockBean);
	public void requestLockScreenDecorateCompleted(DiyThemeLockScreenPassworDecorateBean bean);
}
