package com.jalmelio.theme.diy.diytheme.interfaces;

public interface IDiyThemeGalleryListener {
	/**
	 * Hands back the gallery result's local path. The other two methods report button clicks.
	 */
	public void diyGalleryCompleted(String localPath, String nullConstant);
	public void diyGalleryDismissBtnClick();
	public void diyGalleryConfimBtnClick();
}
