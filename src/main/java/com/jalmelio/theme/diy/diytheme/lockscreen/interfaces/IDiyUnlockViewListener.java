/*
 * Two callbacks: a click with no data, and a change that carries the new text.
 */
package com.jalmelio.theme.diy.diytheme.lockscreen.interfaces;

public interface IDiyUnlockViewListener {
	public void unLockTxtOnclick();
	public void unLockTxtChanged(String unLockTxt);
}
