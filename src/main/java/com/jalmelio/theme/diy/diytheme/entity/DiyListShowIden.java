/*
 * Two flags that mark a list item as new or hot; both start false.
 */
package com.jalmelio.theme.diy.diytheme.entity;

public class DiyListShowIden {
	public boolean isNew;
	public boolean isHot;

	@Override
	public String toString() {
		String result = "";
		result += " isNew=" + isNew;
		result += " isHot=" + isHot;
		return result;
	}
}
