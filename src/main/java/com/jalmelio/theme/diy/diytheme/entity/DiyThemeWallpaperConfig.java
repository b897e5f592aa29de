/*
 * Wallpaper size settings: width and height, a long maxSize, and minimum width and height.
 */
package com.jalmelio.theme.diy.diytheme.entity;

public class DiyThemeWallpaperConfig {
	public int width;
	public int height;
	/**
	 * A long, so the limit can exceed the int range.
	 */
	public long maxSize;
	public int minWidth;
	public int minHeight;

	@Override
	public String toString() {
		String result = "";
		result += " width=" + width;
		result += " height=" + height;
		result += " maxSize=" + maxSize;
		result += " minWidth=" + minWidth;
		result += " minHeight=" + minHeight;
		return result;
	}

}
