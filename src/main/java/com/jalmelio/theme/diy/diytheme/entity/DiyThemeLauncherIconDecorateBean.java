/*
 * A page of icon decoration items: data's IconDecorateEntity pairs paging meta with
 * DiyThemeLauncherIconDecorateItem entries, and toString prints each level nested.
 */
package com.jalmelio.theme.diy.diytheme.entity;

import java.util.List;

public class DiyThemeLauncherIconDecorateBean {
	public IconDecorateEntity data;

	public class IconDecorateEntity {
		public DiyThemeMeta meta;
		public List<DiyThemeLauncherIconDecorateItem> list;

		@Override
		public String toString() {
			String result = "";
			result += " meta:" + meta;
			result += " list:" + list;
			return result;
		}
	}

	@Override
	public String toString() {
		String result = "";
		result += " data:" + data;
		return result;
	}
}
