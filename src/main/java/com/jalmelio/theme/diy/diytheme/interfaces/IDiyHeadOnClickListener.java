/*
 * Click callbacks for the lock screen, launcher and preview header entries.
 */
package com.jalmelio.theme.diy.diytheme.interfaces;

public interface IDiyHeadOnClickListener {
	public void diyLockScreenOnClick();
	public void diyLauncherOnClick();
	public void diyPreviewOnClick();
}
