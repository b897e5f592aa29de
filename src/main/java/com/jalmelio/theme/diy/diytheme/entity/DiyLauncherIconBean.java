/*
 * Wraps one page of launcher icon items: data holds an IconEntity that pairs paging meta with the
 * item list, and toString prints each level nested.
 */
package com.jalmelio.theme.diy.diytheme.entity;

import java.util.List;

public class DiyLauncherIconBean {

	public IconEntity data;

	/**
	 * A non-static inner class, so each instance is tied to an enclosing DiyLauncherIconBean.
	 */
	public class IconEntity {
		public DiyThemeMeta meta;
		public List<DiyThemeLauncherIconItem> list;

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
