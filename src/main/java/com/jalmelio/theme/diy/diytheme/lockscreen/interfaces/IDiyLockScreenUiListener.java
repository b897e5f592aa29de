/*
 * Two callbacks, loadedUnLockFontFile and loadedNumLockFontFile, that carry no data.
 */
package com.jalmelio.theme.diy.diytheme.lockscreen.interfaces;

public interface IDiyLockScreenUiListener {
	public void loadedUnLockFontFile();
	public void loadedNumLockFontFile();
}
