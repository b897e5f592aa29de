/*
 * An image reference with value and data strings and its width and height; DiyThemeProject uses it
 * for both locker and wallpaper.
 */
package com.jalmelio.theme.diy.diytheme.entity;

public class DiyThemeLockerWallpaper {
	public String value;
	public String data;
	public int width;
	public int height;

	@Override
	public String toString() {
		String result = "";
		result += " value=" + value;
		result += " data=" + data;
		result += " width=" + width;
		result += " height=" + height;
		return result;
	}
}
