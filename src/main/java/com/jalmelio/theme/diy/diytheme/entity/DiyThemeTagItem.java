/*
 * A tag's text, a custom-edit flag and an int idx; there is no toString override.
 */
package com.jalmelio.theme.diy.diytheme.entity;

public class DiyThemeTagItem {
	public String tagText;
	public boolean tagCustomEdit;
	public int idx;
}
