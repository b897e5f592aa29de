/*
 * A status bar image url and a float height, both printed by toString.
 */
package com.jalmelio.theme.diy.diytheme.entity;

public class DiyThemeStatusBarConfig {

	public String url;
	public float height;

	@Override
	public String toString() {
		String result = "";
		result += " url=" + url;
		result += " height=" + height;
		return result;
	}

}
