/*
 * A page of lock screen decoration items: data's DecorateEntity pairs paging meta with
 * DiyThemeLockScreenDecorateItem entries, and toString prints them nested.
 */
package com.jalmelio.theme.diy.diytheme.entity;

import java.util.List;

public class DiyThemeLockScreenPassworDecorateBean {

	public DecorateEntity data;

	public class DecorateEntity {
		public DiyThemeMeta meta;
		public List<DiyThemeLockScreenDecorateItem> list;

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
