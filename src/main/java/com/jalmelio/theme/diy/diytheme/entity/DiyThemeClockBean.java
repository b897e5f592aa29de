/*
 * A page of clock list items: data's ClockEntity pairs paging meta with DiyThemeClockListItem
 * entries, and toString prints each level nested.
 */
package com.jalmelio.theme.diy.diytheme.entity;

import java.util.List;

public class DiyThemeClockBean {
	public ClockEntity data;

	public class ClockEntity {
		public DiyThemeMeta meta;
		public List<DiyThemeClockListItem> list;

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
