/*
 * The whole theme project: version, locker and wallpaper images, clock, unlock text, number lock,
 * per-app icons, label font and icon decoration.
 */
package com.jalmelio.theme.diy.diytheme.entity;

public class DiyThemeProject {
	/**
	 * version is not included in toString.
	 */
	public String version;
	public DiyThemeLockerWallpaper locker;
	public DiyThemeClock clock;
	public DiyThemeUnLock unlock;
	public DiyThemeNumPoint numlock;
	public DiyThemeLockerWallpaper wallpaper;
	public DiyThemeAppInfo[] appIcon;
	public DiyThemeAppFontInfo appText;
	public DiyThemeAppIconDecorate iconDeco;

	@Override
	public String toString() {
		String result = "";
		result += " locker:" + locker;
		result += " clock:" + clock;
		result += " unlock:" + unlock;
		result += " numlock:" + numlock;
		result += " wallpaper:" + wallpaper;
		// appIcon prints as the array's type and hash, not its entries.
		result += " appIcon:" + appIcon;
		result += " appText:" + appText;
		result += " iconDeco:" + iconDeco;
		return result;
	}

}
