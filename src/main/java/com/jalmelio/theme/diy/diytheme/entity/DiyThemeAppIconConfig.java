/*
 * Width and height for app icons as ints, printed by toString.
 */
package com.jalmelio.theme.diy.diytheme.entity;

public class DiyThemeAppIconConfig {

	public int width;
	public int height;

	@Override
	public String toString() {
		String result = "";
		result += " width=" + width;
		result += " height=" + height;
		return result;
	}

}
