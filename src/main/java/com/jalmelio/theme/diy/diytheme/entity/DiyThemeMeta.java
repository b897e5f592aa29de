/*
 * Paging ints page and pages, used as meta by the icon, clock, font, icon decoration and lock
 * screen decoration list beans.
 */
package com.jalmelio.theme.diy.diytheme.entity;

public class DiyThemeMeta {
	public int page;
	public int pages;

	@Override
	public String toString() {
		String result = "";
		result += " page=" + page;
		result += " pages=" + pages;
		return result;
	}

}
