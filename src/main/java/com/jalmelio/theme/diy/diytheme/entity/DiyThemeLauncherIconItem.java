/*
 * One icon set in a list: per-app icon entries, a shared decoration, a show string and new/hot
 * markers.
 */
package com.jalmelio.theme.diy.diytheme.entity;

public class DiyThemeLauncherIconItem {
	public String show;
	public DiyThemeAppInfo[] appIcon;
	public DiyThemeAppIconDecorate iconDeco;
	public DiyListShowIden iden;

	@Override
	public String toString() {
		String result = "";
		// appIcon is an array, so it prints as its type and hash rather than its entries; iconDeco
		// is not printed.
		result += " appIcon:" + appIcon;
		result += " show=" + show;
		result += " iden=" + iden;
		return result;
	}

}
