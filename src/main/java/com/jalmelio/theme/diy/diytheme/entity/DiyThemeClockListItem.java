/*
 * One clock entry in a list: id, image, source, placement config, show string and new/hot markers,
 * with the nested objects printed through their own toString.
 */
package com.jalmelio.theme.diy.diytheme.entity;

public class DiyThemeClockListItem {
	public String id;
	public String img;
	public String src;
	public DiyClockConfig conf;
	public String show;
	public DiyListShowIden iden;

	@Override
	public String toString() {
		String result = "";
		result += " id=" + id;
		result += " img=" + img;
		result += " src=" + src;
		result += " conf:" + conf;
		result += " show=" + show;
		result += " iden:" + iden;
		return result;
	}

}
