/*
 * Click callbacks for a left button and a right button.
 */
package com.jalmelio.theme.diy.diytheme.interfaces;

public interface IDiyThemeJumpListener {
	public void leftBtnOnClick();
	public void rightBtnOnClick();
}
