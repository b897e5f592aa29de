/*
 * One icon decoration entry in a list, with the same id, data, draw, mask, shade, background,
 * selected and normal fields as DiyThemeAppIconDecorate, plus show and new/hot markers.
 */
package com.jalmelio.theme.diy.diytheme.entity;

/**
 * Unlike DiyThemeAppIconDecorate, these fields have no initializers, so unset strings stay null.
 */
public class DiyThemeLauncherIconDecorateItem {
	public String id;
	public String data;
	public DiyLauncherIconDraw draw;
	public String show;
	public String mask;
	public String shade;
	public String background;
	public String selected;
	public String normal;
	public DiyListShowIden iden;

	@Override
	public String toString() {
		String result = "";
		result += " id=" + id;
		result += " data=" + data;
		result += " draw:" + draw;
		result += " mask=" + mask;
		result += " shade=" + shade;
		result += " background=" + background;
		result += " selected=" + selected;
		result += " normal=" + normal;
		result += " show=" + show;
		result += " iden:" + iden;
		return result;
	}

}
