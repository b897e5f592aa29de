package com.jalmelio.theme.diy.diytheme.launcher.interfaces;

/**
 * Launcher功能相关的监听
 */
public interface IDiyLauncherUiListener {
	/* app字体加载完成回调 */
	public void loadedAppFont();

}
