/*
 * Unlock text styling: int size and screenW, color, text, font id and url, and a change flag,
 * printed in that order.
 */
package com.jalmelio.theme.diy.diytheme.entity;

public class DiyThemeUnLock {

	public int size;
	public int screenW;
	public String color;
	public String text;
	public String fontId;
	public String fontUrl;
	public boolean change;

	@Override
	public String toString() {
		String result = "";
		result += " size=" + size;
		result += " screenW=" + screenW;
		result += " color=" + color;
		result += " text=" + text;
		result += " fontId=" + fontId;
		result += " fontUrl=" + fontUrl;
		result += " change=" + change;
		return result;
	}

}
