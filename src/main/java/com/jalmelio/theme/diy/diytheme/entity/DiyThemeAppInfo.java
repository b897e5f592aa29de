/*
 * One app icon entry: key, name, data, value and show strings, plus flags for layer display,
 * online icons, the default icon and caching.
 */
package com.jalmelio.theme.diy.diytheme.entity;

public class DiyThemeAppInfo {
	public String key;
	public String name;
	public String data;
	public String value;
	public String show;
	public boolean isShowLayer;

	public boolean isOnlineIcon;

	/**
	 * isShowDiyDefaultIcon starts false but isIconCache starts true, so an entry built without
	 * setting them has caching on.
	 */
	public boolean isShowDiyDefaultIcon = false;

	public boolean isIconCache = true;

	@Override
	public String toString() {
		String result = "";
		result += " key=" + key;
		result += " name=" + name;
		result += " data=" + data;
		result += " value=" + value;
		result += " show=" + show;
		result += " isShowLayer=" + isShowLayer;
		result += " isOnlineIcon=" + isOnlineIcon;
		// isIconCache is left out of the printed text.
		result += " isShowDiyDefaultIcon=" + isShowDiyDefaultIcon;
		return result;
	}
}
