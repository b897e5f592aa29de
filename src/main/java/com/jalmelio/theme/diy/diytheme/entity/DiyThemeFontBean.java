/*
 * A page of font items: data's FontEntity holds paging meta and the DiyThemeFontItem list, and
 * toString prints both nested inside data.
 */
package com.jalmelio.theme.diy.diytheme.entity;

import java.util.List;

public class DiyThemeFontBean {
	public FontEntity data;

	public class FontEntity {
		public DiyThemeMeta meta;
		public List<DiyThemeFontItem> list;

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
