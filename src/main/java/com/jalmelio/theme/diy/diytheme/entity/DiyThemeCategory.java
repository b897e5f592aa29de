/*
 * A category with an int id and a title, both printed by toString.
 */
package com.jalmelio.theme.diy.diytheme.entity;

public class DiyThemeCategory {
	public int id;
	public String title;

	@Override
	public String toString() {
		String result = "";
		result += " id=" + id;
		result += " title=" + title;
		return result;
	}
}
