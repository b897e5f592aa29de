/*
 * A third-party app entry with name, show and design strings, all printed by toString.
 */
package com.jalmelio.theme.diy.diytheme.entity;

public class DiyThemeThirdAppConfig {
	public String name;
	public String show;
	public String design;

	@Override
	public String toString() {
		String result = "";
		result += " name=" + name;
		result += " show=" + show;
		result += " design=" + design;
		return result;
	}

}
