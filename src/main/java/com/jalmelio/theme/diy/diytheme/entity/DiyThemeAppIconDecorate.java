/*
 * Icon decoration settings whose strings start as "" and whose draw starts null, so unset text
 * fields print as empty rather than null.
 */
package com.jalmelio.theme.diy.diytheme.entity;

public class DiyThemeAppIconDecorate {
	public String id = "";
	public String data = "";
	public DiyLauncherIconDraw draw = null;
	public String mask = "";
	public String shade = "";
	public String background = "";
	public String selected = "";
	public String normal = "";
	public boolean isDiy = false;

	@Override
	public String toString() {
		String result = "";
		result += " id=" + id;
		// The data field prints under the label name; selected and normal are not printed.
		result += " name=" + data;
		result += " draw:" + draw;
		result += " mask=" + mask;
		result += " shade=" + shade;
		result += " background=" + background;
		result += " isDiy=" + isDiy;
		return result;
	}

}
