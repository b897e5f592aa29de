/*
 * Callback that hands over a DiyThemeLauncherIconDecorateBean once the launcher icon decoration
 * has loaded.
 */
package com.jalmelio.theme.diy.diytheme.launcher.interfaces;

import com.jalmelio.theme.diy.diytheme.entity.DiyThemeLauncherIconDecorateBean;

public interface IDiyLauncherCommunicationListener {
    public void loadedLauncherIconDecorate(DiyThemeLauncherIconDecorateBean iconDecorateBean);
}
