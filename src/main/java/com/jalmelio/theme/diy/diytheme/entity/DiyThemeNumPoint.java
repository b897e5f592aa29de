/*
 * Number lock styling: color, font id and url, a change flag, a text array and a background
 * string.
 */
package com.jalmelio.theme.diy.diytheme.entity;

public class DiyThemeNumPoint {
	public String color;
	public String fontId;
	public String fontUrl;
	public boolean change;
	public String[] text;
	public String background;

	@Override
	public String toString() {
		String result = "";
		result += " color=" + color;
		result += " fontId=" + fontId;
		result += " fontUrl=" + fontUrl;
		// text is an array, so it prints as its type and hash code rather than its strings.
		result += " text=" + text;
		result += " background=" + background;
		result += " change=" + change;
		return result;
	}

}
