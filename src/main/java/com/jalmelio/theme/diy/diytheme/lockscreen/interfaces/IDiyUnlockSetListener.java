/*
 * A single callback, setUnlockCompleted, that passes no data.
 */
package com.jalmelio.theme.diy.diytheme.lockscreen.interfaces;

public interface IDiyUnlockSetListener {
	public void setUnlockCompleted();
}
