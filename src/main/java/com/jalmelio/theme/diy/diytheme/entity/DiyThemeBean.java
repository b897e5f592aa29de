/*
 * Response envelope with a code and a message; data holds a DiyThemeBody that pairs the theme
 * project with its configs, and toString nests body, project and configs in one string.
 */
package com.jalmelio.theme.diy.diytheme.entity;

public class DiyThemeBean {
	public int code;
	public String message;
	public DiyThemeBody data;

	public class DiyThemeBody {
		public DiyThemeProject project;
		public DiyThemeConfigs config;

		@Override
		public String toString() {
			String result = "";
			result += " project:" + project;
			result += " config:" + config;
			return result;
		}
	}

	@Override
	public String toString() {
		String result = "";
		result += " code=" + code;
		result += " message=" + message;
		result += " data:" + data;
		return result;
	}

}
