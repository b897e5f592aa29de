/*
 * Callbacks for DIY theme loading: the launcher icon and font steps each hand over their loaded
 * bean, and initialization hands over the finished theme bean.
 */
package com.jalmelio.theme.diy.diytheme.interfaces;

import com.jalmelio.theme.diy.diytheme.entity.DiyLauncherIconBean;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeBean;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeFontBean;

public interface IDiyCommunicationListener {
	public void loadedDiyThemeLauncherIcon(DiyLauncherIconBean launcherIconBean);
	public void loadedDiyThemeFont(DiyThemeFontBean themeFontBean);
	public void initDiyThemeCompleted(DiyThemeBean themeBean);
}
