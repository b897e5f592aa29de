/*
 * Groups the configuration for locker, wallpaper, app icon and status bar, plus arrays of
 * third-party app entries and categories.
 */
package com.jalmelio.theme.diy.diytheme.entity;

public class DiyThemeConfigs {
	public DiyThemeLockerConfig locker;
	public DiyThemeWallpaperConfig wallpaper;
	public DiyThemeAppIconConfig appicon;
	public DiyThemeThirdAppConfig[] appshow;
	public DiyThemeStatusBarConfig statusbar;
	public DiyThemeCategory[] cate;

	@Override
	public String toString() {
		String result = "";
		result += " locker:" + locker;
		result += " wallpaper:" + wallpaper;
		result += " appicon:" + appicon;
		result += " statusbar:" + statusbar;
		// cate is an array, so it prints as its type and hash code rather than its categories;
		// appshow is not printed at all.
		result += " cate:" + cate;
		return result;
	}
}
