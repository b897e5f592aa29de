/*
 * One font entry in a list: its id, a show string and the new/hot markers.
 */
package com.jalmelio.theme.diy.diytheme.entity;

public class DiyThemeFontItem {
	public String id;
	public String show;
	public DiyListShowIden iden;

	@Override
	public String toString() {
		String result = "";
		result += " id=" + id;
		result += " show=" + show;
		result += " iden:" + iden;
		return result;
	}

}
