/*
 * Color and font id for app label text, both kept as strings.
 */
package com.jalmelio.theme.diy.diytheme.entity;

public class DiyThemeAppFontInfo {

	public String color;
	public String fontId;

	@Override
	public String toString() {
		String result = "";
		result += " color=" + color;
		result += " fontId=" + fontId;
		return result;
	}
}
