/*
 * One lock screen decoration with id, show string, background and new/hot markers; toString leaves
 * out background.
 */
package com.jalmelio.theme.diy.diytheme.entity;

public class DiyThemeLockScreenDecorateItem {
	public String id;
	public String show;
	public String background;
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
